/*
 * Immutable record of one station's display data, filled by BrowseProcessor from a browse reply,
 * which always passes an empty description.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

public class Station {
    private final String mTitle;
    private final String mStationId;
    private final String mIconUrl;
    private final String mDescription;
    private final String mContentProviderLogoUrl;
    private final boolean mIsPreset;

    /**
     * Values are stored exactly as given, with no null checks, so getters may return null if a
     * caller passes null.
     */
    public Station(final String title, final String stationId, final String iconUrl, final String desc, final String providerLogoUrl, boolean isPreset) {
        mTitle = title;
        mStationId = stationId;
        mIconUrl = iconUrl;
        mDescription = desc;
        mContentProviderLogoUrl = providerLogoUrl;
        mIsPreset = isPreset;
    }


    public String getTitle() {
        return mTitle;
    }

    public String getStationid() {
        return mStationId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getContentProviderLogoUrl() {
        return mContentProviderLogoUrl;
    }

    public boolean isPreset() {
        return mIsPreset;
    }
}
