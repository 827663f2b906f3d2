/*
 * Eight station actions as shared instances that hold no data, covering posting, opening and
 * closing, paging, rating and play position.
 */
package com.tallatix.java.sdk.enums;

public class StationAction {
    public static final StationAction POST_AUDIO    = new StationAction();
    public static final StationAction POST_TEXT     = new StationAction();
    public static final StationAction OPEN          = new StationAction();
    public static final StationAction CLOSE         = new StationAction();
    public static final StationAction MORE_DATA     = new StationAction();
    public static final StationAction LIKE          = new StationAction();
    public static final StationAction DISLIKE       = new StationAction();
    public static final StationAction PLAY_POSITION = new StationAction();

    /**
     * The constructor is private, so only these eight exist and callers compare them with ==.
     */
    private StationAction() {
    };
}
