/*
 * Defines four fixed cache hints as shared instances, each holding the label that getHintString
 * returns, such as "SESSION". The private constructor prevents any other hint from being created.
 */
package com.tallatix.java.sdk.enums;

public class CacheHint {
    public static final CacheHint CACHE_HINT_DEFAULT_NO_CACHE = new CacheHint("NO_CACHE");
    public static final CacheHint CACHE_HINT_SESSION = new CacheHint("SESSION");
    public static final CacheHint CACHE_HINT_CACHE = new CacheHint("CACHE");
    public static final CacheHint CACHE_HINT_NOT_AVAILABLE = new CacheHint("NOT_AVAILABLE");
    private String mCacheHint;

    private CacheHint(String cacheHint) {
        mCacheHint = cacheHint;
    }

    public String getHintString() {
        return mCacheHint;
    }
}
