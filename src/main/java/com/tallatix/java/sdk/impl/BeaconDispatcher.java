/*
 * Runs ProtocolRequest objects from three queues through a process-wide singleton returned by
 * getInstance. Each add method pushes a request with a priority value from a shared counter, which
 * drops by one per add and rises by one per request taken, and then triggers processing. In serial
 * mode, the default because isParallelRequestAllowed is never set true, one worker thread drains
 * the session-sync queue, then the sync queue, then the async queue, and exits once all three are
 * empty. In parallel mode, each trigger starts a thread that runs at most one request.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.util.PriorityQueue;
import com.tallatix.java.sdk.log.ALog;

public class BeaconDispatcher {

    /**
     * getName gives the fully qualified name, so TAG becomes the text after the last dot,
     * BeaconDispatcher.
     */
    static String simpleName = BeaconDispatcher.class.getName();

    public static final String TAG = simpleName.substring(simpleName.lastIndexOf(".") + 1);

    PriorityQueue mSyncQueue = null;
    PriorityQueue mAsyncQueue = null;
    PriorityQueue mSessionsyncQueue = null;
    /**
     * Each add lowers this counter and each dequeue or clear raises it, so it returns to 100 once
     * every added request has been taken.
     */
    double priority = 100;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BeaconDispatcher sInstance;
    /**
     * Loop condition of the serial worker, set together with isRequestInProgress under this
     * object's lock.
     */
    private boolean isAllRequestProcessed = false;
    /**
     * True while a serial worker exists; it keeps later triggers from starting a second one.
     */
    private boolean isRequestInProgress = false;
    private boolean isParallelRequestAllowed = false;

    private BeaconDispatcher() {
        /* Create three queues: session-sync, sync and async requests. */

        mSessionsyncQueue = new PriorityQueue(); 
        mSyncQueue = new PriorityQueue();
        mAsyncQueue = new PriorityQueue();
    }

    public static BeaconDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (BeaconDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new BeaconDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void addSessionSyncRequest(ProtocolRequest aBeaconRequest) {

        ALog.i(TAG, "addSessionSyncRequest");
        mSessionsyncQueue.add(decrementPriority(), aBeaconRequest);

        if(isParallelRequestAllowed){
            getNextRequestAndProcessInParallel();                        
        }else{
            getNextRequestAndProcessInSerial();
        }
    }

    /**
     * Description: addSyncRequest-This Method will receive all the Sync Request. The request is
     * added to the SyncQueue and processing is triggered.
     *
     * @param  aBeaconRequest is sync Request
     */
    public void addSyncRequest(ProtocolRequest aBeaconRequest) {
        ALog.i(TAG, "addSyncRequest");
        mSyncQueue.add(decrementPriority(), aBeaconRequest);
        if(isParallelRequestAllowed){
            getNextRequestAndProcessInParallel();                        
        }else{
            getNextRequestAndProcessInSerial();            
        }

    }

    /**
     * Description: addAsyncRequest-This Method will receive all the async Request. The request is
     * added to the AsyncQueue and processing is triggered.
     */
    public void addAsyncRequest(ProtocolRequest aBeaconRequest) {
        ALog.i(TAG, "addASyncRequest");
        mAsyncQueue.add(decrementPriority(), aBeaconRequest);
        if(isParallelRequestAllowed){
            getNextRequestAndProcessInParallel();            
        }else{
            getNextRequestAndProcessInSerial();
        }

    }

    /**
     * Each call starts a new thread that takes at most one request, from the first non-empty queue
     * in session-sync, sync, async order, without taking this object's lock.
     */
    public void getNextRequestAndProcessInParallel() {
        ALog.i(TAG, "getNextRequestAndProcessInParallel called");
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("SDK_BeaconRequest");
                ALog.i(TAG, "Inside Run Method");
                ALog.i(TAG, "Size of the Session Queue::" + mSessionsyncQueue.size());
                ALog.i(TAG, "Size of the Sync Queue::" + mSyncQueue.size());
                ALog.i(TAG, "Size of the Async Queue::" + mAsyncQueue.size());
                if (mSessionsyncQueue != null && mSessionsyncQueue.size() > 0) {
                    ALog.i(TAG, "SessionsyncQueue processing");
                    ProtocolRequest mBR = (ProtocolRequest)mSessionsyncQueue.next()
                            .getObject();
                    incrementPriority();
                    mBR.run();

                    ALog.i(TAG, "SessionsyncQueue processed and removed");
                } else if (mSyncQueue != null && mSyncQueue.size() > 0) {
                    ALog.i(TAG, "SyncQueue processing::::");
                    ProtocolRequest mBR = (ProtocolRequest)mSyncQueue.next()
                            .getObject();
                    incrementPriority();
                    mBR.run();
                    ALog.i(TAG,
                           "SyncQueue processed and removed");
                } else if (mAsyncQueue != null && mAsyncQueue.size() > 0) {
                    ALog.i(TAG, "AsyncQueue processing");
                    ProtocolRequest mBR = (ProtocolRequest)mAsyncQueue.next()
                            .getObject();
                    incrementPriority();
                    mBR.run();
                    ALog.i(TAG,
                           "AsyncQueue processed and removed");
                }
            }
        });
        mThread.start();
    }

    /**
     * Description: clearQueue - Discards all pending sync requests.
     */
    public void clearQueue() {
        // Takes and discards each pending sync request without running it, raising priority once
        // per request to balance the decrement made when it was added; the session-sync and async
        // queues are left as they are.
        while (mSyncQueue != null && mSyncQueue.hasNext()) {
            ALog.i(TAG, "SyncQueue cleared because another sync received::priority" + priority);
            mSyncQueue.next().getObject();
            incrementPriority();
            ALog.i(TAG, "SyncQueue cleared because another sync received::priority" + priority);
        }
    }

    /**
     * Description: getNextRequestAndProcessInSerial - Processes the queued requests one after
     * another on a single thread: session-sync requests first, then sync, then async, until all
     * queues are empty.
     */

    public void getNextRequestAndProcessInSerial() {
        ALog.i(TAG, "getNextRequestAndProcessInSerial:::" + isRequestInProgress);
        // Checking and setting the flag under the lock allows only one serial worker at a time;
        // later triggers return at once and rely on the running worker's loop to take their
        // request.
        synchronized (this) {
            if (isRequestInProgress) {
                return;
            }
            isRequestInProgress = true;
            isAllRequestProcessed = true;
        }
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAllRequestProcessed) {
                    Thread.currentThread().setName("SDK_BeaconRequest");
                    ALog.i(TAG, "Inside Run Method");

                    if (mSessionsyncQueue.size() > 0) {
                        ALog.i(TAG, "SessionsyncQueue processing");
                        ProtocolRequest mBR = (ProtocolRequest)mSessionsyncQueue.next()
                                .getObject();
                        incrementPriority();
                        mBR.run();

                        ALog.i(TAG, "SessionsyncQueue processed and removed");
                    } else if (mSyncQueue.size() > 0) {
                        ALog.i(TAG, "SyncQueue processing::::");
                        ProtocolRequest mBR = (ProtocolRequest)mSyncQueue.next()
                                .getObject();

                        incrementPriority();
                        mBR.run();
                        ALog.i(TAG,
                               "SyncQueue processed and removed");
                    } else if (mAsyncQueue.size() > 0) {
                        ALog.i(TAG, "AsyncQueue processing");
                        ProtocolRequest mBR = (ProtocolRequest)mAsyncQueue.next()
                                .getObject();

                        incrementPriority();
                        mBR.run();
                        ALog.i(TAG,
                               "AsyncQueue processed and removed");
                    } else {
                        // The final emptiness check uses the same lock as
                        // getNextRequestAndProcessInSerial, so a request added now is either seen
                        // here and the loop goes on, or its trigger finds isRequestInProgress
                        // false afterwards and starts a new worker.
                        synchronized (BeaconDispatcher.this) {
                            if (mSessionsyncQueue.size() > 0 || mSyncQueue.size() > 0
                                    || mAsyncQueue.size() > 0) {
                                continue;
                            }
                            ALog.i(TAG, "All request has been processed");
                            isRequestInProgress = false;
                            isAllRequestProcessed = false;
                        }
                        break;
                    }
                }
            }
        });
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }

    /**
     * synchronized so that concurrent adds and workers never lose an update to the shared counter.
     */
    private synchronized double decrementPriority() {
        priority--;
        return priority;
    }

    private synchronized void incrementPriority() {
        priority++;
    }
}
