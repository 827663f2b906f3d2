/*
 * Carries a connection status flag and a device type int through ITelemaInfoListener, written and
 * read in the same order. The flag travels as a one-element boolean array instead of a plain
 * boolean.
 */
package com.ralvivia.displayaudio.system.telemainfo;

import android.os.Parcel;
import android.os.Parcelable;

public final class TcuLufConnection implements Parcelable {
    public static final Parcelable.Creator<TcuLufConnection> CREATOR = new Parcelable.Creator<TcuLufConnection>() {

        @Override
        public TcuLufConnection createFromParcel(Parcel source) {
            return new TcuLufConnection(source);
        }

        @Override
        public TcuLufConnection[] newArray(int size) {
            return new TcuLufConnection[size];
        }

    };

    private boolean mStatus = false;
    private int mDeviceType = 0;

    public TcuLufConnection() {
    }

    /**
     * readBooleanArray needs the array length to match the written length, which writeToParcel
     * always keeps at one.
     */
    public TcuLufConnection(Parcel source) {

        boolean[] status = new boolean[1];
        source.readBooleanArray(status);
        mStatus = status[0];
        mDeviceType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new one-element array is built on each write to hold the single flag.
        boolean[] status = new boolean[1];
        status[0] = mStatus;
        dest.writeBooleanArray(status);
        dest.writeInt(mDeviceType);
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }
}
