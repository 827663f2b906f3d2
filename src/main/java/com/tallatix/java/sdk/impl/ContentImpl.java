/*
 * Represents one content item of a station and handles the user actions on it. The JSON
 * constructor copies the server fields into this object. Where a field is missing it takes the
 * parent station's provider name, logo, explicit flag and station manager id. It also builds the
 * ContentAction array from the station's action definitions and keeps content-level action
 * definitions in overriddenActions, which getActionDefinition checks first. The rendered text
 * lines are built on first use and cached until setDescription1 clears them. The like, unlike,
 * dislike, call, navigate and share requests go one of three ways: through the station manager for
 * discovery stations, through a beacon for the new protocol (a thread for SYNC, a queue for
 * ASYNC), or through ProtocolTransactionManager for the old protocol. Each request parks a
 * ResponseWaiterImpl in the shared waiters map, and whichever path completes marks it finished and
 * removes it.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.IEventSeverity;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two instances are equal when their contentId strings match. isEqualTo is the stricter comparison
 * over the text fields.
 */
public class ContentImpl implements Content, IJsonFieldNameConstants {
	
	private static final String TAG = "ContentImpl";
	private static final boolean DEBUG = false;
	
	/**
	 * Maps a tracking key to its pending ResponseWaiterImpl. The key is a trackingID string, or
	 * the content id on the old-protocol rating path. Listeners and background threads read and
	 * remove entries, which is why the map is wrapped as synchronized. When an entry is already
	 * gone, the matching listener or runnable returns without calling back.
	 */
	private Map waiters = Collections.synchronizedMap(new HashMap());
	private String contentId;
	private long mUniqueThirdPartyId;
	/**
	 * Per-instance counter for tracking keys. Each request takes the current value as its key and
	 * then increments it, so keys run "0", "1", "2" and so on, and are unique only within this
	 * content.
	 */
	protected long trackingID = 0;
	/**
	 * Old-protocol layer maps. toJSONObject(false) writes them out, and getCustomProperties merges
	 * them into properties when the new protocol is off. The JSON constructor does not fill them.
	 */
	protected HashMap layer0; // geoLocation, contentType
	protected HashMap layer1; // thumbnail, title, cacheable, locDesc, title2
	protected HashMap layer2;
	/**
	 * Typed view of customParams from CustomParams.fromJSONObject. properties holds the same data
	 * as a plain map built by parseCustomParameters.
	 */
	private CustomParams mContentCustomParams;
	
	/**
	 * Public. Each of these is set only when its key is present in the JSON, so it stays null
	 * otherwise.
	 */
	public String myAhaCategoryId;
	public String myAhaCategory;
	
	/**
	 * Backing map for getCustomProperties. The constructor fills it from customParams, and
	 * getCustomProperties creates it on first use if it is still null.
	 */
	protected HashMap properties; // for adding properties

	/**
	 * True only when the JSON carries isLastContent with the value true.
	 */
	private boolean isLastWeatherContent;
	
	private boolean isCachedContent;

	/**
	 * Expiration in seconds, because getExpirationTime multiplies it by 1000 to build a Date. A
	 * missing expiration leaves 0 after the JSON constructor.
	 */
	protected long expiresTime;
	private String contentType;
	/**
	 * Raw URL string. getContentURL parses it, and getContentTextMessage derives a .txt address
	 * from it.
	 */
	public String contentURL;
	private String contentImageURL;
	private String description1;
	private String description2;
	private String title;
	/**
	 * Filled from the JSON title, exactly like title. getRenderedContentInfoLine1 prefers it over
	 * title when it is non-empty.
	 */
	private String source;
	private String providerImage;
	protected long publishedTime;

	private long elapsedTime; // Stored in seconds
	private long elapsedBytes; // Stored in bytes
	/**
	 * Set by setContentDate or from elapsedTimestamp in the JSON, and written back under that same
	 * key.
	 */
	private long elapsedTimestamp;

	protected int contentReviewCount;
	/**
	 * Stays at -1 when the JSON has no numeric contentRating. toJSONObject writes the -1 back
	 * unchanged.
	 */
	protected double rating = 0;
	protected String contentProviderName;
	protected CacheHint contentCachePolicy;
	protected String contentProviderLogo;
	private String mobileURL;
	private URL moreDetailsUrl;
	private String streetAddress;
	private String city;
	private String state;
	private String zip;
	private String phone;
	protected LatLongLocationImpl location;
	/**
	 * contentColor is always derived from the color string by setColor, so change the two only
	 * through that method.
	 */
	protected ContentColor contentColor;
	private String color;
	/**
	 * Actions derived from the parent station's action definitions at construction. It is never
	 * null after the JSON constructor; an empty array means none.
	 */
	protected ContentAction[] contentActions;
	/**
	 * -1 from the JSON constructor until setRelevanceWeight is called. toJSONObject(false) writes
	 * it into layer0.
	 */
	private long relevance;
	private String relevanceInfo;
	private boolean isExplicit;
	private String formattedAddress;
	private long injectionPlayTime;
	/**
	 * Holds the stationGroup value from the JSON.
	 */
	private String mDownloadedTag;
	private boolean isInjectedContent;
	/**
	 * Resolved station manager id: the JSON sourceSmId when present, otherwise the parent
	 * station's id. Preset checks use it, and action payloads send it as sourceSmId.
	 */
	private String sourceStationManagerId;
	
	/**
	 * Raw sourceSmId as read from the JSON. The constructor stores the text "empty" here when the
	 * field is absent.
	 */
	private String sourceSMId; // Station manager ID sent from server
	private String status;
	private String cityName;
	private String mDay;
	private String mDate;
	/**
	 * String form of the cache policy. toJSONObject and isEqualTo use it, separately from the
	 * CacheHint in contentCachePolicy.
	 */
	private String mContentCachePolicy;
	
	/**
	 * mParentStation drives action lookups and requests. mContentParentStation starts as the same
	 * station and serves as the fallback when mParentStation becomes null.
	 */
	private StationImpl mParentStation;
	private StationImpl mContentParentStation;
	
	/**
	 * Selects between new-protocol behaviour (action definitions and beacons) and old-protocol
	 * behaviour (layer maps, custom-property flags, rating requests). It starts true.
	 */
	private boolean mIsUsingNewProtocol = true;
	/**
	 * Content-level ActionDefinitionImpl entries. It stays null until the first one is parsed or
	 * setOverriddenAction supplies a list.
	 */
	private List overriddenActions;

	/**
	 * When true, new-protocol action requests return a finished waiter without sending anything or
	 * calling back.
	 */
	protected boolean isGhostContent = false;
	private boolean isDownloadContentDeleted = false;
	private boolean mErrorContent;
	private String countryCode;
	
	// Keys and values used for the like status
	public static final String CAN_REPEAT = "canRepeat";
	/**
	 * LIKESTATUS is both the JSON key the constructor reads and the payload key sent with like,
	 * unlike and dislike requests. The three STATUS values are the strings that are sent.
	 * CAN_REPEAT is read from the LIKE action's parameters.
	 */
	public static final String LIKESTATUS = "likeStatus";
	public static final String STATUS_LIKE = "LIKE";
	public static final String STATUS_DISLIKE = "DISLIKE";
	public static final String STATUS_NEUTRAL = "NEUTRAL";
	
	// The like status of the content
	private LikeStatus likeStatus = LikeStatus.NONE;
	private int downloadContentStatus;
	private String downloadStationName;
	private boolean isUserInitiatedStopDownload = false;
	private boolean isUserPausedDownload = false;
	private boolean isWifiPreferenceChanged = false; 
	/**
	 * Cached outputs of the three rendered-line getters; null means the line has not been built
	 * yet. setDescription1 resets all of them.
	 */
	private String renderedInfoLine1;
	private String renderedInfoLine3;
	private String renderedInfoLine2;
    
    public boolean getIsLastWeatherContent(){
    	return this.isLastWeatherContent;
    }
    
    public void setLastWeatherContent(boolean _isLastWeatherContent){
    	this.isLastWeatherContent = _isLastWeatherContent;
    }

	public String getDownloadStationName() {
		return downloadStationName;
	}

	public void setDownloadStationName(String downloadStationName) {
		this.downloadStationName = downloadStationName;
	}

	public boolean isWifiPreferenceChanged() {
		return isWifiPreferenceChanged;
	}

	public void setWifiPreferenceChanged(boolean isWifiPreferenceChanged) {
		this.isWifiPreferenceChanged = isWifiPreferenceChanged;
	}

	public boolean isUsingNewProtocol() {
		return mIsUsingNewProtocol;
	}
	
	/**
	 * Null only for instances made with the no-argument constructor, or after
	 * setParentStation(null).
	 */
	public StationImpl getParentStation() {
		return this.mParentStation;
	}
	
	public void setParentStation(StationImpl station) {
		this.mParentStation = station;
	}
	
	/**
	 * getActionDefinition falls back to this station when mParentStation is null.
	 * getHideProgressBar and getContentImageURL read it directly.
	 */
	public void setContentParentStation(StationImpl station) {
		this.mContentParentStation = station;
	}
	
	/**
	 * Returns the country code where content ocurred
	 * @return the country code where content ocurred
	 */
	public String getCountryCode() {
		return this.countryCode;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Returns the formatted address
	 * @return the formatted address
	 */
	public String getFormattedAddress() {
		return this.formattedAddress;
	}
	
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}
	
	public void setInjectionPlayTime(long injectionPlayTime) {
	    this.injectionPlayTime = injectionPlayTime;
	    
	}
	
	public long getInjectionPlayTime() {
	    return injectionPlayTime;
	}
	
	public void setInjectedContent(boolean value) {
		isInjectedContent = value;
	}
	
	public boolean getInjectedContent() {
		return isInjectedContent;
	}
	
	/**
	 * Playback offset into the item in seconds. toJSONObject writes it as elapsedTime, and the
	 * byte offset below as elapsedBytes.
	 */
	public void setContentOffsetSeconds (long value) {
		elapsedTime = value;
	}
	
	public void setContentOffsetBytes (long value) {
		elapsedBytes = value;
	}
	
	public long getContentOffsetSeconds () {
		return elapsedTime;
	}
	
	public long getContentOffsetBytes () {
		return elapsedBytes;
	}

	/**
	 * Stored in elapsedTimestamp and written back under that key.
	 */
	public void setContentDate (long value) {
		elapsedTimestamp = value;
	}
	
	public long getContentDate () {
		return elapsedTimestamp;
	}
	
	/**
	 * Returns a new copy of the raw likeStatus string, not the LikeStatus enum. Only the
	 * constructor and setStatus change it, so the like requests, which update only the enum, leave
	 * this string as it was read from the JSON.
	 */
	public String getStatus() {
		return this.status != null ? new String(status) : null;
	}

	public long getPublishedTime() {
		return publishedTime;
	}

	public void setPublishedTime(long publishedTime) {
		this.publishedTime = publishedTime;
	}
	
	public LatLongLocationImpl getLocation() {
		return location;
	}
	
	public void setLocation(LatLongLocationImpl value) {
		location = value;
	}
	
	public int getDownloadContentStatus() {
		return downloadContentStatus;
	}

	public void setDownloadContentStatus(int downloadContentStatus) {
		this.downloadContentStatus = downloadContentStatus;
	}
	
	public boolean isUserInitiatedStopDownload() {
		return isUserInitiatedStopDownload;
	}

	public void setUserInitiatedStopDownload(boolean isUserInitiatedDownload) {
		this.isUserInitiatedStopDownload = isUserInitiatedDownload;
	}
	
	public boolean isUserPausedDownload() {
		return isUserPausedDownload;
	}

	public void setUserPausedDownload(boolean isUserPausedDownload) {
		this.isUserPausedDownload = isUserPausedDownload;
	}
	
	public boolean getErrorContent () {

		return mErrorContent;
	}

	public void setErrorContent (boolean value)  {
		mErrorContent = value;
	}
	
	
	/**
	 * Turns a customParams object into a plain map, one entry per key. A null object gives an
	 * empty map.
	 */
	private HashMap parseCustomParameters(JSONObject obj) throws JSONException {
		HashMap toReturn = new HashMap();
        if(obj != null) {
	        JSONArray names = obj.names();
			// names() returns null for an empty object, and the loop condition covers that case.
			for (int i = 0; names != null && i < names.length(); i++) {
				String name = names.getString(i);
				// travelTime is stored as an Integer and averageSpeed as a Double. Example:
				// travelTime 12 becomes Integer 12. A non-numeric value makes getInt or getDouble
				// throw JSONException, which aborts the whole parse; the constructor's catch then
				// installs an empty map.
				if (name.equals("travelTime")) {
					int travelTime = obj.getInt("travelTime"); 
					toReturn.put(name, new Integer(travelTime));
				} else if (name.equals("averageSpeed")) {
					double averageSpeed = obj.getDouble("averageSpeed");
					toReturn.put(name, new Double(averageSpeed));
				} else {
					String value = obj.getString(name);
					toReturn.put(name, value);
				}
			}
        }
		return toReturn;				
	}

