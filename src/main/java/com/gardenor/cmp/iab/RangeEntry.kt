package com.gardenor.cmp.iab

/**
 * Specifies the range of Global Vendor IDs included in a section of a vendor-specific section of the consent string.
 */
interface RangeEntry {

    /**
     * If the bit field's `isRangeEncoding` equals 0, the bit field encodes the points of a specific vendor in the consent string.
     * If the bit field's  isRangeEncoding equals 1, the bit field describes a range of Global Vendor IDs.
     *
     * The number of bits represented by this value
     */
    val size: Int

    /**
     * Returns true if the encoded range is valid for the VendorList encoded into the GDPR data structure.
     */
    fun isValid(maxVendorId: Int): Boolean

    /**
     * Append the bit representation to [Bits].
     *
     * @param buffer     The bits to modify.
     * @param nextIndex  The next index in [buffer] where values should be set.
     *
     * @return The new next index.
     */
    fun appendTo(buffer: Bits, nextIndex: Int): Int
}
