/*
 * Shows one preset station's content items as a scrolling list, with a player header and footer
 * controls that drive the shared station player singleton. onCreate resolves the station from the
 * "Position" extra, may open it, wires the buttons and a hidden config WebView, and fills in the
 * header by calling the player listener once by hand. Content list changes come in through
 * stationListener and playback changes through StationPlayerListener; both hand their work to the
 * UI thread. A background thread fills imagesLoaded with bitmaps that the list adapter reads when
 * it binds rows. Listeners are attached in onResume, detached in onPause, and torn down by
 * cleanUpActivity before the activity finishes.
 */
package com.tallatix.android.app.lbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AhaApplication.HeadUnitListener;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.dashboard.GeneralWebViewActivity;
import com.tallatix.android.app.dashboard.ShoutCountdown;
import com.tallatix.android.app.filmstrip.FilmstripViewActivity;
import com.tallatix.android.app.util.AhaStatusBarNotificationManager;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ScreenDimManager;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.util.StatusbarBroadcastReceiver;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Session.CallbackSessionUpdate;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.Station.CallbackStationOpen;
import com.tallatix.java.sdk.Station.StationListener;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.log.ALog;
import com.tapjoy.TapjoyConnect;
import com.tallatix.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state here is touched from several threads: timer tasks, the image download thread, SDK
 * callbacks and the UI thread. UI changes are posted through runOnUiThread.
 */
public class LBSListViewActivity extends Activity {
	private static final String TAG = LBSListViewActivity.class.getSimpleName();

	private AhaApplication mApplication;
	private Station currentStation;
	/**
	 * Holds the same list object the station returns, so it changes along with the station. The
	 * adapter reads it directly and reports zero rows while it is null, which is the case before a
	 * station is resolved and after onDestroy.
	 */
	private List<Content> displayList;

	// Station Player Members
	private StationPlayerListener playerListener;
	private TextView playerTextLine1;
	private TextView playerTextLine2;
	private Button footerPlayerPrevButton;
	private Button footerPlayerNextButton;
	private Button footerPlayerPlayPauseButton;
	private Button footerPlayerConfigButton;
	private Button shoutButton;

	// Buttons on Activity
	private ImageButton changeViewButton;

	// Root RelativeLayout of the Header
	RelativeLayout lBSPOIListViewPlayerUpper;

	// ListView and adapter
	private ListView contentList;
	private ContentListAdapter mAdapter;
	private Context mContext;
	private WebView configWebView;
	private ImageButton webDoneButton;

	/**
	 * Set in onCreate to print at most two fraction digits.
	 */
	private DecimalFormat decimalFormat;

	// LocationManager for the GPS functionality
	private LocationManager locationManager;
	/**
	 * Chosen in onCreate as the more recent of the last GPS fix and the last network fix, with the
	 * passive provider as a last resort.
	 */
	private Location currentLocation;

	/**
	 * Raised just before the config URL is loaded. onPageFinished uses it to act only on the first
	 * page: it clears history, dismisses the spinner and shows the web header, then lowers the
	 * flag.
	 */
	private boolean configViewFirstTimeLoading = false;
	/**
	 * A single spinner shared by config loading and refreshSession. Whichever path finishes
	 * cancels it and sets it to null; the network timer also cancels it when the connection drops.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Index of the content last reported as buffering or playing. It starts at -5, so neither
	 * neighbour test in performListItemSelection (-6 and -4) can match a real row, and onResume
	 * treats any negative value as "nothing selected".
	 */
	private int prevContentIndex = -5;
	/**
	 * True only while the list's scroll state is idle. Playback updates skip auto-scrolling while
	 * it is false, so the list does not jump during a user fling.
	 */
	private boolean canSmoothScroll = true;
	/**
	 * Bitmap cache written by the download thread and read by getView on the UI thread. Keys are
	 * the content image URL's external form, the content id when there is no image URL, or the
	 * provider image URL's external form.
	 */
	private HashMap<String, Bitmap> imagesLoaded = new HashMap<String, Bitmap>();
	/**
	 * Set when the station had no content at create time. The first non-empty list change then
	 * starts playback once and clears the flag.
	 */
	private boolean contentListWasEmpty = false;
	/**
	 * Set on the first change-view tap so a second tap, before finish takes effect, does not start
	 * another activity.
	 */
	private boolean ignoreChangeView = false;
	/**
	 * Set by EndActivity so a late station-open response does not start playback after the user
	 * has left.
	 */
	private boolean exitedFromActivity = false;

	/**
	 * Created in onStart. Its being non-null also records that onStart incremented the
	 * application's activity count, which onStop relies on to decrement exactly once.
	 */
	private Timer checkNetworkTimer;

	// for screen dim overlay
	ScreenDimManager dimManager;

	/**
	 * The view mode that follows LIST in the station's mode list, wrapping to the first entry. It
	 * stays null when the station has a single mode.
	 */
	private StationViewMode nextViewMode;
	/**
	 * Index into the session's preset station list, taken from the "Position" extra, or -1 when
	 * the extra is absent. It is passed on to the other view activities and to the more-info
	 * screen.
	 */
	private int stationPosition;

	// Head Unit Listener
	private SelfHeadUnitListener headUnitListener = new SelfHeadUnitListener();

	// Flags for the background image download thread
	private boolean mDownloadImagesRequest = false;
	/**
	 * Together with mDownloadImagesRequest, this makes requestDownloadListImages run at most one
	 * download thread. A request that arrives during a pass sets the request flag, and the running
	 * thread makes one more pass.
	 */
	private boolean mDownloadThreadInProgress = false;

	/**
	 * Runs for 45 seconds while the station has no content. It is cancelled when content arrives
	 * or the user leaves through change view, config or EndActivity.
	 */
	private Timer getContentTimeoutTimer;
	/**
	 * Loops the loading sound started by runLoadingAnimation. It is stopped when content appears,
	 * playback starts, or the screen is left.
	 */
	private MediaPlayer lsMediaPlayer;

	// Notification receiver
	StatusbarBroadcastReceiver notificationReceiver;

	// Notification Manager
	private AhaStatusBarNotificationManager ahaStatusBarNotification;
	// set when the more info screen is opened so the selection is replayed on resume
	private boolean isRestoreNeeded;

