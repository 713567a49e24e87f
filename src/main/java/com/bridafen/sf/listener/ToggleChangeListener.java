/*
 * Declares one callback that receives the toggled view, its checked state and two related views.
 */
package com.bridafen.sf.listener;

import android.view.View;

public interface ToggleChangeListener {
    void setOnToggleChangeListener(View buttonView, boolean isChecked, View item1, View item2);
}
