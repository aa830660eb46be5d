/*
 * Base class for the app's activities: it applies the player's saved locale on creation, runs one
 * AdMob mediated interstitial per activity, opens other apps or their store pages, and sends
 * Facebook app events. initAdmobMediationInterstitial must run first, since it creates the ad,
 * attaches a listener and starts a load. displayInterstitial then shows a loaded ad, and the
 * listener's close handler reports visible time and loads the next one. Premium and no-ad players
 * skip all ad work. Entering or leaving the app, as reported by the parent class, cancels or
 * schedules reminder alarms.
 */
package com.lanrevio.ninetyfour.percent;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.localytics.android.Localytics;
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.model.Localization;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiver;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppTrackerActivity;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleExtrasBuilder;
import com.gardenor.analytics.TagManager;

import java.util.Locale;
import java.util.UUID;

public class BaseActivity extends AppTrackerActivity implements NativeAction.NativeActionCallback {
    /**
     * True from a successful show in displayInterstitial until onAdClosed; it blocks a second show
     * and tells onPause/onResume to keep counting visible time.
     */
    protected boolean mInterstiatialAdShowing = false;
    /**
     * Static, so once any activity shows an interstitial it stays set for every activity in the
     * process; nothing here resets it.
     */
    public static boolean sHasSeenInterstitial = false;
    /**
     * Reason given to displayInterstitial, kept so onAdOpened can report it with the impression.
     */
    protected String impressionTrigger = "";


