package com.gardenor.cmp.iab

import android.util.Base64
import java.util.Date

/**
 * An IAB (TCF v1.1) consent string: a header of fixed-size fields followed by the vendor
 * consents, kept as [Bits] and written as web-safe base64 without padding.
 */
class VendorConsent private constructor(private val bits: Bits) {

    /**
     * Stored in deciseconds, so the milliseconds below a tenth of a second are lost.
     */
    val consentRecordCreatedDate: Date
        get() = Date(bits.getLong(CREATED_OFFSET, DATE_SIZE) * 100)

    fun toBase64String(): String =
        Base64.encodeToString(bits.bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    companion object {
        private const val VERSION = 1
        private const val DATE_SIZE = 36
        private const val CREATED_OFFSET = 6
        private const val PURPOSES_SIZE = 24
        // version 6, created 36, last updated 36, CMP id 12, CMP version 12, consent screen 6,
        // language 12, vendor list version 12, purposes 24, max vendor id 16, encoding type 1
        private const val HEADER_SIZE = 173

        fun fromBase64String(consentString: String) =
            VendorConsent(Bits(Base64.decode(consentString, Base64.URL_SAFE)))

        /**
         * Only the range encoding (vendorEncodingType 1) is written: default consent, the number of
         * entries, then each entry.
         */
        fun create(
            consentRecordCreatedDate: Date,
            consentRecordLastUpdated: Date,
            cmpId: Int,
            cmpVersion: Int,
            consentLanguage: String,
            vendorListVersion: Int,
            maxVendorId: Int,
            purposeIdsAllowed: IntArray,
            vendorEncodingType: Int,
            vendorIdsAllowed: List<RangeEntry>,
            defaultConsent: Boolean
        ): VendorConsent {
            require(vendorEncodingType == 1) { "Only the range encoding is supported" }
            val bits = Bits(HEADER_SIZE + 1 + 12 + vendorIdsAllowed.sumOf { it.size })
            var index = 0
            bits.setInt(index, 6, VERSION)
            index += 6
            bits.setLong(index, DATE_SIZE, consentRecordCreatedDate.time / 100)
            index += DATE_SIZE
            bits.setLong(index, DATE_SIZE, consentRecordLastUpdated.time / 100)
            index += DATE_SIZE
            bits.setInt(index, 12, cmpId)
            index += 12
            bits.setInt(index, 12, cmpVersion)
            index += 12
            // consent screen: 0
            index += 6
            // Each letter is its offset from 'A' in 6 bits
            consentLanguage.take(2).forEach {
                bits.setInt(index, 6, it - 'A')
                index += 6
            }
            index = HEADER_SIZE - 1 - 16 - PURPOSES_SIZE - 12
            bits.setInt(index, 12, vendorListVersion)
            index += 12
            // Purpose n is bit n - 1 of the field
            purposeIdsAllowed.filter { it in 1..PURPOSES_SIZE }.forEach { bits.setBit(index + it - 1) }
            index += PURPOSES_SIZE
            bits.setInt(index, 16, maxVendorId)
            index += 16
            bits.setInt(index, 1, vendorEncodingType)
            index += 1
            if (defaultConsent) bits.setBit(index) else bits.unsetBit(index)
            index += 1
            bits.setInt(index, 12, vendorIdsAllowed.size)
            index += 12
            vendorIdsAllowed.forEach { index = it.appendTo(bits, index) }
            return VendorConsent(bits)
        }
    }
}
