package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * StationManager manages the current set of used Stations, such as presets quick mixes
 */
public interface StationManager {
    /**
     * Completion callback for addStation
     */
    public interface CallbackAddStation{
        void onAddStationResponse(StationManager stationManager, ResponseStatus responseStatus);
    }

    /**
     * Completion callback for removeStation
     */
    public interface CallbackRemoveStation{
        void onRemoveStationResponse(StationManager stationManager, ResponseStatus responseStatus);
    }

    /**
     * Completion callback for reorderStationFromPresets
     */
    public interface CallbackReorderStation{
        void onReorderStationResponse(StationManager stationManager, ResponseStatus responseStatus);
    }

    /**
     * Completion callback for getting preset sorting information
     */
    public interface CallbackSortingInformation{
        /**
         * Delivers the preset sorting types and a ResponseStatus in one callback.
         */
        void onSortingInfoResponse(StationManager stationManager, PresetSortingTypeDetails presetSortingTypeDetails, ResponseStatus responseStatus);
    }

    /**
     * Completion callback for getting MyAhaConfig sorting details
    */
    public interface CallbackMyAhaConfigDetails{
        /**
         * Listens for response for getting all MyAhaConfig subservices details
         * and it also listens for response if there is any error
         * @param myAhaConfigInformation-MyAhaConfigInformation object
         * @param responseGetStatus-ResponseStatus object gives whether request was success or not
        */
        void onConfigInformationResponse(MyAhaConfigSortingDetails myAhaConfigInformation, ResponseStatus responseGetStatus);
    }

    /**
     * Completion callback for selecting a MyAhaConfig up next configuration
    */
    public interface CallbackMyAhaConfigUpNextConfigSelected{
        /**
         * Listens for response for selecting a MyAhaConfig up next configuration
         * and it also listens for response if there is any error
         * @param responseGetStatus-ResponseStatus object gives whether request was success or not
        */
        void onMyAhaUpNextConfigSelectedResponse(ResponseStatus responseGetStatus);
    }
    
    /**
     * Completion callback for getting MyAhaStationListDetails
    */
    public interface CallbackMyAhaConfigStationDetails{
        /**
         * Listens for response for getting all stations details from MyAhaConfig subservice
         * and listens for response if there is any error
         * @param myAhaConfigStationInformation-MyAhaConfigStationInformation
         * @param responseCode-ResponseStatus it gives whether the request was success or not
        */
        void onConfigStationInfoResponse(MyAhaConfigStationDetails myAhaConfigStationInformation, ResponseStatus responseCode);
        
    }
    
    /**
     * Completion callback for getting MyAhaConfig Up next more info
    */
    public interface CallbackMyAhaConfigUpNextDetails{
        /**
         * Listens for response for getting all upnext info details from MyAhaConfig subservice
         * and listens for response if there is any error
         * @param myAhaConfigUpNextInfo-MyAhaConfigUpNextDetails
         * @param responseGetStatus-ResponseStatus it gives whether the request was success or not
        */
        void onConfigUpNextInfoResponse(MyAhaConfigUpNextDetails myAhaConfigUpNextInfo, ResponseStatus responseGetStatus);
        
    }
    
    /**
     * Completion callback for sending MyAhaConfig changes
    */
    public interface CallbackMyAhaConfigChangesSent{
        /**
         * Listens for response for sending user changes in config layout
         * and it also listens for response if there is any error
         * @param responseObject-JSONObject object that was passed as parameter for sending user changes in config layout
        */
        void onConfigChangesResponse(JSONObject responseObject, ResponseStatus responseGetStatus);
    }

    /**
     * Completion callback for sortStationsInPresets
     */
    public interface CallBackSortStations {
        /**
         * Receives the status, the sort list as a String, and a raw List of moved station items.
         */
        void onSortStationResponse(ResponseStatus responseStatus,String sortList, List moveStationItems);
    }

    /**
     * Interface for station state change notification.
     */
    public interface StationManagerListener {
        /**
         * Notification callback informing of the StationManager has
         * changed, which may be an updated preset list or quick mix list.
         *
         * @param stationManager - station manager data has changed
         * @param error - error in case operation failed. null otherwise.
         */
        void onStationManagerChange(StationManager stationManager, AhaError error);
    }

