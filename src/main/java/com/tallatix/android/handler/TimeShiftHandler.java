/*
 * Wires a rewind view and a fast-forward view to player time-shift requests, and shows or hides
 * both together according to whether the current content allows TIMESHIFT. Visibility is refreshed
 * on each content change, posted to this handler's thread, and again on every click before a
 * request is sent. The step sizes and visibility are set through chainable setters, and the views
 * are held weakly.
 */
package com.tallatix.android.handler;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.tallatix.android.app.UserSettings;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.impl.ContentImpl;

import java.lang.ref.WeakReference;

public class TimeShiftHandler extends Handler implements CurrentContent.OnContentChangedListener {

    /**
     * These are passed unchanged as timeSec, so they are seconds: fast-forward jumps 30 ahead, and
     * rewind goes 15 back because of the negative sign.
     */
    private static final int DEFAULT_FAST_FORWARD_INC = 30;
    private static final int DEFAULT_REWIND_INC = -15;

    private static final String TAG = "TimeShiftHandler";

    private boolean mUseVisibility = false;
    private int mRewindInc = DEFAULT_REWIND_INC;
    private int mFastForwardInc = DEFAULT_FAST_FORWARD_INC;

    private final WeakReference<View> mRewindViewRef;
    private final WeakReference<View> mFastForwardViewRef;

    public TimeShiftHandler(View rewindView, View fastForwardView) {
        mRewindViewRef = new WeakReference<View>(rewindView);
        mFastForwardViewRef = new WeakReference<View>(fastForwardView);

        if (rewindView != null) {
            rewindView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener reads mRewindInc at click time, not when it is attached, so
                    // setRewindInc after construction still takes effect.
                    requestTimeShift(mRewindInc);
                }
            });
        }

        if (fastForwardView != null) {
            fastForwardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestTimeShift(mFastForwardInc);
                }
            });
        }
    }

    private void requestTimeShift(int timeSec) {
        ContentImpl content = CurrentContent.Instance.getContent();
        boolean enable = CurrentContent.isActionAvailable(content, ContentAction.TIMESHIFT);
        // Re-checks on the click itself: if the content has lost TIMESHIFT since the last content
        // change, the buttons are hidden now and no request is sent.
        setEnabled(enable); // sanity check invalid options

        if (enable) {
            NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(timeSec, null);
        }
        else {
            Log.e(TAG, "Tried move to forward content, the UI shouldn't allow it!");
        }
    }

    public TimeShiftHandler setUseVisibility(boolean use) {
        mUseVisibility = use;
        return this;
    }

    /**
     * Enabled means VISIBLE. Disabled means GONE, which frees the layout space, when a
     * user-settings mode flag is on, and INVISIBLE, which keeps the space, otherwise.
     */
    public TimeShiftHandler setEnabled(boolean enabled) {
        int enabledState;
        if (!enabled) {
            if (UserSettings.isHondaModeEnabled()) {
                enabledState = View.GONE;
            }
            else {
                enabledState = View.INVISIBLE;
            }
        }
        else {
            enabledState = View.VISIBLE;
        }

        final View rewindView = mRewindViewRef.get();
        final View fastForwardView = mFastForwardViewRef.get();
        if (rewindView != null) {
            rewindView.setVisibility(enabledState);
        }
        if (fastForwardView != null) {
            fastForwardView.setVisibility(enabledState);
        }

        return this;
    }

    public TimeShiftHandler setRewindInc(int rewindInc) {
        mRewindInc = rewindInc;
        return this;
    }

    public TimeShiftHandler setFastForwardInc(int fastForwardInc) {
        mFastForwardInc = fastForwardInc;
        return this;
    }

    @Override
    public void onContentChanged(final ContentImpl content) {
        // Posting runs the visibility change on the thread whose looper this handler was created
        // on, whatever thread reports the content change.
        post(new Runnable() {

            @Override
            public void run() {
                boolean enable = CurrentContent.isActionAvailable(content, ContentAction.TIMESHIFT);
                setEnabled(enable);
            }
        });
    }
}
