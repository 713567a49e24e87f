/*
 * String constants naming keys, each value matching its field name except isGuestUsers, whose
 * value is "isGuestUser". The fields are public and not final, so any code can reassign them at
 * runtime and every reader sees the change.
 */
package com.bridafen.sf.constants;

public class Keys {
    public static String user = "user";
    public static String mobile = "mobile";
    public static String isGuestUsers = "isGuestUser";

    public static String jTag = "jTag";
    public static String jLoginClientCode = "jLoginClientCode";
    public static String jClientCode = "jClientCode";
    public static String jRegId = "jRegId";
    public static String jType = "jType";
    public static String jOS = "jOS";

    public static String jFromDate = "jFromDate";
    public static String jToDate = "jToDate";
    public static String jAmount = "jAmount";

    public static String jSegmentSelected = "jSegmentSelected";

}