	/**
	 * Builds the screen. Everything that depends on the station runs only when a valid "Position"
	 * extra is present. Listener registration with the player and the station is left to onResume,
	 * which runs after this method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Initialize Tapjoy Connect
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

		// Requests a 32-bit window surface so bitmaps and gradients are drawn in full colour.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.lbs_poi_list_view);
		findViewById(android.R.id.content).invalidate();

		contentList = (ListView) findViewById(R.id.LBSPOIListView);
		// The adapter is attached before the station is known; getCount returns 0 until
		// displayList is set further down.
		mAdapter = new ContentListAdapter(getApplicationContext());
		contentList.setAdapter(mAdapter);

		mApplication = (AhaApplication) getApplication();
		mContext = getApplicationContext();

		// register hardware volume controls to this activity
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// creating screen dim overlay
		dimManager = new ScreenDimManager(LBSListViewActivity.this);

		decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);

		playerTextLine1 = (TextView) findViewById(R.id.LBSPOIListViewControlsTextLine1);
		playerTextLine2 = (TextView) findViewById(R.id.LBSPOIListViewControlsTextLine2);

		// set text to loading
		playerTextLine1.setText(this.getString(R.string.station_loading));
		playerTextLine2.setText(this.getString(R.string.station_please_standby));

		Typeface lightTypeface = FontUtil.getRobotoLight(getAssets());
		playerTextLine1.setTypeface(lightTypeface);
		playerTextLine2.setTypeface(lightTypeface);

		TextView loadingText = (TextView) findViewById(R.id.loadingtext);
		loadingText.setTypeface(lightTypeface);

		// currentStation has not been assigned yet at this point in onCreate, so the loading
		// overlay and its looping sound start on every create. They are hidden later when content
		// appears or playback begins.
		if (currentStation == null) {
			runLoadingAnimation();
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Intent intent = getIntent();
		// A missing extra gives -1, which skips the whole station setup block.
		stationPosition = intent.getIntExtra("Position", -1);
		// if we have a position recieved then we are good
		if (stationPosition > -1) {
			boolean shouldOpen = intent.getBooleanExtra("Open", false);
			try {
				// A null anywhere in the session, manager or list chain ends the activity before
				// any UI is wired.
				currentStation = (Station) mApplication.getAhaSession().getStationManager().getPresetStationList().get(stationPosition);
			} catch (NullPointerException e) {
				e.printStackTrace();
				finish();
				return;
			}

			playerListener = new StationPlayerListener();

			if (shouldOpen) {
				// ASYNC open: the open request is sent without a callback and playback starts at
				// once. SYNC open: playback waits for a successful response. Any other
				// availability opens nothing here.
				if (currentStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.ASYNC) {
					currentStation.requestStationOpen(null);
					NewStationPlayerImpl.getInstance().playStation(currentStation, true);
				} else if (currentStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.SYNC) {
					currentStation.requestStationOpen(new CallbackStationOpen() {

						@Override
						public void onStationOpenResponse(Station station, ResponseStatus responseStatus) {
							// exitedFromActivity stops a response that arrives after EndActivity
							// from restarting the player.
							if (responseStatus.isSuccess() && !exitedFromActivity) {
								NewStationPlayerImpl.getInstance().setStation(station, true);
								NewStationPlayerImpl.getInstance().playStation(currentStation, true);
							}
						}
					});
				}
			}

			else {
			}
			displayList = currentStation.getContentList();
			mAdapter.notifyDataSetChanged();

			// With no content, the timer fires after 45000 ms on its own thread. It stops the
			// loading sound, plays a check-back clip, and when the clip completes releases it and
			// calls EndActivity(true), which stops the player and closes the station.
			if (displayList.size() == 0) {
				contentListWasEmpty = true;
				getContentTimeoutTimer = new Timer();
				getContentTimeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (lsMediaPlayer != null) {
							lsMediaPlayer.stop();
						}
						MediaPlayer checkBack = MediaPlayer.create(LBSListViewActivity.this, R.raw.no_content_check_back);
						checkBack.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer completedPlayer) {
								completedPlayer.release();
								EndActivity(true);
							}
						});
						checkBack.start();
					}

				}, 45000);
			} else {
				// The first item's provider logo is fetched off the UI thread and shown in the
				// header through UpdateProviderImageRunnable; a failed fetch leaves the header
				// logo unchanged.
				if (displayList.get(0) != null && displayList.get(0).getContentProviderLogoURL() != null) {
					final URL contentProviderLogo = ((Content) currentStation.getContentList().get(0)).getContentProviderLogoURL();
					Thread providerImageDownloader = new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap pic = null;
							try {
								pic = (Bitmap) mApplication.imageFactory.getImageFromURL(contentProviderLogo, ImageCachePolicy.LONG_TERM);
							} catch (Exception e) {
							}
							if (pic != null) {
								runOnUiThread(new UpdateProviderImageRunnable(pic));
							}
						}
					});
					providerImageDownloader.start();
				}
			}

			// Tracks whether the list is idle so automatic scrolling does not fight a user scroll.
			contentList.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						canSmoothScroll = true;
					} else {
						canSmoothScroll = false;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			TextView headerText = (TextView) findViewById(R.id.LBSPOIListViewHeaderText);
			headerText.setText(currentStation.getStationDescription().getTitleName());
			headerText.setTypeface(lightTypeface);

			changeViewButton = (ImageButton) findViewById(R.id.LBSPOIListChangeViewButton);
			changeViewButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (lsMediaPlayer != null) {
						lsMediaPlayer.stop();
					}
					if (getContentTimeoutTimer != null) {
						getContentTimeoutTimer.cancel();
						getContentTimeoutTimer.purge();
						getContentTimeoutTimer = null;
					}
					// The sound and the timer are stopped before this guard, so repeated taps
					// still silence them while only the first tap navigates.
					if (ignoreChangeView) {
						return;
					}
					ignoreChangeView = true;
					cleanUpActivity();
					Intent intent;

					// FILMSTRIP and any mode other than MAP open the filmstrip view; MAP opens the
					// full player view. The same preset position is passed on so the next view
					// shows the same station.
					if (nextViewMode == StationViewMode.FILMSTRIP) {
						intent = new Intent(LBSListViewActivity.this, FilmstripViewActivity.class);
					} else if (nextViewMode == StationViewMode.MAP) {
						intent = new Intent(LBSListViewActivity.this, LBSFullPlayerViewActivity.class);
					} else {
						intent = new Intent(LBSListViewActivity.this, FilmstripViewActivity.class);
					}
					intent.putExtra("Position", stationPosition);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			});

			// If the station only has List we would like to just disable the
			// button.
			if (currentStation.getStationViewModes().size() == 1) {
				changeViewButton.setVisibility(View.GONE);
			} else {
				StationViewMode currViewMode = StationViewMode.LIST;
				int foundIndex = 0;

				List<StationViewMode> viewModes = currentStation.getStationViewModes();

				// Finds LIST in the mode list, defaulting to index 0 when it is absent, then takes
				// the next entry and wraps at the end. For [LIST, MAP, FILMSTRIP] the next mode is
				// MAP; for [MAP, LIST] LIST is last, so it wraps to MAP.
				for (int i = 0; i < viewModes.size(); i++) {
					if (viewModes.get(i) == currViewMode) {
						foundIndex = i;
						break;
					}
				}
				if (foundIndex == viewModes.size() - 1) {
					nextViewMode = viewModes.get(0);
				} else {
					nextViewMode = viewModes.get(foundIndex + 1);
				}

				if (nextViewMode == StationViewMode.MAP) {
					changeViewButton.setBackgroundResource(R.drawable.mapview_button);
				} else if (nextViewMode == StationViewMode.FILMSTRIP) {
					changeViewButton.setBackgroundResource(R.drawable.i_filmstrip_view_selector);
				}
				changeViewButton.invalidate();
			}

			// consume clicks on the player header
			lBSPOIListViewPlayerUpper = (RelativeLayout) findViewById(R.id.LBSPOIListViewPlayerUpper);
			// The empty handler consumes taps on the header so they do not fall through to views
			// beneath it.
			lBSPOIListViewPlayerUpper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			shoutButton = (Button) findViewById(R.id.LBSPOIListViewShoutButton);
			shoutButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pausing is done by clicking the play/pause button, so its pause-or-stop
					// choice and icon update are reused before the recording screen opens.
					if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING || NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING) {
						footerPlayerPlayPauseButton.performClick();
					}
					Intent intent = new Intent(LBSListViewActivity.this, ShoutCountdown.class);
					// The station's "recordTime" custom property, read as an Integer, sets the
					// recording length; without it the length is 15.
					if (currentStation.getCustomProperties().get("recordTime") != null) {
						intent.putExtra("SHOUT_RECORD_TIME", ((Integer) currentStation.getCustomProperties().get("recordTime")).intValue());
					} else {
						intent.putExtra("SHOUT_RECORD_TIME", 15);
					}
					startActivity(intent);
				}
			});

			footerPlayerPrevButton = (Button) findViewById(R.id.LBSPOIListViewPlayerPrevButton);
			footerPlayerPrevButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Asks the player to go back, passing 3.0 as the argument.
					NewStationPlayerImpl.getInstance().requestPlayerReverseAction(3.0, null);
				}
			});

			footerPlayerPlayPauseButton = (Button) findViewById(R.id.LBSPOIListViewPlayerPauseButton);
			footerPlayerPlayPauseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While playing or buffering, pause is used if the content allows it,
					// otherwise stop, and the icon becomes play. Otherwise playback is requested
					// and the icon becomes pause or stop, depending on which action the content
					// supports.
					if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING || NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING) {
						Content currentContent = NewStationPlayerImpl.getInstance().getCurrentContent();
						if (currentContent != null) {
							if (currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA) {
								NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
							}
							else if (currentContent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
								NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
							}
							footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.play_button));
							footerPlayerPlayPauseButton.invalidate();
						}
					} else {
						Content currentContent = NewStationPlayerImpl.getInstance().getCurrentContent();
						if (currentContent != null) {
							NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
							if (currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA) {
								footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
							} else if (currentContent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
								footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stop_button));
							}
							footerPlayerPlayPauseButton.invalidate();
						}
					}
				}
			});

			footerPlayerNextButton = (Button) findViewById(R.id.LBSPOIListViewPlayerNextButton);
			footerPlayerNextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
				}
			});

			footerPlayerConfigButton = (Button) findViewById(R.id.LBSPOIListViewPlayerConfigButton);
			// Stations without a config URL get no config button.
			if (currentStation.getConfigUrl() == null) {
				footerPlayerConfigButton.setVisibility(View.GONE);
			}
			footerPlayerConfigButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops the loading sound and cancels the empty-content timer so neither fires
					// while the config page is open.
					if (lsMediaPlayer != null) {
						lsMediaPlayer.stop();
					}
					if (getContentTimeoutTimer != null) {
						getContentTimeoutTimer.cancel();
						getContentTimeoutTimer.purge();
						getContentTimeoutTimer = null;
					}
					// When not playing, the station is also closed in the API; when playing,
					// playback is only stopped.
					if (NewStationPlayerImpl.getInstance() != null) {

						if (NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING) {
							NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
							// Close the station in the API
							currentStation.requestStationClose(null, null);
						} else {
							NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
						}
					}

					configWebView.clearHistory();
					configWebView.setVisibility(View.VISIBLE);
					configWebView.setFocusableInTouchMode(true);
					configWebView.setFocusable(true);
					configWebView.requestFocus();
					if (currentStation.getConfigUrl() != null) {
						String url = currentStation.getConfigUrl().toExternalForm();

						// The return placeholder is replaced by the URL-encoded close link that
						// shouldOverrideUrlLoading recognises. If UTF-8 is reported unsupported,
						// the raw link is used instead.
						if (url.contains("{RETURN_URL}")) {
							try {
								url = url.replace("{RETURN_URL}", URLEncoder.encode("aharadio://authentication/close", "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								url = url.replace("{RETURN_URL}", "aharadio://authentication/close");
							}
						}
						// The spinner stays up until onPageFinished sees the first load, or until
						// the network timer cancels it.
						dialog = new ProgressDialog(LBSListViewActivity.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(getString(R.string.loading) + "...");
						dialog.show();

						configViewFirstTimeLoading = true;

						// When a debug IP is configured, it is sent as a request header on the
						// first load.
						if (!UserSettings.getDebugIPAddress().equals("")) {
							HashMap<String, String> header = new HashMap<String, String>();
							header.put("X-Aha-Remote-Address", UserSettings.getDebugIPAddress());
							configWebView.loadUrl(url, header);
						} else {
							configWebView.loadUrl(url);
						}
					}
				}
			});

			// The GPS fix is kept unless a network fix is newer. For example, a GPS time of 1000
			// and a network time of 2000 selects the network fix.
			currentLocation = locationManager.getLastKnownLocation("gps");
			Location lastKnownNetworkLoc = locationManager.getLastKnownLocation("network");

			if (currentLocation == null) {
				currentLocation = lastKnownNetworkLoc;
			} else if (lastKnownNetworkLoc != null) {
				// take the most recent location between the gps and the
				// network location
				if (lastKnownNetworkLoc != null) {
					if (currentLocation.getTime() < lastKnownNetworkLoc.getTime()) {
						currentLocation = lastKnownNetworkLoc;
					}
				}
			}

			if (currentLocation == null) {
				currentLocation = locationManager.getLastKnownLocation("passive");
			}

			// model used here is to initially call onPlaybackStateChanged just
			// so that the
			// play control UI gets initialized all is handled in one place
			if (NewStationPlayerImpl.getInstance().getCurrentContent() != null) {
				// Maps the player's current state to a reason so the header can be drawn through
				// the same path as live updates. PLAY is the default for any state not listed.
				PlaybackStateChangeReason playbackStateChangeNums = PlaybackStateChangeReason.PLAY;

				if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING || NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING) {
					playbackStateChangeNums = PlaybackStateChangeReason.PLAY;
				} else if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED) {
					playbackStateChangeNums = PlaybackStateChangeReason.PAUSE;
				} else if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED) {
					playbackStateChangeNums = PlaybackStateChangeReason.STOP;
				}

				// Called on the UI thread, so runOnUiThread inside the listener runs
				// UpdateHeaderPlayer right away. Because configWebView is only assigned below,
				// this call must not touch it.
				playerListener.onPlaybackStateChange(NewStationPlayerImpl.getInstance(), NewStationPlayerImpl.getInstance().getCurrentContent(), NewStationPlayerImpl.getInstance().getPlaybackState(), playbackStateChangeNums);
			}

			// The config click handler reads configWebView when it is clicked, so assigning it
			// after that handler is wired is enough.
			configWebView = (WebView) findViewById(R.id.LBSPOIListViewConfigWebview);
			configWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			configWebView.getSettings().setJavaScriptEnabled(true);
			configWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
			configWebView.getSettings().setDefaultTextEncodingName("utf-8");
			configWebView.setWebViewClient(new InitialPageWebViewClient());
			configWebView.setWebChromeClient(new InitialPageWebChromeClient());
			configWebView.setVisibility(View.GONE);
			configWebView.clearHistory();

			webDoneButton = (ImageButton) findViewById(R.id.LBSPOIListWebViewButton);
			// Hides the keyboard, the web view and its header, then refreshes the session so any
			// settings changed on the page take effect.
			webDoneButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					webDoneButton.requestFocus();

					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(webDoneButton.getApplicationWindowToken(), 0);
					configWebView.setVisibility(View.GONE);
					configWebView.clearHistory();
					FrameLayout header = (FrameLayout) findViewById(R.id.LBSPOIListWebViewHeaderLayout);
					header.setVisibility(View.GONE);
					refreshSession();
				}
			});
		}

		// Hides the shout button when the station does not support posting audio.
		if (currentStation.getActionDefinition(StationAction.POST_AUDIO).getAvailability() == ActionAvailability.NA) {
			shoutButton.setVisibility(View.GONE);
		}

		// Starts the image download pass when content is already present; later lists trigger it
		// from stationListener or handleAfterRefresh.
		if (currentStation.getContentList().size() > 0) {
			requestDownloadListImages();
		}

		mAdapter.notifyDataSetChanged();

		// Removed again in onDestroy.
		mApplication.appHuListeners.add(headUnitListener);
	}

	/**
	 * Shows the loading overlay and starts the looping sound on a separate thread. Because
	 * lsMediaPlayer is assigned from that thread, a stop call made before the assignment finds
	 * null and does nothing.
	 */
	private void runLoadingAnimation() {
		RelativeLayout mapListAnimation = (RelativeLayout) findViewById(R.id.loadingAnimationMapListViewLayout);
		mapListAnimation.setVisibility(View.VISIBLE);

		class Inner extends Thread {
			@Override
			public void run() {
				lsMediaPlayer = MediaPlayer.create(LBSListViewActivity.this, R.raw.station_loading);
				lsMediaPlayer.setLooping(true);
				lsMediaPlayer.start();
			}
		}
		new Inner().start();
	}

