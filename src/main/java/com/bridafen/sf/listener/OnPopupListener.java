/*
 * Declares a single callback for when a popup closes, reporting whether its filter changed.
 */
package com.bridafen.sf.listener;

public interface OnPopupListener {
	void onPopupClose(boolean isFilterChanged);
}
