/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): an error of the virtual
 * currency server.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {

    private final String mErrorMessage;

    public SPCurrencyServerErrorResponse(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
