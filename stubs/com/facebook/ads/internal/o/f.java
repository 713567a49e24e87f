// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. A subscriber of the stand-in EventBus, taking one event type.
package com.facebook.ads.internal.o;

public abstract class f<T extends Event> {

    /** The event type this subscriber takes. */
    public abstract Class<T> a();

    public abstract void a(T event);
}