	/**
	 * Sets the request flag, then starts a worker only if none is running. Each pass walks the
	 * whole content list and posts updates for rows whose images it has. After a pass the worker
	 * checks the flag under the activity lock; if it is set, the worker clears it and runs another
	 * pass, so a request made mid-pass causes exactly one more pass.
	 */
	private void requestDownloadListImages() {
		mDownloadImagesRequest = true;
		if (!mDownloadThreadInProgress) {
			Thread downloadListImagesThread = new Thread(new Runnable() {

				@Override
				public void run() {
					boolean done = false;
					while (!done) {
						int size;
						try {
							// The size is read again on every pass, so a longer list after a
							// content change is covered. Any failure while reading it gives an
							// empty pass.
							size = currentStation.getContentList().size();
						} catch (Exception e) {
							size = 0;
						}
						for (int i = 0; i < size; i++) {
							try {
								// load the content image, falling back to the station's icon,
								// then the content provider image.
								URL contentImageUrl = ((Content) currentStation.getContentList().get(i)).getContentImageURL();
								URL contentProviderImageUrl = ((Content) currentStation.getContentList().get(i)).getContentProviderImageURL();
								String contentId = ((Content) currentStation.getContentList().get(i)).getContentId();
								Bitmap pic = null;
								
								// A cached content image is posted at once. Otherwise it is
								// fetched with a short-term cache policy. If that fails, the
								// station icon is fetched and stored under the content image URL,
								// so later passes and getView reuse the icon without fetching
								// again.
								if (contentImageUrl != null){
									if (imagesLoaded.containsKey(contentImageUrl.toExternalForm())) {
										Bitmap cachedPic = imagesLoaded.get(((Content) currentStation.getContentList().get(i)).getContentImageURL().toExternalForm());
										runOnUiThread(new UpdateImageRunnable(i , cachedPic));
									} else {
										try{
											pic = (Bitmap) ( (AhaApplication) getApplication()).imageFactory.getImageFromURL(((Content) currentStation.getContentList().get(i)).getContentImageURL(), ImageCachePolicy.SHORT_TERM);
										}catch (Exception e) {}
										if (pic != null) {
											imagesLoaded.put(((Content) currentStation.getContentList().get(i)).getContentImageURL().toExternalForm(), pic);
											runOnUiThread(new UpdateImageRunnable(i , pic));

										} else {
											pic = null;
											try{
												pic = (Bitmap) ( (AhaApplication) getApplication()).imageFactory.getImageFromURL(new URL(currentStation.getStationDescription().getIconURL()), ImageCachePolicy.LONG_TERM);
											}catch(Exception e){}
											if(pic!=null){
												imagesLoaded.put(((Content) currentStation.getContentList().get(i)).getContentImageURL().toExternalForm(), pic);
												runOnUiThread(new UpdateImageRunnable(i , pic));
											}
										}
									}
								
								}else{
									pic = null;
									try{
										pic = (Bitmap) ( (AhaApplication) getApplication()).imageFactory.getImageFromURL(new URL(currentStation.getStationDescription().getIconURL()), ImageCachePolicy.LONG_TERM);
									}catch(Exception e){}
									if(pic!=null){
										imagesLoaded.put(contentId, pic);
										runOnUiThread(new UpdateImageRunnable(i , pic));
									}
								}
								// Provider images are cached by URL, so items from the same
								// provider share a single fetch.
								if (contentProviderImageUrl != null){
									if (imagesLoaded.containsKey(contentProviderImageUrl.toExternalForm())) {
										Bitmap cachedPic = imagesLoaded.get(contentProviderImageUrl.toExternalForm());
										runOnUiThread(new UpdateContentProviderImageRunnable(i , cachedPic));
									} else {
										pic = null;
										try {
											pic = (Bitmap) ( (AhaApplication) getApplication()).imageFactory.getImageFromURL(((Content) currentStation.getContentList().get(i)).getContentProviderImageURL(), ImageCachePolicy.LONG_TERM);
										} catch (Exception e) {}
										if (pic != null) {
											imagesLoaded.put(contentProviderImageUrl.toExternalForm(), pic);
											runOnUiThread(new UpdateContentProviderImageRunnable(i , pic));
										}
									}
									
								
								}
							} catch (Exception e) {
							}
						}
						// Ends the loop unless a new request arrived during this pass.
						done = true;
						synchronized (LBSListViewActivity.this) {
							if (mDownloadImagesRequest) {
								done = false;
								mDownloadImagesRequest = false;
							}
						}
					}
					synchronized (LBSListViewActivity.this) {
						mDownloadThreadInProgress = false;
					}
				}
			});
			// A daemon thread does not keep the process alive, and its low priority leaves the UI
			// thread ahead of it.
			downloadListImagesThread.setPriority(Thread.MIN_PRIORITY + 1);
			downloadListImagesThread.setDaemon(true);
			// Once this is set, later calls only raise mDownloadImagesRequest until the thread
			// finishes. It is set before start() so a quick thread cannot clear it first.
			mDownloadThreadInProgress = true;
			downloadListImagesThread.start();
		}
	}

