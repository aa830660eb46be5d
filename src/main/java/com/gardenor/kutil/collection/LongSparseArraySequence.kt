/*
 * Presents a LongSparseArray as a sequence of key and value pairs in index order. Each iterator
 * keeps its own position and the array size seen when it was made.
 */
package com.gardenor.kutil.collection

import android.util.LongSparseArray
import java.util.ConcurrentModificationException

internal class LongSparseArraySequence<T>(private val array: LongSparseArray<T>): Sequence<LongObjectPair<T>> {
    override fun iterator(): Iterator<LongObjectPair<T>> = SparseArrayIterator()

    private inner class SparseArrayIterator: Iterator<LongObjectPair<T>> {
        // Each call to next compares the array's size against this value to detect size changes.
        private val size = array.size()
        private var index = 0

        override fun hasNext() = size > index

        @Suppress("UNCHECKED_CAST")
        override fun next() = if(array.size() != size) throw ConcurrentModificationException()
        else (array.keyAt(index) to array.valueAt(index)).also { index++ } as LongObjectPair<T>
    }
}
