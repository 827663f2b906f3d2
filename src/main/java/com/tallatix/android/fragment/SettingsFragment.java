/*
 * Builds the settings screen from one layout and keeps stored preferences and the on-screen
 * controls in step. initViews inflates the layout, shows or hides sections according to build type
 * and stored flags, loads each toggle and spinner from UserSettings, the session or the
 * application object, and then attaches listeners. Row and button clicks are handled in onClick,
 * which opens web pages or activities when the network is up or runs debug actions. Toggle changes
 * are handled in onCheckedChanged, which writes them back. Many changes end in a modal dialog from
 * onCreateDialog, chosen by an integer id, whose button logs out or exits the app. A test-route
 * URL is fetched on a DownloadTestRouteTask that fills a shared location list, and mIsKill, set by
 * the language dialog, makes onDestroy end the process.
 */
package com.tallatix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.ProfilePictureActivity;
import com.tallatix.android.app.activity.VehicleSettingsActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.logger.Logger;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.WidgetManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The fragment is its own click and checked-change listener, so onClick tells rows apart by view
 * id and onCheckedChanged tells toggles apart by comparing the CompoundButton instance with the
 * fields below.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * User-facing and debug toggles. Each one is filled from storage in initViews, and its changes
     * reach onCheckedChanged, which finds the toggle by reference equality.
     */
    private CompoundButton mExplicitContentToggle, mStreamCachingToggle, mAutomateStationsToggle, mOfflineModeToggle,
            mBPContentImagesToggle, mLockScreenToggle;
    private CompoundButton mWifiLogToSDCardToggle,
            mDebugEnableTestToggle, mDebugHondaModeToggle,mDebugEnableRSM, mDebugEnableRSMBanners;
    private EditText mHostIdEditText, mDebugTestRouteUrlEditText, mDebugAutomateHoursEditText;
    /**
     * The test-route download currently running, if there is one. A new press of the test-route
     * button cancels it before starting a fresh task, so only the latest URL's result produces a
     * dialog.
     */
    private DownloadTestRouteTask mDownloadTestRouteTsk = null;
    /**
     * The target list for downloadURL. The task replaces it with an empty list at the start of
     * each background run, so locations from an earlier download are dropped.
     */
    private ArrayList<PlatformGeoLocation> mPlateformGeoLocationsList;
    private AhaApplication mApplication;
    private Button mSendLogsToEmailButton, mClearCacheButton, mInvalidateSession;
    private TextView mSettingsHeaderTV, mUserNameTV;
    private RelativeLayout mAssociatedAccountsLayout, mUseIncarLayout, mKnownIssuesLayout,
            mGetSupportLayout, mTermsOfUseLayout, mPrivacyPolicyLayout, mPartnersLayout, mChangeProflePicLayout, mSettings_AccountLayout;
    /**
     * Raised just before the target-server spinner's selection is changed from code. The
     * listener's next call then only lowers it and returns, instead of treating that selection as
     * the user's choice and showing a dialog.
     */
    private boolean shouldIgnoreFirstCheck = false;
    private RelativeLayout mRegionLayout, mLanguageLayout, mVoiceCommandsLayout, mAutomateHoursLayout, mVehicleSettingLayout,
            mVehicleSettingsAccountLayout,mLogOutLayout;
    private Spinner mAhaRegionSpinner, mSpinnerLanguage, mTargetServerSpinner;
    private Typeface mRegularTypeface,mLightTypeface;
    private TextView mTargetServerIPTV;
    /**
     * Becomes true only through the Exit button of dialog 16 (language change). onDestroy then
     * calls killApp(true). onCreateView clears it each time a view is built.
     */
    private boolean mIsKill;
    private View mMainView;

    /**
     * Factory that returns a new instance with no arguments or saved state attached.
     */
    public static SettingsFragment init() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared at the start of each view creation. Handlers set it to true when a change needs
        // a restart, and the sign-out confirmation clears it again before logging out.
        UserSettings.sIsUserSettingsChanged = false;
        mIsKill = false;
        // The cast assumes the hosting activity's application object is AhaApplication. The field
        // is later used for server preferences, the RSM flag, exit and logout.
        mApplication = (AhaApplication) getActivity().getApplication();
        mMainView = initViews(inflater, container);
        return mMainView;
    }

    /**
     * Inflates the layout without attaching it to the container, applies visibility rules, sets
     * typefaces, reads current values from UserSettings, SessionImpl and the application, and
     * wires listeners. Values are set before most listeners are attached, so setting the initial
     * state does not write back to storage. Returns the root view, which onCreateView keeps in
     * mMainView.
     */
    private View initViews(final LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The partner/QA/debug check runs after the hide check. For those builds the debug layout
        // and header become visible again even when debug settings are marked hidden. The
        // send-logs button is not re-shown there; only the beta check brings it back.
        if (AhaApplication.isHideDebugSettings()) {
            view.findViewById(R.id.debugSettingsLayout).setVisibility(View.GONE);
            view.findViewById(R.id.Settings_DebugHeaderText).setVisibility(View.GONE);
            view.findViewById(R.id.Settings_DebugSendLogsToEmail).setVisibility(View.GONE);
        }
        if (AhaApplication.isPartnerOrQAOrDebugBuild()) {
            view.findViewById(R.id.debugSettingsLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.Settings_DebugHeaderText).setVisibility(View.VISIBLE);
        }

        //Remove target server spinner value if we are PartnerBuild
        if (AhaApplication.isPartnerBuild())
            view.findViewById(R.id.Settings_DebugProductionServer).setVisibility(View.GONE);

        if(AhaApplication.isBetaBuild())
            view.findViewById(R.id.Settings_DebugSendLogsToEmail).setVisibility(View.VISIBLE);

        // Both typefaces come from the app's assets and are applied below: medium for the session
        // id value, light for row labels.
        mRegularTypeface = FontUtil.getRobotoMedium(getResources().getAssets());
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());

        final TextView aboutVersionToggle = (TextView) view.findViewById(R.id.Settings_AboutVersionToggle);
        mDebugEnableRSM = (CompoundButton) view.findViewById(R.id.Settings_DebugEnableRSM_Toggle);
        mDebugEnableRSMBanners = (CompoundButton) view.findViewById(R.id.Settings_DebugEnableRSMBanners_Toggle);
        mDebugHondaModeToggle = (CompoundButton) view.findViewById(R.id.Settings_DebugEnableHondaMode_Toggle);
        final TextView debugSessionIdValue = (TextView) view.findViewById(R.id.Settings_DebugSessionIdValue);

        mExplicitContentToggle = (CompoundButton) view.findViewById(R.id.Settings_ExplicitContentToggle);
        mStreamCachingToggle = (CompoundButton) view.findViewById(R.id.Settings_DataUsageStreamCachingCheckBox);
        mOfflineModeToggle = (CompoundButton) view.findViewById(R.id.Settings_DebugOfflineModeToggle);
        mAutomateStationsToggle = (CompoundButton) view.findViewById(R.id.Settings_DebugAutomatedStationsToggle);
        mDebugEnableTestToggle = (CompoundButton) view.findViewById(R.id.Settings_DebugEnableTestRouteToggle);

        // Account -> sign out
        mLogOutLayout = (RelativeLayout) view.findViewById(R.id.Settings_AhaRadioAccountSignOut);
        // Account -> language
        mLanguageLayout = (RelativeLayout) view.findViewById(R.id.Settings_AhaRadioAccountLanguage);
        // Account -> change profile pic
        mChangeProflePicLayout = (RelativeLayout) view.findViewById(R.id.Settings_AhaRadioAccountChangeProfilePic);
        // Account -> Associated accounts
        mAssociatedAccountsLayout = (RelativeLayout) view.findViewById(R.id.Settings_AssociatedAccountsButtonLayout);
        //Gesture Recognition / Voice Commands
        mVoiceCommandsLayout = (RelativeLayout) view.findViewById(R.id.Settings_VoiceCommands);
        mKnownIssuesLayout = (RelativeLayout) view.findViewById(R.id.Settings_HelpKnownIssuesLayout);
        mUseIncarLayout = (RelativeLayout) view.findViewById(R.id.Settings_HelpUseInCarLayout);
        mGetSupportLayout = (RelativeLayout) view.findViewById(R.id.Settings_HelpGetSupportLayout);
        mTermsOfUseLayout = (RelativeLayout) view.findViewById(R.id.Settings_Terms_Of_Use_Layout);
        mPrivacyPolicyLayout = (RelativeLayout) view.findViewById(R.id.Settings_About_PrivacyPolicyLayout);
        mPartnersLayout = (RelativeLayout) view.findViewById(R.id.Settings_About_PartnersLayout);
        //Automate hours layout
        mAutomateHoursLayout = (RelativeLayout) view.findViewById(R.id.Settings_DebugAutomatedStationsHours);

        final TextView regionTextView = (TextView) view.findViewById(R.id.Settings_RegionText);

        mWifiLogToSDCardToggle = (CompoundButton) view.findViewById(R.id.Settings_DebugWifiLogsToSDCardToggle);

        // Vehicle Setting Layout
        mVehicleSettingLayout = (RelativeLayout) view.findViewById(R.id.Settings_VehicleSettingLayout);
        //Vehicle Settings Account Layout
        mVehicleSettingsAccountLayout = (RelativeLayout) view.findViewById(R.id.Settings_AccountLayout);
        // In guest mode the whole account block is hidden, although its child rows still get
        // listeners below.
        if (UserSettings.isGuestModeEnabled()){
            mVehicleSettingsAccountLayout.setVisibility(View.GONE);
        }

        mApplication.getUserName();
        UserSettings.isFacebookSSOEnabled();
        UserSettings.isGooglePlusSSOEnabled();
        UserSettings.getFacebookSSOUserEmail();
        UserSettings.getGooglePlusSSOUserEmail();

        // Shows the session id when a session with an id exists, and otherwise a placeholder text.
        debugSessionIdValue.setTypeface(mRegularTypeface);
        debugSessionIdValue.setText(
                (SessionImpl.getInstance() == null) || (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionId() == null) ?
                "no session id" : SessionImpl.getInstance().getSessionId());

        if (mSettingsHeaderTV != null) {
            mSettingsHeaderTV.setTypeface(mRegularTypeface);
        }
        aboutVersionToggle.setTypeface(mLightTypeface);
        // The version row shows the full version name string from the application class.
        aboutVersionToggle.setText(AhaApplication.getFullVersionName());

        ((TextView) view.findViewById(R.id.Settings_DataUsageStreamCachingText)).
                setTypeface(mLightTypeface);
        ((TextView) view.findViewById(R.id.Settings_ExplicitContentText)).
                setTypeface(mLightTypeface);
        ((TextView) view.findViewById(R.id.Settings_AboutVersionText)).
                setTypeface(mLightTypeface);
        ((TextView) mLanguageLayout.findViewById(R.id.Settings_AhaRadioAccountLanguageText))
                .setTypeface(mLightTypeface);
        ((TextView) mChangeProflePicLayout.findViewById(R.id.Settings_AssociatedAccountsMyProfilePicText))
                .setTypeface(mLightTypeface);
        ((TextView) mAssociatedAccountsLayout.findViewById(R.id.Settings_AssociatedAccountsMyAccountsText))
                .setTypeface(mLightTypeface);


        ((TextView) mVoiceCommandsLayout.findViewById(R.id.Settings_VoiceCommandsText))
                .setTypeface(mLightTypeface);
        ((TextView) mKnownIssuesLayout.findViewById(R.id.Settings_HelpKnownIssuesText))
                .setTypeface(mLightTypeface);
        ((TextView) mUseIncarLayout.findViewById(R.id.Settings_HelpuseInCarText)).setTypeface
                (mLightTypeface);
        ((TextView) mGetSupportLayout.findViewById(R.id.Settings_HelpGetSupportText)).setTypeface
                (mLightTypeface);
        ((TextView) mTermsOfUseLayout.findViewById(R.id.Settings_Terms_Of_Use_Text)).setTypeface
                (mLightTypeface);
        ((TextView) mPrivacyPolicyLayout.findViewById(R.id.Settings_AboutPrivacyPolicyText)).setTypeface
                (mLightTypeface);
        ((TextView) mPartnersLayout.findViewById(R.id.Settings_AboutPartnersText)).setTypeface
                (mLightTypeface);
        ((TextView) mVehicleSettingLayout.findViewById(R.id.Settings_VehicleSettingText))
                .setTypeface(mLightTypeface);
        regionTextView.setTypeface(mLightTypeface);

        // The voice-commands row is hidden on every run. The locale check further down does not
        // show it again; it only also clears the stored VR flag.
        mVoiceCommandsLayout.setVisibility(View.GONE);

        mLogOutLayout.setOnClickListener(this);

        if(!UserSettings.isLocaleOverridden()) {
            mLanguageLayout.setVisibility(View.GONE);
        }

        mChangeProflePicLayout.setOnClickListener(this);
        mVehicleSettingLayout.setOnClickListener(this);

        // The associated-accounts row is hidden when no URL is configured. Its listener is still
        // attached, and onClick checks the URL again before opening anything.
        if (TextUtils.isEmpty(ApiUtil.getAssociatedAccountsUrl(null))) {
            mAssociatedAccountsLayout.setVisibility(View.GONE);
        }
        mAssociatedAccountsLayout.setOnClickListener(this);

        // Voice recognition is turned off in storage unless the device locale's display language
        // matches English and its country is US. For example, an English locale with country GB
        // saves false.
        if (!getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage()) || !getResources().getConfiguration().locale.getCountry().equals(Locale.US.getCountry())) {
            mVoiceCommandsLayout.setVisibility(View.GONE);
            UserSettings.saveIsVREnabled(false);
        }
        // Known issues are listed only for an English-language locale, and not when the EU mode
        // flag from UserSettings is on.
        if (!getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage()) || UserSettings.isHondaEUModeEnabled()) {
            mKnownIssuesLayout.setVisibility(View.GONE);
        }
        // The use-in-car row is hidden while the mode flag read here is enabled.
        if ( UserSettings.isHondaModeEnabled()) {
            mUseIncarLayout.setVisibility(View.GONE);
        }

        mKnownIssuesLayout.setOnClickListener(this);
        mUseIncarLayout.setOnClickListener(this);
        mGetSupportLayout.setOnClickListener(this);
        mTermsOfUseLayout.setOnClickListener(this);
        mPrivacyPolicyLayout.setOnClickListener(this);
        mPartnersLayout.setOnClickListener(this);
        mDebugTestRouteUrlEditText =
                (EditText) view.findViewById(R.id.Settings_DebugTestRouteURLEditText);

        mDebugAutomateHoursEditText =
                (EditText) view.findViewById(R.id.Settings_DebugAutomatedStationsHoursEditText);

        // Automation hours are reset to 0 each time the view is built, so a value survives only if
        // the user types it again on this screen.
        UserSettings.setAutomationHours(0);
        mDebugAutomateHoursEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit parses the field on a new thread. A positive integer is stored as is.
                // Empty text, zero, negative numbers and non-numeric or out-of-int-range text all
                // store 0. For example, "5" stores 5, "-3" stores 0 and "12a" throws
                // NumberFormatException and stores 0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(mDebugAutomateHoursEditText.getText().toString().length() != 0 && (Integer.parseInt(mDebugAutomateHoursEditText.getText().toString()) > 0))
                                UserSettings.setAutomationHours(Integer.parseInt(mDebugAutomateHoursEditText.getText().toString()));
                            else
                                UserSettings.setAutomationHours(0);
                        } catch (NumberFormatException e) {
                            UserSettings.setAutomationHours(0);
                        }
                    }
                }).start();
            }
        });

        // The test-route and host buttons are both handled in onClick, by their ids.
        Button testUrlDownloadCommiteButton = (Button) view.findViewById(R.id.Settings_DebugTestRouteURLButton);
        testUrlDownloadCommiteButton.setOnClickListener(this);

        Button hostButton = (Button) view.findViewById(R.id.Settings_DebugHostButton);
        hostButton.setOnClickListener(this);

        mTargetServerIPTV = (TextView) view.findViewById(R.id.targetServerIPTV);
        // The label shows the stored custom server URL. It is visible only when the stored server
        // id is 3, the custom entry.
        mTargetServerIPTV.setText(UserSettings.getCustomTargetServerUrl());
        if (AhaApplication.getTargetServerId() == 3)
            mTargetServerIPTV.setVisibility(View.VISIBLE);

        mTargetServerSpinner = (Spinner) view.findViewById(R.id.Settings_DebugProductionServerSpinner);
        // Spinner positions come from the targetServerStrings resource array. The listener stores
        // the position directly as the server id, so the array order must match the ids the
        // application expects.
        ArrayAdapter<CharSequence> targetServerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.targetServerStrings, android.R.layout.simple_spinner_item);
        targetServerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTargetServerSpinner.setAdapter(targetServerAdapter);

        mTargetServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, int position, long id) {
                // The settings-changed flag is set before the ignore check, so even a programmatic
                // selection that is swallowed marks the settings as changed.
                UserSettings.sIsUserSettingsChanged = true;
                if (shouldIgnoreFirstCheck) {
                    shouldIgnoreFirstCheck = false;
                    UserSettings.sIsUserSettingsChanged = true;
                    return;
                } else {
                    // position 3 is the custom target server
                    if (position == 3) {
                        // Dialog 99 asks for the custom server URL. The server id is not changed
                        // until the user confirms a non-empty value there.
                        onCreateDialog(99).show();
                    } else {
                        // Any other position is stored and saved at once, the custom URL label is
                        // hidden, and dialog 13's button logs out. For example, picking position 1
                        // saves id 1 before the dialog appears.
                        AhaApplication.setTargetServerId(position);
                        mApplication.saveServerPreferences();
                        mTargetServerIPTV.setVisibility(View.GONE);
                        onCreateDialog(13).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parentView) {
            }
        });

        // Server preferences are loaded before the id is read. The flag is raised just before
        // setSelection, so the listener call caused by that selection is swallowed instead of
        // showing dialog 13.
        mApplication.loadServerPreferences();
        shouldIgnoreFirstCheck = true;
        mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());

        // These toggles get their stored value before their listener is attached, so the initial
        // setChecked does not reach onCheckedChanged.
        mWifiLogToSDCardToggle.setChecked(UserSettings.isWiFiLoggingEnabled());
        mWifiLogToSDCardToggle.setOnCheckedChangeListener(this);

        mDebugEnableTestToggle.setChecked(UserSettings.isTestRouteEnabled());
        mDebugEnableTestToggle.setOnCheckedChangeListener(this);

        mAutomateStationsToggle.setChecked(UserSettings.isAllStationsAutomateEnabled());
        mAutomateStationsToggle.setOnCheckedChangeListener(this);

        mOfflineModeToggle.setChecked(UserSettings.isOfflineModeEnabled());
        mOfflineModeToggle.setOnCheckedChangeListener(this);

        mHostIdEditText =
                (EditText) view.findViewById(R.id.Settings_DebugHostEditText);
        mHostIdEditText.setText(UserSettings.getDebugHostAddress());

        // Falls back to a built-in URL when no test-route URL has been saved yet. Only pressing
        // the test-route button saves the field's content.
        String testRouteUrlAddress = TextUtils.isEmpty(UserSettings.getTestRouteUrl()) ? "http://test-routes.example/testing/route.plist" : UserSettings.getTestRouteUrl();
        mDebugTestRouteUrlEditText.setText(testRouteUrlAddress);

        // Here the listener is attached before setChecked. When the stored value is true, the
        // state change calls onCheckedChanged, which saves the same true value again.
        mDebugHondaModeToggle.setOnCheckedChangeListener(this);
        mDebugHondaModeToggle.setChecked(UserSettings.isHondaModeEnabled());

        mDebugEnableRSM.setChecked(mApplication.isRsmEnabled());
        mDebugEnableRSM.setOnCheckedChangeListener(this);

        // The banner toggle reads its state from WidgetManagerImpl rather than UserSettings, and
        // onCheckedChanged writes it back there only.
        mDebugEnableRSMBanners.setChecked(WidgetManagerImpl.Instance.isBannersEnabled());
        mDebugEnableRSMBanners.setOnCheckedChangeListener(this);

        mRegionLayout = (RelativeLayout) view.findViewById(R.id.Settings_AhaRegion);
        mAhaRegionSpinner = (Spinner) view.findViewById(R.id.Settings_AhaRegionSpinner);

        // The stored region id is copied into the static current-region field, which the region
        // listener compares against to spot real changes.
        UserSettings.sCurrentUserRegionId = UserSettings.getUserRegionId();

        // When no region has been chosen yet (id -1) and regions exist, a prompt string is added
        // under key -1. The spinner then has an entry for the unset state, and the listener
        // ignores that key.
        if (UserSettings.sCurrentUserRegionId == -1) {
            if (UserSettings.getUserRegionsArray().size() > 0) {
                UserSettings.getUserRegionsArray().put(UserSettings.sCurrentUserRegionId, getString(R.string.selectPromptString));
            }
        }

        // With no regions at all, the region row stays hidden and no adapter or listener is set
        // up.
        if (UserSettings.getUserRegionsArray().size() == 0) {
            mRegionLayout.setVisibility(View.GONE);
        } else {
            mRegionLayout.setVisibility(View.VISIBLE);

            ArrayList<String> strings = new ArrayList<String>();

            // Values are copied in index order, so spinner position i corresponds to keyAt(i) of
            // the region collection. The listener relies on this to turn a position into a region
            // id.
            for (int i = 0; i < UserSettings.getUserRegionsArray().size(); i++) {
                strings.add(UserSettings.getUserRegionsArray().valueAt(i));
            }

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(),
                    android.R.layout.simple_spinner_item, strings);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAhaRegionSpinner.setAdapter(spinnerArrayAdapter);


            mAhaRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parentView, final View view, int position, long id) {
                    // A selection changes anything only if it is not the prompt key -1 and differs
                    // from the current region. In that case the id is saved, a change request is
                    // started, the changed flag is set and dialog 14's button logs out.
                    int selectedRegionId = UserSettings.getUserRegionsArray().keyAt(position);

                    if (selectedRegionId != -1 && selectedRegionId != UserSettings.sCurrentUserRegionId) {
                        UserSettings.sCurrentUserRegionId = UserSettings.getUserRegionsArray().keyAt(position);
                        UserSettings.saveUserRegionId(UserSettings.sCurrentUserRegionId);
                        UserSettings.initiateChangeUserRegionRequest();
                        UserSettings.sIsUserSettingsChanged = true;
                        onCreateDialog(14).show();
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parentView) {
                }
            });

            // Selects the spinner row whose key is the current region id. For example, with
            // current id 7 stored at index 2, position 2 is selected, its key equals the current
            // id, and the listener saves nothing.
            if (UserSettings.getUserRegionsArray().size() > 0) {
                int indexToBeSelected = UserSettings.getUserRegionsArray().indexOfKey(UserSettings.sCurrentUserRegionId);
                mAhaRegionSpinner.setSelection(indexToBeSelected);
            }
        }

        mSpinnerLanguage = (Spinner) view.findViewById(R.id.spinnerLanguage);
        if(UserSettings.isLocaleOverridden()) {
            mLanguageLayout.setVisibility(View.VISIBLE);
        }

        // Language spinner positions index SupportedLocaleObject.SUPPORTED_LOCALES directly, so
        // the supportedLanguages resource array must list languages in the same order.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.supportedLanguages));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerLanguage.setAdapter(spinnerAdapter);
        // The initial selection equals the stored override index, so when the listener later runs
        // for it, the inequality check skips any saving.
        mSpinnerLanguage.setSelection(UserSettings.getOverriddenLocaleIndex());

        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parentView, final View view, int position, long id) {
                int selectedLanguageIndex = position;

                if (selectedLanguageIndex != UserSettings.getOverriddenLocaleIndex()) {
                    // Picking a different language saves its locale, marks the locale as
                    // overridden and stores the index. Dialog 16 then exits the app and sets
                    // mIsKill so the process ends.
                    SupportedLocaleObject selectedLanguageObject = SupportedLocaleObject.SUPPORTED_LOCALES[selectedLanguageIndex];

                    UserSettings.saveOverriddenLocale(selectedLanguageObject.toLocale());
                    UserSettings.saveIsLocaleOverridden(true);
                    UserSettings.saveOverriddenLocaleIndex(selectedLanguageIndex);

                    onCreateDialog(16).show();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parentView) {
            }
        });

        // Explicit content is read from the session settings when a session exists. Only an on
        // value is also copied into UserSettings; an off value leaves the stored flag as it was.
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
            boolean isExplicitOn = SessionImpl.getInstance().getSettings().isPlayExplicit();
            mExplicitContentToggle.setChecked(isExplicitOn);

            if (isExplicitOn) {
                UserSettings.saveIsExplicitContentAllowed(isExplicitOn);
            }
        }

        // The explicit-content listener is attached after the initial setChecked, so loading the
        // session value does not pause the player or save to the session.
        mExplicitContentToggle.setOnCheckedChangeListener(this);

        mStreamCachingToggle.setChecked(UserSettings.isStreamCachingEnabled());
        mStreamCachingToggle.setOnCheckedChangeListener(this);

        mLockScreenToggle = (CompoundButton) view.findViewById(R.id.Settings_Debug_EnableLockScreenToggle);
        mLockScreenToggle.setChecked(UserSettings.isLockScreenEnabled());
        mLockScreenToggle.setOnCheckedChangeListener(this);

        mBPContentImagesToggle =
                (CompoundButton) view.findViewById(R.id.Settings_DebugBinaryProtocolImagesToggle);
        mBPContentImagesToggle.setChecked(UserSettings.isBPContentImagesEnabled());
        mBPContentImagesToggle.setOnCheckedChangeListener(this);

        mClearCacheButton = (Button) view.findViewById(R.id.Settings_DebugClearCacheButton);
        mClearCacheButton.setOnClickListener(this);

        mInvalidateSession = (Button) view.findViewById(R.id.Settings_DebugInvalidateSessionButton);
        mInvalidateSession.setOnClickListener(this);

        // The send-logs listener is attached under the same condition that can leave its button
        // visible: debug settings not hidden, or a beta build.
        if(!AhaApplication.isHideDebugSettings() || AhaApplication.isBetaBuild()) {
            mSendLogsToEmailButton = (Button) view.findViewById(R.id.Settings_DebugSendLogsToEmailButton);
            mSendLogsToEmailButton.setOnClickListener(this);
        }

        return view;
    }

    /**
     * Runs on the task's background thread. It opens the URL, parses the stream as XML, and
     * appends one PlatformGeoLocation for each dict element to mPlateformGeoLocationsList. Returns
     * true once every element has been processed. Any exception, including network, parse and
     * number-format errors, is logged or printed and returns false, possibly leaving the list
     * partly filled.
     */
    public boolean downloadURL(String url) {
        long defaultMillis = System.currentTimeMillis();
        try {
            // Base time 20 ms before now. Each location takes the next value by post-increment, so
            // three locations get now-20, now-19 and now-18 unless the counter reaches the clock.
            long currentTime = defaultMillis - (20l); // start slightly in the past
            URL testroute = new URL(url);
            InputStream istr = testroute.openStream();
            Document doc;
            try {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = domFactory.newDocumentBuilder();
                doc = db.parse(istr);
            } finally {
                istr.close();
            }
            doc.getDocumentElement().normalize();
            // Each dict element stands for one location sample. Non-element nodes are skipped by
            // the type check below.
            NodeList locationsList = doc.getElementsByTagName("dict");
            for (int s = 0; s < locationsList.getLength(); s++) {
                Node locationNode = locationsList.item(s);
                if (locationNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element platformGeoLocationElement = (Element) locationNode;
                    // Keys and real values are paired by position: the i-th key names the i-th
                    // real value. For example, key "lat" next to real "37.4" sets latitude 37.4.
                    // Keys other than the five names checked are ignored.
                    NodeList keysList = platformGeoLocationElement.getElementsByTagName("key");
                    NodeList valuesList = platformGeoLocationElement.getElementsByTagName("real");
                    PlatformGeoLocation aPlatformGeoLocation = new PlatformGeoLocation();
                    for (int i = 0; i < valuesList.getLength(); i++) {
                        Element keyElma = (Element) keysList.item(i);
                        Element valueElma = (Element) valuesList.item(i);
                        String tmpString = keyElma.getTextContent().trim();
                        String tmpValueString = valueElma.getTextContent().trim();
                        if (tmpString.equals("accuracy")) {
                            aPlatformGeoLocation.setAccuracy(Float.valueOf(tmpValueString));
                        }
                        if (tmpString.equals("altitude")) {
                            aPlatformGeoLocation.setAltitude(Double.valueOf(tmpValueString));
                        }
                        if (tmpString.equals("lat")) {
                            aPlatformGeoLocation.setLatitude(Double.valueOf(tmpValueString));
                        }
                        if (tmpString.equals("lon")) {
                            aPlatformGeoLocation.setLongitude(Double.valueOf(tmpValueString));
                        }
                        if (tmpString.equals("speed")) {
                            aPlatformGeoLocation.setSpeed(Float.valueOf(tmpValueString));
                        }
                    }
                    // Only the first integer element inside the dict is read. If it is missing or
                    // not a number, the exception ends the whole download with false.
                    NodeList timeValueList = platformGeoLocationElement.getElementsByTagName("integer");
                    Element timeElement = (Element) timeValueList.item(0);
                    String timeString = timeElement.getTextContent();
                    aPlatformGeoLocation.setTime(Long.parseLong(timeString));

                    // If the counter has run ahead of the wall clock, it is pulled back by one
                    // before use. For example, a counter one ms ahead is stored as now, then
                    // incremented.
                    if (currentTime > (System.currentTimeMillis())) {
                        currentTime -= 1;
                    }
                    // the parsed time is replaced by a generated, increasing timestamp
                    aPlatformGeoLocation.setTime(currentTime++);
                    mPlateformGeoLocationsList.add(aPlatformGeoLocation);
                }
            }
            return true;
        } catch (SAXParseException err) {
            // Parse errors are logged with their position and source. Other SAX errors print their
            // wrapped cause when present. Every failure path falls through to return false.
            ALog.e(TAG, "** Parsing error" + ", line "
                    + err.getLineNumber() + ", uri " + err.getSystemId(), err);

        } catch (SAXException e) {
            Exception x = e.getException();
            ((x == null) ? e : x).printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainView = null;
        if (mIsKill) {
            killApp(true);
        }
    }

    /**
     * Hands logout to the application object and then finishes the hosting activity, so the
     * settings screen closes as part of logout.
     */
    private void logout() {
        mApplication.logout();
        getActivity().finish();
    }

    /**
     * Builds but does not show a dialog for the given id; each caller calls show() right away. An
     * id with no case returns null, which would make that show() call throw.
     */
    public Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2:
                // Id 2 follows the cache clear. It cannot be cancelled, so the only way out is
                // Exit, which logs out.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.Success_key))
                        .setCancelable(false)
                        .setMessage("Application Cache Cleared.\n"
                                + getString(R.string.Restart_app_key))
                        .setNeutralButton(getString(R.string.Exit),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logout();
                                    }

                                }).create();

            case 1:
                // Id 1 confirms sign-out. OK clears the changed flag and logs out; Cancel only
                // closes the dialog.
                return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.sign_out))
                        .setMessage(getString(R.string.do_you_want_to_signout))
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        UserSettings.sIsUserSettingsChanged = false;
                                        logout();
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                    }
                                }).create();

            case 22:

                // Id 22 reports a verified test route. OK saves the URL field again and chains to
                // dialog 12, which requires a restart through logout.
                return new AlertDialog.Builder(getActivity()).setTitle(R.string.Success_key)
                        .setMessage(getString(R.string.test_route_url_verified))
                        .setNeutralButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        UserSettings.saveTestRouteUrl(mDebugTestRouteUrlEditText
                                                .getText().toString());
                                        onCreateDialog(12).show();
                                    }

                                }).create();
            case 23:
                // Id 23 reports a failed verification. Its button only closes the dialog, and the
                // URL saved before the download stays stored.
                return new AlertDialog.Builder(getActivity()).setTitle(R.string.failure).setMessage("Could not verify test route url.")
                        .setNeutralButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }

                                }).create();

            case 12:

                // Id 12 is a non-cancellable restart prompt whose Exit logs out. It is used after
                // a verified test route and when the test-route toggle is switched off.
                return new AlertDialog.Builder(getActivity()).setTitle(R.string.Reset_Required_key)
                        .setCancelable(false)
                        .setMessage(R.string.Restart_app_key)
                        .setNeutralButton(R.string.Exit,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logout();
                                    }

                                }).create();

            case 16:

                // Id 16 follows a language change. Exit sets mIsKill before exiting and finishing,
                // so onDestroy also calls killApp(true) and the new locale applies on the next
                // launch.
                return new AlertDialog.Builder(getActivity()).setTitle(R.string.Reset_Required_key)
                        .setCancelable(false)
                        .setMessage(R.string.Restart_app_key)
                        .setNeutralButton(R.string.Exit,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mIsKill = true;
                                        mApplication.exit();
                                        getActivity().finish();
                                    }

                                }).create();

            case 14:

                // Id 14 follows a region change. Its only button logs out.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.settings_change))
                        .setCancelable(false)
                        .setMessage(getString(R.string.RestartApp))
                        .setNeutralButton(getString(R.string.exit_application),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logout();
                                    }

                                }).create();

            case 15:

                // Id 15 shows the settings-change message; its button does nothing beyond closing
                // the dialog.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.settings_change))
                        .setCancelable(false)
                        .setMessage(getString(R.string.settings_change_message))
                        .setNeutralButton(getString(R.string.exit_application),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }

                                }).create();

            case 13:

                // Id 13 follows a non-custom target-server change that has already been saved. Its
                // only button logs out.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.target_server_changed))
                        .setCancelable(false)
                        .setMessage(getString(R.string.settings_change_message))
                        .setNeutralButton(getString(R.string.exit_application),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logout();
                                    }

                                }).create();

            case 99:

                // Id 99 asks for a custom server URL in a single-line field, prefilled with the
                // stored URL.
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setSingleLine();
                input.setText(UserSettings.getCustomTargetServerUrl());

                return new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.custom_target_server_ip)
                        .setCancelable(false)
                        .setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strTargetServerURI = input.getText().toString();

                                // When the input is empty, nothing is saved and the spinner is
                                // reset. If the custom server is already active, position 0 is
                                // selected with the flag down, so the listener saves server 0 and
                                // shows dialog 13. Otherwise the flag makes restoring the previous
                                // position silent. For example, with current id 1, choosing 3 and
                                // then submitting empty text quietly returns to 1.
                                if (strTargetServerURI.equals("")) {
                                    dialog.dismiss();
                                    if (AhaApplication.getTargetServerId() == 3)
                                        mTargetServerSpinner.setSelection(0);
                                    else {
                                        shouldIgnoreFirstCheck = true;
                                        mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());
                                    }
                                    return;
                                } else {
                                    // Non-empty input switches to server id 3, saves the
                                    // preference and the URL, and shows the URL in the label.
                                    AhaApplication.setTargetServerId(3);
                                    mApplication.saveServerPreferences();

                                }

                                UserSettings.saveCustomTargetServerUrl(strTargetServerURI);
                                mTargetServerIPTV.setText(strTargetServerURI);
                                mTargetServerIPTV.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel undoes the spinner change the same way as empty input:
                                // position 0 through the listener when custom was active,
                                // otherwise a silent return to the saved id.
                                if (AhaApplication.getTargetServerId() == 3) {
                                    dialog.dismiss();
                                    mTargetServerSpinner.setSelection(0);
                                } else {
                                    shouldIgnoreFirstCheck = true;
                                    mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();

            case 89:
                // Id 89 tells the user that a picture cannot be chosen without an SD card; OK only
                // closes it.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.unable_to_choose_pic)
                        .setMessage(R.string.you_must_have_sd_card)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                    }
                                }).create();
        case 202:
            // Id 202 is a non-cancellable error about automation time; OK dismisses it.
            return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
                    .setCancelable(false)
                    .setMessage("Ensure Time for Automation")
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.dismiss();
                                }
                            }).create();
        }
        return null;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.Settings_AssociatedAccountsButtonLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String associatedAccountsUrl = ApiUtil.getAssociatedAccountsUrl(null);
                if (!TextUtils.isEmpty(associatedAccountsUrl)) {
                    // The grid fragment is flagged that the account flow started from settings
                    // before the web view starts with request code 107.
                    StationGridFragment.setAssociateAccountsStartedFromSettings(true);
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), associatedAccountsUrl, 107);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_HelpKnownIssuesLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String knownIssuesUrl = ApiUtil.getKnownIssuesUrl();
                if (!TextUtils.isEmpty(knownIssuesUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), knownIssuesUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_HelpUseInCarLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The use-in-car URL comes from the session settings. Without a session or
                // settings it is null, and the row then does nothing.
                String useInCarUrl = (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null)
                        ? SessionImpl.getInstance().getSettings().getUseInCarUrl() : null;
                if (!TextUtils.isEmpty(useInCarUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), useInCarUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_HelpGetSupportLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String supportUrl = ApiUtil.getSupportUrl();
                if (!TextUtils.isEmpty(supportUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), supportUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_Terms_Of_Use_Layout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String termsOfServiceUrl = ApiUtil.getTermsOfServiceUrl();
                if (!TextUtils.isEmpty(termsOfServiceUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), termsOfServiceUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_About_PrivacyPolicyLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String privacyPolicyUrl = ApiUtil.getPrivacyPolicyUrl();
                if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), privacyPolicyUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_About_PartnersLayout) {
            if (NetworkUtils.isNetworkAvailable()) {
                String partnersUrl = ApiUtil.getPartnersUrl();
                if (!TextUtils.isEmpty(partnersUrl)) {
                    ActivityStarter.startSettingsWebViewActivity(getActivity(), partnersUrl);
                }
            } else {
                Alerts.displayNetworkLostMessage(getActivity());
            }
        } else if (id == R.id.Settings_DebugTestRouteURLButton) {
            // Marks settings as changed, cancels any earlier download and saves the URL before
            // starting the new one. The URL therefore stays stored even if verification fails. The
            // task's result shows dialog 22 or 23.
            UserSettings.sIsUserSettingsChanged = true;
            if (mDownloadTestRouteTsk != null) {
                mDownloadTestRouteTsk.cancel(true);
            }
            mDownloadTestRouteTsk = new DownloadTestRouteTask();
            String url = mDebugTestRouteUrlEditText.getText().toString();
            UserSettings.saveTestRouteUrl(url);
            mDownloadTestRouteTsk.execute(url);
        } else if (id == R.id.Settings_DebugHostButton) {
            // The host text is applied to the logger at once and also saved, so it is used again
            // on the next launch.
            String hostValue = mHostIdEditText.getText().toString();
            Logger.setHostAddress(hostValue);
            UserSettings.saveDebugHostAddress(hostValue);
            Alerts.showAlert(getString(R.string.Success_key), "host address saved.", getActivity(), true, null);
        } else if(id == R.id.Settings_AhaRadioAccountChangeProfilePic) {
            startActivity(new Intent(getActivity(), ProfilePictureActivity.class));
        } else if(id == R.id.Settings_VehicleSettingLayout) {
            startActivity(new Intent(getActivity(), VehicleSettingsActivity.class));
        } else if (id == R.id.Settings_DebugSendLogsToEmailButton) {
            // Mail is sent only when the log directory exists and holds at least one entry;
            // otherwise a toast says no logs were found.
            File logFileDirectory = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(), "AhaLogs");
            if (logFileDirectory.exists() && logFileDirectory.listFiles() != null && logFileDirectory.listFiles().length > 0) {
                AppGlobals.sendAhaLogsOverEmail();
            } else {
                Alerts.showToastAlert("No logs found.");
            }
        } else if (id == R.id.Settings_DebugClearCacheButton) {
            // Deletes the platform cache and files directories and the SDK's cache and files roots
            // in that order. An IOException stops the remaining deletes, is logged, and the
            // success dialog 2 is still shown.
            try {
                String cachePath = AhaSDKUtils.getCacheFilesRoot(AppGlobals.Instance.getAppContext());
                String filesDir = AhaSDKUtils.getDiskFilesRoot(AppGlobals.Instance.getAppContext());
                FileUtils.deleteDirectory(AppGlobals.Instance.getAppContext().getCacheDir());
                FileUtils.deleteDirectory(AppGlobals.Instance.getAppContext().getFilesDir());
                FileUtils.deleteDirectory(new File(cachePath));
                FileUtils.deleteDirectory(new File(filesDir));
            } catch (IOException e) {
                ALog.e(TAG, "Error while clearing cache " + e);
            }
            UserSettings.sIsUserSettingsChanged = true;
            onCreateDialog(2).show();
        } else if(id==R.id.Settings_DebugInvalidateSessionButton){
            // Sets the service state to 0 and replaces the session id with a fixed string. No
            // dialog or restart follows.
            AhaServiceSingleton.getImplInstance().setServiceState(0);
            SessionImpl.setSessionIdKluge("THIS_IS_INVALID");
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        if (buttonView.equals(mLockScreenToggle)) {
            UserSettings.saveIsLockScreenEnabled(isChecked);
        } else if (buttonView.equals(mWifiLogToSDCardToggle)) {
            UserSettings.saveIsWiFiLoggingEnabled(isChecked);
        } else if (buttonView.equals(mDebugEnableRSM)) {
            // RSM is applied in the application object and also saved. The banner toggle below
            // only updates WidgetManagerImpl and saves nothing in UserSettings.
            AhaApplication.setIsRsmEnabled(isChecked);
            UserSettings.saveIsRSMEnabled(isChecked);
        } else if (buttonView.equals(mDebugEnableRSMBanners)) {
            WidgetManagerImpl.Instance.setIsBannersEnabled(isChecked);
        } else if (buttonView.equals(mDebugHondaModeToggle)) {
            UserSettings.saveIsHondaModeEnabled(isChecked);
        } else if (buttonView.equals(mBPContentImagesToggle)) {
            UserSettings.saveIsBPContentImagesEnabled(isChecked);
        } else if (buttonView.equals(mDebugEnableTestToggle)) {
            UserSettings.saveIsTestRouteEnabled(isChecked);
            // Turning test routes off shows the restart dialog 12. Turning them on only saves the
            // flag.
            if (!isChecked) {
                onCreateDialog(12).show();
            }
        } else if (buttonView.equals(mExplicitContentToggle)) {
            UserSettings.saveIsExplicitContentAllowed(isChecked);

            // if explicit option turned off, check station is explicit and pause player.
            if (!isChecked) {
                boolean isExplicit = false;
                if(CurrentStation.Instance != null && CurrentStation.Instance.getStation()!= null && CurrentStation.Instance.getStation().getStationDescription()!= null)
                    isExplicit = CurrentStation.Instance.getStation().getStationDescription().getExplicit();
                else
                    ALog.e(TAG, "Settings -> Explicit / Station / StationDescription is NULL");

                ALog.e(TAG, "Settings - CurrentStation is Explicit - " + isExplicit + " isChecked" + isChecked);

                if (isExplicit) {
                    StationPlayerController.pauseOrStopStationPlayer();
                    if (NewStationPlayerImpl.getInstance() != null)
                        NewStationPlayerImpl.getInstance().setStation(null, false);
                    ALog.e(TAG, "Station is Explicit but user explicit settings turned off, hence Stopping and clearing Player");
                }
            }

            // The new value is sent to the session on a separate thread whether it was turned on
            // or off. Nothing happens when no session exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (SessionImpl.getInstance() != null)
                        SessionImpl.getInstance().savePlayExplicitContent(isChecked);
                }
            }).start();
        } else if (buttonView.equals(mStreamCachingToggle)) {
            // The stream-caching change is sent to the service as 1 for on or 0 for off when a
            // service instance exists, and is then saved locally in every case.
            if (AhaServiceSingleton.getImplInstance() != null) {
                int cacheStateToSet = isChecked ? 1 : 0;
                AhaServiceSingleton.getImplInstance().requestSendEventAudioCacheToggled(cacheStateToSet);
            }
            UserSettings.saveIsStreamCachingEnabled(isChecked);
        } else if (buttonView.equals(mAutomateStationsToggle)) {
            // Turning automation on shows the hours row and focuses its field. Turning it off
            // hides the row but does not reset the hours already stored.
            if (isChecked) {
                mAutomateHoursLayout.setVisibility(View.VISIBLE);
                mDebugAutomateHoursEditText.requestFocus();
            }
            else {
                mAutomateHoursLayout.setVisibility(View.GONE);
            }

            UserSettings.saveisAllStationsAutomateEnabled(isChecked);
        } else if (buttonView.equals(mOfflineModeToggle)) {

        }
    }

    /**
     * Moves downloadURL off the main thread. onPostExecute then runs on the UI thread and shows
     * the result dialog.
     */
    private class DownloadTestRouteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // A new list is created for each run, so locations from a previous download are
            // dropped before parsing starts.
            mPlateformGeoLocationsList = new ArrayList<PlatformGeoLocation>();
            return downloadURL(params[0]);
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean isConnectedToTestRoute) {
            super.onPostExecute(isConnectedToTestRoute);

            // The result is never null here, because downloadURL returns a primitive boolean. True
            // marks settings as changed and shows dialog 22; false shows dialog 23.
            if (isConnectedToTestRoute) {
                UserSettings.sIsUserSettingsChanged = true;
                onCreateDialog(22).show();
            } else {
                onCreateDialog(23).show();
            }
        }
    }

    /**
     * With true, the VM exits with status 0; with false, the current process is killed through its
     * own pid. In this class it is only called with true, from onDestroy.
     */
    public static void killApp(boolean killSafely) {
        if (killSafely) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
