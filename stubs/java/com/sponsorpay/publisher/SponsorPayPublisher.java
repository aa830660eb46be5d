/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served). With no offer server here, a
 * request for Brand-Engage videos answers that no offer is available, and the offer wall is a web
 * page intent for the wall's address.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {

    private SponsorPayPublisher() {
    }

    public static boolean getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener, SPCurrencyServerListener currencyListener) {
        listener.onSPBrandEngageOffersNotAvailable();
        return false;
    }

    public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://offerwall.example/?appid=" + SponsorPay.getAppId()));
    }
}
