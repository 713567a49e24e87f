/*
 * Stores a money amount as a long count of hundredths, scaling doubles by 100 on the way in and
 * dividing by 100 on the way out; the raw count is what goes to and from bytes.
 */
package structure;

import java.text.DecimalFormat;

/**
 * Money with 2 decimal precision  - 8bytes
 */
public class StructBigMoney extends BaseStructure {

    private long def;

    private long value;

    public StructBigMoney(String name, double value) {
        super(name);
        // Rounds to the nearest hundredth, so 12.34 becomes 1234.
        this.def = Math.round(value * 100);
        this.value = def;
    }

    /**
     * get the calculated value
     */
    public double getValue() {
        return (double) value / 100;
    }
    
    public void setValue(double value) {
        this.value = Math.round(value * 100);
    }
    
    public void setValue(byte[] value) {
        this.value = TypeConverter.byteToLong(value);
    }
    

    public byte[] toBytes() {
        return TypeConverter.longToByte(value);
    }

    public String getValue(String format) {
        return parse((double) value / 100, format);
    }

    private String parse(double value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        // Caps output at two fraction digits whatever the pattern asks for.
        df.setMaximumFractionDigits(2);
        return df.format(value);
    }

    @Override
    public String toString() {
        return "" + getValue();
    }

}
