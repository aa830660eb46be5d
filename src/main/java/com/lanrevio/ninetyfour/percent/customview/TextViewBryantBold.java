/*
 * A text view that replaces its typeface with the bundled Bryant Bold font asset. Both
 * constructors call init after super, so the font overrides any typeface that comes from the XML
 * attributes or the theme.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;

public class TextViewBryantBold extends AppCompatTextView {
    // region Constructors
    public TextViewBryantBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TextViewBryantBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    // end-region Constructors

    // region Private methods
    /**
     * Init Textview
     */
    private void init() {
        // Skipped in the layout editor preview and whenever SettingsManager.isRussian() is true;
        // then the XML or theme typeface is kept unchanged.
        if (!isInEditMode() && !SettingsManager.isRussian()) {
            Typeface tf = Typefaces.get(getContext(), "font/Bryant Bold.otf");
            setTypeface(tf);
        }
    }
    // endregion
}
