/*
 * Callback an activity implements; AdViewDelegate calls it after a directly shown banner loads.
 */
package com.lanrevio.ninetyfour.percent.ads

interface OnBannerLoadedListener {
    fun onBannerLoader()
}
