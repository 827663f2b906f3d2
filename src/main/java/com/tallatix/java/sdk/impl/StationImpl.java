/*
 * Models a single station: it holds the description, server state, content list, injected-content
 * pool and action definitions, and turns opens, closes, content fetches, posts and playback
 * reports into server requests. Most requests take the current trackingID as a string key, advance
 * the counter and store a ResponseWaiterImpl under that key in waiters. OnDemandBeaconRunnable
 * (SYNC definitions, on a new thread) or StationActionsResultListener (ASYNC, via BeaconManager)
 * later looks the key up, calls the typed callback, finishes the waiter and removes the key.
 * Discovery stations skip action definitions and send through the session's StationManager
 * instead. Data arrives through the JSON factories and initializers or the two update methods;
 * because new-protocol lookups read mActionDefs, an action requested before definitions load
 * resolves as unavailable.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.TestUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from the static factories or the protected constructor and are then filled by one
 * of the initialize or update methods. Many getters read stationDescription, so they are usable
 * only after one of those has run.
 */
public class StationImpl implements Station, IJsonFieldNameConstants {
    private static final String TAG = "StationImpl";

    /**
     * Left null by the constructors. Only setExternalAppState, the two update methods and the
     * discovery and downloads initializers assign it, and those update paths assign it only when
     * the status is active, so an inactive update keeps the previous value.
     */
    public StationAuthState authState;

    /**
     * Source of the station id, tags, custom params and smId. getCustomProperties, the first
     * getStationId call, getStationClass and old-protocol getActionDefinition all dereference it,
     * so it must be set before any of those run.
     */
    protected StationDescriptionImpl stationDescription;
    /**
     * Set to EXPANDABLE by both update methods; otherwise it keeps whatever was assigned
     * elsewhere, or null.
     */
    protected ContentListType contentListType;

    /**
     * Group links. Both update methods reset isGroup, childStations, parentStation and refsTo to
     * false or null, so any grouping must be applied again after an update.
     */
    protected boolean isGroup;
    protected List childStations;
    /**
     * Fallback for roomId in getChannelId and for the LBS flag in getStationClass, and the key
     * that getUniqueContentIdForParentStation matches against preset stations' refsTo.
     */
    protected StationImpl parentStation;
    /**
     * When non-null, getContentList, addListener and removeListener act on this referenced station
     * instead of this one, and getChannelId falls back to its roomId after the parent's.
     */
    protected StationImpl refsTo;

    /**
     * Selects the StationManager route for open, close, more-content and track reports instead of
     * action definitions and beacons. Set true by initializeFromJSONObjectForDiscovery.
     */
    public boolean mIsDiscoveryStation;
    /**
     * Set by initializeFromJSONObjectForDownloads; the request methods in this class branch only
     * on the discovery flag, not on this one.
     */
    public boolean mIsDownloadsStation;
    /**
     * Copy of the stationGroup value that the downloads initializer also stores on the
     * description.
     */
    public String mDownloadedTag;



    /**
     * Returned by getChannelId only under the new protocol; both update methods fill it from the
     * description's stationId.
     */
    private String channelId;
    /**
     * Cached station id. initializeFromJSONObject and setStationId write it directly; otherwise
     * getStationId copies it from the description on first use and keeps that value even if the
     * description is later replaced.
     */
    private String mStationId;
    private String refsToParentID;

    /**
     * Raw status text. The update methods derive state from it, treating active in any letter case
     * as ACTIVE.
     */
    private String mStatus;
    private String mExtAppStatus;
    /**
     * May contain a {SESSION_ID} placeholder that getExternalAppUrl replaces with the current
     * session id each time it is called.
     */
    private String mExtAppUrl;
    private String mContentProviderLogoUrlText;
    private String mConfigAppUrlText;
    /**
     * Fallback content version sent as contentVer by requestPostAudioAction when the manager's
     * station for the same id has none.
     */
    private String mContentVersion;

    /**
     * Cache of the description's custom params converted to strings; getCustomProperties decides
     * when to rebuild it and hands out a read-only view.
     */
    protected HashMap properties;
    /**
     * Both update methods store Integer.MAX_VALUE when no preset index is present, while
     * initializeFromJSONObject stores 0 because optInt defaults to 0 for a missing key.
     */
    protected int mPresetIndex;
    /**
     * Source of tracking keys. Each request turns the current value into its waiters key and then
     * advances it, so a fresh station's first request uses key 0 and its next one key 1.
     */
    protected long trackingID = 0L;

    /**
     * Compared by isEqualTo, written by toJSONObject and sent as stateVer with new-protocol audio
     * posts.
     */
    private long mStateVersion;
    /**
     * Set by updateUniqueIds from the session's unique station id; it is the base from which the
     * content id sequence is derived.
     */
    private long mUniqueThirdPartyStationId;
    /**
     * Next content id to hand out. It starts at this preset value until updateUniqueIds rebases it
     * to the station id times 1,000,000; both content id getters post-increment it under the
     * object lock.
     */
    private long mUniqueThirdPartyContentId = 11L;
    private long mServiceSubType;
    private long mServiceType;
    private long stationCloseTS = 0L;

    /**
     * Serialized under contentUpdate by toJSONObject when non-null.
     */
    private JSONObject contentUpdateJsonObject;
    /**
     * Action definitions searched by id for every new-protocol action and by
     * OnDemandBeaconRunnable. Null until set, added to, or filled by an update.
     */
    private List mActionDefs;
    /**
     * Created on demand by getPhoneticNames and rebuilt from scratch by both update methods.
     */
    private List mPhoneticNames;

    /**
     * Pool of content waiting to be injected into contentList; requestInjectContent moves an item
     * from here into the list at a chosen index.
     */
    private final List injectedContent = new ArrayList();

    private boolean featured = false;

    /**
     * Chooses between the two request formats throughout the class. It starts true and both update
     * methods set it true again, so old-protocol branches run only after something assigns false.
     */
    public boolean usingNewProtocol = true;
    /**
     * Sent as sourceSmId with open and more-content requests, so the server can tell which station
     * manager a request came from.
     */
    private String stationManagerId = null;
    /**
     * Returned by getStationClass only under the new protocol; null until setStationClass or an
     * update assigns it.
     */
    private StationClass stationClass;

    /**
     * Ordered content of the station. More-content requests anchor on its first and last items,
     * and the package-private helpers below change it in place.
     */
    private List contentList = new ArrayList();

    private ContentUpdateModelImpl mContentUpdateModel;



    /**
     * Switched between ACTIVE and INACTIVE by the update methods and by the discovery and
     * downloads initializers, based on the status text.
     */
    protected StationState state = StationState.INACTIVE;

    /**
     * Four slots, all of which the constructor fills.
     */
    protected StationAction[] stationActions = new StationAction[4];

    /**
     * Action id used both to look up the audio definition in getActionDefinition and as actionId
     * in new-protocol audio posts.
     */
    public static final String POST_AUDIO = "POST_AUDIO";

    public static final String NEXT = "next";
    public static final String PREVIOUS = "previous";
    /**
     * Set true when an open with a callback is requested and false at the start of a non-discovery
     * close. OnDemandBeaconRunnable delivers an OPEN result only while it is true, so a close
     * issued before a SYNC open finishes suppresses the open callback.
     */
    private boolean stationRequestedOpen = false;
    /**
     * Pending requests keyed by tracking key string. Request methods add entries;
     * StationActionsResultListener and OnDemandBeaconRunnable finish and remove them, and both
     * skip their work when the key is already gone.
     */
    protected HashMap waiters = new HashMap();
    protected boolean mDiscoveryModeStatus = false;
    protected boolean mUpdateNewStation = false;
    protected boolean moreContentAvailable;
    /**
     * Reported by the public getters; changed only through the matching setters.
     */
    protected boolean morePreviousContentAvailable;
    protected boolean moreNextContentAvailable;

    /**
     * Guards against starting a second SYNC fetch in the same direction. Each request method
     * checks only its own flag, but OnDemandBeaconRunnable clears both when any MORE_DATA run ends
     * or finds its waiter missing.
     */
    private boolean morePreviousFlagSyncInProgress = false;
    private boolean moreNextFlagSyncInProgress = false;

    private static final boolean DEBUG = false;

    /**
     * getAvailableActions hands out this array itself and isEqualTo compares it slot by slot, so
     * the order filled here is part of equality between stations.
     */
    protected StationImpl() {
        this.mIsDiscoveryStation = false;
        this.mIsDownloadsStation = false;
        this.stationActions[0] = StationAction.POST_AUDIO;
        this.stationActions[1] = StationAction.POST_TEXT;
        this.stationActions[2] = StationAction.OPEN;
        this.stationActions[3] = StationAction.CLOSE;
    }

    /**
     * The flag is ignored; this gives outside callers the same construction as the protected
     * constructor.
     */
    public StationImpl(boolean flag) {
        this();
    }

    public boolean isDownloadsStation() {
        return mIsDownloadsStation;
    }

    public void setIsDownloadsStation(boolean isDownloadsStation) {
        this.mIsDownloadsStation = isDownloadsStation;
    }

    public String getmDownloadedTag() {
        return mDownloadedTag;
    }

    public void setmDownloadedTag(String mDownloadedTag) {
        this.mDownloadedTag = mDownloadedTag;
    }

    public boolean isDiscoveryStation() {
        return mIsDiscoveryStation;
    }

    public void setIsDiscoveryStation(boolean isDiscoveryStation) {
        this.mIsDiscoveryStation = isDiscoveryStation;
    }

    public long getStateVersion() {
        return mStateVersion;
    }

    public void setStateVersion(long paramLong) {
        mStateVersion = paramLong;
    }

    public String getStatus() {
        return mStatus ;
    }

    public long getTrackingID(){
        return this.trackingID;
    }
    /**
     * Advances the same counter the request methods read, so each call skips one tracking key.
     */
    public void incrementTrackingID(){
        this.trackingID = this.trackingID + 1;
    }

    public void setStatus(String paramString) {
        mStatus = paramString;
    }

    public String getExtAppStatus() {
        if (mExtAppStatus == null) {
            return null;
        }
        else {
            return mExtAppStatus;
        }

    }
    public void setExtAppStatus(String paramString) {
        mExtAppStatus = paramString;
    }

    public String getExtAppUrl() {
        if (mExtAppUrl == null) {
            return null;
        }
        else {
            return mExtAppUrl;
        }
    }

    public void setExtAppUrl(String paramString) {
        mExtAppUrl = paramString;
    }


    public void setContentUpdateInJSONFormat(JSONObject paramJSONObject){
        contentUpdateJsonObject = paramJSONObject;
    }

    public JSONObject getContentUpdateInJSONFormat(){
        if (contentUpdateJsonObject == null) {
            return null;
        } else {
            return contentUpdateJsonObject;
        }
    }

    public void setStationContentUpdateModel(ContentUpdateModelImpl contentUpdateModelImpl) {
        this.mContentUpdateModel = contentUpdateModelImpl;
    }

    public ContentUpdateModelImpl getStationContentUpdateModel() {
        if (mContentUpdateModel == null) {
            return null;
        } else {
            return mContentUpdateModel;
        }
    }

    /**
     * Rebases both id counters on the session's unique station id. With a session returning 42,
     * the station id becomes 42 and the next content id 42,000,000. Without a session both
     * counters stay as they were.
     */
    public void updateUniqueIds() {

        if(SessionImpl.getInstance() != null ){
            long sessionId = SessionImpl.getInstance().getUniqueStationId();
            mUniqueThirdPartyStationId = sessionId;
            mUniqueThirdPartyContentId = mUniqueThirdPartyStationId * 1000000L;
        }

    }

    public long getUniqueThirdPartyId() {
        return mUniqueThirdPartyStationId;
    }

    public void setUniqueThirdPartyId(long paramLong) {
        mUniqueThirdPartyStationId = paramLong;
    }

    /**
     * Post-increment under the object lock, so concurrent callers get distinct values: after
     * rebasing to 42,000,000 the first two calls return 42,000,000 and 42,000,001.
     */
    public long getUniqueThirdPartyContentId() {
        synchronized (this) {
            return mUniqueThirdPartyContentId++;
        }
    }

    /**
     * For a child of an old-protocol LBS parent, the first preset station whose refsTo is that
     * parent supplies the id from its own counter, so content under that parent draws from one
     * sequence. Any exception during the search returns 0. When no preset matches, or the parent
     * does not qualify, this station's own counter is used.
     */
    public long getUniqueContentIdForParentStation() {
        try {
            if ((parentStation != null) && (!parentStation.usingNewProtocol)
                    && (parentStation.getStationClass() == StationClass.LBS)) {
                List localList = StationManagerImpl.Instance.getPresetStationList();
                int i = localList.size();
                for (int j = 0; ; j++) {
                    if (j >= i) {
                        break;
                    }
                    StationImpl localStationImpl = (StationImpl) localList.get(j);
                    if (localStationImpl.refsTo != parentStation) {
                        continue;
                    }
                    return localStationImpl.getUniqueContentIdForParentStation();
                }
            }
        } catch (Exception localException) {
            return 0L;
        }

        // Same locked post-increment as getUniqueThirdPartyContentId.
        synchronized (this) {
            return mUniqueThirdPartyContentId++;
        }
    }

    public String getRefsToParentID(){
        return this.refsToParentID;
    }

    public void setRefsToParentID(String refsToParentID){
        this.refsToParentID = refsToParentID;
    }

    /**
     * Copies the id from the description on the first call, which therefore needs
     * stationDescription set; later calls return the cached value.
     */
    public String getStationId() {
        if (mStationId == null) {
            this.mStationId = stationDescription.getStationId();
        }
        return mStationId;
    }

    public void setStationId(String paramString) {
        mStationId = paramString;
    }

