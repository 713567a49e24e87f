// Stand-in for the broker's servers, for running and testing the app: its data (scrip master,
// clients, groups, alerts, messages) and the quotes that move by themselves.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The server's model. Data files (scrips.json, clients.json, market.json) are read from the
 * directory named by the system property stubserver.data if set, else from the class path
 * (/stubserver/data/), else from stubs/stubserver/data/ under the working directory.
 * Callers synchronise on the instance.
 */
final class Data {
    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    static final DateTimeFormatter EXP = DateTimeFormatter.ofPattern("ddMMMyy", Locale.ENGLISH);
    static final String[] EXCH = {"NSE", "BSE", "NFO", "CDS", "MCX"};

    /** A price that moves: an index, a cash scrip, a contract, or a contract's spot. */
    static class Px {
        double last, prev, open, high, low, tick = 0.05;

        void set(double p) {
            last = p;
            high = Math.max(high, p);
            low = low == 0 ? p : Math.min(low, p);
        }

        void init(double p, double prevClose) {
            last = open = high = low = p;
            prev = prevClose;
        }
    }

    static final class Index extends Px {
        int code;
        String name;
        double yearHigh, yearLow;
        int ups, downs;
    }

    static final class Scrip extends Px {
        int code, exch, lot = 1, expiry;
        String ref, symbol, name, wireName, cpType = "", instrument = "";
        double strike;
        LocalDate expiryDate;
        Scrip twin;
        Px under;
        JsonObject info;
        long volume, buyVol, sellVol;
        int lastQty, oi, deltaOI, prevInd;
        double yearHigh, yearLow;
        long time = System.currentTimeMillis();

        boolean currency() {
            return exch == 3;
        }

        long scale() {
            return currency() ? 10_000_000L : 100L;
        }
    }

    static final class Group {
        final long code;
        final String name;
        final List<Integer> scrips = new ArrayList<>();

