/*
 * Callback interface through which one socket handler reports connection events, received packets,
 * sent or unsent bytes, log lines and errors. Callbacks can come from the handler's reader thread
 * as well as from the caller's thread.
 */
package lib;

/**
 * What an XtremClientHandler reports back to its owner: the socket's state, the packets it
 * received (header removed) and the bytes it sent or failed to send.
 */
public interface TCPClientProcess {

    void dataSent(byte[] arr);

    void onError(String str, Exception ex);

    /** One whole packet: the payload without its 4 header bytes, and its (signed) code. */
    void onDataReceived(byte[] arr, int commandId);

    void createLog(String msg);

    void socketConnected();

    /** The connect attempt failed. */
    void socketNotAvailable();

    /** A connected socket was closed: by the peer, by an error or by disconnect(). */
    void socketDisconnected();

    void dataSendingFailed(byte[] arr);
}
