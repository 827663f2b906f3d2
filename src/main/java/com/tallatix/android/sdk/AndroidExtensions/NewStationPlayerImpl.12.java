package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.util.StationUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class NewStationPlayerImpl implements StationPlayer
{
	private final CachingPlayerBase cachingPlayer;
	private boolean usingCachingPlayer = true;

	public String mLatestStationId;
	/** Response waiters keyed by tracking id. */
	private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
	
	public Station.CallbackMoreContent callbackForMoreNext;
	
    /** Registered station player listeners. */
    private List<StationPlayerListener> playerListeners;
    
    /** mLockObject guards the body of PlayerPlayRunnable. */
    private Object mLockObject;
        
    private boolean mAllowCaching;
    
    /** mPlaybackState is the current known playback state.*/
    private PlaybackState mPlaybackState;
    
    private LoadingType mLoadingType;

    /** mBufferingTimer is cancelled on every playback state notification. */
    private Timer mBufferingTimer;
    
    /** lastPlayTSMilli is the time of the last switch to playing, in milliseconds. */
    private long lastPlayTSMilli= 0;
	    
	/**
	 * Receives the caching player's callbacks and forwards them to the station player.
	 */
	private class StationPlayerCachingPlayingListener implements CachingPlayerBase.Listener {
		
		@Override
		public void onCachingPlayerError(int eventCode)
		{
			reportClientPlaybackError();
		}

		@Override
		public void onStateChanged(PlaybackState currState) {
			ALog.d("NewStationPlayerImpl", "StationPlayerCachingPlayingListener.onStateChanged " + currState);
			
			boolean usingCachingPlayerNow ;
			PlaybackState playerPlaybackState = PlaybackState.PLAYBACK_STATE_BUFFERING;
			
			// Both fields are read in one block on the outer instance, so the checks below use a
			// consistent pair; callbacks arriving after the caching player is no longer in use are
			// ignored.
			synchronized(NewStationPlayerImpl.this ) {
				usingCachingPlayerNow = usingCachingPlayer;
				playerPlaybackState = mPlaybackState;
			}
			
			if (usingCachingPlayerNow == false) {
				return;
			}
			
			// States are compared by their getPlaybackState() value, so a repeat of the current
			// state is dropped.
			if(currState.getPlaybackState() == playerPlaybackState.getPlaybackState()) {
				return;
			}

			PlaybackStateChangeReason reason = null;
			
			if (currState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				reason = PlaybackStateChangeReason.INSUFFICIENT_BUFFERING;
			}
			else if (currState == PlaybackState.PLAYBACK_STATE_PLAYING) {

				reason = PlaybackStateChangeReason.PLAY;
				// Recorded before the listeners are notified of the switch to playing.
				lastPlayTSMilli = System.currentTimeMillis();

			}
			
			else if (currState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				reason = PlaybackStateChangeReason.PAUSE;
			}
			else if (currState == PlaybackState.PLAYBACK_STATE_STOPPED) {
				reason = PlaybackStateChangeReason.STOP;
			}
			else {
				// An unrecognised state is logged and never forwarded.
				ALog.e("NewStationPlayerImpl", "Unknown playback state! " + currState.getPlaybackState());
				return;
			}
			
			NewStationPlayerImpl.this.setPlaybackState(currState, reason);	//let it notify the listeners (if there's a change from the last time)
		}

		@Override
		public void onPlaybackCompleted() {
			// Content with the default no-cache policy has its cached data deleted before
			// finishedPlayingContent runs.
			if (CurrentContent.Instance.getContent() != null && CacheHint.CACHE_HINT_DEFAULT_NO_CACHE.equals(CurrentContent.Instance.getContent().getContentCachePolicy())) {
				cachingPlayer.deleteCurrentData();
			}
			
			finishedPlayingContent();
			
			synchronized(NewStationPlayerImpl.this){
			}
		}

		@Override
		public void onDownloadCompleted() {
			//Refresh the current station from the database, then prefetch the next content in the background
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					StationImpl station=CurrentStation.Instance.getStation();
					if (station!=null){
						if(!station.isDiscoveryStation() && !station.isDownloadsStation()){
							// Non-discovery, non-downloads stations are reloaded from the
							// database; if that lookup returns null the current station becomes
							// null and the null check below returns.
							StationImpl tempStation=StationUtil.getByUsrStationId(station.getStationId());
							CurrentStation.Instance.setStation(tempStation,tempStation==null?false:tempStation.isDiscoveryStation());	
						}
						
					}
						
					StationImpl aStation = CurrentStation.Instance.getStation();
					if (aStation == null || aStation.getStationDescription() == null) return;
					int prefetchMax = aStation.getStationDescription().getPrefetchMax();
					// LBS stations still prefetch when prefetchMax is 0; other stations need a
					// nonzero prefetchMax.
					if ((!StationClass.LBS.equals(aStation.getStationClass())) && prefetchMax == 0) {
						log ("Cannot prefetch next content, as prefetchMax == " + aStation.getStationDescription().getPrefetchMax());
						return;
					}
					
					log ("Try to prefetch next content, as prefetchMax == " + aStation.getStationDescription().getPrefetchMax() + "or it is LBS station");
					
					ContentImpl prefetchContent = null ;
					
					List contentList = CurrentStation.Instance.getStation().getContentList();
					if (contentList != null) {
						int index = contentList.indexOf(CurrentContent.Instance.getContent());
						// indexOf gives -1 when the current content is not in the list, so the
						// increment makes it 0 and the first item is prefetched; when the current
						// item is last, nothing is.
						if (++index < contentList.size()) {
							// the content right after the current one, if there is any
							prefetchContent = (ContentImpl) contentList.get(index);
							
						}
					}
					
					if(prefetchContent != null) {
						ALog.i("NewStationPlayerImpl", "prefetch:: " + prefetchContent.contentURL);

							// PAUSE is checked before TIMESHIFT; when pauses are NA nothing is
							// prefetched at all.
							if (ActionAvailability.NA == prefetchContent.getActionDefinition(ContentAction.PAUSE).getAvailability()) {
								return; // pauses are disabled. we can't pre-fetch.
							}
							// With TIMESHIFT NA the prefetch gets -1, otherwise 16777216.
							if (ActionAvailability.NA == prefetchContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability()) {
								cachingPlayer.prefetch(prefetchContent.contentURL, prefetchContent.getContentId() ,-1, true);
							}
							else {
								cachingPlayer.prefetch(prefetchContent.contentURL, prefetchContent.getContentId(), 16777216,true);
							}	
					}
				}
			}); thread.start();
		}

		@Override
		public void onMetaDataReceived(HashMap<String, String> metaData) {
			log ("AHA Inside onMetaDataReceived");
			// A missing StreamTitle key passes null.
			updateContentDescription(metaData.get("StreamTitle")); 
		}
	}	
  
	/**
	 * Notifies the player listeners of a playback state change.
	 */
	private class NotifyListenersRunnable implements Runnable {
		
		private final ContentImpl currContent;	
		
		private final PlaybackState currState;
		
		private final PlaybackStateChangeReason currReason;
		
		/**
		 * Instantiates a new notify listeners runnable.
		 *
		 * @param currContent the curr content
		 * @param currState the curr state
		 * @param currReason the curr reason
		 */
		public NotifyListenersRunnable(ContentImpl currContent, PlaybackState currState, PlaybackStateChangeReason currReason) {
			this.currContent = currContent;
			this.currState = currState;
			this.currReason = currReason;
		}

		public void run(){
			ALog.v("NewStationPlayerImpl", "Notifying Listener, @State: " + currState.toString() + " Time: @" + System.currentTimeMillis());
			
			// cancel the buffering timer on every state change
			if (currState==PlaybackState.PLAYBACK_STATE_BUFFERING) {
				if (mBufferingTimer != null) {
					mBufferingTimer.cancel();
				}
			} else if (mBufferingTimer != null) {
				ALog.v("NewStationPlayerImpl", "Cancelling buffer timer because of non-buffering state change.");
				mBufferingTimer.cancel();
			}
			// Station and content are re-checked before each listener; if either is null no
			// listener is called.
			for(int i = 0; i < playerListeners.size() && CurrentStation.Instance.getStation() != null && currContent!= null; i++){
				playerListeners.get(i).onPlaybackStateChange(NewStationPlayerImpl.this, currContent, currState, currReason);
			}
		}
	}

	/**
	 * Picks the content to play for the current station and starts it with the caching player.
	 */
	private class PlayerPlayRunnable implements Runnable {
		long currTrackingId;
		
		/**
		 * Instantiates a new player play runnable.
		 *
		 * @param currTrackingId the curr tracking id
		 */
		public PlayerPlayRunnable(long currTrackingId){
			this.currTrackingId = currTrackingId;
		}
		
		public void run() {
			ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable");
			// The whole body runs under mLockObject, so two play requests never interleave their
			// content selection, injection and start of playback.
			synchronized(mLockObject){
			try {
				ResponseWaiterImpl waiter = waiters.get(String.valueOf(currTrackingId));
				StationImpl currentStationModel = CurrentStation.Instance.getStation();
				if (mLatestStationId != null && currentStationModel != null) {
					ALog.e("NewStationPlayerImpl", "mLatestStationId=" + mLatestStationId+ "and current station id="+ currentStationModel.getStationId());
				}
				// Drops this request when the current station differs from mLatestStationId; if
				// either id or the station is null, the request proceeds.
				if (mLatestStationId != null && currentStationModel != null && !currentStationModel.getStationId().equals(mLatestStationId)) {
					ALog.w("NewStationPlayerImpl", "PlayerPlayRunnable thread: Already another station started..so ignore this");
					return;
				}
					
				int currentContentPosition = -1;
				ContentModel contentModel = null;
				ContentImpl content = null;
				StationImpl station = (StationImpl) currentStationModel ;
				int contentListSize = 0;
				// The waiter is looked up by String.valueOf(currTrackingId); without a registered
				// waiter nothing is played.
				if(waiter == null || currentStationModel == null) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable waiter or station is null");
					return;
				}
				//for a Discovery station use only its own content list, not the database
				boolean discoveryStation=station.isDiscoveryStation();
				if(!discoveryStation){
					List<ContentModel> contentList = ContentModelDao.Instance.getContentListByUsrStationId(KlugeUtil.unmangleStationId(station.getStationId()), false);
					contentListSize = contentList.size();
					content = CurrentContent.Instance.getContent();
		
					
					if (content != null) {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is NOT null,contentID="+content.getContentId());
						
						// loop says:: list of models vs. current content.
						for (int i = 0; i < contentList.size(); i++) {
							contentModel = contentList.get(i);
							// Matching ignores case and the loop does not break, so the last
							// matching index is kept.
							if (contentModel != null && contentModel.getContentId().equalsIgnoreCase(content.getContentId())) {
								currentContentPosition = i; // this position is relative to the current station
							}				
						}
					} else {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is null");
						contentModel = getContentModelToBePlayed(station);
						if (contentModel != null) {
							String contentId = contentModel.getContentId();
							// The position comes from the model's sort order index, not from its
							// index in the list.
							currentContentPosition = contentModel.getSortOrderIndex();
							content = StationUtil.contentImplFrom(station, contentModel);
							CurrentContent.Instance.setContent(content);
						}

					}
				}else {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current station is Discovery...ignore Database");
					contentListSize = station.getContentList().size();
					content = CurrentContent.Instance.getContent();	
					if (content != null) {
						ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable current content is NOT null,contentID="+content.getContentId());
						// loop says:: list of models vs. current content.
						for (int i = 0; i < contentListSize; i++) {
							ContentImpl mContent=(ContentImpl) station.getContentList().get(i);
							if (mContent != null && mContent.getContentId().equalsIgnoreCase(content.getContentId())) {
								currentContentPosition = i; // this position is relative to the current station
							}				
						}
					}else{
						ALog.e("NewStationPlayerImpl", "CurrentContent is NULL for Discovery..set first content as first if available");
						// With an empty Discovery list the position stays -1 and there is no
						// current content, which leads to playStation below.
						if(contentListSize>0){
						CurrentContent.Instance.setContent((ContentImpl) station.getContentList().get(0));
						currentContentPosition = 0;
					}
					}
					
				}

			//if we have injected content, inject it at the current position and make it the current content
			ContentImpl injectContent = null;
			
			// Injection needs a known position; with position -1 no injected content is
			// considered.
			if (station.getInjectedContentCount() > 0 && currentContentPosition != -1) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable station.getInjectionList().size() > 0 && currentContentPosition != -1");

				//first, try to find one whose injection play time is 0
				for (int i = 0; i < station.getInjectedContentCount(); i++) {
					injectContent = station.getInjectedContent(i);
					if (injectContent.getInjectionPlayTime() == 0L) {
						break;						
					}
					injectContent = null;
				}

				//none found: take the first one whose play time is already due
				if (injectContent == null) {
					long millis = System.currentTimeMillis();
					for (int i = 0, count = station.getInjectedContentCount(); i < count; i++) {
						ContentImpl potentialInjectContentMatch = station.getInjectedContent(i);
						if (potentialInjectContentMatch.getInjectionPlayTime() <= millis) {
							injectContent = potentialInjectContentMatch;
							break;
						}
					}
				}

				if (injectContent != null) {
					station.requestInjectContent(injectContent, currentContentPosition);
					CurrentContent.Instance.setContent(injectContent);
				}
			}
			
			
			ALog.i("NewStationPlayerImpl", "PlayerPlayRunnable, contentListSize[ "+contentListSize+" ]:::currentContentPosition[  "+currentContentPosition+"]::"+getStation().isMoreNextContentAvailable());
			//Discovery stations don't request more next or previous content here
			if (!station.isDiscoveryStation()) {
				// Example: with 20 items, positions 18 and 19 exceed 17 and ask for more; the
				// in-progress flag keeps a second request from going out while one is pending.
				if(currentContentPosition > (contentListSize -3) && getStation().isMoreNextContentAvailable()) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable requestMoreNextContent(null)");
					if(isRequestMoreContentInProgress() == false){
						ALog.i("NewStationPlayerImpl", "MORE_DATA issued from PlayerPlayRunnable");
						setRequestMoreContentInProgress(true);
						getStation().requestMoreNextContent(callbackForMoreNext);	
					}else{
						ALog.i("NewStationPlayerImpl", "MORE_DATA triggered but not issued from PlayerPlayRunnable because already it is triggered from UI list scrolling");
					}
				} 
							
				// Positions 0, 1 and 2 ask for earlier content.
				if(currentContentPosition < 3 && getStation().isMorePreviousContentAvailable()) {
					ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable requestMorePreviousContent(null)");
					getStation().requestMorePreviousContent(null);
				}
			}
			
			PlaybackState currPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
			synchronized(NewStationPlayerImpl.this) {
				currPlaybackState = mPlaybackState;
			}
			// Anything not stopped is stopped first, so listeners see STOP before the new content
			// starts.
			if (currPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable stopAndNotifyListeners");
				stopAndNotifyListeners(PlaybackStateChangeReason.STOP);
			}

			content = CurrentContent.Instance.getContent();
			if (content == null) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable CurrentContent.Instance.getContent() == null returning");
					// No content could be chosen, so the station is played again through
					// playStation.
					playStation(station, true);
					return;
			}

			// A content URL ending in .html is reported as an error and never handed to the
			// caching player.
			if (content.getContentURL() != null && content.getContentURL().equals("") == false && content.getContentURL().toExternalForm().endsWith(".html")) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable CurrentContent ends with html");

				stopAndNotifyErrorListeners();
				waiter.hasFinished = true;
				waiters.remove(waiter);
				return;
			}
		
			// STREAM is the default; an audio/m3u8 content type overrides it with
			// STREAM_PROXY_FILE_PLAY_ONCE.
			mLoadingType = LoadingType.STREAM;
			if(content.isContentAStream()) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable loadingType = LoadingType.STREAM_PROXY_METADATA");
				mLoadingType = LoadingType.STREAM;
			}
			if(content.getContentType() != null && content.getContentType().contains("audio/m3u8")) {
				ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable LoadingType.STREAM_PROXY_METADATA changed to STREAM_PROXY_FILE_PLAY_ONCE");
				mLoadingType = LoadingType.STREAM_PROXY_FILE_PLAY_ONCE;
			}
			
			ALog.d("NewStationPlayerImpl", "PlayerPlayRunnable calling playWithCachingPlayer");
		
			playWithCachingPlayer(mLoadingType);
			waiter.hasFinished = true;
			waiters.remove(waiter);
			
		} catch (Throwable t) {
			ALog.e("NewStationPlayerImpl", "", t);
			throw new RuntimeException(t);
		}
		} // synchronized
	}
}
	
}
