/*
 * Runs one background thread that serves queued binary-data requests in an endless loop, one at a
 * time. Each pass blocks in URLDataWorkQ.getFromWorkQ, asks QueryBinaryDataCommand for the data,
 * wraps the result with the request id through Utility.packageResponse and writes the bytes out
 * with BPService.writeToHTM.
 */
package com.tallatix.android.bp.URLDataHandler;

import com.tallatix.android.bp.commands.remotecommands.QueryBinaryDataCommand;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class URLDataWorkerThread implements Runnable {
	private static final String TAG = "URLDataWorkerThread";
	public Thread t;
	private URLDataWorkObject worker;
	private int threadState;

	public URLDataWorkerThread() {
		ALog.i(TAG, "URLDataWorkerThread Constructor called-->" + threadState);
		// The thread is started from the constructor, so creating an instance is enough to start
		// consuming the queue.
		t = new Thread(this);
		t.start();
	}

	public void run() {
		ALog.v(TAG, "wThreadState started " + threadState);
		for (;;) {
			worker = URLDataWorkQ.getInstance().getFromWorkQ();
			synchronized (t) {
				try {
					ALog.v(TAG, "Sending request to download : "
							+ worker.fetchURL);

					// 21 is the same value passed as FAILURE; it remains the error code, with a
					// null packet, when no response object comes back.
					int errorCode = 21;
					byte[] packet = null;

					final int FAILURE = 21;

					ALog.i(TAG,
							"Caling getQueryBinaryDataResp in QueryBinaryDataCommand");
					BinaryDataPacket rObj = QueryBinaryDataCommand.getInstance()
							.getQueryBinaryDataResp(worker.fetchURL,
									worker.maxLength, worker.contentOffset,
									worker.width, worker.height,
									worker.maintainAspectRatio, FAILURE);

					ALog.i(TAG,
							"After getting value from QueryBinaryDataCommand "
									+ rObj);

					if (rObj != null) {
						ALog.i(TAG, "Inside rObj != null--->" + rObj);
						packet = rObj.getDataPacket();
						errorCode = rObj.getErrorCode();
						ALog.i(TAG, "Error Code:---->" + errorCode);
					}

					byte[] dataPacket = Utility.packageResponse(worker.requestId,
							errorCode, packet);

					ALog.o(TAG, "ERROR code : " + errorCode);
					ALog.o(TAG, "Sending GetBinaryData Response (not shown)");

					ALog.v(TAG,
							"Sending to over BT connection and calling BPService.writeToHTM method");
					BPService.writeToHTM(dataPacket);

					ALog.v(TAG, "Back from send over BT connection...");
					
				} catch (Exception e) {
					ALog.e(TAG, "Failed packaging Response and sending.", e);
				}
			}
			worker = null;
		}
	}
}
