/*
 * Shows a connection guide with two alternative panels and swaps them as driver-distraction
 * updates arrive. While the vehicle is running, the safety panel replaces the guide panel;
 * otherwise the guide panel is shown. The choice reads the global
 * AhaApplication.isVehicleInRunningMode flag, not the message. Each swap is posted with
 * runOnUiThread, so view changes happen on the UI thread whichever thread delivers the update.
 * Listening is limited to the resumed period by pairing addListener in onResume with
 * removeListener in onPause.
 */
package com.tallatix.android.app.activity.honda;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.AhaBaseToolBarActivity;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.log.ALog;

public class ConnectionGuideActivity extends AhaBaseToolBarActivity implements DriverDistractionNotifier.OnDriverDistractionStateChangeListener {

    private static final String TAG = ConnectionGuideActivity.class.getSimpleName();

    /**
     * Both fields stay null if the layout lacks those ids, which is why the update methods check
     * for null.
     */
    RelativeLayout mHondaLayout, mSafetyLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_guide);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        updateActionBarTitle(getString(R.string.text_actionbar_title_connection_guide));
        mHondaLayout = (RelativeLayout) findViewById(R.id.honda_layout);
        mSafetyLayout = (RelativeLayout) findViewById(R.id.safety_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ALog.i(TAG, "onResume called");
        DriverDistractionNotifier.Instance.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ALog.i(TAG, "onPause called");
        DriverDistractionNotifier.Instance.removeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ALog.i(TAG, "onBackPressed called");
        finish();
    }

    /**
     * Needs setSupportActionBar to have run first, as it does in onCreate; otherwise
     * getSupportActionBar has no bar to title.
     */
    private void updateActionBarTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setTitle(title);
            }
        });
    }

    @Override
    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        ALog.i(TAG, "onDriverDistractionUpdate called::" + message.getRunningReg() + "[" + AhaApplication.isVehicleInRunningMode + "]");

        if (AhaApplication.isVehicleInRunningMode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateSafetyMessage();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateNetworkMessage();
                }
            });
        }
    }

    /**
     * Each panel changes only when it is in the opposite state, so repeated updates with the same
     * running state leave the views untouched. A panel left INVISIBLE is never changed.
     */
    private void UpdateSafetyMessage() {
        ALog.i(TAG, "UpdateSafetyMessage called");
        if (mHondaLayout != null && mHondaLayout.getVisibility() == View.VISIBLE) {
            mHondaLayout.setVisibility(View.GONE);
        }

        if (mSafetyLayout != null && mSafetyLayout.getVisibility() == View.GONE) {
            mSafetyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of UpdateSafetyMessage: hides the safety panel and restores the guide panel under the
     * same state checks.
     */
    private void UpdateNetworkMessage() {
        ALog.i(TAG, "UpdateNetworkMessage called");
        if (mSafetyLayout != null && mSafetyLayout.getVisibility() == View.VISIBLE) {
            mSafetyLayout.setVisibility(View.GONE);
        }
        if (mHondaLayout != null && mHondaLayout.getVisibility() == View.GONE) {
            mHondaLayout.setVisibility(View.VISIBLE);
        }
    }
}
