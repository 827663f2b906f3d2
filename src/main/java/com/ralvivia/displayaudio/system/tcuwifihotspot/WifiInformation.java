/*
 * Holds a Wi-Fi hotspot snapshot of five ints and two strings, passed through
 * ITCUWifiHotspotInfoListener. writeToParcel sends the fields in a fixed order and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.ralvivia.displayaudio.system.tcuwifihotspot;

import android.os.Parcel;
import android.os.Parcelable;

public final class WifiInformation implements Parcelable {
    public static final Parcelable.Creator<WifiInformation> CREATOR = new Creator<WifiInformation>() {

        @Override
        public WifiInformation createFromParcel(Parcel source) {
            return new WifiInformation(source);
        }

        @Override
        public WifiInformation[] newArray(int size) {
            return (new WifiInformation[size]);
        }
    };

    /**
     * A new instance starts with zero ints and empty strings, but an instance read from a Parcel
     * takes whatever values were written.
     */
    private int mStatus = 0;
    private int mSession = 0;
    private int mConnectedDevices = 0;
    private int mFrequency = 0;
    private int mSecurity = 0;
    private String mSsid = "";
    private String mPassword = "";

    public WifiInformation() {
    }

    /**
     * The read order must match writeToParcel field for field, because a Parcel has no field names
     * and a swap silently mixes values up.
     */
    private WifiInformation(Parcel in) {
        mStatus = in.readInt();
        mSession = in.readInt();
        mConnectedDevices = in.readInt();
        mFrequency = in.readInt();
        mSecurity = in.readInt();
        // Parcel strings keep null, so a null passed to setSsid or setPassword arrives as null
        // here rather than as the empty default.
        mSsid = in.readString();
        mPassword = in.readString();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getSession() {
        return mSession;
    }

    public void setSession(int session) {
        mSession = session;
    }

    public int getConnectedDevices() {
        return mConnectedDevices;
    }

    public void setConnectedDevices(int connectedDevices) {
        mConnectedDevices = connectedDevices;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public void setSecurity(int security) {
        mSecurity = security;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeInt(mSession);
        dest.writeInt(mConnectedDevices);
        dest.writeInt(mFrequency);
        dest.writeInt(mSecurity);
        dest.writeString(mSsid);
        dest.writeString(mPassword);
    }

}
