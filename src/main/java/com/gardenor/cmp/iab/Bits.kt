package com.gardenor.cmp.iab

/**
 * A fixed-length bit buffer laid out as the IAB consent string lays out its fields: bit 0 is the
 * most significant bit of the first byte.
 */
class Bits(val bytes: ByteArray) {

    constructor(bitCount: Int) : this(ByteArray((bitCount + 7) / 8))

    fun getBit(index: Int): Boolean = (bytes[index / 8].toInt() and (0x80 ushr (index % 8))) != 0

    fun setBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() or (0x80 ushr (index % 8))).toByte()
    }

    fun unsetBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() and (0x80 ushr (index % 8)).inv()).toByte()
    }

    /**
     * Writes the low [size] bits of [value] from [startIndex], most significant first.
     */
    fun setInt(startIndex: Int, size: Int, value: Int) = setLong(startIndex, size, value.toLong())

    fun setLong(startIndex: Int, size: Int, value: Long) {
        for (i in 0 until size) {
            if ((value shr (size - 1 - i)) and 1L == 1L) setBit(startIndex + i) else unsetBit(startIndex + i)
        }
    }

    /**
     * Reads [size] bits from [startIndex] as an unsigned number, most significant first.
     */
    fun getLong(startIndex: Int, size: Int): Long {
        var value = 0L
        for (i in 0 until size) {
            value = (value shl 1) or (if (getBit(startIndex + i)) 1L else 0L)
        }
        return value
    }
}
