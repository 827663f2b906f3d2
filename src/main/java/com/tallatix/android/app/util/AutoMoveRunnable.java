/*
 * Snaps an AbsListView so that a child's edge lines up with the list's top or bottom edge. run()
 * looks through the laid-out children for the smallest signed gap between a child's top and the
 * list top, or between a child's bottom and the list bottom. It then smooth-scrolls by that gap
 * over the configured duration, and cancel() stops it before or during the scan.
 */
package com.tallatix.android.app.util;

import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

public class AutoMoveRunnable implements Runnable {

    private static final String TAG = "AutoMoveRunnable";
    private static final boolean DEBUG = false;

    /**
     * Held weakly so that a pending runnable does not keep the view alive; once the view is
     * collected, run() does nothing.
     */
    private WeakReference<AbsListView> mAbsListViewRef;

    private boolean isCancelled;
    /** Duration for the snap scroll */
    private final int mDurationMilliseconds;

    public AutoMoveRunnable(AbsListView view, int durationMillis) {
        mAbsListViewRef = new WeakReference<AbsListView>(view);
        mDurationMilliseconds = durationMillis;
        isCancelled = false;
    }

    /**
     * Cancel the snap scroll
     */
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public void run() {
        AbsListView view = mAbsListViewRef.get();
        if (isCancelled || view == null) {
            return;
        }
        final int childCount = view.getChildCount();
        final int listViewHeight = view.getHeight();
        int minDiff = Integer.MAX_VALUE;
        // A missing child keeps the offsets of the previous one
        int top = 0;
        int bottom = 0;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View child = view.getChildAt(childIndex);
            if (child != null) {
                top = child.getTop();
                bottom = child.getBottom() - listViewHeight;
            }
            // Takes whichever edge is nearer, and the bottom wins a tie. Example: with a list
            // height of 1000, a child at top -30 and bottom 270 gives -30 against -730, so -30 is
            // used.
            int delta = Math.abs(top) < Math.abs(bottom) ? top : bottom;
            if (Math.abs(delta) < Math.abs(minDiff)) {
                minDiff = delta;
            }

            // A zero gap means an edge is already aligned, so the scroll is skipped.
            if (isCancelled || minDiff == 0) {
                return;
            }
        }
        view.smoothScrollBy(minDiff, mDurationMilliseconds);
    }

    private static void log (String message) {
    }
}
