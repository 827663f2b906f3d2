package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.util.TestUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for the station description.
 *
 */
public class StationDescriptionImpl implements StationDescription, IJsonFieldNameConstants {

    private static final boolean DEBUG = false;
    private static final String TAG = "StationDescriptionImpl";

    /**
     * Station type.
     */
    public static class StationType {
        /**
         * Instances exist only as these constants, so types can be compared with ==, as
         * isTypeSubTypeEqual does.
         */
        public static final StationType STATION_TYPE_GROUP = new StationType(10000);
        public static final StationType STATION_TYPE_MAGNET = new StationType(10001);
        public static final StationType STATION_TYPE_TRAFFIC = new StationType(10002);
        public static final StationType STATION_TYPE_VOICENOTES = new StationType(10004);
        public static final StationType STATION_TYPE_INVISIBLE = new StationType(20000);
        public static final StationType STATION_TYPE_NEWPROTO = new StationType(50000);

        private final int stationType;

        private StationType(int val) {
            stationType = val;
        }

        public int getStationType() {
            return stationType;
        }

        /**
         * Every unmapped value maps to INVISIBLE, including 20000 and 50000. NEWPROTO is never
         * returned, so it only comes from the field default.
         */
        public static StationType valueOf(int val) {
            switch (val) {
                case 10000:
                    return STATION_TYPE_GROUP;
                case 10001:
                    return STATION_TYPE_MAGNET;
                case 10002:
                    return STATION_TYPE_TRAFFIC;
                case 10004:
                    return STATION_TYPE_VOICENOTES;
                default:
                    return STATION_TYPE_INVISIBLE;
            }
        }
    }

    /**
     * Station sub-type.
     */
    public static class StationSubtype {
        //   STATION_GROUP
        public static final StationSubtype STATION_SUBTYPE_NONE = new StationSubtype(0);
        public static final StationSubtype STATION_SUBTYPE_GROUP_MAGNET = new StationSubtype(1);
        public static final StationSubtype STATION_SUBTYPE_GROUP_TRAFFIC = new StationSubtype(2);
        public static final StationSubtype STATION_SUBTYPE_GROUP_SHOUTS = new StationSubtype(4);
        public static final StationSubtype STATION_SUBTYPE_GROUP_NEARBY = new StationSubtype(6);
        public static final StationSubtype STATION_SUBTYPE_GROUP_MAX = new StationSubtype(7);
        //   STATION_MAGNET
        public static final StationSubtype STATION_SUBTYPE_MAGNET_BASE = new StationSubtype(1000);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_FIND = new StationSubtype(1001);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_HUNGRY = new StationSubtype(1002);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_COFFEE = new StationSubtype(1003);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_POLICE = new StationSubtype(1004);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_ERRANDS = new StationSubtype(1005);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_BATHROOM = new StationSubtype(1006);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_GAS = new StationSubtype(1007);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_CALENDAR = new StationSubtype(1008);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_WEATHER = new StationSubtype(1009);
        public static final StationSubtype STATION_SUBTYPE_MAGNET_MAX = new StationSubtype(1010);
        //   STATION_TRAFFIC
        public static final StationSubtype STATION_SUBTYPE_TRAFFIC_BASE = new StationSubtype(2000);
        public static final StationSubtype STATION_SUBTYPE_TRAFFIC_EXPLICIT = new StationSubtype(2001);
        public static final StationSubtype STATION_SUBTYPE_TRAFFIC_AUTOMATIC = new StationSubtype(2002);
        public static final StationSubtype STATION_SUBTYPE_TRAFFIC_NEARBY = new StationSubtype(2003);
        public static final StationSubtype STATION_SUBTYPE_TRAFFIC_MAX = new StationSubtype(2004);
        //   STATION_VOICENOTES
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_BASE = new StationSubtype(4000);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_CORRIDOR = new StationSubtype(4001);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_CITY = new StationSubtype(4003);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_TOPIC = new StationSubtype(4005);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_FOLLOWING = new StationSubtype(4008);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_FACEBOOK = new StationSubtype(4100);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_TWITTERSELF = new StationSubtype(4102);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_IPOD = new StationSubtype(4200);
        public static final StationSubtype STATION_SUBTYPE_VOICENOTES_MAX = new StationSubtype(4999);

        private final int stationSubtype;

        private StationSubtype(int value) {
            this.stationSubtype = value;
        }

        public int getStationSubtype() {
            return stationSubtype;
        }

        /**
         * Convert from integer to StationSubtype. An unknown value returns STATION_SUBTYPE_NONE.
         *
         * @param value The station subtype as an integer
         * @return The matching StationSubtype or STATION_SUBTYPE_NONE.
         */
        public static StationSubtype valueOf(int value) {
            // Unknown values return NONE, which is also the result for 0, so callers cannot tell
            // the two apart. The ranges follow the type: 0–7 group, 1000s magnet, 2000s traffic,
            // 4000s voice notes. The BASE and MAX markers are mapped like ordinary members.
            switch (value) {
                case 0:
                    return STATION_SUBTYPE_NONE;
                case 1:
                    return STATION_SUBTYPE_GROUP_MAGNET;
                case 2:
                    return STATION_SUBTYPE_GROUP_TRAFFIC;
                case 4:
                    return STATION_SUBTYPE_GROUP_SHOUTS;
                case 6:
                    return STATION_SUBTYPE_GROUP_NEARBY;
                case 7:
                    return STATION_SUBTYPE_GROUP_MAX;
                case 1000:
                    return STATION_SUBTYPE_MAGNET_BASE;
                case 1001:
                    return STATION_SUBTYPE_MAGNET_FIND;
                case 1002:
                    return STATION_SUBTYPE_MAGNET_HUNGRY;
                case 1003:
                    return STATION_SUBTYPE_MAGNET_COFFEE;
                case 1004:
                    return STATION_SUBTYPE_MAGNET_POLICE;
                case 1005:
                    return STATION_SUBTYPE_MAGNET_ERRANDS;
                case 1006:
                    return STATION_SUBTYPE_MAGNET_BATHROOM;
                case 1007:
                    return STATION_SUBTYPE_MAGNET_GAS;
                case 1008:
                    return STATION_SUBTYPE_MAGNET_CALENDAR;
                case 1009:
                    return STATION_SUBTYPE_MAGNET_WEATHER;
                case 1010:
                    return STATION_SUBTYPE_MAGNET_MAX;
                case 2000:
                    return STATION_SUBTYPE_TRAFFIC_BASE;
                case 2001:
                    return STATION_SUBTYPE_TRAFFIC_EXPLICIT;
                case 2002:
                    return STATION_SUBTYPE_TRAFFIC_AUTOMATIC;
                case 2003:
                    return STATION_SUBTYPE_TRAFFIC_NEARBY;
                case 2004:
                    return STATION_SUBTYPE_TRAFFIC_MAX;
                case 4000:
                    return STATION_SUBTYPE_VOICENOTES_BASE;
                case 4001:
                    return STATION_SUBTYPE_VOICENOTES_CORRIDOR;
                case 4003:
                    return STATION_SUBTYPE_VOICENOTES_CITY;
                case 4005:
                    return STATION_SUBTYPE_VOICENOTES_TOPIC;
                case 4008:
                    return STATION_SUBTYPE_VOICENOTES_FOLLOWING;
                case 4100:
                    return STATION_SUBTYPE_VOICENOTES_FACEBOOK;
                case 4102:
                    return STATION_SUBTYPE_VOICENOTES_TWITTERSELF;
                case 4200:
                    return STATION_SUBTYPE_VOICENOTES_IPOD;
                case 4999:
                    return STATION_SUBTYPE_VOICENOTES_MAX;
                default:
                    return STATION_SUBTYPE_NONE;
            }
        }
    }


