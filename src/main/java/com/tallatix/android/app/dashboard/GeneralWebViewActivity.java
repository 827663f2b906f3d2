package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tapjoy.TapjoyConnect;

/**
 * Shows the url passed in the intent. All clicks inside the opened web view
 * will be redirected in the web view.
 *
 */
public class GeneralWebViewActivity extends Activity {

	/**
	 * Intent extra key that carries the address to open.
	 */
	public static String URL = "URL";
    private TextView headerText;
	
	/*
	 * The font will be set to roboto light.
	 */
	private void initTextFont() 
	{	
    	Typeface temp = FontUtil.getRobotoLight(getAssets());
    	headerText = (TextView) findViewById(R.id.Generic_WebView_Header_Text);
	
    	headerText.setTypeface(temp);
	}
	
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		 TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
       
        setContentView(R.layout.webview_layout);
        
        initTextFont();
        
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        
        if (url == null){
            url = intent.getExtras().getString(URL);
        }

        WebView webview = (WebView) findViewById(R.id.web_view_window);
        
        webview.getSettings().setJavaScriptEnabled(true);
        // Both clients are set so links open inside this view, and page alerts and titles are
        // handled here.
        webview.setWebViewClient(new InitialPageWebViewClient());
        webview.setWebChromeClient(new InitialPageWebChromeClient());
        webview.loadUrl(url);
        
        ImageButton doneButton = (ImageButton)findViewById(R.id.Generic_WebView_Button);
        
        doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    }
    
    /**
	 * called if back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// Back closes the screen rather than stepping back through the page history.
		finish();
	}
    
    /*
     * This class provides a hook for you to pick up events occurring in the
     * view.
     */
    private class InitialPageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading in the same view and returning true keeps every navigation inside this
            // WebView instead of opening an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {

            // pages with an invalid certificate are not loaded
            super.onReceivedSslError(view, handler, error);

        }
    }

    /*
     * This class is an implementation of the WebChromeClient which you can use
     * to handle browser-like calls from Javascript, etc.
     */
    private class InitialPageWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {

            ALog.d(
                    "GeneralWebViewActivity JSAlert-----------------------------------------------------------------",
                    message);
            Toast.makeText(GeneralWebViewActivity.this, "JSAlert",
                    Toast.LENGTH_SHORT).show();

            new AlertDialog.Builder(view.getContext()).setMessage(message)
                    .setCancelable(true).show();

            // The alert is confirmed at once, so the page script continues without waiting for the
            // user to close the native dialog.
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title is shown only while the web view is visible. headerText is set in onCreate
            // before any page loads.
            if (view.getVisibility() == View.VISIBLE){
            	if(headerText != null){
            		headerText.setText("");
            		headerText.setText(title);
            		headerText.invalidate();
             	}
            }
        }
    }
    
}
