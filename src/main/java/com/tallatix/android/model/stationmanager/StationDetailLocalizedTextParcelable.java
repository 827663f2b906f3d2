/*
 * Carries a station detail's seven localized label strings across Android component and process
 * boundaries. An instance is built either by copying from any StationDetailLocalizedText or by
 * reading a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, because a Parcel holds values only by position.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.java.sdk.stationmanager.StationDetailLocalizedText;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailLocalizedTextImpl;

public class StationDetailLocalizedTextParcelable extends StationDetailLocalizedTextImpl implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance from bytes written by writeToParcel,
     * and newArray to size arrays of this type; the array newArray returns holds only nulls.
     */
    public static final Creator<StationDetailLocalizedTextParcelable> CREATOR = new Creator<StationDetailLocalizedTextParcelable>() {
        @Override
        public StationDetailLocalizedTextParcelable createFromParcel(Parcel in) {
            return new StationDetailLocalizedTextParcelable(in);
        }

        @Override
        public StationDetailLocalizedTextParcelable[] newArray(int size) {
            return new StationDetailLocalizedTextParcelable[size];
        }
    };

    /**
     * Reads the seven strings in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field in one place but not the other shifts every later label into the wrong
     * field.
     */
    public StationDetailLocalizedTextParcelable(Parcel source) {
        mPublisherLabel = source.readString();
        mLocationLabel = source.readString();
        mLanguageLabel = source.readString();
        mStationHomePageLabel = source.readString();
        mExplicitLabel = source.readString();
        mAddToPresetsLabel = source.readString();
        mRemoveFromPresetsLabel = source.readString();
    }

    /**
     * Copies each label from its getter into the inherited fields; the source object itself is not
     * kept.
     */
    public StationDetailLocalizedTextParcelable (StationDetailLocalizedText stationDetailLocalizedText) {
        mPublisherLabel = stationDetailLocalizedText.getPublisherLabel();
        mLocationLabel = stationDetailLocalizedText.getLocationLabel();
        mLanguageLabel = stationDetailLocalizedText.getLanguageLabel();
        mStationHomePageLabel = stationDetailLocalizedText.getStationHomePageLabel();
        mExplicitLabel = stationDetailLocalizedText.getExplicitLabel();
        mAddToPresetsLabel = stationDetailLocalizedText.getAddToPresetsLabel();
        mRemoveFromPresetsLabel = stationDetailLocalizedText.getRemoveFromPresetsLabel();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(mPublisherLabel);
        destination.writeString(mLocationLabel);
        destination.writeString(mLanguageLabel);
        destination.writeString(mStationHomePageLabel);
        destination.writeString(mExplicitLabel);
        destination.writeString(mAddToPresetsLabel);
        destination.writeString(mRemoveFromPresetsLabel);
    }
}
