/*
 * Loads one Typeface from assets at construction and applies it recursively to every TextView
 * under a given view. If the asset fails to load, typeface stays null and overrideFonts leaves the
 * text as it is. applyFontSize reads the stored size on each call, so a changed setting shows the
 * next time it runs.
 */
package com.bridafen.sf.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;

/**
 * Puts one asset font on every TextView of a view tree, and the user's font size on a TextView.
 */
public class OverrideFont {
    private final Context context;
    private Typeface typeface;

    public OverrideFont(Context context) {
        this(context, Fonts.AVENIR_NORMAL);
    }

    public OverrideFont(Context context, String assetFont) {
        this.context = context;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void overrideFonts(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion reaches every depth, and TextView subclasses such as Button and
                // EditText match too.
                overrideFonts(group.getChildAt(i));
            }
        } else if (v instanceof TextView && typeface != null) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    /** The size stored under GlobalClass.FontSize (pixels), as GlobalClass.getFontSize reads it. */
    public void applyFontSize(TextView textView) {
        // COMPLEX_UNIT_PX uses the value as raw pixels, with no density scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalClass.getFontSize(context));
    }
}
