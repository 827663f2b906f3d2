/*
 * Starts backend sessions for the app in four ways: stored username and password, an SSO or guest
 * token, a partner (SDP) token, or a partner token exchange, and then handles what follows a
 * successful session. Public entry points check their inputs and hand off to private builders. The
 * session builders refuse to start while mIsCreatingSession or the service's own flag is set, load
 * server preferences and the target server, and give the service a callback made by
 * newCallbackCreateSession. On success that callback records the login, installs the session and
 * policy, decides whether to auto-resume playback, then sends a beacon and fetches shortcut data.
 * initialize must run first, and getAllStationFromDB turns stored stations into the state array
 * sent with some requests.
 */
package com.tallatix.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.controller.AutoResumeAudioStateController;
import com.tallatix.android.controller.Player;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.IGetShortcutsAppInfo;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ICreateAhaTokenForSDPListener;
import com.tallatix.java.sdk.impl.JSONTranslateReader;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.settings.AppSettings;
import com.tallatix.util.StationUtil;
import com.tallatix.util.TinySharedPreferenceDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the constructor is private, so Instance is the only object, and every
 * field below is shared by all callers and by the callbacks created here.
 */
public final class Api {
    private static final String TAG = "Api";
    /**
     * Compile-time switch for log(); while it is false, log() emits nothing.
     */
    private static final boolean DEBUG = false;
    private Context mApplicationContext;
    private AhaApplication mApplication;
    /**
     * Guard against overlapping session requests. The builders set it true before calling the
     * service. The session callback's finally block clears it, and so do the builders' catch
     * blocks when the request itself throws.
     */
    private boolean mIsCreatingSession;
    private ResponseWaiter ssoResponseWaiter = null;
    /**
     * Set true by this class each time auto-resume starts playback. The session callback then
     * skips a second start, but only when a stored auto-resume station also exists in the
     * database.
     */
    public boolean isAutoResumeSuccess = false;

    /**
     * Created eagerly when the class loads, so Instance is never null, though its context and
     * application stay null until initialize runs.
     */
    public static final Api Instance = new Api();

