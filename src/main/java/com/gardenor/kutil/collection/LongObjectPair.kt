/*
 * Holds a Long with a value of any type, compared by both.
 */
package com.gardenor.kutil.collection

data class LongObjectPair<T>(val first: Long, val second: T)
