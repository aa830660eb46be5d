/*
 * Fallback checker that reports UNKNOWN, on the main thread, to any listener given.
 */
package com.gardenor.cmp.geography

import com.gardenor.kutil.thread.postInMainThread

internal class DefaultGeographyChecker : GeographyChecker() {

    override fun checkGeography(listener: GeographyInfoListener?) {
        postInMainThread { listener?.onGeographyInfoReceived(GeographyChecker.UNKNOWN) }
    }
}