    /**
     * Stays null before initAdmobMediationInterstitial and for premium or no-ad players, which
     * makes the later null checks skip ad work.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * A fresh random UUID per load, so the request, impression and end events sent to Firebase for
     * one ad share the same id.
     */
    private String currentInterstitialId = "";
    /**
     * Visible time is summed in milliseconds: a start mark is set on show and on resume, and the
     * span since it is added on pause and on close. E.g. shown at 1000, paused at 4000 adds 3000;
     * resumed at 9000, closed at 11000 adds 2000, reporting 5000.
     */
    private long startTimeDisplayingInterstitial = 0, durationDisplayingInterstitial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs after super.onCreate, so views a subclass inflates after its own super call resolve
        // strings in the chosen language.
        setLocaleConfiguration();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls see the newest extras instead of
        // those that first launched the activity.
        Localytics.onNewIntent(this, intent);
        setIntent(intent);
    }

    /**
     * set locale before load views element
     */
    public void setLocaleConfiguration() {
        // With no saved localization the device configuration is left untouched.
        if (SettingsManager.getLocalizationSelected() != null) {
            Localization localizationSelected = SettingsManager.getLocalizationSelected();

            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();

            // A saved region wins; Spanish without a region is pinned to Spain, so "es" gives
            // es_ES; any other language gets a language-only locale such as "fr".
            if (localizationSelected.getIsoRegion() != null) {
                conf.locale = new Locale(localizationSelected.getIsoLanguage(), localizationSelected.getIsoRegion());
            }
            else if (localizationSelected.getIsoLanguage().equalsIgnoreCase("es")) {
                conf.locale = new Locale(localizationSelected.getIsoLanguage(), "ES");
            }
            else {
                conf.locale = new Locale(localizationSelected.getIsoLanguage());
            }

            AppLog.d("conf.locale: " + conf.locale.getDisplayCountry() + " - " + conf.locale.getDisplayLanguage());

            // Writes the locale into this activity's Resources so later getString calls use that
            // language.
            resources.updateConfiguration(conf, dm);
        }
    }

    // region Interstitial
    protected void initAdmobMediationInterstitial() {
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                int timeDisplayed;
                try {
                    // Adds the last visible span to the total, reports it, and clears both timing
                    // fields so the next ad starts from zero.
                    durationDisplayingInterstitial = durationDisplayingInterstitial + (System.currentTimeMillis() - startTimeDisplayingInterstitial);
                    timeDisplayed = (int) durationDisplayingInterstitial;
                } catch (Exception e) {
                    AppLog.w(e.getMessage());
                    timeDisplayed = -1;
                    startTimeDisplayingInterstitial = 0;
                }
                startTimeDisplayingInterstitial = 0;
                durationDisplayingInterstitial = 0;

                FirebaseAnalyticsManager.INSTANCE.logAdEnd(currentInterstitialId, timeDisplayed);
                mInterstiatialAdShowing = false;

                // Requests a new ad at once, so one can be loaded by the next displayInterstitial
                // call.
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                FirebaseAnalyticsManager.INSTANCE.logAdImpression(currentInterstitialId, impressionTrigger, getStringName());
                // Moves the start mark to when the ad actually opened, replacing the mark
                // displayInterstitial set just before show.
                startTimeDisplayingInterstitial = System.currentTimeMillis();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        // GameActivity and all other activities use different ad unit ids from string resources.
        if (this instanceof GameActivity) {
            createInterstitial(getString(2131820607));
        } else {
            createInterstitial(getString(2131820608));
        }
        // Order matters: createInterstitial must set mInterstitialAd before the listener is
        // attached and the first load starts.
        setInterstitialAdListner(adListener);
        loadInterstitial();
    }

    protected void createInterstitial(String adId) {
        if (!PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(adId);
        }
    }

    protected void setInterstitialAdListner(AdListener adListener) {
        if (!PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setAdListener(adListener);
            }
        }
    }

    protected void loadInterstitial() {
        if (!PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            TagManager.fp().startTrace("interstitial_call");
            // Each load issues a new id; the open and close handlers report against the one from
            // the latest load.
            currentInterstitialId = UUID.randomUUID().toString();
            FirebaseAnalyticsManager.INSTANCE.logAdRequest(currentInterstitialId, "interstitial", getString(2131820606));

            // Adds extras for the AdColony, Vungle and Tapjoy mediation adapters; Vungle gets its
            // placement ids from an array resource.
            AdRequest adRequest = new AdRequest.Builder() //
                    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                    .addNetworkExtrasBundle(AdColonyAdapter.class,
                            AdColonyBundleBuilder.build())
                    .addNetworkExtrasBundle(VungleAdapter.class, //
                            new VungleExtrasBuilder(getResources().getStringArray(R.array.vungle_placement_ids))
                                    .build())
                    .addNetworkExtrasBundle(TapjoyAdapter.class, null)
                    .build();
            try {
                // Any RuntimeException from the load is printed and dropped, leaving no ad loaded
                // until the next call.
                mInterstitialAd.loadAd(adRequest);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Display interstitial
     *
     * @return true if interstitial is displayed, or false if not
     */
    protected boolean displayInterstitial(String impressionTrigger) {
        // No ad is shown while the share/recommend dialog fragment is present; the call reports
        // false.
        if (getSupportFragmentManager().findFragmentByTag("dialog_share_recommend_app") != null)
            return false;

        if (!PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            // All three must hold: an ad object exists, it has finished loading, and no
            // interstitial is already on screen.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !mInterstiatialAdShowing) {
                this.impressionTrigger = impressionTrigger;

                TagManager.fp().startTrace("interstitial_display");
                startTimeDisplayingInterstitial = System.currentTimeMillis();
                mInterstitialAd.show();
                mInterstiatialAdShowing = true;
                sHasSeenInterstitial = true;

                return true;
            }

            if (mInterstitialAd != null) {
                AppLog.d("mInterstitialAd.isLoaded(): " + mInterstitialAd.isLoaded());
            }
        }

        return false;
    }
    // endregion


    // region App Store
    protected void rateApp() {
        launchStore(getPackageName());
    }

    /**
     * Launch store activity of any app, by calling it's package name
     *
     * @param linkPackageName package name of the app to be launched
     */
    protected void launchStore(String linkPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linkPackageName)));
        } //
        catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + linkPackageName)));
        }
    }

    /**
     * Launch the app by calling it's package name
     *
     * @param linkPackageName package name of the app to be launched
     */
    protected boolean launchApp(String linkPackageName) {
        // Returns false without starting anything when the package isn't installed, which
        // launchAppOrStore uses to fall back to the store.
        if (AppUtils.isAppInstalled(this, linkPackageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(linkPackageName));
            return true;
        }
        return false;
    }

    protected void launchAppOrStore(String packageName) {
        if (!launchApp(packageName)) {
            launchStore(packageName);
        }
    }

    // endregion


    // region Events
    protected void activateAppFacebook() {
        AppEventsLogger.activateApp(getApplication());
    }

    protected void deactivateAppFacebook() {
        AppEventsLogger.deactivateApp(this);
    }

    protected void sendAppEventFb(String event, double value, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // Chooses the logEvent overload by which arguments were given, with a value of exactly 0.0
        // treated as no value. E.g. ("UseJoker", 0, null) logs the bare name; (name, 5.0, null)
        // logs name and value.
        if (parameters == null && value == 0.0) {
            logger.logEvent(event);
        } else if (parameters == null && value != 0.0) {
            logger.logEvent(event, value);
        } else if (parameters != null && value == 0.0) {
            logger.logEvent(event, parameters);
        } else {
            logger.logEvent(event, value, parameters);
        }

    }

    protected void sendAppEventFb(String event, Bundle parameters) {
        sendAppEventFb(event, 0.0, parameters);
    }

    protected void sendAppEventFb(String event) {
        sendAppEventFb(event, 0, null);
    }

    protected void sendSpentCreditEventFb(int valueSolde) {
        // Adds the amount to a lifetime counter and a session counter in app preferences, each
        // committed before the event is sent. E.g. 120 stored plus 30 spent stores 150.
        AppPrefs.getEditorApp().putInt("coins_spent_ever_pref",
                AppPrefs.getPrefsApp().getInt("coins_spent_ever_pref", 0) + valueSolde).commit();

        AppPrefs.getEditorApp().putInt("coins_spent_session_pref",
                AppPrefs.getPrefsApp().getInt("coins_spent_session_pref", 0) + valueSolde).commit();

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "coins");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "currency");
        sendAppEventFb(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, valueSolde, params);
    }

    protected void sendSpentCreditLocalytics(int valueSolde, long rowId) {
        // Records the coins spent on the tagging row rowId under the key coinsSpent.
        ThemeSummaryTaggingService.update(this, rowId, "coinsSpent", Integer.valueOf(valueSolde));
    }

    protected void sendAchievedLevelEventFb(int level) {
        Bundle params = new Bundle();
        // E.g. level 7 gives the description "Level 7".
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, String.format("Level %d", level));
        sendAppEventFb(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    protected void sendSublevelProgressEventFb(String sublevelId, String sublevelName, boolean sucess, int percentFound) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sublevelId);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, sublevelName);
        // Success goes as the string "1" or "0"; progress is an int parameter.
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, sucess ? "1" : "0");
        params.putInt("progress", percentFound);

        sendAppEventFb("SublevelProgress", params);
    }

    protected void sendUseJokerEventFb() {
        sendAppEventFb("UseJoker");
    }
    // endregion


    // region Utils

    private String getStringName() {
        // Looks up a string resource named after the package and the activity's simple class name;
        // when none exists getIdentifier gives 0, getString throws, and the name becomes "Unknow
        // View".
        String name;
        try {
            name = getString(
                    getResources().getIdentifier(getPackageName() + "." + this.getClass().getSimpleName() , "string", getPackageName())
            );
        } catch (Exception e) {
            e.printStackTrace();
            name = "Unknow View";
        }
        return name;
    }

    public void backOnClick(View v) {
        finish();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void updateCountCoins() {
    }
    // endregion


    @Override
    protected void onResume() {
        super.onResume();
        activateAppFacebook();

        // pause/resume baby
        IronSource.onResume(this);

        // While an ad is showing, resuming starts a new span, so time spent paused is left out of
        // the reported duration.
        if (mInterstiatialAdShowing) {
            startTimeDisplayingInterstitial = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        deactivateAppFacebook();

        // pause/resume baby
        IronSource.onPause(this);

        if (mInterstiatialAdShowing) {
            // Banks the span since the last start mark; onResume then sets a new one.
            durationDisplayingInterstitial = durationDisplayingInterstitial + (System.currentTimeMillis() - startTimeDisplayingInterstitial);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Gives every activity that finishes through this method the same enter and leave
        // animations.
        overridePendingTransition(R.anim.activity_animation_enter, R.anim.activity_animation_leave);
    }


    @Override
    protected boolean onEnterApp() {
        // Acts only when the parent class reports a real entry into the app: alarms are cancelled,
        // the notification removed, tags refreshed if needed, and native-action rewards checked on
        // a new background thread.
        if (super.onEnterApp()) {
            AppLog.d("[APP] onEnterApp");

            AlarmReceiver.cancelAlarms();
            dismissNotification();
            TagsManager.downloadTagsIfNecessary();

            // Runs off the main thread; onNativeActionRewarded posts its toast with runOnUiThread,
            // so it can be called from such a thread.
            new Thread(() -> NativeActionManager.rewardNativeActionsIfNecessary(BaseActivity.this)).start();

            return true;
        }

        return false;
    }

    @Override
    protected boolean onExitApp() {
        // Acts only on a real exit reported by the parent class, stopping Facebook activity
        // tracking and scheduling the next reminder alarm.
        if (super.onExitApp()) {
            AppLog.d("[APP] onExitApp");
            deactivateAppFacebook();
            AlarmReceiver.setAlarmNext2DaysPush();

            return true;
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNativeActionClicked(NativeAction nativeAction) {
    }

    @Override
    public void onNativeActionRewarded(NativeAction nativeAction) {
        // Zero or negative quantities show no toast.
        if (nativeAction.getQuantity() <= 0) {
            return;
        }

        runOnUiThread(() -> Toast.makeText(BaseActivity.this, getString(2131821342, Integer.valueOf(nativeAction.getQuantity())), Toast.LENGTH_SHORT).show());
    }

    private void dismissNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification with id 1 if it is showing.
        manager.cancel(1);
        LocalNotificationService.clearPushDone();
    }
}
