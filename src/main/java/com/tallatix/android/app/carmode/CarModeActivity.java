/*
 * Shows the station and content now playing on a car-mode screen and refreshes it whenever
 * playback state changes. onCreate inflates the layout and builds a thumbnail image fetcher backed
 * by a disk cache. onResume lazily gets the station player from the application session, registers
 * as its listener, finds the embedded player fragment and paints the current content; onPause
 * unregisters. View updates go through runOnUiThread so that listener callbacks touch views only
 * on the UI thread. Player button clicks are forwarded to the embedded StationPlayerFragment.
 */
package com.tallatix.android.app.carmode;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;

public class CarModeActivity extends FragmentActivity implements StationPlayer.StationPlayerListener
{
    /**
     * Class.toString() prefixes "class ", so the tag reads "class " followed by the full class
     * name.
     */
    private static final String         TAG               = CarModeActivity.class.toString();
	/**
	 * The same cache directory name CarModePresetFragment uses, "thumbs".
	 */
	private static final String			IMAGE_CACHE_DIR = "thumbs";	
    
    /**
     * Filled lazily by getStationPlayer() and never cleared once set.
     */
    private StationPlayer				mPlayer;
    private StationPlayerFragment		mPlayerFragment;

    private TextView 					mStationName;
    private TextView					mContentName;
    private TextView					mContentDescription;
    private ImageView					mContentImage;
    
    private ImageFetcher				mImageFetcher;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carmode);
        
    	mStationName = (TextView)findViewById(R.id.stationName);
    	mContentName = (TextView)findViewById(R.id.contentName);
    	mContentDescription = (TextView)findViewById(R.id.contentDescription);
    	mContentImage = (ImageView)findViewById(R.id.contentImage);

		// Sized with the same car-mode thumbnail dimensions, in pixels, that the preset grid uses.
		int iconWidth = getResources().getDimensionPixelSize(R.dimen.carmode_preset_thumbnail_width);
		int iconHeight = getResources().getDimensionPixelSize(R.dimen.carmode_preset_thumbnail_height);
		mImageFetcher =
				new ImageFetcher(this, iconWidth, iconHeight);
		mImageFetcher.setLoadingImage(R.drawable.generic_300);
		mImageFetcher.addImageCache(this, IMAGE_CACHE_DIR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the framework display the options menu, which nothing populates
        // here.
        getActionBar();
        return true;
    }
        
    @Override
    protected void onResume()
    {
        super.onResume();
                
        // Without a session the screen stays unpopulated and no listener is registered; the next
        // resume tries again.
        if (getStationPlayer() != null)
        {
            // Registration comes before the first paint so no state change after it is missed, and
            // it is undone in onPause, so updates arrive only while the activity is in the
            // foreground.
            mPlayer.addListener(this);
            initializeViews();
            updateContentViews(mPlayer.getStation(), mPlayer.getCurrentContent());
        }
        else
        {
        	Log.e(TAG, "Trying to resume car mode without a player");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        if (getStationPlayer() != null)
        {
        	getStationPlayer().removeListener(this);
        }
    }
    
	/**
	 * Resolves the player lazily from the AhaApplication session. The instanceof check keeps a
	 * different Application class from throwing. While there is no session it logs and returns
	 * null, and later calls retry.
	 */
	public StationPlayer getStationPlayer()
    {
    	if (mPlayer == null)
    	{
    		if (getApplication() instanceof AhaApplication && 
                ((AhaApplication)getApplication()).getAhaSession() != null)
    		{
    			mPlayer = ((AhaApplication)getApplication()).getAhaSession().getStationPlayer();
    		}
    		else
    		{
    			Log.e(TAG, "Unable to get the station player");
    		}
    	}
    	return mPlayer;
    }
	
    private void initializeViews()
    {
    	StationPlayer player = getStationPlayer();
    	if (player != null)
    	{
    		// Looked up only when a player exists, so mPlayerFragment stays null otherwise and
    		// onClick_playerAction does nothing.
    		mPlayerFragment = (StationPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.playerView);
    	}
    	else
    	{
    		Log.e(TAG, "The station player or station manager is null during initialization!");
    	}
    }
	
    /**
     * Does nothing until initializeViews has found the player fragment.
     */
    public void onClick_playerAction(View view)
    {
    	if (mPlayerFragment != null)
    	{
    		mPlayerFragment.onClick_playerAction(view);
    	}
    }

	@Override
	public void onPlaybackStateChange(StationPlayer player,
			Content content, PlaybackState state, PlaybackStateChangeReason reason)
	{
		if (player != null)
		{
			updateContentViews(player.getStation(), content);
		}
		else
		{
			Log.e(TAG, "Playback state is changing for a player that doesn't exist");
		}
	}
	
	/**
	 * Does nothing unless both station and content are non-null. The station name is replaced only
	 * when a description exists, otherwise the previous name stays on screen.
	 */
	private void updateContentViews(final Station station, final Content content)
	{
		if (station != null && content !=null )
		{
			Log.d(TAG, "Update content views");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (content != null)
					{
						Log.d(TAG, "Updating content views");
						StationDescription sd = station.getStationDescription();
						if (sd != null)
						{
							mStationName.setText(station.getStationDescription().getName());
						}
						mContentName.setText(content.getDescription1());
						mContentDescription.setText(content.getDescription2());
						mImageFetcher.loadImage(content.getContentImageURL(), mContentImage);
					}
				}
			});
		}
	}
}
