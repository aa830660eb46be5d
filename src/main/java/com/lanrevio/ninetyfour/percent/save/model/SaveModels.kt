/*
 * Shared string constants and two integer codes, 0 and 1, used across the save model.
 */
package com.lanrevio.ninetyfour.percent.save.model

const val JOKER = "joker"
const val USER = "user"
const val FIXED = "fixed"
const val DISPLAYED = "displayed"
const val REMOVED = "removed"
const val ONE_STAR_OLD = 0
const val MULTIPLE_STARS = 1
const val PROGRESSION_TYPE = "progressionType"
