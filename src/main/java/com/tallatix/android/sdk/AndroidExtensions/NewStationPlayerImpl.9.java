package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.settings.AppSettings;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import com.tallatix.util.TelephonyUtils;
import com.tallatix.util.TinySharedPreferenceDB;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;

public class NewStationPlayerImpl implements StationPlayer
{
    private final CachingPlayerBase cachingPlayer;

    private boolean usingCachingPlayer = true;

    public Context mContext;

    private boolean hasActiveNetwork = true;
    private volatile boolean isAhaAppServiceRunning;
    private boolean attemptedToPlayUnderNoNetwork = false;

    private boolean isSeekSuccess;
    //Store station id for which last stationopen was attempted
    public String mLatestStationId;
    private Object mLockObject;
    private int signalStrength;
    private int playbackDelay;
    private boolean hasError;

    public long mTimeWhenStationOpenRequestFired;
    public long mTimeWhenOpenResponseReceived;
    public long mTimeWhenStationWasSetOnPlayer;
    public long mTimeWhenContentStartedPlaying;
    public long mTimeWhenContentStartedLoading;

    // Waits for content of a station that was opened without any
    private final Station.StationListener stationContentEmptyListener;

    /**
     * This always returns a list, which is empty when the input is null or empty. Each item is
     * built against the current station, not against the models' own station.
     */
    private List<ContentImpl> getContentImplList(List<ContentModel> contentModels)
    {
        List<ContentImpl> contents = new ArrayList<ContentImpl>();
        if (contentModels != null && !contentModels.isEmpty())
        {
            for (ContentModel content : contentModels)
                contents.add(StationUtil.contentImplFrom(CurrentStation.Instance.getStation(),content));
        }
        return contents;
    }

    @Override
    public void playStationWrapper(final Station station)
    {
        // The latest id is recorded before playStation runs, so any open response still pending
        // for an earlier station is ignored when it arrives.
        setLatestSelectedStationId(station.getStationId());
        // If the user had stopped playback, this marks the open as not meant to start playback.
        // playStation itself clears the user-stopped flag further down.
        if(getIfUserStoppedPlayState())
        {
            setIfOpenStationButNotPlayback(true);
        }
        playStation(station,true);
    }

    private boolean ssoModeActive;

