/*
 * Holds one set of station fields (source, frequency, an HD flag, sub-channel, program id and
 * three strings) as a mutable bean that can cross processes through Parcel. writeToParcel writes
 * the fields in a fixed order, and the private constructor, reached only through CREATOR, reads
 * them back in the same order, so the two must always be changed together. The radio callback
 * sends an instance behind a presence marker and rebuilds it with CREATOR on the receiving side.
 */
package com.ralvivia.displayaudio.system.adaaudiofunction;

import android.os.Parcel;
import android.os.Parcelable;

public class RDSData implements Parcelable {
    private static final byte BYTE_FALSE = 0;
    private static final byte BYTE_TRUE = 1;
    private static final int FREQ_INIT = 0;
    private static final int HD_SUB_CH_INIT = 0;
    private static final int PROGRAM_ID_INIT = -1;
    private static final int SOURCE_INIT = 0;
    /**
     * CREATOR is how the binder stub rebuilds an instance from a parcel; newArray allows arrays of
     * this type to be unparcelled.
     */
    public static final Parcelable.Creator<RDSData> CREATOR = new Parcelable.Creator<RDSData>() {
        @Override
        public RDSData createFromParcel(Parcel parcel) {
            return new RDSData(parcel);
        }

        @Override
        public RDSData[] newArray(int size) {
            return new RDSData[size];
        }
    };
    private int mSource = 0;
    private int mFrequency = 0;
    private boolean mHdPresent = false;
    private int mHdSubChannel = 0;
    /**
     * The program id starts at -1 while the other ints start at 0, so a default-constructed object
     * still arrives with -1 on the far side.
     */
    private int mProgramId = -1;
    private String mProgramServiceName = null;
    private String mProgramType = null;
    private String mRadioText = null;

    @Override
    public int describeContents() {
        return 0;
    }

    public RDSData() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them: two ints, a byte, two ints,
     * then three strings.
     */
    private RDSData(Parcel parcel) {
        this.mSource = parcel.readInt();
        this.mFrequency = parcel.readInt();
        // Only byte 1 counts as true; any other byte, including 0, gives false.
        this.mHdPresent = parcel.readByte() == 1;
        this.mHdSubChannel = parcel.readInt();
        this.mProgramId = parcel.readInt();
        this.mProgramServiceName = parcel.readString();
        this.mProgramType = parcel.readString();
        this.mRadioText = parcel.readString();
    }

    public int getSource() {
        return this.mSource;
    }

    public void setSource(int source) {
        this.mSource = source;
    }

    public int getFrequency() {
        return this.mFrequency;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    public boolean getIsHdPresent() {
        return this.mHdPresent;
    }

    public void setIsHdPresent(boolean hdPresent) {
        this.mHdPresent = hdPresent;
    }

    public int getHdSubchannel() {
        return this.mHdSubChannel;
    }

    public void setHdSubchannel(int hdSubChannel) {
        this.mHdSubChannel = hdSubChannel;
    }

    public int getProgramId() {
        return this.mProgramId;
    }

    public void setProgramId(int programId) {
        this.mProgramId = programId;
    }

    public String getProgramServiceName() {
        return this.mProgramServiceName;
    }

    public void setProgramServiceName(String programServiceName) {
        this.mProgramServiceName = programServiceName;
    }

    public String getProgramType() {
        return this.mProgramType;
    }

    public void setProgramType(String programType) {
        this.mProgramType = programType;
    }

    public String getRadioText() {
        return this.mRadioText;
    }

    public void setRadioText(String radioText) {
        this.mRadioText = radioText;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mSource);
        parcel.writeInt(this.mFrequency);
        // The boolean is sent as one byte, 1 or 0, which is the form the constructor maps back to
        // true or false.
        parcel.writeByte(this.mHdPresent ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.mHdSubChannel);
        parcel.writeInt(this.mProgramId);
        // Each string may be null; writeString records that, and readString restores null on the
        // reading side.
        parcel.writeString(this.mProgramServiceName);
        parcel.writeString(this.mProgramType);
        parcel.writeString(this.mRadioText);
    }
}
