/*
 * Gathers device facts for server requests: a local interface address found by walking
 * NetworkInterface, a device id taken from splashscreen, and the package versionCode.
 * publicIpAddress and telephonyManager are static fields shared across the app.
 */
package com.bridafen.sf.connection;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bridafen.sf.splashscreen;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about this device sent to the server: its address, device id and app version.
 */
public class MobileInfo {
    public static TelephonyManager telephonyManager;
    /** The device's public address when known; "" leaves the request's default. */
    public static String publicIpAddress = "";

    /** The first non-loopback address of this device (IPv4 or IPv6 as asked), or "". */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Returns the first match in the order that interfaces and addresses are listed, so
            // with several networks up the choice follows that order; any exception yields "".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String host = addr.getHostAddress();
                        // A colon marks IPv6 text, since dotted IPv4 text never contains one.
                        boolean isIPv4 = host.indexOf(':') < 0;
                        if (useIPv4 == isIPv4) {
                            // Drops an IPv6 zone suffix: "fe80::1%wlan0" becomes "fe80::1".
                            int zone = host.indexOf('%');
                            return zone < 0 ? host : host.substring(0, zone);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The device id as splashscreen.getDeviceID gives it (stored id first). */
    public static String getDeviceID(TelephonyManager telephonyManager) {
        return splashscreen.getDeviceID(null);
    }

    /** The app's versionCode, or 0 when the package manager cannot tell. */
    public static int getAppVersionCode(Context context) {
        try {
            // Any failed lookup, such as a package that isn't found, falls through to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
