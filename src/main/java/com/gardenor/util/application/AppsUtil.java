package com.gardenor.util.application;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.gardenor.util.compat.CompatUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Utility class to help interact with applications.
 */
public final class AppsUtil {

    /* **********************************************************************
     * PRIVATE CONSTANTS
     ***********************************************************************/
    private static final String TAG = "AppsUtil";

    /**
     * Holds the version code seen at the last start check; -1 when absent.
     */
    private static final String LAST_APP_VERSION = "last_app_version";

    private static final String REFERRER_PARAM = "referrer";
    private static final String PACKAGE_NAME_PARAM = "id";

    private static final Uri MARKET_URI = Uri.parse("market://details");
    private static final Uri MARKET_WEB_URI = Uri.parse("https://play.google.com/store/apps/details");

    // cached result of the first start check
    private static int APP_START = AppStart.UNKNOWN;

    /**
     * AppStart determine the type of app start.
     * We mostly can make a difference between the first time the app ever starts
     * and the first time the current version starts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppStart {
        /**
         * Unknown at the moment (due to a call not in the right order for example).
         */
        int UNKNOWN = -1;
        /**
         * First time the application starts.
         */
        int FIRST_TIME = 0;
        /**
         * First time that this version started.
         */
        int FIRST_TIME_VERSION = 1;
        /**
         * Normal start of the application.
         */
        int NORMAL = 2;
    }


    public static class CampaignParameters {
        private String mSource;
        private String mMedium;
        private String mContent;
        private String mCampaign;


        public CampaignParameters(String source, String medium, String content, String campaign) {
            mSource = source;
            mMedium = medium;
            mContent = content;
            mCampaign = campaign;
        }


        /**
         * Adds only non-empty fields, each URL-encoded, joined by '&'. Example: source "news" and
         * campaign "spring sale" give "utm_source=news&utm_campaign=spring+sale". All empty gives
         * "". UTF-8 is always supported, so the null branch is not reached in practice.
         */
        public String toParams() {
            try {
                List<String> sb = new ArrayList<>();
                if (!TextUtils.isEmpty(mSource)) {
                    sb.add("utm_source=" + URLEncoder.encode(mSource, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mMedium)) {
                    sb.add("utm_medium=" + URLEncoder.encode(mMedium, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mContent)) {
                    sb.add("utm_content=" + URLEncoder.encode(mContent, "UTF-8"));
                }
                if (!TextUtils.isEmpty(mCampaign)) {
                    sb.add("utm_campaign=" + URLEncoder.encode(mCampaign, "UTF-8"));
                }
                return TextUtils.join("&", sb);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }


        /**
         * Fields never set stay null and toParams leaves them out.
         */
        public static class Builder {
            private String mSource;
            private String mMedium;
            private String mContent;
            private String mCampaign;


            public Builder source(String source) {
                mSource = source;
                return this;
            }


            public Builder medium(String medium) {
                mMedium = medium;
                return this;
            }


            public Builder content(String content) {
                mContent = content;
                return this;
            }


            public Builder campaign(String campaign) {
                mCampaign = campaign;
                return this;
            }


            public CampaignParameters build() {
                return new CampaignParameters(mSource, mMedium, mContent, mCampaign);
            }
        }
    }


    /* **********************************************************************
     * CONSTRUCTORS
     ***********************************************************************/
    private AppsUtil() {
        // Can't touch this ! Can't touch this !
    }

    /* **********************************************************************
     * PUBLIC METHODS
     ***********************************************************************/
    /**
     * Allows to know whether an application is installed or not.
     *
     * @param packageName the name of the application's package (query will be canceled if <code>null</code>).
     * @return <code>true</code> when the given app is installed, <code>false</code> otherwise.
     */
    public static boolean isAppInstalled(final Context context, final String packageName) {

        boolean installed = false;

        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        return installed;
    }

    /**
     * Allows to launch an application.
     *
     * @param packageName the name of the application's package (launching will be canceled if <code>null</code>).
     * @return <code>true</code> when the app was successfully launched, <code>false</code> otherwise.
     */
    public static boolean launchApp(final Context context, final String packageName) {

        boolean launched = false;

        if (context != null && packageName != null) {

            // Null when the package is absent or has no launcher activity; then nothing starts and
            // false is returned.
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null) {
                try {
                    context.startActivity(intent);
                    launched = true;
                } catch (ActivityNotFoundException e) {
                    launched = false;
                }
            }
        }

        return launched;
    }

    /**
     * Launch the Play Store and go to the specified package.
     *
     * @param context     the context needed to interact with the system
     * @param packageName the package name (must not be null)
     */
    public static void launchPlayStore(Context context, String packageName) {
        launchPlayStore(context, packageName, null);
    }

    /**
     * Tries the store app scheme first. If no activity handles it, the web page is used. If that
     * also fails, ActivityNotFoundException reaches the caller.
     */
    public static void launchPlayStore(Context context, String packageName, CampaignParameters parameters) {
        try {
            launchPlayStore(context, packageName, parameters, MARKET_URI);
        } catch (ActivityNotFoundException e) {
            launchPlayStore(context, packageName, parameters, MARKET_WEB_URI);
        }
    }

    private static void launchPlayStore(Context context, String packageName, CampaignParameters parameters, Uri uri) {
        // The referrer value is encoded again by appendQueryParameter, so '=' and '&' inside it
        // travel as %3D and %26. An empty toParams result still adds an empty referrer.
        Uri.Builder builder = uri.buildUpon().appendQueryParameter(PACKAGE_NAME_PARAM, packageName);
        if (parameters != null) {
            String params = parameters.toParams();
            if (params != null) {
                builder.appendQueryParameter(REFERRER_PARAM, params);
            }
        }
        Uri url = builder.build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, url));
    }

    /**
     * Allows to know whether the application currently running is one of your apps or not.
     *
     * @param context     the context needed to interact with the system
     * @param packageName the name of the application's package (must not be null)
     * @return <code>true</code> when the given app is currently running, <code>false</code> otherwise.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {
        // Only compares with this app's own package name; it does not look at other processes.
        return context != null && packageName != null && context.getPackageName().equals(packageName);
    }

    /**
     * Retrieves the {@link PackageInfo} item of the app.
     *
     * @return the {@link PackageInfo} for this app
     */
    public static PackageInfo getPackageInfo(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers then get versionName null and versionCode 0.
            return new PackageInfo();
        }
    }

    /**
     * Check if the specified {@link Intent} is either known by the system to be <em>safely</em> able to be performed or if it is already known to be performable.
     *
     * @param context the context needed to interact with the system
     * @param intent  the intent to check (may be {@code null}, which will return false)
     * @return {@code true} if the {@link Intent} can be performed, {@code false} otherwise.
     * @see IntentUtil#isIntentAvailable(Context, Intent)
     */
    public static boolean canBeOpened(Context context, Intent intent) {
        return intent != null && IntentUtil.isIntentAvailable(context, intent);
    }

    /**
     * Allows to know if the application declared a specific {@link Manifest.permission permission}.
     *
     * @param context    the context needed to interact with the system (must not be null)
     * @param permission the permission to check the presence of (@see Manifest.permission)
     * @return {@code true} if the app has declared the given {@link Manifest.permission permission}
     */
    public static boolean declaresPermission(Context context, String permission) {

        // Checks only what the manifest requests, not whether the permission was granted. The
        // match is an exact string comparison.
        boolean declares = false;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] requestedPermissions = info.requestedPermissions;

            if (requestedPermissions != null) {
                for (String existingPermission : requestedPermissions) {
                    if (TextUtils.equals(existingPermission, permission)) {
                        declares = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            declares = false;
        }

        return declares;
    }

    /**
     * <p>
     * Allows to find the best cache directory for the application:
     * <ol>
     * <li>The last mounted external cache directory</li>
     * <li>An internal cache directory (if {@code fallbackToInternal} is true)</li>
     * </ol>
     * </p>
     *
     * @param fallbackToInternal whether the application's cache dir will be fallback'ed to if the external cache dirs were not available
     * @return the best cache directory or null if not available
     */
    public static File findBestCacheDir(final Context context, boolean fallbackToInternal) {
        /*
         On liste tous les dossiers de cache externe

         On ne garde que ceux correspondants à des stockages montes
         */
        File bestCacheDir = null;
        // Entries can be null for unavailable storage. The loop keeps the last mounted one, so a
        // later volume wins over the first. A directory whose check throws is logged and skipped.
        // The result is null when nothing qualifies and fallbackToInternal is false.
        final File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (cacheDirs != null) {
            for (final File cacheDir : cacheDirs) {
                if (cacheDir != null) {
                    try {
                        final String storageState = EnvironmentCompat.getStorageState(cacheDir);
                        if (Environment.MEDIA_MOUNTED.equals(storageState) && CompatUtil.getAvailableSpace(cacheDir) > Long.MIN_VALUE) {
                            bestCacheDir = cacheDir;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to analyze cache dir " + cacheDir.getName(), e);
                    }
                }
            }
        }

        if (bestCacheDir == null && fallbackToInternal) {
            bestCacheDir = context.getCacheDir();
        }
        return bestCacheDir;
    }

    /**
     * Allows to retrieve the application's name.
     *
     * @param context the context needed to interact with the system.
     * @return the application's name.
     */
    public static String getApplicationName(Context context) {
        // Expects the label to be a string resource; a literal label leaves labelRes at 0 and
        // getString fails.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Allows to retrieve the application's version name (e.g. "1.4.2").
     *
     * @param context the context needed to interact with the system.
     * @return the application's version name.
     */
    public static String getApplicationVersionName(final Context context) {
        return AppsUtil.getPackageInfo(context).versionName;
    }

    /**
     * Allows to retrieve the application's version code (e.g. 23).
     *
     * @param context the context needed to interact with the system.
     * @return the application's version code.
     */
    public static int getApplicationVersionCode(final Context context) {
        return AppsUtil.getPackageInfo(context).versionCode;
    }

    /**
     * Determine the application start state, which can be:
     * <ul>
     * <li><code>{@link AppStart#FIRST_TIME} ({@value AppStart#FIRST_TIME})</code> - This is the first time the application ever starts.</li>
     * <li><code>{@link AppStart#FIRST_TIME_VERSION} ({@value AppStart#FIRST_TIME_VERSION})</code> - This is the first start time of the current version.</li>
     * <li><code>{@link AppStart#NORMAL} ({@value AppStart#NORMAL})</code> - The application starts normally (it was already used).</li>
     * </ul>
     * Asking this method multiple times will always return the same result, which is the one found at the 1st call.
     *
     * @param context the context needed to interact with the system.
     * @return the application state.
     */
    @SuppressLint("WrongConstant")
    @AppStart
    public static int getAppStart(final Context context) {
        // The result must be cached: checkAppStart stores the current version at once, so a second
        // check in the same process would always see NORMAL.
        if (AppsUtil.APP_START == AppStart.UNKNOWN) {
            AppsUtil.APP_START = AppsUtil.checkAppStart(context);
        }

        return AppsUtil.APP_START;
    }

    public static boolean isFirstLaunch(final Context context) {
        return AppsUtil.getAppStart(context) == AppStart.FIRST_TIME;
    }

    /* **********************************************************************
     * PRIVATE METHODS
     ***********************************************************************/
    private static int checkAppStart(final Context context) {

        int lastVersion;
        int currentVersion;

        // we need to check if application is starting
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lastVersion = prefs.getInt(LAST_APP_VERSION, -1);

        currentVersion = AppsUtil.getApplicationVersionCode(context);
        final int appStart = AppsUtil.checkAppStart(context, currentVersion, lastVersion);

        // Saved only after the comparison, so it used the previous start's value. apply() writes
        // asynchronously.
        prefs.edit().putInt(LAST_APP_VERSION, currentVersion).apply();

        return appStart;
    }

    private static int checkAppStart(final Context context, final int currentVersion, final int savedLastVersion) {
        int appStart;
        // Check version with current version
        if (savedLastVersion == -1 && AppsUtil.isFirstInstall(context)) {
            appStart = AppStart.FIRST_TIME;
        } else if (savedLastVersion < currentVersion) {
            appStart = AppStart.FIRST_TIME_VERSION;
        } else {
            appStart = AppStart.NORMAL;
        }

        return appStart;
    }

    /**
     * Install and update times are equal until the first update. Returns false when package info
     * cannot be read.
     */
    public static boolean isFirstInstall(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime ==
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
