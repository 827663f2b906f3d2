/*
 * Holds the currently selected station in the single Instance and notifies each
 * OnStationChangedListener when a different station object is set. On a change, setStation can
 * save the new station through StationModelDao as current and as the auto-resume station, and
 * moves its StationListener registration from the old station to the new one. While the app
 * service runs, discovery and downloads stations also get a third-party id of 65535. Of the
 * StationListener callbacks only onContentListChange does anything, and it only logs.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Tracks and publishes changes to the currently selected station.
 *  Station and playback services will typically find the currently selected station here.
 */
public class CurrentStation implements Station.StationListener
{
    private static final boolean DEBUG = false;
    private static final String TAG = "CurrentStation";

    public static final CurrentStation Instance = new CurrentStation();
    
    
    private StationImpl mStation;
    
    private CopyOnWriteArrayList<OnStationChangedListener> mListeners = new CopyOnWriteArrayList<>();

    //--------------------------------------------------------------------------------------------
    private CurrentStation( )
    {
    }

    
    //--------------------------------------------------------------------------------------------
    public StationImpl getStation()
    {
        return mStation;
    }


    /**
     * Nothing is saved unless the station, its description and its smId are all non-null. Such a
     * station is always recorded as current; the checks below decide only whether it also becomes
     * the auto-resume station.
     */
    private void saveCurrentStation( final StationImpl station )
    {
        if ( ( station != null ) && ( station.getStationDescription() != null ) && ( station.getStationDescription().getSmId() != null ) )
        {
            StationModelDao.Instance.setCurrentStationBySmId( station.getStationDescription().getSmId() );

            // Policy-based and signature stations are saved as current but never as auto-resume.
            if ( station.isPolicyBased() || station.isSignatureStation() )
            {
                return;
            }

            // if the station is myAHA station, do not auto resume it.
            if ( station.getStationManagerId() != null && SessionImpl.getInstance() != null
                    && SessionImpl.getInstance().getSettings() != null && ( station.getStationManagerId()
                    .equalsIgnoreCase( SessionImpl.getInstance().getSettings().getMyAhaSMId() ) || station.getStationManagerId()
                    .equalsIgnoreCase( SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId() ) ) )
            {
                // The manager id is matched case-insensitively against both MyAha ids from the
                // session settings; with no session or no settings this check is skipped.
                ALog.i( TAG, "saveCurrentStation:: This is MyAHA station... Do not auto resume it" );
                return;
            }

            //check status of HU
            if ( !NewStationPlayerImpl.getInstance().isAhaAppServiceRunning() )
            {
                ALog.i( TAG, "HU is not connected." );
                // Without the app service, LBS stations, featured stations, stations without a
                // manager id and the manager id n-8888888 are all excluded.
                if ( StationClass.LBS != station.getStationClass() && !station.isFeatured() && station.getStationManagerId() != null
                        && !station.getStationManagerId().equals( "n-8888888" ) )
                {
                    StationModelDao.Instance.setAutoResumePlaybackStationBySmId( station.getStationDescription().getSmId() );
                }
            }
            else //AppService is present
            {
                ALog.i( TAG, "HU is connected." );

                // With the app service running, every station except discovery and downloads
                // stations is eligible; the other branch's checks do not apply here.
                if ( !station.isDiscoveryStation() && !station.isDownloadsStation() )
                {
                    StationModelDao.Instance.setAutoResumePlaybackStationBySmId( station.getStationDescription().getSmId() );
                }
            }
        }
    }

    
    //--------------------------------------------------------------------------------------------
    public synchronized void setStation( StationImpl station, boolean skipSaving )
    {
        // Identity comparison: setting the same object again does nothing, with no save and no
        // notification.
        if ( station != mStation )
        {
              // Saving runs before mStation changes, so listeners see the new station only after
              // it has been saved.
              if(!skipSaving){
                  saveCurrentStation(station);
              }

              if(mStation != null)
            {
                mStation.removeListener( this );  // No longer need to know about content changes on old station.
            }

            if ( station != null )
            {
                ALog.i( TAG, "Adding Stationlistener in Current Station" );
                station.addListener( this ); // Listen to content changes so observers will know if current content changes.
            }

            if ( station != null )
            {
                ALog.i( TAG, "CurrentStation :: Before Change UniqueThirdPartyId is : " + station.getUniqueThirdPartyId() + "::Name-->" + station.getStationDescription().getName() );
                // The id is written onto the StationImpl itself, so the new value stays on that
                // object after it stops being current.
                if( NewStationPlayerImpl.getInstance().isAhaAppServiceRunning() )
                {
                    // Only while the HU is connected, the Discovery and Downloaded
                    // stations get the max unique third party id.
                    if ( station.isDiscoveryStation() || station.isDownloadsStation() )
                    {
                        station.setUniqueThirdPartyId( 65535 );
                    }
                    ALog.i( TAG, "CurrentStation :: After Change UniqueThirdPartyId is : " + station.getUniqueThirdPartyId() + "::Name-->" + station.getStationDescription().getName() );
                }
            }

            // Assigned only after the listener swap; listeners are then called on the caller's
            // thread while this object's lock is held.
            mStation = station;

            for ( OnStationChangedListener listener : mListeners )
            {
                listener.onStationChanged( station );
            }
        }
    }

    
    //--------------------------------------------------------------------------------------------
    public void add( OnStationChangedListener listener, boolean callNow )
    {
        // With callNow the listener immediately receives the current station, which may be null.
        // The same listener can be added more than once.
        mListeners.add( listener );
        
        if ( callNow )
        {
            listener.onStationChanged( mStation );
        }
    }  
    
    public void add( OnStationChangedListener listener )
    {
        add( listener, true );
    }
    
    //--------------------------------------------------------------------------------------------
    public boolean remove( OnStationChangedListener listener )
    {
        return mListeners.remove( listener );
    }  
    
    //--------------------------------------------------------------------------------------------
    public interface OnStationChangedListener
    {
        void onStationChanged( StationImpl newStation );
    }
    
    //--------------------------------------------------------------------------------------------
    @Override
    public void onStationChange( Station station, AhaError error )
    {
        //Nothing to do.
    }
    
    //--------------------------------------------------------------------------------------------
    @Override
    public void onContentDeleted( Station station, String contentId, long lastPlayedTimeInMillis )
    {
        //Nothing to do.
    }
    
    //--------------------------------------------------------------------------------------------
    @Override
    public void onContentListChange( Station station, AhaError error )
    {
        // Only logs; content list changes are not passed on to OnStationChangedListener objects.
        ALog.v( TAG, "Current Station::StationListener onContentListChange for station: " + station.getStationDescription().getName());
    }


    @Override
    public void onContentDetailsChanged( Content newContent )
    {
        //Nothing to do.
    }
    
}
