/*
 * Shows the game's settings as a RecyclerView list and handles a tap on each entry: sound,
 * notifications, language, sign-in, legal pages, consent, contact mail, sharing and reset.
 * Choosing a language starts a chain of service callbacks. InitDataService reloads the data,
 * onInitDataFinish starts RequestPollsService, and onPollsFetchFinish either loads the
 * progression, waits for sign-in, recreates the screen or connects. When the load ends,
 * onLoadProgressionFinish writes the result intent under code 5 and finishes. The result intent,
 * the sign-in flags and the tagging flags are shared by these callbacks, and an analytics event
 * built from the tagging flags is sent on back and on going to background.
 */
package com.lanrevio.ninetyfour.percent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.adapter.SettingsAdapter;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.dialog.SelectLocalizationDialog;
import com.lanrevio.ninetyfour.percent.main.background.tasks.InitDataService;
import com.lanrevio.ninetyfour.percent.main.background.tasks.RequestPollsService;
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.Localization;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver;
import com.lanrevio.ninetyfour.percent.save.service.GameDataWorker;
import com.lanrevio.ninetyfour.percent.save.service.LoadProgressionService;
import com.lanrevio.ninetyfour.percent.save.service.SaveProgressionService;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.ShareUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.gardenor.analytics.TagManager;

public class SettingsActivity extends ServicesResultReceiverOwnerActivity implements SelectLocalizationDialog.SelectLocalizationOnClick, GeneralDialog.ButtonGeneralDialogOnClick, SettingsAdapter.SettingsDelegate {

    private ProgressDialog mProgressDialog;

    /**
     * Set by onConnected when the user signs in; the next finished progression load saves the
     * progression it just loaded and then clears this flag.
     */
    private boolean mJustChangedAccount;
    /**
     * True while a progression load is waiting for a sign-in to end; onConnectionFailed then loads
     * without an account, and a forced load in onConnected clears it.
     */
    private boolean mWaitForGoogleSignin;

    /**
     * Filled by onInitDataFinish and handed as is to every LoadProgressionService call made
     * afterwards.
     */
    private InitDataService.InitState initStateResult;

    /**
     * Result sent back to the caller with code 5, holding "changed_language" and/or
     * "progression_loaded"; its extras are saved in onSaveInstanceState and put back as the result
     * in onCreate.
     */
    private Intent resultIntent;

    /**
     * Rebuilt in each onStart and passed to every service this screen starts, so their results
     * come back to this activity's callbacks.
     */
    private ServicesResultReceiver servicesResultReceiver = null;

    private boolean mPurchaseRestored = false;
    /**
     * Tells onLoadProgressionFinish to keep the intent that already holds "changed_language"
     * instead of replacing it.
     */
    private Boolean mJustChangedLanguage = false;

    private SettingsAdapter mAdapter;

    ///////////////////////////
    // Tagging
    ///////////////////////////

    private boolean mWentToRate;
    /**
     * Set when the share sheet or the store page is opened; tag() reports these flags as "yes" or
     * "no".
     */
    private boolean mWentToShare;
    /**
     * While false, tag() reports "none" for SoundOn instead of the current sound state.
     */
    private boolean mChangedSoundEffects;

    /**
     * Colour passed by the caller, 0 when absent; used for the background, the status bar darkened
     * by 0.2 and the reset dialog.
     */
    private int backgroundColorLastLevel = 0;

