/*
 * Four-byte signed integer field, serialised little-endian through TypeConverter.
 */
package structure;

/** A 4-byte signed integer. */
@SuppressWarnings("serial")
public class StructInt extends BaseStructure {

    private int value;

    public StructInt(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(byte[] value) {
        this.value = TypeConverter.byteToInt(value);
    }

    public byte[] toBytes() {
        // Always four bytes: 1 becomes 01 00 00 00, and -1 becomes FF FF FF FF.
        return TypeConverter.intToByte(value);
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
