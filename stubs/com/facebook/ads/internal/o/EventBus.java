// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. Holds subscribers and delivers each event to those that take its type.
package com.facebook.ads.internal.o;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private final List<f<?>> subscribers = new CopyOnWriteArrayList<>();

    /** Subscribes. */
    public void a(f<?>[] add) {
        subscribers.addAll(Arrays.asList(add));
    }

    /** Unsubscribes. */
    public void b(f<?>[] remove) {
        subscribers.removeAll(Arrays.asList(remove));
    }

    /** Delivers the event to every held subscriber that takes its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(Event event) {
        for (f subscriber : subscribers) {
            if (subscriber.a().isInstance(event))
                subscriber.a(event);
        }
    }
}
