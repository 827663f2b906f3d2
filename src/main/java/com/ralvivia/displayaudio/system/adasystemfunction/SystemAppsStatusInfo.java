/*
 * Bundles nine integer status values (home, day/night, phone, notification, recent, clock, all
 * apps, vehicle control and switcher) into a Parcelable for passing between processes. Callers set
 * each status and send the object. CREATOR rebuilds it through the private Parcel constructor,
 * which reads the nine ints in the same order writeToParcel writes them.
 */
package com.ralvivia.displayaudio.system.adasystemfunction;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemAppsStatusInfo implements Parcelable {

    /**
     * Named values for the status fields. The setters store any int unchanged, so other values can
     * also be sent.
     */
    public static final int APPS_STATUS_IMPLEMENTED = 1;
    public static final int APPS_STATUS_NOT_IMPLEMENTED = 0;

    /**
     * Every status defaults to 0, which equals APPS_STATUS_NOT_IMPLEMENTED; a freshly built object
     * therefore reports every status as not implemented.
     */
    private int mHomeAppsStatus = 0;
    private int mDayNightAppsStatus = 0;
    private int mPhoneAppsStatus = 0;
    private int mNotificationAppsStatus = 0;
    private int mRecentAppsStatus = 0;
    private int mClockAppsStatus = 0;
    private int mAllAppsStatus = 0;
    private int mVehicleControlStatus = 0;
    private int mSwitcherStatus = 0;

    /**
     * Entry point for the Parcel framework: createFromParcel delegates to the private constructor,
     * and newArray allocates empty slots.
     */
    public static final Parcelable.Creator<SystemAppsStatusInfo> CREATOR =
            new Parcelable.Creator<SystemAppsStatusInfo>() {
		public SystemAppsStatusInfo createFromParcel(Parcel in) {
		    return new SystemAppsStatusInfo(in);
		}
		public SystemAppsStatusInfo[] newArray(int size) {
		    return new SystemAppsStatusInfo[size];
		}
	    };
	    
    public SystemAppsStatusInfo() {
    	mHomeAppsStatus	= 0;
    	mDayNightAppsStatus = 0;
        mPhoneAppsStatus = 0;
        mNotificationAppsStatus = 0;
        mRecentAppsStatus = 0;
        mClockAppsStatus = 0;
        mAllAppsStatus = 0;
        mVehicleControlStatus = 0;
        mSwitcherStatus = 0;
    }

    private SystemAppsStatusInfo(Parcel in) {
    	mHomeAppsStatus	= 0;
        mDayNightAppsStatus = 0;
        mPhoneAppsStatus = 0;
        mNotificationAppsStatus = 0;
        mRecentAppsStatus = 0;
        mClockAppsStatus = 0;
        mAllAppsStatus = 0;
        mVehicleControlStatus = 0;
        mSwitcherStatus = 0;
        
        // Reads follow the order of writeToParcel one for one, and all the zeros assigned above
        // are replaced. A read out of place would take its neighbour's value, for example the
        // phone status landing in the day/night field.
        mHomeAppsStatus = in.readInt();
        mDayNightAppsStatus = in.readInt();
        mPhoneAppsStatus = in.readInt();
        mNotificationAppsStatus = in.readInt();
        mRecentAppsStatus = in.readInt();
        mClockAppsStatus = in.readInt();
        mAllAppsStatus = in.readInt();
        mVehicleControlStatus = in.readInt();
        mSwitcherStatus = in.readInt();
    }

    public int getHomeAppsStatus() {
	    return mHomeAppsStatus;
    }
    /**
     * Setters store the value as given, with no check against the two named constants.
     */
    public void setHomeAppsStatus(int mHomeAppsStatus) {
	    this.mHomeAppsStatus = mHomeAppsStatus;
    }
    public int getDaynightAppsStatus() {
        return mDayNightAppsStatus;
    }
    public void setDaynightAppsStatus(int mDayNightAppsStatus) {
        this.mDayNightAppsStatus = mDayNightAppsStatus;
    }
    public int getPhoneAppsStatus() {
        return mPhoneAppsStatus;
    }
    public void setPhoneAppsStatus(int mPhoneAppsStatus) {
        this.mPhoneAppsStatus = mPhoneAppsStatus;
    }
    public int getNotificationAppsStatus() {
        return mNotificationAppsStatus;
    }
    public void setNotificationAppsStatus(int mNotificationAppsStatus) {
        this.mNotificationAppsStatus = mNotificationAppsStatus;
    }
    public int getRecentAppsStatus() {
        return mRecentAppsStatus;
    }
    public void setRecentAppsStatus(int mRecentAppsStatus) {
        this.mRecentAppsStatus = mRecentAppsStatus;
    }
    public int getClockAppsStatus() {
        return mClockAppsStatus;
    }
    public void setClockAppsStatus(int mClockAppsStatus) {
        this.mClockAppsStatus = mClockAppsStatus;
    }
    public int getAllAppsStatus() {
        return mAllAppsStatus;
    }
    public void setAllAppsStatus(int mAllAppsStatus) {
        this.mAllAppsStatus = mAllAppsStatus;
    }
    public int getVehicleControlStatus() {
        return mVehicleControlStatus;
    }
    public void setVehicleControlStatus(int mVehicleControlStatus) {
        this.mVehicleControlStatus = mVehicleControlStatus;
    }
    public int getSwitcherStatus() {
        return mSwitcherStatus;
    }
    public void setSwitcherStatus(int mSwitcherStatus) {
        this.mSwitcherStatus = mSwitcherStatus;
    }

    @Override
    public int describeContents() {
	    // Returns 0, since only plain ints are written and there are no special contents to flag.
	    return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	    // This order is the wire format. A new status goes at the end here and at the end of the
	    // Parcel constructor's reads.
	    dest.writeInt(mHomeAppsStatus);
	    dest.writeInt(mDayNightAppsStatus);
	    dest.writeInt(mPhoneAppsStatus);
	    dest.writeInt(mNotificationAppsStatus);
	    dest.writeInt(mRecentAppsStatus);
	    dest.writeInt(mClockAppsStatus);
	    dest.writeInt(mAllAppsStatus);
	    dest.writeInt(mVehicleControlStatus);
	    dest.writeInt(mSwitcherStatus);
    }
}
