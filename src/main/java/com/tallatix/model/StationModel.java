/*
 * Holds one station's data as a flat model. The constructor copies station-level state, plus the
 * fields of its description, out of an IStationModel. mergeWith folds a newer copy of the same
 * station into an existing one. Most fields are boxed values or strings, so null can mean "not
 * supplied", which mergeWith treats as "keep the current value". View modes, custom parameters and
 * action definitions each have a typed setter, a JSON-string setter and a getter that renders them
 * back to JSON text. Deletion and exclusion flags sit alongside the data and change how a merge
 * reports its result.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.IStationModel;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.util.GsonUtil;
import com.tallatix.util.OrmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseModel, from which it inherits getId and EMPTY_STRING; getId is exposed again as
 * getUniqueMapperId.
 */
public class StationModel extends BaseModel {
    
    private static final String TAG = "StationModel";

    /**
     * Kept separately from mUsrStationId; neither constructor nor mergeWith touches it, so it is
     * only set through setStationId.
     */
    protected String mStationId;

    /**
     * Filled from the description's station group name in the constructor, and overwritten by
     * mergeWith when the incoming value is non-null and different.
     */
    private String mDownloadedTag;

    protected String mStationClass;  //station class, for example lbs
    
    /**
     * Key that mergeWith matches on: a merge only proceeds when the incoming model has a non-empty
     * value equal to this one.
     */
    protected String mUsrStationId;

    protected String mAbout; //description

    /**
     * Holds the hint string of the description's cache policy, not the policy object itself, so
     * mergeWith compares it with plain String equals.
     */
    protected String mCachePolicy;

    protected String mConfigAppURL;

    protected String mContentProviderLogoUrl;

    protected String mContentProviderName;

    /**
     * Last content update received; mergeWith reads its next/previous flags into mMoreNext and
     * mMorePrev before replacing it.
     */
    protected ContentUpdateModelImpl mContentUpdate;

    protected String mContentVersion;

    /**
     * Free-form parameters from the description; mergeWith replaces the map as a whole and never
     * merges it key by key.
     */
    protected Map<String, Object> mCustomParams;

    protected String mDescriptionVer;

    protected String mDislikeImageUrl;

    protected String mDislikeSelectedUrl;

    protected String mError;

    /**
     * Primitive, so it defaults to false; neither the constructor nor mergeWith sets it, only its
     * setter does.
     */
    protected boolean mIsAutoResumePlaybackStation;

    /**
     * Boxed flags such as this one, mIsFeatured and mIsExplicit use null for unknown; mergeWith
     * only copies a non-null incoming flag.
     */
    protected Boolean mIsCurrentStation;
    
    /**
     * Only set through setIsCached; the constructor does not fill it and mergeWith does not copy
     * it.
     */
    protected Boolean mIsCached;
    /**
     * When set, the next mergeWith call returns true once and clears it, so a deleted station that
     * appears again is reported as changed.
     */
    private boolean mIsDeleted;
    /**
     * Turned on by the constructor when the description tags match, and by mergeWith when the
     * incoming model is excluded; neither path ever turns it back off.
     */
    private boolean mIsExcluded;
    protected Boolean mIsExplicit;
    protected Boolean mIsFeatured;
    protected Long mLastPlayedContentDate;
    protected Long mLastPlayedDate;
    protected String mLikeImageUrl;
    protected String mLikeSelectedUrl;
    protected String mLongName; //long name
    protected String mName; //station name
    protected String mPhoneticNames; //phonetic names
    /**
     * Only read and written through its accessors; mergeWith leaves it unchanged even when it
     * clears mIsDeleted.
     */
    private long mDeletedTime;
    protected Integer mPresetIndex;
    protected Integer mStationOrder;
    protected Integer mPrefetchMax;
    /**
     * Like mCustomParams and mActionDefs, replaced wholesale by mergeWith whenever the incoming
     * list is non-empty.
     */
    protected List<StationViewMode> mViewModes;
    protected String mTags; //tags for this station
    protected String mIconURL; //the icon of the station (origin)   
    protected String mIconURLSmall; //the icon of the station (small)   
    protected String mIconURLMedium; //the icon of the station (medium)   
    protected String mIconURLLarge; //the icon of the station (large)   
    protected String mLastPlayedContent;
    protected String mRecentUsage;
    protected String mStationStateStatus;
    protected String mStationStateExtAppStatus;
    protected String mStationStateExtAppUrl;
    protected Long mStationStateVer;
    protected String mSmId;
    private String mActionPlay;
    /**
     * Set during mergeWith from the incoming content update; the constructor leaves both this and
     * mMorePrev at false.
     */
    protected boolean mMoreNext;
    protected boolean mMorePrev;
    /**
     * Playback position counters starting at 0; mergeWith does not copy them, so a merge keeps the
     * local position.
     */
    private long mLastPlayedContentElapsedBytes = 0;
    private long mLastPlayedContentElapsedTime = 0;
    /**
     * Wrapped copies of the description's action definitions, built in the constructor; becomes
     * null after setActionDefs is given an empty JSON string.
     */
    protected List<ActionDefinitionModel> mActionDefs;
    protected String mActionResults;
    /**
     * Leaves every field at its default, for callers that fill the model through setters,
     * including the JSON-string overloads.
     */
    public StationModel() { }

