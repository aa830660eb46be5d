package com.gardenor.cmp.geography

/**
 * Used to have the geography location of a user.
 */
interface GeographyInfoListener {

    /**
     * Callback that intercept the [GeographyInfo] result. It depends if the user is located in
     * Europe or not.
     *
     * @param info The new value of the [GeographyInfo] of the user
     */
    fun onGeographyInfoReceived(@GeographyInfo info: Int)
}
