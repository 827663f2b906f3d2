/*
 * A ScrollView that takes over a touch gesture only after judging it vertical, so horizontal drags
 * stay with its children, and that can be told to stop taking over touches at all.
 * onInterceptTouchEvent adds up the distance moved on each axis since the last ACTION_DOWN.
 * shouldIntercept fixes a direction once either total passes the system touch slop, and that
 * direction holds until the next ACTION_DOWN.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private static final String TAG = CustomScrollView.class.getSimpleName();
    private final int DIRECTION_VERTICAL = 0;
    private final int DIRECTION_HORIZONTAL = 1;
    private final int DIRECTION_NO_VALUE = -1;

    private float mLastX;

    private float mLastY;

    private float mDistanceX;

    private float mDistanceY;

    /**
     * Scaled touch slop in pixels. It is set in the three-argument constructor, which the other
     * two constructors reach by delegating to it.
     */
    private int mTouchSlop = 0;

    /**
     * Holds DIRECTION_NO_VALUE until the gesture is classified, then stays fixed for the rest of
     * that gesture.
     */
    private int mGestureDirection;

    private boolean stopScroll = false;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isStopScroll() {
        return stopScroll;
    }

    /**
     * When true, onInterceptTouchEvent returns false for every event, whatever the gesture
     * direction.
     */
    public void setStopScroll(final boolean stopScroll) {
        this.stopScroll = stopScroll;
    }

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN starts a new gesture, so the totals, the last point and the
                // direction lock are all reset here.
                mDistanceX = mDistanceY = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                mGestureDirection = DIRECTION_NO_VALUE;
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Steps are added as absolute values, so a back-and-forth drag still counts toward
                // the slop. For example, x moves of +5 then -5 add up to 10, not 0.
                mDistanceX += Math.abs(curX - mLastX);
                mDistanceY += Math.abs(curY - mLastY);
                mLastX = curX;
                mLastY = curY;
                break;
             default:
                 break;
        }

        // super is called first, so ScrollView sees every event. Because of short-circuiting,
        // shouldIntercept runs, and so can fix a direction, only when super already wants to
        // intercept.
        boolean flag = super.onInterceptTouchEvent(ev) && shouldIntercept() && !isStopScroll();
        Log.d(TAG, "Scroll View onInterceptTouchEvent - Return::" + flag);
        return flag;
    }

    private boolean shouldIntercept() {
        // Example with a slop of 8: totals x=5, y=11 pass the slop and fix the direction as
        // vertical. Totals x=9, y=9 fix it as horizontal, because a tie is not strictly greater.
        if ((mDistanceY > mTouchSlop || mDistanceX > mTouchSlop) && (mGestureDirection == DIRECTION_NO_VALUE)) {
            if (Math.abs(mDistanceY) > Math.abs(mDistanceX)) {
                mGestureDirection = DIRECTION_VERTICAL;
            } else {
                mGestureDirection = DIRECTION_HORIZONTAL;
            }
        }
        boolean flag = mGestureDirection == DIRECTION_VERTICAL;
        Log.d(TAG, "Scroll View shouldIntercept() - Return::" + flag);
        return flag;
    }
}