    /**
     * The type stays NEWPROTO unless a constructor or parser sets it.
     */
    public StationType mType = StationType.STATION_TYPE_NEWPROTO;
    public StationSubtype mSubtype = StationSubtype.STATION_SUBTYPE_NONE;
    private boolean mIsCollection = false;
    private String mStationId;
    private String mDescriptionVersion;
    private String mSmId;
    private String mName;
    private String mPhoneticNames;
    private String titleName;
    private String mLongName;
    private boolean mIsFeatured;
    private boolean mIsCached;
    private int mPrefetchMax;
    private int mPresetIndex;
    private String mIconURL;
    private String mIconURLSmall;
    private String mIconURLMedium;
    private String mIconURLLarge;
    private String mContentProviderLogoURL;
    private String mContentProviderName;
    private String mAbout;
    private String mIconName;
    private String mStationClass;
    /**
     * Holds StationViewMode values, compared by identity in isEqualViewModes.
     */
    private List mViewModes;
    /**
     * Holds ActionDefinitionImpl elements. isEqualActionDefs casts to that type.
     */
    private List mActionDefs;
    private String mTags;
    private CacheHint mCachePolicy;
    private boolean mIsExplicit;

    private String mLikeIconURL;
    private String mDislikeIconURL;
    private String mLikeSelectedIconURL;
    private String mDislikeSelectedIconURL;
    private CustomParams mStationCustomParams;

    private String mDownloadedTag;
    /**
     * In this class the flag only changes how getExplicit() resolves the explicit status.
     */
    private boolean mIsUsingNewProtocol;
    private String mConfigAppUrl;
    /**
     * The new-protocol parser stores String values here. The old-protocol parser may also store
     * numbers, booleans or JSON objects. create() adds a "tags" entry.
     */
    protected HashMap mCustomParams;

    public String getmDownloadedTag() {
        return mDownloadedTag;
    }

    public void setmDownloadedTag(String newDownloadTag) {
        mDownloadedTag = newDownloadTag;
    }

    public boolean getIsCollection() {
        return mIsCollection;
    }

    /**
     * This is the same field the parsers fill from "stationGroup".
     */
    public String getStationGroupName() {
        return mDownloadedTag;
    }

    public void setIsCollection(boolean newCollectionStatus) {
        mIsCollection = newCollectionStatus;
    }

    /**
     * Constructor.
     */
    public StationDescriptionImpl() {
        super();
    }

    /**
     * A constructor that allows for explicit setting of station type and subtype.
     *
     * @param stationType The station type.
     * @param subType     The station subtype.
     */
    protected StationDescriptionImpl(StationType stationType, StationSubtype subType) {
        // The type and subtype are taken as given, with no null check.
        setStationType(stationType);
        setStationSubType(subType);
    }

    /**
     * Constructor that specified a station id.
     *
     * @param stationId The station id.
     */
    public StationDescriptionImpl(String stationId) {
        this.mStationId = stationId;
        // Any non-null id that does not start with "NEW" gets type INVISIBLE and the new-protocol
        // flag. This includes ids built with the "OLD" prefix. A null id keeps the defaults: type
        // NEWPROTO and the new-protocol flag false.
        if (stationId != null && !stationId.startsWith("NEW")) {
            setStationType(StationType.STATION_TYPE_INVISIBLE);
            setIsUsingNewProtocol(true);
        }
    }

    /**
     * Constructor that creates the station description from a JSON encoded string.
     *
     * @param jsonObject The JSON encoded string describing the station.
     */
    protected StationDescriptionImpl(JSONObject jsonObject) {
        // Missing keys fall to optInt/optLong defaults of 0. Type 0 maps to INVISIBLE, subtype 0
        // to NONE, and the id becomes "OLD0".
        setStationType(StationType.valueOf(jsonObject.optInt("type")));
        setStationSubType(StationSubtype.valueOf(jsonObject.optInt("subtype")));
        setStationId("OLD" + String.valueOf(jsonObject.optLong("serviceId")));
    }

    /**
     * Create a station description from a JSON encoded string.
     *
     * @param jsonObject The JSON encoded string describing the station.
     * @param stationId  The station id.
     * @return The station description for the given stationId.
     * @throws JSONException
     */
    public static StationDescriptionImpl create(JSONObject jsonObject, String stationId) throws JSONException {
        StationDescriptionImpl s = new StationDescriptionImpl(stationId);
        String nameStr = jsonObject.optString("name");
        String longNameStr = jsonObject.optString("longName");
        // A missing or empty "name" falls back to "longName" for both title and name. Example:
        // name "", longName "Jazz Hits" gives title and name "Jazz Hits".
        if (nameStr.equalsIgnoreCase("")) {
            s.setTitleName(longNameStr);
            s.setName(longNameStr);
        } else {
            s.setTitleName(nameStr);
            s.setName(nameStr);
        }

        s.setAbout(jsonObject.optString("about"));
        s.setIconURL(jsonObject.optString("iconURL"));
        s.setSmId(jsonObject.optString("smId"));
        s.setPresetIndex(jsonObject.optInt("presetIndex"));
        s.setIsExplicit(jsonObject.optBoolean("explicit"));
        // The provider name is set only when the key exists. Otherwise it stays null, and
        // toJSONObject leaves it out.
        if (jsonObject.has("contentProviderName")) {
            s.setStationContentProviderName(jsonObject.optString("contentProviderName"));
        }

        s.setStationCachePolicy(Util.getCacheHint(jsonObject.optString("cachePolicy")));

        JSONObject objCustomParams = jsonObject.optJSONObject("customParams");
        if (objCustomParams != null) {
            HashMap params = new HashMap();
            JSONArray namesCustomParams = objCustomParams.names();
            if (namesCustomParams != null) {
                for (int i = 0; i < namesCustomParams.length(); i++) {
                    String key = namesCustomParams.getString(i);
                    params.put(key, objCustomParams.getString(key));
                }
            }
            s.mCustomParams = params;
        }

        // Tags go into the custom-params map under "tags", creating the map when "customParams"
        // was absent. mTags itself is not set here, so getTags() stays null.
        String tags = StringUtility.createCopy(jsonObject.optString("tags"));
        if (tags != null) {
            if (s.mCustomParams == null) {
                s.mCustomParams = new HashMap();
            }
            s.mCustomParams.put("tags", tags);
        }
        s.setIconName("");

        return s;
    }

