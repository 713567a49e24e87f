/*
 * Numeric codes, most declared short, that name message or request types; VERSION_CHECK and
 * DATA_RECEIVE are int. Checked one by one, no two constants share a value, and all fit within the
 * range of short. As compile-time constants they are inlined into callers, so code that compares
 * against them must be recompiled after a value changes.
 */
package com.bridafen.sf.constants;

public class MsgConstant {
    public static final short HOME_DATA = 9001;
    public static final short PORTFOLIO_DATA = 9002;
    public static final short FNO_MTM_DATA = 9003;
    public static final short SCRIP_WISE_TRADE_DATA = 9004;
    public static final short CLIENT_LOGIN = 9005;
    public static final short GUEST_LOGIN = 9006;
    public static final short NOTIFICATION = 9007;
    public static final short GETUPIDATA = 9008;
    public static final short SAVEUPILOGS = 9009;
    public static final short IF_MOBILE_EMAIL_EXISTS = 9010;
    public static final short CHECK_UPDATE = 9017;
    public static final short GETUPIDATA_CRED = 9020;
    public static final short GETUPIDATA_SEGMENT = 9019;
    public static final short LOGIN_REQ_RESP_SUCCESS = 1;
    public static final short REFRESH_WATCHES_RATE = 2001;
    public static final short MKT_WATCH_CODE = 5001;
    public static final short MKT_WATCH_CODE_MULTI = 5099;
    public static final short MKT_DEPTH = 5002;
    public static final short NSEBSESCRIPSEARCH = 704;
    public static final short RECONNECT_LOGIN = 62;
    public static final short ADD_SCRIP_IN_GROUP = 17;
    public static final short DELETE_SCRIP_FROM_GROUP = 18;
    public static final short GROUP_LIST = 13;
    public static final short GROUP_TOKEN_LIST = 16;
    public static final short DISPLAY_CLIENT_ON_UI = 6004;
    public static final short MKT_WATCH_CODE_MULTI_REMOVE = 6000;
    public static final short MKT_WATCH_CODE_REMOVE = 4099;
    /**
     * The only negative code, so sign alone separates it from every other value here.
     */
    public static final short NO_DATA_AVAILABLE = -1;
    public static final short REFRESH_MKTWATCH = 143;
    public static final short SEARCH_SCRIP = 701;
    public static final short SCRIP_DETAILS = 702;
    public static final short SEARCH_SCRIP_SUSHIL = 705;
    public static final short CONTACTUS_DATA = 9013;
    /**
     * PositionContraints also has a PROFILE_DATA with an unrelated value, 26, so references should
     * be qualified by class.
     */
    public static final short PROFILE_DATA = 9014;
    public static final short REALTIME_TRADE_TABLE = 9015;
    public static final short SUSHIL_INDICATOR = 9016;
    public static final short SEND_CLIENT_CODE = 234;
    public static final short SCRIP_ALERT_REQ = 611;
    public static final short SEND_RATE_ALERT_DATA_REQ = 612;
    public static final short SEND_DELETE_RATE_ALERT_REQ = 613;
    public static final short NOTIFICATION_RECEIVE = 9018;
    public static final short GET_SERVER_IP = 1202;
    /**
     * Declared int rather than short; a short variable can still be assigned it directly because
     * 1988 is a constant within the range of short.
     */
    public static final int VERSION_CHECK = 1988;
    public static final int DATA_RECEIVE = 379;
    public static final short DATA_SENT = 378;
    public static final short START_STOP = 380;
    public static final short START_STOP_FLAG = 381;
    public static final short INDICES_CODE = 382;
}
