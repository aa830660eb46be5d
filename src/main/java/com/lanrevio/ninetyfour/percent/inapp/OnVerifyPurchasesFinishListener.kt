/*
 * Receives a purchase verification result, delivered by VerifyPurchasesTask.execute through
 * postInMainThread.
 */
package com.lanrevio.ninetyfour.percent.inapp

interface OnVerifyPurchasesFinishListener {
    fun onVerifyPurchasesFinish(response: VerifyPurchaseResponseWrapper)
}
