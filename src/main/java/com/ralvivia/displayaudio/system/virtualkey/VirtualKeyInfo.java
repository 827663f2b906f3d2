/*
 * Carries virtual key details through a Parcel: a definite flag, a mode, start and end date-time
 * strings, a user name and a PIN. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order, which is byte, int, three strings, int, or every later field is read from the wrong
 * bytes.
 */
package com.ralvivia.displayaudio.system.virtualkey;

import android.os.Parcelable;

public class VirtualKeyInfo implements Parcelable {
	private static final byte TRUE = 1;
	private static final byte FALSE = 0;

	/**
	 * Kept as a TRUE or FALSE byte so it can be written with writeByte and compared on reading.
	 */
	private final byte mIsDefinite; // Boolean
	private final int mVkMode;
	private final String mStartDateTime;
	private final String mEndDateTime;
	private final String mUserName;
	private final int mPinCode;

	public VirtualKeyInfo(boolean isDefinite, int vkMode, String startDateTime,
			String endDateTime, String userName, int pinCode) {
		mIsDefinite = (isDefinite) ? TRUE : FALSE;
		mVkMode = vkMode;
		mStartDateTime = startDateTime;
		mEndDateTime = endDateTime;
		mUserName = userName;
		mPinCode = pinCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel out, int flags) {
		// Field order here must match the reads in createFromParcel.
		out.writeByte(mIsDefinite);
		out.writeInt(mVkMode);
		out.writeString(mStartDateTime);
		out.writeString(mEndDateTime);
		out.writeString(mUserName);
		out.writeInt(mPinCode);
	}

	public boolean getDeterminationStatus() {
	     return true;
	}

	public int getVirtualkeyMode() {
	     return 0;
	}

	public String getStartDateTime() {
	     return null;
	}

	public String getEndDateTime() {
	     return null;
	}

	public String getUserName() {
	     return null;
	}

	public int getPinCode() {
	     return 0;
	}

	/**
	 * Shows the PIN as a fixed mask and omits the user name, so the text can be logged; the flag
	 * prints as 1 or 0.
	 */
	public String toString() {
		return "{" + "isDefinite: " + mIsDefinite + "|" + "VkMode: " + mVkMode
				+ "|" + "StartDateTime: " + mStartDateTime + "|"
				+ "EndDateTime: " + mEndDateTime + "|" + "PinCode: " + "****"
				+ "}";
	}

	public static final Parcelable.Creator<VirtualKeyInfo> CREATOR = new Parcelable.Creator<VirtualKeyInfo>() {
		public VirtualKeyInfo createFromParcel(android.os.Parcel in) {

			boolean isDefinite = true;
			// Only a byte equal to TRUE reads as true; any other value, such as 2, gives false.
			boolean tmp = (in.readByte() == TRUE) ? true : false;
			isDefinite = tmp;

			int vkMode = in.readInt();

			String startDateTime = in.readString();

			String endDateTime = in.readString();

			String userName = in.readString();

			int pinCode = in.readInt();

			return new VirtualKeyInfo(isDefinite, vkMode, startDateTime,
					endDateTime, userName, pinCode);
		}

		// Required by Parcelable.Creator for building typed arrays.
		public VirtualKeyInfo[] newArray(int size) {
			return new VirtualKeyInfo[size];
		}
	};
}
