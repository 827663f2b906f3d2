/*
 * Pages between full-width screens by scrolling a horizontal LinearLayout of screens. addView puts
 * each screen into that row at the pager's current width. onSizeChanged resizes every screen to
 * the new width and then scrolls back to the current screen. When a touch ends, the scroll offset
 * is rounded to the nearest screen, the pager smooth-scrolls there, and the listener is told.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Screens side by side, each as wide as the pager, one in view at a time. A swipe settles on the
 * nearest screen, and every settled switch is told to the screen switch listener.
 */
public class HorizontalPager extends HorizontalScrollView {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private final LinearLayout mScreens;
    private OnScreenSwitchListener mOnScreenSwitchListener;
    private int mCurrentScreen;

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mScreens = new LinearLayout(context);
        mScreens.setOrientation(LinearLayout.HORIZONTAL);
        // The row is added through super because this class redirects addView(View) into the row.
        // A HorizontalScrollView holds only one direct child.
        super.addView(mScreens, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a screen after the others. */
    @Override
    public void addView(View screen) {
        // Before the first layout getWidth() is 0, so MATCH_PARENT is used; onSizeChanged later
        // replaces it with the exact width.
        mScreens.addView(screen, new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(int screen, boolean animate) {
        if (screen < 0 || screen >= mScreens.getChildCount()) {
            return;
        }
        // A screen's offset is its index times the pager width. For example, with a width of 480,
        // screen 2 starts at x=960.
        mCurrentScreen = screen;
        if (animate) {
            smoothScrollTo(screen * getWidth(), 0);
        } else {
            scrollTo(screen * getWidth(), 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps each screen exactly one pager wide after a resize.
        for (int i = 0; i < mScreens.getChildCount(); i++) {
            mScreens.getChildAt(i).getLayoutParams().width = w;
        }
        mScreens.requestLayout();
        // Posted so the scroll runs after the row has been laid out again; otherwise it could be
        // limited by the row's old width.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(mCurrentScreen * getWidth(), 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll view handles the drag or fling first; the snap below then picks a screen.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // The width check keeps the division below from dividing by zero.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Rounds to the nearest screen. With a width of 480, scrollX 700 gives 1.46 and so
            // screen 1, while 730 gives 1.52 and so screen 2.
            int screen = Math.round((float) getScrollX() / getWidth());
            setCurrentScreen(screen, true);
            // The listener is called on every up or cancel, even when the screen has not changed.
            // An out-of-range result leaves mCurrentScreen as it was.
            if (mOnScreenSwitchListener != null) {
                mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
            }
        }
        return handled;
    }
}
