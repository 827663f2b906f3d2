package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;

import java.util.List;

/**
 * Station detail widget model. Most string getters return a new String with the same content, or
 * null when unset, so comparing with == against the stored value fails; use equals.
 */
@SuppressWarnings("ucd")
public class StationDetail extends SyncableModel implements StationDetailWidget {

    protected String mDataUrl;
    protected String mName;
    protected int mPriority;
    protected String mStationId;
    protected String mStationDescription;
    protected boolean mIsExplicit;
    protected boolean mIsDisabled;
    protected String mRegion;
    protected String mSubHeader;
    protected boolean mIsUserPreset;
    protected String mCategoryPath;
    protected String mPublisherName;
    protected boolean mIsDeletable;
    protected String mHighlight;
    protected String mLanguages;
    protected String mStationTitleShort;
    protected String mLogoSmallUrl;
    protected String mStationHomePageUrl;
    protected String mPartnerLogoUrl;
    protected String mTags;
    protected String mContentType;
    protected String mStationGroup;
    protected String mContentUrl;
    /**
     * Private, unlike the other fields, so subclasses reach it only through getWidgetNameId and
     * setWidgetNameId.
     */
    private String mWidgetNameId;

    public StationDetail() {}

    /**
     * The widget must not be null. Every field it exposes is copied except the data URL and tags,
     * which stay null until setDataUrl and setTags are called.
     */
    public StationDetail(StationDetailWidget stationDetailWidget) {
        mName = stationDetailWidget.getName();
        mPriority = stationDetailWidget.getPriority();
        mStationId = stationDetailWidget.getStationId();
        mStationDescription = stationDetailWidget.getStationDescription();
        mIsExplicit = stationDetailWidget.isExplicit();
        mIsDisabled = stationDetailWidget.isDisabled();
        mRegion = stationDetailWidget.getRegion();
        mSubHeader = stationDetailWidget.getSubHeader();
        mIsUserPreset = stationDetailWidget.isUserPreset();
        mCategoryPath = stationDetailWidget.getCategoryPath();
        mPublisherName = stationDetailWidget.getPublisherName();
        mIsDeletable = stationDetailWidget.isDeletable();
        mHighlight = stationDetailWidget.getHighlight();
        mLanguages = stationDetailWidget.getLanguages();
        mStationTitleShort = stationDetailWidget.getStationTitleShort();
        mLogoSmallUrl = stationDetailWidget.getLogoSmallUrl();
        mStationHomePageUrl = stationDetailWidget.getStationHomePageUrl();
        mPartnerLogoUrl = stationDetailWidget.getPartnerLogoUrl();
        mContentType = stationDetailWidget.getContentType();
        mStationGroup = stationDetailWidget.getStationGroup();
        mContentUrl = stationDetailWidget.getContentUrl();
        mWidgetNameId = stationDetailWidget.getWidgetNameId();
    }

    @Override
    public String getDataUrl() {
        // new String yields a separate object with equal content; a null field returns null
        // instead of throwing.
        return mDataUrl != null ? new String(mDataUrl) : null;
    }

    @Override
    public String getType() {
        return StationDetail.class.getSimpleName();
    }

    @Override
    public String getWidgetNameId() {
        return mWidgetNameId;
    }

    /**
     * The parameter has the same name as the field, so the assignment must go through this.
     */
    public void setWidgetNameId(String mWidgetNameId) {
        this.mWidgetNameId = mWidgetNameId;
    }

    /**
     * @param dataUrl the dataUrl to set
     */
    public void setDataUrl(String dataUrl) {
        mDataUrl = dataUrl;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return mName != null ? new String(mName) : null;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        mName = name;
    }

