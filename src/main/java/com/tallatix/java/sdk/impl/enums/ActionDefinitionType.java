/*
 * Names the kinds of action as a set of shared constants, each carrying a string identical to its
 * field name, such as "NEXT_TRACK". Callers read that string with getActionDefinitionString and
 * compare two values by their strings through equals.
 */
package com.tallatix.java.sdk.impl.enums;

public class ActionDefinitionType {


    public final static ActionDefinitionType OPEN = new ActionDefinitionType("OPEN");
    public final static ActionDefinitionType CLOSE = new ActionDefinitionType("CLOSE");
    public final static ActionDefinitionType PAUSE = new ActionDefinitionType("PAUSE");
    public final static ActionDefinitionType STOP = new ActionDefinitionType("STOP");
    public final static ActionDefinitionType RESUME = new ActionDefinitionType("RESUME");
    public final static ActionDefinitionType FINISH_TRACK = new ActionDefinitionType("FINISH_TRACK");
    public final static ActionDefinitionType NEXT_TRACK = new ActionDefinitionType("NEXT_TRACK");
    public final static ActionDefinitionType PREVIOUS_TRACK = new ActionDefinitionType("PREVIOUS_TRACK");
    public final static ActionDefinitionType POST_TEXT = new ActionDefinitionType("POST_TEXT");
    public final static ActionDefinitionType POST_AUDIO = new ActionDefinitionType("POST_AUDIO");
    public final static ActionDefinitionType TIME_SHIFT = new ActionDefinitionType("TIME_SHIFT");
    public final static ActionDefinitionType CALL = new ActionDefinitionType("CALL");
    public final static ActionDefinitionType NAVIGATE = new ActionDefinitionType("NAVIGATE");
    public final static ActionDefinitionType LIKE = new ActionDefinitionType("LIKE");
    public final static ActionDefinitionType DISLIKE = new ActionDefinitionType("DISLIKE");
    public final static ActionDefinitionType SHARE = new ActionDefinitionType("SHARE");
    public final static ActionDefinitionType BOOKMARK = new ActionDefinitionType("BOOKMARK");
    public final static ActionDefinitionType FOLLOW = new ActionDefinitionType("FOLLOW");
    public final static ActionDefinitionType UNFOLLOW = new ActionDefinitionType("UNFOLLOW");
    public final static ActionDefinitionType CONFIGURE = new ActionDefinitionType("CONFIGURE");
    public final static ActionDefinitionType MORE_DATA = new ActionDefinitionType("MORE_DATA");
    public final static ActionDefinitionType PLAY_POSITION = new ActionDefinitionType("PLAY_POSITION");
    public final static ActionDefinitionType SET_DISCOVER_MODE = new ActionDefinitionType("SET_DISCOVER_MODE");

    private final String action;

    /**
     * The constructor is public, so instances beyond the constants can be made. A new
     * ActionDefinitionType("LIKE") is a different object from LIKE but matches it through equals.
     * A null argument is accepted here and only fails when equals reads it.
     */
    public ActionDefinitionType(String conn) {
        action = conn;
    }

    public String getActionDefinitionString() {
        return action;
    }

    /**
     * This overloads rather than overrides Object.equals, so it runs only when the argument's
     * static type is ActionDefinitionType. Collections and calls typed as Object still compare by
     * identity, and hashCode is not tied to the string. A null argument throws
     * NullPointerException.
     */
    public boolean equals(ActionDefinitionType stype) {
        return action.equals(stype.action);
    }
}
