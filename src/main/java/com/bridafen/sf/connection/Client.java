/*
 * Wraps an XtremClientHandler, which must be assigned to client before connect or send is used. It
 * puts a four-byte header in front of JSON bodies, and on disconnect it records whether the drop
 * was asked for.
 */
package com.bridafen.sf.connection;

import lib.XtremClientHandler;
import structure.TypeConverter;

/**
 * TCPClient's base: holds the socket handler and frames JSON bodies. Binary requests come
 * already framed (struct.data.getByteArr(code)) and go out as they are.
 */
public class Client {
    public XtremClientHandler client;
    /** Read by socketDisconnected to tell a wanted disconnect from a lost connection. */
    public boolean isManualDisconnected;

    public Client() {
    }

    public void connect(String host, int port) {
        client.connect(host, port);
    }

    public void disconnect(boolean manual) {
        // Set before the handler closes, so the flag is already in place when the disconnect is
        // reported.
        isManualDisconnected = manual;
        // The field is read once, so the null check and the call use the same handler.
        XtremClientHandler handler = client;
        if (handler != null) {
            handler.disconnect();
        }
    }

    /** Sends a whole packet, header included. */
    public void send(byte[] framed) {
        client.send(framed);
    }

    /** Puts the header [short length incl. header][short code] before body and sends it. */
    public void send(byte[] body, short code) {
        // Example: a 10-byte body gives a 14-byte packet whose first short is 14. The cast to
        // short limits the length to 32767, so bodies above 32763 bytes don't fit.
        byte[] packet = new byte[body.length + 4];
        System.arraycopy(TypeConverter.shortToByte((short) packet.length), 0, packet, 0, 2);
        System.arraycopy(TypeConverter.shortToByte(code), 0, packet, 2, 2);
        System.arraycopy(body, 0, packet, 4, body.length);
        client.send(packet);
    }
}
