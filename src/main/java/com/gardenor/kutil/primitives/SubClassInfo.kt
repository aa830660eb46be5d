/*
 * Value key that pairs an outer class with a nested class's simple name.
 */
package com.gardenor.kutil.primitives

internal data class SubClassInfo(val clazz: Class<*>, val subClassSimpleName: String)
