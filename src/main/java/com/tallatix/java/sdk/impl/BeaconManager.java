/*
 * Runs the periodic beacon exchange with the server. A java.util.Timer calls beaconTimerHandler,
 * which stores the play position, gathers queued asynchronous station actions and per-station
 * version records, and passes them with the latest location to ProtocolTransactionManager.
 * Responses reach the nested BeaconListener, which applies interval changes, creates or updates
 * stations from the returned state, description and content data, calls each queued action's
 * listener by tracking id, and schedules the next one-shot tick. On-demand, policy and disconnect
 * sends cancel both timers, wait for their response, and then reschedule. A second fallback timer,
 * armed after each periodic send, restarts the cycle when neither response callback runs, and a
 * separate instance can be built from and written back to JSON as a plain data holder.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IDriverDistractionNotification;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BeaconManager
 * 
 * This singleton is responsible for composing and sending beacons as well as notifiying listeners and handling
 * responses
 */
public class BeaconManager implements IJsonFieldNameConstants {
    private static final String TAG = "BeaconManager";
    /**
     * Tag used only for the entry and exit log lines of the nested listener, so those lines can be
     * filtered apart from the manager's own output.
     */
    private static final String TAG2 = "BeaconListener";

    /**
     * Created eagerly when the class loads, so the constructor reads the session settings at that
     * moment; if no session or settings exist yet, the interval keeps its default of 15 seconds.
     */
    private static final BeaconManager sInstance = new BeaconManager();

    /**
     * Main tick timer. It is always cancelled and replaced with a new Timer rather than
     * rescheduled, because a cancelled java.util.Timer rejects further schedule calls with
     * IllegalStateException.
     */
    private Timer mBeaconTriggerTimer;
    /**
     * Fallback timer armed after each periodic send. Both response callbacks cancel it, so it only
     * fires, and starts another tick, when no response came back within its delay.
     */
    private Timer mFfallbackBeaconTriggerTimer;
    /**
     * Last non-null location passed to addLocation; the JSON location list uses it only when the
     * update list is empty.
     */
    private PlatformGeoLocation mLastLocation;
    private long mServerUpdateTime;
    /**
     * These five fields are filled only by initializeFromJSONObject and written out by
     * toJSONObject; the beacon cycle works on the timers, queues and location list instead.
     */
    private HashMap mMoreDataList;
    private HashMap mStatus;
    private ArrayList mData;
    private ArrayList mStation;
    private String mConVersion;
    /**
     * Beacon period in seconds; every Timer delay multiplies it by 1000, so 15 gives 15000 ms. It
     * changes in the constructor and through setBeaconInterval.
     */
    private int mCurrentBeaconInterval = 15;
    /**
     * Source of tracking ids. Each queued async action and each on-demand action takes the current
     * value and increments it inside synchronized(this), so ids handed out by this manager do not
     * repeat and responses can be matched back to requests.
     */
    private long mTrackingNumber = 0;
    /**
     * Set by stopBeacons; cleared by sendBeaconImmediately and setBeaconInterval. While true,
     * ticks return at once and the normal reschedule points skip creating a new timer.
     */
    private boolean mSessionStopped = false;

    /**
     * Set by onBeaconUnsuccessful for the no-connectivity and maintenance codes, and cleared by
     * the next successful response.
     */
    private boolean mConnectivityIssues = false;
    public boolean mOpenAsyncActionType = false;
    /**
     * Actions waiting for the next beacon. Although a Vector, the iterate-and-remove sequences on
     * it run inside synchronized(this) so a drain and addAsyncAction cannot interleave.
     */
    private Vector mPendingAsyncActions;
    /**
     * Tracking id, as a decimal string, mapped to the listener of an action already sent. Response
     * handling looks up the trackingId read with getString, calls the listener and removes the
     * entry.
     */
    private HashMap mAsyncActionsSent;
    /**
     * Plain ArrayList with no locking of its own; adding, clearing and notifying all work on it
     * directly.
     */
    private List iDriverDistractionNotificationList = new ArrayList();

    private BeaconListener mBeaconListener;

    /**
     * Holds at most one location because addLocation clears it before adding; the same list object
     * is handed by reference to every send call.
     */
    private ArrayList mLocationUpdateArray = new ArrayList(); // of PlatformGeoLocation

    private HashMap mStationLastUpdateTimes = new HashMap();

    /**
     * Content id mapped to a pending request; passed to each periodic send and emptied by the
     * success handler after the matching OLD-prefixed stations have their more-content flag reset.
     */
    private HashMap mMoreDataRequests = new HashMap();

    private static final boolean DEBUG = false;
    private static final String CUSTOM_PARAMS = "customParams";

    private BeaconsStoppedListener mBeaconsStoppedListener;

    /**
     * Static, so one listener slot is shared by the singleton and any instance built by
     * fromJSONObject; it gets each response parsed into BeaconResponseImpl.
     */
    private static IOnBeaconResponseListener sOnBeaconResponseListener;

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public static void setOnBeaconResponseListener(IOnBeaconResponseListener listener) {
        sOnBeaconResponseListener = listener;
    }

    /**
     * Result callback for a queued action: true when its actionResults entry has no error object,
     * false when it has one. The calls made in this class pass null for the error map.
     */
    public static interface AsynchronousActionResultListener {
        void onActionResult(boolean successful, HashMap error);
    }

    /**
     * One queued station action. The constructor leaves trackingId at 0; addAsyncAction assigns
     * the real id when the action is queued.
     */
    public static class AsyncActionsBuilder {
        protected Station refStation;
        protected ActionDefinitionImpl action;
        protected JSONObject params;
        protected long creationTime;
        protected long trackingId;
        protected AsynchronousActionResultListener listener;

        public AsyncActionsBuilder(Station station, ActionDefinitionImpl action, JSONObject params, long creationTime, AsynchronousActionResultListener listener) {
            super();
            this.refStation = station;
            this.action = action;
            this.params = params;
            this.creationTime = creationTime;
            this.listener = listener;
        }
    }

    /**
     * Called from stopBeacons only when it is asked to log out.
     */
    public interface BeaconsStoppedListener {
        void onBeaconsStopped();
    }

    /**
     * The interval is read from settings only when both the session and its settings object exist.
     * Creating the Timer starts its thread, but nothing is scheduled until sendBeaconImmediately
     * or setBeaconInterval runs.
     */
    private BeaconManager() {
        mSessionStopped = false;
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettingsImpl() != null) {
            mCurrentBeaconInterval = SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval();
        }

