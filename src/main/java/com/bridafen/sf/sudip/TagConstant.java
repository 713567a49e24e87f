/*
 * String keys for fragment argument Bundles; NotificationFragment stores its notification type
 * under ARG_PARAM1.
 */
package com.bridafen.sf.sudip;

public class TagConstant {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
}