        Group(long code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static final class Holding {
        Scrip scrip;
        int qty;
        double cost, prevRate;
        String demat, las, slbm;
    }

    static final class Trade {
        int no;
        long millis;
        Scrip scrip;
        boolean buy;
        int qty;
        double rate;
        String client;
    }

    static final class Client {
        String code, name, mobile, email;
        List<String> family = new ArrayList<>();
        JsonObject raw;
        final List<Holding> stocks = new ArrayList<>(), positions = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();
    }

    static final class Guest {
        String code, name, mobile;
    }

    static final class Alert {
        long localId, id;
        String client, scripName, comment, msg = "";
        int scripCode, exch, condition, status, expiry, createDate, alertSetDate, date, updated;
        double rate;
        boolean active;
    }

    static final class Msg {
        /** A date number (Codec.date1980), the unit 9007 sends and compares. */
        long time;
        int type, logId;
        String text, client;
    }

    final Random rnd = new Random();
    final JsonObject market;
    final Map<Integer, Scrip> scrips = new LinkedHashMap<>();
    final Map<String, Scrip> byRef = new LinkedHashMap<>();
    final Map<Integer, Index> indices = new LinkedHashMap<>();
    final List<Px> spots = new ArrayList<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final List<Guest> guests = new ArrayList<>();
    final Map<String, List<Group>> groups = new LinkedHashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<JsonObject> mobInfos = new ArrayList<>(), paymentLogs = new ArrayList<>();
    final Map<String, Integer> lastMsgIds = new LinkedHashMap<>();
    final Map<String, String> pageTokens = new LinkedHashMap<>();
    final String newMobile;
    private long nextAlertId = 1;
    private int nextLogId = 5001;

    Data() throws IOException {
        JsonObject sc = load("scrips.json");
        JsonObject cl = load("clients.json");
        market = load("market.json");
        LocalDate today = LocalDate.now(IST);
        for (JsonElement e : sc.getAsJsonArray("indices")) {
            JsonObject o = e.getAsJsonObject();
            Index ix = new Index();
            ix.code = o.get("code").getAsInt();
            ix.name = o.get("name").getAsString();
            ix.init(o.get("value").getAsDouble(), o.get("prevClose").getAsDouble());
            ix.yearHigh = o.get("yearHigh").getAsDouble();
            ix.yearLow = o.get("yearLow").getAsDouble();
            indices.put(ix.code, ix);
        }
        for (JsonElement e : sc.getAsJsonArray("cash")) {
            JsonObject o = e.getAsJsonObject();
            Scrip nse = cash(o, "nse", 0), bse = cash(o, "bse", 1);
            if (nse != null && bse != null) {
                nse.twin = bse;
                bse.twin = nse;
            }
        }
        for (JsonElement e : sc.getAsJsonArray("derivatives")) contracts(e.getAsJsonObject(), today);
        newMobile = cl.get("newMobile").getAsString();
        for (JsonElement e : cl.getAsJsonArray("guests")) {
            JsonObject o = e.getAsJsonObject();
            Guest g = new Guest();
            g.code = o.get("clientCode").getAsString();
            g.name = o.get("name").getAsString();
            g.mobile = o.get("mobile").getAsString();
            guests.add(g);
        }
        int tradeNo = 1001;
        for (JsonElement e : cl.getAsJsonArray("clients")) {
            JsonObject o = e.getAsJsonObject();
            Client c = new Client();
            c.raw = o;
            c.code = o.get("code").getAsString();
            c.name = o.get("name").getAsString();
            c.mobile = o.get("mobile").getAsString();
            c.email = o.get("email").getAsString();
            for (JsonElement f : o.getAsJsonArray("family")) c.family.add(f.getAsString());
            for (JsonElement h : o.getAsJsonArray("stocks")) c.stocks.add(holding(h.getAsJsonObject(), "cost"));
            for (JsonElement h : o.getAsJsonArray("positions")) c.positions.add(holding(h.getAsJsonObject(), "rate"));
            for (JsonElement t : o.getAsJsonArray("trades")) {
                JsonObject to = t.getAsJsonObject();
                Trade tr = new Trade();
                tr.no = tradeNo++;
                tr.client = c.code;
                tr.scrip = scrip(to.get("scrip").getAsString());
                tr.millis = LocalDateTime.of(today.minusDays(to.get("daysAgo").getAsInt()),
                        LocalTime.parse(to.get("time").getAsString())).atZone(IST).toInstant().toEpochMilli();
                tr.millis = Math.min(tr.millis, System.currentTimeMillis());
                tr.buy = to.get("side").getAsString().equalsIgnoreCase("B");
                tr.qty = to.get("qty").getAsInt();
                tr.rate = to.has("rate") ? to.get("rate").getAsDouble() : tr.scrip.open;
                c.trades.add(tr);
                Msg m = message(tr.millis / 1000, tr.millis >= today.atStartOfDay(IST).toInstant().toEpochMilli() ? 4 : 2,
                        "Trade Confirmation|" + c.code + ": " + (tr.buy ? "Bought " : "Sold ") + tr.qty + " " + tr.scrip.wireName
                                + " @ " + fmt(tr.rate, tr.scrip) + " (" + EXCH[tr.scrip.exch] + ", trade no " + tr.no + ")");
                m.logId = 3000 + tr.no;
                m.client = c.code;
            }
            clients.put(c.code, c);
        }
        long start = System.currentTimeMillis() / 1000;
        int logId = 1001;
        for (String kind : new String[]{"research", "alerts"}) {
            for (JsonElement e : market.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                Msg m = message(start - 60L * o.get("minutesAgo").getAsInt(), kind.equals("research") ? 1 : 7,
                        o.get("category").getAsString() + "|" + o.get("text").getAsString());
                m.logId = logId++;
            }
        }
    }

    private static JsonObject load(String file) throws IOException {
        String dir = System.getProperty("stubserver.data");
        if (dir != null) return parse(Files.newInputStream(Paths.get(dir, file)));
        InputStream in = Data.class.getResourceAsStream("/stubserver/data/" + file);
        if (in != null) return parse(in);
        Path p = Paths.get("stubs", "stubserver", "data", file);
        if (!Files.exists(p)) throw new IOException("data file not found: " + p.toAbsolutePath() + " (set -Dstubserver.data=DIR)");
        return parse(Files.newInputStream(p));
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private Scrip cash(JsonObject o, String key, int exch) {
        if (!o.has(key) || o.get(key).isJsonNull()) return null;
        Scrip s = new Scrip();
        s.code = o.get(key).getAsInt();
        s.exch = exch;
        s.symbol = o.get("symbol").getAsString();
        s.name = o.get("name").getAsString();
        s.wireName = (exch == 0 ? "NE-" : "BE-") + s.symbol;
        s.ref = (exch == 0 ? "NSE:" : "BSE:") + s.code;
        s.info = o;
        s.init(o.get("price").getAsDouble(), o.get("prevClose").getAsDouble());
        s.yearHigh = round(s.prev * 1.32, s.tick);
        s.yearLow = round(s.prev * 0.71, s.tick);
        add(s);
        return s;
    }

    private void contracts(JsonObject o, LocalDate today) {
        String seg = o.get("segment").getAsString(), sym = o.get("symbol").getAsString();
        int exch = seg.equals("NFO") ? 2 : seg.equals("CDS") ? 3 : 4;
        Px under;
        if (o.has("underlying")) {
            String u = o.get("underlying").getAsString();
            under = u.startsWith("INDEX:") ? indices.get(Integer.parseInt(u.substring(6))) : byRef.get(u);
        } else {
            under = new Px();
            under.tick = exch == 3 ? 0.0025 : exch == 4 ? 1 : 0.05;
            under.init(o.get("spot").getAsDouble(), o.get("prevClose").getAsDouble());
            spots.add(under);
        }
        List<LocalDate> exps = expiries(o.get("rule").getAsString(), today, o.get("expiries").getAsInt());
        int base = o.get("codeBase").getAsInt();
        String pre = exch == 2 ? "N" : exch == 3 ? "NCU" : "M";
        for (int e = 0; e < exps.size(); e++) {
            Scrip f = contract(o, exch, sym, under, exps.get(e), today, "XX", 0);
            f.code = base + e;
            f.wireName = pre + (exch == 4 ? "" : "F") + "-" + sym + "-" + f.wireName;
            f.ref = seg + ":" + sym + ":FUT:" + e;
            add(f);
        }
        double step = o.get("strikeStep").getAsDouble();
        int n = o.get("strikes").getAsInt();
        double centre = Math.round(under.last / step) * step;
        for (int e = 0; e < o.get("optionExpiries").getAsInt(); e++) {
            for (int k = 0; k < n; k++) {
                double strike = centre + (k - (n - 1) / 2) * step;
                for (String cp : new String[]{"CE", "PE"}) {
                    Scrip op = contract(o, exch, sym, under, exps.get(e), today, cp, strike);
                    op.code = base + 100 + 50 * e + 2 * k + (cp.equals("PE") ? 1 : 0);
                    op.wireName = pre + "O-" + sym + "-" + cp + "-" + op.wireName + "-" + strikeText(strike);
                    op.ref = seg + ":" + sym + ":" + cp + ":" + e + ":" + k;
                    add(op);
                }
            }
        }
    }

    private Scrip contract(JsonObject o, int exch, String sym, Px under, LocalDate exp, LocalDate today, String cp, double strike) {
        Scrip s = new Scrip();
        s.exch = exch;
        s.symbol = sym;
        s.name = sym;
        s.under = under;
        s.cpType = cp;
        s.strike = strike;
        s.lot = o.get("lot").getAsInt();
        s.instrument = cp.equals("XX") ? o.get("instrument").getAsString() : o.get("instrument").getAsString().replace("FUT", "OPT");
        s.tick = exch == 3 ? 0.0025 : exch == 4 ? 1 : 0.05;
        s.expiryDate = exp;
        s.expiry = (int) (ChronoUnit.DAYS.between(LocalDate.of(1980, 1, 1), exp) * 86400L);
        s.wireName = exp.format(EXP).toUpperCase(Locale.ENGLISH);
        s.init(derive(s, under.last, today), derive(s, under.prev, today));
        s.yearHigh = round(s.prev * 1.4, s.tick);
        s.yearLow = round(s.prev * 0.6, s.tick);
        s.oi = s.lot * (200 + rnd.nextInt(5000));
        return s;
    }

    private void add(Scrip s) {
        scrips.put(s.code, s);
        byRef.put(s.ref, s);
    }

    /** A contract's price from its underlying's: futures at a small carry, options at intrinsic plus time value. */
    double derive(Scrip s, double spot, LocalDate today) {
        long days = Math.max(0, ChronoUnit.DAYS.between(today, s.expiryDate));
        if (s.cpType.equals("XX")) return round(spot * (1 + 0.0002 * days), s.tick);
        double intrinsic = s.cpType.equals("CE") ? Math.max(0, spot - s.strike) : Math.max(0, s.strike - spot);
        double time = spot * 0.012 * Math.sqrt((days + 1) / 30.0) * Math.exp(-Math.abs(spot - s.strike) / (spot * 0.03));
        return Math.max(s.tick, round(intrinsic + time, s.tick));
    }

    static List<LocalDate> expiries(String rule, LocalDate today, int n) {
        List<LocalDate> out = new ArrayList<>();
        for (YearMonth m = YearMonth.from(today); out.size() < n; m = m.plusMonths(1)) {
            LocalDate d;
            if (rule.equals("LAST_THU")) d = m.atEndOfMonth().with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY));
            else if (rule.equals("LAST_WED")) d = m.atEndOfMonth().with(TemporalAdjusters.previousOrSame(DayOfWeek.WEDNESDAY));
            else d = m.atDay(Integer.parseInt(rule.substring(4)));
            if (!d.isBefore(today)) out.add(d);
        }
        return out;
    }

