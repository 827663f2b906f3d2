/*
 * Uses the queue itself as the monitor. addToWorkQ appends an item and wakes one waiting thread,
 * and getFromWorkQ takes items in arrival order, blocking while the queue is empty.
 */
package com.tallatix.android.bp.cmdexecuter;

import com.tallatix.java.sdk.log.ALog;

import java.util.LinkedList;
import java.util.Queue;

//Queue of pending requests handed to the worker threads
public class WorkQ {
    private static final String TAG = WorkQ.class.getSimpleName();
    Queue<WorkObject> workQ;

    private WorkQ() {
        workQ = new LinkedList<>();
    }

    /**
     * Creates the single instance on the first call; ThreadPool's constructor makes that call
     * before starting any worker.
     */
    public static WorkQ getInstance() {
        if (wq == null) {
            wq = new WorkQ();
            ALog.i(TAG, wq.toString());
        }
        return wq;
    }

    void addToWorkQ(WorkObject work) throws InterruptedException {
        synchronized (workQ) {
            workQ.add(work);
            ALog.i(TAG, "addToWorkQ--->workQ[" + workQ + "]::::workQ size[" + workQ.size() + "]");
            // The size is at least 1 right after add, so each add notifies one waiter.
            if (workQ.size() >= 1) {
                ALog.i(TAG, "workQ notifying the worker thread");
                workQ.notify();
            }
        }
    }

    WorkObject getFromWorkQ() {
        ALog.i(TAG, "getFromWorkQ called");
        WorkObject wo = null;

        // The loop polls again after every wakeup, because another worker may have taken the item
        // or the wait was interrupted. The lock is released between passes, and the method returns
        // only a non-null item.
        while (wo == null) {
            synchronized (workQ) {
                ALog.i(TAG, "Inside synchronized method and workQ is getting poll");
                wo = workQ.poll();
                if (wo == null) {
                    try {
                        ALog.i(TAG, "workQ.wait()");
                        workQ.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ALog.e(TAG, "Failed while polling WorkQ");
                    }
                }
            }

        }
        ALog.i(TAG, "Returning workobject" + wo);
        return wo;
    }

    private static WorkQ wq = null;
}
