/*
 * Opens no screen of its own and always finishes in onCreate. For ACTION_VIEW intents it rewrites
 * the custom scheme prefix to http or https and opens the URL in the in-app web view, or shows a
 * toast when offline. For any other launch it starts MainActivity, but only when it is the task
 * root.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tallatix.android.app.R;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.i("NotificationActivity", "onCreate called");

        // Deep link: open the linked page in the web view
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {

            if (NetworkUtils.isNetworkAvailable()) {
                String url = getIntent().getDataString();
                if (url != null) {
                    // The https prefix does not contain the http prefix, because "s" follows
                    // "http", so checking http first cannot mis-match. replace swaps every
                    // occurrence of the prefix in the string.
                    if (url.contains("ahacreateaccounthttp://")) {
                        url = url.replace("ahacreateaccounthttp://", "http://");
                    } else if (url.contains("ahacreateaccounthttps://")) {
                        url = url.replace("ahacreateaccounthttps://", "https://");
                    }
                    ActivityStarter.startWebViewActivity(NotificationActivity.this, url);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            // Finishes whether or not the page was opened, so this activity never stays on the
            // back stack.
            finish();
            return;
        }

        // Only start the main screen when this activity is the root of its task
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