    public String getMyAhaCategoryId() {
    	return this.myAhaCategoryId;
    }
    
    public void setMyAhaCategoryId(String myAhaCategoryId) {
    	this.myAhaCategoryId = myAhaCategoryId;
    }
    
    public String getCityName() {
    	return this.cityName;
    }
    
    public void setCityName(String cityName) {
    	this.cityName = cityName;
    }
    
    public void setCity(String city) {
    	this.city = city;
    }
    
    public String getDay () {
    	return mDay;
    }
    
    public void setDay(String day){
    	mDay = day;
    }
    
    public String getDate () {
    	return mDate;
    }
    
    public void setDate(String date){
        mDate = date;
    }
    
    /**
     * Leaves every field at its default. There is no parent station, contentActions stays null so
     * getAvailableActions returns an empty array, and contentId is null until setContentId is
     * called.
     */
    public ContentImpl() {}
    
    /**
     * Builds a content from its JSON description.
     * 
     * @param jo The origin JSON object
     * @param station The station this content belongs to
     */
	protected ContentImpl(JSONObject jo, StationImpl station) {
		// These defaults are replaced by the reads below. optLong gives 0 and optString gives the
		// empty string for a missing key, so expiresTime ends at 0 rather than -1 when expiration
		// is absent. relevance keeps its -1.
		relevance = -1;
		expiresTime = -1;
		relevanceInfo = "";
		
		mParentStation = station;
		mContentParentStation = station;
		// optString turns a missing contentId into the empty string, so equals can compare ids.
		setContentId(jo.optString("contentId"));

		// First dereference of the station; a null station throws NullPointerException here.
		mUniqueThirdPartyId = mParentStation.getUniqueThirdPartyContentId();

		expiresTime = jo.optLong("expiration");
		setContentType(jo.optString("contentType"));
		contentURL = StringUtility.createCopy(jo.optString("contentURL"));
		contentImageURL = StringUtility.createCopy(jo.optString("imageURL"));
		description1 = StringUtility.createCopy(jo.optString("description1"));
		description2 = StringUtility.createCopy(jo.optString("description2"));
		relevanceInfo = StringUtility.createCopy(jo.optString("relevanceInfo"));
		title = StringUtility.createCopy(jo.optString("title"));
		// city is stored in cityName, not in the city field that getCity returns.
		if (jo.has("myAhaCategory")) {
			this.myAhaCategory = StringUtility.createCopy(jo.optString("myAhaCategory"));
		}
		if(jo.has("city")) {
			this.cityName = StringUtility.createCopy(jo.optString("city"));
		}
		if (jo.has("myAhaCategoryId")) {
			this.myAhaCategoryId = StringUtility.createCopy(jo.optString("myAhaCategoryId"));
		}
		// source is copied from title as well, so both start with the same text.
		source = StringUtility.createCopy(jo.optString("title"));
		providerImage = StringUtility.createCopy(jo.optString("contentProviderImageURL"));
		mobileURL = StringUtility.createCopy(jo.optString("contentProviderURL"));
		// time wins over published, and published over 0. Example: {"time":5,"published":100}
		// gives 5, {"published":100} gives 100, and neither key gives 0.
		publishedTime = jo.optLong("time", jo.optLong("published"));
		
		// Each of these offsets is set only when its key is present, so absent ones stay 0.
		if (jo.has("elapsedTime"))
			setContentOffsetSeconds(jo.optLong("elapsedTime"));
		
		if(jo.has("elapsedBytes"))
			setContentOffsetBytes(jo.optLong("elapsedBytes"));
		
		if(jo.has("elapsedTimestamp"))
			elapsedTimestamp = jo.optLong("elapsedTimestamp");
		
		// Stores stationGroup through setmDownloadedTag when the key is present.
		if (jo.has("stationGroup"))
			setmDownloadedTag(jo.optString("stationGroup"));
		
		// -1 marks an item with no contentRating, or with one that is not a number.
		rating = jo.optDouble("contentRating", -1);
		
		// contentReviewCount stays 0 unless the JSON holds a non-zero count.
		if (jo.has("contentReviewCount"))
			if (jo.optInt("contentReviewCount") != 0) {
				contentReviewCount = jo.optInt("contentReviewCount");
			}
		
		contentProviderName = StringUtility.createCopy(jo.optString("contentProviderName"));
		// An empty provider name falls back to the station description's content provider name.
		if("".equals(contentProviderName)) {
			contentProviderName = mParentStation.getStationDescription().getStationContentProviderName();
		}
		// Maps the cachePolicy string to a CacheHint. The next line dereferences the result, so a
		// null return would throw here.
		contentCachePolicy =  Util.getCacheHintNew(StringUtility.createCopy(jo.optString("cachePolicy")));
		ALog.i(TAG,"Returned from Utils cache policy::::" + contentCachePolicy.getHintString());
		contentProviderLogo = StringUtility.createCopy(jo.optString("contentProviderLogoURL"));
		
		// An empty or null logo falls back to the external form of the station's provider image
		// URL, and is null when the station has none.
		if("".equals(contentProviderLogo) || contentProviderLogo == null) {
			if (mParentStation.getStationProviderImageUrl() != null){
				contentProviderLogo = mParentStation.getStationProviderImageUrl().toExternalForm();
			} else {
			 
				contentProviderLogo = null;
			       }
			}
		
				
		// isLastWeatherContent becomes true only when the key is present and its value is true.
		// Otherwise it stays or becomes false.
		if (jo.has("isLastContent")) {
			ALog.i(TAG,"Content has lastWeatherContent");
			if(jo.optBoolean("isLastContent")) {
				try {
					ALog.i(TAG,"Content set as LastWeatherContent");
					isLastWeatherContent = jo.getBoolean("isLastContent");
				} catch (JSONException e) {
					isLastWeatherContent = false;
				}
			} else
				isLastWeatherContent = false;
		}
		
		// When explicit is missing, the station description's explicit flag is used instead.
		if (jo.has("explicit")) {
			isExplicit = jo.optBoolean("explicit");
		} else {
			isExplicit = mParentStation.getStationDescription().getExplicit();
		}
		
		// A missing moreDetailsURL gives the empty string, and new URL rejects that with
		// MalformedURLException, so the field ends up null.
		try {
			moreDetailsUrl = new URL(StringUtility.createCopy(jo.optString("moreDetailsURL")));
		} catch (MalformedURLException e) {
			moreDetailsUrl = null;
		}
		
		streetAddress = StringUtility.createCopy(jo.optString("streetAddress"));
		setPhone(StringUtility.createCopy(jo.optString("phone")));
		// Store content station manager ID, passed in separate field "sourceSmId".
		sourceSMId = StringUtility.createCopy(jo.optString("sourceSmId", "empty"));
		// The "empty" sentinel marks a missing field, and the station's manager id is used
		// instead. Any value that is present, including an empty string, is kept as it is.
		if ("empty".equals(sourceSMId)) {
			sourceStationManagerId = mParentStation.getStationManagerId();
		} else {
			sourceStationManagerId = sourceSMId;
		}
		
		// Removes the keys read so far from the caller's JSONObject, so the caller's object
		// changes. source was read from title before title is removed here.
		jo.remove("contentId");
		jo.remove("expiration");
		jo.remove("contentType");
		jo.remove("contentURL");
		jo.remove("imageURL");
		jo.remove("description1");
		jo.remove("description2");
		jo.remove("title");
		
		// A geoLocation without a numeric lat and lon leaves the item with no location.
		JSONObject real = jo.optJSONObject("geoLocation");
		// optDouble yields NaN for a missing or non-numeric lat or lon, and these checks reject
		// that. A value of 0.0 is accepted.
		if (real != null && !Double.isNaN(real.optDouble("lat")) && !Double.isNaN(real.optDouble("lon"))) {
			location = new LatLongLocationImpl(real.optDouble("lat"),real.optDouble("lon"));
		}

		// Maps the color text to contentColor, then removes color from the caller's object.
		setColor(StringUtility.createCopy(jo.optString("color")));
		jo.remove("color");
		
		// If either parse throws JSONException, properties falls back to an empty map.
		// mContentCustomParams is then left unchanged.
		JSONObject jcustoms = jo.optJSONObject("customParams");
		try {
			mContentCustomParams = CustomParams.fromJSONObject(jcustoms);
			properties = parseCustomParameters(jcustoms);
		} catch (JSONException e) {
			properties = new HashMap();
		}
		
		// Translates each station action type into a ContentAction, keeping the station's order.
		// RESUME maps to PLAY, NEXT_TRACK to FORWARD, PREVIOUS_TRACK to REVERSE, TIME_SHIFT to
		// TIMESHIFT and PLAY_POSITION to PLAYPOSITION. Types without a branch, such as CALL, are
		// dropped. Example: station defs [RESUME, CALL, LIKE] give [PLAY, LIKE].
		int num = 0;
		ArrayList toAdd = new ArrayList();
		if (mParentStation.getActionDefs() != null) {
			num = mParentStation.getActionDefs().size();
			for (int i = 0; i < num; i++) {
				// Every element of the station's list must be an ActionDefinitionImpl, or this
				// cast throws.
				ActionDefinitionType actionType = ((ActionDefinitionImpl)mParentStation.getActionDefs().get(i)).ID;
				if (actionType.equals(ActionDefinitionType.RESUME)) {
						toAdd.add(ContentAction.PLAY);
				} else if (actionType.equals(ActionDefinitionType.PAUSE)) {
						toAdd.add(ContentAction.PAUSE);
				} else if (actionType.equals(ActionDefinitionType.STOP)) {
						toAdd.add(ContentAction.STOP);
				} else if (actionType.equals(ActionDefinitionType.NEXT_TRACK)) {
						toAdd.add(ContentAction.FORWARD);
				} else if (actionType.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
						toAdd.add(ContentAction.REVERSE);
				} else if (actionType.equals(ActionDefinitionType.TIME_SHIFT)) {
						toAdd.add(ContentAction.TIMESHIFT);
				} else if (actionType.equals(ActionDefinitionType.LIKE)) {
						toAdd.add(ContentAction.LIKE);
				} else if (actionType.equals(ActionDefinitionType.DISLIKE)) {
						toAdd.add(ContentAction.DISLIKE);
				} else if (actionType.equals(ActionDefinitionType.SHARE)) {
						toAdd.add(ContentAction.SHARE);
				} else if (actionType.equals(ActionDefinitionType.BOOKMARK)) {
						toAdd.add(ContentAction.BOOKMARK);
				} else if (actionType.equals(ActionDefinitionType.FOLLOW)) {
						toAdd.add(ContentAction.FOLLOW);
				} else if (actionType.equals(ActionDefinitionType.PLAY_POSITION)) {
						toAdd.add(ContentAction.PLAYPOSITION);
                } else if (actionType.equals(ActionDefinitionType.SET_DISCOVER_MODE)) {
						toAdd.add(ContentAction.SET_DISCOVER_MODE);
				}
			}
		}

		// Leaves an empty array instead of null when no station action matched.
		if (toAdd.size() == 0) {
			contentActions = new ContentAction[0];
		} else {
			
			contentActions = new ContentAction[toAdd.size()];
			num = toAdd.size();
			for (int i = 0; i < num; i ++) {
				contentActions[i] = (ContentAction)toAdd.get(i);
			}
		}
        
        // parse the content level actionDefs and add them to the overridden list
        if(jo.optJSONArray("actionDefs") != null){
        	// Content-level definitions become ActionDefinitionImpl entries in overriddenActions.
        	// getActionDefinition checks them before the station's definitions.
        	JSONArray tempArray = jo.optJSONArray("actionDefs");
        	int arraySize = tempArray.length();
        	
        	for(int i = 0; i < arraySize; i++ ){
        		try {
        			JSONObject tempActionDefs = tempArray.getJSONObject(i);
        			// getString throws JSONException when actionId or availability is missing, and
        			// the catch below skips only that entry. title is optional and defaults to the
        			// empty string.
        			String actionDefId = tempActionDefs.getString("actionId");
        			String actionAvailability = tempActionDefs.getString("availability");
        			String title = tempActionDefs.optString("title");
        			ActionDefinitionImpl def = new ActionDefinitionImpl();
        			// Overrides are later matched by comparing getActionDefinitionString values,
        			// not by object identity.
        			def.ID = new ActionDefinitionType(actionDefId);
        			    
        			// Populate parameter map.
        			JSONObject paramsJSON = tempActionDefs.optJSONObject("params");
        			if (paramsJSON != null) {
        				def.mParams = new HashMap();
        				JSONArray paramNames = paramsJSON.names();
        				for (int j = 0; paramNames != null && j < paramNames.length(); j++) {
        					// Keys and string values are copied. Numbers, booleans and nested
        					// objects go in unchanged, so a check against the text "true" needs a
        					// String value.
        					String key = StringUtility.createCopy(paramNames.get(j).toString());
        					Object value = paramsJSON.opt(key);
        					if (value instanceof String) {
        						value = StringUtility.createCopy((String)value);
        					}
       						def.mParams.put(key, value);
        				}
        			}
        			
        			// Exact, case-sensitive match: "sync" or any other text becomes NA.
        			if (actionAvailability.equals("SYNC")){
        				def.mAvailability = ActionAvailability.SYNC;  			
        				
        			}else if(actionAvailability.equals("ASYNC")){ 
        				def.mAvailability = ActionAvailability.ASYNC;
        			
        			}else{
        				def.mAvailability = ActionAvailability.NA;
        			} 
        			
        			def.mTitle = title; 
        			
        			if(overriddenActions == null){
        				overriddenActions = new ArrayList();
        			}
        			overriddenActions.add(def);
        			
        		} catch (JSONException e) {
        			// skip bad action definitions
        			ALog.e(TAG, e);
        		}
        	}
        			
        }
		// The raw text is kept through setStatus and also mapped to the enum. LIKE and DISLIKE map
		// directly; NEUTRAL, a missing key or any other text leaves NONE.
		String likeStatus = StringUtility.createCopy(jo.optString(LIKESTATUS));
		setStatus(likeStatus);
		 
		// first make the likeStatus NONE
		this.likeStatus = LikeStatus.NONE;
		
		// now if it is non null check if it is LIKE or DISLIKE
		if (likeStatus != null) {
			if (likeStatus.equals(STATUS_LIKE)) {
				this.likeStatus = LikeStatus.LIKE;
			} else if (likeStatus.equals(STATUS_DISLIKE)) { 
				this.likeStatus = LikeStatus.DISLIKE;
			}
		}
	}
    
