package com.lanrevio.ninetyfour.percent.service.data

import com.google.gson.reflect.TypeToken
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevelDataDated

import java.lang.reflect.Type

/**
 * The TypeToken keeps the List element type, which erasure would drop, so Gson can build
 * ThemeLevelDataDated items.
 */
internal val LIST_THEME_LEVELS_TYPE: Type = object : TypeToken<List<ThemeLevelDataDated>>() {}.type
