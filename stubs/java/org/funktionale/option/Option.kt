/*
 * Stand-in for funktionale's Option (org.funktionale:funktionale-option, no longer served by any
 * registry): a value that is there (Some) or not (None).
 */
package org.funktionale.option

sealed class Option<out T> {

    abstract fun isDefined(): Boolean

    /** Throws NoSuchElementException on None. */
    abstract fun get(): T

    class Some<out T>(private val value: T) : Option<T>() {
        override fun isDefined() = true

        override fun get() = value
    }

    object None : Option<Nothing>() {
        override fun isDefined() = false

        override fun get() = throw NoSuchElementException("None.get")
    }
}

fun <T> T?.toOption(): Option<T> = if (this != null) Option.Some(this) else Option.None
