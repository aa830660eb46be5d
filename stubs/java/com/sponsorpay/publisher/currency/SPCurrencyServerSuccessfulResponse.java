/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): the coins the virtual currency
 * server credited since the last request.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {

    private final double mDeltaOfCoins;

    public SPCurrencyServerSuccessfulResponse(double deltaOfCoins) {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
