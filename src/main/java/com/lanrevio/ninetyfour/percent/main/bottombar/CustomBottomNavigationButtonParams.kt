/*
 * Holds the per-tab configuration for CustomBottomNavigationButton: its title, icons for each
 * state, colors, and optional special colors that are used only after the tutorial check.
 */
package com.lanrevio.ninetyfour.percent.main.bottombar

import android.graphics.drawable.Drawable

data class CustomBottomNavigationButtonParams(
        val menuId: Int,
        val position: Int,
        val title: String,
        var iconUnselected: Drawable?,
        val iconSelected: Drawable?,
        val color: Int,
        val darkColor: Int,
        val tagName: String,
        val initiallyOpened: Boolean,
        val specialColorForIcon: Int?,
        val specialColorForOpenTab: Int?
)
