/*
 * Shows the signed-in user's account page, with the user name, a profile picture placeholder,
 * three settings rows and a logout button. onCreate builds the views once through initViews, and
 * onResume sets up the toolbar each time the screen returns. Every press goes to onClick, which
 * checks the network first. The logout button opens a guest or a regular logout dialog, depending
 * on UserSettings.
 */
package com.tallatix.android.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

public class SettingsManageMyAccountActivity extends AhaBaseToolBarActivity implements View.OnClickListener {

	private static final String TAG = "SettingsManageMyAccountActivity";
	/**
	 * Roboto Light, loaded once in initViews and applied to the three row labels.
	 */
	private Typeface mLightTypeface;
	private TextView mUserNameText;
	private RelativeLayout mChangePersonalInfo;
	private RelativeLayout mChangeEmail;
	private RelativeLayout mChangePassword;
	private Button mLogout;
	private ImageView mProfilePicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_my_account);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
		initViews();

	}

	/**
	 * Builds the breadcrumb title and a back arrow that acts like the system back key.
	 */
	private void setAhaToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

		if (mToolbar != null) {
			SpannableString hilightText = new SpannableString("Settings / Account / Manage My Account");    //manage my account page
			// Length minus 19 colours the first 19 characters grey; the text is 38 characters
			// long, so "Settings / Account " turns grey and "/ Manage My Account" keeps the
			// default colour. Changing the text means changing this number too.
			hilightText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, hilightText.length() - 19 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setSupportActionBar(mToolbar);
			mToolbar.setTitle("");
			toolbarTitle.setText(hilightText);

			mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so the toolbar is set up again each time the screen comes back.
		this.setAhaToolbar();

	}

	private void initViews() {

		ALog.i(TAG, "initView called");

		mProfilePicture = (ImageView) findViewById(R.id.profilePicure);
		mProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.aha_tile_300));

		mLogout = (Button) findViewById(R.id.account_logout);

		// Set user name
		mUserNameText = (TextView) findViewById(R.id.userNameText);
		// The name is read once, when the views are built, and is not refreshed on resume.
		mUserNameText.setText(UserSettings.getUserName());

		mChangePersonalInfo = (RelativeLayout) findViewById(R.id.change_personal_info_layout);
		mChangeEmail = (RelativeLayout) findViewById(R.id.change_email_address_layout);
		mChangePassword = (RelativeLayout) findViewById(R.id.change_password_layout);

		mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());

		TextView changePersonalInfoText = (TextView) mChangePersonalInfo.findViewById(R.id.change_personal_info_text);
		changePersonalInfoText.setTypeface(mLightTypeface);

		TextView changeEmailText = (TextView) mChangeEmail.findViewById(R.id.change_email_addres_text);
		changeEmailText.setTypeface(mLightTypeface);

		TextView changePasswordText = (TextView) mChangePassword.findViewById(R.id.change_password_text);
		changePasswordText.setTypeface(mLightTypeface);

		// This activity handles clicks for all four views, and onClick tells them apart by view
		// id.
		mLogout.setOnClickListener(this);
		mChangePersonalInfo.setOnClickListener(this);
		mChangeEmail.setOnClickListener(this);
		mChangePassword.setOnClickListener(this);

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the entry animation from onCreate so the screen slides out the opposite way.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar's home button goes back, the same as the toolbar's navigation icon.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.account_logout:

				// Logging out needs a network connection; offline, the network-lost message is
				// shown and no dialog opens.
				if (NetworkUtils.isNetworkAvailable()) {

					// Guest users get their own logout dialog.
					if (UserSettings.isGuestModeEnabled()) {
						Alerts.showGuestLogOutAlertDialog(SettingsManageMyAccountActivity.this);
					} else {
						Alerts.showLogOutAlertDialog(SettingsManageMyAccountActivity.this);
					}

				} else {
					Alerts.displayNetworkLostMessage(SettingsManageMyAccountActivity.this);
				}
				break;

			case R.id.change_personal_info_layout:
				// Each of the three settings rows only reacts here when the network is down, by
				// showing the network-lost message.
				if (!NetworkUtils.isNetworkAvailable()) {
					Alerts.displayNetworkLostMessage(SettingsManageMyAccountActivity.this);
				}
				break;

			case R.id.change_email_address_layout:
				if (!NetworkUtils.isNetworkAvailable()) {
					Alerts.displayNetworkLostMessage(SettingsManageMyAccountActivity.this);
				}
				break;

			case R.id.change_password_layout:
				if (!NetworkUtils.isNetworkAvailable()) {
					Alerts.displayNetworkLostMessage(SettingsManageMyAccountActivity.this);
				}
				break;

			default:
				break;
		}

	}
}
