/*
 * Carries twelve int counters between processes through an Android Parcel, in three groups: packet
 * data, ADMIN data and POne/PIDS values. The only constructor takes a Parcel, so an instance is
 * built directly from one or through CREATOR.createFromParcel, and it takes its twelve values from
 * readFromParcel. writeToParcel emits them again in the same order. The getters and setters give
 * plain field access with no range checks, so any int, negative ones included, is stored and sent
 * as is.
 */
package com.ralvivia.displayaudio.system.traffic;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasurementInfo implements Parcelable {

    /**
     * These four are the first four ints on the wire, in this order; writeToParcel and
     * readFromParcel both rely on it.
     */
    private int mPacketDataSent;
    private int mPacketDataReceived;
    private int mPacketDataDropped;
    private int mPacketDataErrRate;

    /**
     * Ints five to eight on the wire.
     */
    private int mADMINDataSent;
    private int mADMINDataReceived;
    private int mADMINDataDropped;
    private int mADMINDataErrRate;

    /**
     * Ints nine to twelve, the last block of the record.
     */
    private int mPOneBitsErr;
    private int mPIDSErr;
    private int mPOneBER;
    private int mPIDSBLKER;

    public MeasurementInfo(Parcel parcel) {

        // readFromParcel below replaces every one of these zeros, so the object ends up holding
        // the parcel's values. The parcel's read position must already be at the first of the
        // twelve ints.
        mPacketDataSent = 0;
        mPacketDataReceived = 0;
        mPacketDataDropped = 0;
        mPacketDataErrRate = 0;

        mADMINDataSent = 0;
        mADMINDataReceived = 0;
        mADMINDataDropped = 0;
        mADMINDataErrRate = 0;

        mPOneBitsErr = 0;
        mPIDSErr = 0;
        mPOneBER = 0;
        mPIDSBLKER = 0;

        readFromParcel(parcel);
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
        dest.writeInt(mPacketDataSent);
        dest.writeInt(mPacketDataReceived);
        dest.writeInt(mPacketDataDropped);
        dest.writeInt(mPacketDataErrRate);

        dest.writeInt(mADMINDataSent);
        dest.writeInt(mADMINDataReceived);
        dest.writeInt(mADMINDataDropped);
        dest.writeInt(mADMINDataErrRate);

        dest.writeInt(mPOneBitsErr);
        dest.writeInt(mPIDSErr);
        dest.writeInt(mPOneBER);
        dest.writeInt(mPIDSBLKER);
    }

    /**
     * Android finds this static field by name when unmarshalling. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<MeasurementInfo> CREATOR = new Parcelable.Creator<MeasurementInfo>() {
        public MeasurementInfo createFromParcel(Parcel in) {
            return new MeasurementInfo(in);
        }

        public MeasurementInfo[] newArray(int size) {
            return new MeasurementInfo[size];
        }
    };

    /** Get the mPacketDataSent */
    public int getPacketDataSent() {
        return mPacketDataSent;
    }

    /** Set the mPacketDataSent */
    public void setPacketDataSent(int data) {
        mPacketDataSent = data;
    }

    /** Get the mPacketDataReceived */
    public int getPacketDataReceived() {
        return mPacketDataReceived;
    }

    /** Set the mPacketDataReceived */
    public void setPacketDataReceived(int data) {
        mPacketDataReceived = data;
    }

    /** Get the mPacketDataDropped */
    public int getPacketDataDropped() {
        return mPacketDataDropped;
    }

    /** Set the mPacketDataDropped */
    public void setPacketDataDropped(int data) {
        mPacketDataDropped = data;
    }

    /** Get the mPacketDataErrRate */
    public int getPacketDataErrRate() {
        return mPacketDataErrRate;
    }

    /** Set the mPacketDataErrRate */
    public void setPacketDataErrRate(int data) {
        mPacketDataErrRate = data;
    }

    /** Get the mADMINDataSent */
    public int getADMINDataSent() {
        return mADMINDataSent;
    }

    /** Set the mADMINDataSent */
    public void setADMINDataSent(int data) {
        mADMINDataSent = data;
    }

    /** Get the mADMINDataReceived */
    public int getADMINDataReceived() {
        return mADMINDataReceived;
    }

    /** Set the mADMINDataReceived */
    public void setADMINDataReceived(int data) {
        mADMINDataReceived = data;
    }

    /** Get the mADMINDataDropped */
    public int getADMINDataDropped() {
        return mADMINDataDropped;
    }

    /** Set the mADMINDataDropped */
    public void setADMINDataDropped(int data) {
        mADMINDataDropped = data;
    }

    /** Get the mADMINDataErrRate */
    public int getADMINDataErrRate() {
        return mADMINDataErrRate;
    }

    /** Set the mADMINDataErrRate */
    public void setADMINDataErrRate(int data) {
        mADMINDataErrRate = data;
    }

    /** Get the mPOneBitsErr */
    public int getPOneBitsErr() {
        return mPOneBitsErr;
    }

    /** Set the mPOneBitsErr */
    public void setPOneBitsErr(int data) {
        mPOneBitsErr = data;
    }

    /** Get the mPIDSErr */
    public int getPIDSErr() {
        return mPIDSErr;
    }

    /** Set the mPIDSErr */
    public void setPIDSErr(int data) {
        mPIDSErr = data;
    }

    /** Get the mPOneBER */
    public int getPOneBER() {
        return mPOneBER;
    }

    /** Set the mPOneBER */
    public void setPOneBER(int data) {
        mPOneBER = data;
    }

    /** Get the mPIDSBLKER */
    public int getPIDSBLKER() {
        return mPIDSBLKER;
    }

    /** Set the mPIDSBLKER */
    public void setPIDSBLKER(int data) {
        mPIDSBLKER = data;
    }

    /**
     * Reads in writeToParcel's order. For example, the fifth int lands in mADMINDataSent only
     * because both methods place that field fifth. A reordered or shorter sender fills the wrong
     * fields, and this method raises no error of its own.
     */
    private void readFromParcel(Parcel in) {
        mPacketDataSent = in.readInt();
        mPacketDataReceived = in.readInt();
        mPacketDataDropped = in.readInt();
        mPacketDataErrRate = in.readInt();

        mADMINDataSent = in.readInt();
        mADMINDataReceived = in.readInt();
        mADMINDataDropped = in.readInt();
        mADMINDataErrRate = in.readInt();

        mPOneBitsErr = in.readInt();
        mPIDSErr = in.readInt();
        mPOneBER = in.readInt();
        mPIDSBLKER = in.readInt();
    }

}
