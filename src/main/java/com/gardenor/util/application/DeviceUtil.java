package com.gardenor.util.application;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Utility class to help get some information from the device.
 */
public final class DeviceUtil {

    /* **********************************************************************
     * CONSTANTS
     ***********************************************************************/
    private static final List<String> EMULATOR_PRODUCTS = Arrays.asList(
            "sdk",
            "google_sdk",
            "vbox86p",
            "vbox86tp"
    );

    /* **********************************************************************
     * CONSTRUCTORS
     ***********************************************************************/
    private DeviceUtil() {
        // Can't touch this
    }

    /* **********************************************************************
     * METHODS
     ***********************************************************************/
    /**
     * Determines if the user is using an emulator or not.
     *
     * @return true if using a simulator and false otherwise.
     */
    public static boolean isEmulator() {
        String fingerPrint = Build.FINGERPRINT;
        // Heuristic on build properties: any single marker returns true, so false only means none
        // was found. The brand and device test needs both to start with "generic". PRODUCT must
        // equal a list entry exactly. Substring checks on MODEL and MANUFACTURER are
        // case-sensitive.
        return fingerPrint.startsWith("generic")
                || fingerPrint.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || EMULATOR_PRODUCTS.contains(Build.PRODUCT);
    }
}
