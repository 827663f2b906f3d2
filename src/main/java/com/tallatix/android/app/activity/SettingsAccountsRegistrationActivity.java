/*
 * Builds a sign-up form at runtime from the list of SignUpInfoImpl parameters passed in the
 * launching Intent, checks the entries and submits them through
 * AccountManagerImpl.Instance.signUpService. onCreate reads the extras and adds one view per
 * recognised parameter key to signUpDetailsLayout. For each key it records the mandatory flag and,
 * for some keys, a regex, then appends a Join button wired to onClick. The spinner listeners store
 * the chosen gender and birth year in fields that onClick reads later. CustomSpinnerAdapter hides
 * its last item so that item can act as a hint. onClick checks the network, the mandatory fields,
 * per-key length and regex rules and the password match, then sends the values and handles the
 * reply on the UI thread, finishing with RESULT_OK on success.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tallatix.IConstants;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.OpenSansRegularButton;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.IAccountsSignUpServiceListener;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.impl.AccountManagerImpl;
import com.tallatix.java.sdk.impl.SignUpInfoImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener, but only the Join button is registered with it, and
 * onClick also checks that the clicked view is that button before doing anything.
 */
public class SettingsAccountsRegistrationActivity extends AhaBaseToolBarActivity implements IConstants, View.OnClickListener {

    private static final String TAG = "SettingsAccountsRegistrationActivity";

    /**
     * The title and description views come from the inflated layout; mTermsOfUseTextView exists
     * only when the parameter list contains a tosAccepted key.
     */
    private TextView mTitleTextView, mDescriptionTextView, mTermsOfUseTextView;

    private ImageView accountsImageView;

    LinearLayout mLinearLayout;

    private ImageFetcher mImageFetcher;

    /**
     * Each of these stays null unless its key appears in the parameter list, which is why onClick
     * null-checks every one before reading it.
     */
    EditText accountEmailIdView, accountsUserNameView, accountsPasswordView, confirmPasswordView, mZipCodeView, mBirthDateView;

    private Spinner mSpinnerGenderView, mSpinnerBirthYearView;

    private CheckBox mExplicitContentCheckBox, mEmailUpdatesCheckBox, mTermsOfUseCheckBox;

    private LinearLayout mSpinnerLayout;

    /**
     * Both adapters report one item fewer than they hold, so the extra last entry can sit selected
     * as a hint.
     */
    private CustomSpinnerAdapter mGenderArrayAdapter, mCalendarYearAdapter;

    OpenSansRegularButton mJoinButton;

    /**
     * Shown in the toolbar breadcrumb, substituted into the terms-of-use text and used in the
     * success message.
     */
    String title = null;

    String description = null;

    /**
     * Passed through String.valueOf before loading, so a missing extra becomes the text "null"
     * rather than a null argument.
     */
    String imageURL = null;

    String accountURL = null;

    /**
     * Rewritten in onCreate before it is placed into the terms-of-use text.
     */
    String mTermsOfUseURLAccounts = null;

    /**
     * Chooses which breadcrumb prefix setAhaToolbar builds.
     */
    boolean isAccountFromSettings;

    /**
     * All default to false and are set only for keys present in the list, so an absent field is
     * never required. The same flags decide which values are put into the map sent to the sign-up
     * service.
     */
    boolean mUserNameMandatory, mEmailMandatory, mPasswordMandatory, mGenderMandatory, mBornYearMandatory, mBirthDateMandatory, mZipMandatory, mExplicitMandatory, mEmailUpdatesMandatory, mTermsMandatory;

    /**
     * Filled in onCreate for the matching keys; onClick reads each regex again from the list
     * entries themselves.
     */
    String mEmailRegExValidation, mPasswordRegExValidation, mZipCodeRegExValidation;

    /**
     * The empty list is replaced by the Intent extra, which may be null, so every use checks for
     * null and size before iterating.
     */
    List mSignUpParamsList = new ArrayList();

    /**
     * Holds "male", "female" or null; onClick turns null into an empty string for the mandatory
     * check.
     */
    private String mSelectedGender = null;

    /**
     * Holds the text of the chosen year row, or null while the hidden hint row is selected.
     */
    private String mSelectedBirthYear = null;

