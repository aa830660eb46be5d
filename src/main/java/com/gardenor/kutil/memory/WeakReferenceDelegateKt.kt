@file:JvmName("WeakReferenceDelegateKt")

package com.gardenor.kutil.memory

/**
 * Helper to create [WeakReferenceDelegate].
 *
 * @param o (Optional) The referenced object or null.
 */
fun <T : Any?> weakRef(o: T? = null) = WeakReferenceDelegate(o)
