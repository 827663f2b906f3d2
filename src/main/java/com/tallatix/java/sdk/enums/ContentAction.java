/*
 * Defines seventeen fixed content actions as shared instances, each carrying the definition string
 * that getActionDefinitionString returns. valueOf turns an incoming string back into the matching
 * constant by testing each constant's string in turn. Several constant names differ from their
 * strings: PLAY carries "RESUME", FORWARD carries "NEXT_TRACK", REVERSE carries "PREVIOUS_TRACK",
 * TIMESHIFT carries "TIME_SHIFT" and PLAYPOSITION carries "PLAY_POSITION". So lookups must use the
 * string, not the constant name.
 */
package com.tallatix.java.sdk.enums;

public class ContentAction {

    public final static ContentAction PAUSE = new ContentAction("PAUSE");
    /**
     * The string here is "RESUME", not "PLAY", so valueOf("RESUME") returns this constant and
     * valueOf("PLAY") returns null.
     */
    public final static ContentAction PLAY = new ContentAction("RESUME");
    public final static ContentAction STOP = new ContentAction("STOP");
    public final static ContentAction FORWARD = new ContentAction("NEXT_TRACK");
    public final static ContentAction FINISH_TRACK = new ContentAction("FINISH_TRACK");
    public final static ContentAction CHANGE = new ContentAction("CHANGE");
    public final static ContentAction REVERSE = new ContentAction("PREVIOUS_TRACK");
    public final static ContentAction TIMESHIFT = new ContentAction("TIME_SHIFT");
    public final static ContentAction LIKE = new ContentAction("LIKE");
    public final static ContentAction DISLIKE = new ContentAction("DISLIKE");
    public final static ContentAction NAVIGATE = new ContentAction("NAVIGATE");
    public final static ContentAction CALL = new ContentAction("CALL");
    public final static ContentAction SHARE = new ContentAction("SHARE");
    public final static ContentAction BOOKMARK = new ContentAction("BOOKMARK");
    public final static ContentAction FOLLOW = new ContentAction("FOLLOW");
    public final static ContentAction PLAYPOSITION = new ContentAction("PLAY_POSITION");
    public static final ContentAction SET_DISCOVER_MODE = new ContentAction("SET_DISCOVER_MODE");

    /**
     * The definition string that valueOf matches against; it is final and set once by the private
     * constructor.
     */
    private final String action;

    // Returns the action whose definition string matches, or null if none does.
    public final static ContentAction valueOf(String actionString) {
        // Calls equals on the constant's string, so a null argument fails every test and returns
        // null instead of throwing. Matching is exact and case-sensitive: "pause" does not match
        // "PAUSE". The seventeen strings are all distinct, so the order of the tests does not
        // change the result.
        if (PAUSE.getActionDefinitionString().equals(actionString)) {
            return PAUSE;
        } else if (PLAY.getActionDefinitionString().equals(actionString)) {
            return PLAY;
        } else if (STOP.getActionDefinitionString().equals(actionString)) {
            return STOP;
        } else if (FORWARD.getActionDefinitionString().equals(actionString)) {
            return FORWARD;
        } else if (FINISH_TRACK.getActionDefinitionString().equals(actionString)) {
            return FINISH_TRACK;
        } else if (CHANGE.getActionDefinitionString().equals(actionString)) {
            return CHANGE;
        } else if (REVERSE.getActionDefinitionString().equals(actionString)) {
            return REVERSE;
        } else if (TIMESHIFT.getActionDefinitionString().equals(actionString)) {
            return TIMESHIFT;
        } else if (LIKE.getActionDefinitionString().equals(actionString)) {
            return LIKE;
        } else if (DISLIKE.getActionDefinitionString().equals(actionString)) {
            return DISLIKE;
        } else if (NAVIGATE.getActionDefinitionString().equals(actionString)) {
            return NAVIGATE;
        } else if (CALL.getActionDefinitionString().equals(actionString)) {
            return CALL;
        } else if (SHARE.getActionDefinitionString().equals(actionString)) {
            return SHARE;
        } else if (BOOKMARK.getActionDefinitionString().equals(actionString)) {
            return BOOKMARK;
        } else if (FOLLOW.getActionDefinitionString().equals(actionString)) {
            return FOLLOW;
        } else if (PLAYPOSITION.getActionDefinitionString().equals(actionString)) {
            return PLAYPOSITION;
        } else if (SET_DISCOVER_MODE.getActionDefinitionString().equals(actionString)) {
            return SET_DISCOVER_MODE;
        }

        // Reached for null, a constant name whose string differs, or any unknown text.
        return null;
    }

    public String getActionDefinitionString() {
        return action;
    }

    private ContentAction(String action) {
        this.action = action;
    }
}
