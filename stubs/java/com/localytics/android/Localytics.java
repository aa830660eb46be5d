/*
 * Stand-in for the Localytics SDK (not served by any registry): only the members the app calls.
 * Nothing leaves the device; every event, screen, dimension and profile attribute is kept in
 * memory, in order, where a test or a debug screen can read it.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    public enum ProfileScope { APPLICATION, ORGANIZATION }

    /** One tagged event: its name, attributes (may be null) and customer value increase. */
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;
        public final long customerValueIncrease;

        Event(String name, Map<String, String> attributes, long customerValueIncrease) {
            this.name = name;
            this.attributes = attributes == null ? null : new HashMap<>(attributes);
            this.customerValueIncrease = customerValueIncrease;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Integer, String> CUSTOM_DIMENSIONS = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Object> PROFILE = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> CUSTOMER = Collections.synchronizedMap(new HashMap<>());
    private static boolean sIntegrated, sSessionOpen, sUploadPaused, sPrivacyOptedOut;
    private static int sUploads;

    private Localytics() {
    }

    /**
     * Only sets a flag; the real SDK registers for app lifecycle events and starts collecting.
     */
    public static void integrate(Context context) {
        sIntegrated = true;
    }

    /**
     * Empty here, unlike Localytics, which reads its push and in-app campaign data from the
     * intent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void openSession() {
        sSessionOpen = true;
    }

    public static void closeSession() {
        sSessionOpen = false;
    }

    /**
     * Nothing is sent; an upload only adds one to a counter, skipped while uploads are paused or
     * the user has opted out.
     */
    public static void upload() {
        if (!sUploadPaused && !sPrivacyOptedOut) {
            sUploads++;
        }
    }

    public static void pauseDataUploading(boolean pause) {
        sUploadPaused = pause;
    }

    public static void setPrivacyOptedOut(boolean optedOut) {
        sPrivacyOptedOut = optedOut;
    }

    public static void tagEvent(String name, Map<String, String> attributes, long customerValueIncrease) {
        if (!sPrivacyOptedOut) {
            EVENTS.add(new Event(name, attributes, customerValueIncrease));
        }
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        Map<String, String> all = new HashMap<>();
        if (attributes != null) {
            all.putAll(attributes);
        }
        all.put("Item Name", itemName);
        all.put("Item ID", itemId);
        all.put("Item Type", itemType);
        all.put("Item Price", String.valueOf(itemPrice));
        tagEvent("Localytics Purchased", all, itemPrice == null ? 0 : itemPrice);
    }

    public static void tagScreen(String screen) {
        SCREENS.add(screen);
    }

    public static void setCustomDimension(int dimension, String value) {
        CUSTOM_DIMENSIONS.put(dimension, value);
    }

    public static void setCustomerId(String value) {
        CUSTOMER.put("id", value);
    }

    public static void setCustomerEmail(String value) {
        CUSTOMER.put("email", value);
    }

    public static void setCustomerFirstName(String value) {
        CUSTOMER.put("firstName", value);
    }

    public static void setCustomerFullName(String value) {
        CUSTOMER.put("fullName", value);
    }

    public static void setCustomerLastName(String value) {
        CUSTOMER.put("lastName", value);
    }

    public static void setProfileAttribute(String key, long value) {
        PROFILE.put(key, value);
    }

    /**
     * Array values are stored as one string such as "[1, 2]", unlike Localytics, which keeps them
     * as a set of values.
     */
    public static void setProfileAttribute(String key, long[] value) {
        PROFILE.put(key, Arrays.toString(value));
    }

    public static void setProfileAttribute(String key, Date value) {
        PROFILE.put(key, value);
    }

    public static void setProfileAttribute(String key, Date[] value) {
        PROFILE.put(key, Arrays.toString(value));
    }

    public static void setProfileAttribute(String key, String value) {
        PROFILE.put(key, value);
    }

    public static void setProfileAttribute(String key, String[] value) {
        PROFILE.put(key, Arrays.toString(value));
    }

    /**
     * The scope is ignored: application and organization attributes share one map, so the same key
     * in either scope overwrites the other.
     */
    public static void setProfileAttribute(String key, Object value, ProfileScope scope) {
        PROFILE.put(key, value);
    }

    public static void deleteProfileAttribute(String key) {
        PROFILE.remove(key);
    }

    // --- what was recorded ---

    public static List<Event> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static List<String> getScreens() {
        synchronized (SCREENS) {
            return new ArrayList<>(SCREENS);
        }
    }

    public static Map<Integer, String> getCustomDimensions() {
        return new HashMap<>(CUSTOM_DIMENSIONS);
    }

    public static Map<String, Object> getProfileAttributes() {
        return new HashMap<>(PROFILE);
    }

    public static boolean isPrivacyOptedOut() {
        return sPrivacyOptedOut;
    }
}
