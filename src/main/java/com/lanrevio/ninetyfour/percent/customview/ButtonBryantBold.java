/*
 * A Button that replaces its typeface with the bundled Bryant Bold font asset. Both constructors
 * call the same init right after super, so this font overrides any typeface set by the XML
 * attributes or theme.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;

public class ButtonBryantBold extends Button {
    // region Constructors
    public ButtonBryantBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ButtonBryantBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    // endregion

    // region Private methods
    /**
     * Init button
     */
    private void init() {
        // Skipped in the layout editor preview and whenever SettingsManager.isRussian() is true;
        // in those cases the typeface from XML or the theme stays in place.
        if (!isInEditMode() && !SettingsManager.isRussian()) {
            Typeface tf = Typefaces.get(getContext(), "font/Bryant Bold.otf");
            setTypeface(tf);
        }
    }
    // endregion
}
