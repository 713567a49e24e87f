/*
 * Callback reporting a child header click and whether it is now opened.
 */
package com.bridafen.sf.interfaces;

public interface ExpListViewListener {
    void onChildHeaderClickListener(boolean isOpened);
}
