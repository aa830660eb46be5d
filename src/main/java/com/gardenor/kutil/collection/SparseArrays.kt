/*
 * Extension functions for Android's int- and long-keyed sparse containers, covering iteration,
 * merging, any/all checks, building containers from arrays, iterables and sequences, and viewing
 * containers as lazy sequences of key/value pairs. Every traversal walks storage positions 0 until
 * size() through keyAt and valueAt, so entries arrive in ascending key order. The `to` overloads
 * produce the pair types that the sparseAssociate builders expect. Each sequence view reads the
 * live container on every step and does not copy it.
 */
package com.gardenor.kutil.collection

import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

/**
 * Copies each entry of the argument through put, so a key already present here takes the
 * argument's value. Merging {1:"a"} into {1:"x", 2:"y"} gives {1:"a", 2:"y"}.
 */
fun <T> SparseArray<T>.addAll(array: SparseArray<out T>) {
    array.forEach { key, value -> put(key, value) }
}

/**
 * The range is built from size() once, before the first call. Because positions follow sorted
 * keys, keys 9, 2, 5 are delivered as 2, 5, 9.
 */
fun <T> SparseArray<T>.forEach(action: (Int, T) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

/**
 * The first lambda argument is the storage position, not the key. For keys {4, 10} the calls are
 * (0, 4, v) and then (1, 10, v).
 */
fun <T> SparseArray<T>.forEachIndexed(action: (Int, Int, T) -> Unit) {
    for (i in 0 until size()) {
        action(i, keyAt(i), valueAt(i))
    }
}

/**
 * Same overwrite-on-collision merge as the object version, applied to boolean values.
 */
fun SparseBooleanArray.addAll(array: SparseBooleanArray) {
    array.forEach { key, value -> put(key, value) }
}

fun SparseBooleanArray.forEach(action: (Int, Boolean) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

fun SparseBooleanArray.forEachIndexed(action: (Int, Int, Boolean) -> Unit) {
    for (i in 0 until size()) {
        action(i, keyAt(i), valueAt(i))
    }
}

/**
 * Merges int values, with the argument's value winning on duplicate keys.
 */
fun SparseIntArray.addAll(array: SparseIntArray) {
    array.forEach { key, value -> put(key, value) }
}

fun SparseIntArray.forEach(action: (Int, Int) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

fun SparseIntArray.forEachIndexed(action: (Int, Int, Int) -> Unit) {
    for (i in 0 until size()) {
        action(i, keyAt(i), valueAt(i))
    }
}

fun SparseLongArray.addAll(array: SparseLongArray) {
    array.forEach { key, value -> put(key, value) }
}

fun SparseLongArray.forEach(action: (Int, Long) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

fun SparseLongArray.forEachIndexed(action: (Int, Int, Long) -> Unit) {
    for (i in 0 until size()) {
        action(i, keyAt(i), valueAt(i))
    }
}

/**
 * Long-keyed counterpart of the object merge, so long keys collide by exact equality.
 */
fun <T> LongSparseArray<T>.addAll(array: LongSparseArray<out T>) {
    array.forEach { key, value -> put(key, value) }
}

fun <T> LongSparseArray<T>.forEach(action: (Long, T) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

fun <T> LongSparseArray<T>.forEachIndexed(action: (Int, Long, T) -> Unit) {
    for (i in 0 until size()) {
        action(i, keyAt(i), valueAt(i))
    }
}

@Suppress("UNCHECKED_CAST")
inline fun SparseIntArray.any(predicate: (Int, Int) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (predicate(keyAt(i), valueAt(i))) return true
    }
    return false
}

@Suppress("UNCHECKED_CAST")
inline fun SparseBooleanArray.any(predicate: (Int, Boolean) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (predicate(keyAt(i), valueAt(i))) return true
    }
    return false
}

@Suppress("UNCHECKED_CAST")
inline fun SparseLongArray.any(predicate: (Int, Long) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (predicate(keyAt(i), valueAt(i))) return true
    }
    return false
}

@Suppress("UNCHECKED_CAST")
inline fun <T> SparseArray<T>.any(predicate: (Int, T) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (predicate(keyAt(i), valueAt(i) as T)) return true
    }
    return false
}

@Suppress("UNCHECKED_CAST")
inline fun <T> LongSparseArray<T>.any(predicate: (Long, T) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (predicate(keyAt(i), valueAt(i) as T)) return true
    }
    return false
}

