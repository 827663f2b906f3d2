package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationPlayerState;

import java.util.List;

/**
 * StationPlayer is an interface to a streaming audio player, 
 * allowing for playing Stations
 */
public interface StationPlayer {
    /**
     * Completion callback used in a variety of session calls.
     */
    public interface CallbackPlayerPlayAction{
        /**
         * In this interface it is used by requestPlayerPlayAction.
         */
        void onPlayerPlayActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);
    }

    /**
     * Completion callback used in a variety of session calls.
     */
    public interface CallbackPlayerPauseAction{
        /**
         * In this interface it is used by requestPlayerPauseAction.
         */
        void onPlayerPauseActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);	
    }

    /**
     * Completion callback for requestPlayerStopAction
     */
    public interface CallbackPlayerStopAction{
        /**
         * Receives the player and a ResponseStatus once the stop request completes.
         */
        void onPlayerStopActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);	
    }

    /**
     * Completion callback for requestPlayerForwardAction.
     */
    public interface CallbackPlayerForwardAction{
        void onPlayerForwardActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);	
    }

    /**
     * Completion callback for requestPlayerReverseAction, whose turnbackTime is in milliseconds.
     */
    public interface CallbackPlayerReverseAction{
        void onPlayerReverseActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);
    }

    /**
     * Completion callback for requestPlayerTimesetAction, also reused by
     * requestPlayerTimeshiftAction. For example, a timeshift of -30000 asks to seek 30 seconds
     * back, and +30000 asks to seek 30 seconds forward.
     */
    public interface CallbackPlayerTimesetAction{
        void onPlayerTimesetActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus);	
    }

    /**
     * Interface for station player state change notification.
     */
    public interface StationPlayerListener {
        /**
         * Notification callback informing that station player state has changed.
         *
         * @param stationPlayer - the station whose state has changed.
         * @param content - content for which state has changed.
         * @param newState - new state of the player.
         * @param stateChangeReason - reason for state change, nil if there is user input.
         */
        void onPlaybackStateChange(StationPlayer stationPlayer, Content content, PlaybackState newState, PlaybackStateChangeReason stateChangeReason);
    }


    /**
     * Interface for player completion states.
     */
    public interface StationPlayerStateListener {
        /**
         * Notification callback informing that station player completion state has occurred.
         *
         * @param playerState - player state of AHA SDK.
         */
        void onStationPlayerStateChange(StationPlayerState playerState);

    }

    /**
     * Adds a listener for StationPlayerListeners.
     *
     * @param listener - the listener callback to listen for player state changes.
     */
    void addListener(StationPlayerListener listener);

    /**
     * Removes a listener added by addListener from the list of listeners.
     *
     * @param listener - the listener callback to listen for player state changes.
     */
    void removeListener(StationPlayerListener listener);

    /**
     * Registers a StationPlayerStateListener, a different type from the StationPlayerListener
     * taken by addListener, so each kind needs its own add call.
     */
    void addStationPlayerStateListener(StationPlayerStateListener listener);

    /**
     * Removes a listener added by addStationPlayerStateListener. removeListener does not accept
     * this type.
     */
    void removeStationPlayerStateListener(StationPlayerStateListener listener);

    /**
     * Sends pause request to the player.
     *
     * @param callback - method for completion callback.
     * @return ResponseWaiter instance of ResponseWaiter, can be null.
     */	
    ResponseWaiter requestPlayerPauseAction(CallbackPlayerPauseAction callback);

    /**
     * Sends play request to the player.
     *
     * @param callback - method for completion callback.
     * @return ResponseWaiter instance of ResponseWaiter, can be null.
     */	
    ResponseWaiter requestPlayerPlayAction(CallbackPlayerPlayAction callback);

    /**
     * Sends stop request to the player.
     *
     * @param callback - method for completion callback.
     * @return ResponseWaiter instance of ResponseWaiter, can be null.
     */	
    ResponseWaiter requestPlayerStopAction(CallbackPlayerStopAction callback);

    /**
     * Invoked when the user wants to skip to next track. If the network is
     * fast and more tracks are available in the player then it plays
     * next available track else fetches next track from server and plays.
     * If more tracks are not available and the last available track is
     * non skippable, user won't be allowed to skip the track. If applicable,
     * date blocked timeout is invoked by this function.
     *
     * @param callback - callback when the request completes
     * @return ResponseWaiter - the object for checking the status of this request
     */
    ResponseWaiter requestPlayerForwardAction(CallbackPlayerForwardAction callback);

    /**
     * Invoke this API only for content which can seek back.
     * At present, this seek back is supported only for cache enabled stations.
     *
     * @param turnbackTime - The seek back time in milliseconds
     * @param callback - callback when the request completes
     * @return ResponseWaiter
     */
    ResponseWaiter requestPlayerReverseAction(double turnbackTime, CallbackPlayerReverseAction callback);

    /**
     * Start the player from asked time if cached data is available for given
     * time. If not fetch next song from server and start playing from given time.
     *
     * @param startTime is time in milliseconds
     * @param callback - callback when the request completes
     * @return ResponseWaiter
     *
     */
    ResponseWaiter requestPlayerTimesetAction(double startTime, CallbackPlayerTimesetAction callback);

    /**
     * Invoke this API only for content which can seek back or forward.
     * At present, this seek back or fwd is supported only for cache enabled stations.
     * Seek back or fwd is allowed only for max "prefetchmax" minutes of contents are
     * present in the cache.
     *
     * @param timeshift - The time shift in milliseconds to be skipped.
     *                    The -ve value indicates seek back and the +ve value indicates
     *                    that the seek fwd.
     * @param callbackPlayerTimeshiftAction - callback when the request completes
     * @return ResponseWaiter
     */
    ResponseWaiter requestPlayerTimeshiftAction(int timeshift, CallbackPlayerTimesetAction callbackPlayerTimeshiftAction);

    /**
     * updates the discover mode status (Enabled or Disabled).
     * If enabled, music stations will be created for each track of song, artist or album stations,
     * so they can eventually be favorited or rated up.
     *
     * @return ResponseWaiter
     */
    ResponseWaiter updateDiscoverModeStatus(IUpdateDiscoverModeStatusListener listener);

    /**
     * fetches current discover mode status.
     *
     * @return true, it is enabled. false otherwise
     */
    public boolean isDiscoverModeEnabled();

    /**
     * sets the new session from the previously open session.
     * @return void
     */
    void requestSessionRenew();

    /**
     * Sets the status of the cacheAbility, as well as whether a Station with is set to be cached or not
     * should try to cache the Content in that station.
     * @param cacheAbility
     */
    public void setCacheAbility(boolean cacheAbility);

    /**
     * Takes an int delay that the caller supplies.
     */
    public void setContentPlaybackDelay(int contentplaybackdelay);

    /**
     * The caller supplies the network state as a boolean.
     */
    public void setNetworkConnectivity(boolean isEnabled);

    /**
     * plays the desired station
     * @param station-- station to be played
     * @void
     */
    public void playStation(Station station, boolean playUsingCachedContent);

    /**
     * plays the desired station
     * @param station-- station to be played
     * @void
     */
    public void playStationWrapper(Station station);

    /**
     * This gets the contents cached in the database
     * @return list of contents
     */
    public List getContentFromDatabase(String contentType);

    /**
     * Returns a PlaybackState, the same enum that StationPlayerListener receives on each change.
     */
    public PlaybackState getPlaybackState();

    /**
     * This releases the internal audio player held
     */
    public void finishStationPlayer();

    /**
     * Notifies station player stopped playing contents
     */
    void storeContentInfoInDB();

    /***SetCurrentContent API will set content as current content. Play will use this current content. But should not queue it
     *in the Database
     * @param content From station
     * @return void
     * */
    void setCurrentContent(Content content);	

    /***getCurrentContent API will get the current content
     * @return Content which is currentIndex is Player
     * */
    Content getCurrentContent();

    /**
     * Sets the station to the Station Player
     * @param station to be set
     */
    void setStation(Station station, boolean useDatabaseForSetup);

    /***get current station from station player API
     * @return current station
     * */
    Station getStation();


    /**
     * Gets the available time of the content
     */
    TimeRange getAvailableTime();

    /**
     * Gets the offset time of the content or more precisely, the current time of the content. The timestamp is different between screens
     * and specs. The user sees a timestamp in b:ss form. The message this number represents is in milliseconds.
     * @param content the content to check the time of.
     * @return timestamp of the content. The user will see this expressed in minutes, like 1:15 is 75000.
     */
    double getContentOffset(Content content);

    /**
     * Gets the duration of the content in milliseconds.
     */
    double getContentDuration();

    /**
     * Gets the cache hint for the station.
     */
    CacheHint getCacheHint();
}
