/*
 * Runs account syncs for two data sets. Each sync first fetches an auth token, and when RSM is
 * enabled it calls StationDetailSaHelper and WidgetListModelSaHelper once each. A class name in
 * the extras picks which helper gets the caller's extras and runs first, and the other helper gets
 * an empty Bundle. Auth, IO and parse failures are logged and counted in SyncResult stats.
 */
package com.tallatix.android.content;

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
import com.tallatix.android.app.R;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationDetail;
import com.tallatix.model.WidgetListModel;

import java.io.IOException;
import java.util.Date;

import org.apache.http.ParseException;

public class AhaSyncAdapter extends AbstractThreadedSyncAdapter implements IConstants {
    private static final String TAG = AhaSyncAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final AccountManager mAccountManager;
    private final Context mContext;
    private final String mAuthTokenType;
    private Date mLastUpdated;
    private final IAhaApplication mAhaApplication;
    
    private static void log(String text) {
        if(DEBUG) {
            ALog.v(TAG, text);
        }
    }
    
    public AhaSyncAdapter(IAhaApplication application, Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAhaApplication = application;
        mAccountManager = AccountManager.get(context);
        mAuthTokenType = mContext.getString(R.string.authTokenType);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        try {
            // The token itself is discarded. The call makes the sync stop here, through the catch
            // blocks, when authentication fails or is cancelled, and with notifyAuthFailure true
            // the user can be prompted.
            mAccountManager.blockingGetAuthToken(account, mAuthTokenType, true);
            if (mAhaApplication.isRsmEnabled()) {
            	boolean isStationDetailDone = false;
            	boolean isWidgetListModelDone = false;
            	if (extras != null) {
                    // Example: with WidgetListModel's class name, the widget helper runs with
                    // these extras and then the station helper runs with an empty Bundle. With a
                    // null or unknown name, the widget helper runs before the station helper, both
                    // with empty extras.
                    String className = extras.getString("com.tallatix.android.app.syncClassName");
                    if (StationDetail.class.getName().equals(className)) {
                    	isStationDetailDone = true;
                    	StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
                    } else if (WidgetListModel.class.getName().equals(className)) {
                    	isWidgetListModelDone = true;
                    	WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), extras);
                    }
            	}
            	
            	// The done flags ensure each helper runs exactly once per sync, even when the
            	// extras named only one of them.
            	Bundle emptyExtras = new Bundle();
            	if (!isWidgetListModelDone) {
                	WidgetListModelSaHelper.onPerformSync(mAhaApplication, getContext(), emptyExtras);
            	}
            	if (!isStationDetailDone) {
                	StationDetailSaHelper.onPerformSync(mAhaApplication, getContext(), emptyExtras);
            	}
                
                // Reached only when both helpers finished without throwing.
                mLastUpdated = new Date();
            }
        } catch (final AuthenticatorException e) {
            // Authentication failures are counted as auth exceptions in the sync stats.
            syncResult.stats.numAuthExceptions++;
            Log.e(TAG, "AuthenticatorException", e);
        } catch (final OperationCanceledException e) {
            // A cancellation is logged but not counted in the sync stats.
            Log.e(TAG, "OperationCanceledExcetpion", e);
        } catch (final IOException e) {
            Log.e(TAG, "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (final ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "ParseException", e);
        }
    }
}
