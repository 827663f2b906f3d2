package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IUpdateDiscoverModeStatusListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StationPlayer that holds playback and download flags, the discover-mode setting, and the
 * broadcast of playback events.
 */
public class NewStationPlayerImpl implements StationPlayer {

    private final Handler mHandler;
    private int mCallState;
    public Vector<String> mPlayingURLVector = new Vector<String>();
    private String mSessionUnavailableString;
    public Context mContext;
    public static boolean isPlayerDownloading = false;
    private boolean mWasPlaying;
    private boolean mIsDiscoverModeenabled;
    private CopyOnWriteArrayList<IDiscoverModeChangeListener> mUpdateDiscoverModeListeners;
    public Object playerDownloadingObject;
    int mPlaybackRemainingTime;
    private boolean mIsMoreContentInProgress;

    /**
     * Builds one JSON object per stored station. An empty table gives an empty array; a
     * JSONException gives null, so callers must handle both.
     */
    public JSONArray getAllStationFromDB() {
        ALog.i("NewStationPlayerImpl", "getAllStationFromDB called");
        JSONArray stationsArray = new JSONArray();
        try {
            List<StationModel> stationList = StationModelDao.Instance.getAll();
            ALog.i("NewStationPlayerImpl", "Size of the StationList before session renew::" + stationList.size());
            for (StationModel model : stationList) {
                JSONObject station = new JSONObject();
                if (model.getUsrStationId() != null) {
                    ALog.i("NewStationPlayerImpl", "User Station ID:::" + model.getUsrStationId());
                    station.put("usrStationId", model.getUsrStationId());
                } else {
                    // org.json's put with a null value removes the key, so a missing version or id
                    // leaves the key out of this station's object instead of storing JSON null.
                    // The same holds for stateVer, contentVer, descriptionVer and
                    // lastPlayedContent below.
                    station.put("usrStationId", null);
                }

                if (model.getStationStateVer() != null) {
                    ALog.i("NewStationPlayerImpl", "Station State Version:::" + model.getStationStateVer());
                    station.put("stateVer", model.getStationStateVer());
                } else {
                    station.put("stateVer", null);
                }

                if (model.getContentVersion() != null) {
                    ALog.i("NewStationPlayerImpl", "Content Version:::" + model.getContentVersion());
                    station.put("contentVer", model.getContentVersion());
                } else {
                    ALog.i("NewStationPlayerImpl", "Content Version is null for station id::" + model.getUsrStationId());
                    station.put("contentVer", null);
                }

                if (model.getDescriptionVer() != null) {
                    ALog.i("NewStationPlayerImpl", "Description Version:::" + model.getDescriptionVer());
                    station.put("descriptionVer", model.getDescriptionVer());
                } else {
                    ALog.i("NewStationPlayerImpl", "Description Version is null for station id:::" + model.getUsrStationId());
                    station.put("descriptionVer", null);
                }

                if (model.getLastPlayedContent() != null) {
                    ALog.i("NewStationPlayerImpl", "Last Played Content::" + model.getLastPlayedContent());
                    station.put("lastPlayedContent", model.getLastPlayedContent());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content is null for station id:::" + model.getUsrStationId());
                    station.put("lastPlayedContent", null);
                }

                if (model.getLastPlayedContentDate() != null) {
                    ALog.i("NewStationPlayerImpl", "Last Played Content date::" + model.getLastPlayedContentDate());
                    station.put("lastPlayedContentDate", model.getLastPlayedContentDate());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content date is null for station id:::" + model.getUsrStationId());
                    // Unlike the other nullable fields, a missing date is written as 0, so
                    // lastPlayedContentDate is present in every station object.
                    station.put("lastPlayedContentDate", 0);
                }

                if (model.getLastPlayedContentElapsedBytes() != 0) {
                    ALog.i("NewStationPlayerImpl", "Last Played Elapsed Bytes::" + model.getLastPlayedContentElapsedBytes());
                    station.put("lastPlayedContentElapsedBytes", model.getLastPlayedContentElapsedBytes());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content Elapsed Bytes is 0 for station id:::" + model.getUsrStationId());
                    // Both branches store the same value; only the log line differs, and a stored
                    // 0 reads the same as "never played".
                    station.put("lastPlayedContentElapsedBytes", 0);
                }

                if (model.getLastPlayedContentElapsedTime() != 0) {
                    ALog.i("NewStationPlayerImpl", "Last Played Elapsed Time::" + model.getLastPlayedContentElapsedTime());
                    station.put("lastPlayedContentElapsedTime", model.getLastPlayedContentElapsedTime());
                } else {
                    ALog.i("NewStationPlayerImpl", "Last Played Content Elapsed Time is 0 for station id:::" + model
                    .getUsrStationId());
                    station.put("lastPlayedContentElapsedTime", 0);
                }
                stationsArray.put(station);
            }
            return stationsArray;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPlayerWasPlaying(boolean playerWasPlaying) {
        mWasPlaying = playerWasPlaying;
    }

    public boolean IsPlayerWasPlaying() {
        return mWasPlaying;
    }

    public void setPlaybackRemainingTime(int remainingTime) {
        mPlaybackRemainingTime = remainingTime;
    }

    public int getPlaybackRemainingTime() {
        return mPlaybackRemainingTime;
    }

    private void runOnUiThread(Runnable action) {
        // The action runs later on the thread of mHandler's Looper, not immediately on the
        // caller's thread.
        mHandler.post(action);
    }

    public void addURLToVectorIfAllBytesWritten(boolean isAllBytesWritten) {
        if (isAllBytesWritten) {
            String playingURL = null;
            Content content = CurrentContent.Instance.getContent();
            if (content != null && content.getContentURL() != null) {
                playingURL = content.getContentURL().toString();
            }

            // The contains check keeps each URL only once. With no current content or URL, null is
            // what gets recorded.
            if (!mPlayingURLVector.contains(playingURL)) {
                mPlayingURLVector.add(playingURL);
            }
        } else {
            // Any write that is not complete drops every recorded URL, not just the current one.
            mPlayingURLVector.clear();
        }
    }

    @Override
    public List getContentFromDatabase(String usrStationID) {
        List<ContentModel> contentList = ContentModelDao.Instance.getContentListByUsrStationId
                (usrStationID, false);
        // A null or empty result from the database gives null, not an empty list.
        if (contentList != null && contentList.size() > 0) {

            List returnedContentList = new ArrayList<>(contentList.size());
            for (int i = 0; i < contentList.size(); i++) {
                ContentModel contentModel = contentList.get(i);
                // Null rows are skipped, so the returned list can be shorter than the stored one.
                if (contentModel != null) {
                    // Only the id and the elapsed bytes, time and timestamp are copied; other
                    // content fields are left unset.
                    ContentModelImpl model = new ContentModelImpl();
                    model.setContentId(contentModel.getContentId());
                    model.setElapsedBytes(contentModel.getElapsedBytes());
                    model.setElapsedTime(contentModel.getElapsedTime());
                    model.setElapsedTimestamp(contentModel.getElapsedTimestamp());

                    returnedContentList.add(model);
                }
            }
            return returnedContentList;
        }
        return null;

    }

    public void setSessionUnavailableString(String str) {
        mSessionUnavailableString = str;
    }

    private String getSessionUnavailableString() {
        return mSessionUnavailableString;
    }

    public boolean isPlayerDownloadInProgress() {

        return isPlayerDownloading;
    }

    @Override
    @Deprecated
    public void finishStationPlayer() {
    }

    public void setPlayerDownloadProgress(boolean status) {
        // Only a change to false wakes waiters; setting true just marks the download as running.
        isPlayerDownloading = status;
        // Wake up threads waiting for the download to finish.
        if (!isPlayerDownloading) {
            // notifyAll needs the monitor of playerDownloadingObject, which this block holds.
            // Woken threads should recheck isPlayerDownloading, since the flag is static and
            // shared by every instance.
            synchronized (playerDownloadingObject) {
                try {
                    ALog.i("NewStationPlayerImpl", "Notifying playerDownloadingObject object");
                    playerDownloadingObject.notifyAll();
                } catch (IllegalMonitorStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setIsDiscoverModeEnabled(boolean isDiscoverModeEnabled) {
        this.mIsDiscoverModeenabled = isDiscoverModeEnabled;
    }

    @Override
    public boolean isDiscoverModeEnabled() {
        return this.mIsDiscoverModeenabled;
    }

    public void addDiscoverModeChangeListener(IDiscoverModeChangeListener listener) {
        mUpdateDiscoverModeListeners.add(listener);

    }

    public boolean removeDiscoverModeChangeListener(IDiscoverModeChangeListener listener) {
        return mUpdateDiscoverModeListeners.remove(listener);

    }

    private class DiscoverModeListener implements IUpdateDiscoverModeStatusListener {

        @Override
        public void onResponseRequestStatus(boolean requestStatus) {
            // Make another request to start playback.
            if (requestStatus) {
                Content currentContent = CurrentContent.Instance.getContent();
                // After a successful request, playback moves forward only when there is current
                // content to move from.
                if (currentContent != null) {
                    requestPlayerForwardAction(null);
                }


            } else {
                ALog.i("NewStationPlayerImpl", "Enable DiscoveryMode request failed");
                return;
            }


        }

        @Override
        public void onResponseDiscoveryModeStatus(boolean discoveryModeStatus) {
        }

    }

    @Override
    public ResponseWaiter updateDiscoverModeStatus(IUpdateDiscoverModeStatusListener listener) {
        final ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
        ALog.i("NewStationPlayerImpl", "updateDiscoverModeStatus called");
        // startWaitTime is in whole seconds.
        responseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        final StationImpl currentStation = CurrentStation.Instance.getStation();
        final ContentImpl currentContent = CurrentContent.Instance.getContent();
        if (currentStation != null) {
            // Sends the current value of isDiscoverModeEnabled(), so setIsDiscoverModeEnabled must
            // be called before this.
            currentStation.requestUpdateDiscoverModeAction(responseWaiter, currentContent, -1, -1, -1, isDiscoverModeEnabled(),
                    new OnDemandResponseListener(ActionDefinitionType.SET_DISCOVER_MODE, listener, currentContent));
        } else {
            // With no current station no request is sent, and the waiter is marked finished at
            // once so callers do not wait on it.
            responseWaiter.hasFinished = true;
        }
        return responseWaiter;
    }

    private ResponseWaiter turnOffDiscoverMode(IUpdateDiscoverModeStatusListener listener) {
        final ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
        ALog.i("NewStationPlayerImpl", "turnOffDiscoverMode:: turn off discoverMode while switching station");
        responseWaiter.startWaitTime = System.currentTimeMillis() / 1000;
        final StationImpl currentStation = CurrentStation.Instance.getStation();
        final ContentImpl currentContent = CurrentContent.Instance.getContent();
        if (currentStation != null) {
            // Same request as updateDiscoverModeStatus, but always sends false regardless of the
            // stored flag.
            currentStation.requestUpdateDiscoverModeAction(responseWaiter, currentContent, -1, -1, -1, false,
                    new OnDemandResponseListener(ActionDefinitionType.SET_DISCOVER_MODE, listener, currentContent));
        } else {
            responseWaiter.hasFinished = true;
        }
        return responseWaiter;
    }

    public void createEventJsonObject(String applicationName, String stationName,
                                      String trackName, String trackStateName,
                                      String contentTypeName) throws JSONException {
        // Information packed into the JSON sent with the intent:
        //   application, type, station, track and state.
        Intent intent = new Intent("com.quavorio.acp.action.ACP_EVENT");
        intent.putExtra("com.quavorio.acp.extra.EVENT_ID", "AppPlayback");
        intent.putExtra("com.quavorio.acp.extra.EVENT_VERSION", "1.0");
        Bundle extras = new Bundle();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("application", applicationName);
        jsonObj.put("type", contentTypeName);
        jsonObj.put("station", stationName);
        jsonObj.put("track", trackName);
        jsonObj.put("state", trackStateName);


        ALog.i("NewStationPlayerImpl", "Event JsonObject=" + jsonObj);
        ALog.i("NewStationPlayerImpl", "Event JsonString=" + jsonObj.toString());
        // The event data travels as a JSON string extra, not as a Bundle.
        intent.putExtra("com.quavorio.acp.extra.JSON_DATA", jsonObj.toString());

        // Needs mContext to be set before any playback event is sent.
        mContext.sendBroadcast(intent);
    }

    public void sendPlayBackEvent(String stateStr) {


        ALog.d("NewStationPlayerImpl", "StationPlayerCachingPlayingListener.onStateChanged " + stateStr);
        /*
        The "state" parameter of the event, one of:
                 buffering: files are being downloaded and nothing is played
                 playing: track is being played
                 paused: playback is paused
                 stopped: playback is stopped
         */
        String state = "buffering";
        PlaybackState bufferingState = PlaybackState.PLAYBACK_STATE_BUFFERING;
        // A null or unrecognised state sends nothing. Matching is case-insensitive against
        // PlaybackState.toString().
        if (stateStr == null) {
            ALog.d("NewStationPlayerImpl", "sendPlayBackEvent() : null ");
            return;
        }
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_BUFFERING.toString()))
            state = "buffering";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_PLAYING.toString()))
            state = "playing";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_PAUSED.toString()))
            state = "paused";
        else if (stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_STOPPED.toString()))
            state = "stopped";
        else {
            ALog.e("NewStationPlayerImpl", "Unknown playback state! " + stateStr);
            return;
        }
        // Buffering is accepted above but never broadcast; only playing, paused and stopped reach
        // the event.
        if (!stateStr.equalsIgnoreCase(PlaybackState.PLAYBACK_STATE_BUFFERING.toString())) // Ignore buffering state
        {
            StationImpl currentStation = CurrentStation.Instance.getStation();
            ContentImpl currentContent = CurrentContent.Instance.getContent();
            ALog.e("NewStationPlayerImpl", "event jsonob currentContent=" + currentContent);
            // An event is sent only when station, content, station name and track title are all
            // non-null.
            if (currentStation != null && currentContent != null) {
                String stationName = null;

                if (currentStation.getStationDescription() != null) {
                    stationName = currentStation.getStationDescription().getName();
                }

                if (stationName != null) {
                    String trackName = null;
                    if (currentContent.getTitle() != null)
                        trackName = currentContent.getTitle();
                    if (trackName != null) {
                        String contentTypeName;

                        //map to correct type here:
                        if (ActionAvailability.NA == currentContent.getActionDefinition(ContentAction.PAUSE).getAvailability())

                            contentTypeName = "Radio Station";
                            // no support of pause => looks like a radio station
                        else {
                            // pause is supported, check if jump is supported
                            if (ActionAvailability.NA == currentContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability())
                                // looks like a personal radio/broadcaster
                                contentTypeName = "Personal Radio";
                            else
                                // play/pause and jump is supported - we guess it is a podcast
                                contentTypeName = "Podcast";
                        }


                        String applicationName = "Radio";


                        try {
                            createEventJsonObject(applicationName, stationName, trackName, state, contentTypeName);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }
        }

    }

    /**
     * Thread that reads a single last known location, preferring the network provider, and stores
     * it as the geo location in PerformanceData.
     */
    public class GPSTracker extends Thread implements LocationListener {

        private final Context mContext;

        // flag for GPS status
        boolean isGPSEnabled = false;

        // flag for network status
        boolean isNetworkEnabled = false;

        // flag for whether a location can be obtained
        boolean canGetLocation = false;

        Location location; // location
        double latitude; // latitude
        double longitude; // longitude

        // The minimum distance to change Updates in meters
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

        // The minimum time between updates in milliseconds
        private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

        // Declaring a Location Manager
        protected LocationManager locationManager;

        public GPSTracker(Context context) {
            this.mContext = context;


        }

        public Location getLocation() {
            try {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no network provider is enabled
                } else {
                    // Set when at least one provider is enabled, even if neither returns a last
                    // known location.
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                this
                        );
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            updateGPSCoordinates();
                        }
                    }
                    if (isGPSEnabled) {
                        // GPS is queried only when the network provider gave no last known
                        // location; a network fix takes priority.
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                    this
                            );
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                updateGPSCoordinates();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // Any failure, such as a missing location permission, is logged here and the
                // method still returns whatever location holds, possibly null.
                Log.e("Error : Location",
                        "Impossible to connect to LocationManager", e);
            }

            return location;
        }

