package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.List;

/**
 * Either list may be the shared immutable empty list, so callers must not modify them.
 */
public class BrowseResponse implements ApiResponse{
    private List mCategoryList; // List<Category>
    private List mStationList; // List<Station>

    BrowseResponse(final List categoryList, final List stationList) {
        mCategoryList = categoryList;
        mStationList = stationList;
    }


    /**
     * Returns the List of Categories in this response.
     *
     * @return Returns the List<Category> in this response.
     */
    public List getCategories() {
        return mCategoryList;
    }

    /**
     * Returns the List of Stations in this response.
     *
     * @return Returns the List<Station> in this response.
     */
    public List getStations() {
        return mStationList;
    }
}
