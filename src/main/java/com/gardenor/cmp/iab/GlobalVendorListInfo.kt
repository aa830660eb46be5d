/*
 * Holds the vendor list version, highest vendor ID and purpose IDs used when encoding consent.
 */
package com.gardenor.cmp.iab

object GlobalVendorListInfo {
    const val MAX_VENDOR_ID = 677
    const val VERSION = 165
    val PURPOSES = intArrayOf(
        Purpose.STORAGE_AND_ACCESS,
        Purpose.PERSONALIZATION,
        Purpose.AD_SELECTION,
        Purpose.CONTENT_DELIVERY,
        Purpose.MEASUREMENT
    )
}
