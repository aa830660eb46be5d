/*
 * Stand-in for the SponsorPay (Fyber) SDK (retired and not served): its log switch.
 */
package com.sponsorpay.utils;

public class SponsorPayLogger {

    private static boolean sLogging;

    private SponsorPayLogger() {
    }

    public static boolean enableLogging(boolean enable) {
        sLogging = enable;
        return sLogging;
    }

    public static boolean isLogging() {
        return sLogging;
    }
}
