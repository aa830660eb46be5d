package com.gardenor.cmp.iab

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import java.util.Date

private const val CMP_VERSION = 1
private const val CMP_ID = 1

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
const val CMP_PRESENT = "IABConsent_CMPPresent"

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
const val SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
const val CONSENT_STRING = "IABConsent_ConsentString"

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
const val PARSED_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents"

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
const val PARSED_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents"

/**
 * Get the default used [SharedPreferences].
 */
val Context.defaultPrefs: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

/**
 * Initialize IAB variables.
 */
fun SharedPreferences.initIABVariables() {
    // The CMP is marked present and the user subject to GDPR every time. SUBJECT_TO_GDPR is stored
    // as the string "1", not a boolean.
    edit {
        putBoolean(CMP_PRESENT, true)
        putString(SUBJECT_TO_GDPR, "1")
    }
}

/**
 * Get the current consent string.
 *
 * @return A nullable String.
 */
fun SharedPreferences.getIABConsentString(): String? = getString(CONSENT_STRING, null)

/**
 * Save the current consent.
 *
 * @param language           The consent language.
 * @param allowedPurposeIds  The allowed purpose IDs.
 * @param allowedVendorIds   The allowed vendor IDs.
 */
fun SharedPreferences.saveIABConsent(
    language: String,
    allowedPurposeIds: IntArray,
    allowedVendorIds: IntArray
) {
    // One timestamp serves as both creation and last-updated date, so on a first save the two
    // match exactly.
    val now = Date()

    // A stored consent string is decoded only to reuse its creation date. With no stored string,
    // the record counts as new.
    val previousConsents = getString(CONSENT_STRING, null)?.let {
        VendorConsent.fromBase64String(it)
    }

    // The creation date carries over from earlier saves, while last-updated is always the current
    // save.
    val consentRecordCreatedDate =
        previousConsents?.consentRecordCreatedDate
            ?: now

    // Vendor IDs outside 1..MAX_VENDOR_ID are dropped. Each remaining ID becomes its own 17-bit
    // entry, so three vendors take 51 bits.
    val vendorConsent = VendorConsent.create(
        // The date the current overall consent record was first created.
        consentRecordCreatedDate = consentRecordCreatedDate,

        // The date the preferences encoded in this string was last updated.
        consentRecordLastUpdated = now,

        // The ID of this CMP.
        cmpId = CMP_ID,

        // The version of this CMP's implementation.
        cmpVersion = CMP_VERSION,

        // Two-letter ISO 639-1 language code.
        consentLanguage = language.toUpperCase(),

        // Version of the vendor list used in this string.
        vendorListVersion = GlobalVendorListInfo.VERSION,

        // The maximum number of Global Vendor IDs possible in this list.
        maxVendorId = GlobalVendorListInfo.MAX_VENDOR_ID,

        // A list of all Purpose IDs that the user has given consent to.
        purposeIdsAllowed = allowedPurposeIds,

        // Vendor consents are encoded as range entries.
        vendorEncodingType = 1,

        // One single range entry for each allowed Global Vendor ID.
        vendorIdsAllowed = allowedVendorIds
            .asSequence()
            .filter { it in 1..GlobalVendorListInfo.MAX_VENDOR_ID }
            .map { SingleRangeEntry(it) }
            .toList(),

        defaultConsent = false
    )

    // One character per entry of PURPOSES, in that order. For example, allowed purposes {1, 3}
    // give "10100".
    val purposesConsents = GlobalVendorListInfo.PURPOSES.joinToString(separator = "") {
        when (it in allowedPurposeIds) {
            true -> "1"
            else -> "0"
        }
    }

    // Character n stands for vendor n, so the string always has MAX_VENDOR_ID characters. Allowed
    // IDs outside that range are ignored.
    val vendorsConsents = (1..GlobalVendorListInfo.MAX_VENDOR_ID).joinToString(separator = "") {
        when (it in allowedVendorIds) {
            true -> "1"
            else -> "0"
        }
    }

    // All three values go in one edit so they are applied together.
    edit {
        putString(CONSENT_STRING, vendorConsent.toBase64String())
        putString(PARSED_PURPOSE_CONSENTS, purposesConsents)
        putString(PARSED_VENDOR_CONSENTS, vendorsConsents)
    }
}
