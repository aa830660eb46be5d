/*
 * Iterates a SparseLongArray as Int key and Long value pairs in index order. Next throws
 * ConcurrentModificationException if the array's size has changed since the iterator was created.
 */
package com.gardenor.kutil.collection

import android.util.SparseLongArray
import java.util.ConcurrentModificationException

internal class SparseLongArraySequence(private val array: SparseLongArray): Sequence<IntLongPair> {
    override fun iterator(): Iterator<IntLongPair> = SparseArrayIterator()

    private inner class SparseArrayIterator: Iterator<IntLongPair> {
        private val size = array.size()
        private var index = 0

        override fun hasNext() = size > index

        override fun next() = if(array.size() != size) throw ConcurrentModificationException()
        else (array.keyAt(index) to array.valueAt(index)).also { index++ }
    }
}
