/*
 * Wraps a NativeAction as a grid entry whose type follows the action: video actions become
 * TYPE_ITEM_NATIVE_ACTION_REWARD_VIDEO, app actions TYPE_ITEM_NATIVE_ACTION_APP, and any other
 * action type the generic TYPE_ITEM_NATIVE_ACTION.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;

public class GridGameNativeActionItem extends GridGameItem {

    private NativeAction mNativeAction;

    public GridGameNativeActionItem(NativeAction nativeAction) {
        if (nativeAction.getType() == NativeAction.TYPE_VIDEO) {
            this.mType = TYPE_ITEM_NATIVE_ACTION_REWARD_VIDEO;
        } else if (nativeAction.getType() == NativeAction.TYPE_APP) {
            this.mType = TYPE_ITEM_NATIVE_ACTION_APP;
        } else {
            this.mType = TYPE_ITEM_NATIVE_ACTION;
        }

        this.mNativeAction = nativeAction;
    }

    public NativeAction getNativeAction() {
        return mNativeAction;
    }
}
