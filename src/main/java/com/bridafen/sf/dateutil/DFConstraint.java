/*
 * SimpleDateFormat patterns shared for date and time display; MMM gives the short month name and
 * HH a 24-hour clock.
 */
package com.bridafen.sf.dateutil;

/**
 * Will describe the Date-Format
 */

public class DFConstraint {
    //27Jan16
    public static final String DDMMMYY = "ddMMMyy";
    /**
     * DDMMMYY with a four-digit year.
     */
    public static final String DDMMMYYYY = "ddMMMyyyy";
    //28Jan16 10:02
    public static final String DDMMMYYHHMM = "ddMMMyy HH:mm";
    //28Jan16 10:02:40
    public static final String DDMMMYYHHMMSS = "ddMMMyy HH:mm:ss";
    //27Jan
    public static final String DDMMM = "ddMMM";
    //10:02:40
    public static final String HHMMSS = "HH:mm:ss";
}
