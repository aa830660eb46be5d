/*
 * Shows the screen after a bonus campaign is won. onCreate reads a Campaign parcelable from the
 * launching intent and closes at once if it is absent; otherwise it logs a tagging event and fills
 * the views with the campaign's image, offer text and palette color. The coin counter first shows
 * the player's total minus the reward. After the root view's first layout, twenty coin images fly
 * from the reward label to the counter, and each landing raises the counter by a twentieth of the
 * reward until it reaches the real total. ctaOnClick opens the campaign URL and sends tracking,
 * and nextOnClick closes the activity.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.squareup.picasso.Picasso;

/**
 * The activity is its own global layout listener, so the root view's first layout pass can start
 * the coin flight once view positions are known.
 */
public class CampaignCompletedActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private Campaign mCampaign;
    private FrameLayout mRootView;
    private TextView mCountCoinsTextView;
    private TextView mCoinsWinTextView;


    /**
     * Counts finished coin flights. On the 20th, the counter jumps to the full reward, whatever
     * remains.
     */
    private int mCountUpdateCountCoins;
    /**
     * The part of the reward already added to the counter. updateCountCoins keeps it between 0 and
     * the reward value.
     */
    private int mCountCoinsWinUI = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_completed);
        // Extras can be null, so both the bundle and its "campaign" key are checked before
        // reading.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("campaign")) {
            mCampaign = bundle.getParcelable("campaign");
        }

        // Every later step reads mCampaign. Finishing and returning here keeps setupUI from
        // running without one.
        if (mCampaign == null) {
            finish();
            return;
        }

        // Records a win for the campaign's theme, together with the coin total as PlayerManager
        // reports it at creation.
        sendEventLocalytics();
        setupUI();

    }

    private void sendEventLocalytics() {
        ThemeSummaryTaggingService.tagWon(this, mCampaign.getThemeId(), PlayerManager.getCoins());
    }

    /**
     * The views are filled first and the layout listener is added last. The coin flight reads view
     * positions, and these are only valid after layout.
     */
    private void setupUI() {
        mRootView = findViewById(R.id.cl_root);
        LinearLayout mClBackground = findViewById(2131296861);
        FrameLayout mFlBackground = findViewById(2131296650);
        mCountCoinsTextView = findViewById(R.id.tv_count_coins);
        mCoinsWinTextView = findViewById(2131297422);

        // Tapping the coin counter opens the store with source "sublevel", using the animated
        // start helper.
        mCountCoinsTextView.setOnClickListener(view -> {
            Intent intent = new Intent(this, StoreActivity.class);
            intent.putExtra("source", "sublevel");
            ContextExtensions.startActivityAnimated(this, intent);
        });
        mClBackground.setBackgroundColor(mCampaign.getPalette().getBackgroundColor());
        mFlBackground.setBackgroundColor(Color.WHITE);

        ImageView mImageView = findViewById(2131296785);
        TextView mOfferDescription = findViewById(2131297412);
        TextView mCta = findViewById(2131297425);

        // The image address combines a density segment from AppUtils with the campaign id. Picasso
        // then loads it into the offer image asynchronously.
        String img = String.format("https://storage.googleapis.com/web94p/bonus_level/popup/%s/%d.png", AppUtils.getDensityForUrlCampaign(), mCampaign.getCampaignId());
        Picasso.get().load(img).into(mImageView);


        mOfferDescription.setText(mCampaign.getOfferDescription());
        mCta.setText(mCampaign.getOfferCta());

        mCta.setTextColor(mCampaign.getPalette().getBackgroundColor());
        ImageView highlight = findViewById(2131296738);
        // mutate() gives this drawable its own state, so the MULTIPLY tint does not carry over to
        // other views that share the same drawable resource.
        highlight.getDrawable().mutate().setColorFilter(mCampaign.getPalette().getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        ImageView coin = findViewById(2131296745);
        coin.setColorFilter(mCampaign.getPalette().getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        TextView bonus = findViewById(2131297439);
        bonus.setTextColor(mCampaign.getPalette().getBackgroundColor());

        // On an expired campaign, the offer text, CTA and highlight become INVISIBLE rather than
        // GONE, so they keep their space and the layout does not shift.
        if (mCampaign.isExpired()) {
            mOfferDescription.setVisibility(View.INVISIBLE);
            mCta.setVisibility(View.INVISIBLE);
            findViewById(2131296738).setVisibility(View.INVISIBLE);
        }

        // Shows the reward with a plus sign, for example a reward of 200 gives "+200".
        mCoinsWinTextView.setText(String.format("+%s", mCampaign.getRewardValue()));

        // Called with false, so no step is added. With 1200 coins and a reward of 200, the counter
        // first shows 1000.
        updateCountCoins(false);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Called once with false to set the starting value, then once with true after each coin flight
     * ends, which adds one step of the reward to the shown amount.
     */
    private void updateCountCoins(boolean isUpdate) {
        // Once the whole reward is shown, or when the reward is zero or less, the counter shows
        // PlayerManager's real total.
        if (mCountCoinsTextView == null || mCountCoinsWinUI >= mCampaign.getRewardValue()) {
            mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins()));
            return;
        }
        if (isUpdate) {
            // The step is the reward divided by 20, truncated. With a reward of 200, each flight
            // adds 10 and the counter reaches 200 on the 20th. With a reward of 30, the step is 1,
            // so flights 1 to 19 reach 19 and the 20th jumps to 30. With a reward of 10, the step
            // is 0 and nothing shows until the 20th.
            if (++mCountUpdateCountCoins >= 20 || mCountCoinsWinUI + (int) (mCampaign.getRewardValue() / 20f) > mCampaign.getRewardValue()) {
                // This sets mCountCoinsWinUI to exactly the reward value.
                mCountCoinsWinUI += mCampaign.getRewardValue() - mCountCoinsWinUI;
            } else {
                mCountCoinsWinUI += (int) (mCampaign.getRewardValue() / 20f);
            }
        }
        // The total is shifted back by the part of the reward not yet animated. For example, 1200
        // coins, a reward of 200 and 3 flights of 10 give 1030.
        mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins() - mCampaign.getRewardValue() + mCountCoinsWinUI));
    }

    /**
     * All twenty animations start together but with staggered delays of 500 + 150·i ms and a
     * length of 300 ms. Coin i therefore lands at 800 + 150·i ms, and the last at 3650 ms. The
     * sound plays once, not per coin.
     */
    private void startCoinsAnimation() {
        SoundManager.getInstance().playPiece();
        for (int i = 0; i < 20; i++) {
            final ImageView coinViewTmp = new ImageView(this);
            coinViewTmp.setImageResource(2131231116);
            // Adding 0.5f before the int cast rounds the icon dimension to the nearest pixel.
            coinViewTmp.setLayoutParams(new FrameLayout.LayoutParams((int) (getResources().getDimension(R.dimen.size_ic_count_coins) + 0.5f), (int) (getResources().getDimension(R.dimen.size_ic_count_coins) + 0.5f)));
            coinViewTmp.setX(mCoinsWinTextView.getRight() - getResources().getDimension(R.dimen.size_ic_count_coins));
            // Centres the coin vertically on the reward label. Its X puts the coin's right edge at
            // the label's right edge.
            coinViewTmp.setY(mCoinsWinTextView.getY() + (mCoinsWinTextView.getHeight() - getResources().getDimension(R.dimen.size_ic_count_coins)) / 2);
            mRootView.addView(coinViewTmp);

            AnimatorSet mAnimatorSet = new AnimatorSet();
            // X moves from the label's right side to the coin centred horizontally over the
            // counter. Y moves from the label's top to the counter's top.
            mAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(coinViewTmp, "translationX", new float[]{mCoinsWinTextView.getRight() - getResources().getDimension(R.dimen.size_ic_count_coins), mCountCoinsTextView.getX() + mCountCoinsTextView.getWidth() / 2 - getResources().getDimension(R.dimen.size_ic_count_coins) / 2}),
                    ObjectAnimator.ofFloat(coinViewTmp, "translationY", new float[]{mCoinsWinTextView.getY(), mCountCoinsTextView.getY()}));

            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Removing the temporary coin keeps the twenty added views from piling up in
                    // the root. The counter then advances by one step.
                    mRootView.removeView(coinViewTmp);
                    updateCountCoins(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            mAnimatorSet.setDuration(300);
            mAnimatorSet.setStartDelay(500 + i * 150);
            mAnimatorSet.start();
        }
    }

    /**
     * Opens the campaign's action URL with an ACTION_VIEW intent. It sends the tracking request
     * only when a tracking URL is present, then logs an app event with the campaign id.
     */
    public void ctaOnClick(View view) {
        SoundManager.getInstance().playClic();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mCampaign.getUrlAction()));
        startActivity(i);

        if (mCampaign.getUrlTrackingAction() != null) {
            NetworkUtils.simpleRequest(mCampaign.getUrlTrackingAction(), "[CAMPAIGN_TRACKING] url tracking ACTION done");
        }

        Bundle bundle = new Bundle();
        bundle.putLong("campaign_id", mCampaign.getCampaignId());
        sendAppEventFb("CampaignOfferDidClick", bundle);
    }

    /**
     * Plays the click sound, then closes the screen.
     */
    public void nextOnClick(View view) {
        SoundManager.getInstance().playClic();
        finish();
    }

    /**
     * Runs on the root view's first layout pass. The listener is removed right away, so later
     * layouts, such as those caused by counter text updates, do not start the flight again.
     */
    @Override
    public void onGlobalLayout() {
        startCoinsAnimation();
        ViewTreeObserver obs = mRootView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists from API 16. Older versions only offer
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }
}
