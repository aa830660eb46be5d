package com.gardenor.cmp.iab

/**
 * Represents a range entry (a range of Global Vendor IDs).
 *
 * @param startVendorId Start range Global Vendor ID.
 * @param endVendorId   End range Global Vendor ID.
 */
data class StartEndRangeEntry(
    private val startVendorId: Int,
    private val endVendorId: Int
) : RangeEntry {

    /**
     * One flag bit plus two 16-bit IDs: 1 + 16 + 16 = 33.
     */
    override val size: Int = 33

    override fun isValid(maxVendorId: Int): Boolean =
        startVendorId > 0 && endVendorId > 0 && startVendorId < endVendorId && endVendorId <= maxVendorId

    override fun appendTo(buffer: Bits, nextIndex: Int): Int {
        var newNextIndex = nextIndex
        // Flag bit 1 marks a range. Start fills the next 16 bits and end the 16 after, so
        // nextIndex 10 returns 43.
        buffer.setBit(newNextIndex++)
        buffer.setInt(newNextIndex, 16, startVendorId)
        newNextIndex += 16
        buffer.setInt(newNextIndex, 16, endVendorId)
        newNextIndex += 16
        return newNextIndex
    }
}
