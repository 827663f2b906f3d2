/*
 * Runs a sign-in screen that takes an email address and a password, opens a server session with
 * them, and on success starts the app's first screen. If the launching intent carried an
 * AccountManager authenticator response, it also hands account details back through it.
 * performLogin checks the form and calls createSessionAsync, whose listeners lead to
 * onCreateSessionSuccessResponse or onCreateSessionErrorResponse, and the error path picks a
 * dialog from the first error code. Typed credentials are kept both in fields and in the
 * application object. finishLogin or finishConfirmCredentials fills the result bundle that the
 * overridden finish() delivers. While resumed, the screen follows driving and vehicle start/stop
 * updates and disables input when the vehicle is moving.
 */
package com.tallatix.android.app.activity.honda;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.android.accounts.AccountUtil;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseFragmentActivity;
import com.tallatix.android.app.activity.OnAppLaunchActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;
import com.flurry.android.FlurryAgent;

public class HondaLoginActivity extends AhaBaseFragmentActivity implements View.OnClickListener, DriverDistractionNotifier.OnDriverDistractionStateChangeListener, DriverDistractionNotifier.OnVehicleStartStopStateChangeListener {
    private static final String TAG = HondaLoginActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * What values for mHandler, posted from the verification-email callback to report whether the
     * resend worked.
     */
    private static final int SENDING_VERIFICATION_EMAIL_SUCCESS = 1;
    private static final int SENDING_VERIFICATION_EMAIL_FAILED = 2;

    /**
     * Writes to logcat only when DEBUG is true; with DEBUG false as set, every message passed here
     * is dropped.
     */
    private static void log(String message) {
        if (DEBUG)
            Log.i(TAG, message);
    }

    /**
     * Set in onCreate: true when neither the intent nor the saved settings supplied a user name.
     */
    private boolean mRequestNewAccount = false;
    /**
     * Read from the intent in onCreate; onAuthenticationResult uses it to choose between the
     * confirm-credentials finish and the normal login finish.
     */
    private Boolean mConfirmCredentials = false;
    private String mUserName;
    private String mPassword;
    /**
     * Intent extra keys and a preference name; onCreate reads the auth token type and confirm flag
     * from the launching intent under these keys.
     */
    public static final String KEY_AUTHTOKEN_TYPE = "authTokenType";
    public static final String PREFERENCE_NAME_DefaultAccountName = "DefaultAccountName";
    public static final String KEY_CONFIRM_CREDENTIALS = "confirmCredentials";
    private EditText mETxtEmailAddress;
    private EditText mETxtPassword;
    private TextView mTxtDriverToast;
    private TextView mTxtForgotPassword;
    private TextView mTxtCreateAnAccount;
    private TextView mTxtLoggingIntoAha;
    private RelativeLayout mRelativeLayoutInput;
    /**
     * Loaded from string resources in onCreate; the account type names the Account objects built
     * here, and the token type is compared with the requested mAuthTokenType.
     */
    private String mCONST_AhaAccountType;
    private String mCONST_AhaAuthTokenType;
    private String mAuthTokenType;
    private String mAuthtoken;
    private AccountManager mAccountManager;
    /**
     * An ARGB colour with full alpha, set on a field's text and hint to mark it as wrong;
     * restoreErrorIndicators puts the normal colours back.
     */
    private final int ERROR_COLOR_CODE = 0xFFAB2325;
    private Typeface mRobotoLightTypeface;
    private AhaApplication mApplication;
    /**
     * Holds the bundle that finish() passes to the authenticator response; if it is still null at
     * finish time, the caller is told the request was cancelled.
     */
    private Bundle mResultBundle = null;
    /**
     * Taken from the launching intent in onCreate and cleared in finish(), so a result is reported
     * at most once even when finish() runs twice.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

    /**
     * Only stores the bundle; nothing is sent until finish() runs.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    /**
     * Writes the name both here and to the application object, which is where onCreate restores
     * the email field from on the next launch.
     */
    private void setUserName(String name) {
        mUserName = name;
        mApplication.setUserName(name);
    }

