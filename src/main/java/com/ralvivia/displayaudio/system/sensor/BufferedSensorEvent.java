/*
 * Carries one sensor sample across Binder as public fields: a type code, three float values, a
 * timestamp, accuracy, version and handle. writeToParcel and the Parcel constructor behind CREATOR
 * must agree on field order, which here is type, the three values, timestamp, version, then
 * handle.
 */
package com.ralvivia.displayaudio.system.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class BufferedSensorEvent implements Parcelable {
    public int type;
    public float value0;
    public float value1;
    public float value2;
    public long timestamp;
    public int  accuracy;
    public int version;
    public int handle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeFloat(value0);
        out.writeFloat(value1);
        out.writeFloat(value2);
        out.writeLong(timestamp);
        out.writeInt(version);
        out.writeInt(handle);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side without the other
     * shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        value0 = in.readFloat();
        value1 = in.readFloat();
        value2 = in.readFloat();
        timestamp = in.readLong();
        version = in.readInt();
        handle = in.readInt();
    }

    public BufferedSensorEvent() {
        type = 0;
        value0 = 0.0f;
        value1 = 0.0f;
        value2 = 0.0f;
        timestamp = 0;
        accuracy = 0;
        version = 0;
        handle = 0;
    }

    private BufferedSensorEvent(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Used by Parcel.createTypedArray on the calling side to rebuild each element of a reply.
     */
    public static final Creator<BufferedSensorEvent> CREATOR = new   Creator<BufferedSensorEvent>() {
        public BufferedSensorEvent createFromParcel(Parcel in) {
            return new BufferedSensorEvent(in);
        }

        public BufferedSensorEvent[] newArray(int size) {
            return new BufferedSensorEvent[size];
        }
    };
}
