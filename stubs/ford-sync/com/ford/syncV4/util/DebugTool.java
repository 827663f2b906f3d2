// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.util;

import android.util.Log;

public class DebugTool {

	private static final String TAG = "SyncProxy";

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
