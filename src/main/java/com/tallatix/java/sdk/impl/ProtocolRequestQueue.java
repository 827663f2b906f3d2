/*
 * Runs protocol requests away from the caller's thread. On Android each request gets a new thread
 * of its own; on other platforms requests join a FIFO queue and one worker thread, started on
 * demand, runs them one by one until the queue empties.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.log.ALog;

import java.util.Vector;

class ProtocolRequestQueue {
	private static final String TAG = "ProtocolRequestQueue";
	/**
	 * Initial capacity of 3, growing by 2 slots each time it fills.
	 */
	private Vector queue = new Vector(3, 2);

	private Thread workProcessor;
	private Platform platform;

	private Runnable runnable = new Runnable() {

		public void run() {
			ALog.d(TAG, "ProtocolRequestQueue.run enter");
			for (ProtocolRequest protocolRequest = getNext(); protocolRequest != null; protocolRequest = getNext()) {
				ALog.d(TAG, "ProtocolRequestQueue.run top of loop ");
				protocolRequest.run();
			}
			// workProcessor is cleared in getNext once the queue is empty, so the next addRequest starts a new worker.
			ALog.d(TAG, "ProtocolRequestQueue.run exit");
		}
	};

	public ProtocolRequestQueue(Platform platform) {
		ALog.d(TAG, "ProtocolRequestQueue()");
		this.platform = platform;
	}

	public void addRequest(ProtocolRequest protocolRequest) {

		if (this.platform == Platform.ANDROID) {
			// On Android every request runs on its own thread
			new Thread(protocolRequest).start();
		} else {
			synchronized (this) {
				queue.add(protocolRequest);
				if (workProcessor == null) {
					workProcessor = new Thread(runnable, "ProtocolWorkProcessorThread");
					workProcessor.start();
				}
			}
		}
	}

	/**
	 * Shares the object's monitor with addRequest, so a request added just after the queue drains
	 * sees workProcessor as null and starts a new worker.
	 */
	private synchronized ProtocolRequest getNext() {
		ProtocolRequest next = queue.size() > 0 ? (ProtocolRequest) queue.remove(0) : null;
		if (next == null) {
			workProcessor = null;
		}
		return next;
	}
}
