/*
 * Small extension helpers: removing the first matching map entry, requiring a provider's context,
 * running fragment transactions, building a SparseIntArray from pairs, and draining a queue.
 * addFragment and replaceFragment both go through transaction, so otherActions run inside the same
 * transaction before its single commit.
 */
package com.gardenor.cmp.util

import android.content.ContentProvider
import android.content.Context
import android.util.SparseIntArray

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.gardenor.kutil.collection.IntPair

import java.util.Queue

inline fun <K, V> MutableMap<K, V>.removeFirst(
    predicate: (key: K, value: V) -> Boolean
) {
    with(entries.iterator()) {
        // Stops after the first entry the predicate accepts and deletes it through the iterator;
        // no match or an empty map leaves the map unchanged.
        while (hasNext()) if (next().run { predicate(key, value) }) {
            remove()
            return
        }
    }
}

/**
 * Throws IllegalStateException when context is null, which is the case before the provider is
 * created.
 */
fun ContentProvider.requireContext(): Context =
    context ?: throw IllegalStateException("Content provider $this not created")

@Suppress("NOTHING_TO_INLINE")
private inline fun <reified VM : ViewModel> getViewModel(activity: FragmentActivity): VM =
    ViewModelProviders.of(activity).get(VM::class.java)

@Suppress("NOTHING_TO_INLINE")
private inline fun <reified VM : ViewModel> viewModel(activity: FragmentActivity): Lazy<VM> =
    lazy { ViewModelProviders.of(activity).get(VM::class.java) }

inline fun FragmentManager.transaction(action: FragmentTransaction.() -> Unit) {
    beginTransaction().run {
        action()
        // Commit happens only after action has run, so every operation it adds goes into this one
        // commit.
        commit()
    }
}

fun AppCompatActivity.addFragment(
    fragment: Fragment,
    @IdRes containerId: Int,
    tag: String? = null,
    otherActions: FragmentTransaction.() -> Unit = {}
) {
    supportFragmentManager.transaction {
        add(containerId, fragment, tag)
        otherActions()
    }
}

fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    @IdRes containerId: Int,
    tag: String? = null,
    otherActions: FragmentTransaction.() -> Unit = {}
) {
    supportFragmentManager.transaction {
        replace(containerId, fragment, tag)
        otherActions()
    }
}

fun sparseArrayOf(vararg pairs: IntPair) = SparseIntArray(pairs.size).apply {
    // Pairs are put in order, so a repeated key keeps its last value: (1,2),(1,5) maps 1 to 5.
    for ((key, value) in pairs) put(key, value)
}

inline fun <T> Queue<T>.onEachPolled(action: (T) -> Unit) {
    var item = poll()
    // Items that action adds are drained too; the loop ends at the first null from poll.
    while (item != null) {
        action(item)
        item = poll()
    }
}
