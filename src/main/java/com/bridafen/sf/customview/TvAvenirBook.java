/*
 * A text view that draws its text with a font file loaded from the app's assets. Each of the three
 * constructors passes its arguments to the parent and then calls init, so views inflated from XML
 * and views built in code both get the font.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Will show the text for AvenirBook font.
 *
 */

public class TvAvenirBook extends AppCompatTextView {
    private final String TYPEFACE = "Avenir-Book.ttf";

    public TvAvenirBook(Context context) {
        super(context);
        init();
    }

    public TvAvenirBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvAvenirBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout editor preview skips the asset load and keeps the default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), TYPEFACE);
            setTypeface(tf);
        }
    }
}
