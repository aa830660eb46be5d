package com.gardenor.cmp.iab

/**
 * Represents a single field entry (one Global Vendor ID).
 *
 * @param vendorId Global Vendor ID.
 */
data class SingleRangeEntry(
    private val vendorId: Int
) : RangeEntry {

    /**
     * One flag bit plus a 16-bit vendor ID: 1 + 16 = 17.
     */
    override val size: Int = 17

    override fun isValid(maxVendorId: Int): Boolean = vendorId in 1..maxVendorId

    override fun appendTo(buffer: Bits, nextIndex: Int): Int {
        var newNextIndex = nextIndex
        // Flag bit 0 marks a single ID. For example, nextIndex 10 returns 27.
        buffer.unsetBit(newNextIndex++)
        buffer.setInt(newNextIndex, 16, vendorId)
        newNextIndex += 16
        return newNextIndex
    }
}
