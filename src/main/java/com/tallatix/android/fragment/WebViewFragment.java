/*
 * Hosts a single WebView that loads a URL passed as an argument and hands page events to the host
 * activity. onCreate reads the URL, then onCreateView inflates the layout, configures the WebView
 * in initViews and starts the load, optionally with a debug remote-address header. Two nested
 * clients forward navigation, page completion, JavaScript alerts and titles to the activity
 * through WebViewListener, so the host activity must implement that interface; both hold it only
 * through weak references. Network loss, SSL and loading errors are answered here with toasts and
 * dialogs.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AuthenticationWebViewActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment implements IConstants
{
    private static final String TAG = "WebViewFragment";
    private static final boolean DEBUG = false;

    CookieManager cookieManager;
    /**
     * True when the URL contains Amazon or amazon; only then is the default user agent kept.
     */
    boolean mIsAmazonAccount = false;

    private WebView mWebview;
    private String mUrl;

    /**
     * The URL is stored under the key onCreate reads back.
     */
    public static WebViewFragment newInstance(String pUrl)
    {
        Bundle lBundle = new Bundle();
        lBundle.putString("com.tallatix.android.app.url", pUrl);
        WebViewFragment lWebViewFragment = new WebViewFragment();
        lWebViewFragment.setArguments(lBundle);
        return lWebViewFragment;
    }

    /**
     * Must run after onCreate, since it reads mUrl. Every new view starts with no history and an
     * emptied cache, and clearCache(true) clears disk files as well.
     */
    private void initViews(View pRootView)
    {
        mWebview = (WebView) pRootView.findViewById(R.id.aha_webView);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.setBackgroundColor(Color.parseColor("#ff212121"));
        mWebview.setWebViewClient(new InitialPageWebViewClient(getActivity()));
        mWebview.setWebChromeClient(new InitialPageWebChromeClient(getActivity()));
        if(mUrl.contains("Amazon") || mUrl.contains("amazon")){
            mIsAmazonAccount = true;
        }
        else
        {
            mIsAmazonAccount = false;
        }
        if(!mIsAmazonAccount){
            // For every other URL the user agent is replaced with a short Chrome mobile string.
            mWebview.getSettings().setUserAgentString("Chrome/56.0.0.0 Mobile");
        }
        mWebview.clearHistory();
        mWebview.clearCache(true);
        mWebview.requestFocus(View.FOCUS_DOWN);
        mWebview.getUrl();
        // Mixed-content mode and per-WebView third-party cookie control exist only from Lollipop,
        // so older devices keep the defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        }
        mWebview.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, which holds when the fragment is created through
        // newInstance.
        mUrl = getArguments().getString("com.tallatix.android.app.url");
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        View lRootView = pInflater.inflate(R.layout.fragment_webview, pContainer, false);
        initViews(lRootView);
        // A null or empty URL leaves the WebView blank.
        if (!TextUtil.isEmpty(mUrl))
        {
            String lDebugHeader = UserSettings.getDebugIPAddress();
            // When a debug IP address is set in user settings it is sent as the
            // X-Aha-Remote-Address header; only this first load carries it, since extra headers
            // apply to a single loadUrl call.
            if (lDebugHeader.equals("")) {
                mWebview.loadUrl(mUrl);
            }
            else
            {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("X-Aha-Remote-Address", UserSettings.getDebugIPAddress());
                mWebview.loadUrl(mUrl, extraHeaders);
            }
        }
        return lRootView;
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getWebview()
    {
        return mWebview;
    }

    /**
     * For guest users whose host activity was started with request code 107, shows the guest
     * log-out dialog instead of navigating; returning true tells the caller the URL was consumed.
     */
    private static boolean handleIsGuestAccount(Activity pActivity, WebView view){
        //GuestMode error handling
        if (UserSettings.isGuestModeEnabled()
                && pActivity.getIntent().getIntExtra("com.tallatix.android.app.requestCode", 0) == 107)
        {
            Alerts.showGuestLogOutAlertDialog(pActivity,view);
            return true;
        }
        return false;
    }

    private static void log(String msg){
    }

    /**
     * Callback interface that Activities or Fragments needs to implement to communicate things back.
     */
    public interface WebViewListener
    {
        /**
         * Its result is returned to the WebView as is, true meaning the WebView must not load the
         * URL itself.
         */
        boolean handleLoadingUrl(WebView view, String url);

        void onPageLoadingFinished(WebView view, String url);

        void onJsAlertReceived(WebView view, String url, String message, JsResult jsResult);

        void onErrorReceived(WebView view, final SslErrorHandler handler, SslError error);

        void updateHeader(String title);
    }

    /**
     * This is a webview client for the initial page in the webview.
     */
    private static class InitialPageWebViewClient extends WebViewClient
    {
        /**
         * Kept weak so a pending WebView callback does not keep a finished activity in memory;
         * callbacks must cope with get() returning null.
         */
        WeakReference<Activity> mActivityRef;

        InitialPageWebViewClient(Activity pActivity)
        {
            mActivityRef = new WeakReference<Activity>(pActivity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Activity activity = mActivityRef.get();
            if (handleIsGuestAccount(activity,view)){
                return true;
            }
            if (activity != null)
            {
                if (NetworkUtils.isNetworkAvailable())
                {
                    // The cast throws if the host activity does not implement WebViewListener.
                    WebViewListener listener = ((WebViewListener) activity);
                    if (listener instanceof AuthenticationWebViewActivity)
                    {
                        if (url != null && url.startsWith("aharadio://authentication/")) {
                            return listener.handleLoadingUrl(view, url);
                        }
                        else
                            return super.shouldOverrideUrlLoading(view, url);
                    }
                    else
                        return listener.handleLoadingUrl(view, url);
                }
                else
                {
                    Alerts.showToastAlert(R.string.networkLost);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Activity activity = mActivityRef.get();
            if (activity != null)
            {
                WebViewListener listener = ((WebViewListener) activity);
                listener.onPageLoadingFinished(view, url);
                // After the host is told, a URL containing AmazonAuthSuccess or NPROneAuthSuccess
                // closes the host activity.
                if(url.contains("AmazonAuthSuccess")||url.contains("NPROneAuthSuccess")){
                    activity.finish();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            Activity activity = mActivityRef.get();
            if (activity != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The dialog is shown before the default handling runs.
            showLoadingProblemDialog();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Show dialog for loading problem.
         */
        protected void showLoadingProblemDialog()
        {
            // Clears the global refresh flag, then shows a dialog that can only be closed by its
            // OK button, which also finishes the activity. It relies on the activity still being
            // alive when the error arrives.
            AppGlobals.Instance.setIsRefreshRequired(false);
            final Activity activity = mActivityRef.get();
            final Dialog dialog = new Dialog(activity, R.style.DialogThemeWithTitle);
            dialog.setContentView(R.layout.problem_loading_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.error);
            Button ok = (Button) dialog.findViewById(R.id.button_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                }
            });

            dialog.show();
        }
    }

    private static class InitialPageWebChromeClient extends WebChromeClient
    {
        WeakReference<Activity> mActivityRef;

        InitialPageWebChromeClient(Activity pActivity)
        {
            mActivityRef = new WeakReference<Activity>(pActivity);
        }

        /**
         * Returning true tells the WebView not to show its own alert, so the host's
         * onJsAlertReceived must confirm or cancel the JsResult for the page to continue.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // This handles the message from webpages that use the
            // window.alert function.
            WebViewListener listener = ((WebViewListener) mActivityRef.get());
            listener.onJsAlertReceived(view, url, message, result);
            return true;
        }

        /**
         * Each page title is passed on so the host can show it in its header.
         */
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            Activity activity = mActivityRef.get();
            if (activity != null)
            {
                WebViewListener listener = ((WebViewListener) activity);
                listener.updateHeader(title);
            }
        }
    }
}
