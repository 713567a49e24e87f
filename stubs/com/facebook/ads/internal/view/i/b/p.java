// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Subscriber of event o.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class p extends f<o> {

    @Override
    public final Class<o> a() {
        return o.class;
    }
}
