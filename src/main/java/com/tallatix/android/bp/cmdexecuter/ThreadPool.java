/*
 * Creates a fixed number of WorkerThreads and blocks the constructor until each one has reported
 * in through update, so work queued afterward has threads waiting for it. The ps counter starts at
 * the pool size, each update decrements it, and the last decrement wakes the constructor.
 * addToWorkQ passes work on to the shared WorkQ singleton.
 */
package com.tallatix.android.bp.cmdexecuter;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

public class ThreadPool implements ThreadListner {
    private static final String TAG = ThreadPool.class.getSimpleName();

    private int ps;
    private final List<WorkerThread> wThreadQ = new ArrayList<>();

    public ThreadPool(int size) {
        ALog.i("Inside Threadpool", "Constructor" + size);

        // Initialize singleton instance of WorkQ
        WorkQ.getInstance();

        // The lock is held while the workers start, and update needs the same lock, so no update
        // can run until wait() releases it. The final notify therefore cannot arrive before the
        // constructor is waiting. For size 3, ps goes 3, 2, 1, 0, and the third update notifies.
        synchronized (wThreadQ) {
            ps = size;
            for (int i = 0; i < size; i++) {
                ALog.i(TAG, "Inside loop before worker thread");
                WorkerThread wt = new WorkerThread(i, this);
                ALog.i(TAG, "Adding into the wThreadQ");
                wThreadQ.add(wt);
            }

            try {
                ALog.i(TAG, "Inside try block");
                wThreadQ.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                ALog.e(TAG,e.getMessage());
            }
        }
    }

    public static void addToWorkQ(WorkObject wo) throws InterruptedException {
        ALog.i(TAG, "Inside addToWorkQ" + wo);
        WorkQ.getInstance().addToWorkQ(wo);
    }

    @Override
    public void update(int num) {
        ALog.i(TAG, "Inside update");
        synchronized (wThreadQ) {
            ALog.i(TAG, "Inside update synchronized method--->" + ps);
            --ps;
            if (ps == 0) {
                ALog.i(TAG, "wThreadQ notifing");
                wThreadQ.notify();
            }
        }
    }
}
