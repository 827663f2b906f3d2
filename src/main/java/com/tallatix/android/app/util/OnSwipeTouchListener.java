/*
 * Turns a press and release on a view into one of four swipe callbacks, a small vertical nudge
 * callback, or a click. onTouch stores the down position and, on ACTION_UP, compares the
 * horizontal and vertical travel against fixed pixel thresholds to pick the callback. The five
 * public methods are empty hooks that a subclass overrides. A GestureDetector with its own fling
 * listener is built in the constructor and can reach the same left and right hooks.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Detector wrapping GestureListener, whose onFling maps horizontal flings to onSwipeRight or
     * onSwipeLeft.
     */
    private final GestureDetector mGestureDetector;
    private static final String TAG = OnSwipeTouchListener.class.getSimpleName();
    private float downX;
    private float downY;
    /**
     * Pixel thresholds compared with absolute deltas: a horizontal swipe needs more than 100, a
     * vertical move between 20 and 30 (both exclusive) is a nudge, and one above 30 is a swipe.
     */
    private static final int MIN_DISTANCE_HORIZON = 100;
    private static final int MAX_DISTANCE = 30;
    private static final int MIN_DISTANCE = 20;


    public OnSwipeTouchListener(Context ctx) {
        mGestureDetector = new GestureDetector(ctx, new GestureListener());
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.LOGD(TAG, "onTouch ::  action " + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the view goes on to deliver ACTION_UP for
                // it.
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Deltas are down minus up, so lifting at a larger x gives a negative deltaX.
                // Example: down at x 50, up at x 200 gives deltaX -150, which is past 100 and
                // calls onSwipeRight.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                LogUtils.LOGD(TAG, "onTouch ::  ACTION_MOVE deltaY " + deltaY);
                // The dominant axis decides, and equal travel goes to the vertical branch.
                // Example: deltaX 40 and deltaY -60 is handled as vertical.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // Left/right swipe
                    if (Math.abs(deltaX) > OnSwipeTouchListener.MIN_DISTANCE_HORIZON) {
                        if (deltaX < 0) {
                            this.onSwipeRight();
                            return true;
                        } else if (deltaX > 0) {
                            this.onSwipeLeft();
                            return true;
                        }
                    } else {
                        // Horizontal moves of 100 or less count as a tap.
                        v.performClick();
                    }
                } else {
                    // Example: deltaY 25 passes both checks and calls updateProperPosition. deltaY
                    // 30 fails the upper check and, not being above 30, ends as a click, as does
                    // 20.
                    if (Math.abs(deltaY) > OnSwipeTouchListener.MIN_DISTANCE) {
                        if (Math.abs(deltaY) < OnSwipeTouchListener.MAX_DISTANCE) {
                            updateProperPosition();
                            return true;
                        }
                    }
                    if (Math.abs(deltaY) > OnSwipeTouchListener.MAX_DISTANCE) {
                        // Top/Bottom swipe
                        if (deltaY < 0) {
                            this.onSwipeDown();
                            return true;
                        } else if (deltaY > 0) {
                            this.onSwipeUp();
                            return true;
                        }
                    } else {
                        v.performClick();
                    }
                }
                // Clicks fall through here, and the method returns false for them.
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Fling thresholds are 10 pixels of travel and 10 pixels per second of velocity.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 10;
        private static final int SWIPE_VELOCITY_THRESHOLD = 10;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtils.LOGD(TAG, "onFling :: velocityX : " + velocityX + " velocityY : " + velocityY);
            boolean result = false;
            try {
                // These differences are end minus start, the opposite sign from onTouch, so a
                // positive diffX means a move to the right.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            LogUtils.LOGD(TAG, "onFling :: onSwipeRight");
                            onSwipeRight();
                        } else {
                            LogUtils.LOGD(TAG, "onFling :: onSwipeLeft");
                            onSwipeLeft();
                        }
                    }
                    // Any fling that is mainly horizontal returns true, even one below the
                    // thresholds. A mainly vertical fling returns false.
                    result = true;
                }
            } catch (Exception exception) {
            }
            return result;
        }

    }

    /**
     * Empty hook. The horizontal hooks are called by both onTouch and onFling.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    /**
     * Empty hook, called for a vertical move of more than 20 and less than 30 pixels.
     */
    public void updateProperPosition() {
    }

}