    /**
     * Starts this screen with request code 5 and the colour extra that onCreate reads.
     */
    public static void openMeForResults(GoogleGameServiceActivity activity, int colorLastLevelUnlocked) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("color_last_level_unlocked", colorLastLevelUnlocked);
        ContextExtensions.startActivityForResultAnimated(activity, intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes the "first_action" performance trace, recording whether an interstitial has been
        // seen.
        TagManager.fp().putAttribute("first_action", "ad_displayed", String.valueOf(sHasSeenInterstitial));
        TagManager.fp().stopTrace("first_action");

        setContentView(R.layout.activity_settings);

        // After recreation, for example the recreate() in onInitResult, this restores the tagging
        // flags and sets the result again so the caller still receives the language and
        // progression extras.
        if (savedInstanceState != null) {
            mWentToRate = savedInstanceState.getBoolean("wentToRate");
            mWentToShare = savedInstanceState.getBoolean("wentToShare");
            mChangedSoundEffects = savedInstanceState.getBoolean("changeSoundEffects");

            Bundle resultExtras = savedInstanceState.getBundle("Extras");
            if (resultExtras != null) {
                Intent intent = new Intent();
                intent.putExtras(resultExtras);
                resultIntent = intent;
                setResult(5, intent);
            }
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("color_last_level_unlocked")) {
                backgroundColorLastLevel = getIntent().getExtras().getInt("color_last_level_unlocked");

                // Window.setStatusBarColor exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(backgroundColorLastLevel, 0.2f));
                }
                findViewById(R.id.settings_background).setBackgroundColor(backgroundColorLastLevel);
            }
        }
        RecyclerView recyclerView = findViewById(R.id.settingsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity, which implements SettingsDelegate, so row taps come
        // back to onSettingClicked.
        mAdapter = new SettingsAdapter(this, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the waiting dialog is not left attached to a destroyed window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSettingClicked(SettingsItem settingsItem) {
        // SOUND and NOTIFICATION flip a stored setting and then refresh the list so the row shows
        // the new state.
        switch (settingsItem) {
            case LOCALIZATION:
                SelectLocalizationDialog selectLocaleDialog = SelectLocalizationDialog.newInstance(this);
                selectLocaleDialog.show(getSupportFragmentManager(), "dialog_select_localization");
                break;
            case GAME_SERVICES:
                // The same row toggles the connection: a signed-in user is logged out, otherwise
                // sign-in starts.
                if (isGoogleConnected()) {
                    logout();
                } else {
                    login();
                }
                break;
            case ACHIEVEMENTS:
                startAchievementActivity();
                break;
            case SOUND:
                mChangedSoundEffects = true;
                SettingsManager.changeSoundEffectsState();

                updateSettingsList();
                break;
            case RATE:
                mWentToRate = true;

                rateApp();
                break;
            case SHARE:
                final String dialogTitle = getString(R.string.share);
                final String subject = getString(R.string.send_text_to_share);
                final String body = getString(R.string.body_text_to_share, getString(R.string.app_name));

                mWentToShare = true;

                ShareUtils.shareApp(SettingsActivity.this, "text/plain", dialogTitle, subject, body, null);
                break;
            case CONTACT:
                // Appended to the contact mail body: app version name and code, localisation id
                // and ISO code, SDK level and release, and device model; the br tags become line
                // breaks because sendMail parses the body as HTML.
                final String infos = String.format(
                        "<br/><br/><br/><br/>" + "=================<br/>" + "v: %1$s (%2$d)<br/>" + "l: %3$d (%4$s)<br/>" + "s: %5$d (%6$s)<br/>" + "m: %7$s<br/>" + "=================",
                        AppUtils.getVersionNameApp(this), AppUtils.getVersionCodeApp(this),
                        SettingsManager.getLocalizationSelected().getId(), SettingsManager.getLocalizationSelected().getIso(),
                        Build.VERSION.SDK_INT, Build.VERSION.RELEASE,
                        Build.MODEL);

                sendMail(getString(R.string.mail_contact), String.format(getString(R.string.subject_contact_mail)), infos, null);
                break;
            case NOTIFICATION:
                LocalNotificationService.setPushActivate(!LocalNotificationService.isPushActivate());

                updateSettingsList();
                break;
            case ID_POLICY:
                startActivity(CGUWebViewActivity.getIntent(this, R.raw.id_policy));
                break;
            case PRIVACY_POLICY:
                startActivity(CGUWebViewActivity.getIntent(this, R.raw.privacy_policy));
                break;
            case GTC:
                startActivity(CGUWebViewActivity.getIntent(this, R.raw.gtc));
                break;
            case USER_CONSENT:
                CmpHelper.INSTANCE.displayCMPFromSettings(this);
                break;
            case RESET:
                // Only asks for confirmation; the reset itself runs in positiveOnClick when the
                // tag "last_level_dialog" comes back.
                GeneralDialog.newInstance(this, backgroundColorLastLevel, getString(R.string.general_warning_content, SettingsManager.getLocalizationSelectedName()), true).show(getSupportFragmentManager(), "last_level_dialog");
                break;
            default:
                // Reached for any SettingsItem value without a case here; it only logs.
                AppLog.w("Warning! Unknown menu item: " + settingsItem.name());
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("wentToShare", mWentToShare);
        savedInstanceState.putBoolean("wentToRate", mWentToRate);
        savedInstanceState.putBoolean("changeSoundEffects", mChangedSoundEffects);

        // Null until a language change or a progression load, so extras are saved only once one of
        // them has happened.
        if (resultIntent != null) {
            savedInstanceState.putBundle("Extras", resultIntent.getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.updatePollsNotif();
        TagManager.loca().tagScreen(getString(R.string.GA_screen_settings));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The Handler is created on the thread running onStart, so service results are delivered
        // on that thread.
        servicesResultReceiver = new ServicesResultReceiver(new Handler());
        servicesResultReceiver.setReceiver(this);
    }

    private void updateSettingsList() {
        // Guarded because callbacks such as onConnected may call this, and the adapter exists only
        // once onCreate has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void validateLocalizationOnClick(Localization localizationSelected) {
        TagManager.fp().startTrace("change_language");

        // A new intent replaces any earlier result so that only this change is reported.
        resultIntent = new Intent();
        resultIntent.putExtra("changed_language", true);

        mJustChangedLanguage = true;

        AppLog.d("localizationSelected: " + localizationSelected.getId() + " - " + localizationSelected.getIso());
        // The order matters: store the locale, apply it to the configuration, reload the in-app
        // items for it, and only then reset and reload the game data.
        SettingsManager.setLocalizationSelected(localizationSelected);
        setLocaleConfiguration();
        InAppBillingManager.Companion.get(getApplicationContext()).initInAppItems(getBaseContext());
        setGameData();
    }

    private void setGameData() {
        // reset the theme download date, then launch the data init for the new locale
        AppPrefs.getEditorTags().putLong("datetime_last_download_theme_level", 0L).commit();

        // The result arrives in onInitDataFinish; the waiting dialog stays up until the chain ends
        // in onLoadProgressionFinish or onInitResult.
        InitDataService.startMe(this, servicesResultReceiver, true);
        showWaitingDialog();
    }

    @Override
    public void onInitDataFinish(Bundle resultData) {
        super.onInitDataFinish(resultData);

        // Kept so that later progression loads, including those started by sign-in callbacks,
        // receive this init state.
        initStateResult = (InitDataService.InitState) resultData.getSerializable("key_init_state_data");

        RequestPollsService.startMe(this, servicesResultReceiver);
    }

    @Override
    public void onPollsFetchFinish() {
        super.onPollsFetchFinish();

        // With a connection, the progression loads. While a sign-in is running, the flag hands the
        // load to onConnected or onConnectionFailed. After a tried sign-in, the screen is
        // recreated with no load. Otherwise a connection attempt starts.
        if (isGoogleConnected()) {
            LoadProgressionService.loadProgression(this, initStateResult, servicesResultReceiver);
        } else if (mSigningIn) {
            mWaitForGoogleSignin = true;
        } else if (mTriedSignIn) {
            onInitResult();
        } else {
            connect();
        }
    }

    @Override
    public void onLoadProgressionFinish(Bundle resultData) {
        super.onLoadProgressionFinish(resultData);

        // Cleared so that a later connection does not trigger a second load.
        mForceLoadProgressionAfterConnexion = false;

        // After an account change, the progression just loaded is saved at once.
        if (mJustChangedAccount) {
            mJustChangedAccount = false;

            SaveProgressionService.saveProgression(this);
        }

        TutorialHelperKt.setTutorialAsDone();

        // Without a language change, a fresh intent is used. With one, the intent already holding
        // "changed_language" is kept. For example, a language change plus a more advanced
        // progression returns both extras as true.
        if (!mJustChangedLanguage) {
            resultIntent = new Intent();
        }

        resultIntent.putExtra("progression_loaded", resultData.getBoolean("key_progression_more_advanced"));
        setResult(5, resultIntent);

        AppPrefs.getEditorApp().putBoolean("tuto_first_time_game_displayed", true).commit();
        mJustChangedLanguage = false;
        mAdapter.notifyDataSetChanged();
        finish();
    }

    ///////////////////////////
    // PROGRESS DIALOG
    ///////////////////////////

    private void showWaitingDialog() {
        // An earlier dialog is dismissed first so only one shows, and none is created while the
        // activity is finishing.
        dismissWaitingDialog();
        if (!isFinishing()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.ui_load));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Cannot be cancelled because only the service callbacks end the wait.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void onInitResult() {

        dismissWaitingDialog();

        // Rebuilds the screen under the new locale; the result extras survive through
        // onSaveInstanceState.
        recreate();

        TagManager.fp().stopTrace("change_language");
    }

    @Override
    protected void onConnected() {
        // On a user-started sign-in, the waiting dialog is shown and the account change is marked;
        // setting mWaitForGoogleSignin keeps this block from running twice for the same wait.
        if (mUserLogin && !mWaitForGoogleSignin) {
            showWaitingDialog();

            mJustChangedAccount = true;
            mWaitForGoogleSignin = true;
        }

        super.onConnected();
        updateSettingsList();

        // A forced load runs even when the services were already connected, refreshing the
        // progression data first.
        if (isGoogleConnected() && mForceLoadProgressionAfterConnexion) {
            // when we change the google user, we load the progression even if the game services are already connected
            mWaitForGoogleSignin = false;

            showWaitingDialog();
            GameDataWorker.updateProgression(this);
            LoadProgressionService.loadProgression(this, initStateResult, servicesResultReceiver);
        }
    }

    @Override
    protected void onConnectionFailed() {
        super.onConnectionFailed();
        updateSettingsList();

        // A load that was waiting for sign-in goes ahead without an account.
        if (mWaitForGoogleSignin) {
            mWaitForGoogleSignin = false;

            LoadProgressionService.loadProgression(this, initStateResult, servicesResultReceiver);
        }
    }

    @Override
    protected void onDisconnected() {
        super.onDisconnected();
        updateSettingsList();
        // Signing out removes the locally held game data.
        GameDataWorker.deleteData(this, true);
    }

    ///////////////////////////
    // LISTENER
    ///////////////////////////

    @Override
    public void backOnClick(View v) {
        super.backOnClick(v);
        SoundManager.getInstance().playClicWoosh3();

        // Sends the settings event when leaving through the back button.
        tag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from request code 4 refreshes the list.
        if (requestCode == 4) {
            updateSettingsList();
        }
    }

    ///////////////////////////
    // TAG
    ///////////////////////////

    @Override
    protected void onBackground() {
        super.onBackground();

        tag();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        tag();
    }

    private void tag() {
        // If the sound was toggled and ends off, SoundOn is "no"; if the sound was never touched,
        // it is "none".
        TagManager.loca().event("Settings")
                .attribute("SoundOn", mChangedSoundEffects ? (SettingsManager.getSoundEffectsState() ? "yes" : "no") : "none")
                .attribute("Notification", LocalNotificationService.isPushActivate() ? "yes" : "no")
                .attribute("GameShared", mWentToShare ? "yes" : "no")
                .attribute("GameRated", mWentToRate ? "yes" : "no")
                .attribute("PurchasesRestored", mPurchaseRestored ? "yes" : "no")
                .tag();

        // Reset after each event so a restore is reported once.
        mPurchaseRestored = false;
    }

    /**
     * Cancelling the reset dialog does nothing.
     */
    @Override
    public void negativeOnClick(String tag) {
    }

    @Override
    public void positiveOnClick(String tag) {
        // Reset signs out first when connected, then deletes the data for the current locale.
        if ("last_level_dialog".equalsIgnoreCase(tag)) {
            if (isGoogleConnected()) {
                logout();
            }
            GameDataWorker.deleteDataForCurrentLocale(this);
        }
    }
}
