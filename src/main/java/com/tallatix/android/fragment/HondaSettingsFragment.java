/*
 * Builds and runs a settings screen that turns on-device choices into saved user settings, opens
 * account and policy pages, and offers debug tools for target servers and test routes.
 * onCreateView finds every view, shows or hides rows from build-type and user-mode flags, fills
 * the toggles and spinners from UserSettings, and registers this fragment as their listener. Most
 * listeners save a value and then open a dialog from onCreateDialog whose only button logs out or
 * closes the app. A test-route check downloads a plist on an AsyncTask, parses each dict into a
 * PlatformGeoLocation and reports the result in a dialog. While resumed, driver-distraction
 * updates can finish the hosting activity.
 */
package com.tallatix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One instance acts as the click listener, the toggle listener and the driver-distraction
 * listener, so each callback tells its source apart by comparing the view or button to the fields
 * below.
 */
public class HondaSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DriverDistractionNotifier.OnDriverDistractionStateChangeListener {

    private static final String TAG = "HondaSettingsFragment";

    // Dialog ids
    private static final int DIALOG_TEST_ROUTE_CHANGED = 12;
    /**
     * These ids are only keys for the switch in onCreateDialog; any id it does not handle returns
     * a null dialog.
     */
    private static final int DIALOG_LOCALE_CHNAGED_TARGET_SERVER = 13;
    private static final int DIALOG_LOCALE_CHANGED = 16;
    private static final int DIALOG_TEST_ROUTE_VERIFIED = 22;
    private static final int DIALOG_TEST_ROUTE_VERIFICATION_FAILED = 23;
    private static final int CUSTOM_TARGET_SERVER_IP = 99;

    // Request code for the associated accounts web view
    private static final int UPDATE_ASSOCIATE_ACCOUNTS_REQUEST = 107;

    private CompoundButton mExplicitContentToggle;
    private CompoundButton mDebugHondaModeToggle;
    private CompoundButton mDebugEnableTestToggle;
    private EditText mDebugTestRouteUrlEditText;
    private TextView mTxtAppVersion;
    private RelativeLayout mLayoutAssociatedAccounts;
    private RelativeLayout mLayoutPrivacyPolicy;
    private RelativeLayout mLayoutWebsiteFAQ;

    private RelativeLayout mLayoutPartners;
    private RelativeLayout mLayoutTermsOfuse;
    private RelativeLayout mLayoutGetSupport;
    private RelativeLayout mLayoutKnownIssues;
    private RelativeLayout mDebugLayoutSettingsTestRoute;
    private RelativeLayout mDebugLayoutTestRouteMode;
    private Button mBtnTestRouteUrl;
    private Button mBtnSendLogsToEmail;
    private LinearLayout mLanguageLayout;
    private Spinner mSpinnerLanguage;

    /**
     * At most one download runs from this field: a new validation cancels the previous task before
     * replacing it.
     */
    private DownloadTestRouteTask mDownloadTestRouteTsk = null;
    /**
     * Filled by downloadURL on the task's background thread and replaced with a new list at the
     * start of each download, so only the last route's points remain.
     */
    private ArrayList<PlatformGeoLocation> mPlateformGeoLocationsList;

    private TextView mTargetServerIPTV;
    private Spinner mTargetServerSpinner;
    private RelativeLayout mSettings_DebugProductionServer;
    /**
     * Set just before a programmatic selection on the target server spinner so that the next
     * onItemSelected call is consumed without saving a server or showing the logout dialog.
     */
    private boolean shouldIgnoreFirstCheck = false;
    /**
     * Set only by the locale-changed dialog; onDestroy reads it to end the whole process once the
     * fragment is torn down.
     */
    private boolean mIsKill = false;
    private AhaApplication mApplication;
    private TextView mTxtInternalAppVersion;
    /**
     * -1 leaves no item checked in the single-choice language dialog the first time it opens.
     */
    int currSelectedPosition = -1;

    // Creates a new instance of Settings Fragment
    public static HondaSettingsFragment init() {
        return new HondaSettingsFragment();
    }

