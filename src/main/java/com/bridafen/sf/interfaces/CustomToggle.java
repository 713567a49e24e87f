/*
 * Callback for a toggle click, passing two views, a timer view and position.
 */
package com.bridafen.sf.interfaces;

import android.view.View;

public interface CustomToggle {

    void onToggleClickListener(View firstView, View secondView, View timer,short currentPos);
}
