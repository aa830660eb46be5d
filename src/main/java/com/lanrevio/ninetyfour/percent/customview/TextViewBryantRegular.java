/*
 * A text view that replaces its typeface with the bundled Bryant Regular font asset. Unlike its
 * sibling views it also offers a context-only constructor for creation from code. All three
 * constructors call init after super.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;

public class TextViewBryantRegular extends AppCompatTextView {
    // region Constructors
    public TextViewBryantRegular(Context context) {
        // Creation from code has no XML attributes; init still applies the font.
        super(context);

        init();
    }
    public TextViewBryantRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TextViewBryantRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    // endregion

    // region Private methods
    /**
     * Init Textview
     */
    private void init() {
        // Skipped in the layout editor preview and whenever SettingsManager.isRussian() is true;
        // then the default typeface is kept.
        if (!isInEditMode() && !SettingsManager.isRussian()) {
            Typeface tf = Typefaces.get(getContext(), "font/Bryant Regular.otf");
            setTypeface(tf);
        }
    }
    // endregion
}
