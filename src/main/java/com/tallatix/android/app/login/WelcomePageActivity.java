/*
 * Runs the entry screen a user sees before any session exists. It resets stored login state, then
 * lets the user open sign-up or sign-in screens, or start a guest session from three images, the
 * toolbar icon or the menu. A guest session is created asynchronously behind a progress dialog
 * held in the shared dialog field; success opens the initial activity and finishes, while failure
 * shows an alert chosen by error code. A Google sign-in path is driven by the GoogleApiClient
 * callbacks: onConnected fetches an OAuth token off the UI thread and trades it for an SSO
 * session. Failed connections go through a resolution flow guarded by mIsResolving and
 * mShouldResolve, which onSaveInstanceState and onCreate carry across activity recreation.
 */
package com.tallatix.android.app.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseToolBarActivity;
import com.tallatix.android.app.activity.OnAppLaunchActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.NetworkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class WelcomePageActivity extends AhaBaseToolBarActivity implements View.OnClickListener, ResultCallback<People.LoadPeopleResult>,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag used by Log and ALog calls throughout the activity.
     */
    private static final String TAG = WelcomePageActivity.class.getSimpleName();
    /**
     * Request code for Google connection resolutions; onActivityResult matches it to reset
     * resolution state and reconnect. showErrorDialog passes it too, so results from the Play
     * services error dialog land in the same branch.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Request code for the recovery intent started when getToken throws
     * UserRecoverableAuthException; a RESULT_OK for it retries the token fetch.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES_ERROR = 101;
    /**
     * Static, so one client is shared by every instance of this activity; onCreate, onStop and
     * clearDefaultGoogleAccount disconnect it whenever they find it connected.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Bundle keys under which onSaveInstanceState stores the two resolution flags and onCreate
     * reads them back.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    /**
     * True while a resolution activity started by onConnectionFailed is open, so a second failure
     * callback does not start another one; onActivityResult resets it.
     */
    private boolean mIsResolving = false;
    /**
     * Whether a failed connection may be resolved with user interaction; cancelling any resolution
     * or error dialog sets it to false, which stops onConnectionFailed from retrying.
     */
    private boolean mShouldResolve = false;
    private PendingIntent mSignInIntent;
    /**
     * Error code of the last handled connection failure; createErrorDialog reads it to choose
     * between the Play services dialog and a plain alert.
     */
    private int mSignInError;

    private TextView mSignIn, mSignUp, mTargetServerIPTV,mTosTextView;
    private ImageView mFavouritesIV, mDiscoverIV, mNearbyIV;
    private AhaApplication mApplication;
    private AlertDialog languageDialog;
    /**
     * Progress dialog shared by the guest and Google session paths; whichever path created it is
     * the one whose callbacks dismiss it.
     */
    ProgressDialog dialog = null;
    Handler welcomeHandler = new Handler();
    LinearLayout linearLayout;

    /**
     * Receives activity results that match neither Google request code, as onActivityResult
     * forwards them to the Facebook SDK.
     */
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the delegate's session-validity check on resume, because this screen is where
        // a session gets created rather than one that needs a live session.
        mActivityDelegate.setIsVerifySessionValidityInOnResume(false);
         mApplication = (AhaApplication) getApplication();
        SharedPreferences preferences = getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Marks the user as not logged in; commit writes synchronously, so the flag is on disk
        // before any later step reads it.
        editor.putBoolean("isLoginDone", false);
        editor.commit();
        // Guest mode starts off here and is set back to true only by a successful guest session
        // response.
        UserSettings.saveIsGuestModeEnabled(false);
        // Facebook SDK Init
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Any Facebook login left from earlier is logged out each time this screen is created.
        if ((FacebookSdk.isInitialized()) && (LoginManager.getInstance() != null)) {
            LoginManager.getInstance().logOut();
            Log.d(TAG, "faceBook Button Logged out - To Clear on Launch");
        }

        // The privacy notice is skipped entirely when the UserSettings mode flag is on; otherwise
        // it is shown until the user accepts it once.
        if (!UserSettings.isHondaModeEnabled()) {
            //Show Alert Only when not in HondaMode
            if (!UserSettings.isLocPrivacyDialogDisplayed() && !UserSettings.isHondaModeEnabled()) {
                    Alerts.showAlertWithTwoButtons(this, this.getString(R.string.notice), this.getString(R.string.loc_access_body),  new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            // Only the positive button records that the notice was seen; any other
                            // button closes the screen, so the notice comes back on the next
                            // launch.
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                UserSettings.saveLocPrivacyDialogDisplayed(true);
                            } else {
                                finish();
                            }
                        }
                    });
            } else {
                 initViews();
            }
        }
        // Restores the resolution flags saved by onSaveInstanceState, so a resolution in progress
        // is not started again after rotation.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }
        // Because the client is static, a previous instance may have left it connected; clearing
        // its default account and disconnecting starts this screen from a signed-out state.
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
           Log.d(TAG, "OnCreate - GoogleAPIClient Cleared and Disconnected");
           Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
           mGoogleApiClient.disconnect();
        }
        initViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        // The menu item starts a guest session with menu index 6 and consumes the event; every
        // other item goes to the base class.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item:

                UserSettings.setUserSelectedMenuIndex(6);
                         //Create session with Guest.
                CreateSessionWithGuest();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
     /**
      * Called from onResume, so the toolbar and its listeners are set again on every resume; both
      * the navigation button and the settings icon lead to other actions rather than their usual
      * ones.
      */
     private void setAhaToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView settings = (ImageView)toolbar.findViewById(R.id.settingsIcon);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");

            toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

            // The settings icon does the same as the menu item: menu index 6, then a guest
            // session.
            settings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserSettings.setUserSelectedMenuIndex(6);
                        //Create session with Guest.
                        WelcomePageActivity.this.CreateSessionWithGuest();
                    }
                });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SIGN_IN) {

            // A cancelled sign-in clears mShouldResolve so the next connection failure does not
            // reopen the resolution screen in a loop.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }
            // The resolution activity has returned either way, so a new failure may be resolved
            // again.
            mIsResolving = false;

            // Reconnecting after a successful resolution lets onConnected run; the isConnecting
            // check avoids a second connect while one is pending.
            if (!mGoogleApiClient.isConnecting()) {
                Log.d(TAG,"OnActivityResult - REQUEST_CODE_SIGN_IN - Connecting Google API Client");
                mGoogleApiClient.connect();
            }
            Log.d(TAG,"OnActivityResult - REQUEST_CODE_SIGN_IN - resultCode - "+resultCode);
        } else if (requestCode == REQUEST_CODE_PLAY_SERVICES_ERROR) {

            // Only an accepted recovery retries: a disconnected client reconnects, which reaches
            // the token fetch through onConnected, while a connected one fetches the token
            // directly.
            if (resultCode == RESULT_OK) {
                Log.d(TAG,"OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - ReTrying to get Token ");
                if (!mGoogleApiClient.isConnected()) {
                    Log.d(TAG,"OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient NotConnected - Connecting... ");
                    mGoogleApiClient.connect();
                } else {
                    Log.d(TAG,"OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient already Connected... ");
                    getGooglePlusTokenAndSignin();
                }
            }
        } else {
            Log.d(TAG,"OnActivityResult - Facebook CallbackManager Notified - resultCode - "+resultCode+" RequestCode - "+requestCode);
            // Results with any other request code belong to the Facebook login flow and are handed
            // to its callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data); //To handle Facebook Request
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        // The shared client is disconnected whenever the screen stops, so it is not left connected
        // while the screen is hidden.
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            Log.d(TAG,"onStop -Google API Client Disconnected");
            mGoogleApiClient.disconnect();
        }
    }

    private void initViews() {
        // Inflates the layout and binds every view; each later view reference depends on this call
        // having run first.
        setContentView(R.layout.activity_welcome);
        mSignIn = (TextView)findViewById(R.id.signin_text);
        mSignUp = (TextView)findViewById(R.id.signup_text);
        // Removing the transformation method shows the sign-in and sign-up labels as written,
        // without the button's text transformation such as all caps.
        mSignIn.setTransformationMethod(null);
        mSignUp.setTransformationMethod(null);
        
        mFavouritesIV = (ImageView)findViewById(R.id.image_favourites);
        mDiscoverIV = (ImageView)findViewById(R.id.discover_iv);
        mNearbyIV = (ImageView)findViewById(R.id.nearby_iv);
        mTargetServerIPTV = (TextView) findViewById(R.id.targetServerIPTV);
        mTosTextView= (TextView)findViewById(R.id.TOS_Reg_TextView);
        linearLayout = (LinearLayout)findViewById(R.id.WelcomePageLayoutPrime);
        mSignUp.setOnClickListener(this);
        mSignIn.setOnClickListener(this);
        mFavouritesIV.setOnClickListener(this);
        mDiscoverIV.setOnClickListener(this);
        mNearbyIV.setOnClickListener(this);
        mTosTextView.setOnClickListener(this);

        initTargetServer();

        String termsOfServiceUrl = ApiUtil.getTermsOfServiceUrl();
        if (termsOfServiceUrl != null) {
            if (termsOfServiceUrl.contains("http://")) {
                termsOfServiceUrl = termsOfServiceUrl.replace("http://", "ahacreateaccounthttp://");
            } else if (termsOfServiceUrl.contains("https://")) {
                termsOfServiceUrl = termsOfServiceUrl.replace("https://", "ahacreateaccounthttps://");
            }
        }

        String privacyPolicyUrl = ApiUtil.getPrivacyPolicyUrl();
        if (privacyPolicyUrl != null) {
            if (privacyPolicyUrl.contains("http://")) {
                privacyPolicyUrl = privacyPolicyUrl.replace("http://", "ahacreateaccounthttp://");
            } else if (privacyPolicyUrl.contains("https://")) {
                privacyPolicyUrl = privacyPolicyUrl.replace("https://", "ahacreateaccounthttps://");
            }
        }

        // The string resource holds two placeholders that are swapped for the rewritten URLs; a
        // null URL becomes an empty string, so the placeholder never shows as text.
        String termsAndPolicyText = getString(R.string.terms_and_privacy_policy).replace("TERMS_OF_SERVICE_URL", termsOfServiceUrl != null ? termsOfServiceUrl : "")
                .replace("PRIVACY_POLICY_URL", privacyPolicyUrl != null ? privacyPolicyUrl : "");
        mTosTextView.setText(StringUtils.getNoUnderlineSpannableString(termsAndPolicyText));
        // LinkMovementMethod makes the links inside the spannable text respond to taps.
        mTosTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

     private GoogleApiClient buildGoogleApiClient() {
        // Registers this activity as both the connection and failure listener and asks for the
        // Plus API with the Plus login scope.
        return new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API, Plus.PlusOptions.builder().build())
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .build();
    }

    private void launchInitialActivity() {
        // The progress dialog is dismissed before finishing, because a dialog still showing when
        // the activity is destroyed leaks its window.
        if(dialog != null && dialog.isShowing())
           dialog.dismiss();
        // Code For Navigation
        ActivityStarter.startInitialActivity(WelcomePageActivity.this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back closes the screen when the language dialog is showing; in all other cases the key
        // goes to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(languageDialog != null && languageDialog.isShowing()){
                finish();
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The locale-change flag is a static on another activity; it is reset before the alert is
        // shown, so the restart alert appears once per change.
        if(OnAppLaunchActivity.mLocaleChange) {
            OnAppLaunchActivity.mLocaleChange = false;
            showLocaleResetAlertDialog();
        }
        setAhaToolbar();
         super.onResume();
        
        // When offline, a snackbar is shown on the root layout; nothing else on the screen is
        // blocked.
        if(!NetworkUtils.isNetworkAvailable()){
            Alerts.showNetworkLostSnackBar(this, linearLayout);
        }
    }

    @Override
    protected void onDestroy() {
         // Clears the shared Google client before the activity goes away, since the static client
         // outlives this instance.
         clearDefaultGoogleAccount();
        super.onDestroy();
    }

    private void showLocaleResetAlertDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The alert cannot be cancelled and has one button, which exits the application and
        // finishes this screen, so a locale change always ends the current run.
        builder.setTitle(R.string.Reset_Required_key)
            .setCancelable(false)
            .setMessage(R.string.Restart_app_key)
            .setNeutralButton(R.string.Exit, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    mApplication.exit();
                    finish();
                }
            });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void CreateSessionWithGuest(){

        // Every guest entry point comes here; when offline, no session request is made and a quit
        // or retry alert is shown instead.
        if (NetworkUtils.isNetworkAvailable()) {
            // The token type is stored and pushed into the service singleton before the request is
            // sent, so the request is made as a guest.
            UserSettings.saveTokenType("guest");
            AhaServiceSingleton.getInstance().setTokenType(UserSettings.getTokenType());
            AutoResumeAudioStateController.setIsLoggingIn(true);
            // The pending-session flag is set here and cleared in both the success and the error
            // listener.
            mApplication.setPendingSessionInProgress(true);
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.logging___));
            dialog.show();

            // Switching to guest from any other login mode empties the station and content tables,
            // so cached data from the earlier login is dropped; repeated guest logins keep it.
            if(!UserSettings.getLastLoginMode().equals("guest")) {
                ALog.i(TAG,"Deleting DB because user is switching login mode to Guest from "+UserSettings.getLastLoginMode());
                StationModelDao.Instance.truncate();
                ContentModelDao.Instance.truncate();
            }
            Api.Instance.guestUserCreateSessionAsync(
                new Api.ICreateSessionResponseListener() {//SuccessHandler
                    @Override
                    public void onResponse(final Session response) {
                     // The listener may not run on the UI thread, so the settings and navigation
                     // work is posted with runOnUiThread.
                     mApplication.setPendingSessionInProgress(false);

                            WelcomePageActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                UserSettings.saveIsGuestModeEnabled(true);
                                UserSettings.setLastLoginMode("guest");
                                ALog.i(TAG,"Success Response received for Guest Session Creation:");
                                onCreateSessionSuccessResponse();
                              }
                           });
                    }
                },
                new Api.ICreateSessionResponseErrorListener() {//ErrorHandler
                    @Override
                    public void onErrorResponse(final ResponseStatus status) {
                     // Guest mode is turned off on failure, undoing nothing else that was set
                     // before the request.
                     UserSettings.saveIsGuestModeEnabled(false);
                     mApplication.setPendingSessionInProgress(false);

                     ALog.i(TAG,"Failure Response received for Guest Session Creation:");
                     if (dialog != null && dialog.isShowing()) {
                            ALog.i(TAG,"Dialog has been dismissed");
                            dialog.dismiss();
                     }
                     WelcomePageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            onCreateSessionErrorResponse(status);
                        }
                    });
                }
            });
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.no_network));
            builder.setMessage(getString(R.string.app_requires_internet));
            builder.setCancelable(false);
             // Quit closes only this screen; the dialog is not cancelable, so the user must pick
             // quit or retry.
             builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });

            // Retry goes through performLogin. That path does not show a progress dialog.
            builder.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  performLogin();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Sign-up and sign-in open their own screens and finish this one; the three images each
        // store a different menu index and then start a guest session.
        if (view.equals(mSignUp)) {
            startActivity(new Intent(this, NewUserRegistrationActivity.class));
            finish();
        } else if (view.equals(mSignIn)) {
             startActivity(new Intent(this, InitialExistingUserLoginActivity.class));
            finish();
        } else if (view.equals(mFavouritesIV)) {
            UserSettings.setUserSelectedMenuIndex(2);
             //Create session with Guest.
             CreateSessionWithGuest();
        } else if (view.equals(mDiscoverIV)){
            UserSettings.setUserSelectedMenuIndex(1);

            //Create session with Guest.
             CreateSessionWithGuest();
        } else if (view.equals(mNearbyIV)){
            UserSettings.setUserSelectedMenuIndex(5);
            //Create session with Guest.
             CreateSessionWithGuest();
        }
    }

    /**
     * Called when the guest session was created successfully.
     */

    private void onCreateSessionSuccessResponse() {

        // Code For Navigation
        ActivityStarter.startInitialActivity(WelcomePageActivity.this);
        // Success sends 0 through the client status update, only when the app service is running;
        // the failure path sends 1 instead.
        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                NotifyClientStatusUpdate.getInstance().maybeSend(0);
        }

        SyncProxyManagerService.notifyFordLogin();
        // The new Handler is bound to the main looper, since this method runs on the UI thread;
        // the dismissal runs 50 ms later, after finish below has been called.
        Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
              public void run() {
                    if(dialog != null && dialog.isShowing()) {
                       ALog.i(TAG, "Dialog has been dismissed");
                       dialog.dismiss();
                    }
                }
        }, 50);
        finish();

    }
    /**
     * Called when the guest session could not be created.
     */

    private void onCreateSessionErrorResponse(final ResponseStatus status) {

        Log.d(TAG, "Login failed.");
         if (AppGlobals.Instance.isAhaAppServiceRunning()) {
             NotifyClientStatusUpdate.getInstance().maybeSend(1);
         }

        // Only the first error of the status is used. A non-negative code is sent as its decimal
        // text, so 7 becomes "7", while any negative code such as -1 becomes "OTHER_ERROR".
        String errorDesc = status.getFirstError().getDescription();
        int errorCodeInt = status.getFirstError().getCode();
        String errorCode=errorCodeInt >= 0 ? Integer.toString(errorCodeInt) : "OTHER_ERROR";

        // The failure is reported to the server with "guest" in place of both the email and the
        // account type.
        AhaServiceSingleton.getInstance().requestSendEventUserLoginError("guest", "guest", errorCode, FileUtils.getDeviceManufacturer());
        ALog.i(TAG,"Sending Login ERROR Guest Login Failed"+
                   " to server.. email::guest"+
                   " Manufacturer::"+FileUtils.getDeviceManufacturer()+
                   " AccountType::guest"+
                   " errorDesc::"+errorDesc+
                   " errorCode::"+errorCode);

        runOnUiThread(new Runnable() {
            public void run() {
                    // An email-validation error only logs an analytics event and shows no dialog.
                    if (status.getFirstError().getCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
                        Log.d(TAG, " guestUserCreateSessionAsync Login failed. ERR_EMAIL_REQUIRES_VALIDATION");
                        FlurryAgent.logEvent("LoginFailed");
                    } else {
                        // The default title and message are set first, so every branch below has a
                        // title and message even where it only replaces the buttons.
                        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomePageActivity.this);
                        builder.setTitle(getString(R.string.error));
                        builder.setMessage(getString(R.string.not_recognized_email_password));
                        builder.setCancelable(false);

                        if (status.getFirstError().getCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) {
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.not_recognized_email_password));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            FlurryAgent.logEvent("LoginFailed");
                        } else if (status.getFirstError().getCode() == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode()) {
                            builder.setMessage(getString(R.string.unable_to_connect_to_server));
                            builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    performLogin();
                                }
                            });
                            FlurryAgent.logEvent("ServerConnectionFailed");
                        } else if (status.getFirstError().getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) {
                            builder.setTitle(getString(R.string.sorry));
                            builder.setMessage(getString(R.string.unable_to_connect_to_server));
                            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    performLogin();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            FlurryAgent.logEvent("ServerConnectionFailed");
                        } else {
                            builder.setMessage(getString(R.string.unable_to_connect_to_server));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            FlurryAgent.logEvent("LoginFailed");
                        }
                        final AlertDialog dialog = builder.create();
                        // The alert is shown only while the activity is not finishing, because
                        // showing a dialog on a finishing activity fails.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                }
        });
    }

    /**
     * Retry path for the guest session. Unlike CreateSessionWithGuest, this path does not touch
     * the pending-session flag.
     */
    public void performLogin() {
        Log.d(TAG, "creating CallbackCreateSession");
        if (NetworkUtils.isNetworkAvailable()) {
            UserSettings.saveTokenType("guest");
            AhaServiceSingleton.getInstance().setTokenType(UserSettings.getTokenType());
            // The same guest setup as CreateSessionWithGuest, including emptying the tables when
            // the last login mode was not guest.
            AutoResumeAudioStateController.setIsLoggingIn(true);
            if(!UserSettings.getLastLoginMode().equals("guest")) {
                ALog.i(TAG,"Deleting DB because user is switching login mode to Guest from "+UserSettings.getLastLoginMode());
                StationModelDao.Instance.truncate();
                ContentModelDao.Instance.truncate();
            }
            Api.Instance.guestUserCreateSessionAsync(
                new Api.ICreateSessionResponseListener() {//SuccessHandler
                    @Override
                    public void onResponse(final Session response) {
                        // Here guest mode and the last login mode are written on the listener's
                        // own thread, before the hop to the UI thread.
                        UserSettings.saveIsGuestModeEnabled(true);
                        UserSettings.setLastLoginMode("guest");
                        WelcomePageActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                onCreateSessionSuccessResponse();
                            }
                        });
                    }
                },
                new Api.ICreateSessionResponseErrorListener() {//ErrorHandler
                    @Override
                    public void onErrorResponse(final ResponseStatus status) {
                        UserSettings.saveIsGuestModeEnabled(false);
                        WelcomePageActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                onCreateSessionErrorResponse(status);
                            }
                        });
                    }
                });
        }
        else {
                    // When still offline, retry shows a snackbar with an action button instead of
                    // an alert.
                    Alerts.showNetworkLostSnackBarWithActionButton(this, linearLayout);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // 99 is the only id this method builds; every other id returns null.
            case 99:
                // Dialog for entering a custom target server address
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setSingleLine();
                // The field starts with the currently stored custom server address so it can be
                // edited.
                input.setText(UserSettings.getCustomTargetServerUrl());
                return new AlertDialog.Builder(this)
                    .setMessage(R.string.custom_target_server_ip)
                    .setCancelable(false)
                    .setView(input)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String value = input.getText().toString();
                            // An empty value leaves the server choice unchanged; a non-empty one
                            // switches the server id to 3 and saves the server preferences. Both
                            // cases then store the value, even when empty, and show it in the
                            // label.
                            if (value.equals("")) {
                                dialog.dismiss();
                            } else {
                                AhaApplication.setTargetServerId(3);
                                mApplication.saveServerPreferences();
                            }
                            UserSettings.saveCustomTargetServerUrl(value);
                            mTargetServerIPTV.setText(value);
                            mTargetServerIPTV.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both branches only dismiss, so cancel never changes the stored
                            // address or server id.
                            if (AhaApplication.getTargetServerId() == 3) {
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initTargetServer() {
    }

    private void clearDefaultGoogleAccount() {
        Log.d(TAG,"Google Plus - clearDefaultGoogleAccount...");
        // Only a connected client can clear its default account; when it is connected, the chosen
        // account is cleared and the client disconnected, otherwise only a log line is written.
        if ((mGoogleApiClient != null) &&  mGoogleApiClient.isConnected()) {
            Log.d(TAG,"Google Plus - GoogleApiClient Connected clearing Default GoogleAccount...");
             Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
             mGoogleApiClient.disconnect();
        } else {
           Log.d(TAG,"Google Plus - GoogleApiClient NOT Connected Cant Clear Default GoogleAccount...");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
         Log.d(TAG,"onConnected:" + connectionHint);
         // A successful connection ends any resolution, so later failures are not resolved unless
         // mShouldResolve is set again.
         mShouldResolve = false;
         getGooglePlusTokenAndSignin();
    }

    private void getGooglePlusTokenAndSignin() {
        // getToken blocks on the network, so the token is fetched in doInBackground and the result
        // handled in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Both start empty, so any failure below returns an empty token, which
                // onPostExecute treats as no token.
                String account = "";
                String accessToken = "";
                try {
                    account = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    ALog.d(TAG, "Token retrieved fof Account :: " + account);
                    // Only a name containing @ is stored as the sign-in email.
                    if ((account != null) && account.contains("@")) {
                        UserSettings.saveGooglePlusSSOUserEmail(account);
                    }
                    accessToken = GoogleAuthUtil.getToken(getApplicationContext(), account,"oauth2:profile email");
                } catch (IOException e) {
                    ALog.d(TAG, "Token retrieved IOException :: " + e.getMessage());
                    e.printStackTrace();
                } catch (UserRecoverableAuthException e) {
                    ALog.d(TAG, "Token retrieved UserRecoverableAuthException :: " + e.getMessage());
                    // A recoverable error launches Google's recovery screen; its result comes back
                    // under REQUEST_CODE_PLAY_SERVICES_ERROR and retries the fetch, while this
                    // call still returns an empty token.
                    startActivityForResult(e.getIntent(), REQUEST_CODE_PLAY_SERVICES_ERROR);
                } catch (GoogleAuthException e) {
                    ALog.d(TAG, "Token retrieved GoogleAuthException :: " + e.getMessage());
                    e.printStackTrace();
                }
                // Only whether a token exists is logged, never its value.
                ALog.d("WelcomePageActivity", "Token retrieved from google Account :: "
                        + ((accessToken != null && !accessToken.isEmpty()) ? "<present>" : "<none>"));
                return accessToken;
            }

            @Override
            protected void onPostExecute(String accessToken) {
                // A non-empty token starts an SSO session; an empty one clears the stored SSO
                // state.
                if ((accessToken != null) && !accessToken.isEmpty()) {
                    Log.d(TAG, "Google Plus - token Valid - Initiating SessionRequest");
                    UserSettings.saveGooglePlusSSOToken(accessToken);
                    UserSettings.saveIsGooglePlusSSOEnabled(true);
                    // The progress dialog cannot be cancelled, so it stays until a session
                    // callback dismisses it or launchInitialActivity does.
                    mApplication.setPendingSessionInProgress(true);
                     dialog = new ProgressDialog(WelcomePageActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.logging___));
                    dialog.setCancelable(false);
                    dialog.show();

                    // Switching to this login from any other mode empties the station and content
                    // tables, as the guest path does.
                    if(!UserSettings.getLastLoginMode().equals("googleplus")) {
                        ALog.i(TAG,"Deleting DB because user is switching login mode to Google Plus from "+UserSettings.getLastLoginMode());
                        StationModelDao.Instance.truncate();
                        ContentModelDao.Instance.truncate();
                    }
                    Api.Instance.createSessionSSOTokenAsync("googleplus", accessToken, new Api.ICreateSessionResponseListener() {
                        @Override
                        public void onResponse(final Session response) {
                            mApplication.setPendingSessionInProgress(false);
                            // A response without a session id counts as a failure even though the
                            // success listener was called.
                            if (response.getSessionId() != null) {
                                WelcomePageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "Google Plus Session Creation Success -> Launching RespectiveActivity");
                                        // Token type and last login mode change only once a
                                        // session id exists, then the Google account is cleared
                                        // and launchInitialActivity dismisses the dialog and
                                        // finishes.
                                        UserSettings.saveTokenType("googleplus");
                                        UserSettings.setLastLoginMode("googleplus");
                                        clearDefaultGoogleAccount();
                                        launchInitialActivity();
                                        // Notify the connected client of the login
                                        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                                            NotifyClientStatusUpdate.getInstance().maybeSend(0);
                                        }
                                    }
                                });
                            } else {
                                WelcomePageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                     public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // On failure the SSO flag and stored email are reset, so a
                                        // later attempt starts clean.
                                        UserSettings.saveIsGooglePlusSSOEnabled(false);
                                        UserSettings.saveGooglePlusSSOUserEmail("");
                                        Alerts.showToastAlert("Login Failed - Retry");
                                    }
                                });
                            }
                        }
                    }, new Api.ICreateSessionResponseErrorListener() {
                        @Override
                        public void onErrorResponse(final ResponseStatus status) {
                            Log.d(TAG, "Google Plus Session Creation Error Response - " + status.getFirstError() + "Success : " + status.isSuccess());
                            mApplication.setPendingSessionInProgress(false);
                            // The error listener acts only on a status that reports failure; a
                            // status with isSuccess true is ignored.
                            if(!status.isSuccess()) {
                                String email = UserSettings.getGooglePlusSSOUserEmail();
                                String errorDesc = status.getFirstError().getDescription();
                                int errorCodeInt = status.getFirstError().getCode();
                                // Same mapping as the guest path: non-negative codes as text,
                                // negative ones as "OTHER_ERROR".
                                String errorCode=errorCodeInt >= 0 ? Integer.toString(errorCodeInt) : "OTHER_ERROR";
                               AhaServiceSingleton.getInstance().requestSendEventUserLoginError(email, "googleplus", errorCode, FileUtils.getDeviceManufacturer());
                                ALog.i(TAG,"Sending Login ERROR GooglePlus Login Failed"+
                                           " to server.. email::"+email+
                                           " Manufacturer::"+FileUtils.getDeviceManufacturer()+
                                           " AccountType::googleplus"+
                                           " errorDesc::"+errorDesc+
                                           " errorCode::"+errorCode);

                                WelcomePageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                     if (dialog != null && dialog.isShowing()) {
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
                    UserSettings.saveGooglePlusSSOToken("");
                    UserSettings.saveIsGooglePlusSSOEnabled(false);
                    // The account name is read again; a name without @ clears the stored email,
                    // while one containing @ is kept from the background step.
                    String account = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    if ((account != null) && !account.contains("@")) {
                        UserSettings.saveGooglePlusSSOUserEmail("");
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG,"Google Plus onConnectionSuspended Called - "+cause);
        // A suspended connection is reconnected right away, which leads back to onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG,"Google Plus - onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        // An unavailable API is only logged; no resolution is tried for it.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
           Log.d(TAG,"Google Plus - onConnectionFailed - API Unavailable.");
        } else {
            // A resolution starts only when none is already open and resolution is still wanted,
            // so repeated failures while a resolution screen is up are ignored.
            if (!mIsResolving && mShouldResolve) {
                mSignInIntent = connectionResult.getResolution();
                mSignInError = connectionResult.getErrorCode();
                if (connectionResult.hasResolution()) {
                    Log.d(TAG,"Google Plus - onConnectionFailed - Has Resolution");
                    try {
                         Log.d(TAG,"Google Plus - onConnectionFailed - startResolutionForResult");
                         connectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
                         // The flag is set only after the resolution has started; if starting
                         // throws, it is reset and the client reconnects.
                         mIsResolving = true;
                         } catch (IntentSender.SendIntentException e) {
                          Log.d(TAG,"Google Plus - got SendIntentException - Could not resolve ConnectionResult. - Reconnecting"+e.getMessage());
                         mIsResolving = false;
                         mGoogleApiClient.connect();
                     }
                } else {
                    //get here if you can't present a resolution, for a user action
                    Log.d(TAG,"Google Plus - onConnectionFailed - Resolution Not Available");
                    showErrorDialog(connectionResult);
                }
            }
        }
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Availability is checked again because the failure may come from Play services itself; on
        // SUCCESS no dialog or toast is shown.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.d(TAG,"Google Plus - showErrorDialog - ConnectionResult Not Success");
            // A user-fixable error shows Google's dialog, whose result uses the sign-in request
            // code; cancelling it stops further resolution.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, REQUEST_CODE_SIGN_IN, new DialogInterface.OnCancelListener() {
                    @Override
                    public  void  onCancel(DialogInterface dialog) {
                        Log.d(TAG,"Google Plus - showErrorDialog - UserResolvableError - OnCancelPressed");
                        mShouldResolve = false;
                    }
                }).show();
            } else {
                // Show Google Play Services Error
                Log.d(TAG,"Google Play - showErrorDialog - Services Error:" + connectionResult);
                // An error the user cannot fix is shown as a short toast and resolution stops.
                Toast.makeText(this, apiAvailability.getErrorString(resultCode), Toast.LENGTH_SHORT).show();
                mShouldResolve = false;
            }
        }
    }

    private Dialog createErrorDialog() {
        // Builds the dialog from mSignInError, the code stored by onConnectionFailed; request code
        // 0 has the same value as REQUEST_CODE_SIGN_IN.
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            return GooglePlayServicesUtil.getErrorDialog(mSignInError, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mShouldResolve = false;
                }
            });
        } else {
            // Without a recoverable error a plain alert is built; both branches clear
            // mShouldResolve when the user backs out.
            return new AlertDialog.Builder(this).setMessage("Google Play services is not available").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mShouldResolve = false;
                }
            }).create();
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) { //GoogleAPIClient callback function
        // People results are only logged; nothing else reads them.
        Log.d(TAG,"Google Play - onResult - Called :"+loadPeopleResult.toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both resolution flags so onCreate can restore them after the activity is
        // recreated.
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
        Log.d(TAG,"onSaveInstanceState Called :"+outState);
    }
}
