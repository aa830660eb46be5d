/*
 * Manages launcher shortcuts through ShortcutManager. Each dynamic shortcut added here opens a URI
 * in an intent marked with EXTRA_FROM_APP_SHORTCUT and gets a numeric string id from a
 * process-wide counter. When the per-activity limit is reached, one existing dynamic shortcut is
 * removed to make room. Dynamic shortcuts with non-numeric ids are ranked ahead of the URI
 * shortcuts. The class also requests pinning of shortcuts and widgets and enables or disables
 * shortcuts by id, with each entry point checking the API level first.
 */
package com.gardenor.util.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.gardenor.util.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutsUtil {

    /**
     * Extra key that getDynamicShortcutIntent sets to true and isAppOpenedByShortcut reads back,
     * defaulting to false when the extra is absent.
     */
    public static final String EXTRA_FROM_APP_SHORTCUT = "android_app_shortcut";

    /**
     * Last numeric id handed out by getNextId. The value -1 means it has not yet been seeded from
     * the existing dynamic shortcuts.
     */
    public static int id = -1;

    public static boolean isAppOpenedByShortcut(Intent intent) {
        return intent.getBooleanExtra(EXTRA_FROM_APP_SHORTCUT, false);
    }

    public static Intent getDynamicShortcutIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.putExtra(EXTRA_FROM_APP_SHORTCUT, true);
        return intent;
    }

    public static void addDynamicShortcuts(Context context, Uri data, int iconId, String label) {
        // Icon.createWithResource needs API 23. The overload called next still does nothing below
        // API 25.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        addDynamicShortcuts(context, data, Icon.createWithResource(context, iconId), label);
    }


    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void addDynamicShortcuts(Context context, Uri data, Icon icon, String label) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || data == null)
            return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // If manifest shortcuts already take every slot, there is no room for a dynamic one, so
        // nothing is added.
        int manifestShortcutCount = shortcutManager.getManifestShortcuts().size();
        if (manifestShortcutCount >= shortcutManager.getMaxShortcutCountPerActivity()) {
            return;
        }

        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();

        // Only one dynamic shortcut is kept per URI: if any existing shortcut's intent already
        // carries the same data, the call does nothing.
        for (ShortcutInfo shortcut : shortcuts) {
            if (shortcut.getIntent() != null) {
                if (data.equals(shortcut.getIntent().getData())) {
                    return;
                }
            }
        }

        // The next id is taken before any eviction, so the counter advances even when the new
        // shortcut replaces an old one.
        Integer id = getNextId(context);

        // When the slots are full, the shortcut with the largest rank number (the lowest position)
        // is removed. For example, with a limit of 4, one manifest shortcut and three dynamic ones
        // give 1 + 3 >= 4, so one dynamic shortcut is dropped before the new one is added.
        if (manifestShortcutCount + shortcuts.size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
            Collections.sort(shortcuts, new Comparator<ShortcutInfo>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(ShortcutInfo o1, ShortcutInfo o2) {
                    return Integer.compare(o1.getRank(), o2.getRank());
                }
            });
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcuts.get(shortcuts.size() - 1).getId()));
        }

        if (TextUtils.isEmpty(label)) {
            // A null or empty label is replaced with the no_title string, because the builder
            // needs a short label.
            label = context.getString(R.string.no_title);
        }

        // The rank equals the number of non-numeric dynamic shortcuts, which places the new URI
        // shortcut directly after them.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, String.valueOf(id))
                .setShortLabel(label)
                .setLongLabel(label)
                .setRank(getHistoricAppShortcutRank(shortcutManager))
                .setIcon(icon)
                .setIntent(getDynamicShortcutIntent(data))
                .build()));
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static int getHistoricAppShortcutRank(ShortcutManager shortcutManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return -1;

        // 0 is the highest position
        int rank = 0;
        // count the dynamic shortcuts whose id is not numeric
        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
        for (ShortcutInfo shortcut : shortcuts) {
            if (!TextUtils.isDigitsOnly(shortcut.getId())) {
                rank++;
            }
        }
        // For example, dynamic ids "search", "settings" and "12" give a rank of 2.
        return rank;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void requestPinShortcut(Context context, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            // Only the id is set, so the request refers to a shortcut with that id that the
            // ShortcutManager already knows.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id).build();
            Intent intent = shortcutManager.createShortcutResultIntent(shortcutInfo);
            // The result intent is broadcast back as the success callback once the launcher pins
            // the shortcut.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static boolean requestPinAddWidget(Context context, Class provider) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return false;

        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName = new ComponentName(context, provider);
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            // No configuration extras or success callback are passed. The return value tells
            // whether the request was issued, not whether the widget was pinned.
            return appWidgetManager.requestPinAppWidget(componentName, null, null);
        }
        return false;
    }

    public static void setEnableShortcuts(Context context, boolean enableShortcut, String shortcutId) {
        // Wraps the single id so that both overloads share the same enable or disable path.
        setEnableShortcuts(context, enableShortcut, Collections.singletonList(shortcutId));
    }

    @SuppressLint("NewApi")
    public static void setEnableShortcuts(Context context, boolean enableShortcut, List<String> shortcutIds) {
        if (enableShortcut) {
            enableShortcuts(context, shortcutIds);
        } else {
            disableShortcuts(context, shortcutIds);
        }
    }

    @SuppressLint("NewApi")
    public static void disableShortcuts(Context context, List<String> shortcutIds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;
        // The API-level check sits here rather than in setEnableShortcuts, so both paths are
        // guarded at the call into ShortcutManager.
        context.getSystemService(ShortcutManager.class).disableShortcuts(shortcutIds);
    }

    @SuppressLint("NewApi")
    public static void enableShortcuts(Context context, List<String> shortcutIds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;
        context.getSystemService(ShortcutManager.class).enableShortcuts(shortcutIds);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static Integer getNextId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return null;

        // Seeding runs only while the counter is still -1. It finds the largest numeric id among
        // the current dynamic shortcuts and skips non-numeric ids through the ignored
        // NumberFormatException. If no shortcut has a numeric id, the counter stays at -1 and the
        // first id handed out is 0.
        if (id == -1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
            for (ShortcutInfo shortcut : shortcuts) {
                try {
                    Integer shortcutId = Integer.parseInt(shortcut.getId());
                    if (shortcutId > id) {
                        id = shortcutId;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int nextId = id;
        // At Integer.MAX_VALUE the method returns 0 instead of overflowing and leaves the stored
        // counter unchanged, so later calls also return 0. Otherwise the counter is incremented
        // and stored. For example, existing ids "3", "7" and "about" seed the counter to 7, so
        // this call returns 8 and stores 8.
        if (nextId == Integer.MAX_VALUE) {
            nextId = 0;
        } else {
            nextId++;
            id = nextId;
        }
        return nextId;
    }
}
