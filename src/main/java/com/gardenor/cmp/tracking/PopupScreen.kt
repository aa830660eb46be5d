package com.gardenor.cmp.tracking

import androidx.annotation.IntDef

/**
 * The consent screen where the choices were made: [ConsentEventListener.GLOBAL_SCREEN] or
 * [ConsentEventListener.SPECIFIC_SCREEN].
 */
@IntDef(ConsentEventListener.GLOBAL_SCREEN, ConsentEventListener.SPECIFIC_SCREEN)
@Retention(AnnotationRetention.SOURCE)
annotation class PopupScreen
