/*
 * Each start closes the shared SAL controller, then stops the service for that start.
 */
package com.tallatix.android.bp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavorio.smartlink.apptalk.SALConnectionController;

/**
 * Closes the SAL connection, then stops itself.
 */
public class SALCloserService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SALConnectionController.getInstance().close();
		// stopSelf(startId) stops only if no newer start has arrived.
		stopSelf(startId);
		// The system does not restart the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
