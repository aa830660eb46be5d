package com.gardenor.kutil.collection

import java.util.Collections
import java.util.LinkedHashSet

fun <T> Collection<T>.toConcurrent() = Collections.synchronizedCollection(this)

fun <T> List<T>.toConcurrent() = Collections.synchronizedList(this)

fun <T> Set<T>.toConcurrent() = Collections.synchronizedSet(this)

fun <K, V> MutableMap<K, V>.toConcurrent() = Collections.synchronizedMap(this)

private inline fun <T> optimizeReadOnlyList(list: List<T>): List<T> = when(list.size) {
    0 -> emptyList()
    1 -> listOf(list[0])
    else -> list
}

fun <T> Array<T>.cut(chunkSize: Int): List<List<T>> = toList().cut(chunkSize)

/**
 * Splits into chunks of chunkSize items in order, e.g. size 5 with chunkSize 2 gives chunks of 2,
 * 2 and 1. Zero or chunkSize above size gives the list as one chunk.
 */
fun <T> List<T>.cut(chunkSize: Int): List<List<T>> = when {
    chunkSize == 0 -> listOf(this)
    chunkSize > size -> listOf(this)
    else -> withIndex().groupBy { it.index / chunkSize }.map { it.value.map { it.value } }
}

fun <T> concat(vararg lists: List<T>): List<T> = when(lists.size) {
    0 -> emptyList()
    // A single list is returned itself, not copied.
    1 -> lists[0]
    else -> ArrayList<T>().apply {
        lists.forEach { this += it }
    }
}

/**
 * Keeps the first occurrence of each item across lists, in order.
 */
fun <T> merge(vararg lists: List<T>): List<T> = when(lists.size) {
    0 -> emptyList()
    1 -> lists[0]
    else -> LinkedHashSet<T>().apply {
        lists.forEach { this += it }
    }.toList()
}
