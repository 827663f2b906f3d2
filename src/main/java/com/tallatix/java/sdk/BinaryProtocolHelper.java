package com.tallatix.java.sdk;

public interface BinaryProtocolHelper {


    /**
     * The hint values are upper case, and String comparison is case-sensitive, so compare exactly.
     */
    public final static String STATION_HINT = "stationHint";
    public final static String STATION_HINT_TWITTER="TWITTER";
    public final static String STATION_HINT_FACEBOOK="FACEBOOK";


    interface ThirdPartyConnectivityListener {
        /**
         * The new state comes before the old one, and both are ints, so swapping them still
         * compiles.
         */
        void notifyThirdPartyConnectivityChange(Session session, Station station, int newConnectionState, int oldConnectionState);
    }
    interface ContentDeletedListener{
        void notifyContentDeleted(Station station,Content content);

    }
    /**
     * 
     * @param station
     * @param stationParameterId
     * @return An arbitrary object of the given type
     */
    Object getParameter(Station station, int stationParameterId);
    /**
     * Listeners are registered per Session, not globally.
     */
    void registerThirdPartyConnectivityListener(Session session, ThirdPartyConnectivityListener thirdPartyConnectivityListener);
    /**
     * Registered per Session, like the connectivity listener.
     */
    void registerContentDeletedListener(Session session,ContentDeletedListener contentDeletedListener);

    /**
     * 
     * @param content
     * @param contentParameterId
     * @return An arbitrary object of the given type
     */
    Object getParameter(Content content, int contentParameterId);

    /**
     * Removes a station specified by the channel id.
     *
     * @param session
     * @param channelId The channel id of the station.
     * @return true if the station was deleted.
     */
    boolean removeStationByChannelId(Session session, String channelId);
}
