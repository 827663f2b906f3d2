/*
 * Holds three int fields sent across processes as a Parcelable, built only from a Parcel through
 * CREATOR. readFromParcel and writeToParcel share one field order, and equals and hashCode both
 * use all three fields.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class DataServiceInfo implements Parcelable {
	
    public static final Parcelable.Creator<DataServiceInfo> CREATOR = new Creator<DataServiceInfo>() {

        @Override
        public DataServiceInfo createFromParcel(Parcel source) {
            return new DataServiceInfo(source);
        }

        @Override
        public DataServiceInfo[] newArray(int size) {
            return (new DataServiceInfo[size]);
        }
    };
	
    /**
     * These fields have no explicit initial values because the only constructor fills each one
     * from the Parcel.
     */
    private int mComponentPortnumber;
    private int mServiceDataType;
    private int mMIMEHash;

    /**
     * An instance always starts from a Parcel, and the setters can change it afterwards.
     */
    public DataServiceInfo(Parcel in) {
        this.readFromParcel(in);
    }

    public int getComponentPortnumber() {
		return mComponentPortnumber;
	}

	public void setComponentPortnumber(int componentPortnumber) {
		this.mComponentPortnumber = componentPortnumber;
	}

	public int getServiceDataType() {
		return mServiceDataType;
	}

	public void setServiceDataType(int serviceDataType) {
		this.mServiceDataType = serviceDataType;
	}

	public int getMIMEHash() {
		return mMIMEHash;
	}

	public void setMIMEHash(int mIMEHash) {
		this.mMIMEHash = mIMEHash;
	}

    /**
     * The reads must stay in the same order as writeToParcel, since the Parcel carries values by
     * position only.
     */
    private void readFromParcel(Parcel in) {
    	mComponentPortnumber = in.readInt();
    	mServiceDataType = in.readInt();
    	mMIMEHash = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(mComponentPortnumber);
    	dest.writeInt(mServiceDataType);
    	dest.writeInt(mMIMEHash);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return (true);
        }

        // isEquals stays false for null or for objects of another type, and a subclass with equal
        // fields counts as equal.
        boolean isEquals = false;
        if (object instanceof DataServiceInfo) {
            DataServiceInfo dataServiceInfo = (DataServiceInfo) object;
            isEquals = (mComponentPortnumber == dataServiceInfo.getComponentPortnumber())
                    && (mServiceDataType == dataServiceInfo.getServiceDataType())
                    && (mMIMEHash == dataServiceInfo.getMIMEHash());
        }

        return (isEquals);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31, so fields 1, 2 and 3 give (1 * 31 + 2) * 31
        // + 3 = 1026.
        int result = mComponentPortnumber;
        result = 31 * result + mServiceDataType;
        result = 31 * result + mMIMEHash;
        return result;
    }
}
