/*
 * Carries one playback request (source path, start second and source type) in an Intent as a
 * Parcelable. writeToParcel and readFromParcel must keep the same field order, and the type
 * travels as its string and is mapped back through SourceType.getSourceType. equals and hashCode
 * use all three fields, which is how PlayerService spots a repeated play request.
 */
package com.tallatix.android.sdk.playerservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerServiceTrack implements Parcelable {
    protected String mSourcePath;
    protected int mStartSecond;
    protected SourceType mType;

    public PlayerServiceTrack(Parcel in) {
        readFromParcel(in);
    }

    public PlayerServiceTrack(String trackId, int fromSecond, SourceType type) {
        this.mSourcePath = trackId;
        this.mStartSecond = fromSecond;
        this.mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mSourcePath);
        parcel.writeInt(this.mStartSecond);
        parcel.writeString(this.mType.getString());
    }

    public void readFromParcel(Parcel parcel) {
        this.mSourcePath = parcel.readString();
        this.mStartSecond = parcel.readInt();
        // A string that matches no known type gives a null mType.
        this.mType = SourceType.getSourceType(parcel.readString());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PlayerServiceTrack) {
            PlayerServiceTrack otherTrack = (PlayerServiceTrack) other;
            // Example: ("song", 10, FILE) and ("song", 0, FILE) differ, so playing the second one
            // restarts playback.
            return this.mSourcePath.equals(otherTrack.mSourcePath) && this.mStartSecond == otherTrack.mStartSecond && this.mType.equals(otherTrack.mType);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, with the usual multiplier of 31, and a null
        // field counts as 0.
        int result = this.mSourcePath != null ? this.mSourcePath.hashCode() : 0;
        result = 31 * result + this.mStartSecond;
        result = 31 * result + (this.mType != null ? this.mType.hashCode() : 0);
        return result;
    }

    /**
     * Android uses this CREATOR to rebuild a track from the parcel in an Intent extra.
     */
    public static final Creator<PlayerServiceTrack> CREATOR = new Creator<PlayerServiceTrack>() {
        @Override
        public PlayerServiceTrack[] newArray(int size) {
            return new PlayerServiceTrack[size];
        }

        @Override
        public PlayerServiceTrack createFromParcel(Parcel parcel) {
            return new PlayerServiceTrack(parcel);
        }
    };
}
