/*
 * Runs the sign-up screen, which creates an account from the email form or through Facebook or
 * Google sign-in, and turns an existing guest session into a real account when guest mode is on.
 * onCreate wires the views, spinners and Terms links; onClick validates the form and sends a
 * create-user request. Each success path stores login flags in UserSettings and moves to the next
 * screen, while each failure dismisses the shared progress dialog, reports an error event and
 * shows a dialog or toast. Google sign-in is a chain: a click (after the GET_ACCOUNTS permission)
 * connects the static GoogleApiClient, onConnectionFailed may start a resolution, onActivityResult
 * reconnects, and onConnected fetches an OAuth token in the background before creating a session.
 * Facebook results reach the LoginButton callback only because onActivityResult forwards unmatched
 * request codes to the CallbackManager.
 */
package com.tallatix.android.app.login;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseToolBarActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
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
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is itself the click listener and the Google client's connection and failure
 * listener, so initViews and buildGoogleApiClient register `this`. It is also registered as a
 * TextWatcher on the email and password fields, but its three TextWatcher methods have empty
 * bodies, so typing changes nothing; validation runs only when the create-account button is
 * clicked.
 */
public class NewUserRegistrationActivity extends AhaBaseToolBarActivity implements TextWatcher,
        View.OnClickListener, ResultCallback<People.LoadPeopleResult>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = NewUserRegistrationActivity.class.getSimpleName();
  private static final boolean DEBUG = false;
  /**
   * Progress dialog shared by every flow. Each flow assigns a new instance before showing it, and
   * the response callbacks dismiss whichever instance the field holds at the moment they run.
   */
  ProgressDialog dialog = null;
  /**
   * Created with the activity on the main thread, so runnables posted to it, such as the 50 ms
   * button-label changes, run on the UI thread.
   */
  Handler welcomeHandler = new Handler();
  private AhaApplication mApplication;
  private EditText mNewEmail;
  private EditText mNickname;
  private EditText mNewPassword;
  private EditText mConfirmPassword;
  private Button mCreateAccountButton;
  private TextView mTosTextView;
  private Spinner mSpinnerGender;
  private Spinner mSpinnerBirthYear;
  private boolean mIsKill = false;
  /**
   * Holds "m", "f" or null, set by the gender spinner listener; null fails isGenderSelected and so
   * makes the form incomplete.
   */
  private String mSelectedGender;
  /**
   * Set to -1 when the birth-year hint row is selected; otherwise the year parsed from the
   * selected row's text, which is also sent in NewUserData and used for the analytics age.
   */
  private int mSelectedBirthYear;
  private CheckBox mCheckbox_TOS_Reg;
  private CustomSpinnerAdapter mGenderArrayAdapter;
  private CustomSpinnerAdapter mCalendarYearAdapter;
  /**
   * Drives the 5-second auto-close of the birth-year rejection dialog; showYearValidateDialog
   * cancels any earlier timer before creating a new one.
   */
  private Timer mBirthYearValidationDialogTimer;
  private static final String KEY_IS_RESOLVING = "is_resolving";
  private static final String KEY_SHOULD_RESOLVE = "should_resolve";
  private static final int DEFAULT_TEXT_COLOR = 0xFFAFBDC9;
  /**
   * Request code passed to startActivityForResult when token retrieval throws
   * UserRecoverableAuthException; onActivityResult retries the token fetch when this code returns
   * RESULT_OK.
   */
  private static final int REQUEST_CODE_PLAY_SERVICES_ERROR = 101;
  LinearLayout linearLayout;
  private LoginButton mFaceBookButton;
  private Button mGoogleSignInButton;
  /**
   * Request code for startResolutionForResult and for the Play services error dialog; when it
   * comes back, onActivityResult reconnects the Google client.
   */
  private static final int REQUEST_CODE_SIGN_IN = 0;
  /**
   * mIsResolving is true while a resolution started by onConnectionFailed is open, which keeps a
   * second failure from starting another one. mShouldResolve records that the user asked to sign
   * in; failures are resolved only while it is true. Both are saved in onSaveInstanceState and
   * restored in onCreate.
   */
  private boolean mIsResolving = false;
  private boolean mShouldResolve = false;

  /**
   * Receives Facebook login activity results from onActivityResult and hands them to the
   * LoginButton callback registered in initViews, so it must exist before initViews runs.
   */
  CallbackManager callbackManager;
  /**
   * Static, so the reference outlives a single activity instance; showYearValidateDialog checks it
   * to avoid stacking a second rejection dialog.
   */
  private static AlertDialog mBirthYearValidationDialog;
  /**
   * Static and rebuilt by initViews each time an instance is created; onDestroy unregisters this
   * activity from it and sets it back to null.
   */
  private static GoogleApiClient mGoogleApiClient;
  /**
   * The last failed connection's error code and resolution intent, stored by onConnectionFailed
   * before it tries to resolve.
   */
  private int mSignInError;
  private PendingIntent mSignInIntent;
  /**
   * With true the VM is ended through System.exit(0); with false the current process is killed by
   * its own pid. Either way the process ends instead of returning to the caller.
   */
  public static void killApp(boolean killSafely) {
    log("killApp: " + killSafely);
    if (killSafely) {
      System.exit(0);
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
  private int LAYOUT_RESOURCE = R.layout.activity_new_user_registration;
  /**
   * Read from the launching intent in onCreate. After a guest account is created, true sends the
   * user to the presets screen instead of the initial activity.
   */
  private boolean isLaunchedFromMyAha = false;

  /**
   * Inflates the layout, binds views and fonts, and registers every listener. It reads
   * callbackManager and mApplication, so onCreate must set both first. Which Facebook callback
   * gets registered depends on guest mode at the moment this runs; changing guest mode later does
   * not swap it.
   */
  private void initViews() {

    setContentView(R.layout.activity_new_user_registration);
    overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
    Typeface openSansRegularTypeFace = FontUtil.getOpenSansRegular(getAssets());
    Typeface openSansDemiBoldTypeFace = FontUtil.getOpenSansSemiBold(getAssets());
    mCreateAccountButton = (Button) findViewById(R.id.Reg_Create_Account_Button);
    // A null transformation method shows the label exactly as written in the resource instead of
    // the button style's all-caps transformation.
    mCreateAccountButton.setTransformationMethod(null);
    mNewEmail = (EditText) findViewById(R.id.Reg_Email);
    mNewPassword = (EditText) findViewById(R.id.Reg_Password);
    mConfirmPassword = (EditText) findViewById(R.id.Reg_Confirm_Password);
    mSpinnerGender = (Spinner) findViewById(R.id.spinnerGender);
    mSpinnerBirthYear = (Spinner) findViewById(R.id.spinnerBirthYear);

    mGoogleSignInButton = (Button) findViewById(R.id.sign_in_button);
    mGoogleSignInButton.setTransformationMethod(null);

    mTosTextView = (TextView) findViewById(R.id.TOS_Reg_TextView);
    mNickname = (EditText) findViewById(R.id.Reg_Nickname);
    mNewEmail.setTypeface(openSansRegularTypeFace);
    mNewPassword.setTypeface(openSansRegularTypeFace);
    mConfirmPassword.setTypeface(openSansRegularTypeFace);
    mTosTextView.setTypeface(openSansRegularTypeFace);
    mCreateAccountButton.setTypeface(openSansDemiBoldTypeFace);
    mFaceBookButton = (LoginButton) findViewById(R.id.login_button);
    mFaceBookButton.setTypeface(openSansDemiBoldTypeFace);

    mGoogleSignInButton.setTypeface(openSansDemiBoldTypeFace);
    mNickname.setTypeface(openSansRegularTypeFace);
    mCheckbox_TOS_Reg = (CheckBox) findViewById(R.id.checkbox_TOS_reg);
    linearLayout=(LinearLayout)findViewById(R.id.NewUserRegistrationLayoutPrime);

    mTosTextView.setOnClickListener(this);
    mCreateAccountButton.setOnClickListener(this);

    mFaceBookButton.setOnClickListener(this);
    mGoogleSignInButton.setOnClickListener(this);

    // Built here because the builder needs this activity as context and as listener; nothing
    // connects it until the Google button path or a result callback calls connect().
    mGoogleApiClient = buildGoogleApiClient();


    mFaceBookButton.setReadPermissions(Arrays.asList("email", "public_profile"));
    mFaceBookButton.setReadPermissions("user_friends");
    mSpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Maps the spinner position to the gender code sent in NewUserData: position 0 gives "m"
        // and position 1 gives "f". Any other position, including the trailing hint row that
        // populateGenderArray selects at start, resets it to null.
        if (position == 0) {
          mSelectedGender = "m";
          if(view != null) {
            // The cast assumes the selected row's root is a RelativeLayout, as inflated from
            // custom_spinner by CustomSpinnerAdapter; the text turns white once a real value is
            // chosen.
            RelativeLayout relativeLayout = (RelativeLayout) view;
            ((TextView) relativeLayout.findViewById(R.id.text1)).setTextColor(Color.WHITE);
          }
        } else if (position == 1) {
          mSelectedGender = "f";
          if(view != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            ((TextView) relativeLayout.findViewById(R.id.text1)).setTextColor(Color.WHITE);
          }
        }
        else {
          mSelectedGender = null;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Guest mode decides which Facebook callback is registered: in guest mode the existing guest
    // session is turned into an account with the Facebook token, otherwise the token only opens a
    // session.
    if (UserSettings.isGuestModeEnabled()) {

      Log.i(TAG,"JN --> UserSettings.isGuestModeEnabled() :::");

      mFaceBookButton.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
          // Both checks guard the token read; a login result without a token ends here with
          // nothing stored and no request sent.
          if (loginResult.getAccessToken() != null && loginResult.getAccessToken().getToken() != null) {
            final String authToken = loginResult.getAccessToken().getToken();
            Log.d(TAG, "faceBook Button Login Success Callback Called");
            UserSettings.saveFacebookSSOToken(loginResult.getAccessToken().getToken());
            UserSettings.saveIsFacebookSSOEnabled(true);

            // The Graph request runs asynchronously alongside the account creation below; its
            // result only fills the stored Facebook name and email used in later error reports,
            // and nothing waits for it.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                      @Override
                      public void onCompleted(JSONObject object, GraphResponse response) {
                        // On a Graph error both stored values are cleared, so an error report
                        // cannot carry the name or email of an earlier login.
                        if (response.getError() != null) {
                          UserSettings.saveFacebookSSOUserEmail("");
                          UserSettings.saveFacebookSSOUserName("");
                        } else {
                          String email = object.optString("email");
                          String name = object.optString("first_name");
                          // optString yields an empty string for a missing field, so a response
                          // without first_name stores an empty name.
                          if(name != null) UserSettings.saveFacebookSSOUserName(name);

                          if (email != null && !email.isEmpty()) {
                            UserSettings.saveFacebookSSOUserEmail(email);
                          }
                          Log.d(TAG, "faceBook Graph API Response email- " + email);
                        }
                      }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,name,email,gender");
            request.setParameters(parameters);
            request.executeAsync();


            // Posted 50 ms later through welcomeHandler, so the label change runs on the UI thread
            // after this callback has returned.
            welcomeHandler.postDelayed(new Runnable() {
              public void run() {
                mFaceBookButton.setText("Connecting to AHAServer");
              }
            }, 50);

            dialog = new ProgressDialog(NewUserRegistrationActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.connecting_to_server));
            // Non-cancelable, so the user cannot back out while the request is in flight; both
            // response branches below dismiss it.
            dialog.setCancelable(false);
            dialog.show();
            // The current guest session id is sent together with the Facebook token in the
            // create-user request below.
            String sessionId = SessionImpl.getInstance().getSessionId();
            PlatformGeoLocation platformGeoLocation = null;
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The last known location is tried from GPS, then network, then the passive provider;
            // if all three return null, platformGeoLocation stays null and the request is sent
            // without a location.
            Location locationObject = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationObject == null) {
              locationObject = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (locationObject == null) {
              locationObject = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if(locationObject != null) {
              platformGeoLocation = new PlatformGeoLocation();
              platformGeoLocation.setLatitude(locationObject.getLatitude());
              platformGeoLocation.setLongitude(locationObject.getLongitude());
              platformGeoLocation.setSpeed(locationObject.getSpeed());
              platformGeoLocation.setAccuracy(locationObject.getAccuracy());
              platformGeoLocation.setAltitude(locationObject.getAltitude());
              platformGeoLocation.setTime(locationObject.getTime());
            }

            // Creates the account from the guest session using the Facebook token under the
            // provider name "facebook". The first argument is null and the flag is false here,
            // unlike the form path, which passes NewUserData and true.
            AhaServiceSingleton.getInstance().requestCreateUserForGuestAccUsingSSOToken(null, "facebook", authToken, sessionId, platformGeoLocation, getResources().getConfiguration().locale, false, new AhaService.CallbackCreateUser() {
              @Override
              public void onCreateUserResponse(AhaService ahaService, final ResponseStatus statusErrorCode) {
                // Both branches post their work through runOnUiThread before touching the dialog,
                // preferences or activities.
                if (statusErrorCode.isSuccess()) {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      AhaServiceSingleton.getInstance().requestSendEventStartRegistration();
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      ALog.i(TAG, "Success Response received for Guest User Creation.");
                      UserSettings.saveTokenType("facebook");
                      // Marks the login as done in this preferences file and switches guest mode
                      // off before the next screen starts; commit() writes synchronously, so the
                      // flag is stored before navigation.
                      SharedPreferences prefs = mApplication.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = prefs.edit();
                      editor.putBoolean("isLoginDone", true);
                      editor.commit();
                      UserSettings.saveIsGuestModeEnabled(false);
                      AhaServiceSingleton.getInstance().requestSendEventFinishRegistration();
                      // Sends the client-status update only while the app service is running;
                      // every success path in this class makes the same call.
                      if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                        NotifyClientStatusUpdate.getInstance().maybeSend(0);
                      }
                      if(isLaunchedFromMyAha()) {
                        ActivityStarter.startMyAhaAbovePresetsActivity(NewUserRegistrationActivity.this);
                      } else {
                        ActivityStarter.isNavigationFromWelcomeScreens = true;
                        ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
                      }
                      // finishAffinity closes this activity and the activities below it in the
                      // task that share its affinity, so Back cannot return to the guest or
                      // welcome screens.
                      ActivityCompat.finishAffinity(NewUserRegistrationActivity.this);
                    }

                  });

                } else {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      AhaError firstError = statusErrorCode.getFirstError();
                      String errorDesc = firstError.getDescription();

                      // ERR_UNEXPECTED_RESPONSE_FORMAT logs out of Facebook, clears the SSO flags
                      // and shows dialog 1. ERR_EMAIL_ALREADY_REGISTERED keeps the Facebook login
                      // and shows dialog 5, whose buttons do the cleanup. Any other code shows a
                      // toast with the number and logs out.
                      if (firstError.getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) {
                        if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
                          LoginManager.getInstance().logOut();
                        }
                        UserSettings.saveIsFacebookSSOEnabled(false);
                        UserSettings.saveFacebookSSOUserEmail("");
                        onCreateDialog(1).show();
                      } else if (firstError.getCode() == ErrorCode.ERR_EMAIL_ALREADY_REGISTERED.getErrorCode()) {
                        ALog.d(TAG, "Server Message - " + firstError.getDescription());
                        onCreateDialog(5).show();
                      } else {
                        ALog.d(TAG, "Error Code Not Handled - " + firstError.getCode());
                        Alerts.showToastAlert("CreateUser Failed - " + firstError.getCode());
                        if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
                          LoginManager.getInstance().logOut();
                        }
                        UserSettings.saveIsFacebookSSOEnabled(false);
                        UserSettings.saveFacebookSSOUserEmail("");
                      }

                      // Reads whatever the Graph request callback has stored by this time; if that
                      // request has not finished, these values may still be empty.
                      String email = UserSettings.getFacebookSSOUserEmail();
                      String userName = UserSettings.getFacebookSSOUserName();
                      int errorCode = firstError.getCode();
                      String errorCodeStr;
                      // Turns the error code into the report string: a code of 12 is sent as "12",
                      // and any negative code as "OTHER_ERROR". Every error path in this class
                      // uses the same conversion.
                      if(errorCode >= 0){
                        errorCodeStr = Integer.toString(errorCode);
                      } else {
                        errorCodeStr = "OTHER_ERROR";
                      }
                      AhaServiceSingleton.getInstance().requestSendEventUserRegistrationError(email, userName, "facebook", errorCodeStr);
                      ALog.i(TAG, "Sending USER_REG ERROR Facebook Failed to server.. email::"+email+" Name::"+userName+" AccountType::facebook errorDesc::"+errorDesc+" errorCode::"+errorCodeStr);
                    }
                  });

                }
              }

            });
          }
        }

        @Override
        public void onCancel() {
          Log.d(TAG, "faceBook Button Login Cancel Callback Called");
        }

        @Override
        public void onError(FacebookException exception) {
          Log.d(TAG, "faceBook Button Login Error Callback Called - " + exception.toString());
          UserSettings.saveFacebookSSOToken("");
          UserSettings.saveIsFacebookSSOEnabled(false);
          UserSettings.saveFacebookSSOUserEmail("");
        }
      });

    }
    else {
      // Signs in with Facebook without creating an account. A pending-session mark is set on the
      // application while the requests run, and each session response clears it again.
      mFaceBookButton.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
          if (loginResult.getAccessToken() != null && loginResult.getAccessToken().getToken() != null) {
            final String authToken = loginResult.getAccessToken().getToken();
            Log.d(TAG, "faceBook Button Login Success Callback Called");
            UserSettings.saveFacebookSSOToken(loginResult.getAccessToken().getToken());
            UserSettings.saveIsFacebookSSOEnabled(true);
            // Set before any request so the application knows a session is being created; the
            // Graph error branch and both session listeners set it back to false.
            mApplication.setPendingSessionInProgress(true);
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                      @Override
                      public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                          UserSettings.saveFacebookSSOUserEmail("");
                          mApplication.setPendingSessionInProgress(false);
                        } else {
                          String email = object.optString("email");
                          if (email != null && !email.isEmpty()) {
                            UserSettings.saveFacebookSSOUserEmail(email);
                          }
                          Log.d(TAG, "faceBook Graph API Response email- " + email);
                        }
                      }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,email,gender");
            request.setParameters(parameters);
            request.executeAsync();

            welcomeHandler.postDelayed(new Runnable() {
              public void run() {
                mFaceBookButton.setText("Logging in Aha");
              }
            }, 50);

            dialog = new ProgressDialog(NewUserRegistrationActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.logging___));
            dialog.setCancelable(false);
            dialog.show();

            // Switching login provider wipes the cached station and content tables. For example, a
            // last mode of "googleplus" truncates both tables, while "facebook" keeps them.
            if (!UserSettings.getLastLoginMode().equals("facebook")) {
              ALog.i(TAG, "Deleting DB because user is switching login mode to Facebook from "+UserSettings.getLastLoginMode());
              StationModelDao.Instance.truncate();
              ContentModelDao.Instance.truncate();
            }

            // Opens a session from the Facebook token. An onResponse whose session id is null is
            // handled like the error listener: logout, cleared flags and a retry toast.
            Api.Instance.createSessionSSOTokenAsync("facebook", authToken, new Api.ICreateSessionResponseListener() {
              @Override
              public void onResponse(Session session) {
                mApplication.setPendingSessionInProgress(false);
                if (session.getSessionId() != null) {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      UserSettings.saveTokenType("facebook");
                      // Recording the last login mode here is what lets the next Facebook login
                      // skip the table truncation above.
                      UserSettings.setLastLoginMode("facebook");
                      UserSettings.saveIsGuestModeEnabled(false);
                      if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                        NotifyClientStatusUpdate.getInstance().maybeSend(0);
                      }
                      ActivityStarter.isNavigationFromWelcomeScreens = true;
                      ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
                      // Only this activity is finished here, unlike the guest path, which uses
                      // finishAffinity.
                      finish();
                    }
                  });
                } else {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      // Logging out resets the LoginButton to its logged-out state so the user can
                      // try again; the stored SSO flag and email are cleared to match.
                      if(LoginManager.getInstance()!=null){
                        LoginManager.getInstance().logOut();
                      }
                      UserSettings.saveIsFacebookSSOEnabled(false);
                      UserSettings.saveFacebookSSOUserEmail("");
                      Alerts.showToastAlert("Login Failed - Retry");
                    }
                  });
                }
              }
            }, new Api.ICreateSessionResponseErrorListener() {
              @Override
              public void onErrorResponse(ResponseStatus responseStatus) {
                Log.d(TAG, "faceBook Session Creation Error Response - " + responseStatus.getFirstError()+"Sucess : "+responseStatus.isSuccess());
                mApplication.setPendingSessionInProgress(false);
                if (!responseStatus.isSuccess()) {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      if(LoginManager.getInstance()!=null){
                        LoginManager.getInstance().logOut();
                      }
                      UserSettings.saveIsFacebookSSOEnabled(false);
                      UserSettings.saveFacebookSSOUserEmail("");
                      Alerts.showToastAlert("Login Failed - Retry");

                    }
                  });

                  // The error report is built outside runOnUiThread because it touches no views;
                  // it uses the email the Graph callback stored, if any, and the device
                  // manufacturer.
                  String email = UserSettings.getFacebookSSOUserEmail();
                  String errorDesc = responseStatus.getFirstError().getDescription();
                  int errorCode = responseStatus.getFirstError().getCode();
                  String errorCodeStr;
                  if(errorCode >= 0){
                    errorCodeStr = Integer.toString(errorCode);
                  } else {
                    errorCodeStr = "OTHER_ERROR";
                  }
                  AhaServiceSingleton.getInstance().requestSendEventUserLoginError(email, "facebook", errorCodeStr, FileUtils.getDeviceManufacturer());
                  ALog.i(TAG, "Sending Login ERROR Facebook Login Failed to Server.. email::"+email+" Manufacturer::"+FileUtils.getDeviceManufacturer()+" AccountType::facebook errorDesc::"+errorDesc+" errorCode::"+errorCodeStr);

                }
              }
            });
          }
        }

        @Override
        public void onCancel() {
          Log.d(TAG, "faceBook Button Login Cancel Callback Called");
        }

        @Override
        public void onError(FacebookException exception) {
          Log.d(TAG, "faceBook Button Login Error Callback Called - " + exception.toString());
          UserSettings.saveFacebookSSOToken("");
          UserSettings.saveIsFacebookSSOEnabled(false);
          UserSettings.saveFacebookSSOUserEmail("");
        }
      });
    }
    // A position equal to getCount() is the trailing hint and maps to -1; any other row's text is
    // parsed as the year, so the top row yields the current year. If the callback passes a null
    // view, the previous value is kept.
    mSpinnerBirthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == mCalendarYearAdapter.getCount()) {
          mSelectedBirthYear = -1;
        } else {
          if(view != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            TextView textView = (TextView) relativeLayout.findViewById(R.id.text1);
            textView.setTextColor(Color.WHITE);
            mSelectedBirthYear = Integer.parseInt(textView.getText().toString());
          }
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

  }

  /**
   * Dismisses a progress dialog that is still showing, then starts the initial activity and closes
   * this one.
   */
  private void launchInitialActivity() {
    if(dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    ActivityStarter.startInitialActivity(this);
    finish();
  }

  /**
   * connect() on this client ends in onConnected, which fetches the token, or in
   * onConnectionFailed, which may start a resolution. The Plus API and login scope are what the
   * later Plus.AccountApi and Plus.PeopleApi calls rely on.
   */
  private GoogleApiClient buildGoogleApiClient() {
    return new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API, Plus.PlusOptions.builder().build())
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .build();
  }

  public boolean isLaunchedFromMyAha() {
    return isLaunchedFromMyAha;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // FLAG_SECURE keeps this window, which shows password fields, out of screenshots and the
      // recent-apps thumbnail.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    // This screen opts out of the session-validity check that the base activity's delegate
    // otherwise runs in onResume.
    mActivityDelegate.setIsVerifySessionValidityInOnResume(false);
    mApplication = (AhaApplication) getApplication();
    mIsKill = false;
    // The SDK and callbackManager are set up before initViews, which registers the LoginButton
    // callback against callbackManager.
    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();
    ALog.i(TAG,"onCreate called");

    // In guest mode the SDK is initialized again with a fresh callbackManager, and any current
    // Facebook login is ended so the LoginButton starts logged out.
    if (UserSettings.isGuestModeEnabled()) {

      FacebookSdk.sdkInitialize(getApplicationContext());
      callbackManager = CallbackManager.Factory.create();

      if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
        LoginManager.getInstance().logOut();
      }
    }

    Intent intent = getIntent();
    if(intent != null) {
      // The extra defaults to false when absent, so the normal post-guest navigation goes to the
      // initial activity.
      isLaunchedFromMyAha = intent.getBooleanExtra("com.tallatix.android.app.isLaunchFromMyAha", false);
      Log.d(TAG, "OnCreate - isLaunchedFromMyAha :: "+isLaunchedFromMyAha);
    }

    getWindow().setFormat(PixelFormat.RGBA_8888);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // initViews must come before the populate calls, which set adapters on the spinners it binds.
    // Once the adapters and hint selections are laid out, the spinner listeners fire and leave
    // gender null and birth year -1.
    initViews();
    populateGenderArray();
    populateBirthYearAdapter();

    // Restores the Google resolving flags saved in onSaveInstanceState, so a resolution already in
    // progress is not started again after recreation.
    if (savedInstanceState != null) {
      mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
      mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
    }

    // A connected client has its default Google account cleared and is disconnected before the
    // screen is used.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      Log.d(TAG, "OnCreate - GoogleAPIClient Cleared and Disconnected");
      Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
      mGoogleApiClient.disconnect();
    }

    mNewEmail.addTextChangedListener(this);
    mNewPassword.addTextChangedListener(this);
    mConfirmPassword.addTextChangedListener(this);


    String termsOfServiceUrl = ApiUtil.getTermsOfServiceUrl();
    if (termsOfServiceUrl != null) {
      if (termsOfServiceUrl.contains("http://")) {
        termsOfServiceUrl = termsOfServiceUrl.replace("http://", "ahacreateaccounthttp://");
      } else if (termsOfServiceUrl.contains("https://")) {
        termsOfServiceUrl = termsOfServiceUrl.replace("https://", "ahacreateaccounthttps://");
      }
    }

    String privacyUrl = ApiUtil.getPrivacyPolicyUrl();
    if (privacyUrl != null) {
      if (privacyUrl.contains("http://")) {
        privacyUrl = privacyUrl.replace("http://", "ahacreateaccounthttp://");
      } else if (privacyUrl.contains("https://")) {
        privacyUrl = privacyUrl.replace("https://", "ahacreateaccounthttps://");
      }
    }

    // The string resource contains TERMS_OF_SERVICE_URL and PRIVACY_POLICY_URL placeholders; a
    // null URL replaces its placeholder with an empty string.
    String tosOperationString = getString(R.string.terms_and_privacy_policy).replace("TERMS_OF_SERVICE_URL", termsOfServiceUrl != null ? termsOfServiceUrl : "");
    String termsString = tosOperationString.replace("PRIVACY_POLICY_URL", privacyUrl != null ? privacyUrl : "");

    // LinkMovementMethod makes the link spans clickable; a tap on the view also reaches onClick,
    // which only hides the keyboard.
    mTosTextView.setText(StringUtils.getNoUnderlineSpannableString(termsString));
    mTosTextView.setMovementMethod(LinkMovementMethod.getInstance());
    if (UserSettings.isGuestModeEnabled()) {

      if (savedInstanceState != null) {
        mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
        mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
      }

      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Log.d(TAG, "OnCreate - GoogleAPIClient Cleared and Disconnected");
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        mGoogleApiClient.disconnect();
      } else {
        Log.d(TAG, "OnCreate - GoogleAPIClient is NULL / Connected - So CantClear Default" + mGoogleApiClient);
      }
    }

    if (savedInstanceState != null) {
      mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
      mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
    }

    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      Log.d(TAG, "OnCreate - GoogleAPIClient Cleared and Disconnected");
      Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
      mGoogleApiClient.disconnect();
    }

  }

  /**
   * Called from every onResume, so the title and the navigation icon's listener are set again each
   * time the screen returns.
   */
  private void setAhaToolbar() {

    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
    if (toolbar != null) {
      setSupportActionBar(toolbar);

      final ImageView imageView = toolbar.findViewById(R.id.toolbar_nav_icon);
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(R.drawable.ic_left_arrow_orange);
      String text = getString(R.string.sign_up);
      SpannableString ss = new SpannableString(text);
      // The title is colored orange by a span over its full length; the toolbar's own title is
      // blanked so only the custom title view shows text.
      ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      toolbar.setTitle("");
      mTitle.setText(ss);

      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Guest users and users who came from the login screen go back through onBackPressed.
          // This does not pass through onKeyDown, which sets RESULT_OK first. Everyone else is
          // sent to the welcome page, with CLEAR_TOP removing activities above it, and this screen
          // closes.
          if (UserSettings.isGuestModeEnabled() || AppGlobals.isNavigationFromLogin) {
            onBackPressed();
          } else {
            Intent welcomePageActivity = new Intent(NewUserRegistrationActivity.this, WelcomePageActivity.class);
            welcomePageActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(welcomePageActivity);
            finish();
          }
        }
      });
    }
  }

  @Override protected void onResume() {
    super.onResume();
    setAhaToolbar();

    // Each resume checks connectivity and shows a snackbar on the root layout when offline;
    // creating an account checks the network again in onClick.
    if (!NetworkUtils.isNetworkAvailable()) {
      Alerts.showNetworkLostSnackBar(this, linearLayout);
    }
  }

  /**
   * Routes results by request code. The sign-in resolution code reconnects the Google client, the
   * Play services code retries the token fetch, and any other code goes to the Facebook
   * callbackManager.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == REQUEST_CODE_SIGN_IN) {
      // A cancelled resolution clears mShouldResolve, so if the reconnect below fails again,
      // onConnectionFailed only logs instead of reopening the resolution.
      if (resultCode != RESULT_OK) {
        mShouldResolve = false;
      }
      mIsResolving = false;
      if (!mGoogleApiClient.isConnecting()) {
        Log.d(TAG, "OnActivityResult - REQUEST_CODE_SIGN_IN - Connecting Google API Client");
        mGoogleApiClient.connect();
      }
      Log.d(TAG, "OnActivityResult - REQUEST_CODE_SIGN_IN - resultCode - " + resultCode);
    }
    else if(requestCode==REQUEST_CODE_PLAY_SERVICES_ERROR){
      // On RESULT_OK a connected client goes straight to the token fetch; a disconnected one
      // connects first, and onConnected then fetches the token. Other result codes do nothing.
      if(resultCode == RESULT_OK){
        Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - ReTrying to get Token ");
        if (!mGoogleApiClient.isConnected()) {
          Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient NotConnected - Connecting... ");
          mGoogleApiClient.connect();
        } else {
          Log.d(TAG, "OnActivityResult - REQUEST_CODE_PLAY_SERVICES_ERROR - GoogleClient already Connected... ");
          getGooglePlusTokenAndSignin();
        }
      }
    }  else {
      // Facebook
      Log.d(TAG, "OnActivityResult - Facebook CallbackManager Notified - resultCode - " + resultCode + " RequestCode - " + requestCode);
      // This forwarding is what delivers the Facebook login result to the callback registered in
      // initViews; without it the LoginButton callbacks never run.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    // The superclass also receives every result, after this activity's own handling.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Disconnects the Google client whenever the screen stops, in guest mode and otherwise alike; a
   * later sign-in needs a fresh connect() from the button.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (UserSettings.isGuestModeEnabled()) {
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Log.d(TAG, "onStop -Google API Client Disconnected");
        mGoogleApiClient.disconnect();
      }
    } else {

      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Log.d(TAG, "onStop -Google API Client Disconnected");
        mGoogleApiClient.disconnect();
      }
    }
  }

  /**
   * Copies the genderArray resource into a list whose last entry is the hint that
   * CustomSpinnerAdapter hides from the drop-down. Selecting index getCount() shows that hint:
   * with three entries, getCount() is 2 and index 2 is the hint.
   */
  private void populateGenderArray() {
    String[] arrayPaths = getResources().getStringArray(R.array.genderArray);
    List<String> optionsList = new ArrayList<>();
    for (String item : arrayPaths) {
      optionsList.add(item);
    }
    mGenderArrayAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, optionsList);

    mGenderArrayAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
    mSpinnerGender.setAdapter(mGenderArrayAdapter);
    mSpinnerGender.setSelection(mGenderArrayAdapter.getCount());

  }

  /**
   * Lists years from the current year down to 101 years earlier, inclusive (102 years), then
   * appends the birth_year hint. getCount() reports 102, so setSelection(102) lands on the hint
   * and the listener sets -1. The two oldest years and the 17 most recent fail yearBornLimit.
   */
  private void populateBirthYearAdapter() {
    Calendar calendar = Calendar.getInstance();
    int year100YearsAgo = calendar.get(Calendar.YEAR) - 101;
    int currentYear = calendar.get(Calendar.YEAR);

    List<String> years = new ArrayList<>();
    for (int i = currentYear; i >= year100YearsAgo; i = i - 1) {
      years.add(String.valueOf(i));
    }
    years.add(getString(R.string.birth_year));

    mCalendarYearAdapter = new CustomSpinnerAdapter(this, R.layout.custom_spinner, years);

    mCalendarYearAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
    mSpinnerBirthYear.setAdapter(mCalendarYearAdapter);
    mSpinnerBirthYear.setSelection(mCalendarYearAdapter.getCount());
  }

  /**
   * Builds dialogs by id. Callers invoke this directly and show the result, so each call creates a
   * fresh dialog. Id 1 is the general registration error, 2 the account-already-found notice, 3 a
   * gender list whose choice does nothing, 4 the no-network prompt, and 5 the account-found choice
   * after an SSO guest upgrade. Any other id returns null.
   */
  @Override protected Dialog onCreateDialog(final int id) {
    AlertDialog.Builder builder;
    if (id == 2) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.sorry)).setMessage(getString(R.string.account_found_already))
              .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {

                }
              });
      return builder.create();
    } else if (id == 3) {
      CharSequence[] items = {getString(R.string.female), getString(R.string.male)};
      builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.gender)).setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {

        }
      });
      return builder.create();
    } else if (id == 4) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.no_network)).setMessage(getString(R.string.app_requires_internet))
              .setCancelable(false)
              .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // Retry re-runs the create-account click, which checks the network again and
                  // reopens this dialog if the device is still offline.
                  mCreateAccountButton.performClick();
                }
              })
              .setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  NewUserRegistrationActivity.this.finish();
                }
              });

      return builder.create();
    } else if (id == 1) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.sorry)).setMessage(getString(R.string.general_registration_error))
              .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {

                }
              });

      return builder.create();
    } else if (id == 5) {
      builder = new AlertDialog.Builder(this);
      // Logout clears both Facebook and Google SSO state, stops the player, logs the service out
      // and restarts at the welcome page. Cancel clears the same SSO state plus the Google name,
      // hides the keyboard and closes only this screen.
      builder.setTitle(getString(R.string.sorry)).setMessage(getString(R.string.account_found_already))
              .setCancelable(false)
              .setPositiveButton(getString(R.string.logout),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  if(dialog != null) dialog.cancel();
                  if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                  }
                  UserSettings.saveFacebookSSOToken("");
                  UserSettings.saveIsFacebookSSOEnabled(false);
                  UserSettings.saveFacebookSSOUserEmail("");
                  UserSettings.saveGooglePlusSSOToken("");
                  UserSettings.saveIsGooglePlusSSOEnabled(false);
                  UserSettings.saveGooglePlusSSOUserEmail("");
                  NewStationPlayerImpl.getInstance().stopPlayer();
                  AhaServiceSingleton.getImplInstance().logout();
                  Intent welcomePageActivity = new Intent(NewUserRegistrationActivity.this, WelcomePageActivity.class);
                  // NEW_TASK with CLEAR_TASK finishes every activity in the task before the
                  // welcome page starts, so Back cannot reach the logged-out screens.
                  welcomePageActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(welcomePageActivity);
                }
              }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  if(dialog != null) dialog.cancel();
                  if (FacebookSdk.isInitialized() && LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                  }
                  InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                          .INPUT_METHOD_SERVICE);

                  inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                          InputMethodManager.HIDE_NOT_ALWAYS);
                  UserSettings.saveFacebookSSOToken("");
                  UserSettings.saveIsFacebookSSOEnabled(false);
                  UserSettings.saveFacebookSSOUserEmail("");
                  UserSettings.saveGooglePlusSSOToken("");
                  UserSettings.saveIsGooglePlusSSOEnabled(false);
                  UserSettings.saveGooglePlusSSOUserEmail("");
                  UserSettings.saveGooglePlusSSOUserName("");
                  finish();
                }
              });


      return builder.create();
    }
    return null;

  }

  /**
   * Clears the default Google account while the client may still be connected, then unregisters
   * this activity from the static client and drops it. The client is set to null only if this
   * activity's callbacks were still registered on it.
   */
  @Override public void onDestroy() {
    clearDefaultGoogleAccount();
    if (mGoogleApiClient != null && mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
      mGoogleApiClient.unregisterConnectionCallbacks(this);
      mGoogleApiClient.unregisterConnectionFailedListener(this);
      mGoogleApiClient = null;
    }
    log("onDestroy");
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Walks the view tree depth-first. It detaches each background drawable's callback so drawables
   * stop referencing their views, then removes the children of each group after its subtree has
   * been visited.
   */
  private void unbindDrawables(View v) {
    if (v.getBackground() != null) {
      v.getBackground().setCallback(null);
    }
    if (v instanceof ViewGroup) {

      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) v).getChildAt(i));
      }
      try {
        ((ViewGroup) v).removeAllViews();
      } catch (UnsupportedOperationException e) {
        // some view groups (e.g. AdapterView) don't support removing children
      }
    }
  }

  /**
   * Gender counts as selected only for "m" or "f"; the null set by the hint row fails.
   */
  private boolean isGenderSelected() {
    return !TextUtils.isEmpty(mSelectedGender);
  }
  private boolean isBirthYearSelected() {
    return mSelectedBirthYear != -1;
  }

  /*
   * This method checks if all the fields are filled
   */

  public boolean formCompleted() {
    // Email, password and confirmation must be non-empty, and both spinners must hold a real
    // value; the nickname is optional and may be empty.
    return mNewEmail.getText().toString().length() > 0 && mNewPassword.getText().toString().length() > 0
            && mConfirmPassword.getText().toString().length() > 0 && isGenderSelected() && isBirthYearSelected();
  }

  /*
   * This method checks if the passwords match
   */

  public boolean passwordMatch() {
    // Exact, case-sensitive comparison: "abc" and "ABC" do not match.
    return mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString()) ? true : false;
  }

  private boolean checkPasswordLength() {
    String mPassword = mNewPassword.getText().toString();
    // Rejects only an empty password; any single character passes.
    return mPassword.length() >= 1;
  }

  /**
   * Accepts an address with exactly one "@", no spaces, at least one character before the "@", and
   * a last "." at least two characters after the "@" that is followed by at least two more
   * characters.
   */
  private boolean checkEmail() {
    String mEmail = mNewEmail.getText().toString();
    if ((mEmail.contains("@") && mEmail.contains(".")) && (!mEmail.contains(" "))) {
      int atSignIndex = mEmail.indexOf("@");
      int periodSignIndex = mEmail.lastIndexOf(".");

      if (atSignIndex != mEmail.lastIndexOf("@")) return false;
      if (atSignIndex >= 1 && ((periodSignIndex >= atSignIndex + 2) && (periodSignIndex + 2 < mEmail.length()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts birth years in the range (Y − 100, Y − 18], where Y is the current calendar year: Y −
   * 18 passes, while Y − 17 and Y − 100 fail. The -1 hint value always fails the lower bound.
   */
  private boolean yearBornLimit() {
    int birthYear = mSelectedBirthYear;
    Calendar calendar = Calendar.getInstance();
    return (birthYear > calendar.get(Calendar.YEAR) - 100) && (birthYear <= calendar.get(Calendar.YEAR) - 18);
  }

  /**
   * The back key in guest mode, or after arriving from login, returns RESULT_OK to the caller and
   * consumes the key. Otherwise it opens the welcome page with CLEAR_TOP, finishes, and lets the
   * event continue to super. Menu and search keys are consumed and do nothing.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (UserSettings.isGuestModeEnabled() || AppGlobals.isNavigationFromLogin) {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        return true;
      } else {
        Intent mainHomeActivity = new Intent(this, WelcomePageActivity.class);
        mainHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainHomeActivity);
        finish();
      }
    }
    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * The body is empty, so calls such as those in killApp and onDestroy produce no output.
   */
  private static void log(String msg) {
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override public void afterTextChanged(Editable s) {

  }

  /**
   * The last step of normal form registration once the session is open. It sends the
   * finish-registration event, closes the progress dialog, leaves guest mode, notifies the service
   * if it is running, and opens the initial activity. The session argument is not read.
   */
  private void onCreateSessionResponse(final Session session) {
    AhaServiceSingleton.getInstance().requestSendEventFinishRegistration();
    dialog.cancel();
    UserSettings.saveIsGuestModeEnabled(false);
    if (AppGlobals.Instance.isAhaAppServiceRunning()) {
      NotifyClientStatusUpdate.getInstance().maybeSend(0);
    }
    ActivityStarter.isNavigationFromWelcomeScreens = true;
    ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
    finish();
  }

  /**
   * This method handle CreateSession error response.
   *
   * @param theStatus responseStatus
   */
  private void onCreateSessionErrorResponse(final ResponseStatus theStatus) {
    // Cancels the dialog directly and posts only the alert to the UI thread. The alert shows the
    // server's first error description when it has one and falls back to the not-recognized
    // message; a LoginFailed analytics event is then logged.
    dialog.cancel();
    runOnUiThread(new Runnable() {
      public void run() {
        if (theStatus.getFirstError().getDescription() != null) {
          Alerts.showAlert(getString(R.string.login_problem), theStatus.getFirstError().getDescription(), NewUserRegistrationActivity.this, true, null);
        } else {
          Alerts.showAlert(getString(R.string.login_problem), getString(R.string.not_recognized_email_password), NewUserRegistrationActivity.this, true, null);
        }
      }
    });
    FlurryAgent.logEvent("LoginFailed");
  }

  /**
   * Request code 1 matches the GET_ACCOUNTS request made in onClick.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 1) {
      if (grantResults.length > 0) {
        for (int i = 0; i < grantResults.length; i++) {
          // Results are matched by index, with permissions[i] paired with grantResults[i]. A grant
          // continues the Google sign-in the click started, including setting mShouldResolve; a
          // denial hides the Google button.
          if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS)) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
              ALog.i(TAG,"Get Accounts Enabled");
              if (!mGoogleApiClient.isConnecting()) {
                ALog.i(TAG, "Google Plus Login Button Clicked - Connecting..." );
                mShouldResolve = true;
                mGoogleApiClient.connect();
              }
            } else {
              ALog.i(TAG, "Get Accounts ignored");
              mGoogleSignInButton.setVisibility(View.INVISIBLE);
            }
          }
        }
      } else {
        // An empty result array arrives when the request was interrupted; nothing is retried, and
        // the user must tap the button again.
        ALog.e(TAG, "Not grant");
      }
    }
  }

  /**
   * One handler for every registered view, matched by reference. Only the Google button and the
   * create-account button start work; the Facebook button is handled by its registered callback.
   */
  @Override
  public void onClick(View v) {
    //Check mCheckbox_TOS_Reg is available or not

    String tosChecked = "false";
    if(mCheckbox_TOS_Reg != null) {
      // tosChecked becomes "true" or "false"; if the layout has no checkbox it stays "false", and
      // the null check further down waives the requirement.
      tosChecked = String.valueOf(mCheckbox_TOS_Reg.isChecked());
    }

    if(v.equals(mTosTextView)) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(findViewById(R.id.NewUserRegistrationLayoutPrime).getApplicationWindowToken(), 0);
    } else  if(v.equals(mFaceBookButton)) {
      // handled by the LoginButton's registered callback
    } else if (v.equals(mGoogleSignInButton)) {
      ALog.i(TAG, "Google Plus Login Button Clicked" );
      int hasGetAccountsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
      List<String> permissions = new ArrayList<>();
      if (hasGetAccountsPermission != PackageManager.PERMISSION_GRANTED) {
        // shouldShowRequestPermissionRationale is true after an earlier denial, and this path
        // hides the Google button instead of asking again. On a first request it is false, so the
        // permission dialog opens with request code 1 and is answered in
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
          ALog.i(TAG, "Get Accounts Permission denied already" );
          mGoogleSignInButton.setVisibility(View.INVISIBLE);
        } else {
          permissions.add(Manifest.permission.GET_ACCOUNTS);
          ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
        }
      } else {
        // With the permission held, connect() is called unless a connection is already in
        // progress; setting mShouldResolve first lets onConnectionFailed start a resolution for
        // this attempt.
        if (!mGoogleApiClient.isConnecting()) {
          ALog.i(TAG, "Google Plus Login Button Clicked - Connecting..." );
          mShouldResolve = true;
          mGoogleApiClient.connect();
        }
      }

    } else if(v.equals(mCreateAccountButton)) {

      // Offline devices get dialog 4, whose Retry button clicks this button again.
      if (!NetworkUtils.isNetworkAvailable()) {
        onCreateDialog(4).show();
      } else {
        // The dialog is created before validation but shown only after every check has passed.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.connecting_to_server));

        // Checks run in a fixed order and stop at the first failure, each with its own message:
        // form complete, Terms box checked, email format, birth-year range, password length, then
        // password match. A failed birth-year check closes the screen through
        // showYearValidateDialog.
        if (formCompleted()) {

          if (!tosChecked.equalsIgnoreCase("false") || (mCheckbox_TOS_Reg == null)) {

            if (checkEmail()) {
              if (yearBornLimit()) {
                if (checkPasswordLength()) {
                  if (passwordMatch()) {
                    dialog.show();
                    PlatformGeoLocation platformGeoLocation = null;
                    LocationManager lm = (LocationManager) getApplicationContext()
                            .getSystemService(Context.LOCATION_SERVICE);
                    Location locationObject = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (locationObject == null) {
                      locationObject = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    if (locationObject == null) {
                      locationObject = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                    if(locationObject != null) {
                      platformGeoLocation = new PlatformGeoLocation();
                      platformGeoLocation.setLatitude(locationObject.getLatitude());
                      platformGeoLocation.setLongitude(locationObject.getLongitude());
                      platformGeoLocation.setSpeed(locationObject.getSpeed());
                      platformGeoLocation.setAccuracy(locationObject.getAccuracy());
                      platformGeoLocation.setAltitude(locationObject.getAltitude());
                      platformGeoLocation.setTime(locationObject.getTime());
                    }
                    // The email is trimmed before being used as the username; the password and
                    // nickname are sent as typed.
                    final String mPassword = mNewPassword.getText().toString();
                    final String mUsername = mNewEmail.getText().toString().trim();
                    final String nickName = mNickname.getText().toString();

                    final NewUserData regUserData = new NewUserData();
                    regUserData.username = mUsername;
                    regUserData.password = mPassword;
                    regUserData.gender = mSelectedGender;
                    regUserData.nickname = nickName;
                    regUserData.birthYear = mSelectedBirthYear;
                    final Boolean requestScreenCbAllowed=true;

                    // Reloads server preferences, maps the application's target server id to a
                    // TargetServer and sets it on the service before any request is sent.
                    mApplication.loadServerPreferences();
                    int targetServerId = AhaApplication.getTargetServerId();
                    TargetServer targetServer = Util.getMappedTargetServer(targetServerId);
                    AhaServiceSingleton.getInstance().setTargetServer(targetServer);
                    boolean guestModeEnabled = UserSettings.isGuestModeEnabled();
                    ALog.i(TAG, "Guest Mode enabled::"+guestModeEnabled);
                    // Non-guest users get a new account followed by a password login; guest users
                    // have their current guest session turned into the account directly.
                    if (!guestModeEnabled) {
                      AhaServiceSingleton.getInstance().requestCreateUser(regUserData, platformGeoLocation, getResources().getConfiguration().locale, requestScreenCbAllowed, new AhaService.CallbackCreateUser() {
                        @Override
                        public void onCreateUserResponse(AhaService service, final ResponseStatus status) {
                          if (status.isSuccess()) {
                            // The first progress dialog is cancelled here, and a new one is
                            // created on the UI thread below for the login step.
                            dialog.cancel();
                            Log.i(TAG,"--> isGuestModeEnabled == false :::");
                            AhaServiceSingleton.getInstance().requestSendEventStartRegistration();
                            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                // The analytics gender comes from comparing the spinner's
                                // displayed text with the female and male strings: female gives 0,
                                // male gives 1, and anything else leaves it unset. Age is the
                                // current year minus the birth year, so a birth year 30 years back
                                // reports 30.
                                String mSpinnerSelectedGender = String.valueOf(mSpinnerGender.getSelectedItem());
                                if (mSpinnerSelectedGender.equals(getString(R.string.female))) {
                                  FlurryAgent.setGender((byte) 0);
                                } else if (mSpinnerSelectedGender.equals(getString(R.string.male))) {
                                  FlurryAgent.setGender((byte) 1);
                                }
                                Calendar calendar = Calendar.getInstance();
                                FlurryAgent.setAge(calendar.get(Calendar.YEAR) - mSelectedBirthYear);

                                dialog = new ProgressDialog(NewUserRegistrationActivity.this);
                                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                dialog.setMessage(getString(R.string.logging___));
                                dialog.show();
                                final String mUsername = mNewEmail.getText().toString().trim();
                                final String mPassword = mNewPassword.getText().toString();
                                // The credentials are set on the application just before
                                // createSessionAsync, which receives no credentials as arguments.
                                mApplication.setUserName(mUsername);
                                mApplication.setPassword(mPassword);
                                Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                                  @Override
                                  public void onResponse(Session session) {
                                    onCreateSessionResponse(session);
                                  }
                                }, new Api.ICreateSessionResponseErrorListener() {
                                  @Override
                                  public void onErrorResponse(ResponseStatus responseStatus) {
                                    // Before the generic error handling, a login error event is
                                    // sent with the trimmed email, the account type "normal" and
                                    // the device manufacturer.
                                    int errorCode = responseStatus.getFirstError().getCode();
                                    String errorCodeStr;
                                    if(errorCode >= 0){
                                      errorCodeStr = Integer.toString(errorCode);
                                    } else {
                                      errorCodeStr = "OTHER_ERROR";
                                    }
                                    String errorDesc = responseStatus.getFirstError().getDescription();
                                    AhaServiceSingleton.getInstance().requestSendEventUserLoginError(mUsername, "normal", errorCodeStr, FileUtils.getDeviceManufacturer());
                                    ALog.i(TAG, "Sending Login ERROR for NormalUser to Server.. email::"+mUsername+" Manufacturer::"+FileUtils.getDeviceManufacturer()+" AccountType::normal errorDesc::"+errorDesc+" errorCode::"+errorCodeStr);

                                    onCreateSessionErrorResponse(responseStatus);
                                  }
                                });
                              }
                            });

                          }
                          else{
                            // A registration failure still sends the start-registration event,
                            // then an error report with the entered email and nickname.
                            // ERR_UNEXPECTED_RESPONSE_FORMAT shows dialog 1, and every other code
                            // shows dialog 2, the account-already-found notice.
                            dialog.cancel();
                            AhaServiceSingleton.getInstance().requestSendEventStartRegistration();
                            AhaError firstError = status.getFirstError();
                            int errorCode = firstError.getCode();
                            String errorCodeStr;
                            if(errorCode >= 0){
                              errorCodeStr = Integer.toString(errorCode);
                            } else {
                              errorCodeStr = "OTHER_ERROR";
                            }
                            AhaServiceSingleton.getInstance().requestSendEventUserRegistrationError(regUserData.username, regUserData.nickname, "normal", errorCodeStr);
                            ALog.i(TAG, "Sending USER_REG ERROR NormalUser Failed to server.. email::"+regUserData.username+" Name::"+regUserData.nickname+" AccountType::normal errorDesc::"+firstError.getDescription()+" errorCode::"+errorCodeStr);
                            if (firstError.getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) {
                              runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  onCreateDialog(1).show();
                                }
                              });
                            } else {
                              runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  onCreateDialog(2).show();
                                }
                              });
                            }
                          }
                        }
                      });

                    } else {

                      ALog.i(TAG, "Create account for Guest User");
                      // The current guest session id is passed alongside the form data, and the
                      // start-registration event is sent before the request rather than on
                      // success.
                      String sessionIdForFacebookLogin = SessionImpl.getInstance().getSessionId();

                      AhaServiceSingleton.getInstance().requestSendEventStartRegistration();
                      AhaServiceSingleton.getInstance().requestCreateUserForGuestAccount(regUserData, platformGeoLocation, getResources().getConfiguration().locale, requestScreenCbAllowed, sessionIdForFacebookLogin, new AhaService.CallbackCreateUser() {
                        @Override
                        public void onCreateUserResponse(AhaService service, final ResponseStatus status) {

                          if (status.isSuccess()) {
                            AhaServiceSingleton.getInstance().requestSendEventFinishRegistration();
                            runOnUiThread(new Runnable() {
                              public void run() {
                                // Dismissing and then nulling the field means a second callback
                                // finds nothing to dismiss.
                                if (dialog != null) {
                                  dialog.dismiss();
                                  dialog = null;
                                }
                                ALog.i(TAG, "Success Response received for Guest User Creation.");
                                UserSettings.saveIsGuestModeEnabled(false);
                                // "isLoginDone" in the "com.tallatix.android.AhaRadio" preferences
                                // records a completed login. commit() writes it synchronously
                                // before the screen changes.
                                SharedPreferences prefs = mApplication.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("isLoginDone", true);
                                editor.commit();
                                // The new credentials are kept on the application once the guest
                                // account exists, as the normal path does before logging in.
                                mApplication.setUserName(regUserData.username);
                                mApplication.setPassword(regUserData.password);

                                if(isLaunchedFromMyAha()) {
                                  ActivityStarter.startMyAhaAbovePresetsActivity(NewUserRegistrationActivity.this);
                                } else {
                                  ActivityStarter.isNavigationFromWelcomeScreens = true;
                                  ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
                                }

                                // finishAffinity clears the guest-era screens below this one, so
                                // Back does not return to them.
                                ActivityCompat.finishAffinity(NewUserRegistrationActivity.this);

                              }
                            });
                          } else {
                            runOnUiThread(new Runnable() {
                              public void run() {
                                if (dialog != null) {
                                  dialog.dismiss();
                                  dialog = null;
                                }
                              }
                            });
                            // The error report is built outside runOnUiThread, after the dismissal
                            // has been posted, with the account type "guest".
                            AhaError firstError = status.getFirstError();
                            int errorCode = firstError.getCode();
                            String errorCodeStr;
                            if(errorCode >= 0){
                              errorCodeStr = Integer.toString(errorCode);
                            } else {
                              errorCodeStr = "OTHER_ERROR";
                            }
                            AhaServiceSingleton.getInstance().requestSendEventUserRegistrationError(regUserData.username, regUserData.nickname, "guest", errorCodeStr);
                            ALog.i(TAG, "Sending USER_REG ERROR GuestUser Failed to server.. email::"+regUserData.username+" Name::"+regUserData.nickname+" AccountType::guest errorDesc::"+firstError.getDescription()+" errorCode::"+errorCodeStr);

                            if (firstError.getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) {
                              runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  onCreateDialog(1).show();
                                }
                              });
                            } else {
                              runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  onCreateDialog(2).show();  }});
                            }
                          }
                        }
                      });
                    }
                  } else {
                    Alerts.showAlert(getString(R.string.oops), getString(R.string.password_not_match), this, true, null);
                  }
                } else {
                  Alerts.showAlert(getString(R.string.oops), getString(R.string.password_less_than), this, true, null);
                }
              } else { //Year of Birth check
                showYearValidateDialog(getString(R.string.app_usage_unmatched_criteria));
              }
            } else {
              Alerts.showAlert(getString(R.string.oops), getString(R.string.invalid_email_address), this, true, null);
            }
          } else {
            //Please check the TOS Check box
            showInvalidInfoDialog(getString(R.string.Please_select_mandatory_checkbox));
          }
        } else {
          Alerts.showAlert(getString(R.string.oops), getString(R.string.form_not_filled), this, true, null);
        }

      }
    }
  }
  /**
   * Shows at most one birth-year rejection at a time. Both the OK button and a 5-second timer
   * close it and finish this activity, so an out-of-range birth year ends the registration screen.
   */
  public void showYearValidateDialog(String message) {
    if (mBirthYearValidationDialog == null || !mBirthYearValidationDialog.isShowing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(NewUserRegistrationActivity.this);
      builder.setMessage(message);
      builder.setCancelable(false);
      builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // OK also stops the pending timer, so the auto-close does not run after the dialog is
          // already gone.
          mBirthYearValidationDialog.cancel();
          mBirthYearValidationDialog = null;
          if (mBirthYearValidationDialogTimer != null) {
            mBirthYearValidationDialogTimer.cancel();
            mBirthYearValidationDialogTimer.purge();
          }
          mIsKill = true;
          finish();
        }

      });
      // A previous dialog that exists but is no longer showing is cancelled and dropped before the
      // new one is built.
      if (mBirthYearValidationDialog != null) {
        mBirthYearValidationDialog.cancel();
        mBirthYearValidationDialog = null;
      }
      mBirthYearValidationDialog = builder.create();
      mBirthYearValidationDialog.show();
      // Any earlier timer is cancelled first, so only one auto-close is pending at a time.
      if (mBirthYearValidationDialogTimer != null) {
        mBirthYearValidationDialogTimer.cancel();
        mBirthYearValidationDialogTimer.purge();
      }
      // Auto-dismiss the dialog and close the screen after 5 seconds
      mBirthYearValidationDialogTimer = new Timer();
      mBirthYearValidationDialogTimer.schedule(new TimerTask() {

        // Runs on the Timer's own background thread. It finishes the activity only if the dialog
        // is still showing, then cancels the timer so that thread ends.
        public void run() {
          if (mBirthYearValidationDialog != null && mBirthYearValidationDialog.isShowing()) {
            mBirthYearValidationDialog.cancel();
            mBirthYearValidationDialog = null;
            mIsKill = true;
            finish();
          }
          mBirthYearValidationDialogTimer.cancel();
        }

      }, 5 * 1000);
    }
  }

  /**
   * Keeps its own reference to the list so both view methods can read entries by position,
   * including the hint at index getCount(), which the base adapter's count hides.
   */
  public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> objects;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
      super(context, textViewResourceId, objects);
      this.objects = objects;
      this.context = context;
    }

    @Override
    public String getItem(int position) {
      return super.getItem(position);
    }

    // The last entry is the hint text and is not counted as a selectable item
    @Override
    public int getCount() {
      int count = super.getCount();
      // For the birth-year list of 103 entries this returns 102; an empty list stays at 0 instead
      // of going negative.
      return count > 0? count -1 : count;
    }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      return getCustomView(position, convertView, parent);
    }

    /**
     * Always inflates custom_spinner for the selected-item view, whatever layout id the
     * constructor received, and never reuses convertView, so every call builds a new row.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
              .LAYOUT_INFLATER_SERVICE);
      View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
      TextView textView = (TextView) mySpinner.findViewById(R.id.text1);
      textView.setText(objects.get(position));
      return mySpinner;
    }

    /**
     * Drop-down rows come from custom_drop_down, with the text in dropDownText; only positions
     * below getCount() are listed, so the hint never appears as a choice.
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
              .LAYOUT_INFLATER_SERVICE);
      View mySpinner = inflater.inflate(R.layout.custom_drop_down, parent, false);
      TextView textView = (TextView) mySpinner.findViewById(R.id.dropDownText);
      textView.setText(objects.get(position));
      return mySpinner;
    }
  }

  /**
   * Reached after connect() succeeds. Clearing mShouldResolve ends the current sign-in request, so
   * a later failure is not resolved automatically, and the token fetch then starts.
   */
  @Override
  public void onConnected(Bundle bundle) {
    Log.d(TAG, "onConnected:" + bundle);

    mShouldResolve = false;
    getGooglePlusTokenAndSignin();
  }

  /**
   * Clearing the default account needs a connected client, so it acts only then; it also
   * disconnects, after which the next sign-in needs a new connect().
   */
  private void clearDefaultGoogleAccount(){
    Log.d(TAG, "Google Plus - clearDefaultGoogleAccount...");
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      Log.d(TAG, "Google Plus - GoogleApiClient Connected clearing Default GoogleAccount...");
      Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
      mGoogleApiClient.disconnect();
    } else {
      Log.d(TAG, "Google Plus - GoogleApiClient NOT Connected Cant Clear Default GoogleAccount...");
    }
  }

  /**
   * Fetches an OAuth token for the connected account on a background thread, then, on the UI
   * thread, either opens a session (normal users) or upgrades the guest account (guest mode) with
   * it. The client must be connected first; onConnected and the Play services branch of
   * onActivityResult call this only then.
   */
  private void getGooglePlusTokenAndSignin(){

    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... arg0) {
        // Starts as the empty string, so any exception below yields "", which onPostExecute treats
        // as a failure.
        String token = "";

        try {

          String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
          ALog.d(TAG, "Token retrieved fof Account :: " + email);
          if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            String name = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName();
            ALog.i(TAG, "Google Plus Name:" + name);
            UserSettings.saveGooglePlusSSOUserName(name);
          }
          // The account name is stored as the SSO email only when it contains "@".
          if (email != null && email.contains("@")) {
            UserSettings.saveGooglePlusSSOUserEmail(email);
          }
          // GoogleAuthUtil.getToken makes a network request and blocks, which is why it runs in
          // doInBackground; the scope string asks for profile and email access.
          token = GoogleAuthUtil.getToken(getApplicationContext(), email, "oauth2:profile email");

        } catch (IOException ioException) {
          ALog.d(TAG, "Token retrieved IOException :: " + ioException.getMessage());
          // unrecoverable error, log it
          ioException.printStackTrace();
        } catch (UserRecoverableAuthException userRecoverable) {
          //user needs to authorize the scopes granted to the app, try again
          ALog.d(TAG, "Token retrieved UserRecoverableAuthException :: " + userRecoverable.getMessage());
          // The recovery intent asks the user to grant access. Its result arrives in
          // onActivityResult under REQUEST_CODE_PLAY_SERVICES_ERROR, which retries this method;
          // the token stays empty for this attempt.
          startActivityForResult(userRecoverable.getIntent(), REQUEST_CODE_PLAY_SERVICES_ERROR);
        } catch (GoogleAuthException fatalException) {
          ALog.d(TAG, "Token retrieved GoogleAuthException :: " + fatalException.getMessage());
          // unrecoverable error, log it
          fatalException.printStackTrace();
        }

        // Only whether the token is empty is logged, never its value.
        ALog.d("WelcomePageActivity", "Token retrieved from google Account :: " + (token.isEmpty() ? "empty" : "[hidden]"));

        return token;
      }

      @Override
      protected void onPostExecute(final String authToken) {

        // Any non-empty token starts the session or guest upgrade; an empty one goes to the else
        // branch at the end, which clears the stored token and flag.
        if (authToken!=null && !authToken.isEmpty()) {
          Log.d(TAG, "Google Plus - token Valid - Initiating SessionRequest");
          UserSettings.saveGooglePlusSSOToken(authToken);
          UserSettings.saveIsGooglePlusSSOEnabled(true);
          mApplication.setPendingSessionInProgress(true);
          dialog = new ProgressDialog(NewUserRegistrationActivity.this);
          dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          dialog.setMessage(getString(R.string.logging___));
          dialog.setCancelable(false);
          dialog.show();

          if (!UserSettings.isGuestModeEnabled()) {
            ALog.i(TAG, "Guest mode is not enabled. So create normal session with server");

            // Switching from another login mode truncates the cached station and content tables,
            // as in the Facebook path; a last mode of "googleplus" keeps them.
            if (!UserSettings.getLastLoginMode().equals("googleplus")) {
              ALog.i(TAG, "Deleting DB because user is switching login mode to Google Plus from "+UserSettings.getLastLoginMode());
              StationModelDao.Instance.truncate();
              ContentModelDao.Instance.truncate();
            }

            Api.Instance.createSessionSSOTokenAsync("googleplus", authToken, new Api.ICreateSessionResponseListener() {
              @Override
              public void onResponse(Session session) {
                mApplication.setPendingSessionInProgress(false);
                // A response with a null session id is handled like the error listener: the dialog
                // is dismissed, the Google SSO flag and email are cleared, and a retry toast
                // appears.
                if (session.getSessionId() != null) {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      Log.d(TAG, "Google Plus Session Creation Success -> Launching RespectiveActivity");
                      UserSettings.saveTokenType("googleplus");
                      UserSettings.setLastLoginMode("googleplus");
                      // The default account is cleared and the client disconnected once the
                      // session exists; the token has already been saved.
                      clearDefaultGoogleAccount();
                      if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                        NotifyClientStatusUpdate.getInstance().maybeSend(0);
                      }
                      ActivityStarter.isNavigationFromWelcomeScreens = true;
                      ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
                      ActivityCompat.finishAffinity(NewUserRegistrationActivity.this);
                    }
                  });
                } else {
                  runOnUiThread(new Runnable() {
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
            }, new Api.ICreateSessionResponseErrorListener() {
              @Override
              public void onErrorResponse(ResponseStatus responseStatus) {
                Log.d(TAG, "Google Plus Session Creation Error Response - " + responseStatus.getFirstError() + "Success : " + responseStatus.isSuccess());
                mApplication.setPendingSessionInProgress(false);

                if (!responseStatus.isSuccess()) {
                  String email = UserSettings.getGooglePlusSSOUserEmail();
                  String errorDesc = responseStatus.getFirstError().getDescription();
                  int errorCode = responseStatus.getFirstError().getCode();
                  String errorCodeStr;
                  if(errorCode >= 0){
                    errorCodeStr = Integer.toString(errorCode);
                  } else {
                    errorCodeStr = "OTHER_ERROR";
                  }
                  AhaServiceSingleton.getInstance().requestSendEventUserLoginError(email, "googleplus", errorCodeStr, FileUtils.getDeviceManufacturer());
                  ALog.i(TAG, "Sending Login ERROR GooglePlus Login Failed to server.. email::"+email+" Manufacturer::"+FileUtils.getDeviceManufacturer()+" AccountType::googleplus errorDesc::"+errorDesc+" errorCode::"+errorCodeStr);

                  runOnUiThread(new Runnable() {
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
            ALog.i(TAG, "Guest mode is enabled. So create user from guest session id");
            String sessionId = SessionImpl.getInstance().getSessionId();

            PlatformGeoLocation platformGeoLocation = null;
            LocationManager lm = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location locationObject = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationObject == null) {
              locationObject = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (locationObject == null) {
              locationObject = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if(locationObject != null) {
              platformGeoLocation = new PlatformGeoLocation();
              platformGeoLocation.setLatitude(locationObject.getLatitude());
              platformGeoLocation.setLongitude(locationObject.getLongitude());
              platformGeoLocation.setSpeed(locationObject.getSpeed());
              platformGeoLocation.setAccuracy(locationObject.getAccuracy());
              platformGeoLocation.setAltitude(locationObject.getAltitude());
              platformGeoLocation.setTime(locationObject.getTime());
            }

            // Upgrades the guest session with the Google token under the provider name
            // "googleplus", following the same steps as the Facebook guest path.
            AhaServiceSingleton.getInstance().requestCreateUserForGuestAccUsingSSOToken(null, "googleplus", authToken, sessionId, platformGeoLocation, getResources().getConfiguration().locale, false, new AhaService.CallbackCreateUser() {
              @Override
              public void onCreateUserResponse(AhaService ahaService, final ResponseStatus statusErrorCode) {
                if (statusErrorCode.isSuccess()) {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      AhaServiceSingleton.getInstance().requestSendEventStartRegistration();
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      ALog.i(TAG, "Success Response received for Guest User Creation.");
                      UserSettings.saveTokenType("googleplus");
                      SharedPreferences prefs = mApplication.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = prefs.edit();
                      editor.putBoolean("isLoginDone", true);
                      editor.commit();
                      UserSettings.saveIsGuestModeEnabled(false);
                      AhaServiceSingleton.getInstance().requestSendEventFinishRegistration();
                      if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                        NotifyClientStatusUpdate.getInstance().maybeSend(0);
                      }
                      if (isLaunchedFromMyAha()) {
                        ActivityStarter.startMyAhaAbovePresetsActivity(NewUserRegistrationActivity.this);
                      } else {
                        ActivityStarter.isNavigationFromWelcomeScreens = true;
                        ActivityStarter.startInitialActivity(NewUserRegistrationActivity.this);
                      }
                      ActivityCompat.finishAffinity(NewUserRegistrationActivity.this);
                    }
                  });
                } else {
                  runOnUiThread(new Runnable() {
                    public void run() {
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                      AhaError firstError = statusErrorCode.getFirstError();
                      String errorDesc = firstError.getDescription();

                      // ERR_UNEXPECTED_RESPONSE_FORMAT clears the Google flags and account and
                      // shows dialog 1. ERR_EMAIL_ALREADY_REGISTERED clears only the default
                      // account and shows dialog 5. Any other code shows a toast with the number,
                      // disconnects the client and clears the flags.
                      if (firstError.getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()) {
                        ALog.d(TAG, "Google Plus - Server Message - " + firstError.getDescription());
                        UserSettings.saveIsGooglePlusSSOEnabled(false);
                        UserSettings.saveGooglePlusSSOUserEmail("");
                        clearDefaultGoogleAccount();
                        onCreateDialog(1).show();
                      } else if (firstError.getCode() == ErrorCode.ERR_EMAIL_ALREADY_REGISTERED.getErrorCode()) {
                        ALog.d(TAG, "GooglePlus - Server Message - " + firstError.getDescription());
                        clearDefaultGoogleAccount();
                        onCreateDialog(5).show();
                      } else {
                          ALog.d(TAG, "Error Code Not Handled - " + firstError.getCode());
                          Alerts.showToastAlert("CreateUser Failed - " + firstError.getCode());
                          if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
                            Log.d(TAG, "CreateUser Failed - GoogleAPIClient Cleared and Disconnected");
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                          }
                          UserSettings.saveIsGooglePlusSSOEnabled(false);
                          UserSettings.saveGooglePlusSSOUserEmail("");

                      }

                      // The email and name read here may already have been cleared by the branch
                      // above, so the report can carry empty values.
                      String email = UserSettings.getGooglePlusSSOUserEmail();
                      String userName = UserSettings.getGooglePlusSSOUserName();
                      int errorCode = firstError.getCode();
                      String errorCodeStr;

                      if(errorCode >= 0){
                        errorCodeStr = Integer.toString(errorCode);
                      } else {
                        errorCodeStr = "OTHER_ERROR";
                      }

                      AhaServiceSingleton.getInstance().requestSendEventUserRegistrationError(email, userName, "googleplus", errorCodeStr);
                      ALog.i(TAG, "Sending USER_REG ERROR GooglePlus User Failed to server.. email::"+email+" Name::"+userName+" AccountType::googleplus errorDesc::"+errorDesc+" errorCode::"+errorCodeStr);

                    }
                  });

                }
              }
            });
          }
        }
        else{
          // Clears the stored token and flag. The stored email is cleared only when the account
          // name exists but lacks "@"; a null name leaves it unchanged.
          UserSettings.saveGooglePlusSSOToken("");
          UserSettings.saveIsGooglePlusSSOEnabled(false);
          String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
          if (email != null && !email.contains("@")) {
            UserSettings.saveGooglePlusSSOUserEmail("");
          }
        }

      }

    }.execute();

  }

  /**
   * Reconnects immediately; a successful reconnect reaches onConnected, which fetches the token
   * again.
   */
  @Override
  public void onConnectionSuspended(int i) {
    Log.d(TAG, "Google Plus - onConnectionSuspended - GuestModeNotEnabled...");
    mGoogleApiClient.connect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

    Log.d(TAG, "Google Plus - onConnectionFailed: ConnectionResult.getErrorCode() = "
            + connectionResult.getErrorCode());


    if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {

      Log.d(TAG, "Google Plus - onConnectionFailed - API Unavailable.");
    }


    else if (!mIsResolving && mShouldResolve) {
      // If we are not currently resolving and we should resolve, create an
      // intent to resolve.
      mSignInIntent = connectionResult.getResolution();
      mSignInError = connectionResult.getErrorCode();

      // A failure with a resolution launches it for REQUEST_CODE_SIGN_IN; one without a resolution
      // goes to showErrorDialog.
      if (connectionResult.hasResolution()) {
        Log.d(TAG, "Google Plus - onConnectionFailed - Has Resolution");

        try {
          Log.d(TAG, "Google Plus - onConnectionFailed - startResolutionForResult");
          connectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
          // Set only after the resolution activity has started. If starting throws, the flag stays
          // false and the client reconnects, which can lead back to this method.
          mIsResolving = true;
        } catch (IntentSender.SendIntentException e) {
          Log.d(TAG, "Google Plus - got SendIntentException - Could not resolve ConnectionResult. - Reconnecting" + e.getMessage());
          mIsResolving = false;

          mGoogleApiClient.connect();
        }
      } else {
        // Could not resolve the connection result, show the user an
        // error dialog.
        Log.d(TAG, "Google Plus - onConnectionFailed - Resolution Not Available");
        showErrorDialog(connectionResult);
      }
    }
  }

  /**
   * Checks Play services availability itself instead of using the connection error. A
   * user-resolvable problem opens the Play services dialog, with its result under
   * REQUEST_CODE_SIGN_IN; an unresolvable one shows a toast. If Play services report SUCCESS,
   * nothing is shown.
   */
  private void showErrorDialog(ConnectionResult connectionResult) {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      Log.d(TAG, "Google Plus - showErrorDialog - ConnectionResult Not Success");
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(this, resultCode, REQUEST_CODE_SIGN_IN, new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            Log.d(TAG, "Google Plus - showErrorDialog - UserResolvableError - OnCancelPressed");
            // Cancelling the dialog stops further resolution attempts until the user taps the
            // Google button again.
            mShouldResolve = false;
          }
        })
                .show();
      } else {
        // Google Play services is not available.
        Log.d(TAG, "Google Play - showErrorDialog - Services Error:" + connectionResult);
        String errorString = apiAvailability.getErrorString(resultCode);
        Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        mShouldResolve = false;
      }
    }
  }

  /**
   * Only logs the people result; nothing else reads it.
   */
  @Override
  public void onResult(People.LoadPeopleResult loadPeopleResult) {

    if (UserSettings.isGuestModeEnabled()) {
      if (loadPeopleResult != null) {
        Log.d(TAG, "Google Play - onResult - Called :" + loadPeopleResult.toString());
      }
    } else {
      Log.d(TAG, "Google Plus - onResult - GuestModeNotEnabled...");
    }

  }
  /**
   * Both flags are saved in guest mode and otherwise alike, and onCreate restores them from the
   * saved bundle.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (UserSettings.isGuestModeEnabled()) {
      outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
      outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
      Log.d(TAG, "onSaveInstanceState Called :" + outState);
    } else {
      Log.d(TAG, "Google Plus - onResult - GuestModeNotEnabled...");
      outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
      outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
    }
  }
  /**
   * A message dialog that can be closed only with OK; onClick uses it when the Terms checkbox is
   * unchecked.
   */
  private void showInvalidInfoDialog(String message) {
    new AlertDialog.Builder(NewUserRegistrationActivity.this)
            .setTitle(getString(R.string.oops))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                      }
                    }
            )
            .setCancelable(false)
            .create()
            .show();
  }
}
