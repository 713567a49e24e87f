/*
 * Fixed-width text field: the value is never kept longer than the width, and toBytes always emits
 * exactly width bytes.
 */
package structure;

import java.nio.charset.StandardCharsets;

/** ASCII text in a fixed width, padded with NUL bytes; no length prefix. */
@SuppressWarnings("serial")
public class StructString extends BaseStructure {

    private final int width;

    private String value;

    public StructString(String name, int width, String value) {
        super(name);
        this.width = width;
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    /** Keeps at most the width's characters; null is taken as empty. */
    public void setValue(String value) {
        value = value == null ? "" : value;
        this.value = value.length() > width ? value.substring(0, width) : value;
    }

    public void setValue(byte[] value) {
        int end = 0;
        while (end < value.length && value[end] != 0) {
            end++;
        }
        // Stops at the first NUL and then trims, so leading and trailing spaces are dropped too:
        // bytes 41 42 20 00 00 read as AB.
        setValue(new String(value, 0, end, StandardCharsets.US_ASCII).trim());
    }

    public byte[] toBytes() {
        byte[] b = new byte[width];
        // Characters outside ASCII encode as '?'; for width 6 and value AB12 the result is 41 42
        // 31 32 00 00.
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, b, 0, Math.min(text.length, width));
        return b;
    }

    @Override
    public String toString() {
        return value;
    }
}
