/*
 * Holds a theme id and type as a value key, with equality and hashing over both fields and
 * ordering by type, then id.
 */
package com.lanrevio.ninetyfour.percent.save.task

internal class SimpleTheme(val id: Long, val type: Int) : Comparable<SimpleTheme> {

    override fun compareTo(other: SimpleTheme) = comparator.compare(this, other)

    override fun equals(other: Any?) = this === other
        || other is SimpleTheme
        && id == other.id
        && type == other.type

    override fun hashCode() = 31 * id.hashCode() + type.hashCode()

    override fun toString() = "SimpleTheme(id=$id, type=$type)"

    private companion object {

        /**
         * Type is compared first, so (id=5, type=0) sorts before (id=1, type=1).
         */
        private val comparator = compareBy(SimpleTheme::type, SimpleTheme::id)
    }
}
