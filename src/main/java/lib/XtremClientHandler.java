/*
 * Runs one length-framed TCP link: connect opens the socket on the caller's thread and starts a
 * daemon reader, send writes on the caller's thread, and disconnect or a read failure closes it.
 * socket, out and closed are shared by these threads and are touched only under the object's lock,
 * while callbacks run outside it. closeSocket acts only on the current socket and only once, which
 * keeps socketDisconnected to a single call and lets a disconnect during a blocking connect end
 * silently.
 */
package lib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import structure.TypeConverter;

/**
 * Owns one TCP socket. A reader thread splits the incoming stream into packets of
 * [short length incl. the 4 header bytes][short code][payload] (little-endian, as TypeConverter)
 * and hands each payload, whole, to onDataReceived with its code. send writes bytes as given.
 * socketDisconnected fires at most once per connection.
 */
public class XtremClientHandler {

    private static final int HEADER_SIZE = 4;

    private final String name;
    private final String description;
    private final TCPClientProcess process;

    private Socket socket;
    private OutputStream out;
    private boolean closed;

    public XtremClientHandler(String name, String description, int param1, int param2,
                              TCPClientProcess process) {
        this.name = name;
        this.description = description;
        // param1 / param2: TCPClient passes 8 and 24; nothing in the code gives them a meaning.
        this.process = process;
    }

    /** Connects (blocking) and starts the reader; reports socketConnected or socketNotAvailable. */
    public void connect(String host, int port) {
        Socket s = new Socket();
        try {
            // The socket is published before the blocking connect so that a disconnect() from
            // another thread can close it and abort the attempt.
            synchronized (this) {
                socket = s;
                closed = false;
            }
            s.connect(new InetSocketAddress(host, port));
            // If disconnect ran during the connect, out is still null, so no socketDisconnected
            // fired; throwing here leads to the silent return below.
            synchronized (this) {
                if (closed) {
                    throw new IOException("disconnected while connecting");
                }
                out = s.getOutputStream();
            }
        } catch (Exception e) {
            closeQuietly(s);
            if (isClosed()) {
                return; // disconnect() was called while connecting: nothing more to report
            }
            process.createLog(description + " failed: " + host + ":" + port);
            process.socketNotAvailable();
            return;
        }
        process.createLog(description + ": " + host + ":" + port);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, name + "-reader");
        // Daemon, so a blocked read never keeps the JVM alive; the reader starts before
        // socketConnected, so onDataReceived can arrive first.
        reader.setDaemon(true);
        reader.start();
        process.socketConnected();
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[HEADER_SIZE];
            while (true) {
                in.readFully(header);
                // The length is read unsigned, so header bytes 10 00 give 16 and a 12-byte
                // payload, and FF FF gives 65535; the code stays signed, so FF FF gives -1.
                int len = TypeConverter.byteToShort(new byte[]{header[0], header[1]}) & 0xFFFF;
                int code = TypeConverter.byteToShort(new byte[]{header[2], header[3]});
                if (len < HEADER_SIZE) {
                    throw new IOException("bad packet length " + len + " (code " + code + ")");
                }
                byte[] payload = new byte[len - HEADER_SIZE];
                in.readFully(payload);
                process.onDataReceived(payload, code);
            }
        } catch (Exception e) {
            // A peer close or reset reaches here as an exception; when disconnect() caused it,
            // closed is already true and no error is reported.
            if (!isClosed()) {
                process.onError("Connection closed: " + name, e);
            }
        }
        closeSocket(s);
    }

    /** Writes the bytes as they are; reports dataSent or dataSendingFailed. */
    public void send(byte[] data) {
        try {
            // The lock stops concurrent sends from interleaving bytes and stops closeSocket from
            // clearing out mid-write.
            synchronized (this) {
                if (out == null || closed) {
                    throw new IOException("not connected");
                }
                out.write(data);
                out.flush();
            }
            process.dataSent(data);
        } catch (Exception e) {
            process.onError("Error in sending: " + name, e);
            process.dataSendingFailed(data);
        }
    }

    /** Closes the socket; socketDisconnected fires here, before this returns. */
    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        closeSocket(s);
    }

    private synchronized boolean isClosed() {
        return closed;
    }

    private void closeSocket(Socket s) {
        boolean wasConnected;
        synchronized (this) {
            // Returns for a stale socket from an earlier connect, or when the other thread closed
            // first, so the callback below fires at most once.
            if (s == null || s != socket || closed) {
                return;
            }
            closed = true;
            // out is set only after a completed connect, so a close during connecting reports no
            // disconnect.
            wasConnected = out != null;
            out = null;
        }
        closeQuietly(s);
        if (wasConnected) {
            process.socketDisconnected();
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
