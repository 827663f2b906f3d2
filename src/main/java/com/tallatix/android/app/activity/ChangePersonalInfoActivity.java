/*
 * Shows a vehicle settings screen under a toolbar whose breadcrumb title is partly grayed. It
 * hides the traffic, search and weather sections when a connection condition isn't met. onCreate
 * inflates the layout, plays the slide-in animation, sets up the toolbar and then checks which
 * sections to show. Both the toolbar arrow and the home menu item call onBackPressed, and onPause
 * plays the reverse slide.
 */
package com.tallatix.android.app.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.java.sdk.log.ALog;

public class ChangePersonalInfoActivity extends AhaBaseToolBarActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "ChangePersonalInfoActivity";
    RelativeLayout mTrafficRelativeLayout,mGoogleRelativeLayout,mWeatherRelativeLayout,mMultipleDownloadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_personal_info);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        setAhaToolbar();
        initViews();
    }

    private void initViews() {
        ALog.i(TAG, "initView called");
        mTrafficRelativeLayout = findViewById(R.id.Settings_PorscheTrafficServiceLayout);
        mGoogleRelativeLayout = findViewById(R.id.Settings_PorscheGooglePointSearchLayout);
        mWeatherRelativeLayout = findViewById(R.id.Settings_PorscheWeatherServiceLayout);
        // Sections are hidden only when the app service isn't running and the two user-settings
        // checks don't both return 1. While the service is running, all three sections stay
        // visible.
        if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
            if (UserSettings.isPorscheConnected() == 1 && UserSettings.isTrafficSupportedByHU() == 1) {
                ALog.i(TAG, "Porsche HU is Connected called at least one time. So Display Traffic Support Section");
            } else {
                ALog.i(TAG, "Porsche HU is never connected. So Display Connect Error message");
                enableConnectMessage();
            }
        }
    }

    private void setAhaToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            SpannableString titleSub = new SpannableString("Settings / Vehicle Settings");
            // Characters 0 to 9 cover "Settings " including its trailing space, so that crumb is
            // gray and "/ Vehicle Settings" keeps the default color.
            titleSub.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle("");
            mToolBarTitle.setText(titleSub);
            toolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void enableConnectMessage() {
        mTrafficRelativeLayout.setVisibility(View.GONE);
        mGoogleRelativeLayout.setVisibility(View.GONE);
        mWeatherRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause so that leaving the screen plays the mirror image of the
        // slide-in set in onCreate.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back and consumes the event by returning true. Every other item is passed to
        // the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

    }
}
