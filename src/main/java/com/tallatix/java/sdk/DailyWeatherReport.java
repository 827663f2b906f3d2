package com.tallatix.java.sdk;

import java.util.List;

/**
 * getDay returns text, while getDayOfWeek returns a number; temperatures and precipitation are
 * ints.
 */
public interface DailyWeatherReport {


    /**
     * Day of the Forecast
     */

    String getDay();

    /**
     * Gets the DayOfWeek
     */
    int getDayOfWeek();

    /**
     * Forecast Description
     */

    String getReportDescription();

    /**
     * Min temperature forecast for the Day.
     */
    int getMinTemperature();
    /**
     * Max temperature forecast for the Day.
     */

    int getMaxTemperature();

    /**
     * Day Icon url
     */

    String getIconUrl();

    /**
     * Day Expanded conditions
     */

	List getExpandedConditions();

    /**
     * Day probability of precipitation
     */

    int getProbabilityOfPrecipitation();

}
