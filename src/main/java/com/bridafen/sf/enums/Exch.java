/*
 * Exchange codes paired with display names, widened to short on construction; codes are not
 * unique, since FNO and DERIVATIVES share 2 and NCUR and CURRENCY share 3.
 */
package com.bridafen.sf.enums;

public enum Exch {
    NSE(0, "NSE"), BSE(1, "BSE"), FNO(2, "FNO"), MCX(4, "MCX"), NCDEX(6, "NCDEX"), NCUR(3, "NCUR"),
    STOCKS(10, "STOCKS"), DERIVATIVES(2, "DERIVATIVES"), COMMODITIES(46, "COMMODITIES"), CURRENCY(3, "CURRENCY");

    /**
     * 0 -> NSE_CASH
     */
    public short value;
    /**
     * Display Name of the Exch
     */
    public String name;

    Exch(int value, String name) {
        this.value = (short) value;
        this.name = name;
    }

}
