/*
 * Builds lists of native actions from a JSON array tag, picks one to show, and records whether the
 * user has ever been rewarded. Every public lookup goes through getNativeActions, which parses
 * each array element with NativeAction.parseNativeAction and filters it by availability, video
 * service and the considerAd flag. getNativeAction and getHighLightAppNativeAction both prefer a
 * highlighted app action whose package is not installed; the first falls back to the first entry,
 * while the second returns null. rewardNativeActionsIfNecessary walks every parsed action, lets it
 * check completion and reward, and any successful reward sets a persistent incentive flag.
 */
package com.lanrevio.ninetyfour.percent.manager;

import android.content.SharedPreferences;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.VideoNativeAction;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeActionManager {

    /**
     * Returns null when no available action survives filtering. Otherwise it scans for a
     * highlighted AppNativeAction whose package is absent from the device, and failing that
     * returns the first entry in tag order. For example, with [video, app(highlight, installed),
     * app(highlight, not installed)] the third is returned; without that third entry, the video is
     * returned.
     */
    public static NativeAction getNativeAction(NativeAction.NativeActionCallback nativeActionCallback, boolean considerAd) {
        List<NativeAction> nativeActions = getNativeActions(true, nativeActionCallback, considerAd);
        if (nativeActions == null || nativeActions.size() == 0) {
            return null;
        }
        for (NativeAction nativeAction : nativeActions) {
            if (nativeAction instanceof AppNativeAction) {
                AppNativeAction appNativeAction = (AppNativeAction) nativeAction;
                if (appNativeAction.isHighlight() && !AppUtils.isAppInstalled(AppController.getInstance(), appNativeAction.getPackageName())) {
                    return nativeAction;
                }
            }
        }
        return nativeActions.get(0);
    }

    /**
     * Keeps the array order. With checkAvailableOnly false, every non-null parsed action is kept.
     * With true, only actions reporting isAvailable are kept, and a VideoNativeAction also needs
     * service 6 and considerAd. An element that throws JSONException is logged and skipped so the
     * remaining elements still load.
     */
    private static List<NativeAction> getNativeActions(boolean checkAvailableOnly, NativeAction.NativeActionCallback nativeActionCallback, boolean considerAd) {
        List<NativeAction> nativeActions = new ArrayList<>();
        JSONArray jsonArray = TagsManager.getJSONArrayTag("1");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonArrayIndex = jsonArray.getJSONObject(i);
                NativeAction nativeAction = NativeAction.parseNativeAction(jsonArrayIndex, nativeActionCallback);
                if (nativeAction != null) {
                    if (checkAvailableOnly && nativeAction.isAvailable()) {
                        // Video actions are only kept for service 6, and only when ads are considered
                        if (nativeAction instanceof VideoNativeAction) {
                            VideoNativeAction videoNativeAction = (VideoNativeAction) nativeAction;
                            if (videoNativeAction.getService() == 6 && considerAd)
                                nativeActions.add(nativeAction);
                        } else {
                            nativeActions.add(nativeAction);
                        }
                    } else if (!checkAvailableOnly) {
                        nativeActions.add(nativeAction);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nativeActions;
    }

    /**
     * Applies the same highlight rule as getNativeAction to the available list with considerAd
     * true, but returns null instead of falling back to the first entry.
     */
    public static AppNativeAction getHighLightAppNativeAction(NativeAction.NativeActionCallback nativeActionCallback) {
        List<NativeAction> nativeActions = NativeActionManager.getNativeActionsAvailable(nativeActionCallback);
        for (NativeAction nativeAction : nativeActions) {
            if (nativeAction instanceof AppNativeAction) {
                AppNativeAction appNativeAction = (AppNativeAction) nativeAction;
                if (appNativeAction.isHighlight() && !AppUtils.isAppInstalled(AppController.getInstance(), appNativeAction.getPackageName())) {
                    return appNativeAction;
                }
            }
        }
        return null;
    }

    public static List<NativeAction> getNativeActionsAvailable(NativeAction.NativeActionCallback nativeActionCallback) {
        return getNativeActions(true, nativeActionCallback, true);
    }

    public static List<NativeAction> getAllNativeActions(NativeAction.NativeActionCallback nativeActionCallback) {
        return getNativeActions(false, nativeActionCallback, true);
    }

    /**
     * Iterates over a copy of the unfiltered list, so unavailable actions are checked too. For
     * each action, checkIfActionIsCompleted runs before reward().
     */
    public static void rewardNativeActionsIfNecessary(NativeAction.NativeActionCallback nativeActionCallback) {
        List<NativeAction> nativeActions = NativeActionManager.getAllNativeActions(nativeActionCallback);
        List<NativeAction> nativeActionsClone = new ArrayList<>(nativeActions);
        for (NativeAction nativeAction : nativeActionsClone) {
            nativeAction.checkIfActionIsCompleted();
            if (nativeAction.reward()) {
                setIncentiveUser();
            }
        }
    }

    /***
     * Incentive user means that the user has already been rewarded for a native action
     * ***/
    public static boolean isIncentiveUser() {
        SharedPreferences prefs = AppPrefs.getPrefsApp();
        // Defaults to false until setIncentiveUser has written the key.
        return prefs.getBoolean("send_is_incentive_user", false);
    }

    /**
     * Writes only while the flag is unset, so repeated rewards cause a single synchronous commit;
     * nothing here clears the flag.
     */
    public static void setIncentiveUser() {
        if (!NativeActionManager.isIncentiveUser()) {
            SharedPreferences.Editor editor = AppPrefs.getEditorApp();
            editor.putBoolean("send_is_incentive_user", true).commit();
        }
    }
}