    /**
     * Copies one station out of an IStationModel; a null argument gives the same empty model as
     * the no-argument constructor. Description fields are copied only when a description is
     * present, while preset, state, order, error and content update come from the station itself.
     */
    public StationModel(IStationModel iStation) {
        if(iStation != null) {
            setUsrStationId(iStation.getUsrStationId());
            setContentVersion(iStation.getContentVersion());
            setLastPlayedContent(iStation.getLastPlayedContent());
            setLastPlayedContentDate(iStation.getLastPlayedContentDate());
            setStationStateVer(iStation.getStationStateVer());
            setStationStateStatus(iStation.getStationStateStatus());
            setStationStateExtAppStatus(iStation.getStationStateExtAppStatus());
            setStationStateExtAppUrl(iStation.getStationStateExtAppUrl());
            setPresetIndex(iStation.getPresetIndex());
            // Inside this block the description must be a StationDescriptionImpl, or the cast
            // throws ClassCastException. Its cache policy and its action definition list must also
            // be non-null, since both are dereferenced directly.
            StationDescription sd = iStation.getStationDescription();
            if(sd != null) {
                setDescriptionVer(sd.getDescriptionVersion());
                setSmId(sd.getSmId());
                setName(sd.getName());
                setLongName(sd.getLongName());
                setPhoneticNames(sd.getPhoneticNames());
                setIconURL(sd.getIconURL());
                setIconURLSmall(sd.getIconURLSmall());
                setIconURLMedium(sd.getIconURLMedium());
                setIconURLLarge(sd.getIconURLLarge());
                setContentProviderLogoUrl(sd.getContentProviderLogoURL());
                setContentProviderName(sd.getStationContentProviderName());
                setAbout(sd.getAbout());
                setStationClass(sd.getStationClass());
                setIsFeatured(sd.isFeatured());
                setPrefetchMax(sd.getPrefetchMax());
                setCachePolicy(sd.getStationCachePolicy().getHintString());
                setConfigAppUrl(sd.getConfigAppUrl());
                setIsExplicit(sd.getExplicit());
                setPhoneticNames(sd.getPhoneticNames());
                // set downloaded tag from the station description
                setmDownloadedTag(sd.getStationGroupName());
                String tags = sd.getTags();
                setTags(tags);
                //exclude some stations:
                if(StringUtility.isNotEmpty(tags)) {
                    // contains is a plain substring test on the whole tag string, so any tag
                    // holding either word excludes the station; a tags value of "a,signatureV2"
                    // counts. A null or empty tag string skips the test and leaves the station
                    // included.
                    if(tags.contains("policyBased") || tags.contains("signature")) {
                        setIsExcluded(true);
                    }
                }
                // The like/dislike icons, view modes and action definitions are read from the
                // implementation class, so they need this cast.
                StationDescriptionImpl sdi = (StationDescriptionImpl) sd;
                String tmp = sdi.getLikeIconURL();
                // Null icon URLs become EMPTY_STRING, so the four like/dislike URL fields are
                // never null once a description has been copied.
                tmp = tmp == null ? EMPTY_STRING : tmp;
                setLikeImageUrl(tmp);
                tmp = sdi.getDislikeIconURL();
                tmp = tmp == null ? EMPTY_STRING : tmp;
                setDislikeImageUrl(tmp);
                tmp = sdi.getLikeSelectedIconURL();
                tmp = tmp == null ? EMPTY_STRING : tmp;
                setLikeSelectedUrl(tmp);
                tmp = sdi.getDislikeSelectedIconURL();
                tmp = tmp == null ? EMPTY_STRING : tmp;
                setDislikeSelectedUrl(tmp);
                setViewModes(sdi.getViewModes());
                setCustomParams(sd.getCustomParams());
                // Each ActionDefinitionImpl is wrapped in its own ActionDefinitionModel; an empty
                // source list yields an empty, non-null list.
                List<ActionDefinitionImpl> l = sdi.getActionDefs();
                List<ActionDefinitionModel> lm = new ArrayList<ActionDefinitionModel>();
                for(ActionDefinitionImpl adi : l) {
                    ActionDefinitionModel adm = new ActionDefinitionModel(adi);
                    lm.add(adm);
                }
                setActionDefs(lm);
            }
            
            // These come from the station, not its description, so they are set even when the
            // description is null.
            setStationOrder(iStation.getStationOrder());
            setError(iStation.getError());
            setContentUpdate(iStation.getContentUpdate());
        }
    }
    
