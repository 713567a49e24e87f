// Stand-in for the broker's servers, for running and testing the app: its own little-endian byte
// coding (kept apart from the app's, so that it checks the app's coding rather than sharing it).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Little-endian writer and reader of the wire fields, each of the width the app reads and writes. */
final class Codec {

    private Codec() {
    }

    /** Seconds since 1 Jan 1980 00:00 IST of a moment (epoch milliseconds). */
    static int date1980(long epochMillis) {
        return (int) (epochMillis / 1000 - 315532800L + 19800L);
    }

    /** A whole packet: [short length incl. the 4 header bytes][short code][payload]. */
    static byte[] frame(int code, byte[] payload) {
        return new Writer().i16(payload.length + 4).i16(code).bytes(payload).toBytes();
    }

    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer i8(int v) {
            out.write(v);
            return this;
        }

        Writer bool(boolean v) {
            return i8(v ? 1 : 0);
        }

        Writer i16(int v) {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        Writer i32(int v) {
            for (int i = 0; i < 4; i++) out.write(v >> (8 * i));
            return this;
        }

        Writer i64(long v) {
            for (int i = 0; i < 8; i++) out.write((int) (v >> (8 * i)));
            return this;
        }

        /** money: int hundredths of the value (scale 100), or of a currency price (scale 10^7). */
        Writer money(double v, long scale) {
            return i32((int) Math.round(v * scale));
        }

        Writer money(double v) {
            return money(v, 100);
        }

        /** char[width]: ASCII, cut to width, NUL-padded. */
        Writer str(String s, int width) {
            byte[] b = Arrays.copyOf((s == null ? "" : s).getBytes(StandardCharsets.US_ASCII), width);
            out.write(b, 0, width);
            return this;
        }

        Writer bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }

    static final class Reader {
        private final byte[] b;
        private int pos;

        Reader(byte[] b) {
            this.b = b;
        }

        int remaining() {
            return b.length - pos;
        }

        private long le(int width) {
            if (pos + width > b.length) throw new IllegalArgumentException("short payload: " + b.length + " bytes");
            long v = 0;
            for (int i = width - 1; i >= 0; i--) v = (v << 8) | (b[pos + i] & 0xFF);
            pos += width;
            return v;
        }

        boolean bool() {
            return le(1) != 0;
        }

        short i16() {
            return (short) le(2);
        }

        int i32() {
            return (int) le(4);
        }

        long i64() {
            return le(8);
        }

        double money() {
            return i32() / 100.0;
        }

        String str(int width) {
            if (pos + width > b.length) throw new IllegalArgumentException("short payload: " + b.length + " bytes");
            int end = pos;
            while (end < pos + width && b[end] != 0) end++;
            String s = new String(b, pos, end - pos, StandardCharsets.US_ASCII).trim();
            pos += width;
            return s;
        }

        Reader skip(int n) {
            pos += n;
            return this;
        }
    }
}
