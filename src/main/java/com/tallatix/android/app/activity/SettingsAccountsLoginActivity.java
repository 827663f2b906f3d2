/*
 * Shows a sign-in form for one linked account service and, when the service allows it, a route to
 * its sign-up screen. onCreate reads the service name, texts, URLs and sign-up parameters from the
 * launching Intent and fills the views; onResume rebuilds the toolbar path. onClick checks the
 * typed credentials, sends them through AccountManagerImpl.Instance.authenticateService, and
 * handles the reply on the UI thread. A successful sign-in, or a registration screen that returns
 * RESULT_OK for request code 111, ends this screen with RESULT_OK for its caller.
 */
package com.tallatix.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.AccountCredentialsResult;
import com.tallatix.java.sdk.AccountOAuth2Result;
import com.tallatix.java.sdk.AccountPinAuthResult;
import com.tallatix.java.sdk.ICallBackAuthenticateService;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.impl.AccountManagerImpl;
import com.tallatix.java.sdk.impl.SignUpInfoImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsAccountsLoginActivity extends AhaBaseToolBarActivity implements IConstants, View.OnClickListener {

	private static final String TAG = "SettingsAccountsLoginActivity";
	/**
	 * Its hint changes only when the sign-up parameters include a "userName" key.
	 */
	EditText accountsUserName;
	EditText accountsPassword;
	AccountServiceName mAccountServiceName;
	Button mSignInButton;
	Button mSignUpButton;
	private TextView mTosTextView;
	LinearLayout linearLayout;
	/**
	 * title, description, imageURL, accountURL and mTermsOfServiceURL come from Intent extras and
	 * are sent on unchanged when the sign-up screen opens.
	 */
	String title = null;
	String description = null;
	String imageURL = null;
	String accountURL = null;
	String mTermsOfServiceURL = null;
	private ImageFetcher mImageFetcher;
	private TextView mTitleTextView;
	private TextView mDescriptionTextView;
	private ImageView accountsImageView;
	/**
	 * Chooses which breadcrumb path the toolbar shows.
	 */
	private boolean isAccountFromSettings;
	private boolean mHasUserName;
	/**
	 * Shows the sign-up button and is checked again before the registration screen is launched.
	 */
	private boolean mIsSignupsupported;
	/**
	 * Replaced in onCreate by the Intent extra, so it can become null; each element is cast to
	 * SignUpInfoImpl.
	 */
	private List mSignUpParamsList = new ArrayList();
	private TextView needAccountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts_sign_in);
		ALog.i(TAG, "onCreate");

		// Slide-in entry animation; onPause sets the reverse pair for leaving.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

		final Intent intent = getIntent();
		mAccountServiceName = (AccountServiceName) intent.getSerializableExtra("com.tallatix.android.app.accountsServiceName");
		title = intent.getStringExtra("com.tallatix.android.app.loginAccountTitle");
		description = intent.getStringExtra("com.tallatix.android.app.loginAccountDescription");
		imageURL = intent.getStringExtra("com.tallatix.android.app.loginAccountImageURL");
		accountURL = intent.getStringExtra("com.tallatix.android.app.loginAccountURL");
		isAccountFromSettings = intent.getBooleanExtra("com.tallatix.android.app.isAccountFromSettings", false);
		mTermsOfServiceURL = intent.getStringExtra("com.tallatix.android.app.termsOfServiceURL");
		mIsSignupsupported = intent.getBooleanExtra("com.tallatix.android.app.isSignUpSupported", false);

		mSignUpParamsList = (ArrayList) intent.getSerializableExtra("com.tallatix.android.app.signUpKeyParamValues");

		// Sets mHasUserName if any parameter key equals "userName" ignoring case, so "USERNAME"
		// also matches; a null or empty list leaves it false.
		if (mSignUpParamsList != null && mSignUpParamsList.size() > 0) {
			for (int j = 0; j < mSignUpParamsList.size(); j++) {

				if (((SignUpInfoImpl) mSignUpParamsList.get(j)).getParamKeyName().equalsIgnoreCase("userName"))
				{
					mHasUserName = true;
				}
			}
		}

		mTosTextView = findViewById(R.id.TOS_Reg_TextView);

		mTitleTextView = findViewById(R.id.unAssociatedAccountTitle);
		mDescriptionTextView = findViewById(R.id.unAssociatedAccount_description);
		accountsImageView =  findViewById(R.id.unAssociatedAccountImage);
		accountsUserName =  findViewById(R.id.accountsUserId);
		accountsUserName.setSingleLine();
		if (mHasUserName) {
			accountsUserName.setHint(getString(R.string.hint_account_user_id));
		}

		accountsPassword = (EditText) findViewById(R.id.accountsPassword);
		mSignInButton = (Button) findViewById(R.id.accountsLoginSubmit);
		linearLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mSignInButton.setOnClickListener(this);

		// The sign-up views are looked up only here, so mSignUpButton stays null when sign-up is
		// not supported, and onClick checks for that null.
		if (mIsSignupsupported) {

			mSignUpButton = (Button) findViewById(R.id.accountsLoginSignUp);
			mSignUpButton.setVisibility(View.VISIBLE);
			mSignUpButton.setOnClickListener(this);

			// Need Account text
			String needAccountStrFormat = getString(R.string.text_need_account, title);
			needAccountText = (TextView) findViewById(R.id.needAccountText);
			needAccountText.setText(needAccountStrFormat);
		}

		initializeImageFetcher();
		String tos = ApiUtil.getTermsOfServiceUrl();
		if (tos != null) {
			if (tos.contains("http://")) {
				tos = tos.replace("http://", "ahacreateaccounthttp://");
			} else if (tos.contains("https://")) {
				tos = tos.replace("https://", "ahacreateaccounthttps://");
			}
		}
		String tosPolicy = ApiUtil.getPrivacyPolicyUrl();
		if (tosPolicy != null) {
			if (tosPolicy.contains("http://")) {
				tosPolicy = tosPolicy.replace("http://", "ahacreateaccounthttp://");
			} else if (tosPolicy.contains("https://")) {
				tosPolicy = tosPolicy.replace("https://", "ahacreateaccounthttps://");
			}
		}
		// Fills the placeholders in the terms text, using an empty string when a URL is missing;
		// LinkMovementMethod makes the resulting links tappable.
		String terms = getString(R.string.terms_and_privacy_policy).replace("TERMS_OF_SERVICE_URL", tos != null ? tos : "");
		terms = terms.replace("PRIVACY_POLICY_URL", tosPolicy != null ? tosPolicy : "");
		mTosTextView.setText(StringUtils.getNoUnderlineSpannableString(terms));
		mTosTextView.setMovementMethod(LinkMovementMethod.getInstance());

		mTitleTextView.setText(title);
		mDescriptionTextView.setText(description);
		Picasso.get().load(String.valueOf(imageURL)).placeholder(R.drawable.aha_tile_300).into(accountsImageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.i(TAG, "onResume");
		setAhaToolbar();

		// Only warns when the network is down; the screen still works and the sign-in press checks
		// the network again.
		if (!NetworkUtils.isNetworkAvailable()) {
			Alerts.showNetworkLostSnackBar(this, this.linearLayout);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALog.i(TAG, "onActivityResult::" + requestCode);
		// 111 is the request code used when the registration screen is started; a successful
		// sign-up there also closes this screen as a success.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void setAhaToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		ImageView navIcon = (ImageView) toolbar.findViewById(R.id.toolbar_nav_icon);
		if (toolbar != null) {
			String toolbarText = "";
			if (isAccountFromSettings) {
				// From settings the path reads "Settings / Accounts / <title>", otherwise "Connect
				// a new service / <title>".
				toolbarText = getString(R.string.settings) + " / " + getString(R.string.accounts) + " / " + title;
			} else {
				toolbarText = getString(R.string.connect_a_new_service) + " / " + title;     //Connect a new Service
			}

			// Modify the color of the string
			SpannableString hilightText = new SpannableString(toolbarText);
			// The whole text is coloured orange first, then everything before the last " / " is
			// coloured grey, so only the final " / <title>" stays orange; for "Connect a new
			// service / Radio" that is " / Radio".
			hilightText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)), 0, hilightText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Modify the color of the string
			hilightText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite)),
					0, toolbarText.lastIndexOf(" / "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setSupportActionBar(toolbar);
			toolbar.setTitle("");
			toolbarTitle.setText(hilightText);
			navIcon.setVisibility(View.VISIBLE);
			navIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void initializeImageFetcher() {
		if (mImageFetcher == null) {
			// Needs the application object to implement IImageCacheManager, or the cast throws;
			// the fetcher is created once and shares the app-wide cache.
			IImageCacheManager ahaApp = (IImageCacheManager) this.getApplicationContext();
			final ImageCache imageCache = ahaApp.getImageCache();

			mImageFetcher = new ImageFetcher(this);
			mImageFetcher.setImageCache(imageCache);
			mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

		}
	}

	@Override
	public void onClick(View view) {

		// - sign in
		if (view.equals(mSignInButton)) {

			// Both fields are trimmed, so input made only of spaces counts as empty.
			String userName = accountsUserName.getText().toString().trim();
			String pwd = accountsPassword.getText().toString().trim();

			if (NetworkUtils.isNetworkAvailable()) {

				// - check for validation
				if (userName.isEmpty() && pwd.isEmpty()) {
					showInvalidInfoDialog(getString(R.string.Please_type_username_or_email_id_and_password));
				} else if (userName.isEmpty()) {
					showInvalidInfoDialog(getString(R.string.Please_type_username_or_email_id));
				} else if (pwd.isEmpty()) {
					showInvalidInfoDialog(getString(R.string.Please_enter_password));
				} else {

					if (mSignInButton != null) {
						// Disabled so repeated presses cannot send duplicate requests; each reply
						// path below enables it again, except success, which finishes the screen.
						mSignInButton.setEnabled(false);
					}
					ALog.i(TAG, "Request to server");

					Map<String, String> params = new HashMap<>();
					params.put("userName", userName);
					params.put("password", pwd);

					// - authenticate with credentials
					AccountManagerImpl.Instance.authenticateService(mAccountServiceName, AccountAuthType.CREDENTIALS, params,
							new ICallBackAuthenticateService() {
								@Override
								public void onResponse(final AccountCredentialsResult accountAuthResult) {
									// runOnUiThread lets the reply update views and open dialogs
									// on whatever thread the callback arrives.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (accountAuthResult.isSuccess()) {
												String message = getString(R.string.success_login_into, title);
												Toast toast = Toast.makeText(SettingsAccountsLoginActivity.this, message, Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
												// RESULT_OK tells the caller the account is now
												// linked.
												setResult(RESULT_OK);
												finish();
											} else {
												if (mSignInButton != null) {
													mSignInButton.setEnabled(true);
												}
												showInvalidInfoDialogNoTitle(accountAuthResult.getMessage());
											}
										}
									});
								}

								@Override
								public void onErrorResponse(final String error) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mSignInButton != null) {
												mSignInButton.setEnabled(true);
											}
											showInvalidInfoDialogNoTitle(error);
										}
									});
								}

								@Override
								public void onResponse(AccountOAuth2Result oAuth2Result) {
									// Do nothing
								}

								@Override
								public void onResponse(boolean isSuccess, String postVal) {
									// Do nothing
								}

								@Override
								public void onResponse(AccountPinAuthResult pinAuthResult) {
									// Do nothing
								}
							});
				}
			} else {
				// - prompt no network
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsAccountsLoginActivity.this);
				builder.setTitle(getString(R.string.no_network));
				builder.setMessage(getString(R.string.app_requires_internet));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
		} else if (mSignUpButton != null && view.equals(mSignUpButton)) {    //- sign-up

			// When sign-up is supported, all of the login context, including the sign-up parameter
			// list, is passed to the registration screen, whose result comes back to
			// onActivityResult.
			if (mIsSignupsupported) {
				Intent intent = new Intent(SettingsAccountsLoginActivity.this, SettingsAccountsRegistrationActivity.class);
				intent.putExtra("com.tallatix.android.app.loginAccountTitle", title);
				intent.putExtra("com.tallatix.android.app.loginAccountDescription", description);
				intent.putExtra("com.tallatix.android.app.loginAccountImageURL", imageURL);
				intent.putExtra("com.tallatix.android.app.loginAccountURL", accountURL);
				intent.putExtra("com.tallatix.android.app.isAccountFromSettings", isAccountFromSettings);
				intent.putExtra("com.tallatix.android.app.accountsServiceName", mAccountServiceName);
				intent.putExtra("com.tallatix.android.app.termsOfServiceURL", mTermsOfServiceURL);
				intent.putExtra("com.tallatix.android.app.signUpKeyParamValues", (Serializable) mSignUpParamsList);

				startActivityForResult(intent, 111);
			} else {
				Toast toast = Toast.makeText(SettingsAccountsLoginActivity.this, getString(R.string.not_supported), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Used for local validation messages, with the "oops" title; the user must dismiss it with OK.
	 */
	private void showInvalidInfoDialog(String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.oops));
		builder.setMessage(errorMsg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();

	}

	/**
	 * Used for server-side failure messages, which are shown without a title.
	 */
	private void showInvalidInfoDialogNoTitle(String errorMsg) {
		// A reply may arrive after the user has left the screen; a finished screen shows no dialog.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(errorMsg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
