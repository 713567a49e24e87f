/*
 * Exercises TCPClient over real loopback sockets: the framing of a sent request, reporting an
 * unreachable server to its ConnectionProcess, and reconnecting again and again after dropped
 * links. Latches turns the two ConnectionProcess callbacks into CountDownLatches, which the tests
 * await for up to 5 s. The reconnect test changes the static SERVER_HOST. It must then restore it,
 * cancel TCPClient's static timer and disconnect ObjectHolder.client, because all of these outlive
 * the test.
 */
package com.bridafen.sf.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.www.ObjectHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import structure.TypeConverter;

/** The app's TCPClient against a ServerSocket on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TCPClientTest {

    @Test
    public void jsonRequestArrivesFramed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Latches process = new Latches();
            TCPClient client = new TCPClient(process, false);
            // connect does not wait for a peer. accept takes the client's connection, and the
            // latch confirms that connected() was called.
            client.connect("127.0.0.1", server.getLocalPort());
            Socket peer = server.accept();
            assertTrue(process.connected.await(5, TimeUnit.SECONDS));
            byte[] body = JSONByteProccessing.JsonObjectToByteArr(new JSONObject().put("jClientCode", "A1"));

            client.send(body, (short) 9001);

            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] header = new byte[4];
            in.readFully(header);
            // Header layout: two bytes of length, counting the 4 header bytes plus the body, then
            // two bytes of request code. The 20-byte body below gives a length field of 24.
            assertEquals(body.length + 4, TypeConverter.byteToShort(new byte[]{header[0], header[1]}));
            assertEquals(9001, TypeConverter.byteToShort(new byte[]{header[2], header[3]}));
            byte[] got = new byte[body.length];
            in.readFully(got);
            // The body follows the header byte for byte, as the JSON text in UTF-8.
            assertEquals("{\"jClientCode\":\"A1\"}", new String(got, StandardCharsets.UTF_8));
            client.disconnect(true);
        }
    }

    @Test
    public void closedServerReachesServerNotAvailable() throws Exception {
        // Binding and then closing gives a port that refuses connections.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = server.getLocalPort();
        server.close();
        Latches process = new Latches();

        new TCPClient(process, false).connect("127.0.0.1", port);

        // The failure is reported through serverNotAvailable rather than thrown from connect.
        assertTrue(process.notAvailable.await(5, TimeUnit.SECONDS));
    }

    /** Each unplanned drop of the main-server link is followed by a reconnect, however many came before. */
    @Test
    public void keepsReconnectingAfterTwelveDropsWithReconnectsBetween() throws Exception {
        // Its own loopback address, as the stand-in server may hold port 46046 on 127.0.0.1.
        String host = GlobalClass.SERVER_HOST;
        GlobalClass.SERVER_HOST = "127.0.0.2";
        try (ServerSocket server = new ServerSocket(46046, 1, InetAddress.getByName(GlobalClass.SERVER_HOST))) {
            // Each accept waits at most 10 s, so a missing reconnect fails with a
            // SocketTimeoutException instead of hanging the test.
            server.setSoTimeout(10000);
            // After every drop the client must dial SERVER_HOST port 46046 again, or the next
            // accept times out.
            new TCPClient(null, true).connect(GlobalClass.SERVER_HOST, 46046);
            // Fourteen accepts: the first connection plus thirteen reconnects, each made after the
            // link before it was closed.
            for (int i = 0; i < 14; i++) {
                // Each link is dropped once the client has had time to take it as connected.
                try (Socket link = server.accept()) {
                    Thread.sleep(200);
                }
            }
        } finally {
            GlobalClass.SERVER_HOST = host;
            TCPClient.cancelTimer();
            if (ObjectHolder.client != null) {
                ObjectHolder.client.disconnect(true);
            }
        }
    }

    /**
     * Each latch has a count of 1, so a single callback releases every await on it.
     */
    private static class Latches implements ConnectionProcess {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch notAvailable = new CountDownLatch(1);

        @Override public void connected() { connected.countDown(); }
        @Override public void serverNotAvailable() { notAvailable.countDown(); }
    }
}
