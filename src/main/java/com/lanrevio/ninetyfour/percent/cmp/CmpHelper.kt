/*
 * Initializes the Didomi consent platform, publishes whether its consent UI is unavailable, on
 * screen or idle through a LiveData, and passes the user's choices on to several ad SDKs. The flow
 * starts in init, which calls initDidomi; once Didomi is ready, MoPub consent is synced. Each
 * consent change then reaches sDidomiListener, which re-syncs MoPub, sends an analytics tag and
 * calls updateSdkConsents. The two display methods set comeFromSettings, so the tag can tell a
 * first-launch notice apart from preferences opened in settings.
 */
package com.lanrevio.ninetyfour.percent.cmp

import android.app.Application
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.applovin.sdk.AppLovinPrivacySettings
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.my.target.common.MyTargetPrivacy
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.premium.PaywallActivity
import com.lanrevio.ninetyfour.percent.premium.PremiumManager
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.tapjoy.TJPrivacyPolicy
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle
import com.gardenor.analytics.TagManager

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.presage.Presage

import java.util.Locale

object CmpHelper {

    val didomiState: MutableLiveData<DidomiStateEnum> by lazy {
        // Starts as NOT_READY. The listener sets it to SHOWING when the notice appears and to
        // READY when the notice is hidden; becoming ready does not change it, and only an init
        // error moves it straight to READY.
        MutableLiveData<DidomiStateEnum>().also { it.value = DidomiStateEnum.NOT_READY }
    }
    /**
     * Set to true only by displayCMPFromSettings and reset to false by displayCMPIfNeeded, so the
     * value describes the UI that was opened most recently.
     */
    var comeFromSettings: Boolean = false
        private set


    @Throws(Exception::class)
    fun init(application: Application) {
        initDidomi(application)
    }

    @Throws(Exception::class)
    fun initDidomi(application: Application) {
        Didomi.getInstance().run {
            // The listener is attached before initialize, so events raised after setup starts
            // reach it.
            addEventListener(sDidomiListener)
            initialize(application, application.getString(R.string.didomi_key), null, null, null, false)
            onReady { onDidomiReady() }
            // On an error the state still moves to READY, so observers are not left at NOT_READY.
            onError { didomiState.value = DidomiStateEnum.READY }
        }
    }

    fun displayCMPIfNeeded(activity: AppCompatActivity) {
        // setupUI leaves it to Didomi whether a notice is shown; clearing the flag makes later
        // consent events count as "first_launch".
        Didomi.getInstance().setupUI(activity)
        comeFromSettings = false
    }

    fun displayCMPFromSettings(activity: AppCompatActivity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        Didomi.getInstance().apply {
            // When Didomi is not ready, only a warning is logged, and neither the flag nor the
            // state changes.
            if (isReady) {
                // The flag is set before the preferences open, so the consent change they cause is
                // tagged "settings".
                comeFromSettings = true
                showPreferences(activity)
                didomiState.value = DidomiStateEnum.SHOWING
            } else {
                AppLog.w("CMPTAG", "Tried to Show Preferences but Didomi wasn't ready yet")
            }
        }
    }

    private fun onDidomiReady() {
        handleMoPubConsent()
    }

    fun handleMoPubConsent() {
        MoPub.getPersonalInformationManager().apply {
            // The comparison with true treats a null (undetermined) status as a refusal, so
            // consent is revoked. If the manager is null, neither call runs.
            if (Didomi.getInstance().getUserConsentStatusForVendorAndRequiredPurposes("c:mopub") == true) {
                this?.grantConsent()
            } else {
                this?.revokeConsent()
            }
        }
    }

