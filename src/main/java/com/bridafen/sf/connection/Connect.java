/*
 * Replaces the shared ObjectHolder.client with a fresh TCPClient and runs its connect on a
 * background thread named "Connect", so the caller never blocks on the socket.
 */
package com.bridafen.sf.connection;

import android.content.Context;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.www.ObjectHolder;

/**
 * Opens the shared connection (ObjectHolder.client). The connect itself runs on its own thread;
 * the outcome reaches the ConnectionProcess as connected() or serverNotAvailable().
 */
public class Connect {

    /** The main server: the address the auth server gave (GlobalClass.PUBLIC_IP), port 46036. */
    public static void connect(Context context, ConnectionProcess process) {
        connectTo(context, process, GlobalClass.PUBLIC_IP, 46036, true);
    }

    /**
     * Drops the old client (a manual disconnect), makes a new TCPClient and connects it.
     * isMobileServer: only such a client reconnects by itself after a lost connection.
     */
    public static void connectTo(Context context, ConnectionProcess process, final String host,
                                         final int port, boolean isMobileServer) {
        if (ObjectHolder.client != null) {
            // Flagged as manual so that the old client doesn't treat this drop as a lost
            // connection.
            ObjectHolder.client.disconnect(true);
            ObjectHolder.client = null;
        }
        final TCPClient tcpClient = new TCPClient(process, isMobileServer);
        // Published before the thread starts, so sends made meanwhile go to the new client and not
        // the closed one; the outcome comes later through the process.
        ObjectHolder.client = tcpClient;
        new Thread(new Runnable() {
            @Override
            public void run() {
                tcpClient.connect(host, port);
            }
        }, "Connect").start();
    }
}
