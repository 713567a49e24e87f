/*
 * Little-endian conversion between integers and byte arrays, all done by two helpers that take a
 * width.
 */
package structure;

/**
 * Conversions between values and their wire bytes. The byte order of every field is
 * little-endian (low byte first), for requests and replies alike.
 */
public class TypeConverter {

    private static long toLong(byte[] b, int width) {
        long v = 0;
        // Walks from the last byte down so that b[0] ends up lowest: 34 12 gives 0x1234; a shorter
        // array leaves the high bytes zero, and bytes past width are ignored.
        for (int i = Math.min(width, b.length) - 1; i >= 0; i--) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    private static byte[] toBytes(long v, int width) {
        byte[] b = new byte[width];
        for (int i = 0; i < width; i++) {
            // Each shift and cast keeps one byte: -2 at width 2 gives FE FF.
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    public static byte[] shortToByte(short value) {
        return toBytes(value, 2);
    }

    public static short byteToShort(byte[] b) {
        return (short) toLong(b, 2);
    }

    public static byte[] intToByte(int value) {
        return toBytes(value, 4);
    }

    public static int byteToInt(byte[] b) {
        return (int) toLong(b, 4);
    }

    public static byte[] longToByte(long value) {
        return toBytes(value, 8);
    }

    public static long byteToLong(byte[] b) {
        return toLong(b, 8);
    }
}
