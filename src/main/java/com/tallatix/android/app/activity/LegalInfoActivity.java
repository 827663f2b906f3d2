/*
 * Shows a settings page with two rows, terms of use and privacy policy, each opening a URL from
 * ApiUtil through ActivityStarter. initViews sets the light Roboto font and the click listeners
 * once. onResume rebuilds the toolbar and shows a snackbar whenever the network is unavailable. A
 * tap while offline shows a snackbar with an action button instead of opening the page.
 */
package com.tallatix.android.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.NetworkUtils;

public class LegalInfoActivity extends AhaBaseToolBarActivity implements View.OnClickListener {

    private static final String TAG = "LegalInfoActivity";
    private Typeface mLightTypeface;
    private RelativeLayout mTermsOfUseLayout;
    private RelativeLayout mPrivacyPolicyLayout;
    LinearLayout linearLayout;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_info);
        overridePendingTransition(com.tallatix.android.app.R.anim.pull_in_from_right, com.tallatix.android.app.R.anim.push_out_to_left);
        initViews();
    }

    private void initViews() {

        ALog.i(TAG, "initView called");
        mTermsOfUseLayout = findViewById(com.tallatix.android.app.R.id.Settings_Terms_Of_Use_Layout);
        mPrivacyPolicyLayout = findViewById(com.tallatix.android.app.R.id.Settings_About_PrivacyPolicyLayout);
        linearLayout = findViewById(R.id.main_layout);
        // The typeface is loaded from the app assets and applied to both row labels.
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        TextView tosTextView = mTermsOfUseLayout.findViewById(com.tallatix.android.app.R.id.Settings_Terms_Of_Use_Text);
        tosTextView.setTypeface(mLightTypeface);
        TextView privacyPolicyTextView = mPrivacyPolicyLayout.findViewById(com.tallatix.android.app.R.id.Settings_AboutPrivacyPolicyText);
        privacyPolicyTextView.setTypeface(mLightTypeface);
        mTermsOfUseLayout.setOnClickListener(this);
        mPrivacyPolicyLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        // Checked on every resume, so returning to the screen while offline shows the snackbar
        // again.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, linearLayout);
        }
    }

    private void setAhaToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        TextView mToolBarTextView = mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The title joins two strings with " / ".
            String gridName = getString(R.string.settings) + " / " + getString(R.string.legal_info);
            Spannable wordtoSpan = new SpannableString(gridName);
            // Dims only the first part and the space after it. For example, if the first string
            // has 8 characters, lastIndexOf(" / ") is 8 and the span covers 0 to 9, leaving "/ "
            // and the second string undimmed.
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, gridName.lastIndexOf(" / ") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The toolbar's own title is cleared so only the custom TextView shows.
            mToolbar.setTitle("");
            mToolBarTextView.setText(wordtoSpan);
            mToolbar.setNavigationIcon(com.tallatix.android.app.R.drawable.ic_left_arrow_orange);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(com.tallatix.android.app.R.anim.pull_in_from_left, com.tallatix.android.app.R.anim.push_out_to_right);

    }

    /**
     * The home item acts the same as back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The two rows share this listener and are told apart by view id.
        int id = v.getId();
        if (id == com.tallatix.android.app.R.id.Settings_Terms_Of_Use_Layout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String tos = ApiUtil.getTermsOfServiceUrl();
                // An empty or null URL from ApiUtil means the tap does nothing.
                if (!TextUtils.isEmpty(tos)) {
                    // Both pages pass the same third argument, 3, to ActivityStarter.
                    ActivityStarter.startSettingsWebViewActivityWithTitle(LegalInfoActivity.this, tos, 3);
                }
            } else {
                // Offline taps get the snackbar variant with an action button, not the plain one
                // shown from onResume.
                Alerts.showNetworkLostSnackBarWithActionButton(this, linearLayout);
            }
        } else if (id == com.tallatix.android.app.R.id.Settings_About_PrivacyPolicyLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String privacyPolicyUrl = ApiUtil.getPrivacyPolicyUrl();
                if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                    ActivityStarter.startSettingsWebViewActivityWithTitle(LegalInfoActivity.this, privacyPolicyUrl, 3);
                }
            } else {
                Alerts.showNetworkLostSnackBarWithActionButton(this, linearLayout);
            }
        }
    }
}