        public void updateGPSCoordinates() {
            if (location == null)
                return;
            StringBuffer strBuf = new StringBuffer();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Joined with a plain hyphen, so latitude 48.1 and longitude -0.5 become "48.1--0.5",
            // and -33.9 with 151.2 becomes "-33.9-151.2".
            strBuf.append(latitude).append("-").append(longitude);
            PerformanceData.Instance.setGeoLocation(strBuf.toString());
        }

        /**
         * Function to check GPS/wifi enabled
         *
         * @return boolean
         */
        public boolean canGetLocation() {
            return this.canGetLocation;
        }

        /**
         * Stop using GPS listener
         * Calling this function will stop using GPS in your app
         */
        public void stopUsingGPS() {
            if (locationManager != null) {
                locationManager.removeUpdates(GPSTracker.this);
            }
        }

        /**
         * Function to get latitude
         */
        public double getLatitude() {
            // Without a fix this returns the last cached value, which starts at 0.0.
            if (location != null) {
                latitude = location.getLatitude();
            }

            // return latitude
            return latitude;
        }

        /**
         * Function to get longitude
         */
        public double getLongitude() {
            // Without a fix this returns the last cached value, which starts at 0.0.
            if (location != null) {
                longitude = location.getLongitude();
            }

            // return longitude
            return longitude;
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void run() {
            // requestLocationUpdates with a listener binds to the calling thread's Looper, so this
            // thread must prepare one before getLocation runs.
            Looper.prepare();
            getLocation();
            // Updates are removed right after the first query, so this thread keeps only the last
            // known location, not later fixes.
            stopUsingGPS();
            // Blocks this thread until its Looper quits.
            Looper.loop();
        }
    }

    public void setRequestMoreContentInProgress(boolean flag) {
        mIsMoreContentInProgress = flag;
    }

    public boolean isRequestMoreContentInProgress() {
        return mIsMoreContentInProgress;
    }

    void setCallState(int state) {
        mCallState = state;
    }

    private boolean mIsExplicitContentAllowed;

    boolean isExplicitContentAllowed() {
        return mIsExplicitContentAllowed;
    }

    public void setIsExplicitContentAllowed(boolean isEnabled) {
        mIsExplicitContentAllowed = isEnabled;

    }


}
