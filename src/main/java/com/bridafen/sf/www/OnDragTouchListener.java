/*
 * Declares only the drag start and end callbacks; the class itself holds no listener logic.
 */
package com.bridafen.sf.www;

import android.view.View;

/**
 * Holds the callbacks of a view being dragged.
 */
public class OnDragTouchListener {

    public interface OnDragActionListener {
        void onDragStart(View view);

        void onDragEnd(View view);
    }
}
