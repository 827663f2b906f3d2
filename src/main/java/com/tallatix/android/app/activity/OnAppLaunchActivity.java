/*
 * Decides which screen follows app start and can run an in-app update before it. onCreate sets the
 * orientation, may stop at an expired-beta dialog, starts the downloads service and picks one of
 * two store clients. It then settles the locale, asking the user when the device locale has no
 * supported match, and calls launchInitialActivity. That method and launchNextActivity route by
 * login state, car-connection state and mode flags; a version check can first open an upgrade
 * dialog whose download reports through one of the listener fields. The dialog fields are shared
 * by every path, and onPause and onResume detach and reattach the download listener by request id.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.honda.HondaLoginActivity;
import com.tallatix.android.app.login.WelcomePageActivity;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.BeaconCommunicationController;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.android.sdk.appstore.AppStoreClient;
import com.tallatix.android.service.downloads.DownloadsManagerService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;
import com.ralvivia.hondaappstorelib.DownloadProgressListener;
import com.ralvivia.hondaappstorelib.HondaAppStoreClient;
import com.tapjoy.TapjoyConnect;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OnAppLaunchActivity extends AhaBaseToolBarActivity {

    private static final String TAG = "OnAppLaunchActivity";
    private static final boolean DEBUG = false;
    public static boolean mLocaleChange = false;
    /**
     * One progress dialog slot shared by the version check, both downloads and the install step.
     * Each writer dismisses and nulls it before making a new one, and mProgressDialogTextView
     * points at the message view of whichever dialog is current.
     */
    private Dialog mProgressDialog;
    private TextView mProgressDialogTextView;
    /**
     * Holds the upgrade prompt so the listeners, onResume and onDestroy can close it;
     * showUpgradeAlertDialog replaces any earlier instance first.
     */
    private Dialog mUpgradeDialog;
    /**
     * Set in onCreate whenever the other store client is not built. checkForUpgrade, the download
     * listener, onPause and onResume call it directly, so those paths rely on that branch having
     * run.
     */
    private AppStoreClient mAppStoreClient;
    /**
     * Whether the version check and download go through the app store client.
     * Enabled when Honda global mode is enabled.
     */
    private boolean mUseUpdateClient = UserSettings.isHondaGlobalModeEnabled();
    /**
     * Cleared in onCreate; if it is set when onDestroy runs, the process exits through
     * killApp(true).
     */
    public static boolean mIsKill = false;
    /**
     * Starts as true, so the second dialog button finishes the activity unless a version response
     * reports the update as optional. Only appVersionInfo changes it.
     */
    private boolean mForcedUpdate = true;
    /**
     * -1 means no tracked download. It is set from AppStoreClient.download and set back to -1 when
     * the download completes or fails, or when onResume finds it already finished.
     */
    private int mAppDonwloadRequestId = -1;
    /**
     * Only one task is kept; launchInitialActivity cancels any earlier task before it starts a new
     * one.
     */
    private UpgradeAppTask mUpgradeAppTask;
    private Dialog mInstallDialog;
    /**
     * Created in onCreate on the main thread and used only for the delayed install and exit steps
     * in showInstallAlertDialog.
     */
    private android.os.Handler mHandler;
    /**
     * The short exit notice shown just before install is called; the delayed install runnable
     * dismisses it.
     */
    private Dialog mInstallDialogExit;
    /**
     * Built in onCreate only in EU mode, while logged out and when the update client is not in
     * use. isUpdateAvailable returns false when it is null.
     */
    private HondaAppStoreClient mHondaAppStoreClient;
    /**
     * Listener for the other store client's startUpdate. Completion closes both dialogs and
     * finishes the activity. Failure closes them and shows a dialog that leads back to a login
     * screen.
     */
    private final DownloadProgressListener APP_DOWNLOAD_PROGRESS_LISTENER = new DownloadProgressListener() {

        @Override
        public void downloadCompleted(boolean isSuccess) {
            LogUtils.LOGD(TAG, "Application downloaded successfully.");
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            if (mUpgradeDialog != null) {
                if (mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.dismiss();
                }
                mUpgradeDialog = null;
            }
            // No install dialog follows here, unlike the AppStoreClient listener; the activity
            // simply ends.
            finish();
        }

        /*
         * (non-Javadoc)
         * @see com.ralvivia.hondaappstorelib.DownloadProgressListener#
         * downloadFailed(java.lang.Throwable)
         */
        @Override
        public void downloadFailed(Throwable throwable) {

            if (mUpgradeDialog != null) {
                if (mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.dismiss();
                }
                mUpgradeDialog = null;
            }
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // Resolves to the method declared in this anonymous class, because Java looks in the
            // innermost class first; it does the same work as the activity's own
            // showUpgradeFailedDialog.
            showUpgradeFailedDialog();
            LogUtils.LOGE(TAG, "Application downloaded failed.", throwable);
        }

        protected void showUpgradeFailedDialog() {

            // Clears the global refresh flag before the user is sent back to a login screen.
            AppGlobals.Instance.setIsRefreshRequired(false);
            final Dialog dialog = new Dialog(OnAppLaunchActivity.this, R.style.DialogTheme);
            dialog.setContentView(R.layout.upgrade_failed_dialog);
            // The dialog can't be cancelled by touch or back, so OK is the only way out, and it
            // always opens a login screen and finishes this activity.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.error);
            final Button button = (Button) dialog.findViewById(R.id.button_ok);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The login screen is chosen by mode, the same way launchNextActivity and
                    // UpgradeAppTask choose it.
                    if (UserSettings.isHondaModeEnabled()) {
                        startActivity(new Intent(OnAppLaunchActivity.this, HondaLoginActivity.class));
                    } else {
                        startActivity(new Intent(OnAppLaunchActivity.this, WelcomePageActivity.class));
                    }
                    finish();
                }
            });
            dialog.show();
        }

        /*
         * (non-Javadoc)
         * @see com.ralvivia.hondaappstorelib.DownloadProgressListener#downloadProgress(int, long)
         */
        @Override
        public void downloadProgress(int arg0, long arg1) {

            LogUtils.LOGD(TAG, "Application download in progress. Total :: " + arg1
                    + " Downloaded :: " + arg0);
            StringBuilder progressString = new StringBuilder(
                    getString(R.string.downloading_updates_for_aha));
            // The percentage is added only when the total is known. arg0 * 100L is computed in
            // long so large byte counts can't overflow int. For example, 512 of 2048 gives 51200 /
            // 2048 = 25, shown as " 25%".
            if (arg1 > 0) {
                long downloadPerct = (arg0 * 100L) / arg1;
                LogUtils.LOGD(TAG, "Downloaded = " + downloadPerct + "%");
                progressString.append(" ").append(downloadPerct).append("%");
            }
            String progressStr = progressString.toString();
            // The first callback creates the dialog; later ones only change its text, so the
            // dialog is not rebuilt on every tick.
            if (mProgressDialog == null) {
                mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this,
                        R.layout.custom_progress_dialog_layout, progressStr);
                mProgressDialogTextView = (TextView) mProgressDialog.findViewById(R.id.txtMessage);
                Alerts.ShowDialogInFullScreen(mProgressDialog);
            } else {
                if (mProgressDialogTextView != null) {
                    mProgressDialogTextView.setText(progressStr);
                }
            }
        }
    };
    /**
     * Receives the result of the version request made in checkForUpgrade, which opened the
     * "checking" progress dialog this listener later closes.
     */
    private final AppStoreClient.VersionInfoListener mAppVersionInfoListener = new AppStoreClient.VersionInfoListener() {

        /*
         * (non-Javadoc)
         * @see com.tallatix.android.sdk.appstore.AppStoreClient.VersionInfoListener#
         * appVersionInfoFailed(java.lang.Exception)
         */
        @Override
        public void appVersionInfoFailed(Exception exception) {

            // A failed check does not block start-up: the network message is shown and routing
            // goes on as usual.
            Alerts.displayNetworkLostMessage(OnAppLaunchActivity.this);
            launchNextActivity();

        }

        /*
         * (non-Javadoc)
         * @see com.tallatix.android.sdk.appstore.AppStoreClient.VersionInfoListener#
         * appVersionInfo(java.lang.String, java.lang.String, boolean)
         */
        @Override
        public void appVersionInfo(String versionCode, String versionName, boolean isForced) {
            /**
             * Check if no new version is available.
             */
            if (versionCode.equals("null")) {
                // The server reports that no version exists as the literal text "null", so this is
                // tested before parseInt sees the value.
                launchNextActivity();
                return;
            }
            // getCurrentVersionCode returns 0 when the package lookup fails, so any positive
            // server code then counts as newer.
            int versionC = getCurrentVersionCode(); // To get the currently
            // installed version code.
            mForcedUpdate = isForced; // Check if the update is forced or not.
            // Closes the "checking for updates" dialog before the upgrade prompt opens or the
            // activity moves on.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // Compares integer version codes. With an installed code of 41, a server code of "42"
            // shows the upgrade prompt, and "41" or lower goes straight to launchNextActivity.
            if (Integer.parseInt(versionCode) > versionC) {
                // Prompt the user for an update when there is a new version
                // available.
                showUpgradeAlertDialog(OnAppLaunchActivity.this);
            } else {
                // No new update
                launchNextActivity();
            }
        }
    };
    /**
     * Listener for AppStoreClient.download. Unlike the other listener, a completed download leads
     * to the install dialog instead of finishing. Both end callbacks reset mAppDonwloadRequestId,
     * so onPause and onResume stop tracking the request.
     */
    private final AppStoreClient.DownloadListener mAppStoreDownloadProgressListener = new AppStoreClient.DownloadListener() {

        /*
         * (non-Javadoc)
         * @see com.tallatix.android.sdk.appstore.AppStoreClient.DownloadListener#downloadCompleted
         * (boolean)
         */
        @Override
        public void downloadCompleted(final boolean isSuccess) {

            LogUtils.LOGD(TAG, "Application downloaded successfully.");
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            if (mUpgradeDialog != null) {
                if (mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.dismiss();
                }
                mUpgradeDialog = null;
            }
            // The install dialog opens before the id is cleared; from then on install is driven by
            // that dialog, not by the request id.
            showInstallAlertDialog(OnAppLaunchActivity.this);
            mAppDonwloadRequestId = -1;
        }

        /*
         * (non-Javadoc)
         * @see com.tallatix.android.sdk.appstore.AppStoreClient.DownloadListener#downloadFailed
         * (java.lang.Throwable)
         */
        @Override
        public void downloadFailed(Throwable throwable) {

            if (mUpgradeDialog != null) {
                if (mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.dismiss();
                }
                mUpgradeDialog = null;
            }
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // The id is cleared before the failure dialog opens, so a later onResume does not
            // handle the same failure again.
            mAppDonwloadRequestId = -1;
            showUpgradeFailedDialog();
            LogUtils.LOGE(TAG, "Application downloaded failed.", throwable);
        }

        /*
         * (non-Javadoc)
         * @see com.tallatix.android.sdk.appstore.AppStoreClient.DownloadListener#downloadProgress(int)
         */
        @Override
        public void downloadProgress(int downloadPercentage) {
            StringBuilder progressString = new StringBuilder(
                    getString(R.string.downloading_updates_for_aha));
            // This client reports a percentage directly, so at 0 only the base text is shown.
            if (downloadPercentage > 0) {
                progressString.append(" ").append(downloadPercentage).append("%");
            }
            String progressStr = progressString.toString();
            if (mProgressDialog == null) {
                mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this,
                        R.layout.custom_progress_dialog_layout, progressStr);
                mProgressDialogTextView = (TextView) mProgressDialog.findViewById(R.id.txtMessage);
                Alerts.ShowDialogInFullScreen(mProgressDialog);
            } else {
                if (mProgressDialogTextView != null) {
                    mProgressDialogTextView.setText(progressStr);
                }
            }
        }
    };

    /**
     * Counts as logged in only when the stored isLoginDone flag is true and some credential source
     * is present: guest mode, an enabled social provider with a stored token, or a stored user
     * name and password. Returns false when getApplication() returns null.
     */
    private boolean isLoggedIn() {
        boolean isLoginDone = false;
        AhaApplication application = (AhaApplication) getApplication();
        if (application != null) {
            // Preferences are reloaded first so the user name, password and UserSettings values
            // checked below reflect what is stored.
            application.loadPreferences();

            // Whatever mode is set, a false flag in this private preferences file makes every
            // branch below give false.
            isLoginDone = getSharedPreferences("com.tallatix.android.AhaRadio", MODE_PRIVATE)
                    .getBoolean("isLoginDone", false);
            if ((UserSettings.isGuestModeEnabled() && isLoginDone) ||
                    (UserSettings.isFacebookSSOEnabled() && UserSettings.getFacebookSSOToken() != null
                            && isLoginDone) ||
                    (UserSettings.isGooglePlusSSOEnabled() && UserSettings.getGooglePlusSSOToken() != null
                            && isLoginDone)) {
                isLoginDone = true;
            } else if (application.getUserName() != null && application.getPassword() != null
                    && isLoginDone) {
                isLoginDone = true;
            } else {
                isLoginDone = false;
            }
        }
        return isLoginDone;
    }

    /**
     * Runs once the locale is settled. EU mode goes straight to launchNextActivity. A logged-out
     * user can get a version check first, only in global mode with network. A logged-in user gets
     * the check only when the update client is in use; otherwise the connected-car or initial
     * screen opens at once.
     */
    private void launchInitialActivity() {

        ALog.d(TAG, "Inside launchInitialActivity");
        if (UserSettings.isHondaEUModeEnabled()) {
            launchNextActivity();
            return;
        } else if (!isLoggedIn()) {
            if (!mUseUpdateClient && UserSettings.isHondaEUModeEnabled()) {
                // Cancels and replaces any running task so only one background check reports back.
                if (mUpgradeAppTask != null) {
                    mUpgradeAppTask.cancel(true);
                    mUpgradeAppTask = null;
                }
                mUpgradeAppTask = new UpgradeAppTask();
                mUpgradeAppTask.execute();
            } else {
                // Perform a version check with server only in global mode.
                if (UserSettings.isHondaGlobalModeEnabled()) {
                    // Without network the check is skipped and routing goes on, so a missing
                    // connection never stops start-up.
                    if (NetworkUtils.isNetworkAvailable()) {
                        checkForUpgrade();
                    } else {
                        launchNextActivity();
                    }
                } else {
                    // If not in global mode then launch next activity.
                    launchNextActivity();
                }
            }
        } else {
            if (mUseUpdateClient) {
                // Perform a version check with server only in global mode.
                if (UserSettings.isHondaGlobalModeEnabled()) {
                    // Same network guard as the logged-out branch: no connection means no version
                    // check.
                    if (NetworkUtils.isNetworkAvailable()) {
                        checkForUpgrade();
                    } else {
                        launchNextActivity();
                    }
                } else {
                    // If not in global mode then launch next activity.
                    launchNextActivity();
                }
            } else {
                // Any of the three connection signals counts as a car connection. This branch also
                // reads BPService's SAL state, which launchNextActivity does not.
                if ( BPService.getInstance().getSALConnState() || AhaApplication.isBPServiceConnected()
                        || SyncProxyManagerService.fordConnected) {
                    ActivityStarter.startConnectedCarActivity(this);
                } else {
                    ActivityStarter.startInitialActivity(this);
                }

                // Finishing removes this launch screen, so back does not return to it.
                finish();
            }
        }
    }

    /**
     * Shown when the device locale has no supported match. The tapped index i picks both the label
     * in supportedLanguages and the entry in SUPPORTED_LOCALES, so the two must keep the same
     * order and length.
     */
    private void showLocaleSelectionAlertDialog() {
        String languageSymVals[] = getResources().getStringArray(R.array.supportedLanguages);
        new AlertDialog.Builder(this).setTitle(R.string.aha).setIcon(R.drawable.aha_launcher)
                .setItems(languageSymVals, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Locale supportedLocale = SupportedLocaleObject.SUPPORTED_LOCALES[i]
                                .toLocale();
                        // The locale, the override flag and the index are all saved before
                        // routing, so the next launch skips this dialog and reapplies the saved
                        // locale.
                        UserSettings.saveOverriddenLocale(supportedLocale);
                        UserSettings.saveIsLocaleOverridden(true);
                        UserSettings.saveOverriddenLocaleIndex(i);
                        // A new session is requested after the locale is saved and before
                        // launchInitialActivity goes on with routing.
                        BeaconCommunicationController.Instance
                                .requestSessionCreation((AhaApplication) getApplicationContext());
                        dialog.dismiss();
                        launchInitialActivity();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back closes the dialog and the activity only on key release and not for a
                // cancelled event, so one press acts once. Returning false lets other keys pass.
                // Without a choice the app can't go forward.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        arg0.dismiss();
                        finish();
                        return true;
                    }
                }
                return false;
            }
        }).create().show();
    }

    /**
     * Check if an updated version is present in the Honda AppStore server.
     * This method is used to get the version from server and check with it the
     * current version.
     *
     * @return true if there is a new version available else false.
     */
    private boolean isUpdateAvailable() {
        // Runs on UpgradeAppTask's background thread, so the store call can block here, while the
        // no-network alert must be posted to the UI thread.
        if (NetworkUtils.isNetworkAvailable()) {
            final String buildNameWithAppStore;
            String buildNoWithAhaApplication = null;

            try {
                if (mHondaAppStoreClient != null) {
                    buildNameWithAppStore = mHondaAppStoreClient.getVersionString();
                    buildNoWithAhaApplication = AhaApplication.getVersionName();
                    LogUtils.LOGD(TAG, "Build Name with AppStore : " + buildNameWithAppStore);
                    LogUtils.LOGD(TAG, "Build No with AhaApplication : "
                            + buildNoWithAhaApplication);
                    // With no version from the store there is nothing to compare, so no update is
                    // reported.
                    if (StringUtils.isEmpty(buildNameWithAppStore)) {
                        return false;
                    }
                    String buildNameWithAppStoreTemp = buildNameWithAppStore;
                    // Drops everything from the first hyphen, so "3.2-rc1" becomes "3.2".
                    if (buildNameWithAppStore.indexOf("-") != -1) {
                        buildNameWithAppStoreTemp = buildNameWithAppStore.substring(0,
                                buildNameWithAppStore.indexOf("-"));
                    }
                    // An unknown installed version counts as out of date once the store has a
                    // version.
                    if (StringUtils.isEmpty(buildNoWithAhaApplication)) {
                        return true;
                    }
                    String buldNameArray[] = buildNameWithAppStoreTemp.split("\\.");
                    String buildNoArray[] = buildNoWithAhaApplication.split("\\.");

                    if (buldNameArray.length < 1) {
                        return false;
                    } else {
                        // Check the major & minor version only
                        if (buildNoArray.length >= 2) {
                            // Only the major and minor parts are compared. Store 3.2 against
                            // installed 3.1.4 gives 3 equal to 3, then 2 > 1, so true. Store 4.0
                            // against 3.9 is true on the major part alone. An equal or lower
                            // version falls through to false at the end.
                            if (Long.valueOf(buldNameArray[0]) > Long.valueOf(buildNoArray[0])) {
                                return true;
                            } else if (Long.valueOf(buldNameArray[0]) == Long.valueOf(buildNoArray[0])) {
                                if (Long.valueOf(buldNameArray[1]) > Long.valueOf(buildNoArray[1])) {
                                    return true;
                                }
                            }
                        } else {
                            // An installed version with fewer than two parts, such as "3", is
                            // treated as out of date.
                            return true;
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception, such as a part that is not a number or a store version with no
                // minor part, is logged and the method returns false.
                LogUtils.LOGE(
                        TAG,
                        "Exception while checking for updates. "
                                + "Server connection can't be established or server communication fails.",
                        exception);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*
                     * Display network lost message if there is no network
                     * connection.
                     */
                    Alerts.displayNetworkLostMessage(OnAppLaunchActivity.this);
                }
            });
        }
        return false;
    }

    /**
     * Shown after the AppStoreClient download completes. Install opens an "installing" progress
     * dialog, then after 2 s a non-cancellable exit notice, then after 3 s more calls install and
     * finishes. Calling removeCallbacks before each postDelayed keeps repeated taps from queuing a
     * step twice.
     */
    private void showInstallAlertDialog(Activity activity) {
        if (mInstallDialog != null) {
            if (mInstallDialog.isShowing()) {
                mInstallDialog.dismiss();
            }
            mInstallDialog = null;
        }

        final Activity activityContext = activity;
        final Runnable mExitAppRunnable = new Runnable() {

            @Override
            public void run() {

                if (mInstallDialogExit != null) {
                    if (mInstallDialogExit.isShowing()) {
                        mInstallDialogExit.dismiss();
                        mInstallDialogExit = null;
                    }
                }

                ALog.d(TAG, "calling appstoreclient.install");
                // install is handed to the client before finish, so the activity closes while the
                // client carries on.
                mAppStoreClient.install(null);
                finish();
            }
        };
        final Runnable mShowExitRunnable = new Runnable() {

            @Override
            public void run() {
                // Closes the "installing" progress dialog that the first action opened, so only
                // the exit notice stays on screen.
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }

                mInstallDialogExit = new Dialog(activityContext, R.style.DialogThemeWithTitle);
                mInstallDialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mInstallDialogExit.setContentView(R.layout.aha_exit_dialog);
                mInstallDialogExit.setCancelable(false);
                mInstallDialogExit.setCanceledOnTouchOutside(false);
                Alerts.ShowDialogInFullScreen(mInstallDialogExit);
                mHandler.removeCallbacks(mExitAppRunnable);
                // Waits 3000 ms on the exit notice before installing.
                mHandler.postDelayed(mExitAppRunnable, 3000);
            }
        };
        mInstallDialog = new Dialog(activityContext, R.style.DialogThemeWithTitle);
        mInstallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInstallDialog.setContentView(R.layout.aha_install_dialog);
        mInstallDialog.setCancelable(false);
        mInstallDialog.setCanceledOnTouchOutside(false);
        // The action labels use the medium font.
        TextView mAction1 = (TextView) mInstallDialog.findViewById(R.id.txtAction1);
        TextView mAction2 = (TextView) mInstallDialog.findViewById(R.id.txtAction2);
        // If the update is optional then the action textview has to be "Cancel" .
        if (!mForcedUpdate) {
            mAction2.setText(R.string.cancel);
        }
        mAction1.setTypeface(FontUtil.getRobotoMedium(getAssets()));
        mAction2.setTypeface(FontUtil.getRobotoMedium(getAssets()));
        // Click listeners added to action 1 and action 2.
        mAction1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed but the field is kept; the next call to this method or
                // onDestroy clears it.
                if (mInstallDialog != null) {
                    if (mInstallDialog.isShowing()) {
                        mInstallDialog.dismiss();
                    }
                }

                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }

                mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this,
                        R.layout.custom_progress_dialog_layout,
                        getString(R.string.installing_updates_for_aha));
                mProgressDialogTextView = (TextView) mProgressDialog.findViewById(R.id.txtMessage);
                Alerts.ShowDialogInFullScreen(mProgressDialog);
                mHandler.removeCallbacks(mShowExitRunnable);
                // The exit notice follows the installing message after 2000 ms.
                mHandler.postDelayed(mShowExitRunnable, 2000);
            }
        });

        mAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /**
                 * Check whether the upgrade is mandatory or not from the
                 * previous network response and take action accordingly.
                 */
                if (mForcedUpdate) {
                    finish();
                } else {
                    launchNextActivity();
                }
            }
        });
        Alerts.ShowDialogInFullScreen(mInstallDialog);
    }

    /**
     * Asks whether to download. The first action starts the download on whichever client onCreate
     * built and opens the shared progress dialog, which that client's listener then updates or
     * closes.
     */
    private void showUpgradeAlertDialog(Activity activity) {
        if (mUpgradeDialog != null) {
            if (mUpgradeDialog.isShowing()) {
                mUpgradeDialog.dismiss();
            }
            mUpgradeDialog = null;
        }
        mUpgradeDialog = new Dialog(activity, R.style.DialogThemeWithTitle);
        mUpgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUpgradeDialog.setContentView(R.layout.aha_upgrade_dialog);
        mUpgradeDialog.setCancelable(false);
        mUpgradeDialog.setCanceledOnTouchOutside(false);
        // The action labels use the medium font.
        TextView mAction1 = (TextView) mUpgradeDialog.findViewById(R.id.txtAction1);
        TextView mAction2 = (TextView) mUpgradeDialog.findViewById(R.id.txtAction2);
        if (!mForcedUpdate) {
            mAction2.setText(R.string.cancel);
        }
        mAction1.setTypeface(FontUtil.getRobotoMedium(getAssets()));
        mAction2.setTypeface(FontUtil.getRobotoMedium(getAssets()));

        //will add on click listener to mAction1
        mAction1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses the same test onCreate used to choose a client, so the call goes to the
                // client that was actually built.
                if (!mUseUpdateClient && UserSettings.isHondaEUModeEnabled()) {
                    mHondaAppStoreClient.startUpdate(APP_DOWNLOAD_PROGRESS_LISTENER);
                } else {
                    // The returned id is what onPause and onResume use to detach, reattach or
                    // resolve this download.
                    mAppDonwloadRequestId = mAppStoreClient.download(mAppStoreDownloadProgressListener);
                }
                if (mUpgradeDialog != null) {
                    if (mUpgradeDialog.isShowing()) {
                        mUpgradeDialog.dismiss();
                    }
                }

                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }

                // A fresh progress dialog with the base "downloading" text shows until the first
                // progress callback updates it.
                mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this, R.layout.custom_progress_dialog_layout, getString(R.string.downloading_updates_for_aha));
                mProgressDialogTextView = (TextView) mProgressDialog.findViewById(R.id.txtMessage);
                Alerts.ShowDialogInFullScreen(mProgressDialog);
            }
        });

        //will add on click listener to mAction2
        mAction2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                /**
                 * Check whether the upgrade is mandatory or not from the
                 * previous network response and take action accordingly.
                 */
                if (mForcedUpdate) {
                    finish();
                } else {
                    launchNextActivity();
                }
            }
        });
        Alerts.ShowDialogInFullScreen(mUpgradeDialog);
    }

    /**
     * Orientation is requested before super.onCreate. Each early return (expired beta, or a store
     * client that can't be built) skips the locale step and all routing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreate");

        mHandler = new android.os.Handler();
        int flags = getApplicationInfo().flags;
        // Either flag marks a preinstalled app, including one updated later; the result is only
        // logged.
        boolean isSystemApp = (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        if (isSystemApp) {
            ALog.d(TAG, "AHA is a system app");
        } else {
            ALog.d(TAG, "AHA is NOT a system app");
        }

        LogUtils.LOGD(TAG, "Orientation for the device : "
                + getResources().getConfiguration().orientation);
        if (UserSettings.isHondaModeEnabled()) {
            // Mode-dependent landscape lock, applied before the base activity sets up its layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LogUtils.LOGD(TAG, "Orientation changed for the device : "
                + getResources().getConfiguration().orientation);

        // Reset on each create so an earlier kill request does not carry into this instance.
        mIsKill = false;
        super.onCreate(savedInstanceState);
        // Reset the logging-out flag
        AhaApplication.setIsLoggingOut(false);
        if (AhaApplication.isBetaBuild()) {
            ALog.i(TAG, "Build is for Beta Release");
            // An expired beta stops here behind its dialog, so no service, store client or routing
            // starts.
            if (isBetaBuildExpired()) {
                showDialog(this);
                return;
            }
        }

        // Start download manager for download flow
        Intent intent = new Intent(this, DownloadsManagerService.class);
        intent.putExtra("APP_LAUNCH", true);
        // The downloads service is started on every launch that passes the beta check, before any
        // store client or routing.
        startService(intent);

        /*
         * Connect to Tapjoy
         */
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID",
                "YOUR_TAPJOY_SECRET_KEY");

        // The other store client is built only in EU mode, while logged out and when the update
        // client is not in use; every other case gets the AppStoreClient singleton.
        if (!mUseUpdateClient && UserSettings.isHondaEUModeEnabled() && !isLoggedIn()) {
            try {
                mHondaAppStoreClient = new HondaAppStoreClient(getApplicationContext());
            } catch (final UnsupportedOperationException unsupportedOperationException) {
                // If construction fails, an error alert shows the exception message and the method
                // returns, so locale handling and routing never run.
                if (UserSettings.isHondaEUModeEnabled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String title = getString(R.string.error);
                            final String message = unsupportedOperationException.getMessage();
                            Alerts.showAlert(title, message, OnAppLaunchActivity.this, true, null);
                        }
                    });
                    return;
                }
            }
        } else {
            mAppStoreClient = AppStoreClient.getInstance(getApplicationContext());
        }

        Locale defaultLocale = Locale.getDefault();
        Locale savedLocale = UserSettings.getOverriddenLocale();
        // With no saved override, a supported device locale is saved and used, and an unsupported
        // one makes the user choose. A saved override is applied to the configuration before
        // routing.
        if (!UserSettings.isLocaleOverridden()) {
            if (SupportedLocaleObject.getSupportedMatchedLocale(defaultLocale) == null) {
                showLocaleSelectionAlertDialog();
            } else {
                UserSettings.saveOverriddenLocale(defaultLocale);
                launchInitialActivity();
            }
        } else {
            UserSettings.updateLocaleConfiguration(savedLocale);
            launchInitialActivity();
        }
    }

    /**
     * Check if the beta build is expired.
     *
     * @return true if build is older than 60 days otherwise false.
     */
    private boolean isBetaBuildExpired() {

        long timeInMillis = 1683650843727L;
        Date buildAt = new Date(timeInMillis);
        ALog.i(TAG, "Build Date and Time:::" + buildAt.toString());
        Date currentDate = new Date(System.currentTimeMillis());
        long differenceInMillis = currentDate.getTime() - buildAt.getTime();
        // TimeUnit.convert truncates, so 60 days and 23 hours counts as 60 and is not expired,
        // while 61 full days is.
        long differenceInDays = TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS);
        ALog.i(TAG, "No of days::" + differenceInDays);
        if (differenceInDays > 60) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closes every tracked dialog so none outlives its window once the activity is gone.
        super.onDestroy();
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        if (mUpgradeDialog != null) {
            if (mUpgradeDialog.isShowing()) {
                mUpgradeDialog.dismiss();
            }
            mUpgradeDialog = null;
        }
        if (mInstallDialog != null) {
            if (mInstallDialog.isShowing()) {
                mInstallDialog.dismiss();
            }
            mInstallDialog = null;
        }
        // Exits the process only when mIsKill was set earlier; in this activity only onCreate
        // writes it, and it writes false.
        if (mIsKill) {
            killApp(true);
        }
    }

    /**
     * Determines the version of the currently installed application. Also takes
     * care of any
     * exceptions thrown by PackageManager object.
     *
     * @return Return the version code of the currently installed application.
     * Return 0 if there is
     * any exception thrown by PackageManager.
     */
    private int getCurrentVersionCode() {
        // Stays 0 when the package lookup throws, and appVersionInfo then treats any positive
        // server code as newer.
        int versionCode = 0;
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Used by the AppStoreClient listener and by onResume; the other listener calls its own copy
     * of this dialog.
     */
    void showUpgradeFailedDialog() {

        AppGlobals.Instance.setIsRefreshRequired(false);
        final Dialog dialog = new Dialog(OnAppLaunchActivity.this, R.style.DialogTheme);
        dialog.setContentView(R.layout.upgrade_failed_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.error);
        Button button = (Button) dialog.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (UserSettings.isHondaModeEnabled()) {
                    startActivity(new Intent(OnAppLaunchActivity.this, HondaLoginActivity.class));
                } else {
                    startActivity(new Intent(OnAppLaunchActivity.this, WelcomePageActivity.class));
                }
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Performs the network call to check if a new version is available.
     */
    private void checkForUpgrade() {
        // Holds isPartnerOrQAOrDebugBuild(); its negation is passed to getAppVersion as the last
        // argument in both branches.
        final boolean isReleaseBuild = AhaApplication.isPartnerOrQAOrDebugBuild();
        // When isUpdateAvailable is true, the progress dialog opens and mAppVersionInfoListener
        // decides the routing. Otherwise the request is still sent with no listener and routing
        // goes on at once.
        if (mAppStoreClient.isUpdateAvailable()) {
            mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this,
                    R.layout.custom_progress_dialog_layout, getString(R.string.checking_for_updates));
            Alerts.ShowDialogInFullScreen(mProgressDialog);
            mAppStoreClient.getAppVersion(mAppVersionInfoListener, 1,
                    getCurrentVersionCode(), !isReleaseBuild);
        } else {
            mAppStoreClient.getAppVersion(null, 1,
                    getCurrentVersionCode(), !isReleaseBuild);
            launchNextActivity();
        }
    }

    @Override
    protected void onResume() {
        // Only the update-client path tracks a download, so nothing is restored in other modes.
        super.onResume();
        LogUtils.LOGD(TAG, "onResume");
        /*
         * Important: Call to the setDownloadAndInstallListener to pass listener
         * using app instance back from background
         */
        if (mUseUpdateClient) {
            // -1 means no download is in flight. The listener is detached in onPause, so it is
            // reattached here while the download is still pending or running. Otherwise the
            // download ended while the activity was away, so any dialogs are cleared and the
            // activity finishes, unless it failed, when the failure dialog is shown instead.
            if (mAppDonwloadRequestId != -1) {

                if (mAppStoreClient.getDownloadStatus(mAppDonwloadRequestId) == AppStoreClient.DownloadStatus.INPROGRESS
                        || mAppStoreClient.getDownloadStatus(mAppDonwloadRequestId) == AppStoreClient.DownloadStatus.NOTSTARTED) {
                    mAppStoreClient.setDownloadAndInstallListener(mAppDonwloadRequestId,
                            mAppStoreDownloadProgressListener);
                } else {

                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                    if (mUpgradeDialog != null) {
                        if (mUpgradeDialog.isShowing()) {
                            mUpgradeDialog.dismiss();
                        }
                        mUpgradeDialog = null;
                    }

                    if (mAppStoreClient.getDownloadStatus(mAppDonwloadRequestId) == AppStoreClient.DownloadStatus.FAILED) {
                        showUpgradeFailedDialog();
                    } else {
                        finish();
                    }

                    // Cleared after the outcome is handled so the next resume does not act on it
                    // again.
                    mAppDonwloadRequestId = -1;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null stops callbacks from touching the dialogs while the activity is not in
        // front; onResume reattaches the listener or handles the result.
        if (mUseUpdateClient) {
            if (mAppDonwloadRequestId != -1) {
                mAppStoreClient.setDownloadAndInstallListener(mAppDonwloadRequestId, null);
            }
        }
    }

    /**
     * A logged-out user goes to a login screen chosen by mode. A logged-in user goes to the
     * connected-car screen when a car service is connected, otherwise to the initial activity.
     * This activity finishes in both cases.
     */
    private void launchNextActivity() {
        if (!isLoggedIn()) {
            if (UserSettings.isHondaModeEnabled()) {
                startActivity(new Intent(this, HondaLoginActivity.class));
            } else {
                startActivity(new Intent(this, WelcomePageActivity.class));
            }
            finish();
        } else {
            if (AhaApplication.isBPServiceConnected()  || SyncProxyManagerService.fordConnected) {
                ActivityStarter.startConnectedCarActivity(this);

            } else {
                ActivityStarter.startInitialActivity(this);
            }
            finish();
        }
    }

    /**
     * Runs isUpdateAvailable off the main thread; onPreExecute and onPostExecute run on the main
     * thread and own the shared progress dialog.
     */
    private class UpgradeAppTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // The "checking" dialog appears only in this mode, the same mode doInBackground needs
            // before it checks.
            if (UserSettings.isHondaModeEnabled()) {
                mProgressDialog = Alerts.getCustomProgressDialog(OnAppLaunchActivity.this,
                        R.layout.custom_progress_dialog_layout, getString(R.string.checking_for_updates));
                Alerts.ShowDialogInFullScreen(mProgressDialog);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Outside that mode, or when logged in, it returns false without any network access.
            if (UserSettings.isHondaModeEnabled() && !isLoggedIn()) {
                return isUpdateAvailable();
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // True opens the upgrade prompt. False goes straight to a login screen, not through
            // launchNextActivity.
            if (result) {
                showUpgradeAlertDialog(OnAppLaunchActivity.this);
            } else {
                if (UserSettings.isHondaModeEnabled()) {
                    startActivity(new Intent(OnAppLaunchActivity.this, HondaLoginActivity.class));
                } else {
                    startActivity(new Intent(OnAppLaunchActivity.this, WelcomePageActivity.class));
                }
                finish();
            }
            LogUtils.LOGD(TAG, "UpgradeAppTask Executed");
        }
    }

    /**
     * True ends the VM with status 0 through System.exit; false kills this process by its pid.
     */
    public static void killApp(boolean killSafely) {

        if (killSafely) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Shown for an expired beta. OK exits the process, and tapping the link text opens this
     * package's store page and finishes, so the user can't go on into the app.
     */
    public void showDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_multiple_textview);
        final TextView tick = (TextView) dialog.findViewById(R.id.linkTest);
        final Button button = (Button) dialog.findViewById(R.id.okButton);

        // The href is never followed; the click listener on the whole TextView below does the
        // work.
        String linkText = "<a href='#'>Click here</a> ";
        linkText += getResources().getString(R.string.text_click_here_navigation);
        tick.setText(Html.fromHtml(linkText));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                killApp(true);
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the package's page in the installed store app through
                // ACTION_VIEW.
                String url = "market://details?id=com.tallatix.android.app";
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }
}
