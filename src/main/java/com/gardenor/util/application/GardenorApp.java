/*
 * Describes one app from a catalog defined in resources and offers ways to check, launch or open
 * its store page. Most instance methods pass the package name to AppsUtil. Listing reads
 * R.array.all_apps, whose entries are references to typed arrays holding the name, package name,
 * icon resource and an optional tracked store URL at indices 0 to 3. For lookups by package name,
 * Listing caches a table of package names whose indices match all_apps, then builds the app from
 * the matching entry.
 */
package com.gardenor.util.application;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.gardenor.util.R;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.List;

public class GardenorApp {

    private String name;
    private String packageName;
    private int iconResId;
    /**
     * May be null. The constructor stores the value as given, including an empty string, while
     * setTrackedStoreUrl turns an empty string into null.
     */
    private String trackedUrl;

    protected GardenorApp() {

    }

    public GardenorApp(String name, String packageName, int iconResId, String trackedUrl) {
        this.name = name;
        this.packageName = packageName;
        this.iconResId = iconResId;
        this.trackedUrl = trackedUrl;
    }

    public int getIconId() {
        return iconResId;
    }

    protected void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTrackedStoreUrl() {
        return this.trackedUrl;
    }

    protected void setTrackedStoreUrl(String trackedUrl) {
        this.trackedUrl = TextUtils.isEmpty(trackedUrl) ? null : trackedUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(iconResId);
    }

    public boolean isInstalled(Context context) {
        return AppsUtil.isAppInstalled(context, getPackageName());
    }

    public boolean isRunning(Context context) {
        return AppsUtil.isAppRunning(context, getPackageName());
    }

    public boolean launch(Context context) {
        return AppsUtil.launchApp(context, getPackageName());
    }

    public void launchPlayStore(Context context, AppsUtil.CampaignParameters params) {
        AppsUtil.launchPlayStore(context, getPackageName(), params);
    }

    public void launchPlayStore(Context context) {
        AppsUtil.launchPlayStore(context, getPackageName());
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so an empty URL passed to the
     * constructor still falls back to the plain store page. On the tracked branch the campaign
     * params are not used.
     */
    public void launchTrackedPlayStore(Context context, AppsUtil.CampaignParameters params) {
        if (TextUtils.isEmpty(getTrackedStoreUrl())) {
            launchPlayStore(context, params);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getTrackedStoreUrl()));
            context.startActivity(intent);
        }
    }

    public void launchTrackedPlayStore(Context context) {
        if (TextUtils.isEmpty(getTrackedStoreUrl())) {
            launchPlayStore(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getTrackedStoreUrl()));
            context.startActivity(intent);
        }
    }

    /**
     * Static helpers that build GardenorApp instances from the all_apps resource catalog.
     */
    public static class Listing {

        /**
         * Package names in all_apps order, so index i here refers to all_apps entry i. Filled on
         * first use and kept for the life of the process.
         */
        private static String[] sPackageNames;

        public static List<GardenorApp> getGardenorApps(Context context) {
            // A null context yields null, not an empty list.
            if (context == null) {
                return null;
            }

            TypedArray applicationResources = context.getResources().obtainTypedArray(R.array.all_apps);


            List<GardenorApp> apps = new ArrayList<>(applicationResources.length());
            for (int i = 0; i < applicationResources.length(); i++) {

                // getResourceId returns 0 for an entry that is not a resource reference, and
                // createGardenorApp returns null for ids of 0 or less, so such entries are
                // skipped.
                GardenorApp app = createGardenorApp(context, applicationResources.getResourceId(i, 0));
                if (app != null) {
                    apps.add(app);
                }
            }
            // The TypedArray must not be used after recycle, so every entry is read before this
            // line.
            applicationResources.recycle();

            return apps;
        }

        protected static GardenorApp createGardenorApp(Context context, int id) {
            // Ids of 0 or less come from getResourceId's default of 0 and are rejected here.
            if (context != null && id > 0) {
                TypedArray r = context.getResources().obtainTypedArray(id);

                String name = r.getString(0);
                String packageName = r.getString(1);
                int iconId = r.getResourceId(2, 0);
                // A three-item entry (name, package, icon) gets a null tracked URL, while a
                // four-item entry supplies the URL from index 3.
                String trackedUrl = (r.length() >= 4) ? r.getString(3) : null;

                // All values have already been copied out, so recycling before building the app is
                // fine.
                r.recycle();

                GardenorApp app = new GardenorApp(name, packageName, iconId, trackedUrl);
                return app;
            }
            return null;
        }

        /**
         * Synchronized so that concurrent first calls build the table only once. Later calls
         * return the cached array even if given a different context.
         */
        private static synchronized String[] getPackageNames(Context context) {
            if (sPackageNames == null) {
                // get package names table
                Resources rs = context.getResources();
                TypedArray applications = rs.obtainTypedArray(R.array.all_apps);
                sPackageNames = new String[applications.length()];
                for (int i = 0; i < applications.length(); i++) {
                    TypedArray app = rs.obtainTypedArray(applications.getResourceId(i, 0));
                    // Index 1 of each app's typed array is the package name, the same slot that
                    // createGardenorApp reads.
                    sPackageNames[i] = app.getString(1);
                    app.recycle();
                }
                applications.recycle();
            }
            return sPackageNames;
        }

        public static GardenorApp getGardenorApp(Context context, String packageName) {
            if (context == null || TextUtils.isEmpty(packageName)) {
                return null;
            }

            // get package names table
            String[] packageNames = getPackageNames(context);

            // find the index
            int index = IterUtil.indexOf(packageNames, packageName);
            // A negative index means the package is not in the catalog.
            if (index < 0) {
                return null;
            }

            // create the app from the array index
            Resources rs = context.getResources();
            TypedArray applications = rs.obtainTypedArray(R.array.all_apps);
            // Works because the cached table and all_apps share the same order. For example, a
            // package found at index 2 maps to all_apps entry 2.
            int id = applications.getResourceId(index, 0);
            applications.recycle();

            return createGardenorApp(context, id);
        }
    }
}
