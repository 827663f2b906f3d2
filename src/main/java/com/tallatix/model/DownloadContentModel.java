/*
 * Holds one downloaded content item, copied from either the app's ContentModel or the SDK's
 * ContentImpl, and keeps download bookkeeping beside the content's metadata: station name, total
 * and current size, status, and deleted and paused flags. Each copying constructor needs a station
 * id; without one it returns early and every field keeps its default. mergeWith folds a newer copy
 * of the same station's item into this one, field by field, and reports whether anything changed
 * so a caller can decide whether to save. Custom parameters and action definitions can be turned
 * into JSON text and back through their paired string setters and AsJson getters.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.IConstants;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.model.IContentModel;
import com.tallatix.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This model is similar to ContentModel but maps to downloaded content.
 */
public class DownloadContentModel extends BaseModel implements IContentModel, IConstants {

    /**
     * Key of the owning user station. Both copying constructors stop without it, and mergeWith
     * refuses a model whose value is empty or different.
     */
    private String mUsrStationId;
    private String mContentId;
    /**
     * A primitive, so it defaults to 0. mergeWith copies the other model's value whenever it
     * differs, including a 0 the other model never set.
     */
    private int mSortOrderIndex;
    /**
     * A Boolean where null means no value. mergeWith ignores a null from the incoming model.
     */
    private Boolean mIsLastPlayedContent;
    /**
     * Stored as a primitive although its accessors use Long. The getter therefore never returns
     * null, and passing null to setLastPlayedDate throws NullPointerException when it unboxes.
     */
    private long mLastPlayedDate;
    private String mTitle;
    private String mDescription1;
    private String mDescription2;
    private String mRelevanceInfo;
    private String mContentUrl; // URL where content resides
    private String mContentType;
    private String mImageUrl; // Artwork
    private String mContentProviderLogoUrl;
    private String mContentProviderName;
    private String mContentProviderImageUrl;
    private String mContentProviderUrl;
    private Double mContentRating;
    private Long mContentReviewCount;
    private String mMoreDetailsUrl;
    private Long mDuration;
    private Long mElapsedTime;
    private Long mElapsedBytes;
    private Long mElapsedTimestamp;
    private Long mTime;
    private String mColor;

    private Long mExpiration;
    private String mCachePolicy;
    private Boolean mCanPrefetch;
    private Boolean mIsExplicit;
    private String mSourceSmId;

    ///////////////////////////////////////////////////////////////////////////
    // POI fields
    ///////////////////////////////////////////////////////////////////////////
    private Double mLatitude;
    private Double mLongitude;
    private String mPhone;
    private String mStreetAddress;
    private String mLikeStatus;
    /**
     * Read through getCustomParams, which returns a new map. mergeWith reads this field directly
     * so it can test for null and compare sizes.
     */
    private Map<String, Object> mCustomParams;
    /**
     * Set to an empty list by the ContentImpl constructor, and copied from the source by the
     * ContentModel constructor.
     */
    private List<ActionDefinitionModel> mActionDefs;
    private boolean mIsInjected;

    //Custom fields
    private long mStartTime;

    private boolean mIsExpired;

    private String mActionPlay;
    private boolean mIsContentCached;
    private boolean mIsDeleted;
    private long mDeletedTime;
    private String StationName;
    /**
     * Download progress. Both copying constructors start these at 0 and 0 with status 0, and
     * mergeWith later copies newer values from a model for the same station.
     */
    private Long TotalContentSize;
    private Long CurrentContentSize;
    private int DownloadContentStatus;
    private boolean mIsPaused;
    /**
     * Returned by getStationGroup, so the IContentModel station group of a download is whatever
     * tag is stored here.
     */
    private String mDownloadedTag;

