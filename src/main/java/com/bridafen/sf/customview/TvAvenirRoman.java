/*
 * A text view that sets a font loaded from the app's assets on itself at construction time.
 * Whichever constructor runs, it first lets the parent read the context, attributes and style, and
 * then calls init to load and apply the file.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Will show the text for AvenirRoman font.
 *
 */

public class TvAvenirRoman extends AppCompatTextView {
    private final String TYPEFACE = "Avenir-Roman.ttf";

    public TvAvenirRoman(Context context) {
        super(context);
        init();
    }

    public TvAvenirRoman(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvAvenirRoman(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The font is loaded again for each new instance; no typeface is shared between views.
     */
    private void init() {
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), TYPEFACE);
            setTypeface(tf);
        }
    }
}
