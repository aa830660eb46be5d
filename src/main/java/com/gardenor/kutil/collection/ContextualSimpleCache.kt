package com.gardenor.kutil.collection

import android.content.Context
import androidx.collection.ArrayMap

class ContextualSimpleCache<K, V: Any>(initialValues: Map<K, V> = emptyMap(),
                                       private val isSynchronized: Boolean = false,
                                       private val creator: (Context, K) -> V) {
    private val map = if(isSynchronized) ArrayMap<K, V>(initialValues.size).toConcurrent()
        else ArrayMap<K, V>(initialValues.size)

    init {
        // Initial values are copied in; the passed map is not kept.
        map += initialValues
    }

    /**
     * When synchronized, lookup and insert of a created value share one lock, so concurrent calls
     * for a missing key create it once.
     */
    operator fun get(context: Context, key: K) = if(isSynchronized) synchronized(map) {
        internalGet(context, key)
    } else internalGet(context, key)

    // A created value is only cached when it is not null
    private fun internalGet(context: Context, key: K): V = map[key] ?: creator(context, key).also {
        if(it != null) {
            map[key] = it
        }
    }
}