    /** {@inheritDoc} */
    @Override
    public int getPriority() {
        return mPriority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    /**
     * @return the stationId
     */
    @Override
    public String getStationId() {
        return mStationId != null ? new String(mStationId) : null;
    }

    /**
     * @param stationId the stationId to set
     */
    public void setStationId(String stationId) {
        this.mStationId = stationId;
    }

    /**
     * @return the stationDescription
     */
    @Override
    public String getStationDescription() {
        return mStationDescription != null ? new String(mStationDescription) : null;
    }

    /**
     * @param stationDescription the stationDescription to set
     */
    public void setStationDescription(String stationDescription) {
        this.mStationDescription = stationDescription;
    }

    /**
     * @return the isExplicit
     */
    @Override
    public boolean isExplicit() {
        return mIsExplicit;
    }

    /**
     * @param isExplicit the isExplicit to set
     */
    public void setIsExplicit(boolean isExplicit) {
        this.mIsExplicit = isExplicit;
    }

    /**
     * @return the isDisabled
     */
    @Override
    public boolean isDisabled() {
        return mIsDisabled;
    }

    /**
     * @param isDisabled the isDisabled to set
     */
    public void setIsDisabled(boolean isDisabled) {
        this.mIsDisabled = isDisabled;
    }

    /**
     * @return the region
     */
    @Override
    public String getRegion() {
        return mRegion != null ? new String(mRegion) : null;
    }

    /**
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.mRegion = region;
    }

    /**
     * @return the subHeader
     */
    @Override
    public String getSubHeader() {
        return mSubHeader != null ? new String(mSubHeader) : null;
    }

    /**
     * @param subHeader the subHeader to set
     */
    public void setSubHeader(String subHeader) {
        this.mSubHeader = subHeader;
    }

    /**
     * @return the isUserPreset
     */
    @Override
    public boolean isUserPreset() {
        return mIsUserPreset;
    }

    /**
     * @param isUserPreset the isUserPreset to set
     */
    public void setIsUserPreset(boolean isUserPreset) {
        this.mIsUserPreset = isUserPreset;
    }

    /**
     * @return the categoryPath
     */
    @Override
    public String getCategoryPath() {
        return mCategoryPath != null ? new String(mCategoryPath) : null;
    }

    /**
     * @param categoryPath the categoryPath to set
     */
    public void setCategoryPath(String categoryPath) {
        this.mCategoryPath = categoryPath;
    }

    /**
     * @return the publisherName
     */
    @Override
    public String getPublisherName() {
        return mPublisherName != null ? new String(mPublisherName) : null;
    }

    /**
     * @param publisherName the publisherName to set
     */
    public void setPublisherName(String publisherName) {
        this.mPublisherName = publisherName;
    }

    /**
     * @return the isDeletable
     */
    @Override
    public boolean isDeletable() {
        return mIsDeletable;
    }

    /**
     * @param isDeletable the isDeletable to set
     */
    public void setIsDeletable(boolean isDeletable) {
        this.mIsDeletable = isDeletable;
    }

    /**
     * @return the highlight
     */
    @Override
    public String getHighlight() {
        return mHighlight != null ? new String(mHighlight) : null;
    }

    /**
     * @param highlight the highlight to set
     */
    public void setHighlight(String highlight) {
        this.mHighlight = highlight;
    }

    /**
     * @return the languages
     */
    @Override
    public String getLanguages() {
        // Unlike the other string getters, this returns the stored reference itself, not a copy.
        return mLanguages;
    }

    /**
     * @param languages the languages to set
     */
    public void setLanguages(String languages) {
        this.mLanguages = languages;
    }

    /**
     * @return the stationTitleShort
     */
    @Override
    public String getStationTitleShort() {
        return mStationTitleShort != null ? new String(mStationTitleShort) : null;
    }

    /**
     * @param stationTitleShort the stationTitleShort to set
     */
    public void setStationTitleShort(String stationTitleShort) {
        this.mStationTitleShort = stationTitleShort;
    }

    /**
     * @return the logoSmallUrl
     */
    @Override
    public String getLogoSmallUrl() {
        return mLogoSmallUrl != null ? new String(mLogoSmallUrl) : null;
    }

    /**
     * @param logoSmallUrl the logoSmallUrl to set
     */
    public void setLogoSmallUrl(String logoSmallUrl) {
        this.mLogoSmallUrl = logoSmallUrl;
    }

    /**
     * @return the stationHomePageUrl
     */
    @Override
    public String getStationHomePageUrl() {
        return mStationHomePageUrl != null ? new String(mStationHomePageUrl) : null;
    }

    /**
     * @param stationHomePageUrl the stationHomePageUrl to set
     */
    public void setStationHomePageUrl(String stationHomePageUrl) {
        this.mStationHomePageUrl = stationHomePageUrl;
    }

    /**
     * @return the partnerLogoUrl
     */
    @Override
    public String getPartnerLogoUrl() {
        return mPartnerLogoUrl != null ? new String(mPartnerLogoUrl) : null;
    }

    /**
     * @param partnerLogoUrl the partnerLogoUrl to set
     */
    public void setPartnerLogoUrl(String partnerLogoUrl) {
        this.mPartnerLogoUrl = partnerLogoUrl;
    }

    /**
     * @return the contentType
     */
    @Override
    public String getContentType() {
        return mContentType != null ? new String(mContentType) : null;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    /**
     * @return the stationGroup
     */
    @Override
    public String getStationGroup() {
        return mStationGroup != null ? new String(mStationGroup) : null;
    }

    /**
     * @param stationGroup the stationGroup to set
     */
    public void setStationGroup(String stationGroup) {
        this.mStationGroup = stationGroup;
    }

    /**
     * @return the contentUrl
     */
    @Override
    public String getContentUrl() {
        return mContentUrl != null ? new String(mContentUrl) : null;
    }

    /**
     * @param contentUrl the contentUrl to set
     */
    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    /**
     * @return the tags
     */
    @Override
    public String getTags() {
        // The widget constructor never sets mTags, so this is null for such instances until
        // setTags is called.
        return mTags != null ? new String(mTags) : null;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(String tags) {
        this.mTags = tags;
    }

    /**
     * This accessor and the ones below always return null or 0 for this type.
     */
    @Override
    public String getMoreURL() {
        return null;
    }

    @Override
    public int getTotalWidgetListItemCount() {
        return 0;
    }

    @Override
    public String getViewAllStationsURL() {
        return null;
    }

    @Override
    public String getWidgetHeader() {
        return null;
    }

    @Override
    public List<WidgetListItemData> getWidgetItemList() {
        return null;
    }

}
