package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.media.AudioTrack;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.TinySharedPreferenceDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewStationPlayerImpl implements com.tallatix.java.sdk.StationPlayer {

	private boolean usingAACPlayer;
	private PlaybackState mPlaybackState;
	public long mTimeWhenContentStartedPlaying;
	public long mTimeWhenContentStartedLoading;
	public Context mContext;
    private ContentImpl mOldContentBeforeInjectForPrevious;
    private CopyOnWriteArrayList<IDiscoverModeChangeListener> mUpdateDiscoverModeListeners;
   	 
    private AACPlayer aacPlayer = null;
	/**
	 * Pending asynchronous actions, keyed by tracking id, until their result arrives.
	 */
	private final HashMap<String, ResponseWaiterImpl> waiters = new HashMap<String, ResponseWaiterImpl>();
	private long trackingId;
    private long lastPlayTSMilli = 0;

    /**
     * Every callback first checks usingAACPlayer. When it is false the callback stops the player
     * and drops the event, so a player no longer in use cannot change the playback state.
     */
    private class ACCPlayerListener implements AACPlayerCallback {
		public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            ALog.i("NewStationPlayerImpl", "playerPCMFeedBuffer called");
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			if (isPlaying) {
				ALog.i("NewStationPlayerImpl", "Current content is playing. So Notiyf as playing");
				// Only BUFFERING moves to PLAYING here. A playing report while stopped or paused
				// is dropped, so it cannot resume playback on its own.
				if (getPlaybackState() != PlaybackState.PLAYBACK_STATE_BUFFERING)
					return;
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer playing: calling sufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING, PlaybackStateChangeReason.PLAY);
			} else {
				ALog.i("NewStationPlayerImpl", "Current content is not playing.");
				// Only PLAYING falls back to BUFFERING. Other states ignore an underrun report.
				if (getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING) {
					ALog.i("NewStationPlayerImpl", "Current content is not playing state");
					return;
				}
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: calling insufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING, PlaybackStateChangeReason.INSUFFICIENT_BUFFERING);
			}
		}

		public void playerStopped(int arg0) {
            ALog.i("NewStationPlayerImpl", "Player Stopped");
		}

		public void playerStarted() {
            ALog.i("NewStationPlayerImpl", "ACCPlayerListener Playerstarted");
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
            mTimeWhenContentStartedPlaying =  System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStarted() mTimeWhenContentStartedPlaying=" + mTimeWhenContentStartedPlaying);
			ALog.v("NewStationPlayerImpl", "Recieved AACRadio playback started: notifiying listeners");
			setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING, PlaybackStateChangeReason.PLAY);
            lastPlayTSMilli = System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStarted() lastPlayTSMilli=" + lastPlayTSMilli);
		}

		public void playerException(Throwable t, int retryTimeMs) {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			// A negative retry time means give up: the player is stopped and error listeners are
			// told. Otherwise this thread waits retryTimeMs, then restarts with stop followed by
			// play.
			if (retryTimeMs < 0) {
				ALog.e("NewStationPlayerImpl", "Recieved AACPlayer error: stopping AACPlayer");
				aacPlayer.stop();
				stopAndNotifyErrorListeners();
			} else {
				ALog.e("NewStationPlayerImpl", "Recieved AACPlayer Error with retry time:(" + retryTimeMs + ") stopping and starting player");
				try {
					Thread.sleep((long) retryTimeMs);
				} catch (InterruptedException e) {
				}
				requestPlayerStopAction(null);
				requestPlayerPlayAction(null);
			}
		}

		public void playerException(Throwable t) {
			// Without a retry time, 500 ms is used, so this overload always retries and never
			// reaches the give-up branch.
			playerException(t, 500);
		}

		public void playerMetadataReceived(String metadata, String value) {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
			// Only the StreamTitle key, matched ignoring case, updates the content description.
			// All other metadata is ignored.
			if ("StreamTitle".equalsIgnoreCase(metadata)) {
				updateContentDescription(value);
			}
		}

		public void playerAudioTrackCreated(AudioTrack at) {
		}


		public void playerStartedBuffering() {
            if (!usingAACPlayer) {
                if (aacPlayer != null)
                    aacPlayer.stop();
                return;
            }
            // The loading timestamp is set even when the state change below is dropped.
            mTimeWhenContentStartedLoading =  System.currentTimeMillis();
            ALog.d("NewStationPlayerImpl", "AHA AAC playerStartedBuffering() mTimeWhenContentStartedLoading=" + mTimeWhenContentStartedLoading);
			if (getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) {
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: calling insufficient buffering and notify");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING, PlaybackStateChangeReason.INSUFFICIENT_BUFFERING);
			} else {
				ALog.v("NewStationPlayerImpl", "Recieved AACPlayer buffering: state stopped/paused/buffering, dropped it");
			}
		}

	}



	/**
	 * Sends a server result to the callback for its action type. The callback is cast to the
	 * interface that matches the type, so callers must pass a callback of that interface.
	 */
	private class OnDemandResponseListener implements StationImpl.PlayerSyncActionListener {
		public ActionDefinitionType type;
		public Object callback;
		public ContentImpl oldContent;

		public OnDemandResponseListener(ActionDefinitionType theType, Object callback, ContentImpl content) {
			this.type = theType;
			this.callback = callback;
			this.oldContent = content;
		}
		@Override
		public void onActionResult(ResponseStatusImpl status) {
			if (type.equals(ActionDefinitionType.PAUSE) ) {
				if (status.isSuccess()) {
					PlaybackState newState = PlaybackState.PLAYBACK_STATE_STOPPED;
					synchronized (NewStationPlayerImpl.this) {
						PlaybackState currentState = NewStationPlayerImpl.this.mPlaybackState;
					}
				}
				if (callback != null) {
					((CallbackPlayerPauseAction) callback).onPlayerPauseActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.NEXT_TRACK) ||  type.equals(ActionDefinitionType.FINISH_TRACK)) {
                if (status.isSuccess()) {
                    StationImpl thisStation = CurrentStation.Instance.getStation();
                    // Moving on needs both a current station and the content being left. Without
                    // them nothing new plays, but the callback below still runs.
                    if (thisStation != null && oldContent != null) {

                        if(isDiscoverModeEnabled() && null != mUpdateDiscoverModeListeners) {
                            for (final IDiscoverModeChangeListener updateDiscoverModeListener : mUpdateDiscoverModeListeners) {
                                // The update flag is read from the current station once per
                                // listener. Only a true flag stores the last played station.
                                if (CurrentStation.Instance.getStation().getUpdateNewStationStatus()) {
                                    updateDiscoverModeListener.updateDiscoverModeChange(true);
                                    // Remember the last played station and its icon
                                    TinySharedPreferenceDB sharedDB = new TinySharedPreferenceDB(mContext);             
                                    if(thisStation != null && thisStation.getStationDescription() != null 
	                      && thisStation.getStationDescription().getSmId() != null) {
                                        // The station is stored only when its SM id is non-null.
                                        // The icon is stored only when that id and the icon URL
                                        // are both non-null.
                                        sharedDB.putString("LAST_PLAYED_STATION" , thisStation.getStationDescription().getSmId());
                                          if(thisStation.getStationDescription().getIconURL() != null) {
                                          sharedDB.putString("LAST_PLAYED_STATION_IMAGE", thisStation.getStationDescription().getIconURL());
                                        }
                                    }
                                } else {
                                    updateDiscoverModeListener.updateDiscoverModeChange(false);
                                }
                             }
                        }

                        maybePlayNextContent(CurrentStation.Instance.getStation(), oldContent);
                   }
                } else {
                    // On failure, wait 5 seconds, then retry forward only if the same content is
                    // still current and a station exists. A user who has moved on in the meantime
                    // is not skipped again. Each failed retry repeats this wait.
                    try {
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (CurrentContent.Instance.getContent() != null && CurrentContent.Instance.getContent().getContentId().equals(oldContent.getContentId())
                            && CurrentStation.Instance.getStation() != null) {
                        requestPlayerForwardAction(null);
                    }
                }
                if (callback != null) {
					((CallbackPlayerForwardAction) callback).onPlayerForwardActionResponse(NewStationPlayerImpl.this, status);
				}

			} else if (type.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
				if (status.isSuccess()) {
                    if (isDiscoverModeEnabled() && mUpdateDiscoverModeListeners != null) {
                        for (final IDiscoverModeChangeListener updateDiscoverModeListener : mUpdateDiscoverModeListeners) {
                            if (CurrentStation.Instance.getStation().getUpdateNewStationStatus()) {
                                updateDiscoverModeListener.updateDiscoverModeChange(true);
                            } else {
                                updateDiscoverModeListener.updateDiscoverModeChange(false);
                            }
                        }
                    }

					StationImpl station = CurrentStation.Instance.getStation();

					// A non-discovery station is requested again and set as current, so the list
					// read below is the refreshed one.
					if (!station.isDiscoveryStation()) {
						StationDescriptionImpl stationDesc = new StationDescriptionImpl(station.getStationId());
						station = StationManagerImpl.Instance.requestStation(stationDesc);
						CurrentStation.Instance.setStation(station, false);
						station = CurrentStation.Instance.getStation();
					}
					int currentIndex = -1;
					int contentSize = station.getContentListCount();
					// Step back by position only when discover mode is off and the station is not
					// the Up Next station. A missing session or missing settings counts as not Up
					// Next. In every other case playback restarts at the first item.
					if (!isDiscoverModeEnabled() && (SessionImpl.getInstance() == null || SessionImpl.getInstance().getSettings() == null ||
							station.getStationManagerId() == null || !station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId()))) {
						for (int i = 0; i < contentSize; i++) {
							ContentImpl contentImpl = (ContentImpl) CurrentStation.Instance.getStation().getContentList().get(i);
							if (oldContent.equals(contentImpl)) {
								currentIndex = i;
								break;
							}
						}

                        ContentImpl injectedContentToPlay = null;
                        if (oldContent.getInjectedContent()) {
                            requestRemoveInjectContent(oldContent);
                            // The current index was found before the removal. Only the size is
                            // reduced to account for the removed injected item.
                            contentSize -= 1;
                        }

                        if (!station.isDiscoveryStation()) {
                            if(station != null && station.getInjectedContentCount() > 0) {
                                ALog.i("NewStationPlayerImpl","Injected Content Available for this station:::");
								// Pick the first injected content that has not been played yet
								for (int i = 0; i < station.getInjectedContentCount(); i++) {
									ALog.i("NewStationPlayerImpl","Inside Injetced ContentCount");
									ContentImpl candidate = station.getInjectedContent(i);
									// An injection play time of 0 marks an injected item that has
									// not been played yet.
									if (candidate.getInjectionPlayTime() != 0)
										continue;
									injectedContentToPlay = candidate;
									break;
								}
                                if (injectedContentToPlay != null) {
                                    // Keeps the item to return to once the injected content has
                                    // played.
                                    mOldContentBeforeInjectForPrevious = oldContent;
                                }
                            }
                        }

						// If the current item is at 3, item 2 plays. If it is at 0 or was not
						// found (-1), item 0 plays when the list is non-empty.
						int i = currentIndex - 1;
						if (i > -1 && currentIndex < contentSize) {

                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(i));
							requestPlayerPlayAction(null);
						} else if (contentSize > 0) {
                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
                            requestPlayerPlayAction(null);

					} else {
							ALog.e("NewStationPlayerImpl", "Content not found to play while performing PREVIOUS action 2");
						}
					} else {
						if (contentSize > 0) {
                            setCurrentContent((Content) CurrentStation.Instance.getStation().getContentList().get(0));
							requestPlayerPlayAction(null);
						} else {
							ALog.e("NewStationPlayerImpl", "Content not found to play while performing PREVIOUS action");
						}
					}
				}
				if (callback != null) {
					((CallbackPlayerReverseAction) callback).onPlayerReverseActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.TIME_SHIFT)) {
				if (callback != null) {
					((CallbackPlayerTimesetAction) callback).onPlayerTimesetActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if (type.equals(ActionDefinitionType.RESUME)) {
				if (callback != null) {
					((CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if(type.equals(ActionDefinitionType.STOP)) {
				if (callback != null) {
					((CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(NewStationPlayerImpl.this, status);
				}
			} else if(type.equals(ActionDefinitionType.SET_DISCOVER_MODE)) {
                StationImpl station = CurrentStation.Instance.getStation();
                // With no current station, discover mode is treated as off.
                boolean updateStatus = (station != null) ? station.getDiscoveryModeStatus() : false;
                setIsDiscoverModeEnabled(updateStatus);
                if (callback != null) {
					((IUpdateDiscoverModeStatusListener) callback).onResponseDiscoveryModeStatus(updateStatus);
                    ((IUpdateDiscoverModeStatusListener) callback).onResponseRequestStatus(status.isSuccess());
				}
			}
		}
	}

	/**
	 * Completes an asynchronous player action that was registered under a tracking id in waiters.
	 */
	private class PlayerActionsResultListener implements BeaconManager.AsynchronousActionResultListener {
		ContentAction action;
		Object callback;
		String trackingId;

		public PlayerActionsResultListener(ContentAction action, Object callback, String trackingId) {
			this.action = action;
			this.callback = callback;
			this.trackingId = trackingId;
		}
		@Override
		public void onActionResult(boolean success, HashMap map) {
			ResponseWaiterImpl waiter = waiters.get(trackingId);
			// With no waiter for this id, the result is dropped. This covers an id that was
			// already completed or never registered.
			if (waiter == null) {
				return;
			}

			if (callback != null) {
				ResponseStatusImpl status = null;
				List errors = new ArrayList();
				if (!success) {
					ErrorImpl err = null;
					if (action == ContentAction.PAUSE)
						err = new ErrorImpl(-1, "ASYNC Action 'Pause' Failed");
					else if (action == ContentAction.FORWARD)
						err = new ErrorImpl(-1, "ASYNC Action 'Forward' Failed");
					else if (action == ContentAction.REVERSE)
						err = new ErrorImpl(-1, "ASYNC Action 'Reverse' Failed");
					else if (action == ContentAction.TIMESHIFT)
						err = new ErrorImpl(-1, "ASYNC Action 'Timeshift' Failed");
					else if (action == ContentAction.PLAY)
						err = new ErrorImpl(-1, "ASYNC Action 'Resume' Failed");
					else if (action == ContentAction.STOP)
						err = new ErrorImpl(-1, "ASYNC Action 'Stop' Failed");
					else
						err = new ErrorImpl(-1, "ASYNC Unknown action error");
					errors.add(err);
				}
				// On success the status carries no errors. On failure it carries one error with
				// code -1 that names the action.
				status = new ResponseStatusImpl(errors);

				if (action == ContentAction.PAUSE) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerPauseAction) callback).onPlayerPauseActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.FORWARD) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerForwardAction) callback).onPlayerForwardActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.REVERSE) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerReverseAction) callback).onPlayerReverseActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.TIMESHIFT) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerTimesetAction) callback).onPlayerTimesetActionResponse(NewStationPlayerImpl.this, status);
				} else if (action == ContentAction.PLAY) {
					((com.tallatix.java.sdk.StationPlayer.CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(NewStationPlayerImpl.this, status);
				} else if(action == ContentAction.STOP) {
					((CallbackPlayerStopAction) callback).onPlayerStopActionResponse(NewStationPlayerImpl.this, status);
				}
			}

			// The waiter is finished and removed even when there is no callback. A later result
			// for the same id is then dropped.
			waiter.hasFinished = true;
			waiters.remove(trackingId);
		}

	}

}
