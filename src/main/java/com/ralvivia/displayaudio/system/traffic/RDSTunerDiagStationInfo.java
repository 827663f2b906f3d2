/*
 * Carries one snapshot of sixteen int tuner diagnostic readings across Android process boundaries
 * through the Parcelable protocol. Outside code can only get an instance through CREATOR, which
 * passes the Parcel to the private constructor. That constructor calls readFromParcel to fill
 * every field. writeToParcel and readFromParcel must visit the fields in the same order, because a
 * Parcel stores bare ints with no names or tags.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class RDSTunerDiagStationInfo implements Parcelable {
    /**
     * Every field starts at 0, but the only constructor overwrites all sixteen from the Parcel, so
     * these defaults never survive into a constructed object.
     */
    private int mTuningState = 0;
    private int mSid = 0;
    private int mLtn = 0;
    private int mSignalLevel = 0;
    private int mPICode = 0;
    private int mAid = 0;
    private int mReceptionRate = 0;
    private int mFreq = 0;
    private int mCountryCode = 0;
    private int mSidNAVIInfo = 0;
    private int mLtnNAVIInfo = 0;
    private int mFreqNAVIInfo = 0;
    private int mAFSW = 0;
    private int mTMCMemoryUpdate = 0;
    private int mDiagMode = 0;
    private int mStandaloneMode = 0;

    /**
     * Android looks up this public static field by name to rebuild objects. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<RDSTunerDiagStationInfo> CREATOR =
        new Parcelable.Creator<RDSTunerDiagStationInfo>() {
		    public RDSTunerDiagStationInfo createFromParcel(Parcel in) {
		        return new RDSTunerDiagStationInfo(in);
		    }

		    public RDSTunerDiagStationInfo[] newArray(int size) {
		        return new RDSTunerDiagStationInfo[size];
		    }
    };

    /**
     * This constructor is private, so outside this class an instance can only come from
     * CREATOR.createFromParcel. There is no way to build an empty one and then set its fields.
     */
    private RDSTunerDiagStationInfo(Parcel parcel) {
        super();

        this.readFromParcel(parcel);
    }

    public int getTuningState() {
        return mTuningState;
    }
    /**
     * Setters store the argument without any range check. A change reaches another process only on
     * the next writeToParcel.
     */
    public void setTuningState(int tuningState) {
        mTuningState = tuningState;
    }
    public int getSid() {
        return mSid;
    }
    public void setSid(int sid) {
        mSid = sid;
    }
    public int getLtn() {
        return mLtn;
    }
    public void setLtn(int ltn) {
        mLtn = ltn;
    }
    public int getSignalLevel() {
        return mSignalLevel;
    }
    public void setSignalLevel(int signalLevel) {
        mSignalLevel = signalLevel;
    }
    public int getPICode() {
        return mPICode;
    }
    public void setPICode(int piCode) {
        mPICode = piCode;
    }
    public int getAid() {
        return mAid;
    }
    public void setAid(int aid) {
        mAid = aid;
    }
    public int getReceptionRate() {
        return mReceptionRate;
    }
    public void setReceptionRate(int receptionRate) {
        mReceptionRate = receptionRate;
    }
    public int getFreq() {
        return mFreq;
    }
    public void setFreq(int freq) {
        mFreq = freq;
    }
    public int getCountryCode() {
        return mCountryCode;
    }
    public void setCountryCode(int countryCode) {
        mCountryCode = countryCode;
    }
    public int getSidNAVIInfo() {
        return mSidNAVIInfo;
    }
    public void setSidNAVIInfo(int sidnaviinfo) {
        mSidNAVIInfo = sidnaviinfo;
    }
    public int getLtnNAVIInfo() {
        return mLtnNAVIInfo;
    }
    public void setLtnNAVIInfo(int ltnnaviinfo) {
        mLtnNAVIInfo = ltnnaviinfo;
    }
    public int getFreqNAVIInfo() {
        return mFreqNAVIInfo;
    }
    public void setFreqNAVIInfo(int freqnaviinfo) {
        mFreqNAVIInfo = freqnaviinfo;
    }
    public int getAFSW() {
        return mAFSW;
    }
    public void setAFSW(int afsw) {
        mAFSW = afsw;
    }
    public int getTMCMemoryUpdate() {
        return mTMCMemoryUpdate;
    }
    public void setTMCMemoryUpdate(int tmcmemoryupdate) {
        mTMCMemoryUpdate = tmcmemoryupdate;
    }
    public int getDiagMode() {
        return mDiagMode;
    }
    public void setDiagMode(int diagmode) {
        mDiagMode = diagmode;
    }
    public int getStandaloneMode() {
        return mStandaloneMode;
    }
    public void setStandaloneMode(int standalonemode) {
        mStandaloneMode = standalonemode;
    }

    /**
     * Reads sixteen ints in the exact order writeToParcel wrote them. Each readInt uses 4 bytes,
     * so one object takes 64 bytes of the Parcel. For example, if mSid were written before
     * mTuningState but read after it, the two values would swap with no error.
     */
    private void readFromParcel(Parcel parcel) {
        mTuningState = parcel.readInt();
        mSid = parcel.readInt();
        mLtn = parcel.readInt();
        mSignalLevel = parcel.readInt();
        mPICode = parcel.readInt();
        mAid = parcel.readInt();
        mReceptionRate = parcel.readInt();
        mFreq = parcel.readInt();
        mCountryCode = parcel.readInt();
        mSidNAVIInfo = parcel.readInt();
        mLtnNAVIInfo = parcel.readInt();
        mFreqNAVIInfo = parcel.readInt();
        mAFSW = parcel.readInt();
        mTMCMemoryUpdate = parcel.readInt();
        mDiagMode = parcel.readInt();
        mStandaloneMode = parcel.readInt();
    }


    /**
     * Returning 0 means the object holds no file descriptors, which fits because it contains only
     * ints.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. The field order here is the wire format, so a new field must be added at
     * the same position in readFromParcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mTuningState);
        parcel.writeInt(mSid);
        parcel.writeInt(mLtn);
        parcel.writeInt(mSignalLevel);
        parcel.writeInt(mPICode);
        parcel.writeInt(mAid);
        parcel.writeInt(mReceptionRate);
        parcel.writeInt(mFreq);
        parcel.writeInt(mCountryCode);
        parcel.writeInt(mSidNAVIInfo);
        parcel.writeInt(mLtnNAVIInfo);
        parcel.writeInt(mFreqNAVIInfo);
        parcel.writeInt(mAFSW);
        parcel.writeInt(mTMCMemoryUpdate);
        parcel.writeInt(mDiagMode);
        parcel.writeInt(mStandaloneMode);
    }
}
