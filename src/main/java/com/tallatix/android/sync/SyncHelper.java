/*
 * Keeps a Context for sync work, but performSync returns without reading its arguments or changing
 * the SyncResult, and log has an empty body.
 */
package com.tallatix.android.sync;

import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.tallatix.IConstants;

import java.io.IOException;

public class SyncHelper implements IConstants {
	private final static String TAG = "SyncHelper";
	private final static boolean DEBUG = false;
	private Context mContext;

	public SyncHelper(Context context) {
		mContext = context;
	}

	public void performSync(SyncResult syncResult, Bundle extras) throws IOException {
	}

	private static void log(String msg) {
	}

}
