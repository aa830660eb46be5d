package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * ImageButton that darkens its drawable while it is pressed.
 */
public class ImageButtonAutoBg extends ImageButton {

	// Region Attributes
	private Rect rect;
	// End Region Attributes

	// Region Constructors
	public ImageButtonAutoBg(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ImageButtonAutoBg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	// End Region Constructors

	// Region Private methods
	/**
	 * Init button (remove background and padding)
	 */
	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0,0,0,0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A MOVE with no earlier DOWN leaves rect null. The exception this raises is caught, and
		// the event still goes to super.
		try {
			if (getDrawable() != null) {
				if (isEnabled()) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The bounds are stored in parent coordinates at press time; MOVE
							// tests against them.
							rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
							// The filter scales each channel by 0xCC/0xFF and adds 1. For example,
							// 255 becomes 204 + 1 = 205.
							getDrawable().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000001));
							invalidate();
							break;
						case MotionEvent.ACTION_UP:
							getDrawable().clearColorFilter();
							invalidate();
							break;
						case MotionEvent.ACTION_MOVE:
							// Event coordinates are view-local, so getLeft/getTop are added to
							// match rect. Leaving the bounds clears the tint; coming back does not
							// restore it.
							if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
								getDrawable().clearColorFilter();
								invalidate();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							getDrawable().clearColorFilter();
							invalidate();
							break;
					}
				}
			}
		} catch(NullPointerException ex) {
			ex.printStackTrace();
		}
		// Always passed on, so click handling and pressed state still run.
		return super.onTouchEvent(event);
	}

	@Override
	public void setPressed(boolean pressed) {
		// If the parent is pressed, do not set to pressed.
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			// Only pressing is blocked; releasing (false) always passes to super.
			return;
		}
		super.setPressed(pressed);
	}
	// End Region Private methods

}
