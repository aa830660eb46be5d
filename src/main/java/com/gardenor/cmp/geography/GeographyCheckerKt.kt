@file:JvmName("GeographyCheckerKt")

package com.gardenor.cmp.geography

import android.content.Context
import java.lang.reflect.Constructor

// A checker can be built either without arguments or from a single Context
internal fun <T> canBeUsedForChecker(constructor: Constructor<T>): Boolean =
  constructor.parameterTypes.run { isEmpty() || (size == 1 && getOrNull(0) == Context::class.java) }
