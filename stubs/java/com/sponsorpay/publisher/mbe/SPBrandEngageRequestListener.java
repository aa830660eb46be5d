/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): the answer to a request for
 * Brand-Engage video offers.
 */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent intent);

    void onSPBrandEngageOffersNotAvailable();

    void onSPBrandEngageError(String message);
}
