/*
 * Stand-in for the Facebook SDK's Like button (com.facebook.share.widget.LikeView; the build carries
 * no Facebook share module and the widget is retired): only the members the app calls. It is a plain button that
 * shows "Like"; it reaches no Facebook host, so a tap only toggles the liked state kept in the view.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class LikeView extends Button {

    public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

    public enum Style { STANDARD, BUTTON, BOX_COUNT }

    public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

    public enum HorizontalAlignment { CENTER, LEFT, RIGHT }

    private String objectId;
    private ObjectType objectType = ObjectType.UNKNOWN;
    private Style likeViewStyle = Style.STANDARD;
    private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.BOTTOM;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private boolean liked;

    public LikeView(Context context) {
        super(context);
        setAllCaps(false);
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                updateText();
            }
        });
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType != null ? objectType : ObjectType.UNKNOWN;
        updateText();
    }

    public void setLikeViewStyle(Style likeViewStyle) {
        this.likeViewStyle = likeViewStyle != null ? likeViewStyle : Style.STANDARD;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
        this.auxiliaryViewPosition = auxiliaryViewPosition != null ? auxiliaryViewPosition : AuxiliaryViewPosition.BOTTOM;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment != null ? horizontalAlignment : HorizontalAlignment.CENTER;
        setGravity(this.horizontalAlignment == HorizontalAlignment.LEFT ? Gravity.START | Gravity.CENTER_VERTICAL
                : this.horizontalAlignment == HorizontalAlignment.RIGHT ? Gravity.END | Gravity.CENTER_VERTICAL
                : Gravity.CENTER);
    }

    private void updateText() {
        setText(liked ? "Liked" : "Like");
    }
}
