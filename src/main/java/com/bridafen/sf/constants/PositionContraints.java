/*
 * Integer positions keyed by name. Checked one by one, the values cover 0 through 28 with each
 * used exactly once, so the next unused value is 29.
 */
package com.bridafen.sf.constants;

public class PositionContraints {
    public static final int HOME = 0;
    public static final int VIEW_RATE_ALERT = 19;
    public static final int RATE_ALERT = 18;
    public static final int MARKET_WATCH = 1;
    public static final int ADD_SCRIP = 14;
    public static final int MORE = 4;
    public static final int PORTFOLIO = 9;
    public static final int ALERT = 28;
    public static final int BACKOFFICE = 27;
    public static final int FNO_MTM_SUMMARY = 2;
    public static final int TRADE_DETAILS = 10;
    public static final int PAYONLINE = 15;
    public static final int SETTINGS = 3;
    public static final int SHARE_APP = 8;
    public static final int RESEARCH_CALLS = 12;
    public static final int REALTIME_TRADES = 13;
    public static final int HELP = 6;
    public static final int CONTACTUS = 5;
    public static final int RATE_US = 20;
    public static final int DISCLAIMER = 7;
    public static final int ONLINE_TRADING = 11;
    public static final int PROFILE = 22;
    public static final int UPI = 23;
    public static final int NETUPI = 24;
    public static final int YES_BHIM_UPI = 25;
    /**
     * Shares its name with MsgConstant.PROFILE_DATA but holds an unrelated value.
     */
    public static final int PROFILE_DATA = 26;
    public static final int CASH_MARKET_DEPTH = 16;
    public static final int FNO_MARKET_DEPTH = 17;
    public static final int RATEVIEW_ALERT = 21;
}
