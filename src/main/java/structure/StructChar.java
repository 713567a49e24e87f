/*
 * Single-byte character field.
 */
package structure;

/** One ASCII character in one byte. */
@SuppressWarnings("serial")
public class StructChar extends BaseStructure {

    private char value;

    public StructChar(String name, char value) {
        super(name);
        this.value = value;
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public void setValue(byte[] value) {
        // Reads the byte as unsigned, so 0xE9 becomes char 233 rather than a negative value.
        this.value = (char) (value[0] & 0xFF);
    }

    public byte[] toBytes() {
        // Only the low 8 bits of the char are written, so any higher bits are lost.
        return new byte[]{(byte) value};
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
