/*
 * Declares two callbacks for switching between a list view and a grid view.
 */
package com.bridafen.sf.listener;

/**
 * Class Name:OnSwitchViewListener.java
 */
public interface OnSwitchViewListener {
    void onListView();

    void onGridView();
}