    public String getStationId() {
        return mStationId;
    }

    public boolean getExplicit() {
        // Under the old protocol an "explicit" custom param overrides mIsExplicit. Only the value
        // "true" counts, compared case-sensitively, whether stored as a String or a Boolean. Any
        // other value yields false.
        if (!mIsUsingNewProtocol) {
            if (mCustomParams != null && mCustomParams.containsKey("explicit")) {
                Object value = mCustomParams.get("explicit");
                return "true".equals(String.valueOf(value));
            }
        }
        return mIsExplicit;
    }

    /**
     * Convenience method to compare station type and subtype.  Returns true if equal
     *
     * @return True if the station type and subtype are equal.
     */
    protected boolean isTypeSubTypeEqual(StationDescriptionImpl newStation) {
        boolean match = false;

        // Reference comparison is enough because both classes hand out only their shared
        // constants. Matching null subtypes count as equal, but a null type on either side never
        // matches.
        if (mType != null && newStation.mType != null)
            if (mType == newStation.mType && mSubtype == newStation.mSubtype)
                match = true;

        return match;
    }

    /**
     * A convenience method to determine if two stations are equal. A string compare is performed on their station ids.
     *
     * @return True if the two stations are equal.
     */
    protected boolean isEqual(StationDescriptionImpl newStation) {
        // Only the station ids are compared. This description's id must be non-null.
        return (mStationId.equals(newStation.mStationId) ? true : false);
    }

    /**
     * Returns the user defined name for the station.
     *
     * @return The user defined name.
     */
    public String getTitleName() {
        return titleName;
    }

    /**
     * Return the description version. The description version identifies the 'version' of the description of the station.
     *
     * @return The description version.
     */
    public String getDescriptionVersion() {
        return mDescriptionVersion;
    }

    /**
     * Return the URL to the configuration app for the station.
     *
     * @return The URL to the configuration app.
     */
    public String getConfigAppUrl() {
        return mConfigAppUrl;
    }

    /**
     * Return the smart magnet id for the station.
     *
     * @return The smart managent id for the station.
     */
    public String getSmId() {
        return mSmId;
    }

    /**
     * Return a longer more complete version of the name.
     *
     * @return The longer more complete version of the name.
     */
    public String getLongName() {
        return mLongName;
    }

    /**
     * Determine if a station is featured.
     *
     * @return True if the station is featured.
     */
    public boolean isFeatured() {
        return mIsFeatured;
    }

    /**
     * Determine if the station description has been cached.
     *
     * @return True if the station description has been cached.
     */
    public boolean isCached() {
        return mIsCached;
    }

    /**
     * Return the maximum number of prefetched events.
     *
     * @return The maximum number of prefetched events.
     */
    public int getPrefetchMax() {
        return mPrefetchMax;
    }

    /**
     * Return the preset index corresponding to the station.
     *
     * @return The preset index.
     */
    public int getPresetIndex() {
        return mPresetIndex;
    }

    /**
     * Return the URL to the prvider logo used for the station.
     *
     * @return The URL to the previder logo used for the station.
     */
    public String getContentProviderLogoURL() {
        // A new String is returned, so callers never hold the stored instance.
        return mContentProviderLogoURL != null ? new String(mContentProviderLogoURL) : null;
    }

    /**
     * Return a string containing tags associated with the station.
     *
     * @return The tag string.
     */
    public String getTags() {
        return mTags != null ? new String(mTags) : null;
    }

    /**
     * Return the station type.
     *
     * @return The station type.
     */
    public StationType getType() {
        return mType;
    }

    /**
     * Return the station sub-type.
     *
     * @return The station sub-type.
     */
    public StationSubtype getSubtype() {
        return mSubtype;
    }

    /**
     * Return the station class.
     *
     * @return The station class.
     */
    public String getStationClass() {
        return mStationClass;
    }

    /**
     * Return the custom parameters.
     *
     * @return The custom parameters.
     */
    public HashMap getCustomParams() {
        return mCustomParams;
    }

    /**
     * Return the station name.
     *
     * @return The name of the station.
     */
    public String getName() {
        return mName;
    }

    /**
     * Return the 'about' string describing the station.
     *
     * @return The 'about' string.
     */
    public String getAbout() {
        return mAbout;
    }

    /**
     * Return the name associated with the station icon.
     *
     * @return The name associated with the station icon.
     */
    public String getIconName() {
        return mIconName;
    }

    /**
     * Return the icon URL.
     *
     * @return The icon URL.
     */
    public String getIconURL() {
        // The fallback runs only when mIconURL is exactly "". It tries the "icon_url" custom param
        // first, then "icon". A hit is written back into mIconURL, so later calls, isEqualTo and
        // toJSONObject all see the substituted value. A null mIconURL returns null with no
        // fallback.
        if ("".equals(mIconURL)) {
            if (mCustomParams != null) {
                if (mCustomParams.containsKey("icon_url")) {
                    mIconURL = (String) mCustomParams.get("icon_url");
                    return mIconURL;
                } else if (mCustomParams.containsKey("icon")) {
                    mIconURL = (String) mCustomParams.get("icon");
                    return mIconURL;
                }
            }
            return "";
        } else {
            return mIconURL == null ? null : new String(mIconURL);
        }
    }

    /**
     * Return the small icon URL.
     *
     * @return The small icon URL.
     */
    public String getIconURLSmall() {
        return mIconURLSmall == null ? null : new String(mIconURLSmall);
    }

    /**
     * Return the medium icon URL.
     *
     * @return The medium icon URL.
     */
    public String getIconURLMedium() {
        return mIconURLMedium == null ? null : new String(mIconURLMedium);
    }

