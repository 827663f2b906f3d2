package com.tallatix.java.sdk.stationmanager;

/**
 * Interface Contains Methods for getting Localized Text strings for the
 * station detail labels. This is a list of the labels for a localized
 * application
 *
 */
public interface StationDetailLocalizedText {

    /**
     * The Station Detail Publisher Label. Defaults to English "Publisher".
     * 
     * @return String
     */
    String getPublisherLabel();

    /**
     * The Station Detail Location Label. Defaults to English "Location".
     * 
     * @return String
     */
    String getLocationLabel();

    /**
     * The Station Detail Language Label. Defaults to English "Language".
     * 
     * @return String
     */
    String getLanguageLabel();

    /**
     * The Station Detail Home Page Label. Defaults to English "Station
     * Homepage".
     * 
     * @return String
     */
    String getStationHomePageLabel();

    /**
     * The Station Detail Explicit Warning Label. Defaults to English
     * "Explicit".
     * 
     * @return String
     */
    String getExplicitLabel();

    /**
     * The Add to Presets Label. Defaults to English "Add to Presets".
     * 
     * @return String
     */
    String getAddToPresetsLabel();

    /**
     * The Remove from Presets Label. Defaults to English "Remove from Presets".
     * 
     * @return String
     */
    String getRemoveFromPresetsLabel();
}
