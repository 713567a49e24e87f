package structure;

import com.bridafen.sf.GlobalClass;

import java.util.Date;

/** A date in 4 bytes: seconds since 1 Jan 1980, IST, as GlobalClass.getLongTime1980 counts. */
@SuppressWarnings("serial")
public class StructDate extends BaseStructure {

    private int value;

    public StructDate(String name, int value) {
        super(name);
        this.value = value;
    }

    public StructDate(String name, Date date) {
        this(name, (int) GlobalClass.getLongTime1980(date.getTime()));
    }

    public int getDateInNumber() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(byte[] value) {
        this.value = TypeConverter.byteToInt(value);
    }

    public byte[] toBytes() {
        return TypeConverter.intToByte(value);
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