    /**
     * Compare to other model, and merge changes if any. Clears the deleted flag.
     * @param model other model
     * @return boolean true    merge has been performed, or this station was flagged deleted
     *                 false   merge has no change or merge failed
     */
    public boolean mergeWith(StationModel model) {
        // Starts from the deleted flag, so a deleted station reports a change even when every
        // field matches. The flag is cleared before the id check, so it is also cleared for a null
        // or mismatched model.
        boolean result = mIsDeleted;
        mIsDeleted = false; //reset deleted flag
        // A null model merges nothing and the method returns just the old deleted flag.
        if (model != null) {
            // TextUtils.isEmpty covers both null and empty ids, so an incoming model without an id
            // falls to the mismatch branch and returns false.
            if (!TextUtils.isEmpty(model.getUsrStationId())
                    && model.getUsrStationId().equals(this.getUsrStationId())) {
                // Scalar fields below follow one rule: a non-null incoming value that differs from
                // ours is copied and marks a change, while a null one keeps ours. For example, an
                // incoming content version "5" against our "4" copies "5" and returns true. An
                // incoming null leaves "4" and does not count as a change.
                if (model.getContentVersion() != null
                        && !(model.getContentVersion().equals(this.getContentVersion()))) {
                    this.setContentVersion(model.getContentVersion());
                    result = true;
                }
                // The next/previous flags are derived from the incoming content update, and are
                // compared before mContentUpdate itself is replaced at the end of the merge.
                if (model.getContentUpdate() != null
                        && !(this.isMoreNext() ==
                                model.getContentUpdate().hasMoreNextContent())) {
                    this.setMoreNext(model.getContentUpdate().hasMoreNextContent());
                    result = true;
                }
                if (model.getContentUpdate() != null
                        && !(this.isMorePrev() ==
                                model.getContentUpdate().hasMorePreviousContent())) {
                    this.setMorePrev(model.getContentUpdate().hasMorePreviousContent());
                    result = true;
                }
                // Boxed flags here are compared with ==, so when ours is still null, any non-null
                // incoming flag is copied and counts as a change.
                if (model.isCurrentStation() != null
                        && !(this.isCurrentStation() == model.isCurrentStation())) {
                    this.setIsCurrentStation(model.isCurrentStation());
                    result = true;
                }
                if (model.getLastPlayedDate() != null
                        && !(model.getLastPlayedDate().equals(this.getLastPlayedDate()))) {
                    this.setLastPlayedDate(model.getLastPlayedDate());
                    result = true;
                }
                if (model.getLastPlayedContent() != null
                        && !(model.getLastPlayedContent().equals(this.getLastPlayedContent()))) {
                    this.setLastPlayedContent(model.getLastPlayedContent());
                    result = true;
                }
                if (model.getLastPlayedContentDate() != null
                        && !(model.getLastPlayedContentDate()
                                .equals(this.getLastPlayedContentDate()))) {
                    this.setLastPlayedContentDate(model.getLastPlayedContentDate());
                    result = true;
                }
                if (model.getStationStateVer() != null
                        && !(model.getStationStateVer().equals(this.getStationStateVer()))) {
                    this.setStationStateVer(model.getStationStateVer());
                    result = true;
                }
                if (model.getStationStateStatus() != null
                        && !(model.getStationStateStatus().equals(this.getStationStateStatus()))) {
                    this.setStationStateStatus(model.getStationStateStatus());
                    result = true;
                }
                if (model.getStationStateExtAppStatus() != null
                        && !(model.getStationStateExtAppStatus().equals(this.getStationStateExtAppStatus()))) {
                    this.setStationStateExtAppStatus(model.getStationStateExtAppStatus());
                    result = true;
                }
                if (model.getStationStateExtAppUrl() != null
                        && !(model.getStationStateExtAppUrl().equals(this.getStationStateExtAppUrl()))) {
                    this.setStationStateExtAppUrl(model.getStationStateExtAppUrl());
                    result = true;
                }
                if (model.getPresetIndex() != null
                        && !(model.getPresetIndex().equals(this.getPresetIndex()))) {
                    this.setPresetIndex(model.getPresetIndex());
                    result = true;
                }
                if (model.getDescriptionVer() != null
                        && !(model.getDescriptionVer().equals(this.getDescriptionVer()))) {
                    this.setDescriptionVer(model.getDescriptionVer());
                    result = true;
                }
                if (model.getSmId() != null
                        && !(model.getSmId().equals(this.getSmId()))) {
                    this.setSmId(model.getSmId());
                    result = true;
                }
                if (model.getName() != null
                        && !(model.getName().equals(this.getName()))) {
                    this.setName(model.getName());
                    result = true;
                }
                if (model.getLongName() != null
                        && !(model.getLongName().equals(this.getLongName()))) {
                    this.setLongName(model.getLongName());
                    result = true;
                }
                if (model.getPhoneticNames() != null
                        && !(model.getPhoneticNames().equals(this.getPhoneticNames()))) {
                    this.setPhoneticNames(model.getPhoneticNames());
                    result = true;
                }
                if(model.getmDownloadedTag() != null && !(model.getmDownloadedTag().equals(getmDownloadedTag() ))) {
                    this.setmDownloadedTag(model.getmDownloadedTag());
                    result = true;
                }
                if (model.getIconURL() != null
                        && !(model.getIconURL().equals(this.getIconURL()))) {
                    this.setIconURL(model.getIconURL());
                    result = true;
                }
                if (model.getIconURLSmall() != null
                        && !(model.getIconURLSmall().equals(this.getIconURLSmall()))) {
                    this.setIconURLSmall(model.getIconURLSmall());
                    result = true;
                }
                if (model.getIconURLMedium() != null
                        && !(model.getIconURLMedium().equals(this.getIconURLMedium()))) {
                    this.setIconURLMedium(model.getIconURLMedium());
                    result = true;
                }
                if (model.getIconURLLarge() != null
                        && !(model.getIconURLLarge().equals(this.getIconURLLarge()))) {
                    this.setIconURLLarge(model.getIconURLLarge());
                    result = true;
                }
                if (model.getContentProviderLogoUrl() != null
                        && !(model.getContentProviderLogoUrl()
                                .equals(this.getContentProviderLogoUrl()))) {
                    this.setContentProviderLogoUrl(model.getContentProviderLogoUrl());
                    result = true;
                }
                if (model.getContentProviderName() != null
                        && !(model.getContentProviderName()
                                .equals(this.getContentProviderName()))) {
                    this.setContentProviderName(model.getContentProviderName());
                    result = true;
                }
                if (model.getAbout() != null
                        && !(model.getAbout().equals(this.getAbout()))) {
                    this.setAbout(model.getAbout());
                    result = true;
                }
                if (model.getStationClass() != null
                        && !(model.getStationClass().equals(this.getStationClass()))) {
                    this.setStationClass(model.getStationClass());
                    result = true;
                }
                // Tags are copied, but exclusion is not recomputed from them; exclusion follows
                // only the incoming model's own flag further down.
                if (model.getTags() != null
                        && !(model.getTags().equals(this.getTags()))) {
                    this.setTags(model.getTags());
                    result = true;
                }
                if (model.isFeatured() != null
                        && !(this.isFeatured() == model.isFeatured())) {
                    this.setIsFeatured(model.isFeatured());
                    result = true;
                }
                if (model.getPrefetchMax() != null
                        && !(model.getPrefetchMax().equals(this.getPrefetchMax()))) {
                    this.setPrefetchMax(model.getPrefetchMax());
                    result = true;
                }
                if (model.getCachePolicy() != null
                        && !(model.getCachePolicy().equals(this.getCachePolicy()))) {
                    this.setCachePolicy(model.getCachePolicy());
                    result = true;
                }
                if (model.getConfigAppUrl() != null
                        && !(model.getConfigAppUrl().equals(this.getConfigAppUrl()))) {
                    this.setConfigAppUrl(model.getConfigAppUrl());
                    result = true;
                }
                if (model.isExplicit() != null
                        && !(this.isExplicit() == model.isExplicit())) {
                    this.setIsExplicit(model.isExplicit());
                    result = true;
                }
                // These three collections are not compared. Any non-empty incoming collection
                // replaces ours by reference and marks a change, even if its contents are
                // identical. A null or empty one leaves ours in place, so a merge can never empty
                // them.
                if (model.getViewModes() != null
                        && model.getViewModes().size() > 0) {
                    this.setViewModes(model.getViewModes());
                    result = true;
                }
                
                if (model.getCustomParams() != null
                        && model.getCustomParams().size() > 0) {
                    this.setCustomParams(model.getCustomParams());
                    result = true;
                }
                if (model.getActionDefs() != null
                        && model.getActionDefs().size() > 0) {
                    this.setActionDefs(model.getActionDefs());
                    result = true;
                }
                
                if (model.getStationOrder() != null
                        && !(model.getStationOrder().equals(this.getStationOrder()))) {
                    this.setStationOrder(model.getStationOrder());
                    result = true;
                }
                if (model.getError() != null
                        && !(model.getError().equals(this.getError()))) {
                    this.setError(model.getError());
                    result = true;
                }
                if (model.isExcluded() && !this.isExcluded()) {
                    this.setIsExcluded(model.isExcluded()); //exclusion is only ever turned on by a merge
                    result = true;
                }
                // A non-null content update always replaces ours and marks a change without
                // comparison, so merging any model that carries one returns true.
                if(model.getContentUpdate() != null){
                    this.setContentUpdate(model.getContentUpdate());
                    result = true;
                }
            } else {
                // On an id mismatch no field has been copied; only the deleted flag has already
                // been cleared above.
                ALog.e(TAG, "mergeWith ERROR merging mismatch old usrStationId = " 
                         + getUsrStationId() 
                        + ", new = " + model.getUsrStationId());
                return false; 
            }
        }
        // Fields not handled above keep their current values: the like/dislike icons, playback
        // position counters, recent usage, action results, action play, cache flag, auto-resume
        // flag and station id.
        return result;
    }

