/*
 * Transfers eleven int readings between processes through an Android Parcel. The constructor is
 * private, so an instance can only come from CREATOR.createFromParcel, which reads all eleven
 * values through readFromParcel. writeToParcel writes them back in the same order. The getters and
 * setters store and return values unchecked, and a changed value reaches the receiving side only
 * when the object is written to a parcel again.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class RDSTestModeInfo implements Parcelable {

    /**
     * The field order here matches the wire order used by readFromParcel and writeToParcel, from
     * mAReceptionrate as the first int to mSignalLevelSMA as the eleventh.
     */
    private int mAReceptionrate;
    private int mTMCReceptionrate;
    private int mNumberLoss;
    private int mRadioState;
    private int mTMCMemoryUpdate;
    private int mTMCAFListSearchInterval;
    private int mSignalLevel;
    private int mUSN;
    private int mMPN;
    private int mFreqOffset;
    private int mSignalLevelSMA;

    /**
     * Private, so instances can be built only from a parcel via CREATOR. readFromParcel replaces
     * every one of these zeros with the eleven values it reads next.
     */
    private RDSTestModeInfo(Parcel parcel) {
        
        mAReceptionrate = 0;
        mTMCReceptionrate = 0;
        mNumberLoss = 0;
        mRadioState = 0;
        mTMCMemoryUpdate = 0;
        mTMCAFListSearchInterval = 0;
        mSignalLevel = 0;
        mUSN = 0;
        mMPN = 0;
        mFreqOffset = 0;
        mSignalLevelSMA = 0;        

        readFromParcel(parcel);
    }
       
    public int getAReceptionrate() {
        return mAReceptionrate;
    }

    public void setAReceptionrate(int rate) {
        mAReceptionrate = rate;
    }
    
    public int getTMCReceptionrate() {
        return mTMCReceptionrate;
    }

    public void setTMCReceptionrate(int rate) {
        mTMCReceptionrate = rate;
    }
    
    public int getNumberLoss() {
        return mNumberLoss;
    }

    public void setNumberLoss(int number) {
        mNumberLoss = number;
    }
    
    public int getRadioState() {
        return mRadioState;
    }

    public void setRadioState(int state) {
        mRadioState = state;
    }

    public int getTMCMemoryUpdate() {
        return mTMCMemoryUpdate;
    }

    public void setTMCMemoryUpdate(int state) {
        mTMCMemoryUpdate = state;
    }
    
    public int getTMCAFListSearchInterval() {
        return mTMCAFListSearchInterval;
    }

    public void setTMCAFListSearchInterval(int interval) {
        mTMCAFListSearchInterval = interval;
    }    
    
    public int getSignalLevel() {
        return mSignalLevel;
    }

    public void setSignalLevel(int level) {
        mSignalLevel = level;
    }    
    
    public int getUSN() {
        return mUSN;
    }

    public void setUSN(int nosie) {
        mUSN = nosie;
    }    
    
    public int getMPN() {
        return mMPN;
    }

    public void setMPN(int multipath) {
        mMPN = multipath;
    }    
    
    public int getFreqOffset() {
        return mFreqOffset;
    }

    public void setFreqOffset(int freq) {
        mFreqOffset = freq;
    }    
    
    public int getSignalLevelSMA() {
        return mSignalLevelSMA;
    }

    public void setSignalLevelSMA(int sla) {
        mSignalLevelSMA = sla;
    }    
    
    /**
     * Position alone decides which field gets which value. Adding a field therefore means
     * inserting its read here and its write in writeToParcel at the same index; for example, mUSN
     * is the eighth int in both.
     */
    private void readFromParcel(Parcel in) {
        mAReceptionrate = in.readInt();
        mTMCReceptionrate = in.readInt();
        mNumberLoss = in.readInt();
        mRadioState = in.readInt();
        mTMCMemoryUpdate = in.readInt();
        mTMCAFListSearchInterval = in.readInt();
        mSignalLevel = in.readInt();
        mUSN = in.readInt();
        mMPN = in.readInt();
        mFreqOffset = in.readInt();
        mSignalLevelSMA = in.readInt();
    }

    /**
     * Returns 0 because only ints are written, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {        
        dest.writeInt(mAReceptionrate);
        dest.writeInt(mTMCReceptionrate);
        dest.writeInt(mNumberLoss);
        dest.writeInt(mRadioState);
        dest.writeInt(mTMCMemoryUpdate);
        dest.writeInt(mTMCAFListSearchInterval);
        dest.writeInt(mSignalLevel);
        dest.writeInt(mUSN);
        dest.writeInt(mMPN);
        dest.writeInt(mFreqOffset);
        dest.writeInt(mSignalLevelSMA);        
    }

    /**
     * Android finds this field by name when unmarshalling. newArray returns an array of the
     * requested size filled with null.
     */
    public static final Parcelable.Creator<RDSTestModeInfo> CREATOR = new Parcelable.Creator<RDSTestModeInfo>() {
        @Override
        public RDSTestModeInfo createFromParcel(Parcel in) {
            return new RDSTestModeInfo(in);
        }

        @Override
        public RDSTestModeInfo[] newArray(int size) {
            return new RDSTestModeInfo[size];
        }
    };
}
