/*
 * Shows the landing screen that follows an ad for one campaign. onCreate reads the placement,
 * campaign and settings from the fragment arguments into inherited fields. onCreateView then binds
 * the views and calls populateViews, which scales the cached thumbnail to the display width, blurs
 * one copy as background, and picks the lead text and header title. Clicks on the thumbnail,
 * background, call-to-action or link expand the click-through URL's macros, track an event and
 * route the URL through openUrl. The top bar and onUserBack instead track a back-to-game event,
 * mark the placement OK and finish the activity.
 */
package com.bridano.sdkandroid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.LinkHelper;
import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AdSettings2;
import com.bridano.sdkandroid.core.AppConfig;
import com.bridano.sdkandroid.core.AssetCache;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.EventLogger;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Placement;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.SdkLogger;

import java.util.HashMap;

/**
 * One instance serves as click listener for every tappable view and as key listener for the root
 * view, so onClick tells sources apart by view id.
 */
public class LandingFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    private ImageView thumbnail, blurredBackground;
    private RelativeLayout landingTop, callToAction, landingLink;
    /**
     * Package-private; onKey reads its visibility to decide whether the back key is consumed.
     */
    ImageView landingTopImage;
    TextView landingTopText;
    private TextView landingLinkText, callToActionText;

    /**
     * Built with this fragment and posted by populateViews after the campaign's auto-close delay.
     */
    private Runnable autoCloseRunnable = new AutoCloseRunnable(this);

    /**
     * Returns a blurred ARGB_8888 copy of the given bitmap, or null for null input or when
     * RenderScript or memory fails. The input bitmap is recycled on success and on every caught
     * failure, so callers must not use it afterwards. The RenderScript context is destroyed in
     * finally on every path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap mNewBitmap = null;
        if (bitmap != null) {
            RenderScript mRenderScript = null;
            try {
                mRenderScript = RenderScript.create(getActivity());
                // The blur runs with a U8_4 element, which needs four bytes per pixel, so the
                // input is copied to a mutable ARGB_8888 bitmap that also receives the result.
                mNewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Allocation mInAllocation;
                // API 18 and above request a full mipmap, shared-usage allocation. Older releases
                // use the two-argument default.
                if (Build.VERSION.SDK_INT >= 18) {
                    mInAllocation = Allocation.createFromBitmap(mRenderScript, mNewBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
                } else {
                    mInAllocation = Allocation.createFromBitmap(mRenderScript, mNewBitmap);
                }
                // The output allocation has the same type as the input, so copyTo can write the
                // blurred pixels straight back into mNewBitmap.
                Allocation mOutAllocation = Allocation.createTyped(mRenderScript, mInAllocation.getType());
                ScriptIntrinsicBlur mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
                mScriptIntrinsicBlur.setInput(mInAllocation);
                // 25 is the largest radius ScriptIntrinsicBlur accepts, giving the strongest blur
                // available.
                mScriptIntrinsicBlur.setRadius(25.f);
                mScriptIntrinsicBlur.forEach(mOutAllocation);
                mOutAllocation.copyTo(mNewBitmap);
                mInAllocation.destroy();
                mOutAllocation.destroy();
                mScriptIntrinsicBlur.destroy();
                // The caller's bitmap is recycled only after the blurred pixels are in the copy.
                bitmap.recycle();
            } catch (OutOfMemoryError e) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                SdkLogger.log(false, "LandingFragment", "Error blurBitmap  OutOfMemoryError - " + e.getMessage(), SdkLogger.LogTarget.LOG_DEV);
                return null;
            } catch (Exception e) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                SdkLogger.log(false, "LandingFragment", "Error blurBitmap - " + e.getMessage(), SdkLogger.LogTarget.LOG_DEV);
                return null;
            } finally {
                if (mRenderScript != null) {
                    mRenderScript.destroy();
                }
            }
        }
        return mNewBitmap;
    }

    public static LandingFragment newInstance(Placement placement, Campaign campaign, AdSettings2 settings) {
        LandingFragment landingFragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putSerializable("placementWithZone", placement);
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        landingFragment.setArguments(args);
        return landingFragment;
    }

    /**
     * Returns the URL unchanged when it is null or empty or when campaign or settings is missing.
     * Otherwise settings.replaceMacros substitutes the tags built here, such as [CURRENTPAGE] with
     * "Landing". It calls getActivity(), so the fragment must be attached.
     */
    private String replaceTags(String url) {
        if (url != null && !url.isEmpty() && campaign != null && settings != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The tag gets "Landscape" only in landscape orientation; any other configuration
            // gives "Portrait".
            map.put("[CURRENTORIENTATION]", (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait");
            map.put("[PLACEMENTCODE]", campaign.getPlacementCode());
            map.put("[CAMPAIGNCODE]", campaign.getCode());
            map.put("[CURRENTPAGE]", "Landing");
            map.put("[TRANSACTIONID]", campaign.getTransactionId());
            url = settings.replaceMacros(url, map, AppConfig.getInstance(), Build.VERSION.SDK_INT, Build.MODEL);
        }
        return url;
    }

    private void populateViews() {

        // When no cached thumbnail exists, the whole image block is skipped and the image views
        // keep their layout defaults.
        Bitmap bmpThumb = AssetCache.getAsset(getActivity(), campaign, AssetCache.Type.vc_thumbnails.toString());
        if (bmpThumb != null) {
            int bitmapWidth = bmpThumb.getWidth();
            int bitmapHeight = bmpThumb.getHeight();
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // The thumbnail is scaled to the display width and keeps its aspect ratio. For
            // example, a 540x300 bitmap on a 1080-wide display gives percentAug 2.0 and height
            // 600.
            float percentAug = (float) width / (float) bitmapWidth;
            int height = (int) ((float) bitmapHeight * percentAug);
            Bitmap bmpImgLandingResizedBlurred = Bitmap.createScaledBitmap(bmpThumb, width, height, true);
            // The blurred background is only drawn on API 17 and above, the level blurBitmap is
            // annotated for.
            if (bmpImgLandingResizedBlurred != null && Build.VERSION.SDK_INT >= 17) {
                Bitmap blurredBitmap = null;
                Drawable blurredDrawable;
                try {
                    // The RGB_565 copy is handed to blurBitmap, which converts it to ARGB_8888 and
                    // recycles this copy. The scaled bitmap itself stays intact for the clear
                    // thumbnail below.
                    blurredBitmap = bmpImgLandingResizedBlurred.copy(Bitmap.Config.RGB_565, true);
                    blurredBitmap = blurBitmap(blurredBitmap);
                    if (blurredBitmap != null) {
                        // The drawable wraps a bitmap made with Bitmap.createBitmap from the
                        // blurred result, which is then recycled.
                        blurredDrawable = new BitmapDrawable(
                                getResources(),
                                Bitmap.createBitmap(blurredBitmap)
                        );
                        blurredBackground.setImageDrawable(blurredDrawable);
                        blurredBitmap.recycle();
                    }
                } catch (OutOfMemoryError oof) {
                    if (blurredBitmap != null) {
                        if (!blurredBitmap.isRecycled()) {
                            blurredBitmap.recycle();
                        }
                    }
                }
            }
            // A clear thumbnail is shown only when the campaign has a non-empty thumbnail URL.
            // Without one, the thumbnail and landing link are hidden while the blurred background
            // may still be shown.
            if (campaign != null && campaign.getThumbnailUrl() != null && !campaign.getThumbnailUrl().isEmpty() && bmpImgLandingResizedBlurred != null) {
                Drawable d;
                Bitmap landingClearThumbnail = null;
                try {
                    landingClearThumbnail = bmpImgLandingResizedBlurred.copy(Bitmap.Config.ARGB_8888, true);
                    d = new BitmapDrawable(
                            getResources(),
                            Bitmap.createBitmap(landingClearThumbnail)
                    );
                    thumbnail.setImageDrawable(d);
                    landingClearThumbnail.recycle();
                    landingClearThumbnail = null;
                    bmpImgLandingResizedBlurred.recycle();
                    bmpImgLandingResizedBlurred = null;
                    // Once the thumbnail is shown, the call-to-action button is hidden.
                    callToAction.setVisibility(View.GONE);
                } catch (OutOfMemoryError oof) {
                    if (landingClearThumbnail != null) {
                        if (!landingClearThumbnail.isRecycled()) {
                            landingClearThumbnail.recycle();
                            landingClearThumbnail = null;
                        }
                    }
                    if (bmpImgLandingResizedBlurred != null) {
                        if (!bmpImgLandingResizedBlurred.isRecycled()) {
                            bmpImgLandingResizedBlurred.recycle();
                            bmpImgLandingResizedBlurred = null;
                        }
                    }
                }
            } else {
                thumbnail.setVisibility(View.GONE);
                landingLink.setVisibility(View.GONE);
            }
        }

        // Without a click-through URL there is nothing to open, so both the call-to-action and the
        // link are hidden and no lead text is set.
        if (settings == null || campaign == null || campaign.getClickThruUrl() == null || campaign.getClickThruUrl().isEmpty() ) {
            callToAction.setVisibility(View.GONE);
            landingLink.setVisibility(View.GONE);
        } else {
            if (this.campaign.getLeadText() != null && !this.campaign.getLeadText().isEmpty()) {
                // Escaped "\n" sequences and real newlines both become spaces, so "Tap\nhere"
                // shows as "Tap here" on one line.
                callToActionText.setText(this.campaign.getLeadText().replace("\\n", " ").replace("\n", " "));
                landingLinkText.setText(this.campaign.getLeadText().replace("\\n", " ").replace("\n", " "));
            } else {
                // Without a campaign lead text, both labels fall back to the same settings string.
                callToActionText.setText(this.settings.getString("android_landing_lead_text"));
                landingLinkText.setText(this.settings.getString("android_landing_lead_text"));
            }
        }

        // This runs after the steps above and overrides their visibility for the link. Landing
        // type 0 shows it even if it was hidden earlier, and any other type or a null campaign
        // hides it.
        if (campaign != null && campaign.getLandingType() == 0) {
            landingLink.setVisibility(View.VISIBLE);
        } else {
            landingLink.setVisibility(View.GONE);
        }

        landingTop.setOnClickListener(this);
        // The delay is in seconds, so a value of 5 posts after 5000 ms. A null campaign gives 0,
        // which posts at once. The Handler uses the looper of the calling thread, here the UI
        // thread.
        new Handler().postDelayed(autoCloseRunnable, campaign != null ? campaign.getAutoCloseDelay() * 1000 : 0L);

        // Without a landing title, the header is chosen by campaign type. ITEM gives the item
        // label followed by first and last name, and ACCESS gives the access label. Missing
        // settings give a fixed English text, and anything else, including a null campaign, gives
        // the unknown label. The method then returns.
        if (campaign == null || campaign.getLandingTitle() == null) {
            if (settings != null && campaign != null && campaign.getType() != null &&
                    campaign.getType().compareTo("ITEM") == 0) {
                String landingTitle = String.format("%s %s %s", settings.getString("android_landing_label_header_item"), campaign.getFirstName(), campaign.getLastName());
                landingTopText.setText(landingTitle);
            } else if (settings != null && campaign != null && campaign.getType() != null &&
                    campaign.getType().compareTo("ACCESS") == 0) {
                landingTopText.setText(settings.getString("android_landing_label_header_access"));
            } else if (settings == null) {
                landingTopText.setText("Thank you for watching!");
            } else {
                landingTopText.setText(settings.getString("android_landing_label_header_unknown"));
            }
            return;
        }
        // Settings placeholders in the title are replaced with the campaign's names. For example,
        // "Hi %FN%" with placeholder "%FN%" and first name "Alex" becomes "Hi Alex".
        String landingTitle = campaign.getLandingTitle();
        if (settings != null && settings.getFirstNamePlaceholder() != null && campaign.getFirstName() != null) {
            landingTitle = landingTitle.replace(settings.getFirstNamePlaceholder(), campaign.getFirstName());
        }
        if (settings != null && settings.getLastNamePlaceholder() != null && campaign.getLastName() != null) {
            landingTitle = landingTitle.replace(settings.getLastNamePlaceholder(), campaign.getLastName());
        }
        landingTopText.setText(landingTitle);
    }

    /**
     * Must run before populateViews, which dereferences every field set here without null checks.
     * The landingTop listener is registered later, in populateViews.
     */
    private void bindViews(View rootView) {
        thumbnail = (ImageView) rootView.findViewById(R.id.vc__thumbnail);
        callToAction = (RelativeLayout) rootView.findViewById(R.id.vc__call_to_action);
        landingTop = (RelativeLayout) rootView.findViewById(R.id.vc__landing_top);
        landingTopImage = (ImageView) rootView.findViewById(R.id.vc__landing_top_imageview);
        blurredBackground = (ImageView) rootView.findViewById(R.id.vc__blurred_background);
        callToActionText = (TextView) rootView.findViewById(R.id.vc__call_to_action_text);
        landingLink = (RelativeLayout) rootView.findViewById(R.id.vc__landing_link);
        landingLinkText = (TextView) rootView.findViewById(R.id.vc__landing_link_textview);
        landingTopText = (TextView) rootView.findViewById(R.id.vc__landing_top_textview);

        blurredBackground.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
        callToAction.setOnClickListener(this);
        landingLink.setOnClickListener(this);

        FontHelper.applyFont(landingTopText);
        FontHelper.applyFont(landingLinkText);

    }

    /**
     * Routing order: an ad link carrying an id opens through LinkHelper. Otherwise an external
     * ACTION_VIEW intent is used when inWebView is false, settings is missing or the scheme is not
     * a web scheme. Only a web scheme with settings present and inWebView true opens
     * WebViewActivity with the given bundle.
     */
    private void openUrl(String url, boolean inWebView, Bundle bundle) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String id = null;

        // The id is read only for URIs that LinkHelper recognises as ad links. An ad link without
        // an id parameter falls through to the intent branches.
        if (LinkHelper.isAdLink(uri)) {
            id = uri.getQueryParameter("id");
        }

        if (id != null) {
            LinkHelper.openAd(getActivity(), id);

        } else if (!inWebView || settings == null || !settings.isWebScheme(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));

            // When no installed activity can handle the intent, nothing opens. The "2508" error is
            // then logged, but only if settings, its placement code, the campaign and the
            // configured error URL are all present.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                if (settings != null && settings.getPlacementCode() != null && campaign != null) {
                    if (AppConfig.getInstance() != null && AppConfig.getInstance().getLogUrl() != null &&
                            AppConfig.getInstance().getLogUrl().getErrorUrl() != null) {
                        EventLogger.log(EventLogger.Severity.ERROR, EventLogger.Category.Error, settings.getPlacementCode(), "2508 : URL not supported", "LandingFragment - " + url + " - " + campaign.toString(), AppConfig.getInstance().getLogUrl().getErrorUrl());
                    }
                }
            }
        } else {
            // The bundle built by onClick carries the URL, settings and campaign that
            // WebViewActivity receives.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

        // The top bar closes the landing screen through the same steps as onUserBack.
        if (view.getId() == landingTop.getId()) {
            AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.Event.AdUserBackToGame, null, settings, "LandingFragment");
            AppConfig.getInstance().setPlacementStatus(placement, Campaign.Result.OK.toString());
            getActivity().finish();
            return;
        }

        String url = "";
        Campaign.Event event = null;
        // Each clickable view maps to its own tracking event. All of them open the same
        // macro-expanded click-through URL.
        if (campaign != null && view.getId() == landingLink.getId()) {
            if (campaign.getClickThruUrl() != null && !campaign.getClickThruUrl().isEmpty()) {
                url = replaceTags(campaign.getClickThruUrl());
                event = Campaign.Event.AdLandingClickThruLink;
            }
        } else if (campaign != null && (view.getId() == thumbnail.getId() || view.getId() == blurredBackground.getId())) {
            if (campaign.getClickThruUrl() != null && !campaign.getClickThruUrl().isEmpty()) {
                url = replaceTags(campaign.getClickThruUrl());
                event = Campaign.Event.AdLandingClickThruThumbnail;
            }
        } else if (campaign != null && view.getId() == callToAction.getId()) {
            if (campaign.getClickThruUrl() != null && !campaign.getClickThruUrl().isEmpty()) {
                url = replaceTags(campaign.getClickThruUrl());
                event = Campaign.Event.AdLandingClickThruMainRedirect;
            }
        }

        // The url stays empty when campaign is null, the click-through URL is missing or the view
        // matches no branch, so such clicks do nothing.
        if (url != null && !url.isEmpty()) {

            AdEventTracker.track(SdkContext.getInstance(), campaign, event, null, settings, "LandingFragment");

            Bundle bundle = new Bundle();
            bundle.putString("urlWebview", url);
            bundle.putSerializable("settingsApp", settings);
            bundle.putSerializable("campaign", campaign);
            // campaign is non-null here, because url is only set inside branches that check it.
            openUrl(url, campaign.isInternalBrowser(), bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their inherited values. populateViews and replaceTags
        // tolerate null campaign and settings.
        if (getArguments() != null) {
            placement = (Placement) getArguments().getSerializable("placementWithZone");
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AdSettings2) getArguments().getSerializable("settings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound, then filled, then the root takes focus so onKey
        // receives key events.
        final View rootView = inflater.inflate(R.layout.vc__fragment_landing, container, false);
        bindViews(rootView);
        populateViews();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);
        return rootView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // The back key is swallowed while the top image is not shown
        return (keyCode == KeyEvent.KEYCODE_BACK && landingTopImage.getVisibility() != View.VISIBLE);
    }

    /**
     * Follows the same steps as a tap on the top bar: track back-to-game, set the placement status
     * to OK, finish the host activity.
     */
    @Override
    public void onUserBack() {
        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.Event.AdUserBackToGame, null, settings, "LandingFragment");
        AppConfig.getInstance().setPlacementStatus(placement, Campaign.Result.OK.toString());
        getActivity().finish();
    }

}
