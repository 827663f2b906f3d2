/*
 * Handles binary requests from the connected head unit. execute reads a two-byte section code at
 * offset 10 and dispatches to handlers for settings, download listing, like and dislike, discovery
 * browsing and search, station opening, favorites and transport control. Requests that carry JSON
 * hold a two-byte length at offset 12 and the JSON text from offset 14. Replies are JSON strings
 * given a two-byte length prefix by getResponseData, wrapped with the request id by
 * Utility.packageResponse, and sent through writeToHTMfromThread, which uses its own thread for
 * each packet. Network handlers go through requestServerForResponse, which renews the session and
 * retries once when the server status is not OK, while shared state lives in static BPService
 * fields and in singletons such as CurrentContent, CurrentStation and NewStationPlayerImpl.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.PlayerProgressUpdater;
import com.tallatix.android.app.util.SoundPlayer;
import com.tallatix.android.bp.commands.clientcommands.NotifyNewContentAvailable;
import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewStation;
import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPThreadpool;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.IAhaBinaryConstants;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.BinaryProtocolHelperImpl;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CurrentPolicy;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiPresetRequest;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.util.ApiEndPointUtil;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the remote command interface, and takes its section codes and constants such as
 * INVALID_PARAMETER and EXPECTED_DELAY unqualified from the implemented constants interface.
 */
public class GenericRadioCommand implements RemoteCommandInterface, IAhaBinaryConstants {
    /**
     * Log tag used by the log calls here, made by joining a fixed prefix to the simple class name.
     */
    private static final String TAG = "AHA_BINARY" + "-" + GenericRadioCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Set only in the discover branch of OPEN_STATION, from the current session. getInstance
     * builds a fresh object on every call, so this value is not shared between separate command
     * instances.
     */
    private StationManager stationManager;

    /**
     * Returns a new object on every call rather than a cached one, so no per-instance state
     * carries over from one caller to the next.
     */
    public static GenericRadioCommand getInstance() {
        return new GenericRadioCommand();
    }

    private static void log(String msg) {
        ALog.d(TAG, msg);
    }

    /**
     * Entry point for one head-unit request: data is the whole request packet, and requestID is
     * echoed in every reply built by Utility.packageResponse. Some branches return early after
     * sending an error reply. Others reply from background threads or listener callbacks after
     * execute has already returned.
     */
    @Override
    public void execute(byte[] data, int requestID) {
        ALog.d(TAG, "Request Packet >>>" + Utility.hexString(data));
        // The section code from bytes 10-11 picks the handler below. A code that matches no case
        // falls through the switch and gets no reply.
        short section = (Short) Utility.getIntVal(data, 10, 2);

        // The policy is read once per request, so the discovery and search branches both use this
        // snapshot even if the policy changes while a network call is running.
        Policy policy = CurrentPolicy.Instance.getPolicy();

        /**
         * Reset the flag whenever a request comes from the HU.
         */
        BPService.isUserSelectedFavouriteStation = false;

        switch (section) {

            // Replies with the two stored settings and status 0. A JSONException is only printed,
            // so the reply is still sent with whatever keys were added before the failure.
            case GET_SETTINGS: {
                ALog.d(TAG, "Setting request received");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("playExplicitContent", UserSettings.isExplicitContentAllowed());
                    obj.put("streamCaching", UserSettings.isStreamCachingEnabled());
                    obj.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getResponseData puts the JSON bytes behind a two-byte length. The 0 passed to
                // packageResponse is the packet-level status and is separate from the status key
                // inside the JSON.
                byte[] response = Utility.packageResponse(requestID, 0, getResponseData(obj.toString(), section));

                writeToHTMfromThread(response);

                break;

            }
            // The payload length comes from bytes 12-13. It must be greater than 2 and no larger
            // than the bytes left after offset 14, otherwise nothing is parsed and no reply is
            // sent.
            case SET_SETTINGS: {
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                ALog.d(TAG, "Length of the json payload : " + jsonLength);
                JSONObject jsonObject = new JSONObject();
                if (jsonLength > 2 && jsonLength <= data.length - 14) {
                    // Copies jsonLength - 2 bytes starting at offset 14 and widens each byte to a
                    // char one at a time, so negative byte values sign-extend instead of being
                    // decoded as UTF-8. For example, a length of 10 copies bytes 14 through 21.
                    char jsonData[] = new char[jsonLength - 2];
                    for (int i = 0; i < jsonData.length; i++) {
                        jsonData[i] = (char) data[14 + i];
                    }
                    String jsonString = new String(jsonData);
                    ALog.d(TAG, "Json request in string form : " + jsonString);
                    try {
                        JSONObject requestJson = new JSONObject(jsonString);
                        String cmd = requestJson.getString("req");
                        boolean isDataInserted = false;
                        // Only the request name setUserSettings saves anything. Each key that is
                        // present is saved on its own, and optBoolean gives false for a value that
                        // cannot be read as a boolean.
                        if (cmd.equals("setUserSettings")) {
                            if (requestJson.has("streamCaching")) {
                                UserSettings.saveIsStreamCachingEnabled(requestJson.optBoolean("streamCaching"));
                                isDataInserted = true;
                            }
                            if (requestJson.has("playExplicitContent")) {
                                UserSettings.saveIsExplicitContentAllowed(requestJson.optBoolean("playExplicitContent"));
                                isDataInserted = true;
                            }
                        }

                        jsonObject.put("resp", "setUserSettings");

                        // Status is 0 when at least one setting was saved and 2 when none was,
                        // which includes the case where req names some other command.
                        if (isDataInserted)
                            jsonObject.put("status", 0);
                        else
                            jsonObject.put("status", 2);

                        byte[] response = Utility.packageResponse
                                (requestID, 0, getResponseData(jsonObject.toString(), section));

                        writeToHTMfromThread(response);

                    } catch (JSONException e) {
                        ALog.i(TAG, e.getMessage());
                    }
                }
                break;
            }
            // Counts downloads that are not marked deleted, leaves out explicit ones unless the
            // explicit-content setting allows them, and replies with resp and count.
            case DOWNLOADED_CONTENT_COUNT: {
                ALog.i(TAG, "Download Content List Size Request");

                List<DownloadContentModel> dwlds;

                // If yes to play explicit content from settings, show explicit and non explicit content in download
                if (UserSettings.isExplicitContentAllowed()) {
                    // The explicit setting is read when the request arrives, so the count always
                    // follows the current setting.
                    dwlds = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, "_id DESC");

                } else {
                    dwlds = DownloadContentModelDao.Instance.getAll("IsDeleted = 0  and IsExplicit = 0 ", null, "_id DESC");

                }

                int obj_count = dwlds.size();

                ALog.i(TAG, "Download Content Size::" + dwlds.size());

                JSONObject dwldCount = new JSONObject();
                try {
                    dwldCount.put("resp", "downloadedContentCount");
                    dwldCount.put("count", obj_count);
                } catch (JSONException e) {
                    ALog.i(TAG, e.getMessage());
                    // Clearing the object marks the failure for the check below, which then sends
                    // packet status 5 with no payload instead of a partial JSON.
                    dwldCount = null;
                }

                byte[] resp = null;
                if (dwldCount == null) {
                    resp = Utility.packageResponse(requestID, 5, null);
                } else {
                    resp = Utility.packageResponse(requestID, 0, getResponseData(dwldCount.toString(), section));
                    ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                }

                writeToHTMfromThread(resp);

                break;
            }

            // Uses the same filter as the count branch. DownloadsManager.initializeStationJson
            // turns the list, newest first by _id, into the JSON payload.
            case DOWNLOAD_HANDLER: {
                List<DownloadContentModel> dwlds = DownloadContentModelDao.Instance.getAll(UserSettings.isExplicitContentAllowed() ? "IsDeleted = 0 " : "IsDeleted = 0  and IsExplicit = 0 ", null, "_id DESC");
                ALog.i(TAG, "Size of the downloads::" + dwlds.size());
                String jsonObj = DownloadsManager.getInstance().initializeStationJson(dwlds).toString();
                byte[] resp = null;
                if (jsonObj == null) {
                    resp = Utility.packageResponse(requestID, 5, null);
                } else {
                    resp = Utility.packageResponse(requestID, 0, getResponseData(jsonObj, section));
                    ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                }

                writeToHTMfromThread(resp);
                break;
            }

            // Like and dislike both reply with status 0 and no payload, whether or not the action
            // was available. The toggle runs before the reply is queued.
            case LIKE_STATION_HANDLER: {
                toggleLike();
                writeToHTMfromThread(Utility.packageResponse(requestID, 0, null));
                break;
            }

            case DISLIKE_STATION_HANDLER: {
                toggleDislike();
                writeToHTMfromThread(Utility.packageResponse(requestID, 0, null));
                break;
            }

            // A non-positive length from bytes 12-13 is answered with JSON error 1 for
            // loadHomePage. So is a length longer than the packet holds, for which
            // getConvertedString returns null.
            case LOAD_DISCOVERY_HANDLER: {// Load discovery home page
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                String convertedString = null;
                if (jsonLength <= 0) {
                    sendErrorResponse(1, requestID, "loadHomePage", 100);
                    return;
                } else {
                    convertedString = getConvertedString(data, 14, jsonLength);
                    if (convertedString == null) {
                        ALog.e(TAG, "Empty JSON " + "LOAD_DISCOVERY_HANDLER");
                        sendErrorResponse(1, requestID, "loadHomePage", 100);
                        return;
                    }
                }

                // The same session check is made ahead of the server request in the browse and
                // discover open-station branches.
                BPService.getInstance().checkIfSessionCreationIsInProgress();

                ALog.e("ahadebug", "policy=" + policy);
                String discoverURL = null;
                // The URL comes from the policy's discovery home URL when one is present.
                // Otherwise it comes from the session settings' lite discovery URL, but only for
                // the one head-unit make compared below. Any other head unit without a policy URL
                // ends with JSON error 2.
                if (policy != null && policy.getDiscoveryHomeURL() != null) {
                    discoverURL = policy.getDiscoveryHomeURL();
                    ALog.e("ahadebug", "discoverURL=" + discoverURL);
                    ALog.i(TAG, "discoverURL" + " : " + discoverURL);
                }

                if (discoverURL == null) {

                    ALog.e("ahadebug", "HeadUnitSettings.getConnectedHuMake()=" +
                            HeadUnitSettings.getConnectedHuMake());

                    if (HeadUnitSettings.getConnectedHuMake().equals("MSIL")) {
                        discoverURL = SessionImpl.getInstance().getSettings().getAhaLiteDiscoveryUrl();

                        ALog.e("ahadebug", "MSIL discoverURL=" + discoverURL);
                        ALog.i(TAG, "Aha Lite" + " Url : " + discoverURL);
                    }

                }

                // The network is checked after the URL is chosen, so a missing network gives error
                // 6 even when no URL was found.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ALog.e(TAG, "Network issue");
                    sendErrorResponse(6, requestID, "loadHomePage", 100);
                    return;
                }

                if (discoverURL != null) {
                    // stripSessionId turns the URL into the server key passed to
                    // requestServerForResponse. A null response, which includes a failed
                    // session-renewal retry, is answered with error 6.
                    String serverKey = ApiEndPointUtil.
                            stripSessionId(discoverURL);
                    ALog.i(TAG, "LOAD_DISCOVERY_HANDLER" + ":" + "Server Key For HU" + ":" + serverKey);
                    ALog.e("ahadebug", "LOAD_DISCOVERY_HANDLER" + ":" + "Server Key For HU" + ":" + serverKey);

                    String response = requestServerForResponse(serverKey);
                    if (response == null) {
                        ALog.e(TAG, "Server request timed out");
                        sendErrorResponse(6, requestID, "loadHomePage", 100);
                        return;
                    }

                    // The reply has the shape resp loadHomePage, data holding response with the
                    // server JSON, and errorCode 0. A server body that is not a JSON object fails
                    // here and is answered with error 2.
                    JSONObject responseObject = new JSONObject();
                    byte[] resp = null;
                    try {
                        responseObject.put("resp", "loadHomePage");
                        JSONObject obj = new JSONObject();
                        obj.put("response", new JSONObject(response));
                        responseObject.put("data", obj);
                        responseObject.put("errorCode", 0);
                        resp = Utility.packageResponse(requestID, 0, getResponseData(responseObject.toString(), 100));
                        ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                    } catch (JSONException e) {
                        Log.e(TAG, "Error in json response composing : " + e.getMessage());
                        sendErrorResponse(2, requestID, "loadHomePage", 100);
                        return;
                    }
                    writeToHTMfromThread(resp);
                } else {
                    ALog.e(TAG, "Not able to get" + " Discover URL");
                    sendErrorResponse(2, requestID, "loadHomePage", 100);
                    return;
                }
                break;
            }
            // Unlike the home-page branch, a non-positive length here is answered with error 6,
            // while an unreadable payload gets error 1.
            case BROWSE_CATEGORY_HANDLER:// Browse category
            {
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                String convertedString = null;
                if (jsonLength <= 0) {
                    sendErrorResponse(6, requestID, "browseCategory", 101);
                    return;
                } else {
                    convertedString = getConvertedString(data, 14, jsonLength);
                    if (convertedString == null) {
                        ALog.e(TAG, "Empty JSON " + "BROWSE_CATEGORY_HANDLER");
                        sendErrorResponse(1, requestID, "browseCategory", 101);
                        return;
                    }
                }


                // The network is checked before the request JSON is parsed, so error 6 can come
                // back for a request that would also have failed parsing.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ALog.e(TAG, "Network issue");
                    sendErrorResponse(6, requestID, "browseCategory", 101);
                    return;
                }

