/*
 * Video offer that, like the offerwall offer, hands its work to the callback: makeAction stores
 * the click through the base class, calls onNativeActionClicked and always returns false. The
 * service number is read from the s key of the options JSON and defaults to 0.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNativeAction extends NativeAction {

    public static final int SERVICE_ADMOB_ADS = 6;

    private int mService;

    public VideoNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward,
                             int quantity, String verb, String icon, String options, NativeActionCallback nativeActionCallback) {
        super(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);

        try {
            JSONObject jsonOptions = new JSONObject(options != null ? options : "{}");
            mService = jsonOptions.has("s") ? jsonOptions.getInt("s") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean makeAction(Context context) {
        if (super.makeAction(context)) {
            // A non-null callback is required here, and completion must be stored elsewhere before
            // reward can credit coins.
            mNativeActionCallback.onNativeActionClicked(this);
        }

        return false;
    }

    public int getService() {
        return mService;
    }
}
