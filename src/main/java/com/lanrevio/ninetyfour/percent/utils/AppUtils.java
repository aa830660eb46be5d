/*
 * Static helpers for the app's own version info, for checking whether another package is
 * installed, for picking a density label for campaign URLs and for resolving string resource ids
 * by name.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;

import java.lang.reflect.Field;

public class AppUtils {

    public static String getVersionNameApp(Context context) {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCodeApp(Context context) {
        int versionCode = 0;
        try {
            // Reads the package of the AppController instance rather than that of the given
            // context, and returns 0 if it is not found.
            versionCode = context.getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        // Any exception from the lookup, not only NameNotFoundException, counts as not installed.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static long getCurrentTimestampMillis() {
        return System.currentTimeMillis();
    }

    /* CAMPAIGN */
    public static String getDensityForUrlCampaign() {
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;
        String resolution;
        // Buckets by upper bound: a density of 1.0 gives "1x", 1.75 gives "1.5x", 2.625 gives "2x"
        // and 3.5 gives "3x".
        if (density < 1.5f) {
            resolution = "1x";
        } else if (density < 2f) {
            resolution = "1.5x";
        } else if (density < 3f) {
            resolution = "2x";
        } else {
            resolution = "3x";
        }
        return resolution;
    }

    /* GET RES BY STRING */
    public static int getIdStringIdentifier(String idString) {
        int idStringIdentifier = -1;
        try {
            // Reflects over the generated R.string constants, so idString must match the resource
            // name exactly, and -1 is returned when no such field exists.
            Field field = R.string.class.getField(idString);
            idStringIdentifier = field.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get ID string identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get ID string identifier: " + e);
        }
        return idStringIdentifier;
    }
}