                JSONObject categoryObject = null;
                String serverKey = null;
                String queryString = null;
                String pageBaseUrl = null;
                try {
                    JSONObject jsonObject = new JSONObject(convertedString);
                    // The request must carry a data object holding queryString and pageBaseUrl.
                    // The queryString must contain non-empty categoryPath and categoryName
                    // parameters, read with Util.getParameterValue, or error 1 is sent.
                    categoryObject = jsonObject.optJSONObject("data");
                    if (categoryObject == null) {
                        ALog.e(TAG, "Browse category JSON Request is null");
                        sendErrorResponse(1, requestID, "browseCategory", 101);
                        return;
                    }
                    queryString = categoryObject.optString("queryString");
                    ALog.i(TAG, "Query String" + " : " + queryString);
                    pageBaseUrl = categoryObject.optString("pageBaseUrl");
                    ALog.i(TAG, "PageBaseUrl" + " : " + pageBaseUrl);
                    String categoryPath = Util.getParameterValue(queryString, "categoryPath");
                    String categoryName = Util.getParameterValue(queryString, "categoryName");
                    Util.getParameterValue(queryString, "treeName");

                    if (categoryPath == null || categoryPath.equals("") || categoryName == null || categoryName.equals("")) {
                        ALog.e(TAG, "Browse category is null");
                        sendErrorResponse(1, requestID, "browseCategory", 101);
                        return;
                    }

                    // The server key is pageBaseUrl, then a question mark, then queryString, with
                    // the session id stripped. For example, base B with query
                    // categoryPath=x&categoryName=y gives B?categoryPath=x&categoryName=y before
                    // stripping.
                    serverKey = ApiEndPointUtil.
                            stripSessionId(pageBaseUrl + "?" + queryString);
                    ALog.i(TAG, "Browse Category :" + " ServerKey" + " :" + serverKey);

                    if (serverKey == null) {
                        ALog.i(TAG, "Server Key is null");
                        sendErrorResponse(2, requestID, "browseCategory", 101);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ALog.i(TAG, "Browse Category Exception:" + e.getMessage());
                    sendErrorResponse(1, requestID, "browseCategory", 101);
                    return;
                }

                BPService.getInstance().checkIfSessionCreationIsInProgress();

                ALog.d(TAG, "Open Category Request");

                // A null result, which includes the case where the session-renewal retry inside
                // requestServerForResponse does not succeed, is answered with error 6 further
                // down.
                String response = requestServerForResponse(serverKey);
                ALog.d(TAG, "Open Category response received");

                byte[] resp = null;

                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("resp", "browseCategory");
                    if (response != null) {
                        // queryString and pageBaseUrl are echoed back under data, next to the
                        // parsed server response.
                        JSONObject obj = new JSONObject();
                        obj.put("response", new JSONObject(response));
                        obj.put("queryString", queryString);
                        obj.put("pageBaseUrl", pageBaseUrl);
                        responseObject.put("data", obj);
                        responseObject.put("errorCode", 0);
                        resp = Utility.packageResponse(requestID, 0, getResponseData(responseObject.toString(), 101));
                        ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                        ALog.d(TAG, "Browse category Response processed");
                    } else {
                        ALog.e(TAG, "Empty data to HU for" + " browseCategory");
                        sendErrorResponse(6, requestID, "browseCategory", 101);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResponse(6, requestID, "browseCategory", 101);
                    return;
                }

                writeToHTMfromThread(resp);
                break;
            }

