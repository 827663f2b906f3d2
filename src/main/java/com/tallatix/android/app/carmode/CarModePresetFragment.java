/*
 * Shows the session's preset stations as a grid of icons and titles, and plays whichever preset
 * becomes selected. The adapter reads the preset list from the StationManager on every call, and
 * the selection listener starts the chosen station on the StationPlayer. On resume the grid moves
 * to the preset matching the player's current station. The manager and player are resolved lazily
 * from the application session and cached in fields shared by the fragment, the adapter and the
 * listener. getView loads icons through mImageFetcher, which is only created in onResume.
 */
package com.tallatix.android.app.carmode;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;

import java.util.List;

public class CarModePresetFragment extends Fragment
{
    /**
     * Uses getName(), unlike the activity's toString(), so there is no "class " prefix.
     */
    private static final String         	TAG = CarModePresetFragment.class.getName();

	/**
	 * The same "thumbs" cache directory the car-mode activity uses.
	 */
	private static final String				IMAGE_CACHE_DIR = "thumbs";		  
    
    private GridView            			mGridView; 
    
    /**
     * Both fields are cached by their getters once non-null and never reset.
     */
    private StationManager					mStationManager;
    private StationPlayer					mStationPlayer;
    
    /** The fetcher used to retrieve and display images. */
    private ImageFetcher 					mImageFetcher;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
		// A new fetcher replaces the previous one on every resume.
		int iconWidth = getResources().getDimensionPixelSize(R.dimen.carmode_preset_thumbnail_width);
		int iconHeight = getResources().getDimensionPixelSize(R.dimen.carmode_preset_thumbnail_height);
		mImageFetcher =
				new ImageFetcher(this.getActivity(), iconWidth, iconHeight);
		mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
		mImageFetcher.addImageCache(this.getActivity(), IMAGE_CACHE_DIR);

