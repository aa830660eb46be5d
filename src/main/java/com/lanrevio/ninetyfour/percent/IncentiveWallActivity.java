/*
 * Shows a list of rewarded actions (app sharing, an offerwall, rewarded videos from four ad SDKs,
 * Facebook like and invite) and credits each one when its SDK or share flow reports success.
 * onCreate sets up each video SDK with listeners that update availability flags for AdColony,
 * Chartboost, SponsorPay and Unity Ads. Whenever a flag turns on or an action completes, a
 * background task rebuilds the list from those flags. Clicking an item calls the action's
 * makeAction, and onNativeActionClicked stores that action in mNativeAction. Later reward
 * callbacks complete it only when its type and service code match the SDK that fired.
 */
package com.lanrevio.ninetyfour.percent;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.Settings;
import com.facebook.widget.LikeView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.parse.ParseInstallation;
import com.lanrevio.ninetyfour.percent.adapter.NativeActionItemAdapter;
import com.lanrevio.ninetyfour.percent.dialog.IncentiveLikeDialog;
import com.lanrevio.ninetyfour.percent.dialog.ShareDialog;
import com.lanrevio.ninetyfour.percent.dialog.TwitterDialog;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.model.nativeaction.FacebookNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.OfferwallNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.ShareNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.VideoNativeAction;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the share and Twitter dialog click callbacks, the native action click callback, and
 * both the SponsorPay Brand-Engage and Unity Ads listener interfaces, so every SDK event comes
 * back to this one instance.
 */
public class IncentiveWallActivity extends SocialActivity implements ShareDialog.ShareDialogOnClick, TwitterDialog.TwitterDialogOnClickListener, NativeAction.NativeActionCallback, SPBrandEngageRequestListener, IUnityAdsListener {

    /**
     * Chartboost location used to cache and show the rewarded video and to filter delegate
     * callbacks, which compare it without regard to case.
     */
    private static final String LOCATION_INCENTIVE   = "Incentive";
    /**
     * Preference key that records that the Parse installation flag has already been queued, so
     * onCreate sets it only once per app install.
     */
    private static final String PREF_SEND_PARSE_DISPLAY_WALL    = "send_parse_display_wall";

    private ListView mIncentivesActionsListView;
    private TextView mErrorNativeActionTextView;

    private NativeActionItemAdapter mNativeActionItemAdapter;
    /**
     * Backing list shared with the adapter; refreshes empty it and refill it in place, so the
     * adapter keeps the same list reference.
     */
    private List<NativeAction> mNativeActions;

    private AdColonyV4VCAd mAdColonyV4VCAd;
    private AdColonyV4VCListener mV4VCListener;
    private AdColonyAdAvailabilityListener mAvailabilityListener;

    /**
     * Brand-Engage intent handed over by SponsorPay; it is null when offers are unavailable or
     * errored, and a service 1 video click launches only when it is non-null.
     */
    private Intent spBrandEngageActivity;

    /**
     * Action the user last started; reward callbacks complete it only if it still matches their
     * SDK's action type and service code.
     */
    private NativeAction mNativeAction;
    /**
     * Latest refresh task; each refresh creates a new one and earlier tasks are not cancelled.
     */
    private ParseNativeActionsTask mParseNativeActionsTask;

    /**
     * Availability flags are set by SDK callbacks on the main thread and read in doInBackground to
     * decide which video actions are listed.
     */
    private boolean mAdColonyVideoAvailable;
    private boolean mChartboostVideoAvailable;
    private boolean mSponsorpayVideoAvailable;
    private boolean mUnityAdsVideoAvailable;

