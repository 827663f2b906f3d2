/*
 * Shows a settings web page in a WebView fragment after clearing cookies. It watches each URL that
 * loads or finishes to note when a service was linked, unlinked or failed, and records this in the
 * flag fields. Only onBackPressed reads those flags, through refreshSession, to decide whether to
 * refresh the session and whether to clear the player as well. The header is built from the
 * intent's root code and the page title, with the breadcrumb prefix dimmed.
 */
package com.tallatix.android.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.fragment.HondaSettingsFragment;
import com.tallatix.android.fragment.WebViewFragment;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

public class SettingsWebViewActivity  extends WebViewActivity implements WebViewFragment.WebViewListener{
    /**
     * Uses WebViewActivity's name, so log lines from this class carry the parent class's tag.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Set by unlink, failure and sign-in success URLs; refreshSession does nothing unless it is
     * true.
     */
    private boolean mIsResultOK = false;
    private boolean mIsStartedForResult;
    /**
     * Cleared after the first refresh, so one activity instance refreshes the session at most once
     * on back.
     */
    private boolean mrefreshOnBackPressed = true;
    /**
     * Set together with mIsResultOK; together with mrefreshOnBackPressed it decides whether a back
     * press refreshes the session.
     */
    private boolean mUnAuthResult = false;
    /**
     * Read from the intent with default 0; values 1 to 4 choose a breadcrumb prefix in
     * updateHeader, and any other value leaves the title unchanged.
     */
    int mWebPageRootCode;
    /**
     * Set when an AuthCallback URL is seen, so that a later "Success?" page counts as a sign-in;
     * cleared once that success is recorded.
     */
    private boolean mAuthRequest = false;
    /**
     * Holds "Facebook" or "Twitter" after that station is unlinked; refreshSession compares it
     * with the current station's name.
     */
    private String mCurrentUnlinkedStation = null;
    /**
     * Shown in onCreate and dismissed when the first page finishes loading.
     */
    ProgressDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.i(TAG, "SettingsWebViewActivity onCreate");
        // onPause plays the reverse slide when the activity leaves.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        Intent intent = getIntent();

