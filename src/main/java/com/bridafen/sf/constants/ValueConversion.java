/*
 * Both parsers share clean() and turn every failure into 0, so a caller can't tell a real zero
 * from bad input.
 */
package com.bridafen.sf.constants;

/**
 * Lenient number parsing for values that arrive as text: surrounding blanks and thousands
 * commas are dropped, and null, empty or unparsable text gives 0. Same parsing as
 * RateAlertHandler.getInt / getDouble, without their exceptions (those need an instance, which
 * reads the shared preferences).
 */
public class ValueConversion {

    public static double stringToDouble(String value) {
        try {
            String s = clean(value);
            return s.isEmpty() ? 0.0 : Double.parseDouble(s);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static int stringToInteger(String value) {
        try {
            String s = clean(value);
            // Integer.parseInt rejects decimals, so "1.5" gives 0, while " 1,234 " gives 1234.
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String clean(String value) {
        // Removes every comma, not only the group separators: "1,2,3" parses as 123.
        return value == null ? "" : value.trim().replaceAll(",", "");
    }
}
