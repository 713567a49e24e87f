/*
 * Callback receiving the name of the client that was selected.
 */
package com.bridafen.sf.interfaces;

public interface FamilyClients {

    void onClientSelectedListener(String clientName);
}
