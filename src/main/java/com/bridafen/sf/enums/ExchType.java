/*
 * Exchange segments, each with a short code and the prefix its scrip names start with; several
 * segments share a code, such as NFUTURE and CURFUTURE on 2.
 */
package com.bridafen.sf.enums;

public enum ExchType {
    NSECASH(0, "NE"), BSECASH(1, "BE"), NFUTURE(2, "NF"), NOPTIONS(3, "NO"),
    CURFUTURE(2, "NCUF"), CUROPTIONS(3, "NCUO"),
    MCXFUTURE(4, "M"), NCDEXFUTURE(6, "N");

    /**
     * 0 -> NSE_CASH
     */
    public short value;
    /**
     * Scrip name prefix
     */
    public String name;

    ExchType(int value, String name) {
        this.value = (short) value;
        this.name = name;
    }

}
