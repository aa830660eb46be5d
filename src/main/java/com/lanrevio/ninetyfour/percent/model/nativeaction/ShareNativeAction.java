/*
 * Share offer with no options: makeAction stores the click through the base class, passes the
 * action to the callback's onNativeActionClicked and always returns false, leaving completion to
 * the callback's side.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;

public class ShareNativeAction extends NativeAction {

    public ShareNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward,
                             int quantity, String verb, String icon, String options, NativeActionCallback nativeActionCallback) {
        super(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
    }

    @Override
    public boolean makeAction(Context context) {
        if (super.makeAction(context)) {
            // A non-null callback is required here.
            mNativeActionCallback.onNativeActionClicked(this);
        }

        return false;
    }
}
