/*
 * Holds an Int with a value of any type, compared by both.
 */
package com.gardenor.kutil.collection

data class IntObjectPair<T>(val first: Int, val second: T)
