/*
 * A text view that replaces its default typeface with a font file from the app's assets. All three
 * constructors forward to the parent and then run init, so the font is set before the view is
 * drawn in any layout.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Will show the text for AvenirMedium font.
 *
 */

public class TvAvenirMedium extends AppCompatTextView {
    private final String TYPEFACE = "Avenir-Medium.ttf";

    public TvAvenirMedium(Context context) {
        super(context);
        init();
    }

    public TvAvenirMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvAvenirMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Edit-mode previews skip loading, so the editor shows the default face.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), TYPEFACE);
            setTypeface(tf);
        }
    }
}
