/*
 * Stand-in for the Didomi consent SDK (not served by any registry): only the members the app calls
 * (CmpHelper, PaywallActivity). Plain and local: initialize() reads the user's choice kept on the
 * device and the SDK is ready at once; the notice and the preferences are plain dialogs; a saved
 * choice (per purpose and per vendor) is kept in the default shared preferences, with the IAB TCF
 * v2 keys (IABTCF_TCString, IABTCF_PurposeConsents, ...) that other SDKs read there. The events the
 * app listens for are sent on the main thread: showNotice when the notice opens, consentChanged
 * when a choice is saved, hideNotice when the notice closes.
 */
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Didomi {

    private static final String TAG = "Didomi";

    /** The purposes of the notice: the IAB TCF v2 purposes 1 to 10, by Didomi id, with their names. */
    private static final String[][] PURPOSES = {
            {"cookies", "Store and/or access information on a device"},
            {"select_basic_ads", "Select basic ads"},
            {"create_ads_profile", "Create a personalised ads profile"},
            {"select_personalized_ads", "Select personalised ads"},
            {"create_content_profile", "Create a personalised content profile"},
            {"select_personalized_content", "Select personalised content"},
            {"measure_ad_performance", "Measure ad performance"},
            {"measure_content_performance", "Measure content performance"},
            {"market_research", "Apply market research to generate audience insights"},
            {"improve_products", "Develop and improve products"},
    };

    /** What the advertising partners below need from the user. */
    private static final List<String> AD_PURPOSES = Arrays.asList(
            "cookies", "select_basic_ads", "create_ads_profile", "select_personalized_ads", "measure_ad_performance");

    /** The partners of the notice: Didomi id, name, IAB vendor id (0 when not an IAB vendor). */
    private static final Object[][] VENDORS = {
            {"google", "Google Advertising Products", 755},
            {"31", "Ogury", 31},
            {"c:mopub", "MoPub", 0},
            {"c:vungle-XNtGpAtt", "Vungle", 0},
            {"c:ironsourc-UainZgWQ", "ironSource", 0},
            {"c:unityads-ZbEPGUXb", "Unity Ads", 0},
            {"c:applovin-MDHq7Uz2", "AppLovin", 0},
            {"c:mytarget-tii9tKRm", "myTarget", 0},
    };

    private static final String PREF_CHOICE_MADE = "didomi_stand_in_choice_made";
    private static final String PREF_ENABLED_PURPOSES = "didomi_stand_in_enabled_purposes";
    private static final String PREF_ENABLED_VENDORS = "didomi_stand_in_enabled_vendors";
    private static final int CMP_ID = 7;
    private static final int CMP_VERSION = 1;
    private static final int VENDOR_LIST_VERSION = 1;

    private static Didomi sInstance;

    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<DidomiCallable> mReadyCallbacks = new ArrayList<>();
    private final List<DidomiCallable> mErrorCallbacks = new ArrayList<>();

    private Context mContext;
    private boolean mReady;
    private boolean mInitFailed;
    private boolean mChoiceMade;
    private final Set<String> mEnabledPurposes = new LinkedHashSet<>();
    private final Set<String> mEnabledVendors = new LinkedHashSet<>();

    private FragmentActivity mPendingSetupUI;
    private AlertDialog mNotice;
    private AlertDialog mPreferences;

    public static synchronized Didomi getInstance() {
        if (sInstance == null) {
            sInstance = new Didomi();
        }
        return sInstance;
    }

    private Didomi() {
    }

    // region Setup

    public void addEventListener(EventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Reads the choice kept on the device. The stand-in has no remote configuration, so the
     * configuration arguments are not read. A missing API key is an initialisation error.
     */
    public void initialize(Application application, String apiKey, String localConfigurationPath,
                           String remoteConfigurationURL, String providerId,
                           boolean disableDidomiRemoteConfig) throws Exception {
        if (application == null) {
            throw new Exception("Didomi.initialize needs the application");
        }
        mContext = application;
        // the app's process starts with no notice or preferences on screen
        mNotice = null;
        mPreferences = null;
        mPendingSetupUI = null;
        if (TextUtils.isEmpty(apiKey)) {
            Log.e(TAG, "Didomi.initialize: no API key");
            mInitFailed = true;
            runCallbacks(mErrorCallbacks);
            return;
        }
        SharedPreferences prefs = prefs();
        mChoiceMade = prefs.getBoolean(PREF_CHOICE_MADE, false);
        mEnabledPurposes.clear();
        mEnabledPurposes.addAll(prefs.getStringSet(PREF_ENABLED_PURPOSES, Collections.emptySet()));
        mEnabledVendors.clear();
        mEnabledVendors.addAll(prefs.getStringSet(PREF_ENABLED_VENDORS, Collections.emptySet()));
        mReady = true;
        runCallbacks(mReadyCallbacks);
        FragmentActivity pending = mPendingSetupUI;
        mPendingSetupUI = null;
        if (pending != null) {
            setupUI(pending);
        }
    }

    /** Runs the callable once the SDK is ready: now if it already is. */
    public void onReady(DidomiCallable callable) throws Exception {
        if (mReady) {
            callable.call();
        } else {
            mReadyCallbacks.add(callable);
        }
    }

    /** Runs the callable if initialisation fails: now if it already has. */
    public void onError(DidomiCallable callable) throws Exception {
        if (mInitFailed) {
            callable.call();
        } else {
            mErrorCallbacks.add(callable);
        }
    }

    private void runCallbacks(List<DidomiCallable> callbacks) {
        List<DidomiCallable> toRun = new ArrayList<>(callbacks);
        callbacks.clear();
        for (DidomiCallable callable : toRun) {
            try {
                callable.call();
            } catch (Exception e) {
                Log.w(TAG, "Callback failed", e);
            }
        }
    }

    public boolean isReady() {
        return mReady;
    }

    // endregion

    // region UI

    /** Shows the notice if the user has not made a choice yet; waits for the SDK to be ready. */
    public void setupUI(FragmentActivity activity) {
        if (!mReady) {
            mPendingSetupUI = activity;
            return;
        }
        if (shouldConsentBeCollected()) {
            showNotice(activity);
        }
    }

    /** Shows the notice even when the user has already made a choice. */
    public void forceShowNotice(FragmentActivity activity) {
        if (mReady) {
            showNotice(activity);
        }
    }

    public void showPreferences(FragmentActivity activity) {
        if (mReady) {
            showPreferencesDialog(activity, false);
        }
    }

    public boolean shouldConsentBeCollected() {
        return !mChoiceMade;
    }

    public boolean isNoticeVisible() {
        return mNotice != null;
    }

    public boolean isPreferencesVisible() {
        return mPreferences != null;
    }

    private void showNotice(FragmentActivity activity) {
        if (mNotice != null || activity == null || activity.isFinishing()) {
            return;
        }
        List<String> purposeNames = new ArrayList<>();
        for (String[] purpose : PURPOSES) {
            purposeNames.add(purpose[1].toLowerCase(Locale.ENGLISH));
        }
        String message = "We and our " + VENDORS.length + " partners store and read information on your device and use"
                + " your data to: " + TextUtils.join(", ", purposeNames) + ".\n\nYou can change your choices at any"
                + " time in the settings.";
        AlertDialog notice = new AlertDialog.Builder(activity)
                .setTitle("We value your privacy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Agree and close", (dialog, which) -> setUserAgreeToAll())
                .setNegativeButton("Disagree and close", (dialog, which) -> setUserDisagreeToAll())
                .setNeutralButton("Learn more", (dialog, which) -> showPreferencesDialog(activity, true))
                .create();
        mNotice = notice;
        notice.show();
        for (EventListener listener : mListeners) {
            listener.showNotice(new ShowNoticeEvent());
        }
    }

    /** Closes the notice; from its preferences, the notice stays open until a choice is saved. */
    private void hideNotice() {
        AlertDialog notice = mNotice;
        if (notice == null) {
            return;
        }
        mNotice = null;
        if (notice.isShowing()) {
            notice.dismiss();
        }
        for (EventListener listener : mListeners) {
            listener.hideNotice(new HideNoticeEvent());
        }
    }

    private void showPreferencesDialog(FragmentActivity activity, boolean fromNotice) {
        if (mPreferences != null || activity == null || activity.isFinishing()) {
            return;
        }
        final int count = PURPOSES.length + VENDORS.length;
        final String[] labels = new String[count];
        final boolean[] checked = new boolean[count];
        for (int i = 0; i < PURPOSES.length; i++) {
            labels[i] = "Purpose: " + PURPOSES[i][1];
            checked[i] = mEnabledPurposes.contains(PURPOSES[i][0]);
        }
        for (int i = 0; i < VENDORS.length; i++) {
            labels[PURPOSES.length + i] = "Partner: " + VENDORS[i][1];
            checked[PURPOSES.length + i] = mEnabledVendors.contains(VENDORS[i][0]);
        }
        AlertDialog preferences = new AlertDialog.Builder(activity)
                .setTitle("Your privacy choices")
                .setCancelable(!fromNotice)
                .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Save", (dialog, which) -> {
                    Set<String> purposes = new LinkedHashSet<>();
                    Set<String> vendors = new LinkedHashSet<>();
                    for (int i = 0; i < PURPOSES.length; i++) {
                        if (checked[i]) {
                            purposes.add(PURPOSES[i][0]);
                        }
                    }
                    for (int i = 0; i < VENDORS.length; i++) {
                        if (checked[PURPOSES.length + i]) {
                            vendors.add((String) VENDORS[i][0]);
                        }
                    }
                    saveChoice(purposes, vendors);
                })
                .setNegativeButton(fromNotice ? "Back" : "Cancel", null)
                .create();
        preferences.setOnDismissListener(dialog -> {
            mPreferences = null;
            // without a saved choice, the user goes back to the notice
            if (fromNotice && mNotice != null && !mNotice.isShowing()) {
                mNotice.show();
            }
        });
        mPreferences = preferences;
        preferences.show();
    }

    // endregion

    // region Choice

    public void setUserAgreeToAll() {
        Set<String> purposes = new LinkedHashSet<>();
        for (String[] purpose : PURPOSES) {
            purposes.add(purpose[0]);
        }
        saveChoice(purposes, allVendors());
    }

    public void setUserDisagreeToAll() {
        saveChoice(Collections.emptySet(), Collections.emptySet());
    }

    private void saveChoice(Set<String> purposes, Set<String> vendors) {
        mChoiceMade = true;
        mEnabledPurposes.clear();
        mEnabledPurposes.addAll(purposes);
        mEnabledVendors.clear();
        mEnabledVendors.addAll(vendors);
        if (mContext != null) {
            prefs().edit()
                    .putBoolean(PREF_CHOICE_MADE, true)
                    .putStringSet(PREF_ENABLED_PURPOSES, new HashSet<>(purposes))
                    .putStringSet(PREF_ENABLED_VENDORS, new HashSet<>(vendors))
                    .apply();
            writeTcfKeys();
        }
        for (EventListener listener : mListeners) {
            listener.consentChanged(new ConsentChangedEvent());
        }
        hideNotice();
    }

    public Set<String> getEnabledPurposes() throws DidomiNotReadyException {
        checkReady();
        return new LinkedHashSet<>(mEnabledPurposes);
    }

    /** Before any choice a purpose is neither enabled nor disabled. */
    public Set<String> getDisabledPurposes() throws DidomiNotReadyException {
        checkReady();
        Set<String> disabled = new LinkedHashSet<>();
        if (mChoiceMade) {
            for (String[] purpose : PURPOSES) {
                if (!mEnabledPurposes.contains(purpose[0])) {
                    disabled.add(purpose[0]);
                }
            }
        }
        return disabled;
    }

    public Set<String> getEnabledVendors() throws DidomiNotReadyException {
        checkReady();
        return new LinkedHashSet<>(mEnabledVendors);
    }

    /** Before any choice a vendor is neither enabled nor disabled. */
    public Set<String> getDisabledVendors() throws DidomiNotReadyException {
        checkReady();
        Set<String> disabled = new LinkedHashSet<>();
        if (mChoiceMade) {
            for (String vendor : allVendors()) {
                if (!mEnabledVendors.contains(vendor)) {
                    disabled.add(vendor);
                }
            }
        }
        return disabled;
    }

    /**
     * True when the user enabled the vendor and every purpose it needs, false when not, null
     * before any choice or for a vendor the notice does not list.
     */
    public Boolean getUserConsentStatusForVendorAndRequiredPurposes(String vendorId) throws DidomiNotReadyException {
        checkReady();
        if (!mChoiceMade || !allVendors().contains(vendorId)) {
            return null;
        }
        return mEnabledVendors.contains(vendorId) && mEnabledPurposes.containsAll(AD_PURPOSES);
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!mReady) {
            throw new DidomiNotReadyException();
        }
    }

    private static Set<String> allVendors() {
        Set<String> vendors = new LinkedHashSet<>();
        for (Object[] vendor : VENDORS) {
            vendors.add((String) vendor[0]);
        }
        return vendors;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // endregion

    // region IAB TCF v2

    /** The keys the IAB TCF v2 places in the default shared preferences for other SDKs. */
    private void writeTcfKeys() {
        boolean[] purposeConsents = new boolean[PURPOSES.length];
        StringBuilder purposeBits = new StringBuilder();
        for (int i = 0; i < PURPOSES.length; i++) {
            purposeConsents[i] = mEnabledPurposes.contains(PURPOSES[i][0]);
            purposeBits.append(purposeConsents[i] ? '1' : '0');
        }
        int maxVendorId = 0;
        for (Object[] vendor : VENDORS) {
            maxVendorId = Math.max(maxVendorId, (Integer) vendor[2]);
        }
        boolean[] vendorConsents = new boolean[maxVendorId];
        for (Object[] vendor : VENDORS) {
            int iabId = (Integer) vendor[2];
            if (iabId > 0) {
                vendorConsents[iabId - 1] = mEnabledVendors.contains(vendor[0]);
            }
        }
        StringBuilder vendorBits = new StringBuilder();
        for (boolean consent : vendorConsents) {
            vendorBits.append(consent ? '1' : '0');
        }
        String country = Locale.getDefault().getCountry();
        String publisherCC = country != null && country.length() == 2 ? country.toUpperCase(Locale.ENGLISH) : "AA";
        String language = Locale.getDefault().getLanguage();
        String consentLanguage = language != null && language.length() == 2 ? language.toUpperCase(Locale.ENGLISH) : "EN";

        prefs().edit()
                .putInt("IABTCF_CmpSdkID", CMP_ID)
                .putInt("IABTCF_CmpSdkVersion", CMP_VERSION)
                .putInt("IABTCF_PolicyVersion", 2)
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PublisherCC", publisherCC)
                .putInt("IABTCF_PurposeOneTreatment", 0)
                .putInt("IABTCF_UseNonStandardStacks", 0)
                .putString("IABTCF_PurposeConsents", purposeBits.toString())
                .putString("IABTCF_PurposeLegitimateInterests", "")
                .putString("IABTCF_VendorConsents", vendorBits.toString())
                .putString("IABTCF_VendorLegitimateInterests", "")
                .putString("IABTCF_SpecialFeaturesOptIns", "")
                .putString("IABTCF_TCString", tcString(purposeConsents, vendorConsents, publisherCC, consentLanguage))
                .apply();
    }

    /** The core segment of a TC string (TCF v2.0), base64url without padding. */
    private static String tcString(boolean[] purposeConsents, boolean[] vendorConsents, String publisherCC, String language) {
        BitWriter bits = new BitWriter();
        long now = System.currentTimeMillis() / 100;
        bits.write(2, 6);                    // version
        bits.write(now, 36);                 // created
        bits.write(now, 36);                 // last updated
        bits.write(CMP_ID, 12);
        bits.write(CMP_VERSION, 12);
        bits.write(1, 6);                    // consent screen
        bits.writeLetters(language);         // consent language
        bits.write(VENDOR_LIST_VERSION, 12);
        bits.write(2, 6);                    // TCF policy version
        bits.write(1, 1);                    // service specific
        bits.write(0, 1);                    // non-standard stacks
        bits.write(0, 12);                   // special feature opt-ins
        for (int i = 0; i < 24; i++) {       // purposes consent
            bits.write(i < purposeConsents.length && purposeConsents[i] ? 1 : 0, 1);
        }
        bits.write(0, 24);                   // purposes legitimate interest
        bits.write(0, 1);                    // purpose one treatment
        bits.writeLetters(publisherCC);
        bits.write(vendorConsents.length, 16); // vendor consents: max vendor id, bit field
        bits.write(0, 1);
        for (boolean consent : vendorConsents) {
            bits.write(consent ? 1 : 0, 1);
        }
        bits.write(0, 16);                   // vendor legitimate interests: none
        bits.write(0, 1);
        bits.write(0, 12);                   // publisher restrictions: none
        return Base64.encodeToString(bits.toBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static final class BitWriter {
        private final StringBuilder mBits = new StringBuilder();

        void write(long value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                mBits.append(((value >> i) & 1L) == 1L ? '1' : '0');
            }
        }

        /** Two letters, each as its offset from 'A' on 6 bits. */
        void writeLetters(String letters) {
            write(letters.charAt(0) - 'A', 6);
            write(letters.charAt(1) - 'A', 6);
        }

        byte[] toBytes() {
            byte[] bytes = new byte[(mBits.length() + 7) / 8];
            for (int i = 0; i < mBits.length(); i++) {
                if (mBits.charAt(i) == '1') {
                    bytes[i / 8] |= (byte) (0x80 >> (i % 8));
                }
            }
            return bytes;
        }
    }

    // endregion
}
