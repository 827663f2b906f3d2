/*
 * Keeps a playback position, or bookmark, for the current content and writes it to
 * BookmarkingManager as playback starts and stops. The single Instance listens to CurrentStation
 * and CurrentContent. A station change resets the bookmark; a content change records the last
 * played station and content, loads the stored offset into a new BookmarkInfo and starts listening
 * to PlayerStateChangeNotifier. Each player state change then updates that BookmarkInfo, which
 * counts elapsed wall-clock time while playing, and saves the offset when the content has the
 * audio pause flag.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.model.manager.StationModelManager;

public class BookmarkingControl implements CurrentStation.OnStationChangedListener, 
                                           CurrentContent.OnContentChangedListener,
                                           PlayerStateChangeNotifier.OnPlayerStateChangeListener
{
    private static final String TAG = "BookmarkingControl";
    private static final boolean DEBUG = false;
    
    /**
     * Shared sentinel compared by identity; onStateChanged skips it, so this shared instance is
     * never given a playback state.
     */
    private static final BookmarkInfo EMPTY_BOOKMARK = new BookmarkInfo( 0, 0 );
    
    /**
     * Created at class load; the constructor registers it with CurrentStation and CurrentContent,
     * which call it back at once with their current values.
     */
    public static final BookmarkingControl Instance = new BookmarkingControl();


    /**
     * Never changed in the shown code, so the in-memory pause fallback below is always on.
     */
    private boolean HACK_BEFORE_DATABASE = true;
    /**
     * The three prevPause fields hold the position last seen at a pause or stop; -1 and the empty
     * id mean nothing is stored. They survive content changes, so coming back to the same content
     * can resume from them.
     */
    private int prevPauseOffset = -1;
    private long prevPauseByteOffset = -1;
    private String prevPauseContentId = "";
    
    private ContentImpl mContent;
    private StationImpl mStation;
    /**
     * Keeps this object from being added to PlayerStateChangeNotifier twice.
     */
    private boolean mListeningToPlayerState = false;
    private BookmarkInfo mBookmark = EMPTY_BOOKMARK;

    /**
     * Station is delivered first, then content. If content is already set while CurrentStation
     * holds null, onContentChanged throws here during class initialization.
     */
    private BookmarkingControl( )
    {
        CurrentStation.Instance.add( this );
        CurrentContent.Instance.add( this );
    }
    

    //--------------------------------------------------------------------------------------------
    private static boolean getShouldBookmark( Content content )
    {
        // Null content yields false; any Content that is not a ContentImpl fails the cast with
        // ClassCastException.
        boolean result = false;
        
        if ( content != null )
        {
            if ( ((ContentImpl)content).getAudiopause() )
            {
                result = true;
            }
        }
        
        return result;
    }


    //--------------------------------------------------------------------------------------------
    private static void log( String text )
    {
    }


    //--------------------------------------------------------------------------------------------
    public int getPlayOffset()
    {
        // When the live offset is 0 and mContent matches the saved pause id, the saved offset is
        // returned once, and the saved offset and id are cleared. Example: paused at 42000 ms,
        // bookmark reloaded as 0 for the same id, so this returns 42000 and later calls return 0.
        // mContent must already be set, or the id lookup throws NullPointerException.
        int offset = mBookmark.getOffsetInMsec();
        // log has an empty body, so these calls print nothing, though their strings are still
        // built.
        log( "getPlayOffset: " + offset );
        
        if ( HACK_BEFORE_DATABASE )
        {
            if ( ( offset == 0 ) && ( mContent.getContentId().equals( prevPauseContentId ) ) ) 
            {
                if ( prevPauseOffset > 0 )
                {
                    offset = prevPauseOffset;
                    prevPauseOffset = -1;
                    prevPauseContentId = "";
                }
            }
        }

        return offset;
    }


    //--------------------------------------------------------------------------------------------
    public long getByteOffset()
    {
        // Uses the same one-shot fallback as getPlayOffset, with the saved byte position.
        long offset = mBookmark.getOffsetInBytes();
        log( "getByteOffset: " + offset );
        
        if ( HACK_BEFORE_DATABASE )
        {
            // Only the byte value is cleared here. Because getPlayOffset clears
            // prevPauseContentId, calling getPlayOffset first stops this fallback from matching.
            if ( ( offset == 0 ) && ( mContent.getContentId().equals( prevPauseContentId ) ) )
            {
                if ( prevPauseByteOffset > 0 )
                {
                    offset = prevPauseByteOffset;
                    prevPauseByteOffset = -1;
                }
            }
        }
        
        return offset;
    }
    

    //--------------------------------------------------------------------------------------------
    @Override
    public void onStationChanged( StationImpl newStation )
    {
        // The reset also happens for a null station, while mStation keeps the previous station.
        // The player listener stays registered, but onStateChanged ignores the empty bookmark.
        mBookmark = EMPTY_BOOKMARK;
        
        if ( newStation != null )
        {
            mStation = newStation;
            
            BookmarkingManager.Instance.setLastPlayedStationId( mStation.getStationId() );

            log( "onStationChanged" );
        }
    }


    //--------------------------------------------------------------------------------------------
    @Override
    public void onContentChanged( ContentImpl newContent )
    {
        // Clearing first makes the comparison below true only when a new BookmarkInfo was built,
        // which means only for non-null content; a null content also leaves mContent unchanged.
        BookmarkInfo newBookmark = EMPTY_BOOKMARK;
        mBookmark = newBookmark;
        
        if ( newContent != null )
        {
            // Stored offsets are keyed by station id, so a station must be set before any content.
            if ( mStation == null )
            {
                throw new NullPointerException( "Should have a station whenever there is content" );
            }
            
            mContent = newContent;

            BookmarkingManager.Instance.setLastPlayedContentId( mStation.getStationId(), mContent.getContentId() );

            StationModelManager.Instance.setLastPlayedContentForUsrStationId( mStation.getStationId(), mContent.getContentId() );
            
            String stationId = mStation.getStationId();
            String contentId = mContent.getContentId();
            
            // The stored offset is in whole seconds, so 42 becomes 42000 ms. Both values pass
            // through an int cast before reaching BookmarkInfo.
            long offsetInMsec  = BookmarkingManager.Instance.getSecondsOffset( stationId, contentId ) * 1000;
            long offsetInBytes = BookmarkingManager.Instance.getByteOffset( stationId, contentId );

            newBookmark = new BookmarkInfo( (int)offsetInMsec, (int)offsetInBytes );

            log( "onContentChanged: " + offsetInMsec );
        }
        
        boolean bookmarkChanged = ( newBookmark != mBookmark );
        mBookmark = newBookmark;
        
        // Non-null content starts listening to player state; null content stops it.
        if ( bookmarkChanged )
        {
            if ( ! mListeningToPlayerState )
            {
                PlayerStateChangeNotifier.Instance.addListener( this );
                mListeningToPlayerState = true;
            }
        }
        else
        {
            PlayerStateChangeNotifier.Instance.removeListener( this );
            mListeningToPlayerState = false;
        }
    }  

    
    //--------------------------------------------------------------------------------------------
    @Override
    public void onStateChanged( PlaybackState state )
    {
        // Nothing is tracked or saved until onContentChanged has loaded a real bookmark.
        if ( mBookmark != EMPTY_BOOKMARK )
        {
            // True only when playback starts or leaves the playing state; only then is the offset
            // saved below.
            boolean updated = mBookmark.setPlaybackState( state );

            if ( HACK_BEFORE_DATABASE )
            {
                // Runs after setPlaybackState has frozen the position, so the values recorded at a
                // pause or stop are the final ones that getPlayOffset and getByteOffset can fall
                // back to.
                if ( ( state == PlaybackState.PLAYBACK_STATE_PAUSED ) ||
                     ( state == PlaybackState.PLAYBACK_STATE_STOPPED ) )
                {
                    prevPauseOffset = mBookmark.getOffsetInMsec();
                    prevPauseByteOffset = mBookmark.getOffsetInBytes();
                    prevPauseContentId = mContent.getContentId();
                }
            }
            
            if ( updated )
            {
                String stationId = mStation.getStationId();
                String contentId = mContent.getContentId();
                
                long bytes = mBookmark.getOffsetInBytes();
                // Integer division drops the sub-second part: 35999 ms is saved as 35 s.
                long seconds = mBookmark.getOffsetInMsec() / 1000;
                
                // Only content with the audio pause flag is persisted; other content keeps its
                // bookmark in memory only.
                if ( getShouldBookmark( mContent ) )
                {
                    boolean isRepeatPlaybackMode = NewStationPlayerImpl.getInstance().getRepeatPlaybackMode();
                    // The player's repeat flag is consumed here, so only the first save after a
                    // repeat request is forced to 0.
                    if (isRepeatPlaybackMode) {

                        NewStationPlayerImpl.getInstance().setRepeatPlaybackMode(false);

                        // When a repeat is requested, reset the bookmark position to 0.
                        bytes = 0;
                        seconds = 0;

                        // Clear the HACK_BEFORE_DATABASE cached observation of the prior playback position
                        prevPauseOffset = -1;
                        prevPauseByteOffset = -1;
                        prevPauseContentId = "";
                        
                        BookmarkingManager.Instance.setLastPlayedContentOffset( stationId, contentId, 0, 0 );
                    }
                    else
                    {
                        BookmarkingManager.Instance.setLastPlayedContentOffset( stationId, contentId, bytes, seconds );
                    }  
                }

                log( "updated play offset - seconds: " + seconds + " bytes: " + bytes );
            }
        }

        log( "Playstate changed: " + state.toString() );
    }
    
    
    //--------------------------------------------------------------------------------------------
    private static class BookmarkInfo 
    {
        /**
         * Marks fields not yet filled from the player. While mSystemStartTimeInMsec equals it the
         * clock is stopped, so both getters return the stored offsets.
         */
        private final static int UNINITIALIZED = -1;
        
        private int mOffsetInMsec;
        private long mOffsetInBytes;
        private PlaybackState mPlaystate = PlaybackState.PLAYBACK_STATE_STOPPED;
        /**
         * Wall-clock time at which playing began; while it is set, offsets are derived from
         * elapsed time instead of the stored values.
         */
        private long mSystemStartTimeInMsec;
        private double mDurationSecond;
        private double mStartPlaySecond;
        private long mTotalBytes;

        //----------------------------------------------------------------------------------------
        public BookmarkInfo( int offsetInMilliseconds, long offsetInBytes )
        {
            mOffsetInMsec = offsetInMilliseconds;
            mOffsetInBytes = offsetInBytes;
            mSystemStartTimeInMsec = UNINITIALIZED;
            mStartPlaySecond = UNINITIALIZED;
            mDurationSecond = UNINITIALIZED;
            mTotalBytes = UNINITIALIZED;
        }

        
        //----------------------------------------------------------------------------------------
        public long getOffsetInBytes()
        {
            long offset;
            
            if ( mSystemStartTimeInMsec != UNINITIALIZED )
            {
                // While playing, the byte position is derived from the live millisecond position,
                // the duration in ms and the total bytes.
                offset = TimeRangeImpl.calculateByteOffset( ((long)( mDurationSecond * 1000)), 
                                                        mTotalBytes, getOffsetInMsec() );
            }
            else
            {
                offset = mOffsetInBytes;
            }
            
            return offset;
        }
        


        //----------------------------------------------------------------------------------------
        public int getOffsetInMsec()
        {
            int msec;
            
            if ( mSystemStartTimeInMsec != UNINITIALIZED )
            {
                // Adds elapsed wall-clock time to the offset taken at play start: started at 30000
                // ms, read 5000 ms later, gives 35000.
                long nowInMsec = System.currentTimeMillis();
                long elapsed = nowInMsec - mSystemStartTimeInMsec; 
                msec = mOffsetInMsec + (int)elapsed;
            }
            else
            {
                msec = mOffsetInMsec;
            }
            
            return msec;
        }

        
        //----------------------------------------------------------------------------------------
        public boolean setPlaybackState( PlaybackState state )
        {
            log( "From " + mPlaystate.toString() + " to " + state.toString() );

            boolean notify = true;
            
            // Entering PLAYING, even from PLAYING, takes a fresh snapshot of duration, total bytes
            // and position from the player and restarts the clock; 12.5 s becomes 12500 ms.
            if ( state == PlaybackState.PLAYBACK_STATE_PLAYING )
            {
                TimeRange range = NewStationPlayerImpl.getInstance().getAvailableTime();
                
                mDurationSecond = range.getDuration();
                mTotalBytes = range.getTotalBytes();
                mStartPlaySecond = range.getCurrentTime();
                mOffsetInMsec  = (int)( mStartPlaySecond * 1000 );
                mOffsetInBytes = range.getCurrentBytes();
                mSystemStartTimeInMsec = System.currentTimeMillis();
            }
            else if ( ( mPlaystate == PlaybackState.PLAYBACK_STATE_PLAYING ) )
            {                
                // Was playing... save current time...
                int msec = getOffsetInMsec();
                // Leaving PLAYING writes the live position into the stored offsets and stops the
                // clock, so later reads return this fixed value.
                mOffsetInMsec = msec;
                mOffsetInBytes = TimeRangeImpl.calculateByteOffset( ((long) (mDurationSecond * 1000)), mTotalBytes, msec );
                mSystemStartTimeInMsec = UNINITIALIZED;
            }
            else
            {
                // Moves between non-playing states, for example paused to stopped, report no
                // update, though the new state is still recorded.
                notify = false;
            }
            
            mPlaystate = state;
            return notify;
        }
    }
}