        mWebPageRootCode = intent.getIntExtra("com.tallatix.android.app.webPageRoot", 0);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.show();
        // Before Lollipop, removal goes through CookieSyncManager; later versions remove session
        // and persistent cookies with no callbacks. Cookies are cleared before the page is loaded
        // below.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieSyncMngr.stopSync();
            } catch (Exception e) {
                ALog.i(TAG, "Exception occurred::"+ e.getMessage());
                CookieManager.getInstance().removeAllCookie();
            }
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
        }
        setWebViewFragment(intent.getStringExtra("com.tallatix.android.app.url"));
    }

    @Override
    public void onBackPressed() {
        ALog.i(TAG, "SettingsWebViewActivity onBackPressed");
        if (mIsStartedForResult)
            handleBackKeyPressedWithResult(RESULT_CANCELED);
        else
            handleBackKeyPressed();

        // Runs only after some URL has set mUnAuthResult, and only on the first such back press.
        if (mrefreshOnBackPressed && mUnAuthResult) {
            ALog.d(TAG, "BackKey Pressed - Some Station is UnAssociated - Refresh Session and Clearing Player");
            refreshSession();
            mrefreshOnBackPressed = false;
            mUnAuthResult = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    /**
     * Returns true only for the close URL, after finishing the activity; every other URL returns
     * false after its flags are updated.
     */
    @Override
    public boolean handleLoadingUrl(WebView view, String url) {
        StationImpl currentStation = CurrentStation.Instance.getStation();
        ALog.i(TAG, "SettingsWebViewActivity handleLoadingUrl" + url);
        // Unlink detection needs a current station that has a description.
        if (null != currentStation && null != currentStation.getStationDescription()) {

            if (null != url && url.contains("AuthUnlink")) {
                mIsResultOK = true;
                mUnAuthResult = true;
                ALog.d(TAG, "Authentication Station Unlinked - Variable set to Refresh Session" + ", " + currentStation.getStationDescription().getName());
                // Both the URL and the station name must match; for example, an AuthUnlink URL
                // containing "Twitter" while the station is named "twitter" records "Twitter" and
                // marks the external app as required.
                if (url.contains("Facebook") && currentStation.getStationDescription().getName().equalsIgnoreCase("Facebook")) {
                    ALog.d(TAG, "Facebook unlinked");
                    mCurrentUnlinkedStation = "Facebook";
                    currentStation.setExternalAppState("REQUIRED");
                }else if (url.contains("Twitter") && currentStation.getStationDescription().getName().equalsIgnoreCase("Twitter")) {
                    ALog.d(TAG, "Twitter unlinked");
                    mCurrentUnlinkedStation = "Twitter";
                    currentStation.setExternalAppState("REQUIRED");
                }
            }
        }
        // Unlink or failure URLs for these services flag a result and clear cookies, so the next
        // page starts without that service's cookies.
        if (url.contains("DeezerUnlinkService") || url.contains("DeezerFailure")
                || url.contains("RdioUnlinkService") || url.contains("RdioFailure")
                || url.contains("RdioAuthService")) {
            mIsResultOK = true;
            mUnAuthResult = true;
            // Clear all cookies after an unlink or failure
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(view.getContext());
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieSyncMngr.stopSync();
                } catch (Exception e) {
                    ALog.i(TAG, "Exception occurred::"+ e.getMessage());
                    CookieManager.getInstance().removeAllCookie();
                }
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
            }
        }

        // Matches without regard to case, so ".../authcallback?x" also sets mAuthRequest.
        if (url.toLowerCase().contains("AuthCallback".toLowerCase())) {
            mAuthRequest = true;
        }

        // Needs an exact match of the close URL; the activity ends with a cancelled result.
        if (url.equals("aharadio://authentication/close")) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Method Updates the Header based on the Page Loaded.
     */
    @Override
    public void updateHeader(String pageTitle) {

        // For example, root code 1 with the title "Music" becomes the settings and accounts
        // strings followed by " / Music".
        if (pageTitle.equals("Partners")) {
            pageTitle = getString(R.string.settings) + " / " + getString(R.string.partners);
        } else {
            if (mWebPageRootCode == 1)
                pageTitle = getString(R.string.settings) + " / " + getString(R.string.accounts) + " / " + pageTitle;
            else if (mWebPageRootCode == 2)
                pageTitle = getString(R.string.connect_a_new_service) + " / " + pageTitle;
            else if (mWebPageRootCode == 3)
                pageTitle = getString(R.string.settings) + " / " + getString(R.string.legal_info) + " / " + pageTitle;
            else if (mWebPageRootCode == 4)
                pageTitle = getString(R.string.settings) + " / "  + pageTitle;
        }

        SpannableString ss = new SpannableString(pageTitle);
        // The dimmed span runs up to and including the last slash. For "Settings / Partners" the
        // slash is at index 9, so characters 0 to 9 are dimmed. A title with no slash gives an end
        // of 0, so nothing is dimmed.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, pageTitle.lastIndexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setHeaderTextAsSpannableString(ss);
    }


	@Override
	protected void setHeaderText(String pageTitle) {
		SpannableString ss = new SpannableString(pageTitle);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, pageTitle.lastIndexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	@Override
	public void onPageLoadingFinished(WebView view, String url) {

		ALog.i(TAG, "SettingsWebViewActivity onPageLoadingFinished" + url);
		// The checks make every call after the first dismissal do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// A "Success?" page counts only after an AuthCallback URL has been seen; the sign-in and
		// sign-out handler URLs count on their own.
		if(null != url && ((url.contains("Success?") && mAuthRequest) || url.contains("SlackerSignInHandler")
				|| url.contains("SlackerSignout"))
				)
		{
			ALog.d(TAG, "Authentication Sucess - Variable set to Refresh Session");
			mIsResultOK = true;
			mUnAuthResult = true;
			mAuthRequest = false;
		}
	}

	@Override
	public void onErrorReceived(WebView view, SslErrorHandler handler, SslError error) {
		ALog.i(TAG, "onErrorReceived");
		// A page with an SSL error is not loaded.
		handler.cancel();
	}
	/**
	 * The alert is shown both as a toast and as a dialog, and the JsResult is confirmed at once,
	 * so the page's script continues without waiting for the dialog to close.
	 */
	@Override
	public void onJsAlertReceived(WebView view, String url, String message, JsResult result) {
		ALog.d("GeneralWebViewActivity -------JSAlert-------", message);
		Alerts.showToastAlert(message);
		new AlertDialog.Builder(view.getContext())
				.setMessage(message)
				.setCancelable(true)
				.show();
		result.confirm();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up navigation always goes to navigateToParentActivity, which returns true; other items
		// go to the base class.
		if (item.getItemId() == android.R.id.home) {
			ALog.i(TAG, "refreshSession not calling from onOptionsItemSelected,mIsResultOK="+mIsResultOK);
			return navigateToParentActivity();
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The fragment name extra tells the parent to open the settings fragment. When the task must
	 * be recreated, the parent stack is started directly; onBackPressed, and with it any session
	 * refresh, runs only on the other path.
	 */
	private boolean navigateToParentActivity() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		upIntent.putExtra("com.tallatix.android.app.fragmentName", HondaSettingsFragment.class.getSimpleName());
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		} else 
			onBackPressed();
		return true;
	}
	
	private void refreshSession() {
		ALog.d(TAG, "refreshSession mIsResultOK=" +mIsResultOK);
		StationImpl currentStation = CurrentStation.Instance.getStation();
		// With a station that has an external app URL, or in the branch below, the player is also
		// cleared only when the unlinked name matches the current station and its state is
		// REQUIRED. For example, after a Twitter unlink on the Twitter station,
		// refreshSessionWithPlayer runs. When mIsResultOK is false, neither branch runs.
		if(currentStation!=null && currentStation.getExternalAppUrl() != null  && mIsResultOK){
			if(mCurrentUnlinkedStation != null && mCurrentUnlinkedStation.equalsIgnoreCase(currentStation.getStationDescription().getName()) && currentStation.getExternalAppState() == StationAuthState.REQUIRED){
				ALog.d(TAG, "1 refreshSessionClearPlayer");
				mActivityDelegate.refreshSessionWithPlayer(false);
			}else{
				ALog.d(TAG, "1 refreshSession");
				mActivityDelegate.refreshSession(false);
			}

		}else if (mIsResultOK) {
			ALog.d(TAG, "Authentication Logged In / Logged Out - Refresh Session Called");
			// The current station may be null in this branch, so it is checked before its name is
			// read.
			if(mCurrentUnlinkedStation != null && currentStation!=null && mCurrentUnlinkedStation.equalsIgnoreCase(currentStation.getStationDescription().getName()) && currentStation.getExternalAppState() == StationAuthState.REQUIRED) {
				ALog.d(TAG, "2 refreshSessionClearPlayer");
				mActivityDelegate.refreshSessionWithPlayer(false);
			}else {
				ALog.d(TAG, "2 refreshSession");
				mActivityDelegate.refreshSession(false);
			}
		}
	}
}
