/*
 * Main screen activity: it hosts the favourites station grid fragment, the toolbar, the navigation
 * drawer and the player views, and keeps them in step with the current station, its content and
 * the playback state. It subscribes to the station, content, player-state and vehicle notifiers in
 * onResume and unsubscribes in onPause. The session-created listener lives from onCreate to
 * onDestroy. On resume it decides whether to auto-resume the station stored in the database, using
 * the static onePass flag and Api.Instance.isAutoResumeSuccess. When a session exists, it fetches
 * a server alert as JSON in a background task and shows it as a managed dialog, with show and skip
 * counts kept in shared preferences. Drawer availability follows network, session, GPS and
 * vehicle-motion state, and an optional automation mode cycles playback through stored stations on
 * a handler timer.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.CustomViewPager;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.GuestSoundPlayer;
import com.tallatix.android.app.util.SessionAlertMessage;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.app.view.ViewFullPlayerControls;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.fragment.HondaSettingsFragment;
import com.tallatix.android.fragment.StationGridFragment;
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
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAction;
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

/**
 * Listener registration is split by lifetime: the station, content and player-state notifiers,
 * plus the vehicle notifiers in the matching modes, are added in onResume and removed in onPause.
 * The session-created listener is added in onCreate and removed in onDestroy. The guest-mode
 * session listener is added in onResume and removed either in onPause or by its own callback.
 */
