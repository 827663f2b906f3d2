/*
 * Runs a test screen for a radio service. It logs a user in, lists their preset stations, and
 * shows a small player bar once playback is running. A login click sends the typed credentials to
 * the shared service held on the application object. On success it stores the session, feeds it to
 * the session response processor, builds one row per preset station and posts returnRes to swap
 * the login form for the list, while a background thread swaps placeholder icons for downloaded
 * ones. Picking a station opens ContentActivity; exit and onDestroy stop the session and detach
 * the listener from the shared player.
 */
package aha.android.aharadio.testing;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.protocol.SessionResponseProcessor;
import com.tallatix.sdk.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends ListActivity {
	/**
	 * Spinner for a login in progress. It is built once in onCreate and reused for every attempt,
	 * then dismissed in both branches of the login callback and again in returnRes.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Rows behind the list. They are rebuilt on each successful login and changed in place by the
	 * icon thread.
	 */
	private ArrayList<StationView> stationViews;
	private StationAdapter m_adapter;
	private Button loginButton;
	private Button exitButton;
	private LinearLayout loginLayout;
	private LinearLayout playerLayout;
	private Button playerPlayButton;
	private Button playerStopButton;
	private Button playerPauseButton;
	/**
	 * App key sent with every session request made by the login button.
	 */
	public static final String AHA_ANDROID_APP_KEY = "YOUR_AHA_APP_KEY";
	/**
	 * One listener object, so the instance added in onActivityResult is the same one removed on
	 * exit and in onDestroy.
	 */
	private playerListener listener;

	/**
	 * Posted to the UI thread after a successful login. It hides the intro text, login button and
	 * credential form, shows the header image, attaches the adapter and closes the keyboard.
	 */
	private Runnable returnRes = new Runnable(){
		public void run() {
			((TextView)(findViewById(R.id.Testing_App_Text))).setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			((ImageView)(findViewById(R.id.Aha_Header_Image))).setVisibility(View.VISIBLE);
				setListAdapter(m_adapter);
				// Refreshes only when there is at least one preset; with zero presets the adapter
				// is attached but stays empty.
				if (StationManagerImpl.Instance.getPresetStationList().size() > 0) {
					m_adapter.notifyDataSetChanged();
				}

			if(dialog != null)
				dialog.dismiss();
			
			// Hides the keyboard through the focused view's window token, then the soft input mode
			// keeps it hidden for this window.
			InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			  mgr.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(),
			    InputMethodManager.HIDE_NOT_ALWAYS);
			  
			MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	};
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		TextView versionText = (TextView)findViewById(R.id.Version_Number_Text);
		// If the package info can't be read, the stack trace is logged and the label keeps its
		// layout text.
		try {
			versionText.setText("Version Name: "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loginLayout = (LinearLayout)findViewById(R.id.Login_Credentials_Layout);
		
		playerLayout = (LinearLayout)findViewById(R.id.Login_Page_Player_Layout);
	
		
		playerPlayButton = (Button)findViewById(R.id.Login_Page_Play_Button);
		playerPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each player button does nothing when the application has no player. Play is
				// requested from a new thread, while stop and pause are called directly in the
				// click handler.
				if(((AhaTestApp)getApplication()).player!=null)
				{
					Thread thread = new Thread(new Runnable() {
		
						@Override
						public void run() {
							((AhaTestApp)getApplication()).player.requestPlayerPlayAction(null);
							
						}
					});
					
					thread.start();
				}
				
			}
		});
		
		playerStopButton = (Button)findViewById(R.id.Login_Page_Stop_Button);
		playerStopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((AhaTestApp)getApplication()).player!=null)
				{
					
					((AhaTestApp)getApplication()).player.requestPlayerStopAction(null);
					
				}
				
			}
		});
		
		playerPauseButton = (Button)findViewById(R.id.Login_Page_Pause_Button);
		playerPauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((AhaTestApp)getApplication()).player!=null)
				{
					
					((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);
					
				}
				
			}
		});
		
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Logging in...");
		loginButton = (Button)findViewById(R.id.Login_Button);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner shows before the fields are read, and both outcomes of the callback
				// dismiss it.
				dialog.show();
				String username;
				String password;
				username = ((EditText)MainActivity.this.findViewById(R.id.Login_Page_Username)).getText().toString();
				password = ((EditText)MainActivity.this.findViewById(R.id.Login_Page_Password)).getText().toString();
				
				AhaService.CallbackCreateSession callback = new AhaService.CallbackCreateSession() {
					
					@Override
					public void onCreateSessionResponse(AhaService service, ResponseStatus reponseStatus, Session session, Policy policy) {
						
						// A failed status skips all list setup, so stationViews and m_adapter keep
						// whatever an earlier login left.
						if (reponseStatus.isSuccess())
						{

							// A fresh list on each login drops rows from an earlier login. Every
							// preset starts with the app icon as a placeholder, so the list has an
							// image before downloads finish.
							stationViews = new ArrayList<StationView>();
							((AhaTestApp)getApplication()).ahaSession = session;
							// the station player takes the stations' content from the database
							SessionResponseProcessor.Instance.onCreateSessionResponse((SessionImpl) session);

							List<Station> stations = StationManagerImpl.Instance.getPresetStationList();
							int len = stations.size();
							for (int i = 0;i < len;i++) {
								StationView sv = new StationView();
								sv.image = getResources().getDrawable(R.drawable.icon);
								sv.station = stations.get(i);
								stationViews.add(sv);
							}
							
							// The adapter wraps the same list the icon thread writes into, so
							// notifyDataSetChanged picks up replaced drawables.
							m_adapter = new StationAdapter(MainActivity.this, R.layout.row, stationViews);
					
							// Load station icons in the background, refreshing the list for the first few
							Thread thread = new Thread(new Runnable(){
								
								@Override
								public void run() {							
									// Icons are fetched through the shared image factory with the
									// LONG_TERM cache policy.
									ImageFactory factory = ((AhaTestApp)getApplication()).factory;
									int len = stationViews.size();
									
									for(int i = 0; i < len; i++) {
										try {
											// Rows built above always carry the placeholder, so
											// every row gets a download attempt. A null bitmap
											// keeps the placeholder, and a malformed URL is only
											// logged before the loop moves on.
											if (stationViews.get(i).image != null) {
												Bitmap image = (Bitmap)factory.getImageFromURL(new URL(stationViews.get(i).station.getStationDescription().getIconURL()), ImageCachePolicy.LONG_TERM);
												if (image != null)
													stationViews.get(i).image = new BitmapDrawable(image);
											}
										
										} catch (MalformedURLException e) {
											e.printStackTrace();
										}
										// Only indexes 0 through 4 post a refresh. With 8
										// stations, rows 5 to 7 get new drawables without a
										// refresh of their own and show them when getView next
										// draws those rows.
										if (i < 5)
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													m_adapter.notifyDataSetChanged();
												}
											});
									}
								}
							});
							thread.start();
							// m_adapter was assigned before the icon thread started, so returnRes
							// always attaches the adapter the thread refreshes.
							runOnUiThread(returnRes);

							if(dialog != null)
								dialog.dismiss();
						}
						else
						{
							if(dialog != null)
								dialog.dismiss();
							// The failure toast is posted to the UI thread; nothing else changes,
							// so the login form stays up for another try.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								      Toast.makeText(MainActivity.this, "Login Fail", Toast.LENGTH_LONG).show();
								}
							});

						}
					}
				};
				((AhaTestApp)getApplication()).ahaService.requestCreateSession(username, password, Locale.ENGLISH, true, "0.0.0.1", AHA_ANDROID_APP_KEY, callback);

}});
		
		
		exitButton = (Button)findViewById(R.id.Done_Button);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exit order: pause, close the current station with the current content id (null
				// when there is no content), clear the player's content and station, and detach
				// the listener. Only then is the session stopped and the activity finished.
				if(((AhaTestApp)getApplication()).player!=null)
				{
					((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);
					if(CurrentStation.Instance.getStation()!=null)
					{
						ContentImpl content = CurrentContent.Instance.getContent();
						String contentId = content != null ? content.getContentId() : null;
						CurrentStation.Instance.getStation().requestStationClose(null, contentId);
					}
					((AhaTestApp)getApplication()).player.setCurrentContent(null);
					((AhaTestApp)getApplication()).player.setStation(null, true);
					
					((AhaTestApp)getApplication()).player.removeListener(listener);
				}
				// Clearing the field after stop means onDestroy finds null and does not stop the
				// session a second time.
				if(((AhaTestApp)getApplication()).ahaSession!=null)
				{
					((AhaTestApp)getApplication()).ahaSession.stop();
					((AhaTestApp)getApplication()).ahaSession = null;
				}
				MainActivity.this.finish();
			}
		});
		
		listener = new playerListener();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		

		// Same session teardown as the exit button, for when the activity is destroyed some other
		// way.
		if(((AhaTestApp)getApplication()).ahaSession != null) {
			((AhaTestApp)getApplication()).ahaSession.stop();
			((AhaTestApp)getApplication()).ahaSession = null;
		}

		// The listener is removed from the player, not just dropped, so the player stops calling
		// into this destroyed activity.
		if (listener!=null)
			if(((AhaTestApp)getApplication()).player != null)
				((AhaTestApp)getApplication()).player.removeListener(listener);
	
	}

	@Override
	public void onListItemClick(ListView lview, View view, int position, long id) {
		super.onListItemClick(lview, view, position, id);
		
		// The row index goes in the "position" extra, and request code 2 is what onActivityResult
		// matches.
		Intent i = new Intent(MainActivity.this, ContentActivity.class);
		i.putExtra("position", position);
		startActivityForResult(i, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancelled return from ContentActivity is handled; other codes and results are
		// ignored.
		if (requestCode == 2)
		{
			if (resultCode == RESULT_CANCELED)
			{
				// The player bar appears only if the player reports playing at return time. Pause
				// and stop each show only when the current content's action is not NA.
				if(((AhaTestApp)getApplication()).player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) { 
					playerLayout.setVisibility(View.VISIBLE);
				
					if (CurrentContent.Instance.getContent().getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
						playerPauseButton.setVisibility(View.VISIBLE);
					else
						playerPauseButton.setVisibility(View.GONE);
					
					if (CurrentContent.Instance.getContent().getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
					
						playerStopButton.setVisibility(View.VISIBLE);
					else
						playerStopButton.setVisibility(View.GONE);
				
					((AhaTestApp)getApplication()).player.addListener(listener);
					((TextView)(findViewById(R.id.Login_Page_Player_Text))).setText(CurrentContent.Instance.getContent().getTitle());
				}
			}
			
		}
		
	}

	/**
	 * One list row: a drawable, which starts as the app icon, and the station it describes.
	 */
	private class StationView {
		public Drawable image;
		public Station station;
	};
	
	private class StationAdapter extends ArrayAdapter<StationView> {

		/**
		 * The same list handed to the superclass, kept here for lookups in getView.
		 */
		private ArrayList<StationView> stations;

		public StationAdapter(Context context, int textViewResourceId, ArrayList<StationView> stations) {
			super(context, textViewResourceId, stations);
			this.stations = stations;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; otherwise R.layout.row is inflated. A null
			// entry returns the view untouched, so a recycled row keeps its old contents.
			View v = convertView;
			if (v == null) {
			    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    v = vi.inflate(R.layout.row, null);
			}
			StationView sv = stations.get(position);
			if (sv != null) {
			       ImageView image = (ImageView) v.findViewById(R.id.icon);
			       image.setImageDrawable(sv.image);
			       
			        TextView tt = (TextView) v.findViewById(R.id.toptext);
			        TextView bt = (TextView) v.findViewById(R.id.bottomtext);
			        // Null checks let a row layout without these fields still render. The station
			        // title goes on the top line and its about text on the bottom.
			        if (tt != null) {
			              tt.setText(sv.station.getStationDescription().getTitleName());                            
			        }
			        if(bt != null) {
				          bt.setText(sv.station.getStationDescription().getAbout());
				    }
			 }
			 return v;
		}
	}

	/**
	 * Receives playback changes from the shared player. The reason argument is the parameter named
	 * StationPlayerListener.
	 */
	private class playerListener implements StationPlayer.StationPlayerListener{
		@Override
		public void onPlaybackStateChange(StationPlayer player,
				Content currentContent, PlaybackState newPlaybackState,
				PlaybackStateChangeReason StationPlayerListener) {
		
			// Insufficient buffering leads to no action. PLAY updates the bar title only if the
			// player reports playing, ERROR posts a toast, and other reasons are ignored.
			if (StationPlayerListener == PlaybackStateChangeReason.INSUFFICIENT_BUFFERING ) {
				if (player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING) { }
			} else if (StationPlayerListener == PlaybackStateChangeReason.PLAY) {
				if (player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView)(findViewById(R.id.Login_Page_Player_Text))).setText(currentContent.getTitle());
						}
					});
				}
			} else if (StationPlayerListener == PlaybackStateChangeReason.ERROR) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "StationPlayer has encountered an error!", Toast.LENGTH_LONG).show();
					}
				});
			}
				
			
		}
		
	}
}
