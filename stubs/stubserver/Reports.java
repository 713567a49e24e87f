// Stand-in for the broker's servers, for running and testing the app: its JSON answers (login,
// reports, messages, alerts, payments), computed from Data and the live quotes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Builds the JSON replies. Values are strings where the app reads getString, numbers where it reads getInt. */
final class Reports {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final Data data;
    private int upiSeq = 1;

    Reports(Data data) {
        this.data = data;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String twoDecimals(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    private static double pct(double part, double whole) {
        return whole == 0 ? 0 : part / whole * 100;
    }

    // ---- start-up and login ----

    JsonObject version(JsonObject req) {
        JsonObject r = new JsonObject();
        r.addProperty("tag", number(str(data.market, "latestVersion")) > number(str(req, "version")) && number(str(req, "version")) > 0);
        r.addProperty("mandatory", data.market.get("mandatoryUpdate").getAsInt());
        r.addProperty("message", str(data.market, "updateMessage"));
        return r;
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonObject findUser(JsonObject req) {
        String key = str(req, "mobileEmail").trim();
        JsonObject r = new JsonObject();
        Data.Client c = data.clientByContact(key);
        Data.Guest g = data.guestByMobile(key);
        if (c != null || g != null) {
            r.addProperty("result", 1);
            r.addProperty("clientcode", c != null ? c.code : g.name);
            r.addProperty("isguest", c != null ? 0 : 1);
        } else {
            r.addProperty("result", 0);
            r.addProperty("clientcode", "");
            r.addProperty("isguest", 0);
            r.addProperty("msg", "Mobile number / e-mail not found");
        }
        return r;
    }

    /** 9005: a client registers (reqtype login: an OTP is sent) or re-registers at start-up (update). */
    JsonObject registerClient(JsonObject req) {
        Data.Client c = data.client(str(req, "clientcode"));
        String mobile = str(req, "mobileno").trim(), mail = str(req, "mailId").trim();
        boolean matches = c != null && ((!mobile.isEmpty() && c.mobile.equals(mobile)) || (!mail.isEmpty() && c.email.equalsIgnoreCase(mail)));
        JsonObject r = new JsonObject();
        boolean login = str(req, "reqtype").equalsIgnoreCase("login");
        if (!matches) {
            r.addProperty("result", login ? 2 : 3);
            r.addProperty("msg", c == null ? "Client code not found" : "The mobile number / e-mail does not match the client's records");
        } else {
            r.addProperty("result", login ? 0 : 1);
            r.addProperty("msg", login ? "OTP sent" : "Registered");
        }
        r.addProperty("sms", login && matches ? Data.otp(data.rnd) : "");
        r.addProperty("name", c != null ? c.name : "");
        r.addProperty("mobile", c != null ? c.mobile : mobile);
        r.addProperty("clientCode", c != null ? c.code : "");
        settings(r, c);
        StringBuilder fam = new StringBuilder();
        if (c != null) for (String f : c.family) {
            Data.Client fc = data.client(f);
            fam.append(fam.length() == 0 ? "" : ",").append(f).append('|').append(fc != null ? fc.name : f);
        }
        r.addProperty("familyClientCodes", fam.toString());
        return r;
    }

    /** 9006: a guest registers (name given: an OTP is sent, the guest is created if new) or re-registers (no name). */
    JsonObject registerGuest(JsonObject req) {
        String mobile = str(req, "mobileNo").trim(), name = str(req, "name").trim();
        Data.Guest g = data.guestByMobile(mobile);
        JsonObject r = new JsonObject();
        if (data.clientByContact(mobile) != null) {
            r.addProperty("result", 2);
            r.addProperty("msg", "This number is registered to a client. Please log in as a client.");
        } else if (name.isEmpty()) {
            r.addProperty("result", g != null ? 1 : 3);
            r.addProperty("msg", g != null ? "Registered" : "Please register again");
        } else {
            if (g == null) {
                g = new Data.Guest();
                g.mobile = mobile;
                g.code = "GUEST" + (1001 + data.guests.size());
                data.guests.add(g);
            }
            g.name = name;
            r.addProperty("result", 0);
            r.addProperty("msg", "OTP sent");
        }
        r.addProperty("clientCode", g != null ? g.code : "");
        r.addProperty("sms", r.get("result").getAsInt() == 0 ? Data.otp(data.rnd) : "");
        r.addProperty("name", g != null ? g.name : name);
        r.addProperty("mobile", mobile);
        settings(r, null);
        r.addProperty("familyClientCodes", g != null ? g.code + "|" + g.name : "");
        return r;
    }

    private void settings(JsonObject r, Data.Client c) {
        JsonObject st = c != null ? c.raw.getAsJsonObject("settings") : null;
        for (String k : new String[]{"short", "long", "intraday", "fno", "comcur", "realTimeTrade"})
            r.addProperty(k, st != null && st.has(k) ? st.get(k).getAsInt() : 1);
        // The version the app must have: only a mandatory update raises it (0: any will do).
        r.addProperty("version", data.market.get("mandatoryUpdate").getAsInt() == 1 ? str(data.market, "latestVersion") : "0");
        r.addProperty("alarminterval", data.market.get("alarmInterval").getAsInt());
        r.addProperty("alarmmsg", str(data.market, "alarmMessage"));
    }

    // ---- reports ----

    List<JsonObject> home(String code) {
        List<JsonObject> rows = new ArrayList<>();
        Data.Client c = data.client(code);
        if (c == null) return rows;
        double buy = 0, now = 0, day = 0;
        for (Data.Holding h : c.stocks) {
            buy += h.qty * h.cost;
            now += h.qty * h.scrip.last;
            day += h.qty * (h.scrip.last - h.scrip.prev);
        }
        for (JsonElement e : c.raw.getAsJsonArray("mf")) {
            JsonObject o = e.getAsJsonObject();
            double u = o.get("units").getAsDouble();
            buy += u * o.get("cost").getAsDouble();
            now += u * o.get("nav").getAsDouble();
            day += u * (o.get("nav").getAsDouble() - o.get("prevNav").getAsDouble());
        }
        for (JsonElement e : c.raw.getAsJsonArray("bonds")) {
            JsonObject o = e.getAsJsonObject();
            double q = o.get("qty").getAsDouble();
            buy += q * o.get("cost").getAsDouble();
            now += q * o.get("price").getAsDouble();
            day += q * (o.get("price").getAsDouble() - o.get("prevPrice").getAsDouble());
        }
        double[] mtm = new double[5];
        for (Data.Holding p : c.positions) mtm[p.scrip.exch] += p.qty * (p.scrip.last - p.cost);
        JsonObject l = c.raw.getAsJsonObject("ledger");
        JsonObject r = new JsonObject();
        r.addProperty("purchasevalue", twoDecimals(buy));
        r.addProperty("currentmktvalue", twoDecimals(now));
        r.addProperty("bsecash", twoDecimals(l.get("bsecash").getAsDouble()));
        r.addProperty("nsecash", twoDecimals(l.get("nsecash").getAsDouble()));
        r.addProperty("derivatives", twoDecimals(mtm[2]));
        r.addProperty("mfss", twoDecimals(l.get("mfss").getAsDouble()));
        r.addProperty("commodity", twoDecimals(l.get("commodity").getAsDouble() + mtm[4]));
        r.addProperty("currency", twoDecimals(l.get("currency").getAsDouble() + mtm[3]));
        r.addProperty("slb", twoDecimals(l.get("slb").getAsDouble()));
        r.addProperty("investment", twoDecimals(buy));
        r.addProperty("totaldaysgain", twoDecimals(day));
        r.addProperty("totaloverallgain", twoDecimals(now - buy));
        r.addProperty("pertodaysgainloss", twoDecimals(pct(day, now - day)));
        r.addProperty("investlvl", c.raw.get("investlvl").getAsInt());
        rows.add(r);
        return rows;
    }

    /** 9002: jType 3 stocks, 1 mutual funds, 2 bonds; "code | all" merges the family and adds per-client lists. */
    List<JsonObject> portfolio(String jClientCode, int type) {
        String[] parts = jClientCode.split("\\|");
        boolean all = parts.length > 1 && parts[1].trim().equalsIgnoreCase("all");
        List<String> codes = all ? data.family(parts[0].trim()) : List.of(parts[0].trim());
        Map<String, double[]> rows = new LinkedHashMap<>();   // key -> qty, invest, value, dayval, price, prev
        Map<String, JsonObject> info = new LinkedHashMap<>();
        StringBuilder invest = new StringBuilder(), clientList = new StringBuilder();
        for (String code : codes) {
            Data.Client c = data.client(code);
            if (c == null) continue;
            double inv = 0;
            if (type == 3) {
                for (Data.Holding h : c.stocks) {
                    inv += h.qty * h.cost;
                    JsonObject o = new JsonObject();
                    o.addProperty("scripname", h.scrip.name.toUpperCase(Locale.ENGLISH));
                    o.addProperty("scripcode", h.scrip.code);
                    o.addProperty("symbol", h.scrip.wireName);
                    o.addProperty("demat", h.demat);
                    o.addProperty("las", h.las);
                    o.addProperty("slbm", h.slbm);
                    add(rows, info, h.scrip.wireName, o, h.qty, h.cost, h.scrip.last, h.scrip.prev);
                }
            } else {
                for (JsonElement e : c.raw.getAsJsonArray(type == 1 ? "mf" : "bonds")) {
                    JsonObject h = e.getAsJsonObject();
                    double q = h.get(type == 1 ? "units" : "qty").getAsDouble();
                    inv += q * h.get("cost").getAsDouble();
                    JsonObject o = new JsonObject();
                    o.addProperty("scripname", str(h, "name"));
                    o.addProperty("scripcode", 0);
                    o.addProperty("symbol", "");
                    o.addProperty("demat", type == 1 ? "" : twoDecimals(q));
                    o.addProperty("las", "0");
                    o.addProperty("slbm", "0");
                    if (type == 1) o.addProperty("foliono", str(h, "folio"));
                    add(rows, info, str(h, "name") + str(h, "folio"), o, q, h.get("cost").getAsDouble(),
                            h.get(type == 1 ? "nav" : "price").getAsDouble(), h.get(type == 1 ? "prevNav" : "prevPrice").getAsDouble());
                }
            }
            invest.append(invest.length() == 0 ? "" : ",").append(twoDecimals(inv));
            clientList.append(clientList.length() == 0 ? "" : ",").append(c.code);
        }
        double tInv = 0, tVal = 0, tDay = 0;
        for (double[] v : rows.values()) {
            tInv += v[1];
            tVal += v[2];
            tDay += v[3];
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            double[] v = e.getValue();
            JsonObject o = info.get(e.getKey());
            double cost = v[0] == 0 ? 0 : v[1] / v[0];
            o.addProperty("mktrate", twoDecimals(v[4]));
            o.addProperty("dailygainlossval", twoDecimals(v[4] - v[5]));
            o.addProperty("dailygainloss", twoDecimals(pct(v[4] - v[5], v[5])));
            o.addProperty("dailygainlossval_new", twoDecimals(v[3]));
            o.addProperty("overallgainloss", twoDecimals(pct(v[2] - v[1], v[1])));
            o.addProperty("overallgainlossval", twoDecimals(v[2] - v[1]));
            o.addProperty("qty", v[0] == Math.rint(v[0]) ? String.valueOf((long) v[0]) : String.format(Locale.ENGLISH, "%.3f", v[0]));
            o.addProperty("investment", twoDecimals(v[1]));
            o.addProperty("marketvalue", twoDecimals(v[2]));
            o.addProperty("cost", twoDecimals(cost));
            o.addProperty("currentportfolivalue", twoDecimals(tVal));
            o.addProperty("totalgainloss", twoDecimals(tDay));
            o.addProperty("todaygainlossper", twoDecimals(pct(tDay, tVal - tDay)));
            o.addProperty("totaloverallgainloss", twoDecimals(tVal - tInv));
            o.addProperty("overallgainlossper", twoDecimals(pct(tVal - tInv, tInv)));
            if (all) {
                o.addProperty("invest", invest.toString());
                o.addProperty("clientcode", clientList.toString());
            }
            out.add(o);
        }
        return out;
    }

    private static void add(Map<String, double[]> rows, Map<String, JsonObject> info, String key, JsonObject o,
                            double qty, double cost, double price, double prev) {
        double[] v = rows.computeIfAbsent(key, k -> new double[6]);
        info.putIfAbsent(key, o);
        v[0] += qty;
        v[1] += qty * cost;
        v[2] += qty * price;
        v[3] += qty * (price - prev);
        v[4] = price;
        v[5] = prev;
    }

    /** 9003: F&O, currency and commodity positions with today's MTM (against the previous rate) and the overall gain. */
    List<JsonObject> fno(String code) {
        List<JsonObject> out = new ArrayList<>();
        Data.Client c = data.client(code);
        if (c == null) return out;
        double[] mtm = new double[5], overall = new double[5];
        for (Data.Holding p : c.positions) {
            mtm[p.scrip.exch] += p.qty * (p.scrip.last - p.prevRate);
            overall[p.scrip.exch] += p.qty * (p.scrip.last - p.cost);
        }
        for (Data.Holding p : c.positions) {
            Data.Scrip s = p.scrip;
            JsonObject o = new JsonObject();
            o.addProperty("seriesname", s.instrument + " " + s.symbol + (s.cpType.equals("XX") ? "" : " " + s.cpType + " " + Data.strikeText(s.strike)));
            o.addProperty("expirydate", s.expiryDate.format(Data.EXP).toUpperCase(Locale.ENGLISH));
            o.addProperty("qty", p.qty);
            o.addProperty("nettraderate", Data.fmt(p.cost, s));
            o.addProperty("mtm", twoDecimals(p.qty * (s.last - p.prevRate)));
            o.addProperty("overall", twoDecimals(p.qty * (s.last - p.cost)));
            o.addProperty("showmtm", 1);
            o.addProperty("scripcode", s.code);
            o.addProperty("symbol", Data.EXCH[s.exch].replace("NFO", "NSE") + "-" + s.symbol);
            o.addProperty("cptype", s.cpType);
            o.addProperty("exch", s.exch == 2 ? 2 : s.exch == 3 ? 5 : 46);
            o.addProperty("netdmtm", twoDecimals(mtm[2]));
            o.addProperty("netcommtm", twoDecimals(mtm[4]));
            o.addProperty("netcurmtm", twoDecimals(mtm[3]));
            o.addProperty("netdoverallgainloss", twoDecimals(overall[2]));
            o.addProperty("netcomoverallgainloss", twoDecimals(overall[4]));
            o.addProperty("netcuroverallgainloss", twoDecimals(overall[3]));
            out.add(o);
        }
        return out;
    }

    /** 9004: trades of the client between two yyyyMMdd dates, one row per day and scrip. */
    JsonArray scripWise(String code, String from, String to) {
        JsonArray out = new JsonArray();
        Data.Client c = data.client(code);
        if (c == null) return out;
        LocalDate f = LocalDate.parse(from.trim(), DateTimeFormatter.BASIC_ISO_DATE), t = LocalDate.parse(to.trim(), DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, double[]> rows = new LinkedHashMap<>();   // buyQty, buyVal, sellQty, sellVal
        Map<String, Data.Trade> first = new LinkedHashMap<>();
        for (Data.Trade tr : c.trades) {
            LocalDate day = Instant.ofEpochMilli(tr.millis).atZone(Data.IST).toLocalDate();
            if (day.isBefore(f) || day.isAfter(t)) continue;
            String key = day + " " + tr.scrip.code;
            double[] v = rows.computeIfAbsent(key, k -> new double[4]);
            first.putIfAbsent(key, tr);
            v[tr.buy ? 0 : 2] += tr.qty;
            v[tr.buy ? 1 : 3] += tr.qty * tr.rate;
        }
        int n = 1;
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            double[] v = e.getValue();
            Data.Trade tr = first.get(e.getKey());
            double netQty = v[0] - v[2], netVal = v[1] - v[3];
            JsonObject o = new JsonObject();
            o.addProperty("pra_key", n++);
            o.addProperty("reportdate", LocalDate.now(Data.IST).format(DMY));
            o.addProperty("clientcode", c.code);
            o.addProperty("tradedate", Instant.ofEpochMilli(tr.millis).atZone(Data.IST).toLocalDate().format(DMY));
            o.addProperty("scripname", tr.scrip.wireName);
            o.addProperty("buyqty", (int) v[0]);
            o.addProperty("buyrate", Data.fmt(v[0] == 0 ? 0 : v[1] / v[0], tr.scrip));
            o.addProperty("buyvalue", twoDecimals(v[1]));
            o.addProperty("sellqty", (int) v[2]);
            o.addProperty("sellrate", Data.fmt(v[2] == 0 ? 0 : v[3] / v[2], tr.scrip));
            o.addProperty("sellvalue", twoDecimals(v[3]));
            o.addProperty("netqty", (int) netQty);
            o.addProperty("netrate", Data.fmt(netQty == 0 ? 0 : netVal / netQty, tr.scrip));
            o.addProperty("totalvalue", twoDecimals(netVal));
            out.add(o);
        }
        return out;
    }

    /** 9015: today's trades of the client; a sell shows a negative quantity. */
    List<JsonObject> realTime(String code) {
        List<JsonObject> out = new ArrayList<>();
        Data.Client c = data.client(code);
        if (c == null) return out;
        LocalDate today = LocalDate.now(Data.IST);
        for (Data.Trade tr : c.trades) {
            if (!Instant.ofEpochMilli(tr.millis).atZone(Data.IST).toLocalDate().equals(today)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("clientcode", c.code);
            o.addProperty("scripname", tr.scrip.wireName);
            o.addProperty("buyqty", tr.buy ? String.valueOf(tr.qty) : "0");
            o.addProperty("buyrate", tr.buy ? Data.fmt(tr.rate, tr.scrip) : "0.00");
            o.addProperty("sellqty", tr.buy ? "0" : String.valueOf(-tr.qty));
            o.addProperty("sellrate", tr.buy ? "0.00" : Data.fmt(tr.rate, tr.scrip));
            o.addProperty("ttype", tr.buy ? "Buy" : "Sell");
            out.add(o);
        }
        return out;
    }

    List<JsonObject> profile(String code) {
        List<JsonObject> out = new ArrayList<>();
        Data.Client c = data.client(code);
        if (c == null) return out;
        JsonObject o = new JsonObject();
        o.addProperty("name", c.name);
        o.addProperty("dob", str(c.raw, "dob"));
        o.addProperty("address", str(c.raw, "address"));
        o.addProperty("pan", str(c.raw, "pan"));
        o.addProperty("aadhar", str(c.raw, "aadhar"));
        o.addProperty("ckycreferenceno", str(c.raw, "ckyc"));
        o.addProperty("mobile", c.mobile);
        o.addProperty("email", c.email);
        o.addProperty("bankdet", joined(c.raw.getAsJsonArray("bank"), "holder", "account", "ifsc", "default"));
        o.addProperty("dpdet", joined(c.raw.getAsJsonArray("dp"), "dematId", "depositoryId", "name", "default"));
        out.add(o);
        return out;
    }

    private static String joined(JsonArray rows, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : rows) {
            sb.append(sb.length() == 0 ? "" : "|");
            for (int i = 0; i < keys.length; i++) sb.append(i == 0 ? "" : "~").append(str(e.getAsJsonObject(), keys[i]));
        }
        return sb.toString();
    }

    JsonArray manager(String code) {
        JsonArray out = new JsonArray();
        Data.Client c = data.client(code);
        if (c != null) out.add(c.raw.getAsJsonObject("manager").deepCopy());
        return out;
    }

    JsonArray indicator(int scripCode) {
        JsonArray out = new JsonArray();
        Data.Scrip s = data.scrips.get(scripCode);
        JsonObject o = new JsonObject();
        if (s != null && s.info != null) {
            o.addProperty("category", str(s.info, "category"));
            o.addProperty("grade", str(s.info, "grade"));
            o.addProperty("level", str(s.info, "level"));
            o.addProperty("sector", str(s.info, "sector"));
            o.addProperty("facevalue", str(s.info, "faceValue"));
            o.addProperty("covered", str(s.info, "covered"));
            o.addProperty("newresult", str(s.info, "risk"));
        }
        out.add(o);
        return out;
    }

    // ---- messages and alerts ----

    /** 9007: messages for the client (or for everyone) newer than msgid (a date number), oldest first. */
    List<JsonObject> messages(String clientCode, long after) {
        List<String> fam = data.family(clientCode);
        List<Data.Msg> list = new ArrayList<>();
        for (Data.Msg msg : data.messages) if (msg.time > after && (msg.client == null || fam.contains(msg.client))) list.add(msg);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        List<JsonObject> out = new ArrayList<>();
        for (Data.Msg msg : list) {
            JsonObject o = new JsonObject();
            o.addProperty("msg", msg.text);
            o.addProperty("time", msg.time);
            o.addProperty("msgtyoe", msg.type);
            o.addProperty("logid", msg.logId);
            out.add(o);
        }
        return out;
    }

    /** 612: the client's alerts set or triggered at or after date (0 = all). */
    List<JsonObject> alerts(String client, int date) {
        List<JsonObject> out = new ArrayList<>();
        for (Data.Alert a : data.alerts) {
            if (!a.client.equalsIgnoreCase(client.trim()) || a.updated < date) continue;
            JsonObject o = new JsonObject();
            o.addProperty("localid", String.valueOf(a.localId));
            o.addProperty("id", String.valueOf(a.id));
            o.addProperty("clientcode", a.client);
            o.addProperty("scripcode", String.valueOf(a.scripCode));
            o.addProperty("scripname", a.scripName);
            o.addProperty("exch", String.valueOf(a.exch));
            o.addProperty("rate", String.valueOf(a.rate));
            o.addProperty("comment", a.comment);
            o.addProperty("condition", String.valueOf(a.condition));
            o.addProperty("sent", String.valueOf(a.status));
            o.addProperty("expiry", String.valueOf(a.expiry));
            o.addProperty("msg", a.msg);
            o.addProperty("date", String.valueOf(a.date));
            o.addProperty("createdate", String.valueOf(a.createDate));
            o.addProperty("alertsetdate", String.valueOf(a.alertSetDate));
            o.addProperty("active", a.active ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    // ---- payments ----

    JsonArray upi(String code) {
        Data.Client c = data.client(code);
        JsonObject o = new JsonObject();
        JsonObject u = c != null ? c.raw.getAsJsonObject("upi") : null;
        o.addProperty("tag", u != null ? u.get("active").getAsInt() : 0);
        o.addProperty("segment", u != null ? str(u, "segments") : "");
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    JsonArray merchant(String code, String segment) {
        Data.Client c = data.client(code);
        JsonObject o = data.market.getAsJsonObject("merchant").deepCopy();
        o.addProperty("clientcode", c != null ? c.code : code);
        o.addProperty("seqeunceno", String.valueOf(upiSeq++));
        StringBuilder acc = new StringBuilder();
        if (c != null) for (JsonElement e : c.raw.getAsJsonArray("bank"))
            acc.append(acc.length() == 0 ? "" : ",").append(str(e.getAsJsonObject(), "account"));
        o.addProperty("whitelistedaccnts", acc.length() == 0 ? "[]" : acc.toString());
        o.addProperty("segment", segment);
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    /** 9009: keeps the log; a log without a result is pending ("p"), a success code "s", anything else "f". */
    JsonArray paymentLog(JsonObject req) {
        data.paymentLogs.add(req);
        String code = str(req, "statusCode").trim();
        String status = code.isEmpty() ? "p" : (code.equalsIgnoreCase("S") || code.equalsIgnoreCase("SUCCESS")) ? "s" : "f";
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", status.equals("p") ? "Payment pending" : status.equals("s") ? "Payment received"
                : str(req, "statusDesc").isEmpty() ? "Payment not received" : str(req, "statusDesc"));
        o.addProperty("orderno", str(req, "orderNo"));
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }
}
