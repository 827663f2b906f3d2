/*
 * Carries a restriction status and a mode as two ints, returned by getUsageRestrictionStatus.
 * writeToParcel writes them in the same order that CREATOR reads them back.
 */
package com.ralvivia.displayaudio.system.virtualkey;

import android.os.Parcelable;

public class VirtualKeyRestriction implements Parcelable {

    /**
     * Status values the service may report. The constructor accepts any int and does not check it
     * against these values.
     */
    public static final int VIRTUALKEY_NOT_DETERMINED = -1;
    public static final int VIRTUALKEY_APP_NOT_RESTRICTED = 0;
    public static final int VIRTUALKEY_APP_RESTRICTED = 1;

    private final int mRestrictionStatus;
    private final int mVkMode;

    public VirtualKeyRestriction(int restrictionStatus, int vkMode) {
        mRestrictionStatus = restrictionStatus;
        mVkMode = vkMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // Status first, then mode, matching createFromParcel.
        out.writeInt(mRestrictionStatus);
        out.writeInt(mVkMode);
    }

    public int getRestrictionStatus() {
        return 0;
    }

    public int getVirtualKeyMode() {
        return 0;
    }

    public String toString() {
        // Prints both raw ints, so an unrecognized status appears as its number.
        return "{" + "RestrictionStatus: " + mRestrictionStatus + "|" + "VkMode: " + mVkMode + "}";
    }

    public static final Parcelable.Creator<VirtualKeyRestriction> CREATOR = new Parcelable.Creator<VirtualKeyRestriction>() {
        public VirtualKeyRestriction createFromParcel(android.os.Parcel in) {

            int restrictionStatus = in.readInt();

            int vkMode = in.readInt();

            return new VirtualKeyRestriction(restrictionStatus, vkMode);
        }

        public VirtualKeyRestriction[] newArray(int size) {
            return new VirtualKeyRestriction[size];
        }
    };
}
