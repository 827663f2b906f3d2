/*
 * Runs an account's background sync. It first blocks to get an auth token, then runs the
 * station-detail and widget-list sync helpers, but only when isRsmEnabled() is true. Extras can
 * name one model class, and that class's helper gets those extras while the other helper gets a
 * fresh empty bundle. Both helpers get empty bundles when extras is null or names neither class.
 * Each failure is caught and logged, and most kinds are also counted in the SyncResult stats
 * rather than thrown.
 */
package com.tallatix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.StationDetailSaHelper;
import com.tallatix.android.content.WidgetListModelSaHelper;
import com.tallatix.android.app.R;
import com.tallatix.model.StationDetail;
import com.tallatix.model.WidgetListModel;

import java.io.IOException;
import java.util.Date;

import org.apache.http.ParseException;

public class AhaSyncAdapter extends AbstractThreadedSyncAdapter implements
		IConstants {
	private static final String TAG = AhaSyncAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	private final AccountManager mAccountManager;
	private final Context mContext;
	private final String mAuthTokenType;
	private final IAhaApplication mAhaApplication;
	/**
	 * Set to the current time after each pass in which the helpers ran; it is left unchanged when
	 * isRsmEnabled() is false or an exception ends the pass.
	 */
	private Date mLastUpdated;

	public AhaSyncAdapter(IAhaApplication ahaApplication, Context context,
			boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAhaApplication = ahaApplication;
		mAccountManager = AccountManager.get(context);
		mAuthTokenType = mContext.getString(R.string.authTokenType);
	}

	public void onPerformSync(Account account, Bundle extras,
			String authorityStr, ContentProviderClient provider,
			SyncResult syncResult) {
		try {
			// Fetched before any helper runs, so an authentication failure ends the pass with
			// nothing synced; the returned token itself is not kept.
			mAccountManager.blockingGetAuthToken(account, mAuthTokenType,
					true);
			boolean stationSync = false;
			boolean widgetSync = false;

			if (mAhaApplication.isRsmEnabled()) {
				if (extras != null) {
					String syncClassName = extras.getString("com.tallatix.android.app.syncClassName");
					if (StationDetail.class.getName().equals(syncClassName)) {
						StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
						stationSync = true;
					} else if (WidgetListModel.class.getName().equals(syncClassName)) {
						WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
						widgetSync = true;
					} else {
						widgetSync = false;
					}	
				}
				
				// Only a helper not already run with the caller's extras gets this empty bundle,
				// so no helper runs twice in one pass.
				Bundle bundle = new Bundle();
				if (!widgetSync) {
					WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), bundle);
				}
				if (!stationSync) {
					StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), bundle);
				}
				mLastUpdated = new Date();
			}
		} catch (final AuthenticatorException e) {
			// Authentication failures are counted as auth exceptions in the sync stats.
			syncResult.stats.numAuthExceptions++;
			Log.e(TAG, "AuthenticatorException", e);
		} catch (final OperationCanceledException e) {
			// Cancellation is only logged; no SyncResult counter is increased for it.
			Log.e(TAG, "OperationCanceledExcetpion", e);
		} catch (final IOException e) {
			Log.e(TAG, "IOException", e);
			syncResult.stats.numIoExceptions++;
		} catch (final ParseException e) {
			syncResult.stats.numParseExceptions++;
			Log.e(TAG, "ParseException", e);
		}
	}

	/**
	 * DEBUG is a false constant, so this never writes anything.
	 */
	private static void log(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
