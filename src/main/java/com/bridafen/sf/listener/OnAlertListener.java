/*
 * Declares a callback that receives an alert's tag when OK or Cancel is chosen.
 */
package com.bridafen.sf.listener;

/**
 * Class Name:OnAlertListener.java
 */
public interface OnAlertListener {
    void onOk(String tag);

    void onCancel(String tag);
}
