// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Subscriber of event c.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class d extends f<c> {

    @Override
    public final Class<c> a() {
        return c.class;
    }
}
