/*
 * Shows a horizontal progress dialog while a download runs, driven by DownloadListener callbacks.
 * The activity registers with the proxy singleton in onResume and unregisters in onPause, so
 * progress arrives only while it is in the foreground. The dialog starts indeterminate at zero,
 * switches to a real bar on the first progress report, and is dismissed on completion, failure or
 * destroy.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tallatix.android.app.R;
import com.tallatix.android.bp.genericHandler.AhaSWMProxy;
import com.tallatix.android.bp.service.AhaProxyDao;
import com.tallatix.android.bp.service.DownloadListener;
import com.tallatix.java.sdk.log.ALog;

public class DownloadProgressActivity extends Activity implements DownloadListener {

    /**
     * Read from the "downloadUrl" extra; it stays null when the intent has no extras and is only
     * logged here.
     */
    String mDownloadURL;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);
        // getExtras() returns null when the intent carries no extras, hence the check.
        Bundle getIntent = getIntent().getExtras();
        if (null != getIntent) {
            mDownloadURL = getIntent.getString("downloadUrl");
            ALog.i("DownloadProgressActivity", "request id is::" + mDownloadURL);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading HU File");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The click listeners for both buttons only write a log entry.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Hide",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ALog.i("DownloadProgressActivity", "Hide clicked");
                    }
                });
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ALog.i("DownloadProgressActivity", "Cancel Clicked");
            }
        });
        // Indeterminate until downloadProgress reports the first value.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with the unregister in onPause, so the proxy never holds this activity while it
        // is paused.
        AhaSWMProxy.getInstance().registerDownloadListener(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        AhaSWMProxy.getInstance().unRegisterDownloadListener(this);
    }

    @Override
    protected void onDestroy() {

        // Dismissed here so the dialog is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void downloadStarted(AhaProxyDao aha) {

    }

    @Override
    public void downloadStopped(AhaProxyDao aha) {

    }

    @Override
    public void downloadCompleted(AhaProxyDao aha) {

        // The dialog is dismissed but the activity itself stays open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void downloadFailed(AhaProxyDao aha, Throwable failException) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void downloadProgress(int progress) {

        ALog.i("DownloadProgressActivity", "Progress is::" + progress);
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(progress);
        }

    }

    @Override
    public void unBindService() {

    }
}
