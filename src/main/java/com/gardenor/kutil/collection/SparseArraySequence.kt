/*
 * Walks a SparseArray as a sequence of Int key and value pairs in index order. Each iterator
 * records the starting size, and next throws ConcurrentModificationException once the array's size
 * differs.
 */
package com.gardenor.kutil.collection

import android.util.SparseArray
import java.util.ConcurrentModificationException

internal class SparseArraySequence<T>(private val array: SparseArray<T>): Sequence<IntObjectPair<T>> {
    override fun iterator(): Iterator<IntObjectPair<T>> = SparseArrayIterator()

    private inner class SparseArrayIterator: Iterator<IntObjectPair<T>> {
        private val size = array.size()
        private var index = 0

        override fun hasNext() = size > index

        @Suppress("UNCHECKED_CAST")
        override fun next() = if(array.size() != size) throw ConcurrentModificationException()
        else (array.keyAt(index) to array.valueAt(index)).also { index++ } as IntObjectPair<T>
    }
}
