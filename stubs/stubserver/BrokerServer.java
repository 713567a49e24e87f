// Stand-in for the broker's servers, for running and testing the app: TCP auth (4001), main
// (46036) and reconnect (46046) servers and the HTTP notification server (51527) on 127.0.0.1.
// Run: java -cp <classes>:gson-2.10.1.jar stubserver.BrokerServer [host]
// (data files: -Dstubserver.data=DIR, else the class path /stubserver/data/, else stubs/stubserver/data/).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Sockets, framing and dispatch of the stand-in broker server. */
public final class BrokerServer {
    /**
     * start(String) binds these fixed ports. The other start overload accepts 0 for any of them,
     * and the port getters then report the ports actually bound.
     */
    public static final int AUTH_PORT = 4001, MAIN_PORT = 46036, RECONNECT_PORT = 46046, HTTP_PORT = 51527;
    /**
     * SEGMENT_MARKETWATCH is written after the group count in the 13 and 16 replies. The other two
     * limits bound each sendRows chunk. The byte limit is compared against the length of the JSON
     * text in chars, not its UTF-8 bytes.
     */
    private static final int SEGMENT_MARKETWATCH = 500, MAX_CHUNK_ROWS = 20, MAX_CHUNK_BYTES = 28000;

    private final String host;
    private final Data data;
    private final Reports reports;
    /**
     * Filled by listen in the order start calls it: auth, main, reconnect. authPort, mainPort and
     * reconnectPort read indices 0, 1 and 2, so that order must not change.
     */
    private final List<ServerSocket> sockets = new ArrayList<>();
    /**
     * Accept threads add connections and Conn.close removes them while tick and stop iterate,
     * hence a copy-on-write list. Iterators see a snapshot, so no ConcurrentModificationException
     * can occur.
     */
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /**
     * main blocks on this latch, and stop releases it, so the process ends once stop has run.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);
    private HttpServer http;
    private ScheduledExecutorService ticker;
    private int httpPort;
    /**
     * Volatile because stop writes it while the accept and connection threads read it in their
     * loops.
     */
    private volatile boolean running = true;

    /** One client connection and what it streams. */
    private final class Conn {
        final Socket socket;
        /**
         * True for the main and reconnect ports. Such connections get 381/382 on connect and 382
         * on every tick; auth connections get neither.
         */
        final boolean pushes;
        /**
         * watch holds scrips the client asked to stream through 5001, 5099 or the code-704 reply
         * path, pruned by 6000 and 4099. depth holds scrips asked for through 5002.
         */
        final Set<Integer> watch = new HashSet<>(), depth = new HashSet<>();
        /**
         * Group codes started with 380. tick adds each live group's current scrips to the streamed
         * set, so edits to a group show up on the next tick.
         */
        final Set<Long> liveGroups = new HashSet<>();
        /**
         * The client code last seen on this connection, set by 13, 16, 380 and by 1988/6004 when
         * non-empty. Group lookups in 380 and tick use it.
         */
        String user = "";

        Conn(Socket socket, boolean pushes) {
            this.socket = socket;
            this.pushes = pushes;
        }