            // Pauses or stops the current player, when one exists, before the payload is even
            // read.
            case OPEN_STATION_HANDLER:// Open station
            {
                ALog.i(TAG, "Open Station request processing starts");

                if(NewStationPlayerImpl.getInstance() != null)
                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();

                String convertedString = null;
                String source = null;
                String stationManager_id = null;
                String categoryPath = null;
                // There is no length check here. A length of 0 gives an empty string that fails
                // JSON parsing, which leaves source null and ends in the INVALID_PARAMETER reply.
                // A length past the end of the packet gives null and error 1.
                convertedString = getConvertedString(data, 14, (Short) Utility.getIntVal(data, 12, 2));
                if (convertedString == null) {
                    ALog.e(TAG, "Empty JSON " + "OPEN_STATION_HANDLER");
                    sendErrorResponse(1, requestID, "OpenStation", 102);
                    return;
                }
                try {
                    // Parse failures are only logged. source then stays null, so the request falls
                    // to the invalid-parameter branch at the end.
                    JSONObject json = new JSONObject(convertedString).getJSONObject("data");
                    source = json.optString("source");
                    stationManager_id = json.optString("stationManagerId");
                    categoryPath = json.optString("categoryPath");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ALog.e(TAG, "Open Station JSON Parsing exception");
                }

                // source picks one of two paths. The discover path fetches station details from
                // the server, and the download path builds a station from local downloads. Any
                // other value gets packet status INVALID_PARAMETER with no payload.
                if ("discover".equals(source)) {
                    ALog.d(TAG, "Play discover Station Command.");

                    // Discover requests need both stationManagerId and categoryPath. optString
                    // returns an empty string for a missing key, which the isEmpty checks reject
                    // with error 1.
                    if (stationManager_id == null || stationManager_id.isEmpty() || categoryPath == null || categoryPath.isEmpty()) {
                        sentErrorResponseForOpenDiscoverStation(requestID, 1);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ALog.e(TAG, "Network issue");
                            sendErrorResponse(6, requestID, "OpenStation", 102);
                            return;
                        }

                        BPService.getInstance().checkIfSessionCreationIsInProgress();

                        String serverKey = null;
                        String discoverServerUrl = ProtocolTransactionManager.getInstance().getURLtoWidgetList();
                        // The server key adds a StationPage query to the widget-list URL.
                        // sessionId carries the literal SESSION_ID token in URL-encoded braces,
                        // and the category path and station id follow as given, without encoding.
                        serverKey = discoverServerUrl + "StationPage?sessionId=%7BSESSION_ID%7D" + "&" + "categoryPath" + "=" + categoryPath + "&" + "stationId" + "=" + stationManager_id;
                        ALog.i(TAG, "Play discover Station ServerKey:" + ":" + serverKey);

                        if (SessionImpl.getInstance() != null) {
                            stationManager = SessionImpl.getInstance().getStationManager();
                        }
                        if (stationManager == null) {
                            sentErrorResponseForOpenDiscoverStation(requestID, 6);
                            return;
                        }

                        // Pausing the player and clearing the current station and content run on a
                        // separate thread, so they can overlap with the station-details request
                        // started below.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ALog.i(TAG, "Pause Currently playing station");
                                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
                                CurrentStation.Instance.setStation(null, true);
                                CurrentContent.Instance.setContent(null);
                            }
                        }).start();
                        // Recorded before the request, so that the listener can drop a response
                        // for a station the head unit has since replaced with a newer discover
                        // request.
                        BPService.lastSelectedDiscoverStation = stationManager_id;
                        ALog.i(TAG, "Last Selected Discover Station:" + BPService.lastSelectedDiscoverStation);
                        // getStationDetails answers through this listener. onResponse handles both
                        // a found and a null station, and onErrorResponse sends error 6. The
                        // listener captures requestID, so its reply matches this request even
                        // though execute has already returned.
                        stationManager.getStationDetails(serverKey, new IStationInfoRequestListener() {
                            @Override
                            public Object onResponse(final StationImpl station, final String contentIdNeedToNotply) {
                                // execute clears this flag at the start of every request. If it
                                // has been set again before this response arrives, the response is
                                // dropped, the flag is cleared and no reply is sent.
                                if (BPService.isUserSelectedFavouriteStation) {
                                    ALog.e(TAG, "User Selected Favourite station. So ignore this request");
                                    BPService.isUserSelectedFavouriteStation = false;
                                    return null;
                                }

                            /*
                             * Compare with global variable
                             */
                                if (station != null && !BPService.lastSelectedDiscoverStation.equals(station.getStationManagerId())) {
                                    ALog.i(TAG, "User Selected different discover station. So ignore this request");
                                    return null;
                                }


                                // mLatestStationId is set and the current content cleared before
                                // the explicit and authorization checks, so both change even when
                                // the station is then refused.
                                if (station != null) {

                                    ALog.i(TAG, "Response for" + " Discover Open Station");
                                    NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
                                    CurrentContent.Instance.setContent(null);
                                    // Check for Explicit Station

                                    boolean isExplicitContentAllowed = true;
                                    // If yes to play explicit content from settings, set the value as true
                                    // If no, set it to false
                                    if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null)
                                        isExplicitContentAllowed = SessionImpl.getInstance().getSettings().isPlayExplicit();

                                    // Permission for explicit content defaults to true and is
                                    // taken from the session settings only when both the session
                                    // and its settings exist. An explicit station that is not
                                    // allowed resets the player, plays the explicit notice sound
                                    // and returns error 3.
                                    if (station.getStationDescription().getExplicit() && !isExplicitContentAllowed) {
                                        NewStationPlayerImpl.getInstance().resetPlayer();
                                        SoundPlayer.play(R.raw.explicit, false);
                                        ALog.e(TAG, "Explicit Station. So can't play now");
                                        sentErrorResponseForOpenDiscoverStation(requestID, 3);
                                    } else {
                                        SoundPlayer.stop();
                                        // A station whose external-app state is REQUIRED is
                                        // refused with error 3.
                                        if (station != null && station.getExternalAppState() == StationAuthState.REQUIRED) {
                                            ALog.e(TAG, "ExtAppUrl is invalid, " +
                                                    "not starting Authentication Webpage");
                                            sentErrorResponseForOpenDiscoverStation(requestID, 3);
                                        } else {
                                            ALog.i(TAG, "Set Discover station and send notification to HU");
                                            // The station gets the fixed id 65535, the same value
                                            // sent as stationID in the reply, and is registered
                                            // with StationIdMapper through setOtherStation. The
                                            // download branch uses the same id and the same call.
                                            station.setUniqueThirdPartyId(65535L);
                                            StationIdMapper.getInstance().setOtherStation(station);
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("resp", "OpenStation");
                                                json.put("source", "discover");
                                                JSONObject dataObject = new JSONObject();
                                                dataObject.put("stationID", 65535);
                                                dataObject.put("response", "");
                                                json.put("data", dataObject);
                                                json.put("errorCode", 0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The listener is registered and both notifications
                                            // are sent before the OpenStation reply is built.
                                            // Playback starts last, on its own thread, after the
                                            // reply has been queued.
                                            BPService.getInstance().registerStationListener(station);
                                            NotifyPlaybackNewStation.getInstance().send(station);
                                            NotifyNewContentAvailable.getInstance().send(station);

                                            byte[] resp = getResponseData(json.toString(), 102);

                                            byte[] response = Utility.packageResponse(requestID, 0, resp);
                                            ALog.d(TAG, "Open OPEN_STATION_HANDLER");
                                            ALog.d(TAG, "Response Packet <<< " + Utility.hexString(response));
                                            writeToHTMfromThread(response);

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // contentIdNeedToNotply from the listener callback
                                                    // is passed to the player unchanged, with false as
                                                    // the third argument.
                                                    NewStationPlayerImpl.getInstance().playDiscoveryStation(station, contentIdNeedToNotply, false);
                                                    ALog.i(TAG, "Station Unique Third Party Id:" + station.getUniqueThirdPartyId());
                                                    ALog.i(TAG, "StationInfoRequestListener" + " - " + "ContentVersionTrack" + " - " + station.getContentVersion());
                                                }
                                            }).start();
                                        }
                                    }
                                } else {
                                    // For a null station, playStationIfRequired is called on the
                                    // player when one exists, and then error 3 is returned.
                                    ALog.e(TAG, "Invalid station");
                                    if(NewStationPlayerImpl.getInstance() != null)
                                    NewStationPlayerImpl.getInstance().playStationIfRequired();
                                    sentErrorResponseForOpenDiscoverStation(requestID, 3);

                                }

                                return null;
                            }

                            @Override
                            public void onErrorResponse(String msg, String code) {
                                try {
                                    ALog.e(TAG, "Open Discover Station onErrorResponse");
                                    sentErrorResponseForOpenDiscoverStation(requestID, 6);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    ALog.i(TAG, "Open Station finished processing");
                } else if ("download".equals(source)) {

                    // Only rows with DownloadContentStatus = 2 that are not deleted are used.
                    // Explicit rows are left out unless allowed, and the list is ordered newest
                    // first by _id.
                    ALog.d(TAG, "Play download Station Command");
                    try {
                        List<DownloadContentModel> dwlds;
                        if (UserSettings.isExplicitContentAllowed()) {
                            dwlds = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0", null, "_id DESC");
                        } else {
                            dwlds = DownloadContentModelDao.Instance.getAll("DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0", null, "_id DESC");
                        }

                        ALog.i(TAG, "Size of the downloads::" + dwlds.size());
                        JSONObject json = new JSONObject();
                        json.put("resp", "OpenStation");
                        json.put("source", "download");
                        JSONObject dataObject = new JSONObject();

                        boolean isPlayable = false;
                        StationImpl downloadStationImpl = null;
                        DownloadContentModel download = null;
                        ContentImpl content = null;
                        // errorCode starts at 2. It becomes 3 for an empty list and 0 once both
                        // the station and its first content are built. Every failure case sends
                        // stationID -1 with an empty response.
                        int errorCode = 2;

                        if (dwlds.size() == 0) {
                            errorCode = 3;
                            ALog.i(TAG, "No Completed download");
                            dataObject.put("stationID", -1);
                            dataObject.put("response", "");
                        } else {
                            ALog.i(TAG, "Play Download station");
                            downloadStationImpl = DownloadsManager.getInstance().
                                    initializeStationImpl(dwlds);

                            if (downloadStationImpl != null) {
                                // The first row, the newest by _id, becomes the starting content,
                                // while the JSON array covering every eligible download goes back
                                // in response.
                                download = dwlds.get(0);
                                content = StationUtil.contentImplFromDownloads
                                        (downloadStationImpl, download);
                                if (content != null) {
                                    JSONArray respJSON = DownloadsManager.getInstance().initializeStationJson(dwlds);
                                    dataObject.put("stationID", 65535);
                                    dataObject.put("response",respJSON); // response is JSONArray

                                    downloadStationImpl.setUniqueThirdPartyId(65535L);
                                    StationIdMapper.getInstance().
                                            setOtherStation(downloadStationImpl);

                                    errorCode = 0;
                                    isPlayable = true;
                                } else {
                                    ALog.e(TAG, "Play Download Content not found");
                                    dataObject.put("stationID", -1);
                                    dataObject.put("response", "");
                                }
                            } else {
                                ALog.e(TAG, "Play Download station not found");
                                dataObject.put("stationID", -1);
                                dataObject.put("response", "");
                            }
                        }

                        json.put("data", dataObject);
                        json.put("errorCode", errorCode);
                        // The reply is written before playback starts. Any exception in this
                        // branch is only printed, so an exception thrown before this write means
                        // no reply is sent.
                        byte[] respData = getResponseData(json.toString(), 140);
                        byte[] response = Utility.packageResponse(requestID, 0, respData);
                        ALog.d(TAG, "Response Packet <<< " + Utility.hexString(response));
                        writeToHTMfromThread(response);

                        // Playback and both notifications happen only on success, when isPlayable
                        // is set and the station, content and download all exist.
                        if (isPlayable && downloadStationImpl != null
                                && content != null && download != null) {
                            playDownloadStation(downloadStationImpl, content, download);
                            ALog.i(TAG, "Download " +
                                    "Station Unique Third Party Id:" + downloadStationImpl.getUniqueThirdPartyId());
                            NotifyPlaybackNewStation.getInstance().send(downloadStationImpl);
                            NotifyNewContentAvailable.getInstance().send(downloadStationImpl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ALog.e(TAG, "Invalid param");
                    byte[] resp = Utility.packageResponse(requestID, INVALID_PARAMETER, null);
                    writeToHTMfromThread(resp);
                }
                break;
            }

            // Both loadSearchTerm and predictiveSearch requests arrive here. The req value picks
            // the success reply name, but every error reply from this branch is sent as
            // loadSearchTerm.
            case SEARCH_HANDLER: { // Load search term
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                byte[] resp = null;
                String convertedString = null;

                if (jsonLength <= 0) {
                    sendErrorResponse(1, requestID, "loadSearchTerm", 104);
                    return;
                } else {
                    convertedString = getConvertedString(data, 14, jsonLength);
                    if (convertedString == null) {
                        ALog.e(TAG, "station JSON is null");
                        sendErrorResponse(1, requestID, "loadSearchTerm", 104);
                        return;
                    }
                }

                String searchTerm = null;
                String req = null;
                try {
                    JSONObject json = new JSONObject(convertedString);
                    req = json.getString("req");
                    // Predictive-search terms go into the URL as given. Other terms are
                    // URL-encoded as UTF-8, so a b becomes a+b, and that encoded form is also what
                    // the reply echoes as searchTerm.
                    if (req.equals("predictiveSearch")) {
                        searchTerm = json.getJSONObject("data").getString(
                                "searchTerm");
                    } else {
                        JSONObject jsonObject = json.getJSONObject("data");
                        try {
                            searchTerm = URLEncoder.encode(jsonObject.getString("searchTerm"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            ALog.i(TAG, "Exception:" + e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResponse(1, requestID, "loadSearchTerm", 104);
                    return;
                }

                String response = null;
                // The search URL is the discovery home URL reduced by
                // getStrippedDiscoverHomePageBaseURL, followed by a SearchResultsPage query with a
                // fixed category path, contextualSearch=false and a literal IS_LANDSCAPE_VIEW
                // token in URL-encoded braces.
                if (policy != null && policy.getDiscoveryHomeURL() != null) {
                    String discoverUrlWithoutSession = ApiEndPointUtil.getStrippedDiscoverHomePageBaseURL(policy.getDiscoveryHomeURL());
                    String discoverMediaType = "music-gaana";
                    String urlToSearch = "/" + "SearchResultsPage" + "?" + "categoryPath" + "=" +
                            discoverMediaType + "&" + "searchTerm" + "=" + searchTerm + "&" + "contextualSearch" + "=" + "false" + "&" + "isLandscapeView" + "=" + "%7BIS_LANDSCAPE_VIEW%7D";
                    String discoverServerUrl = discoverUrlWithoutSession + urlToSearch;
                    ALog.i(TAG, "SEARCH_HANDLER:Server Key For " + "HU:" + discoverServerUrl);
                    response = requestServerForResponse(discoverServerUrl);
                } else {
                    ALog.e(TAG, "Policy is not available");
                    // Without a policy URL, only the one head-unit make compared here continues,
                    // using the session settings' lite discovery URL. This path calls the protocol
                    // manager directly, so unlike requestServerForResponse it does not renew the
                    // session on a non-OK status.
                    if (!"MSIL".equals(HeadUnitSettings.getConnectedHuMake())) {
                        ALog.e(TAG, "Not " + "MSIL");
                        sendErrorResponse(2, requestID, "loadSearchTerm", 104);
                        return;
                    }

                    String discoverUrlWithoutSession = ApiEndPointUtil.getStrippedDiscoverHomePageBaseURL(SessionImpl.getInstance().getSettings().getAhaLiteDiscoveryUrl());
                    String discoverMediaType = "music-gaana";
                    String urlToSearch = "/" + "SearchResultsPage" + "?" + "categoryPath" + "=" +
                            discoverMediaType + "&" + "searchTerm" + "=" + searchTerm + "&" + "contextualSearch" + "=" + "false" + "&" + "isLandscapeView" + "=" + "%7BIS_LANDSCAPE_VIEW%7D";
                    String discoverServerUrl = discoverUrlWithoutSession + urlToSearch;

                    ALog.i(TAG, "SEARCH_HANDLER:Server Key For " + "HU:" + discoverServerUrl);

                    response = ProtocolTransactionManager.getInstance().requestRawDataForMaruti(discoverServerUrl);

                }

                if (response == null) {
                    sendErrorResponse(6, requestID, "loadSearchTerm", 104);
                    return;
                }

                JSONObject search = new JSONObject();
                try {
                    // The reply data holds the search term and the server result parsed as a JSON
                    // object. A result that is not a JSON object gives error 1.
                    if (req.equals("predictiveSearch")) {
                        search.put("resp", "predictiveSearch");
                        JSONObject obj = new JSONObject();
                        obj.put("searchTerm", searchTerm);
                        obj.put("result", new JSONObject(response));
                        search.put("data", obj);
                    } else {
                        search.put("resp", "loadSearchTerm");
                        JSONObject obj = new JSONObject();
                        obj.put("searchTerm", searchTerm);
                        obj.put("result", new JSONObject(response));
                        search.put("data", obj);
                    }
                    search.put("errorCode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResponse(1, requestID, "loadSearchTerm", 104);
                    return;
                }
                resp = getResponseData(search.toString(), 104);
                byte[] notify_res = Utility.packageResponse(requestID, 0, resp);
                ALog.d(TAG, "Response Packet <<< " + Utility.hexString(notify_res));
                writeToHTMfromThread(notify_res);
                break;
            }

            // Uses the same length check and byte-to-char copy as SET_SETTINGS. Only the req
            // values add and remove produce a reply, with result holding the helper's return code.
            // Other values, bad lengths and parse errors send nothing.
            case EDIT_FAVORITES_HANDLER: {// Add or remove favorite station
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                ALog.d(TAG, "Length of the json payload : " + jsonLength);
                if (jsonLength > 2 && jsonLength <= data.length - 14) {
                    char jsonData[] = new char[jsonLength - 2];
                    for (int i = 0; i < jsonData.length; i++) {
                        jsonData[i] = (char) data[14 + i];
                    }
                    String jsonString = new String(jsonData);
                    ALog.d(TAG, "Json request in string form : " + jsonString);
                    try {
                        JSONObject requestJson = new JSONObject(jsonString);
                        String cmd = requestJson.getString("req");
                        // Sample Request : {"req":"add","stationMgrID":12345}
                        if (cmd.compareTo("add") == 0) {
                            int stationMgrId = requestJson.getInt("stationMgrID");
                            // stationMgrID goes to addStationToFavorite. It returns 0 on success,
                            // 5 when the current content cannot be added to presets, and 1 or 2
                            // when the request fails.
                            int res = addStationToFavorite(stationMgrId, requestID);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("resp", "add");
                                json.put("result", res);
                                byte[] resp = Utility.packageResponse(requestID, 0, getResponseData(json.toString(), 105));
                                ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                                writeToHTMfromThread(resp);
                            } catch (JSONException e) {
                                ALog.i(TAG, e.getMessage());
                            }
                        }
                        // Sample Request : {"req":"remove","stationID":12345}
                        else if (cmd.compareTo("remove") == 0) {
                            // stationID is passed as the channel id. removeStationFromFavorite
                            // returns 0 on success and 1, 2 or 3 depending on the exception type.
                            int stationId = requestJson.getInt("stationID");
                            int res = removeStationFromFavorite(stationId, requestID);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("resp", "remove");
                                json.put("result", res);
                                byte[] resp = Utility.packageResponse(requestID, 0, getResponseData(json.toString(), 105));
                                ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                                writeToHTMfromThread(resp);
                            } catch (JSONException e) {
                                ALog.i(TAG, e.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        ALog.d(TAG, e.getMessage());
                    }
                }
                break;
            }

            case QUERY_FAVORITE: { // Is favorite check
                short jsonLength = (Short) Utility.getIntVal(data, 12, 2);
                ALog.d(TAG, "Length of the json payload : " + jsonLength);
                if (jsonLength > 2 && jsonLength <= data.length - 14) {
                    char jsonData[] = new char[jsonLength - 2];
                    for (int i = 0; i < jsonData.length; i++) {
                        jsonData[i] = (char) data[14 + i];
                    }
                    String jsonString = new String(jsonData);
                    ALog.d(TAG, "Json request in string form : " + jsonString);
                    try {
                        JSONObject requestJson = new JSONObject(jsonString);
                        String cmd = requestJson.getString("req");
                        if (cmd.compareTo("isFavorite") == 0) {
                            // stationID is read as a string and parsed as a long, then looked up
                            // among the mapped station ids. The result goes back as the string
                            // true or false, depending on whether a station was found.
                            long stationId = Long.parseLong(requestJson.getString("stationID"));

                            Station isFavForStation = StationIdMapper.getInstance().getStationByMappedStationId(stationId);

                            JSONObject json = new JSONObject();

                            json.put("resp", "isFavorite");
                            if (isFavForStation != null)
                                json.put("result", "true");
                            else
                                json.put("result", "false");
                            byte[] resp = Utility.packageResponse(requestID, 0, getResponseData(json.toString(), 106));
                            ALog.d(TAG, "Response Packet <<< " + Utility.hexString(resp));
                            writeToHTMfromThread(resp);
                        }
                    } catch (JSONException e) {
                        ALog.i(TAG, e.getMessage());
                    }
                }
                break;
            }
            // The transport sections share one case and are split again by an inner switch. Only
            // play/pause sends a reply, and the others act on the player without answering.
            case PLAY_PAUSE_HANDLER:
            case NEXT_HANDLER:
            case PREVIOUS_HANDLER:
            case REWIND_HANDLER:
            case FORWARD_HANDLER: {
                switch (section) {
                    case PLAY_PAUSE_HANDLER:
                        playPauseCommand(data, requestID);
                        ALog.d(TAG, "Play/Pause request received");
                        break;

                    case NEXT_HANDLER:
                        ALog.d(TAG, "Request next track");
                        requestNext();
                        break;

                    case PREVIOUS_HANDLER:
                        requestPrevious();
                        ALog.d(TAG, "Request Previous Track");
                        break;

                    case REWIND_HANDLER:
                        rewindContent();
                        ALog.d(TAG, "Rewind Content request received");
                        break;

                    case FORWARD_HANDLER:
                        forwardContent();
                        ALog.d(TAG, "Forward Content request received");
                        break;
                }
            }
            break;
        }

    }

    /**
     * Builds the payload used by every JSON reply: two bytes written by ushort2Byte holding the
     * byte length of the string in the default charset, followed by those bytes. For example, the
     * text {} gives a 4-byte array with 2 in the first two bytes. The length counts encoded bytes,
     * so a multi-byte character adds more than one.
     */
    private byte[] getResponseData(String jsonDataStr, int _section) {
        byte[] data = jsonDataStr.getBytes();
        byte[] totalData = null;
        byte[] lengthArray = Utility.expandByteArray(totalData, 2);
        Utility.ushort2Byte(lengthArray, data.length, 0, 2);
        totalData = Utility.expandByteArray(lengthArray, data.length);
        int offset = 2;
        System.arraycopy(data, 0, totalData, offset, data.length);
        return totalData;
    }

    /**
     * Passes 30 to the player's timeshift request only when the current content offers TIMESHIFT.
     * Otherwise nothing happens and no reply is sent.
     */
    private void forwardContent() {
        ContentImpl nowPlayingContent = CurrentContent.Instance.getContent();
        if (CurrentContent.isActionAvailable(nowPlayingContent, ContentAction.TIMESHIFT)) {
            NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(30, null);
        }
    }

    /**
     * Same rule as forwardContent, but passes -30 to the timeshift request.
     */
    private void rewindContent() {
        ContentImpl nowPlayingContent = CurrentContent.Instance.getContent();
        if (CurrentContent.isActionAvailable(nowPlayingContent, ContentAction.TIMESHIFT)) {
            NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(-30, null);
        }
    }

    /**
     * Requests the reverse action with Double.MAX_VALUE as its argument when REVERSE is available,
     * and otherwise only logs.
     */
    private void requestPrevious() {
        ContentImpl nowPlayingContent = CurrentContent.Instance.getContent();
        if (CurrentContent.isActionAvailable(nowPlayingContent, ContentAction.REVERSE)) {

            NewStationPlayerImpl.getInstance().requestPlayerReverseAction(Double.MAX_VALUE, null);
        } else {
            ALog.e(TAG, "Tried move to previous content, the UI shouldn't allow it!");
        }
    }

    /**
     * Sets NextPrevHandler.mStateRequestedStatePlay before any check, so it stays set even when no
     * forward action is taken. The branch depends on whether the current station is a discovery
     * station or is in discovery mode.
     */
    private void requestNext() {
        PlayerProgressUpdater.NextPrevHandler.mStateRequestedStatePlay = true;
        ContentImpl nowPlayingContent = CurrentContent.Instance.getContent();
        StationImpl nowPlayingStation = CurrentStation.Instance.getStation();
        // A discovery station with no current content returns at once. Otherwise the content's own
        // FORWARD availability decides: NA starts the dialog through ActivityStarter, and any
        // other value requests forward.
        if (nowPlayingStation != null && (nowPlayingStation.isDiscoveryStation() || nowPlayingStation.getDiscoveryModeStatus())) {
            // discovery mode station:
            if (nowPlayingContent == null) {
                return;
            }
            ActionAvailability availableAction = nowPlayingContent.getActionDefinition(ContentAction.FORWARD).getAvailability();
            if (ActionAvailability.NA == availableAction) {
                ActivityStarter.startSlackerDialog(AhaApplication.getAppContext());
            } else {
                NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
            }
        } else {
            // For other stations the preset station is looked up by the current station id. When
            // it is found, the cached FORWARD availability for the content decides. A missing
            // cache entry requests forward without checking and only logs the content's own
            // availability.
            final String stationId = (nowPlayingStation != null) ? nowPlayingStation
                    .getStationId() : null;
            final String contentId = (nowPlayingContent != null) ? nowPlayingContent
                    .getContentId() : null;
            // Preset Mode Station:
            StationDescriptionImpl description = new StationDescriptionImpl(
                    stationId);
            StationImpl preSetStation = StationManagerImpl.Instance
                    .requestStation(description);
            if (preSetStation != null) {
                ActionAvailability availableAction = CurrentContent
                        .getActionFromCache(contentId, preSetStation,
                                ContentAction.FORWARD);
                if (availableAction == null) {

                    ActionAvailability checkAvailability = nowPlayingContent
                            .getActionDefinition(ContentAction.FORWARD)
                            .getAvailability();

                    NewStationPlayerImpl.getInstance().requestPlayerForwardAction(
                            null);

                    ALog.e(TAG, " requestNext:  availableAction :  " + checkAvailability);
                } else {
                    if (ActionAvailability.NA == availableAction) {
                        ALog.e(TAG, " requestNext:  availableAction :  " + availableAction + " ShowSlackerDialog ");
                        ActivityStarter.startSlackerDialog(AhaApplication.getAppContext());
                    } else {
                        NewStationPlayerImpl.getInstance().requestPlayerForwardAction(
                                null);
                    }
                }

            } else {
                // Without a preset station, the content's FORWARD availability decides, and when
                // it is unavailable nothing happens.
                if (CurrentContent.isActionAvailable(nowPlayingContent,
                        ContentAction.FORWARD)) {
                    NewStationPlayerImpl.getInstance().requestPlayerForwardAction(null);
                }
            }
        }
    }

    /**
     * LIKE availability comes from the per-station action cache when a preset station, the content
     * and its id all exist and the cache has an entry. In every other case the content's own
     * action definition decides. When the action is available, the stored row is updated first and
     * the like action is requested after that.
     */
    private void toggleLike() {
        final ContentImpl content = CurrentContent.Instance.getContent();
        String stationId = null;
        String contentId = null;

        if (CurrentStation.Instance.getStation() != null)
            stationId = CurrentStation.Instance.getStation().getStationId();
        if (content != null)
            contentId = content.getContentId();

        boolean isContentSupportedForAction = false;
        if (stationId != null && content != null) {
            StationDescriptionImpl description = new StationDescriptionImpl(
                    stationId);
            final StationImpl preSetStation = StationManagerImpl.Instance
                    .requestStation(description);
            if (preSetStation != null && content != null && contentId != null) {
                ActionAvailability availableAction = CurrentContent
                        .getActionFromCache(contentId, preSetStation,
                                ContentAction.LIKE);
                if (availableAction == null) {
                    isContentSupportedForAction = CurrentContent
                            .isActionAvailable(content, ContentAction.LIKE);
                } else {
                    isContentSupportedForAction = (ActionAvailability.NA != availableAction);
                }
            } else {
                isContentSupportedForAction = CurrentContent
                        .isActionAvailable(content, ContentAction.LIKE);
            }
        } else {
            isContentSupportedForAction = CurrentContent
                    .isActionAvailable(content, ContentAction.LIKE);
        }

        if (isContentSupportedForAction) {
            String likedContentId;

            // Like status is compared by its string form. Content that is already liked is stored
            // with an empty status, and anything else is stored as LIKE.
            if (content.getLikeStatus().toString().equals(LikeStatus.LIKE.toString())) {
                likedContentId = "";
                processContentUpdateForLikeStatus(content, likedContentId);
            } else {
                likedContentId = "LIKE";
                processContentUpdateForLikeStatus(content, likedContentId);
            }

            // Requested with the same content object whose stored row was just updated.
            content.requestContentLikeAction(null);
        }
    }

    /**
     * Mirrors toggleLike for DISLIKE. It uses the same availability rules, stores DISLIKE or an
     * empty status if the content is already disliked, then calls requestContentDislikeAction.
     */
    private void toggleDislike() {
        final ContentImpl content = CurrentContent.Instance.getContent();
        String stationId = null;
        String contentId = null;

        if (CurrentStation.Instance.getStation() != null)
            stationId = CurrentStation.Instance.getStation().getStationId();
        if (content != null)
            contentId = content.getContentId();

        boolean isContentSupportedForAction = false;
        if (stationId != null && content != null) {
            StationDescriptionImpl description = new StationDescriptionImpl(
                    stationId);
            final StationImpl preSetStation = StationManagerImpl.Instance
                    .requestStation(description);
            if (preSetStation != null && content != null && contentId != null) {
                ActionAvailability availableAction = CurrentContent
                        .getActionFromCache(contentId, preSetStation,
                                ContentAction.DISLIKE);
                if (availableAction == null) {
                    isContentSupportedForAction = CurrentContent
                            .isActionAvailable(content, ContentAction.DISLIKE);
                } else {
                    isContentSupportedForAction = (ActionAvailability.NA != availableAction);
                }
            } else {
                isContentSupportedForAction = CurrentContent
                        .isActionAvailable(content, ContentAction.DISLIKE);
            }
        } else {
            isContentSupportedForAction = CurrentContent
                    .isActionAvailable(content, ContentAction.DISLIKE);
        }
        if (isContentSupportedForAction) {
            String dislikedContentId;
            if (content.getLikeStatus().toString().equals(LikeStatus.DISLIKE.toString())) {
                dislikedContentId = "";
                processContentUpdateForLikeStatus(content, dislikedContentId);
            } else {
                dislikedContentId = "DISLIKE";
                processContentUpdateForLikeStatus(content, dislikedContentId);
            }
            content.requestContentDislikeAction(null);
        }
    }

    /**
     * Updates the stored content row for the current station, unmangling the station id with
     * KlugeUtil before the lookup and the update. With no current station, null content or no
     * matching row, nothing is written. The row count returned by processContentModelUpdate is
     * only logged.
     */
    private void processContentUpdateForLikeStatus(Content content, String status) {
        Station currentSelected = CurrentStation.Instance.getStation();
        if (currentSelected != null && content != null) {
            String stationId = KlugeUtil
                    .unmangleStationId(currentSelected.getStationId());
            String contentId = content.getContentId();
            ContentModel contentModel = ContentModelDao.Instance.getByContentId(
                    stationId, contentId);
            if (contentModel != null) {
                contentModel.setLikeStatus(status);
                int rowsAffected = ContentModelManager.Instance
                        .processContentModelUpdate(stationId, contentModel);
                ALog.i(TAG, "Like/Dislike Status" + " = " + rowsAffected);
            }
        }
    }

    /**
     * Starts download playback on a new thread and returns at once. The thread records the station
     * as the latest, clears the current content, attaches the download's station name to the
     * content and hands both to playDownloadsStation. The download branch of OPEN_STATION calls
     * this after its reply has been queued.
     */
    public void playDownloadStation(final StationImpl downloadStationImpl, final ContentImpl content, final DownloadContentModel download) {
        ALog.i(TAG, "Download: Content Name::" + content.getTitle());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Session settings take precedence for the explicit flag, and SoundPlayer.stop
                // runs only when they exist. Without them, the stored user setting is read
                // instead.
                boolean isExplicitContentAllowed = true;

                NewStationPlayerImpl.getInstance().mLatestStationId = downloadStationImpl.getStationId();
                CurrentContent.Instance.setContent(null);

                // If yes to play explicit content from settings, set the value as true
                // If no, set it to false
                if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
                    SoundPlayer.stop();
                    isExplicitContentAllowed = SessionImpl.getInstance().getSettings().isPlayExplicit();
                } else
                    isExplicitContentAllowed = UserSettings.isExplicitContentAllowed();

                ALog.i(TAG, "isExplicitContentAllowed" + ":" + isExplicitContentAllowed);

                ALog.i(TAG, "Playing downloaded station");

                content.setDownloadStationName(download.getStationName());

                NewStationPlayerImpl.getInstance().playDownloadsStation(downloadStationImpl, content);
            }
        }).start();
    }


    /**
     * Returns the non-deleted downloads sorted by Title, with explicit ones included whatever the
     * setting. When the list is not empty, it also removes the DownloadsManager activity listeners
     * for those downloads.
     */
    public List<DownloadContentModel> getAllDownloadListByAlphabetical() {
        ALog.i(TAG, "getAllDownloadListByAlphabetical");

        List<DownloadContentModel> dwlds;
        dwlds = DownloadContentModelDao.Instance.getAll("IsDeleted = 0 ", null, "Title");


        ALog.i(TAG, "Size of the downloads::" + dwlds.size());

        // With an empty list there are no listeners to remove, so DownloadsManager is not called.
        if (dwlds.size() > 0)//HU Downloads
            DownloadsManager.getInstance().removeDownloadsActivityListenersByList(dwlds);

        return dwlds;
    }

    /**
     * Reads the requested playback state from a copy of the packet and replies with a 9-byte
     * content-state payload. errorCode starts at 18 and is sent with no payload when there is no
     * session. Otherwise the code and bytes come from getChangePlaybackStateResponsePacket.
     */
    private void playPauseCommand(byte[] dataPacket, int requestId) {
        byte[] rCommandPacketArr = null;
        byte[] responseData = null;
        ALog.i(TAG, "inside executedataPacket---->" + dataPacket + ":::::::::::requestId--------->" + requestId);
        int errorCode = 18;
        if (dataPacket != null) {
            ALog.i(TAG, "inside dataPacket != null===========>" + dataPacket);
            rCommandPacketArr = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, rCommandPacketArr, 0, dataPacket.length);
        }
        // Only byte 12 is read, widened to a short. Values 0 and 1 pause or stop, and 2 plays.
        short playbackState = rCommandPacketArr[12];
        if (SessionImpl.getInstance() != null) {
            ALog.i(TAG, "SessionImpl.getInstance() != null");
            BinaryDataPacket responsePacket = getChangePlaybackStateResponsePacket(playbackState, errorCode);
            if (responsePacket != null) {
                ALog.i(TAG, "rObj != null==>" + responsePacket);
                responseData = responsePacket.getDataPacket();
                errorCode = responsePacket.getErrorCode();
            }
        }
        byte[] response = Utility.packageResponse(requestId, errorCode, responseData);
        ALog.i(TAG, "Before Calling writeToHTM method===========>" + response);
        writeToHTMfromThread(response);
    }

    /**
     * States 0 and 1 set globalPauseOnConnect and state 2 clears it, even when there is no current
     * content. With content present, any other value leaves errorCode as it was passed in, and the
     * packet then carries no bytes.
     */
    private BinaryDataPacket getChangePlaybackStateResponsePacket(short playbackState, int errorCode) {
        ALog.i(TAG, "getChangePlaybackStateResponsePacket called");
        if(playbackState == 0 || playbackState == 1) {
            ALog.i(TAG, "playbackState is 0 or 1::::::" + playbackState);
            BPService.globalPauseOnConnect = true;
        }else if(playbackState == 2){
            ALog.i(TAG, "Playback State is 2 ::::" + playbackState);
            BPService.globalPauseOnConnect = false;
        }
        // Content id and playback state are read from the shared CurrentContent and
        // NewStationPlayerImpl singletons at the moment of the request.
        ContentImpl mContent = CurrentContent.Instance.getContent();
        byte[] contentStateBytes = null;
        long contentId;
        if (mContent != null) {
            contentId = mContent.getUniqueThirdPartyId();
            ALog.i(TAG, "contentId::" + contentId);
            if (playbackState == 0) {
                NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
                BPService.globalPauseOnConnect = true;
                errorCode=0;
            } else if (playbackState == 1) {
                ALog.i(TAG, "Requested Playback State is::" + playbackState);
                NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
                NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
                BPService.globalPauseOnConnect = true;
                errorCode=0;
            } else if (playbackState == 2) {
                ALog.i(TAG, "Requested Playback State ::" + playbackState);
                NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
                if (NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING) {
                    StationPlayer mPlayer = null;
                    if (SessionImpl.getInstance() != null) {
                        mPlayer = SessionImpl.getInstance().getStationPlayer();
                    }
                    if (mPlayer != null && mPlayer.getStation() != null) {
                        NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                    }
                }
                errorCode=0;
            }
            // Payload layout: bytes 0-7 hold the content's unique third-party id written by
            // int2Byte, and byte 8 holds the player's playback-state code. For example, content id
            // 42 after a pause gives 42 in the first eight bytes and the current state code in the
            // ninth.
            if (errorCode==0) {
                contentStateBytes = Utility.expandByteArray(contentStateBytes, 8 + 1);
                Utility.int2Byte(contentStateBytes, contentId, 0, 8);
                PlaybackState contentState = NewStationPlayerImpl.getInstance().getPlaybackState();
                // If the player still reports playing after a pause or stop request, an explicit
                // stop is requested. The state byte still uses the value read before that stop.
                if (contentState == PlaybackState.PLAYBACK_STATE_PLAYING && (playbackState == 0 || playbackState == 1)) {
                    NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
                }
                contentStateBytes[8] = (byte) contentState.getPlaybackState();
            }
        } else {
            ALog.i(TAG, "NewStationPlayerImpl.getInstance().isHuRequestedToPause-->" +
                    NewStationPlayerImpl.getInstance().isHuRequestedToPause);
            // Without current content, a pause request is remembered in isHuRequestedToPause. The
            // reply is nine zero bytes with error 0, whatever state was asked for.
            if (playbackState == 0 || playbackState == 1) {
                ALog.i(TAG, "HU is requested to pause the content. Since we don't have content setting the flag as true-->" + playbackState);
                NewStationPlayerImpl.getInstance().isHuRequestedToPause = true;
            }
            contentStateBytes = Utility.expandByteArray(contentStateBytes, 9);
            Utility.int2Byte(contentStateBytes, 0, 0, 8);
            contentStateBytes[8] = (byte) 0;
            errorCode = 0;
        }
        return new BinaryDataPacket(contentStateBytes, errorCode);
    }

    // Sends an error response for an open discover station request
    private void sentErrorResponseForOpenDiscoverStation(int requestID, int errorCode){

        // The error code travels only in the JSON errorCode. The packet status is always 0, and
        // data is an empty string rather than an object.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resp", "OpenStation");
            jsonObject.put("source", "discover");
            jsonObject.put("data", "");

            jsonObject.put("errorCode", errorCode);

            byte[] resp = getResponseData(jsonObject.toString(), 102);

            byte[] response = Utility.packageResponse(requestID, 0, resp);
            ALog.d(TAG, "Response Packet <<< " + Utility.hexString(response));
            writeToHTMfromThread(response);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only allowed when current content exists and can be added to presets, otherwise the result
     * is 5. A non-zero API status makes getResponseBytes throw, which the general catch turns into
     * the default 2. A NullPointerException gives 1 and success gives 0. The session refresh runs
     * after every attempt that passed the preset check.
     */
    private int addStationToFavorite(int siteMgrId, int sequenceID) {
        StationManagerApiPresetRequest apiRequest =
                new StationManagerApiPresetRequest(Integer.toString(siteMgrId), "add");
        AhaApi currApi = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.STATION_MANAGER);
        JSONObject respObj, requestObj;
        int returnCode = 2;
        ContentImpl currentContent = CurrentContent.Instance.getContent();
        boolean isAddRadioAllowed = currentContent != null && currentContent.getCanAddToPresets();
        if (isAddRadioAllowed) {
            try {
                // NotifyPendingRequest is sent to the head unit with EXPECTED_DELAY after the
                // request object is built and before the blocking API call.
                requestObj = currApi.constructRequestObject(apiRequest);
                // Send Notification To HU before requesting
                NotifyPendingRequest.getInstance().send((short) sequenceID, EXPECTED_DELAY);
                respObj = currApi.processApiRequest(requestObj, apiRequest);
                getResponseBytes(respObj);
                returnCode = 0;
            } catch (NullPointerException nullExe) {
                returnCode = 1;
                ALog.e(TAG, "Unable to process request for Browse Station Manager API " + nullExe.getMessage());
            } catch (JSONException jsonExe) {
                ALog.e(TAG, "Unable to process request for Browse Station Manager API " + jsonExe.getMessage());
            } catch (Exception ex) {
                ALog.e(TAG, "Unable to process request for Browse Station Manager API " + ex.getMessage());
            }
            BPThreadpool.refreshSessionAndNotifyHeadUnit();
        } else {
            returnCode = 5;
        }
        return returnCode;
    }

    /**
     * Removes the station locally by channel id before calling the API, and frames the
     * subscribed-list notification only when that local removal succeeded. Return codes are 0 for
     * success, 1 for NullPointerException, 2 for JSONException and 3 for any other exception,
     * including a non-zero API status from getResponseBytes. The session refresh runs in every
     * case.
     */
    private int removeStationFromFavorite(int channelID, int sequenceID) {
        StationManagerApiPresetRequest apiRequest =
                new StationManagerApiPresetRequest(Integer.toString(channelID), "delete");
        AhaApi currApi = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.STATION_MANAGER);

        JSONObject respObj, requestObj;
        int returnCode;
        try {
            requestObj = currApi.constructRequestObject(apiRequest);
            NotifyPendingRequest.getInstance().send((short) sequenceID, EXPECTED_DELAY);
            // The local removal comes before the API call, so it takes effect even if
            // processApiRequest then fails.
            boolean removed = BinaryProtocolHelperImpl.Instance.removeStationByChannelId
                    (SessionImpl.getInstance(), Integer.toString(channelID));
            if (removed) {
                NotifySubscribedSationListChange.getInstance().frameResponse();
            }
            respObj = currApi.processApiRequest(requestObj, apiRequest);
            getResponseBytes(respObj);
            returnCode = 0;

        } catch (NullPointerException nullEx) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + nullEx.getMessage());
            returnCode = 1;
        } catch (JSONException jsonExe) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + jsonExe.getMessage());
            returnCode = 2;
        } catch (Exception ex) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + ex.getMessage());
            returnCode = 3;
        }
        BPThreadpool.refreshSessionAndNotifyHeadUnit();

        return returnCode;
    }


    /**
     * Works as a status check: when the response has a status object with a non-zero code, it
     * throws an Exception carrying the status msg. A missing status or a code of 0 passes without
     * error.
     */
    private byte[] getResponseBytes(JSONObject response) throws Exception {
        byte resPayload[] = null;

        JSONObject status = response.optJSONObject("status");
        if (status != null) {
            int statusCode = status.optInt("code");
            if (statusCode != 0) {
                String desc = status.optString("msg");
                throw new Exception(desc);
            }
        }
        return resPayload;
    }

    /**
     * Fetches the raw body for a server key. A body with no status object, or with an OK status,
     * is returned as it is. A non-OK status triggers a session renewal and at most one retry of
     * the same key. Any exception, including a body that is not JSON, gives null.
     */
    private String requestServerForResponse(String serverKey) {
        String response = null;
        ALog.i(TAG, "requestServerForResponse" + "::" + serverKey);

        try {
            ProtocolTransactionManager protocol =
                    ProtocolTransactionManager.getInstance();
            String rawResponse =
                    protocol.requestRawDataForMaruti(serverKey);

            ALog.i(TAG, "Response from SDK" + "::" + rawResponse);

            if (rawResponse == null) {
                return null;
            }

            JSONObject rawResponseObject = new JSONObject(rawResponse);
            ALog.i(TAG, "Response Object from Server" + "::" + rawResponseObject);
            JSONObject status_obj = rawResponseObject.optJSONObject("status");

            if (status_obj != null) {
                // The type is mapped through StatusType.valueOf, and only STATUS_TYPE_OK counts as
                // success.
                StatusType statusType = StatusType.valueOf(status_obj.optInt("type"));
                StatusCode.valueOf(status_obj.optInt("code"));

                if (statusType != StatusType.STATUS_TYPE_OK) {
                    ALog.e(TAG, "Renew Session from HU command");
                    if (AppGlobals.Instance.getAhaApplication().getPendingSessionInProgress()) {
                        ALog.i(TAG, "Session creation is already in progress. So please wait until is finish");
                        BPService.getInstance().checkIfSessionCreationIsInProgress();
                    } else {
                        ALog.e(TAG, "Session creation not in progress.So create session from here");
                        BPService.getInstance().sessionCreator(false);
                    }
                    // The session state is read once, right after the renewal call. Any state
                    // other than CONNECTED returns null without a retry.
                    if (SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
                        ALog.i(TAG, "Session created Successfully");
                        protocol = ProtocolTransactionManager.getInstance();
                        response = protocol.requestRawDataForMaruti(serverKey);
                    } else {
                        ALog.e(TAG, "Still not able to created session");
                    }
                } else {
                    response = rawResponse;
                }
            } else {
                response = rawResponse;
            }

        } catch (Exception e) {
            ALog.e(TAG, "Exception while reaching server : " + e.getMessage());
        }

        return response;
    }

    /**
     * Decodes numberOfBytesToString bytes from startIndex as UTF-8. It returns null for a null
     * array, a negative start or count, or a count that runs past the end. For a 30-byte packet
     * with start 14, a count of 16 is accepted and 17 is rejected.
     */
    public static String getConvertedString(byte[] data, int startIndex, int numberOfBytesToString) {
        String str = null;
        if (data == null || startIndex < 0 || numberOfBytesToString < 0
                || numberOfBytesToString > data.length - startIndex) {
            return null;
        }
        byte[] newData = new byte[numberOfBytesToString];

        // The bounds check above keeps startIndex + i inside the array for every index of this
        // loop.
        for (int i = 0; i < numberOfBytesToString; i++) {
            newData[i] = data[startIndex + i];
        }
        try {
            str = new String(newData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Sends resp and errorCode for the named request. As with every JSON reply here, the packet
     * status is 0 and the error appears only in the JSON.
     */
    private void sendErrorResponse(int errorCode, int requestID, String resp, int command) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("resp", resp);
            obj.put("errorCode", errorCode);
            byte[] response = getResponseData(obj.toString(), command);
            byte[] dataPacket = Utility.packageResponse(requestID, 0, response);
            ALog.d(TAG, "Response Packet <<< " + Utility.hexString(dataPacket));
            writeToHTMfromThread(dataPacket);
        } catch (JSONException e) {
            ALog.e(TAG, "Error Response cannot be sent: " + e.getMessage());
        }
    }

    /**
     * Hands each packet to BPService.writeToHTM on a new thread and returns at once, so this
     * method does not order two packets written one after the other.
     */
    private void writeToHTMfromThread(final byte[] resp) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Writing data to HU");
                BPService.writeToHTM(resp);
            }
        };

        Thread t = new Thread(r);
        t.start();
    }
}
