package com.gardenor.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.localytics.android.Localytics;
import com.gardenor.analytics.fp.FPFeature;
import com.gardenor.analytics.ga.GAFeature;
import com.gardenor.analytics.krux.KruxFeature;
import com.gardenor.analytics.loca.LocaFeature;
import com.gardenor.analytics.logging.AnalyticsLogging;
import com.gardenor.analytics.logging.Logging;

import java.util.Map;

/**
 * Analytics Manager is the central place to track. This class initialize and offer different tracking features. <br>
 * Features are obtained through the static builder methods, e.g. <code>TagManager.ga("GA-TRACKER-ID")</code>.
 */
public class TagManager {

    /**
     * Set by init and passed to the Krux SDK in addKruxId.
     */
    public static boolean DEBUG;
    private final Context mContext;
    private Map<String, Tracker> mTrackers;
    private String mMainTrackerId;
    private static TagManager INSTANCE;
    private static AnalyticsLogging sLogging;

    /**
     * Filled by the Krux callback; null until segments are delivered.
     */
    private String mKruxSegments;

    public Tracker getTracker() {
        // Null until addGATrackerId has been called at least once.
        return mTrackers == null ? null : mTrackers.get(mMainTrackerId);
    }

    public Tracker getTracker(String id) {
        return mTrackers == null ? null : mTrackers.get(id);
    }

    public String getKruxSegments() {
        return mKruxSegments;
    }

    /**
     * Initializes the {@link TagManager} and sets the debug mode.
     *
     * @param context the Context
     * @param debug the debug mode
     * @return the TagManager instance
     */
    public static TagManager init(Context context, boolean debug) {
        // Every call replaces the instance, so trackers added before are dropped.
        INSTANCE = new TagManager(context);
        DEBUG = debug;
        return INSTANCE;
    }

    /**
     * Get the instance of Tag Manager. Attention: Tag Manager must be initialized first.
     *
     * @return the instance
     */
    public static TagManager get() {
        checkInit();
        return INSTANCE;
    }

    /**
     * @throws java.lang.IllegalStateException if the TagManager is not initialized (See {@link TagManager#init(android.content.Context, boolean)}).
     */
    public static void checkInit() throws IllegalStateException {
        if (INSTANCE == null) {
            throw new IllegalStateException("No TagManager initialization. Did you call TagManager#init?");
        }
    }

    private TagManager(Context context) {
        // The application context is kept so that no activity is retained.
        mContext = context.getApplicationContext();
    }

    /**
     * Each builder call returns a new feature object; fp instead returns one shared instance.
     */
    public static GAFeature ga() {
        return new GAFeature();
    }

    public static GAFeature ga(String trackerId) {
        return new GAFeature(trackerId);
    }

    public static LocaFeature loca() {
        return new LocaFeature();
    }

    public static KruxFeature krux() {
        return new KruxFeature();
    }

    public static FPFeature fp() {
        return FPFeature.INSTANCE;
    }

    public synchronized void addGATrackerId(String trackerId) {
        // The first tracker id added becomes the main tracker; later ones are reachable only by
        // id.
        if (mMainTrackerId == null) {
            mMainTrackerId = trackerId;
        }
        if (mTrackers == null) {
            mTrackers = new ArrayMap<>();
        }
        // Adding an id again replaces its stored tracker with a new one.
        Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(trackerId);
        // Advertising id collection is turned on for every tracker added.
        tracker.enableAdvertisingIdCollection(true);

        mTrackers.put(trackerId, tracker);
    }

    public synchronized void addLocalytics() {
        Localytics.integrate(mContext);
    }

    public synchronized void addKruxId(String kruxId) {
        com.krux.androidsdk.aggregator.KruxSegments kruxSegments = new KruxSegments() {
            @Override
            public void getSegments(String segmentData) {
                // Each delivery from Krux replaces the previous segment string.
                mKruxSegments = segmentData;
            }
        };

        // The Krux debug flag is read from DEBUG at this moment, so init must run first.
        KruxEventAggregator.initialize(mContext, kruxId, kruxSegments, DEBUG);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Change the dest server for the AnalyticsLogging logs
     *
     * @param host the server host
     */
    public static void setDebugServerHost(String host) {
        Logging.setHost(host);
    }

    public static boolean isAnalyticsLoggingSet() {
        return sLogging != null;
    }


    /**
     * Set the object to receive analytics logs.
     * @param logging the object destination
     */
    public static void setAnalyticsLogging(AnalyticsLogging logging) {
        sLogging = logging;
    }

    /**
     * Forwards a non-empty message to the analytics logging, if one is set.<br>
     * <code>TagManager.log("MyMessage");</code>
     */
    public static void log(String message) {
        // Null or empty messages are dropped, as are all messages while no logging object is set.
        if (isAnalyticsLoggingSet() && !TextUtils.isEmpty(message)) {
            sLogging.log(message);
        }
    }
}
