package com.gardenor.kutil.memory

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Property delegate that only keeps a [WeakReference] to its value.
 */
class WeakReferenceDelegate<T>(o: T? = null) {
    private var ref: WeakReference<T>? = o?.let { WeakReference(it) }

    /**
     * Returns null once the referent has been garbage collected, even if a non-null value was set.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = ref?.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Assigning null drops the reference entirely.
        ref = value?.let { WeakReference(it) }
    }
}

/**
 * Helper to create [WeakReferenceDelegate].
 *
 * @param o (Optional) The referenced object or null.
 */
fun <T : Any?> weakRef(o: T? = null) = WeakReferenceDelegate(o)
