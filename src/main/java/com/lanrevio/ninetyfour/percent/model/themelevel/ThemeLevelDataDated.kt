/*
 * Gson-mapped theme dated by year and week of year; JSON key weekOfYear fills week.
 */
package com.lanrevio.ninetyfour.percent.model.themelevel

import com.google.gson.annotations.SerializedName

data class ThemeLevelDataDated(
        @SerializedName("weekOfYear") val week: Int,
        @SerializedName("year") val year: Int,
        @SerializedName("theme") val theme: ThemeLevelDataJson
)