    /**
     * Exposes the inherited getId value under the mapper name; nothing in this class sets that id.
     */
    public long getUniqueMapperId() {
    	return getId();
    }
    
    public String getUsrStationId() {
        return mUsrStationId;
    }

    public void setUsrStationId(String usrStationId) {
        this.mUsrStationId = usrStationId;
    }

    public String getContentVersion() {
        return mContentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.mContentVersion = contentVersion;
    }

    /**
     * Returns null until a value is set, so callers that unbox it in a condition must check for
     * null first.
     */
    public Boolean isCurrentStation() {
        return mIsCurrentStation;
    }

    public void setIsCurrentStation(Boolean isCurrentStation) {
        this.mIsCurrentStation = isCurrentStation;
    }

    public boolean isAutoResumePlaybackStation() {
        return mIsAutoResumePlaybackStation;
    }

    public void setIsAutoResumePlaybackStation(boolean isAutoResumePlaybackStation) {
        this.mIsAutoResumePlaybackStation = isAutoResumePlaybackStation;
    }

    public Long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public void setLastPlayedDate(Long lastPlayedDate) {
        this.mLastPlayedDate = lastPlayedDate;
    }

    public String getLastPlayedContent() {
        return mLastPlayedContent;
    }

    public void setLastPlayedContent(String lastPlayedContent) {
        this.mLastPlayedContent = lastPlayedContent;
    }

