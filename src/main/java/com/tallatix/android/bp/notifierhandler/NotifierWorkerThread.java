package com.tallatix.android.bp.notifierhandler;

import com.tallatix.android.bp.commands.ClientCommandNotificationFactory;
import com.tallatix.android.bp.commands.clientcommands.ClientCommandInterface;
import com.tallatix.java.sdk.log.ALog;

/**
 * The constructor starts the thread. run sends the queued notifications one at a time through
 * their ClientCommandNotificationFactory sender; codes without a sender are dropped.
 */
public class NotifierWorkerThread implements Runnable {
	private static final String TAG = "NotifierWorkerThread";
	public Thread t;

	public NotifierWorkerThread() {
		t = new Thread(this);
		t.start();
	}

	public void run() {
		for (;;) {
			NotifierWorkObject worker;
			try {
				worker = NotifierWorkQ.getInstance().getFromWorkQ();
			} catch (InterruptedException e) {
				ALog.e(TAG, "NotifierWorkerThread interrupted", e);
				return;
			}
			try {
				ClientCommandInterface sender = ClientCommandNotificationFactory.getByOpcode(worker.opCode);
				if (sender != null) {
					sender.frameResponse();
				} else {
					ALog.i(TAG, "No notification for code " + worker.opCode);
				}
			} catch (Exception e) {
				ALog.e(TAG, "Failed sending notification " + worker.opCode, e);
			}
		}
	}
}
