/*
 * Builds a referrer string from UTM fields, dropping nulls and keeping declaration order. For
 * example, source a and campaign c give utm_source=a&utm_campaign=c. Values are not URL-encoded
 * here.
 */
package com.gardenor.kutil.application

data class CampaignParameters(
    private val source: String? = null,
    private val medium: String? = null,
    private val content: String? = null,
    private val campaign: String? = null
) {
    fun toParams(): String = mapOf(
        "utm_source" to source,
        "utm_medium" to medium,
        "utm_content" to content,
        "utm_campaign" to campaign
    )
        .filterValues { it != null }
        .entries
        .joinToString("&", transform = { (key, value) -> "$key=$value" })
}
