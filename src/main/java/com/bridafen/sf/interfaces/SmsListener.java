/*
 * Callback receiving the text of a message that was received.
 */
package com.bridafen.sf.interfaces;

public interface SmsListener {
    public void messageReceived(String messageText);
}
