/*
 * Value key that pairs a class with a field name for field lookups.
 */
package com.gardenor.kutil.primitives

internal data class FieldInfo(val clazz: Class<*>, val fieldName: String)
