/*
 * Holds an Int and a Long, compared and hashed by both.
 */
package com.gardenor.kutil.collection

data class IntLongPair(val first: Int, val second: Long)
