/*
 * Stand-in for the Like button of the Facebook SDK 3.x (com.facebook.widget.LikeView, retired and
 * not served): the older name of the share-module stand-in's setter.
 */
package com.facebook.widget;

import android.content.Context;

public class LikeView extends com.facebook.share.widget.LikeView {

    public LikeView(Context context) {
        super(context);
    }

    public void setObjectId(String objectId) {
        setObjectIdAndType(objectId, ObjectType.UNKNOWN);
    }
}
