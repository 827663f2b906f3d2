/*
 * Carries three ints and two strings across Binder as a Parcelable. writeToParcel and
 * readFromParcel use one fixed field order, and CREATOR rebuilds an instance through the private
 * constructor. The ITCUInformation proxy and the listener stub use CREATOR to decode replies and
 * callback arguments.
 */
package com.ralvivia.displayaudio.system.tcuinfo;

import android.os.Parcel;
import android.os.Parcelable;

public final class HWInfoData implements Parcelable {
    private int errorStatus = 0;
    private int connection = 0;
    private int mode = 0;
    private String minInformation = "";
    private String phoneNumber = "";

    private HWInfoData(Parcel in) {
        readFromParcel(in);
    }

    public HWInfoData() {

    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getConnection() {
        return connection;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getMinInformation() {
        return minInformation;
    }

    public void setMinInformation(String minInformation) {
        this.minInformation = minInformation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match readFromParcel exactly. Swapping connection and mode on one
        // side only would silently swap their values on the other side.
        dest.writeInt(errorStatus);
        dest.writeInt(connection);
        dest.writeInt(mode);
        dest.writeString(minInformation);
        dest.writeString(phoneNumber);
    }

    /**
     * Overwrites every field starting at the parcel's current position, so the caller must already
     * be positioned at errorStatus. A null string written by writeString comes back as null here,
     * even though the fields start as empty strings.
     */
    public void readFromParcel(Parcel source) {
        errorStatus = source.readInt();
        connection = source.readInt();
        mode = source.readInt();
        minInformation = source.readString();
        phoneNumber = source.readString();
    }

    public static final Parcelable.Creator<HWInfoData> CREATOR = new Parcelable.Creator<HWInfoData>() {

        @Override
        public HWInfoData createFromParcel(Parcel in) {
            return new HWInfoData(in);
        }

        @Override
        public HWInfoData[] newArray(int size) {
            return new HWInfoData[size];
        }
    };
}
