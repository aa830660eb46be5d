/*
 * Declares two top-level string values named as preference keys.
 */
package com.lanrevio.ninetyfour.percent.prefs

val PREF_FIRST_TIME_PROGRAMMING_MONDAY_PUSH = "first_time_programming_monday_push"

val PREF_LAST_HEADER_COLOR = "last_header_color"
