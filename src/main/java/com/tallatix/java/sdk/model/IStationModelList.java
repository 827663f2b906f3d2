/*
 * Gives a list of stations paired with an identifier for that list.
 */
package com.tallatix.java.sdk.model;

import java.util.List;

/**
 * StationModelList.
 */
public interface IStationModelList {
     List getStationList();
     String getStationListId();
}
