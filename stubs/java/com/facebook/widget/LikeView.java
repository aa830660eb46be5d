/*
 * Stand-in for the Like button of the Facebook SDK 3.x (com.facebook.widget.LikeView, retired and
 * not served): the older names of the share-module stand-in's members. It reaches no Facebook host,
 * so no result ever comes back to it.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;

public class LikeView extends com.facebook.share.widget.LikeView {

    public LikeView(Context context) {
        super(context);
    }

    public void setObjectId(String objectId) {
        setObjectIdAndType(objectId, ObjectType.UNKNOWN);
    }

    /** True when the result was a Like dialog's; this button opens none, so never. */
    public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
