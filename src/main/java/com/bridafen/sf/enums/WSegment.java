/*
 * Watchlist segments with a code and display name; the constructor leaves index unset, so it
 * starts at 0.
 */
package com.bridafen.sf.enums;

public enum WSegment {
    MARKETWATCH(500, "MARKET WATCH"), NSE(0, "NSE"), BSE(1, "BSE"), WATCHES(2, "Watches"), NSECUR(3, "NSECUR"), MCX(4, "MCX"), NCDEX(6, "NCDEX");

    public short value;
    public int index;
    /**
     * Display name of the segment
     */
    public String name;

    WSegment(int value, String name) {
        this.value = (short) value;
        this.name = name;
    }

}
