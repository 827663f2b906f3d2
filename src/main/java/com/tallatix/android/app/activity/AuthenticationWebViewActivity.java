package com.tallatix.android.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.GenericDialogFragment;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.fragment.WebViewFragment;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.AssociateProcessorBase;

/**
 * 
 * This class is activity to hold authentication WebViewFragment
 * 
 */
public class AuthenticationWebViewActivity extends WebViewActivity implements WebViewFragment.WebViewListener {
	/**
	 * TAG is built from the WebViewActivity class name, so log lines from this activity appear
	 * under that name.
	 */
	private static final String TAG = WebViewActivity.class.getSimpleName();
	private static final boolean DEBUG = false;

	private GenericDialogFragment mGenericDialog;

    private String mLastWidgetListItemId = "";
    private Boolean rsmEnabled;
    private String mNextActivity;


	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

		//Slide left on start to recreate illusion web-view overlaps Activity
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// The loading overlay is shown before the page starts loading and is dismissed in
		// onPageLoadingFinished.
		mGenericDialog = GenericDialogFragment.newInstance(1, R.layout.loading_overlay);
		mGenericDialog.show(fragmentManager, TAG);

		//Set the url and set the custom spinner/progress indicator here. 
		final String LOAD_SETTINGS_URL = getIntent().getStringExtra("com.tallatix.android.app.url");
		// Falls back to "NO_SESSION_ID" when there is no session object or it has no id, so the
		// placeholder replacement below always gets a value.
		final String SESSION = SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionId() != null 
													  ? SessionImpl.getInstance().getSessionId() : "NO_SESSION_ID";

		// Keep track initial widget item serverKey to handle return
        mLastWidgetListItemId = getIntent().getStringExtra("serverkeyassociated");
        mNextActivity = getIntent().getStringExtra("com.tallatix.android.app.nextActivity");
        rsmEnabled = getIntent().getBooleanExtra("com.tallatix.android.app.rsmEnabled", false);

		// With no URL there is nothing to show, so the activity logs the problem and closes
		// itself.
		if (StringUtils.isNotEmpty(LOAD_SETTINGS_URL)) {
			//Specify SESSION ID in login URL and in callback URL so it can return back here with proper SESSION set.
			String widgetLoadUrl = LOAD_SETTINGS_URL.replace("{SESSION_ID}", SESSION).replace("{RETURN_URL}", "aharadio://authentication/close");
			setWebViewFragment(widgetLoadUrl);
		}
		else {
			ALog.e(TAG, "invalid url to load. Finishing Activity");
			finish();
		}
	}

	@Override
	public Intent getParentActivityIntent() {
		// With RSM enabled, Up always goes to WidgetListActivity instead of the declared parent.
		if(!rsmEnabled) {
			return super.getParentActivityIntent();
		} else {
			return new Intent(this, WidgetListActivity.class);
		}
	}

    @Override
  	public void onBackPressed() {
  		handleBackKeyPressed();	
  	}

	@Override
	protected void onPause() {
		super.onPause();
		//Roll out to right when finish is called. 
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}


	/**********************************************************************************
	 * 
	 * Interface from WebViewFragment.WebViewListener
	 * 
	 **********************************************************************************/
	
	/**
	 * Process the return URLs handled by this class; return false for any other URL.
	 */
	@Override
	public boolean handleLoadingUrl(WebView view, String url) {

 		boolean returnValue;

        if (DEBUG) { log("url -> " + url); }

        // Handle the closersm deeplink
        int eIndex = url.indexOf("/", 26);
        String action = eIndex > -1? url.substring(26, eIndex) : (url.length() > 26 ? url.substring(26, url.length()) : "");
        if (action.equals("closersm")) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // CLEAR_TOP with SINGLE_TOP reuses the parent already on the stack rather than
            // stacking a new copy.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Mark that RSM needs a refresh
            AppGlobals.Instance.setShouldRSMRefresh(true);
            startActivity(upIntent);
            return true;
        }

		// This must match the RETURN_URL placed into the load URL in onCreate exactly, or the
		// close callback is never caught.
		if (url.equals("aharadio://authentication/close")) {

            // An empty or missing nextActivity runs the default return flow. An unknown value is
            // only logged, and the activity still finishes.
            if (TextUtils.isEmpty(mNextActivity)) {
                doAll();
            } else  if (mNextActivity.equals(PlayerActivity.class.getSimpleName()))  {
                ActivityStarter.startPlayerActivity(this);
            } else {
                ALog.e(TAG, "unexpected nextActivity [" + mNextActivity + "]");
            }

			// Close this Activity
			finish();
			returnValue = true;
		}
		else {
			// Returning false leaves the URL for the WebView to load.
			returnValue = false;
		}

		return returnValue;
	}

	@Override
	public void updateHeader(String text) {
		setHeaderText(text);
	}

	@Override
	public void onPageLoadingFinished(WebView view, String url) {

		//Dismiss the loading dialog once the page has loaded.
		if (mGenericDialog.getDialog() != null && mGenericDialog.getDialog().isShowing()) {
			mGenericDialog.dismiss();
		}

	}

	@Override
	public void onErrorReceived(WebView view, SslErrorHandler handler, SslError error) {
		// Don't load pages with certificate errors
		handler.cancel();
	}


	@Override
	public void onJsAlertReceived(WebView view, String url, String message, final JsResult result) {
		// The message is shown both as a toast and as a dialog.
		ALog.d("AuthenticationWebViewActivity -------JSAlert-------", message);

		Alerts.showToastAlert(message);
		
		//Show an alert
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true);
		AlertDialog dialog = alertDialogBuilder.show();

		//This alert needs to be confirmed result.confirm()
		result.confirm();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
		    if(!rsmEnabled) {
                // respond to menu item
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                // Rebuilds the back stack when the parent is not in the current task, for example
                // after starting from a deep link.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) { // rebuild the task with the parent stack
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                }
                else { // navigate up to the existing parent
                    NavUtils.navigateUpTo(this, upIntent);
                }

                return true;
            } else {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(upIntent);
                return true;
            }
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Station contents are always cleared. A discovery station then returns the associated server
	 * key as the result, and any other station refreshes the session and opens the player.
	 */
	private void doAll() {
        final StationImpl station = CurrentStation.Instance.getStation();

        //always remove station contents
        AssociateProcessorBase.Instance.deleteCurrentStationContents(station);
        // The current content is cleared together with the station contents.
        CurrentContent.Instance.setContent(null);

        if (station != null && station.isDiscoveryStation()) {
            //return to widget list with the associated server key
            final Intent data = new Intent();
            data.putExtra("serverkeyassociated", mLastWidgetListItemId);
            // The receiving activity reads the "serverkeyassociated" extra from this result.
            setResult(111, data);

        }
        else {

            //If NOT discovery station, refresh and open player activity
            mActivityDelegate.refreshSession(true);

            ActivityStarter.startPlayerActivityWithFlag(this, true);
        }
    }


	//*********************************************************************************
	// 
	// DEBUG
	// 
	//*********************************************************************************
	
	@SuppressWarnings("unused")
	private static void log(String message) {
		if (DEBUG) { ALog.d(TAG, message); }
	}

}
