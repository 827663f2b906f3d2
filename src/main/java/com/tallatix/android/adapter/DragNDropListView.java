/*
 * Tracks one gesture at a time. mStartPosition and mDownY are set on down, and mDragView is set
 * once a drag begins. During a drag, each move goes to DragListener.onDrag and is consumed. Up or
 * cancel then ends the drag and resets the state. Until a drag starts, events fall through to
 * ListView, so taps and scrolling still work.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.tallatix.android.app.activity.DragListener;
import com.tallatix.android.app.activity.DropListener;
import com.tallatix.android.app.activity.RemoveListener;

/**
 * List whose rows the user drags to a new place: a touch that moves up or down past the touch slop
 * picks up its row; lifting it drops the row where the finger is (DropListener), or removes it
 * when the finger left the list sideways (RemoveListener).
 */
public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private final int mTouchSlop;
	private int mStartPosition = INVALID_POSITION;
	private int mDownY;
	private View mDragView;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// pointToPosition gives INVALID_POSITION off any row, and that blocks a drag for
				// the whole gesture.
				mStartPosition = pointToPosition(x, y);
				mDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragView == null && mStartPosition != INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
					// getChildAt indexes visible children only, hence the subtraction. For
					// example, row 12 with first visible row 10 is child 2.
					mDragView = getChildAt(mStartPosition - getFirstVisiblePosition());
					if (mDragView != null && mDragListener != null) {
						mDragListener.onStartDrag(mDragView);
					}
				}
				if (mDragView != null) {
					if (mDragListener != null) {
						mDragListener.onDrag(x, y, this);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragView != null) {
					if (mDragListener != null) {
						mDragListener.onStopDrag(mDragView);
					}
					mDragView = null;
					// A cancel ends the drag without a drop or a removal.
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						// x is relative to the list, so a value below 0 or past getWidth means the
						// finger left the list sideways.
						if (x < 0 || x > getWidth()) {
							if (mRemoveListener != null) {
								mRemoveListener.onRemove(mStartPosition);
							}
						} else {
							int endPosition = pointToPosition(x, y);
							if (endPosition != INVALID_POSITION && mDropListener != null) {
								mDropListener.onDrop(mStartPosition, endPosition);
							}
						}
					}
					mStartPosition = INVALID_POSITION;
					return true;
				}
				// A gesture that never became a drag still clears the start row.
				mStartPosition = INVALID_POSITION;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