	/**
	 * Opens the more-info screen for one content item, stopping playback first when asked. Both
	 * positions are passed so that screen can find the same station and item.
	 */
	private void launchLBSMoreInfoActivity(int stationPosition, int contentPositionIndex, boolean StopIfPlaying) {
		if (StopIfPlaying) {
			NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
		}
		Intent intent = new Intent(getApplicationContext(), LBSMoreInfoActivity.class);
		intent.putExtra("StationPosition", stationPosition);
		intent.putExtra("ContentPosition", contentPositionIndex);
		startActivity(intent);
	}

	/**
	 * For example, with prevContentIndex 4: tapping row 3 reverses, row 5 skips forward, and row 7
	 * stops the player, sets row 7 as current content and plays it.
	 */
	private void performListItemSelection(int contentPositionIndex) {
		// selecting the item just before the current one reverses, the item
		// just after it skips forward, any other item is played directly
		if (prevContentIndex - 1 == contentPositionIndex) {
			// The reverse request here passes 36000, unlike the 3.0 used by the previous button.
			NewStationPlayerImpl.getInstance().requestPlayerReverseAction(3600 * 10, null);
		} else if (prevContentIndex + 1 == contentPositionIndex) {
			NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
		} else {
			Content selection = displayList.get(contentPositionIndex);
			NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
			NewStationPlayerImpl.getInstance().setCurrentContent(selection);
			NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
		}
	}

