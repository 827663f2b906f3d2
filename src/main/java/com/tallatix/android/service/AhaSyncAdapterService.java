/*
 * Bound service that exposes one sync adapter to the system. A single AhaSyncAdapter lives in a
 * static field shared by every instance of this service. onCreate creates it once under a lock,
 * and onBind returns its binder.
 */
package com.tallatix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.sync.AhaSyncAdapter;

public class AhaSyncAdapterService extends Service {

	
	private static final String TAG = AhaSyncAdapterService.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	
	// Storage for an instance of the sync adapter
    private static AhaSyncAdapter sSyncAdapter = null;
    
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();
	
	@Override
	public void onCreate() {
		// The lock stops two concurrent onCreate calls from each building an adapter, so later
		// instances reuse the first one.
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new AhaSyncAdapter((IAhaApplication)getApplication(), getApplicationContext(), true);
			}
	    }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	private static void log(String s) {
		if (DEBUG) {
			if (Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, s); }
		}
	}
		
}
