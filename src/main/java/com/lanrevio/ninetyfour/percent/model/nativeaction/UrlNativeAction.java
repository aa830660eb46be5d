/*
 * Offer that opens a web address: the constructor reads it from the u key of the options JSON, and
 * makeAction launches it and marks the action completed at once, so reward can follow straight
 * away.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlNativeAction extends NativeAction {

    private String mUrl;

    public UrlNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward, int quantity, String verb, String icon, String options, NativeActionCallback nativeActionCallback) {
        super(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);

        try {
            JSONObject jsonOptions = new JSONObject(options != null ? options : "{}");
            // A missing u key, or options that cannot be parsed, leaves mUrl null.
            mUrl = jsonOptions.has("u") ? jsonOptions.getString("u") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean makeAction(Context context) {
        if (super.makeAction(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Completion is stored as soon as startActivity returns, without any check that the
            // page was actually viewed.
            setCompleted();

            return true;
        }

        return false;
    }
}
