/*
 * Extension functions that turn raw AppConfiguration fields into checked values. Durations are
 * parsed from numbers or strings with fallbacks, the country code is normalized, and custom
 * vendors get a "c:" prefix. Essential purposes are limited to declared custom purposes, and
 * notice deny settings come from explicit deny options or from older flags. Most functions only
 * read their receiver and may be called any number of times; custom() edits its vendors in place,
 * but a second call changes nothing more.
 */
package io.didomi.sdk.config.extension

import io.didomi.sdk.Vendor
import io.didomi.sdk.common.ColorHelper
import io.didomi.sdk.common.extension.sanitize
import io.didomi.sdk.common.extension.toSafeLong
import io.didomi.sdk.config.AppConfiguration
import io.didomi.sdk.purpose.PurposeCategory
import io.didomi.sdk.resources.DateHelper
import io.didomi.sdk.utils.TextHelper

import java.util.Date
import java.util.Locale

internal fun AppConfiguration.Notice.DenyOptions.button(): AppConfiguration.Notice.DenyOptions.ButtonFormat {
    return AppConfiguration.Notice.DenyOptions.ButtonFormat.fromString(buttonAsString)
}

/**
 * Accepts a Number, a String or anything else, falling back to 31622400 when the value is missing,
 * unparseable or not positive. For example, 3.7 becomes 3, "0" becomes 0 and then the default, and
 * "-5" becomes the default.
 */
internal fun AppConfiguration.App.consentDuration(): Long {
    val duration = consentDuration.let {
        when (it) {
            is Number -> it.toLong()
            is String -> it.toSafeLong(31622400L)
            else -> 31622400L
        }
    }.let {
        // Rejects zero and negative values as well as failed parses, so callers always get a
        // positive duration.
        if (it > 0) it else 31622400L
    }

    return duration
}

/**
 * Uppercases with the English locale so the result does not depend on the device locale, e.g. "fr"
 * gives "FR"; any value that TextHelper.isTwoLetters rejects gives "AA".
 */
internal fun AppConfiguration.App.countryCode(): String = if (TextHelper.isTwoLetters(country))
    country.uppercase(Locale.ENGLISH)
else
    "AA"

/**
 * Edits each vendor object in place and returns the same set. An id of "123" becomes "c:123" with
 * namespace "custom", while ids already starting with "c:" keep their id and namespace unchanged.
 */
internal fun AppConfiguration.App.Vendors.custom(): Set<Vendor> {
    custom.forEach { vendor ->
        if (!vendor.id.startsWith("c:")) {
            vendor.id = "c:" + vendor.id
            vendor.namespace = "custom"
        }
    }
    return custom
}

/**
 * Same parsing as consentDuration, but returns -1 instead of a default duration when the value is
 * missing, unparseable, zero or negative.
 */
internal fun AppConfiguration.App.deniedConsentDuration(): Long =
    deniedConsentDuration.let {
        when (it) {
            is Number -> it.toLong()
            is String -> it.toSafeLong(-1L)
            else -> -1L
        }
    }.let {
        if (it > 0) it else -1L
    }

/**
 * An explicit denyOptions button format wins. Otherwise the older flags apply: only an "optin"
 * notice with denyAsLink false gets a button, PRIMARY when denyAsPrimary is set and SECONDARY
 * otherwise, and every other case gives NONE.
 */
internal fun AppConfiguration.Notice.denyButton(): AppConfiguration.Notice.DenyOptions.ButtonFormat {
    val denyOptionsButtonFormat = denyOptions?.button()

    if (denyOptionsButtonFormat != null) {
        return denyOptionsButtonFormat
    }

    return if (type == "optin" && !denyAsLink) {
        if (denyAsPrimary) {
            AppConfiguration.Notice.DenyOptions.ButtonFormat.PRIMARY
        } else {
            AppConfiguration.Notice.DenyOptions.ButtonFormat.SECONDARY
        }
    } else {
        AppConfiguration.Notice.DenyOptions.ButtonFormat.NONE
    }
}

internal fun AppConfiguration.Notice.denyCross(): Boolean = denyOptions?.cross ?: false

/**
 * An explicit denyOptions.link value wins even when false; only when it is null does the older
 * denyAsLink flag apply, and then only for "optin" notices.
 */
internal fun AppConfiguration.Notice.denyLink(): Boolean = denyOptions?.link
    ?: (denyAsLink && type == "optin")

/**
 * Keeps the order of essentialPurposes and drops ids not declared as custom purposes; essential
 * [a, x] with custom ids {a, b} gives [a].
 */
internal fun AppConfiguration.App.essentialPurposes(): List<String> {
    val validCustomPurposeIds = customPurposes.map { it.id }.toSet()
    return essentialPurposes.filter { it in validCustomPurposeIds }
}

/**
 * Returns null for a null or blank string and for a parsed date that DateHelper does not report as
 * in the past, so a future cutoff has no effect.
 */
internal fun AppConfiguration.User.ignoreConsentBefore(): Date? {
    if (ignoreConsentBeforeAsString.isNullOrBlank()) {
        return null
    }

    val dateString = DateHelper.fromISOString(ignoreConsentBeforeAsString)
    if (!DateHelper.isDateInThePast(dateString)) {
        return null
    }

    return dateString
}

/**
 * Both the configured flag and canBeEnabled must be true.
 */
internal fun AppConfiguration.App.Vendors.IABVendors.isEnabled(): Boolean = enabled && canBeEnabled

internal fun AppConfiguration.Notice.position(): AppConfiguration.Notice.Position =
    AppConfiguration.Notice.Position.fromString(positionAsString)

internal fun AppConfiguration.Preferences.purposeCategories(): List<PurposeCategory> {
    return purposeCategories.sanitize()
}

/**
 * Exact match only; a configured version of 1 checked against 2 is false.
 */
internal fun AppConfiguration.App.Vendors.IABVendors.shouldUseVersion(version: Int): Boolean {
    return this.version == version
}

internal fun AppConfiguration.Theme.textOnColor() =
    ColorHelper.getOppositeColorString(color)

internal fun AppConfiguration.App.Vendors.IABVendors.PublisherRestriction.type():
    AppConfiguration.App.Vendors.IABVendors.PublisherRestriction.Type {
    return AppConfiguration.App.Vendors.IABVendors.PublisherRestriction.Type.fromString(restrictionType)
}
