/*
 * Turns numbers into display strings. Fixed DecimalFormat patterns give grouped output with two,
 * zero or four decimals, and three helpers shorten large values with a suffix chosen by the count
 * of integer digits. getDecimalFormat builds a default-locale NumberFormat with a fixed number of
 * fraction digits, and the shortening helpers use it both to count digits and to format the scaled
 * value. getModValue and isDivisible compare prices in hundredths, and getModValue relies on
 * convertDoubleToInt for rounding. The static formatters are single shared instances reused by
 * every caller.
 */
package com.bridafen.sf.constants;

import com.bridafen.sf.GlobalClass;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Formatter {
    public static final String LAST_RATE_FORMAT = "###.00";
    /**
     * Not final and has no integer zero, so 0.5 prints as ".50" and 123.456 as "123.46", with no
     * grouping.
     */
    public static NumberFormat indices_value_formatter = new DecimalFormat(LAST_RATE_FORMAT);

    /**
     * Groups by three and always shows two decimals, e.g. 1234567.5 becomes "1,234,567.50".
     */
    public static final NumberFormat formatter = new DecimalFormat("###,###,###,##0.00");
    public static final NumberFormat formatterIndian = new DecimalFormat("#,##,##,##,##,##0.00");


    /**
     * Rounds to a whole number with DecimalFormat's default half-even mode, so 2.5 gives "2" and
     * 3.5 gives "4".
     */
    public static final NumberFormat roundFormatter = new DecimalFormat("###,###,###,##0");
    public static final NumberFormat roundFormatterIndian = new DecimalFormat("#,##,##,##,##,##0");

    public static final NumberFormat fourDigitFormatter = new DecimalFormat("###,###,###,##0.0000");

    /**
     * Minimum and maximum fraction digits are both set to decimalLimit, so a limit of 2 formats
     * 3.1 as "3.10". The instance follows the default locale's separators; null comes back only if
     * getInstance itself throws.
     */
    public static NumberFormat getDecimalFormat(int decimalLimit) {
        NumberFormat nf = null;
        try {
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(decimalLimit);
            nf.setMinimumFractionDigits(decimalLimit);
            nf.setGroupingUsed(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return nf;
    }

    private static final String className = "Formatter";

    /**
     * Up to four digits it returns the plain number; otherwise it divides by 1000, 100000 or
     * 10000000 and appends "K", "L" or "C" with one decimal. For 1234567 the digit count is 7, so
     * 1234567/100000 = 12.34567 gives "12.3L". Any exception goes to GlobalClass.onError and "" is
     * returned.
     */
    public static String convertIntToValue(int totalOI) {
        String strOI = "";
        NumberFormat nf = null;
        NumberFormat nfOne = null;
        int len;
        try {
            nf = getDecimalFormat(0);
            nfOne = getDecimalFormat(1);
            String digits = nf.format(totalOI);
            // Removing commas leaves only the digits, plus a minus sign for negatives that counts
            // toward the length; this assumes the locale groups with commas.
            digits = digits.replaceAll(",", "").trim();
            len = digits.length();
            if (len <= 4) {
                strOI = totalOI + "";
            } else if (len > 8) {
                strOI = nfOne.format(((double) totalOI) / 10000000) + "C";
            } else if (len > 6) {
                strOI = nfOne.format(((double) totalOI) / 100000) + "L";
            } else if (len > 4) {
                strOI = nfOne.format(((double) totalOI) / 1000) + "K";
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in convertIntToValue method of " + className, e);
        }
        return strOI;
    }

    /**
     * Uses the same thresholds as convertIntToValue but for a double, and smaller values keep one
     * decimal and grouping, e.g. 1234.56 gives "1,234.6" while 45678.9 gives "45.7K".
     */
    public static String convertDoubleToValue(double totalAmount) {
        String strOI = "";
        int len;
        NumberFormat nfOne = null;
        try {
            nfOne = getDecimalFormat(1);
            String digits = nfOne.format(totalAmount);
            digits = digits.replaceAll(",", "").trim();
            // Counts only the integer part. This needs a "." decimal point: with none, indexOf
            // returns -1, substring throws and the catch leaves the result as "".
            len = digits.substring(0, digits.indexOf(".")).length();

            if (len > 8) {
                strOI = nfOne.format(totalAmount / 10000000) + "C";
            } else if (len > 6) {
                strOI = nfOne.format(totalAmount / 100000) + "L";
            } else if (len > 4) {
                strOI = nfOne.format(totalAmount / (1 * 1000)) + "K";
            } else {
                strOI = nfOne.format(totalAmount) + "";
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in convertDoubleToValue method of " + className, e);
        }
        return strOI;
    }

    /**
     * Like convertDoubleToValue but with two decimals throughout, e.g. 250000000 has 9 integer
     * digits and gives "25.00C". Failures print a stack trace and return "".
     */
    public static String convertIntToValueForChart(double totalOI) {
        String strOI = "";
        NumberFormat nf = null;
        int len;

        try {
            nf = getDecimalFormat(2);
            String digits = nf.format(totalOI);
            digits = digits.replaceAll(",", "").trim();
            len = digits.substring(0, digits.indexOf(".")).length();

            try {
                if (len > 8) {
                    strOI = nf.format(totalOI / 10000000) + "C";
                } else if (len > 6) {
                    strOI = nf.format(totalOI / 100000) + "L";
                } else if (len > 4) {
                    strOI = nf.format(totalOI / (1 * 1000)) + "K";
                } else {
                    strOI = nf.format(totalOI) + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strOI;
    }

    /**
     * Both values are rounded to whole hundredths before the remainder. A zero divisor makes %
     * return NaN, which convertDoubleToInt turns into -1.
     */
    public static int getModValue(double firstDigit, double secondDigit) {
        // when the values are in decimal, e.g. firstVal=1.80, secondVal=0.20
        // it should return no remainder.
        int a = -1;
        try {
            // Scaling by 100 and rounding turns 1.80 into exactly 180, so floating-point error
            // cannot leave a remainder; 0.20 becomes 20 and 180 % 20 is 0.
            firstDigit = convertDoubleToInt(firstDigit * 100);
            secondDigit = secondDigit * 100;
            secondDigit = convertDoubleToInt(secondDigit);
            a = convertDoubleToInt(firstDigit % (secondDigit));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return a;
    }

    /**
     * True when the integer quotient of the values in hundredths equals the rounded real quotient
     * and leaves no remainder. For example, 1.80/0.20 gives 180/20 = 9 and round(9.0) = 9, while
     * 1.85/0.20 leaves 5. A second value of 0 throws in the integer division and gives false.
     */
    public static boolean isDivisible(double firstVal, double secondVal) {
        boolean result = false;
        try {
            // Rounding before the cast keeps 1.80 * 100 = 179.999... from truncating to 179.
            int first = (int) Math.round(firstVal * 100);
            int second = (int) Math.round(secondVal * 100);

            // integer division of the values scaled to paise
            int divisor = first / second;

            int actual = (int) Math.round(firstVal / secondVal);
            // Both checks are needed: 1.85/0.20 passes the quotient match (185/20 = 9 and
            // round(9.25) = 9) but fails the remainder test.
            if (divisor == actual && first % second == 0) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Rounds half-even through a NumberFormat with no fraction digits or grouping, so 2.5 gives 2
     * and 180.4 gives 180. When the formatted text is not a parsable int, such as NaN or a value
     * beyond the int range, -1 is returned, which an input rounding to -1 also yields.
     */
    public static int convertDoubleToInt(double doubleVal) {
        int intVal = -1;
        try {
            NumberFormat nf = null;
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(0);
            nf.setMinimumFractionDigits(0);
            nf.setGroupingUsed(false);
            intVal = Integer.parseInt(nf.format(doubleVal));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return intVal;
    }


    /**
     * Always four decimals with grouping by three, e.g. 1234.5 gives "1,234.5000".
     */
    public static String getFourDigitFormatter(double value) {
        return fourDigitFormatter.format(value);
    }

    public static String getTwoDigitFormatter(double value) {
        return formatter.format(value);
    }


    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest, so
     * "HELLO world" becomes "Hello World"; null input returns null.
     */
    public static String toCamelCase(final String value) {
         /*to check for null*/
        if (value == null) {
            return null;
        }
        /*to convert first alphabet of each letter to Caps*/
        final StringBuilder result = new StringBuilder(value.length());
        String[] words = value.split(" ");
        for (String word : words) {

            // Consecutive spaces yield empty words, which are skipped here while their spaces are
            // still restored below.
            if(!word.isEmpty()) {
                if(!(word.equalsIgnoreCase("NSE") || word.equalsIgnoreCase("BSE") || word.equalsIgnoreCase("FO") || word.equalsIgnoreCase("MF")) ){
                    result.append(word.substring(0, 1).toUpperCase());
                    result.append(word.substring(1).toLowerCase());
                }else{
                    result.append(word.substring(0, 1).toUpperCase());
                    result.append(word.substring(1).toLowerCase());
                }
            }
            // A space follows each word until the result is as long as the input, so the
            // separators come back but none trails the last word; for "a  b" the result grows "A
            // ", "A  ", then "A  B".
            if(result.length() != value.length())
                result.append(" ");
        }
        return result.toString();
    }
}
