/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): its start, which keeps the
 * credentials the publisher calls use.
 */
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {

    private static String sAppId;
    private static String sUserId;

    private SponsorPay() {
    }

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        sAppId = appId;
        sUserId = userId;
        return appId;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getUserId() {
        return sUserId;
    }
}
