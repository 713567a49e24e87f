/*
 * Text view that always draws with a heavy font loaded from the app's assets, applied once when it
 * is inflated from XML.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    /**
     * Each instance loads the font file from assets again. The attrs argument is not read, so XML
     * font attributes are overridden.
     */
    private void style(Context context, AttributeSet attrs) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "avenir-lt-85-heavy.ttf");
        this.setTypeface(customFont);
    }
}
