/*
 * Lists ten reasons a playback state can change, from user commands such as PAUSE to conditions
 * such as INSUFFICIENT_BUFFERING and ERROR. Each reason is a shared instance with no data, so it
 * is told apart only by reference.
 */
package com.tallatix.java.sdk.enums;

public class PlaybackStateChangeReason {
    public static final PlaybackStateChangeReason PLAY                      = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason PAUSE                     = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason STOP                      = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason FORWARD                   = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason REVERSE                   = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason INSUFFICIENT_BUFFERING    = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason ERROR                     = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason NEXT_CONTENT              = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason TIMESHIFT                 = new PlaybackStateChangeReason();
    public static final PlaybackStateChangeReason REPEAT                   = new PlaybackStateChangeReason();

    /**
     * The constructor is private and empty, so the ten constants above are the only instances.
     * With no toString override, printing a reason gives Object's default text rather than its
     * name.
     */
    private PlaybackStateChangeReason() {
    };
}