        /**
         * Synchronized because the connection thread (replies) and the tick thread (pushes) both
         * write to this socket. Without the lock their frames could interleave mid-packet. Any
         * write failure closes the connection rather than propagating.
         */
        synchronized void send(int code, byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(Codec.frame(code, payload));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void sendJson(int code, JsonElement json) {
            send(code, json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * May run twice, once from a failed send and again from serve's finally. Removing an
         * absent element and closing a closed socket both do nothing, so that is harmless.
         */
        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reports is built over the same Data, so report answers see the quotes, groups and settings
     * the socket and HTTP handlers change.
     */
    private BrokerServer(String host) throws IOException {
        this.host = host;
        this.data = new Data();
        this.reports = new Reports(data);
    }

    /** Starts on the app's fixed ports. */
    public static BrokerServer start(String host) throws IOException {
        return start(host, AUTH_PORT, MAIN_PORT, RECONNECT_PORT, HTTP_PORT, 1500);
    }

    /** Starts on the given ports (0 = any free port, see the port getters); quotes move every tickMillis. */
    public static BrokerServer start(String host, int authPort, int mainPort, int reconnectPort, int httpPort, long tickMillis) throws IOException {
        BrokerServer s = new BrokerServer(host);
        try {
            s.listen(authPort, false);
            s.listen(mainPort, true);
            s.listen(reconnectPort, true);
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), httpPort), 0);
            s.http.createContext("/notification/", s::http);
            s.http.start();
            // Read back from the running server so a requested port 0 becomes the real one;
            // pageUrl builds links with this value.
            s.httpPort = s.http.getAddress().getPort();
            s.ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stubserver-ticks"));
            s.ticker.scheduleAtFixedRate(s::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /**
     * Valid only after start has bound all three sockets; with a requested port of 0 this returns
     * the port the system chose.
     */
    public int authPort() {
        return sockets.get(0).getLocalPort();
    }

    public int mainPort() {
        return sockets.get(1).getLocalPort();
    }

    public int reconnectPort() {
        return sockets.get(2).getLocalPort();
    }

    public int httpPort() {
        return httpPort;
    }

    /**
     * Closing the server sockets makes accept throw, and since running is now false the accept
     * loops end. Closing each Conn makes its serve loop's read fail. shutdownNow ends ticking, and
     * the latch releases main.
     */
    public void stop() {
        running = false;
        for (ServerSocket ss : sockets) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
        for (Conn c : conns) c.close();
        if (http != null) http.stop(0);
        if (ticker != null) ticker.shutdownNow();
        stopped.countDown();
    }

    /**
     * The optional first argument is the bind host. The shutdown hook runs stop when the JVM
     * exits, which releases the await below.
     */
    public static void main(String[] args) throws Exception {
        BrokerServer s = start(args.length > 0 ? args[0] : "127.0.0.1");
        System.err.println("stubserver: listening on " + s.host + " ports " + s.authPort() + ", " + s.mainPort() + ", "
                + s.reconnectPort() + ", http " + s.httpPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        s.stopped.await();
    }

    /**
     * Every worker thread is a daemon so none keeps the JVM alive; main's await on the latch is
     * what keeps the process running.
     */
    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void listen(int port, boolean pushes) throws IOException {
        ServerSocket ss = new ServerSocket();
        // SO_REUSEADDR lets a restarted server rebind a port whose old connections are still
        // closing.
        ss.setReuseAddress(true);
        // Binding happens here on the caller's thread, so a busy port fails start itself rather
        // than only a background thread.
        ss.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        sockets.add(ss);
        // One accept thread per port, and one more thread per accepted connection. Accept errors
        // after stop are expected (the socket is closed), so only errors on an open socket are
        // logged.
        daemon(() -> {
            while (running) {
                try {
                    Conn c = new Conn(ss.accept(), pushes);
                    conns.add(c);
                    daemon(() -> serve(c), "stubserver-conn-" + ss.getLocalPort()).start();
                } catch (IOException e) {
                    if (!ss.isClosed()) System.err.println("stubserver: accept failed: " + e);
                }
            }
        }, "stubserver-accept-" + ss.getLocalPort()).start();
    }

    /** Reads [short length][short code][payload] packets until the client goes away. */
    private void serve(Conn c) {
        // Main and reconnect clients get the market status and index snapshot before any request
        // is read.
        if (c.pushes) pushStatus(c);
        try (DataInputStream in = new DataInputStream(c.socket.getInputStream())) {
            byte[] head = new byte[4];
            while (running) {
                in.readFully(head);
                // Both header shorts are little-endian, and the length counts the 4 header bytes.
                // For example, the header bytes 0A 00 0D 00 give len 10, code 13 and a 6-byte
                // payload. Codes above 32767 become negative through the short cast.
                int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
                short code = (short) ((head[2] & 0xFF) | (head[3] & 0xFF) << 8);
                // A length under 4 would make the payload size negative, so the connection is
                // dropped instead.
                if (len < 4) throw new IOException("bad packet length " + len);
                byte[] payload = new byte[len - 4];
                in.readFully(payload);
                System.err.println("stubserver: port " + c.socket.getLocalPort() + " code " + code + " length " + len);
                // A handler failure such as malformed JSON or a payload shorter than the reads
                // expect is logged, and the connection keeps serving later packets.
                try {
                    dispatch(c, code, payload);
                } catch (RuntimeException e) {
                    System.err.println("stubserver: code " + code + " failed: " + e);
                }
            }
        } catch (IOException ignored) {
            // the client disconnected
        } finally {
            c.close();
        }
    }

    private void pushStatus(Conn c) {
        // 381 carries one boolean, the market's startStop flag. Each index then follows as its own
        // 382 frame.
        c.send(381, new Codec.Writer().bool(data.market.get("startStop").getAsBoolean()).toBytes());
        synchronized (data) {
            for (Data.Index ix : data.indices.values()) c.send(382, index(ix));
        }
    }

    /**
     * The whole handler runs under the data lock, including its sends, so it never sees a
     * half-applied tick. Binary handlers read the payload sequentially through r, so the read
     * order in each case is the wire layout.
     */
    private void dispatch(Conn c, int code, byte[] p) {
        Codec.Reader r = new Codec.Reader(p);
        synchronized (data) {
            switch (code) {
                case 1202: {
                    JsonObject o = new JsonObject();
                    o.addProperty("ipaddress", host);
                    // mainPort() is the bound port, so an auth client is pointed at the actual
                    // main server even when it was started on port 0.
                    o.addProperty("port", mainPort());
                    c.sendJson(code, o);
                    break;
                }
                case 9017: c.sendJson(code, reports.version(json(p))); break;
                case 9010: c.sendJson(code, reports.findUser(json(p))); break;
                case 9005: c.sendJson(code, reports.registerClient(json(p))); break;
                case 9006: c.sendJson(code, reports.registerGuest(json(p))); break;
                case 1988: case 6004: mobInfo(c, r); break;
                case 62: case 234: break;   // client identification: nothing to answer
                case 9001: sendRows(c, code, reports.home(str(json(p), "jClientCode"))); break;
                case 9002: {
                    JsonObject o = json(p);
                    // jClientCode may be "code|rest", split at the first '|'. The owner is found
                    // by code, else by the connection's user as a contact, else the trimmed code
                    // text is used as is. For example, "C1|X" with client C1 known becomes "C1
                    // |X". A non-numeric jType reads as 0.
                    String[] who = str(o, "jClientCode").split("\\|", 2);
                    Data.Client owner = data.client(who[0]) != null ? data.client(who[0]) : data.clientByContact(c.user);
                    String ownerCode = owner == null ? who[0].trim() : owner.code;
                    sendRows(c, code, reports.portfolio(who.length > 1 ? ownerCode + " |" + who[1] : ownerCode, (int) num(o, "jType")));
                    break;
                }
                case 9003: sendRows(c, code, reports.fno(str(json(p), "jClientCode"))); break;
                case 9004: {
                    JsonObject o = json(p);
                    c.sendJson(code, reports.scripWise(str(o, "jClientCode"), str(o, "jFromDate"), str(o, "jToDate")));
                    break;
                }
                case 9013: c.sendJson(code, reports.manager(str(json(p), "jClientCode"))); break;
                case 9014: sendRows(c, code, reports.profile(str(json(p), "jClientCode"))); break;
                case 9015: sendRows(c, code, reports.realTime(str(json(p), "jClientCode"))); break;
                case 9016: c.sendJson(code, reports.indicator((int) num(json(p), "scripcode"))); break;
                case 9007: {
                    JsonObject o = json(p);
                    sendRows(c, code, reports.messages(str(o, "clientCode"), (long) num(o, "msgid")));
                    break;
                }
                case 9018: {
                    JsonObject o = json(p);
                    // Records the last message id read per client; nothing is sent back.
                    data.lastMsgIds.put(str(o, "clientCode"), (int) num(o, "id"));
                    break;
                }
                case 9019: c.sendJson(code, reports.upi(str(json(p), "jClientCode"))); break;
                case 9020: {
                    JsonObject o = json(p);
                    c.sendJson(code, reports.merchant(str(o, "jClientCode"), str(o, "segment")));
                    break;
                }
                case 9009: c.sendJson(code, reports.paymentLog(json(p))); break;
                case 13: groupList(c, p); break;
                // Java evaluates the arguments left to right, so the group code (i64) is read
                // before the 12-char user, matching the wire order.
                case 16: groupScrips(c, r.i64(), r.str(12)); break;
                // Both codes carry user (12), group name (30) and scrip (i32); editGroup tells add
                // (17) from remove (18). No reply is sent.
                case 17: case 18: editGroup(code, r.str(12), r.str(30), r.i32()); break;
                case 705: case 701: search(c, code, r.str(20), r.i32(), r.i16()); break;
                case 5001: {
                    Data.Scrip s = data.scrips.get(r.i32());
                    if (s != null) {
                        c.watch.add(s.code);
                        c.send(5001, mktWatch(s));
                    }
                    break;
                }
                case 5099: case 6000: {
                    int n = r.i16();
                    // At most 100 codes are read. Codes beyond that, and codes of unknown scrips,
                    // are skipped, and unknown ones still consume their 4 bytes so the following
                    // reads stay aligned.
                    for (int i = 0; i < n && i < 100; i++) {
                        Data.Scrip s = data.scrips.get(r.i32());
                        if (s == null) continue;
                        if (code == 6000) {
                            c.watch.remove(s.code);
                        } else {
                            c.watch.add(s.code);
                            c.send(5001, mktWatch(s));
                        }
                    }
                    break;
                }
                case 4099: {
                    int scrip = r.i32();
                    // 4099 ends both quote and depth streaming for one scrip. Group streaming
                    // through liveGroups is unaffected.
                    c.watch.remove(scrip);
                    c.depth.remove(scrip);
                    break;
                }
                case 380: startStop(c, r); break;
                case 5002: {
                    Data.Scrip s = data.scrips.get(r.i32());
                    if (s != null) {
                        c.depth.add(s.code);
                        c.send(5002, depth(s));
                    }
                    break;
                }
                case 702: {
                    Data.Scrip s = data.scrips.get(r.i32());
                    if (s != null) c.send(702, details(s));
                    else c.send(-1, noData(702, 0));
                    break;
                }
                case 704: {
                    // The first i32 is the exchange the request came from, and the answer is for
                    // the other. For example, 0 gives target 1. If the scrip already sits on the
                    // target it is returned itself, else its twin. A missing scrip or twin answers
                    // with code -1.
                    int target = r.i32() == 0 ? 1 : 0;   // request 0 = BSE, 1 = NSE
                    Data.Scrip s = data.scrips.get(r.i32());
                    Data.Scrip t = s == null ? null : s.exch == target ? s : s.twin;
                    if (t != null) c.send(704, new Codec.Writer().i32(t.code).str(t.wireName, 40).toBytes());
                    else c.send(-1, noData(704, 0));
                    break;
                }
                case 611: setAlert(r); break;
                case 612: sendRows(c, code, reports.alerts(r.str(10), r.i32())); break;
                case 613: {
                    // The id and client are read into locals first because deleteAlerts takes them
                    // in a different order than the wire. Reading them inline as arguments would
                    // consume the fields in the wrong order.
                    long id = r.i64();
                    String client = r.str(10);
                    data.deleteAlerts(client, r.i32(), id, r.str(100));
                    break;
                }
                default:
                    // Unknown codes get no reply; only the log shows them.
                    System.err.println("stubserver: code " + code + " not served");
            }
        }
    }

    // ---- JSON helpers ----

    private static JsonObject json(byte[] p) {
        return JsonParser.parseString(new String(p, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return Reports.str(o, key);
    }

    /**
     * Parses the string form of the field, so "12", 12 and " 12 " all give 12.0. Text that is not
     * a number gives 0.
     */
    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sends rows as chunks, each a JSON array ending in {"dc":0} or, for the last, {"dc":1}. */
    private static void sendRows(Conn c, int code, List<JsonObject> rows) {
        int i = 0;
        do {
            JsonArray chunk = new JsonArray();
            int bytes = 0;
            while (i < rows.size() && chunk.size() < MAX_CHUNK_ROWS) {
                int size = rows.get(i).toString().length();
                if (chunk.size() > 0 && bytes + size > MAX_CHUNK_BYTES) break;
                chunk.add(rows.get(i++));
                bytes += size;
            }
            JsonObject dc = new JsonObject();
            dc.addProperty("dc", i >= rows.size() ? 1 : 0);
            chunk.add(dc);
            c.sendJson(code, chunk);
        } while (i < rows.size());
    }

    // ---- market: groups, search, quotes ----

    private void mobInfo(Conn c, Codec.Reader r) {
        JsonObject o = new JsonObject();
        o.addProperty("clientCode", r.str(10));
        o.addProperty("ip", r.str(15));
        o.addProperty("imei", r.str(50));
        o.addProperty("model", r.str(15));
        o.addProperty("version", r.i32());
        o.addProperty("release", r.str(10));
        o.addProperty("manufacturer", r.str(20));
        o.addProperty("clientType", r.str(10));
        data.mobInfos.add(o);
        if (!str(o, "clientCode").isEmpty()) c.user = str(o, "clientCode");
    }

    /** 13: the request's client code (the user's mobile) is the longest run of printable text in it. */
    private void groupList(Conn c, byte[] p) {
        String user = "", run = "";
        // A run is a stretch of bytes from 33 to 126. Spaces and control bytes end a run, and
        // bytes of 128 and up are negative as Java bytes, so they end it too. A strictly longer
        // run replaces the best, so the first wins ties. For example, the bytes 00 'A' 'B' 00 '9'
        // '8' '7' give "987".
        for (byte b : p) {
            run = b > 32 && b < 127 ? run + (char) b : "";
            if (run.length() > user.length()) user = run;
        }
        c.user = user;
        List<Data.Group> list = data.groups(user);
        Codec.Writer w = new Codec.Writer().i16(list.size()).i16(SEGMENT_MARKETWATCH);
        // Each group is written as an i64 code, a 20-char name and an i8 scrip count.
        for (Data.Group g : list) w.i64(g.code).str(g.name, 20).i8(g.scrips.size());
        c.send(13, w.toBytes());
    }

    private void groupScrips(Conn c, long groupCode, String user) {
        c.user = user;
        Data.Group g = data.group(user, groupCode);
        // An unknown group still gets a reply, with count 0 and the requested group code echoed.
        List<Integer> list = g == null ? List.of() : g.scrips;
        Codec.Writer w = new Codec.Writer().i16(list.size()).i16(SEGMENT_MARKETWATCH).i64(groupCode);
        // Every code in a group is expected to exist in data.scrips. editGroup only adds known
        // scrips, and a missing one would throw here and be logged by serve.
        for (int code : list) w.i32(code).str(data.scrips.get(code).wireName, 40);
        c.send(16, w.toBytes());
    }

    private void editGroup(int code, String user, String groupName, int scrip) {
        Data.Group g = data.group(user, groupName);
        // An unknown group (looked up by name) or scrip is ignored without a reply.
        if (g == null || !data.scrips.containsKey(scrip)) return;
        // The Integer cast makes remove work by value; with an int it would remove by index. Adds
        // skip duplicates and stop at 150 scrips per group.
        if (code == 18) g.scrips.remove((Integer) scrip);
        else if (!g.scrips.contains(scrip) && g.scrips.size() < 150) g.scrips.add(scrip);
    }

    /**
     * 705 (add-scrip search): scrips of the segment whose symbol starts with the text. 701 (depth
     * screens): the symbol itself; for derivatives instrument 1 gives its futures, 2 its options.
     */
    private void search(Conn c, int code, String text, int exchange, int instrument) {
        List<Data.Scrip> found = new ArrayList<>();
        // The text is trimmed and upper-cased, so " rel" searches "REL". Empty text matches
        // nothing.
        String t = text.trim().toUpperCase(Locale.ENGLISH);
        for (Data.Scrip s : data.scrips.values()) {
            // Exchange 10 takes exch 0 and 1, 2 and 3 take themselves, and 46 takes exch 4. Any
            // other value matches no scrip.
            boolean segment = exchange == 10 ? s.exch <= 1 : exchange == 2 ? s.exch == 2 : exchange == 3 ? s.exch == 3 : exchange == 46 && s.exch == 4;
            if (!segment || t.isEmpty()) continue;
            // 705 matches by symbol prefix. 701 needs the exact symbol; for exch above 1,
            // instrument 2 selects scrips whose cpType is not "XX", and any other instrument
            // selects those whose cpType is "XX".
            boolean match = code == 705 ? s.symbol.startsWith(t)
                    : (s.symbol.equals(t) && (s.exch <= 1 || (instrument == 2) == !s.cpType.equals("XX")));
            if (match) found.add(s);
            // At most 100 results are returned.
            if (found.size() == 100) break;
        }
        Codec.Writer w = new Codec.Writer().i32(found.size());
        for (Data.Scrip s : found) w.i32(s.code).str(s.wireName, 40);
        c.send(code, w.toBytes());
    }

    /** 380: clCode, start group, stop group, start segment, stop segment (the last two may be absent). */
    private void startStop(Conn c, Codec.Reader r) {
        // Only user, start and stop are read; the segment fields that may follow are left unread.
        // -1 in start or stop means none.
        String user = r.str(10);
        long start = r.i64(), stop = r.i64();
        if (!user.isEmpty()) c.user = user;
        // The stop is applied before the start, so start == stop removes and re-adds the group and
        // sends a fresh snapshot.
        if (stop != -1) c.liveGroups.remove(stop);
        Data.Group g = start == -1 ? null : data.group(c.user, start);
        // Set.add is false when the group is already live, so repeating a start does not resend
        // its quotes.
        if (g != null && c.liveGroups.add(start)) for (int code : g.scrips) c.send(5001, mktWatch(data.scrips.get(code)));
    }

    /**
     * Field order is the 5001 wire layout. The best bid and ask sit one tick either side of last,
     * and their quantities come from lot. For example, lot 50 gives spread 500, bid qty 1500, ask
     * qty 1000 and totals of 20000 and 18500. The circuit limits are prev ±10% rounded to the
     * tick. The two open-interest money fields use the one-argument money and are 0 when under is
     * null.
     */
    private byte[] mktWatch(Data.Scrip s) {
        long k = s.scale();
        int spread = s.lot * 10;
        return new Codec.Writer().i32(s.code).i32(s.exch).money(s.last, k).i32(s.lastQty).i32((int) s.volume)
                .money(s.high, k).money(s.low, k).money(s.open, k).money(s.prev, k)
                .money((s.high + s.low + s.last) / 3, k)
                .i32(spread * 3).money(s.last - s.tick, k).i32(spread * 2).money(s.last + s.tick, k)
                .i32(spread * 40).i32(spread * 37).i32(Codec.date1980(s.time))
                .i32(s.oi).i32(s.deltaOI).money(s.under == null ? 0 : s.oi * 1.02).money(s.under == null ? 0 : s.oi * 0.97)
                .money(Data.round(s.prev * 1.1, s.tick), k).money(Data.round(s.prev * 0.9, s.tick), k)
                .money(s.yearHigh, k).money(s.yearLow, k)
                .i64(s.code).i16(s.prevInd).i32((int) s.buyVol).i32((int) s.sellVol).i32(s.lastQty).toBytes();
    }

    /**
     * Five bid levels below last and five ask levels above, one tick apart; every price is at
     * least one tick. For example, last 100 and tick 0.05 give bids 99.95 to 99.75 and asks 100.05
     * to 100.25. Quantities are lot × 5..44 and orders 1..15, varied by scrip code, level and
     * side.
     */
    private byte[] depth(Data.Scrip s) {
        long k = s.scale();
        Codec.Writer w = new Codec.Writer().i32(s.code).i64(s.code).i32(s.lot * 150).i32(s.lot * 140).i32(Codec.date1980(s.time));
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 5; i++) {
                double price = side == 0 ? s.last - s.tick * (i + 1) : s.last + s.tick * (i + 1);
                w.i32(s.exch).i32(s.lot * (5 + (s.code * 7 + i * 13 + side) % 40)).money(Math.max(s.tick, price), k)
                        .i16(1 + (s.code + i * 3 + side) % 15).i16(side);
            }
        }
        return w.toBytes();
    }

    private byte[] details(Data.Scrip s) {
        long k = s.scale();
        // Exch 0 and 1 give 0, 3 gives 3 and 4 gives 4. Other exchanges give 1 when the instrument
        // ends in "IDX", else 2. EXCH is indexed by exch, so exch must be within its bounds.
        int underlying = s.exch <= 1 ? 0 : s.exch == 3 ? 3 : s.exch == 4 ? 4 : s.instrument.endsWith("IDX") ? 1 : 2;
        return new Codec.Writer().i16(s.exch).i32(s.code).str(s.symbol, 70).i32(s.expiry).str(s.cpType, 5)
                .money(s.strike, k).i32(s.lot).str(Data.EXCH[s.exch], 20).i32(1).i32(underlying)
                .str(s.exch <= 1 ? "EQ" : "", 2).money(s.tick, k).i32(s.lot * 500).toBytes();
    }

    /**
     * Sent under code -1; it echoes the request code and token so the client can tell which
     * request failed.
     */
    private static byte[] noData(int request, int token) {
        return new Codec.Writer().i32(request).str("No Data Available", 254).i32(token).toBytes();
    }

    /**
     * The change is (last - prev) / prev × 100, so prev 200 and last 202 give 1.0. A prev of 0
     * gives an infinite or NaN double.
     */
    private static byte[] index(Data.Index ix) {
        return new Codec.Writer().str(ix.name, 21).i16(ix.code).money(ix.last).money(ix.high).money(ix.low).money(ix.open)
                .money(ix.prev).money((ix.last - ix.prev) / ix.prev * 100).money(ix.yearHigh).money(ix.yearLow)
                .i32(ix.ups).i32(ix.downs).i64(0).toBytes();
    }

    /** 611: localId, id, clCode, scripCode, scripName, exch, rate, comment, condition, expiry, active. */
    private void setAlert(Codec.Reader r) {
        Data.Alert a = new Data.Alert();
        a.localId = r.i64();
        a.id = r.i64();
        a.client = r.str(10);
        a.scripCode = r.i32();
        a.scripName = r.str(40);
        a.exch = r.i16();
        a.rate = r.money();
        a.comment = r.str(100);
        a.condition = r.i16();
        a.expiry = r.i32();
        a.active = r.bool();
        a.createDate = a.alertSetDate = Codec.date1980(System.currentTimeMillis());
        data.setAlert(a);
    }

    /** Moves the quotes, checks the alerts and pushes 5001 / 5002 / 382 to whoever streams them. */
    private void tick() {
        try {
            Map<Conn, List<byte[]>> watch = new HashMap<>(), depth = new HashMap<>();
            List<byte[]> idx = new ArrayList<>();
            synchronized (data) {
                List<Data.Scrip> moved = data.tick();
                data.checkAlerts();
                Map<Integer, byte[]> mw = new LinkedHashMap<>();
                // Each moved scrip's 5001 frame is built once and shared by every connection that
                // streams it.
                for (Data.Scrip s : moved) mw.put(s.code, mktWatch(s));
                for (Data.Index ix : data.indices.values()) idx.add(index(ix));
                for (Conn c : conns) {
                    // A scrip that is both watched and in a live group is sent once per tick,
                    // since codes is a set.
                    Set<Integer> codes = new HashSet<>(c.watch);
                    for (long g : c.liveGroups) {
                        Data.Group grp = data.group(c.user, g);
                        if (grp != null) codes.addAll(grp.scrips);
                    }
                    List<byte[]> w = new ArrayList<>(), d = new ArrayList<>();
                    for (Data.Scrip s : moved) {
                        if (codes.contains(s.code)) w.add(mw.get(s.code));
                        if (c.depth.contains(s.code)) d.add(depth(s));
                    }
                    watch.put(c, w);
                    depth.put(c, d);
                }
            }
            for (Conn c : conns) {
                if (c.pushes) for (byte[] b : idx) c.send(382, b);
                // A connection accepted after the snapshot has no entry and gets nothing this tick
                // beyond indices, hence getOrDefault.
                for (byte[] b : watch.getOrDefault(c, List.of())) c.send(5001, b);
                for (byte[] b : depth.getOrDefault(c, List.of())) c.send(5002, b);
            }
        } catch (RuntimeException e) {
            System.err.println("stubserver: tick failed: " + e);
        }
    }

    // ---- HTTP /notification/... ----

    private void http(HttpExchange ex) throws IOException {
        try {
            // Body form fields are parsed first and query parameters are put over them, so a key
            // in both takes the query's value. The exchange is closed in finally even if building
            // the reply throws.
            String path = ex.getRequestURI().getPath().substring("/notification/".length());
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
            System.err.println("stubserver: http " + path + " " + form.keySet());
            String body, type = "application/json; charset=utf-8";
            int status = 200;
            synchronized (data) {
                // Only CallSettings is matched case-insensitively; the other paths must match
                // exactly. Page paths succeed only for a token made by pageUrl. Everything else
                // gets a 404 JSON body.
                if (path.equalsIgnoreCase("CallSettings")) {
                    body = callSettings(form).toString();
                } else if (path.equals("getEncryptedClientCode") || path.equals("geteditprofilelink") || path.equals("getBackOfficeClientcode")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", pageUrl(form.getOrDefault("clientCode", ""), path.equals("getBackOfficeClientcode") ? "backoffice" : "profile"));
                    body = o.toString();
                } else if (path.startsWith("page/") && data.pageTokens.containsKey(path.substring(5))) {
                    body = page(data.pageTokens.get(path.substring(5)));
                    type = "text/html; charset=utf-8";
                } else {
                    status = 404;
                    body = "{\"result\":\"0\",\"msg\":\"not found\"}";
                }
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    /**
     * A pair without '=' gets an empty value and empty pairs are skipped; keys and values are
     * URL-decoded. A repeated key keeps its last value, so "a=1&b&a=2" gives {a=2, b=""}.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** CallSettings: stores the client's call subscriptions; the next 9005 answers with them. */
    private JsonObject callSettings(Map<String, String> form) {
        // The client key here is the lower-case "clientcode". The settings object is changed in
        // place, which is how the next 9005 answer carries the new values.
        Data.Client c = data.client(form.get("clientcode"));
        JsonObject o = new JsonObject();
        if (c != null) {
            JsonObject st = c.raw.getAsJsonObject("settings");
            String[][] keys = {{"intraday", "intraday"}, {"shortterm", "short"}, {"longterm", "long"}, {"fno", "fno"},
                    {"comCur", "comcur"}, {"realTimeTrade", "realTimeTrade"}};
            for (String[] k : keys) {
                // Only the fields present are changed. The trimmed value "1" stores 1, and any
                // other value stores 0.
                if (form.containsKey(k[0])) st.addProperty(k[1], form.get(k[0]).trim().equals("1") ? 1 : 0);
            }
            if (form.containsKey("IMEI")) st.addProperty("imei", form.get("IMEI"));
        }
        o.addProperty("result", c != null ? "1" : "0");
        o.addProperty("msg", c != null ? "Settings saved" : "Client code not found");
        return o;
    }

    private String pageUrl(String clientCode, String kind) {
        // The token is a random non-negative long in hex, mapped to "kind:code". Tokens are never
        // removed, so a link stays usable for the life of the server.
        String token = Long.toHexString(data.rnd.nextLong() & Long.MAX_VALUE);
        data.pageTokens.put(token, kind + ":" + clientCode.trim());
        return "http://" + host + ":" + httpPort + "/notification/page/" + token;
    }

    private String page(String target) {
        // The split is at the first ':', so a client code containing ':' stays whole.
        String kind = target.substring(0, target.indexOf(':')), code = target.substring(target.indexOf(':') + 1);
        Data.Client c = data.client(code);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(kind.equals("backoffice") ? "Back office" : "Profile").append("</title></head><body>");
        // All client-derived text passes through esc before reaching the HTML.
        if (c == null) {
            h.append("<p>Client ").append(esc(code)).append(" not found.</p>");
        } else if (kind.equals("backoffice")) {
            h.append("<h1>Back office: ").append(esc(c.code)).append(" ").append(esc(c.name)).append("</h1><h2>Ledger</h2><table>");
            // The back-office page lists every ledger entry as a two-decimal amount, then each
            // holding with qty, cost and the scrip's current last price.
            for (Map.Entry<String, JsonElement> e : c.raw.getAsJsonObject("ledger").entrySet())
                h.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(Reports.twoDecimals(e.getValue().getAsDouble())).append("</td></tr>");
            h.append("</table><h2>Holdings</h2><table><tr><th>Scrip</th><th>Qty</th><th>Cost</th><th>Rate</th></tr>");
            for (Data.Holding s : c.stocks)
                h.append("<tr><td>").append(esc(s.scrip.wireName)).append("</td><td>").append(s.qty).append("</td><td>")
                        .append(Reports.twoDecimals(s.cost)).append("</td><td>").append(Reports.twoDecimals(s.scrip.last)).append("</td></tr>");
            h.append("</table>");
        } else {
            h.append("<h1>Edit profile: ").append(esc(c.code)).append("</h1><form><table>");
            for (String k : new String[]{"name", "dob", "address", "pan"})
                h.append("<tr><td>").append(k).append("</td><td><input name=\"").append(k).append("\" value=\"")
                        .append(esc(Reports.str(c.raw, k))).append("\"></td></tr>");
            h.append("<tr><td>mobile</td><td><input name=\"mobile\" value=\"").append(esc(c.mobile)).append("\"></td></tr>")
                    .append("<tr><td>email</td><td><input name=\"email\" value=\"").append(esc(c.email)).append("\"></td></tr></table></form>");
        }
        return h.append("</body></html>").toString();
    }

    private static String esc(String s) {
        // '&' is replaced first; otherwise the '&' of the entities added later would be escaped
        // again. For example, "a<b" becomes "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