    // Allocate all the views and set listeners
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The concrete application type is needed later for loadServerPreferences and
        // saveServerPreferences.
        mApplication = (AhaApplication) getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.honda_fragment_settings, container, false);

        // allocate the views
        mIsKill = false;
        mDebugLayoutTestRouteMode = (RelativeLayout) rootView.findViewById(R.id.layoutTestRouteMode);
        mDebugLayoutSettingsTestRoute = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsTestRoute);

        mSettings_DebugProductionServer = (RelativeLayout) rootView.findViewById(R.id.Settings_DebugProductionServer);
        // Hide Honda mode and test route when debug settings are hidden
        if (AhaApplication.isHideDebugSettings()) {
            // This hiding runs before the partner/QA/debug block below, so in such a build the
            // send-logs, test-route and test-route-mode rows become visible again even when debug
            // settings are hidden; only the Honda mode row stays gone.
            rootView.findViewById(R.id.layoutHondaMode).setVisibility(View.GONE);
            mDebugLayoutSettingsTestRoute.setVisibility(View.GONE);
            mDebugLayoutTestRouteMode.setVisibility(View.GONE);
        }

        // Show send logs and test route for partner, QA or debug builds
        if (AhaApplication.isPartnerOrQAOrDebugBuild()) {
            rootView.findViewById(R.id.layoutSettingsSendLogs).setVisibility(View.VISIBLE);
            mDebugLayoutSettingsTestRoute.setVisibility(View.VISIBLE);
            mDebugLayoutTestRouteMode.setVisibility(View.VISIBLE);
        }

        // Show target server selection for debug builds in Honda EU mode
        if (AhaApplication.isDebugBuild() && UserSettings.isHondaEUModeEnabled()) {
            // The target server row needs both a debug build and Honda EU mode; any other
            // combination hides it.
            mSettings_DebugProductionServer.setVisibility(View.VISIBLE);
        } else {
            mSettings_DebugProductionServer.setVisibility(View.GONE);
        }

        mLayoutAssociatedAccounts = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsAssociatedAccount);
        mLayoutPrivacyPolicy = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsPrivacyPolicy);
        mLayoutWebsiteFAQ = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsWebsiteFAQ);

        if (UserSettings.isGuestModeEnabled()) {
            mLayoutAssociatedAccounts.setVisibility(View.GONE);
        }

        if (UserSettings.isHondaEUModeEnabled()) {
            mLayoutWebsiteFAQ.setVisibility(View.VISIBLE);
            // The FAQ row gets its click listener only in EU mode, where it is also the only case
            // it is visible.
            mLayoutWebsiteFAQ.setOnClickListener(this);
        } else {
            mLayoutWebsiteFAQ.setVisibility(View.GONE);
        }

        mLayoutPartners = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsPartners);
        mLayoutTermsOfuse = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsTermsOfUse);
        mLayoutGetSupport = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsGetSupport);
        mLayoutKnownIssues = (RelativeLayout) rootView.findViewById(R.id.layoutSettingsKnownIssues);
        mBtnTestRouteUrl = (Button) rootView.findViewById(R.id.btnValidateTestRoute);
        mExplicitContentToggle = (CompoundButton) rootView.findViewById(R.id.toggleExplicitContent);
        mTxtAppVersion = (TextView) rootView.findViewById(R.id.txtAppVersion);
        mTxtInternalAppVersion = (TextView) rootView.findViewById(R.id.txtInternalAppVersion);
        mDebugHondaModeToggle = (CompoundButton) rootView.findViewById(R.id.toggleHondaMode);
        mBtnSendLogsToEmail = (Button) rootView.findViewById(R.id.btnSendLogs);
        // Send logs is handled first in onClick, ahead of the network check, so it works offline.
        mBtnSendLogsToEmail.setOnClickListener(this);

        // set onclick listeners
        mLayoutAssociatedAccounts.setOnClickListener(this);
        mLayoutPrivacyPolicy.setOnClickListener(this);
        mLayoutPartners.setOnClickListener(this);
        mLayoutTermsOfuse.setOnClickListener(this);
        mLayoutKnownIssues.setOnClickListener(this);
        mBtnTestRouteUrl.setOnClickListener(this);
        mLayoutGetSupport.setOnClickListener(this);
        mExplicitContentToggle.setOnCheckedChangeListener(this);
        // Both listeners are attached before the initial setChecked calls below, so if the stored
        // value differs from the layout default, onCheckedChanged runs at once and writes the same
        // value back (for explicit content this also starts a thread that saves it to the
        // session).
        mDebugHondaModeToggle.setOnCheckedChangeListener(this);

        // is Honda mode enabled?
        mDebugHondaModeToggle.setChecked(UserSettings.isHondaModeEnabled());

        // set the test route
        mDebugTestRouteUrlEditText = (EditText) rootView.findViewById(R.id.etTestRoute);
        // TextUtils.isEmpty treats null and "" alike, so a route URL that was never saved shows
        // this default address instead.
        String testRouteUrl = TextUtils.isEmpty(UserSettings.getTestRouteUrl()) ? "http://www.testroutes.example/testing/route.plist" : UserSettings
                .getTestRouteUrl();
        mDebugTestRouteUrlEditText.setText(testRouteUrl);

        // Unlike the toggles above, this one is set before its listener is attached, so opening
        // the screen does not trigger the restart dialog.
        mDebugEnableTestToggle = (CompoundButton) rootView.findViewById(R.id.toggleTestRoute);
        mDebugEnableTestToggle.setChecked(UserSettings.isTestRouteEnabled());
        mDebugEnableTestToggle.setOnCheckedChangeListener(this);

        // hide known issues if Honda mode enabled
        if (UserSettings.isHondaModeEnabled()) {
            // The listener is removed as well as the row hidden, so the known-issues page cannot
            // be opened in Honda mode.
            mLayoutKnownIssues.setOnClickListener(null);
            mLayoutKnownIssues.setVisibility(View.GONE);
        }

        // Set explicit content toggle button checked accordingly
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
            // When there is no session or no session settings, the toggle keeps its layout
            // default.
            boolean playExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
            mExplicitContentToggle.setChecked(playExplicit);
        }

        // Initialize the Language Layout
        mLanguageLayout = (LinearLayout) rootView.findViewById(R.id.layoutSettingsLanguage);
        mSpinnerLanguage = (Spinner) rootView.findViewById(R.id.spinnerLanguage);

        // Otherwise the language row keeps whatever visibility the layout gives it.
        if (UserSettings.isLocaleOverridden()) {
            mLanguageLayout.setVisibility(View.VISIBLE);
        }

        // Spinner positions index SupportedLocaleObject.SUPPORTED_LOCALES directly, so the
        // supportedLanguages array must list the same locales in the same order and be no longer.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.honda_spinner_item,
                getResources().getStringArray(R.array.supportedLanguages));
        arrayAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mSpinnerLanguage.setAdapter(arrayAdapter);
        // The stored index is selected before the listener is attached; the spinner's first
        // callback then reports that same index, which the listener treats as no change.
        mSpinnerLanguage.setSelection(UserSettings.getOverriddenLocaleIndex());
        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: stored index 0 and the user picks 2, so locale SUPPORTED_LOCALES[2],
                // the overridden flag and index 2 are saved, then the restart dialog opens; a
                // repeated callback for 2 matches the stored index and does nothing.
                int backUpLocaleIndex = position;

                if (backUpLocaleIndex != UserSettings.getOverriddenLocaleIndex()) {
                    UserSettings.saveOverriddenLocale(SupportedLocaleObject.SUPPORTED_LOCALES[backUpLocaleIndex].toLocale());
                    UserSettings.saveIsLocaleOverridden(true);
                    UserSettings.saveOverriddenLocaleIndex(backUpLocaleIndex);
                    // The locale is saved before the dialog appears, so it stays saved even though
                    // the dialog's only button closes the app.
                    onCreateDialog(DIALOG_LOCALE_CHANGED).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Target server url
        mTargetServerIPTV = (TextView) rootView.findViewById(R.id.targetServerIPTV);

        // Target server spinner
        mTargetServerSpinner = (Spinner) rootView.findViewById(R.id.Settings_DebugProductionServerSpinner);

        // Position 3 of targetServerStrings is the custom entry; the other positions are passed
        // straight to AhaApplication.setTargetServerId.
        ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(getActivity(), R.array.targetServerStrings, android.R.layout.simple_spinner_item);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mTargetServerSpinner.setAdapter(adapterSpinner);
        mTargetServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The changed flag is raised on every callback, including the one that is ignored
                // below.
                UserSettings.sIsUserSettingsChanged = true;

                // Consumes the callback caused by a programmatic setSelection and clears the flag
                // so later user choices are handled.
                if (shouldIgnoreFirstCheck) {
                    shouldIgnoreFirstCheck = false;
                    UserSettings.sIsUserSettingsChanged = true;
                } else {
                    // Choosing the custom entry does not change the server id here; the id becomes
                    // 3 only if the custom dialog is confirmed with non-empty text.
                    if (position == 3) {
                        // custom option selected
                        onCreateDialog(CUSTOM_TARGET_SERVER_IP).show();
                    } else {
                        // The id is saved before the dialog opens, and the custom address label is
                        // hidden because it applies only to server 3.
                        AhaApplication.setTargetServerId(position);
                        mApplication.saveServerPreferences();
                        mTargetServerIPTV.setVisibility(View.GONE);
                        onCreateDialog(DIALOG_LOCALE_CHNAGED_TARGET_SERVER).show();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loading preferences first makes getTargetServerId below return the stored server rather
        // than a default.
        mApplication.loadServerPreferences();

        // The flag must be raised before setSelection, otherwise opening the screen would save the
        // server again and open the logout dialog.
        shouldIgnoreFirstCheck = true;
        mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());

        // Read app version from the resource file
        String ahaVersion = "5.4";
        // try-with-resources closes the raw stream on every path; "5.4" remains only when the
        // resource is missing or cannot be read, while a loaded file without an appversion key
        // makes getProperty return null.
        try (InputStream rawResource = getResources().openRawResource(
                    R.raw.details)) {

            Properties properties;
            properties = new Properties();
            properties.load(rawResource);

            ahaVersion = properties.getProperty("appversion");
            ALog.d(TAG, "properties are loaded: ahaVersion - " + ahaVersion);

        } catch (Resources.NotFoundException e) {
            ALog.d(TAG, "Loading Properties - NotFoundException - Did not find raw resource: Setting Version to 5.4" + e);
        } catch (IOException e) {
            ALog.d(TAG, "Loading Properties - IOException - Failed to open microlog property file : Setting Version to 5.4" + e);

        }

        // set app version and internal version
        if (UserSettings.isHondaEUModeEnabled()) {
            // EU mode swaps the two labels: the properties version goes to the internal label and
            // the full version name to the main one.
            mTxtInternalAppVersion.setText(ahaVersion);
            mTxtAppVersion.setText(AhaApplication.getFullVersionName());
        } else {
            mTxtAppVersion.setText(ahaVersion);
            mTxtInternalAppVersion.setText(AhaApplication.getFullVersionName());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only between onResume and onPause means distraction updates finish the
        // activity only while this screen is in the foreground.
        DriverDistractionNotifier.Instance.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DriverDistractionNotifier.Instance.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Kill the process when a locale change asked for a restart
        if (mIsKill) {
            // killApp(true) calls System.exit(0), so the process ends after the normal fragment
            // teardown has run.
            killApp(true);
        }
    }

    @Override
    public void onClick(View view) {

        // Send logs to the Email
        if (view.equals(mBtnSendLogsToEmail)) {
            // Returns right away so the network check below never blocks sending logs.
            AppGlobals.sendAhaLogsOverEmail();
            return;
        }

        // Check for network connectivity
        if (!NetworkUtils.isNetworkAvailable()) {
            // Every remaining action needs the network; without it only the lost-network message
            // appears.
            Alerts.displayNetworkLostMessage(getActivity());
            return;
        }

        if (view.equals(mLayoutAssociatedAccounts)) // Launch associated account
                                                    // web site
        {
            // An empty or null address makes the click do nothing, with no message shown.
            String uri = ApiUtil.getAssociatedAccountsUrl(null);
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            // The static flag in StationGridFragment is set before the page opens, and only this
            // branch passes a request code when starting the web view.
            StationGridFragment.setAssociateAccountsStartedFromSettings(true);
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri, UPDATE_ASSOCIATE_ACCOUNTS_REQUEST);

        } else

        if (view.equals(mLayoutTermsOfuse)) {
            // Launch terms of use web site
            String uri = ApiUtil.getTermsOfServiceUrl();
            // Each page branch below follows the same rule: get the address from ApiUtil, return
            // silently when it is null or empty, otherwise open it in the settings web view with
            // no request code.
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mLayoutPrivacyPolicy)) {
            // Launch privacy policy web site
            String uri = ApiUtil.getPrivacyPolicyUrl();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mLayoutWebsiteFAQ)) {
            // Launch website FAQ web site
            String uri = ApiUtil.getWebsiteFAQUrl();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mLayoutPartners)) {
            // Launch partners web site
            String uri = ApiUtil.getPartnersUrl();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mLayoutGetSupport)) {
            // Launch support web site
            String uri = ApiUtil.getSupportUrl();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mLayoutKnownIssues)) {
            // Launch known issues web site
            String uri = ApiUtil.getKnownIssuesUrl();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            ActivityStarter.startSettingsWebViewActivity(getActivity(), uri);
        } else if (view.equals(mBtnTestRouteUrl)) {
            {
                // Order matters: a running download is cancelled, the typed URL is saved before
                // the new task starts, and the result arrives later in
                // DownloadTestRouteTask.onPostExecute.
                UserSettings.sIsUserSettingsChanged = true;
                if (mDownloadTestRouteTsk != null) {
                    mDownloadTestRouteTsk.cancel(true);
                }

                mDownloadTestRouteTsk = new DownloadTestRouteTask();
                String testRouteUrl = mDebugTestRouteUrlEditText.getText().toString();
                UserSettings.saveTestRouteUrl(testRouteUrl);
                mDownloadTestRouteTsk.execute(testRouteUrl);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The local setting is saved at once on the UI thread, while the session update runs on
        // its own thread; isChecked can be captured because it is never reassigned.
        if (buttonView.equals(mExplicitContentToggle)) {
            UserSettings.saveIsExplicitContentAllowed(isChecked);
            if (SessionImpl.getInstance() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getInstance is read again inside the thread after the null check outside
                        // it.
                        SessionImpl.getInstance().savePlayExplicitContent(isChecked);
                    }
                }).start();
            }
        } else if (buttonView.equals(mDebugHondaModeToggle)) {
            // Honda mode is only stored; unlike the test-route toggle it opens no restart dialog.
            UserSettings.saveIsHondaModeEnabled(isChecked);
        } else if (buttonView.equals(mDebugEnableTestToggle)) {
            UserSettings.saveIsTestRouteEnabled(isChecked);
            // The test-route dialog cannot be cancelled, and its only button logs out.
            onCreateDialog(DIALOG_TEST_ROUTE_CHANGED).show();
        }
    }

    /**
     * Unlike the spinner listener, this dialog saves only the locale, not the overridden flag or
     * the index; tapping the item that is already checked returns without dismissing.
     */
    public void showLocaleSelectionAlertDialog() {

        CharSequence[] items = getResources().getTextArray(R.array.supportedLanguages);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.language);
        dialog.setSingleChoiceItems(items, currSelectedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                int backUpLocaleIndex = item;
                if (currSelectedPosition == backUpLocaleIndex) {
                    return;
                }

                currSelectedPosition = backUpLocaleIndex;
                UserSettings.saveOverriddenLocale(SupportedLocaleObject.SUPPORTED_LOCALES[currSelectedPosition].toLocale());

                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private void exit() {
        // If the parent activity belongs to another task, the whole parent stack is rebuilt;
        // otherwise navigation goes up within the current task.
        Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
        if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
            TaskStackBuilder.create(getActivity()).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            NavUtils.navigateUpTo(getActivity(), upIntent);
        }
    }

    // Download and parse the plist format
    public boolean downloadURL(String aURL) {

        // Runs on the task's background thread and appends to mPlateformGeoLocationsList, which
        // doInBackground creates first; true means every dict was parsed, and a document with no
        // dict still returns true with an empty list.
        boolean success = false;
        // Geo code dummy updates
        long currentTimeInMilliSeconds = System.currentTimeMillis();
        // The synthetic clock starts 20 ms behind the current time and rises by one for each
        // parsed dict.
        currentTimeInMilliSeconds -= 20;

        // first parse dom object
        InputStream inputStream = null;
        try {
            // A malformed URL or failed connection is caught by the Throwable handler below,
            // leaving success false.
            URL url = new URL(aURL);
            inputStream = url.openStream();
            DocumentBuilder docBuilder;
            DocumentBuilderFactory docBuilderFactory;

            docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the parsed document
            try {
                // If the parser rejects any of these features the exception is swallowed and
                // parsing goes on with the parser's defaults.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // The parser doesn't support these features
            }
            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(inputStream);
            // normalize merges adjacent text nodes, so getTextContent below returns each value
            // whole.
            doc.getDocumentElement().normalize();

            // getElementsByTagName returns every dict at any depth in document order, so nested
            // dicts are parsed as separate locations too.
            NodeList elementNodeList = doc.getElementsByTagName("dict");
            for (int dictionaryCount = 0; dictionaryCount < elementNodeList.getLength(); dictionaryCount++) {
                Node node = elementNodeList.item(dictionaryCount);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Parse every dict
                    org.w3c.dom.Element element = (org.w3c.dom.Element) node;

                    // Keys and reals are paired by position, so the i-th key in the dict must be
                    // the one that names the i-th real; the loop runs over the reals.
                    NodeList keyList = element.getElementsByTagName("key");
                    NodeList realList = element.getElementsByTagName("real");
                    PlatformGeoLocation geoLocation = new PlatformGeoLocation();

                    // With more reals than keys, keyList.item returns null, the dereference
                    // throws, and the whole download fails.
                    for (int keyCount = 0; keyCount < realList.getLength(); keyCount++) {
                        org.w3c.dom.Element key = (org.w3c.dom.Element) keyList.item(keyCount);
                        org.w3c.dom.Element real = (org.w3c.dom.Element) realList.item(keyCount);
                        // Parse location parameters
                        String keyValue = key.getTextContent().trim();
                        String realValue = real.getTextContent().trim();

                        // Accuracy
                        if (keyValue.equals("accuracy")) {
                            // Unknown keys are skipped; text that is not a number makes valueOf
                            // throw and fails the whole download.
                            geoLocation.setAccuracy(Float.valueOf(realValue));
                        } else
                        // Altitude
                        if (keyValue.equals("altitude")) {
                            geoLocation.setAltitude(Double.valueOf(realValue));
                        }
                        // Latitude
                        if (keyValue.equals("lat")) {
                            geoLocation.setLatitude(Double.valueOf(realValue));
                        }
                        // Longitude
                        if (keyValue.equals("lon")) {
                            geoLocation.setLongitude(Double.valueOf(realValue));
                        }
                        // Speed
                        if (keyValue.equals("speed")) {
                            geoLocation.setSpeed(Float.valueOf(realValue));
                        }
                    }

                    // Time
                    org.w3c.dom.Element integer = (org.w3c.dom.Element) element.getElementsByTagName("integer").item(0);
                    // Every dict needs an integer element that parses as a long or the download
                    // fails, but its value is replaced by the synthetic time two lines below.
                    long timeStampMilliSeconds = Long.parseLong(integer.getTextContent());
                    geoLocation.setTime(timeStampMilliSeconds);

                    // Dummy updates
                    if (currentTimeInMilliSeconds > System.currentTimeMillis()) {
                        // Keeps stamps from passing the wall clock. Example: now is 1000, so
                        // stamps start at 980 and rise by one; once the counter reaches 1001 while
                        // the clock still reads 1000, it drops back to 1000, so later points share
                        // time 1000 until the clock moves on.
                        currentTimeInMilliSeconds--;
                    }
                    geoLocation.setTime(currentTimeInMilliSeconds);
                    // Each location gets a stamp one millisecond later than the previous one.
                    mPlateformGeoLocationsList.add(geoLocation);
                    currentTimeInMilliSeconds++;
                }
            }
            // Reached only when no parsing step threw.
            success = true;
        } catch (SAXParseException err) {
            // Caught before SAXException because it is a subclass; success stays false.
            ALog.e(TAG, "** Parsing error" + ", line " + err.getLineNumber()
                    + ", uri " + err.getSystemId(), err);
        } catch (SAXException e) {
            // Prints the wrapped cause when there is one, otherwise the SAX exception itself.
            Exception x = e.getException();
            ((x == null) ? e : x).printStackTrace();
        } catch (Throwable t) {
            // Also catches runtime failures from the number parsing and null elements above.
            t.printStackTrace();
            success = false;
        } finally {
            // The stream is null when the failure came before openStream returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ALog.d(TAG, "Failed to close test route stream " + e);
                }
            }
        }

        return success;
    }

    /**
     * An inner class holds its fragment: doInBackground works off the UI thread and onPostExecute
     * shows the result dialog on it; a cancelled task does not reach onPostExecute.
     */
    private class DownloadTestRouteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // downloadURL returns a primitive boolean, so the boxed result is never null.
            if (result.booleanValue()) {
                UserSettings.sIsUserSettingsChanged = true;
                onCreateDialog(DIALOG_TEST_ROUTE_VERIFIED).show();
            } else {
                onCreateDialog(DIALOG_TEST_ROUTE_VERIFICATION_FAILED).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A new list for each run drops any points from an earlier route.
            mPlateformGeoLocationsList = new ArrayList<PlatformGeoLocation>();
            return downloadURL(params[0]);
        }

    }

    // Dialog for target server selection and test routes
    protected Dialog onCreateDialog(int id) {
        // Every call builds a new dialog that the caller must show; ids not listed return null.
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {

            case CUSTOM_TARGET_SERVER_IP:
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setSingleLine();
                // The field starts with the saved custom address.
                input.setText(UserSettings.getCustomTargetServerUrl());
                builder = new AlertDialog.Builder(getActivity()).setMessage(R.string.custom_target_server_ip)
                        .setCancelable(false).setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empty text restores the spinner: if server 3 is active it
                                // selects position 0, whose callback then switches to server 0 and
                                // opens the logout dialog; the empty text is still saved and shown
                                // in the label afterwards.
                                String ip = input.getText().toString();
                                if (ip.equals("")) {
                                    dialog.dismiss();

                                    if (AhaApplication.getTargetServerId() == 3) {
                                        mTargetServerSpinner.setSelection(0);
                                    } else {
                                        mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());
                                    }
                                } else {
                                    // Only a non-empty address makes the custom server active and
                                    // saves it; this path opens no logout dialog.
                                    AhaApplication.setTargetServerId(3);
                                    mApplication.saveServerPreferences();
                                }
                                UserSettings.saveCustomTargetServerUrl(ip);
                                mTargetServerIPTV.setText(ip);
                                mTargetServerIPTV.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }

                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // With server 3 active, cancel selects position 0, whose callback
                                // switches servers; otherwise the flag makes the restored
                                // selection's callback pass silently.
                                if (AhaApplication.getTargetServerId() == 3) {
                                    dialog.dismiss();
                                    mTargetServerSpinner.setSelection(0);
                                } else {
                                    shouldIgnoreFirstCheck = true;
                                    mTargetServerSpinner.setSelection(AhaApplication.getTargetServerId());
                                }
                                dialog.dismiss();
                            }

                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_TEST_ROUTE_CHANGED:
                builder = new AlertDialog.Builder(getActivity());
                // Cannot be cancelled, so the user must press Exit, which logs out and finishes
                // the activity.
                dialog = builder.setTitle(R.string.Reset_Required_key).setCancelable(false)
                        .setMessage(R.string.Restart_app_key)
                        .setNeutralButton(R.string.Exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).create();
                return dialog;

            case DIALOG_TEST_ROUTE_VERIFICATION_FAILED:

                builder = new AlertDialog.Builder(getActivity());
                // The button has no action; AlertDialog dismisses the dialog on its own.
                dialog = builder.setTitle(R.string.failure).setMessage("Could not verify test route url.")
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                return dialog;

            case DIALOG_TEST_ROUTE_VERIFIED:
                builder = new AlertDialog.Builder(getActivity());
                dialog = builder.setTitle(R.string.Success_key).setMessage(getString(R.string.test_route_url_verified))
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the current text again and chains to the restart dialog,
                                // so a verified route always ends in logout.
                                UserSettings.saveTestRouteUrl(mDebugTestRouteUrlEditText.getText().toString());
                                onCreateDialog(DIALOG_TEST_ROUTE_CHANGED).show();
                            }
                        }).create();
                return dialog;

            case DIALOG_LOCALE_CHANGED:
                dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.Reset_Required_key).setCancelable(false)
                        .setMessage(R.string.Restart_app_key)
                        .setNeutralButton(R.string.Exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set before finishing so onDestroy ends the process
                                // once the fragment is destroyed.
                                mIsKill = true;
                                exit();
                                getActivity().finish();
                            }
                        }).create();
                return dialog;

            case DIALOG_LOCALE_CHNAGED_TARGET_SERVER:
                // Shown after a preset server is chosen; its only button logs out.
                dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.target_server_changed))
                        .setCancelable(false).setMessage(getString(R.string.settings_change_message))
                        .setNeutralButton(getString(R.string.exit_application), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).create();
                return dialog;
        }
        return null;
    }

    private void logout() {
        // The application performs the logout, then the hosting activity closes.
        AhaApplication ahaApp = (AhaApplication) getActivity().getApplication();
        ahaApp.logout();
        getActivity().finish();
    }

    @Override
    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage driverDistractionMessage) {
        ALog.d(TAG, "Calling the DriverDistraction Update in HondaSettingsFragment ");
        // Global mode reacts only to the running-regulation value; otherwise a reported location
        // closes the screen when GPS is off or the speed exceeds the limit, and without a location
        // only disabled GPS closes it.
        if (driverDistractionMessage != null) {
            if (UserSettings.isHondaGlobalModeEnabled()) {

                // A value of 1 finishes the activity, then shows a speed lockout toast.
                if (driverDistractionMessage.getRunningReg() == 1 /* Running Regulation State is 1 */) {
                    ALog.d(TAG, "onDriverDistractionUpdate : Running Regulation State is 1");
                    getActivity().finish();
                    Alerts.showToastAlert(getString(R.string.speed_lockout_message));
                }
            } else if (driverDistractionMessage.getLocation() != null) {
                ALog.d(TAG, driverDistractionMessage.getLocation().toString());
                // Speed is compared against the notifier's limit constant; either condition
                // finishes the activity and shows the speed message.
                if (!LocationUtils.isGPSEnabled() || driverDistractionMessage.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND) {
                    getActivity().finish();
                    Alerts.showToastAlert(getString(R.string.speed_lockout_message));
                }
            } else {
                // With no location to check speed, only a disabled GPS closes the screen, with the
                // GPS message instead.
                if (!LocationUtils.isGPSEnabled()) {

                    ALog.d(TAG, "onDriverDistractionUpdate : GPS IS DISABLED");
                    ALog.d(TAG, "GPS is disabled.");
                    getActivity().finish();
                    Alerts.showToastAlert(getString(R.string.gps_lockout_message));
                }
            }
        }

    }

    /**
     * Ends the process. With true, it calls System.exit(0). With
     * false, it kills its own pid. Neither path returns normally.
     */
    public static void killApp(boolean killSafely) {
        if (killSafely) {

            // Close the app down completely instead of retaining it in the
            // background
            System.exit(0);
        } else {
            // Alternatively kill the process abruptly, without giving the app
            // a chance to clean up
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

} // HondaSettingsFragment
