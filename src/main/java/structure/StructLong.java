/*
 * Eight-byte signed integer field.
 */
package structure;

/** An 8-byte signed integer. */
@SuppressWarnings("serial")
public class StructLong extends BaseStructure {

    private long value;

    public StructLong(String name, long value) {
        super(name);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setValue(byte[] value) {
        // Reads the low byte first; a slice shorter than 8 bytes fills only the low end, with no
        // sign extension.
        this.value = TypeConverter.byteToLong(value);
    }

    public byte[] toBytes() {
        return TypeConverter.longToByte(value);
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
