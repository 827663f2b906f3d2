/*
 * Hosts a web page inside a fragment under a custom toolbar, and closes itself when vehicle-mode
 * settings report that GPS is off or the vehicle is moving. Subclasses call setWebViewFragment to
 * load a URL and setHeaderText to title it. They route back presses through handleBackKeyPressed,
 * which walks the page history before finishing. Listener registration with
 * DriverDistractionNotifier is paired between onResume and onPause under the same mode checks, so
 * updates arrive only while the screen is in the foreground. A MediaPlayer is created on resume if
 * none exists, and released on destroy or when back navigation stops it mid-play.
 */
package com.tallatix.android.app.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.fragment.StationGridFragment;
import com.tallatix.android.fragment.WebViewFragment;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;

public class WebViewActivity extends AhaBaseToolBarActivity implements IConstants,
        DriverDistractionNotifier.OnDriverDistractionStateChangeListener, DriverDistractionNotifier.OnVehicleStartStopStateChangeListener {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Set only by setWebViewFragment; handleBackKeyPressed dereferences it, so a page must be
     * loaded before back handling runs.
     */
    protected WebViewFragment mWebViewFragment;

    /**
     * Nulled after every release so that onResume builds a fresh player rather than reusing a
     * released one.
     */
    private MediaPlayer mPlayer = null;
    Toolbar mToolbar;
    private TextView mToolBarTextView;
    /**
     * Root view found in initViews, used as the anchor for the network-lost snackbar shown on
     * resume.
     */
    RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ALog.i(TAG, "onPause Called...");
        // Removal mirrors the registration in onResume under the same mode checks, so no callback
        // reaches a paused activity.
        if (UserSettings.isHondaEUModeEnabled()) {
            DriverDistractionNotifier.Instance.removeListener(this);
        }
        // With automation on, this screen does not survive being paused.
        if (AppGlobals.isAutomateEnabled) {
            finish();
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnPause - VehicleStartStopListener UnRegistered");
            DriverDistractionNotifier.Instance.removeVehicleStartStopListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling after release keeps onResume and handleBackKeyPressed from touching a released
        // instance.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ALog.i(TAG, "OnResume Called...");

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        if (UserSettings.isHondaEUModeEnabled()) {
            DriverDistractionNotifier.Instance.addListener(this);
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnResume - VehicleStartStopListener Registered");
            // When the vehicle is already running, a synthetic message with running flag 1 is
            // handled before registering. The activity then navigates up at once instead of
            // waiting for the next notification.
            if (AhaApplication.isVehicleInRunningMode) {
                DriverDistractionNotifier.DriverDistractionMessage message = new DriverDistractionNotifier.DriverDistractionMessage();
                message.setRunningReg((AhaApplication.isVehicleInRunningMode) ? 1 : 0);
                onVehicleStartStopUpdate(message);
            }

            DriverDistractionNotifier.Instance.addVehicleStartStopListener(this);
        }
        // With vehicle mode on and GPS off, the screen closes on every resume, and a toast gives
        // the reason.
        if (UserSettings.isHondaModeEnabled() && !LocationUtils.isGPSEnabled()) {/// GPS Lockout check
            ALog.d(TAG, "GPS is disabled.");
            finish();
            Alerts.showToastAlert(getString(R.string.gps_lockout_message));
        }

        // Sets this static flag on StationGridFragment each time this screen resumes.
        StationGridFragment.setAssociateAccountsStartedFromSettings(true);
        if(!NetworkUtils.isNetworkAvailable()){
            Alerts.showNetworkLostSnackBar(this,relativeLayout);
        }
    }

    /**
     * Must run after super.onCreate; the inflated layout is what relativeLayout and the toolbar
     * lookups depend on.
     */
    private void initViews() {
        setContentView(R.layout.activity_webview);
        relativeLayout = (RelativeLayout) findViewById(R.id.main_layout);
        setAhaToolBar();
    }

    /**
     * Title text goes in a separate TextView rather than the Toolbar title. The nav icon is made
     * visible and routed to onBackPressed, so any back handling a subclass adds also applies to
     * the arrow.
     */
    private void setAhaToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = mToolbar.findViewById(R.id.toolbar_title);

        ImageView navigationIcon = mToolbar.findViewById(R.id.toolbar_nav_icon);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.ic_left_arrow_orange);

        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces whatever fragment is in the container with a new WebViewFragment for the URL.
     * Because commit only schedules the transaction, the fragment's WebView may not exist
     * immediately after this returns.
     */
    protected void setWebViewFragment(String initialUrl) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        mWebViewFragment = WebViewFragment.newInstance(initialUrl);
        fragmentTransaction.replace(R.id.webview_container, mWebViewFragment);
        fragmentTransaction.commit();
    }

    /**
     * The Toolbar's own title is cleared so only the custom TextView shows. A title containing one
     * of three lowercase service keywords is replaced by a fixed display name, tested in order and
     * case-sensitively; for example, "mix - 8tracks radio" shows "8tracks". Any other title is
     * shown unchanged, and title must not be null.
     */
    protected void setHeaderText(String title) {
        mToolbar.setTitle("");
        if (title.contains("deezer")) {
            mToolBarTextView.setText("Deezer");
        } else if (title.contains("slacker")) {
            mToolBarTextView.setText("Slacker");
        } else if (title.contains("8tracks")) {
            mToolBarTextView.setText("8tracks");
        } else {
            mToolBarTextView.setText(title);
        }
    }

    protected void setHeaderTextAsSpannableString(SpannableString spannableString) {
        mToolbar.setTitle("");
        mToolBarTextView.setText(spannableString);
    }

    /**
     * Goes back inside the page when it has history and its title is not "Weather Settings"
     * (ignoring case). Otherwise it clears history and form data and finishes, setting resultCode
     * first only when asked. A null title always takes the finish path.
     */
    protected void handleBackKeyPressed(boolean fromOnBackPressedWithResult, int resultCode) {
        WebView webView = mWebViewFragment.getWebview();
        final String title = webView.getTitle();

        if (webView.canGoBack() && title != null && !title.equalsIgnoreCase("Weather Settings")) {
            // Playing audio is stopped and released before going back; the nulled field makes
            // onResume create a new player.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.goBack();

        } else {
            webView.clearHistory();
            webView.clearFormData();
            if (fromOnBackPressedWithResult) {
                setResult(resultCode);
            }
            finish();
        }

    }

    /**
     * For subclasses whose caller expects a result code when the page is finally closed.
     */
    protected void handleBackKeyPressedWithResult(int resultCode) {
        handleBackKeyPressed(true, resultCode);
    }

    /**
     * No result is set; the 0 is ignored because the flag is false.
     */
    protected void handleBackKeyPressed() {
        handleBackKeyPressed(false, 0);
    }

    /**
     * Acts only in EU mode, checking in order. GPS off closes the screen with the GPS toast.
     * Otherwise, in global mode, a running flag of 1 closes it with the speed toast. Otherwise a
     * reported speed above the threshold closes it, for example 2 m/s (7.2 km/h) locks out while 1
     * m/s does not.
     */
    @Override
    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        ALog.i(TAG, "onDriverDistractionUpdate - Location - " + message.getLocation() + " RunningReg - " + message.getRunningReg());
        if (UserSettings.isHondaEUModeEnabled() && message != null) {
            if (!LocationUtils.isGPSEnabled()) {/// GPS Lockout check
                ALog.d(TAG, "GPS is disabled.");
                finish();
                Alerts.showToastAlert(getString(R.string.gps_lockout_message));

            } else if(UserSettings.isHondaGlobalModeEnabled()){
                if(message.getRunningReg() == 1){
                    finish();
                    Alerts.showToastAlert(getString(R.string.speed_lockout_message));

                }

            } else if (message.getLocation() != null) {/// Speed Lockout check
                ALog.d(TAG, message.getLocation().toString());
                // 1.3888888 m/s is 5 km/h
                if (!LocationUtils.isGPSEnabled() || message.getLocation().getSpeed() > 1.3888888F) {/// GPS & Speed Lockout check
                    finish();
                    Alerts.showToastAlert(getString(R.string.speed_lockout_message));
                }
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * In global mode, a running flag of 1 sends the user up to this activity's declared parent, so
     * a parent must be declared. When up navigation needs a new task, the parent stack is rebuilt
     * and started. Otherwise the existing parent is brought back.
     */
    @Override
    public void onVehicleStartStopUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        ALog.i(TAG, "onVehicleStartStopUpdate Called...message - " + message);
        if (UserSettings.isHondaGlobalModeEnabled() && message.getRunningReg() == 1) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            ALog.i(TAG, "Vehicle is Running - onVehicleStartStopUpdate - intent - " + upIntent.toString());
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                ALog.i(TAG, "onVehicleStartStopUpdate - Creating Task");
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                                // Navigate up to the closest parent
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                ALog.i(TAG, "onVehicleStartStopUpdate - Navigating to Previous");
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }
}