    /**
     * Return the large icon URL.
     *
     * @return The large icon URL.
     */
    public String getIconURLLarge() {
        return mIconURLLarge == null ? null : new String(mIconURLLarge);
    }

    private String getIconURL(Station stn, StationAction stnAction, String urlStr) {
        String iconURL = null;

        // A non-empty stored URL wins. Otherwise the station's action definition for the action is
        // used, unless its availability is NA. The result is null when neither applies.
        if (urlStr != null && !urlStr.equals("")) {
            iconURL = new String(urlStr);
        } else {
            ActionDefinition what = stn.getActionDefinition(stnAction);
            if (what != null && what.getAvailability() != ActionAvailability.NA) {
                Object iconURLasURL = what.getIconURL();
                iconURL = iconURLasURL == null ? null : new String(iconURLasURL.toString());
            }
        }

        return iconURL;
    }

    private String getSelectedIconURL(Station stn, StationAction stnAction, String urlStr) {
        String iconURL = null;

        // Same rules as getIconURL(Station, …), but the fallback takes the pressed-state icon of
        // the action definition.
        if (urlStr != null && !urlStr.equals("")) {
            iconURL = new String(urlStr);
        } else {
            ActionDefinition what = stn.getActionDefinition(stnAction);
            if (what != null && what.getAvailability() != ActionAvailability.NA) {
                Object iconURLasURL = what.getIconURLPressed();
                iconURL = iconURLasURL == null ? null : new String(iconURLasURL.toString());
            }
        }

        return iconURL;
    }

    /**
     * Return the like icon URL.
     *
     * @param stn The station for which the icon URL is requested.
     * @return The icon IRL for the like icon.
     */
    public String getLikeIconURL(Station stn) {
        return getIconURL(stn, StationAction.LIKE, mLikeIconURL);
    }

    /**
     * Return the dislike icon URL.
     *
     * @param stn The station for which the icon URL is requested.
     * @return The icon URL for the dislike icon.
     */
    public String getDislikeIconURL(Station stn) {
        return getIconURL(stn, StationAction.DISLIKE, mDislikeIconURL);
    }

    /**
     * Return the like icon URL associated with a selected 'like'.
     *
     * @param stn The station for which the icon is requested.
     * @return The icon URL associated with a selected 'like'.
     */
    public String getLikeSelectedIconURL(Station stn) {
        return getSelectedIconURL(stn, StationAction.LIKE, mLikeSelectedIconURL);
    }

    /**
     * Return the dislike icon URL associated with a selected 'dislike'.
     *
     * @param stn The station for which the icon is requested.
     * @return The icon URL associated with a selected 'dislike'.
     */
    public String getDislikeSelectedIconURL(Station stn) {
        return getSelectedIconURL(stn, StationAction.DISLIKE, mDislikeSelectedIconURL);
    }

    /**
     * Return the content provider name.
     *
     * @return The content provider name.
     */
    public String getStationContentProviderName() {
        return mContentProviderName;
    }

    /**
     * Return the cache policy for the station.
     *
     * @return The cache policy for the station.
     */
    public CacheHint getStationCachePolicy() {
        return mCachePolicy;
    }

    /**
     * Set the class for the station.
     *
     * @param className The class name for the station.
     */
    public void setStationClass(String className) {
        mStationClass = StringUtility.createCopy(className);
    }

    /**
     * Set the custom parameters for the station.
     *
     * @param cParams A hash of key value pairs for the station custom parameters.
     */
    public void setCustomParams(HashMap cParams) {
        mCustomParams = cParams;
    }

    /**
     * Set the tags for the station.
     *
     * @param tagStr A string containing the tags for the station.
     */
    public void setTags(String tagStr) {
        mTags = StringUtility.createCopy(tagStr);
    }

    /**
     * Set the URL of the logo used for the station.
     *
     * @param logoURL The URL of the logo used for the station.
     */
    public void setContentProviderLogoURL(String logoURL) {
        mContentProviderLogoURL = StringUtility.createCopy(logoURL);
    }

    /**
     * Set the user defined name for the station.
     *
     * @param nameStr The user defined name for the station.
     */
    public void setTitleName(String nameStr) {
        titleName = StringUtility.createCopy(nameStr);
    }

    /**
     * Set the station type.
     *
     * @param type The station type.
     */
    public void setStationType(StationType type) {
        mType = type;
    }

    /**
     * Set the station sub-type.
     *
     * @param subtype The station sub-type.
     */
    public void setStationSubType(StationSubtype subtype) {
        mSubtype = subtype;
    }

    /**
     * Set the URL of the configuration app for the station.
     *
     * @param url The station configuration app URL.
     */
    public void setConfigAppUrl(String url) {
        mConfigAppUrl = url;
    }

    /**
     * Set that status the describes whether the station is cached.
     *
     * @param isCached A status indicating whether the station is cached.
     */
    public void setIsCached(boolean isCached) {
        mIsCached = isCached;
    }

    /**
     * Set the status for a featured station.
     *
     * @param isFeatured The status for a featured station.
     */
    public void setIsFeatured(boolean isFeatured) {
        mIsFeatured = isFeatured;
    }

    /**
     * Set the maximum number of prefetch events.
     *
     * @param max The maximum number of prefetch events.
     */
    public void setPrefetchMax(int max) {
        mPrefetchMax = max;
    }

    /**
     * Set the new protocol status.
     *
     * @param bool The new protocol status.
     */
    public void setIsUsingNewProtocol(boolean bool) {
        mIsUsingNewProtocol = bool;
    }

    /**
     * Set the station id.
     *
     * @param sid The station id.
     */
    public void setStationId(String sid) {
        mStationId = StringUtility.createCopy(sid);
    }

    /**
     * Set the description version.
     *
     * @param newDescriptionVersion The description version for the station.
     */
    public void setDescriptionVersion(String newDescriptionVersion) {
        mDescriptionVersion = StringUtility.createCopy(newDescriptionVersion);
    }

    /**
     * Set the smart magnet id associated with the station.
     *
     * @param sid The smart magnet id associated with the station.
     */
    public void setSmId(String sid) {
        mSmId = StringUtility.createCopy(sid);
    }

    /**
     * Set the preset index.
     *
     * @param index The new preset index.
     */
    public void setPresetIndex(int index) {
        mPresetIndex = index;
    }

    /**
     * Set the longer version of the station name.
     *
     * @param longName The longer version of the station name.
     */
    public void setLongName(String longName) {
        mLongName = StringUtility.createCopy(longName);
    }

