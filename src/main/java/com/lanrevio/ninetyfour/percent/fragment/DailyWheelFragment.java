/*
 * Runs a daily prize wheel panel that slides up over the host activity, gives one spin, and can
 * offer a rewarded video that unlocks a second spin. onCreateView starts the title and content
 * pushed down and shows either a first-run tutorial announce or the wheel itself; a title tap or a
 * local broadcast runs animateVisibility to slide the panel in and dim the background. spinWheel
 * runs the WheelView spin with a wobbling indicator, and onSpinFinished records the win, tells the
 * host, and swaps the wheel for an announce and a button that shows the video or closes. The ad
 * callbacks set mRewarded, and closing the video either brings the wheel back or closes the panel.
 * The spin count, spinning flag, shown flag, reward flag and per-spin coins are shared by all
 * these paths and reported by tag().
 */
package com.lanrevio.ninetyfour.percent.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanrevio.ninetyfour.percent.BaseActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ads.RewardedVideoLoggingListener;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.WheelView;
import com.gardenor.analytics.TagManager;

/**
 * Acts both as the rewarded video ad's listener, through a logging wrapper, and as the
 * WheelView.SpinListener handed to the wheel's spin animator.
 */
public class DailyWheelFragment extends Fragment implements RewardedVideoAdListener, WheelView.SpinListener {

    private TextView mTitle;
    private ViewGroup mMainContent;
    private ViewGroup mWheelAnnounceContainer;
    private TextView mWheelAnnounce;
    private TextView mWheelAnnounce2;
    private WheelView mWheel;
    private TextView mWheelButton;
    private ImageView mWheelIndicator;
    private RewardedVideoAd mVideoAd;
    private RewardedVideoLoggingListener mRewardedVideoAdListener;

    /**
     * Completed spins, incremented only when the spin animation set ends; the close rule and tag()
     * read it as 0, 1 or 2.
     */
    private int mNbSpin;
    /**
     * True from the start to the end of the spin animation set; while true, title taps and root
     * taps are ignored.
     */
    private boolean mSpinning;
    /**
     * Updated only when animateVisibility finishes, so during a slide it still holds the old state
     * that toggleShowHide inverts.
     */
    private boolean mShown;
    /**
     * Kept in the saved instance state so the WHEEL_OPEN broadcast opens the panel at most once,
     * even after the fragment is recreated.
     */
    private boolean mOpenedOnceViaBroadcast;
    /**
     * Coins per spin, keyed by spin index: key 0 for the first spin and key 1 for the second.
     */
    private SparseIntArray mCoinsWon;

