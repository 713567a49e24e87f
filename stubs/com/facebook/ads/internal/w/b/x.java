// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Screen density.
package com.facebook.ads.internal.w.b;

import android.content.res.Resources;

public class x {

    /** Display density (pixels per dp). */
    public static final float b = Resources.getSystem().getDisplayMetrics().density;
}
