/*
 * Holds app-wide mutable state in public static fields alongside a few fixed constants. Every
 * class shares these values, so a write anywhere is seen everywhere. searchScripHM starts empty,
 * while clientCodeANDNameHM and familyClientCodesWithName stay null until assigned.
 */
package com.bridafen.sf.constants;

import java.util.HashMap;

public class Variables {
    public static final short TOGGLE_LEFT_SELECTION = 0x00;
    public static final short TOGGLE_RIGHT_SELECTION = 0x01;

    public static final int SHOW_MTM = 1;
    public static final int SHOW_OVERALL = 2;

    /**
     * Starts at -1, and alarmMsg stays empty until assigned.
     */
    public static int alarmInterval = -1;
    public static String alarmMsg = "";

    public static boolean SEARCH_ALERTS_IN_DB = false;

    public static String guestMobile = "";
    public static String guestName = "";

    public static int FNOMTMScrollIndex = 0;
    public static int FNOMTMScrollTop = 0;

    //Search Scrip
    public static HashMap<String, byte[]> searchScripHM = new HashMap<>();

    public static int Trades_Count = 0;
    public static int Research_Calls_Count = 0;
    /**
     * Starts at 1, the value of RESEARCH_NOTIFICATIONS; the seven notification kinds are numbered
     * 1 to 7.
     */
    public static int Notification_Type = 1;
    public static final int RESEARCH_NOTIFICATIONS = 1;
    public static final int TRADE_NOTIFICATIONS = 2;
    public static final int BROADCAST_NOTIFICATIONS = 3;
    public static final int REAL_TIME_TRADE_NOTIFICATIONS = 4;
    public static final int RATE_ALERT_NOTIFICATION = 5;
    public static final int VIEW_ALERT_NOTIFICATION = 6;
    public static final int ALERT_MESSAGE_NOTIFICATION = 7;

    public static String selectedClientCode = "";
    public static int TradeScreenType = 2;
    public static String helpLink = "https://www.youtube.com/watch?v=zFXLzFdS5l4";


    public static int scrollX = 0;
    public static int scrollY = 0;
    /*Profile*/
    public static HashMap<String, String> clientCodeANDNameHM;
    public static String[] familyClientCodesWithName;
    /*Portfolio*/
    public static int portfolioScrollIndex = 0;
    public static int portfolioScrollTop = 0;
    public static String defStr = "_DEF";
    public static String VIEW_LESS = "View Less";
    public static String VIEW_MORE = "View More";
    public static boolean sendPortfolioReq = true;
    public static boolean sendPortfolio_MF_Req = true;
    public static boolean sendPortfolio_BONDS_Req = true;
    public static int isGuestLogin = 0;

    /**
     * Starts at SHOW_MTM; SHOW_MTM and SHOW_OVERALL are 1 and 2.
     */
    public static int showMtmOverAllFlag = SHOW_MTM;
    /**
     * These five are numbered 1 to 5 but, unlike the constants above, are not final.
     */
    public static int PRICES = 1;
    public static int MARKETDEPTH = 2;
    public static int INDICATOR = 3;
    public static int TECHNICAL = 4;
    public static int FUNDAMENTAL = 5;
}
