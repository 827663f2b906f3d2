/*
 * Shows an adapter's items as one sideways-scrolling row. The list holds a HorizontalScrollView,
 * and that holds a LinearLayout with one child view per adapter item. setAdapter registers a data
 * set observer, so every change of the data runs populate, which throws away the old row views and
 * asks the adapter for new ones without recycling. Measuring and layout pass straight to the
 * scroll view, and the selected position is just an index into the row's children.
 */
package com.tallatix.android.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's items that scrolls sideways. Each item's view is made once per data
 * change; a tap on it goes to the item click listener, with this list as the AdapterView, and
 * setSelection scrolls the item into view and tells the item selected listener, with no
 * AdapterView (null).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private final HorizontalScrollView mScroll;
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private int mSelectedPosition = AdapterView.INVALID_POSITION;

    /**
     * Both a change and an invalidation rebuild the whole row, because the views are created fresh
     * each time rather than bound to recycled ones.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scroll bar is hidden, so the row scrolls with no visible indicator.
        mScroll = new HorizontalScrollView(context);
        mScroll.setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row is WRAP_CONTENT wide, so it can grow wider than the scroll view and become
        // scrollable.
        mScroll.addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // addViewInLayout is used because AdapterView's public addView methods throw
        // UnsupportedOperationException; this makes the scroll view the list's only child, at
        // index 0.
        addViewInLayout(mScroll, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list takes whatever size the scroll view measures, under the specs the list itself
        // was given.
        mScroll.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mScroll.getMeasuredWidth(), mScroll.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Coordinates are relative to the list, so the scroll view fills it from 0,0.
        mScroll.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public View getSelectedView() {
        // getChildAt returns null for INVALID_POSITION or any index outside the row, so this is
        // null until something is selected.
        return mRow.getChildAt(mSelectedPosition);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer rebuild this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // The selection is cleared because an old index may not fit the new data.
        mSelectedPosition = AdapterView.INVALID_POSITION;
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setSelection(int position) {
        // The row has as many children as the adapter had items at the last populate. Because a
        // null adapter leaves the row empty, mAdapter is non-null past this check.
        if (position < 0 || position >= mRow.getChildCount()) {
            return;
        }
        View child = mRow.getChildAt(position);
        // Scrolls to the child's left edge. For example, with 100px children and no margins,
        // position 3 scrolls to x=300.
        mScroll.smoothScrollTo(child.getLeft(), 0);
        // Selecting the same position again only scrolls; the listener hears only of a real
        // change.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(null, child, position, mAdapter.getItemId(position));
            }
        }
    }

    private void populate() {
        // mSelectedPosition is not reset here, so after a data change it names whatever item now
        // sits at that index.
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A final copy of the loop index is captured by the click listener below.
            final int position = i;
            // convertView is always null, so the adapter inflates or builds a new view for every
            // item.
            final View child = mAdapter.getView(i, null, mRow);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The item id is read from the adapter when the click happens, not when
                        // the row was built.
                        mOnItemClickListener.onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(child);
        }
    }
}
