/*
 * Carries an error status and a version string across a Parcel. writeToParcel and readFromParcel
 * use the same order, the int first and then the string, and CREATOR rebuilds an instance through
 * the private constructor.
 */
package com.ralvivia.displayaudio.system.tcuinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Value object passed across binder by getSWInformation and onSWInformationChanged.
 */
public final class SWInfoData implements Parcelable {
    /**
     * These defaults hold only for instances made with the public constructor and never read from
     * a parcel.
     */
    private int errorStatus = 0;
    private String version = "";

    private SWInfoData(Parcel in) {
        readFromParcel(in);
    }

    public SWInfoData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel exactly; swapping the two writes would misread
        // every parcel.
        dest.writeInt(errorStatus);
        dest.writeString(version);
    }

    public void readFromParcel(Parcel source) {
        errorStatus = source.readInt();
        version = source.readString();
    }

    public static final Parcelable.Creator<SWInfoData> CREATOR = new Parcelable.Creator<SWInfoData>() {

        @Override
        public SWInfoData createFromParcel(Parcel in) {
            return new SWInfoData(in);
        }

        @Override
        public SWInfoData[] newArray(int size) {
            return new SWInfoData[size];
        }
    };
}
