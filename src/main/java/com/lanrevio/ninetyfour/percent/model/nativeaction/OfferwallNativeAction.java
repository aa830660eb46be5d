/*
 * Offer that hands its work to the callback instead of acting itself: makeAction stores the click
 * through the base class and then calls onNativeActionClicked. The service number comes from the s
 * key of the options JSON and is 0 when that key is absent or the options cannot be parsed.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferwallNativeAction extends NativeAction {

    public static final int SERVICE_SPONSORPAY = 1;

    private int mService;

    public OfferwallNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward,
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
            // A non-null callback is required here. Completion is not stored in this class, so
            // reward only succeeds after setCompleted is called elsewhere.
            mNativeActionCallback.onNativeActionClicked(this);
        }

        // Always false, whether or not the click was stored.
        return false;
    }

    public int getService() {
        return mService;
    }
}
