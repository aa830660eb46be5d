/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): the answer of the virtual
 * currency server.
 */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
}
