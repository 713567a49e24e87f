/*
 * Single signed byte field.
 */
package structure;

/** One signed byte. */
@SuppressWarnings("serial")
public class StructByte extends BaseStructure {

    private byte value;

    public StructByte(String name, int value) {
        super(name);
        // Keeps the low 8 bits of the int: 200 is stored as -56 and serialised as 0xC8.
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = (byte) value;
    }

    public void setValue(byte[] value) {
        this.value = value[0];
    }

    public byte[] toBytes() {
        return new byte[]{value};
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
