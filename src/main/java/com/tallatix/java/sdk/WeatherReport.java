package com.tallatix.java.sdk;

import java.util.List;

/**
 * A simple weather report class.
 */
public interface WeatherReport {
    /**
     * The coordinates are doubles, while the temperature below is an int.
     */
    double getLatitude();
    double getLongitude();
    
    /**
     * This is a raw List of daily reports, so callers cast each element.
     */
    List getDailyReports();
    
    /**
     * Gets the current temperature.
     * @return current temperature.
     */
    int getTemperature();
    
    /**
     * Gets the human readable description of the weather.
     * @return description of the weather.
     */
    String getDescription();
    
    /**
     * Gets the URL of the icon representing the weather forecast.
     * @return URL of the image.
     */
    String getIconUrl();
}