    val sDidomiListener: EventListener = object : EventListener() {
        override fun consentChanged(event: ConsentChangedEvent) {
            super.consentChanged(event)
            handleMoPubConsent()
            val fromSettings = comeFromSettings
            // Tag
            try {
                val from = if (fromSettings) "settings" else "first_launch"
                // Nothing disabled is tagged as full consent and nothing enabled as full dissent;
                // mixed choices send no tag. If Didomi is not ready, the stack trace is printed
                // and the SDK update still runs.
                if (Didomi.getInstance().getDisabledPurposes().isEmpty() && Didomi.getInstance().getDisabledVendors().isEmpty()) {
                    TagManager.loca()
                        .event("CMP")
                        .attribute("Completed", "Full Consent")
                        .attribute("FROM", from)
                        .tag()
                } else if (Didomi.getInstance().getEnabledPurposes().isEmpty() && Didomi.getInstance().getEnabledVendors().isEmpty()) {
                    TagManager.loca()
                        .event("CMP")
                        .attribute("Completed", "Full dissent")
                        .attribute("FROM", from)
                        .tag()
                }
            } catch (ex: DidomiNotReadyException) {
                ex.printStackTrace()
            }
            updateSdkConsents()
        }

        override fun showNotice(event: ShowNoticeEvent) {
            super.showNotice(event)
            didomiState.value = DidomiStateEnum.SHOWING
        }

        override fun hideNotice(event: HideNoticeEvent) {
            super.hideNotice(event)
            didomiState.value = DidomiStateEnum.READY
            // The paywall opens only when no purpose is enabled, the user is not premium and the
            // default locale is exactly fr_FR, so for example fr_BE does not match.
            if (Didomi.getInstance().getEnabledPurposes().isEmpty() && !PremiumManager.isPremium() && Locale.getDefault() == Locale.FRANCE) {
                PaywallActivity.openMe(AppController.getInstance())
            }
        }
    }

    fun updateSdkConsents() {

        // Tapjoy and AdColony always get GDPR marked as applying and receive the TCF string, with
        // an empty string when it is null.
        val consentStringTcfV2 = this.iabTCFConsent
        val purposeConsentsTcfV2 = this.iabTCFPurposeConsents

        // Tapjoy
        val tjInstance: TJPrivacyPolicy = TJPrivacyPolicy.getInstance()
        tjInstance.setSubjectToGDPR(true)
        tjInstance.setUserConsent(consentStringTcfV2 ?: "")

        // AdColony
        val options = AdColonyAppOptions()
        options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
        options.setPrivacyConsentString(AdColonyAppOptions.GDPR, consentStringTcfV2 ?: "")
        AdColony.setAppOptions(options)

        // Vungle
        Didomi.getInstance().apply {
            // Vungle is updated only when the status is known; a null status leaves its previous
            // consent unchanged.
            getUserConsentStatusForVendorAndRequiredPurposes("c:vungle-XNtGpAtt")?.let {
                if (it) {
                    VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0")
                } else {
                    VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0")
                }
            }

            // IronSource
            val ironSourceAdResume = getUserConsentStatusForVendorAndRequiredPurposes("c:ironsourc-UainZgWQ")
            // IronSource and the SDKs below receive the nullable per-vendor status as it is.
            IronSource.setConsent(ironSourceAdResume)

            // UnityAds
            MetaData(AppController.getInstance()).apply {
                set("privacy.consent", getUserConsentStatusForVendorAndRequiredPurposes("c:unityads-ZbEPGUXb"))
                commit()
            }

            // Applovin
            val resume = getUserConsentStatusForVendorAndRequiredPurposes("c:applovin-MDHq7Uz2")
            AppLovinPrivacySettings.setHasUserConsent(resume, AppController.getInstance())

            // myTarget
            MyTargetPrivacy.setUserConsent(getUserConsentStatusForVendorAndRequiredPurposes("c:mytarget-tii9tKRm"))

            // Presage
            Presage.getInstance().setHasUserConsent(getUserConsentStatusForVendorAndRequiredPurposes("31"))
        }
    }

    /**
     * Reads the TCF consent string that CMPs store in the default shared preferences; returns an
     * empty string when the key is missing.
     */
    val iabTCFConsent: String?
        get() = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getString("IABTCF_TCString", "")

    val iabTCFPurposeConsents: String?
        get() = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getString("IABTCF_PurposeConsents", "")

    enum class DidomiStateEnum {
        // NOT_READY lasts until Didomi reports an error or a notice is shown or hidden.
        NOT_READY,
        SHOWING,
        READY
    }

}