public class MainActivity extends AhaBaseToolBarActivity implements
										CurrentContent.OnContentChangedListener, CurrentStation.OnStationChangedListener,
										PlayerStateChangeNotifier.OnPlayerStateChangeListener, IConstants, AhaConstants,
										DriverDistractionNotifier.OnDriverDistractionStateChangeListener, IOnSessionCreatedListener,
										IOnGuestModeSessionCreatedListener, DriverDistractionNotifier.OnVehicleStartStopStateChangeListener{

	private static final String TAG = MainActivity.class.getSimpleName();
	private int mCurrentState;
	private int mPreviousState;
	private Handler mHandler = null;
	private AudioManager mAudioManager;
	/**
	 * Static so it outlives a single activity instance and can be handed to BPService. onDestroy
	 * unregisters it and sets it back to null, so the next onCreate builds and registers a fresh
	 * client.
	 */
	public static RemoteControlClientCompat mRemoteControlClientCompat = null;
	private HttpBitmapProcessor mBitmapFetcher = null;
	private static final boolean DEBUG = false;
	private ImageFetcher mGridImageFetcher;
	private TextView mToolBarTextView,mNextPageTitle;
	private CustomViewPager mStationPager;
	private PagerAdapter mPagerAdapter;
	private ViewFullPlayerControls mPlayerView;
	private NearByPresetPlayerView mPresetPlayerView;
	private AhaApplication mApplication;
	private URLConnection mUrlConnection;
	/**
	 * Shared-preferences file for session alerts. It holds one key per message id, storing how
	 * many times that alert counts as shown, and one key per message id plus
	 * SPREF_numberOfTimesSkipped, storing how many fetches in a row it was skipped.
	 */
	private final static String MESSAGES = "aha_messages";
	private static final String SPREF_numberOfTimesSkipped = "_numberOfTimesSkipped";
	private static final String DEFAULT_INITIAL_VIEW_URL = "http://alerts.example/notify/alert.json";
	/**
	 * Set in onSessionCreated to whatever SessionImpl.getInstance() returns at that moment; the
	 * alert URL lookup there reads its settings.
	 */
	private static SessionImpl currentSessionImpl;
	private static SessionImpl prvsSessionImpl;
	/**
	 * Dialog id passed to removeDialog and showDialog. onCreateDialog ignores the id and always
	 * builds from sessionAlertMessage, so this id only keys the managed-dialog cache.
	 */
	private final int SESSION_ALERT_DIALOG = 12345;
	private Dialog sessionAlertDialog;
	private SessionAlertMessage sessionAlertMessage;
	/**
	 * Action strings that an alert's button actions are compared against in the two listener
	 * factories below.
	 */
	private static final String ALERT_DIALOG_ACTION_QUIT = "action/quit";
	private static final String ALERT_DIALOG_ACTION_DISMISS_FOREVER = "action/dismiss_forever";
	private static final String ALERT_DIALOG_ACTION_DISMISS = "action/dismiss";
	/**
	 * This store URI is both an action key matched in the listener factories and the URI that
	 * doActionPlayStore opens.
	 */
	private static final String ALERT_DIALOG_ACTION_GOOGLE_PLAY = "market://details?id=com.tallatix.android.app";
	ComponentName mMediaButtonReceiverComponent;
	TelephonyManager mTelephonyManager;
	private CustomPhoneStateListener mPhoneStateListener;
	/**
	 * Set only by the quit alert action just before finish(). onDestroy reads it to terminate the
	 * whole process.
	 */
	private boolean mIsExit = false;
	private boolean vehicleMoving  = true;
	private boolean vehicleStopped  = true;

	/**
	 * Public and static, so it survives activity re-creation. The DB auto-resume block in onResume
	 * runs only while this is true. It is cleared after a successful auto-resume has produced a
	 * playback state, or when auto-resume is refused.
	 */
	public static boolean onePass = true;
	private ImageButton editPresetButton;
	public ImageButton mEditButton;
	/**
	 * Despite the name, this holds an absolute wall-clock deadline in milliseconds, set in
	 * onResume when automation is on.
	 */
	private long STOP_AFTER_HOURS_IN_MILLI;
	Toolbar mToolbar;
	private StationGridFragment favouritesFragment = null;
	private FragmentManager fragmentManager = null;
	private int mUserAge = -1;
	private Menu mainActivityMenu;
	private Bitmap mContentBitMap = null;
	/**
	 * Position in AppGlobals.mStnRowIds of the next station the automation runnable will play.
	 */
	int mindex = 0;

	public ImageFetcher getGridImageFetcher(){
		return mGridImageFetcher;
	}

	/**
	 * Clears the toolbar's own title so that only the custom title text view, set to the
	 * favourites label, is visible.
	 */
	private void initCustomActionBarViewsPort() {
		mToolbar.setTitle("");
		mToolBarTextView.setText(R.string.favourites);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Starts the disk cache for this processor asynchronously, so it may not be ready when
		// onCreate returns.
		mBitmapFetcher = new HttpBitmapProcessor(this);
		mBitmapFetcher.initDiskCacheAsync();
		mApplication = (AhaApplication)getApplication();
		if(AppGlobals.isAutomateEnabled){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		getIntent().getBooleanExtra("com.tallatix.android.app.isLaunch",false);
		// The data-usage warning is offered only when isHondaModeEnabled() is false, and
		// showNetworkWarningDialog itself shows it at most once per install.
		if(!UserSettings.isHondaModeEnabled()) showNetworkWarningDialog();
		mIsExit = false;
		setContentView(R.layout.activity_main);
		// setAhaToolbar finds its views inside activity_main, so it must run after setContentView.
		setAhaToolbar();
		// The only handler the automation chain posts to; onDestroy clears every pending callback
		// on it.
		mHandler = new Handler();
		initializeNavigationDrawer();

		// The application context must implement IImageCacheManager or this cast throws. The grid
		// fetcher shares that application-wide cache.
		final ImageCache imageCache = ((IImageCacheManager)this.getApplicationContext()).getImageCache();
		mUrlConnection = new URLConnection();
		mGridImageFetcher = new ImageFetcher(this);
		mGridImageFetcher.setImageCache(imageCache);
		mGridImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

		// Outside Honda mode the preset player view is looked up; in Honda mode mPresetPlayerView
		// stays null, so onStateChanged and updateContentViews fall back to mPlayerView.
		if(!UserSettings.isHondaModeEnabled())
			mPresetPlayerView = (NearByPresetPlayerView)findViewById(R.id.presetplayerView);

		mPlayerView = (ViewFullPlayerControls)findViewById(R.id.playerView);
		if(UserSettings.isHondaModeEnabled()){
			if(mPlayerView != null )
				mPlayerView.setVisibility(View.VISIBLE);
		}

		// The grid fragment goes into the favourites_fragment container under a fixed tag;
		// applyIntent and onNetworkDisconnected replace it again with the same instance.
		favouritesFragment = StationGridFragment.init(getResources().getString(R.string.presets));
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null && favouritesFragment != null) {
			showFragment(fragmentManager, favouritesFragment, "FAVOURITES_FRAGMENT_TAG");
		}

		// The media-button receiver component is registered with the audio manager before the
		// remote control client, whose PendingIntent targets that same component.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
		// The remote control client is static and shared with BPService. It is created and
		// registered whenever none is registered. An explicit mutability flag on the PendingIntent is
		// required from Android 12 onward.
		if (mRemoteControlClientCompat == null) {
			Intent t = new Intent(Intent.ACTION_MEDIA_BUTTON);
			t.setComponent(mMediaButtonReceiverComponent);
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, t, PendingIntent.FLAG_IMMUTABLE
					| PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteControlClientCompat =  new RemoteControlClientCompat(mediaPendingIntent);
			RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
			BPService.getInstance().setRemoteControlClientCompact(mRemoteControlClientCompat);
		}

		// Honda GSI ActionBar
		if (UserSettings.isHondaModeEnabled()) {
			initCustomActionBarViews();
		}else {
			initCustomActionBarViewsPort();
		}
		// Applies the launch intent in the same way onNewIntent applies later intents.
		applyIntent(getIntent());

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new CustomPhoneStateListener(this);
		// Only data-connection state changes are observed; onDestroy switches the listener to
		// LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		AhaServiceSingleton.getInstance().addOnSessionCreatedListener(this);

		// The alert is fetched here only if a session already exists when the activity is created;
		// otherwise onSessionCreated starts the fetch. Both paths skip it while
		// ProtocolTransactionManager.isSessionRefresh is true. Unlike onSessionCreated, this path
		// starts no task when the settings give no URL.
		if ((SessionImpl.getInstance() != null) && SessionImpl.getInstance().getSessionId() != null){
			if (!ProtocolTransactionManager.isSessionRefresh){
				String initialViewUrl = null;
				if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null){
					initialViewUrl = SessionImpl.getInstance().getSettings().getInitialViewURL();
				}
				ALog.d(TAG, "OnCreate() onSessionCreated initialViewUrl: "+initialViewUrl);
				if (initialViewUrl != null){
					startRetrieveAlertMessageTask(initialViewUrl);
				}
			}
		}else{
			ALog.d(TAG, "OnCreate() onSessionCreated Still not Happened");
		}
		// The age check needs a birth year from the session settings. If those are not loaded yet,
		// nothing is shown, and this check is not repeated later by this activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && SessionImpl.getInstance().getSettings().getBirthYear() != null) {
					String birthYear = SessionImpl.getInstance().getSettings().getBirthYear();
					if (birthYear != null && !birthYear.equals("")) {
						mUserAge = Integer.valueOf(birthYear);
					}
					// The warning is shown only for a parsed year that Util.yearBornLimit rejects,
					// and never in guest mode.
					if (mUserAge != -1 && !(Util.yearBornLimit(mUserAge)) && !UserSettings.isGuestModeEnabled()) {
						showAgeLimitWarningDialog();
					}
				} else {
					ALog.d(TAG, "OnCreate() onSessionCreated Still not Happened");
				}


			}


		});
	}

	/**
	 * Replaces whatever fragment is in the favourites container. FragmentTransaction.commit
	 * schedules the change rather than running it immediately.
	 */
	private void showFragment(FragmentManager fragmentManager, Fragment fragment,
							  String TAG) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.favourites_fragment, fragment, TAG);
		ft.commit();
	}

	/**
	 * A null or empty URL falls back to DEFAULT_INITIAL_VIEW_URL. For example, onSessionCreated
	 * passes null when the session has no settings, and that default URL is fetched instead.
	 */
	public void startRetrieveAlertMessageTask(String initialViewUrl){
		if (initialViewUrl == null || initialViewUrl.length() == 0)
		{
			initialViewUrl = DEFAULT_INITIAL_VIEW_URL;
		}
		new RetrieveAlertMessageTask(MainActivity.this).execute(initialViewUrl);

	}


	@Override
	public void onNetworkDisconnected() {
		super.onNetworkDisconnected();

		if(UserSettings.isOfflineModeEnabled()){
			if (mDrawerLayout.isDrawerOpen(mDrawerList)){
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			ALog.i(TAG, "onNetworkDisconnected - Network Disconnected");
			if (fragmentManager == null){
				fragmentManager = getSupportFragmentManager();
			}
			if (favouritesFragment == null) {
				favouritesFragment = StationGridFragment.init(getResources().getString(R.string.presets));
			}
			if (fragmentManager != null && favouritesFragment != null) {
				showFragment(fragmentManager, favouritesFragment, "FAVOURITES_FRAGMENT_TAG");
			}
		}

	}

	@Override
	public void onNetworkConnected() {
		super.onNetworkConnected();
		if(UserSettings.isOfflineModeEnabled()){
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			ALog.i(TAG, "onNetworkConnected - Network connected");
		}
	}

	// Called when the running_reg signal is received.
	@Override
	public void onVehicleStartStopUpdate(DriverDistractionNotifier.DriverDistractionMessage driverDistractionMessage) {
		// runningReg values other than 0 and 1 leave the drawer as it is.
		if (UserSettings.isHondaGlobalModeEnabled() && driverDistractionMessage != null) {
			int runningReg = driverDistractionMessage.getRunningReg();
			// If running_reg == 0 (stopped) then enable Drawer, else close and disable Drawer.
			if(runningReg == 0) {
				ALog.i(TAG, "onVehicleStartStopUpdate - Vehicle is Stopped, Drawer Enabled");
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
			else if (runningReg == 1){
				ALog.i(TAG, "onVehicleStartStopUpdate - Vehicle is Running, Drawer Disabled");
				if (mDrawerLayout.isDrawerOpen(mDrawerList)){
					mDrawerLayout.closeDrawer(mDrawerList);
				}
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			}

		}
	}


	/**
	 * Counts the listed button titles plus one for the cancel button, unless the cancel title
	 * equals the empty string. For example, two titles and cancel "Later" give 3, which
	 * onCreateDialog shows as a list; two titles and cancel "" give 2.
	 */
	private int getNumButtonsForSessionAlert(){
		return sessionAlertMessage.getButtonTitles().size()+(("".equals(sessionAlertMessage.getCancelTitle()))?0:1);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		if (sessionAlertMessage != null
				&& (sessionAlertMessage.getAlertType() == 0))  {
			int numButs = getNumButtonsForSessionAlert();
			// In the list form the message text is not shown; only the title and the button titles
			// appear as items.
			if (numButs > 2)
			{
				CharSequence[] items = new CharSequence[sessionAlertMessage.getButtonTitles().size()];
				// Create the dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(sessionAlertMessage.getTitle());
				builder.setIcon(null);
				builder.setCancelable(false);
				List<String> buttTitles = sessionAlertMessage.getButtonTitles();
				for(int i=0; i<buttTitles.size(); i++)
				{
					items[i] = buttTitles.get(i);
				}

				// A tapped item is mapped to the action at the same index in getButtonActions,
				// then run through the View-based listener with a null view. This relies on the
				// actions list being at least as long as the titles list.
				builder.setItems(items,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						getSessionAlertOnClickListener(sessionAlertMessage.getButtonActions().get(which)).onClick(null);

					}
				});
				sessionAlertDialog = builder.create();
				return sessionAlertDialog;
			}
			else if (numButs > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(sessionAlertMessage.getTitle());
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(sessionAlertMessage.getMessage());
				builder.setCancelable(false);

				// When both the cancel title and the cancel action are non-empty, the cancel
				// action becomes the positive button and only the first extra button, if valid,
				// becomes the negative one.
				String cancelButTitle = sessionAlertMessage.getCancelTitle();
				String cancelButAction = sessionAlertMessage.getCancelAction();
				if (cancelButTitle != null && cancelButTitle.length() > 0 &&
						(cancelButAction != null && cancelButAction.length()	> 0))
				{
					builder.setPositiveButton(cancelButTitle,	getSessionAlertOnClickListenerForAlerts(cancelButAction));
					if (sessionAlertMessage.getButtonTitles().size() > 0)
					{
						String buttTitle = sessionAlertMessage.getButtonTitles().get(0);
						String buttAction = sessionAlertMessage.getButtonActions().get(0);
						if (buttTitle != null && buttTitle.length() > 0 &&
								(buttAction != null && buttAction.length() > 0))
						{
							builder.setNegativeButton(buttTitle, getSessionAlertOnClickListenerForAlerts(buttAction));
						}
					}
				}
				else
				{
					// Without a usable cancel button, titles and actions are paired by index and
					// both lists must be the same size. Index 0 becomes the negative button and
					// later valid entries set the positive button; AlertDialog.Builder keeps only
					// the last positive button that was set.
					if (sessionAlertMessage.getButtonTitles().size() > 0 &&
							sessionAlertMessage.getButtonTitles().size() == sessionAlertMessage.getButtonActions().size())
					{
						for (int i = 0; i < sessionAlertMessage.getButtonTitles().size(); ++i)
						{
							String buttTitle = sessionAlertMessage.getButtonTitles().get(i);
							String buttAction = sessionAlertMessage.getButtonActions().get(i);
							if (buttTitle != null && buttTitle.length() > 0 && (buttAction != null	&& buttAction.length() > 0))
							{
								if (i == 0)
									builder.setNegativeButton(buttTitle, getSessionAlertOnClickListenerForAlerts(buttAction));
								else
									builder.setPositiveButton(buttTitle, getSessionAlertOnClickListenerForAlerts(buttAction));
							}
						}
					}
				}
				sessionAlertDialog = builder.create();
				return sessionAlertDialog;
			}
		} else if (sessionAlertMessage != null
				&& (sessionAlertMessage.getAlertType() == 1))  {
			// Type 1 uses the list form whatever the number of buttons, so a message with no
			// button titles yields a list dialog with no items.
			CharSequence[] items = new CharSequence[sessionAlertMessage.getButtonTitles().size()];
			// Create the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sessionAlertMessage.getTitle());
			builder.setIcon(null);
			builder.setCancelable(false);
			List<String> buttTitles = sessionAlertMessage.getButtonTitles();
			for(int i=0; i<buttTitles.size(); i++)
			{
				items[i] = buttTitles.get(i);
			}

			builder.setItems(items,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					getSessionAlertOnClickListener(sessionAlertMessage.getButtonActions().get(which)).onClick(null);

				}
			});
			sessionAlertDialog = builder.create();
			return sessionAlertDialog;
		}

		// Reached when there is no message, the type is neither 0 nor 1, or a type 0 alert has
		// zero buttons.
		return null;
	}

	private View.OnClickListener getSessionAlertOnClickListener(String action)
	{
		if (action == null || action.length() == 0)
			return getDefaultOnClickListener();

		if (action.toLowerCase().startsWith("http://"))
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					doWebAction(action);
				}

			};
		}

		else if (action.equalsIgnoreCase(ALERT_DIALOG_ACTION_DISMISS))
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					doActionDismiss();
				}
			};
		}

		else if (action.equalsIgnoreCase(ALERT_DIALOG_ACTION_DISMISS_FOREVER))
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					doActionDismissForever();
				}
			};
		}

		else if (action.equalsIgnoreCase(ALERT_DIALOG_ACTION_QUIT))
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					cancelSessionAlertDialog();
					mIsExit = true;
					finish();
				}
			};
		}
		else if (action.equalsIgnoreCase(ALERT_DIALOG_ACTION_GOOGLE_PLAY))
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					doActionPlayStore();
				}

			};
		}

		return getDefaultOnClickListener();
	}

	/**
	 * For actions flagged as once-only, the shown count is set beyond the limit before the web
	 * view opens, so the alert will not be offered again.
	 */
	private void doWebAction(String action)
	{
		if (sessionAlertMessage != null && sessionAlertMessage.isActionOnce())
		{
			incrementTimeShownToShowCountPlusOne();
		}
		ActivityStarter.startWebViewActivity(this, action);
	}

	/**
	 * Adds one to the stored shown count for the current message. For example, a stored 1 becomes
	 * 2, and with showCount 3 the alert is still offered on the next fetch.
	 */
	private void incrementTimeShown()
	{
		String messageId =  String.valueOf(sessionAlertMessage.getMessageId());
		SharedPreferences sp = getSharedPreferences(MESSAGES, 0);
		int currentCount = sp.getInt(messageId, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(messageId, currentCount + 1);
		ed.commit();
	}

	/**
	 * Stores showCount + 1 rather than adding to the current value. For example, showCount 3
	 * stores 4, and because onPostExecute requires showCount > stored count, the alert is not
	 * offered again. A showCount of 0 means unlimited, so nothing is written.
	 */
	private void incrementTimeShownToShowCountPlusOne()
	{
		if (sessionAlertMessage.getShowCount() == 0)
			return;
		String messageId =  String.valueOf(sessionAlertMessage.getMessageId());
		SharedPreferences sp = getSharedPreferences(MESSAGES, 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(messageId, sessionAlertMessage.getShowCount()+1);
		ed.commit();
	}

	/**
	 * Closes the alert and counts one showing. A showCount of 0 means the alert repeats without
	 * limit, so no count is kept.
	 */
	private void doActionDismiss()
	{
		cancelSessionAlertDialog();
		if (sessionAlertMessage.getShowCount() == 0)
			return ;
		incrementTimeShown();
	}

	/**
	 * Closes the alert and marks it used up through incrementTimeShownToShowCountPlusOne, unless
	 * its showCount is 0, which keeps it showing on every fetch.
	 */
	private void doActionDismissForever()
	{
		cancelSessionAlertDialog();
		if (sessionAlertMessage != null && sessionAlertMessage.getShowCount() == 0)
			return;
		incrementTimeShownToShowCountPlusOne();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK launches the store page as its own task. Once-only alerts are first
	 * marked as used up.
	 */
	private void doActionPlayStore()
	{
		if (sessionAlertMessage != null && sessionAlertMessage.isActionOnce())
		{
			incrementTimeShownToShowCountPlusOne();
		}
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALERT_DIALOG_ACTION_GOOGLE_PLAY));
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(viewIntent);
	}

	private void cancelSessionAlertDialog()
	{
		if (sessionAlertDialog != null)
		{
			sessionAlertDialog.cancel();
		}
	}

	private View.OnClickListener getDefaultOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				cancelSessionAlertDialog();
			}
		};
	}

	private DialogInterface.OnClickListener getSessionAlertOnClickListenerForAlerts(String action)
	{
		if (action == null || action.length() == 0)
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					};

		if (action.toLowerCase().startsWith("http://"))
		{
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							doWebAction(action);
						}
					};
		}

		else if (action.equals(ALERT_DIALOG_ACTION_DISMISS))
		{
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							doActionDismiss();
						}
					};
		}

		else if (action.equals(ALERT_DIALOG_ACTION_DISMISS_FOREVER))
		{
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							doActionDismissForever();
						}
					};
		}

		else if (action.equals(ALERT_DIALOG_ACTION_QUIT))
		{
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							cancelSessionAlertDialog();
							mIsExit = true;
							finish();
						}
					};
		}

		else if (action.equalsIgnoreCase(ALERT_DIALOG_ACTION_GOOGLE_PLAY))
		{
			return  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							doActionPlayStore();
						}
					};
		}

		return  new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				};

	}

	/**
	 * Uses the session's own HTTP GET when a session object exists, otherwise a plain
	 * URLConnection request. A null response or JSON that does not parse returns the shared
	 * NO_MESSAGE instance, which onPostExecute detects by identity.
	 */
	private SessionAlertMessage getSessionAlert(String initialViewUrl){
		String sessionAlertJsonStr =null;
		if(SessionImpl.getInstance() != null){
			sessionAlertJsonStr = SessionImpl.getInstance().requestHttpGet(initialViewUrl);
		}else{
			sessionAlertJsonStr = mUrlConnection.requestGenericHttpRequest(initialViewUrl);
		}
		if (sessionAlertJsonStr == null)
		{
			return SessionAlertMessage.NO_MESSAGE;
		}
		try
		{
			JSONObject jsonObject = new JSONObject(sessionAlertJsonStr);
			return new SessionAlertMessage(jsonObject);
		}
		catch(JSONException e)
		{
			ALog.e("DashboardActivity", e.getLocalizedMessage());
			return SessionAlertMessage.NO_MESSAGE;
		}
	}

	/**
	 * true calls System.exit(0) and false kills the current process by pid; both end every
	 * component running in this process, not just this activity.
	 */
	public void ExitApplication(boolean isKillApp)
	{
		log("ExitApp: " + isKillApp);
		if (isKillApp)
		{
			System.exit(0);
		}
		else
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows the edit button only if it is currently INVISIBLE. INVISIBLE keeps its layout space,
	 * so toggling it does not shift the toolbar title.
	 */
	public void enableEditStationsMenuItem(){
		if(mToolbar == null){
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
		}
		if(editPresetButton != null){
			editPresetButton = (ImageButton) mToolbar.findViewById(R.id.edit_preset_button);
		}
		if(editPresetButton != null && editPresetButton.getVisibility() == View.INVISIBLE)
			editPresetButton.setVisibility(View.VISIBLE);
	}

	public void disableEditStationsMenuItem(){
		if(mToolbar == null){
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
		}
		if(editPresetButton != null){
			editPresetButton = (ImageButton) mToolbar.findViewById(R.id.edit_preset_button);
		}
		if(editPresetButton != null && editPresetButton.getVisibility() == View.VISIBLE)
			editPresetButton.setVisibility(View.INVISIBLE);
	}
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

		 if (UserSettings.isHondaGlobalModeEnabled() && AhaApplication.isVehicleInRunningMode) {
			 mDrawerLayout.isDrawerOpen(mDrawerList);
			 mDrawerLayout.closeDrawer(mDrawerList);
		 }
		 if (UserSettings.isHondaModeEnabled()) {
			 if (!LocationUtils.isGPSEnabled()) {
				 Alerts.showToastAlert(R.string.gps_lockout_message);
			 } else {
				 if (DriverDistractionNotifier.Instance.getLastLocation() != null
						 && DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND) {
					 Alerts.showToastAlert(R.string.speed_lockout_message);
				 }
			 }
		 }

		 if(UserSettings.isHondaGlobalModeEnabled() && AhaApplication.isVehicleInRunningMode){
			 Alerts.showToastAlert(R.string.driver_distraction_message);
		 }

		 if(mDrawerToggle.onOptionsItemSelected(item)){
			 return true;
		 }
		 return super.onOptionsItemSelected(item);
	 }


	/**
	 * The displayed flag is saved as soon as the dialog is shown, not when OK is tapped, so the
	 * warning appears once even if the app closes while it is still on screen.
	 */
	public void showNetworkWarningDialog(){
		if(!UserSettings.isNetworkWarningDialogDisplayed()){
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.data_usage_warning))
					.setMessage(getString(R.string.data_usage_warning_description))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setCancelable(false).create().show();

			UserSettings.saveNetworkWarningDialogDisplayed(true);
		}
	}

	/**
	 * Stores the page index and then shows the action bar's custom view stretched to full width
	 * and height. It needs a custom view to be set already, or getCustomView() returns null.
	 */
	private void updateTopViewPort(int pageScroll) {

		UserSettings.setStationPageTransitionIndex(pageScroll);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().getCustomView().setLayoutParams(lp);
		getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
	}

	/**
	 * Only the exact offsets -1 and 1 change the page: -1 moves the pager to item 2 and 1 moves it
	 * to item 0, both with smooth scrolling; any other offset does nothing.
	 */
	private void updateView(float pageOffset2) {

		if (pageOffset2 == -1) {
			mStationPager.setCurrentItem(2, true);
		} else if (pageOffset2 == 1) {
			mStationPager.setCurrentItem(0, true);
		}

	}

	@Override
	public void onBackPressed() {
		if(mDrawerLayout.isDrawerOpen(mDrawerList)){
			mDrawerLayout.closeDrawer(mDrawerList);
		}else {
			if (UserSettings.isHondaGlobalModeEnabled()){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				finish();
			}else{
				super.onBackPressed();
			}

		}
	}

	@Override
	protected void onResume() {

		boolean isLoggedOut = false;
		if ((AhaServiceSingleton.getImplInstance() != null)
				&& (AhaServiceSingleton.getImplInstance().getServiceState() == AhaService.SERVICE_STATE_LOGGED_OUT)) {
			isLoggedOut = true;
		}

		UserSettings.getStationPageTransitionIndex();
		// Menu index 2 is recorded here only when the service is not logged out.
		if (!isLoggedOut)
			UserSettings.setUserSelectedMenuIndex(2);

		AhaServiceSingleton.getInstance().addOnGuestModeSessionCreatedListener(this);
		// An unsupported device locale with no user override hands off to OnAppLaunchActivity and
		// finishes, although the rest of onResume still runs in this pass.
		if(!UserSettings.isLocaleOverridden() &&
				!isLocaleSupported()){
			Intent i = new Intent(this, OnAppLaunchActivity.class);
			startActivity(i);
			finish();
		}
		// A pending refresh is cleared first, then the session is refreshed through the delegate
		// and the saved refresh flag reset, so that it runs once per request.
		if (AppGlobals.Instance.isRefreshRequired()){

			AppGlobals.Instance.setIsRefreshRequired(false);
			mActivityDelegate.refreshSession(false);
			UserSettings.saveSessionRefresh(false);
		}
		super.onResume();
		// An open drawer is closed and locked when GPS is off or driver distraction is active; the
		// toast appears only in the distraction case with GPS on.
		if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(mDrawerList) &&
				(!LocationUtils.isGPSEnabled() || ActivityStarter.isDriverDistractionActive())) {
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			mDrawerToggle.syncState();
			if(LocationUtils.isGPSEnabled() && ActivityStarter.isDriverDistractionActive())
				Alerts.showToastAlert(R.string.driver_distraction_message);
		}
		UserSettings.setUserSelectedMenuIndex(2);
		initializeNavigationDrawer();
		initCustomActionBarViewsPort();

		try {
			// Looks up the platform's own action bar title view by resource name. If it is not
			// found, the null view throws inside the try block and only a log line results.
			int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			TextView actionBarTitle = (TextView) getWindow().findViewById(id);
			int translatePixels=AppGlobals.Instance.convertDpToPixel(10);
			actionBarTitle.setPadding(translatePixels, 0, 0, 0);
			actionBarTitle.setTypeface(FontUtil.getOpenSansRegular(this.getAssets()),Typeface.BOLD);
		} catch (Exception e) {
			Log.e(TAG, "Failed to obtain action bar title reference");
		}

         // The current station's explicit flag decides below whether playback may continue.
         boolean isExplicit = false;
		if(CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().getStationDescription() != null)
		{
			 if(CurrentStation.Instance.getStation().isDiscoveryStation()){
				 refreshSession();
			 }
			 isExplicit = CurrentStation.Instance.getStation().getStationDescription().getExplicit();

		}else{
			 log("Station or StationDescription is NULL");
		 }
		log("Station is Explicit - "+isExplicit);
		// The session's own setting wins when session settings exist; otherwise the local
		// UserSettings value is used. An explicit station with explicit play disallowed is stopped
		// and cleared from the player.
		if(((SessionImpl.getInstance() != null  && SessionImpl.getInstance().getSettings() != null)
				? !SessionImpl.getInstance().getSettings().isPlayExplicit()
				: !UserSettings.isExplicitContentAllowed()) && isExplicit){
			StationPlayerController.pauseOrStopStationPlayer();
			if(NewStationPlayerImpl.getInstance() != null)
				NewStationPlayerImpl.getInstance().setStation(null, false);
			ALog.d(TAG,"MainActivity- Station is Explicit but user explicit settings turned off, hence Stopping and clearing Player");
		}else if((CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDiscoveryStation()) ){
			ALog.i(TAG, "This is Discovery station");
		}else{
			ALog.d(TAG,"MainActivity- To Resume Player, cause stationExplicit - "+isExplicit +" UserExplicit Settings - "+UserSettings.isExplicitContentAllowed());
			ALog.d(TAG,"MainActivity- To Resume Player, PlayerInitialisedDB - "+Player.isPlayerInitialisedFromDB() +" AutoResume Success - "+Api.Instance.isAutoResumeSuccess);

			// The database auto-resume runs at most once per process while onePass holds. The
			// stored station is rejected when it needs external auth, when it neither pauses nor
			// resumes audio, or when its OPEN action is synchronous. The last two cases also clear
			// onePass and clear a player station that has not auto-resumed.
			if (onePass) {
				StationImpl station = null;
				StationModel dbStation = StationModelDao.Instance.getAutoResumePlaybackStation();
				if (dbStation != null) {
					station = StationUtil.stationImplFrom(dbStation);
					if (station == null) {
						ALog.d(TAG, "MainActivity - OnePass" + " - AutoResume Station is null");
					} else {
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
							SessionImpl.getInstance().getSettings().isPlayExplicit();
						}
						ALog.d(TAG, "MainActivity - OnePass" + " - AutoResume Station is " + station
								+ " isFeatured : " + station.isFeatured() + " isLbs : "
								+ StationClass.LBS.equals(station.getStationClass()));
						ALog.d(TAG, "Api.Instance.isAutoResumeSuccess=" + Api.Instance.isAutoResumeSuccess);

						// A station whose external app state is REQUIRED is dropped from
						// auto-resume without clearing onePass.
						if (station.getExternalAppState() == StationAuthState.REQUIRED) {
							ALog.d(TAG, "MainActivity - OnePass" + " - Do not autoResume as Station is not associated or content is Explicit");
							station = null;
						}

						// Skip auto-resume for stations that neither pause nor resume audio, or that open synchronously.
						if (station != null && ((!station.getAudiopause() && !station.getResume())
								|| station.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.SYNC)) {
							ALog.d(TAG, "MainActivity - OnePass" + " - Do not autoResume as Station is SYNC and having audioPause and resume as false");
							station = null;
							onePass = false;
							// Null out the set station
							if (!Api.Instance.isAutoResumeSuccess && null != NewStationPlayerImpl.getInstance()) {
								NewStationPlayerImpl.getInstance().setStation(null, false);
							}
						}
					}
				}
				// Featured and location-based (LBS) stations are not auto-resumed, and neither is
				// anything once a previous auto-resume has succeeded.
				if (station != null && !station.isFeatured()
						&& !StationClass.LBS.equals(station.getStationClass())
						&& !Api.Instance.isAutoResumeSuccess && onePass) {
					NewStationPlayerImpl.getInstance().setStation(station, true);
					NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
					boolean isFromDBExplicit = false;
					if (CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().getStationDescription() != null) {
						isFromDBExplicit = CurrentStation.Instance.getStation().getStationDescription().getExplicit();
					} else {
						log("From DB Station or StationDescription is NULL");
					}
					log("From DB Station is Explicit - " + isFromDBExplicit);
					// The station is set on the player first, then the now-current station's
					// explicit flag is checked with the local setting only. If it is blocked, the
					// player is stopped and cleared and onePass ends.
					if (!UserSettings.isExplicitContentAllowed() && isFromDBExplicit) {
						onePass = false;
						StationPlayerController.pauseOrStopStationPlayer();
						if (NewStationPlayerImpl.getInstance() != null)
							NewStationPlayerImpl.getInstance().setStation(null, false);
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
			// A logged-out service cancels any pending resume and ends onePass; otherwise
			// StationPlayerController resumes the player.
			if ((AhaServiceSingleton.getImplInstance() != null)) {
				if ((AhaServiceSingleton.getImplInstance().getServiceState() == AhaService.SERVICE_STATE_LOGGED_OUT)) {
					isLoggedOut = true;
				} else {
					isLoggedOut = false;
				}
				ALog.i(TAG, "Logout - ServiceState - " + isLoggedOut);
				if ((isLoggedOut)) {
					ALog.i(TAG, "App is in logout state..Do not resume playback");
					StationPlayerController.sShouldResumePlayback = false;
					Api.Instance.isAutoResumeSuccess = false;
					onePass = false;
				} else {
					ALog.i(TAG, "App is in login state");
		  	 	 	ALog.d(TAG,"MainActivity- Resuming Player Success - "+Api.Instance.isAutoResumeSuccess);
		  	 	 	StationPlayerController.resumeStationPlayer();
		  	 	}
			}

			// In guest mode, clear an auth-required station from the Player and the AutoResume entry
			if (null != CurrentStation.Instance.getStation()) {
				// The "NEW" marker is removed from the station id so that the station manager's
				// copy is looked up, falling back to the current station itself when the lookup
				// returns null.
				String stationId = Util.replace(CurrentStation.Instance.getStation().getStationId(), "NEW", "");
				StationDescriptionImpl stationDescription = new StationDescriptionImpl(stationId);
				StationImpl station = StationManagerImpl.Instance.requestStation(stationDescription);
				if (null == station) {
					station = CurrentStation.Instance.getStation();
				}
				if ((null != station) && (station.getExternalAppState() == StationAuthState.REQUIRED) && (null != station.getExtAppUrl()) && (UserSettings.isGuestModeEnabled())) {
					ALog.i(TAG, "AUTH station is cleared in Player and AutoResume Entry");
					StationPlayerController.pauseOrStopStationPlayer();
					StationModelDao.Instance.clearAutoResumePlaybackStation();
					if(NewStationPlayerImpl.getInstance() != null)
						NewStationPlayerImpl.getInstance().setStation(null, false);
				}
			}
		}
		// Reset here and set to true when a drawer item is chosen, so the player can tell whether
		// this activity was left for a menu screen.
		NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(false);

		 // Each registration here has a matching removal in onPause, so this activity receives
		 // these callbacks only while it is in the foreground.
		 CurrentStation.Instance.add(this);
		 CurrentContent.Instance.add(this);
		 PlayerStateChangeNotifier.Instance.addListener(this);
		 if(UserSettings.isHondaEUModeEnabled()){
			 ALog.i(TAG, "OnResume - onDriverDistractionUpdate Registered");
			 DriverDistractionNotifier.Instance.addListener(this);
		 }
		if(UserSettings.isHondaGlobalModeEnabled()){
			ALog.i(TAG, "OnResume - onVehicleStartStopUpdate Registered");
			// A synthetic message built from the stored running state applies the current drawer
			// rule at once, before any new vehicle signal arrives.
			DriverDistractionNotifier.DriverDistractionMessage msg = new DriverDistractionNotifier.DriverDistractionMessage();
			msg.setRunningReg(AhaApplication.isVehicleInRunningMode?1:0);
			onVehicleStartStopUpdate(msg);
			DriverDistractionNotifier.Instance.addVehicleStartStopListener(this);
		}

		if (UserSettings.isAllStationsAutomateEnabled()){
			// The deadline is now plus the configured hours. For example, 2 hours adds 2 × 60 × 60
			// × 1000 = 7,200,000 ms. Running mRunnable here plays the first station immediately.
			STOP_AFTER_HOURS_IN_MILLI = System.currentTimeMillis() + (UserSettings.getAutomationHours()) * 60L * 60 * 1000;
			AppGlobals.isAutomateEnabled = true;
			mRunnable.run();
		}

		// When the app service reports itself running, the connected-car activity is launched on
		// top of this one.
		if(AppGlobals.Instance.isAhaAppServiceRunning()) {
			ActivityStarter.startConnectedCarActivity(this);
		}
		// Drawer will be disabled if there is no internet in offline mode.
		if(UserSettings.isOfflineModeEnabled() && !NetworkUtils.isNetworkAvailable()) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
			if(mDrawerToggle.isDrawerIndicatorEnabled()) {
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			}

		}else if(!UserSettings.isOfflineModeEnabled() && NetworkUtils.isNetworkAvailable()) {
			if(!mDrawerToggle.isDrawerIndicatorEnabled()) {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}

		// The drawer is usable only when a session object exists and its state is null or anything
		// other than DISCONNECTED. With no session at all, or a disconnected one, it is closed and
		// locked.
		if(SessionImpl.getInstance() != null && ((null == SessionImpl.getInstance()) || (null == SessionImpl.getInstance().getSessionState()) ||
				!SessionImpl.getInstance().getSessionState().equals(SessionState.DISCONNECTED)))
		{
			if(!mDrawerToggle.isDrawerIndicatorEnabled()) {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mDrawerToggle.syncState();
			}
		}else {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			if(mDrawerToggle.isDrawerIndicatorEnabled()) {
				mDrawerToggle.setDrawerIndicatorEnabled(false);
				mDrawerToggle.syncState();
			}
		}

		UserSettings.isGuestModeEnabled();
		// The notification service is started only when it is not already running and a session id
		// exists.
		if (!MediaPlayerService.Instance.isNotifServiceRunning() && ((SessionImpl.getInstance() != null) && (SessionImpl.getInstance().getSessionId() != null))) {
			ALog.e(TAG, "starting notif service from main activity");
			Intent i = new Intent(AhaApplication.getAppContext(), MediaPlayerService.class);
			startService(i);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CurrentStation.Instance.remove(this);
		CurrentContent.Instance.remove(this);
		PlayerStateChangeNotifier.Instance.removeListener(this);
		if(UserSettings.isHondaEUModeEnabled()){
			ALog.i(TAG, "OnPause - onDriverDistractionUpdate UnRegistered");
			DriverDistractionNotifier.Instance.removeListener(this);
		}
		if(UserSettings.isHondaGlobalModeEnabled()){
			ALog.i(TAG, "OnPause - VehicleStartStopListener UnRegistered");
			DriverDistractionNotifier.Instance.removeVehicleStartStopListener(this);
		}

		UserSettings.saveisAllStationsAutomateEnabled(false);

		AhaServiceSingleton.getInstance().removeOnGuestModeSessionCreatedListener(this);
	}

	@Override
	protected void onDestroy() {
		log("onDestroy");
		super.onDestroy();
		// Unregister the listener
		AhaServiceSingleton.getInstance().removeOnSessionCreatedListener(this);
		RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
		// Cleared so that the next onCreate registers a new client with BPService.
		mRemoteControlClientCompat = null;
		if (mTelephonyManager != null && mPhoneStateListener != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mHandler.removeCallbacksAndMessages(null);
		if(mIsExit){
			ExitApplication(true);
		}
	}

	/**
	 * Returns null for a null station; otherwise returns the station manager's entry for the id
	 * with "NEW" removed, which may itself be null.
	 */
	private StationImpl getStationFromCache(StationImpl station) {
		// Look the station up in the Station Manager by its id without "NEW"
		if (null == station) {
			return station;
		}
		String stationId = Util.replace(station.getStationId(),"NEW", "");
		StationDescriptionImpl stationDescription = new StationDescriptionImpl(stationId);
		return StationManagerImpl.Instance.requestStation(stationDescription);
	}


	// Handle player event
	@Override
	public void onStationChanged(StationImpl station) {
		updateStationViews(station);
		if (null != station) {
			ALog.v(TAG, "onStationChanged not null");
		}

		// Handle miniPlayer view
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StationGridFragment gridFragment = favouritesFragment;
				if (gridFragment != null) {
					if (gridFragment.mPaddingMiniplayerVisibility != null) {
						if (CurrentStation.Instance.getStation() == null) {
							updateContentViews(null);
							// Don't show Mini player in case of null station
							gridFragment.mPaddingMiniplayerVisibility
									.setVisibility(View.GONE);
							ALog.d(TAG , "Mini player HIDDEN now.");
						} else {
							// Expose Mini player
							gridFragment.mPaddingMiniplayerVisibility
									.setVisibility(View.VISIBLE);
							ALog.d(TAG , "Mini player visible now.");
						}
					}
				}
			}
		});
	}


	@Override
	public void onContentChanged(final ContentImpl newContent) {
		ALog.d(TAG, "onContentChanged");
		runOnUiThread(new Runnable() {
			public void run() {
				updateContentViews(newContent);
			}
		});

	}
	@Override
	public void onStateChanged(PlaybackState playbackState) {
		ALog.d(TAG, "onStateChanged :: "+playbackState.toString());
		if(!UserSettings.isHondaModeEnabled() && mPresetPlayerView!= null){
			mPresetPlayerView.updatePlayerStateViews(playbackState);
		}else{
			mPlayerView.updatePlayerStateViews(playbackState);
		}

		BPService.getInstance().NotifyMetaDataToMusicPlayer(playbackState);
		ALog.v(TAG,"MainActivity" + " state=" + playbackState.toString()
				+ " :isAutoResumeSuccess=" + Api.Instance.isAutoResumeSuccess + " OnePass::" + onePass);
		// The first playback state after a successful auto-resume ends the one-time resume phase,
		// so later onResume calls skip the database auto-resume.
		if (Api.Instance != null && Api.Instance.isAutoResumeSuccess && onePass) {
			Api.Instance.isAutoResumeSuccess = false;
			onePass = false;
		}
	}

	/**
	 * To update view port mode Player views
	 */
	private void updateStationViews(StationImpl station) {
		if(station == null)
			return;
		if(UserSettings.isHondaModeEnabled() ){
		if(mPlayerView != null)
			mPlayerView.updateStationViews(station);
		}
	}

	/**
	 * To update view port mode Player views
	 */
	private void updateContentViews(ContentImpl content) {
		if(!UserSettings.isHondaModeEnabled() && mPresetPlayerView!= null){
			mPresetPlayerView.updateContentViews(content);
		}else{
			mPlayerView.updateContentViews(content);
		}

		// handle miniPlayer view
		StationGridFragment gridFragment = favouritesFragment;
		if (gridFragment != null) {
			if (gridFragment.mPaddingMiniplayerVisibility != null) {
				if (CurrentStation.Instance.getStation() == null) {
					// Don't show Mini player in case of null station
					gridFragment.mPaddingMiniplayerVisibility
							.setVisibility(View.GONE);
					ALog.d(TAG, "Mini player HIDDEN now.");
				} else {
					// Expose Mini player
					gridFragment.mPaddingMiniplayerVisibility
							.setVisibility(View.VISIBLE);
					ALog.d(TAG, "Mini player visible now.");
				}
			}
		}

	}
	/**
	 * Maps a list title to a tab index: the presets title gives 0, the nearby title gives 1, and
	 * anything else, including null, gives -1.
	 */
	private int tabPositionOfTitle(String title) {
		String titleFeatured = getString(R.string.featured);
		String titlePreset = getString(R.string.presets);
		String titleNearBy = getString(R.string.nearBy);
		if (titlePreset.equals(title)) return 0;
		if (titleNearBy.equals(title)) return 1;
		return -1;
	}
	/**
	 * The requested list type is resolved to a tab position, but in every case the favourites grid
	 * is shown again, creating the manager or fragment if needed.
	 */
	private void applyIntent(Intent intent) {
		if (intent != null) {
			String listTitle = intent
					.getStringExtra("com.tallatix.android.app.stationListType");
			int tabPosition = tabPositionOfTitle(listTitle);

			if (fragmentManager == null){
				fragmentManager = getSupportFragmentManager();
			}
			if (favouritesFragment == null) {
				favouritesFragment = StationGridFragment.init(getResources().getString(R.string.presets));
			}
			if (fragmentManager != null && favouritesFragment != null) {
				showFragment(fragmentManager, favouritesFragment, "FAVOURITES_FRAGMENT_TAG");
			}
		}
	}

	@Override
	public void onDriverDistractionUpdate(final DriverDistractionNotifier.DriverDistractionMessage driverDistractionMessage) {
		if(driverDistractionMessage != null) {
			ALog.i(TAG,"onDriverDistractionUpdate - Location - "+driverDistractionMessage.getLocation()
					+" RunningReg - "+driverDistractionMessage.getRunningReg());
			ALog.d(TAG, driverDistractionMessage.toString());
			if(UserSettings.isHondaEUModeEnabled()) {
				// && binds tighter than ||, so GPS being off locks the drawer even when the
				// message has no location.
				if (driverDistractionMessage.getLocation() != null && driverDistractionMessage.getLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND
						|| !LocationUtils.isGPSEnabled()) {
					mDrawerLayout.closeDrawer(mDrawerList);
					mDrawerToggle.setDrawerIndicatorEnabled(false);
				} else {
					mDrawerToggle.setDrawerIndicatorEnabled(true);
				}
			}
		}
	}

	/**
	 * Supported when SupportedLocaleObject finds any match for the device's default locale.
	 */
	private boolean isLocaleSupported() {
		Locale deviceLocale = Locale.getDefault();

		SupportedLocaleObject obj = SupportedLocaleObject.getSupportedMatchedLocale(deviceLocale);
		return (obj != null );
	}

	// Plays the stored stations one after another, wrapping around at the end of the list
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// An empty station list does nothing and schedules nothing, so the automation chain
			// stops.
			if (AppGlobals.mStnRowIds.size() == 0) {
				return;
			}
			// Wrap-around example with three stations: mindex runs 0, 1, 2; at 3 it equals the
			// size, so it resets to 0 and the first station plays again.
			if(mindex < AppGlobals.mStnRowIds.size()){
				PlayStation(AppGlobals.mStnRowIds.get(mindex));
				PlayNextAfterBufferTime();
			}
			else if(mindex == AppGlobals.mStnRowIds.size()){
				mindex=0;
				PlayStation(AppGlobals.mStnRowIds.get(mindex));
				PlayNextAfterBufferTime();
			}
		}
	};

	/**
	 * Loads and plays the station row in an async task when the network is available; otherwise it
	 * only shows the network-lost snackbar. The timer still advances either way.
	 */
	private void PlayStation(long stnRowId) {
		if(NetworkUtils.isNetworkAvailable()){
			new LoadStationAsyncTask(this, stnRowId).execute(new Void[0]);
		}else{
			Alerts.showNetworkLostSnackBar(this);
		}
	}

	/**
	 * Playback is stopped before the shout countdown screen opens.
	 */
	public void onClickShoutButton(View v){
		StationPlayerController.pauseOrStopStationPlayer();
		ActivityStarter.startShoutCountDownActivity(MainActivity.this);
	}
	/**
	 * Before the deadline, the next station is scheduled 30 seconds later and the index advanced.
	 * After it, only a pause request is scheduled 30 seconds later and the chain ends.
	 */
	private void PlayNextAfterBufferTime() {

		if (System.currentTimeMillis() < STOP_AFTER_HOURS_IN_MILLI) {
			mHandler.postDelayed(mRunnable, 1000 * 30L);
			mindex = mindex + 1;
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
				}
			}, 1000 * 30L);
		}
	}

	@Override
	public void onSessionCreated() {
		runOnUiThread(new Runnable() {
			public void run() {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				mDrawerToggle.syncState();
			}});

		if (favouritesFragment != null) {
			favouritesFragment.fillSpinnerSortItemsOnSessionSuccess();
		}

		ALog.d(TAG, "onSessionCreated " + SessionImpl.getInstance());
		ALog.d(TAG, "onSessionCreated isSessionRefresh: " + ProtocolTransactionManager.isSessionRefresh);
		MainActivity.currentSessionImpl = SessionImpl.getInstance();
		if (!ProtocolTransactionManager.isSessionRefresh){
			String initialViewUrl = null;
			if (currentSessionImpl != null && currentSessionImpl.getSettings() != null){
				initialViewUrl = currentSessionImpl.getSettings().getInitialViewURL();
			}
			ALog.d(TAG, "onSessionCreated() initialViewUrl: "+initialViewUrl);
			startRetrieveAlertMessageTask(initialViewUrl);
		}
	}
	@Override
	public void onGuestModeSessionCreated() {
		ALog.d(TAG, "onGuestModeSessionCreated ");
		AhaServiceSingleton.getInstance().removeOnGuestModeSessionCreatedListener(this);
		if(UserSettings.isGuestModeEnabled()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * The audio is played on a new thread so the caller is not blocked; nothing happens for a null
	 * or empty URL.
	 */
	private void playGuestWelcomeNote() {
		final String url = mApplication.getGuestStartupAudioUrl();
		if(url != null && !url.isEmpty() && url.length() != 0){
			Thread startUpMsgThread = new Thread (new Runnable() {
				@Override
				public void run() {
					GuestSoundPlayer.play(url);
				}
			});
			startUpMsgThread.start();
		}
	}

	/**
	 * A fresh startup message is saved for later and split on "%", e.g. "Hi%there" gives ["Hi",
	 * "there"]. Without one, the saved message is split instead. If neither exists, a two-element
	 * array of nulls is returned.
	 */
	private String[] getStartUpMessageArray() {
		String[] startUpMessage = new String[2];
		if( mApplication.getGuestStartupMessage() != null) {
			mApplication.saveGuestAccountStartUpMsg(mApplication.getGuestStartupMessage());
			startUpMessage = mApplication.getGuestStartupMessage().split("%");
		}else if(mApplication.getGuestAccountStartUpMsg().length() > 0){
			startUpMessage = mApplication.getGuestAccountStartUpMsg().split("%");
		}
		return startUpMessage;
	}

	/**
	 * Discards its message, so the log(...) calls in this class produce no output.
	 */
	private static void log(String message){
	}

	/**
	 * Groups telephony network types into 2G, 3G and LTE labels; any unlisted type, including
	 * newer ones, gives "UNKNOWN".
	 */
	public String getNetworkClass(int networkType) {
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
	 * Forwards data-connection changes to the activity, but only when the new state is
	 * DATA_CONNECTED.
	 */
	class CustomPhoneStateListener extends PhoneStateListener {
		Context mContext;
		CustomPhoneStateListener(Context context) {
			mContext = context;
		}
		@Override
		public void onDataConnectionStateChanged(final int state, final int networkType) {
			ALog.i(TAG, "onDataConnectionStateChanged::State::"+state);
			ALog.i(TAG, "onDataConnectionStateChanged: Network Type:" + networkType);
			if(state == TelephonyManager.DATA_CONNECTED){
				dataConnectionChanged(networkType);
			}
		}
	}
	/**
	 * -1 means no connected network type has been seen yet.
	 */
	private int availableNetworkType = -1;
	/**
	 * The first connection only records its type. A later change of type sends an event only when
	 * the session is CONNECTED and the generation label differs. For example, HSDPA to LTE sends
	 * "3G" to "LTE", while HSDPA to HSPA sends nothing because both are "3G".
	 */
	private void dataConnectionChanged(int newNetworkTypeInfo){
		ALog.i(TAG, "Data Connection Changed method::oldType::"+availableNetworkType+ "   New Network Type::"+newNetworkTypeInfo);
		if (availableNetworkType != newNetworkTypeInfo){
			ALog.i(TAG, "Data Connection mode changed from " + availableNetworkType + " to " + newNetworkTypeInfo);
			int oldNetworkType = availableNetworkType;
			availableNetworkType = newNetworkTypeInfo;
			if(oldNetworkType != -1){
				ALog.i(TAG, "Send Event change to server");
				if(SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() != null
						&& SessionImpl.getInstance().getSessionState().equals(SessionState.CONNECTED)){
					String oldNetworkClass = getNetworkClass(oldNetworkType);
					String newNetworkClass = getNetworkClass(availableNetworkType);
					ALog.i(TAG, "Already Connected Network::"+oldNetworkClass);
					ALog.i(TAG, "Newly Connected Network::"+newNetworkClass);
					// Both labels come from getNetworkClass's string literals, which Java interns,
					// so equal classes are the same object and reference comparison is enough.
					if(oldNetworkClass != newNetworkClass)
						AhaServiceSingleton.getInstance().requestSendNetworkEvents(oldNetworkClass, newNetworkClass);
					else
						ALog.i(TAG, "Old network and new network class are same. So event trigger is not required");
				}else{
					ALog.i(TAG, "Session is not available with AHA server");
				}

			}
		}
	}

	/**
	 * Fetches the alert off the UI thread and decides on the UI thread whether to show it. It
	 * holds the activity weakly so onPostExecute can skip a collected or finishing activity.
	 */
	class RetrieveAlertMessageTask extends AsyncTask<String, Void, SessionAlertMessage>
	{
		final WeakReference<MainActivity> mainActivityWeakRef;

		public RetrieveAlertMessageTask(MainActivity mainActivity)
		{
			mainActivityWeakRef = new WeakReference<>(mainActivity);
		}
		@Override
		protected SessionAlertMessage doInBackground(String... params)
		{
			String initialViewUrl = params[0];
			// The result is also stored in sessionAlertMessage, which onCreateDialog and the
			// action handlers read.
			return MainActivity.this.sessionAlertMessage = MainActivity.this.getSessionAlert(initialViewUrl);
		}

		@Override
		protected void onPostExecute(SessionAlertMessage result)
		{
			// NO_MESSAGE is compared by identity, so only the shared sentinel from getSessionAlert
			// ends processing here.
			if (result == SessionAlertMessage.NO_MESSAGE
					|| mainActivityWeakRef.get() == null
					|| mainActivityWeakRef.get().isFinishing())
				return;

			String messageId =  String.valueOf(result.getMessageId());
			SharedPreferences sp = mainActivityWeakRef.get().getSharedPreferences(MESSAGES, 0);
			boolean timeToSkip = false;
			int timesSkippedCount = 0;
			// With skipCount 2 and a stored count of 0, the first fetch skips and stores 1, the
			// second skips and stores 2, and the third sees 2 < 2 is false, resets to 0 and may
			// show.
			if (result.getSkipCount() > 0)
			{
				String skipCountKey = messageId + SPREF_numberOfTimesSkipped;
				timesSkippedCount = sp.getInt(skipCountKey, 0);
				timeToSkip = timesSkippedCount < result.getSkipCount();
				if(timeToSkip)
					++timesSkippedCount;
				else
					timesSkippedCount = 0;
				SharedPreferences.Editor ed = mainActivityWeakRef.get().getSharedPreferences(MESSAGES, 0).edit();
				ed.putInt(skipCountKey, timesSkippedCount);
				ed.commit();
			}

			// The alert is shown when showCount is positive, the stored shown count is below it,
			// and this is not a skip turn. A showCount of 0 shows it on every fetch, even on a
			// skip turn.
			int currentCount = sp.getInt(messageId, 0);
			// Do not show the alert again once its showCount has been reached.
			if (result.getShowCount() != 0 && (result.getShowCount() > currentCount)  && !timeToSkip)
			{
				// removeDialog drops the cached managed dialog, so showDialog calls onCreateDialog
				// again and builds from the newly fetched message.
				mainActivityWeakRef.get().removeDialog(mainActivityWeakRef.get().SESSION_ALERT_DIALOG);
				mainActivityWeakRef.get().showDialog(mainActivityWeakRef.get().SESSION_ALERT_DIALOG);
			} else if(result.getShowCount()==0) {
				mainActivityWeakRef.get().removeDialog(mainActivityWeakRef.get().SESSION_ALERT_DIALOG);
				mainActivityWeakRef.get().showDialog(mainActivityWeakRef.get().SESSION_ALERT_DIALOG);
			}
		}
	}

	/**
	 * Installs the toolbar as the support action bar with an empty title. The custom nav icon
	 * opens the drawer from the start edge, and the edit button opens EditPresetActivity.
	 */
	private void setAhaToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolBarTextView  = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		editPresetButton = (ImageButton) mToolbar.findViewById(R.id.edit_preset_button);
		final ImageView toolbarImageView = (ImageView) mToolbar.findViewById(R.id.toolbar_nav_icon);
		if(mToolbar!= null){
			// Sets the Toolbar to act as the ActionBar for this Activity window.
			// Make sure the toolbar exists in the activity and is not null
			setSupportActionBar(mToolbar);
			// Remove default title text
			mToolbar.setTitle("");
			toolbarImageView.setVisibility(View.VISIBLE);
			toolbarImageView.setImageResource(R.drawable.ic_menu_orange_24dp);
			toolbarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(Gravity.START);
				}
			});

			if(editPresetButton != null){
				editPresetButton.setVisibility(View.VISIBLE);
				editPresetButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StationGridFragment fragment = favouritesFragment;
						String sortOrder = null;
						int sortOrderPostion = -1;
						if(fragment != null){
							sortOrder =fragment.getCurrentSortOrderText();
							sortOrderPostion = fragment.getCurrentSortOrderPosition();
						}
						// Sort details are passed only when the grid fragment provides them: the
						// position only if it is zero or more, the name only if it is non-null.
						Intent editPresetIntent = new Intent(getApplicationContext(), EditPresetActivity.class);
						if (sortOrderPostion >= 0)
							editPresetIntent.putExtra("SORT_ORDER_POSITION", sortOrderPostion);
						if (sortOrder != null)
							editPresetIntent.putExtra("SORT_ORDER_NAME", sortOrder);
						startActivity(editPresetIntent);
					}
				});
			}
		}
	}

	/**
	 * Refreshes the session only when a favourite removal requested it, clearing that request
	 * first so it runs once.
	 */
	public void refreshSession() {
		if(AppGlobals.Instance.isRefreshRequiredAfterFavRemoved()){
			AppGlobals.Instance.setIsRefreshRequiredAfterFavRemoved(false);
			mActivityDelegate.refreshSession(false);
			UserSettings.saveSessionRefresh(false);
		}

	}

   /**
    * Fills the terms-of-service and privacy placeholders in the warning text with the URLs, or
    * with empty text when a URL is null. The dialog is shown at most once, because its displayed
    * flag is saved at show time.
    */
   public void showAgeLimitWarningDialog(){
	   String termsOfServiceUrl  = ApiUtil.getTermsOfServiceUrl();
		   if(termsOfServiceUrl != null){
			   if(termsOfServiceUrl.contains("http://")){
				   termsOfServiceUrl = termsOfServiceUrl.replace("http://", "ahacreateaccounthttp://");
			   }else if(termsOfServiceUrl.contains("https://")){
				   termsOfServiceUrl = termsOfServiceUrl.replace("https://", "ahacreateaccounthttps://");
		 		}
		   }
	   String priviledgePolicy   = ApiUtil.getPrivacyPolicyUrl()	;
	   if(priviledgePolicy != null){
		   if(priviledgePolicy.contains("http://")){
			   priviledgePolicy = priviledgePolicy.replace("http://","ahacreateaccounthttp://");
		   }else if(priviledgePolicy.contains("https://")){
			   priviledgePolicy = priviledgePolicy.replace("https://","ahacreateaccounthttps://");
		   }
	   }
	   String ageLimitWarningMessage = getString(R.string.text_age_limit_mgs_existing_user)
			   .replace("TERMS_OF_SERVICE_URL",termsOfServiceUrl != null ? termsOfServiceUrl : "")
			   .replace("PRIVACY_POLICY_URL", priviledgePolicy != null ? priviledgePolicy : "");
	   if(!UserSettings.isAgeLimitWarningDialogDisplayed()){
		   final Dialog bandwidthAlertDialog = new Dialog(this);
		   bandwidthAlertDialog.setContentView(R.layout.custom_age_alert_dialog);
		   TextView title = (TextView)bandwidthAlertDialog.findViewById(R.id.id_tv_alert_title);
		   title.setText(getString(R.string.age_limit_warning_dialog_title));
		   TextView descText = (TextView)bandwidthAlertDialog.findViewById(R.id.id_tv_alert_mgs);
		   descText.setText(StringUtils.getNoUnderlineSpannableString(ageLimitWarningMessage));
		   descText.setMovementMethod(LinkMovementMethod.getInstance());
		   Button okButton = (Button)bandwidthAlertDialog.findViewById(R.id.id_bt_ok);
		   okButton.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   bandwidthAlertDialog.dismiss();
			   }
		   });
		   bandwidthAlertDialog.setCancelable(false);
		   bandwidthAlertDialog.show();
		   descText.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
			   }
		   });
		   UserSettings.saveAgeLimitWarningDialogDisplayed(true);
	   }
   }

	//--- Honda GSI
	private void initCustomActionBarViews() {
	}

	/**
	 * Drawer taps resolve by the displayed title text compared with string resources, so a menu
	 * label that matches none of them only closes the drawer.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// In Honda mode, GPS off, excess speed, or the vehicle running in global mode each
			// block the tap with a toast and close the drawer before any screen opens.
			if (UserSettings.isHondaModeEnabled()) {
				if (!LocationUtils.isGPSEnabled()) {
					Alerts.showToastAlert(R.string.gps_lockout_message);
					mDrawerLayout.closeDrawers();
					return;
				} else {
					if (DriverDistractionNotifier.Instance.getLastLocation() != null
							&& DriverDistractionNotifier.Instance.getLastLocation().getSpeed() > DriverDistractionNotifier.MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND) {
						Alerts.showToastAlert(R.string.speed_lockout_message);
						mDrawerLayout.closeDrawers();
						return;
					}
				}

				if(UserSettings.isHondaGlobalModeEnabled() && AhaApplication.isVehicleInRunningMode) {
					Alerts.showToastAlert(R.string.speed_lockout_message);
					mDrawerLayout.closeDrawers();
					return;
				}
			}

			// Marks that a menu screen is being launched; onResume sets this back to false.
			NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(true);

			TextView menuTextView = (TextView)view.findViewById(R.id.menu_title);
			String selectedMenuItem = menuTextView.getText().toString();
			ALog.i(TAG, "Selected Option from Nav Menu is : "+selectedMenuItem);
			// Handle the selected item and close the drawer
			if(selectedMenuItem.equals(getResources().getString(R.string.discover))) {
				if(NetworkUtils.isNetworkAvailable()) {
					// Discover needs both a network and a CONNECTED session; it opens either the
					// native station manager or its web view, depending on isRSMEnabled.
					if (SessionImpl.getInstance() != null && SessionState.CONNECTED.equals(SessionImpl.getInstance().getSessionState())) {
						StationPlayerController.pauseOrStopStationPlayer();
						if(UserSettings.isRSMEnabled()){
							ActivityStarter.startStationManagerHome(MainActivity.this);
						}else
						{
							String url = SessionImpl.getInstance().getSettings().getStationManagerUrl();
							ActivityStarter.startStationManagerWebViewActivity(MainActivity.this, url);
						}
					}else{
						log("Session is either null or Disconnected state.");
					}
				}else {
					log("Network unavailable.");
					Alerts.displayNetworkLostMessage(MainActivity.this);
				}
			}else if(selectedMenuItem.equals(getResources().getString(R.string.settings))){
				if(UserSettings.isHondaModeEnabled()){
					ActivityStarter.startMiniPlayerActivity(MainActivity.this,HondaSettingsFragment.class.getSimpleName());
				}else{
					StationPlayerController.pauseOrStopStationPlayer();
					ActivityStarter.startSettingsActivity(MainActivity.this);
				}
			}else if(selectedMenuItem.equals(getResources().getString(R.string.nearby_places))){
				if(UserSettings.isHondaModeEnabled()){
					ActivityStarter.startMiniPlayerActivity(MainActivity.this,HondaSettingsFragment.class.getSimpleName());
				}else{
					StationPlayerController.pauseOrStopStationPlayer();
					ActivityStarter.startNearby(MainActivity.this);
				}
			}else if(selectedMenuItem.equals(getResources().getString(R.string.favourites))) {
				StationPlayerController.pauseOrStopStationPlayer();
				// Favourites relaunches this activity through ActivityStarter with isLaunch set to
				// false, after stopping playback.
				Intent dashBoardActivity = new Intent(MainActivity.this,MainActivity.class);
				dashBoardActivity.putExtra("com.tallatix.android.app.isLaunch",false);
				ActivityStarter.startPresets(MainActivity.this, dashBoardActivity);
			}else if(selectedMenuItem.equals(getResources().getString(R.string.logout))) {
				if(UserSettings.isGuestModeEnabled()){
					Alerts.showGuestLogOutAlertDialog(MainActivity.this);
				}
				else{
					Alerts.showLogOutAlertDialog(MainActivity.this);
				}
			}
			// The drawer is closed after every handled tap, including titles that matched nothing.
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

}
