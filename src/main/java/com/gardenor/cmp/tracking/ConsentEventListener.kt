package com.gardenor.cmp.tracking

import com.gardenor.cmp.manager.ConsentStatus

interface ConsentEventListener {
    fun onConsentStarted()
    /**
     * @screen values:
     * * [ConsentEventListener.Companion.GLOBAL_SCREEN]: the choices were made in the global consent screen (first page)
     * * [ConsentEventListener.Companion.SPECIFIC_SCREEN]: the choices were made in the second (specific) consent screen
     * Useful to know in which context the user made his choices (first screen or specific screen)
     */
    fun onConsentFinished(
        @PopupScreen screen: Int,
        status: ConsentStatus
    )

    /**
     * These are the values for the screen argument of onConsentFinished. SpecificPopupViewModel
     * sends SPECIFIC_SCREEN when its choices are accepted.
     */
    companion object {
        /**
         * Useful to know in which context the user made his choices (first screen or specific screen)
         */
        const val GLOBAL_SCREEN = 0

        /**
         * Useful to know in which context the user made his choices (first screen or specific screen)
         */
        const val SPECIFIC_SCREEN = 1
    }
}