@Suppress("UNCHECKED_CAST")
inline fun SparseIntArray.all(predicate: (Int, Int) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (!predicate(keyAt(i), valueAt(i))) return false
    }
    return true
}

@Suppress("UNCHECKED_CAST")
inline fun SparseBooleanArray.all(predicate: (Int, Boolean) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (!predicate(keyAt(i), valueAt(i))) return false
    }
    return true
}

@Suppress("UNCHECKED_CAST")
inline fun SparseLongArray.all(predicate: (Int, Long) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (!predicate(keyAt(i), valueAt(i))) return false
    }
    return true
}

@Suppress("UNCHECKED_CAST")
inline fun <T> SparseArray<T>.all(predicate: (Int, T) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (!predicate(keyAt(i), valueAt(i) as T)) return false
    }
    return true
}

@Suppress("UNCHECKED_CAST")
inline fun <T> LongSparseArray<T>.all(predicate: (Long, T) -> Boolean): Boolean {
    for (i in 0 until size()) {
        if (!predicate(keyAt(i), valueAt(i) as T)) return false
    }
    return true
}

/**
 * The array's length is passed as initial capacity, since at most that many keys can result. When
 * two elements share a key, the later one replaces the earlier. For example, "a", "bb", "cc" keyed
 * by length gives {1:"a", 2:"cc"}.
 */
inline fun <T> Array<out T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>(size)
    forEach { array.put(keySelector(it), it) }
    return array
}

/**
 * The transform chooses both key and value for each element. Later pairs overwrite earlier ones
 * with the same key.
 */
inline fun <T, V : Any> Array<out T>.sparseAssociate(transform: (T) -> IntObjectPair<out V>): SparseArray<V> {
    val array = SparseArray<V>(size)
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

/**
 * The result container is chosen by the pair type the transform returns, here an int/int pair into
 * a SparseIntArray.
 */
inline fun <T> Array<out T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray(size)
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Array<out T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray(size)
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Array<out T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray(size)
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

/**
 * An Iterable has no known size, so the container starts at default capacity and grows as put is
 * called.
 */
inline fun <T> Iterable<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>()
    forEach { array.put(keySelector(it), it) }
    return array
}

inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

/**
 * This consumes the sequence with a terminal forEach, so a sequence that can be iterated only once
 * is used up by this call.
 */
inline fun <T> Sequence<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>()
    forEach { array.put(keySelector(it), it) }
    return array
}

inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

/**
 * Long-keyed version of sparseAssociateBy, with the same last-element-wins rule on key collisions.
 */
inline fun <T> Array<out T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>(size)
    forEach { array.put(keySelector(it), it) }
    return array
}

inline fun <T, V : Any> Array<out T>.longSparseAssociate(transform: (T) -> LongObjectPair<out V>): LongSparseArray<V> {
    val array = LongSparseArray<V>(size)
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Iterable<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>()
    forEach { array.put(keySelector(it), it) }
    return array
}

inline fun <T, V : Any> Iterable<T>.longSparseAssociate(transform: (T) -> LongObjectPair<out V>): LongSparseArray<V> {
    val array = LongSparseArray<V>()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

inline fun <T> Sequence<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>()
    forEach { array.put(keySelector(it), it) }
    return array
}

inline fun <T, V : Any> Sequence<T>.longSparseAssociate(transform: (T) -> LongObjectPair<out V>): LongSparseArray<V> {
    val array = LongSparseArray<V>()
    forEach { val pair = transform(it); array.put(pair.first, pair.second) }
    return array
}

/**
 * Builds an object-valued pair from an Int key. Among the Int.to overloads in this package, the
 * Int, Boolean and Long ones are more specific, so `3 to 7` yields an IntPair rather than this
 * type.
 */
