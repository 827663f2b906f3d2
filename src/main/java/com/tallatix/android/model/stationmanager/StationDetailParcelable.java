/*
 * Copies the twenty fields of a StationDetail into a Parcelable subclass and moves them through a
 * Parcel. writeToParcel and the Parcel constructor walk the same fixed sequence of fifteen
 * strings, one int and four booleans, so they must change together. The copy constructor fills the
 * same fields from the source's getters.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.model.StationDetail;

/**
 * Keeps details of a station detail to support parcelable feature.
 */
public class StationDetailParcelable extends StationDetail implements Parcelable {
	
	public StationDetailParcelable(Parcel in) {
    	mName = in.readString();
    	// The priority int sits between two strings; moving it on one side only would shift every
    	// field that follows.
    	mPriority = in.readInt();
    	mStationId = in.readString();
    	mStationDescription = in.readString();
    	// Booleans travel as bytes, and only the byte 1 reads back as true; 0 or any other value
    	// gives false.
    	mIsExplicit = (in.readByte() == 1) ? true : false;
    	mIsDisabled = (in.readByte() == 1) ? true : false;
    	mRegion = in.readString();
    	mSubHeader = in.readString();
    	mIsUserPreset = (in.readByte() == 1) ? true : false;
    	mCategoryPath = in.readString();
    	mPublisherName = in.readString();
    	mIsDeletable = (in.readByte() == 1) ? true : false;
    	mHighlight = in.readString();
    	mLanguages = in.readString();
    	mStationTitleShort = in.readString();
    	mLogoSmallUrl = in.readString();
    	mStationHomePageUrl = in.readString();
    	mPartnerLogoUrl = in.readString();
    	mContentType = in.readString();
    	mContentUrl = in.readString();
	}

	/**
	 * Copies every field that writeToParcel writes, so a wrapper made here keeps all twenty values
	 * through a round trip.
	 */
	public StationDetailParcelable(StationDetail stationDetail) {
		mName = stationDetail.getName();
		mPriority = stationDetail.getPriority();
		mStationId = stationDetail.getStationId();
		mStationDescription = stationDetail.getStationDescription();
		mIsExplicit = stationDetail.isExplicit();
		mIsDisabled = stationDetail.isDisabled();
		mRegion = stationDetail.getRegion();
		mSubHeader = stationDetail.getSubHeader();
		mIsUserPreset = stationDetail.isUserPreset();
		mCategoryPath = stationDetail.getCategoryPath();
		mPublisherName = stationDetail.getPublisherName();
		mIsDeletable = stationDetail.isDeletable();
		mHighlight = stationDetail.getHighlight();
		mLanguages = stationDetail.getLanguages();
		mStationTitleShort = stationDetail.getStationTitleShort();
		mLogoSmallUrl = stationDetail.getLogoSmallUrl();
		mStationHomePageUrl = stationDetail.getStationHomePageUrl();
		mPartnerLogoUrl = stationDetail.getPartnerLogoUrl();
		mContentType = stationDetail.getContentType();
		mContentUrl = stationDetail.getContentUrl();
	}

    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(mName);
    	out.writeInt(mPriority);
    	out.writeString(mStationId);
    	out.writeString(mStationDescription);
    	// Writes 1 or 0 so that the reader's == 1 test restores the flag; mIsExplicit true writes
    	// byte 1 and reads back true.
    	out.writeByte((byte)(mIsExplicit?1:0));
    	out.writeByte((byte)(mIsDisabled?1:0));
    	out.writeString(mRegion);
    	out.writeString(mSubHeader);
    	out.writeByte((byte)(mIsUserPreset?1:0));
    	out.writeString(mCategoryPath);
    	out.writeString(mPublisherName);
    	out.writeByte((byte)(mIsDeletable?1:0));
    	out.writeString(mHighlight);
    	out.writeString(mLanguages);
    	out.writeString(mStationTitleShort);
    	out.writeString(mLogoSmallUrl);
    	out.writeString(mStationHomePageUrl);
    	out.writeString(mPartnerLogoUrl);
    	out.writeString(mContentType);
    	out.writeString(mContentUrl);
    }
    
    /**
     * Used by the framework to rebuild a StationDetailParcelable from a Parcel, for example when a
     * Bundle holding one is read back.
     */
    public static final Parcelable.Creator<StationDetailParcelable> CREATOR
    		= new Parcelable.Creator<StationDetailParcelable>() {
    	public StationDetailParcelable createFromParcel(Parcel in) {
    		return new StationDetailParcelable(in);
    	}

    	public StationDetailParcelable[] newArray(int size) {
    		return new StationDetailParcelable[size];
    	}
    };

}
