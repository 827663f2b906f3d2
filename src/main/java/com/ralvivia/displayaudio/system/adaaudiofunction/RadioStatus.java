/*
 * Carries one snapshot of radio tuner state (frequency, preset, HD and subscription flags,
 * sub-channel, artist, title, cover art, mPsName, mSxmSid and mCategory) across process boundaries
 * as a Parcelable. A sender fills it through the setters and the framework calls writeToParcel.
 * The receiver rebuilds it through CREATOR, which calls the private Parcel constructor. Both
 * methods must handle the eleven fields in the same order and with the same widths, because the
 * parcel carries no field names and one mismatch shifts every later value.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class RadioStatus implements Parcelable{
	// Bool type
	private final static byte BYTE_TRUE = 0x01;
	private final static byte BYTE_FALSE = 0x00;
	
	// Int type
	private final static int FREQ_INIT = 0;
	private final static int	PRESET_INIT =	0;
	/**
	 * Unlike the other numeric defaults, the sub-channel default is -1 rather than 0.
	 */
	private final static int	SUB_CH_INIT =	-1;
	     		 
	// Long type
	private final static long SXM_SID_INIT = 0;
	private final static long CATEGORY_INIT = 0;
	
    private int		mFrequency;
    private int		mPresetNo;
    private boolean mHdPresent;
    private int		mSubChannel;
    private boolean mSubscribed;
    private String	mArtistName;
    private String	mSongTitle;
    /**
     * May be null; writeParcelable and readParcelable carry a null bitmap across as null.
     */
    private Bitmap	mCoverArt;
    private String	mPsName;
    private long 	mSxmSid;
    private long 	mCategory;
    
    /**
     * The Parcel framework uses this to rebuild instances: createFromParcel delegates to the
     * private constructor, and newArray only allocates an array of null slots.
     */
    public static final Parcelable.Creator<RadioStatus> CREATOR =
    		new Parcelable.Creator<RadioStatus>() {
			@Override
			public RadioStatus createFromParcel(Parcel source) {
				return new RadioStatus(source);
			}
			@Override
			public RadioStatus[] newArray(int size) {
				return new RadioStatus[size];
			}
		};
		
	/**
	 * Text fields and cover art start null, so code reading a fresh object must handle null from
	 * those getters.
	 */
	public RadioStatus() {
        mFrequency = FREQ_INIT;
        mPresetNo = PRESET_INIT;
        mHdPresent = false;
        mSubChannel = SUB_CH_INIT;
        mSubscribed = false;
        mArtistName = null;
        mSongTitle = null;
        mCoverArt = null;
        mPsName = null;
        mSxmSid = SXM_SID_INIT;
        mCategory = CATEGORY_INIT;
	}

    private RadioStatus(Parcel in) {
    	mFrequency = FREQ_INIT;
        mPresetNo = PRESET_INIT;
        mHdPresent = false;
        mSubChannel = SUB_CH_INIT;
        mSubscribed = false;
        mArtistName = null;
        mSongTitle = null;
        mCoverArt = null;
        mPsName = null;
        mSxmSid = SXM_SID_INIT;
        mCategory = CATEGORY_INIT;
        
        // Reads mirror writeToParcel step for step. Each default assigned above is replaced here,
        // so the resulting state comes entirely from the parcel.
        mFrequency = in.readInt();
        mPresetNo = in.readInt();
        mHdPresent = in.readByte() == BYTE_TRUE;
        mSubChannel = in.readInt();
        mSubscribed = in.readByte() == BYTE_TRUE;
        mArtistName = in.readString();
        mSongTitle = in.readString();
        // The Bitmap class loader is passed so the framework can instantiate the bitmap; a null
        // written by the sender comes back as null.
        mCoverArt	= in.readParcelable(Bitmap.class.getClassLoader());
        mPsName = in.readString();
        mSxmSid = in.readLong();
        mCategory = in.readLong();
    }

    public int getFrequency() {
	    return mFrequency;
    }
    /**
     * Setters store values unchanged, with no range checks.
     */
    public void setFrequency(int mFrequency) {
        this.mFrequency = mFrequency;
    }
    public int getPresetNo() {
        return mPresetNo;
    }
    public void setPresetNo(int mPresetNo) {
        this.mPresetNo = mPresetNo;
    }
    public boolean getIsHdPresent() {
        return mHdPresent;
    }
    public void setIsHdPresent(boolean mHdPresent) {
        this.mHdPresent = mHdPresent;
    }
    public int getSubchannel() {
        return mSubChannel;
    }
    public void setSubchannel(int mSubChannel) {
        this.mSubChannel = mSubChannel;
    }
    public boolean getIsSubscribed() {
        return mSubscribed;
    }
    public void setIsSubscribed(boolean mSubscribed) {
        this.mSubscribed = mSubscribed;
    }
    public String getArtistName() {
        return mArtistName;
    }
    public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }
    public String getSongTitle() {
        return mSongTitle;
    }
    public void setSongTitle(String mSongTitle) {
        this.mSongTitle = mSongTitle;
    }
    public Bitmap getCoverArt() {
        return mCoverArt;
    }
    public void setCoverArt(Bitmap mCoverArt) {
        this.mCoverArt = mCoverArt;
    }
    
    public String getPsName() {
        return mPsName;
    }
    public void setPsName(String iPsName){
    	this.mPsName = iPsName;
    }

    public long getSxmSid(){
    	return mSxmSid;
    }
    public void setSxmSid(long iSid){
    	mSxmSid	= iSid;
    }
    
    public long getCategory(){
    	return mCategory;
    }
    public void setCategory(long iCategory){
    	mCategory	= iCategory;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(mFrequency);
    	dest.writeInt(mPresetNo);
    	dest.writeByte(mHdPresent ? BYTE_TRUE : BYTE_FALSE);
    	dest.writeInt(mSubChannel);
    	dest.writeByte(mSubscribed ? BYTE_TRUE : BYTE_FALSE);
    	dest.writeString(mArtistName);
    	dest.writeString(mSongTitle);
    	// The incoming flags are passed on, so the bitmap is written under the same write flags as
    	// the enclosing call.
    	dest.writeParcelable(mCoverArt, flags);
    	dest.writeString(mPsName);
    	dest.writeLong(mSxmSid);
    	dest.writeLong(mCategory);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
