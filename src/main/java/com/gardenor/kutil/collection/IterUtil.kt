package com.gardenor.kutil.collection

import java.util.Collections

/**
 * Puts your map in a synchronized `Map` so it is safe to access concurrently.
 */
fun <K, V> Map<K, V>.toConcurrent(): Map<K, V> {
    // Wraps rather than copies; access through the original map stays unsynchronized.
    return Collections.synchronizedMap(this)
}