        mBeaconTriggerTimer = new Timer();
        // The listener keeps a reference to this manager and replaces its timers and reads its
        // maps directly when responses arrive.
        mBeaconListener = new BeaconListener(this);
        mAsyncActionsSent = new HashMap();
        mPendingAsyncActions = new Vector();
        ALog.d(TAG, "BeaconManager initialized with beaconInterval : " + mCurrentBeaconInterval);
    }

    public static BeaconManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            throw new NullPointerException("You must first call BeaconManager.initialize()");
        }
    }

    public void setBeaconsStoppedListener(BeaconsStoppedListener listener) {
        mBeaconsStoppedListener = listener;
    }

    protected BeaconListener getBeaconListener() {
        return mBeaconListener;
    }

    public void setSessionStopped(boolean state) {
        mSessionStopped = state;
    }

    public String getConVersion() {
        return mConVersion;
    }

    public void setConVersion(String conVersion) {
        mConVersion = conVersion;
    }

    public ArrayList getStations() {
        return mStation;
    }

    public void setStations(ArrayList stations) {
        mStation = stations;
    }

    public HashMap getStatus() {
        return mStatus;
    }

    public void setStatus(HashMap status) {
        mStatus = status;
    }

    public HashMap getMoreDataList() {
        return mMoreDataList;
    }

    public void setMoreDataList(HashMap moreDataList) {
        mMoreDataList = moreDataList;
    }

    protected PlatformGeoLocation getLastLocation() {
        return mLastLocation;
    }

    public long getServerUpdateTime() {
        return mServerUpdateTime;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        mServerUpdateTime = serverUpdateTime;
    }

    /** JSONArray of PlatformGeoLocations -- packaged from mLocationUpdateArray for sending up in Beacon */
    protected JSONArray getLocationUpdateArrayAsJsonArray() {
        JSONArray locations = new JSONArray();
        if (mLocationUpdateArray != null) {
            try {
                int n = mLocationUpdateArray.size();
                for (int i = n - 1; i >= 0; i--) {
                    PlatformGeoLocation loc = (PlatformGeoLocation) mLocationUpdateArray.get(i);
                    locations.put(loc.getJSON());
                }
                if (n == 0 && mLastLocation != null) {
                    // Send at least one location - the last.
                    locations.put(mLastLocation.getJSON());
                }
            } catch (JSONException e) {
                ALog.e(TAG, "", e);
            }
        }
        return locations;
    }

    public void addLocation(PlatformGeoLocation loc) {
        // A null location changes nothing, not even the performance-data geolocation.
        if (loc == null) {
            return;
        }
        mLastLocation = loc;
        // Latitude and longitude are joined by a hyphen, so 12.5 and -3.25 become 12.5--3.25.
        StringBuffer sb = new StringBuffer().append(loc.getLatitude()).append("-").append(loc.getLongitude());
        // Used for performance data management
        PerformanceData.Instance.setGeoLocation(sb.toString());
        // Only the latest location is kept
        if (mLocationUpdateArray.size() > 0) {
            mLocationUpdateArray.clear();
        }
        mLocationUpdateArray.add(loc);
    }

    /**
     * Schedules a single tick after delay milliseconds, with 0 meaning right away and no period;
     * later ticks come from the response callbacks or the fallback timer. Both timers are
     * cancelled first so only one tick is pending, and the stopped flag is cleared, so this also
     * restarts a stopped cycle.
     */
    public void sendBeaconImmediately(int delay) {
        try {
            if (mBeaconTriggerTimer != null) {
                mBeaconTriggerTimer.cancel();
                mBeaconTriggerTimer = null;
            }
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;
            }

            mSessionStopped = false;
            mBeaconTriggerTimer = new Timer();
            mBeaconTriggerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("SDK_BeaconTimer");
                    beaconTimerHandler();
                }
            }, delay);
        } catch (Exception e) {
            // Ignored so that the caller's thread does not crash.
        }
    }

    /**
     * Cancels both timers and sets the stopped flag, which makes ticks return early and the usual
     * reschedule points skip; sendBeaconImmediately or setBeaconInterval clears the flag again.
     * The main timer is cancelled outside the lock, the fallback inside it.
     */
    protected void stopBeacons(boolean logOut) {
        if (mBeaconTriggerTimer != null) {
            mBeaconTriggerTimer.cancel();
            mBeaconTriggerTimer = null;
        }
        synchronized (this) {
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;
            }
        }

        if (logOut) {
            if (mBeaconsStoppedListener != null) {
                mBeaconsStoppedListener.onBeaconsStopped();
            }
        }
        mSessionStopped = true;
    }

    /**
     * sendOnDemandBeacon - send an immediate beacon for one action, together with the pending async actions of the
     * same station.
     * 
     * @param station
     *            - The StationImpl to do the action on.
     * @param content
     *            - The ContentImpl summary of the current content listing
     * @param ad
     *            - The ActionDefinitionImpl to send to protocol
     * @param params
     *            - JSONObject of acton params
     * @param uibgcall
     *            - passed on to the beacon listener
     * @return true if the action succeeded or a policy was applied
     */
    protected boolean sendOnDemandBeacon(StationImpl station, ContentImpl content, ActionDefinitionImpl ad, JSONObject params, boolean uibgcall) {
        // first clear any pending beaconTriggerTimer and schedule a new beacon after return
        synchronized (this) {
            if (mBeaconTriggerTimer != null) {
                mBeaconTriggerTimer.cancel();
                mBeaconTriggerTimer = null;
            }
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;
            }
        }

        // beacon is used only when no queued action matched this station; otherwise jsonObjAsync
        // becomes the station record. Either way beaconRequests ends up with one record for this
        // station.
        JSONObject beacon = null;
        JSONArray beaconRequests = new JSONArray(); // & JSONObject
        JSONArray mActions = null;
        String replacedActionId;
        // Tracking id of this call's own action. The response scan matches on it to pick the
        // return value; it is not stored in mAsyncActionsSent, so the success handler ignores its
        // result.
        long ondemand_action_trackingid = 0;
        try {
            // Pending async actions of the same station are sent along with this beacon.
            String actionId = station.getStationId();
            // NEW is removed from the id before sending; the response scan below compares against
            // this stripped id, while the success handler adds NEW back when looking stations up.
            replacedActionId = Util.replace(actionId, "NEW", "");

            JSONObject jsonObjAsync = null;
            // The size test runs outside the lock, the scan inside it. Matching actions are taken
            // out with the iterator, so actions of other stations stay queued for the periodic
            // beacon.
            if (mPendingAsyncActions.size() > 0) {
                synchronized (this) {
                    Iterator pIter = mPendingAsyncActions.iterator();
                    while (pIter.hasNext()) {
                        AsyncActionsBuilder asyncAction = (AsyncActionsBuilder) pIter.next();
                        if (asyncAction.refStation == null) {
                            continue;
                        }
                        // Each queued action's station is looked up again through the station
                        // manager from its description, and ids and versions come from that
                        // resolved station rather than the one stored in the builder.
                        StationDescriptionImpl sd = (StationDescriptionImpl) asyncAction.refStation.getStationDescription();
                        if (sd != null) {
                            StationImpl refStation = StationManagerImpl.Instance.requestStation(sd);
                            if (refStation != null) {
                                try {
                                    String refactionId = refStation.getStationId();
                                    // Only actions whose resolved station id equals this call's
                                    // station id, compared with NEW still present, are taken into
                                    // this beacon.
                                    if (!actionId.equals(refactionId)) {
                                        continue;
                                    }
                                    String refReplacedActionId = Util.replace(refactionId, "NEW", "");
                                    // The record header (stripped id, state version, content
                                    // version) is written once, from the first matching action;
                                    // later matches only add entries to mActions.
                                    if (jsonObjAsync == null) {
                                        jsonObjAsync = new JSONObject();
                                        jsonObjAsync.put("usrStationId", refReplacedActionId);
                                        jsonObjAsync.put("stateVer", refStation.getStateVersion());
                                        // The content version comes from the resolved station.
                                        // When it is missing, only OPEN and MORE_DATA add
                                        // contentVer, and other action types leave the key out.
                                        if (refStation.getContentVersion() != null) {
                                            jsonObjAsync.put("contentVer", refStation.getContentVersion());
                                            ALog.i(TAG, "sendOnDemandBeacon::Requested content Version::" + refStation.getContentVersion() + " for " + refReplacedActionId);
                                        } else if (ad.ID.getActionDefinitionString().equals("OPEN") || ad.ID.getActionDefinitionString().equals("MORE_DATA")) {
                                            // If contentversion is null, then we need to pass the content version as null (content version = "null")
                                            if (refStation != null && refStation.getContentVersion() != null) {
                                                ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action OPEN - sending Contentversion - " + refStation.getContentVersion());
                                                jsonObjAsync.put("contentVer", refStation.getContentVersion());
                                            } else {
                                                ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action OPEN - sending Contentversion - null");
                                                jsonObjAsync.put("contentVer", "null");
                                            }
                                        }
                                    }
                                    if (mActions == null) {
                                        mActions = new JSONArray();
                                    }
                                    JSONObject actionsJsonObj = new JSONObject();
                                    actionsJsonObj.put("actionId", asyncAction.action.ID.getActionDefinitionString());
                                    actionsJsonObj.put("trackingId", asyncAction.trackingId);
                                    actionsJsonObj.put("creationTime", asyncAction.creationTime);
                                    if (asyncAction.params != null) {
                                        actionsJsonObj.put("parameters", asyncAction.params);
                                    }
                                    mActions.put(actionsJsonObj);
                                    // The listener moves to mAsyncActionsSent before the request
                                    // goes out; from then on it is called only when some response
                                    // carries this tracking id.
                                    mAsyncActionsSent.put(String.valueOf(asyncAction.trackingId), asyncAction.listener);
                                    pIter.remove();

                                } catch (Exception e) {
                                    // A failure on one action is logged and the scan continues;
                                    // because removal is the last step, the failed action stays
                                    // queued.
                                    ALog.w(TAG, "Error while sendOnDemandBeacon. ", e);
                                }

                            }
                        }
                    }
                }

            }

            // No queued action matched. The content version is taken from the station resolved by
            // the stripped id, then from the passed station, and otherwise sent as the string
            // null, for every action type.
            if (mActions == null) {
                beacon = new JSONObject();
                beacon.put("usrStationId", replacedActionId);
                beacon.put("stateVer", station.getStateVersion());
                StationDescriptionImpl sd = new StationDescriptionImpl(replacedActionId);
                StationImpl refStation = StationManagerImpl.Instance.requestStation(sd);
                if ((refStation != null) && (refStation.getContentVersion() != null)) {
                    beacon.put("contentVer", refStation.getContentVersion());
                    ALog.i(TAG, "sendOnDemandBeacon::!placedAlready:Requested content Version::" + refStation.getContentVersion() + " for " + replacedActionId);
                } else if (station != null && station.getContentVersion() != null) {
                    ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action " + ad.ID.getActionDefinitionString() + " - sending Contentversion - " + station.getContentVersion());
                    beacon.put("contentVer", station.getContentVersion());
                } else {
                    ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action " + ad.ID.getActionDefinitionString() + " - sending Contentversion - null");
                    beacon.put("contentVer", "null");
                }
                JSONObject actionRequest = new JSONObject();
                actionRequest.put("actionId", ad.ID.getActionDefinitionString());
                // The counter is read and incremented under the same lock as addAsyncAction, so
                // on-demand and queued actions never get the same id.
                synchronized(this) {
                actionRequest.put("trackingId", mTrackingNumber);
                ondemand_action_trackingid = mTrackingNumber;  // Retaining for comparison of response ID for updating SM if that is success
                mTrackingNumber++;
                }

                if (params != null) {
                    actionRequest.put("parameters", params);
                }

                JSONArray actionRequests = new JSONArray();
                actionRequests.put(actionRequest);
                beacon.put("actionRequests", actionRequests);
                beaconRequests.put(beacon);
            } else {
                // mActions is attached before this call's own action is appended. Since
                // JSONObject.put stores the same JSONArray reference, the append still appears in
                // the record, and the own action is sent last after the queued ones.
                jsonObjAsync.put("actionRequests", mActions);
                beaconRequests.put(jsonObjAsync);
                JSONObject actionRequest = new JSONObject();
                actionRequest.put("actionId", ad.ID.getActionDefinitionString());
                synchronized(this) {
                actionRequest.put("trackingId", mTrackingNumber);
                ondemand_action_trackingid = mTrackingNumber;  // Retaining for comparison of response ID for updating SM if that is success
                mTrackingNumber++;
                }

                if (params != null) {
                    actionRequest.put("parameters", params);
                }
                mActions.put(actionRequest);

            }

        } catch (Exception e) {
            ALog.e(TAG, "Error while sendOnDemandBeacon. ", e);
            return false;
        }

        try {
            // The call returns the parsed response, so this thread waits for it. Connectivity is
            // given as the cellular state and the action id travels as the last argument; the
            // location list goes by reference.
            JSONObject response = ProtocolTransactionManager.getInstance().onDemandBeaconRequest(ConnectivityState.CONN_CELL.getConnectivityState(), 0, beaconRequests, mLocationUpdateArray, null,
                    ad.ID.getActionDefinitionString());
            // Both timers were cancelled at the top, so this return schedules the next beacon.
            // The same holds for any exception caught at the end of this block.
            if (response == null) {
                if (!mSessionStopped) {
                    sendBeaconImmediately(mCurrentBeaconInterval * 1000);
                }
                return false;
            }
            boolean actionSentStatus = false;

            // A missing status counts as success. A non-OK type returns false before any station
            // data or policy is applied; only the session-expired code is reported as such and
            // every other non-OK code as maintenance, and onBeaconUnsuccessful then handles
            // rescheduling.
            JSONObject status = response.optJSONObject("status");
            if (status != null) {
                StatusType type = StatusType.valueOf(status.optInt("type"));
                StatusCode code = StatusCode.valueOf(status.optInt("code"));
                if (type != StatusType.STATUS_TYPE_OK) {
                    if (code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
                        mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
                    } else {
                        mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                    }
                    return false;
                } 
            }

                // Look up the result of this on-demand action by its tracking id.
                JSONArray stations_1 = response.optJSONArray("stations");

                // The return value comes only from this call's own entry: the station record whose
                // usrStationId equals the stripped id, then its actionResults item with the
                // matching trackingId. Example: own id 7 and results [5 ok, 7 with error] give
                // false. Queued actions in the same response are resolved in onBeaconSuccessful.
                if (stations_1 != null) {
                    int length = stations_1.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject responseStationResults = stations_1.getJSONObject(i);
                        String responseStationId = responseStationResults.optString("usrStationId");
                        if (responseStationId.equals(replacedActionId)) {
                            JSONArray actionResults = responseStationResults.optJSONArray("actionResults");
                            if (actionResults != null) {
                                int length2 = actionResults.length();
                                for (int j = 0; j < length2; j++) {
                                    JSONObject theAction = actionResults.getJSONObject(j);
                                    long trackingId = Long.parseLong(theAction.getString("trackingId"));
                                 
                                    if (trackingId == ondemand_action_trackingid) {
                                    	actionSentStatus = theAction.optJSONObject("error") == null;
                                    	break;
                                    }
                                }
                            }
                        }

                }
            }

            // A policy object makes the call return true even when the action's own result was an
            // error. The policy is cached to file with the global device information, applied for
            // the session, and the shared flag on ProtocolTransactionManager records where it came
            // from.
            JSONObject policy = response.optJSONObject("policy");
            if (policy != null && !policy.equals("")) {
                ProtocolTransactionManager.getInstance().isPolicyAppliedFromSession = true;
                PolicyImpl pendingAhaPolicy = PolicyImpl.fromJSONObject(policy);
                PolicyFileCacheService.cachePolicyFile(pendingAhaPolicy, DeviceInformation.Instance);
                StationManagerImpl.Instance.setPolicyForSession(pendingAhaPolicy, true, false); 
                actionSentStatus = true;
            }

            // Runs the full response handling, including the queued-action listeners and the
            // one-shot timer that onBeaconSuccessful creates; the sendBeaconImmediately call below
            // then swaps that timer for another with the same delay.
            mBeaconListener.onBeaconSuccessful(response, uibgcall);

            if (!mSessionStopped) {
                sendBeaconImmediately(mCurrentBeaconInterval * 1000);
            }
            return actionSentStatus;

        } catch (Exception e) {
            ALog.e(TAG, "Error while sendOnDemandBeacon. ", e);
            if (!mSessionStopped) {
                sendBeaconImmediately(mCurrentBeaconInterval * 1000);
            }
            return false;
        }
    }

    /**
     * Sends a beacon with no station records but with device information, so the server can answer
     * with a policy. Returns true only when a policy object came back and was applied; unlike
     * sendOnDemandBeacon, the response handler runs before the policy is applied and the policy is
     * cached with the passed device information.
     */
    protected boolean sendBeaconForPolicy(DeviceInformation deviceInformation) {
        // first clear any pending beaconTriggerTimer and schedule a new beacon after return
        synchronized (this) {
            if (mBeaconTriggerTimer != null) {
                mBeaconTriggerTimer.cancel();
                mBeaconTriggerTimer = null;
            }
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;
            }
        }

        JSONArray beaconRequests = new JSONArray();
        boolean isPolicyAppliedFromSession = false;

        try {
            JSONObject response = ProtocolTransactionManager.getInstance().onDemandBeaconRequest(ConnectivityState.CONN_CELL.getConnectivityState(), 0, beaconRequests, mLocationUpdateArray, deviceInformation, null);

            if (response == null) {
                if (!mSessionStopped) {
                    sendBeaconImmediately(mCurrentBeaconInterval * 1000);
                }
                return false;
            }

            // Same status handling as the on-demand path: a missing status passes, while a non-OK
            // type returns false and leaves rescheduling to onBeaconUnsuccessful.
            JSONObject status = response.optJSONObject("status");
            if (status != null) {
                StatusType type = StatusType.valueOf(status.optInt("type"));
                StatusCode code = StatusCode.valueOf(status.optInt("code"));

                // Session expiry may be reported by the beacon as well.
                if (type != StatusType.STATUS_TYPE_OK) {
                    if (code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
                        mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
                    } else {
                        mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                    }
                    return false;
                }
            }

            mBeaconListener.onBeaconSuccessful(response, false);
            JSONObject policy = response.optJSONObject("policy");
            if (policy != null && !policy.equals("")) {
                ProtocolTransactionManager.getInstance().isPolicyAppliedFromSession = true;
                PolicyImpl pendingAhaPolicy = PolicyImpl.fromJSONObject(policy);
                PolicyFileCacheService.cachePolicyFile(pendingAhaPolicy, deviceInformation);
                StationManagerImpl.Instance.setPolicyForSession(pendingAhaPolicy, true, false); 
                isPolicyAppliedFromSession = true;
            }
        } catch (Exception e) {
            // On any exception the method still schedules the next tick unless the session is
            // stopped, and returns false even if a policy had already been applied.
            ALog.w(TAG, "Error while send Beacon for policy. ", e);
            if (!mSessionStopped) {
                sendBeaconImmediately(mCurrentBeaconInterval * 1000);
            }
            return false;
        }

        // Reached after a successful response with or without a policy; the one-shot tick here
        // replaces the timer that onBeaconSuccessful just created.
        if (!mSessionStopped) {
            sendBeaconImmediately(mCurrentBeaconInterval * 1000);
        }

        return isPolicyAppliedFromSession;
    }

    /**
     * Sends all queued async actions in one request together with the device information, then
     * schedules the next tick. Each action becomes its own station record, so two actions of one
     * station give two records with the same usrStationId.
     */
    protected void sendThirdPartyDisconnect(DeviceInformation deviceInformation) {
        // first clear any pending beaconTriggerTimer and schedule a new beacon after return
        synchronized (this) {
            if (mBeaconTriggerTimer != null) {
                mBeaconTriggerTimer.cancel();
                mBeaconTriggerTimer = null;
            }
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;
            }
        }

        // Reset isPolicyAppliedFromSession. It will be set to true if we get the policy from session.
        ProtocolTransactionManager.getInstance().isPolicyAppliedFromSession = false;

        JSONArray beaconRequests = new JSONArray();
        JSONObject beaconRequest = null;
        try {

            String actionId = "";
            // The whole drain runs under the manager lock, so addAsyncAction waits until the queue
            // has been cleared.
            synchronized (this) {
            if (mPendingAsyncActions.size() > 0) {
                for (int i = 0; i < mPendingAsyncActions.size(); i++) {
                    AsyncActionsBuilder asyncAction = (AsyncActionsBuilder) mPendingAsyncActions.get(i);
                    if (asyncAction.refStation == null) {
                        continue;
                    }
                    StationDescriptionImpl sd = (StationDescriptionImpl) asyncAction.refStation.getStationDescription();
                    if (sd != null) {
                        StationImpl refStation = StationManagerImpl.Instance.requestStation(sd);
                        if (refStation != null) {
                            try {
                                actionId = refStation.getStationId();
                                actionId = Util.replace(actionId, "NEW", "");
                                // Unlike the other builders, a missing content version simply
                                // leaves out contentVer here, whatever the action type.
                                beaconRequest = new JSONObject();
                                beaconRequest.put("usrStationId", actionId);
                                beaconRequest.put("stateVer", refStation.getStateVersion());
                                if (refStation.getContentVersion() != null) {
                                    beaconRequest.put("contentVer", refStation.getContentVersion());
                                    ALog.i(TAG, "sendThirdPartyDisconnect:: Request Content Version::" + refStation.getContentVersion() + " for " + actionId);
                                }

                                JSONArray actionRequests = new JSONArray();
                                JSONObject actionRequest = new JSONObject();
                                actionRequest.put("actionId", asyncAction.action.ID.getActionDefinitionString());
                                actionRequest.put("trackingId", asyncAction.trackingId);
                                actionRequest.put("creationTime", asyncAction.creationTime);
                                if (asyncAction.params != null) {
                                    actionRequest.put("parameters", asyncAction.params);
                                }

                                actionRequests.put(actionRequest);
                                beaconRequest.put("actionRequests", actionRequests);
                                // The listener is recorded before the send; the response handler
                                // calls it when the result for this tracking id arrives.
                                mAsyncActionsSent.put(String.valueOf(asyncAction.trackingId), asyncAction.listener);
                                beaconRequests.put(beaconRequest);

                            } catch (Exception e) {
                                ALog.w(TAG, "Error while send Beacon for policy. ", e);
                            }
                        }
                    }
                }
                // The queue is emptied after the loop, including entries skipped for a missing
                // station or description, whose listeners were never recorded.
                mPendingAsyncActions.clear();
            }
            }

            // Uses the synchronous request variant. There is no status check here: any non-null
            // response goes straight to onBeaconSuccessful, a null one reschedules and returns,
            // and an exception is logged and falls through to the same reschedule below.
            JSONObject response = ProtocolTransactionManager.getInstance().onDemandBeaconRequest_SYNC(ConnectivityState.CONN_CELL.getConnectivityState(), 0, beaconRequests, mLocationUpdateArray, deviceInformation, null);

            if (response == null) {
                if (!mSessionStopped) {
                    sendBeaconImmediately(mCurrentBeaconInterval * 1000);
                }
                return;
            }

            mBeaconListener.onBeaconSuccessful(response, false);
        } catch (Exception e) {
            ALog.w(TAG, "Error while send Beacon HU disconnect for policy. ");
        }

        if (!mSessionStopped) {
            sendBeaconImmediately(mCurrentBeaconInterval * 1000);
        }
    }

    /**
     * Called at the start of every tick. Stations whose station-manager id matches either of the
     * two ids in settings return before anything is stored; otherwise the content info is stored
     * each time, and while playing a new-protocol station with current content, the offset is also
     * recorded with the bookmarking manager and sent as the player position.
     */
    private void currentStationBookmarkInfo() {

        StationPlayer mStationPlayer=null;

        if ((SessionImpl.getInstance() != null)) {
            mStationPlayer = SessionImpl.getInstance().getStationPlayer();
        }

        if (mStationPlayer != null) {
            Station station = mStationPlayer.getStation();
			// With no settings object the exclusion check is skipped and the station is handled
			// like any other.
			if(SessionImpl.getInstance().getSettings()!=null)
			{
	            if(station!=null && station.getStationManagerId()!=null)
	            {
					if(station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaSMId()) 
							 || station.getStationManagerId().equalsIgnoreCase(SessionImpl.getInstance().getSettings().getMyAhaUpNextSMId()) ){
						ALog.i(TAG, "currentStationBookmarkInfo:: This is MyAHA station... Do not bookmark it");
						return;
					}
	            }
			}
            // Save the current content offset
			mStationPlayer.storeContentInfoInDB();
			
            // Only the PLAYING state records an offset; paused or stopped playback still had its
            // content info stored just above.
            if (mStationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) {
                 if ( station != null && ((StationImpl) station).usingNewProtocol) {
                     StationImpl currentStation = (StationImpl) station;
                     Content currentContent = mStationPlayer.getCurrentContent();
                	 if (currentContent != null) {
						TimeRange availableTime = mStationPlayer.getAvailableTime();
						if (currentStation != null && currentContent != null) {
							// The offset is taken from the player's available-time range in both
							// bytes and time, and the same pair is sent as the station's play
							// position.
							BookmarkingManager.Instance.setLastPlayedContentOffset(currentStation.getStationId(), currentContent.getContentId(), availableTime.getCurrentBytes(), (long)availableTime.getCurrentTime());
							currentStation.requestPlayerPlayPosition((ContentImpl) currentContent, (long)availableTime.getCurrentTime(), availableTime.getCurrentBytes());
					 	}
                	 }
                	 else
                	 {// Bookmarking is skipped while playing without content
                		ALog.w(TAG, "Play Position, content null but playstate is: " + mStationPlayer.getPlaybackState().getPlaybackState());
                	 }
                 }
                 else
                 {// Bookmarking is skipped while playing without a usable station
                	 ALog.w(TAG, "Play Position, station null but playstate is: " + mStationPlayer.getPlaybackState().getPlaybackState());
                     
                 }
            }
        }
    }

    /**
     * One tick of the cycle, run on a Timer thread: store the bookmark, return if stopped,
     * sessionless or disconnected, build station records, send, then arm the fallback timer. The
     * send receives mBeaconListener, so the response handling and the next normal tick happen in
     * its callbacks.
     */
    private void beaconTimerHandler() {
        currentStationBookmarkInfo();
        // The bookmark is stored on every tick, including ticks that end without sending. The
        // pending async actions move into mAsyncActionsSent only once the checks below pass.


        if ( mSessionStopped || (SessionImpl.getInstance() == null) ) {
            return;
        }

        // No beacon while the session is disconnected
        if ((SessionImpl.getInstance() != null) && (SessionImpl.getInstance().getSessionState() != null)
                && (SessionImpl.getInstance().getSessionState().equals(SessionState.DISCONNECTED))) {
            return;
        }

        // Drains the pending queue; after this the listeners of those actions are in
        // mAsyncActionsSent and wait for a response.
        JSONArray stUpdate = updateNewProtocolStationUpdateArray();

        // The location list and more-data map go by reference, and connectivity is passed as the
        // cellular state.
        ProtocolTransactionManager.getInstance().sendBeaconWithLocations(mLocationUpdateArray, ConnectivityState.CONN_CELL, mMoreDataRequests, stUpdate, mBeaconListener);
        // The fallback is replaced under the same lock that the response callbacks use when they
        // cancel it.
        synchronized (this) {
            if (mFfallbackBeaconTriggerTimer != null) {
                mFfallbackBeaconTriggerTimer.cancel();
                mFfallbackBeaconTriggerTimer = null;

            }
            mFfallbackBeaconTriggerTimer = new Timer();

            // The fallback delay is twice the interval with a 10-second floor. Examples: interval
            // 15 gives 30000 ms; interval 3 gives 6000, raised to 10000. Both branches schedule
            // the same task and differ only in delay.
            long interval= (long)(mCurrentBeaconInterval*2*1000);

            if(interval < (10 * 1000))
            {
                mFfallbackBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_fallbackBeaconTriggerTimer");
                        beaconTimerHandler();
                    }

                }, (10 * 1000));
            }else{
                mFfallbackBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_fallbackBeaconTriggerTimer");
                        beaconTimerHandler();
                    }

                },interval);
            }
        }
    }

    /**
     * Builds the station records for the periodic beacon in three passes: queued actions grouped
     * per station, then new-protocol preset stations, then new-protocol quick-mix stations.
     * Stations already given a record in the first pass are skipped in the other two. An exception
     * outside the per-station try blocks stops the build and returns what was collected so far.
     */
    private JSONArray updateNewProtocolStationUpdateArray() {
        JSONArray stUpdate = new JSONArray();

        try {

            List<String> addedStnIds = null;
            synchronized (this) {
            if (mPendingAsyncActions.size() > 0) {
                addedStnIds = new ArrayList<String>();
                // The outer index stays valid because the inner loop only removes entries after i
                // and steps j back after each removal. Example: queue [A1, B1, A2]; at i=0, A2 is
                // merged into A's record and removed, leaving [A1, B1], so B1 becomes its own
                // record at i=1.
                for (int i = 0; i < mPendingAsyncActions.size(); i++) {
                        AsyncActionsBuilder asyncAction = (AsyncActionsBuilder) mPendingAsyncActions.get(i);
                        if (asyncAction.refStation == null) {
                            continue;
                        }
                        StationDescriptionImpl sd = (StationDescriptionImpl) asyncAction.refStation.getStationDescription();
                        // Entries skipped for a missing station or description get no record, and
                        // the clear below drops them without recording their listeners.
                        if (sd == null) {
                            continue;
                        }
                        StationImpl refStation = StationManagerImpl.Instance.requestStation(sd);
                        if (refStation == null) {
                            continue;
                        }
                        try {
                            // The id is stored with NEW still present, which is the form the
                            // preset and quick-mix stations are compared in below.
                            addedStnIds.add(refStation.getStationId());

                            JSONObject jsObj = new JSONObject();
                            jsObj.put("usrStationId", Util.replace(refStation.getStationId(), "NEW", ""));
                            jsObj.put("stateVer", refStation.getStateVersion());
                            // The station's own content version is used first. Failing that, OPEN
                            // and MORE_DATA look the station up again by its stripped id and send
                            // its version or the string null; other action types leave contentVer
                            // out.
                            if(refStation.getContentVersion() != null) {
                                jsObj.put("contentVer",refStation.getContentVersion());
                                ALog.i(TAG, "updateNewProtocolStationUpdateArray:: Getting Content Version::"+refStation.getContentVersion());
                            }
                            else if ((asyncAction.action.ID.getActionDefinitionString().equals("OPEN")) || (asyncAction.action.ID.getActionDefinitionString().equals("MORE_DATA"))) {
                                // If contentversion is null, then we need to pass the content version as null (content version = "null")
                                String actionId = Util.replace(refStation.getStationId(), "NEW", "");
                                StationDescriptionImpl sd1 = new StationDescriptionImpl(actionId);
                                StationImpl refrStation = StationManagerImpl.Instance.requestStation(sd1);
                                if (refrStation != null && refrStation.getContentVersion() != null) {
                                    ALog.i(TAG, "sendDemandBeacon::adding Content version for action OPEN - sending Contentversion - " + refrStation.getContentVersion());
                                    jsObj.put("contentVer", refrStation.getContentVersion());
                                } else {
                                    ALog.i(TAG, "sendDemandBeacon::adding Content version for action OPEN - sending Contentversion - null");
                                    jsObj.put("contentVer", "null");
                                }
                            }

                            JSONArray actionRequests = new JSONArray();
                            JSONObject actionsJsonObj = new JSONObject();
                            actionsJsonObj.put("actionId", asyncAction.action.ID.getActionDefinitionString());
                            actionsJsonObj.put("trackingId", asyncAction.trackingId);
                            actionsJsonObj.put("creationTime", asyncAction.creationTime);
                            if (asyncAction.params != null) {
                                actionsJsonObj.put("parameters", asyncAction.params);
                            }
                            actionRequests.put(actionsJsonObj);
                            // Each action's listener is recorded as soon as its request entry is
                            // built, before the beacon is sent.
                            mAsyncActionsSent.put(String.valueOf(asyncAction.trackingId), asyncAction.listener);
                            // Collect the later actions of the same station into this record
                            for (int j = i + 1; j < mPendingAsyncActions.size(); j++) {
                                    AsyncActionsBuilder builder = (AsyncActionsBuilder) mPendingAsyncActions.get(j);
                                    if (builder.refStation != null && builder.refStation.getStationId().equals(refStation.getStationId())) {
                                        JSONObject actionsJsonObj_no = new JSONObject();
                                        actionsJsonObj_no.put("actionId", builder.action.ID.getActionDefinitionString());
                                        actionsJsonObj_no.put("trackingId", builder.trackingId);
                                        actionsJsonObj_no.put("creationTime", builder.creationTime);
                                        if (builder.params != null) {
                                            actionsJsonObj_no.put("parameters", builder.params);
                                        }
                                        actionRequests.put(actionsJsonObj_no);
                                        mAsyncActionsSent.put(String.valueOf(builder.trackingId), builder.listener);
                                        mPendingAsyncActions.remove(j);
                                        j--;
                                    }

                            }

                            jsObj.put("actionRequests", actionRequests);
                            stUpdate.put(jsObj);

                        } catch (Exception e) {
                            ALog.w(TAG, "Error in BeaconTimeHandler", e);
                        }
                    }
                // Emptied under the same lock, so the next tick starts with an empty queue unless
                // addAsyncAction adds more.
                mPendingAsyncActions.clear();
            }
            }
            StationPlayer stationPlayer = null;
            if ((SessionImpl.getInstance() != null)) {
                stationPlayer = SessionImpl.getInstance().getStationPlayer();
            }

            // Add a state record for each preset station
            List stations = StationManagerImpl.Instance.getPresetStationListInternal();
            // An empty or null preset list only logs; the quick-mix pass still runs.
            if ((stations == null) || (stations.isEmpty())) {
                ALog.d(TAG, "The preset station list is empty, lets proceed with the featured list");
            } else {
                int length = stations.size();
                for (int i = 0; i < length; i++) {
                    StationImpl station = (StationImpl) stations.get(i);
                    // Old-protocol stations get no record at all.
                    if (station.usingNewProtocol) {

                        // If the station is inactive, add to the jsonArray if there is a valid station player and the station player is tuned to the inactive station
                        if (station.getStationState() == StationState.INACTIVE && ((stationPlayer == null) || (stationPlayer.getStation() == null) || (!stationPlayer.getStation().getStationId().equals(station.getStationId())))) {
                            continue;
                        }

                        // Skip stations that were already added with their async actions
                        boolean isReplaced = false;
                        // Linear scan of the first-pass ids, compared with the NEW prefix still
                        // present.
                        if (addedStnIds != null) {
                            for (int idx = 0; idx < addedStnIds.size(); idx++) {
                                if (station.getStationId().equals(addedStnIds.get(idx))) {
                                    isReplaced = true;
                                    break;
                                }
                            }
                        }

                        if (isReplaced) {
                            continue;
                        }
                        try {
                            JSONObject jsObj = new JSONObject();

                            // These records carry only the stripped id and versions, with no
                            // actionRequests; a missing content version leaves the key out.
                            jsObj.put("usrStationId", Util.replace(station.getStationId(), "NEW", ""));
                            jsObj.put("stateVer", station.getStateVersion());

                            if (station.getContentVersion() != null) {
                                jsObj.put("contentVer",station.getContentVersion());
                                ALog.i(TAG,"updateNewProtocolStationUpdateArray:InActive: Getting Content Version::"+station.getContentVersion());
                            }
                            stUpdate.put(jsObj);
                        } catch (Exception e) {
                            ALog.w(TAG, "Error in BeaconTimeHandler", e);
                        }

                    }
                }
            }

            // Add the quickmix stations as well
            List quickMixStations = StationManagerImpl.Instance.getQuickMixStationList();
            if ((quickMixStations == null) || (quickMixStations.isEmpty())) {
                ALog.d(TAG, "The quickmix station list is empty, hence retruning with the available stations in proto array");
            } else {
                // The stations list are available, lets add one by one
                int length = quickMixStations.size();
                for (int i = 0; i < length; i++) {
                    StationImpl station = (StationImpl) quickMixStations.get(i);
                    // Same filters as the preset pass: new protocol only, inactive only when the
                    // player is tuned to it, and skipped when the first pass already covered it.
                    if (station.usingNewProtocol) {
                        // An inactive station is only added when the player is tuned to it
                        if (station.getStationState() == StationState.INACTIVE && ((stationPlayer == null) || (stationPlayer.getStation() == null) || (!stationPlayer.getStation().getStationId().equals(station.getStationId())))) {
                            continue;
                        }

                        // Skip stations that were already added with their async actions
                        boolean isReplaced = false;
                        if (addedStnIds != null) {
                            for (int idx = 0; idx < addedStnIds.size(); idx++) {
                                if (station.getStationId().equals(addedStnIds.get(idx))) {
                                    isReplaced = true;
                                    break;
                                }
                            }
                        }

                        if (isReplaced) {
                            continue;
                        }
                        try {
                            JSONObject jsObj = new JSONObject();

                            jsObj.put("usrStationId", Util.replace(station.getStationId(), "NEW", ""));
                            jsObj.put("stateVer", station.getStateVersion());

                            if (station.getContentVersion() != null) {
                                jsObj.put("contentVer",station.getContentVersion());
                                ALog.i(TAG,"updateNewProtocolStationUpdateArray:skip: Getting Content Version::"+station.getContentVersion());
                            }
                            stUpdate.put(jsObj);
                        } catch (Exception e) {
                            ALog.w(TAG, "Error in BeaconTimeHandler", e);
                        }

                    }
                }
            }

        } catch (Exception e) {
            ALog.w(TAG, "Error in BeaconTimeHandler", e);
        }

        return stUpdate;
    }

    /**
     * A non-negative value replaces the interval, clears the stopped flag and starts a repeating
     * timer whose first tick runs at once, then every sec seconds. Example: 20 gives ticks at 0,
     * 20000 and 40000 ms until a response handler replaces the timer with a one-shot one. A
     * negative value only cancels the main timer and keeps the old interval.
     */
    protected void setBeaconInterval(int sec) {
        if (sec < 0) {
            mBeaconTriggerTimer.cancel();
            mBeaconTriggerTimer = null;
        } else {
            mCurrentBeaconInterval = sec;
            if (mBeaconTriggerTimer != null) {
                mBeaconTriggerTimer.cancel();
            }
            mSessionStopped = false;
            mBeaconTriggerTimer = new Timer();
            mBeaconTriggerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("SDK_BeaconTimer");
                    beaconTimerHandler();
                }

            }, 0, mCurrentBeaconInterval * 1000);
        }
    }

    /**
     * Copies every top-level key of the object into a new map, reading each value through
     * getString; an object without keys has null names and gives an empty map.
     */
    private HashMap parseCustomParameters(JSONObject params) throws JSONException {
        HashMap cpList = new HashMap();
        JSONArray keys = params.names();
        if (keys != null) {
            for (int j = 0; j < keys.length(); j++) {
                String key = keys.getString(j);
                String value = params.getString(key);
                cpList.put(key, value);
            }
        }
        return cpList;
    }

    /**
     * Receives each response parsed into BeaconResponseImpl along with the uibgcall flag that
     * onBeaconSuccessful was called with.
     */
    public interface IOnBeaconResponseListener {
        public void onBeaconResponse(BeaconResponseImpl response, boolean uibgcall);
    }

	   /**
	    * Queues an action for the next beacon and gives it the next tracking id under the manager
	    * lock. Actions of discovery stations are handed straight to the station manager instead,
	    * with no tracking id; if there is no session or params is null, such an action is neither
	    * sent nor queued.
	    */
	   public void addAsyncAction(BeaconManager.AsyncActionsBuilder asyncActionBuilder) {
	      synchronized (this) {
	         if (asyncActionBuilder.refStation != null) {   // if the action refers to a station
	   
	            StationImpl refStation = (StationImpl) asyncActionBuilder.refStation;
				// Discovery station actions are performed right away, others are sent later via beaconTimerHandler.
		        if (refStation.isDiscoveryStation()) {
					if ((SessionImpl.getInstance() != null) && (asyncActionBuilder.params != null)) { // Discovery station
					      String contentId = asyncActionBuilder.params.optString("contentId");
		
					      // Missing keys read as 0 through optLong, and a missing contentId reads
					      // as empty text through optString.
					      long contentOffset = asyncActionBuilder.params.optLong("elapsedTime");
					      long elapsedBytes = asyncActionBuilder.params.optLong("elapsedBytes");
					      long listenSessionTime = asyncActionBuilder.params.optLong("listenTime");
					      long newSessionTime = asyncActionBuilder.params.optLong("newTime");

		          		  ALog.e(TAG, "Discovery :: asyncAction.action.ID=" + asyncActionBuilder.action.ID.getActionDefinitionString());
		          		  ALog.e(TAG, "Discovery :: asyncAction contentId=" + contentId);
		         
					      SessionImpl.getInstance().getStationManager().sendStationAction(refStation, asyncActionBuilder.action.ID,
					            contentId, contentOffset, elapsedBytes, listenSessionTime,
					            newSessionTime, asyncActionBuilder.listener);
					}
		        }
		        else {  // non discoverable station
	          
			        // The id is assigned only here, and every drain path sends this value and uses
			        // it as the key for the listener.
			        asyncActionBuilder.trackingId = mTrackingNumber;
			        mPendingAsyncActions.add(asyncActionBuilder);
			        mTrackingNumber++;
		        }
			}
	        else {   // if no station just add to pending actions list
		        // Actions without a station are queued, but every drain loop in this class skips
		        // entries with no station; the periodic and disconnect drains then remove them
		        // with the rest of the queue.
		        asyncActionBuilder.trackingId = mTrackingNumber;
		        mPendingAsyncActions.add(asyncActionBuilder);
		        mTrackingNumber++;
			}
	      }
	   }

    public static BeaconManager fromJSONObject(JSONObject json) throws JSONException {
        // Builds a separate manager, not the singleton, with its own BeaconListener and Timer.
        // Creating a Timer starts its thread, so the unused Timer is cancelled right away.
        BeaconManager beaconManager = new BeaconManager();
        beaconManager.mBeaconTriggerTimer.cancel();
        beaconManager.initializeFromJSONObject(json);
        return beaconManager;
    }

    /**
     * Rebuilds the holder fields from a beacon-shaped object; a null object leaves everything as
     * it was. moreData keys and values are paired by position through toJSONArray and each value
     * is cast to Integer, so a non-integer value throws ClassCastException out of this method.
     */
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        if (json != null) {
            JSONObject moreData = json.optJSONObject("moreData");
            mMoreDataList = new HashMap();
            JSONArray keys = moreData != null ? moreData.names() : null;
            // Without moreData, values is empty, so the loop never reads the null keys array.
            JSONArray values = keys != null ? moreData.toJSONArray(keys) : new JSONArray();
            int valuesLength = values.length();
            for (int i = 0; i < valuesLength; i++) {
                String key = (String) keys.get(i);
                Integer value = (Integer) values.get(i);
                mMoreDataList.put(key, value);
            }
            setMoreDataList(mMoreDataList);
            setServerUpdateTime(json.optLong("updateTime"));

            JSONObject status = json.optJSONObject("status");
            if (status != null) {
                HashMap statusMap = new HashMap();
                statusMap.put("type", StatusType.valueOf(status.optInt("type")));
                statusMap.put("code", StatusCode.valueOf(status.optInt("code")));
                setStatus(statusMap);
            }

            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                int datalen = data.length();
                ArrayList dataList = new ArrayList();
                for (int i = 0; i < datalen; i++) {
                    HashMap dataEntry = new HashMap();
                    ArrayList contents = new ArrayList();
                    JSONObject theData = data.getJSONObject(i);
                    // Example: serviceId 42 gives the lookup id OLD42, while the entry stores the
                    // bare 42 as text; a missing serviceId reads as 0. The looked-up station may
                    // be null and is passed to each ContentImpl as it is.
                    String stationId = "OLD" + String.valueOf(theData.optLong("serviceId"));
                    StationDescriptionImpl sd = new StationDescriptionImpl(stationId);
                    StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                    JSONArray jcontent = theData.getJSONArray("content");
                    int length = jcontent.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject jcontent_content = jcontent.getJSONObject(j);
                        contents.add(new ContentImpl(jcontent_content, station));
                    }
                    dataEntry.put("serviceId", String.valueOf(theData.optLong("serviceId")));
                    dataEntry.put("content", contents);
                    dataList.add(dataEntry);
                }
                setData(dataList);
            }

            // stations is required: if it is missing, getJSONArray throws after the more-data,
            // time, status and data fields have already been set.
            JSONArray stations = json.getJSONArray("stations");
            ArrayList stationList = new ArrayList();
            int stationsLength = stations.length();
            new JSONObject();
            for (int i = 0; i < stationsLength; i++) {
                stationList.add(StationImpl.fromJSONObject((JSONObject) stations.get(i)));
            }
            setStations(stationList);
            setConVersion(json.optString("conVer"));
        }
    }

    /**
     * Writes the six holder fields back under the keys initializeFromJSONObject reads. With
     * org.json, putting a null value removes the key, so unset fields are left out rather than
     * written as JSON null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("moreData", getMoreDataList());
        json.put("updateTime", getServerUpdateTime());
        json.put("status", getStatus());
        json.put("data", getData());
        json.put("stations", getStations());
        json.put("conVer", getConVersion());
        return json;
    }

    /**
     * Response side of the cycle, bound to one manager whose timers it cancels and replaces
     * directly and whose sent-action map it resolves. Most paths end by creating a fresh one-shot
     * main timer for one interval, which is how consecutive ticks are chained.
     */
    public static class BeaconListener implements SendBeaconListener {
        private BeaconManager mBeaconManager;

        public BeaconListener(BeaconManager aBeaconManager) {
            mBeaconManager = aBeaconManager;
        }
        /**
         * Marks the session connected, drops the fallback timer, passes the parsed response to the
         * static listener, then applies interval changes, station updates and action results, and
         * finally schedules the next tick.
         */
        @Override
        public void onBeaconSuccessful(JSONObject response, boolean uibgcall) {
            ALog.d(TAG2, "BeaconSuccessful enter");

            if (SessionImpl.getInstance() != null) {
                SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);
            }

            // first clear any pending fallbackbeaconTriggerTimer, schedule a new beacon after return
            synchronized (mBeaconManager) {
                if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
                    mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
                    mBeaconManager.mFfallbackBeaconTriggerTimer = null;
                }
            }

            if (response == null) {
                ALog.d(TAG, "BeaconResponse came back NULL!");
            }

            if (mBeaconManager.mConnectivityIssues) {
                mBeaconManager.mConnectivityIssues = false;
            }

            // With no session the method returns right after cancelling the fallback, so no next
            // tick is scheduled here.
            if (SessionImpl.getInstance() == null) {
                ALog.d(TAG2, "BeaconSuccessful exit session is null");
                return;
            }

            try {

                // A parse failure only skips the static listener; the rest of the handling
                // continues on the raw JSON.
                BeaconResponseImpl beaconResponse = BeaconResponseImpl.fromJSONObject(response);
                if (sOnBeaconResponseListener != null) {
                    sOnBeaconResponseListener.onBeaconResponse(beaconResponse, uibgcall);
                }

            } catch (JSONException e) {
                ALog.e(TAG, "error parsing beaconResponse", e);
            }

            boolean isContentsUpdated = false;

            try {

                // Every outstanding more-data request counts as answered: the matching
                // OLD-prefixed station has its more-content flag cleared and the map is emptied.
                if (mBeaconManager.mMoreDataRequests != null) {
                    Set<Map.Entry> c = mBeaconManager.mMoreDataRequests.entrySet();
                    Iterator i = c.iterator();
                    while (i.hasNext()) {
                        Map.Entry m = (Map.Entry) i.next();
                        String contentId = (String) m.getKey();
                        StationDescriptionImpl sd = new StationDescriptionImpl("OLD" + contentId);
                        StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                        if (station != null) {
                            station.moreNextContentAvailable = false;
                        }
                    }
                    mBeaconManager.mMoreDataRequests.clear();
                }

                // A missing beaconInterval reads as 0. With a current interval of 15: r=30
                // switches to 30; r=0 in the foreground with a foreground setting of 20 switches
                // to 20; r=-1 or r=15 changes nothing. So 0 means go back to the foreground or
                // background setting, depending on the session mode.
                int r = response.optInt("beaconInterval");
                if ((r >= 0) && (r != mBeaconManager.mCurrentBeaconInterval)) { // changed
                    if ((r != 0) && (SessionImpl.getInstance() != null)) {
                        mBeaconManager.setBeaconInterval(r);
                    }
                    else if (((SessionImpl.getInstance() != null) &&
                              (SessionImpl.getInstance().getInBackgroundMode() == false) &&
                              (mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().
                               getForegroundBeaconInterval())))
                    {
                        mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval());    
                    }
                    else if ((SessionImpl.getInstance() != null) &&
                             (SessionImpl.getInstance().getInBackgroundMode() == true) &&
                             (mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().
                              getBackgroundBeaconInterval())) 
                    {
                        mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval());    
                    }
                }
                response.optLong("updateTime");

                // Each station entry has its own try, so a JSONException in one entry skips only
                // the rest of that entry.
                JSONArray stations = response.optJSONArray("stations");

                if (stations != null) {
                    int stationsLength = stations.length();
                    ALog.d(TAG, "New Proto stations size: " + stationsLength);
                    for (int i = 0; i < stationsLength; i++) {
                        try {
                            JSONObject receivedStationUpdate = stations.getJSONObject(i);
                            StationImpl station;

                            // Response ids carry no prefix; NEW is added to match the ids kept by
                            // the station manager, the reverse of the stripping on the send side.
                            String actionId = "NEW" + receivedStationUpdate.optString("usrStationId");
                            StationDescriptionImpl sd = new StationDescriptionImpl(actionId);
                            station = StationManagerImpl.Instance.requestStation(sd);
                            boolean stationStructureChanged = false;
                            ErrorImpl err = null;

                            // An unknown station is created only when its entry has a description.
                            // Without one, station stays null and the entry is skipped below,
                            // including its actionResults, so listeners waiting on those ids stay
                            // recorded.
                            if (station == null) {
                                ALog.w(TAG, "station NOT found usrStationId = " + actionId);
                                if (receivedStationUpdate.has("description")) {
                                    JSONObject stationDescription = receivedStationUpdate.getJSONObject("description");

                                    StationDescriptionImpl sdInitialContact = StationDescriptionImpl.fromJSONObject(stationDescription);
                                    sdInitialContact.setStationId(actionId);
                                    StationManagerImpl.Instance.addStation(sdInitialContact); //  create a new station
                                    station = StationManagerImpl.Instance.requestStation(sdInitialContact);
                                    station.update(receivedStationUpdate, actionId);
                                    station.updateUniqueIds();
                                    station.updateUniqueIds();
                                    isContentsUpdated = true;
                                }
                            } else {

                              // A missing presetIndex becomes 0 through optInt; a description, if
                              // present, sets it again below, to Integer.MAX_VALUE when it has no
                              // presetIndex.
                              station.setPresetIndex(receivedStationUpdate.optInt("presetIndex"));
                              JSONObject newStationState = receivedStationUpdate.optJSONObject("stationState");

                              if (newStationState != null) {

                                // stateVer and status are required inside stationState; if either
                                // is missing, the throw skips the rest of this entry, including
                                // its action results and content update.
                                station.setStateVersion(newStationState.getLong("stateVer"));

                                String status = newStationState.getString("status");

                                String extAppStatus = newStationState.optString("extAppStatus");
                                String extAppUrl = newStationState.optString("extAppUrl");

                                station.setExtAppUrl(extAppUrl);

                                // Any status other than ACTIVE makes the station inactive and
                                // leaves its auth state unchanged; auth becomes REQUIRED only for
                                // an extAppStatus of exactly REQUIRED.
                                boolean active = status.equals("ACTIVE");
                                if (active) {
                                    station.state = StationState.ACTIVE;
                                    // Only if state is active, then check for auth required
                                    if (extAppStatus != null && extAppStatus.equals("REQUIRED")) {
                                        station.authState = StationAuthState.REQUIRED;
                                    } else {
                                        station.authState = StationAuthState.OK;
                                    }

                                } else {
                                    station.state = StationState.INACTIVE;
                                }
                                // A stationState counts as a change even when its values are
                                // unchanged, so the station is notified on every beacon that
                                // carries one.
                                stationStructureChanged = true;
                                err = new ErrorImpl(-1, "Station State has changed.");
                              }

                              JSONObject description = receivedStationUpdate.optJSONObject("description"); // station
                                                                                                           // description

                              if (description != null) {

                                    // name and iconURL are required; the other fields fall back to
                                    // the optString and optBoolean defaults and overwrite the
                                    // previous values.
                                    String stationName = description.getString("name");
                                    String imageURL = description.getString("iconURL");
                                    String likeImageUrl = description.optString("likeImageURL");
                                    String disLikeImageUrl = description.optString("dislikeImageURL");
                                    String likeSelectedImageUrl = description.optString("likeSelectedURL");
                                    String dislikeSelectedImageUrl = description.optString("dislikeSelectedURL");
                                    String contentProviderLogoURL = description.optString("contentProviderLogoURL");
                                    contentProviderLogoURL = StringUtility.createCopy(contentProviderLogoURL);
                                    String about = description.optString("about");
                                    String configAppURL = description.optString("configAppURL");
                                    String stationClass = description.optString("stationClass");
                                    boolean featured = description.optBoolean("featured");
                                    String stationManagerId = description.optString("smId");
                                    stationManagerId = StringUtility.createCopy(stationManagerId);
                                    String stationTags = description.optString("tags");
                                    stationTags = StringUtility.createCopy(stationTags);

                                    JSONArray viewModes = description.optJSONArray("viewModes");
                                    station.stationDescription.setName(stationName);
                                    station.stationDescription.setIconURL(imageURL);
                                    station.stationDescription.setLikeIconURL(likeImageUrl);
                                    station.stationDescription.setDislikeIconURL(disLikeImageUrl);
                                    station.stationDescription.setLikeSelectedIconURL(likeSelectedImageUrl);
                                    station.stationDescription.setDislikeSelectedIconURL(dislikeSelectedImageUrl);
                                    station.stationDescription.setAbout(about);
                                    station.stationDescription.setIsExplicit(description.optBoolean("explicit"));
                                    station.mPresetIndex = description.has("presetIndex") ? description.getInt("presetIndex") : Integer.MAX_VALUE;
                                    station.stationDescription.setPresetIndex(station.getPresetIndex());
                                    // customParams replace the whole map only when present;
                                    // otherwise the existing map is kept, and the tags value is
                                    // then stored into it, creating the map if needed.
                                    JSONObject customParams_berestored = description.optJSONObject(CUSTOM_PARAMS);
                                    if (customParams_berestored != null) {
                                        HashMap cplist = mBeaconManager.parseCustomParameters(customParams_berestored);
                                        station.stationDescription.mCustomParams = cplist;
                                    }

								if(stationTags != null)
									{
										if(station.stationDescription.getCustomParams() == null)
										{
											station.stationDescription.mCustomParams = new HashMap();
										}
										
										station.stationDescription.getCustomParams().put("tags", stationTags);
									}

                                    station.setContentProviderLogoUrlText(contentProviderLogoURL);
                                    station.setConfigAppUrlText(configAppURL);
                                    // Only the exact value lbs selects LBS; anything else,
                                    // including absence, gives REGULAR.
                                    station.setStationClass(stationClass.equals("lbs") ? StationClass.LBS : StationClass.REGULAR);
                                    station.setIsFeatured(featured);
                                    station.setStationManagerId(stationManagerId);

                                    // A missing viewModes keeps the existing list, while
                                    // actionDefs must be present and fully replaces the station's
                                    // action definitions.
                                    if (viewModes != null) {
                                        ArrayList viewModeList = new ArrayList();
                                        for (int viewModeCount = 0; viewModeCount < viewModes.length(); viewModeCount++) {
                                            viewModeList.add(viewModes.get(viewModeCount));
                                        }
                                        ((StationDescriptionImpl) station.getStationDescription()).setViewModeList(viewModeList);
                                    } else {
                                        ALog.d(TAG, "Server sent view mode is NULL, not changing the present view modes as the station already exists");
                                    }
                                    station.clearActionDefs();

                                    JSONArray actionDefinitions = description.getJSONArray("actionDefs");
                                    int actionCount = actionDefinitions.length();
                                    if (actionCount > 0) {
                                        for (int actionIdx = 0; actionIdx < actionCount; actionIdx++) {
                                            ActionDefinitionImpl addedActionDefinition = ActionDefinitionImpl.fromJSONObject(actionDefinitions.getJSONObject(actionIdx));
                                            station.addActionDef(addedActionDefinition);
                                        }
                                    }
                                    stationStructureChanged = true;
                                    err = new ErrorImpl(-1, "Station Description has changed.");
                              }

                              // Notify the station, if there is a state/description change
                              if (stationStructureChanged) {
                                    // One notification per station even when both state and
                                    // description changed; err then carries the description
                                    // message because it is assigned last.
                                    station.notifyOnStationChanged(err);
                              }
                            }

                            if (station == null) {
                                // Move to Next Station
                                continue;
                            }

                            // Each result is matched by its trackingId string against
                            // mAsyncActionsSent. Unknown ids, such as an on-demand call's own id,
                            // which is never recorded there, are ignored. The listener runs while
                            // the manager lock is held and is then removed, so it is called at
                            // most once.
                            JSONArray actionResults = receivedStationUpdate.optJSONArray("actionResults");

                            if (actionResults != null) {
                                int l = actionResults.length();
                                for (int ai = 0; ai < l; ai++) {
                                    JSONObject action = actionResults.getJSONObject(ai);

                                    String trackingIdStr = action.getString("trackingId");
                                    synchronized (mBeaconManager) {

                                        AsynchronousActionResultListener listener = (AsynchronousActionResultListener) mBeaconManager.mAsyncActionsSent.get(trackingIdStr);
                                        if (listener != null) {
                                            if (action.optJSONObject("error") != null) {
                                                listener.onActionResult(false, null);
                                            } else {
                                                listener.onActionResult(true, null);
                                            }
                                            mBeaconManager.mAsyncActionsSent.remove(trackingIdStr);
                                        }
                                    }
                                }
                            }

                            // Apply the content update of this station
                            JSONObject update = receivedStationUpdate.optJSONObject("contentUpdate");
                            // contentUpdate is passed through even when the entry has none.
                            JSONTranslateReader.updatedAddedContent(JSONTranslateReader.receivedContentUpdate(update, station), station);

                            if(null != update)
                            {
                                String version=update.optString("contentVer");
                                if(null!=version){
                                    ALog.i(TAG, "Content version for the station "+station.getStationId()+" is::"+version);
                                    // OUT_OF_SEQ requests an extra beacon right away through the
                                    // singleton, not through mBeaconManager.
                                    if("OUT_OF_SEQ".equals(version)){
                                        ALog.i(TAG, "Content version is OUT_OF_SEQ for station::"+station.getStationId()+ " So set the content version as null and send ASYNC Beacon immediately");
                                        BeaconManager.getInstance().sendBeaconImmediately(0);
                                    }
                                }

                            }

                        } catch (JSONException e) { // continue with the next
                                                    // station
                            e.printStackTrace();
                            ALog.e(TAG, "Error in parsing returned new protocol data for Beacon successful.", e);
                        }
                    }

                    // The station-list notification goes out when the call was flagged uibgcall or
                    // a new station was created; a response without a stations array sends none.
                    if (uibgcall || isContentsUpdated) {
                        StationManagerImpl.Instance.sendStationListChangeNotification();
                    }
                }

                // Whatever main timer exists, including a repeating one just started by
                // setBeaconInterval, is replaced by a one-shot timer for the current interval.
                if (mBeaconManager.mBeaconTriggerTimer != null) {
                    mBeaconManager.mBeaconTriggerTimer.cancel();
                    mBeaconManager.mBeaconTriggerTimer = null;
                }

                // When the session is stopped, both timers are already cancelled, so the cycle
                // ends here.
                if (mBeaconManager.mSessionStopped) {
                    ALog.d(TAG2, "BeaconSuccessful exit session stopped");
                    return;
                }

                mBeaconManager.mBeaconTriggerTimer = new Timer();
                mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_BeaconTimer");
                        mBeaconManager.beaconTimerHandler();
                    }
                }, mBeaconManager.mCurrentBeaconInterval * 1000);

            } catch (Exception e) {
                // Processing failed part way; make sure the next beacon is still scheduled.
                e.printStackTrace();
                ALog.w(TAG, "Beacon successfull, response failed and scheduling for next.", e);

                if (mBeaconManager.mBeaconTriggerTimer != null) {
                    mBeaconManager.mBeaconTriggerTimer.cancel();
                    mBeaconManager.mBeaconTriggerTimer = null;
                }

                // This recovery path schedules the next tick without checking the stopped flag.
                mBeaconManager.mBeaconTriggerTimer = new Timer();
                mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_BeaconTimer");
                        mBeaconManager.beaconTimerHandler();
                    }
                }, mBeaconManager.mCurrentBeaconInterval * 1000);

            }

            ALog.d(TAG2, "onBeaconSuccessful exit");
        }

        /**
         * Shares the opening steps of onBeaconSuccessful (fallback cancel, more-data reset,
         * interval handling) and its final rescheduling, but neither sets the session state nor
         * calls the static response listener. It also reads moreData and data entries for
         * OLD-prefixed stations and merges their content into the station lists.
         */
        public void onBeaconSuccessful3_11_unused(JSONObject response, boolean uibgcall) {
            ALog.d(TAG2, "BeaconSuccessful3_11 enter");
            // first clear any pending fallbackbeaconTriggerTimer, schedule a new beacon after return
            synchronized (mBeaconManager) {
                if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
                    mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
                    mBeaconManager.mFfallbackBeaconTriggerTimer = null;
                }

            }

            if (response == null) {
                ALog.d(TAG, "BeaconResponse came back NULL!");
            }

            if (mBeaconManager.mConnectivityIssues) {
                mBeaconManager.mConnectivityIssues = false;
            }

            if (SessionImpl.getInstance() == null) {
                ALog.d(TAG2, "BeaconSuccessful exit session is null");
                return;
            }

            try {

                if (mBeaconManager.mMoreDataRequests != null) {
                    Set<Map.Entry> c = mBeaconManager.mMoreDataRequests.entrySet();
                    Iterator i = c.iterator();
                    while (i.hasNext()) {
                        Map.Entry m = (Map.Entry) i.next();
                        String contentId = (String) m.getKey();
                        StationDescriptionImpl sd = new StationDescriptionImpl("OLD" + contentId);
                        StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                        if (station != null) {
                            station.moreNextContentAvailable = false;
                        }
                    }
                    mBeaconManager.mMoreDataRequests.clear();
                }

                JSONArray jcontent;

                int r = response.optInt("beaconInterval");
                if ((r >= 0) && (r != mBeaconManager.mCurrentBeaconInterval)) { // changed
                    if ((r != 0) && (SessionImpl.getInstance() != null)) {
                        mBeaconManager.setBeaconInterval(r);
                    }
                    else if (((SessionImpl.getInstance() != null) &&
                              (SessionImpl.getInstance().getInBackgroundMode() == false) &&
                              (mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().
                               getForegroundBeaconInterval())))
                    {
                        mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval());    
                    }
                    else if ((SessionImpl.getInstance().getInBackgroundMode() == true) &&
                             (mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().
                              getBackgroundBeaconInterval())) 
                    {
                        mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval());    
                    }
                }

                response.optLong("updateTime");

                try {

                    // moreData maps content ids to counts by position; a positive value marks the
                    // OLD-prefixed station as having more content, while 0 leaves the flag cleared
                    // as done above. An id with no station is only logged.
                    JSONObject morelist = response.optJSONObject("moreData");
                    if (morelist != null) {
                        JSONArray keys = morelist.names();

                        JSONArray values = morelist.toJSONArray(keys);
                        int keyslen = values.length();
                        for (int i1 = 0; i1 < keyslen; i1++) {
                            String contentId = (String) keys.get(i1);

                            Integer val = (Integer) values.get(i1);

                            // 0 - no more data on server; 1 - more data available.
                            if (val > 0) {
                                StationDescriptionImpl sd = new StationDescriptionImpl("OLD" + contentId);
                                StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                                if (station == null) {
                                    ALog.w(TAG, "AhaSDK: Recieved MoreData for contentId: " + contentId + " Not in StationManager");
                                } else {
                                    station.moreNextContentAvailable = true;
                                }
                            }
                        }
                    }

                    JSONArray data = response.optJSONArray("data");
                    if (data != null) {
                        int datalen = data.length();

                        for (int i = 0; i < datalen; i++) {
                            JSONObject theData = data.getJSONObject(i);
                            // len holds the serviceId as text; for example 42 gives the lookup id
                            // OLD42. Entries without a known station are skipped.
                            String len = String.valueOf(theData.optLong("serviceId"));
                            StationDescriptionImpl sd = new StationDescriptionImpl("OLD" + len);
                            StationImpl station = StationManagerImpl.Instance.requestStation(sd);
                            if (station == null) {
                                continue;
                            }
                            jcontent = theData.getJSONArray("content");
                            int length = jcontent.length();
                            boolean contentListUpdate = false;
                            for (int j = 0; j < length; j++) {
                                JSONObject jcontent_content = jcontent.getJSONObject(j);
                                ContentImpl c = new ContentImpl(jcontent_content, station);
                                // Every item starts with PLAY, REVERSE, FORWARD and CHANGE;
                                // further actions come from the station's custom params, using the
                                // parent station's value when the station lacks the key. Example:
                                // filestream=true and no audiopause add TIMESHIFT and STOP to
                                // those four before the like and capability checks.
                                ArrayList enabled_actions = new ArrayList();

                                enabled_actions.add(ContentAction.PLAY);
                                enabled_actions.add(ContentAction.REVERSE);
                                enabled_actions.add(ContentAction.FORWARD);
                                enabled_actions.add(ContentAction.CHANGE);

                                // Flags missing on the station are taken from the parent station
                                boolean hasParentStation = (station.parentStation == null) ? false : true;
                                String fileStreamFlag = (String) station.stationDescription.getCustomParams().get("filestream");
                                if (fileStreamFlag == null && hasParentStation) {
                                    fileStreamFlag = (String) station.parentStation.stationDescription.getCustomParams().get("filestream");
                                }
                                if (fileStreamFlag != null && fileStreamFlag.equals("true")) {
                                    enabled_actions.add(ContentAction.TIMESHIFT);
                                }

                                String pauseFlag = (String) station.stationDescription.getCustomParams().get("audiopause");
                                if (pauseFlag == null && hasParentStation) {
                                    pauseFlag = (String) station.parentStation.stationDescription.getCustomParams().get("audiopause");
                                }
                                // PAUSE and STOP exclude each other: audiopause=true gives PAUSE,
                                // and any other value or absence gives STOP.
                                if (pauseFlag != null && pauseFlag.equals("true")) {
                                    enabled_actions.add(ContentAction.PAUSE);
                                } else {
                                    enabled_actions.add(ContentAction.STOP);
                                }

                                // Magnet, voicenotes and traffic stations get no like/dislike
                                if (station.stationDescription.mType != StationDescriptionImpl.StationType.STATION_TYPE_MAGNET
                                        && station.stationDescription.mType.getStationType() != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_MAGNET.getStationSubtype()
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_BASE
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_EXPLICIT
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_AUTOMATIC
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_NEARBY
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_MAX
                                        && station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_CITY) {
                                    // LIKE and DISLIKE are added when the station is none of the
                                    // magnet, group magnet, voicenotes or traffic kinds listed;
                                    // otherwise they are added when the parent station passes the
                                    // same test.
                                    enabled_actions.add(ContentAction.LIKE);
                                    enabled_actions.add(ContentAction.DISLIKE);
                                } else if (hasParentStation && (station.parentStation.stationDescription.mType != StationDescriptionImpl.StationType.STATION_TYPE_MAGNET
                                        && station.parentStation.stationDescription.mType.getStationType() != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_MAGNET
                                                .getStationSubtype()
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_BASE
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_EXPLICIT
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_AUTOMATIC
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_NEARBY
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_MAX
                                        && station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_CITY)) {
                                    enabled_actions.add(ContentAction.LIKE);
                                    enabled_actions.add(ContentAction.DISLIKE);
                                }

                                if (station.stationDescription.mSubtype == StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK) {
                                    enabled_actions.add(ContentAction.LIKE);
                                }

                                String roomType = (String) station.stationDescription.getCustomParams().get("roomType");
                                if (roomType == null && hasParentStation) {
                                    roomType = (String) station.parentStation.stationDescription.getCustomParams().get("roomType");
                                }

                                String twitter = (String) station.stationDescription.getCustomParams().get("twitter");
                                if (twitter == null && hasParentStation) {
                                    twitter = (String) station.parentStation.stationDescription.getCustomParams().get("twitter");
                                }

                                String category = (String) station.stationDescription.getCustomParams().get("category");
                                if (category == null && hasParentStation) {
                                    category = (String) station.parentStation.stationDescription.getCustomParams().get("category");
                                }

                                // A phone value in the content's layer2 adds CALL and copies the
                                // number onto the content; an address value adds NAVIGATE.
                                if (c.layer2.get("phone") != null) {
                                    enabled_actions.add(ContentAction.CALL);
                                    c.setPhone((String) c.layer2.get("phone"));
                                }

                                if (c.layer2.get("address") != null) {
                                    enabled_actions.add(ContentAction.NAVIGATE);
                                }

                                // Determine new capabilities share.
                                // false, or absent means share not enabled
                                String shareFlag = (String) station.stationDescription.getCustomParams().get("share");
                                if (shareFlag == null && hasParentStation) {
                                    shareFlag = (String) station.parentStation.stationDescription.getCustomParams().get("share");
                                }
                                if (shareFlag != null && shareFlag.equals("true")) {
                                    enabled_actions.add(ContentAction.SHARE);
                                }

                                // Determine new capabilities bookmark.
                                // false, or absent means bookmark not enabled
                                String bookmarkFlag = (String) station.stationDescription.getCustomParams().get("bookmark");
                                if (bookmarkFlag == null && hasParentStation) {
                                    bookmarkFlag = (String) station.parentStation.stationDescription.getCustomParams().get("bookmark");
                                }
                                if (bookmarkFlag != null && bookmarkFlag.equals("true")) {
                                    enabled_actions.add(ContentAction.BOOKMARK);
                                }

                                // Determine new capabilities follow.
                                // false, or absent means follow not enabled
                                String followFlag = (String) station.stationDescription.getCustomParams().get("follow");
                                if (followFlag == null && hasParentStation) {
                                    followFlag = (String) station.parentStation.stationDescription.getCustomParams().get("follow");
                                }
                                if (followFlag != null && followFlag.equals("true")) {
                                    enabled_actions.add(ContentAction.FOLLOW);
                                }

                                // The action list is copied into a new array in the order the
                                // actions were added.
                                if (enabled_actions.size() == 0) {
                                    c.contentActions = new ContentAction[0];
                                } else {
                                    c.contentActions = new ContentAction[enabled_actions.size()];
                                    for (int k = 0; k < enabled_actions.size(); k++) {
                                        c.contentActions[k] = (ContentAction) enabled_actions.get(k);
                                    }
                                }

                                // Placement: an item with the same content id is replaced in place
                                // and keeps its unique third-party id. Otherwise, on ordered
                                // stations, the new item goes before the first item with an older
                                // published time; minindex starts at the list size, so with none
                                // older, or a published time of 0, it goes to the end. Example:
                                // times [50, 30, 10] and new 40 give [50, 40, 30, 10].
                                int index = station.getContentListCount();
                                int minindex = index;
                                int m;

                                ContentImpl editedContent = c;
                                StationClass theClass = station.getStationClass();
                                // Content of non-LBS stations is inserted ordered by published time
                                boolean ordered = theClass != StationClass.LBS
                                        && (station.parentStation == null || station.parentStation.getStationClass() != StationClass.LBS);
                                boolean found = false;
                                int contentListSize = station.getContentListCount();
                                for (m = 0; m < contentListSize; m++) {
                                    if (((ContentImpl) station.getContentList().get(m)).getContentId().equals(editedContent.getContentId())) {
                                        editedContent.setUniqueThirdPartyId(((ContentImpl) station.getContentList().get(m)).getUniqueThirdPartyId());
                                        station.removeFromContentList(m);
                                        station.addToContentList(m, editedContent);
                                        if (station.parentStation != null && station.parentStation.getContentList() != null) {
                                            try {
                                                int parentContentSize = station.getContentListSize();
                                                for (int n = 0; n < parentContentSize; n++) {
                                                    if (((ContentImpl) station.parentStation.getContentList().get(n)).getContentId().equals(editedContent.getContentId())) {
                                                        station.parentStation.removeFromContentList(n);
                                                        station.parentStation.addToContentList(n, editedContent);
                                                        break;
                                                    }
                                                }

                                            } catch (Exception e) {
                                                // the parent station update is optional
                                            }
                                        }
                                        found = true;
                                        break;
                                    } else {
                                        if (ordered) {
                                            if (editedContent.publishedTime > 0
                                                    && editedContent.publishedTime > ((ContentImpl) station.getContentList().get(m)).publishedTime) {
                                                if (m < minindex) {
                                                    minindex = m;
                                                }
                                            }
                                        }
                                    }
                                }

                                // LBS stations, or stations with an LBS parent, simply append; the
                                // parent always gets the new item appended at the end if it lacks
                                // it.
                                if (!found) {
                                    if (ordered) {
                                        station.addToContentList(minindex, editedContent);
                                    } else {
                                        station.addToContentList(editedContent);
                                    }
                                    if (station.parentStation != null) {
                                        if (station.parentStation.getContentList() == null) {
                                            station.parentStation.clearContentList();
                                        }
                                        if (!station.parentStation.contentListContains(editedContent)) {
                                            station.parentStation.addToContentList(editedContent);
                                        }
                                    }
                                    contentListUpdate = true;
                                }
                            }

                            // Content-list listeners fire once per data entry, and only when a new
                            // item was inserted; in-place replacements do not trigger them.
                            if (contentListUpdate) {
                                station.notifyContentListChange(ErrorImpl.NO_ERROR);
                                if (station.parentStation != null) {
                                    station.parentStation.notifyContentListChange(ErrorImpl.NO_ERROR);
                                }
                            }
                        }
                    }

                    // Same per-station handling as onBeaconSuccessful with these differences: an
                    // unknown station must have a description, is built through
                    // StationDescriptionImpl.create and sends a list notification at once, and
                    // state or description changes are reported through notifyContentListChange.
                    JSONArray stations = response.optJSONArray("stations");

                    if (stations != null) {
                        int stationsLength = stations.length();
                        ALog.d(TAG, "BeaconManager :New Proto stations size: " + stationsLength);
                        JSONObject receivedStationUpdate;
                        for (int i = 0; i < stationsLength; i++) {
                            try {
                                receivedStationUpdate = stations.getJSONObject(i);
                                StationImpl station;

                                String actionId = "NEW" + receivedStationUpdate.optString("usrStationId");
                                StationDescriptionImpl sd = new StationDescriptionImpl(actionId);
                                station = StationManagerImpl.Instance.requestStation(sd);

                                if (station == null) {
                                    JSONObject stationDescription = receivedStationUpdate.getJSONObject("description");
                                    String stationId = StringUtility.createCopy(receivedStationUpdate.getString("usrStationId"));
                                    stationId = "NEW" + stationId;
                                    StationDescriptionImpl sdInitialContact = StationDescriptionImpl.create(stationDescription, stationId);
                                    StationManagerImpl.Instance.addStation(sdInitialContact);
                                    station = StationManagerImpl.Instance.requestStation(sdInitialContact);
                                    station.update(receivedStationUpdate, stationId);
                                    station.updateUniqueIds();
                                    StationManagerImpl.Instance.sendStationListChangeNotification();
                                } else {

                                    station.setPresetIndex(receivedStationUpdate.optInt("presetIndex"));
                                    JSONObject newStationState = receivedStationUpdate.optJSONObject("stationState");
                                    boolean stationStructureChanged = false;
                                    ErrorImpl err = null;

                                    if (newStationState != null) {
                                        station.setStateVersion(newStationState.getLong("stateVer"));

                                        String status = newStationState.getString("status");

                                        String extAppStatus = newStationState.optString("extAppStatus");
                                        String extAppUrl = newStationState.optString("extAppUrl");

                                        station.setExtAppUrl(extAppUrl);

                                        boolean active = status.equals("ACTIVE");
                                        if (active) {
                                            station.state = StationState.ACTIVE;

                                            // Only if state is active, then check for auth required
                                            if (extAppStatus != null && extAppStatus.equals("REQUIRED")) {
                                                station.authState = StationAuthState.REQUIRED;
                                            } else {
                                                station.authState = StationAuthState.OK;
                                            }

                                        } else {
                                            station.state = StationState.INACTIVE;
                                        }
                                        stationStructureChanged = true;
                                        err = new ErrorImpl(-1, "Station State has changed.");
                                    }

                                    JSONObject description = receivedStationUpdate.optJSONObject("description"); // station
                                                                                                                 // description

                                    if (description != null) {

                                            String stationName = description.getString("name");
                                            String imageURL = description.getString("iconURL");
                                            String likeImageUrl = description.optString("likeImageURL");
                                            String disLikeImageUrl = description.optString("dislikeImageURL");
                                            String likeSelectedImageUrl = description.optString("likeSelectedURL");
                                            String dislikeSelectedImageUrl = description.optString("dislikeSelectedURL");
                                            String contentProviderLogoURL = description.optString("contentProviderLogoURL");
                                            contentProviderLogoURL = StringUtility.createCopy(contentProviderLogoURL);
                                            String about = description.optString("about");
                                            String configAppURL = description.optString("configAppURL");
                                            String stationClass = description.optString("stationClass");
                                            boolean featured = description.optBoolean("featured");
                                            String stationManagerId = description.optString("smId");
                                            stationManagerId = StringUtility.createCopy(stationManagerId);
                                            String stationTags = description.optString("tags");
                                            stationTags = StringUtility.createCopy(stationTags);

                                            JSONArray viewModes = description.optJSONArray("viewModes");
                                            station.stationDescription.setName(stationName);
                                            station.stationDescription.setIconURL(imageURL);
                                            station.stationDescription.setLikeIconURL(likeImageUrl);
                                            station.stationDescription.setDislikeIconURL(disLikeImageUrl);
                                            station.stationDescription.setLikeSelectedIconURL(likeSelectedImageUrl);
                                            station.stationDescription.setDislikeSelectedIconURL(dislikeSelectedImageUrl);
                                            station.stationDescription.setAbout(about);
                                            station.stationDescription.setIsExplicit(description.optBoolean("explicit"));
                                            station.mPresetIndex = description.has("presetIndex") ? description.getInt("presetIndex") : Integer.MAX_VALUE;
                                            station.stationDescription.setPresetIndex(station.getPresetIndex());
                                            JSONObject customParams_berestored = description.optJSONObject(CUSTOM_PARAMS);
                                            if (customParams_berestored != null) {
                                                HashMap cplist = mBeaconManager.parseCustomParameters(customParams_berestored);
                                                station.stationDescription.mCustomParams = cplist;
                                            }
											
										if(stationTags != null)
											{
												if(station.stationDescription.getCustomParams() == null)
												{
													station.stationDescription.mCustomParams = new HashMap();
												}
												
												station.stationDescription.getCustomParams().put("tags", stationTags);
											}
											
                                            station.setContentProviderLogoUrlText(contentProviderLogoURL);
                                            station.setConfigAppUrlText(configAppURL);
                                            station.setStationClass(stationClass.equals("lbs") ? StationClass.LBS : StationClass.REGULAR);
                                            station.setIsFeatured(featured);
                                            station.setStationManagerId(stationManagerId);
                                            ArrayList viewModeList = new ArrayList();
                                            for (int viewModeCount = 0; viewModeCount < viewModes.length(); viewModeCount++) {
                                                viewModeList.add(viewModes.get(viewModeCount));
                                            }
                                            ((StationDescriptionImpl) station.getStationDescription()).setViewModeList(viewModeList);
                                            station.clearActionDefs();

                                            JSONArray actionDefinitions = description.getJSONArray("actionDefs");
                                            int actionCount = actionDefinitions.length();
                                            if (actionCount > 0) {
                                                for (int actionIdx = 0; actionIdx < actionCount; actionIdx++) {
                                                    ActionDefinitionImpl addedActionDefinition = ActionDefinitionImpl.fromJSONObject(actionDefinitions.getJSONObject(actionIdx));
                                                    station.addActionDef(addedActionDefinition);
                                                }
                                            }

                                            stationStructureChanged = true;
                                            err = new ErrorImpl(-1, "Station Description has changed.");
                                    }

                                    if (stationStructureChanged) {
                                        station.notifyContentListChange(err);
                                    }
                                }

                                JSONArray actionResults = receivedStationUpdate.optJSONArray("actionResults");

                                if (actionResults != null) {
                                    int l = actionResults.length();
                                    for (int ai = 0; ai < l; ai++) {
                                        JSONObject action = actionResults.getJSONObject(ai);

                                        String trackingIdStr = action.getString("trackingId");
                                        synchronized (mBeaconManager) {

                                            AsynchronousActionResultListener listener = (AsynchronousActionResultListener) mBeaconManager.mAsyncActionsSent.get(trackingIdStr);
                                            if (listener != null) {
                                                if (action.optJSONObject("error") != null) {
                                                    listener.onActionResult(false, null);
                                                } else {
                                                    listener.onActionResult(true, null);
                                                }
                                                mBeaconManager.mAsyncActionsSent.remove(trackingIdStr);
                                            }
                                        }
                                    }
                                }

                                // Apply the content update of this station
                                JSONObject database = receivedStationUpdate.optJSONObject("contentUpdate");
                                boolean update = JSONTranslateReader.receivedContentUpdate(database, station);
                                JSONTranslateReader.updatedAddedContent(update, station);
                            } catch (JSONException e) {
                            	e.printStackTrace();
                                ALog.e(TAG, "Error in parsing returned new protocol data for Beacon successful.", e);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ALog.e(TAG, "Error in parsing return data for Beacon successful.", e);

                }

                if (mBeaconManager.mBeaconTriggerTimer != null) {
                    mBeaconManager.mBeaconTriggerTimer.cancel();
                    mBeaconManager.mBeaconTriggerTimer = null;
                }

                if (mBeaconManager.mSessionStopped) {
                    ALog.d(TAG2, "BeaconSuccessful exit session stopped");
                    return;
                }

                mBeaconManager.mBeaconTriggerTimer = new Timer();
                mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_BeaconTimer");
                        mBeaconManager.beaconTimerHandler();
                    }
                }, mBeaconManager.mCurrentBeaconInterval * 1000);

            } catch (Exception e) {
                // Processing failed part way; make sure the next beacon is still scheduled.
                e.printStackTrace();
                ALog.w(TAG, "Beacon successfull, response failed and scheduling for next.", e);

                if (mBeaconManager.mBeaconTriggerTimer != null) {
                    mBeaconManager.mBeaconTriggerTimer.cancel();
                    mBeaconManager.mBeaconTriggerTimer = null;
                }

                mBeaconManager.mBeaconTriggerTimer = new Timer();
                mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("SDK_BeaconTimer");
                        mBeaconManager.beaconTimerHandler();
                    }
                }, mBeaconManager.mCurrentBeaconInterval * 1000);

            }

            ALog.d(TAG2, "BeaconSuccessful exit");
        }

        /**
         * Cancels both timers under the lock, then either hands session expiry to renewal or
         * records a connectivity problem and schedules one retry after the normal interval. Expiry
         * returns without rescheduling: with a session, the state becomes disconnected, the
         * service state is set to 0 and the station player asks for a renewal; without one, no
         * renewal is requested and the listeners are told false.
         */
        @Override
        public void onBeaconUnsuccessful(ErrorCode ecode) {
            // first clear any pending fallbackbeaconTriggerTimer, schedule a new
            // beacon after return
            synchronized (mBeaconManager) {
                if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
                    mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
                    mBeaconManager.mFfallbackBeaconTriggerTimer = null;
                }
                if (mBeaconManager.mBeaconTriggerTimer != null) {
                    mBeaconManager.mBeaconTriggerTimer.cancel();
                    mBeaconManager.mBeaconTriggerTimer = null;
                }
            }
            boolean toRenew = true;

            if (ecode == ErrorCode.ERR_SESSION_EXPIRED) {
                if (SessionImpl.getInstance() != null) {
                    SessionImpl.getInstance().setSessionState(SessionState.DISCONNECTED);
                    ALog.i(TAG, "Calling Session Renew in player");
                    AhaServiceImpl.getInstance().setServiceState(0);
                    SessionImpl.getInstance().getStationPlayer().requestSessionRenew();
                } else {
                    AhaServiceImpl.getInstance().setServiceState(0);
                    toRenew = false;
                }
                if (AhaServiceImpl.getInstance() != null) {
                    ALog.i(TAG, "notifying listener");
                    AhaServiceImpl.getInstance().notifySessionInvalidatedListeners(toRenew);
                }
                return;
            } else if (ecode == ErrorCode.ERR_NO_NETWORK_CONNECTIVITY) {
                mBeaconManager.mConnectivityIssues = true;
            } else if (ecode == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE) {
                mBeaconManager.mConnectivityIssues = true;
            }

            // A stopped session gets no retry; both timers are already cancelled at this point.
            if (mBeaconManager.mSessionStopped) {
                return;
            }

            mBeaconManager.mBeaconTriggerTimer = new Timer();
            mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("SDK_BeaconTimer");
                    mBeaconManager.beaconTimerHandler();
                }

            }, mBeaconManager.mCurrentBeaconInterval * 1000);
        }
    }

    /**
     * notifies all driver distraction listeners.
     */
    public void notifyDriverDistractionMessage() {
        ALog.i(TAG, "notifyDriverDistractionMessage");
        if (iDriverDistractionNotificationList.size() > 0) {
            // Listeners run in the order they were added, on the caller's thread; an exception
            // from one propagates and the later ones are not called.
            for (int idx = 0; idx < iDriverDistractionNotificationList.size(); idx++) {
                IDriverDistractionNotification iDriverDistractionNotification = (IDriverDistractionNotification) iDriverDistractionNotificationList.get(idx);
                ALog.i(TAG, "onDriverDistractionUpdate");
                iDriverDistractionNotification.onDriverDistractionUpdate();
            }
        }
    }

    /**
     * adds listener for all incoming driver distraction message events.
     * 
     * @param listener
     *            receives onDriverDistractionUpdate() call to be notified about pending messages.
     */
    public void addDriverDistractionListener(IDriverDistractionNotification listener) {
        ALog.i(TAG, "addDriverDistractionListener");
        // No duplicate check, so a listener added twice is notified twice.
        iDriverDistractionNotificationList.add(listener);
    }

    /**
     * removes all driver distraction listeners.
     */
    public void removeDriverDistractionListener() {
        ALog.i(TAG, "removeDriverDistractionListener");
        iDriverDistractionNotificationList.clear();
    }

	/**
	 * Entries built by initializeFromJSONObject: maps holding the serviceId as text and a list of
	 * ContentImpl.
	 */
	public ArrayList getData() {
		return mData;
	}

	public void setData(ArrayList data) {
		mData = data;
	}

}
