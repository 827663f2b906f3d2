package com.tallatix.java.sdk;

import java.net.URL;

/**
 * Expanded Weather Conditions of the weather content.
 *
 */
public interface ExpandedWeatherConditions {

	/**
	 * Gets the Temperature
	 */
	public int getTemperature();

	/**
	 * Gets the Description
	 */
	public String getDescription();

	/**
	 * Gets the Icon url
	 */
	public URL getIconUrl();

	/**
	 * Gets the probability of precipitation
	 */
	public int getProbabilityOfPrecipitation();

	/**
	 * Gets the segment ID
	 */
	public int getSegmentId();

	/**
	 * Gets the segment name
	 */
	public String getSegmentName();
}
