package com.gardenor.util.view;

import android.view.View;

import com.gardenor.kutil.view.ViewUtilKt;

/**
 * Static access to the view helpers of {@code com.gardenor.kutil.view}.
 */
public class ViewUtil {

    public static void setHeight(View view, int height) {
        ViewUtilKt.setHeight(view, height);
    }
}