    /**
     * Returns -1 unless setRelevanceWeight has been called since construction.
     */
    protected long getRelevanceWeight() {
    	return relevance;
    }
    
    public void setRelevanceWeight(long relevance) {
    	this.relevance = relevance;
    }

	/**
	 * The content's own filestream value wins over the station's; the match ignores case. Example:
	 * content "TRUE" with station "false" gives true. Without a key at either level, or without a
	 * parent station, the answer is false.
	 */
	public boolean isAFilestream() {
		if (this.getCustomProperties().containsKey("filestream")) {
			return "true".equalsIgnoreCase((String)this.getCustomProperties().get("filestream"));
		} else {
			if (mParentStation == null) {
				return false;
			}
			if (mParentStation.getCustomProperties().containsKey("filestream")) {
				return "true".equalsIgnoreCase((String)mParentStation.getCustomProperties().get("filestream"));
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Same lookup order for stream: content first, then parent station, and false when neither has
	 * the key.
	 */
	public boolean isContentAStream() {
		if (this.getCustomProperties().containsKey("stream")) {
			return "true".equalsIgnoreCase((String)this.getCustomProperties().get("stream"));
		} else {
			if (mParentStation != null) {
				if (mParentStation.getCustomProperties().containsKey("stream")) {
					return "true".equalsIgnoreCase((String)mParentStation.getCustomProperties().get("stream"));
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	
	
	/**
	 * Same lookup order for audiopause, ignoring case in the value.
	 */
	public boolean getAudiopause() {
		if (this.getCustomProperties().containsKey("audiopause")) {
			return "true".equalsIgnoreCase((String)this.getCustomProperties().get("audiopause"));
		} else {
			if (mParentStation == null) {
				return false;
			}
			if (mParentStation.getCustomProperties().containsKey("audiopause")) {
				return "true".equalsIgnoreCase((String)mParentStation.getCustomProperties().get("audiopause"));
			} else {
				return false;
			}
		}

	}
	/**
	 * The content's mediaType wins, then the parent station's. Otherwise, including when there is
	 * no parent station, it returns the empty string rather than null.
	 */
	public String getMediaType() {

		if (this.getCustomProperties().containsKey("mediaType")) {
			return (String)this.getCustomProperties().get("mediaType");
			} else {
			if (mParentStation == null) {
				return "";
			}
			if (mParentStation.getCustomProperties().containsKey("mediaType")) {
				return (String)mParentStation.getCustomProperties().get("mediaType");
			} else {
				return "";
			}
		}

	}
	
	/**
	 * With the new protocol, the content's hideProgressBar is checked first, then the content
	 * parent station's, then whether that station is LBS. Both values must be exactly "true",
	 * matching case. With the old protocol, the bar is hidden for ICY media or when either of the
	 * station's two sharing keys is "true". Every other case gives false.
	 */
	public boolean getHideProgressBar() {

		if (mIsUsingNewProtocol) {
			if (getCustomProperties().containsKey("hideProgressBar")) {
				return "true".equals((String)this.getCustomProperties().get("hideProgressBar"));
			} else {
				// Reads mContentParentStation, not mParentStation, so setContentParentStation
				// alone controls this check.
				if (mContentParentStation != null && mContentParentStation.getCustomProperties().containsKey("hideProgressBar")) {
					return "true".equals((String)this.mContentParentStation.getCustomProperties().get("hideProgressBar"));
				} else if (mContentParentStation != null && mContentParentStation.getStationClass() == StationClass.LBS) {
					return true;
				}
			}
		} else {
			// The key must exist on the content itself, but getMediaType then reads the same
			// content value.
			if (this.getCustomProperties().containsKey("mediaType") && "ICY".equals(getMediaType())) {
				return true;
			}
			
			if (mContentParentStation != null) {
				String twitterContent = (String)mContentParentStation.getCustomProperties().get("twitter");
				String facebookContent = (String)mContentParentStation.getCustomProperties().get("facebook");
				if ((null != twitterContent && twitterContent.equals("true"))|| (null != facebookContent && facebookContent.equals("true"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getSourceStationManagerId() {
		return sourceStationManagerId;
	}

    public void setSourceStationManagerId(String sourceStationManagerId) {
        this.sourceStationManagerId = sourceStationManagerId;
    }

    /**
     * Same as the JSON constructor, including the removal of consumed keys from jo.
     */
    public static ContentImpl fromJSONObject(JSONObject jo, StationImpl station) throws JSONException {
		return new ContentImpl(jo, station);
	}
	
	/**
	 * With full set to true, writes this item under the keys the constructor reads, so the result
	 * can be fed back to fromJSONObject. With full set to false, writes only the old-protocol
	 * layer maps.
	 */
	public JSONObject toJSONObject(boolean full) throws JSONException {
		JSONObject jo = new JSONObject();
		
		if (full == true) {
			if (contentId != null)
				jo.put("contentId", getContentId());
			// Primitive fields are always written, so a round trip turns a missing expiration into
			// 0.
			jo.put("expiration", this.expiresTime);
			if (contentType != null)
				jo.put("contentType", getContentType());
			if (this.contentURL != null)
				jo.put("contentURL", this.contentURL);
			if (this.contentImageURL != null)
				jo.put("imageURL", this.contentImageURL);
			if (description1 != null)
				jo.put("description1", getDescription1());
			if (description2 != null)
				jo.put("description2", getDescription2());
			// Writes the computed getRelevanceInfo text, not the raw field. Reading that JSON back
			// stores the formatted text as the new raw value.
			if (relevanceInfo != null)
				jo.put("relevanceInfo", getRelevanceInfo());
			if (title != null)
				jo.put("title", getTitle());
			if (providerImage != null)
				jo.put("contentProviderImageURL", this.providerImage);
			if (mobileURL != null)
				jo.put("contentProviderURL", this.mobileURL);
			// Written as published. The constructor tries time first and then published, so this
			// value comes back on reading.
			jo.put("published", publishedTime);
			jo.put("elapsedTime", getContentOffsetSeconds());
			jo.put("elapsedBytes", getContentOffsetBytes());
			jo.put("elapsedTimestamp", getContentDate());
			jo.put("contentRating", this.getContentRating());
			jo.put("contentProviderName", this.getContentProviderName());
			// Comes from the string form in mContentCachePolicy, not from the CacheHint in
			// contentCachePolicy.
			if (mContentCachePolicy != null)
				jo.put("cachePolicy", this.getContentCachePolicyInStringFormat());
			if (this.contentProviderLogo != null )
				jo.put("contentProviderLogoURL", this.contentProviderLogo);
			jo.put("explicit", this.isExplicit);

			if (this.moreDetailsUrl != null)
				jo.put("moreDetailsURL", this.getMoreDetailsURL().toString());
			if (streetAddress != null)
				jo.put("streetAddress", this.getStreetAddress());
			// The "empty" sentinel is written too. Reading it back finds "empty" again and falls
			// back to the station manager id, so the resolved id survives the round trip.
			if (sourceSMId != null) 
				jo.put("sourceSmId", sourceSMId);
			
			if (location != null) {
				JSONObject jlocation = new JSONObject();
				jlocation.put("lat", this.location.getLatitude());
				jlocation.put("lon", this.location.getLongitude());
				jo.put("geoLocation", jlocation);
			}
			
			if (this.color != null)
				jo.put("color", this.color);
			
			// Integer and Double values from travelTime and averageSpeed go out as JSON numbers.
			if (properties != null) {
				JSONObject jcustomParams = new JSONObject();
				for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
					jcustomParams.put(entry.getKey().toString(), entry.getValue());
				}
				jo.put("customParams", jcustomParams);
			}
			
			// Only content-level overriddenActions are written. The station-derived contentActions
			// are rebuilt from the station when the JSON is read back.
			JSONArray jactions = new JSONArray();
			for (int i = 0; overriddenActions != null && i < overriddenActions.size(); i++) {
				ActionDefinitionImpl def = (ActionDefinitionImpl)overriddenActions.get(i);
				JSONObject tempActionDefs = def.toJSONObject();
				if(tempActionDefs != null){
					// The constructor sets only ID, so the id that it reads back is written from ID.
					jactions.put(tempActionDefs.put("actionId", def.ID.getActionDefinitionString()));
				}
			}
			jo.put("actionDefs", jactions);
			// Writes the raw likeStatus string as read or set. A like made through a request is
			// not reflected here.
			if (this.status != null)
				jo.put("likeStatus", getStatus());
		} else {
			// Each layer object is added only when its map exists. Missing map keys are put as
			// null, which org.json treats as removing the key.
			if (layer0 != null) {
				JSONObject jlayer0 = new JSONObject();
				JSONObject jlocation = new JSONObject();
				jlocation.put("lat", layer0.get("lat"));
				jlocation.put("lon", layer0.get("lon"));
				jlayer0.put("geoLocation", jlocation);
				
				if (this.contentType != null) {
					jlayer0.put("contentType", layer0.get("contentType"));
				}
				
				jlayer0.put("relevance", relevance);
				jlayer0.put("mediaType","mediaType");
				
				jo.put("layer0", jlayer0);
			}
			
			JSONObject jlayer1 = new JSONObject();
			if (layer1 != null) {
				jlayer1.put("thumbnail", layer1.get("thumbnail"));
				jlayer1.put("title", layer1.get("title"));
				jlayer1.put("cacheable", layer1.get("cacheable"));
				jlayer1.put("locDesc", layer1.get("locDesc"));
				jlayer1.put("title2", layer1.get("title2"));
				jo.put("layer1", jlayer1);
			}
			
			JSONObject jlayer2 = new JSONObject();
			if (layer2 != null) {
				JSONObject jserviceInfo = new JSONObject();
				jserviceInfo.put("url", layer2.get("url"));
				jserviceInfo.put("topic", layer2.get("topic"));
				jserviceInfo.put("reference", layer2.get("reference"));
				jserviceInfo.put("speed", layer2.get("speed"));
				jserviceInfo.put("reference", layer2.get("reference"));
				jserviceInfo.put("mobile_url", layer2.get("mobile_url"));
				jserviceInfo.put("source", layer2.get("source"));
				jserviceInfo.put("reviewCount", layer2.get("reviewCount"));
				jlayer2.put("serviceInfo", jserviceInfo);
				jlayer2.put("expires", layer2.get("expires"));
				jlayer2.put("published", layer2.get("published"));
				
				JSONObject jcontactInfo = new JSONObject();
				jcontactInfo.put("userId", layer2.get("userId"));
				jcontactInfo.put("iRated", layer2.get("iRated"));
				jcontactInfo.put("closed", layer2.get("closed"));
				jcontactInfo.put("rating", layer2.get("rating"));
				jcontactInfo.put("user", layer2.get("user"));
				jcontactInfo.put("phone", layer2.get("phone"));
				jcontactInfo.put("ratingImage", layer2.get("ratingImage"));
				jcontactInfo.put("address", layer2.get("address"));
				jcontactInfo.put("city", layer2.get("city"));
				jcontactInfo.put("state", layer2.get("state"));
				jcontactInfo.put("zip", layer2.get("zip"));
				jcontactInfo.put("address", layer2.get("address"));
				
				jlayer2.put("contactInfo", jcontactInfo);
				jo.put("layer2", jlayer2);
			}
		}
		return jo;
	}
	
	/**
	 * Compares the text fields one by one with TextUtil.areEqual and returns false at the first
	 * difference, after logging it. Numbers, location, actions and like status are not compared.
	 * The rendered lines are compared as cached, so a line not built yet counts as null.
	 */
	public boolean isEqualTo(ContentImpl content) {
		if (!TextUtil.areEqual(this.contentId, content.contentId)) {log("isEqualTo contentId "+this.contentId+", "+content.contentId);return false;}
		if (!TextUtil.areEqual(this.title, content.title)) {log("isEqualTo title "+this.title+", "+content.title);return false;}
		if (!TextUtil.areEqual(this.source, content.source)) {log("isEqualTo source "+this.source+", "+content.source);return false;}
		if (!TextUtil.areEqual(this.description1, content.description1)) {log("isEqualTo description1 "+this.description1+", "+content.description1);return false;}
		if (!TextUtil.areEqual(this.description2, content.description2)) {log("isEqualTo description2 "+this.description2+", "+content.description2);return false;}
		if (!TextUtil.areEqual(this.relevanceInfo, content.relevanceInfo)) {log("isEqualTo relevanceInfo "+this.relevanceInfo+", "+content.relevanceInfo);return false;}
		if (!TextUtil.areEqual(this.renderedInfoLine1, content.renderedInfoLine1)) {log("isEqualTo renderedInfoLine1 "+this.renderedInfoLine1+", "+content.renderedInfoLine1);return false;}
		if (!TextUtil.areEqual(this.renderedInfoLine2, content.renderedInfoLine2)) {log("isEqualTo renderedInfoLine2 "+this.renderedInfoLine2+", "+content.renderedInfoLine2);return false;}
		if (!TextUtil.areEqual(this.renderedInfoLine3, content.renderedInfoLine3)) {log("isEqualTo renderedInfoLine3 "+this.renderedInfoLine3+", "+content.renderedInfoLine3);return false;}
		if (!TextUtil.areEqual(this.contentImageURL, content.contentImageURL)) {log("isEqualTo contentImageURL "+this.contentImageURL+", "+content.contentImageURL);return false;}
		if (!TextUtil.areEqual(this.contentURL, content.contentURL)) {log("isEqualTo contentURL "+this.contentURL+", "+content.contentURL);return false;}
		if (!TextUtil.areEqual(this.streetAddress, content.streetAddress)) {log("isEqualTo streetAddress "+this.streetAddress+", "+content.streetAddress);return false;}
		if (!TextUtil.areEqual(this.city, content.city)) {log("isEqualTo city "+this.city+", "+content.city);return false;}
		if (!TextUtil.areEqual(this.state, content.state)) {log("isEqualTo state "+this.state+", "+content.state);return false;}
		if (!TextUtil.areEqual(this.zip, content.zip)) {log("isEqualTo zip "+this.zip+", "+content.zip);return false;}
		if (!TextUtil.areEqual(this.mobileURL, content.mobileURL)) {log("isEqualTo mobileURL "+this.mobileURL+", "+content.mobileURL);return false;}
		if (!TextUtil.areEqual(this.phone, content.phone)) {log("isEqualTo phone "+this.phone+", "+content.phone);return false;}

		if (!TextUtil.areEqual(this.contentProviderName, content.contentProviderName)) {log("isEqualTo contentProviderName "+this.contentProviderName+", "+content.contentProviderName);return false;}
		if (!TextUtil.areEqual(this.mContentCachePolicy, content.mContentCachePolicy)) {log("isEqualTo mContentCachePolicy "+this.mContentCachePolicy+", "+content.mContentCachePolicy);return false;}
		if (!TextUtil.areEqual(this.contentProviderLogo, content.contentProviderLogo)) {log("isEqualTo contentProviderLogo "+this.contentProviderLogo+", "+content.contentProviderLogo);return false;}
		return true;
	}
	
	/**
	 * A null argument, or a null id on this instance, throws NullPointerException.
	 */
	public boolean equals(ContentImpl content) {
		return this.getContentId().equals(content.getContentId());
	}
	
	/**
	 * Only ContentImpl instances can be equal. Equality is by contentId alone, with the same null
	 * rule as the overload above.
	 */
	public boolean equals(Object that) {
		if ((that instanceof Content) && (that instanceof ContentImpl) ){
			ContentImpl thatContent = (ContentImpl)that;
			return getContentId().equals(thatContent.getContentId());
		} else {
			return false;
		}
	}
	
	public String getContentId() {
		return contentId;
	}
	/**
	 * Taken from the parent station's getUniqueThirdPartyContentId at construction.
	 */
	public long getUniqueThirdPartyId() {
		return mUniqueThirdPartyId;
	}
	
	/**
	 * Stores a copy made by StringUtility.createCopy.
	 */
	public void setContentId(String value) {
		contentId = StringUtility.createCopy(value);
	}
	
	public void setContentType(String value) {
		contentType = StringUtility.createCopy(value);
	}

	public String getContentType() {
		return contentType;
	}

	public String getMyAhaCategory() {
		return myAhaCategory;
	}

	public void setMyAhaCategory(String value) {
		myAhaCategory = value;
	}
	
	/**
	 * Any input below 11 gets 10 added. Example: 3 becomes 13, 10 becomes 20 and -5 becomes 5,
	 * while 11 and above are stored unchanged.
	 */
	public void setUniqueThirdPartyId(long uniqueThirdPartyId) {
		if(uniqueThirdPartyId < 11)
			uniqueThirdPartyId = uniqueThirdPartyId + 10;
		ALog.d(TAG, "Previously "+mUniqueThirdPartyId+" mUniqueThirdPartyId set to" +uniqueThirdPartyId );
		mUniqueThirdPartyId = uniqueThirdPartyId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String value) {
		title = value;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String value) {
		source = value;
	}
	
	public void setPhone(String ph) {
		phone = ph;
	}

	public String getDescription1() {
		if (description1 != null) {
			return description1;
		}else {
			return null;
		}
	}
	
	public String getDescription2() {
		if (description2 != null) {
			return description2;
		}else {
			return null;
		}
	}
	
	/**
	 * Computed on each call from the raw text, the parent station, the current locale, the
	 * published time and the location, all passed to ContentImplHelper.
	 */
	public String getRelevanceInfo() {
		return ContentImplHelper.getRelevanceInfo(relevanceInfo, getParentStation(), ProtocolTransactionManager.getInstance().getLocale(), getPublishedTime(), getLocation());
	}
	
	/**
	 * Does not clear the rendered-line caches, so lines already built keep the old text.
	 */
	public void setRelevanceInfo(String value) {
		relevanceInfo = value;
	}
	
	/**
	 * Cache for getRenderedContentInfo.
	 */
	private StringBuffer renderedInfoLine;
	
	// Constructs relevanceinfo . description1 (or description2) in one line
	public String getRenderedContentInfo() {
		String string1 = description1;
		String string2 = description2;
		StringBuffer string3 = renderedInfoLine;
		
		// A cache hit returns the stored text; null means the line is not built yet.
		if (string3 == null) {
			String string0 = getRelevanceInfo();
			
			// With no descriptions, the relevance info alone is returned, or null when it is
			// empty. A null result is not cached, so it is recomputed on the next call.
			if (StringUtility.isEmpty(string1) && StringUtility.isEmpty(string2)) {
				if (StringUtility.isNotEmpty(string0)) {
					renderedInfoLine = new StringBuffer(string0);
					return renderedInfoLine.toString();
				} else
					return null;
			}
			
			if (StringUtility.isNotEmpty(string0)) {
				renderedInfoLine = new StringBuffer(string0);
				renderedInfoLine.append(" . ");
			} else {
				renderedInfoLine = new StringBuffer();
			}
			
			// description1 wins over description2, and only one of them is appended.
			if (!StringUtility.isEmpty(string1)) {
				renderedInfoLine.append(description1);
			} else if (!StringUtility.isEmpty(string2)) {
				renderedInfoLine.append(description2);
			}

			return renderedInfoLine.toString();

		}
		return string3.toString();
	}
	
	/**
	 * Chooses the first rendered line once and caches it. With no description2 it is source, or
	 * title when source is empty; otherwise it is description1. The chosen field must be non-null,
	 * since new String(null) throws.
	 */
	public String getRenderedContentInfoLine1() {
		
		String localString;
		if(renderedInfoLine1 ==null)
		{
			// Example: description2 null and source "News" gives "News". With description2 set,
			// the line is description1 whatever source holds.
			if(description2 ==null)
			{
				if (this.source != null && !this.source.equals(""))
				{							
					//Source
					localString = new String(this.source);
				}
				else 
				{
					localString = new String(title);
				}
							
			}
			else
			{
				localString = new String(description1);
			}
			renderedInfoLine1 = localString;
		}
		
		return new String (renderedInfoLine1);
	}
	
	/**
	 * Builds the second line once and caches it. With no description2 it is relevance info joined
	 * to description1, such as "5 min : Traffic". It falls back to description1 alone when the
	 * info is empty, and to the info alone when description1 is null. With description2 set, the
	 * line is title.
	 */
	public String getRenderedContentInfoLine2() {
		
		String localString;
		
		if(renderedInfoLine2 ==null)
		{
			if(description2 ==null)
			{
				localString = getRelevanceInfo();
				if(description1 == null)
				{
					// Here the relevance info must be non-null, because new String(null) throws.
					localString = new String(localString);
				}
				else if (StringUtility.isEmpty(localString) )
				{
					localString = new String(description1);  
				}
				else
				{
					localString = new String(localString+" : "+description1);
				}
			}
			else
			{
				localString = new String(title);
			}
			
			renderedInfoLine2 = localString;
		}
		
		return new String(renderedInfoLine2);	
	}
	
	/**
	 * Third line: relevance info joined to description2, such as "5 min : Closed", or description2
	 * alone when the info is empty. It is built once and cached.
	 */
	public String getRenderedContentInfoLine3() {
		
		String localString;
		
		if(renderedInfoLine3 == null && description2 != null) {		
			localString = getRelevanceInfo();			
			if (StringUtility.isEmpty(localString) )
			{
				localString = new String(description2);  
			}
			else
			{
				localString = new String(localString+" : "+description2);
			}
		renderedInfoLine3 = localString;
		}
		else if(description2 == null) {
			return null;
		}
		return new String(renderedInfoLine3);
	}
	
	public boolean getIsExplicit() {
		return isExplicit;
	}
	
	public void setIsExplicit(boolean value) {
		isExplicit = value;
	}

	public boolean getCanAddToPresets_3_11() {
		return false;
	}
	
	/**
	 * Checks the given station manager id rather than this content's source id.
	 */
	public boolean getCanAddToPresets(String smid) {
		return canAddToPreset(smid);
	}

	/**
	 * Uses the resolved source station manager id from the constructor.
	 */
	public boolean getCanAddToPresets_4_1() {
		return canAddToPreset(this.getSourceStationManagerId());
	}
	
	/**
	 * True only when a parent station exists, smid is non-empty, the station is not in presets and
	 * no add to presets is pending. Example: a station already in presets gives false, and so does
	 * a null or empty smid.
	 */
	private boolean canAddToPreset(String smid) {
		boolean ret = false;
		if (mParentStation != null && (smid != null && smid.length() > 0)) {
			boolean isInPresets = StationManagerImpl.Instance.isStationInPresets(smid);
			boolean isAddToPresetPending = StationManagerImpl.Instance.isAddToPresetsPending(smid);
			ret = !isInPresets && !isAddToPresetPending;
		}
		return ret;
	}
	
	public boolean getCanAddToPresets() {
		return getCanAddToPresets_4_1();
	}
	
	/**
	 * Uses the content's own image URL unless it is null, empty or contains "portrait". In those
	 * cases it uses the station icon URL, from the parent station first and then the content
	 * parent station. A malformed own URL is logged and returns null without falling back; a
	 * malformed icon URL returns null silently.
	 */
	public URL getContentImageURL () {
		if (contentImageURL != null && !contentImageURL.equalsIgnoreCase("") && contentImageURL.indexOf("portrait")== -1)
		{		
			try {
				return new URL(this.contentImageURL);
				
			} catch (MalformedURLException e) {
				ALog.w(TAG, "Error preparing content image url content id: " + this.contentId, e);
				return null;
			}
		} else {
			if (contentImageURL == null || contentImageURL.equalsIgnoreCase("") || contentImageURL.indexOf("portrait")!= -1)
			{	
				try {
					if(null != mParentStation) {
						return new URL(mParentStation.getStationDescription().getIconURL());
					} else if(null != mContentParentStation) {
						return new URL(mContentParentStation.getStationDescription().getIconURL());
					}
				} catch (MalformedURLException e) {
				}
			}
		}
		return null;
	}
	
	public void setContentImageURL (String value) {
		contentImageURL = value;
	}
	
	/**
	 * A null or empty URL gives null. A malformed one is logged and also gives null.
	 */
	public URL getContentURL () {
		if (contentURL != null &&  !contentURL.equals(""))
		{		
			try {
				return new URL(this.contentURL);
			} catch (MalformedURLException e) {
				ALog.w(TAG, "Error preparing content url: "+ this.contentURL + " content id: " + this.contentId , e);
				return null;
			}
			
		} else
		{
			return null;
		}
	}
	
	public void setContentURL (String value) {
		contentURL = value;
	}
	
	/**
	 * Fetches a companion .txt file next to contentURL and returns the message field of its JSON
	 * body. Any non-200 reply or failure gives null.
	 */
	public String getContentTextMessage(){
		if (contentURL != null)
		{
			String url = contentURL;
			int pos = 0;
			// The part from the last dot is removed only when at most two characters follow that
			// dot. Example: "a/b.ts" becomes "a/b", and the request then goes to "a/b.txt".
			if (contentURL.lastIndexOf(".") > 0 && contentURL.lastIndexOf(".") + 4 > this.contentURL.length()) {
				pos = contentURL.lastIndexOf(".");
				url = contentURL.substring(0, pos);
			}
			try {
				// Runs a blocking HTTP GET on the calling thread through ConnectionProxy.
				HttpResponse httpResponse = ConnectionProxy.doGet(url + ".txt", null);
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					// Drains the body of a non-200 reply before returning null.
					Util.consumeContent(httpResponse.getEntity().getContent());
					return null;
				} else {
					BufferedReader buffer = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					String input;
					String total = "";
					try {
						// Lines are joined without separators before the JSON parse.
						while ((input = buffer.readLine()) != null) {
							total += input;
						}
					} finally {
						buffer.close();
					}

					JSONObject messageJson = new JSONObject(total);
					// optString gives the empty string when the reply has no message.
					String message = messageJson.optString("message");
					return message;
				}

			} catch (Exception e) {
				return null;
			}	
		} else
			return null;
	}
	
	public LatLongLocation getLatLongLocation() {
		return location;
	}
	
	public ContentColor getColor() {
		return contentColor;
	}
	
	/**
	 * Exact, case-sensitive names: "Yellow", "Orange", "Red" and "Green". Anything else, including
	 * null or "red", gives NONE.
	 */
	public void setColor(String color) {
		this.color = color;
		
		if (color != null) {
		    if (this.color.equals("Yellow")) {
		        contentColor = ContentColor.YELLOW;
		    } else if (this.color.equals("Orange")) {
		        contentColor = ContentColor.ORANGE;
		    } else if (this.color.equals("Red")) {
		        contentColor = ContentColor.RED;
		    } else if (this.color.equals("Green")) {
		        contentColor = ContentColor.GREEN;
		    } else {
		        contentColor = ContentColor.NONE;
		    }
		} else {
		    contentColor = ContentColor.NONE;
		}
	}
	
	/**
	 * Seconds to milliseconds. Example: expiresTime 1000 gives Date(1000000), and the default 0
	 * gives the epoch.
	 */
	public Date getExpirationTime() {
		return new Date(this.expiresTime * 1000);
	}
	
	public void setExpirationTime(long time) {
		this.expiresTime = time;
	}
	
	public long getExpirationTimeInLong(){
		return this.expiresTime;
	}

	public String getStreetAddress() {
		return streetAddress;
	}
	
	public void setStreetAddress(String address) {
		streetAddress = address;
	}
	
	/**
	 * Returns a copy of the city field, which only setCity fills. The JSON city value goes to
	 * cityName instead.
	 */
	public String getCity() {
		if (city != null) {
			return new String(city);
		}
		else{
			return null;
		}	
	}
	
	public String getState() {
		if (state != null) {
			return new String(state);
		}else{
			return null;
		}	
	}
	
	/**
	 * Returns the Zip code of this content
	 * @return 
	 */
	public String getZip() {
		if (zip != null) {
			return new String(zip);
		}else{
			return null;
		}	
	}
	
	public String getContentProviderURLAsString(){
		if (this.mobileURL != null)
			return mobileURL;
		else
			return null;
	}

	
	/**
	 * Null when mobileURL is null or malformed. The constructor stores the empty string for a
	 * missing URL, and that also gives null.
	 */
	public URL getContentProviderURL() {
		if (mobileURL != null) {
			try {
			return new URL(new String(mobileURL));
			} catch (MalformedURLException ex) {
				return null;
			}
		}
		return null;
	}
	
	public void setContentProviderURL(String value) {
		mobileURL = value;
	}
	
	public String getPhone() {
		if (phone != null) {
			return new String(phone);
		}else{
			return null;
		}	
	}
	
	/**
	 * A missing or malformed providerImage gives null.
	 */
	public URL getContentProviderImageURL() {
		URL tempURL = null;
		try {
			tempURL = new URL(this.providerImage);
		} catch (MalformedURLException ex) {
		}
		return tempURL;
	}
	
	public void setContentProviderImageURL(String value) {
		providerImage = value;
	}
	
	/**
	 * An empty, null or malformed logo falls back to the parent station's provider image URL. It
	 * is null when there is no parent station.
	 */
	public URL getContentProviderLogoURL() {
		URL tempURL = null;
		try {
			tempURL = new URL(contentProviderLogo);
		} catch (MalformedURLException ex) {
		}
		
		if (tempURL == null) {
			if (mParentStation != null) {
				tempURL = this.mParentStation.getStationProviderImageUrl();
			}
		}
		return tempURL;
	}
	
	public void setContentProviderLogoURL(String value) {
		contentProviderLogo = value;
	}

	public String getContentProviderName() {
		return contentProviderName;
	}
	
	public void setContentProviderName(String value) {
		contentProviderName = value;
	}
	
	private String getContentCachePolicyInStringFormat() {
		return mContentCachePolicy !=null ? new String(mContentCachePolicy) : null;
	}
	
	/**
	 * The CacheHint parsed from cachePolicy by Util.getCacheHintNew at construction.
	 */
	public CacheHint getContentCachePolicy() {
		return this.contentCachePolicy;
	}
	
	private void setContentCachePolicyInStringFormat(String value) {
		mContentCachePolicy = value;
	}
	
	public void setContentCachePolicy(CacheHint value) {
		this.contentCachePolicy = value;
	}
	
	public void setIsCachedContent(boolean value) {
		isCachedContent = value;
	}
	
	public boolean IsCachedContent() {
		return isCachedContent;
	}
	
	/**
	 * -1 means the JSON had no numeric contentRating.
	 */
	public double getContentRating() {
		return rating;
	}
	
	public void setContentRating(double value) {
		rating = value;
	}
	public int getContentReviewCount() {
		return contentReviewCount;
	}
	
	public void setContentReviewCount(int value) {
		contentReviewCount = value;
	}
	
	public URL getMoreDetailsURL() {
		return this.moreDetailsUrl;
	}

	/**
	 * A malformed or null URL stores null instead of throwing.
	 */
	public void setMoreDetailsURL(String url) {
		try {
			moreDetailsUrl = new URL(url);
		} catch (java.net.MalformedURLException e) {
			moreDetailsUrl = null;
		}
	}
	
	/**
	 * Logs each call. The value is updated locally by the like requests before any server reply.
	 */
	public LikeStatus getLikeStatus() {
		ALog.i(TAG, "getLikeStatus::"+this.likeStatus);
		return this.likeStatus;
	}

	/**
	 * Exact "LIKE" or "DISLIKE"; everything else, including "NEUTRAL", empty or null, gives NONE.
	 * Unlike setStatus, it leaves the raw status string alone.
	 */
	public void setLikeStatus(String status) {
		if (TextUtil.isEmpty(status) == false) {
			if (status.equals(STATUS_LIKE)) {
				this.likeStatus =  LikeStatus.LIKE;
			} else if (status.equals(STATUS_DISLIKE)) { 
				this.likeStatus =  LikeStatus.DISLIKE;
			} else {
				this.likeStatus =  LikeStatus.NONE;
			}
		} else {
			this.likeStatus =  LikeStatus.NONE;
		}
	}

    /**
     * The list is stored, not copied. getActionDefinition casts each element to
     * ActionDefinitionImpl.
     */
    public void setOverriddenAction(List actionDefinitions){    	
    	this.overriddenActions  =actionDefinitions;
    }
    
    /**
     * Returns the station actions followed by the content level overridden actions.
     * Will return an empty list if there are no actions 
     * @return
     */
    public List getAllActions() {
		List actions = new ArrayList();
		
		//first add all the station actions
		if (mParentStation != null) {
			if (mParentStation.getActionDefs() != null && mParentStation.getActionDefs().size() > 0) {
				int size = mParentStation.getActionDefs().size();
				for (int i = 0; i < size; i++) {
					ActionDefinitionImpl actiondef = (ActionDefinitionImpl)mParentStation.getActionDefs().get(i);
					actions.add(actiondef);
				}
			}
		}
        //then add the content level overridden ActionDefs.
		if (overriddenActions != null && overriddenActions.size() > 0) {
			int size = overriddenActions.size();
			for (int i = 0; i < size; i++) {
				Object obj = overriddenActions.get(i);
				actions.add(obj);
			}
		}
		return actions;
	}
	
	/**
	 * Created on first use. With the old protocol, layer0, layer1 and layer2 are merged in that
	 * order, so later layers override earlier ones: layer0 {"title":"A"} with layer1 {"title":"B"}
	 * gives "B". The merge happens only once, so layers set afterwards are not picked up.
	 */
	public Map getCustomProperties() {
		if (properties == null) {
			properties = new HashMap();
			if (mIsUsingNewProtocol == false) {
				if (layer0 != null)
					properties.putAll(layer0);
				
				if (layer1 != null)
					properties.putAll(layer1);
				
				if (layer2 != null)
					properties.putAll(layer2);
			}
		}
		// A read-only view of the live map, not a copy. Changes made through setCustomProperties
		// replace the map, but a view handed out earlier keeps showing the old one.
		return Collections.unmodifiableMap(properties);
	}
	
	/**
	 * Setting null lets the next getCustomProperties rebuild the map.
	 */
	public void setCustomProperties(HashMap value) {
		this.properties = value;
	}
	
	/**
	 * Returns the internal array itself, so changes to its elements alter this content's actions.
	 */
	public ContentAction[] getAvailableActions() {
		if (this.contentActions == null) {
			return new ContentAction[0];
		} else {
			return contentActions;
		}
	}
	
	public void setAvailableActions(ContentAction[] contentActions) {
		this.contentActions = contentActions;
	}
    /**
     * Content may either have it's actions overridden in the station desc or may have additional actions 
     * defined in the content tag.  Content level definitions take precedence over the parent station ones.
     */
	public ActionDefinition getActionDefinition(ContentAction action) {
		// if parent station not valid then attempt to go with the content owned station object.
		if (mParentStation == null) {
			if (mContentParentStation != null) {
				// The fallback is stored, so later calls keep using the content parent station.
				mParentStation = mContentParentStation;
			} else {
				ALog.e(TAG, "Parent station became null, this content is no longer alive");
				// With neither station, an NA definition comes back and nothing else is checked.
				ActionDefinitionImpl na = new ActionDefinitionImpl();
				na.mAvailability = ActionAvailability.NA;
				return na;
			}
		}
		
		if (this.overriddenActions != null) {
			int size = this.overriddenActions.size();
			for (int i = 0; i < size; i++) {
				// Overrides are matched on their action definition string. An override for an
				// action blocked by station authentication yields NA rather than falling through
				// to the station.
				if (((ActionDefinitionImpl)this.overriddenActions.get(i)).ID.getActionDefinitionString().equals(action.getActionDefinitionString())){
					if(isStationAuthRequired() == false)
						return (ActionDefinitionImpl)this.overriddenActions.get(i);
					else {
						ActionDefinitionImpl na = new ActionDefinitionImpl();
						na.mAvailability = ActionAvailability.NA;
						return na;
					}
				}
			}
		}

		//check to see if the station is using the old protocol and therefore default content actions are used.
		if (mParentStation.usingNewProtocol == false) {
			// The old-protocol defaults start at NA and are raised to ASYNC when the station's
			// custom properties allow the action.
			ActionDefinitionImpl actionDef = new ActionDefinitionImpl();
			actionDef.mAvailability = ActionAvailability.NA;

			if (action == ContentAction.LIKE) {
				if (mParentStation.getCustomProperties().containsKey("canLike")) {
					// canLike and canDislike need the exact string "true".
					if (mParentStation.getCustomProperties().get("canLike").equals("true")) {
						actionDef.mAvailability = ActionAvailability.ASYNC;
					} else {
						actionDef.mAvailability = ActionAvailability.NA;
					}
				} else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}else if (action == ContentAction.DISLIKE) {
				if (mParentStation.getCustomProperties().containsKey("canDislike")) {
					if (mParentStation.getCustomProperties().get("canDislike").equals("true")) {
						actionDef.mAvailability = ActionAvailability.ASYNC;
					} else {
						actionDef.mAvailability = ActionAvailability.NA;
					}
				} else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			} else if (action == ContentAction.SHARE) {
				// SHARE needs both the sharing key and accStatus to be present; their values are
				// not checked.
				if (mParentStation.getCustomProperties().containsKey("twitter") && mParentStation.getCustomProperties().containsKey("accStatus")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				} else {
					actionDef.mAvailability = ActionAvailability.NA;
				}	
			}
			else if (action == ContentAction.TIMESHIFT || action == ContentAction.PAUSE) {
				// TIMESHIFT and PAUSE need filestream set to exactly "true" on the station.
				if(mParentStation.getCustomProperties().containsKey("filestream") && mParentStation.getCustomProperties().get("filestream").equals("true")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				} else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.CALL) {
				// CALL is ASYNC whenever a phone value exists, even an empty string.
				if(getPhone() != null){
					actionDef.mAvailability = ActionAvailability.ASYNC;
				} else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			} else if (action == ContentAction.NAVIGATE) {
				// NAVIGATE needs a location where at least one coordinate is not 0.0. Example:
				// (0.0, 5.2) gives ASYNC, while (0.0, 0.0) or no location gives NA.
				actionDef.mAvailability = ActionAvailability.NA;
				if(location != null) {					
					if(location.getLatitude() != 0.0 || location.getLongitude() != 0.0){
						actionDef.mAvailability = ActionAvailability.ASYNC;
					}					
				}
			} else {
				// Every other action is SYNC under the old protocol.
				actionDef.mAvailability = ActionAvailability.SYNC;
			}

			return actionDef;
		} else {
			// Looks up the station definition by its string name. PLAY maps to "RESUME", FORWARD
			// to "NEXT_TRACK", REVERSE to "PREVIOUS_TRACK" and TIMESHIFT to "TIME_SHIFT".
			ActionDefinitionImpl actionDef = null;
			if (action == ContentAction.PAUSE) {
				actionDef = mParentStation.getActionDefinitionForString("PAUSE");
			} else if (action == ContentAction.PLAY) {
				actionDef = mParentStation.getActionDefinitionForString("RESUME");
			} else if (action == ContentAction.STOP) {
				actionDef = mParentStation.getActionDefinitionForString("STOP");
			} else if (action == ContentAction.FORWARD) {
				// FORWARD, REVERSE and LIKE are withheld while the station requires
				// authentication, which leaves actionDef null and so NA.
				if (isStationAuthRequired() == false) {
					actionDef = mParentStation.getActionDefinitionForString("NEXT_TRACK");
				}
			} else if (action == ContentAction.CHANGE) {
				actionDef = mParentStation.getActionDefinitionForString("CHANGE");
			} else if (action == ContentAction.REVERSE) {
				if (isStationAuthRequired() == false) {
					actionDef = mParentStation.getActionDefinitionForString("PREVIOUS_TRACK");
				}
			} else if (action == ContentAction.TIMESHIFT) {
				actionDef = mParentStation.getActionDefinitionForString("TIME_SHIFT");
			} else if (action == ContentAction.LIKE) {
				if (isStationAuthRequired() == false) {
					actionDef = mParentStation.getActionDefinitionForString("LIKE");
				}
			} else if (action == ContentAction.DISLIKE) {
				actionDef = mParentStation.getActionDefinitionForString("DISLIKE");
			} else if (action == ContentAction.NAVIGATE) {
				actionDef = mParentStation.getActionDefinitionForString("NAVIGATE");
			} else if (action == ContentAction.CALL) {
				actionDef = mParentStation.getActionDefinitionForString("CALL");
			} else if (action == ContentAction.SHARE) {
				actionDef = mParentStation.getActionDefinitionForString("SHARE");
			} else if (action == ContentAction.BOOKMARK) {
				actionDef = mParentStation.getActionDefinitionForString("BOOKMARK");
			} else if (action == ContentAction.FOLLOW) {
				actionDef = mParentStation.getActionDefinitionForString("FOLLOW");
			} else if (action == ContentAction.PLAYPOSITION) {
				actionDef = mParentStation.getActionDefinitionForString("PLAY_POSITION");
			} else if (action == ContentAction.SET_DISCOVER_MODE) {
				actionDef = mParentStation.getActionDefinitionForString("SET_DISCOVER_MODE");
			}
			// A missing station definition, or an action with no branch, gives NA.
			if (actionDef == null) {
				actionDef = new ActionDefinitionImpl();
				actionDef.mAvailability = ActionAvailability.NA;
			}

			return actionDef;
		} 
	}
	
	/**
	 * We will return true if this content's parent is STATION_AUTH_REQUIRED
	 * @return
	 */
	private boolean isStationAuthRequired() {
		if (this.mParentStation.getExternalAppState() == StationAuthState.REQUIRED) {
			ALog.v(TAG, "Parent station getExternalAppState IN " + this.mParentStation.getExternalAppState());
			return true;
		}
		return false;
	}
	
	public boolean getIsGhostContent(){
		return isGhostContent;
	}
	
	public void setDownloadContentDeleted(boolean isDownloadContentDeleted) {
		this.isDownloadContentDeleted = isDownloadContentDeleted;
	}
	
	public boolean isDownloadContentDeleted() {
		return isDownloadContentDeleted;
	}
	
	/**
	 * Always returns null and never calls the callback.
	 */
	public ResponseWaiter requestContentFollowAction(CallbackContentFollowAction input) {
		// Follow action is not supported
		return null;
	}
	
	/**
	 * Old-protocol rating callback. It finds its waiter under the content id, not a tracking key.
	 * Success reports an empty status and failure reports one ErrorImpl with the server's code.
	 * Only likeCallback or dislikeCallback is notified, in that order of preference.
	 */
	private class TM_RateContentRequestListener implements RateContentRequestListener {
        public CallbackContentUnLikeAction unlikeCallback;
		CallbackContentLikeAction likeCallback;
		CallbackContentDislikeAction dislikeCallback;
		String contentId;
		@Override
		public void RateContentSuccessful() {
			// A waiter that is already removed means the response was handled, and nothing more is
			// done.
			ResponseWaiterImpl response = (ResponseWaiterImpl)waiters.get(contentId);
			if (response == null) { // response has been returned. Leave!
				return;
			}
			List list = new ArrayList();
			ResponseStatusImpl queryStatus= new ResponseStatusImpl(list);
			if (likeCallback != null) {
				likeCallback.onContentLikeActionResponse(ContentImpl.this, queryStatus);
			}  else if (dislikeCallback != null) {
				dislikeCallback.onContentDislikeActionResponse(ContentImpl.this, queryStatus);
			} 

			// The waiter is marked finished and removed after the callback, on both success and
			// failure.
			response.hasFinished = true;
			waiters.remove(contentId);
		}

		@Override
		public void RateContentUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl response = (ResponseWaiterImpl)waiters.get(contentId);
			if (response == null) { // response has been returned. Leave!
				return;
			}
			List list = new ArrayList();
			ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "Content could not be rated");
			list.add(error);
			ResponseStatusImpl queryStatus= new ResponseStatusImpl(list);
			if (likeCallback != null) {
				likeCallback.onContentLikeActionResponse(ContentImpl.this, queryStatus);
			}  else if (dislikeCallback != null) {
				dislikeCallback.onContentDislikeActionResponse(ContentImpl.this, queryStatus);
			} 

			response.hasFinished = true;
			waiters.remove(contentId);
		}
		
	}
	
	/**
	 * Works out the like status that results from a requested like or dislike
	 * @param value
	 * @return
	 */
	private LikeStatus getResultLikeStatus(LikeStatus value) {
		// values that we will return
		LikeStatus result = LikeStatus.NONE;
		
		// Computes the like status after the requested action. The canRepeat flag comes from the
		// LIKE definition's parameters even for a dislike.
		ActionDefinition def = this.getActionDefinition(ContentAction.LIKE);
		boolean canRepeat = false;
		
		// canRepeat is true only for the exact string "true".
		if (def.getParameters().containsKey(CAN_REPEAT)) {
			canRepeat = "true".equals(def.getParameters().get(CAN_REPEAT)) ;
		}
		
		// Repeating the current status clears it when canRepeat is true and keeps it otherwise;
		// the opposite request switches; from NONE the request applies directly. Example: current
		// LIKE, request LIKE, canRepeat true gives NONE. Current NONE, request DISLIKE gives
		// DISLIKE.
		if (this.likeStatus == LikeStatus.LIKE) {
			if (value == LikeStatus.LIKE ) {
				if (canRepeat) {
					result = LikeStatus.NONE;
				} else {
					result = LikeStatus.LIKE;
				}
			} else if (value == LikeStatus.DISLIKE) {
				result = LikeStatus.DISLIKE;
			} 
		} else if (this.likeStatus == LikeStatus.DISLIKE) {
			if (value == LikeStatus.DISLIKE) {
				if (canRepeat) {
					result = LikeStatus.NONE;
				} else {
					result = LikeStatus.DISLIKE;
				}
			} else if (value == LikeStatus.LIKE) {
				result = LikeStatus.LIKE;
			}
		} else {
			if (value == LikeStatus.LIKE) {
				result = LikeStatus.LIKE;
			} else if (value == LikeStatus.DISLIKE) {
				result = LikeStatus.DISLIKE;
			}
			
		}
		
		
		return result;

	}
	
	/**
	 * NONE becomes "NEUTRAL", the value sent for no like.
	 */
	private String getLikeStatusString(LikeStatus value) {
		if (value == LikeStatus.LIKE) {
			return STATUS_LIKE;
		} else if (value == LikeStatus.DISLIKE) {
			return STATUS_DISLIKE;
		} else {
			return STATUS_NEUTRAL;
		}
	}
	
	/**
	 * Clears a like. Discovery stations go through the station manager. Otherwise an NA
	 * availability fails at once through the callback, a new-protocol ghost content finishes
	 * silently, a SYNC definition sends from a new thread, an ASYNC one is queued, and the old
	 * protocol sends a rating of -1.
	 */
	public ResponseWaiter requestContentUnLikeAction(final CallbackContentUnLikeAction input) {
		
		StationImpl station = mParentStation;
		// The discovery path skips the availability check and does not change likeStatus.
		if (station != null && (station.isDiscoveryStation())) {
			ResponseWaiterImpl response = null;
			response = new ResponseWaiterImpl();
			response.startWaitTime =  System.currentTimeMillis() / 1000;
			StationManager sm = null;
			if (SessionImpl.getInstance()!=null) {
					sm = SessionImpl.getInstance().getStationManager();
			}
			
			// Without a station manager nothing is sent, and the waiter, never registered, is
			// returned unfinished.
			if(sm != null){
					String tracking = String.valueOf(trackingID);
					trackingID++;
					waiters.put(tracking, response);
					ALog.i(TAG, "Current Action to enable Like");
					// Sends LIKE with the enable flag false, the same flag
					// requestContentLikeAction uses to turn a like off. It needs the session's
					// station player to be non-null.
					sm.sendStationLikeDislikeAction(station, ActionDefinitionType.LIKE, this.contentId, (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime(),  
						SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes(), -1, false,
						this.new ContentActionsResultListener(ContentAction.LIKE, input, tracking));
					
					ALog.e(TAG, "Discovery :: after requestContentUnLikeAction");
				}
			ALog.e(TAG, "Discovery :: after requestContentUnLikeAction returning");
			return response;
		}
		
		ResponseWaiterImpl response = new ResponseWaiterImpl();
		// The callback receives one ErrorImpl with code -1, and the returned waiter is already
		// finished.
		if(this.getActionDefinition(ContentAction.LIKE).getAvailability() == ActionAvailability.NA){
			response.hasFinished = true;
			if(input !=null){
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'like' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentUnLikeActionResponse(this, status);
			}
			return response;
		}
		if (mIsUsingNewProtocol == true) {
			// Ghost content returns a finished waiter without calling the callback.
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.LIKE);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);

				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());

					// The playback position is sent only while the player is not stopped.
					// elapsedBytes is added only when the current byte count is 0 or more.
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null) {
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
						long currentBytes = SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes();
						if(currentBytes > -1){
							jo.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}	
					}
					// Once you have UnLiked pass neutral status
					likeStatus = LikeStatus.NONE;
					jo.put(LIKESTATUS, STATUS_NEUTRAL);
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content UnLike action SYNC request " + this.contentId,  e);
				}
				// The runnable finds its waiter by tracking key, sends the beacon and completes
				// the waiter.
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.LIKE, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();

			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
		            // Once you have UnLiked pass neutral status
		            likeStatus = LikeStatus.NONE;
		            jo.put(LIKESTATUS, STATUS_NEUTRAL);
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null){
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
					}
				} catch (Exception e) {
					ALog.w(TAG, "Issue in content UnLike action ASYNC request " + this.contentId,  e);
				}
				// Queued on BeaconManager. The ContentActionsResultListener completes the waiter
				// when the result arrives.
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.LIKE, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}
		} else {
			// Old protocol: the waiter is keyed by content id, and the rating value -1 means
			// unlike.
			likeStatus = LikeStatus.NONE;
			long time = System.currentTimeMillis() / 1000;
			TM_RateContentRequestListener rateListener = new TM_RateContentRequestListener();
            rateListener.contentId = this.getContentId();
            rateListener.unlikeCallback = input;
            response.startWaitTime = time;
			response.hasFinished = false;
			
			waiters.put(this.getContentId(), response);
			ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), -1, rateListener);
		}
		return response;
	}
	