    ///////////////////////////////////////////////////////////////////////////
    // Unused but required interface methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public Boolean isLastWeatherContent() {
        // Always returns null, as do the seven stubs that follow. Code that reaches a download
        // through IContentModel must handle null from each of them.
        return null;
    }

    @Override
    public Boolean getErrorContent() {
        return null;
    }

    @Override
    public String getDay()
    {
        return null;
    }

    @Override
    public String getDate()
    {
        return null;
    }

    @Override
    public String getCityName() {
        return null;
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getMyAhaCategory() {
        return null;
    }

    @Override
    public String getMyAhaCategoryId() {
        return null;
    }

    /**
     * Constructor from custom ContentModel.
     * Content without a usr station id is not recorded.
     * @param cm the ContentModel instance
     */
    public DownloadContentModel(ContentModel cm) {
        // With no model or an empty station id the constructor returns at once. References stay
        // null, numbers 0 and booleans false, so callers can check getUsrStationId to tell whether
        // anything was copied.
        if ((cm == null) || TextUtils.isEmpty(cm.getUsrStationId())) {
            return;
        }
        setUsrStationId(cm.getUsrStationId());
        setContentId(cm.getContentId());
        setTitle(cm.getTitle());
        setDescription1(cm.getDescription1());
        setDescription2(cm.getDescription2());
        setRelevanceInfo(cm.getRelevanceInfo());
        setContentUrl(cm.getContentUrl());
        setContentType(cm.getContentType());
        setImageUrl(cm.getImageUrl());
        setContentProviderLogoUrl(cm.getContentProviderLogoUrl());
        setContentProviderName(cm.getContentProviderName());
        setContentProviderImageUrl(cm.getContentProviderImageUrl());
        setContentProviderUrl(cm.getContentProviderUrl());
        setContentRating(cm.getContentRating());
        setContentReviewCount(cm.getContentReviewCount());
        setMoreDetailsUrl(cm.getMoreDetailsUrl());
        setDuration(cm.getDuration());
        setElapsedTime(cm.getElapsedTime());
        setElapsedBytes(cm.getElapsedBytes());
        setElapsedTimestamp(cm.getElapsedTimestamp());
        setTime(cm.getTime());
        setColor(cm.getColor());
        setExpiration(cm.getExpiration());
        String cachePolicy = cm.getCachePolicy();
        if (TextUtil.isEmpty(cachePolicy) || "NO_CACHE".equals(cachePolicy)) {
            cachePolicy = cm.getCachePolicy();
        }
        // The resulting policy is stored as is. mergeWith later replaces it only with a non-null
        // policy that differs.
        setCachePolicy(cachePolicy);
        setCanPrefetch(cm.isCanPrefetch());
        setIsExplicit(cm.isExplicit());
        setSourceSmId(cm.getSourceSmId());
        setLatitude(cm.getLatitude());
        setLongitude(cm.getLongitude());
        setPhone(cm.getPhone());
        setStreetAddress(cm.getStreetAddress());
        setLikeStatus(cm.getLikeStatus());
        // The source's station group becomes the download tag, which getStationGroup returns
        // afterwards.
        setmDownloadedTag(cm.getStationGroup());
        setCustomParams(cm.getCustomParams());
        setActionDefs(cm.getActionDefs());

        //Initial values
        setStationName("");
        setTotalContentSize(0L);
        setDownloadContentStatus(0);
        setCurrentContentSize(0L);
    }

    /**
     * Constructor from SDK ContentImpl.
     * Content without a parent station id is not recorded.
     * @param ci SDK ContentImpl
     */
    public DownloadContentModel(ContentImpl ci) {
        // Requires a parent station with a non-empty id, which becomes the usr station id. Without
        // one, every field keeps its default, as in the other constructor.
        if (ci == null || ci.getParentStation() == null
                || TextUtils.isEmpty(ci.getParentStation().getStationId())) {
            return;
        }

        setUsrStationId(ci.getParentStation().getStationId());
        setContentId(ci.getContentId());
        setTitle(ci.getTitle());
        setDescription1(ci.getDescription1());
        setDescription2(ci.getDescription2());
        setRelevanceInfo(ci.getRelevanceInfo());
        // The SDK supplies URLs as objects, and this class stores their toString text. A missing
        // URL leaves the field null, here and in the image and provider URL checks below.
        if (ci.getContentURL() != null) {
            setContentUrl(ci.getContentURL().toString());
        } else {
            setContentUrl(null);
        }
        setContentType(ci.getContentType());
        if (ci.getContentImageURL() != null) {
            setImageUrl(ci.getContentImageURL().toString());
        }
        if (ci.getContentProviderLogoURL() != null) {
            setContentProviderLogoUrl(ci.getContentProviderLogoURL().toString());
        }
        else {
            // No content provider logo URL: fall back to the one in the station description, if any
            StationDescription stationDescription = ci.getParentStation().getStationDescription();
            if (stationDescription != null && stationDescription.getContentProviderLogoURL() != null) {
                setContentProviderLogoUrl(stationDescription.getContentProviderLogoURL());
            }
        }
        setContentProviderName(ci.getContentProviderName());
        if (ci.getContentProviderImageURL() != null) {
            setContentProviderImageUrl(ci.getContentProviderImageURL().toString());
        }
        if (ci.getContentProviderURL() != null) {
            setContentProviderUrl(ci.getContentProviderURL().toString());
        }
        setContentRating(ci.getContentRating());

        // The SDK's offsets in seconds and in bytes become elapsed time and elapsed bytes.
        // Duration, review count, time, color, cache policy and the location fields are not set on
        // this path and stay null.
        setElapsedTime(ci.getContentOffsetSeconds());
        setElapsedBytes(ci.getContentOffsetBytes());
        // Expiration comes from the SDK's expiration time as a long.
        setExpiration(ci.getExpirationTimeInLong());
        setIsExplicit(ci.getIsExplicit());
        setCustomParams(ci.getCustomProperties());
        // An empty list rather than null, so getActionDefs on this path returns a list. mergeWith
        // can still replace it, because it only compares list sizes.
        setActionDefs(new ArrayList<ActionDefinitionModel>());

        //Initial values
        setStationName("");
        setTotalContentSize(0L);
        setDownloadContentStatus(0);
        setCurrentContentSize(0L);

        setmDownloadedTag(getStationGroup());
    }

    /**
     * Leaves every field at its default; the setters, including the JSON-text overloads, fill it
     * afterwards.
     */
    public DownloadContentModel() {
    }

    /**
     * Copy the specified model to this.  Only copy items that are different and return
     * true if anything was copied.
     */
    public boolean mergeWith(DownloadContentModel model) {
        // A deleted item counts as changed just by being merged: the result starts true and the
        // flag is cleared. Example: this item deleted and model null, so the method returns true
        // and the item is no longer deleted.
        boolean updated = mIsDeleted;
        mIsDeleted = false;  // Undelete if it was deleted
        // Only a model with the same non-empty station id is merged. Content ids are not compared,
        // so the caller must pair the right items.
        if ((model == null) || TextUtils.isEmpty(model.getUsrStationId())
                || !model.getUsrStationId().equals(getUsrStationId())) {
            return updated;
        }

        // Pattern for every reference field below: a null in the model never clears a value here,
        // and a non-null value is copied only when equals reports a difference. Example: model
        // title "B" over "A" is copied and sets updated, while a null title keeps "A".
        if (model.getStationName() != null && !model.getStationName().equals(getStationName())) {
            setStationName(model.getStationName());
            updated = true;
        }

        // Primitive fields (sort order, start time, deleted flag, download status) have no null
        // case. The model's value wins whenever it differs, even a default 0 or false.
        if (model.getSortOrderIndex() != getSortOrderIndex()) {
            setSortOrderIndex(model.getSortOrderIndex());
            updated = true;
        }
        if (model.isLastPlayedContent() != null && isLastPlayedContent() != model.isLastPlayedContent()) {
            setIsLastPlayedContent(model.isLastPlayedContent());
            updated = true;
        }
        // getLastPlayedDate boxes a primitive, so the null check never stops a copy. Any differing
        // date, including 0, replaces the current one.
        if ((model.getLastPlayedDate() != null) && !model.getLastPlayedDate().equals(getLastPlayedDate())) {
            setLastPlayedDate(model.getLastPlayedDate());
            updated = true;
        }
        if (model.getTitle() != null && !model.getTitle().equals(getTitle())) {
            setTitle(model.getTitle());
            updated = true;
        }
        if (model.getDescription1() != null && !model.getDescription1().equals(getDescription1())) {
            setDescription1(model.getDescription1());
            updated = true;
        }
        if (model.getDescription2() != null && !model.getDescription2().equals(getDescription2())) {
            setDescription2(model.getDescription2());
            updated = true;
        }
        if (model.getRelevanceInfo() != null && !model.getRelevanceInfo().equals(getRelevanceInfo())) {
            setRelevanceInfo(model.getRelevanceInfo());
            updated = true;
        }
        if (model.getContentUrl() != null && !model.getContentUrl().equals(getContentUrl())) {
            setContentUrl(model.getContentUrl());
            updated = true;
        }
        if (model.getContentType() != null && !model.getContentType().equals(getContentType())) {
            setContentType(model.getContentType());
            updated = true;
        }
        if (model.getImageUrl() != null && !model.getImageUrl().equals(getImageUrl())) {
            setImageUrl(model.getImageUrl());
            updated = true;
        }
        if (model.getContentProviderLogoUrl() != null && !model.getContentProviderLogoUrl().equals(getContentProviderLogoUrl())) {
            setContentProviderLogoUrl(model.getContentProviderLogoUrl());
            updated = true;
        }
        if (model.getContentProviderName() != null && !model.getContentProviderName().equals(getContentProviderName())) {
            setContentProviderName(model.getContentProviderName());
            updated = true;
        }
        if (model.getContentProviderImageUrl() != null && !model.getContentProviderImageUrl().equals(getContentProviderImageUrl())) {
            setContentProviderImageUrl(model.getContentProviderImageUrl());
            updated = true;
        }
        if (model.getContentProviderUrl() != null && !model.getContentProviderUrl().equals(getContentProviderUrl())) {
            setContentProviderUrl(model.getContentProviderUrl());
            updated = true;
        }
        if ((model.getContentRating() != null) && !model.getContentRating().equals(getContentRating())) {
            setContentRating(model.getContentRating());
            updated = true;
        }
        if ((model.getContentReviewCount() != null) && !model.getContentReviewCount().equals(getContentReviewCount())) {
            setContentReviewCount(model.getContentReviewCount());
            updated = true;
        }
        if (model.getMoreDetailsUrl() != null && !model.getMoreDetailsUrl().equals(getMoreDetailsUrl())) {
            setMoreDetailsUrl(model.getMoreDetailsUrl());
            updated = true;
        }
        if ((model.getDuration() != null) && !model.getDuration().equals(getDuration())) {
            setDuration(model.getDuration());
            updated = true;
        }
        if ((model.getElapsedTime() != null) && !model.getElapsedTime().equals(getElapsedTime())) {
            setElapsedTime(model.getElapsedTime());
            updated = true;
        }
        if ((model.getElapsedBytes() != null) && !model.getElapsedBytes().equals(getElapsedBytes())) {
            setElapsedBytes(model.getElapsedBytes());
            updated = true;
        }
        if ((model.getElapsedTimestamp() != null) && !model.getElapsedTimestamp().equals(getElapsedTimestamp())) {
            setElapsedTimestamp(model.getElapsedTimestamp());
            updated = true;
        }
        if ((model.getTime() != null) && !model.getTime().equals(getTime())) {
            setTime(model.getTime());
            updated = true;
        }
        if (model.getColor() != null && !model.getColor().equals(getColor())) {
            setColor(model.getColor());
            updated = true;
        }
        if ((model.getExpiration() != null) && !model.getExpiration().equals(getExpiration())) {
            setExpiration(model.getExpiration());
            updated = true;
        }
        // A non-null cache policy from the model replaces the current one when different. The
        // constructor's own choice of policy is not applied again here.
        if (model.getCachePolicy() != null && !model.getCachePolicy().equals(getCachePolicy())) {
            setCachePolicy(model.getCachePolicy());
            updated = true;
        }
        if (model.isCanPrefetch() != null && isCanPrefetch() != model.isCanPrefetch()) {
            setCanPrefetch(model.isCanPrefetch());
            updated = true;
        }
        if (model.isExplicit() != null && isExplicit() != model.isExplicit()) {
            setIsExplicit(model.isExplicit());
            updated = true;
        }
        if (model.getSourceSmId() != null && !model.getSourceSmId().equals(getSourceSmId())) {
            setSourceSmId(model.getSourceSmId());
            updated = true;
        }
        if ((model.getLatitude() != null) && !model.getLatitude().equals(getLatitude())) {
            setLatitude(model.getLatitude());
            updated = true;
        }
        if ((model.getLongitude() != null) && !model.getLongitude().equals(getLongitude())) {
            setLongitude(model.getLongitude());
            updated = true;
        }
        if (model.getPhone() != null && !model.getPhone().equals(getPhone())) {
            setPhone(model.getPhone());
            updated = true;
        }
        if (model.getStreetAddress() != null && !model.getStreetAddress().equals(getStreetAddress())) {
            setStreetAddress(model.getStreetAddress());
            updated = true;
        }
        if (getStartTime() != model.getStartTime()) {
            setStartTime(model.getStartTime());
            updated = true;
        }
        // mIsDeleted was cleared above, so this restores deletion only when the incoming model is
        // itself marked deleted.
        if(isDeleted() !=  model.isDeleted()){
            setIsDeleted(model.isDeleted());
            updated = true;
        }
        if ((model.getLikeStatus() != null) && !model.getLikeStatus().equals(getLikeStatus())) {
            setLikeStatus(model.getLikeStatus());
            updated = true;
        }

        // Sizes use the null-guarded Long comparison. Example: current size 0 and model size 5000
        // copies 5000; a model size of null keeps 0.
        if (model.getTotalContentSize() != null && !model.getTotalContentSize().equals(getTotalContentSize())){
            setTotalContentSize(model.getTotalContentSize());
            updated = true;
        }

        if (model.getCurrentContentSize() != null && !model.getCurrentContentSize().equals(getCurrentContentSize())){
            setCurrentContentSize(model.getCurrentContentSize());
            updated = true;
        }

        if (getDownloadContentStatus() != model.getDownloadContentStatus()){
            setDownloadContentStatus(model.getDownloadContentStatus());
            updated = true;
        }

        // Collections are compared by size only. A null or empty map or list in the model is
        // ignored, and one the same size as the current one is not copied even if its entries
        // differ. Example: current params {a=1} and model {a=2} give no copy and no update.
        Map params = model.getCustomParams();
        if ((params != null) && (params.size() > 0)) {
            if ( (mCustomParams == null) || (mCustomParams.size() != params.size()) ) {
                setCustomParams(params);
                updated = true;
            }
        }

        List<ActionDefinitionModel> acts = model.getActionDefs();
        if ( (acts != null) && (acts.size() > 0) ) {
            if ( (mActionDefs == null) || (mActionDefs.size() != acts.size()) ) {
                setActionDefs(acts);
                updated = true;
            }
        }

        // True if this item was marked deleted before the call or any field was copied.
        return updated;
    }

    /**
     * Delegates to the id inherited from BaseModel.
     */
    public long getUniqueMapperId() {
        return getId();
    }

    public String getUsrStationId() {
        return mUsrStationId;
    }

    public void setUsrStationId(String usrStationId) {
        mUsrStationId = usrStationId;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public int getSortOrderIndex() {
        return mSortOrderIndex;
    }

    public void setSortOrderIndex(int sortOrderIndex) {
        mSortOrderIndex = sortOrderIndex;
    }

    public Boolean isLastPlayedContent() {
        return mIsLastPlayedContent;
    }

    public void setIsLastPlayedContent(Boolean lastPlayedContent) {
        mIsLastPlayedContent = lastPlayedContent;
    }

    public Long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public void setLastPlayedDate(Long lastPlayedDate) {
        mLastPlayedDate = lastPlayedDate;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getDescription1() {
        return mDescription1;
    }

    public void setDescription1(String description1) {
        mDescription1 = description1;
    }

    @Override
    public String getDescription2() {
        return mDescription2;
    }

    public void setDescription2(String description2) {
        mDescription2 = description2;
    }

    @Override
    public String getRelevanceInfo() {
        return mRelevanceInfo;
    }

    public void setRelevanceInfo(String info) {
        mRelevanceInfo = info;
    }

    @Override
    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public String getContentProviderLogoUrl() {
        return mContentProviderLogoUrl;
    }

    public void setContentProviderLogoUrl(String contentProviderLogoUrl) {
        mContentProviderLogoUrl = contentProviderLogoUrl;
    }

    @Override
    public String getContentProviderName() {
        return mContentProviderName;
    }

    public void setContentProviderName(String contentProviderName) {
        mContentProviderName = contentProviderName;
    }

    @Override
    public String getContentProviderImageUrl() {
        return mContentProviderImageUrl;
    }

    public void setContentProviderImageUrl(String contentProviderImageUrl) {
        mContentProviderImageUrl = contentProviderImageUrl;
    }

    @Override
    public String getContentProviderUrl() {
        return mContentProviderUrl;
    }

    public void setContentProviderUrl(String contentProviderUrl) {
        mContentProviderUrl = contentProviderUrl;
    }

    @Override
    public Double getContentRating() {
        return mContentRating;
    }

    public void setContentRating(Double contentRating) {
        mContentRating = contentRating;
    }

    @Override
    public Long getContentReviewCount() {
        return mContentReviewCount;
    }

    public void setContentReviewCount(Long contentReviewCount) {
        mContentReviewCount = contentReviewCount;
    }

    @Override
    public String getMoreDetailsUrl() {
        return mMoreDetailsUrl;
    }

    public void setMoreDetailsUrl(String moreDetailsUrl) {
        mMoreDetailsUrl = moreDetailsUrl;
    }

    @Override
    public Long getDuration() {
        return mDuration;
    }

    public void setDuration(Long duration) {
        mDuration = duration;
    }

    @Override
    public Long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(Long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    @Override
    public Long getElapsedBytes() {
        return mElapsedBytes;
    }

    public void setElapsedBytes(Long elapsedBytes) {
        mElapsedBytes = elapsedBytes;
    }

    @Override
    public Long getElapsedTimestamp() {
        return mElapsedTimestamp;
    }

    public void setElapsedTimestamp(Long elapsedTimestamp) {
        mElapsedTimestamp = elapsedTimestamp;
    }

    @Override
    public Long getTime() {
        return mTime;
    }

    public void setTime(Long time) {
        mTime = time;
    }

    @Override
    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    @Override
    public Long getExpiration() {
        return mExpiration;
    }

    public void setExpiration(Long expiration) {
        mExpiration = expiration;
    }

    @Override
    public String getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(String cachePolicy) {
        mCachePolicy = cachePolicy;
    }

    public Boolean getCanPrefetch() {
        return mCanPrefetch;
    }

    public void setCanPrefetch(Boolean canPrefetch) {
        mCanPrefetch = canPrefetch;
    }

    @Override
    public Boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(Boolean explicit) {
        mIsExplicit = explicit;
    }

    @Override
    public String getSourceSmId() {
        return mSourceSmId;
    }

    public void setSourceSmId(String sourceSmId) {
        mSourceSmId = sourceSmId;
    }

    @Override
    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    @Override
    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        mStreetAddress = streetAddress;
    }

    @Override
    public String getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        mLikeStatus = likeStatus;
    }

    // Copies the given map into a new HashMap (empty when the map is null)
    private static HashMap asHashMap(Map params) {
        HashMap map = new HashMap();
        if (params != null) {
            for (Object key : params.keySet()) {
                map.put(key, params.get((String) key));
            }
        }
        return map;
    }

    @Override
    public HashMap getCustomParams() {
        // Returns a new shallow copy that is never null: adding or removing entries leaves this
        // model unchanged, but the values themselves are shared.
        return asHashMap(mCustomParams);
    }

    public String getCustomParamsAsJson() {
        // Null rather than JSON text when no map is stored. setCustomParams(String) turns that
        // null back into no map.
        return (mCustomParams != null) ? GsonUtil.asJsonText(mCustomParams) : null;
    }

    public void setCustomParams(Map<String, Object> params) {
        mCustomParams = params;
    }

    /**
     * Inverse of getCustomParamsAsJson. Null or empty text clears the map instead of being parsed.
     */
    public void setCustomParams(String jsonText) {
        if (!TextUtils.isEmpty(jsonText)) {
            mCustomParams = GsonUtil.asMapOfStringToObject(jsonText);
        } else {
            mCustomParams = null;
        }
    }

    @Override
    public List<ActionDefinitionModel> getActionDefs() {
        // Returns the stored list itself, not a copy, so changes made by a caller show up in this
        // model.
        return mActionDefs;
    }

    @Override
    public String getStationGroup() {
        return mDownloadedTag;
    }

    public String getActionDefsAsJson() {
        // Null when no list is stored, mirroring getCustomParamsAsJson.
        return (mActionDefs != null) ? ActionDefinitionModel.asJsonText(mActionDefs) : null;
    }

    public void setActionDefs(List<ActionDefinitionModel> acts) {
        mActionDefs = acts;
    }

    /**
     * Inverse of getActionDefsAsJson. Null or empty text clears the list, and any other text is
     * parsed into action definition models.
     */
    public void setActionDefs(String jsonText) {
        if (!TextUtils.isEmpty(jsonText)) {
            mActionDefs = ActionDefinitionModel.asListFromJson(jsonText);
        } else {
            mActionDefs = null;
        }
    }

    /**
     * Reads the same field as getCanPrefetch. mergeWith uses this getter.
     */
    @Override
    public Boolean isCanPrefetch() {
        return mCanPrefetch;
    }

    public String getActionPlay() {
        return mActionPlay;
    }

    public void setActionPlay(String search) {
        mActionPlay = search;
    }

    public boolean isInjected() {
        return mIsInjected;
    }

    public void setIsInjected(boolean injected) {
        mIsInjected = injected;
    }

    /**
     * A primitive start time. mergeWith copies the model's value whenever it differs, so a merge
     * can reset it to 0.
     */
    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long cachingTime) {
        mStartTime = cachingTime;
    }

    /**
     * Neither constructor nor mergeWith sets this flag; only setIsExpired changes it.
     */
    public boolean isExpired() {
        return mIsExpired;
    }

    public void setIsExpired(boolean expired) {
        mIsExpired = expired;
    }

    public void setIsContentCached(boolean isCached){
        mIsContentCached = isCached;
    }

    public boolean isContentCached(){
        return mIsContentCached;
    }

    /**
     * Cleared at the start of every mergeWith call and set again there only if the incoming model
     * is deleted.
     */
    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        mIsDeleted = deleted;
    }

    public long getDeletedTime() {
        // mergeWith does not copy this time, so it stays as last set through setDeletedTime.
        return mDeletedTime;
    }

    public void setDeletedTime(long deletedTime) {
        mDeletedTime = deletedTime;
    }

    /**
     * Set to an empty string by both copying constructors, and replaced by mergeWith with any
     * non-null name that differs.
     */
    public String getStationName(){
        return StationName;
    }

    public void setStationName(String stationName){
        StationName = stationName;
    }

    public Long getTotalContentSize() {
        return TotalContentSize;
    }

    public void setTotalContentSize(Long totalContentSize) {
        TotalContentSize = totalContentSize;
    }

    public Long getCurrentContentSize() {
        return CurrentContentSize;
    }

    public void setCurrentContentSize(Long currentContentSize) {
        CurrentContentSize = currentContentSize;
    }

    /**
     * Starts at 0 from both copying constructors. mergeWith copies any differing value, including
     * 0.
     */
    public int getDownloadContentStatus(){
        return DownloadContentStatus;
    }

    public void setDownloadContentStatus(int downloadContentStatus){
        DownloadContentStatus = downloadContentStatus;
    }

    public boolean isPaused() {
        // Neither constructor nor mergeWith touches this flag, so a merge keeps the current paused
        // state.
        return mIsPaused;
    }

    public void setIsPaused(boolean paused) {
        mIsPaused = paused;
    }

    public String getmDownloadedTag() {
        // Reads the same field as getStationGroup. The ContentModel constructor sets it from the
        // source's station group.
        return mDownloadedTag;
    }

    public void setmDownloadedTag(String downloadedTag) {
        mDownloadedTag = downloadedTag;
    }
}
