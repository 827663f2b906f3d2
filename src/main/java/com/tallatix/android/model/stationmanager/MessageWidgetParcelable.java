/*
 * Makes a message widget parcelable by copying its message string from a MessageWidget, then
 * writing and reading that one string through a Parcel.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.impl.MessageWidgetImpl;

/**
 * Keeps details of a message widget to support parcelable feature.
 */
public class MessageWidgetParcelable extends MessageWidgetImpl implements Parcelable {
	
	/**
	 * Reads the one string that writeToParcel writes, so the two methods must keep matching.
	 */
	public MessageWidgetParcelable(Parcel in) {
		mMessageStr = in.readString();
	}

	public MessageWidgetParcelable(MessageWidget messageWidget) {
		mMessageStr = messageWidget.getMessageStr();
	}
	
    public int describeContents() {
        return 0;
    }

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mMessageStr);
	}

    /**
     * The framework uses this creator to rebuild the widget from a Parcel or to size arrays of it.
     */
    public static final Parcelable.Creator<MessageWidgetParcelable> CREATOR
			= new Parcelable.Creator<MessageWidgetParcelable>() {
		public MessageWidgetParcelable createFromParcel(Parcel in) {
			return new MessageWidgetParcelable(in);
		}

		public MessageWidgetParcelable[] newArray(int size) {
			return new MessageWidgetParcelable[size];
		}
	};
}
