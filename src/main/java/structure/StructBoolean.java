/*
 * One-byte flag field.
 */
package structure;

/** A boolean in one byte: 1 true, 0 false. */
@SuppressWarnings("serial")
public class StructBoolean extends BaseStructure {

    private boolean value;

    public StructBoolean(String name, boolean value) {
        super(name);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void setValue(byte[] value) {
        // Any non-zero byte reads as true, so 0x02 is true; only the first byte is looked at, and
        // an empty array throws ArrayIndexOutOfBoundsException.
        this.value = value[0] != 0;
    }

    public byte[] toBytes() {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
