/*
 * Hosts the nearby-stations screen. onCreate builds the toolbar, drawer, image fetcher and player
 * views, places a NearByGridFragment into the near_by_fragment container, and registers
 * media-button, remote-control and data-connection listeners. onResume decides whether to
 * auto-resume a saved station, stops explicit or authorisation-bound stations, and subscribes to
 * station, content, player-state, session and vehicle notifiers, which onPause unsubscribes. After
 * a new session is created, a background task fetches a server alert and shows it as a dialog; how
 * often it has been skipped and dismissed is counted in private SharedPreferences. Drawer
 * availability is recomputed from network, session, GPS, speed and vehicle-running state, and an
 * optional automation loop rotates through stored stations every 30 seconds until a deadline.
 */
package com.tallatix.android.app.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.login.InitialExistingUserLoginActivity;
import com.tallatix.android.app.login.NewUserRegistrationActivity;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.CustomViewPager;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.GuestSoundPlayer;
import com.tallatix.android.app.util.SessionAlertMessage;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.app.view.OpenSansRegularButton;
import com.tallatix.android.app.view.ViewFullPlayerControls;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.fragment.HondaSettingsFragment;
import com.tallatix.android.fragment.NearByGridFragment;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.lockscreen.MediaButtonHelper;
import com.tallatix.android.lockscreen.MusicIntentReceiver;
import com.tallatix.android.lockscreen.RemoteControlClientCompat;
import com.tallatix.android.lockscreen.RemoteControlHelper;
import com.tallatix.android.model.SupportedLocaleObject;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.android.service.MediaPlayerService;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.android.util.LoadStationAsyncTask;
import com.tallatix.java.sdk.IOnGuestModeSessionCreatedListener;
import com.tallatix.java.sdk.IOnSessionCreatedListener;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.URLConnection;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.LocationUtils;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByActivity extends AhaBaseToolBarActivity implements
        CurrentContent.OnContentChangedListener, CurrentStation.OnStationChangedListener, PlayerStateChangeNotifier.OnPlayerStateChangeListener,
        IConstants, AhaConstants, DriverDistractionNotifier.OnDriverDistractionStateChangeListener,
        IOnSessionCreatedListener, IOnGuestModeSessionCreatedListener, DriverDistractionNotifier.OnVehicleStartStopStateChangeListener {

    private static final String TAG = "NearByActivity";
    /**
     * While false, log() drops every message, so the log(...) calls in this class produce no
     * output.
     */
    private static final boolean DEBUG = false;
    /**
     * Static, so it survives activity recreation. While true, onResume makes its one attempt to
     * auto-resume the station saved in the database. It is cleared when that station proves
     * explicit for a user who disallows explicit content, and when the service is found logged
     * out.
     */
    public static boolean onePass = true;
    private PagerAdapter mPagerAdapter;
    private CustomViewPager mStationPager;
    private TextView mToolBarTextView;
    private NearByPresetPlayerView mPresetPlayerView;
    private ViewFullPlayerControls mPlayerView;
    private Menu mainActivityMenu;
    /**
     * Created in onCreate. It carries the automation loop's delayed posts, and onDestroy removes
     * every pending callback from it.
     */
    private Handler mHandler = null;
    private HttpBitmapProcessor mBitmapFetcher = null;

    private ImageFetcher mGridImageFetcher;
    /**
     * Action strings matched against alert button actions. The View-listener factory compares them
     * ignoring case; the dialog-button factory compares dismiss, dismiss-forever and quit exactly.
     */
    private static final String ALERT_DIALOG_ACTION_DISMISS = "action/dismiss";
    private static final String ALERT_DIALOG_ACTION_DISMISS_FOREVER = "action/dismiss_forever";
    private static final String ALERT_DIALOG_ACTION_QUIT = "action/quit";
    /**
     * Serves both as an action string recognised in alerts and as the URI that doActionPlayStore
     * opens.
     */
    private static final String ALERT_DIALOG_ACTION_GOOGLE_PLAY = "market://details?id=com.tallatix.android.app";
    /**
     * Name of the private preferences file. Under each message id it stores a display count; under
     * the id plus the skip suffix it stores how many sessions in a row the message was skipped.
     */
    private static final String MESSAGES = "aha_messages";
    private static final String SPREF_numberOfTimesSkipped = "_numberOfTimesSkipped";

    // Dialog id for the session creation alert dialog
    private final int SESSION_ALERT_DIALOG = 12345;
    /**
     * Latest alert from the server. RetrieveAlertMessageTask.doInBackground writes it on a worker
     * thread; onCreateDialog and the click handlers read it on the UI thread.
     */
    private SessionAlertMessage sessionAlertMessage;
    /**
     * Static copy of the session captured in onSessionCreated, shared by all instances of this
     * activity.
     */
    private static SessionImpl currentSessionImpl;
    private static SessionImpl prvsSessionImpl;
    private static final String DEFAULT_INITIAL_VIEW_URL = "http://alerts.example/notify/alert.json";
    private Dialog sessionAlertDialog;
    private URLConnection mUrlConnection;
    private int mCurrentState;
    private int mPreviousState;
    public ImageButton mEditButton;
    private static final String TOKEN_EXPIRED_LOGOUT_APPLICATION = "LOGIN_TOKEN_EXPIRED_LOGOUT";
    /**
     * Set only by the quit alert action. onDestroy then ends the whole process.
     */
    private boolean mIsExit = false;
    private boolean vehicleMoving = true, vehicleStopped = true;

    private TextView mNextPageTitle;
    private LinearLayout mCreateAccountLayout;
    public OpenSansRegularButton mSignUpButton;
    public OpenSansRegularButton mSignInButton;
    private NearByGridFragment nearbyFragment = null;

    private FragmentManager fragmentManager = null;

    private AudioManager mAudioManager;
    ComponentName mMediaButtonReceiverComponent;
    TelephonyManager mTelephonyManager;
    private CustomPhoneStateListener mPhoneStateListener;


    private AhaApplication mApplication;
    /**
     * -1 means no birth year was read, so the age check in onCreate is skipped.
     */
    private Integer mUserAge = -1;
    /**
     * Static so that one remote control client is shared across instances. onCreate builds it only
     * while it is null, and onDestroy unregisters it and nulls it so that the next onCreate builds
     * a fresh one.
     */
    public static RemoteControlClientCompat mRemoteControlClientCompat = null;
    private Bitmap mContentBitMap = null;

    Toolbar mToolbar;
    public ImageFetcher getGridImageFetcher() {
        return mGridImageFetcher;
    }

    /**
     * Index into AppGlobals.mStnRowIds of the next station the automation loop plays.
     */
    int mindex = 0;


    /**
     * Empties the toolbar's own title so that only the custom title view shows, set to the
     * nearby-places string. Does nothing until setAhaToolbar has found both views.
     */
    private void initCustomActionBarViewsPort() {
        if (mToolbar != null && mToolBarTextView != null) {
            mToolbar.setTitle("");
            mToolBarTextView.setText(R.string.nearby_places);
        }
    }

    /**
     * Order matters: setContentView must come before setAhaToolbar and every findViewById, and the
     * guest buttons are looked up before their click listeners are attached near the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts opening the bitmap disk cache asynchronously so that onCreate is not blocked on
        // disk.
        mBitmapFetcher = new HttpBitmapProcessor(this);
        mBitmapFetcher.initDiskCacheAsync();

        mApplication = (AhaApplication) getApplication();
        // With automation enabled, this window keeps the screen on while it is showing.
        if (AppGlobals.isAutomateEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getIntent().getBooleanExtra("com.tallatix.android.app.isLaunch", false);

        // Vehicle mode skips the data-usage warning. Otherwise showNetworkWarningDialog decides
        // from a saved flag whether to show it.
        if (!UserSettings.isHondaModeEnabled()) {
            showNetworkWarningDialog();
        }

        //----------------Age limit warning Dialog BEGIN--------------->
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onCreate already runs on the UI thread, so runOnUiThread executes this body
                // immediately. The warning appears only when the session holds a non-empty birth
                // year, Util.yearBornLimit rejects it and guest mode is off. Before any session
                // exists, nothing is checked.
                if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings().getBirthYear() != null) {
                    String sUserAge = SessionImpl.getInstance().getSettings().getBirthYear();
                    if (sUserAge != null && !sUserAge.equals("")) {
                        mUserAge = Integer.valueOf(sUserAge);
                    }
                    if ((mUserAge != -1) && (!Util.yearBornLimit(mUserAge)) && !UserSettings.isGuestModeEnabled()) {
                        showAgeLimitWarningDialog();
                    }
                } else {
                    ALog.d(TAG, "OnCreate() onSessionCreated Still not Happened");
                }
            }
        });
        mIsExit = false;
        setContentView(R.layout.activity_nearby);
        setAhaToolbar();
        mHandler = new Handler();
        initializeNavigationDrawer();
        // The application object must implement IImageCacheManager. Its shared ImageCache backs
        // the grid fetcher, which shows a placeholder tile while images load.
        IImageCacheManager cm = (IImageCacheManager) this.getApplicationContext();
        ImageCache cache = cm.getImageCache();
        mUrlConnection = new URLConnection();
        mGridImageFetcher = new ImageFetcher(this);
        mGridImageFetcher.setImageCache(cache);
        mGridImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        // In vehicle mode the preset player is never looked up, so mPresetPlayerView stays null
        // and the update methods fall through to mPlayerView, which is made visible here.
        if (!UserSettings.isHondaModeEnabled()) {
            mPresetPlayerView = (NearByPresetPlayerView) findViewById(R.id.presetplayerView);
        }

        mPlayerView = (ViewFullPlayerControls) findViewById(R.id.playerView);
        if (UserSettings.isHondaModeEnabled()) {
            if (mPlayerView != null) {
                mPlayerView.setVisibility(View.VISIBLE);
            }
        }
        // The fragment is committed here and again by applyIntent at the end of onCreate. Each
        // commit replaces the container content with the same instance under the same tag.
        nearbyFragment = NearByGridFragment.init(getResources().getString(R.string.nearBy));
        fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null && nearbyFragment != null) {
            showFragment(fragmentManager, nearbyFragment, "NEARBY_FRAGMENT_TAG");
        }
        mCreateAccountLayout = (LinearLayout) findViewById(R.id.guest_account_lyt);
        mSignUpButton = (OpenSansRegularButton) findViewById(R.id.guest_sign_up);
        mSignInButton = (OpenSansRegularButton) findViewById(R.id.guest_sign_in);

        ALog.i(TAG, "Guest Mode Flag::Create Account layout will be hidden:::" + UserSettings.isGuestModeEnabled());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiverComponent = new ComponentName(NearByActivity.this, MusicIntentReceiver.class);

        // Routes hardware media-button events to MusicIntentReceiver.
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

        // Only an instance that finds the static client null builds and registers it: the first
        // one, or one created after onDestroy cleared the field. BPService receives the same
        // object so that it can update the remote controls.
        if (mRemoteControlClientCompat == null) {
            // build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);

            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
            // FLAG_IMMUTABLE stops receivers from altering it.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mRemoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            BPService.getInstance().setRemoteControlClientCompact(mRemoteControlClientCompat);

        }
        initCustomActionBarViewsPort();
        applyIntent(getIntent());

        // The guest-account buttons open registration or existing-user login as new activities,
        // leaving this one on the back stack.
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        NewUserRegistrationActivity.class);
                startActivity(intent);
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        InitialExistingUserLoginActivity.class);
                startActivity(intent);
            }
        });
        //PhoneStateListener to manage data connection change in devices
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new CustomPhoneStateListener(NearByActivity.this);
        // Subscribes only to data-connection state changes. onDestroy cancels the subscription
        // with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

    }

    /**
     * Replaces whatever occupies near_by_fragment. commit is asynchronous, so the fragment
     * attaches on a later main-loop pass. As FragmentTransaction.commit does, it throws if called
     * after the activity state has been saved.
     */
    private void showFragment(FragmentManager fragmentMgr, Fragment fragmentToshow, String fragmentTag) {

        FragmentTransaction fragTransaction = fragmentMgr.beginTransaction();
        fragTransaction.replace(R.id.near_by_fragment, fragmentToshow, fragmentTag);
        fragTransaction.commit();

    }

    /**
     * A null or empty URL falls back to the built-in default. The fetch runs on an AsyncTask so
     * that network I/O stays off the main thread.
     */
    public void startRetrieveAlertMessageTask(String initialViewUrl) {
        if (initialViewUrl == null || initialViewUrl.length() == 0) {
            initialViewUrl = DEFAULT_INITIAL_VIEW_URL;
        }

        RetrieveAlertMessageTask sessionAlertMessage = new RetrieveAlertMessageTask(this);
        sessionAlertMessage.execute(initialViewUrl);
    }

    /**
     * The drawer is opened from the start edge by a custom navigation ImageView inside the
     * toolbar, not by the drawer toggle's indicator. The toolbar's own title is blanked because
     * toolbar_title carries the text.
     */
    private void setAhaToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ImageView mImageView = (ImageView) mToolbar.findViewById(R.id.toolbar_nav_icon);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setTitle("");
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.ic_menu_orange_24dp);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    /**
     * Only in offline mode does losing the network close the drawer and hide its indicator, so the
     * drawer cannot be opened from the toggle while disconnected.
     */
    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        if (UserSettings.isOfflineModeEnabled()) {
          if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
              mDrawerLayout.closeDrawer(mDrawerList);
            }
           mDrawerToggle.setDrawerIndicatorEnabled(false);
           ALog.i(TAG, "onNetworkDisconnected - Network Disconnected");
        }
    }

    /**
     * Restores the indicator on reconnection, again only in offline mode.
     */
    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        if (UserSettings.isOfflineModeEnabled()) {
          mDrawerToggle.setDrawerIndicatorEnabled(true);
          ALog.i(TAG, "onNetworkConnected - Network connected");
        }
    }

    /**
     * Acts only in global vehicle mode. A running flag of 0 enables the drawer, 1 closes and
     * disables it, and any other value leaves it unchanged. onResume also calls this with a
     * message built from the app-wide running flag.
     */
    @Override
    public void onVehicleStartStopUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        if(UserSettings.isHondaGlobalModeEnabled() && message != null) {
            if (message.getRunningReg() == 0) {
                ALog.i(TAG, "onVehicleStartStopUpdate - Vehicle is Stopped, Drawer Enabled");
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            } else if (message.getRunningReg() == 1) {
                ALog.i(TAG, "onVehicleStartStopUpdate - Vehicle is Running, Drawer Disabled");
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    /**
     * Counts the cancel button whenever its title is not the empty string, plus every other title.
     * For example, a cancel title with two titles gives 3, which onCreateDialog renders as a list.
     */
    private int getNumButtonsForSessionAlert() {
        return (!"".equals(sessionAlertMessage.getCancelTitle()) ? 1 : 0)
                + sessionAlertMessage.getButtonTitles().size();
    }

    /**
     * Invoked through showDialog(SESSION_ALERT_DIALOG); the id argument is not examined, and
     * Activity keeps the dialog it returns for that id. Alert type 0 with more than two buttons,
     * and type 1 always, become a title plus a selectable list. Type 0 with one or two buttons
     * becomes a message dialog with positive and negative buttons. Every other case returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (sessionAlertMessage != null && sessionAlertMessage.getAlertType() == 0) {
            int numButtons = getNumButtonsForSessionAlert();
            if (numButtons > 2) {
                // The list holds only the extra button titles. The cancel title counted in
                // numButtons is not shown, and there is no message text.
                CharSequence[] buttonTitles = new CharSequence[sessionAlertMessage.getButtonTitles()
                        .size()];
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(sessionAlertMessage.getTitle());
                builder.setIcon(null);
                builder.setCancelable(false);
                List<String> listButtonTitles = sessionAlertMessage.getButtonTitles();
                for (int index = 0; index < listButtonTitles.size(); ++index) {
                    buttonTitles[index] = listButtonTitles.get(index);
                }
                // A tapped row index selects the action at the same index, so titles and actions
                // are paired by position. The View-style listener is invoked with a null view.
                builder.setItems(buttonTitles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        getSessionAlertOnClickListener(sessionAlertMessage.getButtonActions().get(which)).onClick(null);
                    }
                });
                sessionAlertDialog = builder.create();
                return sessionAlertDialog;
            } else if (numButtons > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(sessionAlertMessage.getTitle());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(sessionAlertMessage.getMessage());
                builder.setCancelable(false);
                String cancelButtonTitle = sessionAlertMessage.getCancelTitle();
                String cancelButtonAction = sessionAlertMessage.getCancelAction();
                // With a complete cancel title and action, the cancel entry becomes the positive
                // button. The first extra title, if it also has an action, becomes the negative
                // one. For example, cancel "Later" with title "Update" yields Later as positive
                // and Update as negative.
                if (cancelButtonTitle != null && cancelButtonTitle.length() > 0
                        && cancelButtonAction != null && cancelButtonAction.length() > 0) {
                    builder.setPositiveButton(cancelButtonTitle,
                            getSessionAlertOnClickListenerForAlerts(cancelButtonAction));
                    if (sessionAlertMessage.getButtonTitles().size() > 0) {
                        String greyButtonTitle = sessionAlertMessage.getButtonTitles().get(0);
                        String greyButtonAction = sessionAlertMessage.getButtonActions().get(0);
                        if (greyButtonTitle != null && greyButtonTitle.length() > 0
                                && greyButtonAction != null && greyButtonAction.length() > 0) {
                            builder.setNegativeButton(greyButtonTitle,
                                    getSessionAlertOnClickListenerForAlerts(greyButtonAction));
                        }
                    }
                } else if (sessionAlertMessage.getButtonTitles().size() > 0
                        && sessionAlertMessage.getButtonTitles().size() == sessionAlertMessage
                        .getButtonActions().size()) {
                    for (int index = 0; index < sessionAlertMessage.getButtonTitles().size(); ++index) {
                        String buttonTitle = sessionAlertMessage.getButtonTitles().get(index);
                        String buttonAction = sessionAlertMessage.getButtonActions().get(index);
                        if (buttonTitle != null && buttonTitle.length() > 0
                                && buttonAction != null && buttonAction.length() > 0) {
                            if (index == 0) {
                                builder.setNegativeButton(buttonTitle,
                                        getSessionAlertOnClickListenerForAlerts(buttonAction));
                            } else {
                                builder.setPositiveButton(buttonTitle,
                                        getSessionAlertOnClickListenerForAlerts(buttonAction));
                            }
                        }
                    }
                }
                sessionAlertDialog = builder.create();
                return sessionAlertDialog;
            }
        } else if (sessionAlertMessage != null && sessionAlertMessage.getAlertType() == 1) {
            // Type 1 ignores the button count and the message text and always shows the titles as
            // a list.
            CharSequence[] buttonTitles = new CharSequence[sessionAlertMessage.getButtonTitles()
                    .size()];
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(sessionAlertMessage.getTitle());
            builder.setIcon(null);
            builder.setCancelable(false);
            List<String> listButtonTitles = sessionAlertMessage.getButtonTitles();
            for (int index = 0; index < listButtonTitles.size(); ++index) {
                buttonTitles[index] = listButtonTitles.get(index);
            }
            builder.setItems(buttonTitles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    getSessionAlertOnClickListener(sessionAlertMessage.getButtonActions().get(which)).onClick(null);
                }
            });
            sessionAlertDialog = builder.create();
            return sessionAlertDialog;
        }

        return null;
    }

    private android.view.View.OnClickListener getSessionAlertOnClickListener(final String buttonAction) {
        if (buttonAction == null || buttonAction.length() == 0) {
            return getDefaultOnClickListener();
        }
        if (buttonAction.toLowerCase().startsWith("http://")) {
            return new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                    doWebAction(buttonAction);

                }
            };
        } else if (buttonAction.equalsIgnoreCase(ALERT_DIALOG_ACTION_DISMISS)) {
            return new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                    doActionDismiss();
                }
            };
        } else if (buttonAction.equalsIgnoreCase(ALERT_DIALOG_ACTION_DISMISS_FOREVER)) {
            return new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                    doActionDismissForever();
                }
            };
        } else if (buttonAction.equalsIgnoreCase(ALERT_DIALOG_ACTION_QUIT)) {
            return new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                    cancelSessionAlertDialog();
                    mIsExit = true;
                    finish();
                }
            };
        } else if (buttonAction.equalsIgnoreCase(ALERT_DIALOG_ACTION_GOOGLE_PLAY)) {
            return new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                    doActionPlayStore();
                }
            };
        }
        return getDefaultOnClickListener();
    }

    /**
     * For once-only actions, marks the message as fully shown before opening the web view, so the
     * count check in onPostExecute never passes again.
     */
    private void doWebAction(String buttonAction) {
        if (sessionAlertMessage != null && sessionAlertMessage.isActionOnce()) {
            incrementTimeShownToShowCountPlusOne();
        }

        ActivityStarter.startWebViewActivity(this, buttonAction);
    }

    /**
     * Adds one to the stored per-message count. For example, with showCount 2, two dismissals
     * store 2, and the check showCount > count (2 > 2) then stops further displays. Expects
     * sessionAlertMessage to be set.
     */
    private void incrementTimeShown() {
        String messageKey = String.valueOf(sessionAlertMessage.getMessageId());
        SharedPreferences messagePreference = getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
        Integer oldCount = messagePreference.getInt(messageKey, 0);
        SharedPreferences.Editor editor = messagePreference.edit();
        editor.putInt(messageKey, oldCount + 1);
        editor.commit();
    }

    /**
     * Jumps the stored count to showCount + 1, for example 3 becomes 4, so showCount > count fails
     * from then on. A showCount of 0 means show always, so nothing is written and the message
     * keeps appearing.
     */
    private void incrementTimeShownToShowCountPlusOne() {
        if (sessionAlertMessage.getShowCount() != 0) {
            String messageKey = String.valueOf(sessionAlertMessage.getMessageId());
            SharedPreferences messagePreference = getSharedPreferences(MESSAGES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = messagePreference.edit();
            editor.putInt(messageKey, sessionAlertMessage.getShowCount() + 1);
            editor.commit();
        }
    }

    /**
     * The dialog closes first. A show-always message (showCount 0) records nothing, so it appears
     * again on the next session.
     */
    private void doActionDismiss() {
        cancelSessionAlertDialog();
        if (sessionAlertMessage.getShowCount() != 0) {
            incrementTimeShown();
        }
    }

    /**
     * Works like dismiss, but a counted message is retired at once instead of being advanced by
     * one.
     */
    private void doActionDismissForever() {
        cancelSessionAlertDialog();
        if (sessionAlertMessage != null && sessionAlertMessage.getShowCount() == 0) {
            return;
        }
        incrementTimeShownToShowCountPlusOne();
    }

    /**
     * Opens the market URI in a new task. A once-only message is retired first, so it is not
     * offered again after the user follows it.
     */
    private void doActionPlayStore() {
        if (sessionAlertMessage != null && sessionAlertMessage.isActionOnce()) {
            incrementTimeShownToShowCountPlusOne();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALERT_DIALOG_ACTION_GOOGLE_PLAY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Guards against null because the dialog field is set only after onCreateDialog has built one.
     */
    private void cancelSessionAlertDialog() {
        if (sessionAlertDialog != null) {
            sessionAlertDialog.cancel();
        }
    }

    private android.view.View.OnClickListener getDefaultOnClickListener() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                cancelSessionAlertDialog();
            }
        };
    }

    private DialogInterface.OnClickListener getSessionAlertOnClickListenerForAlerts(
            final String buttonAction) {
        if (buttonAction == null || buttonAction.length() == 0) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        if (buttonAction.toLowerCase().startsWith("http://")) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doWebAction(buttonAction);
                }
            };
        } else if (buttonAction.equals(ALERT_DIALOG_ACTION_DISMISS)) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doActionDismiss();
                }
            };
        } else if (buttonAction.equals(ALERT_DIALOG_ACTION_DISMISS_FOREVER)) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doActionDismissForever();
                }
            };
        } else if (buttonAction.equals(ALERT_DIALOG_ACTION_QUIT)) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelSessionAlertDialog();
                    mIsExit = true;
                    finish();
                }
            };
        } else if (buttonAction.equalsIgnoreCase(ALERT_DIALOG_ACTION_GOOGLE_PLAY)) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doActionPlayStore();
                }
            };
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
    }

    /**
     * Runs on the worker thread. It uses the session's GET when a session exists and otherwise the
     * standalone URLConnection. A null response, or one that fails to parse as JSON, becomes the
     * NO_MESSAGE sentinel, which onPostExecute recognises by identity.
     */
    private SessionAlertMessage getSessionAlert(final String initialViewUrl) {
        String sessionAlertMessageResponse = null;
        if (SessionImpl.getInstance() != null) {
            sessionAlertMessageResponse = SessionImpl.getInstance().requestHttpGet(initialViewUrl);
        } else {
            sessionAlertMessageResponse = mUrlConnection
                    .requestGenericHttpRequest(initialViewUrl);
        }

        SessionAlertMessage sam;
        if (sessionAlertMessageResponse == null) {
            sam = SessionAlertMessage.NO_MESSAGE;
        } else {
            try {
                JSONObject obj = new JSONObject(sessionAlertMessageResponse);
                sam = new SessionAlertMessage(obj);
            } catch (JSONException e) {
                ALog.e("DashboardActivity", e.getLocalizedMessage());
                sam = SessionAlertMessage.NO_MESSAGE;
            }
        }
        return sam;
    }

    /**
     * true calls System.exit(0), false kills this process by its pid. Either way every component
     * in the process ends, not only this activity.
     */
    public void ExitApplication(boolean exitVM) {
        log("ExitApp: " + exitVM);

        if (exitVM) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the R.id.search menu item. Both methods do nothing while mainActivityMenu is null
     * and skip the change when the item is already in the wanted state.
     */
    public void enableEditStationsMenuItem() {
        if (mainActivityMenu != null) {
            MenuItem editStnsMI = mainActivityMenu.findItem(R.id.search);
            if (editStnsMI != null) {
                if (!editStnsMI.isEnabled()) {
                    editStnsMI.setEnabled(true);
                    log("EditStationsMenuItem is Enabled...");
                }
            }
        }
    }

    public void disbleEditStationsMenuItem() {
        if (mainActivityMenu != null) {
            MenuItem editStnsMI = mainActivityMenu.findItem(R.id.search);
            if (editStnsMI != null) {
                if (editStnsMI.isEnabled()) {
                    editStnsMI.setEnabled(false);
                    log("EditStationsMenuItem is Disabled...");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The saved flag is written right after show(), so the warning will not appear again even if
     * the user never taps OK.
     */
    public void showNetworkWarningDialog() {
        // ------------Data Usage warning Dialog BEGIN-------------->
        if (!UserSettings.isNetworkWarningDialogDisplayed()) {
            AlertDialog alertDialog = new AlertDialog.Builder(NearByActivity.this)
                    .setTitle(getString(R.string.data_usage_warning))
                    .setMessage(getString(R.string.data_usage_warning_description))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
            UserSettings.saveNetworkWarningDialogDisplayed(true);
        }
    }


    /**
     * Records the selected page index in UserSettings.
     */
    @SuppressWarnings("deprecation")
    private void updateTopViewPort(int position) {
        UserSettings.setStationPageTransitionIndex(position);
        String title = (String) mPagerAdapter.getPageTitle(position);
    }

    /**
     * Rebinds the pager and jumps according to the orientation sign: -1 selects page 2, 1 selects
     * page 0, and any other value keeps the current page.
     */
    @SuppressWarnings("deprecation")
    private void updateView(float deviceOrientationX) {
        mPagerAdapter.notifyDataSetChanged();

        if (deviceOrientationX == -1) {
            mStationPager.setCurrentItem(2, true);
        } else if (deviceOrientationX == 1) {
            mStationPager.setCurrentItem(0, true);
        }
    }

    /**
     * An open drawer is closed first. In global vehicle mode, back goes to the home screen and
     * finishes this activity instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (UserSettings.isHondaGlobalModeEnabled()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(startMain);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Logout detection, the locale redirect and any pending session refresh run before
     * super.onResume. Every listener registered further down is removed again in onPause.
     */
    @Override
    protected void onResume() {
        boolean mLoggedOut = false;
        if (AhaServiceSingleton.getImplInstance() != null) {
            if (AhaServiceSingleton.getImplInstance().getServiceState() == AhaService.SERVICE_STATE_LOGGED_OUT) {
                mLoggedOut = true;
            }
        }
        // Menu index 5 is recorded unless the service is logged out; it is set again
        // unconditionally further down.
        if (!mLoggedOut) {
            UserSettings.setUserSelectedMenuIndex(5);
        }

        AhaServiceSingleton.getInstance().addOnGuestModeSessionCreatedListener(this);

        // Without a user-overridden locale, an unsupported device locale hands control to
        // OnAppLaunchActivity and finishes this activity.
        if (!UserSettings.isLocaleOverridden() && !isLocaleSupported()) {
            Intent intent = new Intent(this, OnAppLaunchActivity.class);
            startActivity(intent);
            finish();
        }
        // One-shot refresh: the flag is cleared before refreshing so that a later resume does not
        // refresh again.
        if (AppGlobals.Instance.isRefreshRequired()) {
            AppGlobals.Instance.setIsRefreshRequired(false);
            mActivityDelegate.refreshSession(false);
            UserSettings.saveSessionRefresh(false);
        }

        super.onResume();
        if (!LocationUtils.isGPSEnabled()) {
            Alerts.showToastAlert(R.string.gps_lockout_message);
        }
        // An open drawer is closed and locked when GPS is off or driver distraction is active. The
        // extra toast covers only the distraction case, because a GPS-off toast was already shown
        // above.
        if ((mDrawerLayout != null) && (mDrawerLayout.isDrawerOpen(mDrawerList))) {
            if (!LocationUtils.isGPSEnabled() || ActivityStarter.isDriverDistractionActive()) {
                mDrawerLayout.closeDrawer(mDrawerList);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
                if (LocationUtils.isGPSEnabled() && ActivityStarter.isDriverDistractionActive()) {
                    Alerts.showToastAlert(R.string.driver_distraction_message);
                }
            }
        }
        UserSettings.setUserSelectedMenuIndex(5);
        initializeNavigationDrawer();
        initCustomActionBarViewsPort();
        // Looks up the platform's own action_bar_title view by name. If no such view exists,
        // findViewById returns null and the catch absorbs the resulting exception, leaving the
        // title unstyled.
        try {
            final Resources res = Resources.getSystem();
            final int action_bar_title = res.getIdentifier("action_bar_title", "id", "android");
            TextView title = (TextView) getWindow().findViewById(action_bar_title);
            title.setPadding(AppGlobals.Instance.convertDpToPixel(10), 0, 0, 0);
            Typeface normalTypeface = FontUtil.getOpenSansRegular(getAssets());
            title.setTypeface(normalTypeface, Typeface.BOLD);

        } catch (Exception ex) {
            Log.e(TAG, "Failed to obtain action bar title reference");
        }

        boolean stationExplicit = false;

        if (CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null
                && CurrentStation.Instance.getStation().getStationDescription() != null) {

            stationExplicit = CurrentStation.Instance.getStation().getStationDescription().getExplicit();

        } else {
            log("Station or StationDescription is NULL");
        }
        log("Station is Explicit - " + stationExplicit);
        boolean isUserExplicitOn = false;
        // The session's explicit-content setting takes priority; UserSettings is the fallback
        // before a session exists.
        if ((SessionImpl.getInstance() != null) && (SessionImpl.getInstance().getSettings() != null)) {
            isUserExplicitOn = SessionImpl.getInstance().getSettings().isPlayExplicit();
        } else {
            isUserExplicitOn = UserSettings.isExplicitContentAllowed();
        }
        // A current station marked explicit, for a user who disallows explicit content, is stopped
        // and removed from the player instead of being resumed.
        if (!isUserExplicitOn && stationExplicit) {

            StationPlayerController.pauseOrStopStationPlayer();

            if (NewStationPlayerImpl.getInstance() != null) {
                NewStationPlayerImpl.getInstance().setStation(null, false);
            }

            ALog.d(TAG, "MainActivity- Station is Explicit but user explicit settings turned off, hence Stopping and clearing Player");
        } else {
            ALog.d(TAG, "MainActivity- To Resume Player, cause stationExplicit - " + stationExplicit + " UserExplicit Settings - " + UserSettings.isExplicitContentAllowed());
            ALog.d(TAG, "MainActivity- To Resume Player, PlayerInitialisedDB - " + Player.isPlayerInitialisedFromDB() + " AutoResume Success - " + Api.Instance.isAutoResumeSuccess);
            StationImpl toResumeStation = null;
            // Auto-resume runs only while onePass is set. The saved station is dropped if it needs
            // external authorisation, and it is played only if it is not featured, not of LBS
            // class, and no auto-resume has succeeded yet.
            if (onePass) {
                StationModel stationModel = StationModelDao.Instance.getAutoResumePlaybackStation();
                if (stationModel != null) {
                    toResumeStation = StationUtil.stationImplFrom(stationModel);
                    if (toResumeStation != null) {
                        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
                            SessionImpl.getInstance().getSettings().isPlayExplicit();
                        }

                        ALog.d(TAG, "MainActivity - OnePass - AutoResume Station is " + toResumeStation
                                + " isFeatured : " + toResumeStation.isFeatured()
                                + " isLbs : " + StationClass.LBS.equals(toResumeStation.getStationClass()));

                        ALog.d(TAG,"Api.Instance.isAutoResumeSuccess="+Api.Instance.isAutoResumeSuccess);

                        if (toResumeStation.getExternalAppState() == StationAuthState.REQUIRED) {
                            ALog.d(TAG, "MainActivity - OnePass - Do not autoResume as Station is not associated or content is Explicit");
                            toResumeStation = null;
                        }
                    } else {
                        ALog.d(TAG, "MainActivity - OnePass - AutoResume Station is null");
                    }
                } else {
                    toResumeStation = null;
                }
                if (toResumeStation != null && !toResumeStation.isFeatured()
                        && !StationClass.LBS.equals(toResumeStation.getStationClass())
                        && !Api.Instance.isAutoResumeSuccess && onePass) {
                    // Once the station is handed to the player, explicitness is read again from
                    // CurrentStation. For a user who disallows explicit content, an explicit
                    // station clears onePass and the player. Otherwise resume is requested and
                    // isAutoResumeSuccess is set, so this block does not run a second time.
                    NewStationPlayerImpl.getInstance().setStation(toResumeStation, true);
                    NewStationPlayerImpl.getInstance().mLatestStationId = toResumeStation.getStationId();
                    boolean stationExplicitFromDB = false;

                    if (CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null
                            && CurrentStation.Instance.getStation().getStationDescription() != null) {

                        stationExplicitFromDB = CurrentStation.Instance.getStation().getStationDescription()
                                .getExplicit();
                    } else {
                        log("From DB Station or StationDescription is NULL");
                    }
                    log("From DB Station is Explicit - " + stationExplicitFromDB);
                    boolean isUserExplicit = UserSettings.isExplicitContentAllowed();
                    if (!isUserExplicit && stationExplicitFromDB) {
                        onePass = false;
                        StationPlayerController.pauseOrStopStationPlayer();
                        if (NewStationPlayerImpl.getInstance() != null) {
                            NewStationPlayerImpl.getInstance().setStation(null, false);
                        }
                        ALog.d(TAG, "MainActivity- From DB Station is Explicit but user explicit settings turned off, hence Stopping and clearing Player");
                    } else {
                        StationPlayerController.sShouldResumePlayback = true;
                        Api.Instance.isAutoResumeSuccess = true;
                        ALog.d(TAG, "MainActivity- Station and content available in DB, so Starting the player");
                    }
                } else {
                    ALog.d(TAG, "MainActivity- Not Starting the player");
                }
            }

            // Playback resumes only when the service exists and is not logged out. In the
            // logged-out state every resume flag is cleared, onePass included.
            if (AhaServiceSingleton.getImplInstance() != null) {
                ALog.i(TAG, "Logout - ServiceState - " + mLoggedOut);
                if ((!mLoggedOut)) {
                    ALog.i(TAG, "App is in login state");
                    ALog.d(TAG, "MainActivity- Resuming Player Success - " + Api.Instance.isAutoResumeSuccess);

                    StationPlayerController.resumeStationPlayer();
                } else {
                    ALog.i(TAG, "App is in logout state..Do not resume playback");
                    StationPlayerController.sShouldResumePlayback = false;
                    Api.Instance.isAutoResumeSuccess = false;
                    onePass = false;
                }
            }

            // The current station is re-fetched from StationManagerImpl by its id with the NEW
            // marker stripped; a null lookup keeps the original object. For guests, a station that
            // needs external authorisation and has a URL is stopped and its auto-resume record
            // deleted.
            StationImpl station = CurrentStation.Instance.getStation();
            if (station != null) {
                String stnId = Util.replace(station.getStationId(), "NEW", "");
                StationDescriptionImpl description = new StationDescriptionImpl(stnId);
                StationImpl tempStation = StationManagerImpl.Instance.requestStation(description);
                if (tempStation != null) {
                    station = tempStation;
                }

                if (station != null) {
                    if (station.getExternalAppState() == StationAuthState.REQUIRED) {
                        if (station.getExtAppUrl() != null) {
                            if (UserSettings.isGuestModeEnabled()) {
                                ALog.i(TAG, "AUTH station is cleared in Player and AutoResume Entry");
                                StationPlayerController.pauseOrStopStationPlayer();
                                StationModelDao.Instance.clearAutoResumePlaybackStation();
                                if (NewStationPlayerImpl.getInstance() != null) {
                                    NewStationPlayerImpl.getInstance().setStation(null, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resuming this screen means no settings menu is open, so the player's flag is reset.
        NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(false);

        // These registrations are mirrored in onPause. EU vehicle mode adds the distraction
        // listener and global vehicle mode the start/stop listener.
        CurrentStation.Instance.add(this);
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);
        if (UserSettings.isHondaEUModeEnabled()) {
            ALog.i(TAG, "OnResume - onDriverDistractionUpdate Registered");
            DriverDistractionNotifier.Instance.addListener(this);
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnResume - onVehicleStartStopUpdate Registered");
            // The global-mode drawer state is applied immediately from the app-wide running flag
            // (1 running, 0 stopped), so it is already correct before the notifier sends its first
            // event.
            DriverDistractionNotifier.DriverDistractionMessage message = new DriverDistractionNotifier.DriverDistractionMessage();
            if (AhaApplication.isVehicleInRunningMode == true) {
                message.setRunningReg(1);
            } else {
                message.setRunningReg(0);
            }
            onVehicleStartStopUpdate(message);
            DriverDistractionNotifier.Instance.addVehicleStartStopListener(this);
        }
        // The automation deadline is now plus the configured hours in milliseconds; for example, 2
        // hours adds 7,200,000 ms. The 60L literal makes the product long. Calling mRunnable.run()
        // directly plays the first station at once, and it then schedules itself.
        if (UserSettings.isAllStationsAutomateEnabled()) {
            STOP_AFTER_HOURS_IN_MILLI = System.currentTimeMillis() + (UserSettings.getAutomationHours() * 60L * 60 * 1000);
            AppGlobals.isAutomateEnabled = true;
            mRunnable.run();
        }
        // When AppGlobals reports its app service as running, the connected-car screen is started
        // on top.
        if (AppGlobals.Instance.isAhaAppServiceRunning()) {
            ActivityStarter.startConnectedCarActivity(this);
        }
        // In offline mode the drawer is locked while there is no network; otherwise it is unlocked
        // when a network exists. The session check below can still override both outcomes.
        if (UserSettings.isOfflineModeEnabled()) {
            if (!NetworkUtils.isNetworkAvailable()) {
              if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                  mDrawerLayout.closeDrawer(mDrawerList);
                }
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        } else if (!(UserSettings.isOfflineModeEnabled())) {
            if (NetworkUtils.isNetworkAvailable()) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
        AhaServiceSingleton.getInstance().addOnSessionCreatedListener(this);
        // With no session, or a DISCONNECTED one, the drawer is closed and locked;
        // onSessionCreated unlocks it later.
        if (SessionImpl.getInstance() == null || (SessionImpl.getInstance().getSessionState() != null && SessionImpl.getInstance().getSessionState().equals(SessionState.DISCONNECTED))) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.syncState();
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();

        }
        UserSettings.isGuestModeEnabled();

        // Starts MediaPlayerService when its notification service is not running and a session
        // with an id exists.
        if (!MediaPlayerService.Instance.isNotifServiceRunning()) {
            if (SessionImpl.getInstance() != null) {
                if (SessionImpl.getInstance().getSessionId() != null) {
                    ALog.e(TAG, "starting notif service from main activity");
                    Intent i = new Intent(AhaApplication.getAppContext(), MediaPlayerService.class);
                    startService(i);
                }
            }

        }
    }


    /**
     * Delivered to the running instance. The new intent commits the nearby fragment again through
     * applyIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Start process intent
        applyIntent(intent);
        ALog.i(TAG, "onNewIntent - Guest Mode Flag :: " + UserSettings.isGuestModeEnabled());
    }

    /**
     * Undoes onResume's registrations. Clearing the all-stations automation setting means onResume
     * restarts the loop only if it is enabled again, although posts already queued on mHandler
     * keep firing until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CurrentStation.Instance.remove(this);
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);
        if (UserSettings.isHondaEUModeEnabled()) {
            ALog.i(TAG, "OnPause - onDriverDistractionUpdate UnRegistered");
            DriverDistractionNotifier.Instance.removeListener(this);
        }
        if (UserSettings.isHondaGlobalModeEnabled()) {
            ALog.i(TAG, "OnPause - VehicleStartStopListener UnRegistered");
            DriverDistractionNotifier.Instance.removeVehicleStartStopListener(this);
        }
        UserSettings.saveisAllStationsAutomateEnabled(false);

        AhaServiceSingleton.getInstance().removeOnSessionCreatedListener(this);
        AhaServiceSingleton.getInstance().removeOnGuestModeSessionCreatedListener(this);
    }

    /**
     * Releases what onCreate acquired: the remote control client, the phone-state subscription and
     * every queued handler post. If the quit action set mIsExit, the process is ended after this
     * cleanup.
     */
    @Override
    protected void onDestroy() {
        log("onDestroy");
        super.onDestroy();

        RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        mRemoteControlClientCompat = null;
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mHandler.removeCallbacksAndMessages(null);

        if (mIsExit) {
            ExitApplication(true);
        }
    }

    /**
     * Returns null for a null station. Otherwise it asks StationManagerImpl for the station whose
     * id has the NEW marker stripped.
     */
    private StationImpl getStationFromCache(StationImpl message) {
        if (message == null)
            return null;

        String stationId = message.getStationId();
        stationId = Util.replace(stationId, "NEW", "");

        StationDescriptionImpl description = new StationDescriptionImpl(stationId);
        return StationManagerImpl.Instance.requestStation(description);
    }

    /**
     * Station updates reach only mPlayerView, and only in vehicle mode, through
     * updateStationViews.
     */
    @Override
    public void onStationChanged(final StationImpl message) {
        updateStationViews(message);

        if (message != null) {
            ALog.v(TAG, "onStationChanged not null");
        }
    }

    @Override
    public void onContentChanged(final ContentImpl message) {
        ALog.d(TAG, "onContentChanged");

        updateContentViews(message);

    }

    /**
     * Outside vehicle mode the state goes to the preset view when it exists, otherwise to the full
     * player. It is then forwarded to BPService for the external music-player metadata.
     */
    @Override
    public void onStateChanged(final PlaybackState message) {
        ALog.d(TAG, "onStateChanged :: " + message.toString());
        if (!(UserSettings.isHondaModeEnabled())) {
            if (mPresetPlayerView != null) {
                mPresetPlayerView.updatePlayerStateViews(message);
            } else {
                mPlayerView.updatePlayerStateViews(message);
            }
        } else {
            mPlayerView.updatePlayerStateViews(message);
        }
        BPService.getInstance().NotifyMetaDataToMusicPlayer(message);
    }

    private void updateStationViews(StationImpl station) {
        if (station == null)
            return;
        if (UserSettings.isHondaModeEnabled()) {
            if (mPlayerView != null) {
                mPlayerView.updateStationViews(station);
            }
        }
    }

    /**
     * Uses the same routing as onStateChanged: the preset view when present outside vehicle mode,
     * otherwise the full player.
     */
    private void updateContentViews(ContentImpl content) {
        if ((!(UserSettings.isHondaModeEnabled()))) {
            if (mPresetPlayerView != null) {
                mPresetPlayerView.updateContentViews(content);
            } else {
                mPlayerView.updateContentViews(content);
            }
        } else {
            mPlayerView.updateContentViews(content);
        }
    }


    /**
     * Maps the presets string to 0, the nearBy string to 1, and anything else, null included, to
     * -1.
     */
    private int tabPositionOfTitle(String name) {
        int position;
        String stations = getString(R.string.featured);
        String presets = getString(R.string.presets);
        String nearBy = getString(R.string.nearBy);

        if (presets.equals(name)) {
            position = 0;
        } else if (nearBy.equals(name)) {
            position = 1;
        } else {
            position = -1;
        }

        return position;
    }

    /**
     * A null intent does nothing. The fragment manager and the fragment are created again if
     * missing, and the same fragment instance is committed under the same tag.
     */
    private void applyIntent(Intent intent) {
        if (intent != null) {
            String name = intent.getStringExtra("com.tallatix.android.app.stationListType");
            tabPositionOfTitle(name);

            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            if (nearbyFragment == null) {
                nearbyFragment = NearByGridFragment.init(getResources().getString(R.string.nearBy));
            }

            if (fragmentManager != null && nearbyFragment != null) {
                showFragment(fragmentManager, nearbyFragment, "NEARBY_FRAGMENT_TAG");
            }
        }
    }

    /**
     * Acts only in EU vehicle mode. A speed above 1.3888888 (Location.getSpeed reports metres per
     * second), or GPS being off, closes and locks the drawer; otherwise it is unlocked. With GPS
     * on, a null location unlocks it.
     */
    @Override
    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
        if (message != null) {
            ALog.i(TAG, "onDriverDistractionUpdate - Location - " + message.getLocation()
                    + " RunningReg - " + message.getRunningReg());
            ALog.d(TAG, message.toString());
            if (UserSettings.isHondaEUModeEnabled()) {
                if ((message.getLocation() != null && message.getLocation().getSpeed() > 1.3888888F)
                        || !LocationUtils.isGPSEnabled()) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                }
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * Wall-clock deadline in milliseconds, set in onResume. Once it has passed,
     * PlayNextAfterBufferTime stops rotating.
     */
    private long STOP_AFTER_HOURS_IN_MILLI;
    // Plays the stored stations one after another, wrapping around at the end of the list
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // An empty list ends the loop without scheduling anything. With 3 rows, mindex runs 0,
            // 1, 2; at 3 it wraps to 0, plays row 0 and then advances to 1.
            if (AppGlobals.mStnRowIds.size() == 0) return;

            if (mindex < AppGlobals.mStnRowIds.size()) {
                PlayStation(AppGlobals.mStnRowIds.get(mindex));
                PlayNextAfterBufferTime();
            } else if (mindex == AppGlobals.mStnRowIds.size()) {
                mindex = 0;
                PlayStation(AppGlobals.mStnRowIds.get(mindex));
                PlayNextAfterBufferTime();
            }

        }
    };
    /**
     * -1 means no data connection has been seen yet; dataConnectionChanged uses this to skip
     * reporting the first one.
     */
    private int availableNetworkType = -1;

    /**
     * Returns true without inflating any menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Loads and plays the station with this database row id on a LoadStationAsyncTask. Without a
     * network, only the network-lost message appears, and the automation loop still advances past
     * this row.
     */
    private void PlayStation(long rowId) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoadStationAsyncTask task = new LoadStationAsyncTask(this, rowId);
            task.execute();
        } else {
            Alerts.displayNetworkLostMessage(this);
        }
    }

    /**
     * Stops playback before opening the shout countdown screen.
     */
    public void onClickShoutButton(View view) {
        StationPlayerController.pauseOrStopStationPlayer();
        ActivityStarter.startShoutCountDownActivity(this);
    }

    /**
     * Before the deadline, schedules the next run 30 seconds later and advances mindex. After it,
     * schedules a single pause 30 seconds later and does not reschedule mRunnable, which ends the
     * loop.
     */
    private void PlayNextAfterBufferTime() {
        if (System.currentTimeMillis() < STOP_AFTER_HOURS_IN_MILLI) {
            mHandler.postDelayed(mRunnable, 30000);
            mindex++;
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
                }
            }, 30000);
        }
    }

    public void showAgeLimitWarningDialog() {
        String termsOfServiceURL = ApiUtil.getTermsOfServiceUrl();
        if (termsOfServiceURL != null) {
            if (termsOfServiceURL.contains("http://")) {
                termsOfServiceURL = termsOfServiceURL.replace("http://", "ahacreateaccounthttp://");
            } else if (termsOfServiceURL.contains("https://")) {
                termsOfServiceURL = termsOfServiceURL.replace("https://", "ahacreateaccounthttps://");
            }
        }
        //----Build privacypolicylink-------------------->>
        String privacyPolicyURL = ApiUtil.getPrivacyPolicyUrl();
        if (privacyPolicyURL != null) {
            if (privacyPolicyURL.contains("http://")) {
                privacyPolicyURL = privacyPolicyURL.replace("http://", "ahacreateaccounthttp://");
            } else if (privacyPolicyURL.contains("https://")) {
                privacyPolicyURL = privacyPolicyURL.replace("https://", "ahacreateaccounthttps://");
            }
        }
        String mMsg = getString(R.string.text_age_limit_mgs_existing_user);
        mMsg = mMsg.replace("TERMS_OF_SERVICE_URL", termsOfServiceURL != null ? termsOfServiceURL : "");
        mMsg = mMsg.replace("PRIVACY_POLICY_URL", privacyPolicyURL != null ? privacyPolicyURL : "");
        if (!UserSettings.isAgeLimitWarningDialogDisplayed()) {
            final Dialog bandwidthAlertDialog;

            bandwidthAlertDialog = new Dialog(NearByActivity.this);
            bandwidthAlertDialog
                    .setContentView(R.layout.custom_age_alert_dialog);

            TextView tvTitle = (TextView) bandwidthAlertDialog
                    .findViewById(R.id.id_tv_alert_title);
            tvTitle.setText(getString(R.string.age_limit_warning_dialog_title));

            TextView tvMsg = (TextView) bandwidthAlertDialog
                    .findViewById(R.id.id_tv_alert_mgs);
            // The spannable drops link underlines, and LinkMovementMethod makes the embedded links
            // respond to taps.
            tvMsg.setText(StringUtils.getNoUnderlineSpannableString(mMsg));
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            final Button button_ok = (Button) bandwidthAlertDialog
                    .findViewById(R.id.id_bt_ok);

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bandwidthAlertDialog.dismiss();

                }
            });
            bandwidthAlertDialog.setCancelable(false);

            bandwidthAlertDialog.show();
            tvMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            UserSettings.saveAgeLimitWarningDialogDisplayed(true);
        }
    }

    /**
     * May arrive off the UI thread, so the drawer changes are posted to it. The new session is
     * stored statically, and the alert is fetched only for new sessions, not for refreshes.
     */
    @Override
    public void onSessionCreated() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mDrawerToggle.syncState();

            }
        });

        ALog.d(TAG, "onSessionCreated " + SessionImpl.getInstance());
        ALog.d(TAG, "onSessionCreated isSessionRefresh: " + ProtocolTransactionManager.isSessionRefresh);
        currentSessionImpl = SessionImpl.getInstance();
        if (!ProtocolTransactionManager.isSessionRefresh) {

            String initialViewUrl = null;
            if (currentSessionImpl != null) {
                if (currentSessionImpl.getSettings() != null) {
                    initialViewUrl = currentSessionImpl.getSettings().getInitialViewURL();
                }
            }
            ALog.d(TAG, "onSessionCreated initialViewUrl: " + initialViewUrl);
            startRetrieveAlertMessageTask(initialViewUrl);
        }
    }

    /**
     * Removes itself at once, so only the first guest session after each registration is handled;
     * onResume registers it again.
     */
    @Override
    public void onGuestModeSessionCreated() {
        ALog.d(TAG, "onGuestModeSessionCreated ");
        AhaServiceSingleton.getInstance().removeOnGuestModeSessionCreatedListener(this);
        if (UserSettings.isGuestModeEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Plays on a new thread so that fetching network audio does not block the UI. Returns early
     * when there is no URL.
     */
    private void playGuestWelcomeNote() {
        final String url = mApplication.getGuestStartupAudioUrl();
        if ((url == null) || (url.isEmpty()) || (url.length() == 0))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                GuestSoundPlayer.play(url);
            }
        }).start();

    }

    /**
     * Prefers the fresh startup message and saves it for later; otherwise it uses the saved copy.
     * It splits on "%", so "Hi%There" gives ["Hi", "There"]. With neither message available, it
     * returns a two-slot array of nulls.
     */
    private String[] getStartUpMessageArray() {
        String[] array = new String[2];
        if (mApplication.getGuestStartupMessage() != null) {
            mApplication.saveGuestAccountStartUpMsg(mApplication
                    .getGuestStartupMessage());
            array = mApplication.getGuestStartupMessage().split("%");
        } else if (mApplication.getGuestAccountStartUpMsg().length() > 0) {
            array = mApplication.getGuestAccountStartUpMsg().split("%");
        }

        return array;
    }

    /**
     * A non-static inner task, so doInBackground writes the activity's sessionAlertMessage field
     * directly. The weak reference is used only to skip showing the dialog once the activity is
     * gone or finishing.
     */
    class RetrieveAlertMessageTask extends AsyncTask<String, Void, SessionAlertMessage> {

        final WeakReference<NearByActivity> mainActivityWeakRef;

        public RetrieveAlertMessageTask(NearByActivity mainActivity) {
            mainActivityWeakRef = new WeakReference<NearByActivity>(mainActivity);
        }

        @Override
        protected SessionAlertMessage doInBackground(String... params) {
            sessionAlertMessage = getSessionAlert(params[0]);
            return sessionAlertMessage;
        }

        @Override
        protected void onPostExecute(SessionAlertMessage sessionAlertMessageParam) {
            // Worked example with skipCount 2: a stored value of 0 means skip and store 1; 1 means
            // skip and store 2; 2 means no skip, reset to 0, and the dialog is eligible. The
            // message is therefore eligible in one of every skipCount + 1 sessions.
            boolean shouldTurnOfDialogBasedOnSkip = false;
            if (sessionAlertMessageParam == SessionAlertMessage.NO_MESSAGE
                    || mainActivityWeakRef.get() == null || mainActivityWeakRef.get().isFinishing()) {
                return;
            }
            String messageKey = String.valueOf(sessionAlertMessageParam.getMessageId());
            SharedPreferences messagePreference = getSharedPreferences(MESSAGES, Context.MODE_PRIVATE);
            if (sessionAlertMessageParam.getSkipCount() > 0) {
                String skippedMessageString = messageKey + SPREF_numberOfTimesSkipped;
                int timesSkipped = messagePreference.getInt(skippedMessageString, 0);
                boolean mustSkip = timesSkipped < sessionAlertMessageParam.getSkipCount();
                shouldTurnOfDialogBasedOnSkip = mustSkip;
                Integer newCount = mustSkip ? timesSkipped + 1 : 0;
                SharedPreferences.Editor editor = getSharedPreferences(MESSAGES, Context.MODE_PRIVATE).edit();
                editor.putInt(skippedMessageString, newCount);
                editor.commit();
            }
            // A showCount of 0 shows the dialog regardless of the skip result. Otherwise the
            // dialog is shown while the stored count is below showCount and this session was not
            // skipped; for example, showCount 3 with a stored 1 is shown.
            if (sessionAlertMessageParam.getShowCount() != 0) {
                int count = messagePreference.getInt(messageKey, 0);
                if (sessionAlertMessageParam.getShowCount() > count && !shouldTurnOfDialogBasedOnSkip) {
                    showDialog(SESSION_ALERT_DIALOG);
                }
            } else { // Show always.
                showDialog(SESSION_ALERT_DIALOG);
            }
        }
    }

    /**
     * Keeps the context but forwards only DATA_CONNECTED events, together with their network type,
     * to dataConnectionChanged.
     */
    class CustomPhoneStateListener extends PhoneStateListener {
        Context mContext;

        CustomPhoneStateListener(Context context) {
            mContext = context;
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {

            ALog.i(TAG, "onDataConnectionStateChanged::State::" + state);
            ALog.i(TAG, "onDataConnectionStateChanged: Network Type:" + networkType);

                                                         /*state		:	Data Connection States
                                                         ----------------------------
                                                     	 0 - State is disconnected.
                                                         1 - State is connecting.
                                                         2 - State is connected.
                                                         3 - State is suspended.*/

                                                        /*networkType	:	Network Types
                                                        ----------------------------
                                                     	0 - NETWORK_TYPE_UNKNOWN
                                                     	1 - NETWORK_TYPE_GPRS
                                                     	2 - NETWORK_TYPE_EDGE
                                                     	3 - NETWORK_TYPE_UMTS
                                                     	4 - NETWORK_TYPE_CDMA
                                                     	5 - NETWORK_TYPE_EVDO_0
                                                     	6 - NETWORK_TYPE_EVDO_A
                                                     	7 - NETWORK_TYPE_1xRTT
                                                     	8 - NETWORK_TYPE_HSDPA
                                                     	9 - NETWORK_TYPE_HSUPA
                                                     	10 - NETWORK_TYPE_HSPA
                                                     	11 - NETWORK_TYPE_IDEN
                                                     	12 - NETWORK_TYPE_EVDO_B
                                                     	13 - NETWORK_TYPE_LTE
                                                     	14 - NETWORK_TYPE_EHRPD
                                                     	15 - NETWORK_TYPE_HSPAP*/


            if (state == TelephonyManager.DATA_CONNECTED) {
                dataConnectionChanged(networkType);
            }

        }

    }

    /**
     * The first connection seen (old type -1) is only recorded. Later, a change of type with a
     * CONNECTED session sends the old and new class labels to the service when they differ. For
     * example, LTE then HSPA sends "LTE" and "3G", while HSDPA then HSPA both map to "3G" and send
     * nothing.
     */
    private void dataConnectionChanged(int newNetworkType) {
        int oldType = availableNetworkType;

        ALog.i(TAG, "Data Connection Changed method::oldType::" + oldType + "   New Network Type::" + newNetworkType);
        if (availableNetworkType != newNetworkType) {
            ALog.i(TAG, "Data Connection mode changed from " + availableNetworkType + " to " + newNetworkType);
            availableNetworkType = newNetworkType;

            if (oldType != -1) {
                ALog.i(TAG, "Send Event change to server");
                //If session is not there then don't send event to server
                if ((SessionImpl.getInstance() != null) && (SessionImpl.getInstance().getSessionState() != null)
                        && (SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED))) {
                    String mOldNetwork = getNetworkClass(oldType);
                    String mNewNetwork = getNetworkClass(availableNetworkType);
                    ALog.i(TAG, "Already Connected Network::" + mOldNetwork);
                    ALog.i(TAG, "Newly Connected Network::" + mNewNetwork);
                    // getNetworkClass returns string literals, so equal class labels are the same
                    // instance.
                    if (mOldNetwork != mNewNetwork) {
                        AhaServiceSingleton.getInstance().requestSendNetworkEvents(mOldNetwork, mNewNetwork);
                    } else {
                        ALog.i(TAG, "Old network and new network class are same. So event trigger is not required");
                    }
                } else {
                    ALog.i(TAG, "Session is not available with server");
                }
            }
        }
    }

    /**
     * Refreshes only after a favourite removal has raised the flag. The flag is cleared first so
     * that the refresh runs once.
     */
    public void refreshSession() {
        if (AppGlobals.Instance.isRefreshRequiredAfterFavRemoved()) {
            AppGlobals.Instance.setIsRefreshRequiredAfterFavRemoved(false);
            mActivityDelegate.refreshSession(false);
            UserSettings.saveSessionRefresh(false);
        }
    }

    // Maps a TelephonyManager network type to its generation label
    public String getNetworkClass(int networkType) {
        // Any type not listed, NETWORK_TYPE_UNKNOWN included, yields "UNKNOWN".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * In vehicle mode, three lockouts close the drawer with a toast before any action: GPS off, a
     * last-location speed above 1.3888888, or global mode with the vehicle running.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (UserSettings.isHondaModeEnabled()) {
              if (!LocationUtils.isGPSEnabled()) {
                  Alerts.showToastAlert(R.string.gps_lockout_message);
                  mDrawerLayout.closeDrawers();
                  return;
                }

                if (DriverDistractionNotifier.Instance.getLastLocation() != null) {
                    if (DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > 1.3888888F) {
                        Alerts.showToastAlert(R.string.speed_lockout_message);
                        mDrawerLayout.closeDrawers();
                        return;
                    }

                }
                if (UserSettings.isHondaGlobalModeEnabled() && (AhaApplication.isVehicleInRunningMode == true)) {
                    Alerts.showToastAlert(R.string.speed_lockout_message);
                    mDrawerLayout.closeDrawers();
                    return;
                }
            }
            // Items are identified by comparing their displayed title with localized strings, so
            // changing one of those string resources changes which branch matches.
            NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(true);
            TextView itemTxt = (TextView) view.findViewById(R.id.menu_title);
            String selItem = itemTxt.getText().toString();
            ALog.i(TAG, "Selected Option from Nav Menu is : " + selItem);
            // Discover needs both a network and a CONNECTED session. The RSM setting chooses
            // between the native station manager and the web-view one loaded from the session's
            // URL.
            if (selItem.equals(getResources().getString(R.string.discover))) {
                if (NetworkUtils.isNetworkAvailable()) {
                    if (SessionImpl.getInstance() != null &&
                            SessionState.CONNECTED.equals(SessionImpl.getInstance().getSessionState())) {
                        StationPlayerController.pauseOrStopStationPlayer();
                        if(UserSettings.isRSMEnabled()){
                            ActivityStarter.startStationManagerHome(NearByActivity.this);
                        }else {
                            ActivityStarter.startStationManagerWebViewActivity(NearByActivity.this, SessionImpl.getInstance().getSettings().getStationManagerUrl());
                        }
                    } else {
                        log("Session is either null or Disconnected state.");
                    }
                } else {
                    log("Network unavailable.");
                    Alerts.displayNetworkLostMessage(NearByActivity.this);
                }
            } else if (selItem.equals(getResources().getString(R.string.settings))) {
                if (UserSettings.isHondaModeEnabled()) {
                    ActivityStarter.startMiniPlayerActivity(NearByActivity.this, HondaSettingsFragment.class.getSimpleName());
                } else {
                    StationPlayerController.pauseOrStopStationPlayer();
                    ActivityStarter.startSettingsActivity(NearByActivity.this);
                }
            } else if (selItem.equals(getResources().getString(R.string.nearby_places))) {
                if (UserSettings.isHondaModeEnabled()) {
                    ActivityStarter.startMiniPlayerActivity(NearByActivity.this, HondaSettingsFragment.class.getSimpleName());
                } else {
                    StationPlayerController.pauseOrStopStationPlayer();
                    ActivityStarter.startNearby(NearByActivity.this);
                }
            } else if (selItem.equals(getResources().getString(R.string.favourites))) {
                StationPlayerController.pauseOrStopStationPlayer();
                // Favourites passes startPresets an intent for this activity with isLaunch set to
                // false.
                Intent in = new Intent(NearByActivity.this, NearByActivity.class);
                in.putExtra("com.tallatix.android.app.isLaunch", false);
                ActivityStarter.startPresets(NearByActivity.this, in);
            } else if (selItem.equals(getResources().getString(R.string.logout))) {
                if (UserSettings.isGuestModeEnabled()) {
                    Alerts.showGuestLogOutAlertDialog(NearByActivity.this);
                } else {
                    Alerts.showLogOutAlertDialog(NearByActivity.this);
                }
            }
            // An unmatched title only closes the drawer, and the settings-menu flag set above
            // stays true.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * True when SupportedLocaleObject finds a match for the device's default locale.
     */
    private boolean isLocaleSupported() {
        Locale defaultLocale = Locale.getDefault();
        return SupportedLocaleObject.getSupportedMatchedLocale(defaultLocale) != null;
    }

}
