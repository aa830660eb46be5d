/*
 * Memoizes onMiss results per key in an ArrayMap, optionally wrapped as a synchronized map that
 * get locks as a whole. Null values are never stored, whether they come from initialValues or from
 * onMiss. A key whose value is null therefore reaches onMiss again on every get.
 */
package com.gardenor.kutil.collection

import androidx.collection.ArrayMap

class SimpleCache<K, V>(initialValues: Map<K, V> = emptyMap(),
                             private val isSynchronized: Boolean = false,
                             private val onMiss: (K) -> V) {
    private val map = if(isSynchronized) ArrayMap<K, V>(initialValues.size).toConcurrent()
        else ArrayMap<K, V>(initialValues.size)

    init {
        initialValues.forEach { (key, value) ->
            if(value != null) {
                map[key] = value
            }
        }
    }

    operator fun get(key: K) = if(isSynchronized) synchronized(map) {
        internalGet(key)
    } else internalGet(key)

    // A created value is only cached when it is not null
    private fun internalGet(key: K): V = map[key] ?: onMiss(key).also {
        if(it != null) {
            map[key] = it
        }
    }
}