    /**
     * Read from the Intent and handed unchanged to signUpService.
     */
    AccountServiceName mAccountServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accounts_sign_up);

        ALog.i(TAG, "onCreate");

        // Plays the slide-in-from-right entry; onPause plays the reverse pair.
        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

        // Generated fields are appended to this container in list order, except that the shared
        // spinner row is moved to the end each time a spinner key is met.
        LinearLayout lLayout = findViewById(R.id.signUpDetailsLayout);
        mLinearLayout = findViewById(R.id.mainLayout);

        Intent intent = getIntent();

        title = intent.getStringExtra("com.tallatix.android.app.loginAccountTitle");
        description = intent.getStringExtra("com.tallatix.android.app.loginAccountDescription");
        imageURL = intent.getStringExtra("com.tallatix.android.app.loginAccountImageURL");
        accountURL = intent.getStringExtra("com.tallatix.android.app.loginAccountURL");
        isAccountFromSettings = intent.getBooleanExtra("com.tallatix.android.app.isAccountFromSettings", false);
        mAccountServiceName = (AccountServiceName) intent.getSerializableExtra("com.tallatix.android.app.accountsServiceName");
        // The extra must be an ArrayList of SignUpInfoImpl; the cast inside the loop throws
        // ClassCastException for any other element type.
        mSignUpParamsList = (ArrayList) intent.getSerializableExtra("com.tallatix.android.app.signUpKeyParamValues");

        // The whole form, Join button included, is built only for a non-empty list; with a null or
        // empty list the screen shows just the header, image and terms handling.
        if (mSignUpParamsList != null && mSignUpParamsList.size() > 0) {
            // One horizontal row shared by the gender and birth-year spinners; it starts GONE and
            // becomes visible when either key appears.
            mSpinnerLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49), 2.0f);
            layoutParams5.setMargins(AppGlobals.Instance.convertDpToPixel(5), 0, 0, 0);

            mSpinnerLayout.setLayoutParams(layoutParams5);
            mSpinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
            mSpinnerLayout.setVisibility(View.GONE);

            // Keys are matched ignoring case and null or empty keys fall through every branch. An
            // unrecognised key gets no view but is still visited by the validation loop in
            // onClick. A repeated key adds another view, and the field then refers to the newest
            // one.
            for (int i = 0; i < mSignUpParamsList.size(); i++) {
                SignUpInfoImpl signUpInfo = (SignUpInfoImpl) mSignUpParamsList.get(i);
                String signUpKeyName = signUpInfo.getParamKeyName();

                if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("userName")) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49));
                    // Every single-line text field here uses the same pattern: full width, 49dp
                    // height, 14dp left padding, the regular font at 18sp and a semi-transparent
                    // hint colour.
                    accountsUserNameView = new EditText(this);
                    accountsUserNameView.setLayoutParams(layoutParams);
                    accountsUserNameView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    accountsUserNameView.setHint(getString(R.string.hint_text_account_userName));
                    accountsUserNameView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    accountsUserNameView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    accountsUserNameView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    accountsUserNameView.setTextSize(18);
                    accountsUserNameView.setSingleLine();
                    accountsUserNameView.setMaxLines(1);

                    lLayout.addView(accountsUserNameView);
                    // Only the flag is kept for the user name; its length limits are read from the
                    // list entry during onClick.
                    mUserNameMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("email")) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49));
                    accountEmailIdView = new EditText(this);
                    accountEmailIdView.setLayoutParams(layoutParams);
                    accountEmailIdView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    accountEmailIdView.setHint(getString(R.string.authenticatorActivityAccountNameLabel));
                    accountEmailIdView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    accountEmailIdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    accountEmailIdView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    accountEmailIdView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    accountEmailIdView.setTextSize(18);
                    // The pre-fill needs both SSO flags and both stored emails, read once before
                    // choosing.
                    String sUserName = UserSettings.getUserName();
                    boolean isFacebookWithOutEmailSignIn = UserSettings.isFacebookSSOEnabled();
                    boolean isGoogleWithEmailSignIn = UserSettings.isGooglePlusSSOEnabled();
                    String facebookEmail = UserSettings.getFacebookSSOUserEmail();
                    String googleEmail = UserSettings.getGooglePlusSSOUserEmail();

                    // The stored user name wins only when neither SSO flag is set. Otherwise the
                    // first flag's email is used if its token and email are non-null, and failing
                    // that the second's. For example, with both flags set and the first token
                    // null, the second email is used when its token exists.
                    if (sUserName != null && !sUserName.isEmpty() && !isFacebookWithOutEmailSignIn && !isGoogleWithEmailSignIn) {
                        accountEmailIdView.setText(sUserName);
                    } else if (isFacebookWithOutEmailSignIn && UserSettings.getFacebookSSOToken() != null && facebookEmail != null) {
                        accountEmailIdView.setText(facebookEmail);
                    } else if (isGoogleWithEmailSignIn && UserSettings.getGooglePlusSSOToken() != null && googleEmail != null) {
                        accountEmailIdView.setText(googleEmail);
                    }


                    lLayout.addView(accountEmailIdView);
                    mEmailMandatory = signUpInfo.isMandatory();
                    // The email regex is enforced in onClick only when the email key is also
                    // mandatory.
                    mEmailRegExValidation = signUpInfo.getRegExValidation();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("password")) {

                    // The password and confirmation fields share one horizontal row at weight 1
                    // each, separated by a 5dp right margin and a 2dp left margin.
                    LinearLayout lPasswordLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49), 2.0f);
                    lPasswordLayout.setLayoutParams(pLayoutParams);
                    lPasswordLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    playoutParams.setMargins(0, 0, AppGlobals.Instance.convertDpToPixel(5), 0);

                    accountsPasswordView = new EditText(this);
                    accountsPasswordView.setLayoutParams(playoutParams);
                    accountsPasswordView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    accountsPasswordView.setHint(getString(R.string.password));
                    accountsPasswordView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    accountsPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    accountsPasswordView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    accountsPasswordView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    accountsPasswordView.setTextSize(18);

                    lPasswordLayout.addView(accountsPasswordView);

                    LinearLayout.LayoutParams pconfirmLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    pconfirmLayoutParams.setMargins(AppGlobals.Instance.convertDpToPixel(2), 0, 0, 0);

                    confirmPasswordView = new EditText(this);
                    confirmPasswordView.setLayoutParams(pconfirmLayoutParams);
                    confirmPasswordView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    confirmPasswordView.setHint(getString(R.string.confirm));
                    confirmPasswordView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    confirmPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    confirmPasswordView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    confirmPasswordView.setTextSize(18);
                    lPasswordLayout.addView(confirmPasswordView);

                    lLayout.addView(lPasswordLayout);
                    // This flag also makes the confirmation box required, because the empty check
                    // in onClick tests both password strings against it.
                    mPasswordMandatory = signUpInfo.isMandatory();
                    mPasswordRegExValidation = signUpInfo.getRegExValidation();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("gender")) {

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    mSpinnerGenderView = new Spinner(this);
                    mSpinnerGenderView.setLayoutParams(layoutParams1);
                    mSpinnerGenderView.setFocusable(true);
                    mSpinnerGenderView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

                    mSpinnerLayout.addView(mSpinnerGenderView);

                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    //To get spinner images also in the same line
                    lLayout.removeView(mSpinnerLayout);
                    lLayout.addView(mSpinnerLayout);

                    // Must run after the spinner is created, because it sets the adapter on
                    // mSpinnerGenderView and selects the hint row.
                    populateGenderArray();
                    mGenderMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("birthYear")) {

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    mSpinnerBirthYearView = new Spinner(this);
                    mSpinnerBirthYearView.setLayoutParams(layoutParams2);
                    mSpinnerBirthYearView.setFocusable(true);
                    mSpinnerBirthYearView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

                    mSpinnerLayout.addView(mSpinnerBirthYearView);

                    mSpinnerLayout.setVisibility(View.VISIBLE);
                    //To get spinner images also in the same line
                    lLayout.removeView(mSpinnerLayout);
                    lLayout.addView(mSpinnerLayout);

                    // Same ordering need as for gender: the adapter is attached to the spinner
                    // just created.
                    populateBirthYearAdapter();
                    mBornYearMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("dob")) {

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49));
                    mBirthDateView = new EditText(this);
                    mBirthDateView.setLayoutParams(layoutParams1);
                    mBirthDateView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    mBirthDateView.setHint(getString(R.string.account_Date_Of_Birth));
                    mBirthDateView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    mBirthDateView.setInputType(InputType.TYPE_CLASS_DATETIME);
                    mBirthDateView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mBirthDateView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    mBirthDateView.setTextSize(18);
                    // Not focusable so no keyboard opens; the date can only be entered through the
                    // picker opened by a click.
                    mBirthDateView.setFocusable(false);
                    mBirthDateView.setClickable(true);
                    lLayout.addView(mBirthDateView);

                    mBirthDateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The picker always opens on today's date, not on a date chosen
                            // earlier.
                            final Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(SettingsAccountsRegistrationActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                    // DatePicker months are zero-based, hence month + 1. Choosing
                                    // the third day of the first month gives a four-digit year
                                    // followed by "-01-03".
                                    mBirthDateView.setText(
                                            String.format("%04d", year) + "-" +
                                                    String.format("%02d", month + 1) + "-" +
                                                    String.format("%02d", dayOfMonth));
                                }
                            }, year, month, day);
                            // Caps the picker at the current moment, so future birth dates cannot
                            // be selected.
                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                            datePickerDialog.show();
                        }
                    });

                    // An empty date then blocks submission only when this flag is set.
                    mBirthDateMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("zipcode")) {

                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49));
                    mZipCodeView = new EditText(this);
                    mZipCodeView.setLayoutParams(layoutParams6);
                    mZipCodeView.setPadding(AppGlobals.Instance.convertDpToPixel(14), 0, 0, 0);
                    mZipCodeView.setHint(getString(R.string.zip_postal));
                    mZipCodeView.setHintTextColor(ContextCompat.getColor(this, R.color.thirtyThreePercentWhite));
                    // Only the keyboard type changes; the postal code is checked in onClick
                    // against the server regex when the key is mandatory.
                    mZipCodeView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                    mZipCodeView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mZipCodeView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    mZipCodeView.setTextSize(18);
                    lLayout.addView(mZipCodeView);

                    mZipMandatory = signUpInfo.isMandatory();
                    mZipCodeRegExValidation = signUpInfo.getRegExValidation();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("explicitContent")) {

                    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(45));
                    // Checkbox states are sent to the service as the strings "true" or "false",
                    // not through the field map.
                    mExplicitContentCheckBox = new CheckBox(this);
                    mExplicitContentCheckBox.setLayoutParams(layoutParams7);
                    mExplicitContentCheckBox.setText(getString(R.string.like_play_explicit));
                    mExplicitContentCheckBox.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));
                    mExplicitContentCheckBox.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mExplicitContentCheckBox.setTextSize(12);
                    lLayout.addView(mExplicitContentCheckBox);

                    // This flag is stored but takes no part in the empty checks in onClick, which
                    // test only the terms checkbox among the checkboxes.
                    mExplicitMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("emailUpdates")) {

                    LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(45));
                    mEmailUpdatesCheckBox = new CheckBox(this);
                    mEmailUpdatesCheckBox.setLayoutParams(layoutParams8);
                    mEmailUpdatesCheckBox.setText(getString(R.string.like_email_updates));
                    mEmailUpdatesCheckBox.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));
                    mEmailUpdatesCheckBox.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mEmailUpdatesCheckBox.setTextSize(12);
                    lLayout.addView(mEmailUpdatesCheckBox);

                    mEmailUpdatesMandatory = signUpInfo.isMandatory();

                } else if (signUpKeyName != null && !signUpKeyName.isEmpty() && signUpKeyName.equalsIgnoreCase("tosAccepted")) {

                    // The terms row pairs a checkbox with a link-bearing text view; the text is
                    // filled after the loop, once the terms URL has been rewritten.
                    LinearLayout tLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(49));
                    tLayout.setLayoutParams(tLayoutParams);
                    tLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams change1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppGlobals.Instance.convertDpToPixel(45));
                    mTermsOfUseCheckBox = new CheckBox(this);
                    mTermsOfUseCheckBox.setLayoutParams(change1);

                    tLayout.addView(mTermsOfUseCheckBox);

                    LinearLayout.LayoutParams change2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppGlobals.Instance.convertDpToPixel(45));
                    mTermsOfUseTextView = new TextView(this);
                    mTermsOfUseTextView.setLayoutParams(change2);
                    mTermsOfUseTextView.setTypeface(FontUtil.getOpenSansLight(getResources().getAssets()));
                    mTermsOfUseTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mTermsOfUseTextView.setLinkTextColor(ContextCompat.getColor(this, R.color.linkable_text));
                    mTermsOfUseTextView.setTextSize(12);
                    mTermsOfUseTextView.setLinksClickable(true);
                    mTermsOfUseTextView.setLineSpacing(10, 1);

                    tLayout.addView(mTermsOfUseTextView);

                    lLayout.addView(tLayout);

                    mTermsMandatory = signUpInfo.isMandatory();
                }
            }

            // Added after the loop, so the Join button is always the last view in the container,
            // 44dp high with a 23dp top margin.
            LinearLayout.LayoutParams change3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppGlobals.Instance.convertDpToPixel(44));
            change3.setMargins(0, AppGlobals.Instance.convertDpToPixel(23), 0, 0);

            mJoinButton = new OpenSansRegularButton(this);
            mJoinButton.setLayoutParams(change3);
            mJoinButton.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
            mJoinButton.setSingleLine(true);
            mJoinButton.setText(getString(R.string.join));
            mJoinButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            mJoinButton.setTextSize(18);
            lLayout.addView(mJoinButton);
            // Clicks go to this activity's onClick, where validation and submission happen.
            mJoinButton.setOnClickListener(this);
        }

        // Read whether or not a form was built; it is only used when the terms text view exists.
        mTermsOfUseURLAccounts = intent.getStringExtra("com.tallatix.android.app.termsOfServiceURL");

        mTitleTextView = findViewById(R.id.unAssociatedAccountTitle);
        mDescriptionTextView = findViewById(R.id.unAssociatedAccount_description);
        accountsImageView = findViewById(R.id.unAssociatedAccountImage);

        // Runs before the header image load, though the image itself is loaded with Picasso below.
        initializeImageFetcher();

        if (mTermsOfUseURLAccounts != null) {
            if (mTermsOfUseURLAccounts.contains("http://")) {
                mTermsOfUseURLAccounts = mTermsOfUseURLAccounts.replace("http://", "ahacreateaccounthttp://");
            } else if (mTermsOfUseURLAccounts.contains("https://")) {
                mTermsOfUseURLAccounts = mTermsOfUseURLAccounts.replace("https://", "ahacreateaccounthttps://");
            }
        }
        // The resource is formatted with the title first, then the literal TERMS_OF_SERVICE_URL
        // placeholder is replaced; a null URL leaves an empty string in its place.
        String termsOfUse = getString(R.string.accounts_terms_of_use, title)
                .replace("TERMS_OF_SERVICE_URL", mTermsOfUseURLAccounts != null ? mTermsOfUseURLAccounts : "");

        if (mTermsOfUseTextView != null) {
            // The text goes through StringUtils.getNoUnderlineSpannableString, and
            // LinkMovementMethod is what makes its link spans respond to taps.
            mTermsOfUseTextView.setText(StringUtils.getNoUnderlineSpannableString(termsOfUse));
            mTermsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mTitleTextView.setText(title);

        mDescriptionTextView.setText(getString(R.string.accounts_login_pre_filled_message));

        // The placeholder tile is shown until the image at imageURL loads.
        Picasso.get()
                .load(String.valueOf(imageURL))
                .placeholder(R.drawable.aha_tile_300)
                .into(accountsImageView);

        // The listener exists only when a gender key created the spinner.
        if (mSpinnerGenderView != null) {

            mSpinnerGenderView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 and 1 map to fixed values whatever the genderArray strings say;
                    // every other position, including the hidden hint at getCount(), clears the
                    // choice. The cast needs the custom_spinner root to be a RelativeLayout, and
                    // the null check covers calls made without a row view.
                    if (position == 0) {
                        mSelectedGender = "male";
                        if (view != null) {
                            RelativeLayout selectedView = (RelativeLayout) view;

                            TextView selectedText = selectedView.findViewById(R.id.text1);
                            selectedText.setTextColor(Color.WHITE);
                        }

                    } else if (position == 1) {
                        mSelectedGender = "female";
                        if (view != null) {
                            RelativeLayout selectedView = (RelativeLayout) view;

                            TextView selectedText = selectedView.findViewById(R.id.text1);
                            selectedText.setTextColor(Color.WHITE);
                        }

                    } else {
                        mSelectedGender = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }

        if (mSpinnerBirthYearView != null) {
            mSpinnerBirthYearView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The last entry is the "birth year" hint, hidden by the adapter's count
                    if (position != mCalendarYearAdapter.getCount()) {
                        if (view != null) {
                            RelativeLayout selectedView = (RelativeLayout) view;

                            TextView selectedText = selectedView.findViewById(R.id.text1);
                            selectedText.setTextColor(Color.WHITE);

                            // The year comes from the row text, which CustomSpinnerAdapter set
                            // from its list.
                            mSelectedBirthYear = selectedText.getText().toString();
                        }
                    } else {
                        mSelectedBirthYear = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        ALog.i(TAG, "onResume");

        // The toolbar is rebuilt on every resume.
        setAhaToolbar();

        // The snackbar is anchored to mainLayout and only informs; onClick repeats the network
        // check before submitting.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(this, mLinearLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses the entry animation when the activity leaves the foreground.
        this.overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    private void populateGenderArray() {

        // The last string in the array serves as the hint, because the adapter hides it from the
        // count.
        String mGenderArray[] = getResources().getStringArray(R.array.genderArray);

        List<String> mGenderList = new ArrayList<String>();

        for (String gender : mGenderArray) {
            mGenderList.add(gender);
        }

        // The layout passed here reaches ArrayAdapter, but CustomSpinnerAdapter.getView always
        // inflates custom_spinner itself.
        mGenderArrayAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, mGenderList);
        mGenderArrayAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);

        mSpinnerGenderView.setAdapter(mGenderArrayAdapter);

        // getCount() excludes the hint, so it equals the hint's index. For three strings
        // getCount() is 2 and position 2, the third string, is selected.
        mSpinnerGenderView.setSelection(mGenderArrayAdapter.getCount());
    }

    private void populateBirthYearAdapter() {

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // The loop runs from the current year Y down to Y - 101 inclusive, giving 102 years,
        // newest first.
        int lastYear = currentYear - 101;
        List<String> mCalendarYearArray = new ArrayList<>();

        for (int initialYear = currentYear; initialYear >= lastYear; initialYear--) {
            mCalendarYearArray.add(String.valueOf(initialYear));
        }

        // The hint goes last so the adapter's shortened count hides it from the list.
        mCalendarYearArray.add(getString(R.string.birth_year));

        mCalendarYearAdapter = new CustomSpinnerAdapter(this, R.layout.custom_spinner, mCalendarYearArray);

        mCalendarYearAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);

        mSpinnerBirthYearView.setAdapter(mCalendarYearAdapter);

        // Selects the hint at position 102, the index just past the visible years.
        mSpinnerBirthYearView.setSelection(mCalendarYearAdapter.getCount());
    }

    private void setAhaToolbar() {

        Toolbar toolBar = findViewById(R.id.toolbar);
        TextView toolBarText = toolBar.findViewById(R.id.toolbar_title);

        if (toolBar != null) {

            String actionBarTitleForAccounts;

            if (isAccountFromSettings) {
                // The breadcrumb parts are joined with " / ", and the last part is always the
                // register header.
                actionBarTitleForAccounts = getString(R.string.settings)  + " / " + getString(R.string.accounts) + " / " + title + " / " +getString(R.string.text_register_header);
            } else {
                actionBarTitleForAccounts = getString(R.string.connect_a_new_service) + " / " + title + " / " +getString(R.string.text_register_header);
            }

            /*
            The index is used here to apply the Android theme: Orange color for Last/Final leaf and Greyish color for every previous/parent leafs.
             */

            SpannableString spannableString = new SpannableString(actionBarTitleForAccounts);
            // The whole title is orange first, then the part before the last " / " is recoloured.
            // For "A / B / C" the grey span covers "A / B", while " / C" keeps the orange span.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, actionBarTitleForAccounts.lastIndexOf(" / "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The toolbar becomes the support action bar and its own title is cleared, so only the
            // custom toolbar_title text shows.
            setSupportActionBar(toolBar);
            toolBar.setTitle("");
            toolBarText.setText(spannableString);
            toolBar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            // The orange back arrow acts as a system back press.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void initializeImageFetcher() {

        // Built at most once per activity instance.
        if (mImageFetcher == null) {

            ImageCache imageCache;

            // The application object must implement IImageCacheManager, otherwise this cast throws
            // ClassCastException.
            imageCache = ((IImageCacheManager) getApplicationContext()).getImageCache();

            mImageFetcher = new ImageFetcher(this);

            mImageFetcher.setImageCache(imageCache);
            // Uses the same tile as the Picasso placeholder.
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        }
    }

    private void showInvalidInfoDialog(String errorText) {

        // The dialog cannot be cancelled by tapping outside or by back; only OK dismisses it.
        // Callers from the regex check may pass a null message.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.oops))
                .setMessage(errorText)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void showInvalidInfoDialogNoTitle(String errorText) {

        // Same dialog with an empty title, used for results from the sign-up service. A reply may
        // arrive after the user has left the screen; a finished screen shows no dialog.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(errorText)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        // Absent fields keep the defaults below: empty text, and "false" for the three checkbox
        // strings.
        if (mJoinButton != null && view.equals(mJoinButton)) {

            String userName = "",email = "",password = "",confirmedPassword = "",gender = "", birthYear = "", birthDate ="", postalCode="", marketingRequest="false", tosAcceptance="false", marketingEmails="false";

            String errorMessage;
            String inValidInput = "";

            // Text values are trimmed, so a field holding only spaces counts as empty.
            if(accountsUserNameView != null) {
                userName = accountsUserNameView.getText().toString().trim();
            }

            if (accountEmailIdView != null) {
                email = accountEmailIdView.getText().toString().trim();
            }

            if (accountsPasswordView != null) {
                password = accountsPasswordView.getText().toString().trim();
            }

            if (confirmPasswordView != null) {
                confirmedPassword = confirmPasswordView.getText().toString().trim();
            }

            // The spinner values come from the listener fields; an unselected spinner contributes
            // an empty string.
            if (mSpinnerGenderView != null) {
                if (mSelectedGender != null) {
                    gender = mSelectedGender;
                }
            }

            if (mSpinnerBirthYearView != null) {
                if (mSelectedBirthYear != null) {
                    birthYear = mSelectedBirthYear;
                }
            }

            if(mBirthDateView != null) {
                birthDate = mBirthDateView.getText().toString().trim();
            }

            if (mZipCodeView != null) {
                postalCode = mZipCodeView.getText().toString().trim();
            }

            if (mExplicitContentCheckBox != null) {
                marketingRequest = String.valueOf(mExplicitContentCheckBox.isChecked());
            }

            if (mEmailUpdatesCheckBox != null) {
                marketingEmails = String.valueOf(mEmailUpdatesCheckBox.isChecked());
            }

            if (mTermsOfUseCheckBox != null) {
                tosAcceptance = String.valueOf(mTermsOfUseCheckBox.isChecked());
            }

            // Offline, the user only sees the no-network dialog, and nothing is validated or sent.
            if (NetworkUtils.isNetworkAvailable()) {

                // This combined check runs before any per-key rule and shows a single generic
                // message. A mandatory password needs both password boxes filled.
                if (((mUserNameMandatory && userName.isEmpty())
                        || (mEmailMandatory && email.isEmpty())
                        || (mPasswordMandatory && password.isEmpty())
                        || (mPasswordMandatory && confirmedPassword.isEmpty()))
                        || (mGenderMandatory && gender.isEmpty())
                        || (mBornYearMandatory && birthYear.isEmpty())
                        || (mZipMandatory && postalCode.isEmpty())
                        || (mBirthDateMandatory && birthDate.isEmpty())) {

                    errorMessage = getString(R.string.form_not_filled);

                    showInvalidInfoDialog(errorMessage);

                    return;
                }

                // Terms acceptance is checked separately, with its own message, when the
                // tosAccepted key is mandatory.
                if (mTermsMandatory && tosAcceptance.equalsIgnoreCase("false")) {

                    errorMessage = getString(R.string.Please_select_mandatory_checkbox);

                    showInvalidInfoDialog(errorMessage);

                    return;
                }

                // The per-key pass runs in list order, and the first rule that fails shows its
                // dialog and stops the submission.
                if (mSignUpParamsList != null && mSignUpParamsList.size() > 0) {

                    for (int i = 0; i < mSignUpParamsList.size(); i++) {

                        SignUpInfoImpl signUpInfo = (SignUpInfoImpl) mSignUpParamsList.get(i);
                        String signUpKeyName = signUpInfo.getParamKeyName();
                        String regExValidation = signUpInfo.getRegExValidation();
                        // A limit of zero or less means no bound on that side.
                        int minLength = signUpInfo.getMinLength();
                        int maxLength = signUpInfo.getMaxLength();
                        String invalidCriteria = signUpInfo.getValidationCriteria();
                        boolean mandatory = signUpInfo.isMandatory();

                        // Lower-casing with Locale.ROOT lets "birthYear" match the "birthyear"
                        // case in any device locale; a null key goes to the default branch.
                        switch (signUpKeyName == null ? "" : signUpKeyName.toLowerCase(Locale.ROOT)) {

                            case "username":

                                if (mUserNameMandatory && userName.isEmpty()) {
                                    errorMessage = getString(R.string.user_name_empty);

                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else if (minLength > 0 && userName.length() < minLength) {
                                    if (maxLength > 0) {
                                        errorMessage = getString(R.string.username_length_min_max, minLength, maxLength);
                                        showInvalidInfoDialog(errorMessage);

                                        return;
                                    } else {
                                        errorMessage = getString(R.string.username_length_min, minLength);
                                        showInvalidInfoDialog(errorMessage);

                                        return;
                                    }
                                } else if (maxLength > 0 && userName.length() > maxLength) {

                                    errorMessage = getString(R.string.username_length_min_max, minLength, maxLength);
                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else {
                                    // The server's validation text is replaced by the local
                                    // invalid-user-name string for the later regex check.
                                    inValidInput = userName;
                                    invalidCriteria = getString(R.string.invalid_user_name);
                                }
                                break;

                            case "email":

                                if (mEmailMandatory && email.isEmpty()) {
                                    errorMessage = getString(R.string.Email_is_not_valid);

                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else {
                                    // The email regex check below uses the local invalid-email
                                    // string as its message.
                                    inValidInput = email;
                                    invalidCriteria = getString(R.string.Email_is_not_valid);
                                }

                                break;

                            case "password":

                                if (mPasswordMandatory && password.isEmpty()) {
                                    errorMessage = getString(R.string.password_empty);

                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else if (minLength > 0 && password.length() < minLength) {
                                    if (maxLength > 0) {
                                        errorMessage = getString(R.string.password_length_min_max, minLength, maxLength);
                                        showInvalidInfoDialog(errorMessage);

                                        return;
                                    } else {
                                        errorMessage = getString(R.string.password_length_min, minLength);
                                        showInvalidInfoDialog(errorMessage);

                                        return;
                                    }
                                } else if (maxLength > 0 && password.length() > maxLength) {

                                    errorMessage = getString(R.string.password_length_min_max, minLength, maxLength);
                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else {

                                    // The password keeps the server's validation text and falls
                                    // back to the local string only when that text is null or
                                    // empty.
                                    inValidInput = password;
                                    if (invalidCriteria == null || invalidCriteria.isEmpty()) {
                                        invalidCriteria = getString(R.string.invalid_password);
                                    }
                                }

                                break;

                            case "gender":

                                if (mGenderMandatory && gender.isEmpty()) {
                                    errorMessage = getString(R.string.gender_empty);

                                    showInvalidInfoDialog(errorMessage);
                                    return;
                                }

                                // Keys without a text input set the input to null, so a mandatory
                                // regex on them fails isValidSignUpData.
                                inValidInput = null;
                                invalidCriteria = null;
                                break;

                            case "birthyear":

                                if (mBornYearMandatory && birthYear.isEmpty()) {
                                    errorMessage = getString(R.string.birth_year_empty);

                                    showInvalidInfoDialog(errorMessage);
                                    return;
                                }

                                inValidInput = null;
                                invalidCriteria = null;
                                break;

                            case "dob":

                                if (mBirthDateMandatory && birthDate.isEmpty()) {
                                    errorMessage = getString(R.string.birth_date_Invalid);

                                    showInvalidInfoDialog(errorMessage);
                                    return;
                                }

                                inValidInput = null;
                                invalidCriteria = null;
                                break;

                            case "zipcode":

                                if (mZipMandatory && postalCode.isEmpty()) {
                                    errorMessage = getString(R.string.zip_code_incorrect);

                                    showInvalidInfoDialog(errorMessage);
                                    return;

                                } else {
                                    inValidInput = postalCode;
                                    invalidCriteria = getString(R.string.zip_code_incorrect);
                                }

                                break;

                            case "tosaccepted":

                                if (mTermsMandatory && tosAcceptance.equalsIgnoreCase("false")) {
                                    errorMessage = getString(R.string.must_accept_terms);

                                    showInvalidInfoDialog(errorMessage);
                                    return;
                                }

                                inValidInput = null;
                                invalidCriteria = null;
                                break;

                            default:
                                // Unrecognised keys take the same null input and message.
                                inValidInput = null;
                                invalidCriteria = null;
                                break;

                        }
                        // Regexes are applied only to mandatory keys, so an optional field's regex
                        // is never checked here.
                        if (regExValidation != null && !regExValidation.isEmpty()) {
                            if (mandatory) {

                                if (!isValidSignUpData(inValidInput, regExValidation)) {
                                    showInvalidInfoDialog(invalidCriteria);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Both values were trimmed, and without a password key both are empty and equal. A
                // mismatch is reported through Alerts.showAlert rather than the local dialog.
                if (!password.equals(confirmedPassword)) {
                    errorMessage = getString(R.string.password_do_not_match);

                    Alerts.showAlert(getString(R.string.oops), errorMessage, this, true, null);
                } else {

                    if (mJoinButton != null) {
                        // Disabled so a second tap cannot send another request; both failure
                        // callbacks enable it again, and success finishes the activity.
                        mJoinButton.setEnabled(false);
                    }

                    // Only mandatory fields are put in the map, so values typed into optional
                    // fields are not sent. The keys use the same casing as the onCreate branches.
                    Map<String, String> signupDataParameter = new HashMap<>();

                    if (mUserNameMandatory) {
                        signupDataParameter.put("userName", userName);
                    }
                    if(mEmailMandatory) {
                        signupDataParameter.put("email", email);
                    }

                    if(mPasswordMandatory) {
                        signupDataParameter.put("password", password);
                    }

                    if(mGenderMandatory) {
                        signupDataParameter.put("gender", gender);
                    }

                    if(mBornYearMandatory) {
                        signupDataParameter.put("birthYear", birthYear);
                    }

                    if(mBirthDateMandatory) {
                        signupDataParameter.put("dob", birthDate);
                    }

                    if(mZipMandatory) {
                        signupDataParameter.put("zipcode", postalCode);
                    }

                    // The three checkbox states travel as separate string arguments, "true" or
                    // "false", not in the map.
                    AccountManagerImpl.Instance.signUpService(mAccountServiceName, signupDataParameter, marketingRequest, marketingEmails, tosAcceptance, new IAccountsSignUpServiceListener() {
                        public void onResponse(boolean isSignUpSuccessFul, String errorMessage) {

                            // The reply touches views and shows dialogs, so it is posted to the UI
                            // thread; runOnUiThread runs it at once if already there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = "";
                                    if (isSignUpSuccessFul) {

                                        // The success message is formatted with the account title
                                        // and shown centred for the long duration.
                                        message = getString(R.string.success_login_into, title);

                                        Toast toast = Toast.makeText(SettingsAccountsRegistrationActivity.this, message, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        // The caller gets RESULT_OK, and finishing triggers
                                        // onPause's reverse animation.
                                        setResult(Activity.RESULT_OK);
                                        finish();

                                    } else {
                                        if (mJoinButton != null) {
                                            mJoinButton.setEnabled(true);
                                        }
                                        // A non-empty message from the service is shown as is;
                                        // otherwise the generic login error string is used.
                                        if (errorMessage != null && !errorMessage.isEmpty() ) {
                                            message = errorMessage;
                                        } else {
                                            message = getString(R.string.error_trying_login);
                                        }

                                        showInvalidInfoDialogNoTitle(message);
                                    }
                                }
                            });
                        }

                        // Same recovery as a failed onResponse: re-enable Join, then prefer the
                        // service message over the generic one.
                        public void onErrorResponse(String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = "";

                                    if (mJoinButton != null) {
                                        mJoinButton.setEnabled(true);
                                    }

                                    if (errorMessage != null && !errorMessage.isEmpty()) {
                                        message = errorMessage;
                                    } else {
                                        message = getString(R.string.error_trying_login);
                                    }

                                    showInvalidInfoDialogNoTitle(message);
                                }
                            });
                        }
                    });
                }
            } else {
                // Only the OK button closes this dialog, and the form stays as filled in.
                new AlertDialog.Builder(this)
                        .setTitle(getString(com.tallatix.android.app.R.string.no_network))
                        .setMessage(getString(com.tallatix.android.app.R.string.app_requires_internet))
                        .setPositiveButton(getString(com.tallatix.android.app.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }

    /**
     * This method checks the input email address is valid or not.
     * It should match the pattern "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"
     *
     * @param emailAddress the emailAddress to check
     * @return true if the emailAddress is valid or false if invalid
     */
    public boolean isValidEmailAddress(final String emailAddress) {
        Pattern EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        return EMAIL_PATTERN.matcher(emailAddress).matches();
    }

    public boolean isValidSignUpData(final String userInput, String regExValidation) {

        // A null input, set by the validation switch for keys with no text field, is logged and
        // treated as invalid.
        if(userInput == null) {
            ALog.e(TAG, "Looks like new signup element added by server which needs to be updated by client");
            return false;
        }

        String VALIDATE_PATTERN = regExValidation;
        // The regex comes from the server list; an invalid pattern makes Pattern.compile throw
        // PatternSyntaxException. matches() needs the whole input to match, so "[0-9]{5}" accepts
        // "12345" but not "12345-6789".
        Pattern PATTERN = Pattern.compile(VALIDATE_PATTERN);

        return PATTERN.matcher(userInput).matches();
    }

    /**
     * ArrayAdapter whose last list item works as a hint: it is counted out of the list but can
     * still be selected and drawn.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * The same list given to the superclass; both view methods read labels from it directly by
         * position.
         */
        private List<String> objects;
        private Context context;

        public CustomSpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
        }

        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        // The last item is used as a hint and is not shown in the list
        @Override
        public int getCount() {
            int count = super.getCount();
            // Four strings give a count of 3, which hides the fourth; an empty list stays at 0
            // instead of becoming -1.
            return count > 0 ? count - 1 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The selected-item view is built by getCustomView; convertView is never reused.
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always inflates custom_spinner, whatever layout was passed to the constructor, and
            // the text must sit in a view with id text1.
            View customSpinnerLayout = inflater.inflate(R.layout.custom_spinner, parent, false);

            TextView label = customSpinnerLayout.findViewById(R.id.text1);

            // Indexes the full list, so the hidden hint can still be drawn when it is the selected
            // position.
            label.setText(objects.get(position));

            return customSpinnerLayout;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Drop-down rows are inflated from custom_drop_down here, so this layout, not the one
            // set with setDropDownViewResource, draws the list rows.
            View customDropDownLayout = inflater.inflate(R.layout.custom_drop_down, parent, false);

            TextView label = customDropDownLayout.findViewById(R.id.dropDownText);

            label.setText(objects.get(position));

            return customDropDownLayout;
        }
    }
}