    /**
     * Set by onRewarded and never cleared in this class; it switches the texts, the button action
     * and the post-video path to the second-spin flow.
     */
    private boolean mRewarded;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts only reach the fragment
     * while it is started.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.lanrevio.WHEEL_OPEN":
                    // The first WHEEL_OPEN slides the panel in; later ones are ignored, as are any
                    // that arrive without a view.
                    if (getView() != null && !mOpenedOnceViaBroadcast) {
                        mOpenedOnceViaBroadcast = true;
                        animateVisibility(getView(), true);
                    }
                    break;
                case "com.lanrevio.BACKGROUND":
                    // Reports the wheel analytics event when the app goes to the background.
                    tag();
                    break;
            }
        }
    };

    /**
     * Returns null when the host activity does not implement DailyWheelListener, so every caller
     * checks for null before each call.
     */
    public DailyWheelListener getListener() {
        return getActivity() instanceof DailyWheelListener ? (DailyWheelListener) getActivity() : null;
    }

    public interface DailyWheelListener {
        void onWheelVisibilityChanged(boolean expanded);
        void onWheelReward(int amount);
        void closeWheel(DailyWheelFragment fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mOpenedOnceViaBroadcast = savedInstanceState.getBoolean("openedOnceViaBroadcast");
        }
        // Capacity of two matches the at-most-two spins the close rule expects.
        mCoinsWon = new SparseIntArray(2);
        // Starts loading the video in onCreate so it can be ready by the time the first spin ends.
        initAd();
    }

    private void initAd() {
        // The rewarded video instance comes from MobileAds and is shared, which is why onResume
        // and onDestroy compare the installed listener before changing it.
        mVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        // The wrapper, not this fragment, is installed on the ad, so listener identity checks
        // elsewhere compare against this field.
        mRewardedVideoAdListener = new RewardedVideoLoggingListener(mVideoAd, this);
        mVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        // Starts the rewarded_video_call trace just before the load request.
        TagManager.fp().startTrace("rewarded_video_call");
        mVideoAd.loadAd(getString(R.string.admob_rewarded_dfp),
                new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(2131427412, container, false);

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mWheelAnnounceContainer = (ViewGroup) rootView.findViewById(R.id.wheel_announce_container);
        mWheelAnnounce = (TextView) rootView.findViewById(R.id.wheel_announce);
        mWheelAnnounce2 = (TextView) rootView.findViewById(R.id.wheel_announce_2);
        mWheelButton = (TextView) rootView.findViewById(R.id.wheel_button);
        mWheel = (WheelView) rootView.findViewById(R.id.wheel);
        mWheelIndicator = (ImageView) rootView.findViewById(R.id.wheel_indicator);
        mMainContent = (ViewGroup) rootView.findViewById(R.id.main_content);
        // The container's layout transition is set to the medium duration, so showing the second
        // announce line animates at the same pace as the fades.
        LayoutTransition layoutTransition = mWheelAnnounceContainer.getLayoutTransition();
        layoutTransition.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // The title and main content start pushed down by the same dimension, with a clear
        // background, so the panel begins hidden; animateVisibility later slides both to zero.
        final float titleHiddenHeight = getResources().getDimension(2131165465);
        mTitle.setTranslationY(titleHiddenHeight);
        mMainContent.setTranslationY(titleHiddenHeight);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        // The tutorial shows until the wheelTutorialPassed flag has been saved once.
        boolean tutorial = !AppPrefs.getPrefsApp().getBoolean("wheelTutorialPassed", false);
        if (tutorial) {
            // In the tutorial the wheel and indicator start gone and pushed down, so
            // showWheel(true) can slide them up from this offset.
            final int wheelHiddenHeight = getResources().getDimensionPixelOffset(2131165463);

            mWheelAnnounceContainer.setVisibility(View.VISIBLE);
            mWheel.setVisibility(View.GONE);
            mWheel.setTranslationY(wheelHiddenHeight);
            mWheelIndicator.setVisibility(View.GONE);
            mWheelIndicator.setTranslationY(wheelHiddenHeight);
            // The first tap persists the tutorial flag and animates the wheel in; showWheel then
            // replaces this handler with the spin handler when its animation ends.
            mWheelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records whether an interstitial was seen, then stops the first_action trace;
                    // spinWheel does the same, so the trace ends on whichever action comes first.
                    TagManager.fp().putAttribute("first_action", "ad_displayed", String.valueOf(BaseActivity.sHasSeenInterstitial));
                    TagManager.fp().stopTrace("first_action");
                    AppPrefs.getEditorApp().putBoolean("wheelTutorialPassed", true).apply();
                    showWheel(true);
                }
            });
        } else {
            // Returning users get the wheel placed at once, with no tutorial animation.
            showWheel(false);
        }
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the title toggle the panel, except while a spin is running.
                if (!mSpinning) {
                    toggleShowHide(rootView);
                }
            }
        });
        // Consume clicks so they don't reach the root view
        mMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("openedOnceViaBroadcast", mOpenedOnceViaBroadcast);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanrevio.WHEEL_OPEN");
        filter.addAction("com.lanrevio.BACKGROUND");
        // Uses LocalBroadcastManager, so only broadcasts sent inside this process arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore our listener if another one was set on the shared ad instance
        if (mVideoAd != null && mVideoAd.getRewardedVideoAdListener() != mRewardedVideoAdListener) {
            mVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
        }
        // The views are null when onCreateView has not run, so each one is checked before use.
        if (mTitle != null) {
            mTitle.setText(R.string.wheel_daily);
        }
        // The button text is reset only before any spin, so the text set after a spin is kept
        // across resumes.
        if (mWheelButton != null && mNbSpin == 0) {
            if (AppPrefs.getPrefsApp().getBoolean("wheelTutorialPassed", false)) {
                mWheelButton.setText(R.string.wheel_throw);
            } else {
                mWheelButton.setText(R.string.wheel_great);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The listener is cleared only if it is still this fragment's wrapper, so another owner of
        // the shared ad keeps its own listener.
        if (mVideoAd != null && mVideoAd.getRewardedVideoAdListener() == mRewardedVideoAdListener) {
            mVideoAd.setRewardedVideoAdListener(null);
        }
        super.onDestroy();
    }

    private void toggleShowHide(final View parentView) {
        final boolean show = !mShown;
        animateVisibility(parentView, show);
    }

    private void animateVisibility(final View rootView, final boolean show) {
        // Background color
        int fromColor = ContextCompat.getColor(getContext(), 2131099681);
        // Showing fades from transparent to the resource color, and hiding fades back.
        int toColor = Color.TRANSPARENT;
        // ArgbEvaluator blends the two packed colors channel by channel, and each frame is written
        // to the root view's background.
        ValueAnimator bgColor = ValueAnimator.ofObject(new ArgbEvaluator(), show ? toColor : fromColor, show ? fromColor : toColor);
        bgColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rootView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // Title translation
        final float titleHiddenHeight = getResources().getDimension(2131165465);
        // With a single target value, ObjectAnimator starts from the current translation, so
        // reversing mid-slide continues from where the view is.
        ObjectAnimator titleTranslation = ObjectAnimator.ofFloat(mTitle, "translationY", show ? 0 : titleHiddenHeight);

        // Main content translation
        final float mainHiddenHeight = getResources().getDimension(2131165465);
        ObjectAnimator mainTranslation = ObjectAnimator.ofFloat(mMainContent, "translationY", show ? 0 : mainHiddenHeight);

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(bgColor, titleTranslation, mainTranslation);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State, host notification and click wiring change only after the slide completes.
                mShown = show;
                if (getListener() != null) {
                    getListener().onWheelVisibilityChanged(mShown);
                }
                // When shown, taps on the root, which lie outside the click-consuming main
                // content, dismiss the panel; when hidden, the listener is removed and the root is
                // made non-clickable.
                rootView.setOnClickListener(show ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShown && !mSpinning) {
                            // 2 spins, or 1 spin with no ad loaded and no reward
                            if (mNbSpin == 2 || ((mNbSpin == 1 && !mVideoAd.isLoaded() && !mRewarded))) {
                                close(v);
                            } else {
                                animateVisibility(v, false);
                            }
                        }
                    }
                } : null);
                rootView.setClickable(show);
                rootView.setFocusable(show);
                // Each show starts the wheel_launch trace; each hide reports the event, marks
                // launch_count as 0 if nothing was spun, and stops the trace.
                if (show) {
                    TagManager.fp().startTrace("wheel_launch");
                } else {
                    tag();
                    if (mNbSpin == 0) {
                        TagManager.fp().putAttribute("wheel_launch", "launch_count", "0");
                    }
                    TagManager.fp().stopTrace("wheel_launch");
                }
            }
        });
        animator.start();
    }

    private void showWheel(boolean withAnimation) {
        // The shown offset is the target for both the wheel and the indicator; the hidden offset
        // is used in onCreateView and onSpinFinished.
        final int wheelShownHeight = getResources().getDimensionPixelOffset(2131165464);
        if (withAnimation) {
            ObjectAnimator tutorialFadeOut = ObjectAnimator.ofFloat(mWheelAnnounceContainer, "alpha", 1, 0);
            tutorialFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mWheelAnnounceContainer.setVisibility(View.INVISIBLE);
                    mWheelAnnounce2.setVisibility(View.GONE);
                }
            });
            tutorialFadeOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            // Slides from whatever translation the wheel holds to the shown offset.
            ObjectAnimator wheelSlideIn = ObjectAnimator.ofFloat(mWheel, "translationY", wheelShownHeight);
            wheelSlideIn.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            wheelSlideIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mWheel.setVisibility(View.VISIBLE);
                    mWheel.setRotation(0);
                    // Rotation and the selected index are reset each time the wheel appears, so a
                    // second spin starts from a neutral wheel.
                    mWheel.setSelectedIndex(-1);
                }
            });
            ObjectAnimator wheelIndicatorSlideIn = ObjectAnimator.ofFloat(mWheelIndicator, "translationY", wheelShownHeight);
            wheelIndicatorSlideIn.setDuration(wheelSlideIn.getDuration());
            // The indicator is made visible when the wheel slide starts, which is also when the
            // indicator slide starts.
            wheelSlideIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mWheelIndicator.setVisibility(View.VISIBLE);
                }
            });
            AnimatorSet wheelShown = new AnimatorSet();
            // The tutorial fades out first, then the wheel and indicator slide in together.
            wheelShown.play(tutorialFadeOut).before(wheelSlideIn);
            wheelShown.play(wheelIndicatorSlideIn).with(wheelSlideIn);
            // The spin handler is installed only after the whole set ends.
            wheelShown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mWheelButton.setText(R.string.wheel_throw);
                    // Clears the reward-ad icon that onSpinFinished may have put on the button.
                    mWheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mWheelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinWheel();
                        }
                    });
                }
            });
            wheelShown.start();
        } else {
            // Reaches the same end state as the animated path, but at once.
            mWheelAnnounceContainer.setVisibility(View.INVISIBLE);
            mWheelAnnounce2.setVisibility(View.GONE);
            mWheel.setVisibility(View.VISIBLE);
            mWheel.setTranslationY(wheelShownHeight);
            mWheel.setRotation(0);
            mWheel.setSelectedIndex(-1);
            mWheelIndicator.setVisibility(View.VISIBLE);
            mWheelIndicator.setTranslationY(wheelShownHeight);
            mWheelButton.setText(R.string.wheel_throw);
            mWheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mWheelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinWheel();
                }
            });
        }
    }

    private void spinWheel() {
        TagManager.fp().putAttribute("first_action", "ad_displayed", String.valueOf(BaseActivity.sHasSeenInterstitial));
        TagManager.fp().stopTrace("first_action");
        // Fades the button from its current alpha to zero, then makes it invisible so it cannot be
        // tapped during the spin.
        ObjectAnimator wheelButtonFadeOut = ObjectAnimator.ofFloat(mWheelButton, "alpha", 0);
        wheelButtonFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mWheelButton.setVisibility(View.INVISIBLE);
            }
        });
        wheelButtonFadeOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // Passes this fragment to WheelView as its SpinListener.
        Animator wheelAnimator = mWheel.getSpinAnimator(this);

        // Builds the indicator keyframes: odd indices are -30, the last index is 0 if it is even,
        // and the rest are -10. For 13 frames this gives -10, -30 repeated six times, then 0. With
        // an even length the last frame would be odd and stay -30.
        int animationLength = 13;
        float[] wheelAngles = new float[animationLength];
        for (int i = 0; i < animationLength; i++) {
            if (i % 2 == 1) {
                wheelAngles[i] = -30f;
            } else if (i == animationLength - 1) {
                wheelAngles[i] = 0f;
            } else {
                wheelAngles[i] = -10f;
            }
        }
        ObjectAnimator indicatorAnimator = ObjectAnimator.ofFloat(mWheelIndicator, "rotation", wheelAngles);
        // The indicator decelerates and runs for the wheel's duration, so its flicks slow down
        // with the wheel.
        indicatorAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
        indicatorAnimator.setDuration(wheelAnimator.getDuration());

        AnimatorSet spin = new AnimatorSet();
        spin.playTogether(wheelButtonFadeOut, wheelAnimator, indicatorAnimator);
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSpinning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSpinning = false;
                // The count rises only when the whole set ends, and launch_count carries the new
                // total.
                mNbSpin++;
                TagManager.fp().putAttribute("wheel_launch", "launch_count", String.valueOf(mNbSpin));
            }
        });
        spin.start();
    }

    @Override
    public void onSpinFinished(final WheelView.WheelAction action) {
        // The wheel may finish after the fragment has been removed, so nothing runs once it is
        // detached.
        if (!isAdded() || isDetached() || getActivity() == null) {
            return;
        }
        if (getListener() != null) {
            // The win goes to the host at once, before any announce animation.
            getListener().onWheelReward(action.getAmount());
        }
        // Using the current size as the key puts the first spin at key 0 and the second at key 1.
        mCoinsWon.put(mCoinsWon.size(), action.getAmount());
        // Whether the ad is loaded is read once here, so the announce and button do not change if
        // the ad finishes loading later.
        final boolean videoAdLoaded = mVideoAd.isLoaded();
        if (!isAdded() || isDetached() || getActivity() == null) {
            return;
        }
        // Show the earning announce and slide the wheel out
        ObjectAnimator tutorialFadeIn = ObjectAnimator.ofFloat(mWheelAnnounceContainer, "alpha", 0, 1);
        tutorialFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // After a rewarded video the announce switches to the "more" wording.
                mWheelAnnounce.setText(getString(mRewarded ? R.string.wheel_earning_more : R.string.wheel_earning, action.getAmount()));
                // Starts the container shifted by the first dimension minus its bottom minus the
                // second dimension, then claimSlideIn moves it to zero. For example, 600 − 400 −
                // 50 gives a 150 px start offset.
                float height = getResources().getDimension(2131165465) - mWheelAnnounceContainer.getBottom() - getResources().getDimension(2131165462);
                mWheelAnnounceContainer.setTranslationY(height);
                mWheelAnnounceContainer.setVisibility(View.VISIBLE);
            }
        });
        tutorialFadeIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        ObjectAnimator claimSlideIn = ObjectAnimator.ofFloat(mWheelAnnounceContainer, "translationY", 0);
        claimSlideIn.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        claimSlideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded() || isDetached() || getActivity() == null) {
                    return;
                }
                String anounce2Text = null;
                // After the reward, the summary adds both spins, with a missing key counting as 0:
                // 50 and 100 give 150.
                if (mRewarded) {
                    int nbCoins = mCoinsWon.get(0, 0) + mCoinsWon.get(1, 0);
                    anounce2Text = "\n" + getString(R.string.wheel_earning_summary, nbCoins);
                } else if (videoAdLoaded) {
                    anounce2Text = "\n" + getString(R.string.wheel_see_video);
                }
                if (!TextUtils.isEmpty(anounce2Text)) {
                    mWheelAnnounce2.setText(anounce2Text);
                    mWheelAnnounce2.setVisibility(View.VISIBLE);
                }
            }
        });
        // The wheel and indicator slide back to the hidden offset, taking as long as the announce
        // slide.
        int wheelHiddenHeight = getResources().getDimensionPixelOffset(2131165463);
        ObjectAnimator wheelSlideOut = ObjectAnimator.ofFloat(mWheel, "translationY", wheelHiddenHeight);
        wheelSlideOut.setDuration(claimSlideIn.getDuration());
        ObjectAnimator wheelIndicatorSlideOut = ObjectAnimator.ofFloat(mWheelIndicator, "translationY", wheelHiddenHeight);
        wheelIndicatorSlideOut.setDuration(claimSlideIn.getDuration());

        ObjectAnimator wheelButtonFadeIn = ObjectAnimator.ofFloat(mWheelButton, "alpha", 0, 1);
        wheelButtonFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The button offers a video re-spin only when no reward is held and the ad was
                // loaded; otherwise it is the closing button.
                if (!mRewarded && videoAdLoaded) {
                    mWheelButton.setText(R.string.wheel_throw_again);
                    mWheelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reward_ad, 0, 0, 0);
                } else {
                    mWheelButton.setText(R.string.wheel_awesome);
                    mWheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                mWheelButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The tap handler is set only after the fade-in ends.
                mWheelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mRewarded && videoAdLoaded) {
                            // Shows the video; what follows is handled by onRewarded and
                            // onRewardedVideoAdClosed.
                            mVideoAd.show();
                        } else if (getView() != null) {
                            close(getView());
                        }
                    }
                });
            }
        });
        wheelButtonFadeIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        AnimatorSet wheelHidden = new AnimatorSet();
        wheelHidden.playTogether(claimSlideIn, wheelSlideOut, wheelIndicatorSlideOut);
        // The slide waits twice the fade duration: with a 400 ms fade, the announce appears from 0
        // to 400 ms and the slide starts at 800 ms.
        wheelHidden.setStartDelay(2 * tutorialFadeIn.getDuration());

        AnimatorSet claimShown = new AnimatorSet();
        claimShown.playTogether(tutorialFadeIn, wheelHidden);
        // The button fades in only after the wheel and announce slides have finished.
        claimShown.play(wheelButtonFadeIn).after(wheelHidden);

        claimShown.start();
    }

    /**
     * Slides the title and content by a different dimension than a hide and fades the background
     * out, then hands the fragment to the host's closeWheel; unlike animateVisibility, it does not
     * update mShown or the click wiring.
     */
    private void close(final View parentView) {
        // Background color
        ValueAnimator bgColor = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), 2131099681), Color.TRANSPARENT);
        bgColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                parentView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // Title translation
        float totalHeight = getResources().getDimension(2131165469);
        ObjectAnimator titleTranslation = ObjectAnimator.ofFloat(mTitle, "translationY", totalHeight);

        // Main content translation
        ObjectAnimator mainTranslation = ObjectAnimator.ofFloat(mMainContent, "translationY", totalHeight);

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(bgColor, titleTranslation, mainTranslation);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports the wheel event and stops the wheel_launch trace before asking the host
                // to close.
                tag();
                TagManager.fp().stopTrace("wheel_launch");
                if (getListener() != null) {
                    getListener().closeWheel(DailyWheelFragment.this);
                }
            }
        });

        animator.start();
    }

    private void tag() {
        // Launch is yes after at least one spin and Relaunch only after two; the coin attributes
        // read keys 0 and 1, with 0 for a spin that did not happen.
        TagManager.loca().event("Wheel")
                .attribute("Launch", mNbSpin >= 1 ? "yes" : "no")
                .attribute("Relaunch", mNbSpin == 2 ? "yes" : "no")
                .attribute("CoinsLaunch", mCoinsWon.get(0, 0))
                .attribute("CoinsRelaunch", mCoinsWon.get(1, 0))
                .tag();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Reports the ad display along with a value read from an integer resource.
        TagManager.loca().event("AdDisplayed")
                .attribute("AdType", "RewardVideo")
                .attribute("Value", getResources().getInteger(2131361818)).tag();
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // If the reward was earned, the wheel is put back at once for a second spin; otherwise the
        // whole panel closes; the RewardVideo event is reported either way.
        if (isAdded() && !isDetached() && getActivity() != null) {
            if (mRewarded) {
                showWheel(false);
            } else if (getView() != null) {
                close(getView());
            }
        }
        TagManager.loca().event("RewardVideo")
                .attribute("RewardCompleted", mRewarded ? "yes" : "no")
                .attribute("RewardFrom", "wheel")
                .attribute("RewardContext", "wheel").tag();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Sets the flag that the close callback, the announce texts and the button read, and
        // tracks an Adjust event.
        mRewarded = true;
        Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int code) {
        // A failed load is only logged; isLoaded stays false, so the announce offers no video.
        Log.w("DailyWheelFragment", "Failed to load ad, error code " + code);
    }

    // Added to the listener by later versions of the ads SDK; the reward comes through onRewarded.
    @Override
    public void onRewardedVideoCompleted() {
    }

}
