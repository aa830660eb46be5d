/*
 * Paywall screen that the user can leave only by subscribing to premium or by enabling purposes in
 * the Didomi consent notice. onCreate builds the layout, sets the "paywallPrefs" flag to true and
 * wires the two buttons. A completed purchase, or a closed notice with purposes enabled, sets the
 * flag back to false and finishes the activity. The subscribe button first opens
 * PremiumAskActivity, and only an OK result from it starts the purchase through PremiumDelegate.
 */
package com.lanrevio.ninetyfour.percent.premium

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.PremiumAskActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper
import com.gardenor.analytics.TagManager
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import kotlinx.android.synthetic.main.activity_paywall.*

class PaywallActivity : BaseActivity(), PremiumDelegate.PremiumListener {
    
    private var premiumDelegate: PremiumDelegate? = null
    
    // Replaces CmpHelper's shared listener while this screen shows the notice; it reports consent
    // outcomes to analytics and closes the paywall when purposes are enabled.
    private var didomiListener = object : EventListener() {
        override fun consentChanged(event: ConsentChangedEvent?) {
            super.consentChanged(event)
            // Consent is pushed to MoPub before tagging and to the other SDKs afterwards, so both
            // updates run even if tagging fails.
            CmpHelper.handleMoPubConsent()
            val fromSettings = CmpHelper.comeFromSettings
            try {
                val from = if (fromSettings) "settings" else "first_launch"
                // No purpose disabled: the user gave full consent
                if (Didomi.getInstance().disabledPurposes.isEmpty()) {
                    TagManager.loca()
                        .event("CMP")
                        .attribute("Completed", "Full Consent")
                        .attribute("FROM", from)
                        .tag()
                }else{
                    // Reached only when some purpose is disabled; full dissent is tagged only when
                    // no purpose and no vendor is enabled, so a partial choice sends no CMP event.
                    if (Didomi.getInstance().enabledPurposes.isEmpty()
                        && Didomi.getInstance().enabledVendors.isEmpty()) {
                        TagManager.loca()
                            .event("CMP")
                            .attribute("Completed", "Full dissent")
                            .attribute("FROM", from)
                            .tag()
                    }
                }
            } catch (e: DidomiNotReadyException) {
                // A DidomiNotReadyException skips the analytics only; the SDK consent update below
                // still runs.
                e.printStackTrace()
                e.message?.let { FirebaseCrashlytics.getInstance().log(it) }
            }
            CmpHelper.updateSdkConsents()
        }
        
        override fun hideNotice(event: HideNoticeEvent?) {
            super.hideNotice(event)
            // User enabled purposes
            if (Didomi.getInstance().enabledPurposes.isNotEmpty()) {
                // Clears the flag set in onCreate before leaving; if no purpose is enabled, the
                // notice closes and the paywall stays open.
                AppPrefs.prefsApp?.edit()?.putBoolean("paywallPrefs", false)?.apply()
                finish()
            }
        }
    }
    
    
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the caller pass a context that is not an activity, such as
         * the application context.
         */
        fun openMe(context: Context) {
            context.startActivity(Intent(context, PaywallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        markUserWasHere()
        initListeners()
        // Created last, with this activity as listener and "CMP" as the source reported when a
        // purchase completes.
        premiumDelegate = PremiumDelegate(this, "CMP", this)
    }
    
    // Fixed price text put into the price_subscription string in initUI; nothing in this class
    // updates it from billing data.
    private var bottomPrice: String = "1.99"
    
    /**
     * Leaves the paywall once the user is premium
     */
    override fun onResume() {
        super.onResume()
        if (PremiumManager.isPremium()) {
            finish()
        }
    }
    
    /**
     * Back navigation is ignored: the user has to either buy premium or give consent
     */
    override fun onBackPressed() {
    }
    
    override fun onDestroy() {
        premiumDelegate?.onDestroy()
        super.onDestroy()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 5555: request code of the premium subscription screen
        if (requestCode == 5555 && resultCode == Activity.RESULT_OK) {
            buyPremium()
        } else {
            // Any other result goes to the delegate, which takes only its own billing request
            // code; everything else falls through to the base class.
            if (premiumDelegate?.onActivityResult(requestCode, resultCode, data) == false) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    
    
    private fun initUI() {
        setContentView(R.layout.activity_paywall)
        priceSubscription.text = getString(R.string.price_subscription, bottomPrice)
    }
    
    // Set to true on every creation; only a completed purchase or enabled purposes set it back to
    // false.
    private fun markUserWasHere() = AppPrefs.prefsApp?.edit()?.putBoolean("paywallPrefs", true)?.apply()
    
    private fun initListeners() {
        buttonPremiumSubscription.setOnClickListener {
            startPremiumSubscriptionActivity()
        }
        
        buttonGiveConsent.setOnClickListener {
            giveConsent()
        }
        
    }
    
    private fun startPremiumSubscriptionActivity() {
        startActivityForResult(Intent(this, PremiumAskActivity::class.java), 5555)
    }
    
    
    private fun giveConsent() {
        // Swaps the shared listener for this screen's own, so consent events from this notice are
        // handled here; this class never re-adds the shared one.
        Didomi.getInstance().removeEventListener(CmpHelper.sDidomiListener)
        Didomi.getInstance().addEventListener(didomiListener)
        Didomi.getInstance().forceShowNotice(this)
    }
    
    fun buyPremium() {
        premiumDelegate?.buyPremium()
    }
    
    // Called by PremiumDelegate once the purchase is completed.
    override fun onPremiumBought() {
        AppPrefs.prefsApp?.edit()?.putBoolean("paywallPrefs", false)?.apply()
        finish()
    }
    
    override fun onPremiumUnavailable() {
    }
}
