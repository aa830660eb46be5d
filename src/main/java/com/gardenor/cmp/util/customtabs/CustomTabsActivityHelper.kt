package com.gardenor.cmp.util.customtabs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/**
 * Told when the Custom Tabs service of the browser gets connected or disconnected.
 */
interface ConnectionCallback {
    fun onCustomTabsConnected()

    fun onCustomTabsDisconnected()
}

/**
 * The package of the browser that handles Custom Tabs, or null when none does.
 */
fun getCustomTabsPackage(context: Context): String? = CustomTabsClient.getPackageName(context, null)

/**
 * Keeps an activity bound to the browser's Custom Tabs service while it is shown, so links open
 * in a warmed-up tab. [session] is null until the service is connected.
 */
class CustomTabsActivityHelper {

    private var client: CustomTabsClient? = null
    private var connection: CustomTabsServiceConnection? = null
    private var callback: ConnectionCallback? = null

    var session: CustomTabsSession? = null
        get() {
            if (field == null) field = client?.newSession(null)
            return field
        }
        private set

    fun setCallback(callback: ConnectionCallback?) {
        this.callback = callback
    }

    /**
     * Does nothing when already bound or when no browser supports Custom Tabs.
     */
    fun bindCustomTabsService(activity: Activity) {
        if (client != null) return
        val packageName = getCustomTabsPackage(activity) ?: return
        val newConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                this@CustomTabsActivityHelper.client = client
                client.warmup(0L)
                callback?.onCustomTabsConnected()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                client = null
                session = null
                callback?.onCustomTabsDisconnected()
            }
        }
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, newConnection)) {
            connection = newConnection
        }
    }

    fun unbindCustomTabsService(activity: Activity) {
        val currentConnection = connection ?: return
        activity.unbindService(currentConnection)
        client = null
        session = null
        connection = null
    }
}
