/*
 * Holds one content item parsed from JSON and can write most of it back out. fromJSONObject builds
 * an empty instance and calls initializeFromJSONObject, which copies only keys present in the
 * input and hands the actionDefs array to populateActionDefs and the customParams object to
 * populateCustomParams. toJsonObject goes the other way but covers fewer fields: the category,
 * category id, city, day, date, station group, last-content and error values read from JSON are
 * not written back. All state is plain mutable fields with public setters, so an instance can also
 * be built or edited by hand.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.IContentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content component.
 *
 * @see org.json.JSONObject
 */
public class ContentModelImpl implements IContentModel,
        IJsonFieldNameConstants {

    // contentId
    private String mContentId;

    // title
    private String mTitle;

    // description1
    private String mDescription1;

    // description2
    private String mDescription2;

    // relevanceInfo
    private String mRelevanceInfo;

    // contentURL
    private String mContentUrl;

    // contentType
    private String mContentType;

    // imageURL
    private String mImageUrl;

    // contentProviderLogoURL
    private String mContentProviderLogoUrl;

    // contentProviderName
    private String mContentProviderName;

    // contentProviderImageURL
    private String mContentProviderImageUrl;

    // contentProviderURL
    private String mContentProviderUrl;

    // contentRating
    private Double mContentRating;

    // contentReviewCount
    private Long mContentReviewCount;

    // moreDetailsURL
    private String mMoreDetailsUrl;

    // duration
    private Long mDuration;

    // elapsedTime
    private Long mElapsedTime;

    // elapsedBytes
    private Long mElapsedBytes;

    // elapsedTimestamp
    private Long mElapsedTimestamp;

    // time
    private Long mTime;

    // color
    private String mColor;

    // expiration
    private Long mExpiration;

    // cachePolicy
    private String mCachePolicy;

    // canPrefetch
    private Boolean mCanPrefetch;

    // explicit
    private Boolean mIsExplicit;

    // sourceSmId
    private String mSourceSmId;

    // lat
    private Double mLatitude;

    // lon
    private Double mLongitude;

    // phone
    private String mPhone;

    // streetAddress
    private String mStreetAddress;

    // likeStatus
    private String mLikeStatus;

    // customParams
    protected HashMap mCustomParams;

    // actionDefs
    protected List mActionDefs;

    /**
     * Set only from the errorContent key, parsed from its string form; stays null when that key is
     * absent.
     */
    private Boolean mIsContentError;

    // myAhaCategory
    private String myAhaCategory;

    // city
    private String cityName;

    // city
    private String mCity;

    /**
     * Stored as the raw string of the day key, with no parsing.
     */
    private String mDay;

    /**
     * Raw string of the date key; like mDay it is read from JSON but not written by toJsonObject.
     */
    private String mDate;
    /**
     * Read from the myAhaCategoryId key and exposed by getMyAhaCategoryId; toJsonObject does not
     * write it.
     */
    private String myAhaCategoryId;

    // stationGroup
    private String mDownloadedTag;
    /**
     * Filled from the isLastContent key and returned by isLastWeatherContent; null when that key
     * is absent.
     */
    private Boolean mIsWeatherLastContent;

    /**
     * Returns the same field as getStationGroup.
     */
    public String getmDownloadedTag() {
        return mDownloadedTag;
    }

    /**
     * Called by initializeFromJSONObject with the stationGroup value, which getStationGroup then
     * returns.
     */
    public void setmDownloadedTag(String mDownloadedTag) {
        this.mDownloadedTag = mDownloadedTag;
    }

    public String getMyAhaCategoryId() {
        return myAhaCategoryId;
    }

    @Override
    public Boolean isLastWeatherContent() {
        // Null when isLastContent was absent, so a caller that unboxes it must check first.
        return mIsWeatherLastContent;
    }

    /**
     * Backed by mDownloadedTag rather than a field of its own name.
     */
    @Override
    public String getStationGroup() {
        return mDownloadedTag;
    }

    public void setIsWeatherLastContent(Boolean isLast) {
        this.mIsWeatherLastContent = isLast;
    }

    /**
     * After parsing, this and getCityName both hold the city key's value, but they are separate
     * fields, so setCity and setCityName can make them differ.
     */
    public String getCity() {
        return mCity;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setMyAhaCategoryId(String myAhaCategoryId) {
        this.myAhaCategoryId = myAhaCategoryId;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getMyAhaCategory() {
        return myAhaCategory;
    }

    public void setMyAhaCategory(String myAhaCategory) {
        this.myAhaCategory = myAhaCategory;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * factory methods.
     */

    public static ContentModelImpl fromJSONObject(final JSONObject jsonObject)
            throws JSONException {
        // A fresh instance means every key missing from jsonObject leaves its field null, unlike
        // calling initializeFromJSONObject on an instance that already holds values.
        final ContentModelImpl contentModel = new ContentModelImpl();
        // A JSONException from an actionDefs element that is not an object propagates out here,
        // and no model is returned.
        contentModel.initializeFromJSONObject(jsonObject);

        return contentModel;
    }

    /**
     * core methods.
     */

    /**
     * Fills this content model with the fields present in the given JSONObject.
     *
     * @param jsonObject The JSONObject that contains a contentModel data.
     * @throws JSONException
     */
    public void initializeFromJSONObject(final JSONObject jsonObject)
            throws JSONException {
        // A null argument leaves every field as it was. Each field below is assigned only when its
        // key exists, so a second call on the same instance overwrites present keys and keeps
        // earlier values for absent ones.
        if (jsonObject != null) {
            // contentId
            if (jsonObject.has("contentId")) {
                // optString turns a non-string value into its text, so a numeric contentId of 42
                // is stored as "42".
                this.setContentId(jsonObject
                        .optString("contentId"));
            }
            // title
            if (jsonObject.has("title")) {
                this.setTitle(jsonObject.optString("title"));
            }
            // description1
            if (jsonObject.has("description1")) {
                this.setDescription1(jsonObject
                        .optString("description1"));
            }
            // description2
            if (jsonObject.has("description2")) {
                this.setDescription2(jsonObject
                        .optString("description2"));
            }
            // relevanceInfo
            if (jsonObject.has("relevanceInfo")) {
                this.setRelevanceInfo(jsonObject
                        .optString("relevanceInfo"));
            }
            // contentURL
            if (jsonObject.has("contentURL")) {
                this.setContentUrl(jsonObject
                        .optString("contentURL"));
            }
            // contentType
            if (jsonObject.has("contentType")) {
                this.setContentType(jsonObject
                        .optString("contentType"));
            }
            // imageURL
            if (jsonObject.has("imageURL")) {
                this.setImageUrl(jsonObject
                        .optString("imageURL"));
            }
            // contentProviderLogoURL
            if (jsonObject.has("contentProviderLogoURL")) {
                this.setContentProviderLogoUrl(jsonObject
                        .optString("contentProviderLogoURL"));
            }
            // contentProviderName
            if (jsonObject.has("contentProviderName")) {
                this.setContentProviderName(jsonObject
                        .optString("contentProviderName"));
            }
            // contentProviderImageURL
            if (jsonObject
                    .has("contentProviderImageURL")) {
                this.setContentProviderImageUrl(jsonObject
                        .optString("contentProviderImageURL"));
            }
            // contentProviderURL
            if (jsonObject.has("contentProviderURL")) {
                this.setContentProviderUrl(jsonObject
                        .optString("contentProviderURL"));
            }
            // contentRating
            if (jsonObject.has("contentRating")) {
                // A non-numeric "contentRating" is stored as null, because JSONObject.put in
                // toJsonObject rejects NaN with a JSONException.
                final double contentRating = jsonObject.optDouble("contentRating");
                this.setContentRating(Double.isNaN(contentRating) ? null
                        : new Double(contentRating));
            }
            // contentReviewCount
            if (jsonObject.has("contentReviewCount")) {
                // optLong yields 0 for a value it cannot read as a number, so
                // "contentReviewCount": "abc" is stored as 0 rather than null; the other Long
                // fields below behave the same way.
                this.setContentReviewCount(new Long(jsonObject
                        .optLong("contentReviewCount")));
            }
            // moreDetailsURL
            if (jsonObject.has("moreDetailsURL")) {
                this.setMoreDetailsUrl(jsonObject
                        .optString("moreDetailsURL"));
            }
            // duration
            if (jsonObject.has("duration")) {
                // As with contentReviewCount, a present but non-numeric duration becomes 0.
                this.setDuration(new Long(jsonObject
                        .optLong("duration")));
            }
            // elapsedTime
            if (jsonObject.has("elapsedTime")) {
                this.setElapsedTime(new Long(jsonObject
                        .optLong("elapsedTime")));
            }
            // elapsedBytes
            if (jsonObject.has("elapsedBytes")) {
                this.setElapsedBytes(new Long(jsonObject
                        .optLong("elapsedBytes")));
            }
            // elapsedTimestamp
            if (jsonObject.has("elapsedTimestamp")) {
                this.setElapsedTimestamp(new Long(jsonObject
                        .optLong("elapsedTimestamp")));
            }
            // time
            if (jsonObject.has("time")) {
                this.setTime(new Long(jsonObject
                        .optLong("time")));
            }
            // color
            if (jsonObject.has("color")) {
                this.setColor(jsonObject.optString("color"));
            }
            // expiration
            if (jsonObject.has("expiration")) {
                this.setExpiration(new Long(jsonObject
                        .optLong("expiration")));
            }
            // cachePolicy
            if (jsonObject.has("cachePolicy")) {
                this.setCachePolicy(jsonObject
                        .optString("cachePolicy"));
            }
            // canPrefetch
            if (jsonObject.has("canPrefetch")) {
                // optBoolean gives false for anything it cannot read as a boolean, so a present
                // but unreadable canPrefetch, and likewise explicit, becomes false rather than
                // null.
                this.setCanPrefetch(jsonObject
                        .optBoolean("canPrefetch"));
            }
            // explicit
            if (jsonObject.has("explicit")) {
                this.setIsExplicit(jsonObject
                        .optBoolean("explicit"));
            }
            // sourceSmId
            if (jsonObject.has("sourceSmId")) {
                this.setSourceSmId(jsonObject
                        .optString("sourceSmId"));
            }
            // geoLocation
            final JSONObject jsonGeoLocation = jsonObject
                    .optJSONObject("geoLocation");
            // optJSONObject returns null when geoLocation is missing or is not an object, and
            // latitude and longitude then keep their earlier values.
            if (null != jsonGeoLocation) {
                // lat
                if (jsonGeoLocation.has("lat")) {
                    // optDouble gives NaN for a non-numeric lat, which is mapped to null as with
                    // contentRating: "lat": "north" stores null, while "lat": 51.5 stores 51.5.
                    final double latitude = jsonGeoLocation.optDouble("lat");
                    this.setLatitude(Double.isNaN(latitude) ? null
                            : new Double(latitude));
                }
                // lon
                if (jsonGeoLocation.has("lon")) {
                    final double longitude = jsonGeoLocation.optDouble("lon");
                    this.setLongitude(Double.isNaN(longitude) ? null
                            : new Double(longitude));
                }
            }
            // phone
            if (jsonObject.has("phone")) {
                this.setPhone(jsonObject.optString("phone"));
            }
            // streetAddress
            if (jsonObject.has("streetAddress")) {
                this.setStreetAddress(jsonObject
                        .optString("streetAddress"));
            }
            // likeStatus
            if (jsonObject.has("likeStatus")) {
                this.setLikeStatus(jsonObject
                        .optString("likeStatus"));
            }
            // actionDefs
            if (jsonObject.has("actionDefs")) {
                // Parsed before the keys that follow, so a JSONException thrown while reading
                // action definitions leaves customParams, category, city, station group, date, day
                // and error values unchanged from before the call.
                this.populateActionDefs(jsonObject
                        .optJSONArray("actionDefs"));
            }
            // customParams
            if (jsonObject.has("customParams")) {
                // Replaces any earlier map; a customParams value that is not an object gives an
                // empty map.
                this.populateCustomParams(jsonObject
                        .optJSONObject("customParams"));
            }
            // myAhaCategory
            if (jsonObject.has("myAhaCategory")) {
                this.setMyAhaCategory(jsonObject
                        .optString("myAhaCategory"));
            }
            // city
            if (jsonObject.has("city")) {
                this.setCityName(jsonObject
                        .optString("city"));
                this.setCity(jsonObject
                        .optString("city"));
            }
            // Read on its own, so either myAhaCategory or myAhaCategoryId can be present without
            // the other.
            if (jsonObject.has("myAhaCategoryId")) {
                this.setMyAhaCategoryId(jsonObject
                        .optString("myAhaCategoryId"));
            }
            if(jsonObject.has("isLastContent")) {
                // The key is isLastContent, but the value lands in the flag that
                // isLastWeatherContent returns.
                this.setIsWeatherLastContent(jsonObject
                        .optBoolean("isLastContent"));
            }
            if (jsonObject.has("stationGroup")) {
                this.setmDownloadedTag(jsonObject
                        .optString("stationGroup"));
            }
            // date and day are kept exactly as optString renders them.
            if (jsonObject.has("date")) {
                this.setDate(jsonObject
                        .optString("date"));
            }
            if (jsonObject.has("day")) {
                this.setDay(jsonObject
                        .optString("day"));
            }
            // errorContent
            if (jsonObject.has("errorContent")) {
                // Boolean.valueOf gives true only for the text true in any letter case, so a JSON
                // true or "TRUE" gives true and any other value, including 1, gives false.
                this.setErrorContent(Boolean.valueOf(jsonObject
                        .optString("errorContent")));
                // Logged after the assignment, so the message shows the parsed flag rather than
                // the raw JSON text.
                ALog.i(ContentModelImpl.class.getName(), "ErrorContent " + mIsContentError);
            }
        }
    }

    private void populateCustomParams(JSONObject customParamJSON)
            throws JSONException {
        // A new map is made on every call, dropping entries from any earlier parse; with a null
        // argument it stays empty.
        mCustomParams = new HashMap();
        if (customParamJSON != null) {
            final Iterator iterator = customParamJSON.keys();
            while (iterator.hasNext()) {
                final String key = (String) iterator.next();
                // Values are stored as org.json holds them, so nested objects and arrays stay
                // JSONObject and JSONArray instances and a JSON null becomes JSONObject.NULL.
                mCustomParams.put(key, customParamJSON.get(key));
            }
        }
    }

    private void populateActionDefs(JSONArray actionDefJSONArray)
            throws JSONException {
        // Always replaced by a new list, empty when the argument is null, so getActionDefs is
        // non-null after any parse that saw the actionDefs key.
        mActionDefs = new ArrayList();

        if (actionDefJSONArray != null) {
            for (int i = 0; i < actionDefJSONArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse; elements converted before it are already in mActionDefs.
                JSONObject actionDefJSON = actionDefJSONArray.getJSONObject(i);
                mActionDefs.add(ActionDefinitionImpl
                        .fromJSONObject(actionDefJSON));
            }
        }
    }

    /**
     * Builds a JSONObject from the Content.
     *
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJsonObject() throws JSONException {
        // String fields are written only when non-null, while the numeric and boolean ones go to
        // put unconditionally; org.json's put removes the key for a null value, so both paths
        // leave missing values out.
        final JSONObject jsonObject = new JSONObject();

        // contentId
        if (null != mContentId) {
            jsonObject.put("contentId", this.getContentId());
        }

        // title
        if (null != mTitle) {
            jsonObject.put("title", this.getTitle());
        }

        // description1
        if (null != mDescription1) {
            jsonObject.put("description1",
                    this.getDescription1());
        }

        // description2
        if (null != mDescription2) {
            jsonObject.put("description2",
                    this.getDescription2());
        }

        // relevanceInfo
        if (null != mRelevanceInfo) {
            jsonObject.put("relevanceInfo",
                    this.getRelevanceInfo());
        }

        // contentURL
        if (null != mContentUrl) {
            jsonObject
                    .put("contentURL", this.getContentUrl());
        }

        // contentType
        if (null != mContentType) {
            jsonObject.put("contentType",
                    this.getContentType());
        }

        // imageURL
        if (null != mImageUrl) {
            jsonObject.put("imageURL",
                    this.getImageUrl());
        }

        // contentProviderLogoURL
        if (null != mContentProviderLogoUrl) {
            jsonObject.put("contentProviderLogoURL",
                    this.getContentProviderLogoUrl());
        }

        // contentProviderName
        if (null != mContentProviderName) {
            jsonObject.put("contentProviderName",
                    this.getContentProviderName());
        }

        // contentProviderImageURL
        if (null != mContentProviderImageUrl) {
            jsonObject.put("contentProviderImageURL",
                    this.getContentProviderImageUrl());
        }

        // contentProviderURL
        if (null != mContentProviderUrl) {
            jsonObject.put("contentProviderURL",
                    this.getContentProviderUrl());
        }

        // contentRating
        jsonObject.put("contentRating",
                this.getContentRating());

        // contentReviewCount
        jsonObject.put("contentReviewCount",
                this.getContentReviewCount());

        // moreDetailsURL
        if (null != mMoreDetailsUrl) {
            jsonObject.put("moreDetailsURL",
                    this.getMoreDetailsUrl());
        }
        // duration
        jsonObject.put("duration", this.getDuration());

        // elapsedTime
        jsonObject.put("elapsedTime", this.getElapsedTime());

        // elapsedBytes
        jsonObject
                .put("elapsedBytes", this.getElapsedBytes());

        // elapsedTimestamp
        jsonObject.put("elapsedTimestamp",
                this.getElapsedTimestamp());

        // time
        jsonObject.put("time", this.getTime());

        // color
        if (null != mColor) {
            jsonObject.put("color", this.getColor());
        }

        // expiration
        jsonObject.put("expiration", this.getExpiration());

        // cachePolicy
        jsonObject.put("cachePolicy", this.getCachePolicy());

        // canPrefetch
        jsonObject.put("canPrefetch", this.isCanPrefetch());

        // explicit
        jsonObject.put("explicit", this.isExplicit());

        // sourceSmId
        if (null != mSourceSmId) {
            jsonObject.put("sourceSmId",
                    this.getSourceSmId());
        }

        // geoLocation
        final JSONObject jsonGeoLocation = new JSONObject();
        // lat
        jsonGeoLocation.put("lat", this.getLatitude());
        // lon
        jsonGeoLocation.put("lon", this.getLongitude());
        // Always written, as an empty object when both coordinates are null; parsing that output
        // back sets neither coordinate.
        jsonObject.put("geoLocation", jsonGeoLocation);

        // phone
        if (null != mPhone) {
            jsonObject.put("phone", this.getPhone());
        }

        // streetAddress
        if (null != mStreetAddress) {
            jsonObject.put("streetAddress",
                    this.getStreetAddress());
        }

        // likeStatus
        if (null != mLikeStatus) {
            jsonObject.put("likeStatus",
                    this.getLikeStatus());
        }

        // getCustomParams never returns null, so this key is always present, empty when no
        // parameters were parsed.
        jsonObject.put("customParams", this.getCustomParams());

        // actionDefs
        jsonObject.put("actionDefs", this.getActionDefs());

        // No keys are added for myAhaCategory, myAhaCategoryId, city, day, date, stationGroup,
        // isLastContent or errorContent, so fromJSONObject on this output gives a model without
        // those values.
        return jsonObject;
    }

    /**
     * getters and setters.
     */
    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        this.mContentId = contentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription1() {
        return mDescription1;
    }

    public void setDescription1(String description1) {
        this.mDescription1 = description1;
    }

    public String getDescription2() {
        return mDescription2;
    }

    public void setDescription2(String description2) {
        this.mDescription2 = description2;
    }

    public String getRelevanceInfo() {
        return mRelevanceInfo;
    }

    public void setRelevanceInfo(String relevanceInfo) {
        this.mRelevanceInfo = relevanceInfo;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getContentProviderLogoUrl() {
        return mContentProviderLogoUrl;
    }

    public void setContentProviderLogoUrl(String contentProviderLogoUrl) {
        this.mContentProviderLogoUrl = contentProviderLogoUrl;
    }

    public String getContentProviderName() {
        return mContentProviderName;
    }

    public void setContentProviderName(String contentProviderName) {
        this.mContentProviderName = contentProviderName;
    }

    public String getContentProviderImageUrl() {
        return mContentProviderImageUrl;
    }

    public void setContentProviderImageUrl(String contentProviderImageUrl) {
        this.mContentProviderImageUrl = contentProviderImageUrl;
    }

    public String getContentProviderUrl() {
        return mContentProviderUrl;
    }

    public void setContentProviderUrl(String contentProviderUrl) {
        this.mContentProviderUrl = contentProviderUrl;
    }

    public Double getContentRating() {
        return mContentRating;
    }

    /**
     * Callers must not pass NaN or an infinite value, because toJsonObject would then throw
     * JSONException when it puts contentRating.
     */
    public void setContentRating(Double contentRating) {
        this.mContentRating = contentRating;
    }

    public Long getContentReviewCount() {
        return mContentReviewCount;
    }

    public void setContentReviewCount(Long contentReviewCount) {
        this.mContentReviewCount = contentReviewCount;
    }

    public String getMoreDetailsUrl() {
        return mMoreDetailsUrl;
    }

    public void setMoreDetailsUrl(String moreDetailsUrl) {
        this.mMoreDetailsUrl = moreDetailsUrl;
    }

    public Long getDuration() {
        return mDuration;
    }

    /**
     * Stored as given with no unit conversion; the value is whatever number the duration key
     * carried.
     */
    public void setDuration(Long duration) {
        this.mDuration = duration;
    }

    public Long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(Long elapsedTime) {
        this.mElapsedTime = elapsedTime;
    }

    public Long getElapsedBytes() {
        return mElapsedBytes;
    }

    public void setElapsedBytes(Long elapsedBytes) {
        this.mElapsedBytes = elapsedBytes;
    }

    public Long getElapsedTimestamp() {
        return mElapsedTimestamp;
    }

    public void setElapsedTimestamp(Long elapsedTimestamp) {
        this.mElapsedTimestamp = elapsedTimestamp;
    }

    public Long getTime() {
        return mTime;
    }

    public void setTime(Long time) {
        this.mTime = time;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public Long getExpiration() {
        return mExpiration;
    }

    public void setExpiration(Long expiration) {
        this.mExpiration = expiration;
    }

    public String getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(String cachePolicy) {
        this.mCachePolicy = cachePolicy;
    }

    /**
     * Null when canPrefetch was absent from the parsed JSON, and toJsonObject then leaves the key
     * out.
     */
    public Boolean isCanPrefetch() {
        return mCanPrefetch;
    }

    public void setCanPrefetch(Boolean canPrefetch) {
        this.mCanPrefetch = canPrefetch;
    }

    public Boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(Boolean isExplicit) {
        this.mIsExplicit = isExplicit;
    }

    public String getSourceSmId() {
        return mSourceSmId;
    }

    public void setSourceSmId(String sourceSmId) {
        this.mSourceSmId = sourceSmId;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * The same rule as for contentRating holds: NaN or an infinite value makes the geoLocation put
     * in toJsonObject throw, so pass null instead.
     */
    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.mStreetAddress = streetAddress;
    }

    public String getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.mLikeStatus = likeStatus;
    }

    public HashMap getCustomParams() {
        // A null field yields a fresh empty map on each call, so entries a caller puts into that
        // result are not kept by this model.
        return mCustomParams == null ? new HashMap<String, String>() : mCustomParams;
    }

    public void setCustomParams(HashMap customParams) {
        // Stored as given; setting null makes getCustomParams hand out empty maps again.
        this.mCustomParams = customParams;
    }

    public List getActionDefs() {
        // Null until actionDefs is parsed or setActionDefs is called.
        return mActionDefs;
    }

    public void setActionDefs(List actionDefs) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getActionDefs.
        this.mActionDefs = actionDefs;
    }

    /**
     * Null when errorContent was absent; otherwise the flag parsed from its text.
     */
    public Boolean getErrorContent() {
        return mIsContentError;
    }

    /**
     * Takes a primitive, so after this call the stored Boolean is never null.
     */
    public void setErrorContent(boolean errorContent) {
        this.mIsContentError = errorContent;
    }
}
