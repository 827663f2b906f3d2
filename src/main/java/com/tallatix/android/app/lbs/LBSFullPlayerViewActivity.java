/*
 * Runs the full-screen player for one preset station, chosen by its position in the session's
 * preset list. onCreate resolves the station, can open it and start the shared
 * NewStationPlayerImpl player, and wires the footer controls, the shout, more-info and change-view
 * actions, and a config web view. Playback changes reach StationPlayerListener and are posted to
 * the UI thread as UpdateHeaderPlayer snapshots, while stationListener reacts to content-list
 * changes. While the station has no content, a looping loading sound plays and a 45-second timer
 * plays a no-content clip and then leaves. EndActivity and cleanUpActivity detach both listeners
 * and destroy the web view, and a repeating timer started in onStart shows or hides the no-network
 * overlay.
 */
package com.tallatix.android.app.lbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.dashboard.ShoutCountdown;
import com.tallatix.android.app.util.AhaStatusBarNotificationManager;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.ScreenDimManager;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.log.ALog;
import com.tapjoy.TapjoyConnect;
import com.tallatix.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LBSFullPlayerViewActivity extends Activity 
{
	//player controls
	private Button footerPlayerPlayPauseButton;
	private Button footerPlayerNextButton;
	private Button footerPlayerPrevButton;
	private Button footerPlayerConfigButton;
	private Button shoutButton;
	/**
	 * Created only when a valid position arrives. onCreate also calls it directly to sync the
	 * controls with the player's current state, and cleanUpActivity nulls it.
	 */
	private StationPlayerListener playerListener;
	private Button changeViewButton;

	//misc
	private Context mContext;
	private AhaApplication mApplication;
	/**
	 * Armed only when the station had no content at creation. It is cancelled and nulled by the
	 * config and change-view buttons, by content arriving, by EndActivity and by onDestroy, so its
	 * task runs only if 45 seconds pass with none of these.
	 */
	private Timer getContentTimeoutTimer;
	LinearLayout lBSPlayerPlayerLayoutUpper;
	private TextView playerTextLine1;
	private TextView playerTextLine2;

	/**
	 * Looping loading sound, built on a worker thread in onCreate. It is stopped from several
	 * places but released only in onDestroy, under the activity lock the worker thread also takes
	 * before starting it.
	 */
	private MediaPlayer lsMediaPlayer;
	/**
	 * Hidden until the config button is pressed, and destroyed and nulled by cleanUpActivity, so
	 * later code checks it for null.
	 */
	private WebView configWebView;
	private Station currentStation;
	/**
	 * Non-null only between onStart's normal path and onStop. onStop uses its presence to decide
	 * whether to decrement the application's activity count.
	 */
	private Timer checkNetworkTimer;

	private AhaStatusBarNotificationManager ahaStatusBarNotification;	

	/**
	 * True from a config load request until the first onPageFinished, which then clears history,
	 * dismisses the spinner and shows the header exactly once per load.
	 */
	private boolean configViewFirstTimeLoading=false;
	/**
	 * Single shared spinner used by config loads and refreshSession. The network check and
	 * page-finish handler cancel whichever one is current.
	 */
	private ProgressDialog dialog=null;
	/**
	 * Set by EndActivity before anything is torn down, so late callbacks such as the SYNC open
	 * response and the loading-sound thread skip their work.
	 */
	private boolean exitedFromActivity = false;
	private ImageButton webDoneButton;

	private float scale = 0;

	/**
	 * Index into the preset station list, forwarded to the more-info and list-view screens. It is
	 * -1 when the intent lacks "Position", and then almost all of onCreate's setup is skipped.
	 */
	private int stationPosition;

	/**
	 * True only while content has never arrived since this screen opened. The first non-empty
	 * content list flips it and triggers playback once.
	 */
	private boolean contentListWasEmpty = false;
	private HashMap<String,Boolean> availableOverlays;

	/**
	 * Makes the change-view button act only on its first tap, since the activity is finishing
	 * after that tap.
	 */
	private boolean ignoreChangeView = false;

	/**
	 * Added to the application's head-unit listeners at the end of onCreate and removed in
	 * onDestroy.
	 */
	private SelfHeadUnitListener headUnitListener = new SelfHeadUnitListener();
	
	private LocationManager locationManager;
	
	ScreenDimManager dimManager;

	
    /**
     * Builds the screen. Everything from station lookup to web-view setup runs only when the
     * "Position" extra is 0 or more; otherwise the layout shows with no controls wired, and only
     * the head-unit listener is registered.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		
		//connect to Tapjoy
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.lbs_player_view);
		mApplication = (AhaApplication) getApplication();


        
        
		// Application context, used below to fetch button drawables without holding this activity.
		mContext = getApplicationContext();

        // set plugged in device volume control to music stream (instead of ringtone stream)
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // instantiate dimmed screen manager and timer
        dimManager = new ScreenDimManager(this);

        // set scale
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Display density, for example 2.0 on a screen with two pixels per density-independent
        // pixel.
        scale = dm.density;

        playerTextLine1 = (TextView) findViewById(R.id.LBSPlayerViewControlsTextLine1);
        playerTextLine2 = (TextView) findViewById(R.id.LBSPlayerViewControlsTextLine2);

        //Set the TextViews in player controls with the Roboto typeface
        Typeface rl = FontUtil.getRobotoLight(getAssets());
        playerTextLine1.setTypeface(rl);
        playerTextLine2.setTypeface(rl);
        
        //Set the Loading text to the Roboto Typeface
        TextView loadingText = (TextView) findViewById(R.id.loadingtext);
        loadingText.setTypeface(rl);
		
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        mApplication.loadTestRouteIfEnabled();
        availableOverlays = new HashMap<String,Boolean>();

		// handle incoming intent message
		Intent intent = getIntent(); 
        //incoming position get the correct station from this activity
        stationPosition = intent.getIntExtra("Position", -1);
        // A missing extra yields the -1 default and skips the whole block.
        if(stationPosition > -1)
        {
        	//should we issue an open command
        	boolean shouldOpen = intent.getBooleanExtra("Open", false);        	     
        	// The station object is shared with the session's station manager, so listeners added
        	// to it must be removed in cleanUpActivity.
        	currentStation = (Station) mApplication.getAhaSession().getStationManager().getPresetStationList().get(stationPosition);

        	playerListener = new StationPlayerListener();

        	if(shouldOpen)
        	{
        		//ensure that the station open call is async before requesting the open
        		if(currentStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.ASYNC)
        		{
        			// ASYNC open: the open request carries no callback, and the player is given
        			// the station and told to play right away, without waiting for the open to
        			// finish.
        			currentStation.requestStationOpen(null);


        			NewStationPlayerImpl.getInstance().addListener(playerListener);
        			NewStationPlayerImpl.getInstance().setStation(currentStation, true);
        			NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
        		}
        		else if(currentStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.SYNC)
        		{
        			// SYNC open: the listener is attached and playback starts only after a
        			// successful response, and only if the screen is still open. A failed response
        			// leaves the player without this screen's listener.
        			currentStation.requestStationOpen(new Station.CallbackStationOpen()
        			{
        				@Override
        				public void onStationOpenResponse(Station station, ResponseStatus status)
        				{
        					if (status.isSuccess())
        					{
        						if (exitedFromActivity == true)
        						{
        							return;
        						}

        						NewStationPlayerImpl.getInstance().addListener(playerListener);
        						NewStationPlayerImpl.getInstance().setStation(station, true);
        						NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);											
        					}
        				}
        			});
        		}
        	}
        	else
        	{
        		// Without "Open", the screen just observes whatever the player is already doing.
        		NewStationPlayerImpl.getInstance().addListener(playerListener);
        	}
        	
        	
			// An empty content list at start means the station is still loading, so a give-up
			// timer is armed.
			if (currentStation.getContentList().size() == 0)			
    		{
    			contentListWasEmpty = true;
    			
    			getContentTimeoutTimer = new Timer();
    			// Runs on the timer thread 45000 ms (45 s) after creation. It silences the loading
    			// sound, plays the no-content clip, and on completion releases that clip's player
    			// and ends the screen, stopping playback and closing the station.
    			getContentTimeoutTimer.schedule(new TimerTask(){
    				public void run()
    				{	
    					if(lsMediaPlayer!=null)
    					{
    						lsMediaPlayer.stop();
    					}
    					MediaPlayer timeOutPlayer = MediaPlayer.create(LBSFullPlayerViewActivity.this, R.raw.no_content_check_back);
    					timeOutPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    					{
    						@Override
    						public void onCompletion( MediaPlayer mp )
    						{		
    							mp.release();
    							EndActivity(true);
    						}    				
    					});
    					timeOutPlayer.start();
    				}
    			}, 45000);		        				
    		}
        	

        	//open more info view
        	lBSPlayerPlayerLayoutUpper = (LinearLayout) findViewById(R.id.LBSPlayerPlayerLayoutUpper);
        	// Opens the more-info screen for the current content. Stations titled exactly
        	// "Traffic" ignore the tap.
        	lBSPlayerPlayerLayoutUpper.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			// disabled for traffic
        			if(!currentStation.getStationDescription().getTitleName().equals("Traffic"))
        			{
	        			//get the int index position for the current content
	        			int contentIndex = -1;
						Content currentContent = NewStationPlayerImpl.getInstance().getCurrentContent();
						// Linear search by equals for the playing content's index; for example, a
						// match on the third item sends 2. If no item matches, -1 is sent.
						for(int i = 0; i < currentStation.getContentList().size(); i++)
						{
							Content cont = (Content)currentStation.getContentList().get(i);
							if(cont.equals(currentContent))
							{
								contentIndex = i;
								break;
							} 
						}

						//turn the player off
						NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);

						//get the intent to go to lbs more info view
						Intent intent = new Intent(getApplicationContext(), LBSMoreInfoActivity.class);

						//send the current Station and Content for more info view to use
						intent.putExtra("StationPosition", stationPosition);
						intent.putExtra("ContentPosition", contentIndex);

						//start this intent
						startActivity(intent);
						return;
        			}
        		}
        	});


        	changeViewButton = (Button) findViewById(R.id.LBSPlayerChangeViewButton);
        	// Switches to the list view for the same station. Playback keeps running because
        	// EndActivity gets false, but the loading sound and the content timer are stopped
        	// first so neither fires after the switch.
        	changeViewButton.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) 
        		{
        			if(lsMediaPlayer!=null)
    				{
    					lsMediaPlayer.stop();
    				}
        			if(getContentTimeoutTimer!=null)
    				{
    					getContentTimeoutTimer.cancel();
    					getContentTimeoutTimer.purge();
    					getContentTimeoutTimer = null;
    				}
        			if(!ignoreChangeView)
        			{
        				ignoreChangeView = true;
        				EndActivity(false);
        				Intent intent = new Intent(LBSFullPlayerViewActivity.this, LBSListViewActivity.class);
        				intent.putExtra("Position", stationPosition);
        				startActivity(intent);
        				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        				finish();
        			}


        		}
        	});


        	shoutButton = (Button) findViewById(R.id.LBSPlayerViewShoutButton);
        	// Starts the shout recorder. If audio is playing or buffering, it pauses through the
        	// play/pause button's own handler so the button icon updates too.
        	shoutButton.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) 
        		{
        			//pause player if on
        			if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING ||
        					NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)
        				footerPlayerPlayPauseButton.performClick();

        			//get the intent and put the station in it
        			Intent intent = new Intent(LBSFullPlayerViewActivity.this, ShoutCountdown.class);

        			// Record length comes from the station's "recordTime" custom property, which
        			// must hold an Integer; when absent it is 15.
        			if(currentStation.getCustomProperties().get("recordTime") != null)
        				intent.putExtra("SHOUT_RECORD_TIME", ((Integer)currentStation.getCustomProperties().get("recordTime")).intValue());
        			else
        				intent.putExtra("SHOUT_RECORD_TIME", 15);

        			//commence the ShoutCountdown activity
        			startActivity(intent);
        		}
        	});

        	// footer get button for player controls
        	footerPlayerPrevButton = (Button) findViewById(R.id.LBSPlayerViewPlayerPrevButton);
        	footerPlayerPrevButton.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			NewStationPlayerImpl.getInstance().requestPlayerReverseAction(3, null);
        		}
        	});

        	footerPlayerPlayPauseButton = (Button) findViewById(R.id.LBSPlayerViewPlayerPauseButton);
        	// wire up play/pause/stop buttons
        	footerPlayerPlayPauseButton.setOnClickListener(new OnClickListener()
        	{
        		@Override 
        		public void onClick(View v)
        		{				 	
        			//if playing or buffering stop playing
        			if(NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING ||
        					NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)
        			{
        				Content currentContent = NewStationPlayerImpl.getInstance().getCurrentContent();
        				if (currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
        					NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
        				else if (currentContent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
        					NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
        				footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.play_button));
        				footerPlayerPlayPauseButton.invalidate();
        			}	
        			else
        			{
        				// else if playback is null (hasn't started playing yet) or is currently paused or stopped
        				Content currentContent = NewStationPlayerImpl.getInstance().getCurrentContent();
        				if (currentContent != null)
        				{
        					NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
        					if (currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
        						footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
        					else if (currentContent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
        						footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stop_button));
        					footerPlayerPlayPauseButton.invalidate();
        				}
        			}
        		}
        	});


        	footerPlayerNextButton = (Button) findViewById(R.id.LBSPlayerViewPlayerNextButton);
        	footerPlayerNextButton.setOnClickListener(new OnClickListener()
        	{
        		@Override 
        		public void onClick(View v)
        		{
        			NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
        		}
        	});

        	footerPlayerConfigButton = (Button) findViewById(R.id.LBSPlayerViewPlayerConfigButton);
        	// Shows the station's config page in the web view. It stops the loading sound and
        	// cancels the content timer first, since the page can stay open a long time, and it
        	// stops the player once the page load is requested.
        	footerPlayerConfigButton.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v) 
        		{
        			if(lsMediaPlayer!=null)
    				{
    					lsMediaPlayer.stop();
    				}
        			if(getContentTimeoutTimer!=null)
    				{
    					getContentTimeoutTimer.cancel();
    					getContentTimeoutTimer.purge();
    					getContentTimeoutTimer = null;
    				}
        			configWebView.clearHistory();
        			configWebView.setVisibility(View.VISIBLE);        		    		
        			configWebView.setFocusableInTouchMode(true);
        			configWebView.setFocusable(true);
        			configWebView.requestFocus();
        			if(currentStation.getConfigUrl() != null)
        			{
        				String url = currentStation.getConfigUrl().toExternalForm();
        				// The config URL may carry a {RETURN_URL} placeholder. It is replaced with
        				// the app's close-authentication URI, with colons and slashes
        				// percent-encoded. If UTF-8 were unsupported, the raw URI is used instead.
        				if (url.contains("{RETURN_URL}"))
        				{
        					try {
        						url = url.replace("{RETURN_URL}", URLEncoder.encode("aharadio://authentication/close", "UTF-8"));
        					} catch (UnsupportedEncodingException e) {
        						e.printStackTrace();
        						url = url.replace("{RETURN_URL}", "aharadio://authentication/close");
        					}
        				}
        				dialog = new ProgressDialog(LBSFullPlayerViewActivity.this);
        				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        				dialog.setMessage(getString(R.string.loading___));
        				dialog.show();
        				configViewFirstTimeLoading=true;
        				// A non-empty debug address from user settings is sent as an extra request
        				// header with the page load.
        				if(!UserSettings.getDebugIPAddress().equals(""))
        				{
        					Map<String, String> params = new HashMap<String, String>();
        					params.put("X-Aha-Remote-Address", UserSettings.getDebugIPAddress());
        					configWebView.loadUrl(url, params);
        				}
        				else
        				{
        					configWebView.loadUrl(url);
        				}
        				if (NewStationPlayerImpl.getInstance() != null) 
        					NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
        			}
        			else
        			{
        				// A null config URL shows a toast and loads a fixed fallback page, with
        				// the same spinner and first-load handling.
        				Toast.makeText(LBSFullPlayerViewActivity.this, "Config URL is Malformed", Toast.LENGTH_SHORT).show();
        				dialog = new ProgressDialog(LBSFullPlayerViewActivity.this);
        				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        				dialog.setMessage(getString(R.string.loading___));
        				dialog.show();
        				configViewFirstTimeLoading=true;
        				configWebView.loadUrl("http://www.google.com");
        			}
        		}
        	});

        	// init listener for content list change
        	currentStation.addListener(stationListener);

        	//Check if there is any content to display now that we are certain that the station listener is set up. Update UI if necessary.
        	//was the content list empty?
        	if (currentStation.getContentList().size() == 0) 
        	{		
        		// Shows the loading overlay that stationListener hides once content arrives.
        		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingAnimationMapLayout);
        		loadingLayout.setVisibility(RelativeLayout.VISIBLE);		        		
        		
        		if(lsMediaPlayer != null) lsMediaPlayer.stop();
				
        		// MediaPlayer.create runs on a worker thread to keep it off the UI thread. The
        		// start check shares the activity lock with onDestroy's release and with the
        		// content-arrival handler.
        		class Inner extends Thread {

					public void run()
        			{
        				 lsMediaPlayer = MediaPlayer.create(LBSFullPlayerViewActivity.this, R.raw.station_loading);		        				 
        				 lsMediaPlayer.setLooping(true);		              				 
        				 // Started only if nothing has stopped the loading sound while it was being created.
        				 synchronized(LBSFullPlayerViewActivity.this)
        				 {
        				 	if (!exitedFromActivity && currentStation != null && contentListWasEmpty)
        				 		lsMediaPlayer.start();
        				 }
        			} 
				}        		 
          		Inner t = new Inner();
          		t.start(); 
          		
        	}
        		                   	
         	TextView headerText = (TextView) findViewById(R.id.LBSPlayerViewHeaderText);
         	headerText.setTypeface(rl);
         	headerText.setText(currentStation.getStationDescription().getTitleName());
        	// The shout button is hidden when the station does not support posting audio.
        	if(currentStation.getActionDefinition(StationAction.POST_AUDIO).getAvailability() == ActionAvailability.NA)
        	{
        		shoutButton.setVisibility(View.GONE);
        	}
        	// Brings the header and buttons in line with a player that was already running before
        	// this screen opened. The state is mapped to a change reason, for example PAUSED gives
        	// PAUSE, with PLAY as the default.
        	if(NewStationPlayerImpl.getInstance().getCurrentContent() != null)
        	{
        		PlaybackStateChangeReason reason = PlaybackStateChangeReason.PLAY;
        		//If something is playing
        		if (NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING ||
        				NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)
        			reason = PlaybackStateChangeReason.PLAY;
        		else if(NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED)
        			reason = PlaybackStateChangeReason.PAUSE;
        		else if(NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED)
        			reason = PlaybackStateChangeReason.STOP;

        		playerListener.onPlaybackStateChange(NewStationPlayerImpl.getInstance(), NewStationPlayerImpl.getInstance().getCurrentContent(), NewStationPlayerImpl.getInstance().getPlaybackState(), reason);
        	}		        		

        	// WebView for station config URLs
        	configWebView = (WebView) findViewById(R.id.LBSPlayerViewConfigWebview);
        	configWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        	
        	configWebView.getSettings().setJavaScriptEnabled(true);
        	configWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        	configWebView.getSettings().setDefaultTextEncodingName("utf-8");
        	configWebView.setWebViewClient(new InitialPageWebViewClient());
        	configWebView.setWebChromeClient(new InitialPageWebChromeClient());

        	configWebView.setVisibility(View.GONE);
        	configWebView.clearHistory();

        	webDoneButton = (ImageButton) findViewById(R.id.LBSPlayerWebViewButton);
        	// Closes the config page: it drops the keyboard, hides the web view and its header,
        	// then refreshes the session so the station restarts after any settings changed on the
        	// page.
        	webDoneButton.setOnClickListener(new OnClickListener() 
        	{
        		@Override
        		public void onClick(View v) 
        		{
        			webDoneButton.requestFocus();
        			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
        			imm.hideSoftInputFromWindow(webDoneButton.getApplicationWindowToken(), 0);
        			configWebView.setVisibility(View.GONE);
        			configWebView.clearHistory();
        			FrameLayout header = (FrameLayout) findViewById(R.id.LBSPlayerWebViewHeaderLayout);
        			header.setVisibility(View.GONE);
        			refreshSession();
        		}
        	});
        }

		
		// Registered even when no station was resolved, so connecting a head unit always ends this
		// screen.
		mApplication.appHuListeners.add(headUnitListener);
	}

    /**
     * If the application is building a new session, a reconnecting dialog is shown and handed to
     * the application, which dismisses it when ready.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mApplication == null)
        	mApplication = (AhaApplication) getApplication();
        // While a new session is being made, a reconnecting dialog shows; the application
        // dismisses it.
        if (mApplication.getPendingSessionInProgress())
        {
        	ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.reconnecting_to_aha), true, true);
        	mApplication.dismissReconnectingDialog(progressDialog); 
        }
    }
    
    /**
     * On the normal path, it starts a network poll that first runs after 1000 ms and then every
     * 5000 ms. Each check is posted to the UI thread because it touches views and the dialog.
     */
    public void onStart()
	{
		super.onStart();
		// A logout chosen from the menu ends this screen without stopping playback.
		if(AhaApplication.isLoggingOut())
	    {	  
	    	EndActivity(false);
	    }
	    else
	    {
	    	// Cancels any earlier timer so only one poll runs at a time.
	    	if (checkNetworkTimer != null)
			{
				checkNetworkTimer.cancel();
				checkNetworkTimer =null;
			}
	    	checkNetworkTimer = new Timer();
	    	checkNetworkTimer.schedule(new TimerTask(){
				public void run()
				{
					LBSFullPlayerViewActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							if (NetworkUtils.isNetworkAvailable())
							{
								removeNetworkDownOverlay();
							}
							else
							{
								// dismiss the "loading..." progress dialog otherwise this dialog will overlay on top of the no network overlay
								if (dialog != null)
									dialog.cancel();
								showNetworkDownOverlay();
							}
						}
					});

				}
			}, 1000, 5000);

	        // Paired with the decrement in onStop, which happens only when this path created the
	        // timer.
	        mApplication.incrementActivityCount();
	    }
	}


    /**
     * Stops the network poll. The activity count is decremented only when a timer existed, so a
     * logout-path onStart, which never incremented, does not decrement.
     */
    public void onStop()
	{
		super.onStop();
		if (checkNetworkTimer != null)
		{
			checkNetworkTimer.cancel();
			checkNetworkTimer =null;
			mApplication.decrementActivityCount();
		}
	}

	/**
	 * Tears down in order: listeners and web view through cleanUpActivity, then the content timer,
	 * then the loading sound, then the view tree and the dim manager.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (checkNetworkTimer != null)
		{
			checkNetworkTimer.cancel();
			checkNetworkTimer=null;
		}
		
	    mApplication.appHuListeners.remove(headUnitListener);
	    overridePendingTransition(R.anim.swipe_down_in, R.anim.swipe_down_out);
	    cleanUpActivity();
	    if(getContentTimeoutTimer!=null)
	    {
	    	getContentTimeoutTimer.cancel();
	    	getContentTimeoutTimer = null;
	    }
	    // Same lock as the loading-sound thread, so that thread cannot start a player that is
	    // being released here.
	    synchronized(this)
	    {
	    	if(lsMediaPlayer!=null)
	    	{
	    		lsMediaPlayer.release();
	    		lsMediaPlayer = null;
	    	}
	    }
	    // Detaches background drawable callbacks so drawables no longer reference the destroyed
	    // views.
	    unbindDrawables(findViewById(R.id.LBSPlayerViewLayoutPrime));
	    if (dimManager != null)
	    	dimManager.close();
	}


	/**
	 * Used to create options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Initial menu. onPrepareOptionsMenu rebuilds it before every display.
		menu.add(getString(R.string.add_station)).setIcon(android.R.drawable.ic_menu_add);

		//Settings menu item
		menu.add(getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is cleared and refilled each time. Items appear only when the network is up and
		// the config page is not showing; otherwise it stays empty.
		menu.clear();
		if(NetworkUtils.isNetworkAvailable() &&
				!configWebView.isShown()){
			//Settings menu item
			menu.add(getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);
			
			menu.add(getString(R.string.add_station)).setIcon(android.R.drawable.ic_menu_add);
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items are matched by title text. Both items set a flag on the application for it to act
		// on, then end this screen and stop playback.
		if (item.getTitle().equals(getString(R.string.add_station)))
		{
			mApplication.shouldLaunchSM = true;
			EndActivity(true);
		}
		else if (item.getTitle().equals(getString(R.string.settings)))
		{
			mApplication.shouldLaunchSettings = true;
			EndActivity(true);
		}
		else
			return super.onOptionsItemSelected(item);

		return true;
	}

	private void showNetworkDownOverlay()
	{
		RelativeLayout networkDownLayout = (RelativeLayout) findViewById(R.id.LBSPlayerView_NoNetwork_Overlay);	
		// Acts only on a change of visibility. The overlay takes focus so the controls beneath it
		// cannot receive key input.
		if(networkDownLayout != null && networkDownLayout.getVisibility() != View.VISIBLE)
		{
			networkDownLayout.setFocusableInTouchMode(true);
			networkDownLayout.setFocusable(true);
			networkDownLayout.requestFocus();
			networkDownLayout.setVisibility(View.VISIBLE);
		}
	}

	private void removeNetworkDownOverlay()
	{
		RelativeLayout networkDownLayout = (RelativeLayout) findViewById(R.id.LBSPlayerView_NoNetwork_Overlay);	
		// Acts only when the overlay is not already gone, and gives up its focusability so the
		// player controls get input again.
		if(networkDownLayout != null && networkDownLayout.getVisibility() != View.GONE)
		{
			networkDownLayout.setFocusableInTouchMode(false);
			networkDownLayout.setFocusable(false);
			networkDownLayout.setVisibility(View.GONE);
		}
	}

	/** unbindDrawables : clears the background callbacks of the view and its children and removes child views.
     * @param view - The root view to unbind
	 */
	private void unbindDrawables(View view) 
	{
		// Depth first: children are handled before their parent's children are removed.
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try 
			{
				((ViewGroup) view).removeAllViews();
			}
			catch(UnsupportedOperationException e)
			{
				// AdapterView subclasses throw on removeAllViews, so that subtree is left
				// attached.
				return;
			}
		}
	}

	/**
	 * Back is always consumed. Offline, it sends the task to the background. With the config page
	 * open, it goes back in its history, or closes it and refreshes the session. Otherwise it ends
	 * the screen and stops playback.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean _processed = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	if (!NetworkUtils.isNetworkAvailable())
			{
	    		moveTaskToBack(true);
			}
	    	else if (configWebView != null)
	    	{
				if (configWebView.canGoBack())
				{
					configWebView.goBack();
				}
				else if (configWebView.isShown())
				{
					configWebView.setVisibility(View.GONE);
					configWebView.clearHistory();
					FrameLayout header = (FrameLayout) findViewById(R.id.LBSPlayerWebViewHeaderLayout);
					header.setVisibility(View.GONE);
					refreshSession();
				}
				else
				{
					EndActivity(true);
				}
		    }
	    }
	    else
	    {
	    	_processed = super.onKeyDown(keyCode, event);
	    }
	    return _processed;
	}

	/**
	 * Leaves this screen. When stopPlayer is true, it also stops the player, clears its station
	 * and closes the station that was showing.
	 */
	private void EndActivity(boolean stopPlayer)
	{
		// Set first so callbacks already in flight see that the screen is leaving.
		this.exitedFromActivity = true;
		if(lsMediaPlayer!=null)
		{
			lsMediaPlayer.stop();
		}
		if(getContentTimeoutTimer!=null)
		{
			getContentTimeoutTimer.cancel();
			getContentTimeoutTimer.purge();
			getContentTimeoutTimer = null;
		}
		// Kept in a local because cleanUpActivity nulls currentStation before the close request
		// below.
		Station stationToClose = currentStation;
		cleanUpActivity();
		mApplication.cleanupSessionCacheFiles();
		finish();
		overridePendingTransition(R.anim.swipe_fixed, R.anim.swipe_down_out);
		//if we should stop the player
		if(stopPlayer)
		{
			//stop the player
			if(NewStationPlayerImpl.getInstance() != null)
			{
				NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
				NewStationPlayerImpl.getInstance().setStation(null, true);
			}
			if (stationToClose != null)
				stationToClose.requestStationClose(null, null);
			
		}
		
	}

	/**
	 * Shows a non-cancelable spinner while the session updates. On success, the UI thread re-sets
	 * the current station and plays it. On failure, it re-sets the station without playing and
	 * shows an alert, unless the no-network overlay is already explaining the problem.
	 */
	private void refreshSession()
	{
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.loading___));
		dialog.setCancelable(false);
		dialog.show();
		//Refresh the session, then restart the current station
		mApplication.getAhaSession().requestSessionUpdate(new Session.CallbackSessionUpdate() 
		{
			public void onSessionUpdateResponse(final Session session, ResponseStatus status) 
			{
				if (status.isSuccess())
				{
				  LBSFullPlayerViewActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								if (dialog != null)
									dialog.cancel();
								dialog = null;								
								NewStationPlayerImpl.getInstance().setStation(currentStation, true);
								NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null); 
							}						
						});
				}
				else
				{					
					LBSFullPlayerViewActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (dialog != null)
								dialog.cancel();
							dialog = null;
							
							RelativeLayout networkDownLayout = (RelativeLayout) findViewById(R.id.LBSPlayerView_NoNetwork_Overlay);	
							if(networkDownLayout == null || networkDownLayout.getVisibility() != View.VISIBLE)
							{
								NewStationPlayerImpl.getInstance().setStation(currentStation, true);
								Alerts.showAlert(getString(R.string.refresh_failed), getString(R.string.unable_to_refresh), LBSFullPlayerViewActivity.this, true, null);								
							}
						}
					});
				}
			}
		});
	}


	/**
	 * Safe to call more than once: each listener and the web view is released at most once, then
	 * nulled. Called from both EndActivity and onDestroy. Exceptions from destroying the web view
	 * are ignored.
	 */
	public void cleanUpActivity()
	{
		if(currentStation != null && stationListener != null)
		{
			currentStation.removeListener(stationListener);
			stationListener = null;				
		}

		//stop listening to the player
		if(mApplication != null && NewStationPlayerImpl.getInstance() != null && playerListener != null)
			NewStationPlayerImpl.getInstance().removeListener(playerListener);


		currentStation = null;
		playerListener = null;


		if (configWebView != null)
		{
			try
			{
				configWebView.destroy();
			}
			catch(Exception e){}
			configWebView = null;
		}
	}

	/**
	 * This is the station listener for this activity.
	 */
	private Station.StationListener stationListener = new Station.StationListener() 
	{
		// Runs on the station's callback thread. The first time content appears after an empty
		// start, it requests play unless the config page is showing, and it cancels the 45-second
		// give-up timer.
		public void onContentListChange(Station station, com.tallatix.java.sdk.AhaError error) 
		{
			currentStation = station;
			
			//content is available
			if (station.getContentList().size() > 0)
			{
				if (contentListWasEmpty)
				{
					contentListWasEmpty = false;
					//If the config view ISNT visible
					if (configWebView == null || !configWebView.isShown()) 				    	  
						NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);					
				}
				// cancel the timer that was keeping track of the time spent
				// waiting for new content
				if(getContentTimeoutTimer!=null)
				{
					getContentTimeoutTimer.cancel();
					getContentTimeoutTimer.purge();
					getContentTimeoutTimer = null;
				}
			}

			// View changes are posted to the UI thread. The lock matches the loading-sound thread,
			// and any exception is swallowed, for example when cleanUpActivity has already nulled
			// currentStation before this runs.
			LBSFullPlayerViewActivity.this.runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
				  try
				  {
					synchronized(LBSFullPlayerViewActivity.this) 
					{
						if(currentStation.getContentList().size() > 0)
						{
							RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingAnimationMapLayout);
							loadingLayout.setVisibility(RelativeLayout.GONE);	
							
							//Stop the sound.
							if(lsMediaPlayer!=null)
							{
								lsMediaPlayer.stop();
							}
						}
					}
				  }
				  catch(Exception e){ }
				}	
			});
		}
		// Only content-list changes affect this screen; the other station events are ignored.
		public void onContentDetailsChanged(Content content) 
		{
		}
		public void onContentDeleted(Station station, String contentId,
				long thirdPartyId) {
		}
		public void onStationChange(Station station, AhaError error) 
		{
		}		
	};
	
	/**
	 * Wraps each player callback in an UpdateHeaderPlayer and posts it, so views are touched only
	 * on the UI thread.
	 */
	private class StationPlayerListener implements StationPlayer.StationPlayerListener
	{
		public void onPlaybackStateChange(StationPlayer stationPlayer,
				Content content, PlaybackState playbackState,
				PlaybackStateChangeReason playbackStateChangeReason)
		{
			UpdateHeaderPlayer playerUIUpdater = new UpdateHeaderPlayer(stationPlayer, content, playbackState, playbackStateChangeReason);
			LBSFullPlayerViewActivity.this.runOnUiThread(playerUIUpdater);
		}
	}

	/**
	 * Captures the player, content, state and reason at callback time, so the runnable draws that
	 * state even if the player moves on before it runs.
	 */
	private class UpdateHeaderPlayer implements Runnable
	{
		private StationPlayer player;
		private PlaybackState state;
		private Content content;
		private PlaybackStateChangeReason reason;

		public UpdateHeaderPlayer(StationPlayer stationPlayer, 
				Content content, PlaybackState playbackState,
				PlaybackStateChangeReason playbackStateChangeReason)
		{
			player = stationPlayer;
			this.content = content;
			state = playbackState;
			reason = playbackStateChangeReason;
		}

		/**
		 * Chooses the display by state. PAUSED changes only the icon. BUFFERING shows standby
		 * text, prefers the stop icon and loads the provider logo. PLAYING shows the title and
		 * first description and prefers the pause icon. STOPPED shows the title and play icon, or
		 * the error text after an ERROR stop. Any other state changes nothing.
		 */
		public void run()
		{
			if (state == PlaybackState.PLAYBACK_STATE_PAUSED) 
			{
				footerPlayerPlayPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.play_button));
				footerPlayerPlayPauseButton.invalidate();
			}
			else if (state == PlaybackState.PLAYBACK_STATE_BUFFERING)
			{
				playerTextLine1.setText(getString(R.string.station_loading));
				playerTextLine2.setText(getString(R.string.station_please_standby));

				// During buffering, stop is checked first; the PLAYING branch checks pause first.
				if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
				else
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
				
				footerPlayerPlayPauseButton.invalidate();
				
				if (content.getContentProviderLogoURL() != null)
				{
					// load the provider logo on a background thread
					final URL contentProviderLogo = content.getContentProviderLogoURL();
					// The logo is fetched on its own thread, with long-term caching. Any exception
					// leaves the bitmap null, and only a non-null bitmap is posted to the UI
					// thread.
					Thread providerImageDownloader = new Thread(new Runnable() {
						public void run() {
							Bitmap pic = null;
							try {
								pic =(Bitmap) mApplication.imageFactory.getImageFromURL(contentProviderLogo, ImageCachePolicy.LONG_TERM);
							} catch (Exception e) {
								// Just in case the image fails to load and it
								// throws an exception, let's catch this in order
								// to avoid the app crashing.
							}
							if (pic != null)
								runOnUiThread(new UpdateProviderImageRunnable(pic));							
						}				
					});

					providerImageDownloader.start();					
				}
			}
			else if (state == PlaybackState.PLAYBACK_STATE_PLAYING) 
			{
				playerTextLine1.setText(content.getTitle());
				playerTextLine2.setText(content.getDescription1());

				if (content.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_button));
				else if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));				
				footerPlayerPlayPauseButton.invalidate();
			}           
			else if (state == PlaybackState.PLAYBACK_STATE_STOPPED)
			{
				if (reason == PlaybackStateChangeReason.ERROR)
				{
					playerTextLine1.setText(getString(R.string.playback_problem));
					playerTextLine2.setText(getString(R.string.station_not_supported));
					footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
					footerPlayerPlayPauseButton.invalidate();
					return;
				}
				playerTextLine1.setText(content.getTitle());
				playerTextLine2.setText(content.getDescription1());
				footerPlayerPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button));
				footerPlayerPlayPauseButton.invalidate();
			}
		}
	}

	/**
	 * Shows the downloaded provider logo, if the image view exists, and makes it visible.
	 */
	private class UpdateProviderImageRunnable implements Runnable
	{
		Bitmap pic = null;
		public UpdateProviderImageRunnable(Bitmap pic)
		{
			this.pic = pic;
		}
		
		public void run()
		{
			ImageView providerImage = (ImageView) findViewById(R.id.LBSPlayerViewProviderImage);
			if(pic != null && providerImage != null){
				providerImage.setImageDrawable(new BitmapDrawable(pic));
				providerImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Connecting a head unit ends this screen but leaves playback running. Disconnects are
	 * ignored.
	 */
	private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener
	{		
		@Override
		public void onHeadUnitConnected()
		{
			EndActivity(false);
		}

		@Override
		public void onHeadUnitDisconnected()
		{
		}

	}

	/**
	 * Handles links in the config page. App-scheme config and authentication URLs are read as
	 * commands, and every other URL loads in this same web view.
	 */
	private class InitialPageWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean _success = true;
			if (url.startsWith("aharadio://config/") || url.startsWith("aharadio://authentication/"))
			{
				// skip past "aharadio://config/" or "aharadio://authentication/"
				int _start = url.indexOf("/", "aharadio://".length()) + 1;
				int _slashPos = url.indexOf("/", _start);
				String _configApiCall;
				if (_slashPos > -1)
				{
					_configApiCall = url.substring(_start, _slashPos);
				}
				else
				{
					_configApiCall = url.substring(_start, url.length());
				}
				// "close" hides the page and refreshes the session so station changes take effect.
				// Its header is left as it was.
				if (_configApiCall.equals("close"))
				{
					configWebView.setVisibility(View.GONE);
					configWebView.clearHistory();
					refreshSession();
				}
				else
				{
					// Returning false for any other app-scheme command hands the URL back to the
					// web view to load.
					_success = false;
				}

			}			
			else
			{
				view.loadUrl(url);
			}

			return _success;
		}
		@Override
		public void onPageFinished(WebView configView, String url)
		{
			// Only the first page after a config open is handled here. Clearing history makes that
			// page the root, so Back closes the view rather than returning to an earlier config
			// session.
			if (configViewFirstTimeLoading)
			{
				configWebView.clearHistory();
				configViewFirstTimeLoading=false;
				if (dialog != null)
				{
					dialog.cancel();
					dialog = null;
				}
				// The header and its page title appear only when the web view is still visible,
				// because the user may have closed it while the page loaded.
				if (configView.getVisibility() == View.VISIBLE)
				{
					FrameLayout header = (FrameLayout) findViewById(R.id.LBSPlayerWebViewHeaderLayout);
					header.setVisibility(View.VISIBLE);
					TextView title = (TextView) findViewById(R.id.LBSPlayerWebViewViewHeaderText);
					String titleText = configWebView.getTitle();
					if (title != null && !TextUtils.isEmpty(titleText))
					{
						title.setText(titleText);
					}
				}

			} 
		}
		//Refuse pages whose certificate fails validation
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler stops the load, so pages with a failing certificate never
			// show.
			handler.cancel(); 
		}
	}

	/**
	 * Sends page console output to the app log, shows JavaScript alerts as native dialogs and
	 * keeps the header title in step with the page.
	 */
	private class InitialPageWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm)
		{
			ALog.d("AhaStationManager", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
			return false;
		}
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			ALog.d("AhaConfigWebView", message + " -- From line " + lineNumber + " of " + sourceID);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			ALog.d("LBSFullPlayerViewActivity JSAlert===================================================================",message);
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setCancelable(true)
			.show();
			// Confirmed right away, so the page's script continues without waiting for the dialog
			// to close.
			result.confirm();
			return true;
		}
		public void onReceivedTitle(WebView view, String title)
		{
			// The title is updated only while the config page is visible to the user.
			if(view.getVisibility() == View.VISIBLE)
			{
				TextView textView = (TextView) findViewById(R.id.LBSPlayerWebViewViewHeaderText);
				if (textView != null) {
					textView.setText("");
					textView.setText(title);
					textView.invalidate();
				}
			}
		}
	}
}