	/**
	 * Back is consumed in every case. Offline it sends the task to the background; otherwise it
	 * walks web view history, then closes a visible config view and refreshes, and finally ends
	 * the activity with the player stopped. Once cleanUpActivity has set configWebView to null,
	 * back does nothing while online. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;

		// if back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (NetworkUtils.isNetworkAvailable() == false) {
				moveTaskToBack(true);
			}

			// if configWebView isn't null
			else if (configWebView != null) {

				if (configWebView.canGoBack()) {
					configWebView.goBack();
				} else if (configWebView.isShown()) {
					configWebView.setVisibility(View.GONE);
					configWebView.clearHistory();
					FrameLayout header = (FrameLayout) findViewById(R.id.LBSPOIListWebViewHeaderLayout);
					header.setVisibility(View.GONE);
					refreshSession();
				} else {
					EndActivity(true);
				}
			}
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * During a logout the screen closes and the player keeps playing. Otherwise a fresh network
	 * timer starts and the application's activity count is incremented.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// After a logout from the menu, the activity closes without stopping the player.
		if (AhaApplication.isLoggingOut()) {
			EndActivity(false);
		} else {
			if (checkNetworkTimer != null) {
				checkNetworkTimer.cancel();
				checkNetworkTimer = null;
			}
			// create new timer instance every onStart
			checkNetworkTimer = new Timer();

			// checking for network availibility
			checkNetworkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mApplication != null) {
								if (NetworkUtils.isNetworkAvailable()) {
									removeNetworkDownOverlay();
								} else {

									if (dialog != null) {
										dialog.cancel();
									}
									showNetworkDownOverlay();
								}
							} else {

								if (checkNetworkTimer != null) {
									checkNetworkTimer.cancel();
									checkNetworkTimer.purge(); // removes
																// stale
																// tasks
									checkNetworkTimer = null;
								}
							}
						}
					});
				}

			}, 1000, 5000);
			mApplication.incrementActivityCount();
		}
	}

	/**
	 * Pairs with onStart: the timer's presence shows that the count was incremented.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The timer exists only when onStart counted this screen.
		if (checkNetworkTimer != null) {
			checkNetworkTimer.cancel();
			checkNetworkTimer = null;
			mApplication.decrementActivityCount();
		}
	}

	/**
	 * Detaches both listeners while hidden so callbacks do not update a paused screen; onResume
	 * attaches them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mApplication != null && NewStationPlayerImpl.getInstance() != null && playerListener != null)
			NewStationPlayerImpl.getInstance().removeListener(playerListener);
		if (currentStation != null && stationListener != null)
			currentStation.removeListener(stationListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mApplication == null)
			mApplication = (AhaApplication) getApplication();
		if (mApplication != null && NewStationPlayerImpl.getInstance() != null && playerListener != null)
			NewStationPlayerImpl.getInstance().addListener(playerListener);
		if (currentStation != null && stationListener != null)
			currentStation.addListener(stationListener);
		// While a new session is being made, a reconnecting dialog shows; the application dismisses it.
		if (mApplication.getPendingSessionInProgress()) {
			ProgressDialog dialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.reconnecting_to_aha), true, true);
			mApplication.dismissReconnectingDialog(dialog);
		}
		// after coming back from the more info screen.
		if (isRestoreNeeded) {
			isRestoreNeeded = false;
			if (prevContentIndex >= 0) {
				performListItemSelection(prevContentIndex);
			} else {
				ALog.e(TAG, "prevContentIndex index value not proper");
			}
		}

	}

	/**
	 * The order matters: the timer and head-unit listener are removed first, listeners and the web
	 * view are released, fields are cleared so late callbacks find null, and then drawables are
	 * detached from the view tree.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkNetworkTimer != null) {
			checkNetworkTimer.cancel();
			checkNetworkTimer.purge();
			checkNetworkTimer = null;
		}

		mApplication.appHuListeners.remove(headUnitListener);
		cleanUpActivity();
		mApplication = null;
		currentStation = null;
		playerListener = null;
		displayList = null;
		mAdapter = null;

		unbindDrawables(findViewById(R.id.LBSPOIListViewLayoutPrime));

		if (dimManager != null) {
			dimManager.close();
		}
	}

	/**
	 * Adds the add-station and settings entries; onPrepareOptionsMenu rebuilds the menu before
	 * each display.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add menu items
		menu.add(getString(R.string.add_station)).setIcon(android.R.drawable.ic_menu_add);
		menu.add(getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal = true;
		menu.clear();

		if (NetworkUtils.isNetworkAvailable() && (configWebView == null || !configWebView.isShown())) {
			menu.add(getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(getString(R.string.add_station)).setIcon(android.R.drawable.ic_menu_add);
		} else
			retVal = super.onPrepareOptionsMenu(menu);
		return retVal;

	}

	/**
	 * Items are matched by title text. Each sets a flag on the application, then ends the activity
	 * with playback stopped, so another screen can open the requested destination.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		// Launch add station manager activity
		if (item.getTitle().equals(getString(R.string.add_station))) {
			mApplication.shouldLaunchSM = true;
			EndActivity(true);
		}

		// Launch settings activity
		else if (item.getTitle().equals(getString(R.string.settings))) {
			mApplication.shouldLaunchSettings = true;
			EndActivity(true);
		}

		else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Makes the overlay focusable and gives it focus so key input goes to the overlay rather than
	 * the list beneath it.
	 */
	private void showNetworkDownOverlay() {
		RelativeLayout no_network = (RelativeLayout) findViewById(R.id.LBSPOIListView_NoNetwork_Overlay);
		if (no_network != null && no_network.getVisibility() != View.VISIBLE) {

			no_network.setFocusableInTouchMode(true);
			no_network.setFocusable(true);
			no_network.requestFocus();
			no_network.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the overlay and gives up its focusability, so the list can take input again.
	 */
	private void removeNetworkDownOverlay() {
		RelativeLayout no_network = (RelativeLayout) findViewById(R.id.LBSPOIListView_NoNetwork_Overlay);
		if (no_network != null && no_network.getVisibility() != View.GONE) {
			no_network.setFocusableInTouchMode(false);
			no_network.setFocusable(false);
			no_network.setVisibility(View.GONE);
		}
	}

	// safe unbind drawables function
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				// AdapterViews don't support removeAllViews.
			}
		}
	}

	/**
	 * Can run twice (from EndActivity and again from onDestroy); the null checks make the second
	 * call do nothing. The station listener is set to null so onResume and onPause skip it
	 * afterwards. The web view is detached from its layout and destroyed, and the field is cleared
	 * even if that throws.
	 */
	public void cleanUpActivity() {
		if (currentStation != null && stationListener != null) {
			currentStation.removeListener(stationListener);
			stationListener = null;
		}
		if (mApplication != null && NewStationPlayerImpl.getInstance() != null && playerListener != null) {
			NewStationPlayerImpl.getInstance().removeListener(playerListener);
		}
		if (configWebView != null) {
			try {
				LinearLayout list = (LinearLayout) findViewById(R.id.LBSPOIListView_list_layout);
				list.removeView(configWebView);
				configWebView.destroy();
				configWebView = null;
			} catch (Exception e) {
				ALog.e(TAG, e);
			}
			configWebView = null;
		}

	}

	/**
	 * Stops the loading sound and the empty-content timer. When stopPlayer is set, it also stops
	 * the player, clears its station and closes the station before the activity finishes with a
	 * swipe-down transition.
	 */
	public void EndActivity(boolean stopPlayer) {
		exitedFromActivity = true;
		if (lsMediaPlayer != null) {
			lsMediaPlayer.stop();
		}
		if (getContentTimeoutTimer != null) {
			getContentTimeoutTimer.cancel();
			getContentTimeoutTimer.purge();
			getContentTimeoutTimer = null;
		}
		if (stopPlayer) {
			if (NewStationPlayerImpl.getInstance() != null) {
				NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
				NewStationPlayerImpl.getInstance().setStation(null, true);
			}
			if (currentStation != null)
				currentStation.requestStationClose(null, null);
		}
		cleanUpActivity();
		finish();
		overridePendingTransition(R.anim.swipe_fixed, R.anim.swipe_down_out);
	}

	/**
	 * On success the UI thread cancels the spinner, reloads the list through handleAfterRefresh
	 * and resumes playback. On failure the spinner is cancelled on the callback's thread; then, on
	 * the UI thread, the list is reloaded and an alert shown, unless the no-network overlay is
	 * already visible.
	 */
	private void refreshSession() {
		// The blocking dialog is shown before the request is issued, so that both callback
		// branches find it to cancel.
		dialog = new ProgressDialog(LBSListViewActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.loading___));
		dialog.setCancelable(false);
		dialog.show();

		mApplication.getAhaSession().requestSessionUpdate(new CallbackSessionUpdate() {
			@Override
			public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {
				if (responseStatus.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.cancel();
							}
							dialog = null;
							handleAfterRefresh();
							NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
						}
					});

				} else {
					if (dialog != null) {
						dialog.cancel();
					}
					dialog = null;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout no_network = (RelativeLayout) findViewById(R.id.LBSPOIListView_NoNetwork_Overlay);
							// only alert when the no network overlay isn't already showing
							if (no_network == null || no_network.getVisibility() != View.VISIBLE) {
								handleAfterRefresh();
								Alerts.showAlert(getString(R.string.refresh_failed), getString(R.string.unable_to_refresh), LBSListViewActivity.this, true, null);

							}
						}
					});
				}
			}
		});
	}

	/**
	 * Reloads displayList from the station, shows the loading overlay while it is empty, queues
	 * image downloads, redraws the list and asks the player to play the station.
	 */
	public void handleAfterRefresh() {

		if (currentStation != null) {
			displayList = currentStation.getContentList();
			RelativeLayout animation = (RelativeLayout) findViewById(R.id.loadingAnimationMapListViewLayout);

			if (currentStation.getContentList().size() == 0) {
				animation.setVisibility(View.VISIBLE);
			} else {
				animation.setVisibility(View.GONE);
			}

			if (currentStation.getContentList().size() > 0)
				requestDownloadListImages();

			mAdapter.notifyDataSetChanged();
			NewStationPlayerImpl.getInstance().playStation(currentStation, true);
		}
	}

	/**
	 * totalSize is computed in getCount and read in getView, so getView depends on the list having
	 * asked for the count first. A single loadingView instance is used for every loading row.
	 */
	private class ContentListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		// vars for Asynch content loading
		private int totalSize;
		FrameLayout loadingView;

		public ContentListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			loadingView = (FrameLayout) mInflater.inflate(R.layout.content_list_loading_item, null);
		}

		/**
		 * One extra row is added while the station reports more content. For example, 10 items
		 * with more available gives 11 rows, and row 10 is the loading row.
		 */
		public int getCount() {
			int count = 0;
			// vars for Asynch content loading
			if (displayList == null) {
				count = 0;
			} else {
				totalSize = displayList.size();
				if (currentStation.isMoreNextContentAvailable()) {
					totalSize = totalSize + 1;
				}
				count = totalSize;
			}
			return count;
		}

		/**
		 * Rows are identified by position only; getItem returns the position, not the content.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reaching the last row while more content exists asks the station for the next page and
		 * shows the loading row. With totalSize 11, row 10 triggers the request; the new page
		 * arrives through onContentListChange.
		 */
		public View getView(final int contentPositionIndex, View convertView, ViewGroup parent) {
			// vars for Asynch content loading
			if (contentPositionIndex >= totalSize - 1 && currentStation.isMoreNextContentAvailable()) {
				currentStation.requestMoreNextContent(null);
				return loadingView;
			}
			ViewHolder holder;

			// loadingView carries no tag, so a recycled loading row is replaced by a fresh
			// inflation instead of being reused as an item row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.lbs_poi_list_item, null);
				holder = new ViewHolder();
				holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.LBSPOIListItemTopLayout);
				holder.greenArrow = (ImageView) convertView.findViewById(R.id.LBSPOIListItemPlayImage);
				holder.contentImage = (ImageView) convertView.findViewById(R.id.LBSPOIListItemImageView);
				holder.line1 = (TextView) convertView.findViewById(R.id.LBSPOIListItemLine1TitleTextView);
				holder.line2 = (TextView) convertView.findViewById(R.id.LBSPOIListItemLine2TitleTextView);
				holder.line2.setEllipsize(TruncateAt.END);
				holder.line3 = (TextView) convertView.findViewById(R.id.LBSPOIListItemLine3TextView);
				holder.ratingImage = (ImageView) convertView.findViewById(R.id.LBSPOIListItemContentRatingImage);
				holder.distance = (TextView) convertView.findViewById(R.id.LBSPOIListItemDistance);
				holder.contentRatingCount = (TextView) convertView.findViewById(R.id.LBSPOIListItemContentRatingCount);
				holder.moreInfoIV = (ImageButton) convertView.findViewById(R.id.LBSPOIListItemArrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Covers rows past the list while no more content is offered, and null entries; both
			// show the loading view.
			if (contentPositionIndex >= displayList.size()) {
				// edge case contentposition >= displayList.size() && !total available. return existing view
				return loadingView;
			}
			if (displayList.get(contentPositionIndex) == null) {
				return loadingView;
			}
			final Content currentContent = displayList.get(contentPositionIndex);

			holder.line1.setText(currentContent.getTitle());

			// A blank or whitespace-only address falls back to the first description.
			if (currentContent.getStreetAddress() != null && !currentContent.getStreetAddress().trim().equals("")) {
				holder.line2.setText(currentContent.getStreetAddress());
			} else {
				holder.line2.setText(currentContent.getDescription1());
			}

			Typeface lightTypeface = FontUtil.getRobotoLight(getAssets());
			holder.line1.setTypeface(lightTypeface);
			holder.line2.setTypeface(lightTypeface);
			holder.line3.setTypeface(lightTypeface);
			holder.distance.setTypeface(lightTypeface);
			holder.contentRatingCount.setTypeface(lightTypeface);

			
			
			// use the cached content image, keyed by its URL or by the content id when there is no URL.
			Bitmap pic = null;
			try {
				if(currentContent.getContentImageURL() == null){
					if (imagesLoaded.containsKey(currentContent.getContentId())) {
						pic = imagesLoaded.get(currentContent.getContentId());
					}
				}else{
					if (imagesLoaded.containsKey(currentContent.getContentImageURL().toExternalForm())) {
						pic = imagesLoaded.get(currentContent.getContentImageURL().toExternalForm());
					}
					
				}
			}catch (Exception e){}
			holder.contentImage.setImageBitmap(pic);

			/*************** image icon set *******************/

			pic = null;
			// A missing provider URL throws here and is treated as no image.
			try {
				if (imagesLoaded.containsKey(currentContent.getContentProviderImageURL().toExternalForm())) {
					pic = imagesLoaded.get(currentContent.getContentProviderImageURL().toExternalForm());
				}
			} catch (Exception e) {
				pic = null;
			}

			holder.ratingImage.setImageBitmap(pic);
			// Shows the review count in parentheses, for example " (12)".
			holder.contentRatingCount.setText(" (" + Integer.toString(currentContent.getContentReviewCount()) + ")");

			if (currentStation != null && currentStation.getStationDescription() != null) {
				// A station titled "traffic", in any letter case, gets a route layout with no
				// rating, distance or more-info button.
				if ("traffic".equalsIgnoreCase(currentStation.getStationDescription().getTitleName())) {
					holder.moreInfoIV.setVisibility(View.GONE);
					holder.distance.setVisibility(View.GONE);
					holder.line2.setMaxLines(1);
					holder.line3.setVisibility(View.VISIBLE);
					holder.ratingImage.setVisibility(View.GONE);
					holder.contentRatingCount.setVisibility(View.GONE);

					ContentColor trafficTravelTxtColor = currentContent.getColor();
					if (currentContent.getCustomProperties().containsKey("travelTime")) {
						// The value is divided by 60 with integer division, so 610 is shown as 10.
						// The text colour follows the content's GREEN, YELLOW or RED colour; other
						// colours leave it unchanged.
						int time = (Integer) currentContent.getCustomProperties().get("travelTime");
						time = time / 60;
						holder.line3.setText(getString(R.string.travel_time) + " " + time + " " + getString(R.string.minutes));
						if (trafficTravelTxtColor == ContentColor.GREEN) {
							holder.line3.setTextColor(Color.parseColor("#92BB51"));
						} else if (trafficTravelTxtColor == ContentColor.YELLOW) {
							holder.line3.setTextColor(Color.parseColor("#FFC400"));
						} else if (trafficTravelTxtColor == ContentColor.RED) {
							holder.line3.setTextColor(Color.parseColor("#E31B23"));
						}
					} else {
						RelativeLayout.LayoutParams line2LayoutData = (RelativeLayout.LayoutParams) holder.line2.getLayoutParams();
						line2LayoutData.setMargins(line2LayoutData.leftMargin, line2LayoutData.topMargin, 0, line2LayoutData.bottomMargin);
						holder.distance.setVisibility(View.VISIBLE);
						holder.distance.setText(currentContent.getRelevanceInfo());
						holder.line3.setVisibility(View.GONE);
						RelativeLayout.LayoutParams line4LayoutData = (RelativeLayout.LayoutParams) holder.distance.getLayoutParams();
						line4LayoutData.setMargins(line2LayoutData.leftMargin, line2LayoutData.topMargin, 10, line2LayoutData.bottomMargin);
					}
				} else {
					holder.moreInfoIV.setVisibility(View.VISIBLE);
					holder.distance.setVisibility(View.VISIBLE);
					// A missing location, or one exactly at latitude 0 and longitude 0, hides the
					// more-info button and the distance.
					if (currentContent.getLatLongLocation() == null) {
						holder.moreInfoIV.setVisibility(View.GONE);
						holder.distance.setVisibility(View.GONE);
					} else if (currentContent.getLatLongLocation().getLatitude() == 0 && currentContent.getLatLongLocation().getLongitude() == 0) {
						holder.moreInfoIV.setVisibility(View.GONE);
						holder.distance.setVisibility(View.GONE);
					}

					if (currentContent.getContentProviderImageURL() == null) {
						holder.ratingImage.setVisibility(View.GONE);
						holder.contentRatingCount.setVisibility(View.GONE);

						// if description2 is not available then multi line enabled for line2.
						if (!"".equals(currentContent.getDescription2())) {
							holder.line3.setText(currentContent.getDescription2());
							holder.line2.setMaxLines(1);
							holder.line3.setVisibility(View.VISIBLE);
						} else {
							holder.line2.setMaxLines(2);
							holder.line3.setVisibility(View.GONE);
						}

					} else {
						holder.line2.setMaxLines(1);
						holder.line3.setVisibility(View.GONE);
						holder.ratingImage.setVisibility(View.VISIBLE);
						// The count is hidden for zero reviews, but the provider image still
						// shows.
						if (currentContent.getContentReviewCount() == 0) {
							holder.contentRatingCount.setVisibility(View.GONE);
						} else {
							holder.contentRatingCount.setVisibility(View.VISIBLE);
						}
					}
					holder.distance.setText(currentContent.getRelevanceInfo());
					// isRestoreNeeded makes onResume replay the selection, since the launch stops
					// playback.
					holder.moreInfoIV.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// replay the current selection when coming back.
							isRestoreNeeded = true;
							launchLBSMoreInfoActivity(stationPosition, contentPositionIndex, true);
						}
					});
				}
				// show the play arrow only on the current content
				if (currentContent.equals(NewStationPlayerImpl.getInstance().getCurrentContent())) {
					holder.greenArrow.setVisibility(View.VISIBLE);
				} else {
					holder.greenArrow.setVisibility(View.GONE);
				}

				/*************** content selected *******************/

				holder.topLayout.setOnClickListener(new OnClickListener() {
					// Tapping the row that is already selected opens its details URL in the
					// general web view after stopping playback; with no URL, nothing happens.
					// Tapping any other row changes playback.
					public void onClick(View v) {
						if (prevContentIndex == contentPositionIndex) {
							Content selection = displayList.get(contentPositionIndex);
							if (selection.getMoreDetailsURL() != null) {

								NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);

								// Launch the General WebViewActivity
								Intent webViewLBSMoreDetailsIntent = new Intent(LBSListViewActivity.this, GeneralWebViewActivity.class);
								webViewLBSMoreDetailsIntent.putExtra(GeneralWebViewActivity.URL, selection.getMoreDetailsURL().toExternalForm());
								startActivity(webViewLBSMoreDetailsIntent);
							}
						} else {
							performListItemSelection(contentPositionIndex);
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Cached child views of one row, stored in the row's tag so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder {
			RelativeLayout topLayout;
			TextView line1;
			TextView line2;
			TextView line3;
			TextView contentRatingCount;
			TextView distance;
			ImageView greenArrow;
			ImageView contentImage;
			ImageView ratingImage;
			ImageButton moreInfoIV;
		}
	}

	/**
	 * Handles links inside the config web view. The close command hides the view and refreshes the
	 * session.
	 */
	private class InitialPageWebViewClient extends WebViewClient {
		/* Load a URL from within the webview control */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean retVal = true;
			// For a URL whose part after the scheme is "config/close/x", index points just after
			// "config/" and index2 at the next slash, so cmd is "close". Without a further slash,
			// cmd runs to the end of the URL.
			if (url.startsWith("aharadio://config/") || url.startsWith("aharadio://authentication/")) {

				String cmd;
				int index = url.indexOf("/", "aharadio://".length()) + 1;
				int index2 = url.indexOf("/", index);
				if (index2 > -1) {
					cmd = url.substring(index, index2);
				} else {
					cmd = url.substring(index, url.length());
				}

				if (cmd.equals("close")) {
					configWebView.setVisibility(View.GONE);
					configWebView.clearHistory();
					refreshSession();

				} else {
					// Other commands in these two paths return false, so the WebView loads them
					// itself.
					retVal = false;
				}

			} else {
				// Every other URL is loaded into the same view and reported as handled.
				view.loadUrl(url);
			}

			return retVal;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (configViewFirstTimeLoading) {
				configWebView.clearHistory();
				configViewFirstTimeLoading = false;
				if (view.getVisibility() == View.VISIBLE) {
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					FrameLayout header = (FrameLayout) findViewById(R.id.LBSPOIListWebViewHeaderLayout);
					header.setVisibility(View.VISIBLE);

					TextView header_text = (TextView) findViewById(R.id.LBSPOIListWebViewViewHeaderText);
					String titleString = configWebView.getTitle();
					if (header_text != null && !TextUtils.isEmpty(titleString)) {
						header_text.setText(titleString);
					}
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

	}

	/**
	 * Sends page console output to the app log and turns script alerts into native dialogs.
	 */
	private class InitialPageWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			ALog.d("AhaStationManager", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
			return false;
		};

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			ALog.d("AhaConfigWebView", message + " -- From line " + lineNumber + " of " + sourceID);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			ALog.d("LBSlistViewActivity JSAlert===================================================================", message);
			Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true);
			b.show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (view.getVisibility() == View.VISIBLE) {
				TextView header_text = (TextView) findViewById(R.id.LBSPOIListWebViewViewHeaderText);
				if (header_text != null) {
					header_text.setText("");
					header_text.setText(title);
					header_text.invalidate();
				}
			}
		}
	}

	/**
	 * Registered in onResume, removed in onPause and by cleanUpActivity. Only content list changes
	 * are acted on.
	 */
	private StationListener stationListener = new StationListener() {
		@Override
		public void onStationChange(Station station, AhaError error) {
		}

		@Override
		public void onContentListChange(Station station, AhaError error) {
			currentStation = station;
			final List<Content> localDisplayList = currentStation.getContentList();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayList = localDisplayList;
					if (displayList.size() > 0) {
						requestDownloadListImages();
					}
					mAdapter.notifyDataSetChanged();

					if (displayList.size() > 0) {
						// The first content to arrive after an empty start begins playback, unless
						// the config page is covering the list.
						if (contentListWasEmpty) {
							contentListWasEmpty = false;
							if ((configWebView == null) || !configWebView.isShown()) {
								NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
							}
						}
						// Scrolls to the row of the player's current content, or to row 0 when it
						// is not found.
						if (contentList != null && currentStation != null && mApplication != null && NewStationPlayerImpl.getInstance() != null) {
							contentList.smoothScrollToPosition(getCurrentContentIndex(currentStation.getContentList(), NewStationPlayerImpl.getInstance().getCurrentContent()));
						}
						// Content has arrived, so the check-back timeout is no longer needed.
						if (getContentTimeoutTimer != null) {
							getContentTimeoutTimer.cancel();
							getContentTimeoutTimer.purge();
							getContentTimeoutTimer = null;
						}
					}
					if (displayList.size() > 0) {
						RelativeLayout animation = (RelativeLayout) findViewById(R.id.loadingAnimationMapListViewLayout);
						animation.setVisibility(View.GONE);
						if (lsMediaPlayer != null) {
							lsMediaPlayer.stop();
						}
					}
				}

				// Matches by content id rather than object identity, so a new list holding equal
				// items still finds the row. Returns 0 for null input or no match.
				private int getCurrentContentIndex(List contentList, Content currentContent) {
					if (contentList == null || currentContent == null || currentContent.getContentId() == null) {
						return 0;
					}

					for (int i = 0; i < contentList.size(); i++) {
						Content content = (Content) contentList.get(i);
						if (content != null && content.getContentId() != null && content.getContentId().equals(currentContent.getContentId())) {
							return i;
						}
					}

					return 0;
				}
			});
		}

		@Override
		public void onContentDetailsChanged(Content content) {
		}

		@Override
		public void onContentDeleted(Station station, String contentID, long thirdPartyContentID) {
		}
	};

	// ( Not UI Thread ) after clicking the station.
	private class StationPlayerListener implements StationPlayer.StationPlayerListener {
		/**
		 * Called from the player; all UI work is posted to the UI thread through
		 * UpdateHeaderPlayer.
		 */
		@Override
		public void onPlaybackStateChange(StationPlayer stationPlayer, Content content, PlaybackState playbackState, PlaybackStateChangeReason playbackStateChangeReason) {
			UpdateHeaderPlayer playerUIUpdater = new UpdateHeaderPlayer(stationPlayer, content, playbackState, playbackStateChangeReason);
			runOnUiThread(playerUIUpdater);
		}
	}

	/**
	 * Holds a snapshot of one state change so the UI thread applies exactly the values that were
	 * reported.
	 */
	private class UpdateHeaderPlayer implements Runnable {

		private StationPlayer player;
		private Content content;
		private PlaybackState state;
		private PlaybackStateChangeReason reason;

		public UpdateHeaderPlayer(StationPlayer stationPlayer, Content content, PlaybackState playbackState, PlaybackStateChangeReason playbackStateChangeReason) {
			this.player = stationPlayer;
			this.content = content;
			this.state = playbackState;
			this.reason = playbackStateChangeReason;
		}

		@Override
		public void run() {
			if (state == PlaybackState.PLAYBACK_STATE_PAUSED) {
				if (footerPlayerPlayPauseButton != null) {
					footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.play_button));
					footerPlayerPlayPauseButton.invalidate();
				}
			} else if (state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				// While buffering: remember the row index, scroll to it when idle, fetch the
				// provider logo, show loading text, choose the stop or pause icon, and move the
				// play arrow among the visible rows.
				int listSize = displayList.size();

				for (int i = 0; i < listSize; i++) {
					if (content.equals(displayList.get(i))) {
						prevContentIndex = i;
						break;
					}
				}

				if (contentList.isInTouchMode() && canSmoothScroll) { // scroll to the current POI
					contentList.smoothScrollToPosition(prevContentIndex);
				}

				if (content.getContentProviderLogoURL() != null) {
					final URL contentProviderLogo = content.getContentProviderLogoURL();
					Thread providerImageDownloader = new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap pic = null;
							try {
								pic = (Bitmap) mApplication.imageFactory.getImageFromURL(contentProviderLogo, ImageCachePolicy.LONG_TERM);
							} catch (Exception e) {
							}
							if (pic != null) {
								runOnUiThread(new UpdateProviderImageRunnable(pic));
							}
						}
					});
					providerImageDownloader.start();
				}

				playerTextLine1.setText(mContext.getString(R.string.station_loading));
				playerTextLine2.setText(getString(R.string.station_please_standby));

				if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
				} else {
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
				}

				footerPlayerPlayPauseButton.invalidate();

				// Visits only rows on screen. Subtracting the first visible position gives the
				// child index: with the first visible position 12 and 5 children, i runs from 12
				// to 16 and the children from 0 to 4.
				for (int i = contentList.getFirstVisiblePosition(), endi = (contentList.getFirstVisiblePosition() + contentList.getChildCount()); i < endi & i < displayList.size(); i++) {
					Content loopContent = displayList.get(i);

					if (content.equals(loopContent)) {
						View v = contentList.getChildAt(i - contentList.getFirstVisiblePosition());

						if (v != null) {
							ImageView greenArrow = (ImageView) v.findViewById(R.id.LBSPOIListItemPlayImage);
							greenArrow.setVisibility(View.VISIBLE);
							greenArrow.invalidate();
						}

					} else {
						View v = contentList.getChildAt(i - contentList.getFirstVisiblePosition());
						if (v != null) {
							ImageView greenArrow = (ImageView) v.findViewById(R.id.LBSPOIListItemPlayImage);
							if (greenArrow != null) {
								greenArrow.setVisibility(View.GONE);
								greenArrow.invalidate();
							}
						}
					}
				}

			} else if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
				// While playing: remember the index, dismiss the loading overlay and sound,
				// scroll, and fill the header from the content.
				int listSize = displayList.size();

				for (int i = 0; i < listSize; i++) {
					if (content.equals(displayList.get(i))) {
						prevContentIndex = i;
						break;
					}
				}
				// remove H/G
				RelativeLayout animation = (RelativeLayout) findViewById(R.id.loadingAnimationMapListViewLayout);
				if (animation.getVisibility() == View.VISIBLE) {
					animation.setVisibility(View.GONE);
					if (lsMediaPlayer != null) {
						lsMediaPlayer.stop();
					}
				}

				if (contentList.isInTouchMode() && canSmoothScroll) { // scroll to the current POI
					contentList.smoothScrollToPosition(prevContentIndex);
				}
				// play button control..........
				playerTextLine1.setText(content.getTitle());
				if (!TextUtils.isEmpty(content.getStreetAddress())) {
					playerTextLine2.setText(content.getStreetAddress());
				} else {
					playerTextLine2.setText(content.getDescription1());
				}

				if (content.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA) {
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
				} else if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
				}

				footerPlayerPlayPauseButton.invalidate();

				// show the play arrow on the visible row of the current content
				for (int i = contentList.getFirstVisiblePosition(), endi = (contentList.getFirstVisiblePosition() + contentList.getChildCount()); i < endi & i < displayList.size(); i++) {
					Content loopContent = displayList.get(i);
					boolean goodRatio = false;

					if (content.equals(loopContent)) {

						goodRatio = true;

						View v = contentList.getChildAt(i - contentList.getFirstVisiblePosition());

						if (v != null) {
							ImageView greenArrow = (ImageView) v.findViewById(R.id.LBSPOIListItemPlayImage);
							greenArrow.setVisibility(View.VISIBLE);
							greenArrow.invalidate();
						}

					}

					if (goodRatio) {
						break;
					}
				}
			} else if (state == PlaybackState.PLAYBACK_STATE_STOPPED) {
				// on error the player stops
				if (reason == PlaybackStateChangeReason.ERROR) {
					playerTextLine1.setText(getString(R.string.playback_problem));
					playerTextLine2.setText(getString(R.string.station_not_supported));

					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
					footerPlayerPlayPauseButton.invalidate();
				}
				// The header then shows the content's title and first description, with a play
				// icon.
				playerTextLine1.setText(content.getTitle());
				playerTextLine2.setText(content.getDescription1());

				footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button));
				footerPlayerPlayPauseButton.invalidate();
			}
		}
	}

	/**
	 * Sets a downloaded content image on a row if that row is on screen. Off-screen rows get the
	 * image from imagesLoaded when getView binds them. For example, position 20 with first visible
	 * 18 updates child 2.
	 */
	private class UpdateImageRunnable implements Runnable {
		private int position;
		private Bitmap bitmap;

		public UpdateImageRunnable(int position, Bitmap bitmap) {
			this.position = position;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			int firstPosition = contentList.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;

			if (wantedChild < 0 || wantedChild >= contentList.getChildCount()) {
				return;
			}
			View v = contentList.getChildAt(wantedChild);

			ImageView img = (ImageView) v.findViewById(R.id.LBSPOIListItemImageView);

			if (img != null) {
				img.setImageBitmap(bitmap);
				img.invalidate();
				v.invalidate();
			}
		}
	}
	
	/**
	 * Same position mapping as UpdateImageRunnable, but targets the row's provider image view.
	 */
	private class UpdateContentProviderImageRunnable implements Runnable {
		private int position;
		private Bitmap bitmap;

		public UpdateContentProviderImageRunnable(int position, Bitmap bitmap) {
			this.position = position;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			int firstPosition = contentList.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;

			if (wantedChild < 0 || wantedChild >= contentList.getChildCount()) {
				return;
			}
			View v = contentList.getChildAt(wantedChild);

			ImageView img = (ImageView) v.findViewById(R.id.LBSPOIListItemContentRatingImage);

			if (img != null) {
				img.setImageBitmap(bitmap);
				img.invalidate();
				v.invalidate();
			}
		}
	}

	/**
	 * Puts a provider logo into the header image and makes it visible.
	 */
	private class UpdateProviderImageRunnable implements Runnable {
		Bitmap pic = null;

		public UpdateProviderImageRunnable(Bitmap pic) {
			this.pic = pic;
		}

		@Override
		public void run() {
			ImageView img = (ImageView) findViewById(R.id.LBSPOIListViewProviderImage);
			if (this.pic != null && imagesLoaded != null && img != null) {
				img.setImageDrawable(new BitmapDrawable(pic));
				img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Connecting a head unit closes this screen and leaves playback running.
	 */
	private class SelfHeadUnitListener implements HeadUnitListener {
		@Override
		public void onHeadUnitConnected() {
			EndActivity(false);
		}

		@Override
		public void onHeadUnitDisconnected() {
		}
	}

}
