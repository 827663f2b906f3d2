package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.DrawerToggle;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

/**
 * Work the app's screens share, called from their lifecycle: it counts started screens so the
 * application knows whether it is in the foreground, asks for a session again on resume when none
 * is there, and refreshes the session on request. As a Handler.Callback it refreshes the screen's
 * menu when a fragment reports new data.
 */
public class ActivityDelegate implements Handler.Callback {

    private static final String TAG = ActivityDelegate.class.getSimpleName();

    private final Activity mActivity;
    private boolean mIsVerifySessionValidityInOnResume = true;

    public ActivityDelegate(Activity activity) {
        mActivity = activity;
    }

    private AhaApplication getApplication() {
        return (AhaApplication) mActivity.getApplication();
    }

    public void onCreate() {
        ALog.d(TAG, "onCreate " + mActivity.getClass().getSimpleName());
    }

    public void onStart() {
        getApplication().incrementActivityCount();
    }

    /**
     * Screens that run before there is a session (sign-in, sign-up, welcome) turn the check off.
     */
    public void onResume() {
        if (mIsVerifySessionValidityInOnResume && SessionImpl.getInstance() == null
                && !AhaApplication.isLoggingOut() && !getApplication().getPendingSessionInProgress()) {
            ALog.i(TAG, "onResume: no session, requesting one");
            BeaconCommunicationController.Instance.requestSessionCreation(getApplication());
        }
    }

    /** Nothing to undo on pause: the screen's own listeners are removed by the screen. */
    public void onPause() {
    }

    public void onStop() {
        getApplication().decrementActivityCount();
    }

    /**
     * Once the layout is set: a screen whose layout has the navigation drawer and that made no
     * toggle of its own gets the menu toggle, in step with the drawer.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (mActivity instanceof AhaBaseActionBarActivity) {
            AhaBaseActionBarActivity activity = (AhaBaseActionBarActivity) mActivity;
            if (activity.mDrawerToggle == null && activity.mDrawerLayout != null) {
                activity.mDrawerToggle = new DrawerToggle(activity, activity.mDrawerLayout,
                        R.drawable.ic_menu_orange_24dp, R.string.drawer_open, R.string.drawer_close);
            }
            if (activity.mDrawerToggle != null) {
                activity.mDrawerToggle.syncState();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivity instanceof AhaBaseActionBarActivity && ((AhaBaseActionBarActivity) mActivity).mDrawerToggle != null) {
            ((AhaBaseActionBarActivity) mActivity).mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /** Menu items are the screens' own: the delegate takes none. */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Results go to the screens themselves (sign-in callbacks, pickers); none is the delegate's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setIsVerifySessionValidityInOnResume(boolean isVerifySessionValidityInOnResume) {
        mIsVerifySessionValidityInOnResume = isVerifySessionValidityInOnResume;
    }

    /**
     * Asks the server for the session again. When it succeeds and shouldResumePlayback is set, the
     * current station plays on unless the user stopped it; a failure is shown as a toast.
     */
    public void refreshSession(final boolean shouldResumePlayback) {
        if (SessionImpl.getInstance() == null) {
            return;
        }
        SessionImpl.getInstance().requestSessionUpdate(new Session.CallbackSessionUpdate() {
            @Override
            public void onSessionUpdateResponse(Session session, final ResponseStatus responseStatus) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseStatus.isSuccess() && responseStatus.getFirstError() == null) {
                            StationImpl currentStation = CurrentStation.Instance.getStation();
                            if (shouldResumePlayback && currentStation != null
                                    && !NewStationPlayerImpl.getInstance().getIfUserStoppedPlayState()) {
                                NewStationPlayerImpl.getInstance().playStation(currentStation, true);
                            }
                        } else {
                            Alerts.showToastAlert(R.string.unable_to_refresh);
                        }
                    }
                });
            }
        });
    }

    /**
     * As refreshSession, after stopping the player and without playing its station again, for when
     * the current station can no longer play as it was (its account was unlinked).
     */
    public void refreshSessionWithPlayer(boolean shouldResumePlayback) {
        NewStationPlayerImpl.getInstance().stopPlayer();
        refreshSession(false);
    }

    /**
     * A fragment's message that its data is shown: the screen's menu is built again for it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.invalidateOptionsMenu();
        }
        return true;
    }
}
