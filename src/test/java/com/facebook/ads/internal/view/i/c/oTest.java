/*
 * Checks how the bar inside an o view follows an a_2 player whose duration is set in its
 * constructor, through events posted on the player's event bus. Each test seeks the player, posts
 * one event and reads the bar's progress at once, then again after the main looper has run for 300
 * ms. The bar starts from 0 and is set up in setUp, except in the long-video test, which builds
 * its own.
 */
package com.facebook.ads.internal.view.i.c;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ProgressBar;

import com.facebook.ads.internal.o.Event;
import com.facebook.ads.internal.view.i.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The player progress bar, driven through the player's event bus (progress on a 0..10000 scale). */
@RunWith(RobolectricTestRunner.class)
public class oTest {

    private a_2 player;
    private ProgressBar bar;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        o view = new o(context);
        // The bar is the view's first child, so a layout change moving it would break every test.
        bar = (ProgressBar) view.getChildAt(0);
        player = new a_2(10000);
        view.a(player);
    }

    /** Moves the player to the position and posts the event; returns the bar's progress. */
    private int post(int position, Event event) {
        // The seek happens before the event, so the event is posted with the new position already
        // set.
        player.seekTo(position);
        player.getEventBus().a(event);
        return bar.getProgress();
    }

    private int afterAnimation() {
        // Runs the main looper 300 ms ahead so any posted animation frames run before progress is
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return bar.getProgress();
    }

    @Test
    public void animatesForwardFromThePlayerPosition() {
        assertEquals(2500, post(2500, new com.facebook.ads.internal.view.i.b.o()));
        // After 300 ms the progress has grown by 250 from 2500 to 2750; the b.k event at 5000
        // shows the same growth to 5250.
        assertEquals(2750, afterAnimation());
        assertEquals(5000, post(5000, new com.facebook.ads.internal.view.i.b.k()));
        assertEquals(5250, afterAnimation());
        // Near the end the animation stops at the duration.
        assertEquals(9900, post(9900, new com.facebook.ads.internal.view.i.b.o()));
        // 9900 plus the usual 250 would pass 10000, so the bar is expected to stop at 10000.
        assertEquals(10000, afterAnimation());
    }

    @Test
    public void ignoresPositionsNotAfterTheLastOne() {
        post(5000, new com.facebook.ads.internal.view.i.b.o());
        afterAnimation();

        // Once the bar stands at 5250, a smaller position (3000) and an equal one (5000) both
        // leave it there, for either event type.
        assertEquals(5250, post(3000, new com.facebook.ads.internal.view.i.b.o()));
        assertEquals(5250, post(5000, new com.facebook.ads.internal.view.i.b.k()));
        assertEquals(5250, afterAnimation());
    }

    @Test
    public void cancelsTheRunningAnimation() {
        assertEquals(2500, post(2500, new com.facebook.ads.internal.view.i.b.o()));

        player.getEventBus().a(new com.facebook.ads.internal.view.i.b.i());

        // Posting b.i right after b.o stops the growth, so after 300 ms the bar still shows 2500.
        assertEquals(2500, afterAnimation());
    }

    @Test
    public void resetsToZeroAndThenAcceptsEarlierPositions() {
        post(5000, new com.facebook.ads.internal.view.i.b.o());
        afterAnimation();

        // After b.c the bar reads 0 even with the player at 5000, and the next b.o may start lower
        // (1000) than before.
        assertEquals(0, post(5000, new com.facebook.ads.internal.view.i.b.c()));
        assertEquals(0, afterAnimation());
        assertEquals(1000, post(1000, new com.facebook.ads.internal.view.i.b.o()));
        assertEquals(1250, afterAnimation());
    }

    @Test
    public void followsAPositionPastTheFirst215SecondsOfALongVideo() {
        o view = new o(RuntimeEnvironment.getApplication());
        bar = (ProgressBar) view.getChildAt(0);
        player = new a_2(400000);
        view.a(player);

        // 300000 of 400000 is three quarters, so 7500 on the 10000 scale. 300000 × 10000 is beyond
        // the int range, which any position above 214748 would be, so 7500 holds only if that
        // product never overflows.
        assertEquals(7500, post(300000, new com.facebook.ads.internal.view.i.b.o()));
    }
}
