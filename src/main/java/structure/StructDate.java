/*
 * A StructInt whose four bytes hold a date count; the Date constructor converts milliseconds
 * through GlobalClass.getLongTime1980 and keeps the result as an int.
 */
package structure;

import com.bridafen.sf.GlobalClass;

import java.util.Date;

/** A date in 4 bytes: seconds since 1 Jan 1980, IST, as GlobalClass.getLongTime1980 counts. */
@SuppressWarnings("serial")
public class StructDate extends StructInt {

    public StructDate(String name, int value) {
        super(name, value);
    }

    public StructDate(String name, Date date) {
        this(name, (int) GlobalClass.getLongTime1980(date.getTime()));
    }

    public int getDateInNumber() {
        return getValue();
    }
}
