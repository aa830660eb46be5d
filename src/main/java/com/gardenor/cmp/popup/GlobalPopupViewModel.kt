/*
 * Holds the first screen's two actions and reports their results as one-shot events that the
 * activity observes.
 */
package com.gardenor.cmp.popup

import androidx.lifecycle.ViewModel
import com.gardenor.cmp.manager.ConsentManager
import com.gardenor.cmp.manager.ConsentStatus
import com.gardenor.cmp.util.SingleLiveEvent
import com.gardenor.cmp.util.call
import com.gardenor.kutil.thread.postInMainThread
import kotlin.concurrent.thread

class GlobalPopupViewModel : ViewModel() {

    internal val closeEvent = SingleLiveEvent<Unit>()
    internal val personalizeEvent = SingleLiveEvent<Unit>()

    fun acceptAll() {
        // Builds a status with both flags true, stores it, tells the optional listener with code
        // 0, and then fires the close event.
        val consentStatus = ConsentStatus(true, true)
        ConsentManager.updateConsentStatus(consentStatus)
        ConsentManager.eventListener?.onConsentFinished(0, consentStatus)
        closeEvent.call()
    }

    fun personalize() {
        // Vendors are loaded off the main thread before showing the detailed screen
        thread {
            ConsentManager.loadVendors()
            // The event fires on the main thread, and only after the vendors have finished
            // loading.
            postInMainThread { personalizeEvent.call() }
        }
    }
}
