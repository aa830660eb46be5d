/*
 * Maps long keys to value collections, creating each bucket on first insert: a Set when
 * uniqueValues is set, dropping duplicate values per key, otherwise a List. A source array is
 * merged in through addAll into new buckets.
 */
package com.lanrevio.ninetyfour.percent.utils

import android.util.LongSparseArray

class LongMultiSparseArray<T>(array: LongMultiSparseArray<T>? = null, private val uniqueValues: Boolean = false) {
    val array: LongSparseArray<MutableCollection<T>> = LongSparseArray()

    init {
        array?.let { addAll(it) }
    }

    /**
     * Example: with uniqueValues, add(3, x) twice leaves key 3 holding one x; without it, two.
     */
    fun add(key: Long, o: T) {
        (if (array.containsKey(key)) array.get(key)
        else (if (uniqueValues) mutableSetOf<T>() else mutableListOf<T>()).also { array.put(key, it) })?.add(o)
    }

    fun addAll(key: Long, list: Collection<T>) {
        (if (array.containsKey(key)) array.get(key)
        else (if (uniqueValues) mutableSetOf<T>() else mutableListOf<T>()).also { array.put(key, it) })?.addAll(list)
    }

    fun addAll(array: LongMultiSparseArray<T>) {
        array.array.run {
            for (i in 0 until size()) {
                this@LongMultiSparseArray.addAll(keyAt(i), valueAt(i))
            }
        }
    }

    fun removeAll(key: Long) = array.remove(key)
    fun getKeys(): LongArray = LongArray(array.size()) { array.keyAt(it) }
    fun getValues() = array.run { List(size()) { valueAt(it) } }
    /**
     * Buckets are concatenated in ascending key order, since LongSparseArray keeps its keys
     * sorted.
     */
    fun getFlatValues() = array.run { List(size()) { valueAt(it) }.flatten() }
    fun size() = array.size()
    fun keyAt(index: Int) = array.keyAt(index)
    fun valueAt(index: Int): MutableCollection<T> = array.valueAt(index)
}
