/*
 * Runs a sign-up screen that collects email, password, name, gender and birth year, checks them in
 * a fixed order, then sends a create-user request with the device's last known location. On
 * success it records analytics, stores the credentials in the application, opens a session and
 * starts the app's initial activity; on failure it shows one of several dialogs. While the screen
 * is visible it also locks the inputs while driving: in EU mode based on GPS state and speed, in
 * global mode based on a vehicle running flag. onResume registers those listeners and onPause
 * removes them, under the same mode checks.
 */
package com.tallatix.android.app.activity.honda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallatix.android.adapter.SpinnerAdapter;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.AhaBaseFragmentActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener for both the join text and the driver toast text, so
 * onClick tells them apart by view identity.
 */
public class HondaCreateUserActivity extends AhaBaseFragmentActivity implements View.OnClickListener, DriverDistractionNotifier.OnDriverDistractionStateChangeListener, DriverDistractionNotifier.OnVehicleStartStopStateChangeListener {

    private static final String TAG = HondaCreateUserActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    private TextView mTxtJoin;
    private EditText mETxtEmailAddress;
    private EditText mETxtPassword;
    private EditText mETxtName;
    private Spinner mSpinnerGender;
    private Spinner mSpinnerBirthYear;
    private TextView mTxtTermsOfUse;
    private Typeface mRobotoLightTypeface;
    /**
     * Progress overlay shown during the create-user request and again during session creation; the
     * response handlers dismiss it or replace it.
     */
    private Dialog mProgressDialog;

    private SpinnerAdapter mGenderArrayAdapter;
    private SpinnerAdapter mCalendarYearAdapter;
    /**
     * Holds "m", "f" or null, set by the gender spinner listener; null is what isGenderSelected
     * treats as no choice made.
     */
    private String mSelectedGender;
    /**
     * Set to -1 when the placeholder row at position 0 is selected, otherwise to the parsed year
     * of the chosen row.
     */
    private int mSelectedBirthYear;
    /**
     * Opaque red ARGB value applied to the text and hint of a field that fails validation;
     * restoreErrorIndicators sets them back to white.
     */
    private final int ERROR_COLOR_CODE = 0xffab2325;

    private AhaApplication mApplication;
    private RelativeLayout mRelativeLayoutInput;
    private TextView mTxtDriverToast;