	/**
	 * Toggles a like along the same paths as requestContentLikeAction's unlike twin. The local
	 * likeStatus is updated before the request goes out, using getResultLikeStatus, so
	 * getLikeStatus reflects the request even if it later fails.
	 */
	public ResponseWaiter requestContentLikeAction(final CallbackContentLikeAction input) {
		StationImpl station = mParentStation;
		if (station != null && (station.isDiscoveryStation())) {
			ResponseWaiterImpl response = null;
			response = new ResponseWaiterImpl();
			response.startWaitTime =  System.currentTimeMillis() / 1000;
			StationManager sm = null;
			if (SessionImpl.getInstance()!=null) {
					sm = SessionImpl.getInstance().getStationManager();
			}
			
			if(sm != null){
					String tracking = String.valueOf(trackingID);
					trackingID++;
					waiters.put(tracking, response);
					//First determine the status of likestatus
					likeStatus = getResultLikeStatus(LikeStatus.LIKE);
					ALog.i(TAG, "Like Status::::" +likeStatus);
					//Then check for like status					
					if (getLikeStatus().toString().equals(LikeStatus.LIKE.toString())) {
						ALog.i(TAG, "Current Action to enable Like");
						// The enable flag is true only when the computed status is LIKE. Example:
						// already LIKE with canRepeat true computes NONE, so the false branch
						// below is taken.
						sm.sendStationLikeDislikeAction(station, ActionDefinitionType.LIKE, this.contentId, (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime(), 
							SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes(), -1, true, 
							this.new ContentActionsResultListener(ContentAction.LIKE, input, tracking));
					}else {
						ALog.i(TAG, "Current Action to disable Liked status");
						sm.sendStationLikeDislikeAction(station, ActionDefinitionType.LIKE, this.contentId, (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime(), 
							SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes(), -1, false, 
							this.new ContentActionsResultListener(ContentAction.LIKE, input, tracking));
					}
					
					ALog.e(TAG, "Discovery :: after requestContentLikeAction");
				}
			ALog.e(TAG, "Discovery :: after requestContentLikeAction returning");
			return response;
		}
		
		ResponseWaiterImpl response = new ResponseWaiterImpl();
		// Unlike the discovery path, this checks LIKE availability first.
		if(this.getActionDefinition(ContentAction.LIKE).getAvailability() == ActionAvailability.NA){
			response.hasFinished = true;
			if(input !=null){
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'like' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentLikeActionResponse(this, status);
			}
			return response;
		}
		if (mIsUsingNewProtocol == true) {
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.LIKE);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());

					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null){
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
						long currentBytes = SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes();
						if(currentBytes > -1){
							jo.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
					}
					
					// The payload carries the computed status string: LIKE, DISLIKE or NEUTRAL.
					likeStatus = getResultLikeStatus(LikeStatus.LIKE);
					jo.put(LIKESTATUS, getLikeStatusString(this.likeStatus));
					ALog.i(TAG, "SYNC Like Status::::" + likeStatus);
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content Like action SYNC request " + this.contentId,  e);
				}
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.LIKE, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();

			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null){
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
						long currentBytes = SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes();
						if(currentBytes > -1){
							jo.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}

					}					
					likeStatus = getResultLikeStatus(LikeStatus.LIKE);
					jo.put(LIKESTATUS, getLikeStatusString(this.likeStatus));
					ALog.i(TAG, "ASYNC Like Status::::" + likeStatus);
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content Like action ASYNC request " + this.contentId,  e);
				}
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.LIKE, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}
		} else {
			long time = System.currentTimeMillis() / 1000;
			// Old protocol: an existing like is cleared through requestContentUnLikeAction with a
			// null callback, so input is not called on that path.
			if (this.likeStatus == LikeStatus.LIKE) {
				response = (ResponseWaiterImpl)this.requestContentUnLikeAction(null);
			} else {
				this.likeStatus = LikeStatus.LIKE;
				TM_RateContentRequestListener rateListener = new TM_RateContentRequestListener();
				rateListener.contentId = this.getContentId();
				rateListener.likeCallback = input;
		
				response.startWaitTime = time;
				response.hasFinished = false;
				
				waiters.put(this.getContentId(), response);
				// Rating value 1 means like; the unlike path sends -1 and the dislike path sends
				// 0.
				ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), 1, rateListener);		
			}
		}
		return response;
	}
	
	/**
	 * Dislike follows the same paths as like, computed through getResultLikeStatus with DISLIKE.
	 * When the DISLIKE definition has skipTrack "true", it also asks the player to skip forward
	 * unless the FORWARD definition reports "Skip limit reached".
	 */
	public ResponseWaiter requestContentDislikeAction(final CallbackContentDislikeAction input) {
		StationImpl station = mParentStation;
		if (station != null && (station.isDiscoveryStation())) {
			ResponseWaiterImpl response = null;
			response = new ResponseWaiterImpl();
			response.startWaitTime =  System.currentTimeMillis() / 1000;
			StationManager sm = null;
			if (SessionImpl.getInstance() != null) {
				sm = SessionImpl.getInstance().getStationManager();
			}
			
			if(sm != null){
					String tracking = String.valueOf(trackingID);
					trackingID++;
					waiters.put(tracking, response);
					// Computed before the send, so a repeated dislike with canRepeat true becomes
					// NONE and takes the disable branch.
					likeStatus = getResultLikeStatus(LikeStatus.DISLIKE);
					ALog.i(TAG, "DisLike Status::::" +likeStatus);
					//Then check for like status		
					if (getLikeStatus().toString().equals(LikeStatus.DISLIKE.toString())) {
						ALog.i(TAG, "Current Action to enable dislike");
						sm.sendStationLikeDislikeAction(station, ActionDefinitionType.DISLIKE, this.contentId, (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime(), 
							SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes(), -1, true, 
							this.new ContentActionsResultListener(ContentAction.DISLIKE, input, tracking));
					}else {
						ALog.i(TAG, "Current Action to disable dislike status");
						sm.sendStationLikeDislikeAction(station, ActionDefinitionType.DISLIKE, this.contentId, (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime(), 
							SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes(), -1, false, 
							this.new ContentActionsResultListener(ContentAction.DISLIKE, input, tracking));
					}
					ALog.e(TAG, "Discovery :: after requestContentDislikeAction");
			}
		
			// Runs even when no station manager was found, so the skip can happen without the
			// dislike being sent.
			Map parameters = this.getActionDefinition(ContentAction.DISLIKE).getParameters();
			if (SessionImpl.getInstance() != null && parameters != null) {
				if (parameters.containsKey("skipTrack") && parameters.get("skipTrack").equals("true") ) {
					ALog.i(TAG, "skipTrack is true during dislike");
					Map forwardParameters = this.getActionDefinition(ContentAction.FORWARD).getParameters();
					
					ALog.i(TAG, "Dislike skipTrack forwardParameters="+forwardParameters);
					
					if (SessionImpl.getInstance() != null && forwardParameters != null
							&& forwardParameters.containsKey("reason")
							&& forwardParameters.get("reason").equals("Skip limit reached")) {
						ALog.w(TAG, " content Forwrd action request not happening, reason: Skip limit reached ");
					} else {
				    	 // The session's station player must be non-null here. The skip is
				    	 // requested with no callback.
				    	 SessionImpl.getInstance().getStationPlayer().requestPlayerForwardAction(null);
					}	
				}	
			}

			ALog.e(TAG, "Discovery :: after requestContentDislikeAction returning");
			return response;
		}

		ResponseWaiterImpl response = new ResponseWaiterImpl();
		if(this.getActionDefinition(ContentAction.DISLIKE).getAvailability() == ActionAvailability.NA){
			response.hasFinished = true;
			if(input !=null){
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'dislike' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentDislikeActionResponse(this, status);
			}
			return response;
		}
		if (mIsUsingNewProtocol == true) {
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.DISLIKE);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null){
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
						long currentBytes = SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes();
						if(currentBytes > -1){
							jo.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
					}				
					// Check the current likeStatus with the request Status
					likeStatus = getResultLikeStatus(LikeStatus.DISLIKE);
					jo.put(LIKESTATUS, getLikeStatusString(this.likeStatus));
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content DisLike action SYNC request " + this.contentId,  e);
				}
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.DISLIKE, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();
			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null &&
							SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
						jo.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
						if(this.getSourceStationManagerId() != null){
							jo.put("sourceSmId", this.getSourceStationManagerId());
						}
						long currentBytes = SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes();
						if(currentBytes > -1){
							jo.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
					}	
					
					likeStatus = getResultLikeStatus(LikeStatus.DISLIKE);
					jo.put(LIKESTATUS, getLikeStatusString(this.likeStatus));
				} catch (Exception e) {
					ALog.w(TAG, "Issue in content DisLike action ASYNC request " + this.contentId,  e);
				}
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.DISLIKE, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}		
			
			// Runs after both SYNC and ASYNC dispatch. Ghost content and NA availability return
			// before reaching it.
			Map parameters = this.getActionDefinition(ContentAction.DISLIKE).getParameters();
			if (SessionImpl.getInstance() != null && parameters != null) {
				if (parameters.containsKey("skipTrack") && parameters.get("skipTrack").equals("true") ) {
					Map forwardParameters = this.getActionDefinition(ContentAction.FORWARD).getParameters();
					
					if (SessionImpl.getInstance() != null && forwardParameters != null
							&& forwardParameters.containsKey("reason")
							&& forwardParameters.get("reason").equals("Skip limit reached")) {
						ALog.w(TAG, " content Forwrd action request not happening, reason: Skip limit reached ");
					} else {
				    	 SessionImpl.getInstance().getStationPlayer().requestPlayerForwardAction(null);
					}	
				}
			}
		} else {
			long time = System.currentTimeMillis() / 1000;

			// Old protocol: the status is set to DISLIKE without the toggle rules, and the rating
			// value 0 means dislike.
			this.likeStatus = LikeStatus.DISLIKE;
			
			TM_RateContentRequestListener rateListener = new TM_RateContentRequestListener();
			rateListener.contentId = this.getContentId();
			rateListener.dislikeCallback = input;
	
			// This new waiter replaces the one created above, and it is the one registered and
			// returned.
			response = new ResponseWaiterImpl();
			response.startWaitTime = time;
			response.hasFinished = false;
			
			waiters.put(this.getContentId(), response);
			ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), 0, rateListener);
		}
		return response;
	}
	
	/**
	 * Call action. NA fails at once; the new protocol sends contentId and sourceSmId by SYNC
	 * thread or ASYNC queue; the old protocol logs an action event and reports success at once.
	 */
	public ResponseWaiter requestContentCallAction(AppMode input1, CallbackContentCallAction input) {
		ResponseWaiterImpl response = new ResponseWaiterImpl();
		if (this.getActionDefinition(ContentAction.CALL).getAvailability() == ActionAvailability.NA) {
			response.hasFinished = true;
			if (input != null) {
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'call' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentCallActionResponse(this, status);
			}
			return response;
		}


		if (mIsUsingNewProtocol == true) {
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.CALL);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content Call action SYNC request " + this.contentId,  e);
				}
				// OnDemandBeaconRunnable calls back only for LIKE and DISLIKE, so this CALL
				// request finishes its waiter without calling input.
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.CALL, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();

			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}	
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content Call action SYNC request " + this.contentId,  e);
				}
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.CALL, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}
		} else {
			// send the action event log
			try {
			// Strips "NEW" and "OLD" from the station id through Util.replace before building the
			// event text.
			String stationId = Util.replace(Util.replace(mParentStation.getStationId(), "NEW", ""), "OLD", "");
			String newParam = null;
			if (input1 == AppMode.BINARY_PROTOCOL) {
				// Fields are joined with semicolons. Example: channel 7, content "c1", station
				// "42" in BINARY_PROTOCOL mode gives "phone;7;c1;42;headunit", and other modes end
				// in "walking".
				newParam = new String("phone" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "headunit");
			} else {
				newParam = new String("phone" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "walking");
			}
			ALog.i(TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");
			
			
			ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, IEventSeverity.EVENT_SEVERITY_NOTIFY, newParam), false);
			} catch (JSONException e) {
				ALog.e(TAG, "Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request " + this.contentId,  e);
			}
			// The old-protocol callback reports success without waiting for the event log.
			response.hasFinished = true;
			if (input != null) {
				List list = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(list);
				input.onContentCallActionResponse(this, status);
			}
		}
		return response;
	}
	
	/**
	 * Navigate action, built like the call action but with "map" as the first event field.
	 */
	public ResponseWaiter requestContentNavigateAction(AppMode input1, CallbackContentNavigateAction input) {
		
		ResponseWaiterImpl response = new ResponseWaiterImpl();
		if(this.getActionDefinition(ContentAction.NAVIGATE).getAvailability() == ActionAvailability.NA){
			response.hasFinished = true;
			if (input != null) {
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'navigate' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentNavigateActionResponse(this, status);
			}
			return response;
		}

		if (mIsUsingNewProtocol == true) {
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.NAVIGATE);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content navigation action SYNC request new protocol " + this.contentId,  e);
				}
				// As with CALL, the SYNC runnable finishes the waiter without calling this
				// callback.
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.NAVIGATE, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();

			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content navigation action ASYNC request new protocol " + this.contentId,  e);
				}
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.NAVIGATE, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}
		} else {
			// send the action event log
			try {
			String stationId = Util.replace(Util.replace(mParentStation.getStationId(), "NEW", ""), "OLD", "");
			String newParam = null;
			if (input1 == AppMode.BINARY_PROTOCOL) {
				newParam = new String("map" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "headunit");
			} else {
				newParam = new String("map" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "walking");
			}
			ALog.i(TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");
			ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, IEventSeverity.EVENT_SEVERITY_NOTIFY, newParam), false);
			
			} catch (JSONException e) {
				ALog.e(TAG, "Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request " + this.contentId,  e);
			}
			
			response.hasFinished = true;
			if (input != null) {
				List list = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(list);
				input.onContentNavigateActionResponse(this, status);
			}
		}
		return response;
	}

	/**
	 * Only sends a "web" action event. It always returns null and never calls input, and it needs
	 * a non-null parent station.
	 */
	public ResponseWaiter requestContentViewWebUrlAction(AppMode input1, CallbackContentViewWebUrlAction input) {
		try {
			String stationId = Util.replace(Util.replace(mParentStation.getStationId(), "NEW", ""), "OLD", "");
			String newParam = null;
			if (input1 == AppMode.BINARY_PROTOCOL) {
				newParam = new String("web" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "headunit");
			} else {
				newParam = new String("web" + ";" + mParentStation.getChannelId() + ";" + this.contentId + ";" + stationId + ";" + "walking");
			}
			ALog.i(TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");
			ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, IEventSeverity.EVENT_SEVERITY_NOTIFY, newParam), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request " + this.contentId,  e);
		}
		return null;
	}
	
	/**
	 * Share action: NA fails at once, the new protocol uses the beacon paths, and the old protocol
	 * calls shareRequest and reports success at once.
	 */
	public ResponseWaiter requestContentShareAction(CallbackContentShareAction input) {

		ResponseWaiterImpl response = new ResponseWaiterImpl();
		if (this.getActionDefinition(ContentAction.SHARE).getAvailability() == ActionAvailability.NA) {
			response.hasFinished = true;
			if (input != null) {
				List errorlist = new ArrayList();
				errorlist.add(new ErrorImpl(-1, "The action 'share' is unavailble for this content"));
				ResponseStatusImpl status= new ResponseStatusImpl(errorlist);
				input.onContentShareActionResponse(this, status);
			}
			return response;
		}


		if (mIsUsingNewProtocol == true) {
			if (this.isGhostContent == true) {
				response.hasFinished = true;
				return response;
			}
			
			ActionDefinitionImpl actionDef = (ActionDefinitionImpl)this.getActionDefinition(ContentAction.SHARE);
			if (actionDef.getAvailability() == ActionAvailability.SYNC) {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content share action SYNC request new protocol " + this.contentId,  e);
				}
				// As with CALL, the SYNC runnable finishes the waiter without calling this
				// callback.
				OnDemandBeaconRunnable onDemand = new OnDemandBeaconRunnable(ActionDefinitionType.SHARE, mParentStation, tracking, input, jo, actionDef);
				Thread newThread = new Thread(onDemand);
				newThread.start();

			} else {
				response.startWaitTime = System.currentTimeMillis() / 1000;
				String tracking = String.valueOf(trackingID);
				trackingID++;
				waiters.put(tracking, response);
				
				JSONObject jo = null;
				try {
					jo = new JSONObject();
					jo.put("contentId", this.getContentId());
					if(this.getSourceStationManagerId() != null){
						jo.put("sourceSmId", this.getSourceStationManagerId());
					}
				} catch (JSONException e) {
					ALog.w(TAG, "Issue in content share action ASYNC request new protocol " + this.contentId,  e);
				}
				BeaconManager.AsyncActionsBuilder action = new BeaconManager.AsyncActionsBuilder(mParentStation, actionDef, jo, response.startWaitTime, new ContentActionsResultListener(ContentAction.SHARE, input, tracking));
				BeaconManager.getInstance().addAsyncAction(action);
			}
		} else {
			ProtocolTransactionManager.getInstance().shareRequest(mParentStation, this);
			response.hasFinished = true;
			if (input != null) {
				List list = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(list);
				input.onContentShareActionResponse(this, status);
			}
		}
		return response;
	}
	
	/**
	 * Completes an ASYNC action. It finds the waiter by tracking key, casts the stored callback to
	 * the type that matches the action, reports an empty status on success or one ErrorImpl with
	 * code -1 on failure, then finishes and removes the waiter. The parameters map is not read.
	 */
	private class ContentActionsResultListener implements BeaconManager.AsynchronousActionResultListener {
		ContentAction action;
		String trackingId;
		Object callback;
		
		public ContentActionsResultListener(ContentAction action, Object input, String tracking) {
			this.action = action;
			callback = input;
			trackingId = tracking;
		}
		
		@Override
		public void onActionResult(boolean success, HashMap parameters) {
			// A missing waiter means the response was already handled.
			ResponseWaiterImpl response = (ResponseWaiterImpl)waiters.get(trackingId);
			if (response == null) { // response has been returned. Leave!
				return;
			}
			// A null callback still finishes and removes the waiter.
			if (callback != null) {
				if (success) {
					if (action == ContentAction.LIKE) {
						List warnings = new ArrayList();
						ResponseStatusImpl status = new ResponseStatusImpl(warnings);
						CallbackContentLikeAction likeActionCallback = (CallbackContentLikeAction)callback;
						likeActionCallback.onContentLikeActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.DISLIKE) {
						List warnings = new ArrayList();
						ResponseStatusImpl status = new ResponseStatusImpl(warnings);
						CallbackContentDislikeAction dislikeActionCallback = (CallbackContentDislikeAction)callback;
						dislikeActionCallback.onContentDislikeActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.SHARE) {
						List warnings = new ArrayList();
						ResponseStatusImpl status = new ResponseStatusImpl(warnings);
						CallbackContentShareAction shareActionCallback = (CallbackContentShareAction)callback;
						shareActionCallback.onContentShareActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.CALL) {
						List warnings = new ArrayList();
						ResponseStatusImpl status = new ResponseStatusImpl(warnings);
						CallbackContentCallAction callActionCallback = (CallbackContentCallAction)callback;
						callActionCallback.onContentCallActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.NAVIGATE) {
						List warnings = new ArrayList();
						ResponseStatusImpl status = new ResponseStatusImpl(warnings);
						CallbackContentNavigateAction navigateActionCallback = (CallbackContentNavigateAction)callback;
						navigateActionCallback.onContentNavigateActionResponse(ContentImpl.this, status);
					}
				} else {
					if (action == ContentAction.LIKE) {
						List errorList = new ArrayList();
						ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Like' Failed");
						errorList.add(error);
						ResponseStatusImpl status = new ResponseStatusImpl(errorList);
						CallbackContentLikeAction likeActionCallback = (CallbackContentLikeAction)callback;
						likeActionCallback.onContentLikeActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.DISLIKE) {
						List errorList = new ArrayList();
						ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Dislike' Failed");
						errorList.add(error);
						ResponseStatusImpl status = new ResponseStatusImpl(errorList);
						CallbackContentDislikeAction dislikeActionCallback = (CallbackContentDislikeAction)callback;
						dislikeActionCallback.onContentDislikeActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.SHARE) {
						List errorList = new ArrayList();
						ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Share' Failed");
						errorList.add(error);
						ResponseStatusImpl status = new ResponseStatusImpl(errorList);
						CallbackContentShareAction shareActionCallback = (CallbackContentShareAction)callback;
						shareActionCallback.onContentShareActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.CALL) {
						List errorList = new ArrayList();
						ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Call' Failed");
						errorList.add(error);
						ResponseStatusImpl status = new ResponseStatusImpl(errorList);
						CallbackContentCallAction callActionCallback = (CallbackContentCallAction)callback;
						callActionCallback.onContentCallActionResponse(ContentImpl.this, status);
					} else if (action == ContentAction.NAVIGATE) {
						List errorList = new ArrayList();
						ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Navigate' Failed");
						errorList.add(error);
						ResponseStatusImpl status = new ResponseStatusImpl(errorList);
						CallbackContentNavigateAction navigateActionCallback = (CallbackContentNavigateAction)callback;
						navigateActionCallback.onContentNavigateActionResponse(ContentImpl.this, status);
					}
				}
			}
			

			// Runs after any callback, whether or not the action matched a branch.
			response.hasFinished = true;
			waiters.remove(trackingId);
		}
		
	}

	/**
	 * Sends a SYNC action beacon on its own thread and completes the waiter that the starting
	 * request registered under trackingID.
	 */
	private class OnDemandBeaconRunnable implements Runnable {
		public ActionDefinitionType type;
		public StationImpl parentStation;
		public String trackingID;
		public Object callback;
		public JSONObject extraParameters;
		public ActionDefinitionImpl actionDefinition;
		
		public OnDemandBeaconRunnable(ActionDefinitionType inputType, StationImpl inputStation, String inputID, Object inputCallback, JSONObject inputParameters, ActionDefinitionImpl inputDefinition) {
			type = inputType;
			parentStation = inputStation;
			trackingID = inputID;
			callback = inputCallback;
			extraParameters = inputParameters;
			actionDefinition = inputDefinition;
		}
		
		public void run() {
			// The thread name marks these beacon threads in thread dumps and logs.
			Thread.currentThread().setName("SDK_OnDemandBeacon");
			// A missing waiter means the response was already handled, and the beacon is not sent.
			ResponseWaiterImpl response = (ResponseWaiterImpl)waiters.get(trackingID);
			if (response == null) { // response has been returned. Leave!
				return;
			}
			
			if (parentStation != null) {
				if (SessionImpl.getInstance() != null) {
					BeaconManager bManager = BeaconManager.getInstance();
					if (bManager != null) {
						if (actionDefinition != null) {
							ResponseStatusImpl status = null;
							// A true result gives an empty status; false gives one ErrorImpl with
							// code -1 that names the action string.
							if (bManager.sendOnDemandBeacon(parentStation, ContentImpl.this, actionDefinition, extraParameters, false) == true) {
								List list = new ArrayList();
								status = new ResponseStatusImpl(list);
							} else {
								List errorlist = new ArrayList();
								errorlist.add(new ErrorImpl(-1, "Request for action: " + type.getActionDefinitionString() + " has FAILED"));
								status= new ResponseStatusImpl(errorlist);
							}
							
							// Only LIKE and DISLIKE types call back. Other types still send the
							// beacon and finish the waiter.
							if (callback != null) {
								if (type.equals(ActionDefinitionType.LIKE)) {
									CallbackContentLikeAction likeActionCallback = (CallbackContentLikeAction)callback;
									likeActionCallback.onContentLikeActionResponse(ContentImpl.this, status);
								} else if (type.equals(ActionDefinitionType.DISLIKE)) {
									CallbackContentDislikeAction dislikeActionCallback = (CallbackContentDislikeAction)callback;
									dislikeActionCallback.onContentDislikeActionResponse(ContentImpl.this, status);
								}
							}
						}
					} else {
						ALog.e(TAG, "OnDemandBeaconRunnable.run session.bManager is null");
					}
				} else {
					ALog.e(TAG, "OnDemandBeaconRunnable.run Session is null");
				}
			} else {
				ALog.e(TAG, "OnDemandBeaconRunnable.run parentStation is null");
			}
			
			// Reached on every path past the early return, including a null station, session or
			// BeaconManager, so the waiter never stays registered.
			response.hasFinished = true;
			waiters.remove(trackingID);
		}
	}
	
	/**
	 * Clears all four rendered-line caches so the next getter call rebuilds them from the new
	 * text.
	 */
	public void setDescription1 (String value) {
		description1 = value;
		renderedInfoLine = null;
		renderedInfoLine1 = null;
		renderedInfoLine2 = null;
		renderedInfoLine3 = null;
	}
	
	/**
	 * Leaves the caches alone, so lines built earlier keep the old description2 until
	 * setDescription1 is called.
	 */
	public void setDescription2 (String value) {
		description2 = value;

	}
	
	/**
	 * Has an empty body, so the messages built in isEqualTo are not output anywhere.
	 */
	private static void log(String msg) {
	}

	public CustomParams getContentCustomParams() {
		return mContentCustomParams;
	}

	public void setContentCustomParams(CustomParams contentCustomParams) {
		mContentCustomParams = contentCustomParams;
	}

	/**
	 * Holds the stationGroup value read by the JSON constructor, or whatever setmDownloadedTag
	 * stored.
	 */
	public String getmDownloadedTag() {
		return mDownloadedTag;
	}

	public void setmDownloadedTag(String mDownloadedTag) {
		this.mDownloadedTag = mDownloadedTag;
	}
}