    /**
     * Adds a listener for StationListeners.
     *
     * @param listener the listener callback to listen for station changes.
     */
    void addListener(StationManagerListener listener);

    /**
     * Removes a listener added by addListener from the list of listeners.
     *
     * @param listener the listener callback to listen for station changes.
     */
    void removeListener(StationManagerListener listener);

    /**
     * This is a raw List, so callers must cast each preset station element.
     */
    List getPresetStationList();

    /**
     * This is a raw List, so callers must cast each quick mix station element.
     */
    List getQuickMixStationList();

    /**
     * Takes a parameter string. The details or the error arrive only through the listener.
     */
    void getStationDetails(String paramStr, IStationInfoRequestListener stationInfoListner);

    /**
     * Looks up details by categoryPath together with stationId. The result arrives through the listener.
     */
    void getStationDetailsBySmId(String categoryPath, String stationId, IStationInfoRequestListener requestListener);

    /**
     * returns URL to the StationManager lock screen.
     *
     * @return the URL to the logged in users StationManager lock screen, returns null if not logged in.
     */
    URL getLockScreenUrl();

    /**
     * Adds station to preset list.
     *
     * @param staionToAdd     stations to be add to the preset list
     * @return ResponseWaiter
     */
    ResponseWaiter addStation(Content staionToAdd, CallbackAddStation callback);

    /**
     * Remove station from preset list.
     *
     * @param staionToRemove  stations to be removed to the preset list
     * @return ResponseWaiter
     */
    ResponseWaiter removeStation(Station staionToRemove, CallbackRemoveStation callback);

    /**
     * Reorder station from preset list.
     *
     * @param newOrderList list, representing new station positions.
     */
    void reorderStationFromPresets(List newOrderList,CallbackReorderStation callback);

    /**
     * Unlike removeStation, this takes a List and returns no ResponseWaiter, so completion is
     * visible only through the callback.
     */
    void removeStationFromPresets(List stationsToRemove, CallbackRemoveStation callback);

    /**
     * presetsToAddTo is a raw List. No ResponseWaiter is returned, so completion is seen only
     * through the callback.
     */
    void addStationToPresets(List presetsToAddTo, CallbackAddStation callback);

    /**
     * sortType is a plain int, so the type does not restrict which values a caller can pass.
     */
    void sortStationsInPresets(int sortType, CallBackSortStations callBackSortStations);

    /**
     * Several long arguments share one type, so swapping two of them still compiles. Keep the
     * argument order exactly.
     */
    void sendStationAction(StationImpl station, ActionDefinitionType type, String contendIdPassed, long elapsedTime, long elapsedBytes, long listenTime, long newPositionTime, BeaconManager.AsynchronousActionResultListener actionListener);

    /**
     * Unlike sendStationAction, this takes a ContentImpl instead of a content id and reports
     * through a PlayerSyncActionListener. Four long arguments in a row share one type, so their
     * order matters.
     */
    void sendStationActionSync(StationImpl station, ActionDefinitionType type, ContentImpl contentPassed, long elapsedTime, long elapsedBytes, long listenTime, long newPositionTime, boolean discoverMode, StationImpl.PlayerSyncActionListener listener);

    /**
     * The open and close action carries a content id and reports through an
     * AsynchronousActionResultListener.
     */
    void sendStationOpenCloseAction(StationImpl station, String contentId, ActionDefinitionType type, BeaconManager.AsynchronousActionResultListener responseListener);

    /**
     * Three long arguments in a row. Elapsed time and elapsed bytes are both long, and swapping
     * them still compiles.
     */
    void sendStationLikeDislikeAction(StationImpl station, ActionDefinitionType type, String contentId, long elapsedTime, long elapsedBytes, long listenTime, boolean likeStatus, BeaconManager.AsynchronousActionResultListener responseListener);

    /**
     * Passes both a content id and a direction in that order; both are String, so swapping them
     * still compiles.
     */
    void sendStationMoreDataAction(StationImpl station, ActionDefinitionType type, String contentId, String direction, BeaconManager.AsynchronousActionResultListener responseListener);

}