    /**
     * Like setUserName, stores the password both here and in the application object so onCreate
     * can refill the password field later.
     */
    private void setPassword(String password) {
        mPassword = password;
        mApplication.setPassword(password);
    }

    /**
     * Must run before any other use of the view fields, because every view reference is looked up
     * here after setContentView; onCreate therefore calls it first.
     */
    private void initViews() {
        setContentView(R.layout.honda_activity_login);
        mRobotoLightTypeface = FontUtil.getRobotoLight(getAssets());

        mRelativeLayoutInput = (RelativeLayout) findViewById(R.id.relativeLayoutInput);
        mTxtLoggingIntoAha = (TextView) findViewById(R.id.txtLoggingIntoAha);
        mETxtEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        mETxtPassword = (EditText) findViewById(R.id.etPassword);
        mTxtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        mTxtCreateAnAccount = (TextView) findViewById(R.id.txtCreateAnAccount);
        mTxtDriverToast = (TextView) findViewById(R.id.driverToastTextView);
        // Starts disabled; updateUiOnVehicleMoving enables and shows it only while the vehicle is
        // reported running.
        mTxtDriverToast.setEnabled(false);

        mETxtEmailAddress.setTypeface(mRobotoLightTypeface);
        mETxtPassword.setTypeface(mRobotoLightTypeface);
        mTxtForgotPassword.setTypeface(mRobotoLightTypeface);
        mTxtCreateAnAccount.setTypeface(mRobotoLightTypeface);
        mTxtLoggingIntoAha.setTypeface(mRobotoLightTypeface);

        // Both links share onClick(View), which tells them apart by comparing the clicked view.
        mTxtCreateAnAccount.setOnClickListener(this);
        mTxtForgotPassword.setOnClickListener(this);

        mETxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a soft-keyboard Done action (event null, actionId DONE) or the key-down
                // of a hardware Enter, so a key-up does not start a second login. For example,
                // Enter produces a down and an up event, and only the down event passes.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    // The email format is checked here before performLogin, which itself checks
                    // only that the password is not empty.
                    if (StringUtils.isValidEmailAddress(mETxtEmailAddress.getText().toString())) {
                        performLogin();
                    } else {
                        showInvalidEmailAddressDialog();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the login attempt.
                return false;
            }
        });
    }

    /**
     * Restore Error Indicators.
     */
    private void restoreErrorIndicators() {
        // Set colors of the fields
        ColorStateList colorStateList = getResources().getColorStateList(R.color.white_selector);
        // Resets both fields from the white selector, undoing any ERROR_COLOR_CODE set by the
        // dialogs and failure paths.
        mETxtEmailAddress.setHintTextColor(colorStateList);
        mETxtEmailAddress.setTextColor(colorStateList);

        mETxtPassword.setHintTextColor(colorStateList);
        mETxtPassword.setTextColor(colorStateList);
    }


    /**
     * Non-cancelable, so the user must press OK. That button dismisses the dialog, turns the email
     * field to the error colour and moves focus to it for correction.
     */
    private void showInvalidEmailAddressDialog() {
        AlertDialog.Builder invalidInfo = new AlertDialog.Builder(this);
        invalidInfo.setMessage(getString(R.string.invalid_email_address));
        invalidInfo.setCancelable(false);
        invalidInfo.setTitle(getString(R.string.error));
        invalidInfo.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mETxtEmailAddress.setHintTextColor(ERROR_COLOR_CODE);
                mETxtEmailAddress.setTextColor(ERROR_COLOR_CODE);
                mETxtEmailAddress.requestFocus();
            }
        });
        AlertDialog alert = invalidInfo.create();
        alert.show();
    }


    /**
     * Back button handler
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, this + " onBackPressed");
        // In global mode, Back sends the user to the home screen and closes this screen instead of
        // returning to the previous activity in the stack.
        if (UserSettings.isHondaGlobalModeEnabled()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is added because the intent is started from the application context rather
            // than from this activity.
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(startMain);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Reached through mHandler after a resend succeeds. The email and password are read when the
     * dialog is built, so edits made while it is showing are not used.
     */
    private void showVerificationEmailSentDialog() {
        final String emailAddress = mETxtEmailAddress.getText().toString();
        final String password = mETxtPassword.getText().toString();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.email_sent)).setMessage(getString(R.string.verify_email_has_been_sent) + "<" + emailAddress + ">");
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                // Pressing OK stores the credentials and retries session creation; success goes on
                // to the first screen, and failure marks both fields as wrong.
                setUserName(emailAddress);
                setPassword(password);
                Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                    public void onResponse(Session response) {
                        onCreateSessionResponseForDialogEmailSent();
                    }
                }, new Api.ICreateSessionResponseErrorListener() {
                    public void onErrorResponse(ResponseStatus error) {
                        onCreateSessionErrorResponseForDialogEmailSent(error);
                    }
                });
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shown when login fails because the email still needs checking. Resend asks the service to
     * send the verification email again with the trimmed email and the untrimmed password.
     */
    private void showEmailAddressNotVerifiedDialog() {
        AlertDialog.Builder confirmResend = new AlertDialog.Builder(this);
        confirmResend.setTitle(getString(R.string.email_not_verified)).setMessage(getString(R.string.verify_email_password));
        confirmResend.setPositiveButton(getString(R.string.resend), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                final NewUserData userData = new NewUserData();
                userData.username = mETxtEmailAddress.getText().toString().trim();
                userData.password = mETxtPassword.getText().toString();
                AhaService.CallbackSendVerificationEmail cb = new AhaService.CallbackSendVerificationEmail() {
                    public void onSendVerificationEmailResponse(AhaService aha, final ResponseStatus status) {

                        // The callback may not run on the UI thread, so the outcome is posted to
                        // mHandler, which shows the next dialog on the thread the handler belongs
                        // to.
                        if (status.isSuccess()) {
                            mHandler.sendEmptyMessage(SENDING_VERIFICATION_EMAIL_SUCCESS);
                        } else {
                            // On failure this dialog is cancelled here; on success it is left to
                            // the dialog button's default behaviour.
                            dialog.cancel();
                            mHandler.sendEmptyMessage(SENDING_VERIFICATION_EMAIL_FAILED);
                        }
                    }
                };
                AhaServiceSingleton.getInstance().requestSendVerificationEmail(userData, cb);
            }
        });

        confirmResend.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = confirmResend.create();
        dialog.show();
    }

    /**
     * Success path of the retry after a resent verification email. It starts the first screen,
     * reports success (which may already call finish through finishLogin) and then finishes; the
     * response is nulled in finish so it is reported only once.
     */
    private void onCreateSessionResponseForDialogEmailSent() {
        ActivityStarter.startInitialActivity(this);
        onAuthenticationResult(true);
        HondaLoginActivity.this.finish();
    }

    /**
     * onAuthenticationResult(false) only updates the status text, so the failure is shown here by
     * marking both fields and showing an alert on the UI thread.
     */
    private void onCreateSessionErrorResponseForDialogEmailSent(final ResponseStatus status) {
        onAuthenticationResult(false);
        runOnUiThread(new Runnable() {
            public void run() {
                mETxtEmailAddress.setHintTextColor(ERROR_COLOR_CODE);
                mETxtEmailAddress.setTextColor(ERROR_COLOR_CODE);
                mETxtPassword.setHintTextColor(ERROR_COLOR_CODE);
                mETxtPassword.setTextColor(ERROR_COLOR_CODE);
                mETxtPassword.requestFocus();
                Alerts.showAlert(getString(R.string.error), getString(R.string.not_recognized_email_password), HondaLoginActivity.this, true, null);
            }
        });
    }


    /**
     * Called when response is received from the server for confirm credentials
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller. Also sets the
     * password in AccountManager for this account.
     *
     * @param result the confirmCredentials result.
     */
    protected void finishConfirmCredentials(boolean result) {
        // Builds the account from the current user name and the account type from resources, and
        // stores the password on it in AccountManager before returning the boolean result.
        final Account account = new Account(mUserName, mCONST_AhaAccountType);
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent();
        // The caller reads the outcome from KEY_BOOLEAN_RESULT; the bundle is saved first so that
        // finish() can pass it to the authenticator response.
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts a background thread that waits 1000 * 60 * 15 = 900000 ms (fifteen minutes) and then
     * asks AccountUtil to create the account. The user name and password are read from the fields
     * when the wait ends, not when it starts.
     */
    private void maybeCreateAccountLater() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt just ends the wait early, and account creation still goes
                    // ahead.
                    Thread.sleep(1000 * 60 * 15);
                } catch (InterruptedException e) {
                    // ignore, interruption is fine
                }
                AccountUtil.maybeCreateAccount(mAccountManager, mUserName, mPassword);
            }
        }).start(); // Creating an Account if it has not been created
    }

    /**
     * Fills the result with the account name and type. An auth token is added only when the caller
     * asked for this app's own token type; a null or different type leaves the token out.
     */
    protected void finishLogin() {
        maybeCreateAccountLater();

        final Intent intent = new Intent();
        mAuthtoken = mPassword;
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUserName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, mCONST_AhaAccountType);
        if (mAuthTokenType != null && mAuthTokenType.equals(mCONST_AhaAuthTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
        }

        // The result must be stored before finish(), because finish() is where it is handed to the
        // authenticator response.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the result of the authentication.
     *
     * @param result Passed value of the result
     */
    public void onAuthenticationResult(boolean result) {
        // Posted to the UI thread because callers include session listeners that may run on other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtLoggingIntoAha.setText(getString(R.string.connecting_aha));
            }
        });

        // A false result changes only the status text; the callers on the failure paths show their
        // own dialogs.
        if (result) {
            if (mConfirmCredentials) {
                finishConfirmCredentials(true);
            } else {
                finishLogin();
            }
        }
    }

    /**
     * Clears earlier error colours, then checks the form. The user name is stored even when
     * validation fails, but the password is stored only once a network is available and a login is
     * really attempted.
     */
    public void performLogin() {
        restoreErrorIndicators();
        String sEmailAddres = mETxtEmailAddress.getText().toString().trim();
        String sPassword = mETxtPassword.getText().toString();

        setUserName(sEmailAddres);

        // Validate the form.        
        if (TextUtils.isEmpty(sPassword)) {
            mETxtPassword.setHintTextColor(ERROR_COLOR_CODE);
            mETxtPassword.setTextColor(ERROR_COLOR_CODE);
            mETxtPassword.requestFocus();
        } else { // no errors = user is okay to continue
            if (NetworkUtils.isNetworkAvailable()) {
                setPassword(sPassword);
                // Hides the input block and shows the progress text; both failure paths restore
                // this by showing the input again.
                mRelativeLayoutInput.setVisibility(View.GONE);
                mTxtLoggingIntoAha.setText(getString(R.string.loggingIntoAha));
                mTxtLoggingIntoAha.setVisibility(View.VISIBLE);
                // Tells the audio state controller that a login is in progress before the
                // asynchronous session request starts.
                AutoResumeAudioStateController.setIsLoggingIn(true);
                Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                    public void onResponse(Session response) {
                        onCreateSessionSuccessResponse();
                    }
                }, new Api.ICreateSessionResponseErrorListener() {
                    public void onErrorResponse(ResponseStatus error) {
                        onCreateSessionErrorResponse(error);
                    }
                });
            } else {
                Alerts.displayNetworkLostMessage(this);
            }
        }
    }

    private void showNoNetworkAvailableDialog() {
        AlertDialog.Builder internetCheck = new AlertDialog.Builder(this);
        internetCheck.setTitle(getString(R.string.no_network));
        internetCheck.setMessage(getString(R.string.app_requires_internet));
        internetCheck.setCancelable(false);
        internetCheck.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                performLogin();
            }
        });
        internetCheck.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                HondaLoginActivity.this.finish();
            }
        });
        AlertDialog dialog = internetCheck.create();
        dialog.show();
    }

    /**
     * Runs when session creation fails. On the UI thread it brings the form back and picks a
     * dialog from the first error's code; the analytics event logged depends on that same branch.
     */
    private void onCreateSessionErrorResponse(final ResponseStatus status) {
        log("Login failed.");
        runOnUiThread(new Runnable() {
            public void run() {
                mTxtLoggingIntoAha.setVisibility(View.GONE);
                mRelativeLayoutInput.setVisibility(View.VISIBLE);
                // An unverified email gets its own resend dialog instead of the generic error
                // dialog built below.
                if (status.getFirstError().getCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
                    showEmailAddressNotVerifiedDialog();
                    FlurryAgent.logEvent("LoginFailed");
                } else {
                    // Starts with a title and a "not recognized" message as defaults; the branches
                    // below replace the message or title and add the buttons.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(HondaLoginActivity.this);
                    dlg.setTitle(getString(R.string.error));
                    dlg.setMessage(getString(R.string.not_recognized_email_password));
                    dlg.setCancelable(false);
                    // Bad credentials: OK closes the dialog and marks the password field, leaving
                    // the email as typed.
                    if (status.getFirstError().getCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) { // display the incorrect email/password alert
                        dlg.setTitle(getString(R.string.error));
                        dlg.setMessage(getString(R.string.not_recognized_email_password));
                        dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                mETxtPassword.setHintTextColor(ERROR_COLOR_CODE);
                                mETxtPassword.setTextColor(ERROR_COLOR_CODE);
                                mETxtPassword.requestFocus();
                            }
                        });
                        FlurryAgent.logEvent("LoginFailed");
                    } else if (status.getFirstError().getCode() == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode()) { // display the connection error
                        dlg.setMessage(getString(R.string.unable_to_connect_to_server));
                        // retry or quit
                        dlg.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                performLogin();
                            }
                        });
                        dlg.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                HondaLoginActivity.this.finish();
                            }
                        });
                        FlurryAgent.logEvent("ServerConnectionFailed");
                    } else if (status.getFirstError().getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) { // display the connection error
                        dlg.setTitle(getString(R.string.sorry));
                        dlg.setMessage(getString(R.string.unable_to_connect_to_server));
                        // retry or quit
                        dlg.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                performLogin();
                            }
                        });
                        dlg.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                HondaLoginActivity.this.finish();
                            }
                        });
                        FlurryAgent.logEvent("ServerConnectionFailed");
                    } else {
                        dlg.setMessage(getString(R.string.unable_to_connect_to_server));
                        // Ok
                        dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                        FlurryAgent.logEvent("LoginFailed");
                    }
                    AlertDialog opendlg = dlg.create();
                    // The dialog is not shown if the activity is already finishing.
                    if (!isFinishing()) {
                        opendlg.show();
                    }
                }
            }
        });
        onAuthenticationResult(false);
    }

    /**
     * Order matters: the first screen is started and the result is reported before this activity
     * finishes, and the sync proxy service is told about the login only after finish.
     */
    private void onCreateSessionSuccessResponse() {
        ActivityStarter.startInitialActivity(this);
        onAuthenticationResult(true);
        finish();
        SyncProxyManagerService.notifyFordLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        mApplication = (AhaApplication) this.getApplication();
        mApplication.loadServerPreferences();
        AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

        // restore saved UserName and Password
        mETxtEmailAddress.setText(mApplication.getUserName());
        mETxtPassword.setText(mApplication.getPassword());
        // Turns off the session validity check that the delegate would otherwise run in onResume,
        // since this screen exists to create a session.
        mActivityDelegate.setIsVerifySessionValidityInOnResume(false);

        final Intent intent = getIntent();
        mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells the authenticator caller that the request is still being worked on; the final
            // answer is sent from finish().
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        mCONST_AhaAccountType = getString(R.string.accountType);
        mCONST_AhaAuthTokenType = getString(R.string.authTokenType);
        mAccountManager = AccountManager.get(this);

        final Intent intent2 = getIntent();
        // A name from the intent replaces the saved one in the email field; if it is missing or
        // empty, the saved name is used instead.
        mUserName = intent2.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = mApplication.getUserName();
        }
        mAuthTokenType = intent2.getStringExtra(KEY_AUTHTOKEN_TYPE);
        mConfirmCredentials = intent2.getBooleanExtra(KEY_CONFIRM_CREDENTIALS, false);

        // When a name is known, focus moves to the password so the user only has to type that.
        if (TextUtils.isEmpty(mUserName)) {
            mRequestNewAccount = true;
        } else {
            mRequestNewAccount = false;
            mETxtEmailAddress.setText(mUserName);
            mETxtPassword.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        // A pending locale change is handled before super.onResume by clearing the flag and
        // showing the restart dialog; the flag is static and shared with OnAppLaunchActivity.
        if (OnAppLaunchActivity.mLocaleChange) {
            OnAppLaunchActivity.mLocaleChange = false;
            showLocaleResetAlertDialog();
        }
        super.onResume();
        ALog.i(TAG, "OnResume - onDriverDistractionUpdate Registered");
        // Each listener added here is removed under the same mode check in onPause, so
        // registration follows the resumed lifetime.
        if (UserSettings.isHondaEUModeEnabled()) {
            DriverDistractionNotifier.Instance.addListener(this);
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnResume - VehicleStartStopListener Registered - currentlyVehicleMoving - " + (AhaApplication.isVehicleInRunningMode ? 1 : 0));
            // The vehicle state is applied once at resume, because the listener only reports later
            // changes.
            updateUiOnVehicleMoving(AhaApplication.isVehicleInRunningMode ? 1 : 0);
            DriverDistractionNotifier.Instance.addVehicleStartStopListener(this);
        }
        if (UserSettings.isHondaEUModeEnabled()) {
            // In EU mode the fields are enabled only if GPS is on and either no location is known
            // or its speed does not exceed the limit. For example, GPS off disables them, and GPS
            // on with no fix enables them.
            if (LocationUtils.isGPSEnabled() && (LocationUtils.getLocation() == null || !(LocationUtils.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND))) {
                updateBasedOnDriverDistraction(true);
            } else {
                updateBasedOnDriverDistraction(false);
            }
        }
    }

    /**
     * Non-cancelable; the only button exits the application, sets the shared kill flag and closes
     * this screen.
     */
    private void showLocaleResetAlertDialog() {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Reset_Required_key).setCancelable(false)
                .setMessage(R.string.Restart_app_key)
                .setNeutralButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApplication.exit();

                        OnAppLaunchActivity.mIsKill = true;
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Affects only the two text fields; updateUiOnVehicleMoving instead toggles every direct child
     * of the input layout.
     */
    private void updateBasedOnDriverDistraction(boolean enableFeature) {
        mETxtEmailAddress.setEnabled(enableFeature);
        mETxtPassword.setEnabled(enableFeature);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (UserSettings.isHondaEUModeEnabled()) {
            ALog.i(TAG, "OnPause - onDriverDistractionUpdate UNRegistered");
            DriverDistractionNotifier.Instance.removeListener(this);
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnPause - VehicleStartStopListener UNRegistered");
            DriverDistractionNotifier.Instance.removeVehicleStartStopListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        // The lockouts are checked in order (GPS off, then speed above the limit, then no
        // network), and only the first that applies is shown; the link actions run only if none
        // applies.
        if (!LocationUtils.isGPSEnabled()) {
            Alerts.showToastAlert(R.string.gps_lockout_message);
        } else if ((DriverDistractionNotifier.Instance.getLastLocation() != null) && (DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND)) {
            Alerts.showToastAlert(R.string.speed_lockout_message);
        } else if (NetworkUtils.isNetworkAvailable()) {
            if (v.equals(mTxtCreateAnAccount)) {
                restoreErrorIndicators();
                ActivityStarter.startHondaCreateUserActivity(this);
            } else if (v.equals(mTxtForgotPassword)) {
                restoreErrorIndicators();
                ActivityStarter.startWebViewActivity(this, ApiUtil.getForgotPasswordUrl(UserSettings.getOverriddenLocale()));
            }
        } else {
            Alerts.displayNetworkLostMessage(this);
        }
        // Driver TextView click
        if (v.equals(mTxtDriverToast)) {
            Alerts.showToastAlert(R.string.driver_distraction_message);
        }
    }

    @Override
    public void finish() {
        // Sends the stored result if there is one, otherwise a cancel error, and then clears the
        // response so later finish() calls send nothing more.
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        ALog.i(TAG, "onDriverDistractionUpdate - Location - " + message.getLocation() + " RunningReg - " + message.getRunningReg());
        if (UserSettings.isHondaEUModeEnabled()) {
            // A message with no location leaves the fields as they are instead of changing them.
            if (message.getLocation() != null) {
                if (LocationUtils.isGPSEnabled() && !(message.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND)) {
                    updateBasedOnDriverDistraction(true);
                } else {
                    updateBasedOnDriverDistraction(false);
                }
            }
            // When global mode is also on, the running value is checked after the speed check: 0
            // enables the fields and any other value disables them.
            if (UserSettings.isHondaGlobalModeEnabled()) {
                if (message.getRunningReg() == 0) {
                    updateBasedOnDriverDistraction(true);
                } else {
                    updateBasedOnDriverDistraction(false);
                }
            }
        }
    }

    /**
     * A value of 1 disables every direct child of the input layout except the driver notice, which
     * it enables, shows and makes clickable. A value of 0 hides that notice, disables it and
     * enables the others. Any other value changes nothing.
     */
    private void updateUiOnVehicleMoving(int vehicleRunning) {
        ALog.i(TAG, "updateUiOnVehicleMoving - Called");
        for (int i = 0; i < mRelativeLayoutInput.getChildCount(); i++) {
            View view = mRelativeLayoutInput.getChildAt(i);

            if (vehicleRunning == 1) {
                if (view.getId() == mTxtDriverToast.getId()) {
                    view.setEnabled(true);
                    mTxtDriverToast.setVisibility(View.VISIBLE);
                    mTxtDriverToast.setOnClickListener(this);
                } else {
                    if (view.isEnabled()) {
                        view.setEnabled(false);
                    }
                }
            } else if (vehicleRunning == 0) {
                if (view.getId() == mTxtDriverToast.getId()) {
                    mTxtDriverToast.setVisibility(View.INVISIBLE);
                    mTxtDriverToast.setOnClickListener(null);
                    view.setEnabled(false);
                } else {
                    if (!view.isEnabled()) {
                        view.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onVehicleStartStopUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        ALog.i(TAG, "onVehicleStartStopUpdate Called ...");
        // A null message is ignored, so the current enabled state is kept.
        if (message == null)
            return;

        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "onVehicleStartStopUpdate - RunningReg - " + message.getRunningReg());
            updateUiOnVehicleMoving(message.getRunningReg());
        }
    }

    /**
     * Created with the thread that builds the activity, so messages posted from the
     * verification-email callback are handled on that thread, where dialogs can be shown.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SENDING_VERIFICATION_EMAIL_SUCCESS:
                    showVerificationEmailSentDialog();
                    break;

                // The failure path shows a generic error alert instead of the sent-email dialog.
                case SENDING_VERIFICATION_EMAIL_FAILED:
                    Alerts.showAlert(getString(R.string.error), getString(R.string.error_occured), HondaLoginActivity.this, true, null);
                    break;
            }
        }
    };

}
