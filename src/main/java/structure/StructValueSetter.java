/*
 * Packs an ordered array of fields into a message and parses one back: each field's width comes
 * from its current toBytes() length, and its offset is the sum of the widths before it. The array
 * is kept, not copied, so parsing writes into the caller's field objects. getByteArr(short) adds
 * the 4-byte header that XtremClientHandler's reader strips.
 */
package structure;

import java.io.Serializable;

/**
 * Keeps a message's fields in order: parses them from bytes and serialises them back. Null
 * entries of the array are skipped throughout.
 */
@SuppressWarnings("serial")
public class StructValueSetter implements Serializable {

    private final BaseStructure[] fields;

    public StructValueSetter(BaseStructure[] fields) {
        this.fields = fields;
    }

    /** Parses data from offset 0; null data keeps the defaults, short data throws. */
    public StructValueSetter(BaseStructure[] fields, byte[] data) throws Exception {
        this(fields);
        if (data == null) {
            return;
        }
        int pos = 0;
        for (BaseStructure field : fields) {
            if (field == null) {
                continue;
            }
            int width = field.toBytes().length;
            // Bytes after the last field are ignored; with an int and a 10-byte string, 12 bytes
            // of data fail at the string, which needs 14.
            if (pos + width > data.length) {
                throw new Exception("Data too short: " + data.length + " bytes, need " + (pos + width));
            }
            byte[] slice = new byte[width];
            System.arraycopy(data, pos, slice, 0, width);
            field.setValue(slice);
            pos += width;
        }
    }

    public int sizeOf() {
        int size = 0;
        for (BaseStructure field : fields) {
            if (field != null) {
                size += field.toBytes().length;
            }
        }
        return size;
    }

    /** The payload: each field's bytes in order. */
    public byte[] getByteArr() {
        byte[] out = new byte[sizeOf()];
        int pos = 0;
        for (BaseStructure field : fields) {
            if (field != null) {
                byte[] b = field.toBytes();
                System.arraycopy(b, 0, out, pos, b.length);
                pos += b.length;
            }
        }
        return out;
    }

    /** The whole packet: [short length incl. the 4 header bytes][short code][payload]. */
    public byte[] getByteArr(short code) throws Exception {
        byte[] payload = getByteArr();
        byte[] packet = new byte[payload.length + 4];
        // An 18-byte packet starts 12 00; a length up to 65535 survives the short cast, because
        // the reader masks it back to unsigned.
        System.arraycopy(TypeConverter.shortToByte((short) packet.length), 0, packet, 0, 2);
        System.arraycopy(TypeConverter.shortToByte(code), 0, packet, 2, 2);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }
}
