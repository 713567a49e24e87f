/*
 * User-facing text kept as compile-time constants. Because static final Strings are inlined into
 * the classes that read them, changing a value requires recompiling those callers. Some entries
 * are fragments meant for concatenation, so their leading or trailing spaces matter.
 */
package com.bridafen.sf.constants;

// Class which contains String constants used for showing messages.
public class Msg {
    public static final String ERR_WRONG_PASSWORD = "Invalid password";
    public static final String PROGRESS_DIALOG_MSG = "Please wait...";
    public static final String ERR_ADD_TO_WATCHLIST = "No custom Watchlist added yet.";
    /**
     * Starts with a space so it reads correctly after a scrip name placed in front of it.
     */
    public static final String ERR_ADD_SCRIP_CUSTOM_WATCHLIST = " scrip is already added in this watchlist.";
    public static final String ADD_GROUP_MSG = "New Watchlist added successfully.";
    public static final String ADD_EMPTY_GROUP_MSG = "Please enter the group name.";

    public static final String ERR_SERVER_CONNECTION = "Could not connect to server. Please check your connection.";
    public static final String MSG_SETTINGS_SAVED = "Your settings have been saved.";
    //general
    public static final String CANCEL_ORDER_MSG = "Confirm Cancel Order: ";
    /**
     * Differs from PROGRESS_DIALOG_MSG only in the number of dots.
     */
    public static final String DIALOG_MSG = "Please wait......";
    public static final String ERR_PRICE_REQ_MSG = "Please enter the scrip name.";
    //in portfolio square off
    public static final String ERR_NET_QTY_MSG = "In square off, qty cannot be more than net qty";
    //in case of qty < 1
    public static final String ERR_QTY_MSG = "Order Quantity cannot be less than 1";
    public static final String ERR_QTY_CHANGE_MSG = "Qty cannot be same as old qty";
    //no change in modify order
    public static final String ERR_NO_CHANGE_MSG = "No change in previous order and modified order";
    public static final String ERR_MSG_CONNECTION = "Please check your internet connection";
    public static final String ERR_MSG_SERVER_CONNECTION = "Server unavailable, please try after some time.";

    public static final String ERR_MSG_SLOW_CONNECTION = "Your internet connection is too slow, it may take some time";
    //fno
    public static final String ERR_FNO_QTY_MSG = "Order Quantity should be multiple of market lot";
    //disc qty
    public static final String ERR_DISC_QTY = "Disclosed qty should be less than Quantity";

    /**
     * The two disclosed-quantity messages differ only in the percentage, 10 versus 25.
     */
    public static final String ERR_DISC_QTY_PER = "Disclosed qty  should be at least 10% of Quantity";
    public static final String ERR_DISC_QTY_PER_MCX = "Disclosed qty  should be at least 25% of Quantity";
    public static final String ERR_BUY_TRGR_PRICE = "For buy order trigger price should be less than or equal to limit price";
    public static final String ERR_SELL_TRGR_PRICE = "For sell order trigger price should be greater than or equal to limit price";
    //trigger price err

    public static final String ERR_TRIGGER_PRICE = "For stop loss order, trigger price should be greater than zero";
    public static final String MSG_FIRST_LOGIN = "This is your first login. Please change your password.";

    /**
     * Has no trailing space, unlike ERR_PRICE, so text appended after it needs its own leading
     * space.
     */
    public static final String ERR_TRIGGER_PRICE_MULTIPLE = "Trigger Price should be in multiples of";

    /**
     * Ends with a space so a quantity can be appended.
     */
    public static final String ERR_QTY_LIMIT_MSG = "Max Order Quantity allowed is ";
    /**
     * These three start with a space and are appended after a field name; ERR_PRICE also ends with
     * a space for a following value.
     */
    public static final String ERR_LIMIT_PRICE = " not within reasonable limits.";
    public static final String ERR_PRICE_MSG = " cannot be less than 1";
    public static final String ERR_PRICE = " should be in multiples of ";

    /**
     * A single upper-case word, unlike the sentence-style messages around it.
     */
    public static final String REJECT_MSG = "REJECT";
    public static final String FROM_GREATER_THAN_TO = "Please select valid intervals";

    public static final String FROM_GREATER_THAN_TODAY = "please select valid FROM date";
    public static final String GUEST_MSG = "You are currently logged in as Guest.";
    public static final String SEG_TRADING_MSG = "You are not permitted to trade in this exchange.";

    public static final String TO_GREATER_THAN_TODAY = "please select valid TO date";
    public static final String PWD_CHANGED = "Your password has been successfully changed";
    public static final String WRONG_PWD_3_TIMES = "Wrong password entered 3 or more times. Account Locked";
}