    /**
     * Set the station name.
     *
     * @param name The station name.
     */
    public void setName(String name) {
        mName = StringUtility.createCopy(name);
    }

    /**
     * Set the 'about' string for the station.
     *
     * @param about The new 'about' string for the station.
     */
    public void setAbout(String about) {
        mAbout = StringUtility.createCopy(about);
    }

    /**
     * Set the icon name associated with the station.
     *
     * @param name The icon name associated with the station.
     */
    public void setIconName(String name) {
        mIconName = StringUtility.createCopy(name);
    }

    /**
     * Set the icon URL.
     *
     * @param url The new icon URL.
     */
    public void setIconURL(String url) {
        mIconURL = StringUtility.createCopy(url);
    }

    /**
     * Set the small icon URL.
     *
     * @param url The small icon URL.
     */
    public void setIconURLSmall(String url) {
        mIconURLSmall = StringUtility.createCopy(url);
    }

    /**
     * Set the medium icon URL.
     *
     * @param url The medium icon URL.
     */
    public void setIconURLMedium(String url) {
        mIconURLMedium = StringUtility.createCopy(url);
    }

    /**
     * Set the large icon URL.
     *
     * @param url The large icon URL.
     */
    public void setIconURLLarge(String url) {
        mIconURLLarge = StringUtility.createCopy(url);
    }

    /**
     * Return the icon URL associated with a 'like' action.
     *
     * @return The like icon URL.
     */
    public String getLikeIconURL() {
        return mLikeIconURL;
    }

    /**
     * Set the icon URL associated with the 'like' action.
     *
     * @param url The icon URL associated with a 'like' action.
     */
    public void setLikeIconURL(String url) {
        mLikeIconURL = StringUtility.createCopy(url);
    }

    /**
     * Return the icon URL associated with a 'dislike' action.
     *
     * @return The icon URL associated with a 'dislike' action.
     */
    public String getDislikeIconURL() {
        return mDislikeIconURL;
    }

    /**
     * Set the icon URL associated with a 'dislike' action.
     *
     * @param url The icon URL associated with a 'dislike' action.
     */
    public void setDislikeIconURL(String url) {
        mDislikeIconURL = StringUtility.createCopy(url);
    }

    /**
     * Return the 'like' icon URL associated with a 'like' being selected.
     *
     * @return The icon URL associated with a 'like' being selected.
     */
    public String getLikeSelectedIconURL() {
        return mLikeSelectedIconURL;
    }

    /**
     * Set the like selected icon URL.
     *
     * @param url The like selected icon URL.
     */
    public void setLikeSelectedIconURL(String url) {
        mLikeSelectedIconURL = StringUtility.createCopy(url);
    }

    /**
     * Return the icon URL associated with a 'disklike selected.
     *
     * @return The icon URL associated with a 'dislike' having been selected.
     */
    public String getDislikeSelectedIconURL() {
        return mDislikeSelectedIconURL;
    }

    /**
     * Set the icon URL associated with a dislike selected.
     *
     * @param url The icon URL associated with a 'dislike' selected.
     */
    public void setDislikeSelectedIconURL(String url) {
        mDislikeSelectedIconURL = StringUtility.createCopy(url);
    }

    /**
     * Set the content provider name for the station.
     *
     * @param name The content provider name.
     */
    public void setStationContentProviderName(String name) {
        mContentProviderName = StringUtility.createCopy(name);
    }

    /**
     * Set the cache policy for the station.
     *
     * @param newPolicy The new cache policy for the station.
     */
    public void setStationCachePolicy(CacheHint newPolicy) {
        mCachePolicy = newPolicy;
    }

    /**
     * Return the view modes supported by the station.
     *
     * @return The view modes supported by the station.
     */
    public List getViewModes() {
        return mViewModes;
    }

    /**
     * Return the action definitions for each supported action by the station.
     *
     * @return The action definitions for each supported action.
     */
    public List getActionDefs() {
        return mActionDefs;
    }

    /**
     * Set the action definitions.
     *
     * @param actionDefs List of the new action definitions.
     */
    public void setActionDefs(List actionDefs) {
        mActionDefs = actionDefs;
    }

    public String getPhoneticNames() {
        return mPhoneticNames;
    }

    public void setPhoneticNames(String names) {
        mPhoneticNames = StringUtility.createCopy(names);
    }

    private boolean isEqualViewModes(List list1, List list2) {
        int size;
        boolean listsMatch = true;

        // The same reference, including both null, counts as equal; exactly one null does not.
        // Elements are compared by identity, in order, so [LIST, MAP] differs from [MAP, LIST].
        if (list1 != list2) {
            if ((list1 == null || list2 == null) || ((size = list1.size()) != list2.size())) {
                listsMatch = false;
            } else {
                for (int index = 0; index < size; index++) {
                    if (((StationViewMode) list1.get(index)) != ((StationViewMode) list2.get(index))) {
                        log("isEqualTo isEqualViewModes index = " + index);
                        listsMatch = false;
                        break;
                    }
                }
            }
        }
        return listsMatch;
    }

    private boolean isEqualActionDefs(List list1, List list2) {
        int size;
        boolean listsMatch = true;

        // Lists are compared in order with ActionDefinitionImpl.isEqualTo. Every element must be
        // an ActionDefinitionImpl, or the cast throws ClassCastException. Null handling matches
        // isEqualViewModes.
        if (list1 != list2) {
            if ((list1 == null || list2 == null) || ((size = list1.size()) != list2.size())) {
                listsMatch = false;
            } else {
                for (int index = 0; index < size; index++) {
                    if (!((ActionDefinitionImpl) list1.get(index)).isEqualTo((ActionDefinitionImpl) list2.get(index))) {
                        log("isEqualTo isEqualActionDefs index = " + index);
                        listsMatch = false;
                        break;
                    }
                }
            }
        }
        return listsMatch;
    }