    /**
     * New protocol: the stored channelId, or the empty string when none is set. Old protocol: this
     * station's roomId property, then the parent's, then the referenced station's. For example,
     * with no own roomId and a parent roomId r1, the result is r1 and refsTo is not consulted;
     * with neither parent nor refsTo it is the empty string.
     */
    public String getChannelId() {
        if (usingNewProtocol) {
            if (channelId == null) {
                return "";
            }
            return channelId;
        }

        if (getCustomProperties().get("roomId") != null) {
            return (String) getCustomProperties().get("roomId");
        }

        // Fall back to the room id of the parent or referenced station
        String channelId = "";
        if (parentStation != null) {
            channelId = (String) parentStation.getCustomProperties().get("roomId");
        }
        if (TextUtil.isEmpty(channelId) && refsTo != null) {
            channelId = (String) refsTo.getCustomProperties().get("roomId");
        }
        return channelId;

    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * A plain substring search over the whole tag text, so policyBased anywhere in it, including
     * inside a longer tag, counts. Without a description or with empty tags the result is false.
     */
    public boolean isPolicyBased() {
        boolean result = false;
        if (stationDescription != null) {
            String strStationTags = stationDescription.getTags();
            if (StringUtility.isNotEmpty(strStationTags)) {
                if (strStationTags.indexOf("policyBased") != -1) {
                    result = true;
                }
            }
        }
        return result;

    }

    /**
     * Same substring test as isPolicyBased, looking for signature instead.
     */
    public boolean isSignatureStation() {
        boolean result = false;
        if (stationDescription != null) {
            String strStationTags = stationDescription.getTags();
            if (StringUtility.isNotEmpty(strStationTags)) {
                if (strStationTags.indexOf("signature") != -1) {
                    result = true;
                }
            }
        }
        return result;

    }

    public StationDescription getStationDescription() {
        return stationDescription;
    }

    protected void setPhoneticNames(List phoneticNames) {
        mPhoneticNames = phoneticNames;
    }

    /**
     * Creates the list on first use and returns the stored list itself, so a caller's additions
     * persist on the station.
     */
    public List getPhoneticNames() {
        if (mPhoneticNames == null) {
            mPhoneticNames = new ArrayList();
        }
        return mPhoneticNames;
    }

    public String getContentProviderLogoUrlText() {
        return mContentProviderLogoUrlText;
    }

    public void setContentProviderLogoUrlText(String paramString) {
        mContentProviderLogoUrlText = paramString;
    }

    public String getConfigAppUrlText() {
        return mConfigAppUrlText;
    }

    public void setConfigAppUrlText(String configAppUrlText) {
        mConfigAppUrlText = configAppUrlText;
    }

    /**
     * Returns null for empty text and, after logging, for text that does not parse as a URL.
     */
    public URL getStationProviderImageUrl() {
        if (!TextUtil.isEmpty(mContentProviderLogoUrlText)) {
            try {
                return new URL(mContentProviderLogoUrlText);
            } catch (MalformedURLException localMalformedURLException) {
                ALog.w("StationImpl", "get station provider Iamge url failed for station id: " + getStationId(),
                        localMalformedURLException);
            }
        }
        return null;
    }

    public ContentListType getContentListType() {
        return contentListType;
    }

    /**
     * Counts this station's own list only, whereas getContentList may return the referenced
     * station's list, so the two can disagree when refsTo is set.
     */
    public int getContentListCount() {
        if (contentList != null) {
            return contentList.size();
        }
        return 0;
    }

    /**
     * Each branch returns a read-only copy, so later list changes do not show in an earlier
     * result. A session whose settings disallow explicit play short-circuits to this station's own
     * list, skipping refsTo; otherwise the referenced station's list, resolved by its own rules,
     * takes precedence over this station's.
     */
    public List getContentList() {
        if (SessionImpl.getInstance() != null && !SessionImpl.getInstance().getSettings().isPlayExplicit()) {
            return Collections.unmodifiableList(new ArrayList(contentList));
        }
        if (refsTo != null) {
            return Collections.unmodifiableList(new ArrayList(refsTo.getContentList()));
        }
        if (contentList != null) {
            return Collections.unmodifiableList(new ArrayList(contentList));
        }
        return Collections.unmodifiableList(new ArrayList());
    }

    /**
     * Stores the given list itself, so later adds and removes through this station also change the
     * caller's list.
     */
    public void setContentList(List paramList) {
        contentList = paramList;
    }

    /**
     * True when some injected item is playable now: first any item with play time 0, then any item
     * whose play time is at or before the current time. With a single item at now plus 60,000 ms
     * the result is false; adding an item with time 0, or with now minus 1, makes it true. An
     * empty pool gives false.
     */
    public boolean getInjectionContentAvailable() {
        boolean localBoolean = false;
        int y = injectedContent.size();
        if (y > 0) {
            for (int i = 0; ; i++) {
                //If any content is there with play time 0, then we should return true.
                if (i >= y) {
                    break;
                }
                if (((ContentImpl) injectedContent.get(i)).getInjectionPlayTime() != 0L) {
                    continue;
                }
                localBoolean = true; //Did we find content with play time 0 ?
                break;
            }

            if (localBoolean == false) {
                //If no content is found with play time 0 then
                //we need to check whether there is any content
                //which we can play.
                long injectionTimeNow = System.currentTimeMillis();
                for (int i = 0; ; i++) {
                    if (i >= y) {
                        break;
                    }
                    // Only strictly later times are skipped, so an item due exactly now counts as
                    // playable.
                    if (((ContentImpl) injectedContent.get(i)).getInjectionPlayTime() > injectionTimeNow) {
                        continue;
                    }
                    localBoolean = true;
                    //We need to find atleast one content who play time is less than the current time
                    break;
                }
            }
        }
        return localBoolean;
    }

    public void clearInjectedContent() {
        injectedContent.clear();
    }

    public int getInjectedContentCount() {
        return injectedContent.size();
    }

    public void addInjectedContent(ContentImpl paramContentImpl) {
        injectedContent.add(paramContentImpl);
    }

    /**
     * Index-based insert, remove and get follow List rules and throw for an index out of range.
     */
    public void addInjectedContent(int paramInt, ContentImpl paramContentImpl) {
        injectedContent.add(paramInt, paramContentImpl);
    }

    public ContentImpl removeInjectedContent(int paramInt) {
        return (ContentImpl) injectedContent.remove(paramInt);
    }

    public ContentImpl getInjectedContent(int paramInt) {
        return (ContentImpl) injectedContent.get(paramInt);
    }

    /**
     * Requires a description; the cast relies on setStationDescription having stored a
     * StationDescriptionImpl.
     */
    public List getStationViewModes() {

        return ((StationDescriptionImpl) getStationDescription()).getViewModes();

    }

    /**
     * The LBS property is read before the protocol check, so even the new-protocol branch needs a
     * description. Old protocol: this station's LBS property, or the parent's when its own is
     * absent; only the exact text true gives LBS, so True or yes give REGULAR.
     */
    public StationClass getStationClass() {

        String str = (String) getCustomProperties().get("LBS");
        if (usingNewProtocol) {
            // May be null if neither an update nor setStationClass has run.
            return stationClass;
        } else {
            if (str == null) {
                if (parentStation != null) {
                    str = (String) parentStation.getCustomProperties().get("LBS");
                }
            }
            if ((str != null) && (str.equals("true")))
                return StationClass.LBS;
        }
        return StationClass.REGULAR;
    }

    public void setStationClass(StationClass paramStationClass) {
        stationClass = paramStationClass;
    }

    public StationState getStationState() {
        return state;
    }

    public StationAuthState getExternalAppState() {
        return authState;
    }

    /**
     * Only the exact text REQUIRED yields REQUIRED; null, required in lower case or any other
     * value yields OK.
     */
    public void setExternalAppState(String authState) {
        if ((authState != null) && "REQUIRED".equals(authState))
            this.authState = StationAuthState.REQUIRED;
        else
            this.authState = StationAuthState.OK;
    }

    /**
     * Replaces the {SESSION_ID} placeholder with the current session id, or with NOTHING when no
     * session exists. For example, a?s={SESSION_ID} with session id abc becomes a?s=abc. Callers
     * pass only text that passed their TextUtil.isEmpty check.
     */
    private String fixed(String localObject) {
        String sessionId;
        if (SessionImpl.getInstance() != null) {
            sessionId = SessionImpl.getInstance().getSessionId();
        } else {
            sessionId = "NOTHING";
        }

        return Util.replace(localObject.toString(), "{SESSION_ID}", sessionId);

    }

    /**
     * Substitutes the session placeholder, then parses. Returns null for empty text or, after
     * logging, for a malformed result. Because the session id is read at call time, the URL is
     * rebuilt on every call.
     */
    public URL getExternalAppUrl() {

        if (!TextUtil.isEmpty(mExtAppUrl)) {
            URL localURL = null;
            try {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(fixed(mExtAppUrl));
                localURL = new URL(localStringBuilder.toString());
            } catch (MalformedURLException localMalformedURLException) {
                ALog.w("StationImpl", "getExternalAppUrl failed for station id: " + getStationId(),
                        localMalformedURLException);
            }
            return localURL;
        }
        return null;
    }

    /**
     * Same substitution and parsing as getExternalAppUrl, applied to the config URL text.
     */
    public URL getConfigUrl() {

        URL localURL = null;

        if (!TextUtil.isEmpty(this.mConfigAppUrlText)) {
            try {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(fixed(this.mConfigAppUrlText));
                localURL = new URL(localStringBuilder.toString());
            } catch (MalformedURLException localMalformedURLException) {
                ALog.w("StationImpl", "getConfigUrl failed for station id: " + getStationId(),
                        localMalformedURLException);
                localURL = null;
            }
        }
        return localURL;
    }

    /**
     * Rebuilds the cache when it is missing or empty or its key count differs from the
     * description's params. Freshness is judged by key count alone, so a description replaced by
     * one with the same number of keys keeps returning the cached values. With zero params the
     * cache stays empty and is rebuilt on each call.
     */
    public Map getCustomProperties() {
        if ((properties == null) || (properties.size() == 0)
                || (properties.keySet().size() != stationDescription.getCustomParams().keySet()
                .size())) {
            properties = new HashMap();

            if ((stationDescription != null) && (stationDescription.getCustomParams() != null)) {
                for (Map.Entry localEntry : (Set<Map.Entry>) stationDescription.getCustomParams().entrySet()) {
                    String key = (String) localEntry.getKey();
                    Object localObject = localEntry.getValue();
                    // Values are stored through toString, so a null param value throws here.
                    properties.put(key, localObject.toString());
                }
            }
        }
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the stored list itself, creating it on first use, so additions through it are seen
     * by getActionDefinition.
     */
    public List getActionDefs() {
        if (mActionDefs == null) {
            mActionDefs = new ArrayList();
        }
        return mActionDefs;
    }

    /**
     * Stores the reference; the discovery and downloads initializers pass the description's own
     * list, so both objects then share one list.
     */
    public void setActionDefs(List paramList) {
        mActionDefs = paramList;
    }

    public void clearActionDefs() {
        if (mActionDefs != null) {
            mActionDefs.clear();
        }
    }

    /**
     * Appended definitions are searched after existing ones by getActionDefinitionForString.
     */
    public void addActionDef(ActionDefinitionImpl paramActionDefinitionImpl) {
        if (mActionDefs == null) {
            mActionDefs = new ArrayList();
        }
        mActionDefs.add(paramActionDefinitionImpl);
    }

    /**
     * Returns the internal array, so writes by a caller change this station's actions and its
     * equality with other stations.
     */
    public StationAction[] getAvailableActions() {
        return stationActions;
    }

    /**
     * Never returns null. New protocol: the action is mapped to its id string and looked up in
     * mActionDefs; an action with no mapping here, or with no matching definition, gets a fresh NA
     * definition. Old protocol: availability is computed from the description's custom params.
     */
    public ActionDefinition getActionDefinition(StationAction action) {
        ActionDefinitionImpl localActionDefinitionImpl;
        if (usingNewProtocol) {
            localActionDefinitionImpl = null;
            if (action ==  StationAction.POST_AUDIO) {
                localActionDefinitionImpl = getActionDefinitionForString(POST_AUDIO);
            }else if ( action ==  StationAction.POST_TEXT) {
                localActionDefinitionImpl = getActionDefinitionForString("POST_TEXT");
            }else if ( action ==  StationAction.OPEN) {
                localActionDefinitionImpl = getActionDefinitionForString("OPEN");
            }else if ( action ==  StationAction.CLOSE) {
                localActionDefinitionImpl = getActionDefinitionForString("CLOSE");
            }else if ( action ==  StationAction.MORE_DATA) {
                localActionDefinitionImpl = getActionDefinitionForString("MORE_DATA");
            }else if ( action ==  StationAction.LIKE) {
                localActionDefinitionImpl = getActionDefinitionForString("LIKE");
            }else if ( action ==  StationAction.DISLIKE) {
                localActionDefinitionImpl = getActionDefinitionForString("DISLIKE");
            }else if ( action ==  StationAction.PLAY_POSITION) {
                localActionDefinitionImpl = getActionDefinitionForString("PLAY_POSITION");
            }

            // Request methods test only getAvailability, so an NA placeholder is enough for them
            // to refuse the action with an error.
            if (localActionDefinitionImpl == null) {
                localActionDefinitionImpl = new ActionDefinitionImpl();
                localActionDefinitionImpl.mAvailability = ActionAvailability.NA;
            }
        }
        else  if (action == StationAction.POST_AUDIO) {
            // POST_AUDIO is ASYNC only when the readonly param exists and is not exactly true; a
            // missing param counts as read-only.
            String pd = (String) stationDescription.getCustomParams().get("readonly");
            if ((pd == null) || (pd.equals("true"))) {
                localActionDefinitionImpl = new ActionDefinitionImpl();
                localActionDefinitionImpl.mAvailability = ActionAvailability.NA;
            } else {
                localActionDefinitionImpl = new ActionDefinitionImpl();
                localActionDefinitionImpl.mAvailability = ActionAvailability.ASYNC;
            }
        } else if (action == StationAction.POST_TEXT) {
            localActionDefinitionImpl = new ActionDefinitionImpl();
            // POST_TEXT is ASYNC when the first account key is present, or when both of the next
            // two keys are present together; otherwise NA.
            if (stationDescription.getCustomParams().containsKey("facebook")) {
                localActionDefinitionImpl.mAvailability = ActionAvailability.ASYNC;
            } else if ((stationDescription.getCustomParams().containsKey("twitter"))
                    && (stationDescription.getCustomParams().containsKey("accStatus"))) {
                localActionDefinitionImpl.mAvailability = ActionAvailability.ASYNC;
            } else {
                localActionDefinitionImpl.mAvailability = ActionAvailability.NA;
            }
        } else {
            // Every other old-protocol action, such as OPEN, CLOSE and MORE_DATA, is ASYNC.
            localActionDefinitionImpl = new ActionDefinitionImpl();
            localActionDefinitionImpl.mAvailability = ActionAvailability.ASYNC;
        }
        return localActionDefinitionImpl;
    }


    /**
     * Registers under the smId of the referenced station when refsTo is set, so this station's
     * listeners hear the target's notifications. removeListener takes the same branch, so refsTo
     * must be unchanged between add and remove for the listener to be found.
     */
    public void addListener(Station.StationListener paramStationListener) {
        if (refsTo != null) {
            StationNotificationManager.Instance.addListener(refsTo.getStationDescription().getSmId(),
                    paramStationListener);
        } else
            StationNotificationManager.Instance.addListener(getStationDescription().getSmId(),
                    paramStationListener);
    }

    public void removeListener(Station.StationListener paramStationListener) {
        if (refsTo != null) {
            StationNotificationManager.Instance.removeListener(
                    refsTo.getStationDescription().getSmId(), paramStationListener);
        } else
            StationNotificationManager.Instance.removeListener(
                    getStationDescription().getSmId(), paramStationListener);
    }

    int getContentListSize() {
        return contentList.size();
    }

    ContentImpl getContentImplAt(int paramInt) {
        return (ContentImpl) contentList.get(paramInt);
    }

    /**
     * Logs the description name first, so a description is required before clearing.
     */
    void clearContentList() {
        ALog.i(TAG, "Station Name-->" + getStationDescription().getName());
        contentList.clear();
    }

    boolean contentListContains(ContentImpl paramContentImpl) {
        return contentList.contains(paramContentImpl);
    }

    /**
     * Removes the first element equal to the argument; no listener is notified, unlike
     * requestRemoveInjectContent.
     */
    void removeFromContentList(ContentImpl paramContentImpl) {
        ALog.i(TAG, "Station Name-->" + getStationDescription().getName()
                + "::Content Name-->" + paramContentImpl.getTitle());
        contentList.remove(paramContentImpl);
    }

    void removeFromContentList(int paramInt) {
        ALog.i(TAG, "removeFromContentList called-->"
                + getStationDescription().getName());
        contentList.remove(paramInt);
    }

    public void addToContentList(ContentImpl paramContentImpl) {
        contentList.add(paramContentImpl);
    }

    void addToContentList(int paramInt, ContentImpl paramContentImpl) {
        contentList.add(paramInt, paramContentImpl);
    }

    /**
     * Builds through the protected constructor, then copies fields from JSON.
     */
    public static StationImpl fromJSONObject(JSONObject paramJSONObject) throws org.json.JSONException {
        StationImpl localStationImpl = new StationImpl();
        localStationImpl.initializeFromJSONObject(paramJSONObject);
        return localStationImpl;
    }

    /**
     * A null object leaves the station unchanged. The opt readers substitute defaults, so missing
     * keys give empty strings and 0 instead of throwing: a stationState without status stores an
     * empty status, and a missing presetIndex stores 0.
     */
    public void initializeFromJSONObject(JSONObject paramJSONObject) throws org.json.JSONException {
        if (paramJSONObject == null) {
            return;
        }
        // Written straight to the field, so getStationId returns this JSON value even when the
        // description's id differs.
        mStationId = paramJSONObject.optString("usrStationId");
        JSONObject localJSONObject = paramJSONObject.optJSONObject("stationState");
        if (localJSONObject != null) {
            setStateVersion(localJSONObject.optLong("stateVer"));
            setStatus(localJSONObject.optString("status"));
            setExtAppStatus(localJSONObject.optString("extAppStatus"));
            setExtAppUrl(localJSONObject.optString("extAppUrl"));
        }
        setPresetIndex(paramJSONObject.optInt("presetIndex"));
        StationDescriptionImpl localStationDescriptionImpl = StationDescriptionImpl
                .fromJSONObject(paramJSONObject.optJSONObject("description"));
        setStationDescription(localStationDescriptionImpl);
        setContentProviderLogoUrlText(localStationDescriptionImpl.getContentProviderLogoURL());
    }

    /**
     * Falls back to an empty description when none is set. The station id written is the
     * description's, not mStationId, while the bookmark values are looked up through getStationId.
     */
    public JSONObject toJSONObject() throws org.json.JSONException {
        JSONObject localJSONObject1 = new JSONObject();
        StationDescriptionImpl localStationDescriptionImpl = (stationDescription != null) ? stationDescription : new StationDescriptionImpl();
        JSONObject localJSONObject2 = localStationDescriptionImpl.toJSONObject();
        localJSONObject1.put("usrStationId", localStationDescriptionImpl.getStationId());
        localJSONObject1.put("lastPlayedContent", getLastPlayedContentId());
        localJSONObject1.put("lastPlayedContentDate", getlastPlayedContentTimestamp());
        JSONObject localJSONObject3 = new JSONObject();
        localJSONObject3.put("stateVer", getStateVersion());
        // status, extAppStatus and extAppUrl are written only when set, while stateVer is always
        // written.
        if (mStatus != null) {
            localJSONObject3.put("status", getStatus());
        }
        if (mExtAppStatus != null) {
            localJSONObject3.put("extAppStatus", getExtAppStatus());
        }
        if (mExtAppUrl != null) {
            // The value written is getExtAppUrl's result, with the session placeholder already
            // substituted, rather than the stored text.
            localJSONObject3.put("extAppUrl", getExtAppUrl());
        }
        localJSONObject1.put("stationState", localJSONObject3);
        if (localJSONObject2 != null) {
            localJSONObject1.put("description", localJSONObject2);
        }
        if (contentUpdateJsonObject != null) {
            localJSONObject1.put("contentUpdate", getContentUpdateInJSONFormat());
        }
        return localJSONObject1;
    }


    /**
     * Asks for content before the first item in the list. Discovery stations go through the
     * session's StationManager; others go through the MORE_DATA definition, on a thread for SYNC
     * or queued with BeaconManager for ASYNC. Refusals finish the waiter at once and report a
     * single error with code -1 to the callback when one is given.
     */
    public ResponseWaiter requestMorePreviousContent(Station.CallbackMoreContent callback) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            // Discovery needs both a manager and at least one item, since the first item's content
            // id anchors the request; otherwise the caller gets an immediate error.
            if (stationManager != null && contentList.size() > 0) {

                // The key is taken before the increment: with trackingID 7 the waiter is stored
                // under 7 and the counter moves to 8.
                String waiterKey = String.valueOf(trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);


                StationActionsResultListener stationActionsResultListner = new StationActionsResultListener(
                        StationAction.MORE_DATA, callback, waiterKey);

                // The listener finishes and removes the waiter when the manager reports back.
                stationManager.sendStationMoreDataAction(this, ActionDefinitionType.MORE_DATA,
                        ((ContentImpl) this.contentList.get(0)).getContentId(), "previous",
                        stationActionsResultListner);
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction");
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction returning");
            } else {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "More Previous cannot be performed";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);

                    callback.onMoreContentResponse(this, localResponseStatusImpl);

                }
            }
            return responseObj;
        }
        {
            // Reached only for non-discovery stations, since the discovery branch always returns.
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();

            ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.MORE_DATA);

            if (SessionImpl.getInstance() == null) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "No Host Session for this station found";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onMoreContentResponse(this, localResponseStatusImpl);

                }
                return responseObj;
            }
            // NA covers a missing definition as well as one marked unavailable, because
            // getActionDefinition substitutes an NA definition for a missing one.
            if (actionDef.getAvailability() == ActionAvailability.NA) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "The action 'MORE_DATA' is unavailble for this station";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onMoreContentResponse(this, localResponseStatusImpl);
                }
            } else {
                JSONObject localJSONObject = null;
                // On the old protocol nothing is sent after this point and the waiter is returned
                // as created.
                if (usingNewProtocol) {
                    try {
                        JSONObject localJSONObject1 = new JSONObject();
                        // An empty list has no anchor item, so the request is refused and the
                        // waiter finished.
                        if (contentList.size() > 0) {
                            localJSONObject1.put("direction", "previous");

                            localJSONObject1.put("contentId",
                                    ((ContentImpl) contentList.get(0)).getContentId());
                            localJSONObject1.put("sourceSmId", getStationManagerId());

                            localJSONObject = localJSONObject1;
                        } else {
                            if (callback != null) {
                                List localList = new ArrayList();
                                String localString = "Still content not available for this station";
                                localList.add(new ErrorImpl(-1, localString));
                                ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                                callback.onMoreContentResponse(this, localResponseStatusImpl);
                            }
                            responseObj.hasFinished = true;
                            return responseObj;
                        }

                    } catch (JSONException e) {
                        if (callback != null) {
                            List localList = new ArrayList();
                            String localString = "Exception Occurred";
                            localList.add(new ErrorImpl(-1, localString));
                            ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                            callback.onMoreContentResponse(this, localResponseStatusImpl);
                        }
                        ALog.w(TAG,
                                "requestMorePreviousContent parameter parselling got some issue station id: "
                                        + getStationId(), e);

                        responseObj.hasFinished = true;
                        return responseObj;
                    }

                    // SYNC runs on its own thread and is limited to one fetch per direction; any
                    // other availability is queued with BeaconManager.
                    if (actionDef.getAvailability() == ActionAvailability.SYNC) {
                        boolean morePreviousFlagSyncInProgress;
                        synchronized (this) {
                            morePreviousFlagSyncInProgress = this.morePreviousFlagSyncInProgress;
                        }
                        // A fetch already running returns a finished waiter without calling the
                        // callback; the running fetch delivers its own result.
                        if (morePreviousFlagSyncInProgress) {
                            responseObj.hasFinished = true;
                            return responseObj;
                        }

                        responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);

                        String waiterKey = String.valueOf(this.trackingID);
                        this.trackingID = this.trackingID + 1;
                        waiters.put(waiterKey, responseObj);

                        // Set after the waiter is stored; OnDemandBeaconRunnable clears it once it
                        // finishes the MORE_DATA request or finds the waiter gone.
                        synchronized (this) {
                            this.morePreviousFlagSyncInProgress = true;
                        }

                        OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                                ActionDefinitionType.MORE_DATA, waiterKey, callback, localJSONObject
                        ,false);
                        Thread localThread = new Thread(runnable);
                        localThread.start();
                    } else {
                        responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                        String waiterKey = String.valueOf(this.trackingID);
                        this.trackingID = (1 + this.trackingID);
                        waiters.put(waiterKey, responseObj);

                        // The builder receives the start time in seconds and a listener that
                        // finishes the waiter under the same key.
                        BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder ( this, actionDef, localJSONObject, responseObj.startWaitTime , new StationActionsResultListener(StationAction.MORE_DATA, callback, waiterKey) );

                        BeaconManager.getInstance().addAsyncAction(asyncBuilder);

                    }
                }
            }
            return responseObj;
        }
    }


    /**
     * Mirror of requestMorePreviousContent that anchors on the last item and sends direction next.
     * For a list a, b, c this request names c, where the previous-direction request would name a.
     */
    public ResponseWaiter requestMoreNextContent(Station.CallbackMoreContent callback) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && this.contentList.size() > 0) {

                String waiterKey = String.valueOf(trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);


                StationActionsResultListener stationActionsResultListner = new StationActionsResultListener(
                        StationAction.MORE_DATA, callback, waiterKey);

                // The last item's id anchors the forward fetch.
                stationManager.sendStationMoreDataAction(this, ActionDefinitionType.MORE_DATA,
                        ((ContentImpl) this.contentList.get(contentList.size() - 1)).getContentId(),
                        "next",
                        stationActionsResultListner);
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction");
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction returning");
            } else {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "More Next cannot be performed";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);

                    callback.onMoreContentResponse(this, localResponseStatusImpl);

                }
            }
            return responseObj;
        }
        {
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.MORE_DATA);

            if (SessionImpl.getInstance() == null) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "No Host Session for this station found";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onMoreContentResponse(this, localResponseStatusImpl);

                }
                return responseObj;
            }
            if (actionDef.getAvailability() == ActionAvailability.NA) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "The action 'MORE_DATA' is unavailble for this station";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onMoreContentResponse(this, localResponseStatusImpl);
                }
            } else {
                JSONObject localJSONObject = null;
                if (usingNewProtocol) {
                    try {
                        JSONObject localJSONObject1 = new JSONObject();
                        if (contentList.size() > 0) {
                            localJSONObject1.put("direction", "next");

                            localJSONObject1.put("contentId",
                                    ((ContentImpl) contentList.get(contentList.size() - 1))
                                            .getContentId());
                            localJSONObject1.put("sourceSmId", getStationManagerId());

                            localJSONObject = localJSONObject1;
                        } else {
                            if (callback != null) {
                                List localList = new ArrayList();
                                String localString = "Still content not available for this station";
                                localList.add(new ErrorImpl(-1, localString));
                                ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                                callback.onMoreContentResponse(this, localResponseStatusImpl);
                            }
                            responseObj.hasFinished = true;
                            return responseObj;
                        }

                    } catch (JSONException e) {
                        if (callback != null) {
                            List localList = new ArrayList();
                            String localString = "Exception Occurred";
                            localList.add(new ErrorImpl(-1, localString));
                            ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                            callback.onMoreContentResponse(this, localResponseStatusImpl);
                        }

                        ALog.w(TAG,
                                "requestMoreNextContent parameter parselling got some issue station id: "
                                        + getStationId(), e);

                        responseObj.hasFinished = true;
                        return responseObj;
                    }

                    // Uses moreNextFlagSyncInProgress, so a previous-direction fetch in progress
                    // does not block this one.
                    if (actionDef.getAvailability() == ActionAvailability.SYNC) {
                        boolean moreNextFlagSyncInProgress;
                        synchronized (this) {
                            moreNextFlagSyncInProgress = this.moreNextFlagSyncInProgress;
                        }
                        if (moreNextFlagSyncInProgress) {
                            responseObj.hasFinished = true;
                            return responseObj;
                        }

                        responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);

                        String waiterKey = String.valueOf(this.trackingID);
                        this.trackingID = this.trackingID + 1;
                        waiters.put(waiterKey, responseObj);

                        synchronized (this) {
                            this.moreNextFlagSyncInProgress = true;
                        }

                        OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                                ActionDefinitionType.MORE_DATA, waiterKey, callback, localJSONObject ,false);
                        Thread localThread = new Thread(runnable);
                        localThread.start();
                    } else {
                        responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                        String waiterKey = String.valueOf(this.trackingID);
                        this.trackingID = (1 + this.trackingID);
                        waiters.put(waiterKey, responseObj);

                        BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder ( this, actionDef, localJSONObject, responseObj.startWaitTime , new StationActionsResultListener(StationAction.MORE_DATA, callback, waiterKey) );

                        BeaconManager.getInstance().addAsyncAction(asyncBuilder);

                    }
                }
            }
            return responseObj;
        }
    }

    /**
     * Sends recorded audio. New protocol: a request naming the station, its state and content
     * versions and one POST_AUDIO action is handed with the audio to ProtocolTransactionManager,
     * which also receives the callback. Old protocol: an upload envelope is posted on the calling
     * thread and the response only checked and logged, with no callback. Every path returns null,
     * so callers get no waiter.
     */
    public ResponseWaiter requestPostAudioAction(byte[] audio,
                                                 ContentType type, ContentImpl refersToContent,
                                                 String title, Date timestamp,
                                                 PlatformGeoLocation location,
                                                 Station.CallbackPostMessageAction callback) {

        // This local shadows the field and stays "0" until the request assigns it. If building
        // the request fails, nothing is posted and the callback receives an error.
        String trackingID = "0";
        if (usingNewProtocol) {
            JSONArray jStationRequests = new JSONArray();

            try {
                // Strip the NEW prefix from the station id
                String strStationId = getStationId();
                strStationId = Util.replace(strStationId , "NEW", "");


                JSONObject  stationRequestObject = new JSONObject ();

                stationRequestObject.put ( "usrStationId" , strStationId);
                stationRequestObject.put( "stateVer"  , this.mStateVersion);

                // The content version is taken, in order, from the manager's station for the
                // stripped id, then from this station, and otherwise the text null is sent.
                StationDescriptionImpl stationDescriptionImpl = new StationDescriptionImpl(strStationId);
                StationImpl stationObj  = StationManagerImpl.Instance.requestStation( stationDescriptionImpl);
                if (stationObj != null && stationObj.getContentVersion() != null) {
                    stationRequestObject.put( "contentVer" , stationObj.getContentVersion());
                    ALog.i(TAG, "requestPostAudioAction: content Version::" + stationObj.getContentVersion() + " for " + strStationId);
                }
                else if ( this.mContentVersion != null){
                    stationRequestObject.put( "contentVer" , this.mContentVersion);
                    ALog.i(TAG, "requestPostAudioAction::Content Version:::" + this.mContentVersion);
                }
                else {
                    stationRequestObject.put( "contentVer" , "null");
                }



                JSONArray jActionRequests = new JSONArray();

                JSONObject actionRequestObject = new JSONObject ();

                actionRequestObject.put("actionId" , POST_AUDIO);


                // Assigns the local key from the field and advances the field; no waiter is stored
                // for this key here.
                trackingID = String.valueOf (this.trackingID);
                this.trackingID = (this.trackingID + 1);

                // creation time in seconds
                long currentTime  = System.currentTimeMillis() / 1000L ;
                // creationTime and creationTimestamp carry the same second count:
                // 1,700,000,000,999 ms gives 1,700,000,000.
                actionRequestObject.put("trackingId" , trackingID );
                actionRequestObject.put("creationTime", currentTime );

                JSONObject jparameters = new JSONObject ();
                jparameters.put("creationTimestamp", currentTime  );

                // refersToContent must be non-null; a null one throws here and is caught below, so
                // the callback gets the failure error and null is returned.
                if (refersToContent.getSourceStationManagerId() != null) {
                    jparameters.put("sourceSmId", refersToContent.getSourceStationManagerId());
                }

                actionRequestObject.put("parameters",  jparameters);

                jActionRequests.put(actionRequestObject);

                stationRequestObject.put("actionRequests", jActionRequests );

                jStationRequests.put(stationRequestObject);
            }
            catch (Exception e) {
                ALog.w(TAG, "requestMPostAudioAction parameter parselling got some issue for new protocol, station id: " + getStationId(), e);
                if (callback != null) {
                    List localList = new ArrayList();
                    localList.add(new ErrorImpl(-1, "Request for action: POST_AUDIO has FAILED"));
                    callback.onPostMessageActionResponse(this, new ResponseStatusImpl(localList));
                }
                // Returns before posting, so nothing is sent when building the request fails.
                return null;
            }

            ProtocolTransactionManager.getInstance().postNewShout( audio ,  this ,  jStationRequests  , trackingID  , callback);
        } else {
            JSONObject localJSONObject1 = new JSONObject();
            JSONObject localJSONObject2 = new JSONObject();
            try {
                localJSONObject1.put("clientData", localJSONObject2);
                // The old protocol requires a session, a timestamp and a location: a null one
                // throws out of the method, since the handler below catches only JSONException.
                localJSONObject2.put("sessionId",
                        SessionImpl.getInstance().getSessionId());
                JSONObject localJSONObject3 = new JSONObject();
                localJSONObject3.put("dataType", "binary/octet-stream");
                localJSONObject3.put("ext", "3gp");
                localJSONObject3.put("category", "shout/group");

                String localObject1 = null;
                // topic and roomId are copied into the envelope only when the custom properties
                // hold them.
                if (getCustomProperties().containsKey("topic")) {
                    localObject1 = (String) getCustomProperties().get("topic");
                }
                if (localObject1 != null) {
                    localJSONObject3.put("topic", localObject1);
                }
                localObject1 = null;
                if (getCustomProperties().containsKey("roomId")) {
                    localObject1 = (String) getCustomProperties().get("roomId");
                }
                if (localObject1 != null) {
                    localJSONObject3.put("roomId", localObject1);
                }
                // This put replaces the earlier dataType, so the envelope carries audio/3gpp.
                localJSONObject3.put("dataType", "audio/3gpp");
                localJSONObject3.put("title", title);
                // Seconds since the epoch, by integer division of the milliseconds.
                localJSONObject3.put("timestamp", timestamp.getTime() / 1000L);
                localJSONObject2.put("location", location.getJSON());
                localJSONObject3.put("delete", false);
                localJSONObject3.put("areaId", "0");
                JSONObject localJSONObject5 = new JSONObject();
                localJSONObject5.put("lat", location.getLatitude());
                localJSONObject5.put("lon", location.getLongitude());
                localJSONObject5.put("type", 1);
                localJSONObject3.put("georef", localJSONObject5);
                localJSONObject2.put("data", localJSONObject3);
            } catch (JSONException localJSONException) {
                ALog.w(
                        TAG,
                        "requestMPostAudioAction parameter parselling got some issue for old protocol, station id: "
                                + getStationId(), localJSONException);
            }
            // Posts on the calling thread and waits for the response text.
            String postUrl = ProtocolTransactionManager.getInstance().URLtoAhaServer;
            String respString = ProtocolTransactionManager.getInstance().postShoutToUrl(postUrl,
                    audio, localJSONObject1);
            try {
                // The response is checked for status and binaryId objects; a missing one is only
                // logged, and nothing is reported to the callback.
                JSONObject localJSONObject5 = new JSONObject(respString);
                localJSONObject5 = localJSONObject5.optJSONObject("clientDataResponse");
                localJSONObject5.getJSONObject("status");
                localJSONObject5.getJSONObject("binaryId");
            } catch (JSONException localJSONException) {
                ALog.w(TAG,
                        "requestMPostAudioAction parameter response for old protocol, station id: "
                                + getStationId(), localJSONException);

            }

        }

        return null;

    }

    /**
     * Uploads audio tied to a piece of content to the content-audio URL. The envelope matches the
     * old-protocol branch of requestPostAudioAction, and the content and session ids travel in the
     * query string. Nothing is reported to the callback and null is returned.
     */
    public ResponseWaiter requestPostShoutAudioAction(byte[] audio,
                                                      ContentType type, ContentImpl refersToContent,
                                                      String title, Date timestamp,
                                                      PlatformGeoLocation location,
                                                      Station.CallbackPostMessageAction callback) {

        JSONObject localJSONObject1 = new JSONObject();
        JSONObject localJSONObject2 = new JSONObject();
        try {
            localJSONObject1.put("clientData", localJSONObject2);
            localJSONObject2.put("sessionId",
                    SessionImpl.getInstance().getSessionId());
            JSONObject localJSONObject3 = new JSONObject();
            localJSONObject3.put("dataType", "binary/octet-stream");
            localJSONObject3.put("ext", "3gp");
            localJSONObject3.put("category", "shout/group");

            String localObject1 = null;
            if (getCustomProperties().containsKey("topic")) {
                localObject1 = (String) getCustomProperties().get("topic");
            }
            if (localObject1 != null) {
                localJSONObject3.put("topic", localObject1);
            }
            localObject1 = null;
            if (getCustomProperties().containsKey("roomId")) {
                localObject1 = (String) getCustomProperties().get("roomId");
            }
            if (localObject1 != null) {
                localJSONObject3.put("roomId", localObject1);
            }
            localJSONObject3.put("dataType", "audio/3gpp");
            localJSONObject3.put("title", title);
            localJSONObject3.put("timestamp", timestamp.getTime() / 1000L);
            localJSONObject2.put("location", location.getJSON());
            localJSONObject3.put("delete", false);
            localJSONObject3.put("areaId", "0");
            JSONObject localJSONObject5 = new JSONObject();
            localJSONObject5.put("lat", location.getLatitude());
            localJSONObject5.put("lon", location.getLongitude());
            localJSONObject5.put("type", 1);
            localJSONObject3.put("georef", localJSONObject5);
            localJSONObject2.put("data", localJSONObject3);
        } catch (JSONException localJSONException) {
            ALog.w(
                    TAG,
                    "requestMPostAudioAction parameter parselling got some issue for old protocol, station id: "
                            + getStationId(), localJSONException);
        }

        String postUrl = ProtocolTransactionManager.getInstance().URLtoContentAudioServer;

        String contentId = null;
        String sessionId = null;
        try {
            // Both ids are URL-encoded in UTF-8, and the content id gets a fixed prefix: content
            // id a b is encoded as a+b after the prefix. UTF-8 is a charset every Java platform
            // must support, so the catch does not run in practice.
            contentId = "fbShout"
                    + URLEncoder.encode(refersToContent.getContentId(), "UTF-8");
            sessionId = URLEncoder.encode(SessionImpl.getInstance()
                    .getSessionId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If encoding had failed, both values would remain null and the query would carry the text
        // null for each.
        String queryString = "?contentId=" + contentId + "&sessionId="
                + sessionId;

        postUrl = postUrl + queryString;
        String respString = ProtocolTransactionManager.getInstance().postShoutToUrl(postUrl,
                audio, localJSONObject1);
        ALog.d(TAG, "response for postShoutToUrl , respString: " + respString);
        try {
            JSONObject localJSONObject5 = new JSONObject(respString);
            localJSONObject5 = localJSONObject5.optJSONObject("clientDataResponse");
            localJSONObject5.getJSONObject("status");
            localJSONObject5.getJSONObject("binaryId");
        } catch (JSONException localJSONException) {
            ALog.w(TAG,
                    "requestMPostAudioAction parameter response for old protocol, station id: "
                            + getStationId(), localJSONException);

        }

        return null;

    }

    /**
     * Posts a text message. A missing session or an NA definition is refused with an error. The
     * old protocol sends a share request and reports success at once; the new protocol sends the
     * text, timestamp and location either on a thread (SYNC) or through BeaconManager (ASYNC).
     */
    public ResponseWaiter requestPostMessageAction(String message,
                                                   String refString, Date timestamp,
                                                   PlatformGeoLocation location,
                                                   Station.CallbackPostMessageAction callback) {

        ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
        ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.POST_TEXT);


        if (SessionImpl.getInstance() == null) {
            responseObj.hasFinished = true;

            if (callback != null) {
                List localList = new ArrayList();
                String localString = "No Host Session for this station found";
                localList.add(new ErrorImpl(-1, localString));
                ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                callback.onPostMessageActionResponse(this, localResponseStatusImpl);

            }
            return responseObj;
        }
        if (actionDef.getAvailability() == ActionAvailability.NA) {
            responseObj.hasFinished = true;

            if (callback != null) {
                List localList = new ArrayList();
                String localString = "The action 'POST_TEXT' is unavailble for this station";
                localList.add(new ErrorImpl(-1, localString));
                ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                callback.onPostMessageActionResponse(this, localResponseStatusImpl);
            }
        } else {
            JSONObject localJSONObject = null;
            // The callback hears success as soon as the share request returns, and the waiter is
            // returned without being finished.
            if (!usingNewProtocol) {
                ProtocolTransactionManager.getInstance().shareRequest(this, location, null, message);

                ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                if (callback != null) {
                    callback.onPostMessageActionResponse(this, localList);

                }
            } else {

                // if there is sync action, the waiter cann't be seted as
                // complete until the onactionresult is triggered, also the
                // responsestatus will be got from onactionresult now too
                if (actionDef.getAvailability() == ActionAvailability.SYNC) {
                    responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                    String waiterKey = String.valueOf(trackingID);
                    this.trackingID = (1 + this.trackingID);
                    waiters.put(waiterKey, responseObj);
                    try {
                        JSONObject localJSONObject1 = new JSONObject();
                        // Null or empty text is left out rather than sent as an empty value.
                        if ((message != null) && (!"".equals(message))) {
                            localJSONObject1.put("text", message);
                        }

                        if (timestamp != null) {
                            // The timestamp is sent in whole seconds.
                            localJSONObject1.put("creationTimestamp", timestamp
                                    .getTime() / 1000L);
                        }

                        if (location != null) {
                            localJSONObject1.put("lat", location.getLatitude());
                            localJSONObject1.put("lon", location.getLongitude());
                        }

                        localJSONObject = localJSONObject1;

                    } catch (JSONException e) {
                        // If building fails, the parameters stay null and the action is still
                        // sent.
                        ALog.w(
                                TAG,
                                "requestPostMessageAction parameter parselling got some issue for SYNC, station id: "
                                        + getStationId(), e);
                    }


                    OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                            ActionDefinitionType.POST_TEXT, waiterKey, callback, localJSONObject, false);
                    Thread localThread = new Thread(runnable);
                    localThread.start();
                } else {
                    // A NullPointerException anywhere in queuing is caught and ignored, leaving
                    // the waiter stored and unfinished.
                    try {
                        responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                        String waiterKey = String.valueOf(trackingID);
                        this.trackingID = (1 + this.trackingID);
                        waiters.put(waiterKey, responseObj);
                        try {
                            JSONObject localJSONObject1 = new JSONObject();
                            if ((message != null) && (!"".equals(message))) {
                                localJSONObject1.put("text", message);
                            }

                            if (timestamp != null) {
                                localJSONObject1.put("creationTimestamp", timestamp
                                        .getTime() / 1000L);
                            }

                            if (location != null) {
                                localJSONObject1.put("lat", location.getLatitude());
                                localJSONObject1.put("lon", location.getLongitude());
                            }

                            localJSONObject = localJSONObject1;

                        } catch (JSONException e) {
                            ALog.w(
                                    TAG,
                                    "requestPostMessageAction parameter parselling got some issue for ASYNC, station id: "
                                            + getStationId(), e);
                        }

                        BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder ( this, actionDef, localJSONObject, responseObj.startWaitTime , new StationActionsResultListener(StationAction.POST_TEXT, callback, waiterKey) );

                        BeaconManager.getInstance().addAsyncAction(asyncBuilder);
                    } catch ( NullPointerException e){
                        //Do Nothing

                    }
                }
            }
        }
        return responseObj;
    }
    /**
     * Completes an ASYNC action when BeaconManager reports its result: it looks up the waiter by
     * key, casts the stored callback to the interface that matches the action, reports either an
     * empty status or one error with code -1, then finishes and removes the waiter.
     */
    private class StationActionsResultListener
            implements BeaconManager.AsynchronousActionResultListener {
        StationAction action;

        Object callback;

        String trackingId;

        public StationActionsResultListener(StationAction action, Object callback, String trackingId) {
            this.action = action;
            this.callback = callback;
            this.trackingId = trackingId;
            // Building an OPEN listener sets BeaconManager's open flag immediately, before the
            // action is queued.
            if (action == StationAction.OPEN)
                BeaconManager.getInstance().mOpenAsyncActionType = true;
        }

        public void onActionResult(boolean paramBoolean, HashMap postResults) {
            ResponseWaiterImpl localResponseWaiterImpl = (ResponseWaiterImpl) waiters.get(trackingId);
            // A missing waiter means the key was already completed or never stored; no callback
            // runs.
            if (localResponseWaiterImpl == null) {
                ALog.e(TAG, "waiter null...return");
                return;
            }
            // The callback's type must match the action, or the cast throws ClassCastException.
            // PLAY_POSITION has no branch, so for it only the waiter is finished.
            if (callback != null) {
                if (paramBoolean == true) {


                    if (action ==  StationAction.OPEN) {

                        List localList = new ArrayList();
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackStationOpen) callback).onStationOpenResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }
                    else if ( action ==  StationAction.CLOSE) {

                        List localList = new ArrayList();
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackStationClose) callback).onStationCloseResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }
                    else if ( action ==  StationAction.POST_AUDIO) {

                        List localList = new ArrayList();
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }
                    else if ( action ==  StationAction.POST_TEXT) {

                        List localList = new ArrayList();
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }
                    else if ( action ==  StationAction.MORE_DATA) {

                        List localList = new ArrayList();
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackMoreContent) callback).onMoreContentResponse(StationImpl.this, localResponseStatusImpl);
                    }
                } else {
                    if (action ==  StationAction.OPEN) {

                        List localList = new ArrayList();
                        String localString = "ASYNC Action 'Open' Failed";
                        localList.add(new ErrorImpl(-1, localString));
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackStationOpen) callback).onStationOpenResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }else if ( action ==  StationAction.CLOSE) {

                        List localList = new ArrayList();
                        String localString = "ASYNC Action 'Close' Failed";
                        localList.add(new ErrorImpl(-1, localString));
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackStationClose) callback).onStationCloseResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }else if ( action ==  StationAction.POST_AUDIO) {

                        List localList = new ArrayList();
                        String localString = "ASYNC Action 'Post_Audio' Failed";
                        localList.add(new ErrorImpl(-1, localString));
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }else if ( action ==  StationAction.POST_TEXT) {

                        List localList = new ArrayList();
                        String localString = "ASYNC Action 'Post_Text' Failed";
                        localList.add(new ErrorImpl(-1, localString));
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(
                                StationImpl.this, localResponseStatusImpl);
                    }else if ( action ==  StationAction.MORE_DATA) {

                        List localList = new ArrayList();
                        String localString = "Action 'More_Data' Failed";
                        localList.add(new ErrorImpl(-1, localString));
                        ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                        ((Station.CallbackMoreContent) callback).onMoreContentResponse(StationImpl.this, localResponseStatusImpl);
                    }

                }
            }
            // Runs even without a callback, so requests made with a null callback still finish
            // their waiters.
            localResponseWaiterImpl.hasFinished = true;
            waiters.remove(trackingId);
        }
    }

    /**
     * Closes without the one-second delay used when an open is still pending.
     */
    public ResponseWaiter requestStationClose(final Station.CallbackStationClose callback,final String contentId) {
        return this.requestStationClose(callback,contentId, false);
    }

    /**
     * Closes the station. Discovery stations go through the session's StationManager with the
     * given content id; others send the CLOSE definition with playback progress of the player's
     * current content. When paramBoolean is true and the definition is SYNC, the send starts one
     * second later so a pending open can go first.
     */
    public ResponseWaiter requestStationClose(final Station.CallbackStationClose callback, final String contentId, boolean paramBoolean) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            // Without a manager the waiter is returned unfinished and the callback is not called.
            if (stationManager != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);
                StationActionsResultListener stationActionsResultListner = new StationActionsResultListener(
                        StationAction.CLOSE, callback, waiterKey);

                stationManager.sendStationOpenCloseAction(this, contentId,
                        ActionDefinitionType.CLOSE,
                        stationActionsResultListner);
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction");
            }
            ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction returning");
            return responseObj;
        } else {
            // Cleared before anything else, so a SYNC open still in flight will not call its open
            // callback.
            stationRequestedOpen = false;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.CLOSE);

            // A missing session and an NA definition are both reported with the same
            // CLOSE-unavailable error.
            if ((SessionImpl.getInstance() == null)
                    || (actionDef.getAvailability() == ActionAvailability.NA)) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "The action 'CLOSE' is unavailble for this station";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onStationCloseResponse(this, localResponseStatusImpl);
                }
            } else {
                // The session is told the LBS station was left before the close is sent, whatever
                // the close's outcome.
                if (getStationClass() == StationClass.LBS) {
                    if (SessionImpl.getInstance() != null) {
                        SessionImpl.getInstance().exitedLbsStation();
                    }
                }
                try {
                    responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                    String waiterKey = String.valueOf(trackingID);
                    this.trackingID = (1 + this.trackingID);
                    waiters.put(waiterKey, responseObj);
                    JSONObject localJSONObject1 = null;

                    if (SessionImpl.getInstance() != null) {
                        StationPlayer localStationPlayer = SessionImpl.getInstance()
                                .getStationPlayer();
                        ContentImpl localContentImpl = null;
                        if (localStationPlayer != null) {
                            localContentImpl = (ContentImpl) localStationPlayer
                                    .getCurrentContent();
                        }

                        JSONObject localJSONObject2 = localJSONObject1;
                        // Progress is sent only when a player has current content; otherwise the
                        // close carries no parameters.
                        if ((localStationPlayer != null) && (localContentImpl != null)) {
                            try {
                                localJSONObject2 = new JSONObject();
                                localJSONObject2.put("contentId",
                                        localContentImpl.getContentId());
                                // elapsedTime and listenTime both take the player's current time;
                                // elapsedBytes is added only when above -1, which marks an unknown
                                // byte count.
                                localJSONObject2.put("elapsedTime",
                                        ((long) localStationPlayer.getAvailableTime()
                                                .getCurrentTime()));
                                if (localStationPlayer.getAvailableTime().getCurrentBytes() > -1L) {
                                    localJSONObject2
                                            .put("elapsedBytes", localStationPlayer
                                                    .getAvailableTime().getCurrentBytes());
                                }

                                localJSONObject2.put("listenTime",
                                        ((long) localStationPlayer.getAvailableTime()
                                                .getCurrentTime()));

                                localJSONObject2.put("sourceSmId",
                                        localContentImpl.getSourceStationManagerId());
                            } catch (JSONException localJSONException) {
                                ALog.w(
                                        TAG,
                                        "requestStationClosed parameter parselling had an issue, station id: "
                                                + getStationId(), localJSONException);
                                // A failed build drops all parameters, and the close is still
                                // sent.
                                localJSONObject2 = null;
                            }
                        }

                        if (actionDef.getAvailability() == ActionAvailability.SYNC) {

                            OnDemandBeaconRunnable requestStationCloseRunnable = new OnDemandBeaconRunnable(
                                    ActionDefinitionType.CLOSE, waiterKey, callback, localJSONObject2,false);
                            if (paramBoolean) {
                                ALog.i(TAG, "Since Open request is pending, make Close request 1 sec delay");
                                // The Timer waits 1000 ms, then starts the runnable on a new
                                // thread, so the CLOSE request leaves after the delay rather than
                                // at once.
                                final Timer closeTimer = new Timer();
                                closeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Thread.currentThread().setName("SDK_StationClose");
                                        new Thread(requestStationCloseRunnable).start();
                                    }
                                }, 1000);
                            } else {
                                new Thread(requestStationCloseRunnable).start();
                            }
                        } else {
                            BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder(this, actionDef, localJSONObject2 , responseObj.startWaitTime , new StationActionsResultListener(StationAction.CLOSE, callback, waiterKey) );
                            BeaconManager.getInstance().addAsyncAction(asyncBuilder);
                        }

                    }

                } catch (Exception e) {
                    // Any exception is only logged; a waiter stored before the failure stays
                    // registered.
                    ALog.e(TAG, "Exception", e);
                }
            }

            return responseObj;

        }

    }

    /**
     * Opens the station. Discovery stations go through StationManager with the player's current
     * content id, which may be null. Others send the OPEN definition with this station's smId,
     * marking the station as requested open first so a SYNC result reaches the callback.
     */
    public ResponseWaiter requestStationOpen(final Station.CallbackStationOpen callback) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                StationActionsResultListener stationActionsResultListner = new StationActionsResultListener(
                        StationAction.OPEN, callback, waiterKey);

                String contentId = null;
                StationPlayer localObject1 = SessionImpl.getInstance().getStationPlayer();
                ContentImpl localContentImpl = null;
                if (localObject1 != null) {
                    localContentImpl = (ContentImpl) localObject1
                            .getCurrentContent();

                }
                if (localContentImpl != null) {
                    contentId = localContentImpl.getContentId();
                }

                stationManager.sendStationOpenCloseAction(this, contentId,
                        ActionDefinitionType.OPEN,
                        stationActionsResultListner);
                ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction");
            }
            ALog.e(TAG, "Discovery :: after sendStationOpenCloseAction returning");
            return responseObj;
        }
        {
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.OPEN);
            if (actionDef.getAvailability() == ActionAvailability.NA) {
                responseObj.hasFinished = true;

                if (callback != null) {
                    List localList = new ArrayList();
                    String localString = "The action 'OPEN' is unavailble for this station";
                    localList.add(new ErrorImpl(-1, localString));
                    ResponseStatusImpl localResponseStatusImpl = new ResponseStatusImpl(localList);
                    callback.onStationOpenResponse(this, localResponseStatusImpl);
                }
            } else {
                JSONObject localJSONObject = null;

                // LBS stations tell the session about the entry before the open is sent.
                if (getStationClass() == StationClass.LBS)
                    if (SessionImpl.getInstance() != null)
                        SessionImpl.getInstance().enteredLbsStation();
                // Must be set before the runnable starts, because OnDemandBeaconRunnable reads it
                // to decide whether to deliver the open result.
                stationRequestedOpen = true;

                try {
                    JSONObject localJSONObject1 = new JSONObject();
                    localJSONObject1.put("sourceSmId", getStationManagerId());

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException2) {
                    ALog.w(
                            TAG,
                            "requestStationClosed parameter parselling had an issue, station id: "
                                    + getStationId(), localJSONException2);
                }


                responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);
                if (actionDef.getAvailability() == ActionAvailability.SYNC) {
                    OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                            ActionDefinitionType.OPEN, waiterKey, callback,
                            localJSONObject, false);

                    Thread localThread = new Thread(runnable);
                    localThread.start();
                } else {
                    BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder(this, actionDef, localJSONObject , responseObj.startWaitTime , new StationActionsResultListener(StationAction.OPEN, callback, waiterKey) );
                    BeaconManager.getInstance().addAsyncAction(asyncBuilder);

                    // With no content yet, BeaconManager is asked to send a beacon immediately
                    // after the OPEN is queued.
                    if (getContentListCount() == 0) {
                        BeaconManager.getInstance().sendBeaconImmediately(0);
                    }
                }
            }
            return responseObj;
        }

    }

    /**
     * Open without a callback. Returns true only when a SYNC send was started on a thread; an
     * ASYNC queue or an NA definition gives false. It neither sets stationRequestedOpen nor tells
     * the session about LBS entry.
     */
    boolean requestStationOpen() {

        ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
        ActionDefinitionImpl actionDef = (ActionDefinitionImpl) getActionDefinition(StationAction.OPEN);
        if (actionDef.getAvailability() != ActionAvailability.NA) {
            // The waiter is marked finished before it is stored, so anything polling it never
            // waits; the runnable or listener still removes it by key.
            responseObj.hasFinished = true;

            responseObj.startWaitTime = (System.currentTimeMillis() / 1000L);
            String waiterKey = String.valueOf(this.trackingID);
            this.trackingID = (1 + this.trackingID);
            waiters.put(waiterKey, responseObj);
            JSONObject localJSONObject = null;
            try {
                JSONObject localJSONObject1 = new JSONObject();
                localJSONObject1.put("sourceSmId", getStationManagerId());
                localJSONObject = localJSONObject1;
            } catch (JSONException localJSONException) {
                ALog.w(
                        TAG,
                        "requestStationClosed parameter parselling had an issue, station id: "
                                + getStationId(), localJSONException);
            }


            if (actionDef.getAvailability() == ActionAvailability.SYNC) {
                OnDemandBeaconRunnable onDemandBeaconRunnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.OPEN, waiterKey, null, localJSONObject,
                        false);
                Thread localThread = new Thread(onDemandBeaconRunnable);
                localThread.start();
                return true;
            } else {
                BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder(this, actionDef, localJSONObject , responseObj.startWaitTime , new StationActionsResultListener(StationAction.OPEN, null, waiterKey) );
                BeaconManager.getInstance().addAsyncAction(asyncBuilder);
            }
        }
        return false;

    }

    /**
     * Reports a pause with playback progress. Discovery stations use StationManager's synchronous
     * action; on the old protocol the listener hears success at once and nothing is sent; on the
     * new protocol the PAUSE definition is sent from a new thread and the listener gets the
     * result. The caller supplies the waiter, which is stored under a new key.
     */
    public void requestStationPauseTrack_SYNC(ResponseWaiterImpl responseObj,
                                              ContentImpl content, long elapsedTime, long elapsedBytes,
                                              long listenTime, PlayerSyncActionListener listner) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            // Without a manager or content nothing is sent, and the caller's waiter and listener
            // are left untouched.
            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.PAUSE, content,
                        elapsedTime, elapsedBytes, -1, listenTime, false, listner);
                ALog.e(TAG, "Discovery :: after requestStationPauseTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationPauseTrack_SYNC returning");
        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {


                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }


            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);

                try {
                    JSONObject localJSONObject1 = new JSONObject();

                    // content must be non-null here; a null one throws outside the JSONException
                    // handler.
                    localJSONObject1.put("contentId", content.getContentId());
                    localJSONObject1.put("elapsedTime", elapsedTime);

                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }
                    // -1 marks an unknown value: elapsedBytes of -1 is left out, while 0 is sent.
                    if (elapsedBytes > -1L) {
                        localJSONObject1.put("elapsedBytes", elapsedBytes);

                    }
                    if (listenTime > -1L) {
                        localJSONObject1.put("listenTime", listenTime);

                    }

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationPauseTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.PAUSE, waiterKey, listner, localJSONObject,
                        false);
                Thread localThread = new Thread(runnable);
                localThread.start();

            }
        }

    }

    /**
     * Same flow as requestStationPauseTrack_SYNC, sending STOP instead of PAUSE.
     */
    public void requestStationStopTrack_SYNC(ResponseWaiterImpl responseObj,
                                             ContentImpl content, long elapsedTime, long elapsedBytes,
                                             long listenTime, PlayerSyncActionListener listner) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.STOP, content,
                        elapsedTime, elapsedBytes, listenTime, -1, false, listner);
                ALog.e(TAG, "Discovery :: after requestStationStopTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationStopTrack_SYNC returning");
        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {


                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }


            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);

                try {
                    JSONObject localJSONObject1 = new JSONObject();

                    localJSONObject1.put("contentId", content.getContentId());
                    localJSONObject1.put("elapsedTime", elapsedTime);



                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }
                    if (elapsedBytes > -1L) {
                        localJSONObject1.put("elapsedBytes", elapsedBytes);

                    }
                    if (listenTime > -1L) {
                        localJSONObject1.put("listenTime", listenTime);

                    }

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationStopTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.STOP, waiterKey, listner, localJSONObject,
                        false);
                Thread localThread = new Thread(runnable);
                localThread.start();

            }
        }

    }

    /**
     * Reports the end of a track and returns whether it was sent. Discovery stations and a player
     * in discover mode use StationManager and return false; the old protocol returns true without
     * sending; the new protocol sends the FINISH_TRACK definition on the calling thread and
     * returns BeaconManager's result, or false when the station has no such definition. No waiter
     * is kept on the new-protocol path.
     */
    public boolean requestStationFinishedTrack_SYNC(ContentImpl content,
                                                    long elapsedTime, long elapsedBytes,
                                                    long listenTime, PlayerSyncActionListener listner) {

        StationPlayer localStationPlayer = null;
        if (SessionImpl.getInstance() != null) {
            localStationPlayer = SessionImpl.getInstance().getStationPlayer();
        }

        if (isDiscoveryStation() || ((localStationPlayer != null)
                && localStationPlayer
                .isDiscoverModeEnabled())) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(trackingID);
                this.trackingID = trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.FINISH_TRACK,
                        content, elapsedTime, elapsedBytes, listenTime, -1, false,
                        listner);
                ALog.e(TAG, "Discovery :: after requestStationFinishedTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationFinishedTrack_SYNC returning");
            return false;
        } else {
            if (!usingNewProtocol) {
                return true;
            } else {
                int i = 0;
                // A station without action definitions has no FINISH_TRACK definition either.
                for (int size = mActionDefs == null ? 0 : mActionDefs.size(); i < size; i++) {

                    if (((ActionDefinitionImpl) mActionDefs.get(i)).ID
                            .equals(ActionDefinitionType.FINISH_TRACK)) {
                        ActionDefinitionImpl localActionDefinitionImpl = (ActionDefinitionImpl) mActionDefs
                                .get(i);

                        JSONObject localJSONObject = null;

                        try {
                            JSONObject localJSONObject1 = new JSONObject();

                            localJSONObject1.put("contentId", content.getContentId());
                            localJSONObject1.put("elapsedTime", elapsedTime);


                            if (content.getSourceStationManagerId() != null) {
                                localJSONObject1.put("sourceSmId",
                                        content.getSourceStationManagerId());
                            }
                            if (elapsedBytes > -1L) {
                                localJSONObject1.put("elapsedBytes", elapsedBytes);

                            }
                            if (listenTime > -1L) {
                                localJSONObject1.put("listenTime", listenTime);

                            }

                            localJSONObject = localJSONObject1;
                        } catch (JSONException localJSONException) {
                            ALog.w(
                                    TAG,
                                    "requestStationFinishedTrack_SYNC parameter parselling got some issue, station id: "
                                            + getStationId(), localJSONException);
                        }
                        // Blocks the caller until BeaconManager reports whether the beacon went
                        // out.
                        return BeaconManager.getInstance().sendOnDemandBeacon(this, content,
                                localActionDefinitionImpl, localJSONObject, false);

                    }

                }
                return false;
            }
        }

    }

    /**
     * Reports a skip to the next track. Discover mode on the player selects the StationManager
     * route as in requestStationFinishedTrack_SYNC; otherwise the old- and new-protocol handling
     * matches the pause report.
     */
    public void requestStationSkipTrack_SYNC(ResponseWaiterImpl responseObj,
                                             ContentImpl content, long elapsedTime, long elapsedBytes,
                                             long listenTime, PlayerSyncActionListener listner) {

        StationPlayer localStationPlayer = null;
        if (SessionImpl.getInstance() != null) {
            localStationPlayer = SessionImpl.getInstance().getStationPlayer();
        }

        if (isDiscoveryStation() || ((localStationPlayer != null)
                && localStationPlayer
                .isDiscoverModeEnabled())) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.NEXT_TRACK,
                        content, elapsedTime, elapsedBytes, listenTime, -1, false,
                        listner);

                ALog.e(TAG, "Discovery :: after requestStationSkipTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationSkipTrack_SYNC returning");
        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {

                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }

            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);


                try {
                    JSONObject localJSONObject1 = new JSONObject();

                    localJSONObject1.put("contentId", content.getContentId());
                    localJSONObject1.put("elapsedTime", elapsedTime);


                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }
                    if (elapsedBytes > -1L) {
                        localJSONObject1.put("elapsedBytes", elapsedBytes);

                    }
                    if (listenTime > -1L) {
                        localJSONObject1.put("listenTime", listenTime);

                    }

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationSkipTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.NEXT_TRACK, waiterKey, listner, localJSONObject,
                        false);
                Thread localThread = new Thread(runnable);
                // Priority 9 sits above the normal 5 and below the maximum 10; it is only a hint
                // to the thread scheduler.
                localThread.setPriority(9);
                localThread.start();
            }
        }
    }

    /**
     * Same routing and handling as the skip report, sending PREVIOUS_TRACK and without raising the
     * thread priority.
     */
    public void requestStationPrevTrack_SYNC(ResponseWaiterImpl responseObj,
                                             ContentImpl content, long elapsedTime, long elapsedBytes,
                                             long listenTime, PlayerSyncActionListener listner) {

        StationPlayer localStationPlayer = null;
        if (SessionImpl.getInstance() != null) {
            localStationPlayer = SessionImpl.getInstance().getStationPlayer();
        }

        if (isDiscoveryStation() || ((localStationPlayer != null)
                && localStationPlayer
                .isDiscoverModeEnabled())) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.PREVIOUS_TRACK,
                        content, elapsedTime, elapsedBytes, listenTime, -1, false,
                        listner);
                ALog.e(TAG, "Discovery :: after requestStationPrevTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationPrevTrack_SYNC returning");
        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {


                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }

            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);

                try {
                    JSONObject localJSONObject1 = new JSONObject();

                    localJSONObject1.put("contentId", content.getContentId());
                    localJSONObject1.put("elapsedTime", elapsedTime);


                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }
                    if (elapsedBytes > -1L) {
                        localJSONObject1.put("elapsedBytes", elapsedBytes);

                    }
                    if (listenTime > -1L) {
                        localJSONObject1.put("listenTime", listenTime);

                    }

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationPrevTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.PREVIOUS_TRACK, waiterKey, listner,
                        localJSONObject, false);
                Thread localThread = new Thread(runnable);
                localThread.start();

            }
        }

    }

    /**
     * Reports a jump to a new position. Unlike skip and previous, only the station's discovery
     * flag, not the player's discover mode, selects the StationManager route.
     */
    public void requestStationTimeshiftTrack_SYNC(ResponseWaiterImpl responseObj,
                                                  ContentImpl content, long elapsedTime, long elapsedBytes,
                                                  long timeshiftTo, long listenTime,
                                                  PlayerSyncActionListener listner) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.TIME_SHIFT,
                        content, elapsedTime, elapsedBytes, listenTime, timeshiftTo, false,
                        listner);
                ALog.e(TAG, "Discovery :: after requestStationTimeshiftTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationTimeshiftTrack_SYNC returning");

        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {


                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }


            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);

                try {
                    JSONObject localJSONObject1 = new JSONObject();

                    localJSONObject1.put("contentId", content.getContentId());
                    localJSONObject1.put("elapsedTime", elapsedTime);


                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }
                    if (elapsedBytes > -1L) {
                        localJSONObject1.put("elapsedBytes", elapsedBytes);

                    }
                    if (listenTime > -1L) {
                        localJSONObject1.put("listenTime", listenTime);

                    }
                    // newPositionTime is always sent, unlike the optional byte and listen values.
                    localJSONObject1.put("newPositionTime", timeshiftTo);
                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationTimeshiftTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.TIME_SHIFT, waiterKey, listner,
                        localJSONObject, false);
                Thread localThread = new Thread(runnable);
                localThread.start();

            }
        }

    }

    /**
     * Reports a resume. The discovery route passes -1 for every progress value, and the
     * new-protocol request carries only the content id and, when known, its source smId.
     */
    public void requestStationResumeTrack_SYNC(ResponseWaiterImpl responseObj,
                                               ContentImpl content, PlayerSyncActionListener listner) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {

                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationActionSync(this, ActionDefinitionType.RESUME, content,
                        -1, -1, -1, -1, false, listner);
                ALog.e(TAG, "Discovery :: after requestStationResumeTrack_SYNC");
            }
            ALog.e(TAG, "Discovery :: after requestStationResumeTrack_SYNC returning");
        } else {
            JSONObject localJSONObject = null;
            if (!usingNewProtocol) {


                responseObj.hasFinished = true;

                if (listner != null) {
                    ResponseStatusImpl localList = new ResponseStatusImpl(new ArrayList());
                    listner.onActionResult(localList);
                }

            } else {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = (1 + this.trackingID);
                waiters.put(waiterKey, responseObj);

                try {
                    JSONObject localJSONObject1 = new JSONObject();
                    localJSONObject1.put("contentId", content.getContentId());


                    if (content.getSourceStationManagerId() != null) {
                        localJSONObject1.put("sourceSmId", content.getSourceStationManagerId());
                    }

                    localJSONObject = localJSONObject1;
                } catch (JSONException localJSONException) {
                    ALog.w(
                            TAG,
                            "requestStationResumeTrack_SYNC parameter parselling got some issue, station id: "
                                    + getStationId(), localJSONException);
                }

                OnDemandBeaconRunnable runnable = new OnDemandBeaconRunnable(
                        ActionDefinitionType.RESUME, waiterKey, listner, localJSONObject,
                        false);
                Thread localThread = new Thread(runnable);
                localThread.start();

            }
        }

    }

    /**
     * Records the play position of content for bookmarking. Discovery stations send it through
     * StationManager; otherwise only the new protocol sends, and always through BeaconManager's
     * async queue, even when the definition is SYNC. No callback is given, so the listener only
     * finishes the waiter.
     */
    public ResponseWaiter requestPlayerPlayPosition(ContentImpl content, long timeInMillis,
                                                    long elapsedByes) {

        if (isDiscoveryStation()) {
            StationManager stationManager = null;
            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            responseObj.startWaitTime = System.currentTimeMillis() / 1000L;

            if (SessionImpl.getInstance() != null) {
                stationManager = SessionImpl.getInstance().getStationManager();
            }

            if (stationManager != null && content != null) {
                String waiterKey = String.valueOf(this.trackingID);
                this.trackingID = this.trackingID + 1;
                waiters.put(waiterKey, responseObj);

                stationManager.sendStationAction(this, ActionDefinitionType.PLAY_POSITION,
                        content.getContentId(), timeInMillis, elapsedByes, -1, -1, null);
                ALog.e(TAG, "Discovery :: after requestPlayerPlayPosition");
            }
            ALog.e(TAG, "Discovery :: after requestPlayerPlayPosition returning");
            return responseObj;
        } else {

            ResponseWaiterImpl responseObj = new ResponseWaiterImpl();
            JSONObject jaction = null;

            ActionDefinitionImpl actionDef = null;
            if (usingNewProtocol) {
                if (content != null) {
                    // With null content there is no definition, nothing is sent and the waiter
                    // comes back unfinished.
                    actionDef = (ActionDefinitionImpl) content
                            .getActionDefinition(ContentAction.PLAYPOSITION);
                }
                JSONObject jparameters;
                // An action definition without an id gets a default ASYNC play position definition
                if ((actionDef != null) && (actionDef.ID == null)) {
                    jparameters = new JSONObject();
                    try {

                        jparameters.put("actionId", "PLAY_POSITION");
                        jparameters.put("availability", "ASYNC");
                        jparameters.put("title", "PLAY_POSITION");

                        actionDef = ActionDefinitionImpl.fromJSONObject(jparameters);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }


                if ((actionDef != null) && ((actionDef.getAvailability() == ActionAvailability.SYNC)
                        || (actionDef.getAvailability() == ActionAvailability.ASYNC))) {

                    // One seconds value serves as log time, waiter start and queue time. For
                    // 1,700,000,000,456 ms, now is 1,700,000,000 and the log shows
                    // 1,700,000,000,000 ms.
                    long now = (System.currentTimeMillis() / 1000L);

                    // The formatter and calendar feed only the log lines below.
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(1000L * now);

                    ALog.i(TAG, "Bookmarking:: System time now :: millis={ " + now * 1000L + " } and date=" + df.format(cal.getTime()));
                    ALog.i(TAG, "Bookmarking:: TimeZone ::" + cal.getTimeZone());
                    if (content != null) {
                        ALog.i(TAG, "Bookmarking:: content title={ " + content.getTitle() + " } and offset={ " + timeInMillis + " }");
                        if (content.getParentStation() != null &&
                                content.getParentStation().getStationDescription() != null) {
                            ALog.i(TAG, "Bookmarking:: current station={ " + content.getParentStation().getStationDescription().getName() + " }");
                        }
                    }

                    responseObj.startWaitTime = now;
                    String waiterKey = String.valueOf(this.trackingID);
                    this.trackingID = (1 + this.trackingID);
                    waiters.put(waiterKey, responseObj);


                    try {
                        jparameters = new JSONObject();

                        // content is non-null here, because a definition was found on it.
                        jparameters.put("contentId", content.getContentId());
                        jparameters.put("elapsedTime", timeInMillis);


                        if (content.getSourceStationManagerId() != null) {
                            jparameters.put("sourceSmId", content.getSourceStationManagerId());
                        }
                        if (elapsedByes > -1L) {
                            jparameters.put("elapsedBytes", elapsedByes);

                        }

                        jaction = jparameters;
                    } catch (JSONException localJSONException) {
                        ALog.w(
                                TAG,
                                "requestPlayerPlayPosition parameter parselling got some issue for new protocol, station id: "
                                        + getStationId(), localJSONException);
                    }

                    BeaconManager.AsyncActionsBuilder asyncBuilder = new BeaconManager.AsyncActionsBuilder(this, actionDef, jaction , now , new StationActionsResultListener(StationAction.PLAY_POSITION, null, waiterKey) );
                    BeaconManager.getInstance().addAsyncAction(asyncBuilder);
                }
            }

            return responseObj;
        }
    }

    /**
     * Turns the player's discover mode on or off through StationManager, whether or not this is a
     * discovery station. Without a manager or content nothing is sent and the caller's waiter is
     * untouched.
     */
    public void requestUpdateDiscoverModeAction(ResponseWaiterImpl responseObj,
                                                ContentImpl content, long elapsedTime, long elapsedBytes,
                                                long listenTime, boolean isDiscoverModeEnable,
                                                PlayerSyncActionListener listener) {

        StationManager stationManager = null;
        if (SessionImpl.getInstance() != null) {
            stationManager = SessionImpl.getInstance().getStationManager();
        }

        if (stationManager != null && content != null) {

            String waiterKey = String.valueOf(this.trackingID);
            this.trackingID = this.trackingID + 1;
            waiters.put(waiterKey, responseObj);

            stationManager.sendStationActionSync(this, ActionDefinitionType.SET_DISCOVER_MODE,
                    content, elapsedTime, elapsedBytes, listenTime, -1,
                    isDiscoverModeEnable, listener);
            ALog.e(TAG, "Discovery :: after requestUpdateDiscoverModeAction");
        }
    }

    /**
     * Moves an injected item into the visible list at index. List rules apply: an index beyond the
     * list size throws before the item leaves the injected pool. Listeners are then told the list
     * changed.
     */
    public void requestInjectContent(ContentImpl content, int index) {
        contentList.add(index, content);
        injectedContent.remove(content);
        notifyContentListChange(ErrorImpl.NO_ERROR);
    }

    /**
     * Notifies only when the item was actually in the list.
     */
    public void requestRemoveInjectContent(ContentImpl content) {
        if (contentList.remove(content)) {
            notifyContentListChange(ErrorImpl.NO_ERROR);
        }
    }

    /**
     * Returns the first definition whose ID string equals the name, or null when there are no
     * definitions. Where definitions are appended, an older entry wins over a later one with the
     * same ID.
     */
    public ActionDefinitionImpl getActionDefinitionForString(String definitionString) {
        if (mActionDefs == null) {
            return null;
        }
        int i = 0;
        // Each definition's ID must be non-null, since its string form is compared.
        for (int size = mActionDefs.size(); i < size; i++) {
            if (((ActionDefinitionImpl) mActionDefs.get(i)).ID.getActionDefinitionString()
                    .equals(definitionString)) {
                return (ActionDefinitionImpl) mActionDefs.get(i);
            }
        }
        return null;
    }

    /**
     * Keyed by this station's own smId even when refsTo is set, whereas the other notify methods
     * pass the station itself.
     */
    public void notifyContentDetailsChangedListeners(ContentImpl paramContentImpl) {
        StationNotificationManager.Instance.notifyContentDetailsChangedListeners(
                getStationDescription().getSmId(), paramContentImpl);
    }

    public void notifyContentDeletedListeners(ContentImpl paramContentImpl) {
        StationNotificationManager.Instance.notifyContentDeletedListeners(this, paramContentImpl);
    }

    public void notifyContentListChange(ErrorImpl paramErrorImpl) {
        StationNotificationManager.Instance.notifyContentListChange(this, paramErrorImpl);
    }

    public void notifyOnStationChanged(ErrorImpl paramErrorImpl) {
        StationNotificationManager.Instance.notifyOnStationChanged(this, paramErrorImpl);
    }

    /**
     * Removes the first list item whose content id equals the given content's, announcing the
     * deletion with the given object rather than the stored one. The list-change notification goes
     * out even when no item matched.
     */
    public void removeGhostContent(ContentImpl content) {
        int i = 0;
        while (i < contentList.size()) {
            // Each stored item needs a non-null content id for this comparison.
            if (((ContentImpl) contentList.get(i)).getContentId().equals(content.getContentId())) {
                notifyContentDeletedListeners(content);
                contentList.remove(i);
                break;

            }
            i++;
        }
        notifyContentListChange(ErrorImpl.NO_ERROR);
    }

    public void requestServiceChange(final CallbackServiceChange callback, HashMap params) {
        ProtocolTransactionManager.getInstance().serviceChangeRequest ( this, callback , params);
    }

    public boolean isMorePreviousContentAvailable() {
        return morePreviousContentAvailable;
    }

    public boolean isMoreNextContentAvailable() {
        return moreNextContentAvailable;
    }

    public void setMorePreviousContentAvailable(
            boolean morePreviousContentAvaliable) {
        morePreviousContentAvailable = morePreviousContentAvaliable;
    }

    public void setMoreNextContentAvailable(boolean moreNextContentAvaliable) {
        moreNextContentAvailable = moreNextContentAvaliable;
    }

    void setDiscoveryModeStatus(boolean paramBoolean) {
        mDiscoveryModeStatus = paramBoolean;
    }

    public boolean getDiscoveryModeStatus() {
        return mDiscoveryModeStatus;
    }

    void setUpdateNewStationStatus(boolean paramBoolean) {
        mUpdateNewStation = paramBoolean;
    }

    public boolean getUpdateNewStationStatus() {
        return mUpdateNewStation;
    }

    /**
     * True only when audiopause is present and equals true ignoring case; TRUE counts, yes does
     * not.
     */
    public boolean getAudiopause() {
        if ( getCustomProperties().containsKey("audiopause") ) {
            if ( "true".equalsIgnoreCase((String) getCustomProperties().get("audiopause")) ){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same test as getAudiopause, for the resume property.
     */
    public boolean getResume() {
        if ( getCustomProperties().containsKey("resume") ) {
            if ( "true".equalsIgnoreCase((String) getCustomProperties().get("resume")) ){
                return true;
            }
            return false;
        }
        return false;
    }

    public void setIsFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setStationManagerId(String stationManagerId) {
        this.stationManagerId = stationManagerId;
    }

    public String getStationManagerId() {
        return stationManagerId;
    }

    public void setPresetIndex(int paramInt) {
        mPresetIndex = paramInt;
    }

    public int getPresetIndex() {
        return mPresetIndex;
    }

    /**
     * Refreshes the station from a server station object. description and its actionDefs array are
     * required and throw when missing, while most other fields fall back to defaults. Group links
     * are reset and action definitions replaced. A failure part-way leaves the fields already
     * processed updated.
     */
    public void update(JSONObject paramJSONObject , String stationId) throws org.json.JSONException {
        JSONObject localJSONObject = paramJSONObject.getJSONObject("description");
        String phoneticNames = StringUtility.createCopy(localJSONObject.optString("phoneticNames"));
        // Comma-separated names become list entries: alpha,beta gives alpha and beta.
        String[] arrayOfPhoneticNames = Util.split(phoneticNames, ",");
        mPhoneticNames = new ArrayList();
        if (arrayOfPhoneticNames != null) {
            for (int j = 0; j < arrayOfPhoneticNames.length; ++j) {
                mPhoneticNames.add(arrayOfPhoneticNames[j]);
            }
        }

        // The last played content is stored under the stationId argument, and its date under that
        // content id.
        if (paramJSONObject.has("lastPlayedContent")) {
            String lastPlayedContentId = paramJSONObject.optString("lastPlayedContent");
            BookmarkingManager.Instance.setLastPlayedContentId(stationId, lastPlayedContentId);
            if (paramJSONObject.has("lastPlayedContentDate")) {
                long timeStamp = paramJSONObject.optLong("lastPlayedContentDate");
                BookmarkingManager.Instance.setLastPlayedContentDate(lastPlayedContentId, timeStamp);
            }
        }

        JSONObject localJSONObject2 = paramJSONObject.optJSONObject("stationState");
        if (localJSONObject2 != null) {
            // stateVer is required inside stationState and throws when absent.
            setStateVersion(mStateVersion = localJSONObject2.getLong("stateVer"));
            String status = StringUtility.createCopy(localJSONObject2.optString("status"));
            setStatus(status);
            String extAppStatus = StringUtility.createCopy(localJSONObject2.optString("extAppStatus"));
            setExtAppStatus(extAppStatus);
            setExtAppUrl(StringUtility.createCopy(localJSONObject2.optString("extAppUrl")));

            // Active in any letter case makes the station ACTIVE; authState is updated only then,
            // so an inactive update keeps the previous auth state.
            if (status.equalsIgnoreCase("active")) {
                state = StationState.ACTIVE;
                if (extAppStatus != null && extAppStatus.equals("REQUIRED"))
                    authState = StationAuthState.REQUIRED;
                else
                    authState = StationAuthState.OK;
            } else {
                state = StationState.INACTIVE;
            }
        }
        // A missing index becomes Integer.MAX_VALUE rather than 0.
        setPresetIndex(paramJSONObject.has("presetIndex") ? paramJSONObject.getInt("presetIndex") : Integer.MAX_VALUE);
        setChannelId(localJSONObject.optString("stationId"));
        String contentProviderLogoUrl = localJSONObject.optString("contentProviderLogoURL");
        // Empty logo or config values leave the previous ones in place.
        if((contentProviderLogoUrl!=null) && (contentProviderLogoUrl.length() > 0))
            setContentProviderLogoUrlText(contentProviderLogoUrl);
        String configAppUrlText = StringUtility.createCopy(localJSONObject.optString("configAppURL"));
        if((configAppUrlText!=null) && (configAppUrlText.length() > 0))
            setConfigAppUrlText(configAppUrlText);

        String str = StringUtility.createCopy(localJSONObject.optString("stationClass"));
        usingNewProtocol = true;
        // Only the exact lower-case lbs maps to LBS.
        setStationClass(str.equals("lbs") ? StationClass.LBS : StationClass.REGULAR);
        setIsFeatured(localJSONObject.optBoolean("featured"));
        setStationManagerId(StringUtility.createCopy(localJSONObject.optString("smId")));

        int i;
        // Without viewModes a null list is handed to the description.
        JSONArray viewModeArray = localJSONObject.optJSONArray("viewModes");
        List list2 = null;
        if (viewModeArray != null) {
            list2 = new ArrayList();
            for (i = 0; i < viewModeArray.length(); i++) {
                Object viewMode = viewModeArray.get(i);
                list2.add(viewMode);
            }
        }
        else {
            ALog.d(TAG, "Server sent view mode is NULL hence initialising it to default modes");
        }

        //Set the view mode on the station description object.
        ((StationDescriptionImpl)getStationDescription()).setViewModeList(list2);

        this.isGroup = false;
        this.childStations = null;
        this.parentStation = null;
        this.refsTo = null;
        this.contentListType = ContentListType.EXPANDABLE;


        JSONArray localJSONArray = localJSONObject.getJSONArray("actionDefs");
        i = localJSONArray.length();
        // Definitions replace the existing list, so lookups see this update's availabilities.
        // With an empty array and no earlier list, mActionDefs stays null.
        if ((i > 0) || (mActionDefs != null)) {
            mActionDefs = new ArrayList();
        }

        // Definitions are added in array order; an element that is not an object throws and leaves
        // mActionDefs holding only those parsed before it.
        for (int j = 0; j < i; ++j) {
            ActionDefinitionImpl localActionDefinitionImpl = ActionDefinitionImpl.fromJSONObject(localJSONArray.getJSONObject(j));
            mActionDefs.add(localActionDefinitionImpl);
        }



    }

    /**
     * Refreshes the station from a parsed model instead of JSON; paramString1 is the station id
     * used for bookmark storage. Unlike the JSON update, action definitions are appended to the
     * existing list, which must already exist, and logo and config values are always overwritten,
     * even with null.
     */
    public void update(StationModelImpl paramStationModelImpl, String paramString1, String paramString2) {

        mPhoneticNames = TextUtil.asList(paramStationModelImpl.getStationDescription().getPhoneticNames());
        if (!TextUtil.isEmpty(paramStationModelImpl.getLastPlayedContent())) {
            BookmarkingManager.Instance.setLastPlayedContentId(paramString1, paramStationModelImpl.getLastPlayedContent());

            if ((paramStationModelImpl.getLastPlayedContent() != null) && (paramStationModelImpl.getLastPlayedContentDate() != null))
                BookmarkingManager.Instance.setLastPlayedContentDate(paramStationModelImpl.getLastPlayedContent(), paramStationModelImpl.getLastPlayedContentDate());
        }

        // A missing state version becomes 0 and a missing preset index Integer.MAX_VALUE; the
        // status must be non-null for the active test below.
        mStateVersion = paramStationModelImpl.getStationStateVer() != null ? paramStationModelImpl.getStationStateVer().longValue() : 0;
        mStatus = paramStationModelImpl.getStationStateStatus();
        mExtAppStatus = paramStationModelImpl.getStationStateExtAppStatus();
        mExtAppUrl = paramStationModelImpl.getStationStateExtAppUrl();
        boolean bool = mStatus.equalsIgnoreCase("active");
        if (bool) {
            state = StationState.ACTIVE;
            if (mExtAppStatus != null && mExtAppStatus.equals("REQUIRED"))
                authState = StationAuthState.REQUIRED;
            else {
                authState = StationAuthState.OK;
            }
        } else {
            state = StationState.INACTIVE;
        }

        mPresetIndex = paramStationModelImpl.getPresetIndex() != null ? paramStationModelImpl.getPresetIndex().intValue() : Integer.MAX_VALUE;
        this.channelId = paramStationModelImpl.getStationDescriptionImpl().getStationId();
        setContentProviderLogoUrlText(paramStationModelImpl.getStationDescription().getContentProviderLogoURL());
        setConfigAppUrlText(paramStationModelImpl.getStationDescription().getConfigAppUrl());
        usingNewProtocol = true;
        stationClass = ( "lbs".equals( paramStationModelImpl.getStationDescription().getStationClass()) ? StationClass.LBS : StationClass.REGULAR);
        featured = paramStationModelImpl.getStationDescription().isFeatured();
        this.stationManagerId = paramStationModelImpl.getStationDescription().getSmId();
        isGroup = false;
        childStations = null;
        parentStation = null;
        refsTo = null;
        contentListType = ContentListType.EXPANDABLE;

        mActionDefs.addAll(paramStationModelImpl.getStationDescriptionImpl().getActionDefs());

    }

    /**
     * Requires a StationDescriptionImpl because of the cast. It does not clear the cached
     * mStationId or the properties cache.
     */
    public void setStationDescription(StationDescription paramStationDescription) {
        stationDescription = ((StationDescriptionImpl) paramStationDescription);
    }

    public long getServiceType() {
        return mServiceType;
    }

    public void setServiceType(long paramLong) {
        mServiceType = paramLong;
    }

    public long getServiceSubType() {
        return mServiceSubType;
    }

    public void setServiceSubType(long paramLong) {
        mServiceSubType = paramLong;
    }

    /**
     * Bookmarks are read under getStationId, while update stores them under the id its caller
     * passes, so the two must agree for this lookup to find them.
     */
    public String getLastPlayedContentId() {
        return BookmarkingManager.Instance.getLastPlayedContentId(getStationId());
    }

    /**
     * Two lookups: the last played content id for the station, then that content's timestamp under
     * the station.
     */
    public long getlastPlayedContentTimestamp() {
        String contentId = BookmarkingManager.Instance.getLastPlayedContentId(getStationId());
        return BookmarkingManager.Instance.getTimestamp(getStationId(), contentId);
    }

    /**
     * Derived from the description's id prefix NEW, independently of usingNewProtocol, which the
     * update methods set unconditionally.
     */
    public boolean usesNewProtocol() {
        return stationDescription.getStationId().startsWith("NEW");
    }

    /**
     * Equal when both are the same list, including both null, or when they have the same length
     * and each pair at the same index passes ContentImpl.isEqualTo. Order counts: a, b against b,
     * a is unequal.
     */
    private boolean isEqualContent(List paramList1, List paramList2) {
        if (paramList1 == paramList2) {
            return true;
        }
        if (paramList1 == null) {
            log("isEqualTo isEqualContent list1 is null");
            return false;
        }
        if (paramList2 == null) {
            log("isEqualTo isEqualContent list2 is null");
            return false;
        }
        int i = paramList1.size();
        int j = paramList2.size();
        if (i != j) {
            log("isEqualTo isEqualContent sizes don't match " + i + ", " + j);
            return false;
        }
        for (int k = 0; k < i; k++) {
            if (!((ContentImpl) paramList1.get(k)).isEqualTo((ContentImpl) paramList2.get(k))) {
                log("isEqualTo isEqualContent index = " + k);
                return false;
            }
        }
        return true;
    }

    /**
     * Compares station id, then available actions, then a chain of further fields. Channel id,
     * action definitions, station class and protocol are not part of the comparison. The log
     * helper has an empty body, so the messages are discarded.
     */
    public boolean isEqualTo(StationImpl paramStation) {
        boolean bool = true;

        if (!TextUtil.areEqual(mStationId, paramStation.mStationId)) {
            log("isEqualTo mStationId " + mStationId + ", " + paramStation.mStationId);
            return false;
        }
        // Arrays match by reference, or by equal length followed by a slot-by-slot check.
        if ((stationActions != paramStation.stationActions)
                && ((stationActions == null) || (stationActions.length != paramStation.stationActions.length))) {
            log("isEqualTo stationActions");
            return false;
        }
        for (int i = 0; i < stationActions.length; i++) {
            if (stationActions[i] != paramStation.stationActions[i]) {
                log("isEqualTo stationActions");
                return false;
            }
        }
        // Only the first differing field in this chain is logged. Ext app statuses count as equal
        // when TextUtil.isEmpty holds for both, so an unset and an empty status can match.
        if (stationRequestedOpen != paramStation.stationRequestedOpen) {
            bool = false;

            log("isEqualTo stationRequestedOpen " + stationRequestedOpen + ", " + paramStation.stationRequestedOpen);
        }else if (mStateVersion != paramStation.mStateVersion) {
            bool = false;
            log("isEqualTo mStateVersion " + mStateVersion + ", " + paramStation.mStateVersion);
        }
        else if (!TextUtil.areEqual(mStatus, paramStation.mStatus)) {
            bool = false;
            log("isEqualTo mStatus");
        }else if (!TextUtil.areEqual(mExtAppStatus, paramStation.mExtAppStatus)
                && (!TextUtil.isEmpty(mExtAppStatus) || !TextUtil.isEmpty(paramStation.mExtAppStatus))) {
            bool = false;
            log("isEqualTo mExtAppStatus");
        }else if (!TextUtil.areEqual(mExtAppUrl, paramStation.mExtAppUrl)) {
            bool = false;
            log("isEqualTo mExtAppUrl [" + mExtAppUrl + "], [" + paramStation.mExtAppUrl + "]");
        }else if (mPresetIndex != paramStation.mPresetIndex) {
            bool = false;
            log("isEqualTo mPresetIndex");
        }else if ((mContentProviderLogoUrlText != paramStation.mContentProviderLogoUrlText)
                && ((mContentProviderLogoUrlText == null) || (!mContentProviderLogoUrlText.equals(paramStation.mContentProviderLogoUrlText)))) {
            bool = false;

            log("isEqualTo contentProviderLogoUrlText " + mContentProviderLogoUrlText + ", " + paramStation.mContentProviderLogoUrlText);
        }else if (!stationDescription.isEqualTo(paramStation.stationDescription)) {
            bool = false;

            log("isEqualTo stationDescription");
        }else if (!isEqualContent(contentList, paramStation.contentList)) {
            bool = false;
            log("isEqualTo contentList");
        }else if (!TestUtil.isListsEqual(injectedContent, paramStation.injectedContent)) {
            bool = false;
            log("isEqualTo injectedContent");
        }

        return bool;
    }

    public String getContentVersion() {
        return mContentVersion ;
    }

    /**
     * Logs only non-null versions; a null still clears the stored one.
     */
    public void setContentVersion( String contentVersion ) {
        if ( contentVersion != null ) {
            ALog.i(TAG, "Setting the Content Version ::" + contentVersion);
        }
        this.mContentVersion = contentVersion ;
    }

    /**
     * Builds a discovery station from JSON through the protected constructor.
     */
    public static StationImpl fromJsonFoDiscovery(JSONObject json){
        StationImpl localStationImpl = new StationImpl();
        localStationImpl.initializeFromJSONObjectForDiscovery(json);
        return localStationImpl;
    }

    /**
     * Fills a discovery station. It reads userStationId, spelled differently from the usrStationId
     * used by initializeFromJSONObject, lets a top-level smId override the description's, and
     * hands the contentUpdate object to JSONTranslateReader. The status must be exactly ACTIVE in
     * upper case. A JSONException is printed and the partly filled station returned.
     */
    public StationImpl initializeFromJSONObjectForDiscovery(JSONObject localJSONObject) {
        if (localJSONObject == null) {
            return this;
        }
        try {
            if (localJSONObject.has("userStationId")) {
                setStationId(localJSONObject.optString("userStationId"));
            }


            JSONObject localJSONObject2 = localJSONObject.optJSONObject("description");


            if (localJSONObject2 != null) {

                StationDescriptionImpl localStationDescriptionImpl = StationDescriptionImpl.fromJSONObject(localJSONObject2);
                if (localJSONObject.has("smId")) {

                    String smId = localJSONObject.optString("smId");
                    localStationDescriptionImpl.setSmId(smId);
                    setStationManagerId(smId);
                } else {
                    setStationManagerId(localStationDescriptionImpl.getSmId());
                }

                setStationDescription(localStationDescriptionImpl);
            }

            if (stationDescription != null) {
                // Shares the description's list, so later additions through addActionDef also
                // appear on the description.
                setActionDefs(stationDescription.getActionDefs());
            }

            JSONObject localJSONObject3 = localJSONObject.optJSONObject("contentUpdate");
            // The content update runs before the discovery flag is set, so anything it calls back
            // into sees isDiscoveryStation as false.
            JSONTranslateReader.receivedContentUpdate(localJSONObject3, this);


            setIsDiscoveryStation( true );

            JSONObject localJSONObject4 = localJSONObject.optJSONObject("stationState");
            if (localJSONObject4 != null) {

                setStateVersion(localJSONObject4.getLong("stateVer"));
                String status = localJSONObject4.getString("status");
                // extAppStatus only feeds authState here; mExtAppStatus itself is not stored.
                String extAppStatus = localJSONObject4.optString("extAppStatus");
                setExtAppUrl(localJSONObject4.optString("extAppUrl"));
                boolean bool = status.equals("ACTIVE");
                if (bool) {
                    state = StationState.ACTIVE;
                    if (extAppStatus != null && extAppStatus.equals("REQUIRED"))
                        authState = StationAuthState.REQUIRED;
                    else {
                        authState = StationAuthState.OK;
                    }

                }
                else {
                    state = StationState.INACTIVE;
                }

            }

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return this;
    }

    /**
     * Builds a downloads station from JSON through the protected constructor.
     */
    public static StationImpl fromJsonFoDownloads(JSONObject json){
        StationImpl localStationImpl = new StationImpl();
        localStationImpl.initializeFromJSONObjectForDownloads(json);
        return localStationImpl;
    }

    /**
     * Same steps as the discovery initializer, plus the stationGroup tag stored on both
     * description and station, and marking the station as a downloads station instead of a
     * discovery one.
     */
    public StationImpl initializeFromJSONObjectForDownloads(JSONObject localJSONObject) {
        if (localJSONObject == null) {
            return this;
        }
        try {
            if (localJSONObject.has("userStationId")) {
                setStationId(localJSONObject.optString("userStationId"));
            }


            JSONObject localJSONObject2 = localJSONObject.optJSONObject("description");


            if (localJSONObject2 != null) {

                StationDescriptionImpl localStationDescriptionImpl = StationDescriptionImpl.fromJSONObject(localJSONObject2);
                if (localJSONObject.has("smId")) {

                    String smId = localJSONObject.optString("smId");
                    localStationDescriptionImpl.setSmId(smId);
                    setStationManagerId(smId);
                } else {
                    setStationManagerId(localStationDescriptionImpl.getSmId());
                }

                if ( localJSONObject.has("stationGroup")){
                    String stationGroup = localJSONObject.optString("stationGroup");
                    localStationDescriptionImpl.setmDownloadedTag(stationGroup);
                    setmDownloadedTag(stationGroup);
                }

                setStationDescription(localStationDescriptionImpl);
            }

            if (stationDescription != null) {
                setActionDefs(stationDescription.getActionDefs());
            }

            JSONObject localJSONObject3 = localJSONObject.optJSONObject("contentUpdate");
            JSONTranslateReader.receivedContentUpdate(localJSONObject3, this);


            setIsDownloadsStation( true );

            JSONObject localJSONObject4 = localJSONObject.optJSONObject("stationState");
            if (localJSONObject4 != null) {

                setStateVersion(localJSONObject4.getLong("stateVer"));
                String status = localJSONObject4.getString("status");
                String extAppStatus = localJSONObject4.optString("extAppStatus");
                setExtAppUrl(localJSONObject4.optString("extAppUrl"));
                boolean bool = status.equals("ACTIVE");
                if (bool) {
                    state = StationState.ACTIVE;
                    if (extAppStatus != null && extAppStatus.equals("REQUIRED"))
                        authState = StationAuthState.REQUIRED;
                    else {
                        authState = StationAuthState.OK;
                    }

                }
                else {
                    state = StationState.INACTIVE;
                }

            }

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return this;
    }

    /**
     * Passed through requestServiceChange to ProtocolTransactionManager.
     */
    public static interface CallbackServiceChange {
        public abstract void onServiceChangeCompleted(boolean paramBoolean);
    }

    /**
     * Result channel for track reports: an empty error list means success, a single error with
     * code -1 means failure.
     */
    public static interface PlayerSyncActionListener {
        public abstract void onActionResult(
                ResponseStatusImpl paramResponseStatusImpl);
    }

    /**
     * Sends a SYNC action on a worker thread. It finds the first definition whose ID matches type,
     * sends it through BeaconManager and waits, reports to the callback by casting it to the
     * interface for that type, then finishes the waiter and removes its key.
     */
    private class OnDemandBeaconRunnable implements Runnable {
        public Object callback;
        public JSONObject extraParameters;
        /**
         * Every construction in this class passes false, so a missing waiter always ends the run
         * early.
         */
        public boolean isRenewing;
        public ActionDefinitionType type;
        public String trackingID;

        public OnDemandBeaconRunnable(ActionDefinitionType type, String trackingID, Object callback, JSONObject extraParameters, boolean isRenewing) {
            this.type = type;
            this.trackingID = trackingID;
            this.callback = callback;
            this.extraParameters = extraParameters;
            this.isRenewing = isRenewing;
        }

        public void run() {
            Thread.currentThread().setName("SDK_OnDemandBeacon");
            ResponseWaiterImpl localResponseWaiterImpl = (ResponseWaiterImpl) waiters.get(trackingID);
            // A missing waiter means the request was already completed; MORE_DATA runs still clear
            // both fetch flags so later fetches are not blocked.
            if ((localResponseWaiterImpl == null) && (!isRenewing)) {
                if (type.equals(ActionDefinitionType.MORE_DATA)) {
                    moreNextFlagSyncInProgress = false;
                    morePreviousFlagSyncInProgress = false;
                }
                return;
            }
            try {
                int size = mActionDefs.size();
                for (int i = 0; i < size; ++i) {
                    // If no definition matches, the loop ends without a callback, and the waiter
                    // stays registered and unfinished.
                    if (((ActionDefinitionImpl) mActionDefs.get(i)).ID.equals(type)) {
                        ResponseStatusImpl localResponseStatusImpl;
                        boolean sent = BeaconManager.getInstance().sendOnDemandBeacon(StationImpl.this,
                                null,
                                (ActionDefinitionImpl) mActionDefs.get(i),
                                extraParameters, isRenewing);
                        if (sent) {
                            List localList = new ArrayList();
                            localResponseStatusImpl = new ResponseStatusImpl(localList);

                        } else {
                            List localList = new ArrayList();
                            String localString = "Request for action: " + type.getActionDefinitionString()
                                    + " has FAILED";
                            localList.add(new ErrorImpl(-1, localString));
                            localResponseStatusImpl = new ResponseStatusImpl(localList);
                        }
                        if (callback != null) {
                            if (type.equals(ActionDefinitionType.OPEN)) {
                                // An open result is delivered only while stationRequestedOpen is
                                // still true.
                                if (stationRequestedOpen)
                                    ((Station.CallbackStationOpen) callback).onStationOpenResponse(StationImpl.this, localResponseStatusImpl);
                            } else if (type.equals(ActionDefinitionType.CLOSE))
                                ((Station.CallbackStationClose) callback).onStationCloseResponse(StationImpl.this, localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.POST_TEXT))
                                ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(StationImpl.this, localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.POST_AUDIO))
                                ((Station.CallbackPostMessageAction) callback).onPostMessageActionResponse(StationImpl.this, localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.PAUSE))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.NEXT_TRACK))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.PREVIOUS_TRACK))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.TIME_SHIFT))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.RESUME))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.STOP))
                                ((PlayerSyncActionListener) callback).onActionResult(localResponseStatusImpl);
                            else if (type.equals(ActionDefinitionType.MORE_DATA))
                                ((Station.CallbackMoreContent) callback).onMoreContentResponse(StationImpl.this, localResponseStatusImpl);
                        }
                        // Both direction flags are cleared, whichever direction this fetch served.
                        if (type.equals(ActionDefinitionType.MORE_DATA)) {
                            moreNextFlagSyncInProgress = false;
                            morePreviousFlagSyncInProgress = false;
                        }
                        if (localResponseWaiterImpl != null) {
                            localResponseWaiterImpl.hasFinished = true;
                        }
                        waiters.remove(trackingID);
                        return;
                    }
                }
            } catch (Exception localException1) {
                // Exceptions, including a null mActionDefs, are logged and end the run without a
                // callback.
                ALog.e(TAG, "Unhandled exception", localException1);
            }

        }
    }

    /**
     * Empty body, so isEqualTo's diagnostic messages are discarded.
     */
    private static void log(String paramString)
    {
    }
}
