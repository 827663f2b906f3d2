/*
 * Keeps a single shared station registry on top of StationCache and filters it by the
 * CurrentPolicy. Three local lists are derived from the cache: featured stations, non-featured
 * stations that have a preset index, and the preset list, which is that second list with
 * policy-excluded stations removed. Each list is rebuilt only when it is empty, so clearing one
 * forces a rebuild on the next read. Add and remove requests go through
 * ProtocolTransactionManager. Each request gets a ResponseWaiterImpl stored in mWaiters under the
 * station id, and the inner listener classes later finish and remove that waiter and notify
 * callbacks and listeners.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.util.TextUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewStationManagerImpl implements StationManager
{
  private static final String TAG = "NewStationManagerImpl";
  /**
   * Eagerly created singleton; the private constructor makes this the only instance.
   */
  public static final NewStationManagerImpl Instance = new NewStationManagerImpl();
  private static final boolean DEBUG = false;
  
  /**
   * Waiters keyed by station id. A second request for the same id replaces the earlier waiter, so
   * only the latest one is finished by the request listener.
   */
  private final HashMap mWaiters =new HashMap();
  /**
   * Stays null until the first addListener call, which is why every notifier checks for null
   * first.
   */
  private List mStationManagerListeners;
  
  private final List mFeaturedStationList = new ArrayList();
  private final List mExcludingFeaturedStationsList = new ArrayList();
  private List mPresetStationsList = new ArrayList();  
  /**
   * Ids of add requests still in flight; created on the first addStation(Content) call and emptied
   * by the add request listener.
   */
  private ArrayList mStationsPendingAddToPresets;
  
  // private constructor to enforce singleton
  private NewStationManagerImpl()
  {
  }
  
  /**
   * Returns null for a null or empty id without querying the cache.
   */
  public StationImpl getBySmId(String stationManagerId)
  {
    StationImpl retval = null;
    
    if (!TextUtil.isEmpty(stationManagerId))
    {
      retval = StationCache.Instance.getBySmId(stationManagerId);
    }
    
    return retval;
  }

  /**
   * Unlike getPresetStationList, this result is not filtered by the policy.
   */
  public synchronized List getPresetStationListInternal()
  {
    return getStationsExcludingFeatured();
  }

  // returns the cached stations that aren't featured and have a preset index;
  // featured stations found on the way are collected into the featured list
  private List getStationsExcludingFeatured()
  {
    // Rebuilt only when empty. If the cache holds no qualifying station, the whole cache is
    // rescanned on every call.
    if (mExcludingFeaturedStationsList.size() == 0)
    {
      List cachedStationList = StationCache.Instance.getAllStationList();
      
      for (int i = 0; i < cachedStationList.size(); i++)
      {
        StationDescription desc = ( (StationImpl) cachedStationList.get(i) ).getStationDescription();
        if (desc != null)
        {
          if (desc.isFeatured())
          {
            // The featured list may already be filled by getQuickMixStationList or addStation, so
            // the check keeps duplicates out.
            if (!mFeaturedStationList.contains(cachedStationList.get(i)))
            {
              mFeaturedStationList.add(cachedStationList.get(i));
            }
          }
          else if (desc.getPresetIndex() != Integer.MAX_VALUE )
          {            
            mExcludingFeaturedStationsList.add(cachedStationList.get(i));
            
          }
        }
      }
    }

    // An unmodifiable view of the live field, so later changes to the list are visible to holders
    // of this view.
    return Collections.unmodifiableList(mExcludingFeaturedStationsList);
  }
  
  // Sorting from low to high on the preset of the descriptions.
  private List getSortedStationsList(List stationsToSort)
  {
    int lengthOfStationsList = stationsToSort.size();
    for (int i = 0; i < lengthOfStationsList; i++)
    {
      boolean switched = false;
      for (int j = 0; j < lengthOfStationsList - 1; j++)
      {
        if (((StationImpl) stationsToSort.get(j)).stationDescription.getPresetIndex() > (
            (StationImpl) stationsToSort.get(j + 1)).stationDescription.getPresetIndex())
        {
          StationImpl temp_station = (StationImpl) stationsToSort.get(j + 1);
          stationsToSort.set(j + 1, stationsToSort.get(j));
          stationsToSort.set(j, temp_station);
          switched = true;
        }
      }
      if (!switched)
      {
        break;
      }
    }
    return stationsToSort;
  }
  
  /**
   * Sorts all three lists in place; the assignment leaves mPresetStationsList pointing at the same
   * object.
   */
  public void sortStationList()
  {
    mPresetStationsList = getSortedStationsList(mPresetStationsList);
    getSortedStationsList(mFeaturedStationList);
    getSortedStationsList(mExcludingFeaturedStationsList);
  }

  /**
   * Clearing the preset list makes the next getPresetStationList re-filter under the new policy.
   * The featured and non-featured lists do not depend on the policy and are kept. Listeners hear
   * of the change only when the flag is true.
   */
  public void setPolicyForSession(Policy oPolicyToSet, boolean bShouldInterruptPlayback)
  {
    CurrentPolicy.Instance.setPolicy(oPolicyToSet, false);    
    mPresetStationsList.clear();
    
    if (bShouldInterruptPlayback)
    {
      sendStationListChangeNotification();
    }
  }
  
  /**
   * Compares station manager ids against the policy-filtered preset list. Each
   * getPresetStationList call may rebuild that list if it is empty.
   */
  boolean isStationInPresets(String strStationId)
  {
    boolean ret = false;

    if (strStationId != null)
    {
      int len = getPresetStationList().size();
      for (int i = 0; i < len; i++)
      {
        String currentStationId = ( (StationImpl) getPresetStationList().get(i) ).getStationManagerId();
        if (strStationId.equals(currentStationId))
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * Exact, case-sensitive match against ids whose add request has not yet completed; false before
   * any add request.
   */
  boolean isAddToPresetsPending(String strStationId)
  {
    boolean ret = false;

    if (strStationId != null && mStationsPendingAddToPresets != null)
    {
      int len = mStationsPendingAddToPresets.size();
      for (int i = 0; i < len; i++)
      {
        if (strStationId.equals((String)mStationsPendingAddToPresets.get(i)))
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * Adds the station to the cache and straight into the local lists. A non-featured station also
   * joins the preset list unless the current policy excludes it. A null description or null smId
   * is ignored.
   */
  public void addStation(StationDescriptionImpl desc)
  {
    if(desc!=null && desc.getSmId() != null)
    {
      StationImpl station = new StationImpl();
      station.stationDescription = desc;
      StationCache.Instance.add(station);
      
      if(desc.isFeatured())
      {
        mFeaturedStationList.add(station);
      }
      else
      {
        mExcludingFeaturedStationsList.add(station);
        if( !isPolicyBasedStation(station) )
        {
          mPresetStationsList.add(station);
        }
      }
    }
  }
  
  public StationImpl requestStation(StationDescriptionImpl desc)
  {
    return StationCache.Instance.getStationByDescription(desc);  
  }

  /**
   * With a policy set, a station is excluded if any of the three filters matches. Without a
   * policy, the station's own flag decides.
   */
  private boolean isPolicyBasedStation(StationImpl station)
  {
    if(station==null)
      return false;
    
    if(CurrentPolicy.Instance.getPolicy()!=null)
    {
      return shouldExcludeAsInPolicyBasedFliter(station) || shouldExcludeAsInStationIdsFilter(station) 
        || shouldExcludeAsInContentProvidersFilter(station);
    }
    else
      return station.isPolicyBased();
  }

  private List filterOutPolicyBasedStations(List stations)
  {
    List filteredStations = new ArrayList();
    Iterator iter = stations.iterator();
    
    while(iter.hasNext())
    {
      StationImpl station = (StationImpl)iter.next();
      if(station==null)
        continue;
      
      if(!isPolicyBasedStation(station))
        filteredStations.add(station);
    }
    
    return filteredStations;
  }

  /**
   * Excludes a station whose channel id is not in a non-empty include list. Entries lose their
   * first two characters before comparison, e.g. "n-123" matches channel "123". An empty include
   * list excludes nothing.
   */
  private boolean shouldExcludeAsInPolicyBasedFliter(StationImpl station)
  {
    Policy policy = CurrentPolicy.Instance.getPolicy();
    
    if(policy!=null  && policy.getIncludeStationCount() > 0)
    {
      for(int i = 0; i < policy.getIncludeStationCount(); i++)
      {
        String stationIncludeNewAPI = policy.getIncludeStationId(i);
        String stationId = stationIncludeNewAPI.substring(2, stationIncludeNewAPI.length());        
        if(station.getChannelId().equals(stationId))
        {
          return false;
        }
      }
    }
    else
    {
      return false;
    }
    return true;
  }

  /**
   * New-protocol stations ignore "o-" entries and other stations ignore "n-" entries. For example,
   * "n-42" excludes a new-protocol station with channel id "42" but not an old-protocol one. An
   * entry with any other prefix still has two characters stripped and applies to both kinds.
   */
  private boolean shouldExcludeAsInStationIdsFilter(StationImpl station)
  {
    Policy policy = CurrentPolicy.Instance.getPolicy();
    boolean bExcluded = false;
    
    if( policy!=null )
    {      
      int excludeStationCount = policy.getExcludeStationCount();
      
      if( station.usingNewProtocol )
      {        
        for(int i = 0; i < excludeStationCount; i++)
        {
          String stationIncludeNewAPI = policy.getExcludeStationId(i);
          if( !stationIncludeNewAPI.startsWith( "o-" ) )
          {
            String stationId = stationIncludeNewAPI.substring(2, stationIncludeNewAPI.length());      
            if(station.getChannelId().equals(stationId))
            {
              bExcluded = true;
              break;
            }
          }
        }
      }
      else
      {        
        for(int i = 0; i < excludeStationCount; i++)
        {
          String stationIncludeNewAPI = policy.getExcludeStationId(i);
          if( !stationIncludeNewAPI.startsWith( "n-" ) )
          {
            String stationId = stationIncludeNewAPI.substring(2, stationIncludeNewAPI.length());      
            if(station.getChannelId().equals(stationId))
            {
              bExcluded = true;
              break;
            }
          }
        }
      }
    }

    return bExcluded;

  }
  
  /**
   * The "tags" custom property is split on commas. For example, tags "news,sport" with an excluded
   * provider "sport" excludes the station. Stations without tags are never excluded here.
   */
  private boolean shouldExcludeAsInContentProvidersFilter(StationImpl station)
  {    
    Policy policy = CurrentPolicy.Instance.getPolicy();
    boolean bExcluded = false;
    
    if( policy!=null )
    {
      int excludeProviderCount = policy.getExcludeProviderCount();

      for( int i = 0; i < excludeProviderCount; i++ )
      {
        String provider = policy.getExcludeProvider( i );
        
        if( station.getCustomProperties().containsKey( "tags" ) )
        {
          String tagStr = (String) station.getCustomProperties().get( "tags" );
          String[] tags = Util.split( tagStr, "," );
          for( int q = 0; q < tags.length; q++ )
          {
            if( provider.equals( tags[ q ] ) )
            {
              bExcluded = true;
              break;
            }
          }
          // A match in the inner loop also ends the provider loop.
          if( bExcluded )
          {
            break;
          }
        }        
      }
    }
    
    return bExcluded;    
  }
  
  private void removeStation(StationDescriptionImpl desc)
  {
    // The station is fetched before it is removed from the cache, because afterwards it could no
    // longer be found to clean the local lists.
    StationImpl station = requestStation(desc);
    StationCache.Instance.removeByStationDescription(desc);
    removeStationFromLocalLists(station);
  }

  /**
   * The current policy decides whether the preset list is searched. A policy change since the
   * station was added can therefore leave it in that list.
   */
  private void removeStationFromLocalLists(StationImpl station)
  {
    if (station != null)
    {
      String stationId = station.getStationId();

      if (station.isFeatured())
      {
        removeFromList(mFeaturedStationList, stationId);
      }
      else
      {
        removeFromList(mExcludingFeaturedStationsList, stationId);
        if( !isPolicyBasedStation(station) )
        {
          removeFromList(mPresetStationsList,stationId);
        }
      }
    }
  }
  
  /**
   * Removes every case-insensitive match. Stepping i and len back keeps the index on the element
   * shifted into the removed slot. For example, in [A,A,B], removing A at 0 leaves [A,B], and i
   * returns to 0 so the second A is also removed.
   */
  private boolean removeFromList(List listToModify, String stationId)
  {
    boolean ret = false;
    if (listToModify != null && stationId != null)
    {
      // find and remove from list
      int len = listToModify.size();

      for (int i = 0; i < len; i++)
      {
        String currentStationId = ( (StationImpl) listToModify.get(i) ).getStationId();
        if (stationId.equalsIgnoreCase(currentStationId))
        {
          listToModify.remove(i);
          i--;
          len--;
          ret = true;
        }
      }
    }
    return ret;
  }

  boolean removeStationByChannelId(String channelId)
  {
    boolean bRemoved = false;
    // Returns true only when the cache actually held a station under this id; an empty id removes
    // nothing.
    if( !TextUtil.isEmpty( channelId ) ) {
      StationImpl station = StationCache.Instance.removeByStationId( channelId );
      removeStationFromLocalLists( station );
      bRemoved = !( station == null );
    }
    return bRemoved;
  }
  
  /**
   * Copies all cached smIds and subtracts the given set, which leaves exactly the stations to
   * drop. A null set removes nothing; the result is true if anything was removed.
   */
  boolean removeAllStationsNotInSet(Set setChannelIds)
  {
    boolean bAnyRemoved = false;

    if( setChannelIds != null )
    {
      List<String> sallStations = new ArrayList<String>(StationCache.Instance.getAllStationsSmIds());

      sallStations.removeAll(setChannelIds);

      for (int j = 0; j < sallStations.size(); ++j)
      {
        String smId = sallStations.get(j);
        StationImpl station = StationCache.Instance.getBySmId(smId);
        StationCache.Instance.removeBySmId(smId);
        removeStationFromLocalLists(station);
        bAnyRemoved = true;
      }
    }

    return bAnyRemoved;
  }
  
  /**
   * Code 0 marks a change notice rather than a failure; a new error object is made for each
   * listener.
   */
  void sendStationListChangeNotification()
  {
    if(mStationManagerListeners != null)
    {
      for( int i = 0; i < mStationManagerListeners.size(); i++ )
      {
        ErrorImpl error = new ErrorImpl( 0, "Station List Changed" );
  
        StationManager.StationManagerListener listener = ( StationManager.StationManagerListener ) mStationManagerListeners.get( i );
        listener.onStationManagerChange( this, error );
      }
    }
  }
  
  private void resetLocalLists()
  {
    mFeaturedStationList.clear();
    mPresetStationsList.clear();
    mExcludingFeaturedStationsList.clear();
  }
  
  /**
   * Clears waiters, listeners, policy, cache and local lists. Request listeners that answer
   * afterwards find no waiter and so do nothing beyond dropping their pending id.
   */
  public void resetAll()
  {
    if(mWaiters!=null)
      mWaiters.clear();
    
    if(mStationManagerListeners!=null)
      mStationManagerListeners.clear();
    
    CurrentPolicy.Instance.setPolicy( null, false );
    StationCache.Instance.clear();
    resetLocalLists();
  }
  
  /**
   * When empty, the list is rebuilt from the non-featured list filtered by the current policy, and
   * the new list replaces the field.
   */
  public List getPresetStationList()
  {
    if(mPresetStationsList.size() == 0)
    {
      mPresetStationsList = filterOutPolicyBasedStations(getStationsExcludingFeatured());
    }
    return Collections.unmodifiableList(mPresetStationsList);
  }

  /**
   * Rebuilt from the cache only when empty, so no duplicate check is needed while filling it.
   */
  public List getQuickMixStationList()
  {
    if (mFeaturedStationList.size() == 0)
    {
      List cachedStationList = StationCache.Instance.getAllStationList();
      
      for (int i = 0; i < cachedStationList.size(); i++)
      {
        StationDescription desc = ((StationImpl) cachedStationList.get(i)).getStationDescription();
        if (desc != null)
        {
          if (desc.isFeatured())
          {
            mFeaturedStationList.add(cachedStationList.get(i));
          }
        }
      }
    }

    return Collections.unmodifiableList(mFeaturedStationList);
  }
  
  public ResponseWaiter removeStation(Station station, CallbackRemoveStation callback)
  {
    String stationId = station.getStationId();
    
    // Start time is recorded in seconds, not milliseconds.
    long now = System.currentTimeMillis()/1000L;

    ResponseWaiterImpl w = new ResponseWaiterImpl();
    w.startWaitTime = now;

    TM_RemoveStationRequestListener listener = new TM_RemoveStationRequestListener();  
    listener.stationId = stationId;
    listener.callback = callback;
      
    w.hasFinished = false;

    // The waiter is returned unfinished. TM_RemoveStationRequestListener finishes it and removes
    // it from mWaiters when the server answers.
    mWaiters.put(stationId, w);
    
    // ask the servers to delete the station
    ProtocolTransactionManager.getInstance().removeStationRequest(stationId, listener);
   
    return w;
  }

  public ResponseWaiter addStation(Content content, CallbackAddStation callback)
  {
    long now = System.currentTimeMillis()/1000L;

    ResponseWaiterImpl waiter = new ResponseWaiterImpl();
    ContentImpl contentImpl = (ContentImpl)content;
    // Both rejection branches report through the callback synchronously and return an already
    // finished waiter that is never stored in mWaiters; the callback must be non-null here.
    if(!contentImpl.getCanAddToPresets())
    {
      waiter.hasFinished = true;
      List errorList = new ArrayList(); 
      errorList.add(new ErrorImpl( -1, "You cannot add the content source to your presets"));
      ResponseStatusImpl status = new ResponseStatusImpl(errorList);
      callback.onAddStationResponse( this, status );
    }
    else if(contentImpl.getParentStation() == null)
    {
      waiter.hasFinished = true;
      List errorList = new ArrayList(); 
      errorList.add(new ErrorImpl( -1, "Content's parent station cannot be found."));
      ResponseStatusImpl status = new ResponseStatusImpl(errorList);
      callback.onAddStationResponse( this, status );
    }
    else
    {
      StationManager.CallbackAddStation clientCallback = callback;
      
      TM_AddStationRequestListener listener = new TM_AddStationRequestListener();  
      listener.stationId = contentImpl.getSourceStationManagerId();
      
      if(mStationsPendingAddToPresets==null)
      {
        mStationsPendingAddToPresets = new ArrayList();
      }
      // The source station manager id serves as the pending entry, the waiter key and the
      // listener's id, so all three agree when the answer arrives.
      mStationsPendingAddToPresets.add(contentImpl.getSourceStationManagerId());
      
      listener.callback = clientCallback;
      waiter.startWaitTime = now;
      waiter.hasFinished = false;
        
      mWaiters.put(contentImpl.getSourceStationManagerId(), waiter);
        
      // ask the servers to add the station
      ProtocolTransactionManager.getInstance().addStationRequest(contentImpl.getSourceStationManagerId(), listener);
    }
    return waiter;
  }
  
  
  public void sendStationAction(StationImpl station, ActionDefinitionType action, String stationId, long brightcoveId, long duration, long playPosition, long contentPosition, BeaconManager.AsynchronousActionResultListener listener)
  {
     // DUMMY IMPLEMENTATION
  }
  public void sendStationMoreDataAction(StationImpl station, ActionDefinitionType action, String stationId, String variables, BeaconManager.AsynchronousActionResultListener listener)
  {
     // DUMMY IMPLEMENTATION
  }
  public void sendStationOpenCloseAction(StationImpl station, String stationId, ActionDefinitionType action, BeaconManager.AsynchronousActionResultListener listener)
  {
     // DUMMY IMPLEMENTATION
  }
  public void sendStationLikeDislikeAction(StationImpl station, ActionDefinitionType action, String stationId, long brightcoveId, long duration, long position, boolean toast, BeaconManager.AsynchronousActionResultListener listener)
  {
    // DUMMY IMPLEMENTATION
  }

  public void sendStationActionSync(StationImpl station, ActionDefinitionType action, ContentImpl content, long brightcoveId, long duration, long playPosition, long contentDuration, boolean toast, StationImpl.PlayerSyncActionListener listener)
  {
    // DUMMY IMPLEMENTATION    
  }
  
  public void sortStationsInPresets(int sortType, CallBackSortStations callback)
  {
    // DUMMY IMPLEMENTATION    
  }

  public void removeStationFromPresets(List stationsIdArrayToDelete, CallbackRemoveStation callbackRemoveStation)
  {
    // DUMMY IMPLEMENTATION    
  }

  public void addStationToPresets(List stationsIdArray, CallbackAddStation addCallback)
  {
    // DUMMY IMPLEMENTATION    
  }
  
  public void reorderStationFromPresets(List stationIdArray, CallbackReorderStation callback)
  {
    // DUMMY IMPLEMENTATION
  }
  
  /**
   * Duplicates are not checked, so a listener added twice is notified twice.
   */
  public void addListener(StationManagerListener listener)
  {
    if(mStationManagerListeners == null)
    {
      mStationManagerListeners = new ArrayList();
    }
    
    mStationManagerListeners.add(listener);
  }
  
  public void removeListener(StationManagerListener listener)
  {
    if(mStationManagerListeners != null)
    {
      mStationManagerListeners.remove(listener);
    }    
  }
  
  /**
   * Returns null when there is no policy or when its lock image URL is malformed; the exception is
   * swallowed.
   */
  public URL getLockScreenUrl()
  {
    URL lockUrl = null;
    try
    {
      Policy currentPolicy = CurrentPolicy.Instance.getPolicy();
      if(currentPolicy != null)
      {
        lockUrl = new URL(currentPolicy.getLockImageUrl());
      }
    }
    catch(MalformedURLException mue)
    {
    }
    
    return lockUrl;
  }
  
  public void getStationDetails( String stationIdToGetDetailsFor, IStationInfoRequestListener listener )
  {
    // DUMMY IMPLEMENTATION
  }

  public void getStationDetailsBySmId( String stationIdToGetDetailsFor, String smId,
                                       IStationInfoRequestListener listener )
  {
    // DUMMY IMPLEMENTATION
  }

  /**
   * Holds the id and callback of one add request; the id is the key into mWaiters and
   * mStationsPendingAddToPresets.
   */
  private class TM_AddStationRequestListener implements AddStationRequestListener
  {
    private String stationId;
    private StationManager.CallbackAddStation callback;

    /**
     * The pending entry is always dropped, but listeners and the callback run only while a waiter
     * is still stored. Listeners are told first, then the callback gets an empty error list, then
     * the waiter is finished and removed.
     */
    public void addStationSuccessful()
    {
      String currentId = stationId;
      if (mStationsPendingAddToPresets != null)
      {
        mStationsPendingAddToPresets.remove(currentId);
      }
      ResponseWaiterImpl w = (ResponseWaiterImpl) mWaiters.get(currentId);
      if (w != null)
      {
        // notify Listeners
        if( mStationManagerListeners != null )
        {
          int size = mStationManagerListeners.size();
          for( int i = 0; i < size; i++ )
          {
            ErrorImpl error = new ErrorImpl( 0, "Station: "+stationId+" Added to Station Manager" );
            
            StationManager.StationManagerListener listener = (StationManager.StationManagerListener) mStationManagerListeners.get(i);
            listener.onStationManagerChange( NewStationManagerImpl.this , error );
          }
        }
        
        List errorList = new ArrayList();
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        
        if(callback != null)
        {
          callback.onAddStationResponse(NewStationManagerImpl.this, status);
        }

        w.hasFinished = true;

        mWaiters.remove(currentId); 
      }
    }

    /**
     * The protocol error code goes into the callback's error list. Listeners are not notified, and
     * the local lists are unchanged.
     */
    public void addStationUnsuccessful( ErrorCode errorCode )
    {
      String currentId = stationId;
      if (mStationsPendingAddToPresets != null)
      {
        mStationsPendingAddToPresets.remove(currentId);
      }
      ResponseWaiterImpl w = (ResponseWaiterImpl) mWaiters.get(currentId);
      if (w != null)
      {
        List errorList = new ArrayList();
        errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Error trying to add station"));
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        
        if(callback != null)
        {
          callback.onAddStationResponse(NewStationManagerImpl.this, status);
        }

        w.hasFinished = true;

        mWaiters.remove(currentId); 
      }    
    }
  }

  /**
   * Holds the id and callback of one remove request, keyed into mWaiters by the station id.
   */
  private class TM_RemoveStationRequestListener implements RemoveStationRequestListener
  {
    String stationId;
    StationManager.CallbackRemoveStation callback;
    
    /**
     * The station is removed from the cache and the local lists before listeners and the callback
     * hear of it, so they see the updated lists.
     */
    public void RemoveStationSuccessful()
    {
      ResponseWaiterImpl w = (ResponseWaiterImpl) mWaiters.get(stationId);
      if (w != null)
      {
        StationDescriptionImpl desc = new StationDescriptionImpl(stationId);        
        NewStationManagerImpl.this.removeStation( desc );

        // notify Listeners
        if( mStationManagerListeners != null )
        {
          int size = mStationManagerListeners.size();
          for( int i = 0; i < size; i++ )
          {
            ErrorImpl error = new ErrorImpl( 0, "Station(s) Removed from Station Manager" );
            
            StationManager.StationManagerListener listener = (StationManager.StationManagerListener) mStationManagerListeners.get(i);
            listener.onStationManagerChange( NewStationManagerImpl.this , error );
          }
        }
        
        List errorList = new ArrayList();
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        
        if(callback != null)
        {
          callback.onRemoveStationResponse(NewStationManagerImpl.this, status);
        }
        
        w.hasFinished = true;
        
        mWaiters.remove(stationId); 
      }
    }

    /**
     * Reports the protocol error code to the callback and finishes the waiter; the cache and local
     * lists are left as they were.
     */
    public void RemoveStationUnsuccessful( ErrorCode error )
    {
      ResponseWaiterImpl w = (ResponseWaiterImpl) mWaiters.get(stationId);
      
      if(w != null)
      {
        List errorList = new ArrayList();
        errorList.add(new ErrorImpl(error.getErrorCode(), "Session could not be created"));
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);

        if(callback!=null)
        {
          callback.onRemoveStationResponse(NewStationManagerImpl.this, status);
        }
        
        w.hasFinished = true;

        mWaiters.remove(stationId);
      }
    }
  }
}
