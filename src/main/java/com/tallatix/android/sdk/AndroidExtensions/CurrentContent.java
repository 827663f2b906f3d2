/*
 * Holds the content currently selected for playback in the single Instance and notifies each
 * OnContentChangedListener when it changes. setContent notifies only when a different object is
 * given, and first removes downloads marked as deleted. setContentForcedForSessionNullCase always
 * stores and notifies. The static helpers report whether a content action is available for a given
 * content, for the current content, or from a station's content list.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Tracks and publishes changes to the current content.
 */
public class CurrentContent 
{
    private static final String TAG = "CurrentContent";
    
    public static final CurrentContent Instance = new CurrentContent();
    
    
    /**
     * Read without the lock in getContent; written only in the synchronized setters.
     */
    private ContentImpl mContent;
    
    /**
     * The copy-on-write list lets listeners be added or removed while a notification loop runs.
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private CopyOnWriteArrayList<OnContentChangedListener> mListeners = new CopyOnWriteArrayList<>();


    //--------------------------------------------------------------------------------------------
    private CurrentContent( )
    {
    }
    

    //--------------------------------------------------------------------------------------------
    public ContentImpl getContent()
    {
        return mContent;
    }    
    
    //--------------------------------------------------------------------------------------------
    synchronized public void setContent( ContentImpl content )
    {
        // Compared by identity: an equal but distinct ContentImpl still counts as a change, and
        // the same instance never does.
        if ( content != mContent )
        {
            ALog.v( TAG, "Content changed to: " + (( content == null ) ? "null" : content.getContentId() ) );
            if(content != null )
            {
                ALog.i( TAG, "CurrentContent :: UniqueThirdPartyId is : " + content.getUniqueThirdPartyId() );
            }
            mContent = content;

            // Remove downloaded content that was marked for deletion earlier
            DownloadContentModelDao.Instance.removeMarkedAsDeletedContent();

            // Listeners run on the caller's thread while this object's lock is held.
            for ( OnContentChangedListener listener : mListeners )
            {
                listener.onContentChanged( content );
            }
        }      
    }

    //--------------------------------------------------------------------------------------------
    synchronized public void setContentForcedForSessionNullCase( ContentImpl content )
    {
        ALog.v( TAG, "Content changed to: " + (( content == null ) ? "null" : content.getContentId() ) );
        if(content != null )
        {
            ALog.i( TAG, "CurrentContent :: UniqueThirdPartyId is : " + content.getUniqueThirdPartyId() );
        }
        // No identity check and no download purge here, so listeners are notified even when the
        // same content, or null, is passed again.
        mContent = content;
        for ( OnContentChangedListener listener : mListeners )
        {
            listener.onContentChanged( content );
        }
    }
    
    //--------------------------------------------------------------------------------------------
    public void add( OnContentChangedListener listener, boolean callNow )
    {
        // With callNow the listener immediately receives the current content, which may be null.
        mListeners.add( listener );
        
        if ( callNow )
        {
            listener.onContentChanged( mContent );
        }
    }  
    
    public void add( OnContentChangedListener listener )
    {
        add( listener, true );
    }
    
    //--------------------------------------------------------------------------------------------
    public boolean remove( OnContentChangedListener listener )
    {
        return mListeners.remove( listener );
    }  


    //--------------------------------------------------------------------------------------------
    static public boolean isActionAvailable( Content content, ContentAction action )
    {
        // Null content counts as unavailable; otherwise any availability except NA counts as
        // available.
        return (( content == null ) ? false : content.getActionDefinition( action ).getAvailability() != ActionAvailability.NA );
    }
    
    
    //--------------------------------------------------------------------------------------------
    static public boolean isActionAvailable( ContentAction action )
    {
        return isActionAvailable( CurrentContent.Instance.getContent(), action );
    }

    /**
     * Returns the cached availability for the content with this id. It returns null when the
     * station or the id is null, or the id is not in its content list.
     */
    static public synchronized ActionAvailability getActionFromCache( String contentId, StationImpl mStation ,ContentAction action )
    {
        // i stays -1 for a null station, so the loop never runs and null is returned.
        int i = -1;
        ActionAvailability mActionAvailability = null ;
        if (mStation != null) {
            i = mStation.getContentListCount();
        }

        for ( int j = 0; j < i; j++ )
        {
            Content content = (Content) mStation.getContentList().get( j );
            // A null contentId (nothing playing) matches no content.
            if(contentId != null && contentId.equals(content.getContentId()))
            {
                ALog.d( TAG," getActionFromCache Finds content in stationimpl contentlist " );
                mActionAvailability = content.getActionDefinition( action ).getAvailability();
                return mActionAvailability;
            }
        }
        return mActionAvailability;
    }

    //--------------------------------------------------------------------------------------------
    public interface OnContentChangedListener
    {
        void onContentChanged( ContentImpl newContent );
    }
}
