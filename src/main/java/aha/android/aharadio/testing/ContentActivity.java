/*
 * Shows the content list of one preset station and drives the shared station player for it.
 * onCreate wires the control buttons to player requests, picks the station from the "position"
 * intent extra, closes any other current station, then opens this one and attaches the player, a
 * player listener and a list refresh. The refresh runs off the UI thread, builds rows with a
 * default icon, hands the adapter to the UI thread through returnRes and fetches row images on a
 * further thread. Player callbacks post label, button-state and visibility updates back to the UI
 * thread, and onDestroy detaches both listeners.
 */
package aha.android.aharadio.testing;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.sdk.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ContentActivity extends ListActivity {

    /**
     * Station chosen in onCreate. The list refresh and returnRes read it, and onDestroy removes
     * its listener.
     */
    private Station currStation;
    /**
     * Replaced by each list refresh with the rows it built; the adapter holds its own reference to
     * the same list.
     */
    private ArrayList<ContentView> contentViews;
    /**
     * Adapter made by the most recent list refresh. returnRes installs it, and the image thread's
     * updateUI notifies whichever adapter this field holds at the moment that update runs.
     */
    private ContentAdapter m_adapter;
    /**
     * Spinner shown only while a SYNC station open is pending; returnRes and onDestroy dismiss it.
     */
    private ProgressDialog dialog = null;

    private Button playButton;
    private Button pauseButton;
    private Button stopButton;
    private Button nextTrackButton;
    private Button prevTrackButton;
    private Button rwd15Button;
    private Button fwd30Button;
    private Button likeButton;
    private Button dislikeButton;
    private Button navigateButton;
    private Button callButton;

    /**
     * Stays null until an open path registers it, and a station whose OPEN action is neither SYNC
     * nor ASYNC never gets one, which is why onDestroy checks it for null.
     */
    private playerListener contentPlayerListener;
    /**
     * Registered before the open request, so list changes reported from then on start a refresh.
     */
    private Station.StationListener contentStationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        playButton = (Button)findViewById(R.id.Play_Button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Play is requested on a new thread here, while pause, stop, forward, reverse and
                // time-shift call the player directly from the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((AhaTestApp)getApplication()).player.requestPlayerPlayAction(null);

                    }
                }).start();

            }
        });

        pauseButton = (Button)findViewById(R.id.Pause_Button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
        		((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);
            }
        });

        stopButton = (Button)findViewById(R.id.Stop_Button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
        		((AhaTestApp)getApplication()).player.requestPlayerStopAction(null);
            }
        });

        nextTrackButton = (Button)findViewById(R.id.Next_Track_Button);
        nextTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
    	        ((AhaTestApp)getApplication()).player.requestPlayerForwardAction(null);
            }
        });

        prevTrackButton = (Button)findViewById(R.id.Prev_Track_Button);
        prevTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
		        ((AhaTestApp)getApplication()).player.requestPlayerReverseAction(3.0, null);
            }
        });

        // The two time-shift buttons differ only in the signed amount passed: -15 from the rewind
        // button and 30 from the forward button. Both are shown or hidden together by the
        // TIMESHIFT check in updatePlayerControls.
        rwd15Button = (Button)findViewById(R.id.Rewind_Fifteen_Button);
        rwd15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        ((AhaTestApp)getApplication()).player.requestPlayerTimeshiftAction(-15, null);
            }
        });

        fwd30Button = (Button)findViewById(R.id.Forward_Thirty_Button);
        fwd30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		((AhaTestApp)getApplication()).player.requestPlayerTimeshiftAction(30, null);
            }
        });

        likeButton = (Button)findViewById(R.id.Like_Button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		CurrentStation.Instance.getStation().getCustomProperties();
        		// The result toast goes through runOnUiThread, so it is shown on the UI thread
        		// whichever thread delivers the response. length_long stays false, so the toast is
        		// short.
        		CurrentContent.Instance.getContent().requestContentLikeAction(new Content.CallbackContentLikeAction() {
                    @Override
                    public void onContentLikeActionResponse(Content sender, ResponseStatus responseStatus) {
                        //Check if a content Like action succeeded or not
                        if(responseStatus.isSuccess()) {
                            MyToastRunnable r = new MyToastRunnable();
                            r.message = sender.getTitle() + " was Liked!";
                            runOnUiThread(r);
                        }
                        else {
                            MyToastRunnable r = new MyToastRunnable();
                            r.message = sender.getTitle() + " could not be liked Liked.";
                            runOnUiThread(r);
                        }
                    }
                });

            }
        });

        dislikeButton = (Button)findViewById(R.id.Dislike_Button);
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Same flow as Like: either outcome posts a short toast naming the content's
        		// title.
        		CurrentContent.Instance.getContent().requestContentDislikeAction(new Content.CallbackContentDislikeAction() {
                    @Override
                    public void onContentDislikeActionResponse(Content sender, ResponseStatus responseStatus) {
                        //Check if a content Dislike action succeeded or not
                        if(responseStatus.isSuccess()) {
                            MyToastRunnable r = new MyToastRunnable();
                            r.message = sender.getTitle() + " was Disliked!";
                            runOnUiThread(r);
                        }
                        else {
                            if (Looper.myLooper() == null)
                                Looper.prepare();
                            MyToastRunnable r = new MyToastRunnable();
                            r.message = sender.getTitle() + " could not be Disliked.";
                            runOnUiThread(r);
                        }
                    }
                });
            }
        });

        callButton = (Button)findViewById(R.id.Call_Button);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);
                // The player is paused first, then a tel: URI built from the current content's
                // phone value goes to ACTION_CALL; for example, a phone value of 123 gives
                // tel:123.
                String phoneUrl = "tel:"+CurrentContent.Instance.getContent().getPhone();

                Intent in = new Intent(Intent.ACTION_CALL, Uri.parse(phoneUrl));
                startActivity(in);
            }
        });
        
        navigateButton = (Button)findViewById(R.id.Navigate_Button);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);

        		double lat = CurrentContent.Instance.getContent().getLatLongLocation().getLatitude();
        		double lng = CurrentContent.Instance.getContent().getLatLongLocation().getLongitude();

        		// The coordinates are concatenated as q=lat,lng; for example, 37.5 and -122.25
        		// produce google.navigation:q=37.5,-122.25.
        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+lat+","+lng));
        		startActivity(intent);
            }
        });
        
        // The dialog is created on every launch but shown only in the SYNC open branch below.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");

        // Without extras the first preset station, index 0, is used; Bundle.getInt also yields 0
        // when extras exist but lack the "position" key.
        int stPosition = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stPosition = extras.getInt("position");
        }
        currStation = (Station) StationManagerImpl.Instance.getPresetStationList().get(stPosition);

        // Another station is closed only when a player already exists and a different station
        // object is current. The test is by reference, so returning to the same station skips the
        // close.
        if(((AhaTestApp)getApplication()).player != null && CurrentStation.Instance.getStation() != null &&
        		CurrentStation.Instance.getStation() != currStation) {
        	CurrentStation.Instance.getStation().requestStationClose(null, null);
        }
        // Only content-list changes act here: each one rebuilds the rows on a fresh thread, and
        // the other station events are ignored.
        contentStationListener = new Station.StationListener(){
			@Override
			public void onStationChange(Station station, AhaError ahaError) { }

			@Override
			public void onContentListChange(Station station, AhaError ahaError) {
				new Thread(updateContentActivityUI).start();
			}

			@Override
			public void onContentDetailsChanged(Content content) { }
			@Override
			public void onContentDeleted(Station station, String title, long lastModifiedTime) { }
        };
        currStation.addListener(contentStationListener);
        
        // The OPEN action's availability picks the path. SYNC waits for the open callback before
        // wiring the player, ASYNC wires it right after the request, and any other value leaves
        // the station unopened with no player listener.
        if(currStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.SYNC) {
            currStation.requestStationOpen(new Station.CallbackStationOpen() {
            	
        		@Override
        		public void onStationOpenResponse(Station sender, ResponseStatus responseStatus) {
	                // The player is taken from the session only on first use and then kept in the
	                // application object, so later activities reuse it. setStation runs before the
	                // listener is added and play is requested.
	                if (((AhaTestApp) getApplication()).player == null) {
	                    ((AhaTestApp) getApplication()).player = ((AhaTestApp) getApplication()).ahaSession.getStationPlayer();
	                }
	                ((AhaTestApp) getApplication()).player.setStation(currStation, true);

	        		contentPlayerListener = new playerListener();
	                ((AhaTestApp) getApplication()).player.addListener(contentPlayerListener);

	    			// The list refresh and the play request each run on their own new thread, so
	    			// neither waits for the other.
	    			new Thread(updateContentActivityUI).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ((AhaTestApp)getApplication()).player.requestPlayerPlayAction(null);
                        }
                    }).start();
        		}
            });

            // Shown after the request is made; returnRes dismisses it once a refresh installs the
            // adapter.
            dialog.show();
        }
        else if(currStation.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.ASYNC) {
            // No callback is passed, and the player is attached, refreshed and told to play
            // without waiting for the open to complete.
            currStation.requestStationOpen(null);
            if (((AhaTestApp) getApplication()).player == null) {
                ((AhaTestApp) getApplication()).player = ((AhaTestApp) getApplication()).ahaSession.getStationPlayer();
            }
            ((AhaTestApp) getApplication()).player.setStation(currStation, true);

    		contentPlayerListener = new playerListener();
            ((AhaTestApp) getApplication()).player.addListener(contentPlayerListener);

            new Thread(updateContentActivityUI).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((AhaTestApp)getApplication()).player.requestPlayerPlayAction(null);
                }
            }).start();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the list backing the adapter currently shown, so rows and items
        // match.
        ContentView currSelectedContentView = (ContentView)l.getItemAtPosition(position);
        
        Content currSelectedContent = currSelectedContentView.content;

        // After a long toast naming the selection, the player is paused and given the selected
        // content on the UI thread. Play is then requested on a new thread, as with the Play
        // button.
        Toast.makeText(this, "Selected: " + currSelectedContent.getTitle(), Toast.LENGTH_LONG).show();
        
		((AhaTestApp)getApplication()).player.requestPlayerPauseAction(null);
		((AhaTestApp)getApplication()).player.setCurrentContent(currSelectedContent);
        
        //Start playing on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((AhaTestApp)getApplication()).player.requestPlayerPlayAction(null);
            }
        }).start();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed whether or not the spinner was ever shown.
		if(dialog != null)
			dialog.dismiss();
		//Check the listener was registered
		if(contentPlayerListener != null)
			((AhaTestApp)getApplication()).player.removeListener(contentPlayerListener);
		// onCreate registers the station listener on every path that reaches the open check, so it
		// is removed without a null check.
		currStation.removeListener(contentStationListener);
	}


	/**
	 * Runs on a worker thread each time the station opens or reports a content-list change. It
	 * snapshots the station's content list into fresh rows carrying the default icon and swaps in
	 * a new adapter. It then starts the image fetch and posts returnRes, so rows appear with icons
	 * first and downloaded pictures later.
	 */
	private Runnable updateContentActivityUI = new Runnable() {
		@Override
		public void run() {
			final ArrayList<ContentView> builtViews = new ArrayList<ContentView>();
			ContentView contentView;
			
			List<Content> contentList = currStation.getContentList();
			
			// Each content item gets one row in list order; an empty list yields an empty adapter.
			for(int i = 0; i < contentList.size(); i++) {
	        	contentView = new ContentView();
	        	contentView.image = getResources().getDrawable(R.drawable.icon);
	        	contentView.content = contentList.get(i);
	
	    	    builtViews.add(contentView);
			}
			
			contentViews = builtViews;
			// The adapter wraps builtViews itself, so image changes made to those rows later show
			// up on the next redraw or notifyDataSetChanged.
			m_adapter = new ContentAdapter(ContentActivity.this, R.layout.row, builtViews);
			
			// Downloads run on their own thread, so returnRes is posted without waiting for any
			// image.
			Runnable runThenReturn = new Runnable() {

			    @Override
			    public void run() {
					Runnable updateUI = new Runnable() {
						@Override
						public void run() {
							m_adapter.notifyDataSetChanged();
						}
					};
					
					ImageFactory imgFactory = ((AhaTestApp) ContentActivity.this.getApplication()).factory;
					
					//Deal with getting images from the web
			        int len = builtViews.size();
			
			        for (int i = 0; i < len; i++) {
			        	try {
			                // Items without an image URL, and fetches that return null, keep the
			                // default icon. A malformed URL is printed and the loop moves on to
			                // the next row.
			                if (builtViews.get(i).content.getContentImageURL() != null) {
			                    Bitmap bm = (Bitmap)imgFactory.getImageFromURL(new URL(builtViews.get(i).content.getContentImageURL().toString()), ImageCachePolicy.SHORT_TERM);
			
			                    if (bm != null) {
			                        Drawable imageDraw = new BitmapDrawable(bm);
			                        builtViews.get(i).image = imageDraw;
			                    }
			                }
			            } catch (MalformedURLException e) {
			                e.printStackTrace();
			            }
			        	//We don't want to update the UI the entire time so we cap it at 6 updates.
			        	if(i < 6) {
			        		// With 10 rows, updates are posted after rows 0 to 5 only; pictures
			        		// for rows 6 to 9 appear when the list next redraws.
			        		runOnUiThread(updateUI);
			        	}
			        }
			    }
			};
			
            // The image thread starts before returnRes is posted, so updateUI posts can interleave
            // with returnRes on the UI thread.
            new Thread(runThenReturn).start();
			
			//Start Return
			runOnUiThread(returnRes);
		}
	};
    
	/**
	 * Runs on the UI thread. It installs the latest adapter, refreshes it only when the station
	 * has content, and dismisses the spinner even when the list is empty.
	 */
	private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
        	//Check that Content is not empty
            setListAdapter(m_adapter);

            if(currStation.getContentList() != null && currStation.getContentList().size() > 0) {
                m_adapter.notifyDataSetChanged();
            }
            
            if(dialog != null)
            	dialog.dismiss();
        }
    };


	/**
	 * Maps playback changes to UI updates. Every branch posts its view changes with runOnUiThread,
	 * and reasons other than the four tested below are ignored.
	 */
	private class playerListener implements StationPlayer.StationPlayerListener {

		@Override
		public void onPlaybackStateChange(StationPlayer player, Content currentContent, PlaybackState newPlaybackState, PlaybackStateChangeReason reason) {
			if(reason == PlaybackStateChangeReason.INSUFFICIENT_BUFFERING) {
				// Buffering disables the visible content-action buttons; hidden ones keep their
				// enabled state because of the isShown checks. The two posted runnables run on the
				// UI thread in posting order, so the controls are refreshed after the labels.
				if(player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(callButton.isShown())
								callButton.setEnabled(false);
							
							if(navigateButton.isShown())
								navigateButton.setEnabled(false);
							
							if(likeButton.isShown())
								likeButton.setEnabled(false);
							
							if(dislikeButton.isShown())
								dislikeButton.setEnabled(false);
							
							TextView titleLabel = (TextView)findViewById(R.id.Content_Title_TextView);
				            titleLabel.setText("Buffering...");

				            TextView descriptionLabel = (TextView)findViewById(R.id.Content_Description1_TextView);
				            descriptionLabel.setText("");
						}
					});
		            
		            runOnUiThread(updatePlayerControls);
				}
			}
			else if(reason == PlaybackStateChangeReason.PLAY) {
				// This branch tests the newPlaybackState argument, while the buffering and
				// next-content branches ask the player for its current state instead.
				if(newPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(callButton.isShown())
								callButton.setEnabled(true);
							
							if(navigateButton.isShown())
								navigateButton.setEnabled(true);
	
							if(likeButton.isShown())
								likeButton.setEnabled(true);
							
							if(dislikeButton.isShown())
								dislikeButton.setEnabled(true);
							
							//Update title and description labels
				            TextView titleLabel = (TextView)findViewById(R.id.Content_Title_TextView);
				            titleLabel.setText("Title: " + CurrentContent.Instance.getContent().getTitle());
				
				            TextView descriptionLabel = (TextView)findViewById(R.id.Content_Description1_TextView);
				            descriptionLabel.setText("Description1: " + CurrentContent.Instance.getContent().getDescription1());
						}
					});
		            
		            runOnUiThread(updatePlayerControls);
				}
			}
			else if(reason == PlaybackStateChangeReason.NEXT_CONTENT) {
				// Unlike the PLAY branch, a track change refreshes labels and button states but
				// does not run updatePlayerControls. Button visibility stays as the last PLAY or
				// buffering event left it.
				if(player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(callButton.isShown())
								callButton.setEnabled(true);
							
							if(navigateButton.isShown())
								navigateButton.setEnabled(true);
						
							if(likeButton.isShown())
								likeButton.setEnabled(true);
							
							if(dislikeButton.isShown())
								dislikeButton.setEnabled(true);
							
							//Update title and description labels
				            TextView titleLabel = (TextView)findViewById(R.id.Content_Title_TextView);
				            titleLabel.setText("Title: " + CurrentContent.Instance.getContent().getTitle());
				
				            TextView descriptionLabel = (TextView)findViewById(R.id.Content_Description1_TextView);
				            descriptionLabel.setText("Description1: " + CurrentContent.Instance.getContent().getDescription1());
						}
					});
				}
			}
			else if(reason == PlaybackStateChangeReason.ERROR) {
				// Errors are reported whatever the playback state, and button states and
				// visibility are left untouched.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ContentActivity.this, "StationPlayer has encountered and error!", Toast.LENGTH_LONG).show();
			            TextView titleLabel = (TextView)findViewById(R.id.Content_Title_TextView);
			            titleLabel.setText("Stopped");

			            TextView descriptionLabel = (TextView)findViewById(R.id.Content_Description1_TextView);
			            descriptionLabel.setText("");
					}
				});
			}
		}
	}

	/**
	 * Rebuilds button visibility from the current content's action definitions: a button is shown
	 * unless its action is NA. TIMESHIFT drives both time-shift buttons together.
	 */
	private Runnable updatePlayerControls = new Runnable() {
        @Override
        public void run() {
        	Content currentContent = CurrentContent.Instance.getContent();

            LinearLayout expandContent = (LinearLayout)findViewById(R.id.Expanded_Content_Layout);
            expandContent.setVisibility(View.VISIBLE);

            LinearLayout playerControls = (LinearLayout)findViewById(R.id.Player_Controls_Layout);
            playerControls.setVisibility(View.VISIBLE);

            if(currentContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability() != ActionAvailability.NA) {
                rwd15Button.setVisibility(View.VISIBLE);
                fwd30Button.setVisibility(View.VISIBLE);
            }
            else {
                rwd15Button.setVisibility(View.GONE);
                fwd30Button.setVisibility(View.GONE);
            }

            if(currentContent.getActionDefinition(ContentAction.PLAY).getAvailability() != ActionAvailability.NA)
                playButton.setVisibility(View.VISIBLE);
            else
                playButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
                stopButton.setVisibility(View.VISIBLE);
            else
                stopButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.REVERSE).getAvailability() != ActionAvailability.NA)
                prevTrackButton.setVisibility(View.VISIBLE);
            else
                prevTrackButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA)
                nextTrackButton.setVisibility(View.VISIBLE);
            else
                nextTrackButton.setVisibility(View.GONE);

            // The action row is hidden first and shown again if any of LIKE, DISLIKE, NAVIGATE or
            // CALL is available, so it disappears only when all four are NA.
            LinearLayout contentActionsLayout = (LinearLayout)findViewById(R.id.Content_Actions_Layout);
            contentActionsLayout.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA) {
                likeButton.setVisibility(View.VISIBLE);
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            else
                likeButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA) {
                dislikeButton.setVisibility(View.VISIBLE);
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            else
                dislikeButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.NAVIGATE).getAvailability() != ActionAvailability.NA) {
                navigateButton.setVisibility(View.VISIBLE);
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            else
                navigateButton.setVisibility(View.GONE);

            if(currentContent.getActionDefinition(ContentAction.CALL).getAvailability() != ActionAvailability.NA) {
                callButton.setVisibility(View.VISIBLE);
                contentActionsLayout.setVisibility(View.VISIBLE);
            }
            else
                callButton.setVisibility(View.GONE);

        }
    };

	
	/**
	 * Carries a message into runOnUiThread. A null message shows nothing, and length_long picks a
	 * long toast, otherwise a short one.
	 */
	private class MyToastRunnable implements Runnable {
		public String message = null;
		public boolean length_long = false;
		
	    public void run() {
	    	if(this.message == null)
	    		return;
	    	
	    	if(this.length_long == true) {
	        	Toast t = Toast.makeText(ContentActivity.this, this.message, Toast.LENGTH_LONG);
	        	t.show();
	    	}
	    	else {
	        	Toast t = Toast.makeText(ContentActivity.this, this.message, Toast.LENGTH_SHORT);
	            t.show();
	    	}
	    }
	}


    /**
     * One list row. image starts as the default icon and may be replaced by a downloaded bitmap
     * from the image thread.
     */
    private class ContentView {
        public Drawable image;
        public Content content;
    }


    /**
     * Renders ContentView rows from the list it was built with, the same list the refresh later
     * fills with images.
     */
    private class ContentAdapter extends ArrayAdapter<ContentView> {

        private ArrayList<ContentView> contents;

        public ContentAdapter(Context context, int textViewResourceId, ArrayList<ContentView> c) {
            super(context, textViewResourceId, c);
            contents = c;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View row = convertView;
            ContentView cv;
            // A recycled row is reused, and a new row is inflated only when the list hands none
            // back.
            if (row == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.row, null);
            }

            cv = contents.get(pos);

            // A null entry leaves the row's old views as they were, and missing title or subtitle
            // views are skipped.
            if (cv != null) {
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                icon.setImageDrawable(cv.image);

                TextView tt = (TextView) row.findViewById(R.id.toptext);
                TextView bt = (TextView) row.findViewById(R.id.bottomtext);

                if (tt != null) {
                    tt.setText(cv.content.getTitle());
                }
                if (bt != null) {
                    // The second line shows the content's relevance info, not its description.
                    bt.setText(cv.content.getRelevanceInfo());
                }
            }
            return row;
        }
    }
}
