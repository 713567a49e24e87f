/*
 * Converts between server date numbers, Java Dates and text. Every path to a Date goes through
 * toDate, and every path back goes through GlobalClass.getLongTime1980. Each call builds a new
 * SimpleDateFormat with the device's default locale and time zone, so no formatter is shared
 * between threads.
 */
package com.bridafen.sf.dateutil;

import com.bridafen.sf.GlobalClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the server counts them ("date numbers": seconds since 1 Jan 1980 as
 * GlobalClass.getLongTime1980 gives them) and as text. The conversion itself is GlobalClass's.
 */
public class DateUtil {

    /** A date number as text, DFConstraint.DDMMMYYHHMMSS. */
    public static String dateNumberToText(long dateNumber) {
        return dateFormatter(toDate(dateNumber), DFConstraint.DDMMMYYHHMMSS);
    }

    /** A DFConstraint.DDMMMYY date ("27Jan16", as in scrip names) as a date number. */
    public static long textToDateNumber(String date) throws ParseException {
        // Parses to midnight in the device's time zone; text that doesn't match the pattern throws
        // ParseException.
        return GlobalClass.getLongTime1980(new SimpleDateFormat(DFConstraint.DDMMMYY).parse(date).getTime());
    }

    public static String dateFormatter(int dateNumber, String format) {
        // The int is widened to long, so this gives the same result as the long path.
        return dateFormatter(toDate(dateNumber), format);
    }

    public static String dateFormatter(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static long toDateNumber(Date date) {
        return GlobalClass.getLongTime1980(date.getTime());
    }

    public static String getTimeText(long dateNumber) {
        return dateFormatter(toDate(dateNumber), "h:mm a");
    }

    public static String getMonthText(long dateNumber) {
        return dateFormatter(toDate(dateNumber), "MMMM yyyy");
    }

    public static String getDayText(long dateNumber) {
        return dateFormatter(toDate(dateNumber), "dd");
    }

    /** Today as yyyyMMdd, the layout of DateDialog's tags. */
    public static int getCurrentDateInYYYYMMDD() {
        // The eight digits, read as an int, order like the dates, so a later day compares greater.
        return Integer.parseInt(dateFormatter(new Date(), "yyyyMMdd"));
    }

    private static Date toDate(long dateNumber) {
        // The date number is scaled to milliseconds for getLongTime1970, whose result is taken as
        // seconds and scaled to milliseconds again for Date.
        return new Date(GlobalClass.getLongTime1970(dateNumber * 1000L) * 1000L);
    }
}
