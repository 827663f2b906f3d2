/*
 * Three fixed like states as shared instances, each holding the label that toString returns, such
 * as "DISLIKE". No other instance can be constructed.
 */
package com.tallatix.java.sdk.enums;

public class LikeStatus {
    public static final LikeStatus NONE     = new LikeStatus("NONE");
    public static final LikeStatus LIKE     = new LikeStatus("LIKE");
    public static final LikeStatus DISLIKE  = new LikeStatus("DISLIKE");

    private String mLikeStatus;
    private LikeStatus(String likeStatus) {
        mLikeStatus = likeStatus;
    }

    public String toString() {
        return mLikeStatus;
    }
}
