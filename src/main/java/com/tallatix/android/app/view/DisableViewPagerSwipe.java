package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe between pages can be turned off, so pages change only when the code
 * (or a tab) selects them.
 */
public class DisableViewPagerSwipe extends ViewPager {

    private boolean mSwipeable = true;

    public DisableViewPagerSwipe(Context context) {
        super(context);
    }

    public DisableViewPagerSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mSwipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeable && super.onTouchEvent(event);
    }
}