    static double round(double v, double tick) {
        return Math.round(v / tick) * tick;
    }

    static String strikeText(double k) {
        return k == Math.rint(k) ? String.valueOf((long) k) : String.valueOf(k);
    }

    static String fmt(double v, Scrip s) {
        return String.format(Locale.ENGLISH, s != null && s.currency() ? "%.4f" : "%.2f", v);
    }

    Scrip scrip(String ref) {
        Scrip s = byRef.get(ref);
        if (s == null) throw new IllegalArgumentException("unknown scrip " + ref);
        return s;
    }

    private Holding holding(JsonObject o, String costKey) {
        Holding h = new Holding();
        h.scrip = scrip(o.get("scrip").getAsString());
        h.qty = o.get("qty").getAsInt();
        h.cost = o.get(costKey).getAsDouble();
        h.prevRate = o.has("prevRate") ? o.get("prevRate").getAsDouble() : h.cost;
        h.demat = o.has("demat") ? o.get("demat").getAsString() : "";
        h.las = o.has("las") ? o.get("las").getAsString() : "";
        h.slbm = o.has("slbm") ? o.get("slbm").getAsString() : "";
        return h;
    }

    Msg message(long epochSeconds, int type, String text) {
        Msg m = new Msg();
        m.time = Codec.date1980(epochSeconds * 1000);
        m.type = type;
        m.text = text;
        messages.add(m);
        return m;
    }