    // Life cycle
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive_wall);
        // Status bar colour is only settable from API 21, and here it is the wall's blue with its
        // brightness lowered by 0.2.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(getResources().getColor(R.color.blue_incentives_wall), 0.2f));
        }

        // Init vars
        mIncentivesActionsListView = (ListView) findViewById(R.id.lv_incentives_action);
        mErrorNativeActionTextView = (TextView) findViewById(R.id.tv_error_incentive);
        mNativeActions = new ArrayList<>();
        mNativeActionItemAdapter = new NativeActionItemAdapter(this, R.layout.item_native_action, mNativeActions);

        // Create list view
        mIncentivesActionsListView.setAdapter(mNativeActionItemAdapter);
        mIncentivesActionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mNativeActions, the same list the adapter displays, so the
                // clicked row and the action line up.
                mNativeActions.get(position).makeAction(IncentiveWallActivity.this);
            }
        });

        // Init every reward video SDK
        // Adcolony
        onCreateAdColony(getString(R.string.app_id_adcolony), getString(R.string.zone_id_incentive_adcolony));

        // Chartboost
        onCreateChartboost();

        // Sponsorpay
        onCreateSponsorpay();

        // Unity ads
        onCreateUnityAds();

        // Parse store local installation
        if (!AppController.prefsApp.getBoolean(PREF_SEND_PARSE_DISPLAY_WALL, false)) {
            // Sets a boolean on the current Parse installation and saves it eventually, which
            // queues the save until a connection is available. Then commit writes the preference
            // synchronously so later launches skip this block.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put(AppController.getInstance().getString(R.string.parse_have_displayed_incentive_wall), true);
            installation.saveEventually();
            AppController.editorApp.putBoolean(PREF_SEND_PARSE_DISPLAY_WALL, true).commit();
        }
    }

    // SDK inits
    @Override
    protected void onCreateAdColony(String idApp, String idZone) {
        super.onCreateAdColony(idApp, idZone);

        // Add v4vc listener
        AdColonyV4VCListener v4VCListener = new AdColonyV4VCListener(){
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                // Only a successful reward counts, and only when the pending action is a video
                // with service 2, the code that onNativeActionClicked uses for AdColony.
                if (reward.success()) {
                    if (mNativeAction != null && mNativeAction instanceof VideoNativeAction && ((VideoNativeAction) mNativeAction).getService() == 2) {
                        mNativeAction.setCompleted();
                        updateNativeActionsListView();
                    }
                }
            }
        };
        AdColony.addV4VCListener(v4VCListener);
        // Both listeners are kept in fields so onDestroy can unregister the same instances.
        mV4VCListener = v4VCListener;

        // Add availability listener
        AdColonyAdAvailabilityListener availabilityListener = new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String s) {
                AppLog.d("AdColonyAdAvailabilityListener available: " + available);
                // The flag follows every change, but the list is refreshed only when a video
                // becomes available; losing availability shows up at the next refresh.
                mAdColonyVideoAvailable = available;
                if (mAdColonyVideoAvailable)
                    updateNativeActionsListView();
            }
        };
        AdColony.addAdAvailabilityListener(availabilityListener);
        mAvailabilityListener = availabilityListener;

        // Add v4vc ad
        mAdColonyV4VCAd = new AdColonyV4VCAd(idZone).withConfirmationDialog(false).withResultsDialog(false);
    }

    @Override
    protected void onCreateChartboost() {
        super.onCreateChartboost();

        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                AppLog.d("didCacheRewardedVideo");
                // Only the incentive location matters; caching for that location marks Chartboost
                // video as available and rebuilds the list.
                if (location.equalsIgnoreCase(LOCATION_INCENTIVE)) {
                    mChartboostVideoAvailable = true;
                    updateNativeActionsListView();
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                AppLog.d(String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
                super.didFailToLoadRewardedVideo(location, error);
                // A failed load only clears the flag without refreshing, so the Chartboost item
                // disappears at the next rebuild.
                if (location.equalsIgnoreCase(LOCATION_INCENTIVE))
                    mChartboostVideoAvailable = false;
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                AppLog.d("didCompleteRewardedVideo");
                super.didCompleteRewardedVideo(location, reward);
                if (location.equalsIgnoreCase(LOCATION_INCENTIVE)) {
                    // Service 3 is the code that onNativeActionClicked routes to Chartboost, so
                    // only a pending Chartboost video is credited.
                    if (mNativeAction != null && mNativeAction instanceof VideoNativeAction && ((VideoNativeAction) mNativeAction).getService() == 3) {
                        mNativeAction.setCompleted();
                        updateNativeActionsListView();
                    }
                }
            }
        });
    }

    private void onCreateSponsorpay() {
        // Start SponsorPay and request Brand-Engage offers; the intent arrives through the SPBrandEngage listener
        startSponsorPay();
        SponsorPayLogger.enableLogging(true);
        // The currency server listener credits the pending SponsorPay video when coins arrive;
        // errors are ignored.
        SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {
            @Override
            public void onSPCurrencyServerError(SPCurrencyServerErrorResponse spCurrencyServerErrorResponse) {
            }

            @Override
            public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse spCurrencyServerSuccessfulResponse) {
                AppLog.d("VCS coins received - " + spCurrencyServerSuccessfulResponse.getDeltaOfCoins());
                // Any delta received completes a pending service 1 video, whatever number of coins
                // it reports.
                if (mNativeAction != null && mNativeAction instanceof VideoNativeAction && ((VideoNativeAction) mNativeAction).getService() == 1) {
                    mNativeAction.setCompleted();
                    updateNativeActionsListView();
                }
            }
        };
        // Passing this activity as the request listener routes offer availability to the
        // onSPBrandEngage methods below; the returned value is not kept here.
        SponsorPayPublisher.getIntentForMBEActivity(this, this, mVCSListener);
    }

    private void onCreateUnityAds() {
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", null);
        // The activity is the Unity Ads listener, so fetch and video events land in the methods
        // below; onResume sets it again.
        UnityAds.setListener(this);
    }

    // SPBrandEngage listener
    @Override
    public void onSPBrandEngageOffersAvailable(Intent intent) {
        AppLog.d("[FYBER] onSPBrandEngageOffersAvailable");
        // Kept for the click handler, which starts it with startActivityForResult.
        spBrandEngageActivity = intent;
        mSponsorpayVideoAvailable = true;
        updateNativeActionsListView();
    }

    @Override
    public void onSPBrandEngageOffersNotAvailable() {
        AppLog.d("[FYBER] onSPBrandEngageOffersNotAvailable");
        // Clearing the intent stops a later service 1 click from launching anything.
        spBrandEngageActivity = null;
        mSponsorpayVideoAvailable = false;
    }

    @Override
    public void onSPBrandEngageError(String msg) {
        AppLog.d("[FYBER] onSPBrandEngageError: " + msg);
        spBrandEngageActivity = null;
        mSponsorpayVideoAvailable = false;
    }

    // UnityAds listener
    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String itemKey, boolean skipped) {
        // Service 4 is the code that onNativeActionClicked routes to Unity Ads.
        if (mNativeAction != null && mNativeAction instanceof VideoNativeAction && ((VideoNativeAction) mNativeAction).getService() == 4) {
            mNativeAction.setCompleted();
            updateNativeActionsListView();
        }
    }

    @Override
    public void onFetchCompleted() {
        AppLog.d("[UNITY_ADS] onFetchCompleted");
        // A completed fetch marks Unity Ads as available and rebuilds the list; a failed one only
        // clears the flag.
        mUnityAdsVideoAvailable = true;
        updateNativeActionsListView();
    }

    @Override
    public void onFetchFailed() {
        AppLog.d("[UNITY_ADS] onFetchFailed");
        mUnityAdsVideoAvailable = false;
    }

    private void onResumeUnityAds() {
        // Points Unity Ads back at this activity and re-attaches the listener after returning from
        // another screen.
        UnityAds.changeActivity(this);
        UnityAds.setListener(this);
    }

    // Override life cycle
    @Override
    protected void onStart() {
        super.onStart();

        onStartChartboost();
        // A cache request is made on every start; didCacheRewardedVideo then turns the Chartboost
        // flag on.
        Chartboost.cacheRewardedVideo(LOCATION_INCENTIVE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A rebuild on every resume makes completions recorded while away, such as offerwall or
        // share results, appear in the list.
        updateNativeActionsListView();
        onResumeAdColony();
        onResumeChartboost();
        onResumeUnityAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseAdColony();
        onPauseChartboost();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopChartboost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyChartboost();
        // Removes the exact listener instances registered in onCreateAdColony.
        AdColony.removeV4VCListener(mV4VCListener);
        AdColony.removeAdAvailabilityListener(mAvailabilityListener);
    }

    @Override
    public void onBackPressed() {
        // If a Chartboost view exists, close it and return. Otherwise, exit normally
        try {
            // Chartboost.onBackPressed returns true when it consumed the press by closing its
            // view; otherwise the normal back runs. If it throws IllegalStateException, the normal
            // back runs as well.
            if (!Chartboost.onBackPressed()) {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    // Native action manager
    private void updateNativeActionsListView() {
        // A fresh task is created each time because an AsyncTask instance can only be executed
        // once.
        mParseNativeActionsTask = new ParseNativeActionsTask();
        mParseNativeActionsTask.execute();
    }

    private class ParseNativeActionsTask extends AsyncTask<Void, Void, List<NativeAction>> {

        @Override
        protected List<NativeAction> doInBackground(Void... params) {
            // Pending rewards are granted before the list is queried, so rewarded items already
            // reflect that state. The availability flags are read at this moment from the
            // background thread.
            NativeActionManager.rewardNativeActionsIfNecessary(IncentiveWallActivity.this);
            return NativeActionManager.getNativeActionsAvailable(
                    IncentiveWallActivity.this,
                    mAdColonyVideoAvailable,
                    mChartboostVideoAvailable,
                    mSponsorpayVideoAvailable,
                    mUnityAdsVideoAvailable
            );
        }

        @Override
        protected void onPostExecute(List<NativeAction> nativeActions) {
            super.onPostExecute(nativeActions);
            // Runs on the UI thread, so it is safe to change the adapter's list here before
            // notifying it.
            mNativeActions.clear();
            mNativeActions.addAll(nativeActions);

            // An empty result shows the error text instead of leaving a blank list.
            if (mNativeActions.size() == 0) {
                mErrorNativeActionTextView.setVisibility(View.VISIBLE);
            } else {
                mErrorNativeActionTextView.setVisibility(View.GONE);
            }

            mNativeActionItemAdapter.notifyDataSetChanged();
        }
    }

    // NativeAction listener
    @Override
    public void onNativeActionClicked(NativeAction nativeAction) {
        // Share app
        if (nativeAction instanceof com.lanrevio.ninetyfour.percent.model.nativeaction.ShareNativeAction) {
            // Stored before the dialog opens so the share-success callbacks can complete this
            // action.
            mNativeAction = nativeAction;
            final ShareDialog shareDialog = ShareDialog.newInstance(getString(R.string.share_dialog_lbl_share_app), getResources().getColor(R.color.blue_incentives_wall), this);
            shareDialog.show(getSupportFragmentManager(), "dialog_share_recommend_app");
        }
        // Offerwall
        else if (nativeAction instanceof com.lanrevio.ninetyfour.percent.model.nativeaction.OfferwallNativeAction) {
            // Sponsorpay
            if (((OfferwallNativeAction) nativeAction).getService() == 1) {
                // Only offerwall service 1 is handled and mNativeAction is not set, so no callback
                // here completes an offerwall action.
                Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(IncentiveWallActivity.this, true);
                startActivityForResult(intent, 655);
            }
        }
        // Video
        else if (nativeAction instanceof com.lanrevio.ninetyfour.percent.model.nativeaction.VideoNativeAction) {
            // Sponsorpay's offer
            if (((VideoNativeAction) nativeAction).getService() == 1 && spBrandEngageActivity != null) {
                mNativeAction = nativeAction;
                startActivityForResult(spBrandEngageActivity, 1234);
            }
            // Adcolony's offer
            else if (((VideoNativeAction) nativeAction).getService() == 2) {
                mNativeAction = nativeAction;
                mAdColonyV4VCAd.show();
            }
            // Chartboost's offer
            else if (((VideoNativeAction) nativeAction).getService() == 3) {
                mNativeAction = nativeAction;
                Chartboost.showRewardedVideo(LOCATION_INCENTIVE);
            }
            // Unityads's offer
            else if (((VideoNativeAction) nativeAction).getService() == 4) {
                // The pending action is stored even when Unity Ads cannot show now, so no video
                // plays but a later onVideoCompleted can still credit it.
                mNativeAction = nativeAction;
                if (UnityAds.canShow() && UnityAds.canShowAds()) {
                    UnityAds.show();
                }
            }
        }
        // Facebook
        else if (nativeAction instanceof com.lanrevio.ninetyfour.percent.model.nativeaction.FacebookNativeAction) {
            mNativeAction = nativeAction;
            if (((FacebookNativeAction) nativeAction).getSubtype() == 1) {
                // Subtype 1 opens a like dialog for the action's page; the Facebook SDK is
                // initialized first.
                Settings.sdkInitialize(this);
                IncentiveLikeDialog incentiveLikeDialog = IncentiveLikeDialog.newInstance(getResources().getColor(R.color.blue_incentives_wall), false, ((FacebookNativeAction) nativeAction).getPageIdentifier());
                incentiveLikeDialog.show(getSupportFragmentManager(), "incentive_like_dialog");
            }
            else if (((FacebookNativeAction) nativeAction).getSubtype() == 2) {
                // Subtype 2 sends a Facebook invite request, whose count arrives in
                // onRequestFriendsFacebook.
                inviteFriendsFbRequest();
            }
        }
    }

    // Activity results
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first goes to LikeView so the like control can process its own response.
        LikeView.handleOnActivityResult(IncentiveWallActivity.this, requestCode, resultCode, data);
        // Facebook result fragment like
        if (requestCode == 64207) {
            try {
                // The like is credited only when the extras hold a nested result bundle whose
                // object_is_liked is true. Missing data or a wrong extra type throws, and the
                // catch below logs it.
                if (data.getExtras() != null && data.getExtras().containsKey("com.facebook.platform.protocol.RESULT_ARGS") && ((Bundle) data.getExtras().get("com.facebook.platform.protocol.RESULT_ARGS")).containsKey("object_is_liked")) {
                    if (((Bundle) data.getExtras().get("com.facebook.platform.protocol.RESULT_ARGS")).getBoolean("object_is_liked")) {
                        AppLog.d("credit incentive like");
                        if (mNativeAction != null) {
                            mNativeAction.setCompleted();
                            updateNativeActionsListView();
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Social networks share success
    @Override
    protected void onShareFacebookSuccess() {
        super.onShareFacebookSuccess();
        // Completes the action without rebuilding the list; the next refresh, for example on
        // resume, shows the change.
        if (mNativeAction != null) {
            mNativeAction.setCompleted();
        }
    }

    @Override
    protected void onShareTwitterSuccess() {
        super.onShareTwitterSuccess();
        if (mNativeAction != null) {
            mNativeAction.setCompleted();
            updateNativeActionsListView();
        }
    }

    @Override
    protected void onShareVkSuccess() {
        super.onShareVkSuccess();
        if (mNativeAction != null) {
            mNativeAction.setCompleted();
            updateNativeActionsListView();
        }
    }

    @Override
    protected void onRequestFriendsFacebook(int nbFriendsInvited) {
        super.onRequestFriendsFacebook(nbFriendsInvited);
        if (mNativeAction != null && mNativeAction instanceof FacebookNativeAction) {
            // The invite completes the action only when enough friends were invited, e.g. 5
            // invited against 5 required completes it, while 4 does not.
            if (nbFriendsInvited >= ((FacebookNativeAction) mNativeAction).getNumberOfInvitations()) {
                mNativeAction.setCompleted();
                updateNativeActionsListView();
            }
        }
    }

    @Override
    public void facebookShareDialogOnClick(String identifier) {
        // The identifier is the tag the share dialog was shown with, so only the share-app dialog
        // reacts here.
        if ("dialog_share_recommend_app".equalsIgnoreCase(identifier)) {
            shareOnFacebook(getString(R.string.app_frontend_url), null, String.format(getString(R.string.share_app_facebook_name)), getString(R.string.share_app_facebook_caption), getString(R.string.share_app_facebook_description), "share,app");
        }
    }

    @Override
    public void vkShareDialogOnClick(String identifier) {
        if ("dialog_share_recommend_app".equalsIgnoreCase(identifier)) {
            shareOnVk(getString(R.string.app_frontend_url), String.format(getString(R.string.share_app_twitter_body), getString(R.string.app_twitter_account_name), getString(R.string.app_frontend_url)), getString(R.string.share_app_facebook_description), null);
        }
    }

    @Override
    public void twitterShareDialogOnClick(String identifier) {
        if ("dialog_share_recommend_app".equalsIgnoreCase(identifier)) {
            // Twitter opens a second dialog to edit the tweet; its send button reaches
            // tweetSendOnClick, and completion comes through onShareTwitterSuccess.
            final TwitterDialog twitterDialog = TwitterDialog.newInstance(this, getResources().getColor(R.color.blue_incentives_wall), String.format(getString(R.string.share_app_twitter_body), getString(R.string.app_twitter_account_name), getString(R.string.app_frontend_url)));
            twitterDialog.show(getSupportFragmentManager(), "dialog_twitter");
        }
    }

    @Override
    public void smsShareDialogOnClick(String identifier) {
        if ("dialog_share_recommend_app".equalsIgnoreCase(identifier)) {
            sendSms(String.format(getString(R.string.share_app_messages_body), getString(R.string.app_frontend_url)));
            // SMS sharing completes the action as soon as the message screen is launched, without
            // rebuilding the list.
            if (mNativeAction != null) mNativeAction.setCompleted();
        }
    }

    @Override
    public void mailShareDialogOnClick(String identifier) {
        if ("dialog_share_recommend_app".equalsIgnoreCase(identifier)) {
            sendMail(String.format(getString(R.string.share_app_email_subject)), getString(R.string.share_app_email_body, getString(R.string.app_frontend_url)));
            // Mail behaves like SMS: the action completes right after the mail screen opens, and
            // the list is not rebuilt here.
            if (mNativeAction != null) mNativeAction.setCompleted();
        }
    }

    @Override
    public void tweetSendOnClick(String tweet, String imageUri) {
        // Sends the tweet text and image from the Twitter dialog.
        sendTweet(tweet, imageUri);
    }
}
