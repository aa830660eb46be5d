/*
 * Caches one value per key and builds a missing one from a Context and the key through creator.
 * Writes pass through wrap and reads through unwrap, so values are kept either directly or inside
 * WeakReference. When isSynchronized is set, get locks the synchronized map as a whole.
 */
package com.gardenor.kutil.collection

import android.content.Context
import androidx.collection.ArrayMap
import java.lang.ref.WeakReference

class ContextualSimpleCache<K, V: Any>(initialValues: Map<K, V> = emptyMap(),
                                       private val isSynchronized: Boolean = false,
                                       private val useWeakReferences: Boolean = false,
                                       private val creator: (Context, K) -> V) {
    // With useWeakReferences, values are held through WeakReference and created again once collected
    private val map = if(isSynchronized) ArrayMap<K, Any>(initialValues.size).toConcurrent()
        else ArrayMap<K, Any>(initialValues.size)

    init {
        initialValues.forEach { (key, value) -> map[key] = wrap(value) }
    }

    /**
     * One lock covers the lookup, the creator call and the store, so two threads never both create
     * a value for one key.
     */
    operator fun get(context: Context, key: K) = if(isSynchronized) synchronized(map) {
        internalGet(context, key)
    } else internalGet(context, key)

    // A created value is only cached when it is not null
    private fun internalGet(context: Context, key: K): V = unwrap(map[key]) ?: creator(context, key).also {
        if(it != null) {
            map[key] = wrap(it)
        }
    }

    private fun wrap(value: V): Any = if(useWeakReferences) WeakReference(value) else value

    /**
     * A null result here means the key is absent or its referent was collected, and internalGet
     * treats either as a miss.
     */
    @Suppress("UNCHECKED_CAST")
    private fun unwrap(stored: Any?): V? = (if(useWeakReferences) (stored as WeakReference<V>?)?.get() else stored) as V?
}
