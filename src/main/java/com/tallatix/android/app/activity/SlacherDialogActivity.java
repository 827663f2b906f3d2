/*
 * Shows a skip-limit alert that closes itself. The alert text comes from the "reason" parameter of
 * the current content's FORWARD action, or from fixed strings when there is none. The dialog is
 * kept in a static field that the OK button, the five-second timer task and onDestroy each clear
 * while holding the class lock. Either the OK button or the timer cancels the dialog and finishes
 * the activity, and onDestroy cancels the timer and dismisses any dialog that is left.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.java.sdk.enums.ContentAction;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SlacherDialogActivity extends Activity {

    private static AlertDialog slackerSkipDialog;

    private Timer slackerDialogTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        showSlackerLimitDialog();
    }

    @Override
    protected void onDestroy() {
        if (slackerDialogTimer != null) {
            slackerDialogTimer.cancel();
        }
        synchronized (SlacherDialogActivity.class) {
            if (slackerSkipDialog != null) {
                slackerSkipDialog.dismiss();
                slackerSkipDialog = null;
            }
        }
        super.onDestroy();
    }

    public void showSlackerLimitDialog() {

        // A new dialog is built only when none is showing, so a repeated call while one is visible
        // does nothing.
        if (slackerSkipDialog == null || !slackerSkipDialog.isShowing()) {
            String reason = null;

            // This needs a current content with a FORWARD action definition. A null at either step
            // throws here.
            Map slackerParameters = CurrentContent.Instance.getContent()
            .getActionDefinition(ContentAction.FORWARD).getParameters();
            if (slackerParameters != null && slackerParameters.containsKey("reason")) {
                reason = (String) slackerParameters.get("reason");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SlacherDialogActivity.this);
            if (reason != null) {
                Log.d("SlackerDialogActivity", "Got Reason from Server : " + reason);
                builder.setMessage(reason);
            } else {
                Log.d("SlackerDialogActivity", "Got EMPTY/NO Reason from Server");
                // With no server reason, a localized title and message are used instead.
                builder.setTitle(getString(R.string.skip_limit_reached));
                builder.setMessage(getString(R.string.limited_skips_per_hour));
            }
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    synchronized (SlacherDialogActivity.class) {
                        if (slackerSkipDialog != null) {
                            slackerSkipDialog.cancel();
                            slackerSkipDialog = null;
                        }
                    }

                    if (slackerDialogTimer != null) { 
                        slackerDialogTimer.cancel(); 
                        slackerDialogTimer.purge(); 
                    }

                    finish();
                }
            });

            // A previous dialog that is no longer showing is cancelled before the field is
            // replaced.
            if (null != slackerSkipDialog) {
                slackerSkipDialog.cancel();
                slackerSkipDialog = null;
            }

            slackerSkipDialog = builder.create();
            slackerSkipDialog.show();

            // The message and title views are looked up only after show(), once the dialog has
            // built its content.
            if (null != slackerSkipDialog) {

                if (reason != null) {
                    TextView textView = ((TextView) slackerSkipDialog.findViewById(android.R.id.message));
                    if (textView != null) { textView.setGravity(Gravity.CENTER); }
                } else {
                    // The platform title view is found by name. An unknown name gives id 0,
                    // findViewById then returns null, and the null check skips the gravity change.
                    int titleId = SlacherDialogActivity.this.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView textView = ((TextView) slackerSkipDialog.findViewById(titleId));
                    if (textView != null) { textView.setGravity(Gravity.CENTER); }
                }
            }

            // Any earlier timer is cancelled so that only one auto-close is pending.
            if (slackerDialogTimer != null) { 
                slackerDialogTimer.cancel();
                slackerDialogTimer.purge(); 
            }

            slackerDialogTimer = new Timer();

            // close the dialog automatically after five seconds
            slackerDialogTimer.schedule (

                    new TimerTask() {
                        public void run() {
                        	// This runs on the Timer thread, not the UI thread. The isShowing
                        	// check skips the close if the OK button already cleared the field.
                        	synchronized (SlacherDialogActivity.class) {
                        	if (slackerSkipDialog != null && slackerSkipDialog.isShowing()) {
                                slackerSkipDialog.cancel();
                                slackerSkipDialog = null;
                                finish();
                            }
                        	}
                        }
                    }, 5000);
        }
    }
}
