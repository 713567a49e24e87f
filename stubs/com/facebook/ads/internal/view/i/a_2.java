// Stand-in for a type of the ad SDK (com.facebook.ads.internal) that view/i/c/o.java uses,
// because that SDK is not served here. A plain video player: a duration, a playback position and its event bus.
package com.facebook.ads.internal.view.i;

import com.facebook.ads.internal.o.EventBus;

public class a_2 {

    private final EventBus eventBus = new EventBus();
    private final int duration;
    private int position;

    public a_2(int durationMillis) {
        this.duration = durationMillis;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPositionInMillis() {
        return position;
    }

    public void seekTo(int positionMillis) {
        this.position = positionMillis;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
