/*
 * Holds an Int and a Boolean, compared and hashed by both.
 */
package com.gardenor.kutil.collection

data class IntBooleanPair(val first: Int, val second: Boolean)
