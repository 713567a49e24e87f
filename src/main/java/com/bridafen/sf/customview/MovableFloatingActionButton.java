package com.bridafen.sf.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bridafen.sf.R;

/**
 * A button the user can drag inside its parent; a short press still counts as a click.
 */
public class MovableFloatingActionButton extends Button implements View.OnTouchListener {

    private float dX, dY;
    private float downRawX, downRawY;
    private static final float CLICK_DRAG_TOLERANCE = 10; // Adjust as needed

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set your FAB background and other properties here
        setBackgroundResource(R.drawable.sort);

        // Set touch listener to handle dragging
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Stores the offset from finger to view so the view keeps its grip point. For
                // example, view x 100 and touch x 130 give dX -30.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Consuming DOWN is required to receive the MOVE and UP events that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View parentView = (View) view.getParent();
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                // If the parent is narrower than the view, this bound goes negative and wins over
                // the zero floor.
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // Zero duration moves the view instantly, in step with the finger.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;

            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Release within 10 px of the press on both axes counts as a click. A move of 6 by
                // 8 clicks; 12 on either axis is a drag.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    // Perform your click action here
                    return performClick();
                } else {
                    // Don't perform click action if it was a drag
                    return true;
                }

            default:
                // Other actions, such as CANCEL, go to the normal touch handling.
                return super.onTouchEvent(event);
        }
    }
}
