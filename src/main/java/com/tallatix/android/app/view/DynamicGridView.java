package com.tallatix.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.tallatix.android.app.util.DynamicGridAdapterInterface;

/**
 * A GridView whose cells can be dragged to new places in edit mode. While a cell is dragged over
 * another cell the adapter (a DynamicGridAdapterInterface) moves it there, and the drag listener
 * is told. Outside edit mode it is a plain GridView.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener mDragListener;
    private boolean mEditMode;
    private boolean mStopEditModeOnDrop;
    private boolean mCellItemsRearranged;
    private int mDragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    /** Edit mode until stopEditMode. */
    public void startEditMode() {
        mEditMode = true;
        mStopEditModeOnDrop = false;
    }

    /** Edit mode with the cell at position picked up (a long press): it ends when the cell is dropped. */
    public void startEditMode(int position) {
        mEditMode = true;
        mStopEditModeOnDrop = true;
        startDrag(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /** Whether any cell was moved since this grid was made. */
    public boolean isCellItemsRearranged() {
        return mCellItemsRearranged;
    }

    /** Whether a dropped cell ends edit mode; subclasses may keep it on. */
    protected boolean isStopEditModeOnDrop() {
        return mStopEditModeOnDrop;
    }

    private void startDrag(int position) {
        if (position == INVALID_POSITION) {
            return;
        }
        mDragPosition = position;
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDragPosition == INVALID_POSITION) {
                    startDrag(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveDraggedCellTo(position);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                if (isStopEditModeOnDrop()) {
                    stopEditMode();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveDraggedCellTo(int position) {
        if (mDragPosition == INVALID_POSITION || position == INVALID_POSITION || position == mDragPosition
                || !(getAdapter() instanceof DynamicGridAdapterInterface)) {
            return;
        }
        DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
        if (!adapter.canReorder(mDragPosition) || !adapter.canReorder(position)) {
            return;
        }
        int oldPosition = mDragPosition;
        adapter.reorderItems(oldPosition, position);
        mDragPosition = position;
        mCellItemsRearranged = true;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(oldPosition, position);
        }
        invalidateViews();
    }
}
