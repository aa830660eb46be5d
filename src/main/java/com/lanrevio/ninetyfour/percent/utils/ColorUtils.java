/*
 * Adjusts the brightness or alpha of a packed color by converting its red, green and blue bytes to
 * HSV and back.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.graphics.Color;

public class ColorUtils {
    public ColorUtils() {
    }


    /* COLOR BRIGHTNESS */
    public static int setColorMinusBrightness(int color, float minusBrightness) {
        // Only the low 24 bits are read, so any alpha in the input is dropped, and the
        // one-argument HSVToColor returns a fully opaque color.
        int redValue = (color >> 16) & 0xFF;
        int greenValue = (color >> 8) & 0xFF;
        int blueValue = (color >> 0) & 0xFF;
        float[] hsbvals = new float[3];
        Color.RGBToHSV(redValue, greenValue, blueValue, hsbvals);
        // Subtracts from the value component, which lies in 0 to 1; for example, 0.8 minus 0.3
        // gives 0.5.
        hsbvals[2] -= minusBrightness;
        return Color.HSVToColor(hsbvals);
    }

    public static int setColorBrightness(int color, float brightness) {
        int redValue = (color >> 16) & 0xFF;
        int greenValue = (color >> 8) & 0xFF;
        int blueValue = (color >> 0) & 0xFF;
        float[] hsbvals = new float[3];
        Color.RGBToHSV(redValue, greenValue, blueValue, hsbvals);
        hsbvals[2] = brightness;
        return Color.HSVToColor(hsbvals);
    }

    public static int setColorAlpha(int color, int alpha) {
        int redValue = (color >> 16) & 0xFF;
        int greenValue = (color >> 8) & 0xFF;
        int blueValue = (color >> 0) & 0xFF;
        float[] hsbvals = new float[3];
        Color.RGBToHSV(redValue, greenValue, blueValue, hsbvals);
        // alpha is given as 0 to 255 and replaces the input's alpha.
        return Color.HSVToColor(alpha, hsbvals);
    }

}
