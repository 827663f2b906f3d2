package com.tallatix.android.sdk.AndroidExtensions;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.JSONTranslateWriter;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Station player implementation that drives content playback for the current station.
 */
public class NewStationPlayerImpl implements StationPlayer {

	private int mCallState;
	public static AudioManager audioManager;
	private PlaybackState mPlaybackState;
	
	private final CachingPlayerBase cachingPlayer;
	public  boolean isHuRequestedToPause;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	private boolean focusGainRequired;
	private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
	private long trackingId;
	private final SerializedMostRecentExecutor mPlayerExecutionService = new SerializedMostRecentExecutor();
	
	private long currentContentLengthInBytes;
	private boolean usingCachingPlayer = true;
	int bufferedValue;
	private Object lockAvailableTime;
	private boolean mAllowCaching;	
	public String currentPlayingURL;
	
	/**
	 * The socket is torn down before the stop request. Content is cleared before the station, so
	 * setCurrentContent still sees the old station when it cleans up ghost or injected content.
	 */
	public void stopPlayer() {
		if (cachingPlayer != null) {
			cachingPlayer.destroySocket();
		}
		getInstance().requestPlayerStopAction(null);
		getInstance().setCurrentContent(null);
		getInstance().setStation(null, false);
	}
	
	/**
	 * Playback starts only when a station is set but no content is chosen yet. It runs on a new
	 * thread so the caller is not blocked, and discovery stations take their own play path.
	 */
	public void playStationIfRequired(){
		final ContentImpl currentContent = CurrentContent.Instance.getContent();
		final StationImpl currentStation = CurrentStation.Instance.getStation();
		
		if (currentStation != null && currentContent == null) {
			Thread newStation = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(currentStation.isDiscoveryStation()){
						playDiscoveryStation(currentStation,null, false);
					}
					else{
						playStation(currentStation,true);
					}
				}
			});
			
			newStation.start();
		}
	}
	/**
	 * Sets whether caching is allowed for the player.
	 * By default, caching is not allowed.
	 * @param allowCaching
	 *   true to allow caching, otherwise false
	 */
	@Override
	public void setCacheAbility(boolean allowCaching) {
		mAllowCaching = allowCaching;
	}

	/**
	 * Get the station that is currently set on the player.
	 * @return
	 *   the current station, can return null if no station is used
	 */
	@Override
	public Station getStation() {
		StationImpl station = (StationImpl) CurrentStation.Instance.getStation();
		return station;
	}

	/**
	 * Associate the content player with this station.
	 * If {@code autoPlay} is set, the content to be played is selected from the station model
	 * and set as the current content.
	 * @param station
	 *            The station to use.
	 * @param autoPlay
	 *            Whether to select the content to play.
	 */
	@Override
	public void setStation(Station station, boolean autoPlay) {
		if(station != null){			
			log("setStation--->" + station.getStationDescription().getName());
		}
			
		// A null station is stored with the discovery flag false.
		CurrentStation.Instance.setStation((StationImpl) station,
				(station != null) ? ((StationImpl) station).isDiscoveryStation() : false);

		if (station != null) {
			if (autoPlay) {
				
				ALog.i("NewStationPlayerImpl", "Station name-->" + station.getStationDescription().getName());
				StationImpl stationImpl = (StationImpl)station;
				ContentModel contentModelToBePlayed =  getContentModelToBePlayed(stationImpl);
				if(contentModelToBePlayed != null){
					
					contentModelToBePlayed.getContentId();
					ContentImpl contentImplFrom = StationUtil.contentImplFrom(stationImpl, contentModelToBePlayed);
					CurrentContent.Instance.setContent(contentImplFrom);
				}
			}
		}
	}

	/**
	 * The currently set content item that is in the player for preload or for playback. If no content item has been set, the content is null.
	 * @return
	 *   the player's currently set content item
	 */
	@Override
	public Content getCurrentContent() {
		ContentImpl contentImpl = CurrentContent.Instance.getContent();
		return contentImpl;
	}

	/**
	 * Set the content item of the player, stopping any ongoing playback first.
	 * @param content
	 *   the new content item, or null
	 */
	@Override
	public void setCurrentContent(Content content) {
		log("setCurrentContent enter");

		// Playback is stopped only when playing or buffering. Paused content is replaced without a
		// stop.
		PlaybackState state = this.mPlaybackState;

		StationImpl station = (StationImpl) CurrentStation.Instance.getStation();
		if (state == PlaybackState.PLAYBACK_STATE_PLAYING
				|| state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
			
			if(station != null){
				if(station.usingNewProtocol)
					logEventToServer(11);
			}
			stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
		}

		// The previous item is read before it is replaced, so ghost or injected cleanup applies to
		// the old content. Cleanup runs only when a station is set.
		ContentImpl oldContent = CurrentContent.Instance.getContent();
		CurrentContent.Instance.setContent((ContentImpl)content);
		if (station != null && oldContent != null) {
			
			log("setCurrentContent no null");
			if (oldContent.getIsGhostContent()) {
				
				log("setCurrentContent getIsGhostContent()");
				// remove GhostContent if it was the previous content
				station.removeGhostContent(oldContent);
			} else if (oldContent.getInjectedContent()) {
				
				log("setCurrentContent oldContent.getInjectedContent()");
				// remove injected content if it was the previous content
				requestRemoveInjectContent(oldContent);
			}
		}
		
		log("setCurrentContent leave");
	}

	/**
	 * Query this content player's current pre-buffering/playback state.
	 * @return
	 *   the player's current state
	 */
	@Override
	public PlaybackState getPlaybackState() {
		PlaybackState state = PlaybackState.PLAYBACK_STATE_STOPPED;
		synchronized (this) {
			state = mPlaybackState;
		}
		return state;
	}
	
	/**
	 * Retrieve the current cache hint used to identify whether this content should or should
	 * not be cached on the DUT. The default is no caching.
	 *
	 * @return
	 *      the caching policy as {@link CacheHint}
	 */
	@Override
	public CacheHint getCacheHint() {
		// With no station or no station description, the no-cache default is returned.
		CacheHint cachingPolicy = CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
		if (CurrentStation.Instance.getStation() != null
				&& CurrentStation.Instance.getStation().getStationDescription() != null) {
			cachingPolicy = CurrentStation.Instance.getStation().getStationDescription().getStationCachePolicy();
		}
		return cachingPolicy;
	}
	
	
	/**
	 * Query this content player's current content duration in seconds.
	 * @return
	 *   the current duration in seconds, or 0 if the caching player is not used
	 */
	@Override
	public double getContentDuration() {
		// The caching player's duration is divided by 1000, so 215000 becomes 215.0 seconds.
		if (usingCachingPlayer)
			return ((double)cachingPlayer.getDuration()) / 1000.0f;
		else
			return 0;
	}
	@Override
	public TimeRange getAvailableTime(){
		synchronized (lockAvailableTime) {
			
			if(usingCachingPlayer  && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING ||
					mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED || mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) ){
			
				return cachingPlayer.getTimeRange();
			}else{
				return TimeRangeImpl.EMPTY_TIME_RANGE;
			} 
		}
	}
	public int getBufferingUpdate(){
		synchronized (lockAvailableTime) {
			if(usingCachingPlayer  && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING || mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) ){
			
				/*This is cached buffering percentage*/
				int bufferingPercentage = CachingPlayer.mBufferingPercentage;
				// While playing or paused, bufferedValue never drops; it is reset only when a new
				// play starts. For example, at 10000 with a cached 15000 it becomes 15000. A later
				// call with the cache still at 15000 and the network up makes it 35000.
				if(bufferingPercentage != bufferedValue && bufferingPercentage > bufferedValue){
					bufferedValue = bufferingPercentage;
				}else if(NetworkUtils.isNetworkAvailable()){
					bufferedValue +=20000;
				}
				return bufferedValue;
				
			}else if( mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING){
				return bufferedValue;

			}else{
				return 0;
			}
		}
		
	}
	
	public long getContentLengthInBytes() {
		// Reset first, so a non-200 status or an IOException yields 0. A successful entity can
		// still report a negative length when the size is unknown.
		currentContentLengthInBytes = 0;
		try{
			final String contentURL = CurrentContent.Instance.getContent().contentURL;
			HttpResponse response = ConnectionProxy.doGet(contentURL, null);
			if (response.getStatusLine().getStatusCode() != 200) {
				return currentContentLengthInBytes;
			}
			currentContentLengthInBytes = response.getEntity().getContentLength();
		}catch(IOException e){}
		
		return currentContentLengthInBytes;
	}





	/**
	 * Tells the player to initiate playback for its current station/content context.
	 * @param callback
	 *            callback to send the play action response to, or null
	 */
	@Override
	public ResponseWaiter requestPlayerPlayAction(CallbackPlayerPlayAction callback) {
		ALog.v("NewStationPlayerImpl", "requestPlayerPlayAction Entered Play at: " + System.currentTimeMillis());
		final long monitorStartTime = System.currentTimeMillis();
		PerformanceData.Instance.setStartTimeToLoad(monitorStartTime);

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		
		ALog.e("NewStationPlayerImpl", "setStationPlayerState as Playing");
		
		final long trackingId;

		PlaybackState state = this.mPlaybackState;
		StationImpl station = (StationImpl) CurrentStation.Instance.getStation();
		
		ALog.v("NewStationPlayerImpl","requestPlayerPlayAction station is " + ((station != null)?"NOT ":"") + "null, state is " + state);
		// This flag is used up by one play request. That request returns a finished waiter without
		// invoking the callback.
		if(getIfOpenStationButNotPlayback()){
			setIfOpenStationButNotPlayback(false);
			waiter.hasFinished = true;
			return waiter;
		}
        final ContentImpl currentContent = CurrentContent.Instance.getContent();

        if (currentContent == null) {
            // No content, return empty successful response.
            waiter.hasFinished = true;
            if (callback != null) {
                callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
            }
            return waiter;
        }
        String contentUri = null;
        if(currentContent.getContentURL()!= null){    	
        	contentUri = currentContent.getContentURL().toString();
        } 
        
        // The same URL is ignored when playing, buffering or stationless. A paused same URL falls
        // through to the resume path below.
        if(currentPlayingURL != null && contentUri != null){
        	
				if (currentPlayingURL.equals(contentUri) &&
						(station == null || state == PlaybackState.PLAYBACK_STATE_PLAYING || state == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
		
					 ALog.i("NewStationPlayerImpl", "Trying to play same content..so ignoring new playback request for same content");
		        	
				        // Same content already playing, return empty successful response.
				        waiter.hasFinished = true;
				        if (callback != null) {
				            callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(new ArrayList<>()));
				        }
				        return waiter;
				}
		
        }
        
        // Both an in-call or ringtone audio mode and a non-idle call state are required to block
        // play. When blocked, nothing is started, and the waiter returned at the end is not marked
        // finished.
        if ((audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_RINGTONE) && mCallState != TelephonyManager.CALL_STATE_IDLE) {

            ALog.e("NewStationPlayerImpl", "Can not play as Call is in Progress");
            getInstance().setIfUserStoppedPlayState(false);
        	
        } else {

        	
            // Prepares app for playing
            setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_PLAYING);
            
            if(isHuRequestedToPause){
            	isHuRequestedToPause = false;
            	waiter.hasFinished = true;
            	return waiter;
            }
            
            // A refused focus request is only logged and playback still proceeds.
            // focusGainRequired is set only when focus is granted.
            int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	        	ALog.d("NewStationPlayerImpl","requestAudioFocus Failed, figure out what happened here!,mode::" + audioManager.getMode());	
	        	ALog.i("NewStationPlayerImpl","requestAudioFocus Failed, figure out what happened here!,mode=" + audioManager.getMode());	
	        }
            
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            	focusGainRequired = true;
            }
        
        // Consult content availability action restrictions
        ContentImpl content = CurrentContent.Instance.getContent();
        if (content != null) {
            boolean isActionAvailable = CurrentContent.isActionAvailable(content, ContentAction.PLAY);
            // When PLAY is unavailable, the callback gets a single error with code -1 and no
            // playback starts.
            if (!isActionAvailable) {
                waiter.hasFinished = true;

                if (callback != null) {
                    List errors = new ArrayList();
                    errors.add(new ErrorImpl(-1, "The action 'PLAY/RESUME' is unavailable for this content."));
                    callback.onPlayerPlayActionResponse(this, new ResponseStatusImpl(errors));
                }

                return waiter;
            }
            // Paused on the same content: resume instead of starting a new playback
            if (this.mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED &&
            		 currentPlayingURL != null && contentUri != null && currentPlayingURL.equals(contentUri)) {
                if(CurrentContent.Instance.getContent().getIsGhostContent()){
                	resumeAndNotifyListeners();
                	waiter.hasFinished = true;
                	return waiter;
                }

                // station cannot be null here, because a null station with the same URL already
                // returned above.
                if (station.usingNewProtocol) {

                    final ActionDefinitionImpl actionDefinition = (ActionDefinitionImpl)content.getActionDefinition(ContentAction.PLAY);
                    waiter.startWaitTime = System.currentTimeMillis() / 1000L;
                    
                    // In both branches, listeners are told of the resume right after the request
                    // is sent, not after its response. The async branch parks the waiter under a
                    // new tracking id for the result listener.
                    if (actionDefinition.getAvailability() == ActionAvailability.SYNC) {
                        
                        station.requestStationResumeTrack_SYNC(waiter, content,
                                new OnDemandResponseListener(ActionDefinitionType.RESUME, callback, content));
                        resumeAndNotifyListeners();

                        return waiter;
                    } else {
                    
                        trackingId = this.trackingId++;
                        waiters.put(String.valueOf(trackingId), waiter);

                        JSONObject parameters = JSONTranslateWriter.createParametersPlayAction(content);
                        final BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(station, actionDefinition, parameters, waiter.startWaitTime, 
                        									new PlayerActionsResultListener(ContentAction.PLAY, callback, String.valueOf(trackingId)));
                        BeaconManager.getInstance().addAsyncAction(action);
                        resumeAndNotifyListeners();

                        return waiter;
                    }
                } else {
                    resumeAndNotifyListeners();
                    waiter.hasFinished = true;
                    return waiter;
                }
            }
        }
        
        // The tracking id links the queued play command to its waiter in waiters.
        waiter.startWaitTime = System.currentTimeMillis() / 1000L;
        synchronized (this) {
            trackingId = this.trackingId++;
            waiters.put(String.valueOf(trackingId), waiter);
        }

		// Buffering progress restarts from 0 for the new content, so getBufferingUpdate does not
		// carry over the previous item's value.
		bufferedValue = 0;
		CachingPlayer.mBufferingPercentage = 0;
        PlayerPlayRunnable command = new PlayerPlayRunnable(trackingId);
        mPlayerExecutionService.submit(command);
    }
        
        ALog.v("NewStationPlayerImpl", "Exited Play at: " + System.currentTimeMillis());

        return waiter;
    }
    
    /**
     * Lookup order: first the last played record for the station id. Next, the station model's
     * last played id, looked up under the unmangled id and kept only if the station's content list
     * holds it; it is then saved as last played. Last, the item with the lowest sort index.
     */
    private ContentModel getLastPlayedOrFirstInListContentModel(StationImpl station){
		String stationUserId = station.getStationId();
		ContentModel lastPlayedContentModel = ContentModelDao.Instance.getLastPlayedContentForUsrStationId(stationUserId);

		if(lastPlayedContentModel == null){
			StationModel model = StationModelDao.Instance.getByUsrStationId(KlugeUtil.unmangleStationId(stationUserId));
			if (model != null){
				
				String lastPlayedContentId = model.getLastPlayedContent();

					if(lastPlayedContentId != null){
						ALog.v("NewStationPlayerImpl","NO Last Played Station - Taking From StationModel - Got LastPlayed ContentID - - " + lastPlayedContentId);
						lastPlayedContentModel = ContentModelDao.Instance.getByContentId(lastPlayedContentId);
						
						//check if last played content is available in the station
						boolean isLastPlayedContentAvailableInStation = false;
						// The station's in-memory list is the check. A stored id missing from the
						// list is dropped so stale content is not resumed.
						for(int i = 0; i < station.getContentList().size(); i++){
							ContentImpl imp = (ContentImpl) station.getContentList().get(i);
							if(lastPlayedContentModel != null && imp != null && lastPlayedContentModel.getContentId().equals(imp.getContentId())){
								ALog.i("NewStationPlayerImpl","LastPlayed content is available in station");
									isLastPlayedContentAvailableInStation = true;
								break;
							}
						}
						if(!isLastPlayedContentAvailableInStation){
							ALog.i("NewStationPlayerImpl","LastPlayed content is not available in station and some incorrect content has become lastplayed");
							lastPlayedContentModel = null;
						}
						
						if(lastPlayedContentModel != null){
							ContentModelDao.Instance.setLastPlayedContentForUsrStationId(stationUserId, lastPlayedContentModel.getContentId(), true);
							ALog.v("NewStationPlayerImpl", "NO Last Played Station -Took From Station Model - Saving LastPlayed ContentID - " + lastPlayedContentId);
						}
					}
			}
		}
		
		if(lastPlayedContentModel == null){
			int minSortIndex = (int) ContentModelDao.Instance.getMinSortOrderIndex(stationUserId);
			lastPlayedContentModel = ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationUserId, minSortIndex);
		}
		return lastPlayedContentModel;
	}
	

	/**
	 * With audio pause and resume, this returns last played or the first item. With audio pause
	 * and no resume, last played is kept only if it sits at sort index 0. Otherwise the index-0
	 * item is chosen and saved as last played, or last played (possibly null) is returned when no
	 * index-0 item exists. Without audio pause and without resume, LBS stations start at the
	 * lowest sort index and others use last played or the first item. Without audio pause but with
	 * resume, this returns last played or the first item.
	 */
	private ContentModel getContentModelToBePlayed(StationImpl stationImpl){
		ContentModel contentModel = null;
		if(stationImpl != null){
			
			ALog.i("NewStationPlayerImpl","getContentModelToBePlayed called for station-->" + stationImpl.getStationDescription().getName());
			
			if(stationImpl.getAudiopause()){
				if(stationImpl.getResume()){
					contentModel =  getLastPlayedOrFirstInListContentModel(stationImpl);
					if(contentModel != null){
						ALog.i("NewStationPlayerImpl","Audio Pause and Resume status is true. So get last player or fiest list in content::" + contentModel.getContentId());
					}
				}else{
					ALog.i("NewStationPlayerImpl","Resume is false.get the last played content");
					contentModel =  ContentModelDao.Instance.getLastPlayedContentForUsrStationId(stationImpl.getStationId());
					// A last played item at sort index 0 is kept. Any other index means newer
					// content exists at the top, so playback moves there.
					if(contentModel != null && contentModel.getSortOrderIndex() == 0){

						ALog.i("NewStationPlayerImpl","Resume lastplayedContent::" + contentModel.getContentUrl());
						return contentModel;
					}
					ContentModel zerothElementContentModel =  ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationImpl.getStationId() , 0);
					if(zerothElementContentModel != null){
						ContentModelDao.Instance.setLastPlayedContentForUsrStationId(stationImpl.getStationId(), zerothElementContentModel.getContentId(), true);
						ALog.v("NewStationPlayerImpl", "Do not autoresume lastplayed because new content exists:: " + zerothElementContentModel.getContentUrl());
					}
					if(zerothElementContentModel == null){
						
						ALog.i("NewStationPlayerImpl","Content model is null. So set lastplayedContent model as contentmodel::" + ((contentModel != null) ? contentModel.getContentUrl() : null));
						return contentModel;
					}
					contentModel = zerothElementContentModel;
					
				}
				
			}else{
				if(!stationImpl.getResume()){
					ALog.i("NewStationPlayerImpl"," Start from beginning of the station list without offset");
					if(StationClass.LBS.equals(stationImpl.getStationClass())){
						int minSortIndex = (int) ContentModelDao.Instance.getMinSortOrderIndex(stationImpl.getStationId());
						contentModel = ContentModelDao.Instance.getByUsrStationIdAndSortOrderIndex(stationImpl.getStationId(), minSortIndex);
					}else{
						
						contentModel = getLastPlayedOrFirstInListContentModel(stationImpl);
					}
					return contentModel;
					
				}
				contentModel = getLastPlayedOrFirstInListContentModel(stationImpl);

				ALog.e("NewStationPlayerImpl", "Audio pause is false and resume is true for stationId:: "+ stationImpl.getStationId() + " ContentModel::ElapsedTime::" 
									+ ((contentModel != null)?contentModel.getElapsedTime():null));
			}

			
		}
		return contentModel;
	}

}