    /**
     * Handles the shortcuts response requested at the end of a successful session. Each entry of
     * "shortcutsList" is stored in TinySharedPreferenceDB under its own "shortcutAppId" value, and
     * the whole response is stored under "shortcuts_json_obj". For example, a list holding entries
     * with ids a and b yields three stored objects: a, b and the full response.
     */
    IGetShortcutsAppInfo mGetShortcutsAppInfo = new IGetShortcutsAppInfo() {
        @Override
        public void onResponse(JSONObject responseJson, String s) {
            ALog.i(TAG, "Shortcuts response is ::" + responseJson);
            // A null response returns before anything is written, so previously stored shortcut
            // data stays as it was.
            if (responseJson == null)
                return;
            JSONArray shortcutsArray = responseJson.optJSONArray("shortcutsList");
            TinySharedPreferenceDB tinyDB = new TinySharedPreferenceDB(mApplicationContext);
            if (shortcutsArray != null && shortcutsArray.length() > 0) {
                // A malformed entry, or one without "shortcutAppId", throws JSONException inside
                // the loop. That exception is printed and only that entry is skipped, so the other
                // entries are still stored.
                for (int i = 0; i < shortcutsArray.length(); i++) {
                    try {
                        JSONObject jsonObject = shortcutsArray.getJSONObject(i);
                        String shortcutAppId = jsonObject.getString("shortcutAppId");
                        tinyDB.putObject(shortcutAppId, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(responseJson!=null){
                tinyDB.putObject("shortcuts_json_obj",responseJson);
            }
        }

        // Errors from the shortcuts request are ignored, which leaves whatever shortcut data was
        // stored earlier.
        @Override
        public void onErrorResponse(String s) {
        }
    };

    private Api() {}

    /**
     * Writes through Instance rather than this. Because the constructor is private, both are the
     * same object. Must be called before any session method, or verifyState will throw.
     */
    public void initialize(final Context context, final AhaApplication application) {
        Api.Instance.setApplicationContext(context);
        Api.Instance.setApplication(application);
    }

    private void setApplicationContext(final Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    private void setApplication(final AhaApplication application) {
        mApplication = application;
    }

    /**
     * Precondition check used by every private builder. Both the context and the application must
     * have been set by initialize.
     */
    private void verifyState() {
        if (mApplication == null || mApplicationContext == null) {
            throw new IllegalStateException("call Api.initialize() before calling this method");
        }
    }

    /**
     * Runs first on a successful session, before the player and policy steps in the callback. It
     * marks the session created, persists the login flag, saves credentials, publishes the session
     * as the global SessionImpl instance, and then triggers the region lookup, the test route and
     * the download service, in that order.
     */
    private void onCreateSessionSuccess(Session session) {
        ALog.i(TAG, "onCreateSessionSuccess");
        mApplication.onSessionCreated(true);
        final SharedPreferences prefs = mApplicationContext.getSharedPreferences("com.tallatix.android.AhaRadio", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isLoginDone", true);
        // commit writes synchronously, so "isLoginDone" is on disk before credentials are saved
        // and the session is published.
        editor.commit();
        mApplication.saveCredentials();
        SessionImpl.setInstance((SessionImpl) session);
        UserSettings.getAvailableUserRegions();
        mApplication.loadTestRouteIfEnabled();
        DownloadsManager.getInstance().startDownloadManagerService();
    }

    /**
     * Looks up the StationManagerImpl station for a given station. The lookup key comes from
     * passing the station id through Util.replace with "NEW". A null station returns null, which
     * the caller treats as "not cached".
     */
    private StationImpl getStationFromCache(StationImpl station) {
        if (station == null) {
            return null;
        }
        String unmangledStationId = Util.replace(station.getStationId(), "NEW", "");
        StationDescriptionImpl stationDescription = new StationDescriptionImpl(unmangledStationId);
        return StationManagerImpl.Instance.requestStation(stationDescription);
    }

    /**
     * Builds a fresh callback for each request, capturing the caller's listeners. Either listener
     * may be null, and every use below checks for that.
     */
    private AhaService.CallbackCreateSession newCallbackCreateSession(final ICreateSessionResponseListener responseListener,
                                                           final ICreateSessionResponseErrorListener responseErrorListener) {
        // called back to indicate that the session creation result (either success or error).
        // If success, the provided session is used for all subsequent requests
        // against the aha backend (until the end of the session).
        final AhaService.CallbackCreateSession callbackCreateSession = new AhaService.CallbackCreateSession() {
            @Override
            public void onCreateSessionResponse(AhaService ahaService, ResponseStatus responseStatus, Session session, Policy policy) {
                // The try/finally clears mIsCreatingSession on success, on failure and even if a
                // listener or a later step throws, so the next session request is not blocked.
                try {
                    if (responseStatus.isSuccess()) {
                        Api.Instance.onCreateSessionSuccess(session);

                        // Clears both player flags before the session is processed, so a stop or
                        // open-without-playback state left from before does not carry into the new
                        // session.
                        NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
                        NewStationPlayerImpl.getInstance().setIfOpenStationButNotPlayback(false);
                        SessionResponseProcessor.Instance.onCreateSessionResponse((SessionImpl) session);
                        // A null policy skips the update and leaves whatever policy
                        // StationManagerImpl already holds.
                        if (policy != null) {
                            StationManagerImpl.Instance.setPolicyForSession(policy, true, true);
                        }
                        ALog.i(TAG, "After Processing policy file update");
                        // Clears the pending-session flag that the public entry points set before
                        // requesting.
                        mApplication.setPendingSessionInProgress(false);

                        // The caller's listener runs before the auto-resume decision, the beacon,
                        // the session refresh and the shortcut request.
                        if (responseListener != null) {
                            responseListener.onResponse(session);
                        }

                        StationImpl currentPlayingStation = CurrentStation.Instance.getStation();
                        ContentImpl currentPlayingContent = CurrentContent.Instance.getContent();

                        StationImpl cachedSession = getStationFromCache(currentPlayingStation);

                        // Auto-resume is skipped only when a station and content are current and
                        // that station is also found through getStationFromCache. If any of the
                        // three is null, the else branch decides whether to resume.
                        if(currentPlayingStation!=null && currentPlayingContent!=null && cachedSession!=null)
                        {
                            if(currentPlayingStation.getStationDescription()!=null){
                                ALog.i(TAG, "currentPlayingStation="+currentPlayingStation.getStationDescription().getName());
                            }
                            ALog.i(TAG, "currentPlayingContent = " + currentPlayingContent.getTitle());
                            ALog.i(TAG, "Already some other station is already playing...so ignore auto resume");
                        }
                        else{

                            // The station saved for auto-resume in the local database, which may
                            // be null. It is turned into a StationImpl only to read its station
                            // class.
                            final StationModel stationModel = StationModelDao.Instance.getAutoResumePlaybackStation();
                            StationImpl stationImpl = null;
                            if(stationModel!=null) {
                                stationImpl = StationUtil.stationImplFrom(stationModel);
                                if (stationImpl != null) {
                                    ALog.d(TAG, "Session Response - AutoResume Station is " + stationImpl+" isFeatured - "+stationImpl.isFeatured()+" is Lbs : "+StationClass.LBS.equals(stationImpl.getStationClass()));
                                } else {
                                    ALog.d(TAG, "Session Response - AutoResume Station is null");
                                }
                            }

                            // isLbsStation is true only when the stored auto-resume station
                            // converts and has class LBS. In that case neither branch below runs,
                            // so no playback starts from this callback.
                            boolean isLbsStation = false;
                            if(stationImpl != null && StationClass.LBS.equals(stationImpl.getStationClass())) {
                                isLbsStation = true;
                            }

                            // Three outcomes: a stored station plus an earlier auto-resume means
                            // nothing is done; otherwise a non-LBS (or absent) station takes the
                            // resume path; an LBS station means nothing. For example, stationModel
                            // null and isAutoResumeSuccess true still takes the resume path,
                            // because isLbsStation is false.
                            if(stationModel!=null && isAutoResumeSuccess) {
                                ALog.i(TAG, "Got Last Played station from Database, Player not Started from Session Response");
                            }
                            else if( isLbsStation==false ) {
                                ALog.i(TAG, "Player started from Session response as station not available in DataBase");
                                // resumeStatus becomes true when the last played content is found
                                // in the session's update list or when anything in the search
                                // throws. stationImplSession and playedContentID are kept for the
                                // fallback decision if no match is found.
                                boolean resumeStatus = false;
                                boolean stationMatchingFound = false;
                                String playedContentID=null;
                                StationImpl stationImplSession = null;
                                try {
                                    final SessionImpl sessionImplDetails = (SessionImpl) session;
                                    ALog.i(TAG, "sessionImplDetails.getLastPlayedStation()=" + sessionImplDetails.getLastPlayedStation());
                                    List<StationModelImpl> stationModelList = sessionImplDetails.getStations();
                                    // Scans the session's stations for the one whose usrStationId
                                    // equals the session's last played station. The loop stops
                                    // after the first match, whether or not its content was found.
                                    for (int stationListIncrementer = 0; stationListIncrementer < stationModelList.size(); stationListIncrementer++) {
                                        try {
                                            final StationModelImpl stationModelSession = stationModelList.get(stationListIncrementer);
                                            if (stationModelSession.getUsrStationId().equals(sessionImplDetails.getLastPlayedStation())) {
                                                ALog.i(TAG, "station found " + stationModelSession.getUsrStationId());
                                                stationMatchingFound = true;
                                                // The matched id goes through
                                                // KlugeUtil.mangleStationId before the
                                                // StationManagerImpl lookup, so the station is
                                                // requested under that converted id rather than the
                                                // raw usrStationId.
                                                String mangledStationId = KlugeUtil.mangleStationId(stationModelSession.getUsrStationId());
                                                StationDescriptionImpl stationDescription = new StationDescriptionImpl(mangledStationId);
                                                stationImplSession = StationManagerImpl.Instance.requestStation(stationDescription);
                                                final ContentUpdateModelImpl contentUpdateModel = stationModelSession.getContentUpdate();
                                                playedContentID = stationModelSession.getLastPlayedContent();
                                                ALog.i(TAG, "sessionImplDetails.getLastPlayedContent()=" + playedContentID);
                                                // A station with no content update leaves
                                                // resumeStatus false. Otherwise resumeStatus becomes
                                                // true only if some content id in the update list
                                                // equals playedContentID.
                                                if (contentUpdateModel != null) {
                                                    List<ContentModelImpl> contentModelList = (List<ContentModelImpl>) contentUpdateModel.getContentUpdateList();
                                                    for (int i = 0; i < contentModelList.size(); i++) {
                                                        if (contentModelList.get(i).getContentId().equals(playedContentID)) {
                                                            resumeStatus = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            // Any exception for one station, such as a null
                                            // usrStationId, counts as permission to resume and
                                            // ends the scan at once.
                                            resumeStatus = true;
                                            break;
                                        }
                                        if (stationMatchingFound)
                                            break;
                                    }
                                } catch (Exception e) {
                                    // Failures outside the per-station try, for example a null
                                    // station list, also lead to an immediate resume.
                                    resumeStatus = true;
                                }

                                // Playback starts at once when the content was found or the search
                                // failed. isAutoResumeSuccess is set so a later session with a
                                // stored station will not start it again.
                                if (resumeStatus) {
                                    Player.initialize();
                                    AutoResumeAudioStateController.maybeStartAudioPlayback(true);
                                    isAutoResumeSuccess = true;
                                } else {
                                    // Only reached when the search ran cleanly without a content
                                    // match. isContentAvailableInDB is false when no last played
                                    // content id was found or the database has no row for it.
                                    boolean isContentAvailableInDB = (playedContentID != null) && (ContentModelDao.Instance.getByContentId(playedContentID) != null);
                                    // If the session station can load more content and the last
                                    // played item is not stored locally, more content is requested
                                    // first and playback starts in its callback, whatever the
                                    // response status. In every other case, including no matching
                                    // station, playback starts immediately.
                                    if(stationImplSession!=null && stationImplSession.isMoreNextContentAvailable() && !isContentAvailableInDB) {
                                        stationImplSession.requestMoreNextContent(new Station.CallbackMoreContent() {
                                            @Override
                                            public void onMoreContentResponse(Station station, ResponseStatus responseStatus) {
                                                Player.initialize();
                                                AutoResumeAudioStateController.maybeStartAudioPlayback(true);
                                                isAutoResumeSuccess = true;
                                            }
                                        });
                                    }
                                    else{
                                        Player.initialize();
                                        AutoResumeAudioStateController.maybeStartAudioPlayback(true);
                                        isAutoResumeSuccess = true;
                                    }
                                }
                            }
                        }
                        // Sent on every successful session, whether auto-resume ran, was skipped
                        // or is still waiting on the more-content request.
                        BeaconManager.getInstance().sendBeaconImmediately(10);
                        // The refresh flag is cleared before the update is requested, so one saved
                        // request yields one update. The update's response is ignored, and nothing
                        // is requested when no global session instance exists.
                        if (UserSettings.isSessionRefreshRequired()) {
                            UserSettings.saveSessionRefresh(false);
                            if (SessionImpl.getInstance() != null) {
                                SessionImpl.getInstance().requestSessionUpdate(new Session.CallbackSessionUpdate() {
                                                                                   @Override
                                                                                   public void onSessionUpdateResponse(Session session, ResponseStatus responseStatus) {
                                                                                   }
                                                                               }
                                );
                            }
                        }

                        // Runs last on success. Its result is handled asynchronously by
                        // mGetShortcutsAppInfo, which stores the shortcut data.
                        StationManagerImpl.Instance.getShortcutsAppInfo(null, mGetShortcutsAppInfo);
                    } else {
                        // On failure only the error listener runs. The login flag, the player and
                        // the pending-session flag are left untouched here.
                        if (responseErrorListener != null) {
                            responseErrorListener.onErrorResponse(responseStatus);
                        }
                    }
                } finally {
                    mIsCreatingSession = false;
                }


            }
        };

        return callbackCreateSession;
    }

    /**
     * Username and password builder. When a creation is already running it reports
     * ERR_SESSION_OBJECT_IN_USE to the error listener, if one exists, and returns null without
     * contacting the server.
     */
    private ResponseWaiter createSessionAsync(final String userName, final String password,
                                              final ICreateSessionResponseListener responseListener,
                                              final ICreateSessionResponseErrorListener responseErrorListener) {
        verifyState();

        // Checks both this class's flag and the service's own flag, so a session started elsewhere
        // through the service singleton also blocks this one.
        if (mIsCreatingSession || AhaServiceSingleton.getInstance().isCreatingSession()) {
            if (responseErrorListener != null) {
                final List errorList = new ArrayList<>();
                final ErrorImpl error = new ErrorImpl(ErrorCode.ERR_SESSION_OBJECT_IN_USE.getErrorCode(), "Session creation in progress");
                errorList.add(error);
                final ResponseStatus responseStatus = new ResponseStatusImpl(errorList);
                responseErrorListener.onErrorResponse(responseStatus);
            }
            return null;
        }

        ResponseWaiter waiter = null;
        try {
            // Set before any work so that a second caller arriving during this setup is rejected.
            // If anything below throws, the flag is reset and the error is rethrown as an
            // unchecked RuntimeException.
            mIsCreatingSession = true;

            // Server preferences are loaded before the target server is mapped and set. Every
            // builder in this class uses the same order.
            mApplication.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

            mApplication.loadTestRouteIfEnabled();

            String version = AhaApplication.getVersionName();
            if (version == null) {
                version = "0.0.0.0";
            }
            // Clears the saved debug IP address before every session request.
            UserSettings.saveDebugIPAddress(null);

            // The request carries the locally stored station states from getAllStationFromDB. That
            // array is null if building it hit a JSON error.
            waiter = AhaServiceSingleton.getInstance().requestCreateSession(userName, password, UserSettings.getOverriddenLocale(), true, version, ApiUtil
                    .getDeviceInformation(), "YOUR_APP_ID", getAllStationFromDB(), newCallbackCreateSession(responseListener, responseErrorListener));
        } catch (Throwable th) {
            mIsCreatingSession = false;
            throw new RuntimeException(th);
        }

        return waiter;
    }

    /**
     * Requests a token for partner credentials. Unlike the session builders it neither checks nor
     * sets mIsCreatingSession, and its result goes straight to the caller's listener rather than
     * through newCallbackCreateSession.
     */
    private ResponseWaiter createAhaTokenForSDP(final String sdpId, String sdpSecret, final ICreateAhaTokenForSDPListener responseListener) {
        ALog.i(TAG, "createAhaTokenForSDP");
        verifyState();
        ResponseWaiter waiter = null;
        try {

            mApplication.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));
            // The first argument is a fixed string literal, and it is the same literal used in
            // createSessionAsyncWithSDPToken.
            waiter = AhaServiceSingleton.getInstance().requestCreateAhaTokenForSDP("sdp-partner-01", sdpId, sdpSecret, responseListener);
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }

        return waiter;
    }

    /**
     * Partner-token session builder. When a creation is already running it returns null without
     * notifying the error listener, unlike the username and SSO builders.
     */
    private ResponseWaiter createSessionAsyncWithSDPToken(final String SDPToken,
                                                          final ICreateSessionResponseListener responseListener,
                                                          final ICreateSessionResponseErrorListener responseErrorListener) {
        ALog.i(TAG, "createSessionAsyncWithSDPToken");
        verifyState();

        if (mIsCreatingSession || AhaServiceSingleton.getInstance().isCreatingSession()) {
            return null;
        }

        ResponseWaiter waiter = null;
        try {
            mIsCreatingSession = true;

            mApplication.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util
                    .getMappedTargetServer(AhaApplication.getTargetServerId()));

            mApplication.loadTestRouteIfEnabled();

            String version = AhaApplication.getVersionName();
            if (version == null) {
                version = "0.0.0.0";
            }
            UserSettings.saveDebugIPAddress(null);
            // This request carries no stored station states and no location, unlike the username,
            // guest and SSO requests.
            waiter = AhaServiceSingleton
                    .getInstance()
                    .requestCreateSessionByToken(
                            "sdp-partner-01",
                            SDPToken,
                            UserSettings.getOverriddenLocale(),
                            true,
                            version,
                            ApiUtil.getDeviceInformation(),
                            "YOUR_APP_ID",
                            newCallbackCreateSession(responseListener,
                                    responseErrorListener));
        } catch (Throwable th) {
            mIsCreatingSession = false;
            throw new RuntimeException(th);
        }

        return waiter;
    }

    /**
     * Reads the platform ANDROID_ID through the application's content resolver. The guest token
     * type uses it as its token.
     */
    private String getUniqueDeviceId() {
        return Settings.Secure.getString(mApplication.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Picks the token from the saved token type, compared case-insensitively. "guest" uses the
     * device id, and the other two recognized types read stored SSO tokens from UserSettings. A
     * null or unrecognized type, or an empty token, logs an error and returns null. Otherwise the
     * request goes through createSessionSSOTokenAsync.
     */
    public ResponseWaiter guestUserCreateSessionAsync(
            final ICreateSessionResponseListener responseListener,
            final ICreateSessionResponseErrorListener responseErrorListener){
        String token = null;
        ResponseWaiter waiter = null;
        String tokenType = UserSettings.getTokenType();
        if(tokenType != null){
            if(tokenType.equalsIgnoreCase("guest")){
                token = getUniqueDeviceId();
            }else if(tokenType.equalsIgnoreCase("facebook")){
                token = UserSettings.getFacebookSSOToken();
            }else if(tokenType.equalsIgnoreCase("googleplus")){
                token = UserSettings.getGooglePlusSSOToken();
            }
        }
        if(!TextUtil.isEmpty(token)){
            mApplication.setPendingSessionInProgress(true);
            waiter = createSessionSSOTokenAsync(tokenType,token,responseListener,responseErrorListener);
        }else{
            ALog.e(TAG, "guestUserCreateSessionAsync cannot create guest user session with tokentype = "+tokenType);
        }
        return waiter;
    }

    /**
     * Guest session builder that sends the token type plus stored station states and the device's
     * last known location. Like the other guarded builders, it returns null when a creation is
     * already running.
     */
    private ResponseWaiter guestUserCreateSessionAsync(final String tokenType,
                                                       final ICreateSessionResponseListener responseListener,
                                                       final ICreateSessionResponseErrorListener responseErrorListener) {
        verifyState();

        if (mIsCreatingSession || AhaServiceSingleton.getInstance().isCreatingSession()) {
            return null;
        }

        ResponseWaiter waiter = null;
        try {
            mIsCreatingSession = true;

            mApplication.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

            mApplication.loadTestRouteIfEnabled();

            String version = AhaApplication.getVersionName();
            if (version == null) {
                version = "0.0.0.0";
            }
            UserSettings.saveDebugIPAddress(null);
            Locale locale = UserSettings.getOverriddenLocale();
            PlatformGeoLocation platformGeoLocation = null;
            LocationManager locationManager;
            locationManager = (LocationManager) AhaApplication.getAppContext().getSystemService(AhaApplication.getAppContext().LOCATION_SERVICE);
            // Takes the first non-null last known location from GPS, then the network provider,
            // then the passive provider.
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (gpsLocation == null) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (gpsLocation == null) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            // Location fields are copied only when a provider returned one. Otherwise a null
            // location is sent with the request.
            if(gpsLocation != null){
                platformGeoLocation = new PlatformGeoLocation();
                platformGeoLocation.setLatitude(gpsLocation.getLatitude());
                platformGeoLocation.setLongitude(gpsLocation.getLongitude());
                platformGeoLocation.setSpeed(gpsLocation.getSpeed());
                platformGeoLocation.setAccuracy(gpsLocation.getAccuracy());
                platformGeoLocation.setAltitude(gpsLocation.getAltitude());
                platformGeoLocation.setTime(gpsLocation.getTime());
            }
            final JSONArray stationStateArray = getAllStationFromDB();
            waiter = AhaServiceSingleton.getInstance().requestGuestUserCreateSession(tokenType, locale, true, version, ApiUtil.getDeviceInformation(), "YOUR_APP_ID", stationStateArray, platformGeoLocation, newCallbackCreateSession(responseListener, responseErrorListener));
        } catch (Throwable th) {
            mIsCreatingSession = false;
            throw new RuntimeException(th);
        }

        return waiter;
    }

    /**
     * Both tokenType and token must be non-empty. Otherwise it logs the type and whether the token
     * was empty, returns null, and does not touch the pending-session flag.
     */
    public ResponseWaiter createSessionSSOTokenAsync(
            String tokenType,
            String token,
            final ICreateSessionResponseListener responseListener,
            final ICreateSessionResponseErrorListener responseErrorListener){

        ResponseWaiter waiter = null;

        if(!TextUtil.isEmpty(tokenType) && !TextUtil.isEmpty(token)){
            mApplication.setPendingSessionInProgress(true);
            waiter = ssoTokenCreateSessionAsync(tokenType , token , responseListener , responseErrorListener);
        }else{
            ALog.e(TAG, "createSessionSSOTokenAsync cannot create session with tokenType = "+tokenType+" and token empty = "+TextUtil.isEmpty(token));
        }
        return waiter;

    }

    /**
     * SSO-token builder. It differs from the guest builder in that location is read only when
     * AppSettings reports the permission granted, and no stored station states are sent.
     */
    private ResponseWaiter ssoTokenCreateSessionAsync(final String tokenType,
                                                      final String token,
                                                      final ICreateSessionResponseListener responseListener,
                                                      final ICreateSessionResponseErrorListener responseErrorListener) {
        verifyState();

        if (mIsCreatingSession || AhaServiceSingleton.getInstance().isCreatingSession()) {
            if (responseErrorListener != null) {
                final List errorList = new ArrayList<>();
                final ErrorImpl error = new ErrorImpl(ErrorCode.ERR_SESSION_OBJECT_IN_USE.getErrorCode(), "Session creation in progress");
                errorList.add(error);
                final ResponseStatus responseStatus = new ResponseStatusImpl(errorList);
                responseErrorListener.onErrorResponse(responseStatus);
            }
            return null;
        }

        ResponseWaiter waiter = null;
        try {
            mIsCreatingSession = true;

            mApplication.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));

            mApplication.loadTestRouteIfEnabled();

            String version = AhaApplication.getVersionName();
            if (version == null) {
                version = "0.0.0.0";
            }
            UserSettings.saveDebugIPAddress(null);
            Locale locale = UserSettings.getOverriddenLocale();
            PlatformGeoLocation platformGeoLocation = null;
            Location gpsLocation;
            // Without the permission no provider is queried, and platformGeoLocation stays null.
            if(AppSettings.isLocationPermissionGrant()) {
                LocationManager locationManager;
                locationManager = (LocationManager) AhaApplication.getAppContext().getSystemService(AhaApplication.getAppContext().LOCATION_SERVICE);
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (gpsLocation == null) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (gpsLocation == null) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                if (gpsLocation != null) {
                    platformGeoLocation = new PlatformGeoLocation();
                    platformGeoLocation.setLatitude(gpsLocation.getLatitude());
                    platformGeoLocation.setLongitude(gpsLocation.getLongitude());
                    platformGeoLocation.setSpeed(gpsLocation.getSpeed());
                    platformGeoLocation.setAccuracy(gpsLocation.getAccuracy());
                    platformGeoLocation.setAltitude(gpsLocation.getAltitude());
                    platformGeoLocation.setTime(gpsLocation.getTime());
                }
            }
            waiter = AhaServiceSingleton.getInstance()
                    .requestCreateSessionUsingSsoToken(
                    tokenType,
                    token,
                    locale,
                    true,
                    version,
                    ApiUtil.getDeviceInformation(),
                    "YOUR_APP_ID",
                    platformGeoLocation,
                    newCallbackCreateSession(responseListener, responseErrorListener));
        } catch (Throwable th) {
            // A Throwable here clears the guard flag and the method then returns a null waiter.
            // Nothing is rethrown and no listener is called.
            mIsCreatingSession = false;
        }

        return waiter;
    }

    /**
     * Uses the credentials held by the application. If either is empty it logs and returns null
     * without marking a session pending. The log shows the username but only whether the password
     * was empty.
     */
    public ResponseWaiter createSessionAsync(final ICreateSessionResponseListener responseListener,
                                             final ICreateSessionResponseErrorListener responseErrorListener) {
        final String userName = mApplication.getUserName();
        final String password = mApplication.getPassword();
        ResponseWaiter waiter;
        if(!TextUtil.isEmpty(userName) && !TextUtil.isEmpty(password)){
            mApplication.setPendingSessionInProgress(true);
            waiter = createSessionAsync(userName, password, responseListener, responseErrorListener);
        }else{
            ALog.e(TAG, "createSessionAsync cannot create session with userName = "+userName+" and password empty = "+TextUtil.isEmpty(password));
            waiter = null;
        }
        return waiter;
    }

    /**
     * Thin public wrapper for the partner-token builder. It does not mark a pending session.
     */
    public ResponseWaiter createSessionAsyncWithSDPTokenAsync(final String SDPToken,
                                                              final ICreateSessionResponseListener responseListener,
                                                              final ICreateSessionResponseErrorListener responseErrorListener) {
        ALog.i(TAG, "createSessionAsyncWithSDPToken");
        return createSessionAsyncWithSDPToken(SDPToken, responseListener, responseErrorListener);
    }

    /**
     * Public wrapper for the token exchange. Any failure inside surfaces as a RuntimeException.
     */
    public ResponseWaiter createAhaTokenAsyncForSDP(String sdpId, String sdpSecretToken, final ICreateAhaTokenForSDPListener responseListener) {
        ALog.i(TAG, "createAhaTokenAsyncForSDP");
        return createAhaTokenForSDP(sdpId, sdpSecretToken, responseListener);
    }

    /**
     * Fire-and-forget login with no listeners. The waiter is discarded, so the result is seen only
     * through the side effects of the session callback.
     */
    public void createSessionAsync() {
        createSessionAsync(null, null);
    }

    /**
     * Resolves to the public two-argument guest method, so it follows the token-type selection
     * above with no listeners.
     */
    public void GuestUserCreateSessionAsync(){
        guestUserCreateSessionAsync(null, null);
    }

    /**
     * Blocks the calling thread on waitForResponse until the login request completes. When no
     * request was started, for example because credentials are missing or a creation is running,
     * it returns at once.
     */
    public void createSession(final ICreateSessionResponseListener responseListener,
                              final ICreateSessionResponseErrorListener responseErrorListener) {
        final ResponseWaiter waiter = createSessionAsync(responseListener, responseErrorListener);
        if (waiter != null) {
            waiter.waitForResponse();
        }
    }

    /**
     * Blocking form of the guest entry point. It returns at once when no token was available or a
     * creation was already running.
     */
    public void createBpGuestSession(final ICreateSessionResponseListener responseListener,
                                     final ICreateSessionResponseErrorListener responseErrorListener){
        final ResponseWaiter waiter = guestUserCreateSessionAsync(responseListener,responseErrorListener);
        if(waiter != null) waiter.waitForResponse();
    }

    /**
     * Builds one JSON state object per stored station for session requests. Along the way it
     * registers saved bookmark offsets and starts the thread that rebuilds stations and content in
     * memory. Any JSONException makes the whole result null.
     */
    public JSONArray getAllStationFromDB() {
        ALog.i(TAG, "getAllStationFromDB called");
        JSONArray mStationsStateArray = new JSONArray();
        try{
            final List<StationModel> stationModelList = StationModelDao.Instance.getAll();
            final List<ContentModel> contentModelList = ContentModelDao.Instance.getAll();
            // The rebuild thread starts before the loop and runs alongside it, so its station
            // registration may finish after this method returns and after the request is sent.
            new StationDescriptionRunnable(stationModelList,contentModelList).start();
            ALog.i(TAG, "Size of the StationList before sending session request::"+stationModelList.size());
            for (StationModel stationModel : stationModelList) {
                JSONObject stationStateObj = new JSONObject();
                // With Android's JSONObject, putting a null value removes the key. So a null id or
                // version is left out of the object rather than sent as JSON null.
                if (stationModel.getUsrStationId() != null) {
                    stationStateObj.put("usrStationId", stationModel.getUsrStationId());
                } else {
                    stationStateObj.put("usrStationId", (Object) null);
                }
                if (stationModel.getStationStateVer() != null) {
                    stationStateObj.put("stateVer", stationModel.getStationStateVer());
                } else {
                    stationStateObj.put("stateVer", (Object) null);
                }
                if (stationModel.getContentVersion() != null) {
                    stationStateObj.put("contentVer", stationModel.getContentVersion());
                } else {
                    stationStateObj.put("contentVer", (Object) null);
                }
                
                if (stationModel.getDescriptionVer() != null) {
                    stationStateObj.put("descriptionVer", stationModel.getDescriptionVer());
                }else{
                    stationStateObj.put("descriptionVer", (Object)null);
                }
                if(stationModel.getLastPlayedContent()!=null){
                    stationStateObj.put("lastPlayedContent",stationModel.getLastPlayedContent());
                }else{
                    // A missing last played content becomes an empty string, so the key is always
                    // present and getString below cannot fail for it.
                    stationStateObj.put("lastPlayedContent", (Object) "");
                }
                if(stationModel.getLastPlayedContentDate()!=null){
                    stationStateObj.put("lastPlayedContentDate",stationModel.getLastPlayedContentDate());
                }else{
                    stationStateObj.put("lastPlayedContentDate", 0);
                }
                // Both branches store the same value in effect: 0 stays 0 and, say, 5120 stays
                // 5120. The key is always present, so getLong below succeeds.
                if(stationModel.getLastPlayedContentElapsedBytes()!=0){
                    stationStateObj.put("lastPlayedContentElapsedBytes",stationModel.getLastPlayedContentElapsedBytes());
                }else{
                    stationStateObj.put("lastPlayedContentElapsedBytes", 0);
                }
                if(stationModel.getLastPlayedContentElapsedTime()!=0){
                    stationStateObj.put("lastPlayedContentElapsedTime",stationModel.getLastPlayedContentElapsedTime());
                }else{
                    stationStateObj.put("lastPlayedContentElapsedTime", 0);
                }
                // Only a non-empty last played content id leads to a bookmark offset being set.
                String lastPlayedContentID = stationStateObj.getString("lastPlayedContent");
                if(lastPlayedContentID!=null && !lastPlayedContentID.isEmpty()){
                    // Bookmarks are keyed by "NEW" plus the usrStationId, for example "NEW42" for
                    // id 42, which matches the ids given to stations in
                    // StationDescriptionRunnable. If usrStationId was left out because it was
                    // null, getString throws and the whole method returns null.
                    String mangledStationId = "NEW" + stationStateObj.getString("usrStationId");
                    long lastPlayedContentBytes = stationStateObj.getLong("lastPlayedContentElapsedBytes");
                    long lastPlayedContentTime = stationStateObj.getLong("lastPlayedContentElapsedTime");
                    BookmarkingManager.Instance.setLastPlayedContentOffset(mangledStationId,lastPlayedContentID,lastPlayedContentBytes,lastPlayedContentTime);
                }
                mStationsStateArray.put(stationStateObj);
            }
        }catch(JSONException jsonException){
            jsonException.printStackTrace();
            // Callers receive null, and the username builder passes that null on in its request.
            mStationsStateArray = null;
        }
        return mStationsStateArray;
    }
    /**
     * Worker thread that rebuilds each stored station's description and state as JSON, registers
     * the station with StationManagerImpl under "NEW" plus its usrStationId, and attaches its
     * stored content. It is an inner class, so it holds a reference to the Api instance.
     */
    class StationDescriptionRunnable extends Thread{
        /**
         * Reassigned for every station at the start of each pass, so no fields carry over from the
         * previous station.
         */
        JSONObject stationObject =new JSONObject();
        final List<StationModel> stationModelList;
        final List<ContentModel> contentModelList;
        StationDescriptionRunnable(final List<StationModel> stationModelList,final List<ContentModel> contentModelList){
            this.stationModelList = stationModelList;
            this.contentModelList = contentModelList;
        }
        public void run(){
            try
            {
                ALog.i(TAG, "Size of the StationList::"+stationModelList.size());
                for (final StationModel stationModel : stationModelList) {
                    stationObject = new JSONObject();
                    stationObject.put("usrStationId", stationModel.getUsrStationId());
                    JSONObject stationStateObj = new JSONObject();
                    // Null values such as a missing stateVer are dropped from the JSON rather than
                    // stored.
                    stationStateObj.put("stateVer", stationModel.getStationStateVer());
                    if (stationModel.getStationStateExtAppStatus() != null) {
                        stationStateObj.put("extAppStatus", stationModel.getStationStateExtAppStatus());
                    }
                    stationStateObj.put("status", stationModel.getStationStateStatus());
                    stationObject.put("stationState", stationStateObj);
                    if (stationModel.getLastPlayedContent() != null) {
                        stationObject.put("lastPlayedContent", stationModel.getLastPlayedContent());
                    }
                    if (stationModel.getLastPlayedContentDate() != null) {
                        stationObject.put("lastPlayedContentDate", stationModel.getLastPlayedContentDate());
                    }
                    JSONObject description = new JSONObject();
                    description.put("descriptionVer", stationModel.getDescriptionVer());
                    description.put("smId", stationModel.getSmId());
                    description.put("name", stationModel.getName());
                    description.put("longName", stationModel.getLongName());
                    description.put("iconURL", stationModel.getIconURL());
                    description.put("about", stationModel.getAbout());
                    description.put("stationClass", stationModel.getStationClass());
                    description.put("prefetchMax", stationModel.getPrefetchMax());
                    description.put("cachePolicy", stationModel.getCachePolicy());
                    if (stationModel.getContentProviderLogoUrl() != "") {
                        description.put("contentProviderLogoURL", stationModel.getContentProviderLogoUrl());
                    }
                    if (stationModel.getContentProviderName() != "") {
                        description.put("contentProviderName", stationModel.getContentProviderName());
                    }
                    if (stationModel.getPhoneticNames() != "") {
                        description.put("phoneticNames", stationModel.getPhoneticNames());
                    }
                    String viewModesJsonString = stationModel.getViewModesAsJson();
                    if (viewModesJsonString != null && !viewModesJsonString.isEmpty()) {
                        // The view modes, custom params and action definitions are stored as JSON
                        // text and parsed back here. A malformed value throws JSONException, which
                        // ends processing of every remaining station.
                        JSONArray viewModesJsonArray = new JSONArray(viewModesJsonString);
                        description.put("viewModes", viewModesJsonArray);
                    }
                    String customParamJSONString = stationModel.getCustomParamsAsJson();
                    if (customParamJSONString != null && !customParamJSONString.isEmpty()) {
                        JSONObject customParamsJsonObject = new JSONObject(customParamJSONString);
                        description.put("customParams", customParamsJsonObject);
                    }
                    String actionDefs = stationModel.getActionDefsAsJson();
                    if (actionDefs != null && !actionDefs.isEmpty()) {
                        JSONArray actionDefsJsonArray = new JSONArray(actionDefs);
                        description.put("actionDefs", actionDefsJsonArray);
                    }
                    description.put("featured", stationModel.isFeatured());
                    description.put("explicit", stationModel.isExplicit());
                    if (stationModel.getConfigAppUrl() != "") {
                        description.put("configAppURL", stationModel.getConfigAppUrl());
                    }
                    if (stationModel.getLikeImageUrl() != "") {
                        description.put("likeImageURL", stationModel.getLikeImageUrl());
                    }
                    if (stationModel.getDislikeImageUrl() != "") {
                        description.put("dislikeImageURL", stationModel.getDislikeImageUrl());
                    }
                    if (stationModel.getLikeSelectedUrl() != "") {
                        description.put("likeSelectedURL", stationModel.getLikeSelectedUrl());
                    }
                    if (stationModel.getDislikeSelectedUrl() != "") {
                        description.put("dislikeSelectedURL", stationModel.getDislikeSelectedUrl());
                    }
                    stationObject.put("description", description);


                    // The description's station id is replaced with the "NEW"-prefixed id before
                    // adding it, so requestStation just below finds the same entry.
                    StationDescriptionImpl mStationDescription = StationDescriptionImpl.fromJSONObject(description);
                    String mangledStationId="NEW"+stationModel.getUsrStationId();
                    mStationDescription.setStationId(mangledStationId);
                    StationManagerImpl.Instance.addStation(mStationDescription);
                    final StationImpl stationImpl = StationManagerImpl.Instance.requestStation(mStationDescription);
                    // The station's state is updated from the full station object, which includes
                    // stationState, last played fields and description, under the same prefixed
                    // id.
                    stationImpl.update(stationObject, mangledStationId);
                    stationImpl.updateUniqueIds();
                    // Stored content is attached only for stations with a non-empty usrStationId.
                    // A null usrStationId gets no stored content.
                    if(stationModel.getUsrStationId() != null && !stationModel.getUsrStationId().isEmpty()) {
                        final List<ContentModel> queryResult = ContentModelDao.Instance.getContentListByUsrStationId(stationModel.getUsrStationId(), false);
                        if (queryResult != null && !queryResult.isEmpty()) {
                            for (final ContentModel contentModel : queryResult) {

                                final ContentImpl content = composeContentImpl(contentModel, stationImpl);
                                stationImpl.addToContentList(content);
                            }
                            JSONTranslateReader.updatedAddedContent(true, stationImpl);
                            queryResult.clear();
                        }
                    }
                }
            }
            catch(JSONException jsonException)
            {
                // Stations processed before the failure stay registered. The ones after it are
                // skipped.
                jsonException.printStackTrace();
            }
        }

        /**
         * Maps one stored content row to a ContentImpl owned by the given station. It copies the
         * row's fields and falls back to station values for the provider name, cache policy, logo,
         * explicit flag and source station manager id.
         */
        private ContentImpl composeContentImpl(final ContentModel contentModel, final StationImpl tempStationImpl) {
            final ContentImpl content = new ContentImpl();
            content.setParentStation(tempStationImpl);
            content.setContentParentStation(tempStationImpl);
            content.setContentId(contentModel.getContentId());
            content.setUniqueThirdPartyId(tempStationImpl.getUniqueThirdPartyId());
            content.setExpirationTime(contentModel.getExpiration());
            content.setContentType(contentModel.getContentType());
            content.setContentURL(contentModel.getContentUrl());
            content.setContentImageURL(contentModel.getImageUrl());
            content.setDescription1(contentModel.getDescription1());
            content.setDescription2(contentModel.getDescription2());
            content.setRelevanceInfo(contentModel.getRelevanceInfo());
            String title = contentModel.getTitle();
            content.setTitle(title);
            // The title is used for both the title and the source.
            content.setSource(title);
            final String contentProviderImageURL = contentModel.getContentProviderImageUrl();
            content.setContentProviderImageURL(contentProviderImageURL);
            content.setContentProviderURL(contentModel.getContentProviderUrl());
            content.setPublishedTime(contentModel.getTime());
            // Only positive offsets and timestamps are applied. Zero or negative values leave
            // ContentImpl's own defaults in place.
            if(contentModel.getElapsedTime()>0){
                content.setContentOffsetSeconds(contentModel.getElapsedTime());
            }
            if(contentModel.getElapsedBytes()>0){
                content.setContentOffsetBytes(contentModel.getElapsedBytes());
            }
            if(contentModel.getElapsedTimestamp()>0){
                content.setContentDate(contentModel.getElapsedTimestamp());
            }
            // Non-positive ratings are stored as -1. For example, 0 becomes -1 and 3.5 stays 3.5.
            double rating = contentModel.getContentRating();
            if (rating > 0) {
                content.setContentRating(contentModel.getContentRating());
            }else{
                content.setContentRating(-1);
            }
            if (contentModel.getContentReviewCount() > 0) {
                content.setContentReviewCount(contentModel.getContentReviewCount().intValue());
            }
            // A missing or empty provider name is replaced by the station description's content
            // provider name.
            if(contentModel.getContentProviderName() != null && !contentModel.getContentProviderName().isEmpty()){
                content.setContentProviderName(contentModel.getContentProviderName());
            }else{
                content.setContentProviderName(tempStationImpl.getStationDescription().getStationContentProviderName());
            }
            // A station's cache policy overrides the content's only when the content maps to
            // CACHE_HINT_DEFAULT_NO_CACHE and the station has a different, non-null policy. For
            // example, a default-no-cache item on a station with another hint takes the station's
            // hint. In every other case the content's own hint is kept.
            CacheHint cacheHint = Util.getCacheHint(contentModel.getCachePolicy());
            boolean sroCache = cacheHint.equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE);
            if ((sroCache
                            && tempStationImpl.getStationDescription() != null
                            && tempStationImpl.getStationDescription().getStationCachePolicy() != null
                            && !tempStationImpl.getStationDescription().getStationCachePolicy().
                            equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE))
                    ) {
                content.setContentCachePolicy(tempStationImpl.getStationDescription().getStationCachePolicy());
            } else {
                content.setContentCachePolicy(cacheHint);
            }
            String contentProviderLogoUrl = contentModel.getContentProviderLogoUrl();
            // A missing or empty logo URL falls back to the external form of the station provider
            // image URL, or stays null if the station has none.
            if (("".equals(contentProviderLogoUrl)) || (contentProviderLogoUrl == null)) {
                if ( (tempStationImpl.getStationProviderImageUrl())!=null) {
                    contentProviderLogoUrl = (tempStationImpl.getStationProviderImageUrl()).toExternalForm();
                }else{
                    contentProviderLogoUrl = null;
                }
            }

            content.setContentProviderLogoURL(contentProviderLogoUrl);

            if(tempStationImpl.getStationDescription()!=null)
            {
                // Explicit is true if either the content is marked explicit or, when a description
                // exists, the station is. Without a description only the content flag counts.
                content.setIsExplicit( (contentModel.isExplicit()) ? contentModel.isExplicit():tempStationImpl.getStationDescription().getExplicit());
            }
            else{
                content.setIsExplicit(contentModel.isExplicit());
            }

            String contentMoreDetailsUrl =  contentModel.getMoreDetailsUrl();
            content.setMoreDetailsURL(contentMoreDetailsUrl);

            String contentStreetAddress = contentModel.getStreetAddress();
            content.setStreetAddress(contentStreetAddress);

            String contentPhone = contentModel.getPhone();
            content.setPhone(contentPhone);
            String smId = contentModel.getSourceSmId();
            // A source station manager id of "empty" or the empty string is replaced by the
            // station's own manager id. A null id is kept as null, and any other value is kept as
            // is.
            if((smId != null) && (smId.isEmpty() || smId.equals("empty"))) {
                content.setSourceStationManagerId(tempStationImpl.getStationManagerId());
            }
            else {
                content.setSourceStationManagerId(smId);
            }

            Double latitude = contentModel.getLatitude();
            Double longitude = contentModel.getLongitude();
            // A location object is always set, even when both coordinates are null.
            LatLongLocationImpl location = new LatLongLocationImpl(latitude, longitude);
            content.setLocation(location);

            String color = contentModel.getColor();
            content.setColor(color);

            content.setCustomProperties(contentModel.getCustomParams());
            //Adding category from Db to content
            content.setMyAhaCategory(contentModel.getMyAhaCategory());
            content.setCityName(contentModel.getCityName());
            content.setMyAhaCategoryId(contentModel.getMyAhaCategoryId());
            
            ContentAction[] actions;
            // Translates the station's action definitions into content actions, keeping their
            // order. For example, definitions RESUME, LIKE and a type not listed here become PLAY
            // and LIKE. Unlisted types are ignored, and repeated definitions give repeated
            // actions.
            ArrayList<ContentAction> arrayList = new ArrayList<ContentAction>();
            List<ActionDefinitionImpl> actionDefsList = tempStationImpl.getActionDefs();
            if(actionDefsList != null && !actionDefsList.isEmpty()){
                for(int i=0;i<actionDefsList.size();i++){
                    ActionDefinitionType def = actionDefsList.get(i).getActionDefinitionType();
                    if(def.equals(ActionDefinitionType.RESUME)){
                        arrayList.add(ContentAction.PLAY);
                    }else if(def.equals(ActionDefinitionType.PAUSE)){
                        arrayList.add(ContentAction.PAUSE);
                    }else if (def.equals(ActionDefinitionType.STOP)){
                        arrayList.add(ContentAction.STOP);
                    }else if (def.equals(ActionDefinitionType.NEXT_TRACK)) {
                        arrayList.add(ContentAction.FORWARD);
                    }else if(def.equals(ActionDefinitionType.PREVIOUS_TRACK)){
                        arrayList.add(ContentAction.REVERSE);
                    }else if(def.equals(ActionDefinitionType.TIME_SHIFT)){
                        arrayList.add(ContentAction.TIMESHIFT);
                    }else if(def.equals(ActionDefinitionType.LIKE)){
                        arrayList.add(ContentAction.LIKE);
                    }else if(def.equals(ActionDefinitionType.DISLIKE)){
                        arrayList.add(ContentAction.DISLIKE);
                    }else if(def.equals(ActionDefinitionType.SHARE)){
                        arrayList.add(ContentAction.SHARE);
                    }else if(def.equals(ActionDefinitionType.BOOKMARK)){
                        arrayList.add(ContentAction.BOOKMARK);
                    }else if(def.equals(ActionDefinitionType.FOLLOW)){
                        arrayList.add(ContentAction.FOLLOW);
                    }else if(def.equals(ActionDefinitionType.PLAY_POSITION)){
                        arrayList.add(ContentAction.PLAYPOSITION);
                    }
                }
            }
            // Copies the list into an array. An empty list gives a zero-length array, so the
            // content's actions are never null.
            if(arrayList.size() == 0){
                actions = new ContentAction[0];
            }
            else{
                actions = new ContentAction[arrayList.size()];
                for(int i=0; i<arrayList.size(); i++)
                    actions[i] = arrayList.get(i);
            }

            content.setAvailableActions(actions);

            return content;
        }

    }

    /**
     * Receives the session after a successful creation. It runs inside the service callback,
     * before auto-resume.
     */
    public static interface ICreateSessionResponseListener {
        public void onResponse(final Session session);
    }

    /**
     * Receives the failure status from the server, or a locally built ERR_SESSION_OBJECT_IN_USE
     * status when a creation is already running.
     */
    public static interface ICreateSessionResponseErrorListener {
        public void onErrorResponse(final ResponseStatus responseStatus);
    }

    /**
     * Debug logging helper that writes only when DEBUG is true.
     */
    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }
}
