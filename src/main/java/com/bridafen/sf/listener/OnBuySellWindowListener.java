/*
 * Declares two no-argument callbacks, one for when a window opens and one for when it closes.
 */
package com.bridafen.sf.listener;

public interface OnBuySellWindowListener {
    void onOpen();

    void onClose();
}
