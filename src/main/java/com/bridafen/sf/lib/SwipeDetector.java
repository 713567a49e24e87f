/*
 * Turns a touch-down and touch-up pair on a view into one gesture code for an onSwipeEvent
 * listener. onTouch stores the down point, then classifies on ACTION_UP: a click first, then a
 * horizontal or vertical swipe by the larger axis movement. The direction helpers report against
 * the swipeView given at construction, while clicks report the view that was touched.
 */
package com.bridafen.sf.lib;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a swipe when the finger moves more than MIN_DISTANCE pixels along the dominant axis. A
 * click is reported on touch up, when the finger has barely moved since touch down.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * Values passed as SwipeType to the listener.
     */
    public static final int RIGHT_TO_LEFT = 1;
    public static final int LEFT_TO_RIGHT = 2;
    public static final int TOP_TO_BOTTOM = 3;
    public static final int BOTTOM_TO_TOP = 4;
    public static final int CLICK = 5;

    // Constants
    static final int MIN_DISTANCE = 100;
    /**
     * The down point persists between events, so ACTION_UP is measured from the most recent
     * ACTION_DOWN.
     */
    private float downX, downY, upX, upY;

    private View swipeView;

    private onSwipeEvent swipeEventListener;
    /**
     * Pixels of allowed drift on each axis for a touch to count as a click.
     */
    private static final float CLICK_ACTION_THRESHHOLD = 4;

    public interface onSwipeEvent {
        public void SwipeEventDetected(View v, int SwipeType);
    }

    public SwipeDetector(onSwipeEvent swipeEventListener, View swipeView) {
        try {
            this.swipeEventListener = swipeEventListener;
        } catch (ClassCastException e) {
            Log.e("ClassCastException", swipeEventListener.toString() + " must implement SwipeDetector.onSwipeEvent");
        }
        this.swipeView = swipeView;
    }

    public void onRightToLeftSwipe() {
        swipeEventListener.SwipeEventDetected(swipeView, SwipeDetector.RIGHT_TO_LEFT);
    }

    public void onLeftToRightSwipe() {
        swipeEventListener.SwipeEventDetected(swipeView, SwipeDetector.LEFT_TO_RIGHT);
    }

    public void onTopToBottomSwipe() {
        swipeEventListener.SwipeEventDetected(swipeView, SwipeDetector.TOP_TO_BOTTOM);
    }

    public void onBottomToTopSwipe() {
        swipeEventListener.SwipeEventDetected(swipeView, SwipeDetector.BOTTOM_TO_TOP);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Consuming ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
                // listener.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                // A click is this gesture's down and up points within the threshold on each axis.
                if(isAClick(downX, upX, downY, upY)) {
                    swipeEventListener.SwipeEventDetected(v, SwipeDetector.CLICK);
                    return true;
                }
                // Deltas are down minus up, so a negative deltaX means the finger moved right:
                // down x 120 and up x 300 give -180, a left-to-right swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // swipe horizontal?
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
                        }
                    } else {
                        // Movement beyond the click threshold but within MIN_DISTANCE, such as 50
                        // px, is left unconsumed.
                        return false;
                    }
                    // swipe vertical?
                } else {
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            this.onTopToBottomSwipe();
                            return true;
                        }
                        if (deltaY > 0) {
                            // Bottom-to-top reaches the return true after the branches.
                            this.onBottomToTopSwipe();
                        }
                    } else {
                        return false;
                    }

                }
                return true;
            }
        }
        // Events other than down and up, including moves, are not consumed.
        return false;
    }

    /**
     * Both axes must move at most 4 px: moves of 3 and 4 count as a click, while 5 on either axis
     * does not.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
            return false;
        }
        return true;
    }
}
