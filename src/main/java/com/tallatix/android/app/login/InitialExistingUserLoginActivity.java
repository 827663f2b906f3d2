/*
 * Runs the sign-in screen for an existing user, offering email and password, Facebook and Google
 * Plus logins. Each login ends in an asynchronous session request through Api.Instance and, on
 * success, opens the next screen and calls finishAffinity. onCreate reads intent extras that
 * decide whether a waiting AccountManager authenticator gets a login result or a
 * confirm-credentials result when finish() runs. It may also defer building the views until a
 * location notice is accepted. The three login paths share the progress dialog field, the
 * pending-session flag on the application, the UserSettings login-mode values and the local
 * station and content tables. Google sign-in is driven by mShouldResolve and mIsResolving across
 * onClick, onConnectionFailed, onActivityResult and onConnected, and both flags are saved across
 * recreation.
 */
package com.tallatix.android.app.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallatix.android.accounts.AccountUtil;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseToolBarActivity;
import com.tallatix.android.app.activity.BrowserWebViewActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.AndroidUtil;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.NetworkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for both input fields, as the click listener for the controls wired
 * in initViews, and as the GoogleApiClient connection and failure callback; the
 * People.LoadPeopleResult callback only logs.
 */
@SuppressWarnings("deprecation")
public class InitialExistingUserLoginActivity extends AhaBaseToolBarActivity implements TextWatcher, View.OnClickListener, ResultCallback<People.LoadPeopleResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = InitialExistingUserLoginActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Intent extra key read in onCreate into mAuthTokenType; finishLogin adds an auth token to the
     * result only when this extra equals the authTokenType resource string.
     */
    public static final String KEY_AUTHTOKEN_TYPE = "authTokenType";
    /**
     * Intent extra key read in onCreate into mConfirmCredentials, which sends
     * onAuthenticationResult(true) down the finishConfirmCredentials path instead of finishLogin.
     */
    public static final String KEY_CONFIRM_CREDENTIALS = "confirmCredentials";
    public static final String PREFERENCE_NAME_DefaultAccountName = "DefaultAccountName";

    /**
     * Both constants are loaded from string resources in onCreate, after the views are set up, so
     * they are null until then; finishLogin and finishConfirmCredentials build the account result
     * from them.
     */
    private String mCONST_AhaAccountType;
    private String mCONST_AhaAuthTokenType;
    private String mAuthTokenType = null; // Specified Autherization Token, can be null

    private EditText mExistingEmailEdit;
    private EditText mPasswordEdit;
    /**
     * mAccountName and mPassword hold the credentials of the current attempt; they are written
     * through setAccountName and setPassword, which also copy them into the application object,
     * and onCreate may prefill mAccountName from the intent or the stored user name.
     */
    private String mAccountName;
    private String mPassword;
    private LoginButton mFaceBookButton;
    private Button mGoogleSignInButton;
    /**
     * Set in finishLogin to the password itself and placed in the result as the auth token only
     * when the requested token type matches.
     */
    private String mAuthtoken;
    private TextView mTosTextView;
    /**
     * Created in onCreate before initViews registers the Facebook callback on it; onActivityResult
     * forwards every request code other than the two Google ones here so the Facebook SDK can
     * deliver its login result.
     */
    CallbackManager callbackManager;
    /**
     * Created with the activity on the main thread, so posted work runs there; used to change the
     * Facebook button text 50 ms after a successful Facebook login.
     */
    Handler welcomeHandler = new Handler();
    /**
     * Progress dialog shared by all login flows; each new attempt replaces the reference, the
     * success and error paths dismiss or cancel whatever it points to at that moment, and
     * onDestroy dismisses it if still showing.
     */
    ProgressDialog dialog = null;
    private AhaApplication mApplication;
    private AccountManager mAccountManager;
    /**
     * Root layout found in initViews and used as the anchor for the network-lost snackbar in
     * onResume; it is null while the views wait on the location notice.
     */
    LinearLayout linearLayout;

    /**
     * Supplied in the intent when an AccountManager authenticator starts this screen; finish()
     * answers it once and then clears it.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Set through setAccountAuthenticatorResult by finishLogin or finishConfirmCredentials; if it
     * is still null when finish() runs, the authenticator receives a cancel error instead.
     */
    private Bundle mResultBundle = null;
    // Set when no account name is known.
    private boolean mRequestNewAccount = false;
    // If set, we need to confirm credentials.
    private Boolean mConfirmCredentials = false;

    Toolbar toolbar;

    public boolean isLaunchedFromMyAha() {
        return isLaunchedFromMyAha;
    }

    /**
     * Only stores the bundle; it reaches the authenticator response when finish() runs.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Message codes for mhandler, which carries the verification-email result from the service
     * callback onto the main thread; they are a separate numbering from the dialog ids below.
     */
    private static final int HANDLER_ID_VerificationEmail_OK = 3;
    private static final int HANDLER_ID_VerificationEmail_FAIL = 4;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so messages are handled on the main looper; OK shows the email-sent dialog, FAIL
     * shows a generic error alert, and any other code is ignored.
     */
    private final Handler mhandler = new Handler() {
        @Override public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_ID_VerificationEmail_OK:
                    onCreateDialog(DIALOG_ID_EMAIL_SENT).show();
                    break;
                case HANDLER_ID_VerificationEmail_FAIL:
                    Alerts.showAlert(getString(R.string.oops), getString(R.string.error_occured),
                            InitialExistingUserLoginActivity.this, true, null);
                    break;
            }
        }
    };

    /**
     * Ids passed straight to onCreateDialog; the code calls onCreateDialog directly rather than
     * showDialog, so a new dialog object is built each time.
     */
    private static final int DIALOG_ID_EMAIL_NOT_VERIFIED = 1;
    private static final int DIALOG_ID_EMAIL_SENT = 2;

    private static void log(String message) {
    }

    /**
     * Stores mPassword on the AccountManager account named by mAccountName and
     * mCONST_AhaAccountType, records a KEY_BOOLEAN_RESULT bundle as both activity result and
     * authenticator result, and finishes, which hands that bundle to the authenticator response.
     */
    protected void finishConfirmCredentials(boolean result) {
        final Account account = new Account(mAccountName, mCONST_AhaAccountType);
        mAccountManager.setPassword(account, mPassword);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts a background thread that sleeps 15 * 60 * 1000 = 900000 ms, fifteen minutes, then
     * calls AccountUtil.maybeCreateAccount; mAccountName and mPassword are read when the sleep
     * ends, not when the thread starts, and an interrupt only ends the wait early.
     */
    private void maybeCreateAccountLater() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15 * 60 * 1000);
                } catch (InterruptedException e) {
                }
                AccountUtil.maybeCreateAccount(mAccountManager, mAccountName, mPassword);
            }
        }).start();
    }

    /**
     * Builds the login result for an authenticator caller: account name and type, plus the
     * password as KEY_AUTHTOKEN when the requested token type matches the resource value. It sets
     * the result but does not call finish(), so the bundle reaches the authenticator only when
     * finish() later runs.
     */
    protected void finishLogin() {
        maybeCreateAccountLater();
        Intent intent = new Intent();
        mAuthtoken = mPassword;
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mAccountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, mCONST_AhaAccountType);
        // A null mAuthTokenType, meaning the intent carried no such extra, leaves the token out of
        // the result.
        if ((mAuthTokenType != null) && mAuthTokenType.equals(mCONST_AhaAuthTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
    }

    /**
     * Acts only on true; false returns without touching the result, so a failed attempt leaves
     * mResultBundle as it was.
     */
    public void onAuthenticationResult(boolean result) {
        if (result) {
            if (!mConfirmCredentials) {
                finishLogin();
            } else {
                finishConfirmCredentials(true);
            }
        }
    }

    /**
     * Returns true at the first character Character.isWhitespace accepts, which covers tabs and
     * line breaks as well as spaces; null and empty strings give false.
     */
    public boolean containsWhiteSpace(final String str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (Character.isWhitespace(str.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean emailValid(String email) {
        if (email.contains("@") && email.contains(".") && !email.contains(" ")) {
            int firstAt = email.indexOf("@");
            int lastDot = email.lastIndexOf(".");
            if (firstAt == email.lastIndexOf("@") && firstAt >= 1 && lastDot >= firstAt + 2
                    && lastDot + 2 < email.length()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Enables the login button only while both fields hold at least one character; whitespace
     * counts, so format checks are left to onClick.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        if ((mExistingEmailEdit.getText().toString().length() > 0)
                && (mPasswordEdit.getText().toString().length() > 0)) {
            mLoginButton.setEnabled(true);
        } else {
            mLoginButton.setEnabled(false);
        }
    }

    /**
     * Read from a boolean intent extra in onCreate; when true, each successful login opens the
     * presets screen through ActivityStarter.startMyAhaAbovePresetsActivity instead of the initial
     * activity.
     */
    private boolean isLaunchedFromMyAha = false;

    /**
     * Request code for the GET_ACCOUNTS permission request; permission results arrive through
     * onRequestPermissionsResult, not onActivityResult, so it does not collide with the Google
     * request codes.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Keeps the field and the application's stored user name in step; called just before each
     * credentials session request in onClick and in the email-sent dialog.
     */
    private void setAccountName(String name) {
        mAccountName = name;
        mApplication.setUserName(name);
    }

    private void setPassword(String password) {
        mPassword = password;
        mApplication.setPassword(password);
    }

    /**
     * Back in guest mode returns RESULT_OK to the caller and consumes the key. Otherwise it opens
     * the welcome page with FLAG_ACTIVITY_CLEAR_TOP, which closes anything above an existing
     * welcome page in the task. It then finishes this screen and still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(UserSettings.isGuestModeEnabled()){
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
                return true;
            }

            Intent iwp = new Intent(this, WelcomePageActivity.class);
            iwp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iwp);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the layout and wires each control; until this runs the view fields and
     * mGoogleApiClient are null, which is why onCreate and setAhaToolbar guard against null.
     * callbackManager must already exist because the Facebook callback is registered on it here.
     */
    private void initViews() {
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

        Typeface sofRegular = FontUtil.getOpenSansRegular(getAssets());
        Typeface sofSemibold = FontUtil.getOpenSansSemiBold(getAssets());

        mForgotPassword = ((TextView) findViewById(R.id.Forgot_Password_TextView));
        mExistingEmailEdit = ((EditText) findViewById(R.id.etEmailAddress));
        mPasswordEdit = ((EditText) findViewById(R.id.etPassword));
        mLoginButton = ((Button) findViewById(R.id.btnSubmit));
        // A null transformation method shows the label as written instead of the button style's
        // all-caps transform.
        mLoginButton.setTransformationMethod(null);
        mCreateAccountText = ((TextView) findViewById(R.id.signUpTextView));
        mFaceBookButton = (LoginButton) findViewById(R.id.login_button);
        mGoogleSignInButton = (Button) findViewById(R.id.sign_in_button);
        mGoogleSignInButton.setTransformationMethod(null);
        mTosTextView = ((TextView) findViewById(R.id.TOS_Reg_TextView));
        linearLayout = (LinearLayout) findViewById(R.id.WelcomePageLayoutPrime);

        // Requests the email and public profile permissions so the Graph request in onSuccess can
        // return the email field.
        mFaceBookButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        mExistingEmailEdit.setTypeface(sofRegular);
        mPasswordEdit.setTypeface(sofRegular);
        mLoginButton.setTypeface(sofSemibold);

        mForgotPassword.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mCreateAccountText.setOnClickListener(this);

        mFaceBookButton.setOnClickListener(this);
        mGoogleSignInButton.setOnClickListener(this);

        // Built here rather than directly in onCreate, so it exists only once the views are set
        // up; it stays unconnected until the Google button or a result handler calls connect().
        mGoogleApiClient = buildGoogleApiClient();

        mTosTextView.setOnClickListener(this);
        mExistingEmailEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);

        // Facebook login: on success the token is saved, a Graph request fetches profile data, and
        // independently a session is created from the token; the Graph reply only fills
        // UserSettings and does not gate the session request.
        mFaceBookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A result without a token is ignored, leaving no dialog and no saved state.
                if (loginResult.getAccessToken() == null || loginResult.getAccessToken().getToken() == null)
                    return;
                final String accessToken = loginResult.getAccessToken().getToken();
                android.util.Log.d(TAG, "faceBook Button Login Success Callback Called");
                UserSettings.saveFacebookSSOToken(loginResult.getAccessToken().getToken());
                UserSettings.saveIsFacebookSSOEnabled(true);
                // Marks a session request as pending on the application; each branch of the two
                // session listeners below clears it again, as does a Graph error.
                mApplication.setPendingSessionInProgress(true);
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // On a Graph error the stored email is blanked and the pending
                                // flag cleared, while the session request started below continues
                                // on its own.
                                if (response.getError() != null) {
                                    UserSettings.saveFacebookSSOUserEmail("");
                                    mApplication.setPendingSessionInProgress(false);
                                } else {
                                    // optString returns an empty string, not null, for an absent
                                    // field, so the email is saved only when present, while the
                                    // first-name check passes even when the name is absent and
                                    // stores an empty string.
                                    String email = object.optString("email");
                                    if ((email != null) && !email.isEmpty()) {
                                        UserSettings.saveFacebookSSOUserEmail(email);
                                    }
                                    String userName = object.optString("first_name");
                                    if (userName != null) {
                                        UserSettings.saveFacebookSSOUserName(userName);
                                    }
                                    android.util.Log.d(TAG, "faceBook Graph API Response email- " + email);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph 'me' request to these fields.
                parameters.putString("fields", "id,first_name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();

                // Runs 50 ms later on the main thread through welcomeHandler.
                welcomeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFaceBookButton.setText("Logging in Aha");
                    }
                }, 50);
                // show progress dialog.
                dialog = new ProgressDialog(InitialExistingUserLoginActivity.this);
                // This progress dialog cannot be cancelled by the user, so it stays until a
                // session listener dismisses it or the activity goes away.
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.logging___));
                dialog.setCancelable(false);
                dialog.show();
                // Leaving guest mode: playback is stopped and isAutoResumeSuccess reset before the
                // session request is sent.
                if (UserSettings.isGuestModeEnabled()) {
                    log("In GuestMode, Facebook LoginInitiated, Player Stopped and Cleared");
                    NewStationPlayerImpl.getInstance().stopPlayer();
                    Api.Instance.isAutoResumeSuccess = false;
                }
                // Clear the Stations and Records when the login mode changes
                if (!UserSettings.getLastLoginMode().equals("facebook")) {
                    // Stations and content are wiped when the last login mode differs from
                    // facebook, so a user switching from credentials or Google Plus starts with
                    // empty local tables, while a repeat Facebook login keeps them.
                    ALog.i(TAG, "Deleting DB because user is switching login mode to Facebook from " + UserSettings.getLastLoginMode());
                    StationModelDao.Instance.truncate();
                    ContentModelDao.Instance.truncate();
                }

                // A response whose session id is null counts as failure and gets the same cleanup
                // as the error listener.
                Api.Instance.createSessionSSOTokenAsync("facebook", accessToken,
                        new Api.ICreateSessionResponseListener() {
                            @Override
                            public void onResponse(Session session) {
                                mApplication.setPendingSessionInProgress(false);
                                if (session.getSessionId() != null) {
                                    // UI work and navigation are posted with runOnUiThread because
                                    // the listeners are not tied to the main thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Records facebook as both token type and last login
                                            // mode, which the next login's table-wipe check
                                            // compares against, and switches guest mode off.
                                            UserSettings.saveTokenType("facebook");
                                            UserSettings.setLastLoginMode("facebook");
                                            UserSettings.saveIsGuestModeEnabled(false);
                                            if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                                                // Sends status 0 to the running app service, as the
                                                // other successful logins do; the credentials error
                                                // path sends 1.
                                                NotifyClientStatusUpdate.getInstance().maybeSend(0);
                                            }
                                            if (isLaunchedFromMyAha()) {
                                                ActivityStarter.startMyAhaAbovePresetsActivity(InitialExistingUserLoginActivity.this);
                                            } else {
                                                ActivityStarter.isNavigationFromWelcomeScreens = true;
                                                ActivityStarter.startInitialActivity(InitialExistingUserLoginActivity.this);
                                            }
                                            // Closes this activity and those below it in the same
                                            // task once the next screen has been started.
                                            ActivityCompat.finishAffinity(InitialExistingUserLoginActivity.this);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Failure: the dialog is dismissed, the Facebook login
                                            // undone so the button starts fresh, and the SSO flag
                                            // and email cleared before a retry toast.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (com.facebook.login.LoginManager.getInstance() != null) {
                                                com.facebook.login.LoginManager.getInstance().logOut();
                                            }
                                            UserSettings.saveIsFacebookSSOEnabled(false);
                                            UserSettings.saveFacebookSSOUserEmail("");
                                            Alerts.showToastAlert("Login Failed - Retry");
                                        }
                                    });
                                }
                            }
                        },
                        new Api.ICreateSessionResponseErrorListener() {
                            @Override
                            public void onErrorResponse(ResponseStatus status) {
                                // Acts only when status.isSuccess() is false; a successful status
                                // reaching this listener is only logged.
                                Log.d(TAG, "faceBook Session Creation Error Response - " + status.getFirstError() + "Sucess : " + status.isSuccess());
                                mApplication.setPendingSessionInProgress(false);
                                // show error dialog
                                if (!status.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (com.facebook.login.LoginManager.getInstance() != null) {
                                                com.facebook.login.LoginManager.getInstance().logOut();
                                            }
                                            UserSettings.saveIsFacebookSSOEnabled(false);
                                            UserSettings.saveFacebookSSOUserEmail("");
                                            Alerts.showToastAlert("Login Failed - Retry");
                                        }
                                    });
                                    // The email reported is whatever the Graph callback had stored
                                    // by this point; the two requests run independently, so it can
                                    // still be blank.
                                    String userName = UserSettings.getFacebookSSOUserEmail();
                                    String errorDescription = status.getFirstError().getDescription();
                                    String errorCode = "";

                                    // Non-negative server codes are sent as decimal text, e.g. 12
                                    // becomes "12"; any negative code becomes OTHER_ERROR.
                                    if (status.getFirstError().getCode() >= 0) {
                                        errorCode = Integer.toString(status.getFirstError().getCode());
                                    } else {
                                        errorCode = "OTHER_ERROR";
                                    }

                                    AhaServiceSingleton.getInstance().requestSendEventUserLoginError(userName, "facebook", errorCode, FileUtils.getDeviceManufacturer());
                                    ALog.i(TAG, "Sending Login ERROR " + "Facebook Login Failed to Server.. email::" + userName
                                            + " Manufacturer::" + FileUtils.getDeviceManufacturer()
                                            + " AccountType::" + "facebook"
                                            + " errorDesc::" + errorDescription
                                            + " errorCode::" + errorCode);
                                }
                            }
                        });
            }

            // Cancel only logs; saved SSO settings stay as they were.
            @Override
            public void onCancel() {
                android.util.Log.d(TAG, "faceBook Button Login Cancel Callback Called");
            }

            // A Facebook SDK error clears the saved token, the SSO flag and the email.
            @Override
            public void onError(FacebookException exception) {
                android.util.Log.d(TAG, "faceBook Button Login Error Callback Called - " + exception.toString());
                UserSettings.saveFacebookSSOToken("");
                UserSettings.saveIsFacebookSSOEnabled(false);
                UserSettings.saveFacebookSSOUserEmail("");
            }
        });

        String tos = ApiUtil.getTermsOfServiceUrl();
        if (tos != null) {
            if (tos.contains("http://")) {
                tos = tos.replace("http://", "ahacreateaccounthttp://");
            } else if (tos.contains("https://")) {
                tos = tos.replace("https://", "ahacreateaccounthttps://");
            }
        }
        String pp = ApiUtil.getPrivacyPolicyUrl();
        if (pp != null) {
            if (pp.contains("http://")) {
                pp = pp.replace("http://", "ahacreateaccounthttp://");
            } else if (pp.contains("https://")) {
                pp = pp.replace("https://", "ahacreateaccounthttps://");
            }
        }
        // Fills the TERMS_OF_SERVICE_URL and PRIVACY_POLICY_URL placeholders in the resource text,
        // using an empty string for a null URL.
        String tosText = getString(R.string.terms_and_privacy_policy)
                .replace("TERMS_OF_SERVICE_URL", tos != null ? tos : "")
                .replace("PRIVACY_POLICY_URL", pp != null ? pp : "");
        mTosTextView.setText(StringUtils.getNoUnderlineSpannableString(tosText));
        // LinkMovementMethod makes the link spans in the text view respond to taps.
        mTosTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads the authenticator and launch extras, prepares server and Facebook state, then builds
     * the views either at once or after the location notice is accepted. Everything after the
     * dialog branch runs before the user answers it, so it must cope with null views and a null
     * Google client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Turns off the base delegate's session validity check in onResume for this screen.
        mActivityDelegate.setIsVerifySessionValidityInOnResume(false);
        final Intent intent = getIntent();
        mAccountAuthenticatorResponse = intent
                .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // onRequestContinued tells AccountManager the authenticator request is still in progress
        // while the user signs in.
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        getWindow().setFormat(PixelFormat.RGBA_8888);

        mApplication = (AhaApplication) getApplication();
        // Server preferences are loaded and the target server set before any session request can
        // start from this screen.
        mApplication.loadServerPreferences();
        AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

        // Reset on each creation and set to true only when the user opens account creation outside
        // guest mode.
        AppGlobals.isNavigationFromLogin = false;

        // Facebook is initialised and any earlier Facebook login logged out whenever the screen is
        // created, so an earlier Facebook session is not carried into this screen.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        if (FacebookSdk.isInitialized()) {
            if (com.facebook.login.LoginManager.getInstance() != null) {
                com.facebook.login.LoginManager.getInstance().logOut();
                android.util.Log.d(TAG, "faceBook Button Logged out - To Clear on Launch");
            }
        }

        // Three cases: the first mode flag builds the views at once; otherwise, if the location
        // notice has not yet been shown, the views are built only on its positive button and any
        // other button finishes the screen; in the remaining case the views are built at once.
        if (UserSettings.isHondaModeEnabled()){
            Log.i(TAG, "JN --> honda :::");
            initViews();
        } else if (!UserSettings.isLocPrivacyDialogDisplayed()
                && !UserSettings.isHondaModeEnabled()) {
            // show AlertDialog
            Alerts.showAlertWithTwoButtons(InitialExistingUserLoginActivity.this,
                    getString(R.string.notice), getString(R.string.loc_access_body),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                // The notice is recorded as shown only on acceptance, so declining
                                // brings it back on the next launch.
                                UserSettings.saveLocPrivacyDialogDisplayed(true);
                                Log.i(TAG, "JN --> saveLocPrivacyDialogDisplayed :::");
                                initViews();
                            } else {
                                finish();
                            }
                        }
                    });
        } else {
            Log.i(TAG, "JN --> else :::");
            initViews();
        }

        // Restore the Google sign-in resolution state
        if (savedInstanceState != null) {
            // Restores the Google resolution flags saved in onSaveInstanceState so a resolution
            // already open is not started again after recreation.
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // Disconnects and clears the chosen Google account when a connected client exists at this
        // point.
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            android.util.Log.d(TAG, "OnCreate - GoogleAPIClient Cleared and Disconnected");
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }

        // Skipped while the views wait on the location notice; otherwise sets the login button
        // state the same way afterTextChanged does.
        if (mExistingEmailEdit != null) {
            if ((mExistingEmailEdit.getText().toString().length() > 0) && (mPasswordEdit.getText().toString().length() > 0)) {
                mLoginButton.setEnabled(true);
            } else {
                mLoginButton.setEnabled(false);
            }
        }

        // Loaded after initViews; the handlers that read these fields run only after onCreate
        // returns.
        mCONST_AhaAccountType = getString(R.string.accountType);
        mCONST_AhaAuthTokenType = getString(R.string.authTokenType);

        // Set Aha Account Manager so you can use it lateron in the process.
        mAccountManager = AccountManager.get(this);

        Intent extrasIntent = getIntent();
        if (extrasIntent != null) {
            // The extra defaults to false when absent.
            isLaunchedFromMyAha = extrasIntent.getBooleanExtra("com.tallatix.android.app.isLaunchFromMyAha", false);
            android.util.Log.d(TAG, "OnCreate - isLaunchedFromMyAha :: " + extrasIntent);
        }
        // Get Account name from intent
        mAccountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // Falls back to the application's stored user name when the intent gives no name or an
        // empty one.
        if (TextUtils.isEmpty(mAccountName)) {
            mAccountName = mApplication.getUserName();
        }
        // Get Authorisation Token type from intent. null is allowed for method param
        mAuthTokenType = intent.getStringExtra(KEY_AUTHTOKEN_TYPE);
        // Do we need to confirm the account credentials?
        mConfirmCredentials = intent.getBooleanExtra(KEY_CONFIRM_CREDENTIALS, false);

        // A new account is requested when no account name is known.
        if (TextUtils.isEmpty(mAccountName)) {
            mRequestNewAccount = true;
        } else {
            mRequestNewAccount = false;
            // Prefills the email only if the views already exist; setText fires afterTextChanged,
            // which keeps the login button disabled because the password is still empty. When the
            // views are built later from the location notice, the field is not prefilled.
            if (mExistingEmailEdit != null) {
                mExistingEmailEdit.setText(mAccountName);
                mPasswordEdit.requestFocus();
            }
        }
    }

    /**
     * Called from each onResume; looks up the toolbar again and re-registers its listeners, and
     * does nothing while the layout is not yet inflated.
     */
    private void setAhaToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            final TextView toolbarLogoutMenu = (TextView) toolbar.findViewById(R.id.toolbar_logout_menu);
            setSupportActionBar(toolbar);
            final ImageView toolbarNavigationIcon = (ImageView) toolbar.findViewById(R.id.toolbar_nav_icon);
            toolbarNavigationIcon.setVisibility(View.VISIBLE);
            toolbarNavigationIcon.setImageResource(R.drawable.ic_left_arrow_orange);
            String text = getString(R.string.have_account_login);
            SpannableString s = new SpannableString(text);
            // Colours the whole title orange, from index 0 to its length.
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle("");
            toolbarTitle.setText(s);
            // The logout item is made visible only in guest mode; otherwise its layout visibility
            // applies.
            if (UserSettings.isGuestModeEnabled()) {
                toolbarLogoutMenu.setVisibility(View.VISIBLE);
            }
            toolbarLogoutMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guest logout proceeds only when a session exists and its state is CONNECTED;
                    // while a session is being created a please-wait toast is shown instead.
                    if ((SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() != null) && SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED)) {
                        mApplication.GuestLogout();
                        Intent loginIntent = new Intent(InitialExistingUserLoginActivity.this, WelcomePageActivity.class);
                        startActivity(loginIntent);
                        ActivityCompat.finishAffinity(InitialExistingUserLoginActivity.this);
                    } else {
                        ALog.i(TAG, "Session creation is InProgress.");
                        Alerts.showToastAlert(getString(R.string.refreshing_session) + getString(R.string.please_wait));
                    }
                }
            });
            toolbarNavigationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In guest mode the arrow acts like Back; otherwise it returns to the welcome
                    // page the same way onKeyDown does for Back.
                    if (UserSettings.isGuestModeEnabled()) {
                        onBackPressed();
                    } else {
                        Intent intent = new Intent(InitialExistingUserLoginActivity.this, WelcomePageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /* Google Plus Methods */

    private boolean mIsResolving = false;
    /**
     * mShouldResolve is set by a Google button tap and cleared on connection, on a cancelled
     * resolution or on a non-resolvable error; mIsResolving is true while a resolution activity
     * started by onConnectionFailed is open, which blocks starting another.
     */
    private boolean mShouldResolve = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the recovery activity from UserRecoverableAuthException; an OK result
     * retries the token fetch.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES_ERROR = 101;
    /* Request code used to invoke Sign in user Intent. */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Both are saved from the last failed connection in onConnectionFailed.
     */
    private PendingIntent mSignInIntent;
    private int mSignInError;
    /**
     * View fields filled in initViews.
     */
    private Button mLoginButton;
    private TextView mCreateAccountText;
    private TextView mForgotPassword;

    /**
     * Bundle keys for the two resolution flags.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";

    /**
     * Client for the Plus API with the PLUS_LOGIN scope; this activity receives its connection and
     * failure callbacks.
     */
    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    /**
     * API_UNAVAILABLE is only logged. Otherwise a failure is acted on only when a tap is pending
     * and no resolution is open: it starts the resolution activity under REQUEST_CODE_SIGN_IN,
     * reconnects if that activity cannot be sent, or shows an error dialog when no resolution
     * exists.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Google Plus - onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            Log.d(TAG, "Google Plus - onConnectionFailed - API Unavailable.");
        } else if (!mIsResolving && mShouldResolve) {
            mSignInIntent = connectionResult.getResolution();
            mSignInError = connectionResult.getErrorCode();
            if (connectionResult.hasResolution()) {
                android.util.Log.d(TAG, "Google Plus - onConnectionFailed - Has Resolution");
                try {
                    android.util.Log.d(TAG, "Google Plus - onConnectionFailed - startResolutionForResult");
                    connectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
                    // Set only after the start call returns, so a SendIntentException leaves it
                    // false.
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    android.util.Log.d(TAG, "Google Plus - got SendIntentException - Could not resolve ConnectionResult. - Reconnecting" + e.getMessage());
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.

                android.util.Log.d(TAG, "Google Plus - onConnectionFailed - Resolution Not Available");
                showErrorDialog(connectionResult);
            }
        }
    }

    /**
     * Checks Play services availability on the device, not the code of the passed result; when
     * that check returns SUCCESS nothing is shown and mShouldResolve stays set.
     */
    private void showErrorDialog(ConnectionResult connectionResult) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            android.util.Log.d(TAG, "Google Plus - showErrorDialog - ConnectionResult Not Success");
            if (googleAPI.isUserResolvableError(result)) {
                // Uses REQUEST_CODE_SIGN_IN, so the dialog's result lands in the sign-in branch of
                // onActivityResult, which reconnects.
                googleAPI.getErrorDialog(this, result,
                        REQUEST_CODE_SIGN_IN, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                android.util.Log.d(TAG, "Google Plus - showErrorDialog - UserResolvableError - OnCancelPressed");
                                mShouldResolve = false;
                            }
                        }).show();
            } else {
                android.util.Log.d(TAG, "Google Play - showErrorDialog - Services Error:" + connectionResult);
                // The error is not resolvable by the user; show it as a toast.
                Toast.makeText(this,
                        googleAPI.getErrorString(result),
                        Toast.LENGTH_SHORT).show();
                // A non-resolvable error ends the tap-driven attempt.
                mShouldResolve = false;
            }
        }

    }

    /**
     * Reconnects straight away after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        android.util.Log.d(TAG, "Google Plus onConnectionSuspended Called - " + i);
        mGoogleApiClient.connect();
    }

    /**
     * Clears the chosen Google account and disconnects, but only when connected; otherwise it only
     * logs. Called after a Google login succeeds and in onDestroy.
     */
    private void clearDefaultGoogleAccount() {
        android.util.Log.d(TAG, "Google Plus - clearDefaultGoogleAccount...");

        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            android.util.Log.d(TAG, "Google Plus - GoogleApiClient Connected clearing Default GoogleAccount...");
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        } else {
            android.util.Log.d(TAG, "Google Plus - GoogleApiClient NOT Connected Cant Clear Default GoogleAccount...");
        }
    }

    /**
     * Routes results: REQUEST_CODE_SIGN_IN ends a resolution and reconnects unless already
     * connecting; REQUEST_CODE_PLAY_SERVICES_ERROR with OK retries token retrieval by reconnecting
     * or fetching directly; every other code goes to the Facebook CallbackManager. super is called
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) { //google plus
            // A resolution that did not return OK stops further automatic resolution until the
            // next button tap.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }
            mIsResolving = false;
            if (!mGoogleApiClient.isConnecting()) {
                android.util.Log.d(TAG, "OnActivityResult - REQUEST_CODE_SIGN_IN - Connecting Google API Client");
                mGoogleApiClient.connect();
            }
            android.util.Log.d(TAG, "OnActivityResult - REQUEST_CODE_SIGN_IN - resultCode - " + resultCode);
        } else if (requestCode == REQUEST_CODE_PLAY_SERVICES_ERROR) { // Google Plus
            if (resultCode == RESULT_OK) {
                android.util.Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - ReTrying to get Token ");
                if (!mGoogleApiClient.isConnected()) {
                    android.util.Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient NotConnected - Connecting... ");
                    mGoogleApiClient.connect();
                } else {
                    android.util.Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient already Connected... ");
                    getGooglePlusTokenAndSignin();
                }
            }
        } else {
            android.util.Log.d(TAG, "OnActivityResult - Facebook CallbackManager Notified - resultCode - " + resultCode + " RequestCode - " + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode,
                    data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers a waiting authenticator exactly once: with the stored result bundle if set, else
     * ERROR_CODE_CANCELED, then drops the response so a later finish() sends nothing more.
     */
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }

        super.finish();
    }

    /**
     * Completes a login retried from the email-sent dialog: sets the authenticator result, cancels
     * the progress dialog that dialog's button created, opens the next screen and closes the
     * task's activities with finishAffinity.
     */
    private void onCreateSessionResponseForDialogEmailSent() {
        onAuthenticationResult(true);
        dialog.cancel();
        if (isLaunchedFromMyAha()) {
            ActivityStarter.startMyAhaAbovePresetsActivity(InitialExistingUserLoginActivity.this);
        } else {
            ActivityStarter.startInitialActivity(this);
        }
        ActivityCompat.finishAffinity(this);
    }

    /**
     * onAuthenticationResult acts only on true, so the result stays unset here; the progress
     * dialog is cancelled and the alert shown on the main thread.
     */
    private void onCreateSessionErrorResponseForDialogEmailSent(ResponseStatus status) {
        onAuthenticationResult(false);
        dialog.cancel();
        runOnUiThread(new Runnable() {
            public void run() {
                // show the notify dialog
                Alerts.showAlert(getString(R.string.login_problem),
                        getString(R.string.not_recognized_email_password), InitialExistingUserLoginActivity.this, true, null);
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, and an unknown id returns null. The not-verified dialog
     * resends the verification email, and the email-sent dialog retries the credentials login with
     * the current field values.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_EMAIL_NOT_VERIFIED:
                dialog = new AlertDialog.Builder(InitialExistingUserLoginActivity.this)
                        .setTitle(getString(R.string.email_not_verified))
                        .setMessage(getString(R.string.verify_email_password))
                        .setPositiveButton(getString(R.string.resend), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                NewUserData data = new NewUserData();
                                // The username is trimmed, but the password is sent as typed.
                                data.username = mExistingEmailEdit.getText().toString().trim();
                                data.password = mPasswordEdit.getText().toString();
                                AhaService.CallbackSendVerificationEmail callback = new AhaService.CallbackSendVerificationEmail() {
                                    @Override
                                    public void onSendVerificationEmailResponse(AhaService service, ResponseStatus status) {
                                        // The result is passed through mhandler so the follow-up
                                        // dialog or alert is shown on the main thread.
                                        if (status.isSuccess()) {
                                            mhandler.sendEmptyMessage(HANDLER_ID_VerificationEmail_OK);
                                        } else {
                                            // dialog here is the clicked DialogInterface from the
                                            // enclosing onClick, so the not-verified dialog is
                                            // cancelled before the failure alert.
                                            dialog.cancel();
                                            mhandler.sendEmptyMessage(HANDLER_ID_VerificationEmail_FAIL);
                                        }
                                    }
                                };
                                AhaServiceSingleton.getInstance().requestSendVerificationEmail(data, callback);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { // Do nothing
                            }
                        }).create();
                break;

            case DIALOG_ID_EMAIL_SENT:
                dialog = new AlertDialog.Builder(InitialExistingUserLoginActivity.this)
                        .setTitle(getString(R.string.email_sent))
                        .setMessage(
                                getString(R.string.verify_email_has_been_sent) + "<"
                                        + mExistingEmailEdit.getText().toString() + ">")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Qualified with the class name because the click parameter named
                                // dialog hides the field; this progress dialog is left cancelable,
                                // unlike the SSO ones.
                                InitialExistingUserLoginActivity.this.dialog = new ProgressDialog(
                                        InitialExistingUserLoginActivity.this);
                                InitialExistingUserLoginActivity.this.dialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                InitialExistingUserLoginActivity.this.dialog
                                        .setMessage(getString(R.string.logging___));
                                InitialExistingUserLoginActivity.this.dialog.show();

                                final String username = mExistingEmailEdit.getText().toString()
                                        .trim();
                                final String password = mPasswordEdit.getText().toString();
                                // Credentials are read from the fields at click time and stored
                                // through the setters before the request.
                                setAccountName(username);
                                setPassword(password);
                                Api.Instance.createSessionAsync(
                                        new Api.ICreateSessionResponseListener() {
                                            @Override
                                            public void onResponse(Session session) {
                                                onCreateSessionResponseForDialogEmailSent();
                                            }
                                        },
                                        new Api.ICreateSessionResponseErrorListener() {
                                            @Override
                                            public void onErrorResponse(ResponseStatus status) {
                                                String errorDescription = status.getFirstError().getDescription();
                                                String errorCode = "";

                                                // Same code mapping as the other error paths:
                                                // non-negative codes as decimal text, negatives as
                                                // OTHER_ERROR.
                                                if (status.getFirstError().getCode() >= 0) {
                                                    errorCode = Integer.toString(status.getFirstError().getCode());
                                                } else {
                                                    errorCode = "OTHER_ERROR";
                                                }

                                                AhaServiceSingleton.getInstance().requestSendEventUserLoginError(username, "normal", errorCode, FileUtils.getDeviceManufacturer());
                                                ALog.i(TAG, "Sending Login ERROR " + "to Server for DIALOG_ID_EMAIL_SENT.. email::" + username
                                                        + " Manufacturer::" + FileUtils.getDeviceManufacturer()
                                                        + " AccountType::" + "normal"
                                                        + " errorDesc::" + errorDescription
                                                        + " errorCode::" + errorCode);

                                                onCreateSessionErrorResponseForDialogEmailSent(status);
                                            }
                                        });
                            }
                        }).create();
        }
        return dialog;
    }

    /**
     * The toolbar is rebuilt on each resume, and a snackbar warns when no network is available.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, linearLayout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ALog.i(TAG, "onBackPressed");
    }

    /**
     * The progress dialog is dismissed so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearDefaultGoogleAccount();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and clearing
     * the background, then removes a group's children once they have been visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            AndroidUtil.setBackground(view, null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Dispatches taps from the login button, forgot-password text, create-account text and Google
     * button; the other views registered with this listener, such as the Facebook button and the
     * terms text, match no branch here.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mLoginButton)) {
            // Check the form has all data entered
            final String username = mExistingEmailEdit.getText().toString();
            final String password = mPasswordEdit.getText().toString();
            // emailFormatError holds the result of emailValid, so it is true for a well-formed
            // address; the login proceeds only when there is no whitespace and the format is
            // valid.
            final boolean emailWhiteSpaceError = containsWhiteSpace(username);
            final boolean emailFormatError = emailValid(username);
            if (!emailWhiteSpaceError && emailFormatError) {
                // Going ahead we have tested for all checks and the info is
                // valid
                if (NetworkUtils.isNetworkAvailable()) {
                    // show progress dialog.
                    dialog = new ProgressDialog(InitialExistingUserLoginActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.logging___));
                    // The dialog is shown only if the activity is not finishing, since showing a
                    // window for an activity being torn down fails.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    setAccountName(username);
                    setPassword(password);
                    // Flags an in-progress login to the audio auto-resume controller and the
                    // application before the request starts.
                    AutoResumeAudioStateController.setIsLoggingIn(true);
                    mApplication.setPendingSessionInProgress(true);
                    // In guest mode only the auto-resume flag is reset here; the SSO paths also
                    // stop the player.
                    if (UserSettings.isGuestModeEnabled()) {
                        log("In GuestMode, LoginInitiated, Player Stopped and Cleared");
                        Api.Instance.isAutoResumeSuccess = false;
                    }
                    // Clear the Stations and Records when the login mode changes
                    if (!UserSettings.isGuestModeEnabled() && !UserSettings.getLastLoginMode().equals("credentials")) {
                        // Reached only outside guest mode when the last mode was not credentials,
                        // e.g. after a Facebook login; a guest switching to credentials keeps the
                        // tables.
                        ALog.i(TAG, "Deleting DB because user is switching login mode to Credentials from " + UserSettings.getLastLoginMode());
                        StationModelDao.Instance.truncate();
                        ContentModelDao.Instance.truncate();
                    }

                    // Both listeners clear the pending flag first, then hand off to
                    // onCreateSessionResponseForOnClick or onCreateSessionErrorResponseForOnClick.
                    Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                        @Override
                        public void onResponse(Session session) {
                            mApplication.setPendingSessionInProgress(false);
                            onCreateSessionResponseForOnClick();
                        }
                    }, new Api.ICreateSessionResponseErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseStatus status) {
                            mApplication.setPendingSessionInProgress(false);
                            // Negative codes are reported as OTHER_ERROR, e.g. -1; a code of 5
                            // would be sent as "5".
                            String errorCode = "";
                            if (status.getFirstError().getCode() >= 0) {
                                errorCode = Integer.toString(status.getFirstError().getCode());
                            } else {
                                errorCode = "OTHER_ERROR";
                            }

                            String errorDescription = status.getFirstError().getDescription();
                            AhaServiceSingleton.getInstance().requestSendEventUserLoginError(username, "normal", errorCode, FileUtils.getDeviceManufacturer());
                            ALog.i(TAG, "Sending Login ERROR " + "for onClick() to server.. email::" + username
                                    + " Manufacturer::" + FileUtils.getDeviceManufacturer()
                                    + " AccountType::" + "normal"
                                    + " errorDesc::" + errorDescription
                                    + " errorCode::" + errorCode);

                            onCreateSessionErrorResponseForOnClick(status);
                        }
                    });
                } else {
                    // Without a network no request is made; Retry replays the click with the
                    // current fields and Quit finishes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.no_network));
                    builder.setMessage(getString(R.string.app_requires_internet));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mLoginButton.performClick();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Two invalid cases share the invalid-address message: a malformed address gets an
                // Oops title and OK, while a well-formed one that contains whitespace other than a
                // plain space, such as a tab, gets Retry with no title. Both buttons only close
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.invalid_email_address));
                builder.setCancelable(false);
                if (!emailFormatError) {
                    builder.setTitle(getString(R.string.oops));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                } else {
                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if (view.equals(mForgotPassword)) {
            // Opens the locale-specific forgot-password page in the in-app browser activity.
            String url = ApiUtil.getForgotPasswordUrl(getResources().getConfiguration().locale);
            Intent createAccountIntent = new Intent(this, BrowserWebViewActivity.class);
            createAccountIntent.putExtra("com.tallatix.android.app.url", url);
            InitialExistingUserLoginActivity.this.startActivity(createAccountIntent);
        } else if (view.equals(mCreateAccountText)) {

            // Marks navigation from login only for non-guest users.
            if (!UserSettings.isGuestModeEnabled()) {
                AppGlobals.isNavigationFromLogin = true;
            }

            Intent createAccountIntent = new Intent(this, NewUserRegistrationActivity.class);
            InitialExistingUserLoginActivity.this.startActivity(createAccountIntent);
        } else if (view.equals(mGoogleSignInButton)) {
            ALog.i(TAG, "Google Plus Login Button Clicked");
            // GET_ACCOUNTS is checked before connecting. If shouldShowRequestPermissionRationale
            // reports an earlier denial, the Google button is hidden; otherwise the permission is
            // requested and the connection continues in onRequestPermissionsResult.
            int accountPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
            List<String> listPermissionsNeeded = new ArrayList<>();
            // For Google Plus - Need Permissions to Access Accounts
            if(accountPermissionCheck != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                    ALog.i(TAG, "Get Accounts Permission denied already");
                    mGoogleSignInButton.setVisibility(View.INVISIBLE);
                } else {
                    listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
            } else {
                // With the permission granted, a tap sets mShouldResolve so connection failures
                // are resolved, and connects unless a connection is already in progress.
                if (!mGoogleApiClient.isConnecting()) {
                    ALog.i(TAG, "Google Plus Login Button Clicked - Connecting...");
                    mShouldResolve = true;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Handles only the GET_ACCOUNTS entry: granted starts the Google connection as a tap would,
     * denied hides the Google button. An empty result array, as when the request is interrupted,
     * is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
            {
                if (grantResults.length > 0)
                {
                    for(int i=0;i<grantResults.length;i++){
                        String permission = permissions[i];
                        if (permission.equals(Manifest.permission.GET_ACCOUNTS))
                        {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                ALog.i(TAG, "Get Accounts Enabled");
                                if (!mGoogleApiClient.isConnecting()) {
                                    ALog.i(TAG, "Google Plus Login Button Clicked - Connecting...");
                                    mShouldResolve = true;
                                    mGoogleApiClient.connect();
                                }
                            } else {
                                ALog.i(TAG, "Get Accounts ignored");
                                mGoogleSignInButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else
                {
                    ALog.e(TAG, "Not grant");
                }
            }
        }
    }

    /**
     * People results are only logged.
     */
    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        android.util.Log.d(TAG, "Google Play - onResult - Called :" + peopleData.toString());
    }

    /**
     * A successful connection ends tap-driven resolution and starts the token fetch.
     */
    @Override
    public void onConnected(Bundle arg0) {
        Log.d(TAG, "onConnected:" + arg0);
        mShouldResolve = false;
        getGooglePlusTokenAndSignin();
    }

    /**
     * Fetches the Google account name, display name and an OAuth token off the main thread, then
     * on the main thread either creates a session from the token, following the same steps as the
     * Facebook flow, or clears the saved Google SSO state when no token came back.
     */
    private void getGooglePlusTokenAndSignin() {
        // We've resolved any connection errors. mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = "";
                try {
                    // GoogleAuthUtil.getToken blocks and must not run on the main thread, hence
                    // doInBackground; the token stays an empty string if any of the caught
                    // exceptions is thrown.
                    String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    ALog.d(TAG, "Token retrieved fof Account :: " + accountName);
                    if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                        String userName = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName();
                        ALog.i(TAG, "Google Plus Name:" + userName);
                        UserSettings.saveGooglePlusSSOUserName(userName);
                    }
                    // Only an account name containing '@' is saved as the email.
                    if (accountName != null && accountName.contains("@")) {
                        UserSettings.saveGooglePlusSSOUserEmail(accountName);
                    }
                    String scopes = "oauth2:profile email";
                    token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
                } catch (IOException e) {
                    ALog.d(TAG, "Token retrieved IOException :: " + e.getMessage());
                    e.printStackTrace();
                } catch (UserRecoverableAuthException e) {
                    ALog.d(TAG, "Token retrieved UserRecoverableAuthException :: " + e.getMessage());
                    // Starts the recovery activity under REQUEST_CODE_PLAY_SERVICES_ERROR, whose
                    // OK result reruns this fetch from onActivityResult; the empty token returned
                    // meanwhile takes the clear-state branch.
                    startActivityForResult(e.getIntent(), REQUEST_CODE_PLAY_SERVICES_ERROR);
                } catch (GoogleAuthException e) {
                    ALog.d(TAG, "Token retrieved GoogleAuthException :: " + e.getMessage());
                    e.printStackTrace();
                }

                ALog.d(WelcomePageActivity.class.getSimpleName(), "Token retrieved from google Account :: " + (token.isEmpty() ? "none" : "received"));
                return token;
            }

            @Override
            protected void onPostExecute(String googleToken) {
                // An empty token, from any caught exception, takes the else branch that clears the
                // saved Google SSO token and flag.
                if (googleToken != null && !googleToken.isEmpty()) {
                    android.util.Log.d(TAG, "Google Plus - token Valid - Initiating SessionRequest");
                    UserSettings.saveGooglePlusSSOToken(googleToken);
                    UserSettings.saveIsGooglePlusSSOEnabled(true);
                    mApplication.setPendingSessionInProgress(true);

                    // show progress dialog.
                    dialog = new ProgressDialog(InitialExistingUserLoginActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.logging___));
                    dialog.setCancelable(false);
                    dialog.show();

                    // Same guest-mode and table handling as the Facebook flow, keyed on
                    // googleplus.
                    if (UserSettings.isGuestModeEnabled()) {
                        log("In GuestMode, Google LoginInitiated, Player Stopped and Cleared");
                        NewStationPlayerImpl.getInstance().stopPlayer();
                        Api.Instance.isAutoResumeSuccess = false;
                    }
                    // Clear the Stations and Records when User Logging in Google SSO
                    if (!UserSettings.getLastLoginMode().equals("googleplus")) {
                        ALog.i(TAG, "Deleting DB because user is switching login mode to Google Plus from " + UserSettings.getLastLoginMode());
                        StationModelDao.Instance.truncate();
                        ContentModelDao.Instance.truncate();
                    }

                    // A response without a session id is treated as failure.
                    Api.Instance.createSessionSSOTokenAsync("googleplus", googleToken,
                            new Api.ICreateSessionResponseListener() {
                                @Override
                                public void onResponse(Session session) {
                                    mApplication.setPendingSessionInProgress(false);
                                    if (session.getSessionId() != null) {
                                        InitialExistingUserLoginActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Log.d(TAG, "Google Plus Session Creation Success -> Launching RespectiveActivity");
                                                UserSettings.saveTokenType("googleplus");
                                                UserSettings.setLastLoginMode("googleplus");
                                                // Clears the client's default account and
                                                // disconnects once the session exists.
                                                clearDefaultGoogleAccount();
                                                UserSettings.saveIsGuestModeEnabled(false);
                                                if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                                                    NotifyClientStatusUpdate.getInstance().maybeSend(0);
                                                }
                                                if (isLaunchedFromMyAha()) {
                                                    ActivityStarter.startMyAhaAbovePresetsActivity(InitialExistingUserLoginActivity.this);
                                                } else {
                                                    ActivityStarter.isNavigationFromWelcomeScreens = true;
                                                    ActivityStarter.startInitialActivity(InitialExistingUserLoginActivity.this);
                                                }
                                                ActivityCompat.finishAffinity(InitialExistingUserLoginActivity.this);
                                            }
                                        });
                                    } else {
                                        InitialExistingUserLoginActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Failure dismisses any showing progress dialog and
                                                // clears the Google SSO flag and email before a
                                                // retry toast.
                                                if ((dialog != null) && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                UserSettings.saveIsGooglePlusSSOEnabled(false);
                                                UserSettings.saveGooglePlusSSOUserEmail("");
                                                Alerts.showToastAlert("Login Failed - Retry");
                                            }
                                        });
                                    }
                                }
                            },
                            new Api.ICreateSessionResponseErrorListener() {
                                @Override
                                public void onErrorResponse(ResponseStatus status) {
                                    Log.d(TAG, "Google Plus Session Creation Error Response - " + status.getFirstError() + "Success : " + status.isSuccess());
                                    mApplication.setPendingSessionInProgress(false);
                                    // show error dialog
                                    if (!status.isSuccess()) {
                                        // Reported only for a non-success status; the email is the
                                        // value stored in doInBackground, if any.
                                        String userName = UserSettings.getGooglePlusSSOUserEmail();
                                        String errorDescription = status.getFirstError().getDescription();
                                        String errorCode = "";

                                        if (status.getFirstError().getCode() >= 0) {
                                            errorCode = Integer.toString(status.getFirstError().getCode());
                                        } else {
                                            errorCode = "OTHER_ERROR";
                                        }

                                        AhaServiceSingleton.getInstance().requestSendEventUserLoginError(userName, "googleplus", errorCode, FileUtils.getDeviceManufacturer());
                                        ALog.i(TAG, "Sending Login ERROR " + "GooglePlus Login Failed to server.. email::" + userName
                                                + " Manufacturer::" + FileUtils.getDeviceManufacturer()
                                                + " AccountType::" + "googleplus"
                                                + " errorDesc::" + errorDescription
                                                + " errorCode::" + errorCode);
                                        InitialExistingUserLoginActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if ((dialog != null) && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                UserSettings.saveIsGooglePlusSSOEnabled(false);
                                                UserSettings.saveGooglePlusSSOUserEmail("");
                                                Alerts.showToastAlert("Login Failed - Retry");
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // No token: the SSO token and flag are cleared. The email is blanked only when
                    // an account name exists without '@'; a null name leaves the stored email as
                    // it was.
                    UserSettings.saveGooglePlusSSOToken("");
                    UserSettings.saveIsGooglePlusSSOEnabled(false);
                    String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    if (accountName != null && !accountName.contains("@")) {
                        UserSettings.saveGooglePlusSSOUserEmail("");
                    }
                }
            }
        }.execute();
    }

    /**
     * Saves the two Google resolution flags for onCreate to restore after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the Google sign-in resolution state
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving); // USE BY GOOGLE+ Authentication flow
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);  // USE BY GOOGLE+ Authentication flow
        android.util.Log.d(TAG, "onSaveInstanceState Called :" + outState);
    }

    /**
     * Runs after a credentials session succeeds: leaves guest mode, records credentials as the
     * last login mode, and on the main thread hides the keyboard, opens the next screen and sets
     * the authenticator result. 50 ms later it dismisses the progress dialog and calls
     * finishAffinity.
     */
    private void onCreateSessionResponseForOnClick() {
        if (UserSettings.isGuestModeEnabled()) {
            // In guest mode ActivityStarter is told affinity handling is needed before guest mode
            // is switched off.
            ActivityStarter.isActivityAffinityRequired = true;
            UserSettings.saveIsGuestModeEnabled(false);
        }

        // Save the last login mode
        UserSettings.setLastLoginMode("credentials");

        runOnUiThread(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocusedView = getCurrentFocus();
                if (currentFocusedView != null) {
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }

                if (isLaunchedFromMyAha()) {
                    ActivityStarter.startMyAhaAbovePresetsActivity(InitialExistingUserLoginActivity.this);
                } else {
                    ActivityStarter.isNavigationFromWelcomeScreens = true;
                    ActivityStarter.startInitialActivity(InitialExistingUserLoginActivity.this);
                }

                // Runs 50 ms later, after the rest of this runnable including
                // onAuthenticationResult; finishAffinity is called only if the progress dialog is
                // still showing then, and any exception from dismissing is only logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ((dialog != null) && dialog.isShowing()) {
                                ALog.i(TAG, "Dialog has been dismissed");
                                dialog.dismiss();
                                ActivityCompat.finishAffinity(InitialExistingUserLoginActivity.this);
                            }
                        } catch (Exception e) {
                            ALog.i(TAG, "Dialog dismiss Exception");
                        }
                    }
                }, 50);

                // With mConfirmCredentials set this finishes the screen at once through
                // finishConfirmCredentials; otherwise it sets the login result and schedules the
                // delayed account creation.
                onAuthenticationResult(true);
            }
        });
        // Notifying to SyncProxy Service
        SyncProxyManagerService.notifyFordLogin();
        // Status 0 on success, as in the SSO paths; the error handler sends 1.
        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
            NotifyClientStatusUpdate.getInstance().maybeSend(0);
        }
    }

    /**
     * Handles a failed credentials login: reports status 1 to a running app service, dismisses the
     * progress dialog, then on the main thread picks a response by the first error's code.
     */
    private void onCreateSessionErrorResponseForOnClick(final ResponseStatus status) {
        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
            NotifyClientStatusUpdate.getInstance().maybeSend(1);
        }
        onAuthenticationResult(false);
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                // show the notify dialog
                ALog.i(TAG, "status code InitialExistingUserLoginActivity :: " + status.getFirstError().getCode());
                AlertDialog.Builder builder = null;

                // An unverified email opens the resend dialog and a password that was never set
                // opens the forgot-password page; no alert is built for either case.
                if (status.getFirstError().getCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION
                        .getErrorCode()) {
                    onCreateDialog(DIALOG_ID_EMAIL_NOT_VERIFIED).show();
                    FlurryAgent.logEvent("LoginFailed");
                } else if (status.getFirstError().getCode() == ErrorCode.ERR_PASSWORD_NOT_SET
                        .getErrorCode()) {
                    ALog.v(TAG, "");
                    String url = ApiUtil.getForgotPasswordUrl(getResources().getConfiguration().locale);
                    Intent createAccountIntent = new Intent(InitialExistingUserLoginActivity.this,
                            BrowserWebViewActivity.class);
                    createAccountIntent.putExtra("com.tallatix.android.app.url", url);
                    InitialExistingUserLoginActivity.this.startActivity(createAccountIntent);
                } else {

                    // For each other code the application's password is set to null and
                    // saveCredentials is called before the alert is built.
                    AppGlobals.Instance.getAhaApplication().setPassword(null);
                    AppGlobals.Instance.getAhaApplication().saveCredentials();

                    // Defaults set here stay unless a branch overrides them, so the maintenance
                    // and fallback cases keep the login-problem title.
                    builder = new AlertDialog.Builder(InitialExistingUserLoginActivity.this);
                    builder.setTitle(getString(R.string.login_problem));
                    builder.setMessage(getString(R.string.not_recognized_email_password));
                    builder.setCancelable(false);

                    // Each branch logs a Flurry event: LoginFailed for bad credentials, rate-limit
                    // and unrecognised codes, ServerConnectionFailed for maintenance and
                    // response-format errors.
                    if (status.getFirstError().getCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS
                            .getErrorCode()) { // Login Error
                        builder.setTitle(getString(R.string.login_problem));
                        builder.setMessage(getString(R.string.not_recognized_email_password));
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        FlurryAgent.logEvent("LoginFailed");
                    } else if (status.getFirstError().getCode() == ErrorCode.ERR_REQUEST_EXCEEDED
                            .getErrorCode()) {
                        // Too many requests: same title, a rate-limit message and OK only.
                        builder.setTitle(getString(R.string.login_problem));
                        builder.setMessage(getString(R.string.Session_request_rate));
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        FlurryAgent.logEvent("LoginFailed");
                    } else if (status.getFirstError().getCode() == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE
                            .getErrorCode()) {

                        // Retry replays the login click with the current field values; Quit
                        // cancels the alert and finishes the screen.
                        builder.setMessage(getString(R.string.unable_to_connect_to_server));
                        builder.setPositiveButton(getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mLoginButton.performClick();

                                    }
                                });
                        builder.setNegativeButton(getString(R.string.quit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        FlurryAgent.logEvent("ServerConnectionFailed");

                    } else if (status.getFirstError().getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT
                            .getErrorCode()) {

                        builder.setTitle(getString(R.string.sorry));
                        builder.setMessage(getString(R.string.unable_to_connect_to_server));
                        builder.setPositiveButton(getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mLoginButton.performClick();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.quit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        FlurryAgent.logEvent("ServerConnectionFailed");
                    } else {

                        // Any other code: connection message with OK only.
                        builder.setMessage(getString(R.string.unable_to_connect_to_server));
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        FlurryAgent.logEvent("LoginFailed");
                    }
                    AlertDialog alert = builder.create();
                    // The alert is skipped if the activity is already finishing.
                    if (!isFinishing()) {
                        alert.show();
                    }
                }

            }
        });
    }
}
