package com.tallatix.java.sdk.model;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;

/**
 * Station.Model.
 */
public interface IStationModel {

    // usrStationId
    String getUsrStationId();

    // stationDescription
    StationDescription getStationDescription();

    // stationOrder
    Integer getStationOrder();

    // presetIndex
    Integer getPresetIndex();

    // stationStateVer
    Long getStationStateVer();

    // stationStateStatus
    String getStationStateStatus();

    // stationStateExtAppUrl
    String getStationStateExtAppUrl();

    // stationStateExtAppStatus
    String getStationStateExtAppStatus();

    // contentVersion
    String getContentVersion();

    // lastPlayedContent
    String getLastPlayedContent();

    // lastPlayedContentDate
    Long getLastPlayedContentDate();

    // actionResults
    String getActionResults();

    // Station error
    String getError();

    // contentUpdate
    ContentUpdateModelImpl getContentUpdate();
}
