/*
 * Two-byte signed integer field.
 */
package structure;

/** A 2-byte signed integer. */
@SuppressWarnings("serial")
public class StructShort extends BaseStructure {

    private short value;

    public StructShort(String name, int value) {
        super(name);
        // The int is cut to 16 bits: 70000 is stored as 4464, and 40000 as -25536.
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = (short) value;
    }

    public void setValue(byte[] value) {
        this.value = TypeConverter.byteToShort(value);
    }

    public byte[] toBytes() {
        return TypeConverter.shortToByte(value);
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
