/*
 * Immutable browse request whose package-private fields are read by BrowseProcessor within this
 * package. The constructor is private, so instances come only from the nested builder. Any builder
 * field left unset arrives as 0 or null. BrowseProcessor reads the category id, page size, page
 * number and return mode, and takes the session id from SessionImpl instead.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiRequest;

public class StationManagerApiBrowseRequest implements ApiRequest {

    /**
     * Name returned by getRequestName to identify this request type.
     */
    private static final String NAME ="BROWSE";
    final String mSessionId;
    final String mCategoryId;
    final int mPageSize;
    final int mPageNumber;
    final int mReturnMode;
    final String mLanguage;
    final int mNearby;

    private StationManagerApiBrowseRequest(String sessionId, String categoryId, int pageSize, int pageNumber, int returnMode, String language, int nearby) {
        mSessionId = sessionId;
        mCategoryId = categoryId;
        mPageSize = pageSize;
        mPageNumber = pageNumber;
        mReturnMode = returnMode;
        mLanguage = language;
        mNearby = nearby;
    }

    @Override
    public String getRequestName() {
        return NAME;
    }

    /**
     * Chained setters store values and return the same builder. The builder is not reset by build,
     * so it can be reused and changed between builds.
     */
    public static final class API_REQUEST_BUILDER {
        private String mSessionId;
        private String mCategoryId;
        private int mPageSize;
        private int mPageNumber;
        private int mReturnMode;
        private String mLanguage;
        private int mNearby;

        /**
         * Each call creates a new request from the builder's current values, so requests built
         * earlier are unaffected by later setter calls.
         */
        public StationManagerApiBrowseRequest build() {
            return new StationManagerApiBrowseRequest(mSessionId, mCategoryId, mPageSize, mPageNumber, mReturnMode, mLanguage, mNearby);
        }

        public API_REQUEST_BUILDER setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public API_REQUEST_BUILDER setCategoryId(String categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        public API_REQUEST_BUILDER setPageSize(int pageSize) {
            mPageSize = pageSize;
            return this;
        }

        public API_REQUEST_BUILDER setPageNumber(int pageNumber) {
            mPageNumber = pageNumber;
            return this;
        }

        public API_REQUEST_BUILDER setReturnMode(int returnMode) {
            mReturnMode = returnMode;
            return this;
        }

        public API_REQUEST_BUILDER setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public API_REQUEST_BUILDER setNearby(int nearby) {
            mNearby = nearby;
            return this;
        }

    }
}