    // ---- people ----

    Client client(String code) {
        return code == null ? null : clients.get(code.trim().toUpperCase(Locale.ENGLISH));
    }

    Client clientByContact(String mobileOrEmail) {
        for (Client c : clients.values())
            if (c.mobile.equals(mobileOrEmail.trim()) || c.email.equalsIgnoreCase(mobileOrEmail.trim())) return c;
        return null;
    }

    Guest guestByMobile(String mobile) {
        for (Guest g : guests) if (g.mobile.equals(mobile.trim())) return g;
        return null;
    }

    /** The family of a client code (itself for a guest or an unknown code). */
    List<String> family(String code) {
        Client c = client(code);
        return c != null ? c.family : Collections.singletonList(code == null ? "" : code.trim());
    }

    static String otp(Random rnd) {
        return String.valueOf(1000 + rnd.nextInt(9000));
    }

    // ---- groups (per user: the mobile number the app sends as its client code) ----

    List<Group> groups(String user) {
        return groups.computeIfAbsent(user.trim(), u -> {
            List<Group> list = new ArrayList<>();
            for (JsonElement e : market.getAsJsonArray("groups")) {
                JsonObject o = e.getAsJsonObject();
                Group g = new Group(o.get("code").getAsLong(), o.get("name").getAsString());
                for (JsonElement s : o.getAsJsonArray("scrips")) g.scrips.add(scrip(s.getAsString()).code);
                list.add(g);
            }
            return list;
        });
    }

