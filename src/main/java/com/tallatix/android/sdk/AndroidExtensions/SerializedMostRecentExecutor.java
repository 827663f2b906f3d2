/*
 * Runs submitted work on one background thread, one task at a time, and cancels the previously
 * submitted task before queueing a new one, so a burst of submissions collapses toward the latest.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * An ExecutorService wrapper that ensures that tasks execute serially, and only the most recent is guaranteed to
 * execute.
 */
public class SerializedMostRecentExecutor {
    private ExecutorService mExecutorService;
    private Object mFutureLock = new Object();
    private Future<?> mFuture;

    public SerializedMostRecentExecutor() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public void submit(Callable<?> runnable) throws RejectedExecutionException, NullPointerException {
        // Cancelling without interrupt only stops a task still waiting in the queue; a task
        // already running finishes before the new one starts.
        cancel(false);
        setFuture( mExecutorService.submit(runnable) );
    }

    public void submit(Runnable runnable) throws RejectedExecutionException, NullPointerException {
        cancel(false);
        setFuture( mExecutorService.submit(runnable) );
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when nothing has been submitted yet or when the last task already
        // completed or was cancelled.
        synchronized (mFutureLock) {
            return mFuture != null
                    ? mFuture.cancel(mayInterruptIfRunning) : false;
        }
    }

    private void setFuture(Future<?> future) {
        synchronized (mFutureLock) {
            mFuture = future;
        }
    }
}