		// Runs after the fetcher exists, to line the grid up with whatever the player is already
		// playing.
		updateCurrentSelection();
    }
    
    /**
     * Finds the player's station in the preset list with a linear equals() search. For presets [A,
     * B, C] with the player on B, index becomes 1 and the grid selects position 1. A null station,
     * or one that is not a preset, leaves index at -1.
     */
    private void updateCurrentSelection()
    {
    	// mGridView is set only in onCreateView, so nothing happens before the view exists or
    	// while the session is missing.
    	if (mGridView != null && getStationPlayer() != null && getStationManager() != null)
    	{
            int index = -1;
            
            // The fields are read directly because the getters in the condition have just cached
            // them.
            Station station = mStationPlayer.getStation();
            if (station != null)
            {
                // A raw List, so each element is cast to Station.
                List stationList = mStationManager.getPresetStationList();

                int count = stationList.size();
                for (int i = 0; i < count; ++i)
                {
                    Station nextStation = (Station) stationList.get(i);
                    if (nextStation.equals(station))
                    {
                        index = i;
                        break;
                    }
                }            	
            }

    		Log.d(TAG, "Updating current station index: " + index);
            // Only found positions (0 or above) are applied. -1 (not found) leaves the grid's
            // current selection as it is.
            if (index >= 0)
            {
                Log.d(TAG, "updateCurrentSelection - setSelection(" + index + ")");
                
            	// The selection is applied again after requestFocusFromTouch so the grid ends on
            	// that position once it has taken focus.
            	mGridView.setSelection(index);
            	mGridView.requestFocusFromTouch();
            	mGridView.setSelection(index);
            }
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_carmode_presets, container, false);
        
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setAdapter(new ImageAdapter(getActivity()));

        mGridView.setOnItemSelectedListener(new ItemSelectedListener());
        // A click does not call the player itself; it only moves the selection with the same
        // set/focus/set sequence used in updateCurrentSelection.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id)
            {
                Log.d(TAG, "onCreateView - setSelection(" + position + ")");
            	mGridView.setSelection(position);
            	mGridView.requestFocusFromTouch();
            	mGridView.setSelection(position);
            }

        });

        return view;
    }
       
    /**
     * Assumes the fragment is attached (getActivity() non-null) and that the Application is an
     * AhaApplication, since the cast is unchecked. Returns null and logs while there is no
     * session.
     */
    private StationManager getStationManager()
    {
    	if (mStationManager == null)
    	{
	        AhaApplication application = (AhaApplication) getActivity().getApplication();
	        if (application.getAhaSession() != null)
	        {
	        	mStationManager = application.getAhaSession().getStationManager();
	        }
	        else
	        {
	        	Log.e(TAG, "Unable to get the StationManager");
	        }
    	}
    	return mStationManager;
    }

    /**
     * Same lazy lookup and preconditions as getStationManager, for the player.
     */
    private StationPlayer getStationPlayer()
    {
    	if (mStationPlayer == null)
    	{
	        AhaApplication application = (AhaApplication) getActivity().getApplication();
	        if (application.getAhaSession() != null)
	        {
	        	mStationPlayer = application.getAhaSession().getStationPlayer();
	        }
	        else
	        {
	        	Log.e(TAG, "Unable to get the StationPlayer");
	        }
    	}
    	return mStationPlayer;
    }
    
    /**
     * Backed directly by the live preset list rather than a copy. getItem returns null and
     * getItemId returns 0, so the listeners can only rely on the position.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context mContext;
        
        public ImageAdapter(Context c)
        {
            mContext = c;
        }
        
        @Override
        public int getCount()
        {
            // Stays 0 until the manager can be resolved, so the grid asks for no views before
            // then.
            int count = 0;
            
            if (getStationManager() != null)
            {
                count = mStationManager.getPresetStationList().size();   
            }
            
            return count;
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }
        		
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            
            // Inflates and caches child views only for a new cell; a recycled cell reuses its
            // ViewHolder from the tag.
            if (convertView == null)
            {
                convertView = 
                	LayoutInflater.from(mContext).inflate(R.layout.client_springboard_gridicon, null);
                
                holder = new ViewHolder();
                holder.hostLayout = 
                		(FrameLayout)convertView.findViewById(R.id.springboard_grid_host_layout);
                holder.activeLayout = 
                		(FrameLayout)holder.hostLayout.findViewById(R.id.springboard_grid_active_station_layout);
                holder.loadingLayout = 
                		(FrameLayout)holder.hostLayout.findViewById(R.id.springboard_grid_station_loading_layout);
                holder.title = (TextView) convertView.findViewById(R.id.springboard_grid_station_text);
                holder.actualImage = (ImageView) convertView.findViewById(R.id.springboard_grid_actual_image);

                convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder)convertView.getTag();            
            }
            
            // mStationManager is used unguarded here; the grid only asks for views when getCount()
            // is above 0, which requires the manager to be resolved.
            if (position <= mStationManager.getPresetStationList().size())
            {
            	Station station = (Station) mStationManager.getPresetStationList().get(position);
                StationDescription stationDescription = station.getStationDescription();
                
                String iconUrl = stationDescription.getIconURL();
                String titleName = stationDescription.getTitleName();
                
                holder.title.setText(titleName);
                
    			Log.d(TAG, "load image");

                // A recycled cell gets a new URL, and the fetcher loads that URL into the cell's
                // image view.
                mImageFetcher.loadImage(iconUrl, holder.actualImage);
            }
            else
            {
            	convertView = null;
            }
            
            return convertView;
        }
        
        /**
         * Holds a cell's child views so findViewById runs only when the cell is inflated.
         */
        class ViewHolder
        {
        	FrameLayout hostLayout;
        	FrameLayout activeLayout;
        	FrameLayout loadingLayout;
        	TextView title;
        	ImageView actualImage;
        }
    }
    
    /**
     * Starts playback of the preset at the selected position, which indexes the same list the
     * adapter displays.
     */
    public class ItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

    	@Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
    		if (getStationManager() != null && getStationPlayer() != null)
    		{
    			Log.d(TAG, "item selected");
    			Station station = (Station) mStationManager.getPresetStationList().get(position);

    			mStationPlayer.playStation(station, true);
    		}
        }

        /**
         * Leaves playback unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        	Log.d(TAG, "nothing selected");
        }
    }
}