    Group group(String user, long code) {
        for (Group g : groups(user)) if (g.code == code) return g;
        return null;
    }

    Group group(String user, String name) {
        for (Group g : groups(user)) if (g.name.equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    // ---- alerts ----

    Alert setAlert(Alert a) {
        for (Alert old : alerts) {
            if ((a.id != 0 && old.id == a.id) || (a.localId != 0 && old.localId == a.localId)) {
                alerts.remove(old);
                a.id = old.id;
                break;
            }
        }
        if (a.id == 0) a.id = nextAlertId++;
        a.updated = a.createDate;
        alerts.add(a);
        return a;
    }

    int deleteAlerts(String client, int tag, long key, String keys) {
        List<String> list = new ArrayList<>();
        for (String k : keys.split(",")) if (!k.trim().isEmpty()) list.add(k.trim());
        int before = alerts.size();
        alerts.removeIf(a -> family(client).contains(a.client) && (tag == 2
                || (tag == 0 && (a.id == key || a.localId == key))
                || (tag == 1 && (list.contains(String.valueOf(a.id)) || list.contains(String.valueOf(a.localId))))));
        return before - alerts.size();
    }

    // ---- quotes ----

    /** One step of the random walk; returns the scrips whose price changed. */
    List<Scrip> tick() {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(IST);
        for (Index ix : indices.values()) {
            if (rnd.nextBoolean()) walk(ix, 0.0004, 0.08);
            ix.ups = 20 + rnd.nextInt(20);
            ix.downs = 50 - ix.ups;
        }
        for (Px p : spots) if (rnd.nextBoolean()) walk(p, 0.0006, 0.05);
        List<Scrip> moved = new ArrayList<>();
        for (Scrip s : scrips.values()) {
            double before = s.last;
            if (s.under == null) {
                if (rnd.nextBoolean()) walk(s, 0.0012, 0.10);
            } else {
                s.set(derive(s, s.under.last, today));
            }
            if (s.last != before) {
                s.prevInd = s.last > before ? 1 : 2;
                s.lastQty = s.lot * (1 + rnd.nextInt(s.under == null ? 200 : 20));
                s.volume += s.lastQty;
                if (s.prevInd == 1) s.buyVol += s.lastQty;
                else s.sellVol += s.lastQty;
                if (s.under != null) {
                    s.deltaOI = s.lot * (rnd.nextInt(41) - 20);
                    s.oi = Math.max(s.lot, s.oi + s.deltaOI);
                }
                s.time = now;
                moved.add(s);
            }
        }
        return moved;
    }

    private void walk(Px p, double sigma, double band) {
        double next = round(p.last * (1 + rnd.nextGaussian() * sigma), p.tick);
        next = Math.max(round(p.prev * (1 - band), p.tick), Math.min(round(p.prev * (1 + band), p.tick), next));
        p.set(next);
    }

    /** Marks the pending alerts whose rate the price has reached and queues their type 5 messages. */
    void checkAlerts() {
        for (Alert a : alerts) {
            Scrip s = scrips.get(a.scripCode);
            if (a.status != 0 || !a.active || s == null) continue;
            boolean hit = a.condition == 1 ? s.last >= a.rate : s.last <= a.rate;
            if (!hit) continue;
            String word = a.condition == 1 ? "above" : "below";
            a.status = 1;
            a.date = Codec.date1980(System.currentTimeMillis());
            a.updated = a.date;
            a.msg = a.scripName + " is " + word + " " + fmt(a.rate, s) + ", traded at " + fmt(s.last, s);
            String exch = a.exch >= 0 && a.exch < 7 ? new String[]{"NSE", "BSE", "FNO", "NSECUR", "MCX", "MCXCURR", "NCDEX"}[a.exch] : "NSE";
            Msg m = message(System.currentTimeMillis() / 1000, 5, "Rate Alert|" + exch + ":" + a.scripName + "(" + word + " " + fmt(a.rate, s) + ")");
            m.logId = nextLogId++;
            m.client = a.client;
        }
    }
}
