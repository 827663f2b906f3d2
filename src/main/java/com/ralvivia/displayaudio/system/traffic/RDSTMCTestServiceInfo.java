/*
 * Holds six int attributes (country code, Sid, Aid, Ltn, signal level, frequency), moves them
 * through an Android Parcel and compares instances by value. The constructor fills every field
 * from the parcel through readFromParcel, and writeToParcel emits the fields in the same order.
 * equals and hashCode both use all six fields, so two instances unmarshalled from identical data
 * compare equal.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class RDSTMCTestServiceInfo implements Parcelable {

    private int mCountryCode;
    private int mSid;
    private int mAid;
    private int mLtn;
    private int mSignalLevel;
    private int mFrequency;

    public RDSTMCTestServiceInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public int getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(int countryCode) {
        mCountryCode = countryCode;
    }

    public int getSid() {
        return mSid;
    }

    public void setSid(int sid) {
        mSid = sid;
    }

    public int getAid() {
        return mAid;
    }

    public void setAid(int aid) {
        mAid = aid;
    }

    public int getLtn() {
        return mLtn;
    }

    public void setLtn(int l) {
        mLtn = l;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    public void setSignalLevel(int sl) {
        mSignalLevel = sl;
    }
    
    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int f) {
        mFrequency = f;
    } 

    /**
     * The read order must match writeToParcel exactly: country code, Sid, Aid, Ltn, signal level,
     * frequency.
     */
    private void readFromParcel(Parcel in) {
        mCountryCode = in.readInt();
        mSid = in.readInt();
        mAid = in.readInt();
        mLtn = in.readInt();
        mSignalLevel = in.readInt();
        mFrequency = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCountryCode);
        dest.writeInt(mSid); 
        dest.writeInt(mAid); 
        dest.writeInt(mLtn); 
        dest.writeInt(mSignalLevel); 
        dest.writeInt(mFrequency); 
    }

    public static final Parcelable.Creator<RDSTMCTestServiceInfo> CREATOR = new Parcelable.Creator<RDSTMCTestServiceInfo>() {
        @Override
        public RDSTMCTestServiceInfo createFromParcel(Parcel in) {
            return new RDSTMCTestServiceInfo(in);
        }

        @Override
        public RDSTMCTestServiceInfo[] newArray(int size) {
            return new RDSTMCTestServiceInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null. It lets a subclass instance compare equal when
        // its six fields match.
        if (!(obj instanceof RDSTMCTestServiceInfo)) {
            return false;
        }
        RDSTMCTestServiceInfo that = (RDSTMCTestServiceInfo) obj;
        return mAid == that.getAid() 
                && mCountryCode == that.getCountryCode()
                && mFrequency == that.getFrequency()
                && mLtn == that.getLtn() 
                && mSid == that.getSid() 
                && mSignalLevel == that.getSignalLevel();
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, so equal objects share a hash. For
        // country code 1, Sid 2 and the rest 0, the steps give 1, 33, 1023, 31713, 983103 and
        // finally 30476193. Large values wrap silently in int arithmetic. The fields are mutable,
        // so a setter call on an instance held in a HashSet or used as a HashMap key changes its
        // hash.
        int result = mCountryCode;
        result = 31 * result + mSid;
        result = 31 * result + mAid;
        result = 31 * result + mLtn;
        result = 31 * result + mSignalLevel;
        result = 31 * result + mFrequency;
        return result;
    }
}
