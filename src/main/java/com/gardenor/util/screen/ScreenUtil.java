/*
 * Static Java entry points that pass each call unchanged to the Kotlin screen helpers in ScreenKt
 * and return their results as they are.
 */
package com.gardenor.util.screen;

import android.content.Context;

import com.gardenor.kutil.screen.ScreenKt;

/**
 * Static access to the screen measures of {@code com.gardenor.kutil.screen}.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return ScreenKt.getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenKt.getStatusBarHeight(context);
    }

    public static int getDensityType(Context context) {
        return ScreenKt.getDensityType(context);
    }
}
