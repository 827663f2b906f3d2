package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The station tile grid. Expanded, it is as tall as all its rows, so it can sit in a scrolling
 * page; otherwise it scrolls itself. In the My aha configuration page the grid stays in edit mode
 * after a tile is dropped, since that page is for arranging tiles.
 */
public class ExpandableHeightGridView extends DynamicGridView {

    private boolean mExpanded;
    private boolean mIsInMyAhaConfigPage;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    public void setIsInMyAhaConfigPage(boolean isInMyAhaConfigPage) {
        mIsInMyAhaConfigPage = isInMyAhaConfigPage;
    }

    @Override
    protected boolean isStopEditModeOnDrop() {
        return !mIsInMyAhaConfigPage && super.isStopEditModeOnDrop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // The largest height a MeasureSpec can carry, so every row is measured.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
