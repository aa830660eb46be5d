/*
 * Holds a verification status; body, purchases and flags are filled only for status 4.
 */
package com.lanrevio.ninetyfour.percent.inapp

class VerifyPurchaseResponseWrapper(
    val status: Int,
    val body: String? = null,
    val purchases: Map<String, Purchase>? = null,
    val isManaged: Boolean = false,
    val isRestore: Boolean = false
)
