/*
 * An AppCompatEditText that applies the Avenir-Roman.ttf font from the app's assets in every
 * constructor, so it looks the same whether created in code or inflated from XML.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextInputLayout extends AppCompatEditText
{

    private final String TYPEFACE = "Avenir-Roman.ttf";

    public EditTextInputLayout(Context context) {
        super(context);
        init();
    }

    public EditTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skipped in the layout editor's preview mode, which then shows the default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), TYPEFACE);
            setTypeface(tf);
        }
    }
}