    /**
     * Looks up and styles the views; it must run before the populate methods in onCreate, because
     * they use the spinner fields assigned here.
     */
    private void initViews(){
        setContentView(R.layout.honda_activity_create_account);
        mRobotoLightTypeface = FontUtil.getRobotoLight(getAssets());

        mTxtJoin = (TextView)findViewById(R.id.txtJoin);
        mETxtEmailAddress = (EditText)findViewById(R.id.etEmailAddress);
        mETxtPassword = (EditText)findViewById(R.id.etPassword);
        mETxtName = (EditText)findViewById(R.id.etName);
        mSpinnerGender = (Spinner)findViewById(R.id.spinnerGender);
        mSpinnerBirthYear = (Spinner)findViewById(R.id.spinnerBirthYear);
        mTxtTermsOfUse = (TextView)findViewById(R.id.txtAgreeTermsConditions);

        mRelativeLayoutInput = (RelativeLayout) findViewById(R.id.relativeLayoutInputLogin);
        mTxtDriverToast = (TextView) findViewById(R.id.driverToastTextView);
        // The driver toast starts disabled; updateUiOnVehicleMoving enables it and attaches the
        // click listener only when the running state is 1.
        mTxtDriverToast.setEnabled(false);

        mTxtJoin.setTypeface(mRobotoLightTypeface);
        mETxtEmailAddress.setTypeface(mRobotoLightTypeface);
        mETxtPassword.setTypeface(mRobotoLightTypeface);
        mETxtName.setTypeface(mRobotoLightTypeface);
        mTxtTermsOfUse.setTypeface(mRobotoLightTypeface);

        // Runs after the view lookups because it writes into mTxtTermsOfUse.
        formatTermsOfUseText();

        mTxtJoin.setOnClickListener(this);

        mSpinnerGender.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, and any position past 2, leaves the gender null, so validation stops
                // at the gender check until row 1 or 2 is picked.
                if(position == 1)
                    mSelectedGender = "m";
                else if(position == 2)
                    mSelectedGender = "f";
                else
                    mSelectedGender = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { /** Do Nothing **/ }
        });

        mSpinnerBirthYear.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the label row that populateBirthYearAdapter adds first; every
                // other row is a year string, so position 1 parses to the current year minus 13.
                if (position != 0) {
                    mSelectedBirthYear = Integer.parseInt(mCalendarYearAdapter.getItem(position));
                } else {
                    mSelectedBirthYear = -1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { /** Empty Block **/ }
        });
    }

    private void formatTermsOfUseText(){
        String TOS_FORMAT_URL = ApiUtil.getTermsOfServiceUrl();
        if (StringUtils.isNotEmpty(TOS_FORMAT_URL)) {
            TOS_FORMAT_URL = TOS_FORMAT_URL.replace("http://", "ahacreateaccount://");
        }
        String PP_FORMAT_URL = ApiUtil.getPrivacyPolicyUrl();
        if (StringUtils.isNotEmpty(PP_FORMAT_URL)) {
            PP_FORMAT_URL = PP_FORMAT_URL.replace("http://", "ahacreateaccount://");
        }
        String TermsString = getString(R.string.termsOfService).replace("TERMS_OF_SERVICE_URL", TOS_FORMAT_URL).replace("PRIVACY_POLICY_URL", PP_FORMAT_URL);
        mTxtTermsOfUse.setText(StringUtils.getNoUnderlineSpannableString(TermsString));
        // LinkMovementMethod makes the link spans in the text respond to taps.
        mTxtTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void populateGenderArray() {
        // The resource array is copied into an ArrayList because the adapter takes a List.
        String[] grandArray = this.getResources().getStringArray(R.array.genderArray);
        List<String> genderArray = new ArrayList<>();
        for (String gender : grandArray) {
            genderArray.add(gender);
        }
        this.mGenderArrayAdapter = new SpinnerAdapter(this, R.layout.honda_spinner_item, genderArray);
        this.mGenderArrayAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mSpinnerGender.setAdapter(this.mGenderArrayAdapter);
    }

    private void populateBirthYearAdapter() {
        Calendar calendar = Calendar.getInstance();
        // MAX_YEARS is the oldest year offered and MIN_YEARS the newest. The loop counts down from
        // current year minus 13 to current year minus 101 inclusive, giving 89 year rows, newest
        // first.
        final int MAX_YEARS = calendar.get(Calendar.YEAR) - 101;
        final int MIN_YEARS = calendar.get(Calendar.YEAR) - 13;
        List<String> birthYearArray = new ArrayList<>();
        // The label goes in at index 0, which the birth-year listener maps to -1.
        birthYearArray.add(getString(R.string.birth_year));
        for (int i = MIN_YEARS; i >= MAX_YEARS; i--) {
            birthYearArray.add(String.valueOf(i));
        }
        this.mCalendarYearAdapter = new SpinnerAdapter(this, R.layout.honda_spinner_item, birthYearArray);
        this.mCalendarYearAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        this.mSpinnerBirthYear.setAdapter(this.mCalendarYearAdapter);
    }

    /**
     * Called at the start of every validation so that only the field failing in this pass is shown
     * in red.
     */
    private void restoreErrorIndicators(){
        mETxtEmailAddress.setHintTextColor(Color.WHITE);
        mETxtEmailAddress.setTextColor(Color.WHITE);
        mETxtPassword.setHintTextColor(Color.WHITE);
        mETxtPassword.setTextColor(Color.WHITE);
        mETxtName.setHintTextColor(Color.WHITE);
        mETxtName.setTextColor(Color.WHITE);
    }

    /**
     * Builds a non-cancelable dialog: Retry runs doCreateAccount again, which validates and checks
     * the network anew, and Quit finishes the activity.
     */
    private void showNoNetworkAvailableDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HondaCreateUserActivity.this);
        builder.setTitle(getString(R.string.no_network));
        builder.setMessage(getString(R.string.app_requires_internet));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doCreateAccount();
            }
        });
        builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HondaCreateUserActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On OK the email field is marked red and focused, pointing the user at the address to change.
     */
    private void showAccountAlreadyExistDialog(){
        AlertDialog accountAlreadyExistAlertDialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.sorry))
            .setMessage(getString(R.string.account_found_already))
            .setNeutralButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    mETxtEmailAddress.setTextColor(ERROR_COLOR_CODE);
                    mETxtEmailAddress.setHintTextColor(ERROR_COLOR_CODE);
                    mETxtEmailAddress.requestFocus();
                }
            })
            .create();
        accountAlreadyExistAlertDialog.show();
    }

    private void showGenericRegistrationErrorDialog(){
        AlertDialog accountAlreadyExistAlertDialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.sorry))
            .setMessage(getString(R.string.general_registration_error))
            .setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                // Only dismisses; it changes no field colours.
                public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }})
            .create();
        accountAlreadyExistAlertDialog.show();
    }

    private boolean isGenderSelected() {
        return !TextUtils.isEmpty(mSelectedGender);
    }

    private boolean isBirthYearSelected() {
        return mSelectedBirthYear != -1;
    }

    private boolean isPasswordEmpty() {
        return TextUtils.isEmpty(mETxtPassword.getText().toString());
    }

    private void onCreateSessionSuccessResponse(final Session session) {
        AhaServiceSingleton.getInstance().requestSendEventFinishRegistration();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ActivityStarter.startInitialActivity(this);
    }

    /**
     * Dismisses the overlay, then posts the alert to the UI thread. When the first error has no
     * description, the not-recognized email/password text is shown instead. In both cases a
     * "LoginFailed" analytics event is logged.
     */
    private void onCreateSessionErrorResponse(final ResponseStatus status) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status.getFirstError().getDescription() != null) {
                    Alerts.showAlert(getString(R.string.error), status.getFirstError().getDescription(), HondaCreateUserActivity.this, true, null);
                } else {
                    Alerts.showAlert(getString(R.string.error), getString(R.string.not_recognized_email_password), HondaCreateUserActivity.this, true, null);
                }
            }
        });
        FlurryAgent.logEvent("LoginFailed");
    }

    /**
     * Checks email, password, name, gender and birth year in that order, and stops at the first
     * failure with one alert and, for the three text fields, red colouring and focus. result is
     * never set to false, so true is returned only when every check passes. The email is trimmed
     * before checking but the name is not, so a name made only of spaces passes TextUtils.isEmpty.
     */
    private boolean isFormValidated(){
        restoreErrorIndicators();
        boolean result = true;
        String emailAddress = mETxtEmailAddress.getText().toString().trim();
        String name = mETxtName.getText().toString();
        if (!StringUtils.isValidEmailAddress(emailAddress)) {
            mETxtEmailAddress.setTextColor(ERROR_COLOR_CODE);
            mETxtEmailAddress.setHintTextColor(ERROR_COLOR_CODE);
            mETxtEmailAddress.requestFocus();
            Alerts.showAlert(getString(R.string.error), getString(R.string.invalid_email_address), HondaCreateUserActivity.this, true, null);
            return false;
        }
        else if(isPasswordEmpty()){
            mETxtPassword.setTextColor(ERROR_COLOR_CODE);
            mETxtPassword.setHintTextColor(ERROR_COLOR_CODE);
            mETxtPassword.requestFocus();
            Alerts.showAlert(getString(R.string.error), getString(R.string.Password_blank_key), HondaCreateUserActivity.this, true, null);
            return false;
        }
        else if (TextUtils.isEmpty(name)){
            mETxtName.setTextColor(ERROR_COLOR_CODE);
            mETxtName.setHintTextColor(ERROR_COLOR_CODE);
            mETxtName.requestFocus();
            Alerts.showAlert(getString(R.string.error), getString(R.string.name_blank_key), HondaCreateUserActivity.this, true, null);
            return false;
        }
        else if(!isGenderSelected()){
            Alerts.showAlert(getString(R.string.error), getString(R.string.genderUnselectedMessage), HondaCreateUserActivity.this, true, null);
            return false;
        }
        else if (!isBirthYearSelected()) {
            Alerts.showAlert(getString(R.string.error), getString(R.string.birthYearEmpty), HondaCreateUserActivity.this, true, null);
            return false;
        }
        return result;
    }

    /**
     * Method doCreateAccount will attempt to create the user account with the server.
     */
    private void doCreateAccount() {
        // A failed validation has already shown its alert, so nothing else happens here.
        if(isFormValidated()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Create the progress dialog and set the Text string.
                if(mProgressDialog != null) {
                    mProgressDialog = null;
                }
                mProgressDialog = Alerts.getCustomProgressDialog(this, R.layout.loading_overlay, getString(R.string.connecting_to_server));
                mProgressDialog.show();

                LocationManager locationManager = (LocationManager) AhaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                Location locationObject = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // If we can't get the GPS location try and get it from the network provider
                if (locationObject == null) {
                    locationObject = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // If we can't get the network location try and get it from a passive provider
                if (locationObject == null) {
                    locationObject = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                // platformLocation stays null when no provider has a last fix, and the request is
                // still sent with a null location.
                PlatformGeoLocation platformLocation = null;

                if(locationObject != null) {
                    platformLocation = new PlatformGeoLocation();
                    platformLocation.setLatitude(locationObject.getLatitude());
                    platformLocation.setLongitude(locationObject.getLongitude());
                    platformLocation.setSpeed(locationObject.getSpeed());
                    platformLocation.setAccuracy(locationObject.getAccuracy());
                    platformLocation.setAltitude(locationObject.getAltitude());
                    platformLocation.setTime(locationObject.getTime());
                }

                final String userPwd = mETxtPassword.getText().toString();
                // The email is trimmed here in the same way as in isFormValidated, so the value
                // sent is the one that was checked.
                final String userName = mETxtEmailAddress.getText().toString().trim();
                String nickName = mETxtName.getText().toString();

                NewUserData newUser = new NewUserData();
                newUser.username = userName;
                newUser.password = userPwd;
                newUser.gender = mSelectedGender;
                newUser.nickname = nickName;
                newUser.birthYear = mSelectedBirthYear;

                // The newsletter opt-in is always sent as false.
                final boolean subscribeToNewsletter = false;
                // Server preferences are loaded and the target server is set before the request,
                // so the request goes to the server mapped from the current target server id.
                mApplication.loadServerPreferences();
                AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

                // The callback's thread is not fixed by this code, so all dialog and view work
                // inside it is posted through runOnUiThread.
                AhaServiceSingleton.getInstance().requestCreateUser(newUser, platformLocation, getResources().getConfiguration().locale, subscribeToNewsletter, new AhaService.CallbackCreateUser() {
                    @Override
                    public void onCreateUserResponse(AhaService sender, final ResponseStatus status) {
                        // On success the first overlay is dismissed, then the UI thread records
                        // analytics, saves the credentials, shows a second overlay and starts
                        // session creation, whose listeners lead to onCreateSessionSuccessResponse
                        // or onCreateSessionErrorResponse.
                        if(status.isSuccess()) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                // Compares the spinner's displayed text with the female and male
                                // string resources: female sets analytics gender 0, male sets 1,
                                // and any other text sets none.
                                final String genderSelectedByUser = String.valueOf(mSpinnerGender.getSelectedItem());
                                if (genderSelectedByUser.equals(getString(R.string.female))) {
                                    FlurryAgent.setGender((byte) 0);
                                } else if (genderSelectedByUser.equals(getString(R.string.male))) {
                                    FlurryAgent.setGender((byte) 1);
                                }
                                int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
                                // The age is the current year minus the chosen birth year, so a
                                // birth year 30 years before the current one reports 30.
                                FlurryAgent.setAge(CURRENT_YEAR - mSelectedBirthYear);

                                // The credentials are stored on the application before the session
                                // request is made.
                                mApplication.setUserName(userName);
                                mApplication.setPassword(userPwd);

                                if (mProgressDialog != null) {
                                    mProgressDialog = null;
                                }

                                // Set the progress dialog and display it.
                                mProgressDialog = Alerts.getCustomProgressDialog(HondaCreateUserActivity.this, R.layout.loading_overlay, getString(R.string.connecting_aha));
                                mProgressDialog.show();

                                Api.Instance.createSessionAsync(new Api.ICreateSessionResponseListener() {
                                    @Override
                                    public void onResponse(final Session session) {
                                        onCreateSessionSuccessResponse(session);
                                    }
                                }, new Api.ICreateSessionResponseErrorListener() {
                                    @Override
                                    public void onErrorResponse(final ResponseStatus status) {
                                        onCreateSessionErrorResponse(status);
                                    }
                                });
                            }
                            });
                        }
                        else{
                            if (mProgressDialog != null) { mProgressDialog.dismiss(); }
                            // Only ERR_UNEXPECTED_RESPONSE_FORMAT leads to the generic error
                            // dialog; every other error code is reported as an already existing
                            // account.
                            if(status.getFirstError().getCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGenericRegistrationErrorDialog();
                                    }
                                });
                            }
                            else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAccountAlreadyExistDialog();
                                    }
                                });
                            }
                        }
                    }
                });
            }
            else{
                // With no network the app shows its network-lost message rather than the retry
                // dialog above.
                Alerts.displayNetworkLostMessage(HondaCreateUserActivity.this);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Since this is the create account activity the user is not registered yet,
        // so we will not be validating a session key yet
        mActivityDelegate.setIsVerifySessionValidityInOnResume(false);
        // Kept in a field because doCreateAccount uses it to load server preferences and store
        // credentials.
        mApplication = (AhaApplication)getApplication();
        initViews();
        populateGenderArray();
        populateBirthYearAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In EU mode the inputs start disabled when GPS is off or the current location's speed is
        // above the allowed limit, and enabled otherwise; later changes arrive through
        // onDriverDistractionUpdate.
        if(UserSettings.isHondaEUModeEnabled()){
            ALog.i(TAG, "OnResume - onDriverDistractionUpdate Registered");
            DriverDistractionNotifier.Instance.addListener(this);

            if(!LocationUtils.isGPSEnabled() || (LocationUtils.getLocation() != null && LocationUtils.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND)){
                updateBasedOnDriverDistraction(false);
            }
            else{
                updateBasedOnDriverDistraction(true);
            }
        }
        if(UserSettings.isHondaGlobalModeEnabled()){
            // The running flag is turned into the 1/0 state that updateUiOnVehicleMoving expects,
            // applied at once, and the listener is registered afterwards for later changes.
            boolean currentlyVehicleMoving = AhaApplication.isVehicleInRunningMode;
            ALog.i(TAG, "OnResume - VehicleStartStopListener Registered" + " - currentlyVehicleMoving - " + ((currentlyVehicleMoving)?1:0));
            int activityRunningState = (currentlyVehicleMoving)?1:0;

            updateUiOnVehicleMoving(activityRunningState);

            DriverDistractionNotifier.Instance.addVehicleStartStopListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The removals mirror the registrations in onResume under the same mode checks, so each
        // listener added there is taken off here as long as the mode flags do not change in
        // between.
        if(UserSettings.isHondaEUModeEnabled()){
            ALog.i(TAG, "OnResume - onDriverDistractionUpdate UnRegistered");
            DriverDistractionNotifier.Instance.removeListener(this);
        }
        if(UserSettings.isHondaGlobalModeEnabled()){
            ALog.i(TAG, "OnPause - VehicleStartStopListener UnRegistered");
            DriverDistractionNotifier.Instance.removeVehicleStartStopListener(this);
        }
    }

    private static void log(String msg) {
    }

    /**
     * Toggles the three text fields and two spinners; the join text is left alone, and onClick
     * blocks it separately.
     */
    private void updateBasedOnDriverDistraction(boolean bEnabled){
        mETxtEmailAddress.setEnabled(bEnabled);
        mETxtPassword.setEnabled(bEnabled);
        mETxtName.setEnabled(bEnabled);
        mSpinnerGender.setEnabled(bEnabled);
        mSpinnerBirthYear.setEnabled(bEnabled);
    }

    @Override
    public void onClick(View v) {
        // GPS off or speed over the limit blocks every click with a toast, whichever view was
        // tapped. Account creation starts only when neither applies and the join text was tapped.
        if(!LocationUtils.isGPSEnabled()){
            Alerts.showToastAlert(R.string.gps_lockout_message);
        }
        else if(DriverDistractionNotifier.Instance.getLastLocation() != null && DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND){
            Alerts.showToastAlert(R.string.speed_lockout_message);
        }
        else if (v.equals(mTxtJoin)) {
            doCreateAccount();
        }
        // This is a separate if, so tapping the driver toast always shows the distraction message,
        // even after a lockout toast.
        if(v.equals(mTxtDriverToast)){
            Alerts.showToastAlert(R.string.driver_distraction_message);
        }
    }

    @Override
    public void onDriverDistractionUpdate(final DriverDistractionNotifier.DriverDistractionMessage driverDistractionMessage) {
        ALog.i(TAG, "onDriverDistractionUpdate - Location - " + driverDistractionMessage.getLocation()+ " RunningReg - "+ driverDistractionMessage.getRunningReg());

        // Both checks sit inside the EU-mode check, so in global mode alone this method changes
        // nothing. When both modes are on, the running register is applied last and decides the
        // final state: 0 enables the inputs and anything else disables them.
        if(UserSettings.isHondaEUModeEnabled()){
            // A message without a location leaves the inputs as they are for the speed check.
            if(driverDistractionMessage.getLocation() != null) {
                if (!LocationUtils.isGPSEnabled() || (driverDistractionMessage.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND)) {
                    updateBasedOnDriverDistraction(false);
                } else {
                    updateBasedOnDriverDistraction(true);
                }
            }

            if(UserSettings.isHondaGlobalModeEnabled()){
                if(driverDistractionMessage.getRunningReg() == 0){
                    updateBasedOnDriverDistraction(true);
                }
                else{
                    updateBasedOnDriverDistraction(false);
                }
            }
        }
    }

    /**
     * State 1 disables the inputs and shows the driver toast, and state 0 reverses that; any other
     * value leaves every view unchanged. It walks the direct children of the input layout and, for
     * each child group, that group's direct children.
     */
    private void updateUiOnVehicleMoving(int activityRunningState){
        for(int i=0; i<mRelativeLayoutInput.getChildCount(); i++){
            View child = mRelativeLayoutInput.getChildAt(i);

            if(activityRunningState == 1){
                // The toast child is handled on its own and skipped, so the disabling below never
                // reaches it and it stays tappable while the vehicle is running.
                if(child.getId() == mTxtDriverToast.getId()){
                    child.setEnabled(true);
                    mTxtDriverToast.setVisibility(View.VISIBLE);
                    mTxtDriverToast.setOnClickListener(this);
                    continue;
                }
            }
            else if(activityRunningState == 0){
                if(child.getId() == mTxtDriverToast.getId()){
                    mTxtDriverToast.setOnClickListener(null);
                    mTxtDriverToast.setVisibility(View.INVISIBLE);
                    child.setEnabled(false);
                    continue;
                }
            }

            // For a child group only its direct children are toggled; the group itself and any
            // deeper descendants keep their enabled state.
            if(child instanceof ViewGroup){
                for(int j=0;j<((ViewGroup)child).getChildCount(); j++){
                    View v = ((ViewGroup)child).getChildAt(j);
                    if(activityRunningState == 1){
                        if(v.isEnabled()){
                            v.setEnabled(false);
                        }
                    }
                    else if(activityRunningState == 0){
                        if(!v.isEnabled()){
                            v.setEnabled(true);
                        }
                    }
                }
                continue;
            }

            if(activityRunningState == 1){
                if(child.isEnabled()){
                    child.setEnabled(false);
                }
            }
            else if(activityRunningState == 0){
                if(!child.isEnabled()){
                    child.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onVehicleStartStopUpdate(DriverDistractionNotifier.DriverDistractionMessage driverDistractionMessage) {
        ALog.i(TAG, "onVehicleStartStopUpdate Called ...");

        // Updates are ignored when there is no message or when global mode is off.
        if((driverDistractionMessage == null) || !UserSettings.isHondaGlobalModeEnabled()){
            return;
        }

        int activityRunningState = driverDistractionMessage.getRunningReg();
        ALog.i(TAG, "onVehicleStartStopUpdate - RunningReg - "+ activityRunningState);

        updateUiOnVehicleMoving(activityRunningState);
    }
}
