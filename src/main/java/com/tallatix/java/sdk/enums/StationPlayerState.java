/*
 * Defines two station player states as shared instances with integer codes. getStationPlayerState
 * exposes the code, and toString maps the code to a fixed text held in the private constants. The
 * private constructor keeps these two as the only states.
 */
package com.tallatix.java.sdk.enums;

/**
* StationPlayerState is an enum to define the status of the player associated with the station
*/
public class StationPlayerState {

    private final static String TEXT_STATION_PLAYER_STATE_PLAYING   = "STATION_PLAYER_STATE_PLAYING";
    private final static String TEXT_STATION_PLAYER_STATE_STOPPED   = "STATION_PLAYER_STATE_STOPPED";

    public static final StationPlayerState STATION_PLAYER_STATE_STOPPED    = new StationPlayerState(0);
    /**
     * The codes are 0 and 2, not consecutive, so callers must not treat them as ordinals or array
     * indexes.
     */
    public static final StationPlayerState STATION_PLAYER_STATE_PLAYING    = new StationPlayerState(2);

    private final int sStationPlayerState;

    private StationPlayerState(int sStationPlayerState) {
        this.sStationPlayerState = sStationPlayerState;
    }

    public int getStationPlayerState() {
        return sStationPlayerState;
    }

    /**
     * Returns STATION_PLAYER_STATE_STOPPED for code 0 and STATION_PLAYER_STATE_PLAYING for code 2.
     * The UNDEFINED fallback applies only to other codes, which no instance can hold.
     */
    public String toString() {
        String retVal = "UNDEFINED";
        if(sStationPlayerState == STATION_PLAYER_STATE_STOPPED.getStationPlayerState())
        {
            retVal = TEXT_STATION_PLAYER_STATE_STOPPED;
        }
        else if(sStationPlayerState == STATION_PLAYER_STATE_PLAYING.getStationPlayerState())
        {
            retVal = TEXT_STATION_PLAYER_STATE_PLAYING;
        }
        return retVal;
    }
}