    public void playDownloadsStation(final Station station,final ContentImpl content)
    {
        ALog.d("NewStationPlayerImpl","playDownloadsStation");
        // Also set flag that more content request
        // is not in progress.
        setRequestMoreContentInProgress(false);
        // The player is stopped before the switch. The content to play is then set directly,
        // without consulting the station's content list.
        requestPlayerStopAction(null);
        final StationImpl oldStation = (StationImpl) getStation();
        String contentId = null;
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(content != null)
                    contentId = content.getContentId();

                oldStation.requestStationClose(null, contentId, true);
            }
        }
        setStation(station, false);
        setIfUserStoppedPlayState(false);
        if(station != null)
        {
            // Content must be set before the play request, because the play action works on
            // CurrentContent.
            CurrentContent.Instance.setContent(content);
            requestPlayerPlayAction(null);
        }
        else
            log("Downloads Playback: station is null or no content");
    }

    public void playDiscoveryStation(final Station station, final String contentId, boolean restore)
    {
        // Saved content is cleared here for the same reason as in playStation.
        mOldContentBeforeInjectForPrevious = null;
        mOldContentBeforeInject = null;
        ALog.d("NewStationPlayerImpl","playDiscoveryStation");

        // Also set flag that more content request
        // is not in progress.
        setIsDiscoverModeEnabled(false);
        setRequestMoreContentInProgress(false);
        final StationImpl oldStation = (StationImpl) getStation();
        String contentIdForClose = null;
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(contentId != null)
                    contentIdForClose = contentId;

                oldStation.requestStationClose(null, contentIdForClose, true);
            }
        }
        setStation(station, false);
        setIfUserStoppedPlayState(false);
        // Discovery playback always starts from the first item in the content list. A station with
        // no content is set on the player but not played.
        if(station != null && station.getContentListCount() > 0)
        {
            final ContentImpl content = (ContentImpl) station.getContentList().get(0);
            CurrentContent.Instance.setContent(content);
            requestPlayerPlayAction(null);
        }
        else
            log("StationInfoResponse: station is null or no content");

        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null
                    && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
        {
            ALog.i("NewStationPlayerImpl","This is MyAHA station... Do not save as LastPlayed");
            return;
        }

        TinySharedPreferenceDB tsp = new TinySharedPreferenceDB(mContext);
        if(station != null && station.getStationDescription() != null && station.getStationDescription().getSmId() != null)
        {
            tsp.putString("LAST_PLAYED_STATION" , station.getStationDescription().getSmId());
            if(station.getStationDescription().getIconURL() != null)
            {
                tsp.putString("LAST_PLAYED_STATION_IMAGE" , station.getStationDescription().getIconURL());
            }
        }
    }

    private ContentImpl mOldContentBeforeInject;
    private ContentImpl mOldContentBeforeInjectForPrevious;

    @Override
    public void playStation(final Station station, final boolean restoreState)
    {
        ALog.d("NewStationPlayerImpl","playStation");
        // Saved content is cleared on every station switch, so content kept from the previous
        // station never carries over to the new one.
        mOldContentBeforeInjectForPrevious = null;
        mOldContentBeforeInject = null;
        if(isDiscoverModeEnabled())
        {
            turnOffDiscoverMode(null);
        }
        setIsDiscoverModeEnabled(false);
        // Also set flag that more content request
        // is not in progress.
        setRequestMoreContentInProgress(false);
        if(!station.equals(CurrentStation.Instance))
        {
            requestPlayerStopAction(null);
        }
        // The content id is read before the switch, so the close request reports what was playing
        // when the user left the station.
        final ContentImpl oldContent = CurrentContent.Instance.getContent();
        final String oldContentId = (oldContent == null) ?
                null : oldContent.getContentId();
        // The outgoing station is captured before setStation replaces it, so it can still be
        // logged and closed.
        final StationImpl oldStation = (StationImpl) getStation();
        String contentId = null;
        if (station != null && oldStation != null && !oldStation.getStationId().equals(station.getStationId()))
        {
            // The performance record for the outgoing station is filled in and logged before
            // resetValues below clears it. Moving this after setStation would log data for the new
            // station or empty values.
            if (SessionImpl.getInstance() != null && PerformanceData.Instance.getContentId() != null) // Updating the data when the station is switched
            {
                PerformanceData.Instance.setStationManagerId(oldStation.getStationDescription().getSmId());
                String StCurrentStationName = oldStation.getStationDescription().getName();
                try
                {
                    if (StCurrentStationName != null)
                        StCurrentStationName = (oldStation.getStationDescription().getName().replaceAll("[,]", ""));
                }
                catch (Exception e)
                {
                    Log.e("Error : playStation", "stoppedCurrentStationName", e);
                }
                PerformanceData.Instance.setStationName(StCurrentStationName);

                // Both timestamps belong to the content that was playing on the outgoing station.
                // For example, loading at 1000 and playing at 1350 gives 350 ms.
                PerformanceData.Instance.setTimeToPlayContent(mTimeWhenContentStartedPlaying - mTimeWhenContentStartedLoading);
                PerformanceData.Instance.setCarrierName(TelephonyUtils.getNetworkOperatorName());
                PerformanceData.Instance.setSignalStrengh(signalStrength);
                PerformanceData.Instance.setAndroidOSVersionName(Build.VERSION.RELEASE);
                PerformanceData.Instance.setApplicationBuildVersionName(AppSettings.getAppVersionName());
                PerformanceData.Instance.setNetworkType(NetworkUtils.getConnectivityTypeName());

                // This stamps the record in UTC as "yyyy-MM-dd HH:mm:ss", whatever the device time
                // zone is.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                PerformanceData.Instance.setUTCtimeStamp(formatter.format(new Date()));
                PerformanceData.Instance.logPerfomanceData(PerformanceData.Instance.toString());
            }
            // LBS stations are left open when switching away. Every other station gets a close
            // request carrying the last content id, or null if none was playing.
            if (StationClass.LBS.equals(oldStation.getStationClass()))
            {
                ALog.e("NewStationPlayerImpl","Closed station was LBS station");
            }
            else
            {
                ALog.e("NewStationPlayerImpl","Closed station was NOT LBS station");
                if(oldContentId != null)
                    contentId = oldContentId;

                oldStation.requestStationClose(null, contentId, true);
            }
        }
        setStation(station, restoreState);
        PerformanceData.Instance.resetValues();
        resetPerformanceDataTimeValues();
        setIfUserStoppedPlayState(false);
        // With SYNC, playback waits for the open callback. With any other availability, the open
        // is issued and playback is decided inline under the same lock.
        if(station != null && station.getActionDefinition(StationAction.OPEN).getAvailability() ==
                ActionAvailability.SYNC)
        {
            log("playStation(Station,restoreState) SYNC");
            mTimeWhenStationOpenRequestFired = System.currentTimeMillis();
            PerformanceData.Instance.setStationOpenRequestFired(mTimeWhenStationOpenRequestFired);

            ALog.d("NewStationPlayerImpl","AHA SYNC playStation() mTimeWhenStationOpenRequestFired="+mTimeWhenStationOpenRequestFired);
            PerformanceData.Instance.setIsSentImmediate(true);
            PerformanceData.Instance.setRequestType("SYNC");
            station.requestStationOpen(new Station.CallbackStationOpen()
            {
                @Override
                public void onStationOpenResponse(final Station station, final ResponseStatus status)
                {
                    synchronized (mLockObject)
                    {
                        log("playStation(Station,restoreState) SYNC, " +
                                "onStationOpenResponse status.isSuccess() = "+status.isSuccess() + ", " +
                                "station.getContentListCount() = "+station.getContentListCount());

                        // A response can arrive after the user has already picked another station.
                        // Only the station whose id matches mLatestStationId may take over the
                        // player, so a late answer for an earlier station is dropped here.
                        if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                        {
                            ALog.w("NewStationPlayerImpl","onStationOpenResponse: Already another station started..so ignore this");
                            return;
                        }
                        setStation(station, restoreState);
                        if (status.isSuccess())
                        {
                            if(station != null)
                            {
                                // On success, the station stored under the same id replaces the
                                // one returned in the response. That stored station's content list
                                // decides whether playback starts now.
                                final Station checkStation = StationUtil.getByUsrStationId(station.getStationId());
                                if(checkStation != null)
                                {
                                    setStation(checkStation, true);
                                    if (checkStation.getContentListCount() > 0)
                                    {
                                        mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                                        ALog.d("NewStationPlayerImpl","AHA SYNC playStation() mTimeWhenStationWasSetOnPlayer="+mTimeWhenStationWasSetOnPlayer);
                                        // This is measured from the moment the open HTTP request
                                        // completed, as stored in PerformanceData, not from when
                                        // the request was fired.
                                        PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer - PerformanceData.Instance.getStationOpenHttpRequestComplete());
                                        requestPlayerPlayAction(null);
                                    }
                                    else
                                    {
                                        ALog.i("NewStationPlayerImpl","Adding Stationlistener in NewStationplayerImpl for staion getContentListCount is 0");
                                        // There is no content yet, so playback is left to
                                        // stationContentEmptyListener, which waits for the
                                        // station's content to arrive.
                                        checkStation.addListener(stationContentEmptyListener);
                                    }
                                }
                                else
                                    log("onStationOpenResponse: station not found in db.");
                            }
                        }
                        else
                        {
                            // On failure the open is retried with restoreState true only when the
                            // service state is 2. Otherwise the failure is only logged.
                            if(AhaServiceSingleton.getImplInstance().getServiceState() == 2)
                            {
                               log("Station Could not be opened so try again..session available");
                                playStation(station, true);
                            }
                            else
                            {
                                log("Station Could not be opened ..session NOT available");
                            }
                        }
                    }
                }
            });
        }
        else
        {
            synchronized (mLockObject)
            {
                if(station != null)
                {
                    if (mLatestStationId != null && station != null && !station.getStationId().equals(mLatestStationId))
                    {
                        ALog.w("NewStationPlayerImpl", "AsyncStationOpen: Already another station started..so ignore this");
                        return;
                    }
                    log("playStation(Station,restoreState) ASYNC");
                    PerformanceData.Instance.setRequestType("ASYNC");
                    mTimeWhenStationOpenRequestFired = System.currentTimeMillis();
                    PerformanceData.Instance.setStationOpenRequestFired(mTimeWhenStationOpenRequestFired);

                    ALog.d("NewStationPlayerImpl","AHA ASYNC playStation() mTimeWhenStationOpenRequestFired="+mTimeWhenStationOpenRequestFired);
                    // The open request is issued without a callback. The timestamps around it
                    // therefore give the same value for time in queue and time to receive a
                    // response.
                    station.requestStationOpen(null);
                    mTimeWhenOpenResponseReceived = System.currentTimeMillis();

                    PerformanceData.Instance.setTimeInQueue(mTimeWhenOpenResponseReceived - mTimeWhenStationOpenRequestFired);
                    PerformanceData.Instance.setTimeToReceiveResponse(mTimeWhenOpenResponseReceived - mTimeWhenStationOpenRequestFired);
                    setStation(station, restoreState);
                    mTimeWhenStationWasSetOnPlayer = System.currentTimeMillis();
                    ALog.d("NewStationPlayerImpl","AHA ASYNC playStation() mTimeWhenStationWasSetOnPlayer="+mTimeWhenStationWasSetOnPlayer);
                    PerformanceData.Instance.setTimeToSetStationOnPlayer(mTimeWhenStationWasSetOnPlayer - mTimeWhenOpenResponseReceived);
                    if (station.getContentListCount() > 0)
                    {
                        log("playStation(Station,restoreState) ASYNC has content");
                        PerformanceData.Instance.setIsSentImmediate(false);
                        requestPlayerPlayAction(null);
                    }
                    else
                    {
                        log("playStation(Station,restoreState) ASYNC NO content, smId = " + station.getStationDescription().getSmId());
                        PerformanceData.Instance.setIsSentImmediate(true);
                        ALog.i("NewStationPlayerImpl", "Adding Stationlistener in NewStationplayerImpl for staion ASYNC NO content");
                        // This is the same wait-for-content path as the SYNC branch, used when the
                        // station has no content yet.
                        station.addListener(stationContentEmptyListener);
                    }
                }
            }
        }

        updateDiscoverModeStatus(null);
        // MyAHA stations are matched case-insensitively against either SM id. This check runs
        // after playback was requested, so it only keeps them out of LAST_PLAYED_STATION; it does
        // not stop playback.
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station != null && station.getStationManagerId() != null
                    && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
        {
            ALog.i("NewStationPlayerImpl","This is MyAHA station... Do not save as LastPlayed");
            return;
        }

        // LBS stations are also kept out of the last-played record here. playDiscoveryStation has
        // no such LBS check.
        if (station != null && StationClass.LBS.equals(station.getStationClass()) )
        {
            ALog.i("NewStationPlayerImpl","This is LBS station... Do not save as LastPlayed");
            return;
        }

        TinySharedPreferenceDB tsp = new TinySharedPreferenceDB(mContext);
        if(station != null && station.getStationDescription() != null && station.getStationDescription().getSmId() != null)
        {
            tsp.putString("LAST_PLAYED_STATION" , station.getStationDescription().getSmId());
            if(station.getStationDescription().getIconURL() != null)
            {
                tsp.putString("LAST_PLAYED_STATION_IMAGE" , station.getStationDescription().getIconURL());
            }
        }
    }

    /** ---------------------------------------------------------------
     * -------------------------- Player Class Methods ---------------
     */
    @Override
    public void setNetworkConnectivity(boolean hasActiveNetwork)
    {
        ALog.v("NewStationPlayerImpl","Player got network state change event:"+hasActiveNetwork);
        ALog.v("NewStationPlayerImpl","hasActiveNetwork=" + this.hasActiveNetwork + ("attemptedToPlayUnderNoNetwork="+attemptedToPlayUnderNoNetwork));
        //Play Attempted but no active network may be cold start, on network restored initiate play
        if (!this.hasActiveNetwork && hasActiveNetwork)
        {
            if(attemptedToPlayUnderNoNetwork)
            {
                attemptedToPlayUnderNoNetwork = false;
                ALog.v("NewStationPlayerImpl","RequestPlayerPlayAction from setNetworkConnectivity");
                requestPlayerPlayAction(null);
                return;
            }
        }
        //Play attempted but no active network. track if play was requested before a threshold value
        else if (!hasActiveNetwork)
        {
            if(System.currentTimeMillis() - 0L < 4000L)
            {
                attemptedToPlayUnderNoNetwork = true;
            }
        }

        this.hasActiveNetwork = hasActiveNetwork;
        ALog.v("NewStationPlayerImpl","hasActiveNetwork=" + this.hasActiveNetwork );
        // Network state is forwarded to the caching player only while usingCachingPlayer is true.
        if(usingCachingPlayer)
            cachingPlayer.setNetworkConnectivity(this.hasActiveNetwork);
    }

    @Override
    public void setContentPlaybackDelay(int delay)
    {
        playbackDelay = delay;
    }

    public boolean getIsPlayLocalfile()
    {
            return cachingPlayer.getIsLocalFile();
    }

    public boolean getIsFileCached()
    {
        return cachingPlayer.isFileCached();
    }

    public boolean getSeekStatus()
    {
        return isSeekSuccess;
    }

    public void setSeekStatus(boolean seekStatus)
    {
        isSeekSuccess = seekStatus;
    }

    public boolean hasError()
    {
        return hasError;
    }

    public void setHasError(boolean hasError)
    {
        this.hasError = hasError;
    }

    public void setLatestSelectedStationId(String id)
    {
        mLatestStationId = id;
    }

    @Override
    public void requestSessionRenew()
    {
        ALog.i("NewStationPlayerImpl", "requestSessionRenew called ssoModeActive - " + ssoModeActive);
        // to check sso mode or not
        SharedPreferences settings = mContext.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
        boolean ssoModeActive2 = settings.getBoolean("isGuestModeEnabled", false);
        ALog.e("NewStationPlayerImpl", "original ssoModeActive=" + ssoModeActive2);
        // The renew request is sent only outside SSO mode, based on the ssoModeActive field. In
        // SSO mode this method sends nothing.
        if (!ssoModeActive)
        {
            ALog.i("NewStationPlayerImpl", "Normal Session Renew");
            JSONArray stationsJsonArray = null;

            // When the service is not running, the station list for the renew is read from the
            // database. When it is running, an empty array is sent.
            if (!isAhaAppServiceRunning())
            {
                ALog.i("NewStationPlayerImpl", "HU not connected, getting station info from db");
                stationsJsonArray = getAllStationFromDB();
            }
            else
            {
                ALog.i("NewStationPlayerImpl", "HU connected, requesting all station info from server");
                stationsJsonArray = new JSONArray();
            }
            SessionImpl.getInstance().requestSessionRenew(stationsJsonArray);
        }

    }

    public void setSsoModeActive(boolean value)
    {
        ssoModeActive = value;
        Log.d("NewStationPlayerImpl", "NewStationImpl ssoModeActive - " + ssoModeActive);
    }

    @Override
    public void storeContentInfoInDB()
    {
        ALog.i("NewStationPlayerImpl", "storeContentInfo called");
        // return early under the following conditions
        final StationImpl station = CurrentStation.Instance.getStation();
        // Discovery and MyAHA stations are never bookmarked.
        if (station != null)
        {
            if (station.isDiscoveryStation())
                return;

            if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null && station.getStationManagerId() != null
                        && (station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId())))
            {
                ALog.i("NewStationPlayerImpl", "storeContentInfoInDB:: This is MyAHA station... Do not bookmark it");
                return;
            }
        }
        ContentImpl content = CurrentContent.Instance.getContent();
        // Nothing is stored when there is no content or station, or when playback is stopped.
        if (content == null || station == null || getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED)
            return;
            String usrStationId = station.getStationId();
            // bookmark content
            // get contentId
            String contentId = content.getContentId();

            final TimeRange currentAvailableTime = getAvailableTime();
            // get elapsedTime
            long elapsedTime = (long) currentAvailableTime.getCurrentTime();

            // get elapsedBytes
            long elapsedBytes = currentAvailableTime.getCurrentBytes();

            // The "NEW" marker is removed from the station id before it is stored, so both tables
            // are keyed by the same id.
            usrStationId = Util.replace(usrStationId,"NEW","");
            final StationModel stationModel = new StationModel();
            stationModel.setUsrStationId(usrStationId);
            stationModel.setLastPlayedContent(contentId);
            stationModel.setLastPlayedContentElapsedTime(elapsedTime);
            stationModel.setLastPlayedContentElapsedBytes(elapsedBytes);
            // The same position, as time and bytes, is written to the station row and to the
            // content row.
            StationModelDao.Instance.setLastPlayedContentInfo(stationModel);

            final ContentModel model = new ContentModel();
            model.setUsrStationId(usrStationId);
            model.setContentId(contentId);
            model.setElapsedTime(elapsedTime);
            model.setElapsedBytes(elapsedBytes);
            ContentModelDao.Instance.updateLastPlayedContentInfo(model);
    }
}
