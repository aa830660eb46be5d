/*
 * Hosts the consent popup and acts on the view models' one-shot events. A close event from either
 * screen ends the activity with RESULT_OK, the personalize event swaps in the detailed screen, and
 * link events open a Custom Tab or a plain browser intent. The result starts as RESULT_CANCELED,
 * so any other way of finishing reports a cancel. On first creation it shows the detailed screen
 * directly when consent was already recorded, and the global screen otherwise. The Custom Tabs
 * service is bound from onStart to onStop, and the base context gets a forced locale before any
 * resources are read.
 */
package com.gardenor.cmp.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gardenor.cmp.R
import com.gardenor.cmp.manager.ConsentManager
import com.gardenor.cmp.util.customtabs.ConnectionCallback
import com.gardenor.cmp.util.customtabs.CustomTabsActivityHelper
import com.gardenor.cmp.util.customtabs.getCustomTabsPackage

class PopupActivity : AppCompatActivity(), ConnectionCallback {

    /**
     * Both view models are scoped to this activity, so the fragments that fetch them by activity
     * get these same instances and their events reach the observers below.
     */
    private val globalViewModel: GlobalPopupViewModel by lazy { ViewModelProviders.of(this).get(GlobalPopupViewModel::class.java) }
    private val specificViewModel: SpecificPopupViewModel by lazy { ViewModelProviders.of(this).get(SpecificPopupViewModel::class.java) }

    /**
     * Created at the start of onCreate, before any observer that reads its session can run.
     */
    private lateinit var customTabsHelper: CustomTabsActivityHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customTabsHelper = CustomTabsActivityHelper().apply { setCallback(this@PopupActivity) }

        // Stays the result unless a close event replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        setContentView(R.layout.activity_popup)

        globalViewModel.closeEvent.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })

        // Replace rather than add, so the global screen is removed from the container; the
        // transaction is not put on the back stack.
        globalViewModel.personalizeEvent.observe(this, Observer {
            val fragmentContainerId = R.id.root_content
            val mgr = supportFragmentManager
            mgr.beginTransaction()
                    .replace(fragmentContainerId, SpecificPopupFragment())
                    .commit()
        })

        specificViewModel.closeEvent.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })

        specificViewModel.openLinkEvent.observe(this, Observer { uri ->
            uri ?: return@Observer
            val customTabsIntent = CustomTabsIntent.Builder(customTabsHelper.session).build()
            val packageName = getCustomTabsPackage(this)
            // When no package supports Custom Tabs, the link goes to any app that handles
            // ACTION_VIEW.
            if (packageName == null) {
                startActivity(Intent(Intent.ACTION_VIEW).setData(uri))
            } else {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(this, uri)
            }
        })

        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was already shown.
        if (savedInstanceState == null) {
            val fragmentContainerId = R.id.root_content
            val mgr = supportFragmentManager
            val firstLayer = if (ConsentManager.hasRecordedConsent()) SpecificPopupFragment() else GlobalPopupFragment()
            mgr.beginTransaction()
                    .add(fragmentContainerId, firstLayer)
                    .commit()
        }
    }

    // Applies the locale forced through the consent manager, if any
    override fun attachBaseContext(newBase: Context?) {
        val locale = ConsentManager.specificLocale
        // Without a forced locale the base context is used unchanged.
        if (newBase == null || locale == null)
            super.attachBaseContext(newBase)
        else {
            val res = newBase.resources
            val configuration = res.configuration
            super.attachBaseContext(when {
                // From API 24 the locale is set as the process default list and on the
                // configuration, and a new context is built from that configuration.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    configuration.setLocale(locale)
                    LocaleList.setDefault(LocaleList(locale))
                    configuration.setLocales(LocaleList(locale))

                    newBase.createConfigurationContext(configuration)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                    configuration.setLocale(locale)

                    newBase.createConfigurationContext(configuration)
                }
                else -> {
                    // Before API 17 the locale field is set and the shared Resources are updated
                    // in place, so the original context is passed on.
                    configuration.locale = locale
                    res.updateConfiguration(configuration, res.displayMetrics)

                    newBase
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in onStop keeps the two calls paired for each visible period.
        customTabsHelper.bindCustomTabsService(this)
    }

    override fun onStop() {
        super.onStop()
        customTabsHelper.unbindCustomTabsService(this)
    }

    // The popup cannot be dismissed with the back button
    override fun onBackPressed() = Unit

    /**
     * The connection callbacks do nothing; the session is read from the helper only when a link is
     * opened.
     */
    override fun onCustomTabsConnected() = Unit

    override fun onCustomTabsDisconnected() = Unit
}
