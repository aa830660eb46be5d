/*
 * Builds a per-Context table of integer values keyed by the dimenKey constants, choosing one of
 * three fixed tables by the display's shorter side in dp. The private constructor reads the
 * display metrics, classifies the screen and calls one apply method, which fills the
 * SparseIntArray. get then only reads from it. Some entries pass through DimenHelper.dpToPx and
 * become pixels for this device; the rest are stored as plain numbers. The keys are static and
 * shared by every instance, while each instance owns its own values.
 */
package com.my.target;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class ScreenSizeConfig {

    /**
     * Static initializers run in textual order, so this counter is set before any key constant
     * below reads it through nextKey.
     */
    private static int keyCounter = 0;

    /**
     * Written only during construction; no member writes to it afterwards, so get returns the same
     * values for the instance's lifetime.
     */
    @NonNull
    private final SparseIntArray values = new SparseIntArray();

    /**
     * Each key takes the next counter value, so dimenKey1 is 0 and dimenKey61 is 60. Inserting or
     * moving a declaration renumbers the keys after it, so callers must use the constants and
     * never the raw numbers.
     */
    public static final int dimenKey1 = nextKey();
    public static final int dimenKey2 = nextKey();

    public static final int dimenKey3 = nextKey();
    public static final int dimenKey4 = nextKey();
    public static final int dimenKey5 = nextKey();

    public static final int dimenKey6 = nextKey();
    public static final int dimenKey7 = nextKey();
    public static final int dimenKey8 = nextKey();

    public static final int dimenKey9 = nextKey();
    public static final int dimenKey10 = nextKey();

    public static final int dimenKey11 = nextKey();
    public static final int dimenKey12 = nextKey();

    public static final int dimenKey13 = nextKey();
    public static final int dimenKey14 = nextKey();
    public static final int dimenKey15 = nextKey();

    public static final int dimenKey16 = nextKey();
    public static final int dimenKey17 = nextKey();
    public static final int dimenKey18 = nextKey();
    public static final int dimenKey19 = nextKey();

    public static final int dimenKey20 = nextKey();
    public static final int dimenKey21 = nextKey();
    public static final int dimenKey22 = nextKey();
    public static final int dimenKey23 = nextKey();
    public static final int dimenKey24 = nextKey();
    public static final int dimenKey25 = nextKey();
    public static final int dimenKey26 = nextKey();
    public static final int dimenKey27 = nextKey();
    public static final int dimenKey28 = nextKey();

    public static final int dimenKey29 = nextKey();
    public static final int dimenKey30 = nextKey();
    public static final int dimenKey31 = nextKey();
    public static final int dimenKey32 = nextKey();

    public static final int dimenKey33 = nextKey();
    public static final int dimenKey34 = nextKey();
    public static final int dimenKey35 = nextKey();

    public static final int dimenKey36 = nextKey();
    public static final int dimenKey37 = nextKey();
    public static final int dimenKey38 = nextKey();
    public static final int dimenKey39 = nextKey();
    public static final int dimenKey40 = nextKey();
    public static final int dimenKey41 = nextKey();

    public static final int dimenKey42 = nextKey();
    public static final int dimenKey43 = nextKey();
    public static final int dimenKey44 = nextKey();
    public static final int dimenKey45 = nextKey();
    public static final int dimenKey46 = nextKey();
    public static final int dimenKey47 = nextKey();
    public static final int dimenKey48 = nextKey();
    public static final int dimenKey49 = nextKey();
    public static final int dimenKey50 = nextKey();

    public static final int dimenKey51 = nextKey();
    public static final int dimenKey52 = nextKey();
    public static final int dimenKey53 = nextKey();
    public static final int dimenKey54 = nextKey();
    public static final int dimenKey55 = nextKey();
    public static final int dimenKey56 = nextKey();
    public static final int dimenKey57 = nextKey();
    public static final int dimenKey58 = nextKey();
    public static final int dimenKey59 = nextKey();
    public static final int dimenKey60 = nextKey();
    public static final int dimenKey61 = nextKey();

    /**
     * Every call reads the display again and builds a new table; nothing is cached between calls.
     */
    @NonNull
    public static ScreenSizeConfig create(@NonNull Context context) {
        return new ScreenSizeConfig(context);
    }

    /**
     * SparseIntArray.get returns 0 for a key that was never put. Each apply method writes all 61
     * keys, so 0 comes back for a listed key only when its table holds 0.
     */
    public int get(int key) {
        return values.get(key);
    }

    private ScreenSizeConfig(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        DimenHelper dimenHelper = DimenHelper.from(context);

        // Without a window manager there are no metrics to read, so the small table is used as the
        // fallback.
        if (windowManager == null) {
            applySmallLayout(dimenHelper);
            return;
        }

        Display display = windowManager.getDefaultDisplay();
        // From API 17, getRealMetrics reports the full display size including system decoration
        // areas; older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        float density = metrics.density;
        // Dividing pixels by density gives dp, and taking the minimum makes the result independent
        // of orientation. Example: 1080x2340 at density 2.75 is about 392.7 x 850.9 dp, so the
        // shorter side is 392.7.
        float shorterDimension = Math.min(displayWidth / density, displayHeight / density);

        // Both bounds are inclusive. Examples: 1600x2560 at density 2.0 gives 800, so large;
        // 1200x1920 at 2.0 gives exactly 600, so medium; the 392.7 case above falls to small.
        if (shorterDimension >= 720.0f) {
            applyLargeLayout(dimenHelper);
        } else if (shorterDimension >= 600.0f) {
            applyMediumLayout(dimenHelper);
        } else {
            applySmallLayout(dimenHelper);
        }
    }

    /**
     * Each key is put once per table, so the order of puts (for example dimenKey32 before
     * dimenKey31) has no effect.
     */
    private void applyMediumLayout(@NonNull DimenHelper dimenHelper) {
        values.put(dimenKey1, dimenHelper.dpToPx(200));
        values.put(dimenKey2, dimenHelper.dpToPx(1));

        values.put(dimenKey3, dimenHelper.dpToPx(4));
        // Values written without dpToPx are kept as given and not scaled by density.
        values.put(dimenKey4, 1);
        values.put(dimenKey5, 24);

        values.put(dimenKey6, dimenHelper.dpToPx(32));
        values.put(dimenKey7, dimenHelper.dpToPx(6));
        values.put(dimenKey8, dimenHelper.dpToPx(2));

        values.put(dimenKey9, dimenHelper.dpToPx(72));
        values.put(dimenKey10, dimenHelper.dpToPx(64));

        values.put(dimenKey11, dimenHelper.dpToPx(6));
        values.put(dimenKey12, dimenHelper.dpToPx(64));

        values.put(dimenKey13, dimenHelper.dpToPx(36));
        values.put(dimenKey14, dimenHelper.dpToPx(8));
        values.put(dimenKey15, dimenHelper.dpToPx(64));

        values.put(dimenKey16, dimenHelper.dpToPx(64));
        values.put(dimenKey17, dimenHelper.dpToPx(40));
        values.put(dimenKey18, dimenHelper.dpToPx(56));
        // This raw value is 36 here, 40 in the large table and 22 in the small one.
        values.put(dimenKey19, 36);

        values.put(dimenKey20, 3);
        values.put(dimenKey21, 32);
        values.put(dimenKey22, 4);
        values.put(dimenKey23, 10);
        values.put(dimenKey24, 1);
        values.put(dimenKey25, 48);
        values.put(dimenKey26, 1);
        values.put(dimenKey27, dimenHelper.dpToPx(6));
        values.put(dimenKey28, dimenHelper.dpToPx(2));

        values.put(dimenKey29, 2);
        values.put(dimenKey30, dimenHelper.dpToPx(3));
        // dimenKey32 is 10 here, 16 in the large table and 12 in the small one.
        values.put(dimenKey32, 10);
        values.put(dimenKey31, 1);
        values.put(dimenKey33, dimenHelper.dpToPx(10));
        values.put(dimenKey34, 2);
        values.put(dimenKey35, 2);

        // 48 dp here, against 64 dp in the large table and 34 dp in the small one.
        values.put(dimenKey41, dimenHelper.dpToPx(48));
        values.put(dimenKey36, dimenHelper.dpToPx(72));
        values.put(dimenKey37, dimenHelper.dpToPx(96));
        values.put(dimenKey38, dimenHelper.dpToPx(16));
        values.put(dimenKey39, dimenHelper.dpToPx(8));
        values.put(dimenKey40, dimenHelper.dpToPx(100));
        values.put(dimenKey42, 1);
        values.put(dimenKey52, 2);
        values.put(dimenKey53, 1);

        values.put(dimenKey45, 24);
        values.put(dimenKey46, 4);
        values.put(dimenKey47, 8);

        values.put(dimenKey48, 24);
        // dimenKey49 is 256 dp in both the medium and large tables and 128 dp in the small one.
        values.put(dimenKey49, dimenHelper.dpToPx(256));
        values.put(dimenKey50, 28);
        values.put(dimenKey51, 36);
        values.put(dimenKey43, 24);
        values.put(dimenKey44, 26);
        values.put(dimenKey57, 28);
        values.put(dimenKey58, 22);
        values.put(dimenKey59, 22);
        values.put(dimenKey54, dimenHelper.dpToPx(16));
        values.put(dimenKey55, dimenHelper.dpToPx(48));
        values.put(dimenKey56, dimenHelper.dpToPx(8));
        // dimenKey60 grows with the tier: 100 dp small, 200 dp medium, 300 dp large.
        values.put(dimenKey60, dimenHelper.dpToPx(200));
        values.put(dimenKey61, dimenHelper.dpToPx(10));
    }

    /**
     * Shares most entries with the medium table but raises several, for example keys 11 to 13
     * become 12, 88 and 48 dp instead of 6, 64 and 36 dp.
     */
    private void applyLargeLayout(@NonNull DimenHelper dimenHelper) {
        values.put(dimenKey1, dimenHelper.dpToPx(200));
        values.put(dimenKey2, dimenHelper.dpToPx(1));

        values.put(dimenKey3, dimenHelper.dpToPx(4));
        values.put(dimenKey4, 1);
        values.put(dimenKey5, 24);

        values.put(dimenKey6, dimenHelper.dpToPx(32));
        values.put(dimenKey7, dimenHelper.dpToPx(6));
        values.put(dimenKey8, dimenHelper.dpToPx(2));

        values.put(dimenKey9, dimenHelper.dpToPx(72));
        values.put(dimenKey10, dimenHelper.dpToPx(64));

        values.put(dimenKey11, dimenHelper.dpToPx(12));
        values.put(dimenKey12, dimenHelper.dpToPx(88));

        values.put(dimenKey13, dimenHelper.dpToPx(48));
        values.put(dimenKey14, dimenHelper.dpToPx(8));
        values.put(dimenKey15, dimenHelper.dpToPx(64));

        values.put(dimenKey16, dimenHelper.dpToPx(64));
        values.put(dimenKey17, dimenHelper.dpToPx(40));
        values.put(dimenKey18, dimenHelper.dpToPx(56));
        values.put(dimenKey19, 40);

        values.put(dimenKey20, 3);
        values.put(dimenKey21, 32);
        values.put(dimenKey22, 4);
        values.put(dimenKey23, 10);
        values.put(dimenKey24, 1);
        values.put(dimenKey25, 48);
        values.put(dimenKey26, 1);
        values.put(dimenKey27, dimenHelper.dpToPx(6));
        values.put(dimenKey28, dimenHelper.dpToPx(2));

        values.put(dimenKey29, 2);
        values.put(dimenKey30, dimenHelper.dpToPx(3));
        values.put(dimenKey32, 16);
        values.put(dimenKey31, 1);
        values.put(dimenKey33, dimenHelper.dpToPx(10));
        values.put(dimenKey34, 2);
        values.put(dimenKey35, 2);

        values.put(dimenKey41, dimenHelper.dpToPx(64));
        values.put(dimenKey36, dimenHelper.dpToPx(84));
        values.put(dimenKey37, dimenHelper.dpToPx(128));
        values.put(dimenKey38, dimenHelper.dpToPx(16));
        values.put(dimenKey39, dimenHelper.dpToPx(8));
        values.put(dimenKey40, dimenHelper.dpToPx(100));
        values.put(dimenKey42, 1);
        // dimenKey52 is 4 here, 2 in medium and 3 in small, so values do not rise steadily with
        // screen size.
        values.put(dimenKey52, 4);
        values.put(dimenKey53, 1);

        values.put(dimenKey43, 36);
        values.put(dimenKey45, 24);
        values.put(dimenKey46, 4);
        values.put(dimenKey47, 8);
        values.put(dimenKey48, 24);
        values.put(dimenKey49, dimenHelper.dpToPx(256));
        values.put(dimenKey50, 28);
        values.put(dimenKey51, 48);
        values.put(dimenKey44, 32);
        values.put(dimenKey57, 28);
        values.put(dimenKey58, 24);
        // dimenKey59 is 30 here, 22 in medium and 20 in small.
        values.put(dimenKey59, 30);
        values.put(dimenKey54, dimenHelper.dpToPx(16));
        values.put(dimenKey55, dimenHelper.dpToPx(48));
        values.put(dimenKey56, dimenHelper.dpToPx(8));
        values.put(dimenKey60, dimenHelper.dpToPx(300));
        values.put(dimenKey61, dimenHelper.dpToPx(10));
    }

    /**
     * Used both for screens under 600 dp and when no window manager is available.
     */
    private void applySmallLayout(@NonNull DimenHelper dimenHelper) {
        values.put(dimenKey1, dimenHelper.dpToPx(200));
        values.put(dimenKey2, dimenHelper.dpToPx(1));

        values.put(dimenKey3, dimenHelper.dpToPx(4));
        values.put(dimenKey4, 1);
        // 18 here, against 24 in the medium and large tables.
        values.put(dimenKey5, 18);

        values.put(dimenKey6, dimenHelper.dpToPx(16));
        values.put(dimenKey7, dimenHelper.dpToPx(6));
        values.put(dimenKey8, dimenHelper.dpToPx(2));

        values.put(dimenKey9, dimenHelper.dpToPx(64));
        values.put(dimenKey10, dimenHelper.dpToPx(48));

        values.put(dimenKey11, dimenHelper.dpToPx(6));
        values.put(dimenKey12, dimenHelper.dpToPx(44));

        values.put(dimenKey13, dimenHelper.dpToPx(24));
        values.put(dimenKey14, dimenHelper.dpToPx(8));
        values.put(dimenKey15, dimenHelper.dpToPx(40));

        // Keys 16 to 18 are 16, 20 and 28 dp here, against 64, 40 and 56 dp in the larger tables.
        values.put(dimenKey16, dimenHelper.dpToPx(16));
        values.put(dimenKey17, dimenHelper.dpToPx(20));
        values.put(dimenKey18, dimenHelper.dpToPx(28));
        values.put(dimenKey19, 22);

        values.put(dimenKey20, 2);
        values.put(dimenKey21, 16);
        values.put(dimenKey22, 3);
        values.put(dimenKey23, 10);
        values.put(dimenKey24, 1);
        values.put(dimenKey25, 24);
        values.put(dimenKey26, 1);
        values.put(dimenKey27, dimenHelper.dpToPx(6));
        values.put(dimenKey28, dimenHelper.dpToPx(2));

        values.put(dimenKey29, 1);
        values.put(dimenKey30, dimenHelper.dpToPx(3));
        values.put(dimenKey32, 12);
        values.put(dimenKey31, 1);
        values.put(dimenKey33, dimenHelper.dpToPx(10));
        values.put(dimenKey34, 2);
        values.put(dimenKey35, 2);

        values.put(dimenKey36, dimenHelper.dpToPx(42));
        values.put(dimenKey37, dimenHelper.dpToPx(64));
        values.put(dimenKey38, dimenHelper.dpToPx(12));
        // 2 dp here, against 8 dp in the medium and large tables.
        values.put(dimenKey39, dimenHelper.dpToPx(2));
        values.put(dimenKey40, dimenHelper.dpToPx(100));
        values.put(dimenKey41, dimenHelper.dpToPx(34));

        // dimenKey42 is 2 here but 1 in both larger tables, one of the few values higher on small
        // screens.
        values.put(dimenKey42, 2);
        values.put(dimenKey52, 3);
        values.put(dimenKey53, 1);

        values.put(dimenKey43, 18);
        values.put(dimenKey45, 12);
        values.put(dimenKey46, 2);
        values.put(dimenKey47, 8);
        values.put(dimenKey48, 12);
        values.put(dimenKey49, dimenHelper.dpToPx(128));
        values.put(dimenKey50, 14);
        values.put(dimenKey51, 26);
        values.put(dimenKey44, 18);
        values.put(dimenKey57, 20);
        values.put(dimenKey58, 16);
        values.put(dimenKey59, 20);
        // Keys 54 to 56 are 4, 8 and 2 dp here, against 16, 48 and 8 dp in the larger tables.
        values.put(dimenKey54, dimenHelper.dpToPx(4));
        values.put(dimenKey55, dimenHelper.dpToPx(8));
        values.put(dimenKey56, dimenHelper.dpToPx(2));
        values.put(dimenKey60, dimenHelper.dpToPx(100));
        // dimenKey61 is 10 dp in all three tables, as are dimenKey1 at 200 dp and dimenKey40 at
        // 100 dp.
        values.put(dimenKey61, dimenHelper.dpToPx(10));
    }

    /**
     * Post-increment returns the current count and then advances it. Because it is only called
     * from the static field initializers, it runs once per key during class initialization.
     */
    private static int nextKey() {
        return keyCounter++;
    }
}
