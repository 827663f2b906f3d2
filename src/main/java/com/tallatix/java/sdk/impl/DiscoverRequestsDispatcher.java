/*
 * Singleton dispatcher that holds ProtocolRequest objects in three PriorityQueue instances
 * (session-sync, sync, async) and runs them on background threads named "SDK_DiscoverRequest".
 * Each add method enqueues and then triggers processing, which always takes from the session-sync
 * queue first, then sync, then async. In serial mode a single worker thread drains all queues
 * until they are empty; in parallel mode each trigger starts a new thread that runs at most one
 * request. The shared priority counter and the progress flags are read and written by caller
 * threads and worker threads alike.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.util.PriorityQueue;
import com.tallatix.java.sdk.log.ALog;

public class DiscoverRequestsDispatcher  {
	
	/**
	 * Volatile so that the unsynchronized null check in getInstance sees a fully constructed
	 * instance published by another thread.
	 */
	private static volatile DiscoverRequestsDispatcher sInstance =null;
	static String simpleName = DiscoverRequestsDispatcher.class.getName();
	/**
	 * Keeps only the text after the last dot of the class name, so TAG is
	 * "DiscoverRequestsDispatcher".
	 */
	public static final String TAG = simpleName.substring(simpleName
			.lastIndexOf(".") + 1);
	
	PriorityQueue mSyncQueue = null;
	PriorityQueue mAsyncQueue = null;
	PriorityQueue mSessionsyncQueue = null;
	/**
	 * Shared counter that goes down by one on each add and up by one on each removal. Example:
	 * three adds from 100 give entries 99, 98 and 97 and leave the counter at 97; two removals
	 * bring it back to 99.
	 */
	double priority=100;

    private boolean isAllRequestProcessed = false;
    /**
     * Only one serial worker may exist at a time; the flag is set and cleared only while holding
     * this instance's lock.
     */
    private boolean isRequestInProgress = false;
    private boolean isParallelRequestAllowed = false;
	    
	private DiscoverRequestsDispatcher() {
		
		mSessionsyncQueue = new PriorityQueue();
		mSyncQueue = new PriorityQueue();
		mAsyncQueue = new PriorityQueue();
	}
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two racing threads from each creating one.
	 */
	public static DiscoverRequestsDispatcher  getInstance() {
		
		if (sInstance == null) {
			synchronized (DiscoverRequestsDispatcher.class) {
				if (sInstance == null)
					sInstance = new DiscoverRequestsDispatcher();
			}
		}
		return sInstance;
	}

	public void addSessionSyncRequest(ProtocolRequest object) {
		
		ALog.i(TAG, "addSessionSyncRequest");
		// The value passed is one below the previous counter, because of the pre-decrement.
		mSessionsyncQueue.add(--priority,object);
		
		if(isParallelRequestAllowed) {
            getNextRequestAndProcessInParallel();
        } else {
		    getNextRequestAndProcessInSerial();
        }
	}
	
	public void addSyncRequest(ProtocolRequest object) {
		
		ALog.i(TAG, "addSyncRequest");
		mSyncQueue.add(--priority,object);

        if(isParallelRequestAllowed) {
            getNextRequestAndProcessInParallel();
        } else {
            getNextRequestAndProcessInSerial();
        }
	}

	public void addAsyncRequest(ProtocolRequest object) {
		
		ALog.i(TAG, "addASyncRequest");
		mAsyncQueue.add(--priority,object);

        if(isParallelRequestAllowed) {
            getNextRequestAndProcessInParallel();
        } else {
            getNextRequestAndProcessInSerial();
        }
	}

	public void getNextRequestAndProcessInParallel() {

		ALog.i(TAG, "getNextRequestAndProcessInParallel called");
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Thread.currentThread().setName("SDK_DiscoverRequest");
				ProtocolRequest req;
				ALog.i(TAG, "Inside Run Method");
				ALog.i(TAG, "Size of the Session Queue::"+mSessionsyncQueue.size());
				ALog.i(TAG, "Size of the Sync Queue::"+mSyncQueue.size());
				ALog.i(TAG, "Size of the Async Queue::"+mAsyncQueue.size());

				// A parallel thread handles a single request from the highest non-empty queue and
				// then ends, so each add yields at most one run.
				if(mSessionsyncQueue!=null && mSessionsyncQueue.size() > 0) {
					ALog.i(TAG, "SessionsyncQueue processing");
					req = (ProtocolRequest) mSessionsyncQueue.next().getObject();
					priority++;
					req.run();
					ALog.i(TAG, "SessionsyncQueue processed and removed");
				} else if (mSyncQueue!=null && mSyncQueue.size() > 0) {
					ALog.i(TAG, "SyncQueue processing::::");
					req = (ProtocolRequest) mSyncQueue.next().getObject();
					priority++;
					req.run();
					ALog.i(TAG, "SyncQueue processed and removed");
				} else if( (mAsyncQueue!=null) && (mAsyncQueue.size() > 0) ){
					ALog.i(TAG, "AsyncQueue processing");
					req = (ProtocolRequest) mAsyncQueue.next().getObject();
					priority++;
					req.run();
					ALog.i(TAG, "AsyncQueue processed and removed");
				}
		
				
			}
		}).start();
	}
	
	/**
	 * Removes and discards every sync entry without running it, raising the counter once per entry
	 * to match the earlier decrements.
	 */
	public void clearQueue(){
		while(mSyncQueue!=null && mSyncQueue.hasNext()){
			ALog.i(TAG, "SyncQueue cleared because another sync received"+"::priority"+priority);
			mSyncQueue.next().getObject();
			priority++;
			ALog.i(TAG, "SyncQueue cleared because another sync received"+"::priority"+priority);
		}
	}

	/**
	 * Synchronized together with the block at 168, so the check of isRequestInProgress here and
	 * the final emptiness check in the worker cannot interleave.
	 */
	public synchronized void getNextRequestAndProcessInSerial() {

		ALog.i(TAG, "getNextRequestAndProcessInSerial"+":::"+isRequestInProgress);

		if(isRequestInProgress){
			return;
		}

		isRequestInProgress = true;
		isAllRequestProcessed = true;

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs one request per pass, re-checking the queues in priority order each time,
				// so a session-sync request added mid-drain goes ahead of waiting sync and async
				// ones.
				while(isAllRequestProcessed) {

					Thread.currentThread().setName("SDK_DiscoverRequest");
					ProtocolRequest req;
					ALog.i(TAG, "Inside Run Method");

					if (mSessionsyncQueue.size() > 0) {
						ALog.i(TAG, "SessionsyncQueue processing");
						req = (ProtocolRequest) mSessionsyncQueue.next().getObject();
						priority++;
						req.run();
						ALog.i(TAG, "SessionsyncQueue processed and removed");
					} else if (mSyncQueue.size() > 0) {
						ALog.i(TAG, "SyncQueue processing::::");
						req = (ProtocolRequest) mSyncQueue.next().getObject();
						priority++;
						req.run();
						ALog.i(TAG, "SyncQueue processed and removed");
					} else if( (mAsyncQueue.size() > 0) ){
						ALog.i(TAG, "AsyncQueue processing");
						req = (ProtocolRequest) mAsyncQueue.next().getObject();
						priority++;
						req.run();
						ALog.i(TAG, "AsyncQueue processed and removed");
					} else {
						ALog.i(TAG, "All request has been processed");
						synchronized (DiscoverRequestsDispatcher.this) {
							// Checked again under the lock: an add that arrived after the
							// unsynchronized size checks returned early because
							// isRequestInProgress was still true, so without this loop-back its
							// request would wait for the next add.
							if (mSessionsyncQueue.size() > 0 || mSyncQueue.size() > 0 || mAsyncQueue.size() > 0) {
								continue;
							}
							isRequestInProgress = false;
							isAllRequestProcessed = false;
						}
						break;
					}

				}

			}
		}).start();
	}
	
	
	
}
