/*
 * Runs XtremClientHandler against a real ServerSocket on loopback and records its callbacks in a
 * Recorder, using latches and a queue the test thread can wait on. connect() starts the handler's
 * connection and accepts the peer socket, so each test can write raw bytes to the handler or read
 * what it sends. The tests check that frames carry a 2-byte total length and a 2-byte command code
 * before the payload. They also check that received frames are rebuilt across split reads and
 * split apart when joined in one read. The remaining tests cover the failure and disconnect
 * callbacks.
 */
package lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;
import structure.BaseStructure;
import structure.TypeConverter;

/** XtremClientHandler against a ServerSocket on loopback. */
public class XtremClientHandlerTest {

    private ServerSocket server;
    private Recorder recorder;
    private XtremClientHandler handler;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 is enough since each test
        // accepts at most one client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        recorder = new Recorder();
        handler = new XtremClientHandler("Client", "Connect to Server", 8, 24, recorder);
    }

    @After
    public void tearDown() throws Exception {
        // The handler is stopped before the server closes, so no test leaves a connection open for
        // the next.
        handler.disconnect();
        server.close();
    }

    @Test
    public void requestSentArrivesFramed() throws Exception {
        Socket peer = connect();
        // The payload is a 4-byte int plus a 10-byte string field, 14 bytes, so the whole frame is
        // 18 with its header.
        byte[] packet = new StructValueSetter(new BaseStructure[]{
                new StructInt("token", 22), new StructString("clientCode", 10, "A1")}).getByteArr((short) 5001);

        handler.send(packet);

        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        // The length in the header counts the 4 header bytes too: 18, not 14.
        assertEquals(18, TypeConverter.byteToShort(new byte[]{header[0], header[1]}));
        assertEquals(5001, TypeConverter.byteToShort(new byte[]{header[2], header[3]}));
        byte[] payload = new byte[14];
        in.readFully(payload);
        // The first 4 payload bytes are the token field, set to 22.
        assertEquals(22, TypeConverter.byteToInt(payload));
        // dataSent fires for the packet, and only after its bytes reached the peer is it checked.
        assertTrue(recorder.sent.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void replySplitOverTwoReadsArrivesWhole() throws Exception {
        Socket peer = connect();
        byte[] packet = packet(9001, "[{\"purchasevalue\":\"10\"},{\"dc\":1}]");
        OutputStream out = peer.getOutputStream();

        // The first write holds the 4-byte header and 3 body bytes. The 200 ms pause lets the
        // handler read them before the rest arrives.
        out.write(packet, 0, 7);
        out.flush();
        Thread.sleep(200);
        out.write(packet, 7, packet.length - 7);
        out.flush();

        Object[] got = recorder.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(got);
        // The handler passes the command code separately and gives only the body bytes, without
        // the header.
        assertEquals(9001, got[1]);
        assertEquals("[{\"purchasevalue\":\"10\"},{\"dc\":1}]", new String((byte[]) got[0], StandardCharsets.UTF_8));
    }

    @Test
    public void twoRepliesInOneReadArriveSeparately() throws Exception {
        Socket peer = connect();
        byte[] first = packet(5001, "abc");
        // A code of -1 is cast to a short, so the second frame's header carries the code as a
        // negative short.
        byte[] second = packet(-1, "de");
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        // Both frames (7 and 6 bytes) go out in one write, so the handler must split them by the
        // length field.
        peer.getOutputStream().write(both);
        peer.getOutputStream().flush();

        Object[] a = recorder.received.poll(5, TimeUnit.SECONDS);
        Object[] b = recorder.received.poll(5, TimeUnit.SECONDS);
        // Only the second poll is checked for null; it can be non-null only if the first also
        // returned a frame.
        assertNotNull(b);
        assertEquals(5001, a[1]);
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), (byte[]) a[0]);
        assertEquals(-1, b[1]);
        assertArrayEquals("de".getBytes(StandardCharsets.UTF_8), (byte[]) b[0]);
    }

    @Test
    public void closedServerReportsSocketNotAvailable() throws Exception {
        int port = server.getLocalPort();
        // The port is kept and the server closed first, so the handler's connect is refused.
        server.close();

        handler.connect("127.0.0.1", port);

        assertTrue(recorder.notAvailable.await(5, TimeUnit.SECONDS));
        // The connected latch is still at 1, so socketConnected never fired for the failed
        // connect.
        assertEquals(1, recorder.connected.getCount());
    }

    @Test
    public void peerClosingReportsSocketDisconnected() throws Exception {
        Socket peer = connect();

        // Closing the peer ends the handler's input stream, which should lead to
        // socketDisconnected.
        peer.close();

        assertTrue(recorder.disconnected.await(5, TimeUnit.SECONDS));
    }

    private Socket connect() throws Exception {
        handler.connect("127.0.0.1", server.getLocalPort());
        // accept() blocks until the handler's connection arrives, and the connected callback is
        // then awaited before the peer is used.
        Socket peer = server.accept();
        assertTrue(recorder.connected.await(5, TimeUnit.SECONDS));
        return peer;
    }

    private static byte[] packet(int code, String body) {
        byte[] payload = body.getBytes(StandardCharsets.UTF_8);
        // The frame is the body plus a 4-byte header. Its length is cast to a short, so bodies
        // above 32763 bytes would wrap to a negative length.
        byte[] packet = new byte[payload.length + 4];
        System.arraycopy(TypeConverter.shortToByte((short) packet.length), 0, packet, 0, 2);
        System.arraycopy(TypeConverter.shortToByte((short) code), 0, packet, 2, 2);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }

    /**
     * Each latch counts down from 1, so it records only the first callback of its kind. Received
     * frames queue as {body, commandId} pairs in arrival order.
     */
    private static class Recorder implements TCPClientProcess {
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch notAvailable = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        final CountDownLatch sent = new CountDownLatch(1);

        @Override public void dataSent(byte[] arr) { sent.countDown(); }
        @Override public void onError(String str, Exception ex) { }
        @Override public void onDataReceived(byte[] arr, int commandId) { received.add(new Object[]{arr, commandId}); }
        @Override public void createLog(String msg) { }
        @Override public void socketConnected() { connected.countDown(); }
        @Override public void socketNotAvailable() { notAvailable.countDown(); }
        @Override public void socketDisconnected() { disconnected.countDown(); }
        @Override public void dataSendingFailed(byte[] arr) { }
    }
}
