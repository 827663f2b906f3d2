/*
 * Holds eleven int fields of alternate-frequency and scan results, created only from a Parcel
 * through CREATOR. readFromParcel and writeToParcel keep one shared field order. equals and
 * hashCode both use all eleven fields, so two copies read from identical parcels compare equal and
 * hash alike.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class AFInfo implements Parcelable{

    /**
     * Every field defaults to zero, though the only constructor overwrites each one from the
     * Parcel at once.
     */
    private int mFCCID = 0;
    private int mFCCCC = 0;
    private int mAFReceiveFlag = 0;
    private int mAFSignalLevel = 0;
    private int mAFFreq = 0;
    private int mBandScanResult = 0;
    private int mBandScanNum = 0;
    private int mAFSearchOneResult = 0;
    private int mAFSearchOneNum = 0;
    private int mAFSearchTwoResult = 0;
    private int mAFSearchTwoNum = 0;

    public static final Parcelable.Creator<AFInfo> CREATOR = new Creator<AFInfo>() {

        @Override
        public AFInfo createFromParcel(Parcel in) {
            return new AFInfo(in);
        }

        @Override
        public AFInfo[] newArray(int size) {
            return new AFInfo[size];
        }

    };

    /**
     * No no-argument constructor exists, so an instance is built from a Parcel and then changed
     * through the setters.
     */
    public AFInfo(Parcel in) {
        readFromParcel(in);
    }

    public int getFCCID() {
        return mFCCID;
    }

    public void setFCCID(int FCCID) {
        this.mFCCID = FCCID;
    }

    public int getFCCCC() {
        return mFCCCC;
    }

    public void setFCCCC(int FCCCC) {
        this.mFCCCC = FCCCC;
    }

    public int getAFReceiveFlag() {
        return mAFReceiveFlag;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged.
     */
    public void setAFReceiveFlag(int AFReceiveResult) {
        this.mAFReceiveFlag = AFReceiveResult;
    }
    
    public int getAFSignalLevel() {
        return mAFSignalLevel;
    }

    public void setAFSignalLevel(int AFSignalLevel) {
        this.mAFSignalLevel = AFSignalLevel;
    }
    
    public int getAFFreq() {
        return mAFFreq;
    }
    
    public void setAFFreq(int AFFreq) {
        this.mAFFreq = AFFreq;
    }
    
    public int getBandScanResult() {
        return mBandScanResult;
    }

    /**
     * The argument goes into mBandScanResult as is.
     */
    public void setBandScanResult(int bandVCCResult) {
        this.mBandScanResult = bandVCCResult;
    }
    
    public int getBandScanNum() {
        return mBandScanNum;
    }

    public void setBandScanNum(int bandScanNum) {
        this.mBandScanNum = bandScanNum;
    }

    public int getAFSearchOneResult() {
        return mAFSearchOneResult;
    }

    public void setAFSearchOneResult(int AFSearchOneResult) {
        this.mAFSearchOneResult = AFSearchOneResult;
    }
    
    public int getAFSearchOneNum() {
        return mAFSearchOneNum;
    }

    public void setAFSearchOneNum(int AFSearchOneNum) {
        this.mAFSearchOneNum = AFSearchOneNum;
    }

  public int getAFSearchTwoResult() {
        return mAFSearchTwoResult;
    }

    public void setAFSearchTwoResult(int AFSearchTwoResult) {
        this.mAFSearchTwoResult = AFSearchTwoResult;
    }

    public int getAFSearchTwoNum() {
        return mAFSearchTwoNum;
    }

    public void setAFSearchTwoNum(int AFSearchTwoNum) {
        this.mAFSearchTwoNum = AFSearchTwoNum;
    }

    /**
     * The eleven reads follow the same order as writeToParcel, and any field added to one method
     * must be added to the other at the same position.
     */
    private void readFromParcel(Parcel in) {
        mFCCID = in.readInt();
        mFCCCC = in.readInt();
        mAFReceiveFlag = in.readInt();
        mAFSignalLevel = in.readInt();
        mAFFreq = in.readInt();
        mBandScanResult = in.readInt();
        mBandScanNum = in.readInt();
        mAFSearchOneResult = in.readInt();
        mAFSearchOneNum = in.readInt();
        mAFSearchTwoResult = in.readInt();
        mAFSearchTwoNum = in.readInt();
    }

    /**
     * The flags argument is unused, and only plain ints are written.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mFCCID);
        out.writeInt(mFCCCC);
        out.writeInt(mAFReceiveFlag);
        out.writeInt(mAFSignalLevel);
        out.writeInt(mAFFreq);
        out.writeInt(mBandScanResult);
        out.writeInt(mBandScanNum);
        out.writeInt(mAFSearchOneResult);
        out.writeInt(mAFSearchOneNum);
        out.writeInt(mAFSearchTwoResult);
        out.writeInt(mAFSearchTwoNum);
    }

    /**
     * Returning 0 states that the parcelled form holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * equals compares field by field and does not check the exact class, so a subclass instance
     * with equal fields also counts as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return (true);
        }

        // A null argument fails the instanceof test, so it gives false without a
        // NullPointerException.
        if (!(object instanceof AFInfo)) {
            return (false);
        }

        AFInfo afInfo = (AFInfo) object;

        if ((afInfo.getFCCID() == mFCCID)
                && (afInfo.getFCCCC() == mFCCCC)
                && (afInfo.getAFReceiveFlag() == mAFReceiveFlag)
                && (afInfo.getAFSignalLevel() == mAFSignalLevel)
                && (afInfo.getAFFreq() == mAFFreq)
                && (afInfo.getBandScanResult() == mBandScanResult)
                && (afInfo.getBandScanNum() == mBandScanNum)
                && (afInfo.getAFSearchOneResult() == mAFSearchOneResult)
                && (afInfo.getAFSearchOneNum() == mAFSearchOneNum)
                && (afInfo.getAFSearchTwoResult() == mAFSearchTwoResult)
                && (afInfo.getAFSearchTwoNum() == mAFSearchTwoNum)
                ) {
            return (true);
        }

        return false;

    }    

    @Override
    public int hashCode() {
        // The hash folds each field in with a factor of 31, in the same order as equals. For
        // example, with mAFSearchTwoResult 1 and every other field 0, the last step gives 31 * 1 +
        // 0 = 31. Int overflow just wraps, which still keeps equal objects hashing alike.
        int result = mFCCID;
        result = 31 * result + mFCCCC;
        result = 31 * result + mAFReceiveFlag;
        result = 31 * result + mAFSignalLevel;
        result = 31 * result + mAFFreq;
        result = 31 * result + mBandScanResult;
        result = 31 * result + mBandScanNum;
        result = 31 * result + mAFSearchOneResult;
        result = 31 * result + mAFSearchOneNum;
        result = 31 * result + mAFSearchTwoResult;
        result = 31 * result + mAFSearchTwoNum;
        return result;
    }
}
