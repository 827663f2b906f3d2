package com.tallatix.android.sdk.playerservice;

/**
 * The actions PlayerService takes from the PLAYER_ACTION extra of its start intent.
 */
public enum PlayerAction {
    PLAY("PLAY"),
    PAUSE("PAUSE"),
    RESUME("RESUME"),
    STOP("STOP"),
    SEEK("SEEK");

    private final String mValue;

    PlayerAction(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return this.mValue;
    }

    /**
     * Maps an intent extra back to its action. A null or unknown string returns null.
     */
    public static PlayerAction getPlayerAction(String s) {
        for (PlayerAction action : values()) {
            if (action.mValue.equals(s)) {
                return action;
            }
        }
        return null;
    }
}
