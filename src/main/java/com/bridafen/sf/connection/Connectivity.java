/*
 * Thin delegate that answers whether a network is usable by asking
 * GlobalClass.isConnectionAvailable; it adds no checks of its own.
 */
package com.bridafen.sf.connection;

import android.content.Context;

import com.bridafen.sf.GlobalClass;

public class Connectivity {

    /** True when a network is usable; the check is GlobalClass.isConnectionAvailable. */
    public static boolean getNetworkState(Context context) {
        return GlobalClass.isConnectionAvailable(context);
    }
}
