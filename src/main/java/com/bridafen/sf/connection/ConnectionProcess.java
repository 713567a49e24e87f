/*
 * Callback pair through which a TCPClient reports how a connect attempt ended.
 */
package com.bridafen.sf.connection;

/**
 * Told by a TCPClient how its connect attempt ended.
 */
public interface ConnectionProcess {

    void connected();

    void serverNotAvailable();
}
