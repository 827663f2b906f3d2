/*
 * Provides a single-thread executor for queued tasks and a synchronized trigger that asks
 * SessionImpl for a session update. On success it refreshes the station id mapper and sends the
 * subscribed-station-list change frame.
 */
package com.tallatix.android.bp.utils;

import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BPThreadpool {
	
	/**
	 * One core thread, at most one thread and an unbounded queue, so tasks run one at a time in
	 * submission order and are never rejected for lack of capacity.
	 */
	private static ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,  new LinkedBlockingQueue<Runnable>() );
	private static SessionRefreshSuccess sessionRefreshSuccess=new SessionRefreshSuccess();
	

	private static class SessionRefreshSuccess {
		public void onSuccess() {}
	}
	
	private static class Callback implements Session.CallbackSessionUpdate {
		
		private final SessionRefreshSuccess success;
		
		private Callback(final SessionRefreshSuccess success) { this.success = success; }		
		@Override
		public void onSessionUpdateResponse(final Session session,
                final ResponseStatus status) {
			// Non-success statuses are dropped silently. StationIdMapper must already be
			// initialized, or refresh() throws IllegalStateException before the frame is sent.
			if (status.isSuccess()) {
				ALog.e("BPThreadPool", "NotifySubscribedSationListChange has been send and stationlist refresh ");
				StationIdMapper.getInstance().refresh();
				NotifySubscribedSationListChange.getInstance().frameResponse();
				success.onSuccess();
			}
		}		
	}

	public static synchronized void refreshSessionAndNotifyHeadUnit() {
		
		// With no session the call returns and requests nothing.
		if (SessionImpl.getInstance() == null) {
			
			return;
		}
		
		ALog.e("BPThreadpool","refreshSessionAndNotifyHeadUnit");
		 SessionImpl.getInstance().requestSessionUpdate(new Callback( sessionRefreshSuccess) ) ;		
	}

	
	public static void buildTempSearchStation(Runnable r) {
		tpe.execute(r);
	}

	

}
