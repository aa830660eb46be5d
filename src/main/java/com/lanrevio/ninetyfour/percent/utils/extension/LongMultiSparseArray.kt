package com.lanrevio.ninetyfour.percent.utils.extension

import android.util.LongSparseArray
import androidx.core.util.forEach

/**
 * A special Map-ish type which have long key and several values. Each value is a Collection<T>
 *
 * In order to store values and keep track of a key, a LongSparseArray is used. As each item has to be
 * a collection, this class wraps the LongSparseArray. The final structure would be something
 * like LongSparseArray<Collection<T>>.
 *
 * add() put or append items to the Collection. To set an entire list, use addAll.
 * getArray() return backed array
 * getFlatValues() return a List<T> containing every value from each stored collection.
 * keyAt(int) return key present at a certain offset
 * removeAll(long) remove every value associated with a key
 *
 * @param uniqueValues true if collection should store only unique items
 */
class LongMultiSparseArray<T> constructor(array: LongMultiSparseArray<T>? = null, private val uniqueValues: Boolean = false) {

    /**
     * Each key's collection is a Set when uniqueValues is set and a List otherwise. It is created
     * on the first add for that key.
     */
    private val array = LongSparseArray<MutableCollection<T>>()

    init {
        // The source's values are copied into new collections, so the two instances share no
        // collections.
        array?.also { addAll(it) }
    }

    fun addAll(array: LongMultiSparseArray<T>) {
        val sourceArray = array.array
        for (i in 0 until sourceArray.size()) {
            addAll(sourceArray.keyAt(i), sourceArray.valueAt(i))
        }
    }

    fun getFlatValues(): List<T> {
        val values = arrayListOf<T>()
        // Values come in ascending key order, and values repeated across keys are kept.
        array.forEach { _, value -> values.addAll(value) }
        return values
    }

    /**
     * The list holds the stored collections themselves, not copies.
     */
    fun getValues(): List<Collection<T>> = ArrayList<Collection<T>>(array.size()).also { result ->
        array.forEach { _: Long, value: MutableCollection<T> -> result.add(value) }
    }

    /**
     * This is the live backing array, so changes made through it show up here.
     */
    fun getArray(): LongSparseArray<MutableCollection<T>> = array

    fun add(key: Long, item: T) {
        val list = when {
            // get() is nullable in type only, since containsKey has just confirmed the key.
            array.containsKey(key) -> array[key]
            uniqueValues -> mutableSetOf<T>().also { array.put(key, it) }
            else -> mutableListOf<T>().also { array.put(key, it) }
        }
        list?.add(item)
    }

    fun addAll(key: Long, items: Collection<T>) {
        val list = when {
            array.containsKey(key) -> array[key]
            uniqueValues -> mutableSetOf<T>().also { array.put(key, it) }
            else -> mutableListOf<T>().also { array.put(key, it) }
        }
        // With uniqueValues, items already present are dropped.
        list?.addAll(items)
    }


    fun removeAll(key: Long) {
        array.remove(key)
    }

    fun getKeys(): LongArray {
        val result = LongArray(array.size())
        for (i in 0 until array.size()) {
            result[i] = array.keyAt(i)
        }
        return result
    }

    fun size() = array.size()
    fun keyAt(index: Int) = array.keyAt(index)
    fun valueAt(index: Int): MutableCollection<T> = array.valueAt(index)

}