infix fun <T> Int.to(that: T?): IntObjectPair<T?> = IntObjectPair(this, that)

fun <T> SparseArray<T>.asSequence(): Sequence<IntObjectPair<T>> = SparseArraySequence(this)

/**
 * Each call to iterator() starts a fresh walk from position 0, so the sequence can be iterated
 * repeatedly.
 */
private class SparseArraySequence<T>(val origin: SparseArray<T>) : Sequence<IntObjectPair<T>> {
    override fun iterator() = object : Iterator<IntObjectPair<T>> {

        // The size is fixed when the iterator is created. hasNext compares against this stored
        // value rather than the live size.
        private val size = origin.size()
        private var index = 0

        override fun hasNext() = index < size

        // Kotlin evaluates arguments left to right, so keyAt reads position `index` before
        // valueAt(index++) reads that same position and then advances. Both halves of the pair
        // therefore come from one entry.
        override fun next() = IntObjectPair(origin.keyAt(index), origin.valueAt(index++))

    }
}

/**
 * Chosen over the generic overload when the right side is an Int. The resulting pair matches the
 * sparseAssociate builders that return SparseIntArray.
 */
infix fun Int.to(that: Int) = IntPair(this, that)

fun SparseIntArray.asSequence(): Sequence<IntPair> = SparseIntArraySequence(this)

private class SparseIntArraySequence(private val origin: SparseIntArray) : Sequence<IntPair> {
    override fun iterator() = object : Iterator<IntPair> {

        private val size = origin.size()
        private var index = 0

        override fun hasNext() = index < size

        override fun next() = IntPair(origin.keyAt(index), origin.valueAt(index++))

    }
}

/**
 * Boolean right-hand side produces the pair type that the SparseBooleanArray builders consume.
 */
infix fun Int.to(that: Boolean) = IntBooleanPair(this, that)

fun SparseBooleanArray.asSequence(): Sequence<IntBooleanPair> = SparseBooleanArraySequence(this)

private class SparseBooleanArraySequence(private val origin: SparseBooleanArray) : Sequence<IntBooleanPair> {
    override fun iterator() = object : Iterator<IntBooleanPair> {

        private val size = origin.size()
        private var index = 0

        override fun hasNext() = index < size

        // The key is read before the increment, so both values come from the same position.
        override fun next() = IntBooleanPair(origin.keyAt(index), origin.valueAt(index++))
    }
}

/**
 * Long right-hand side with an Int key produces the pair type for SparseLongArray builders.
 */
infix fun Int.to(that: Long) = IntLongPair(this, that)

fun SparseLongArray.asSequence(): Sequence<IntLongPair> = SparseLongArraySequence(this)

private class SparseLongArraySequence(private val origin: SparseLongArray) : Sequence<IntLongPair> {
    override fun iterator() = object : Iterator<IntLongPair> {
        // Captured once per iterator, like the other sequence views.
        private val size = origin.size()
        private var index = 0

        override fun hasNext() = index < size

        override fun next() = IntLongPair(origin.keyAt(index), origin.valueAt(index++))
    }
}

/**
 * The receiver here is a Long, so this overload builds long-keyed pairs for the
 * longSparseAssociate builders.
 */
infix fun <T> Long.to(that: T?): LongObjectPair<T?> = LongObjectPair(this, that)

fun <T> LongSparseArray<T>.asSequence(): Sequence<LongObjectPair<T>> = LongSparseArraySequence(this)

/**
 * Walks positions in ascending long-key order and pairs each long key with its value through the
 * same read-then-advance step.
 */
private class LongSparseArraySequence<T>(private val origin: LongSparseArray<T>) : Sequence<LongObjectPair<T>> {
    override fun iterator() = object : Iterator<LongObjectPair<T>> {
        private val size = origin.size()
        private var index = 0

        override fun hasNext() = index < size

        override fun next() = LongObjectPair(origin.keyAt(index), origin.valueAt(index++))
    }
}
