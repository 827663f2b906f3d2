package com.tallatix.android.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.fragment.WebViewFragment;
import com.tallatix.java.sdk.log.ALog;

/**
 * 
 * This class is activity to hold a WebViewFragment
 */
public class BrowserWebViewActivity extends WebViewActivity implements IConstants, WebViewFragment.WebViewListener {

	private static final String TAG = "BrowserWebViewActivity";
	ProgressDialog mProgressDialog = null;
	private String headerTitle;
	private boolean mIsStartedForResult;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		//Turn off session validity verifying on resume
		mActivityDelegate.setIsVerifySessionValidityInOnResume(false);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.show();
		final Intent intent = getIntent();

		//Set the url here
		final String url = intent.getStringExtra("com.tallatix.android.app.url");
		headerTitle = intent.getStringExtra("com.tallatix.android.app.filtersHeader");
		// Any requestCode extra other than -1 means the caller expects a result, so back returns
		// RESULT_CANCELED.
		mIsStartedForResult = intent.getIntExtra("com.tallatix.android.app.requestCode", -1) != -1;

		// fall back to the extras bundle when the url extra is missing
		String urlLoaded = url;
		// When the direct url extra is missing, the url is read from the extras bundle instead.
		if (urlLoaded == null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				urlLoaded = extras.getString("com.tallatix.android.app.url");
			}
		}
		setWebViewFragment(urlLoaded);	
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Home closes the page and still lets super handle the item.
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mIsStartedForResult) {
			handleBackKeyPressedWithResult(RESULT_CANCELED);
		}
		else {
			handleBackKeyPressed();
		}
	}
	
	/**********************************************************************************
	 * 
	 * Interface from WebViewFragment.WebViewListener
	 * 
	 **********************************************************************************/
  	@Override 
  	public boolean handleLoadingUrl(WebView view, String url) {

		// Every link is loaded in this same WebView, so no URL leaves the app.
		view.loadUrl(url);

		return true;
	}
	
	@Override
	public void updateHeader(String text) {
		if (headerTitle != null) {
			SpannableString spannableString = new SpannableString(headerTitle);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int grayFrom = 0;
			// Grays the path before the last " \ " separator, including the backslash. For "A \ B"
			// the index is 1, so grayTo is 3 and only "B" stays orange. With no separator, nothing
			// is gray.
			int separatorIndex = headerTitle.lastIndexOf(" \\ ");
			if (separatorIndex >= 0) {
				int grayTo = separatorIndex + 2; // Give the space enough length to work good
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), grayFrom, grayTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			setHeaderTextAsSpannableString(spannableString);
		}
		else {
			setHeaderText(text);
		}
	}

	@Override
	public void onPageLoadingFinished(WebView view, String url) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	@Override
	public void onErrorReceived(WebView view, SslErrorHandler handler, SslError error) {
		// Don't load pages with certificate errors
		handler.cancel();
	}
	
	@Override
	public void onJsAlertReceived(WebView view, String url, String message, final JsResult result) {

	    ALog.d("GeneralWebViewActivity JSAlert-----------------------------------------------------------------", message);

	    Alerts.showToastAlert(message);

	    //Show an alert
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true);
	    // The JsResult is confirmed without waiting for the dialog.
	    AlertDialog dialog = alertDialogBuilder.show();

	    //This alert needs to be confirmed result.confirm()
	    result.confirm();
	}
}
