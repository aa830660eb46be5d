/*
 * Callbacks through which a rewarded-video source tells its owner about loading, opening, reward
 * amount and closing.
 */
package com.lanrevio.ninetyfour.percent

interface OnRewardedAdListener {
    fun onRewardVideoAdFailedToLoad()

    fun onRewardVideoAdOpened(ad: Any)

    fun onRewardVideoAdLoaded(ad: Any)

    fun onRewardVideoAdRewarded(priceRewarded: Int)

    fun onRewardVideoAdClosed(didRewarded: Boolean)
}
