/*
 * Collects a username and password for an account-manager sign-in and returns the outcome to
 * whoever launched this authenticator screen. onCreate reads the account name, token type and
 * confirm flag from the launching intent. handleLogin is a click handler: it stores the
 * credentials, shows the progress dialog and starts the background check, whose result comes back
 * through a result receiver built in onResume. onAuthenticationResult then finishes with a
 * confirm-credentials result, finishes with a new-account result, or shows a failure prompt so the
 * user can try again. The last account name entered is saved to default shared preferences when
 * the activity is destroyed.
 */
package com.tallatix.android.app.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tallatix.android.accounts.AccountAuthenticator;
import com.tallatix.android.accounts.AccountUtil;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.util.CancelableResultReceiver;
import com.tallatix.java.sdk.log.ALog;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private static final boolean DEBUG_LOGGING_ON = true;
    private static final String TAG = "AuthenticatorActivity";
    /**
     * Key under which savePreferences keeps the last non-empty account name in the default shared
     * preferences.
     */
    public static final String PREFERENCE_NAME_DefaultAccountName = "DefaultAccountName";
    public final static String KEY_AUTHTOKEN_TYPE = "authTokenType";
    /**
     * When this intent extra is true, a successful check finishes through finishConfirmCredentials
     * instead of finishLogin.
     */
    public final static String KEY_CONFIRM_CREDENTIALS = "confirmCredentials";
    private static void log(String message) {
        if (DEBUG_LOGGING_ON) ALog.d(TAG, message);
    }
    private AccountManager mAccountManager;
    private String mAccountName;
    private String mAuthTokenType;
    /**
     * If set we are just checking that the user knows their credentials.
     */
    private Boolean mConfirmCredentials = false;
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private String mAuthtoken;
    /**
     * For saving whether to request a new account.
     */
    private boolean mRequestNewAccount = false;
    /**
     * Password from the last handleLogin, which both finish methods store on the account. It stays
     * null until the first login attempt, and getLoginPrompt treats that null as a missing
     * password.
     */
    private String mPassword;
    private TextView mLoginPrompt;
    private String mCONST_AhaAccountType;
    private String mCONST_AhaAuthTokenType;
    /**
     * Thread returned by the async check. The progress dialog's cancel listener interrupts it and
     * finishes the activity, but does nothing if no login has been started yet.
     */
    private Thread mAuthThread;
    private CancelableResultReceiver mAuthenticateResultReceiver;
    private AccountAuthenticator mAccountAuthenticator;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_authenticate);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        mCONST_AhaAccountType = getString(R.string.accountType);
        mCONST_AhaAuthTokenType = getString(R.string.authTokenType);
        mAccountManager = AccountManager.get(this);
        mLoginPrompt = (TextView) findViewById(R.id.loginPromptText);
        mUsernameEdit = (EditText) findViewById(R.id.userNameEdit);
        mPasswordEdit = (EditText) findViewById(R.id.passwordEdit);
        final Intent intent = getIntent();
        mAccountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        mAuthTokenType = intent.getStringExtra(KEY_AUTHTOKEN_TYPE);
        mConfirmCredentials = intent.getBooleanExtra(KEY_CONFIRM_CREDENTIALS, false);
        // An empty or missing name puts the screen in new-account mode, which later picks the
        // failure text asking for both fields. A supplied name is filled in and focus moves to the
        // password field.
        if (TextUtils.isEmpty(mAccountName)) {
            // We were not provided with the name of the account to
            // confirm - ask the user to supply an account
            mRequestNewAccount = true;
        } else {
            // We were provided with the name. Fill in and focus on
            // the password edittext field
            mRequestNewAccount = false;
            mUsernameEdit.setText(mAccountName);
            mPasswordEdit.requestFocus();
        }
        // mPassword is still null at this point, so a supplied name gives the password-missing
        // prompt and no name gives the new-account prompt.
        mLoginPrompt.setText(getLoginPrompt());
        mAccountAuthenticator = new AccountAuthenticator((AhaApplication) getApplication());
    }
    @Override
    protected void onStart() {
        super.onStart();
        ((AhaApplication) getApplication()).incrementActivityCount();
    }
    @Override
    protected void onStop() {
        super.onStop();
        ((AhaApplication) getApplication()).decrementActivityCount();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is built on the first resume and marked alive again on later resumes, so a
        // thread started before a pause still reports to a live receiver.
        if (mAuthenticateResultReceiver == null) {
            mAuthenticateResultReceiver = new CancelableResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // result code 0 means the authentication succeeded
                    onAuthenticationResult(resultCode == 0);
                }
            };
        } else {
            mAuthenticateResultReceiver.setIsAlive(true);
        }
    }
    @Override
    protected void onPause() {
        // onResume always runs before onPause, so the receiver built there is non-null here. It is
        // marked not alive until the next resume.
        mAuthenticateResultReceiver.setIsAlive(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Saving before super.onDestroy keeps whatever name was last supplied or typed, even after
        // a failed attempt.
        savePreferences();
        super.onDestroy();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every managed dialog is this cancelable, indeterminate spinner,
        // which showProgress and hideProgress open and close under id 0.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.authenticatorActivityAuthenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mAuthThread != null) {
                    mAuthThread.interrupt();
                    finish();
                }
            }
        });
        return dialog;
    }
    /**
     * Starts our background thread to authenticate.
     */
    public void handleLogin(View view) {
        log("handleLogin");
        mAccountName = mUsernameEdit.getText().toString();
        mPassword = mPasswordEdit.getText().toString();
        // If either field is empty, no request is made and only the prompt is refreshed. For
        // example, a filled name with an empty password shows the password-missing text.
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mPassword)) {
            mLoginPrompt.setText(getLoginPrompt());
        } else {
            ((AhaApplication) getApplication()).setUserName(mAccountName);
            ((AhaApplication) getApplication()).setPassword(mPassword);
            showProgress();
            // The receiver passed here is created in onResume, so logging in depends on the
            // activity having resumed before the button is used.
            mAuthThread = mAccountAuthenticator.authenticateWithServerAsync(mAccountName, mPassword, mAuthenticateResultReceiver);
        }
    }
    /**
     * Called when the authentication process completes.
     *
     * @param result the confirmCredentials result.
     */
    protected void finishConfirmCredentials(boolean result) {
        log("finishConfirmCredentials");
        // Sets the entered password on the account of this app's account type. The boolean result
        // goes both to the account-manager response and into the activity result.
        final Account account = new Account(mAccountName, mCONST_AhaAccountType);
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Called when the authentication process completes.
     */
    protected void finishLogin() {
        log("finishLogin");
        // Creates the account if needed. The result always carries the name and type, and carries
        // an auth token only when the requested token type equals this app's configured token
        // type.
        AccountUtil.maybeCreateAccount(mAccountManager, mAccountName, mPassword);
        final Intent intent = new Intent();
        mAuthtoken = mPassword;
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mAccountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, mCONST_AhaAccountType);
        if ((mAuthTokenType != null) && mAuthTokenType.equals(mCONST_AhaAuthTokenType))
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Hides the progress UI for a lengthy operation.
     */
    protected void hideProgress() {
        dismissDialog(0);
    }
    public void onAuthenticationResult(final boolean result) {
        log("onAuthenticationResult result = " + result + " mConfirmCredentials = " + mConfirmCredentials + " mRequestNewAccount = " + mRequestNewAccount);
        // The progress dialog is dismissed before either branch, because each branch either
        // finishes the activity or waits for new input.
        hideProgress();
        if (result) {
            if (mConfirmCredentials) {
                finishConfirmCredentials(true);
            } else {
                finishLogin();
            }
        } else {
            // mRequestNewAccount is set only by whether onCreate received a name, so typing a name
            // later does not switch to the password-only failure text.
            if (mRequestNewAccount) {
                // username and password both need to be entered again
                mLoginPrompt.setText(getText(R.string.authenticatorActivityLoginFailBothText));
            } else {
                // Used when the account is already known but the
                // password doesn't work.
                mLoginPrompt.setText(getText(R.string.authenticatorActivityLoginFailPWOnlyText));
            }
        }
    }
    /**
     * Picks the prompt from the current fields. No name asks for a new account, a name without a
     * password asks for the password, and both present return null, which leaves the prompt text
     * empty.
     */
    private CharSequence getLoginPrompt() {
        String message = getString(R.string.app_name);
        if (TextUtils.isEmpty(mAccountName)) {
            return getText(R.string.authenticatorActivityNewAccountText);
        } else if (TextUtils.isEmpty(mPassword)) {
            return getText(R.string.authenticatorActivityLoginFailPWMissingText);
        } else {
            return null;
        }
    }
    /**
     * Shows the progress UI for a lengthy operation.
     */
    protected void showProgress() {
        showDialog(0);
    }
    private void savePreferences() {
        // Nothing is written for an empty name, so a previously saved default is kept. commit
        // writes synchronously.
        if (!TextUtils.isEmpty(mAccountName)) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(PREFERENCE_NAME_DefaultAccountName, mAccountName);
            editor.commit();
        }
    }
}
