/*
 * Names of the fixed watchlist groups, which cannot be edited, plus shared constants for watchlist
 * handling.
 */
package com.bridafen.sf.enums;

import java.util.Arrays;

public class Groups {
    public static long RECENT_WATCHLIST = 98;

    public final static String[] GROUPS = {"Nifty 50", "My Market Watch", "Recent Watchlist"};
    /**
     * Evaluates to 150.
     */
    public static final int GROUP_LENGTH = 15 * 10;

    public static boolean isEditable(String groupName) {
        // Case-sensitive exact match, so any name outside GROUPS, including "nifty 50", counts as
        // editable.
        return !Arrays.asList(GROUPS).contains(groupName);
    }

    public static String ADD_WATCHLIST;
}
