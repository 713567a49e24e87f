/*
 * Stores a money amount as an int count of hundredths, scaling floats by 100 on entry and dividing
 * by 100 on exit; the raw int count is what goes to and from bytes.
 */
package structure;

import java.text.DecimalFormat;

/**
 * Money with 2 decimal precision - 4bytes
 */
public class StructMoney extends BaseStructure {

    private int def;

    private int value;

    public StructMoney(String name, float value) {
        super(name);
        this.def = Math.round(value * 100);
        // Math.round on a float returns an int, so 3.5f becomes 350.
        this.value = Math.round(value * 100);
    }

    /**
     * get the calculated value
     */
    public float getValue() {
        return ((float) value) / 100;
    }
    
    public void setValue(float value) {
        this.value = Math.round(value * 100);
    }
    
    public void setValue(byte[] value) {
     // The bytes carry the raw hundredths count, not the scaled float.
     this.value = TypeConverter.byteToInt(value);
    }
    
    public byte[] toBytes() {
        return TypeConverter.intToByte(value);
    }

    public String getValue(String format) {
        return parse(((float) value) / 100, format);
    }

    private String parse(float value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        df.setMaximumFractionDigits(2);
        return df.format(value);
    }

    @Override
    public String toString() {
        return "" + getValue();
    }

}
