/*
 * Holds two Ints, with equality and hashing over both.
 */
package com.gardenor.kutil.collection

data class IntPair(val first: Int, val second: Int)
