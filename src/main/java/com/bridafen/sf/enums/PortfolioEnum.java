/*
 * Portfolio categories with a short code and a lowercase key; codes repeat, since BONDS and
 * DERIVATIVES both use 2.
 */
package com.bridafen.sf.enums;

public enum PortfolioEnum {

    STOCKS(3, "stocks"), MF(1, "mf"), BONDS(2, "bonds"), DERIVATIVES(2, "derivatives"),
    COMMODITIES(46, "commodities"), CURRENCY(5, "currency"), LIST(6, "list"), TABLE(7, "table"),
    FAVROITES(8, "favourites");

    public short value;
    public String name;

    PortfolioEnum(int value, String name) {
        this.value = (short) value;
        this.name = name;
    }

}