    /**
     * A method that determines if this station is the same as other station.
     *
     * @param other The other station in the comparison.
     * @return True if the two stations are equal.
     */
    public boolean isEqualTo(StationDescriptionImpl other) {

        // Fields are checked one at a time, and the first mismatch returns false. mType, mSubtype,
        // mIsCached, mDescriptionVersion, mIconName, mStationCustomParams, mIsUsingNewProtocol and
        // mDownloadedTag take no part. Fields are read directly, not through getters, so the lazy
        // icon fallback only counts once it has been cached. The other description must be
        // non-null.
        if (!(TextUtil.areEqual(mStationId, other.mStationId))) {
            log("isEqualTo mStationId " + mStationId + ", " + other.mStationId);
            return false;
        }

        if (!(TextUtil.areEqual(mSmId, other.mSmId))) {
            log("isEqualTo mSmId");
            return false;
        }

        if (!(TextUtil.areEqual(mName, other.mName))) {
            log("isEqualTo mName");
            return false;
        }
        if (!(TextUtil.areEqual(mPhoneticNames, other.mPhoneticNames))) {
            log("isEqualTo mPhoneticNames");
            return false;
        }
        if (!(TextUtil.areEqual(mLongName, other.mLongName))) {
            log("isEqualTo mLongName " + mLongName + ", " + other.mLongName);
            return false;
        }
        if (!(TextUtil.areEqual(titleName, other.titleName))) {
            log("isEqualTo titleName");
            return false;
        }
        if (mPresetIndex != other.mPresetIndex) {
            log("isEqualTo mPresetIndex " + mPresetIndex + ", " + other.mPresetIndex);
            return false;
        }
        if (!(TextUtil.areEqual(mIconURL, other.mIconURL))) {
            log("isEqualTo mIconURL");
            return false;
        }
        if (!(TextUtil.areEqual(mIconURLSmall, other.mIconURLSmall))) {
            log("isEqualTo mIconURLSmall");
            return false;
        }
        if (!(TextUtil.areEqual(mIconURLMedium, other.mIconURLMedium))) {
            log("isEqualTo mIconURLMedium");
            return false;
        }
        if (!(TextUtil.areEqual(mIconURLLarge, other.mIconURLLarge))) {
            log("isEqualTo mIconURLLarge");
            return false;
        }
        if (!(TextUtil.areEqual(mContentProviderLogoURL, other.mContentProviderLogoURL))) {
            log("isEqualTo mContentProviderLogoURL");
            return false;
        }
        if (!(TextUtil.areEqual(mContentProviderName, other.mContentProviderName))) {
            log("isEqualTo mContentProviderName");
            return false;
        }
        if (!(TextUtil.areEqual(mAbout, other.mAbout))) {
            log("isEqualTo mAbout");
            return false;
        }
        if (!(TextUtil.areEqual(mStationClass, other.mStationClass))) {
            log("isEqualTo mStationClass");
            return false;
        }
        if (!(TextUtil.areEqual(mTags, other.mTags))) {
            log("isEqualTo mTags");
            return false;
        }
        if (mIsFeatured != other.mIsFeatured) {
            log("isEqualTo mIsFeatured");
            return false;
        }
        if (mPrefetchMax != other.mPrefetchMax) {
            log("isEqualTo mPrefetchMax");
            return false;
        }
        if (mCachePolicy != other.mCachePolicy) {
            log("isEqualTo mCachePolicy");
            return false;
        }
        if (mIsCollection != other.mIsCollection) {
            log("isEqualTo mIsCollection");
            return false;
        }
        if (!(TextUtil.areEqual(mConfigAppUrl, other.mConfigAppUrl))) {
            log("isEqualTo mConfigAppUrl");
            return false;
        }
        if (mIsExplicit != other.mIsExplicit) {
            log("isEqualTo mIsExplicit");
            return false;
        }
        if (!isEqualActionDefs(mActionDefs, other.mActionDefs)) {
            log("isEqualTo mActionDefs");
            return false;
        }
        if (!isEqualViewModes(mViewModes, other.mViewModes)) {
            log("isEqualTo mViewModes");
            return false;
        }
        if (!(TestUtil.isMapsEqual(mCustomParams, other.mCustomParams))) {
            log("isEqualTo mCustomParams");
            return false;
        }

        if (!(TextUtil.areEqual(mLikeIconURL, other.mLikeIconURL))) {
            log("isEqualTo mLikeIconURL " + mLikeIconURL + ", " + other.mLikeIconURL);
            return false;
        }
        if (!(TextUtil.areEqual(mDislikeIconURL, other.mDislikeIconURL))) {
            log("isEqualTo mDislikeIconURL");
            return false;
        }
        if (!(TextUtil.areEqual(mLikeSelectedIconURL, other.mLikeSelectedIconURL))) {
            log("isEqualTo mLikeSelectedIconURL");
            return false;
        }
        if (!(TextUtil.areEqual(mDislikeSelectedIconURL, other.mDislikeSelectedIconURL))) {
            log("isEqualTo mDislikeSelectedIconURL");
            return false;
        }
        return true;
    }

    /**
     * Return the custom parameters for the station.
     *
     * @return The custom parameters.
     */
    @Override
    public CustomParams getStationCustomParams() {
        return mStationCustomParams;
    }

    /**
     * Set the custom parameters for the station.
     *
     * @param params The custom parameters for the station.
     */
    public void setStationCustomParams(CustomParams params) {
        mStationCustomParams = params;
    }

    /**
     * Populates this description from an old protocol JSON object.
     */
    public void initializeFromOldProtocolJSONObject(JSONObject jsonObject) throws JSONException {
        // The protocol flag is cleared before the null check, so even a null object leaves this
        // description on the old protocol.
        this.setIsUsingNewProtocol(false);
        if (jsonObject != null) {
            this.setStationId("OLD" + String.valueOf(jsonObject.optLong("serviceId")));
            this.setStationType(StationType.valueOf(jsonObject.optInt("type")));
            this.setStationSubType(StationSubtype.valueOf(jsonObject.optInt("subtype")));
            // "parameters" is required: getJSONObject throws JSONException when the key is absent.
            JSONObject parametersObject = jsonObject.getJSONObject("parameters");
            if (parametersObject != null) {
                this.setAbout(parametersObject.optString("desc"));
                // The icon name comes from "displayName", falling back to "areaName" when that is
                // empty. The name is always "areaName", and the title copies the icon name.
                // Example: displayName "" and areaName "Downtown" set the icon name, name and
                // title all to "Downtown".
                this.setIconName(parametersObject.optString("displayName"));
                String areaName = parametersObject.optString("areaName");
                if ("".equals(this.getIconName())) {
                    this.setIconName(areaName);
                }
                this.setName(areaName);

                this.setTitleName(this.getIconName());
                this.setIconURL(parametersObject.optString("iconURL"));
                // This goes through getIconURL(), so an empty "iconURL" may first resolve through
                // any existing custom params. It falls back to the "icon" parameter only when that
                // still yields "".
                if ("".equals(this.getIconURL())) {
                    this.setIconURL(parametersObject.optString("icon"));
                }
                if (parametersObject.has("displayOrder")) {
                    // The value is parsed as text, so "3" and 3 both give 3. A non-numeric value
                    // throws NumberFormatException. A missing key gives 0.
                    String valString = parametersObject.optString("displayOrder");
                    this.setPresetIndex(Integer.parseInt(valString));
                } else {
                    this.setPresetIndex(0);
                }
                this.setLikeIconURL(parametersObject.optString("likeImageURL"));
                this.setDislikeIconURL(parametersObject.optString("dislikeImageURL"));
                this.setLikeSelectedIconURL(parametersObject.optString("likeSelectedURL"));
                this.setDislikeSelectedIconURL(parametersObject.optString("dislikeSelectedURL"));
                this.setStationContentProviderName(parametersObject.optString("contentProviderName"));
                this.setStationCachePolicy(Util.getCacheHint(parametersObject.optString("cachePolicy")));
                this.setmDownloadedTag(parametersObject.optString("stationGroup"));
                // Every key under "parameters" is copied into a fresh custom-params map, replacing
                // any earlier one. Strings are stored as String; numbers, booleans and nested
                // objects keep their JSON type.
                JSONArray names = parametersObject.names();
                int namesLength = names == null ? 0 : names.length();
                mCustomParams = new HashMap();
                for (int i = 0; i < namesLength; i++) {
                    String key = StringUtility.createCopy(names.get(i).toString());
                    Object customParamValue = parametersObject.opt(key);
                    if (customParamValue instanceof String) {
                        this.getCustomParams().put(key, String.valueOf(customParamValue));
                    } else {
                        this.getCustomParams().put(key, customParamValue);
                    }
                }
            }
        }
    }

