/*
 * Android service that gives the system the binder of an account authenticator. onCreate builds
 * one AccountAuthenticator around the application object, which it casts to AhaApplication. onBind
 * then returns that authenticator's binder, but only for intents carrying the account manager's
 * authenticator action.
 */
package com.tallatix.android.service;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tallatix.android.accounts.AccountAuthenticator;
import com.tallatix.android.app.AhaApplication;

public class AccountAuthService extends Service {
	
	private static final String TAG = AccountAuthService.class.getSimpleName();
	
	private AccountAuthenticator mAccountAuthenticator;
	
	private static final boolean DEBUG_LOGGING_ON = true;
	
	@Override
	public void onCreate() {
		if (DEBUG_LOGGING_ON && Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, "AhaSyncAdapter Authentication Service started."); } // DEBUG
		mAccountAuthenticator = new AccountAuthenticator((AhaApplication)getApplication());
	}

	@Override
	public void onDestroy() {
		if (DEBUG_LOGGING_ON && Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, "AhaSyncAdapter Authentication Service stopped."); } // DEBUG
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (DEBUG_LOGGING_ON && Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent " + intent); } // DEBUG
		// Any other action gets null, so only authenticator binds are served. The authenticator
		// already exists here because the system runs onCreate before onBind.
		return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())
                ? mAccountAuthenticator.getIBinder()
                : null;
		
	}
}
