/*
 * Mutable flag set held in one Int. The query methods test masks against the stored value, and
 * add, remove and toggle update it in place, one flag at a time.
 */
package com.gardenor.kutil.math

data class BitSet(private var _value: Int = 0) {

    val value: Int get() = _value

    /**
     * Test if the set contains all bits of [i]
     * @return value & i == i
     */
    fun contains(i: Int) = (_value and i) == i

    /**
     * A flag with several bits counts only if all of its bits are set: with value 0b0110,
     * any(0b0001, 0b0100) is true but any(0b0011) is false.
     */
    fun any(vararg flags: Int): Boolean {
        for (i in flags) {
            if (contains(i)) return true
        }
        return false
    }

    /**
     * With no flags passed, all returns true and any returns false.
     */
    fun all(vararg flags: Int): Boolean {
        for (i in flags) {
            if (!contains(i)) return false
        }
        return true
    }

    fun remove(vararg flags: Int) {
        for (i in flags) {
            _value = _value and i.inv()
        }
    }

    fun add(vararg flags: Int) {
        for (i in flags) {
            _value = _value or i
        }
    }

    fun toggle(vararg flags: Int) {
        for (i in flags) {
            _value = _value xor i
        }
    }
}