    /**
     * Populates this description from a new protocol JSON object.
     */
    public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {
        this.setIsUsingNewProtocol(true);
        if (jsonObject != null) {
            // The id is "NEW" plus the numeric stationId. A missing stationId gives "NEW0".
            this.setStationId("NEW" + String.valueOf(jsonObject.optLong("stationId")));
            this.setDescriptionVersion(jsonObject.optString("descriptionVer"));
            this.setSmId(jsonObject.optString("smId"));
            this.setName(jsonObject.optString("name"));
            this.setPhoneticNames(jsonObject.optString("phoneticNames"));
            this.setLongName(jsonObject.optString("longName"));
            this.setTitleName(jsonObject.optString("name"));
            // When "name" is empty, both title and name fall back to "longName". mLongName still
            // holds "longName" either way.
            if (TextUtil.isEmpty(this.getName())) {
                this.setTitleName(jsonObject.optString("longName"));
                this.setName(jsonObject.optString("longName"));
            }
            this.setPresetIndex(jsonObject.optInt("presetIndex"));
            this.setIconURL(jsonObject.optString("iconURL"));
            this.setIconURLSmall(jsonObject.optString("iconURLSmall"));
            this.setIconURLMedium(jsonObject.optString("iconURLMedium"));
            this.setIconURLLarge(jsonObject.optString("iconURLLarge"));
            this.setContentProviderLogoURL(jsonObject.optString("contentProviderLogoURL"));
            this.setStationContentProviderName(jsonObject.optString("contentProviderName"));
            this.setAbout(jsonObject.optString("about"));
            this.setStationClass(jsonObject.optString("stationClass"));
            this.setTags(jsonObject.optString("tags"));
            this.setIsFeatured(jsonObject.optBoolean("featured"));
            this.setPrefetchMax(jsonObject.optInt("prefetchMax"));
            // The new protocol parses its cache policy with getCacheHintNew. The old-protocol
            // paths use getCacheHint.
            this.setStationCachePolicy(Util.getCacheHintNew(jsonObject.optString("cachePolicy")));
            this.setConfigAppUrl(jsonObject.optString("configAppURL"));
            this.setIsExplicit(jsonObject.optBoolean("explicit"));
            JSONArray actionedefsObject = jsonObject.optJSONArray("actionDefs");
            // The existing action definitions and view modes are replaced only when the arrays are
            // present. When they are absent, earlier values on a reused instance stay.
            if (actionedefsObject != null) {
                populateActionDefsAsList(actionedefsObject);
            }
            JSONArray viewMode = jsonObject.optJSONArray("viewModes");
            if (viewMode != null) {
                populateViewModesAsList(viewMode);
            }
            // This always runs, so custom params are reset even when "customParams" is absent. In
            // that case the map is empty, not null.
            populateCustomParamsForStation(jsonObject.optJSONObject("customParams"));
            // The icon name is always reset to "" for new-protocol descriptions. The old-protocol
            // parser fills it from "displayName" or "areaName" instead.
            this.setIconName("");
            this.setLikeIconURL(jsonObject.optString("likeImageURL"));
            this.setDislikeIconURL(jsonObject.optString("dislikeImageURL"));
            this.setLikeSelectedIconURL(jsonObject.optString("likeSelectedURL"));
            this.setDislikeSelectedIconURL(jsonObject.optString("dislikeSelectedURL"));
            this.setIsCollection(jsonObject.optBoolean("isCollection"));
            this.setmDownloadedTag(jsonObject.optString("stationGroup"));
        }
    }

    /**
     * Creates a station description from a new protocol JSON object.
     */
    public static StationDescriptionImpl fromJSONObject(JSONObject jsonObject) throws JSONException {
        // The default constructor leaves the new-protocol flag false; initializeFromJSONObject
        // then sets it true.
        StationDescriptionImpl stationDescription = new StationDescriptionImpl();
        stationDescription.initializeFromJSONObject(jsonObject);
        return stationDescription;
    }

    /**
     * Creates a station description from an old protocol JSON object.
     */
    public static StationDescriptionImpl fromOldProtocolJSONObject(JSONObject jsonObject) throws JSONException {
        // initializeFromOldProtocolJSONObject throws JSONException when "parameters" is missing.
        StationDescriptionImpl stationDescription = new StationDescriptionImpl();
        stationDescription.initializeFromOldProtocolJSONObject(jsonObject);
        return stationDescription;
    }

