/*
 * Holds one piece of content tied to a user station by its station id, with nullable display,
 * playback, location, caching and state attributes exposed through IContentModel. The two-argument
 * constructor builds a model from a station and a source content. Where the content leaves the
 * image, provider logo, provider name or cache policy empty, it fills them from the station, and
 * it wraps each source action definition in an ActionDefinitionModel. mergeWith folds a later copy
 * of the same station's content into this one field by field and reports whether anything changed.
 * Custom params and action defs can also be stored from, or read back as, JSON text through
 * GsonUtil and ActionDefinitionModel.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.IConstants;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.model.IContentModel;
import com.tallatix.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentModel extends BaseModel implements IContentModel, IConstants {

    private String mUsrStationId;

    private String mContentId;

    /**
     * Primitive int, 0 by default. mergeWith copies it whenever the two values differ, so a 0 in
     * the other model overwrites a non-zero index here.
     */
    private int mSortOrderIndex;

    private Boolean mIsLastPlayedContent;

    /**
     * Stored as a primitive long although its getter and setter use Long. The getter boxes it, so
     * it never returns null. The setter unboxes its argument, so passing null throws
     * NullPointerException.
     */
    private long mLastPlayedDate;

    private String mTitle;

    private String mDescription1;

    private String mDescription2;

    private String mRelevanceInfo;

    private String mContentUrl;

    private String mContentType;

    private String mImageUrl;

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

    private Double mLatitude;

    private Double mLongitude;

    private String mPhone;

    private String mStreetAddress;

    private String mLikeStatus;

    /**
     * Holds the map reference given to setCustomParams(Map). Readers get a fresh copy through
     * getCustomParams, so editing that copy leaves this map unchanged.
     */
    private Map<String, Object> mCustomParams;

    /**
     * Null after setActionDefs receives empty or null JSON text, and an empty list after the
     * two-argument constructor when the source has no action defs. getActionDefs hands out this
     * very list.
     */
    private List<ActionDefinitionModel> mActionDefs;

    private String mActionPlay;

    private boolean mIsInjected;

    private long mStartTime;

    private boolean mIsExpired;

    private boolean mIsContentCached;

    /**
     * mergeWith reads this flag first and then clears it. A merge therefore revives a deleted
     * model unless the other model is itself deleted.
     */
    private boolean mIsDeleted;

    private long mDeletedTime;

    private String cityName;

    private String myAhaCategory;

    private String myAhaCategoryId;

    private Boolean mIsLastWeatherContent;

    private String mCity;

    private String mDate;

    private String mDay;

    public int getDownloadContentStatus() {
        return DownloadContentStatus;
    }

    public void setDownloadContentStatus(int contentStatus) {
        this.DownloadContentStatus = contentStatus;
    }

    /**
     * Primitive, 0 until setDownloadContentStatus is called; neither the two-argument constructor
     * nor mergeWith assigns it.
     */
    private int DownloadContentStatus;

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
     * Nullable. Like CurrentContentSize, it is set only through its setter, never by the
     * two-argument constructor or mergeWith.
     */
    private Long TotalContentSize;

    @Override
    public Boolean getErrorContent() {
        return mErrorContent;
    }

    public void setErrorContent(Boolean errorContent) {
        mErrorContent = errorContent;
    }

    private Long CurrentContentSize;

    private Boolean mErrorContent;


    /**
     * Read through both getmDownloadedTag and getStationGroup. The two-argument constructor takes
     * it from the station rather than from the content.
     */
    private String mDownloadedTag;

    @Override
    public String getMyAhaCategoryId() {
        return myAhaCategoryId;
    }

    @Override
    public Boolean isLastWeatherContent() {
        return mIsLastWeatherContent;
    }

    @Override
    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        mDay = day;
    }

    @Override
    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    /**
     * Returns the same field as getmDownloadedTag, so both getters always agree.
     */
    @Override
    public String getStationGroup() {
        return mDownloadedTag;
    }

    public void setIsLastWeatherContent(final Boolean isLastWeatherContent) {
        mIsLastWeatherContent = isLastWeatherContent;
    }

    public void setMyAhaCategoryId(final String myAhaCategoryId) {
        this.myAhaCategoryId = myAhaCategoryId;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    @Override
    public String getMyAhaCategory() {
        return myAhaCategory;
    }

    public void setMyAhaCategory(final String myAhaCategory) {
        this.myAhaCategory = myAhaCategory;
    }

    /**
     * Leaves every field at its Java default: null for object fields, 0 for numbers and false for
     * booleans. Values arrive only through the setters.
     */
    public ContentModel() {
    }

    /**
     * If the station is null, the content is null or the station's user station id is empty,
     * nothing is copied. The result then matches the no-arg constructor, including a null
     * mActionDefs.
     */
    public ContentModel(StationModel stationModel, IContentModel content) {
        if ((stationModel != null) && (content != null) && !TextUtils.isEmpty(stationModel.getUsrStationId())) {
            this.setUsrStationId(stationModel.getUsrStationId());
            this.setContentId(content.getContentId());
            this.setTitle(content.getTitle());
            this.setDescription1(content.getDescription1());
            this.setDescription2(content.getDescription2());
            this.setRelevanceInfo(content.getRelevanceInfo());
            this.setContentUrl(content.getContentUrl());
            this.setContentType(content.getContentType());
            this.setMyAhaCategory(content.getMyAhaCategory());
            this.setCityName(content.getCityName());
            this.setMyAhaCategoryId(content.getMyAhaCategoryId());

            // Fall back to the station icon if the content image url is empty
            if (TextUtils.isEmpty(content.getImageUrl())) {
                // With an empty content image, the large station icon wins when present; otherwise
                // the small icon is stored even if it is empty too. Example: content image "",
                // large icon "", small icon "s" gives "s".
                if (TextUtils.isEmpty(stationModel.getIconURLLarge())) {
                    this.setImageUrl(stationModel.getIconURL());
                } else {
                    this.setImageUrl(stationModel.getIconURLLarge());
                }
            } else {
                this.setImageUrl(content.getImageUrl());
            }

            // Fall back to the station content provider logo if the content one is empty
            if (TextUtils.isEmpty(content.getContentProviderLogoUrl())) {
                // The station's logo is stored as is, even when it is null or empty.
                this.setContentProviderLogoUrl(stationModel.getContentProviderLogoUrl());
            } else {
                this.setContentProviderLogoUrl(content.getContentProviderLogoUrl());
            }

            // Fall back to the station content provider name if the content one is empty
            if (TextUtil.isEmpty(content.getContentProviderName())) {
                // The station's provider name is taken as is, with no further emptiness check.
                this.setContentProviderName(stationModel.getContentProviderName());
            } else {
                this.setContentProviderName(content.getContentProviderName());
            }

            // The fields from here on are copied straight from the content, nulls included, with
            // no station fallback.
            this.setContentProviderImageUrl(content.getContentProviderImageUrl());
            this.setContentProviderUrl(content.getContentProviderUrl());
            this.setContentRating(content.getContentRating());
            this.setContentReviewCount(content.getContentReviewCount());
            this.setMoreDetailsUrl(content.getMoreDetailsUrl());
            this.setDuration(content.getDuration());
            this.setElapsedTime(content.getElapsedTime());
            this.setElapsedBytes(content.getElapsedBytes());
            this.setElapsedTimestamp(content.getElapsedTimestamp());
            this.setTime(content.getTime());
            this.setColor(content.getColor());
            this.setExpiration(content.getExpiration());
            this.setIsLastWeatherContent(content.isLastWeatherContent());
            this.setCity(content.getCity());
            this.setDate(content.getDate());
            this.setDay(content.getDay());
            this.setErrorContent(content.getErrorContent());

            // Fall back to the station cache policy if the content one is empty
            String contentCachePolicy = content.getCachePolicy();
            if (TextUtil.isEmpty(contentCachePolicy)) {
                // The station policy is used even when it is null or empty itself.
                contentCachePolicy = stationModel.getCachePolicy();
            }

            this.setCachePolicy(contentCachePolicy);
            this.setCanPrefetch(content.isCanPrefetch());
            this.setIsExplicit(content.isExplicit());
            this.setSourceSmId(content.getSourceSmId());
            this.setLatitude(content.getLatitude());
            this.setLongitude(content.getLongitude());
            this.setPhone(content.getPhone());
            this.setStreetAddress(content.getStreetAddress());
            this.setLikeStatus(content.getLikeStatus());
            // The tag comes from the station, so all content built for one station shares its tag.
            this.setmDownloadedTag(stationModel.getmDownloadedTag());
            // Stores whatever map the content returns. When the content is a ContentModel, that is
            // a fresh copy made by getCustomParams, not the source's own map.
            this.setCustomParams(content.getCustomParams());
            // Kept as a raw List because the element type from the interface is cast below.
            List actionDefinitionImpls = content.getActionDefs();
            // Created even when the source has none, so a model built here always holds a
            // non-null, possibly empty, action list.
            List<ActionDefinitionModel> actionDefinitionModels = new ArrayList<ActionDefinitionModel>();
            if (actionDefinitionImpls != null) {
                // The cast is unchecked: every element must be an ActionDefinitionImpl, or
                // iteration throws ClassCastException at the first element of another type.
                for (ActionDefinitionImpl actionDefinitionImpl : (List<ActionDefinitionImpl>) actionDefinitionImpls) {
                    ActionDefinitionModel model = new ActionDefinitionModel(actionDefinitionImpl);
                    actionDefinitionModels.add(model);
                }
            }
            this.setActionDefs(actionDefinitionModels);
        }
    }

    /**
     * Merge new attributes supplied in the param.
     *
     * @param other an object to merge attributes with.
     *
     * @return true in case of at least one attribute gets changed.
     */
    public boolean mergeWith(ContentModel other) {
        // A deleted model counts as changed before any field is compared, since the next line
        // clears the flag. Example: this deleted and other null gives true, with mIsDeleted now
        // false.
        boolean isChanged = mIsDeleted;

        mIsDeleted = false;

        // The comparison runs only for the same user station. An empty id in the other model, or a
        // null id here, skips every field. Only the deleted-flag reset above still takes effect.
        if ((other != null) && !TextUtils.isEmpty(other.getUsrStationId())
                && other.getUsrStationId().equals(getUsrStationId())) {

            // Primitive comparison, so any difference is copied, including a change to 0.
            if (other.getSortOrderIndex() != getSortOrderIndex()) {

                setSortOrderIndex(other.getSortOrderIndex());

                isChanged = true;
            }

            // A null flag in the other model never clears ours. If ours is null and the other is
            // false, equals(null) is false, so false is copied and counted as a change.
            if ((other.isLastPlayedContent() != null) && !other.isLastPlayedContent().equals(isLastPlayedContent())) {

                setIsLastPlayedContent(other.isLastPlayedContent());

                isChanged = true;
            }

            // getLastPlayedDate boxes a primitive and is never null here, so this reduces to a
            // value comparison. A 0 in the other model overwrites a set date.
            if ((other.getLastPlayedDate() != null) && !other.getLastPlayedDate().equals(getLastPlayedDate())) {

                setLastPlayedDate(other.getLastPlayedDate());

                isChanged = true;
            }

            // The same pattern repeats for each nullable field below. Example: ours "B" and other
            // "A" stores "A" and marks a change; other null keeps "B" and marks nothing.
            if ((other.getTitle() != null) && !other.getTitle().equals(getTitle())) {

                setTitle(other.getTitle());

                isChanged = true;
            }

            if ((other.getDescription1() != null) && !other.getDescription1().equals(getDescription1())) {

                setDescription1(other.getDescription1());

                isChanged = true;
            }

            if ((other.getDescription2() != null) && !other.getDescription2().equals(getDescription2())) {

                setDescription2(other.getDescription2());

                isChanged = true;
            }

            if ((other.getRelevanceInfo() != null) && !other.getRelevanceInfo().equals(getRelevanceInfo())) {

                setRelevanceInfo(other.getRelevanceInfo());

                isChanged = true;
            }

            if ((other.getContentUrl() != null) && !other.getContentUrl().equals(getContentUrl())) {

                setContentUrl(other.getContentUrl());

                isChanged = true;
            }

            if ((other.getContentType() != null) && !other.getContentType().equals(getContentType())) {

                setContentType(other.getContentType());

                isChanged = true;
            }

            if ((other.getImageUrl() != null) && !other.getImageUrl().equals(getImageUrl())) {

                setImageUrl(other.getImageUrl());

                isChanged = true;
            }

            if ((other.getContentProviderLogoUrl() != null)
                    && !other.getContentProviderLogoUrl().equals(getContentProviderLogoUrl())) {

                setContentProviderLogoUrl(other.getContentProviderLogoUrl());

                isChanged = true;
            }

            if ((other.getContentProviderName() != null)
                    && !other.getContentProviderName().equals(getContentProviderName())) {

                setContentProviderName(other.getContentProviderName());

                isChanged = true;
            }

            if ((other.getContentProviderImageUrl() != null)
                    && !other.getContentProviderImageUrl().equals(getContentProviderImageUrl())) {

                setContentProviderImageUrl(other.getContentProviderImageUrl());

                isChanged = true;
            }

            if ((other.getContentProviderUrl() != null)
                    && !other.getContentProviderUrl().equals(getContentProviderUrl())) {

                setContentProviderUrl(other.getContentProviderUrl());

                isChanged = true;
            }

            // Double.equals compares bit patterns, so 0.0 and -0.0 count as different while NaN
            // equals NaN.
            if ((other.getContentRating() != null) && !other.getContentRating().equals(getContentRating())) {

                setContentRating(other.getContentRating());

                isChanged = true;
            }

            if ((other.getContentReviewCount() != null)
                    && !other.getContentReviewCount().equals(getContentReviewCount())) {

                setContentReviewCount(other.getContentReviewCount());

                isChanged = true;
            }

            if ((other.getMoreDetailsUrl() != null) && !other.getMoreDetailsUrl().equals(getMoreDetailsUrl())) {

                setMoreDetailsUrl(other.getMoreDetailsUrl());

                isChanged = true;
            }

            if ((other.getDuration() != null) && !other.getDuration().equals(getDuration())) {

                setDuration(other.getDuration());

                isChanged = true;
            }

            if ((other.getElapsedTime() != null) && !other.getElapsedTime().equals(getElapsedTime())) {

                setElapsedTime(other.getElapsedTime());

                isChanged = true;
            }

            if ((other.getElapsedBytes() != null) && !other.getElapsedBytes().equals(getElapsedBytes())) {

                setElapsedBytes(other.getElapsedBytes());

                isChanged = true;
            }

            if ((other.getElapsedTimestamp() != null)
                    && !other.getElapsedTimestamp().equals(getElapsedTimestamp())) {

                setElapsedTimestamp(other.getElapsedTimestamp());

                isChanged = true;
            }

            if ((other.getTime() != null) && !other.getTime().equals(getTime())) {

                setTime(other.getTime());

                isChanged = true;
            }

            if ((other.getColor() != null) && !other.getColor().equals(getColor())) {

                setColor(other.getColor());

                isChanged = true;
            }

            if ((other.getExpiration() != null) && !other.getExpiration().equals(getExpiration())) {

                setExpiration(other.getExpiration());

                isChanged = true;
            }

            // Unlike the constructor, there is no station fallback here; an empty but non-null
            // policy in the other model replaces ours.
            if ((other.getCachePolicy() != null) && !other.getCachePolicy().equals(getCachePolicy())) {

                setCachePolicy(other.getCachePolicy());

                isChanged = true;
            }

            // isCanPrefetch and getCanPrefetch read the same field.
            if ((other.isCanPrefetch() != null) && !other.isCanPrefetch().equals(isCanPrefetch())) {

                setCanPrefetch(other.isCanPrefetch());

                isChanged = true;
            }

            if ((other.isExplicit() != null) && !other.isExplicit().equals(isExplicit())) {

                setIsExplicit(other.isExplicit());

                isChanged = true;
            }

            if ((other.getSourceSmId() != null) && !other.getSourceSmId().equals(getSourceSmId())) {

                setSourceSmId(other.getSourceSmId());

                isChanged = true;
            }

            if ((other.getLatitude() != null) && !other.getLatitude().equals(getLatitude())) {

                setLatitude(other.getLatitude());

                isChanged = true;
            }

            if ((other.getLongitude() != null) && !other.getLongitude().equals(getLongitude())) {

                setLongitude(other.getLongitude());

                isChanged = true;
            }

            if ((other.getPhone() != null) && !other.getPhone().equals(getPhone())) {

                setPhone(other.getPhone());

                isChanged = true;
            }

            if ((other.getStreetAddress() != null) && !other.getStreetAddress().equals(getStreetAddress())) {

                setStreetAddress(other.getStreetAddress());

                isChanged = true;
            }

            // Primitive start times are copied on any difference, so a model whose start time was
            // never set (0) resets ours to 0.
            if (getStartTime() != other.getStartTime()) {

                setStartTime(other.getStartTime());

                isChanged = true;
            }

            if ((other.getMyAhaCategory() != null) && !other.getMyAhaCategory().equals(getMyAhaCategory())) {

                setMyAhaCategory(other.getMyAhaCategory());

                isChanged = true;
            }

            if ((other.getCityName() != null) && !other.getCityName().equals(getCityName())) {

                setCityName(other.getCityName());

                isChanged = true;
            }

            if ((other.getMyAhaCategoryId() != null) && !other.getMyAhaCategoryId().equals(getMyAhaCategoryId())) {

                setMyAhaCategoryId(other.getMyAhaCategoryId());

                isChanged = true;
            }

            // Like the fields above, these five are copied only when other holds a non-null
            // value that differs from ours.
            if ((other.isLastWeatherContent() != null) && !other.isLastWeatherContent().equals(isLastWeatherContent())) {

                setIsLastWeatherContent(other.isLastWeatherContent());

                isChanged = true;
            }

            if ((other.getCity() != null) && !other.getCity().equals(getCity())) {

                setCity(other.getCity());

                isChanged = true;
            }

            if ((other.getDate() != null) && !other.getDate().equals(getDate())) {

                setDate(other.getDate());

                isChanged = true;
            }

            if ((other.getDay() != null) && !other.getDay().equals(getDay())) {

                setDay(other.getDay());

                isChanged = true;
            }

            if ((other.getErrorContent() != null) && !other.getErrorContent().equals(getErrorContent())) {

                setErrorContent(other.getErrorContent());

                isChanged = true;
            }

            // Because the flag was cleared at the top, this fires only when the other model is
            // deleted, restoring the deleted state. Example: both deleted gives true from the
            // first line and a deleted result.
            if (isDeleted() != other.isDeleted()) {

                setIsDeleted(other.isDeleted());

                isChanged = true;
            }

            if ((other.getLikeStatus() != null) && !other.getLikeStatus().equals(getLikeStatus())) {

                setLikeStatus(other.getLikeStatus());

                isChanged = true;
            }

            // A tag is never cleared by a merge, only replaced by a non-null different one.
            if ((other.getmDownloadedTag() != null) && !other.getmDownloadedTag().equals(getmDownloadedTag())) {

                setmDownloadedTag(other.getmDownloadedTag());

                isChanged = true;
            }


            // Custom params are compared by content. An empty or null map in
            // other never replaces ours. getCustomParams hands out a fresh HashMap, so the stored
            // map is a copy of other's, not other's own instance.
            Map<String, Object> customParams = other.getCustomParams();
            if ((customParams != null) && (customParams.size() > 0)) {
                // we do not use the String representations to compare.
                if ((mCustomParams == null) || !mCustomParams.equals(customParams)) {
                    setCustomParams(customParams);
                    isChanged = true;
                }
            }

            // Action defs are compared only by presence and size. getActionDefs returns the list itself, so
            // after a merge both models share one list instance and changes through either are
            // seen by both.
            List<ActionDefinitionModel> actionDefinitionModels = other.getActionDefs();
            if ((actionDefinitionModels != null) && (actionDefinitionModels.size() > 0)) {
                // Only a size difference triggers replacement. Example: ours 2 defs and other 3
                // replaces; ours 2 and other 2 with different contents keeps ours and reports no
                // change.
                if ((mActionDefs == null) || (mActionDefs.size() != actionDefinitionModels.size())) {
                    setActionDefs(actionDefinitionModels);
                    isChanged = true;
                }
            }
        }

        // Content id, action play, injected, expired, cached, deleted time, download status and
        // size fields never change here. Only a deleted model, or one with a differing merged
        // field, returns true.
        return isChanged;
    }

    public long getUniqueMapperId() {
        // Reuses the id held by BaseModel rather than any content field.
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

    public void setIsLastPlayedContent(Boolean is) {
        mIsLastPlayedContent = is;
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

    public void setRelevanceInfo(String relevanceInfo) {
        mRelevanceInfo = relevanceInfo;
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

    public void setElapsedTimestamp(Long elapsedTimestamps) {
        mElapsedTimestamp = elapsedTimestamps;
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

    public void setCanPrefetch(Boolean prefetch) {
        mCanPrefetch = prefetch;
    }

    @Override
    public Boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(Boolean isExplicit) {
        mIsExplicit = isExplicit;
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

    public String getmDownloadedTag() {
        return mDownloadedTag;
    }

    public void setmDownloadedTag(String mDownloadedTag) {
        this.mDownloadedTag = mDownloadedTag;
    }

    private static HashMap asHashMap(Map<String, Object> object) {
        // Builds a raw-typed shallow copy: keys and values are the same objects as in the source
        // map. The argument must be non-null, which both callers check first.
        HashMap hashMap = new HashMap();
        for (String key : object.keySet()) {
            hashMap.put(key, object.get(key));
        }
        return hashMap;
    }

    @Override
    public HashMap getCustomParams() {
        // Allocates a new map on every call, so repeated calls return equal but distinct maps, and
        // null when no params are held.
        return (mCustomParams != null) ? asHashMap(mCustomParams) : null;
    }

    public String getCustomParamsAsJson() {
        // Serializes the stored map through GsonUtil; null means no params, not an empty object.
        return (mCustomParams != null) ? GsonUtil.asJsonText(mCustomParams) : null;
    }

    public void setCustomParams(Map<String, Object> map) {
        // Stores the reference without copying, so later edits by the caller to this map show up
        // here.
        mCustomParams = map;
    }

    public void setCustomParams(final String customParams) {
        // Null or empty text clears the params to null. Any other text is parsed through GsonUtil
        // into a new map.
        if (!TextUtils.isEmpty(customParams)) {
            mCustomParams = GsonUtil.asMapOfStringToObject(customParams);
        } else {
            mCustomParams = null;
        }
    }

    @Override
    public List<ActionDefinitionModel> getActionDefs() {
        // Returns the held list itself, not a copy, so callers that modify it modify this model.
        return mActionDefs;
    }

    public String getActionDefsAsJson() {
        // Serializes through ActionDefinitionModel; null means no list is held.
        return (mActionDefs != null) ? ActionDefinitionModel.asJsonText(mActionDefs) : null;
    }

    public void setActionDefs(List<ActionDefinitionModel> mActionDefs) {
        this.mActionDefs = mActionDefs;
    }

    public void setActionDefs(String actionDefs) {
        // Null or empty text clears the list to null rather than to an empty list. Any other text
        // is parsed into a new list.
        if (!TextUtils.isEmpty(actionDefs)) {
            mActionDefs = ActionDefinitionModel.asListFromJson(actionDefs);
        } else {
            mActionDefs = null;
        }
    }

    @Override
    public Boolean isCanPrefetch() {
        // Same value as getCanPrefetch; either getter may be used.
        return mCanPrefetch;
    }

    public String getActionPlay() {
        return mActionPlay;
    }

    public void setActionPlay(String actionPlay) {
        mActionPlay = actionPlay;
    }

    public boolean isInjected() {
        return mIsInjected;
    }

    public void setIsInjected(boolean isInjected) {
        mIsInjected = isInjected;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        // mergeWith compares this primitive with its other model's value on every merge, so values
        // set here can be overwritten by 0.
        this.mStartTime = mStartTime;
    }

    public boolean isExpired() {
        return mIsExpired;
    }

    public void setIsExpired(boolean isExpired) {
        mIsExpired = isExpired;
    }

    public void setIsContentCached(final boolean isContentCached) {
        mIsContentCached = isContentCached;
    }

    public boolean isContentCached() {
        return mIsContentCached;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        // Does not touch mDeletedTime; the time has to be set separately through setDeletedTime.
        mIsDeleted = isDeleted;
    }

    public long getDeletedTime() {
        return mDeletedTime;
    }

    public void setDeletedTime(long mDeletedTime) {
        // Only set here; mergeWith and setIsDeleted leave it unchanged.
        this.mDeletedTime = mDeletedTime;
    }
}