    public Long getLastPlayedContentDate() {
        return mLastPlayedContentDate;
    }

    public void setLastPlayedContentDate(Long lastPlayedContentDate) {
        this.mLastPlayedContentDate = lastPlayedContentDate;
    }

    public Long getStationStateVer() {
        return mStationStateVer;
    }

    public void setStationStateVer(Long stationStateVer) {
        this.mStationStateVer = stationStateVer;
    }

    public String getStationStateStatus() {
        return mStationStateStatus;
    }

    public void setStationStateStatus(String stationStateStatus) {
        this.mStationStateStatus = stationStateStatus;
    }

    public String getStationStateExtAppStatus() {
        return mStationStateExtAppStatus;
    }

    public void setStationStateExtAppStatus(String stationStateExtAppStatus) {
        this.mStationStateExtAppStatus = stationStateExtAppStatus;
    }

    public String getStationStateExtAppUrl() {
        return mStationStateExtAppUrl;
    }

    public void setStationStateExtAppUrl(String stationStateExtAppUrl) {
        this.mStationStateExtAppUrl = stationStateExtAppUrl;
    }

    public Integer getStationOrder() {
        return mStationOrder;
    }

    public void setStationOrder(Integer stationOrder) {
        this.mStationOrder = stationOrder;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public Integer getPresetIndex() {
        return mPresetIndex;
    }

    public void setPresetIndex(Integer presetIndex) {
        this.mPresetIndex = presetIndex;
    }

    public String getDescriptionVer() {
        return mDescriptionVer;
    }

    public void setDescriptionVer(String descriptionVer) {
        this.mDescriptionVer = descriptionVer;
    }

    public String getSmId() {
        return mSmId;
    }

    public void setSmId(String smId) {
        this.mSmId = smId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPhoneticNames() {
        return mPhoneticNames;
    }

    public void setPhoneticNames(String phoneticNames) {
        this.mPhoneticNames = phoneticNames;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public void setIconURL(String iconURL) {
        this.mIconURL = iconURL;
    }
    
    public String getIconURLSmall() {
        return mIconURLSmall;
    }

    public void setIconURLSmall(String iconURLSmall) {
        this.mIconURLSmall = iconURLSmall;
    }

    public String getIconURLMedium() {
        return mIconURLMedium;
    }

    public void setIconURLMedium(String iconURLMedium) {
        this.mIconURLMedium = iconURLMedium;
    }

    public String getIconURLLarge() {
        return mIconURLLarge;
    }

    public void setIconURLLarge(String iconURLLarge) {
        this.mIconURLLarge = iconURLLarge;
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

    public String getAbout() {
        return mAbout;
    }

    public void setAbout(String about) {
        this.mAbout = about;
    }

    public String getStationClass() {
        return mStationClass;
    }

    public void setStationClass(String stationClass) {
        this.mStationClass = stationClass;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        this.mTags = tags;
    }

    public Boolean isFeatured() {
        return mIsFeatured;
    }

    public Boolean isCached() {
        return mIsCached;
    }

    public void setIsFeatured(Boolean isFeatured) {
        this.mIsFeatured = isFeatured;
    }

    public void setIsCached(Boolean isCached) {
        this.mIsCached = isCached;
    }

    public Integer getPrefetchMax() {
        return mPrefetchMax;
    }

    public void setPrefetchMax(Integer prefetchMax) {
        this.mPrefetchMax = prefetchMax;
    }

    public String getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(String cachePolicy) {
        this.mCachePolicy = cachePolicy;
    }

    public String getConfigAppUrl() {
        return mConfigAppURL;
    }

    public void setConfigAppUrl(String configAppUrl) {
        this.mConfigAppURL = configAppUrl;
    }

    public Boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(Boolean isExplicit) {
        this.mIsExplicit = isExplicit;
    }
    
    public String getLikeImageUrl() {
        return mLikeImageUrl;
    }

    public void setLikeImageUrl(String likeImageUrl) {
        this.mLikeImageUrl = likeImageUrl;
    }
    
    public String getDislikeImageUrl() {
        return mDislikeImageUrl;
    }

    public void setDislikeImageUrl(String dislikeImageUrl) {
        this.mDislikeImageUrl = dislikeImageUrl;
    }
    
    public String getLikeSelectedUrl() {
        return mLikeSelectedUrl;
    }

    public void setLikeSelectedUrl(String likeSelectedUrl) {
        this.mLikeSelectedUrl = likeSelectedUrl;
    }
    
    public String getDislikeSelectedUrl() {
        return mDislikeSelectedUrl;
    }

    public void setDislikeSelectedUrl(String dislikeSelectedUrl) {
        this.mDislikeSelectedUrl = dislikeSelectedUrl;
    }
        
    public List<ActionDefinitionModel> getActionDefs() {
        return mActionDefs;
    }

    /**
     * Returns null when no list is set, so a null list goes to null JSON and back to null through
     * setActionDefs(String).
     */
    public String getActionDefsAsJson() {
        String result = null;
        if (mActionDefs != null) {
            result = ActionDefinitionModel.asJsonText(mActionDefs);
        }
        return result;
    }

    /**
     * Stores the given list itself, and mergeWith passes the incoming model's list here, so two
     * models can end up sharing one list. A literal null is ambiguous between this overload and
     * the String one and does not compile without a cast.
     */
    public void setActionDefs(List<ActionDefinitionModel> mActionDefs) {
        this.mActionDefs = mActionDefs;
    }
    
    /**
     * Parses the text through ActionDefinitionModel.asListFromJson; a null or empty string sets
     * the list to null rather than to an empty list.
     */
    public void setActionDefs(String json) {
        if(!TextUtils.isEmpty(json)) {
            mActionDefs = ActionDefinitionModel.asListFromJson(json);
        } else {
            mActionDefs = null;
        }
    }
    
    public List<StationViewMode> getViewModes() {
        return mViewModes;
    }

    /**
     * Enum values are first turned into a list of text by OrmUtil, and that list is written as a
     * JSON array by GsonUtil; setViewModes(String) reverses both steps.
     */
    public String getViewModesAsJson() {
        String result = null;
        if (mViewModes != null) {
            result = GsonUtil.asJsonText(OrmUtil.asListOfText(mViewModes));
        }
        return result;
    }

    /**
     * Stores the list reference as given; as with setActionDefs, a literal null argument needs a
     * cast to choose between the overloads.
     */
    public void setViewModes(List<StationViewMode> mViewMode) {
        this.mViewModes = mViewMode;
    }
    
    /**
     * Reads a JSON array of strings, then maps each entry back to a StationViewMode; a null or
     * empty string sets the modes to null.
     */
    public void setViewModes(String viewModesJson) {
        if(!TextUtils.isEmpty(viewModesJson)) {
            List<String> l = GsonUtil.asListOfString(viewModesJson);
            mViewModes = OrmUtil.asListOfViewMode(l);
        } else {
            mViewModes = null;
        }
    }

    public Map<String, Object> getCustomParams() {
        return mCustomParams;
    }

    /**
     * Returns null when no map is set; otherwise GsonUtil renders the whole map as one JSON
     * object.
     */
    public String getCustomParamsAsJson() {
        String result = null;
        if (mCustomParams != null) {
            result = GsonUtil.asJsonText(mCustomParams);
        }
        return result;
    }

    public void setCustomParams(Map<String, Object> mCustomParams) {
        this.mCustomParams = mCustomParams;
    }
    
    /**
     * A null or empty string sets the map to null; otherwise the text is read back as a map from
     * string to object.
     */
    public void setCustomParams(String customParamsJson) {
        if(!TextUtils.isEmpty(customParamsJson)) {
            mCustomParams = GsonUtil.asMapOfStringToObject(customParamsJson);
        } else {
            mCustomParams = null;
        }
    }

    /**
     * Always throws UnsupportedOperationException; the model keeps only the fields copied out of
     * the description, not the description itself.
     */
    public StationDescription getStationDescription() {
        throw new UnsupportedOperationException();
    }

    public String getLongName() {
        return mLongName;
    }

    public void setLongName(String longName) {
        this.mLongName = longName;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        this.mStationId = stationId;
    }

    public String getRecentUsage() {
        return mRecentUsage;
    }

    public void setRecentUsage(String recentUsage) {
        this.mRecentUsage = recentUsage;
    }

    public String getActionResults() {
        return mActionResults;
    }

    public void setActionResults(String actionResults) {
        this.mActionResults = actionResults;
    }

    public ContentUpdateModelImpl getContentUpdate() {
        return mContentUpdate;
    }
    
    public void setContentUpdate(ContentUpdateModelImpl contentUpdate) {
        this.mContentUpdate = contentUpdate;
    }
    
    public String getActionPlay() {
        return mActionPlay;
    }

    public void setActionPlay(String actionPlay) {
        this.mActionPlay = actionPlay;
    }
    
    /**
     * Stays true until the next mergeWith call, which clears it whatever the merge outcome.
     */
    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        this.mIsDeleted = deleted;
    }
    
    /**
     * Kept independently of mIsDeleted; clearing the flag in mergeWith does not reset this time.
     */
    public long getDeletedTime() {
        return mDeletedTime;
    }
    
    public void setDeletedTime(long deletedTime) {
        this.mDeletedTime = deletedTime;
    }
    
    /**
     * Reflects the tag check done in the constructor or an exclusion copied in by mergeWith,
     * unless a caller resets it through setIsExcluded.
     */
    public boolean isExcluded() {
        return mIsExcluded;
    }
    
    public void setIsExcluded(boolean excluded) {
        this.mIsExcluded = excluded;
    }
    
    /**
     * Return true if station is lbs (location based service)
     * @return true/false
     */
    public boolean isLbs() {
        // Calling equalsIgnoreCase on the constant returns false for a null station class, and
        // matches "lbs", "LBS" or "Lbs" alike.
        return "lbs".equalsIgnoreCase(mStationClass);
    }

    public boolean isMorePrev() {
        return mMorePrev;
    }

    public void setMorePrev(boolean morePrev) {
        this.mMorePrev = morePrev;
    }

    /**
     * Only updated by mergeWith from a content update's hasMoreNextContent, or by this setter;
     * isMorePrev works the same way for previous content.
     */
    public boolean isMoreNext() {
        return mMoreNext;
    }

    public void setMoreNext(boolean moreNext) {
        this.mMoreNext = moreNext;
    }

    /**
     * Starts at 0 and survives merges, since mergeWith does not copy it; the elapsed time counter
     * below behaves the same way.
     */
    public long getLastPlayedContentElapsedBytes() {
        return mLastPlayedContentElapsedBytes;
    }

    public void setLastPlayedContentElapsedBytes(long lastPlayedContentElapsedBytes) {
        this.mLastPlayedContentElapsedBytes = lastPlayedContentElapsedBytes;
    }

    public long getLastPlayedContentElapsedTime() {
        return mLastPlayedContentElapsedTime;
    }

    public void setLastPlayedContentElapsedTime(long lastPlayedContentElapsedTime) {
        this.mLastPlayedContentElapsedTime = lastPlayedContentElapsedTime;
    }

    /**
     * Backs the downloaded tag that the constructor takes from the description's station group
     * name and that mergeWith may overwrite.
     */
    public String getmDownloadedTag() {
        return mDownloadedTag;
    }

    public void setmDownloadedTag(String mDownloadedTag) {
        this.mDownloadedTag = mDownloadedTag;
    }

 }