    /**
     * Set the view modes for the station.
     *
     * @param list The view modes for the station.
     */
    public void setViewModeList(List list) {
        // setViewModeList requires mStationClass to be non-null because it decides the fallback
        // modes. initializeFromJSONObject therefore sets the station class before it reads
        // "viewModes". Names are matched case-insensitively, and unknown names are dropped. A
        // non-empty list holding only unknown names gives an empty mode list, not the fallback.
        if (mStationClass == null)
            throw new NullPointerException("mStationClass must be initialized before calling setViewModeList(List)");

        String s;
        mViewModes = new ArrayList();
        if (list != null && list.size() > 0) {
            int limit = list.size();

            for (int index = 0; index < limit; index++) {
                // Each element must be a String, or this cast throws ClassCastException.
                // populateViewModesAsList passes raw JSON array entries straight through.
                s = (String) list.get(index);
                if ("LIST".equalsIgnoreCase(s))
                    mViewModes.add(StationViewMode.LIST);
                else if ("FILMSTRIP".equalsIgnoreCase(s))
                    mViewModes.add(StationViewMode.FILMSTRIP);
                else if ("MAP".equalsIgnoreCase(s))
                    mViewModes.add(StationViewMode.MAP);
            }
        } else if ("lbs".equals(mStationClass)) {
            mViewModes.add(StationViewMode.LIST);
        } else {
            mViewModes.add(StationViewMode.FILMSTRIP);
            mViewModes.add(StationViewMode.LIST);
        }
    }

    /**
     * Set the view modes for the station.
     *
     * @param list A list of the view modes for the station.
     */
    public void setViewModes(List list) {
        // A null list is ignored and keeps the current modes. Otherwise the caller's list is
        // stored by reference.
        if (list != null)
            mViewModes = list;
    }

    private List textViewModeList(List vml) {
        List list;
        StationViewMode svm;

        // Both a null and an empty mode list map to null. toJSONObject then puts null for
        // "viewModes", and org.json treats that as removing the key.
        if (vml != null && vml.size() > 0) {
            int limit = vml.size();
            list = new ArrayList();
            for (int index = 0; index < limit; index++) {
                svm = (StationViewMode) vml.get(index);
                if (StationViewMode.LIST == svm)
                    list.add("LIST");
                else if (StationViewMode.FILMSTRIP == svm)
                    list.add("FILMSTRIP");
                else if (StationViewMode.MAP == svm)
                    list.add("MAP");
            }
        } else {
            list = null;
        }
        return list;
    }

    private void populateViewModesAsList(JSONArray viewMode) throws JSONException {
        List viewModes = new ArrayList();
        for (int i = 0; i < viewMode.length(); i++) {
            // Entries are kept as raw JSON values. setViewModeList casts each one to String.
            Object viewModeJSON = viewMode.get(i);
            viewModes.add(viewModeJSON);
        }

        setViewModeList(viewModes);
    }

    private void populateActionDefsAsList(JSONArray actionDefs) throws JSONException {
        JSONObject actionDefJSON;
        // The list is always replaced. Each array element must be a JSON object, or getJSONObject
        // throws JSONException.
        this.mActionDefs = new ArrayList<ActionDefinitionImpl>();

        for (int i = 0; i < actionDefs.length(); i++) {
            actionDefJSON = actionDefs.getJSONObject(i);

            mActionDefs.add(ActionDefinitionImpl.fromJSONObject(actionDefJSON));
        }
    }

    private void populateCustomParamsForStation(JSONObject customParams) throws JSONException {
        // Two views are built from the same JSON: a CustomParams object and a plain map of its
        // values read as strings.
        setStationCustomParams(CustomParams.fromJSONObject(customParams));

        HashMap map = new HashMap();
        if (customParams != null) {
            JSONArray namesCustomParams = customParams.names();
            if (namesCustomParams != null) {
                for (int i = 0; i < namesCustomParams.length(); i++) {
                    String key = namesCustomParams.getString(i);
                    map.put(key, customParams.getString(key));
                }
            }
        }

        setCustomParams(map);
    }

    /**
     * Return the JSON object representation of the station.
     *
     * @return The JSON object representation of the station.
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject stationDescriptionJSON = new JSONObject();

        // Null fields are left out of the output. The station id, type and subtype are never
        // written.
        if (mDescriptionVersion != null) stationDescriptionJSON.put("descriptionVer", getDescriptionVersion());
        if (mSmId != null) stationDescriptionJSON.put("smId", getSmId());

        if (mName != null) stationDescriptionJSON.put("name", getName());
        if (mPhoneticNames != null) stationDescriptionJSON.put("phoneticNames", getPhoneticNames());

        if (mLongName != null) stationDescriptionJSON.put("longName", getLongName());

        // getIconURL() may substitute and cache a custom-param icon when mIconURL is "".
        if (mIconURL != null) stationDescriptionJSON.put("iconURL", getIconURL());
        if (mIconURLSmall != null) stationDescriptionJSON.put("iconURLSmall", getIconURLSmall());
        if (mIconURLMedium != null) stationDescriptionJSON.put("iconURLMedium", getIconURLMedium());
        if (mIconURLLarge != null) stationDescriptionJSON.put("iconURLLarge", getIconURLLarge());

        if (mAbout != null) stationDescriptionJSON.put("about", getAbout());

        if (mConfigAppUrl != null) stationDescriptionJSON.put("configAppURL", getConfigAppUrl());

        if (mViewModes != null) stationDescriptionJSON.put("viewModes", textViewModeList(getViewModes()));

        if (mActionDefs != null) stationDescriptionJSON.put("actionDefs", getActionDefs());

        // -1 marks "not set" for these two ints. The field default is 0, so they are written
        // unless something set -1.
        if (-1 != mPrefetchMax) stationDescriptionJSON.put("prefetchMax", getPrefetchMax());

        if (-1 != mPresetIndex) stationDescriptionJSON.put("presetIndex", getPresetIndex());

        if (mStationClass != null) stationDescriptionJSON.put("stationClass", getStationClass());

        if (mContentProviderLogoURL != null)
            stationDescriptionJSON.put("contentProviderLogoURL", getContentProviderLogoURL());

        if (mContentProviderName != null)
            stationDescriptionJSON.put("contentProviderName", getStationContentProviderName());

        // The cache policy is written as its hint string, not as the enum.
        if (mCachePolicy != null) stationDescriptionJSON.put("cachePolicy", getStationCachePolicy().getHintString());

        if (mTags != null) stationDescriptionJSON.put("tags", getTags());

        // This goes through getExplicit(), so under the old protocol the "explicit" custom param
        // decides the value. "explicit" and "featured" are always written.
        stationDescriptionJSON.put("explicit", getExplicit());
        stationDescriptionJSON.put("featured", isFeatured());

        if (mCustomParams != null) stationDescriptionJSON.put("customParams", getCustomParams());

        if (mDownloadedTag != null) stationDescriptionJSON.put("stationGroup", getmDownloadedTag());

        return stationDescriptionJSON;
    }

    /**
     * Set the explicit status of the station.
     *
     * @param isExplicit The explicit status of the station.
     */
    public void setIsExplicit(boolean isExplicit) {
        mIsExplicit = isExplicit;
    }

    private static void log(String text) {
    }
}
