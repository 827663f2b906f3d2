/*
 * Collects local search parameters through chained setters and turns them into a
 * LocalSearchApiRequest in build(). Each setter only stores its value, so setters can be called in
 * any order and repeated, with the last value winning. Fields never set keep Java defaults (0, 0.0
 * or null) when build() runs. build() turns the numbers into strings and derives the engine code,
 * the unit system and the locale text from the stored fields.
 */
package com.tallatix.java.sdk.impl.api.search;

import java.util.HashMap;
import java.util.Map;

public class SearchRequestBuilder {
    private static final String BING = "b";
    private static final String DASH = "-";
    private static final String GOOGLE = "g";
    private static final String METRIC = "metric";
    private static final String US = "US";
    private String mSessionID;
    private int mSearch;
    private double mLatitude;
    private double mLongitude;
    private int mRadius;
    private int mMaxResults;
    private String mLanguage;
    private String mCountry;
    private String mQuery;

    /**
     * Maps a search type index to an engine code; build() looks it up with mSearch, so an index
     * other than 0 or 1 passes a null engine code into the request.
     */
    private static final Map searchEngines = new HashMap();

    // search type index -> engine code
    static {
        searchEngines.put(new Integer(0), BING);
        searchEngines.put(new Integer(1), GOOGLE);
    }

    public SearchRequestBuilder setSession(String sessionID) {
        mSessionID = sessionID;
        return this;
    }

    public SearchRequestBuilder setSearch(int search) {
        mSearch = search;
        return this;
    }

    public SearchRequestBuilder setLat(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public SearchRequestBuilder setLon(double longitude) {
        mLongitude = longitude;
        return this;
    }

    public SearchRequestBuilder setRadius(int radius) {
        mRadius = radius;
        return this;
    }

    public SearchRequestBuilder setMaxResults(int maxResults) {
        mMaxResults = maxResults;
        return this;
    }

    public SearchRequestBuilder setLang(String language) {
        mLanguage = language;
        return this;
    }

    public SearchRequestBuilder setCountry(String country) {
        mCountry = country;
        return this;
    }

    public SearchRequestBuilder setQuery(String query) {
        mQuery = query;
        return this;
    }

    /**
     * Units are "US" only when the country equals US ignoring case, so "us" gives "US" and "DE" or
     * null gives "metric". The locale is language, dash and country lowercased, so "EN" and "US"
     * give "en-us"; an unset field appears as the text "null" because of string concatenation.
     */
    public LocalSearchApiRequest build() throws IllegalArgumentException {
        LocalSearchApiRequest apiRequest;
        apiRequest = new LocalSearchApiRequest(mSessionID,
                (String) searchEngines.get(new Integer(mSearch)),
                mQuery,
                String.valueOf(mLatitude),
                String.valueOf(mLongitude),
                String.valueOf(mRadius),
                String.valueOf(mMaxResults),
                US.equalsIgnoreCase(mCountry) ? US : METRIC,
                (mLanguage + DASH + mCountry).toLowerCase());
        return apiRequest;
    }
}
