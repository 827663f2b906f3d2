package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_nl. Dutch localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_nl {

	/**
	 * {0} marks where the count goes; each unit has a singular and a plural key.
	 */
	String JUST_IN = "Net binnen";
	String MINUTE_AGO = "{0} minuut geleden";
	String MINUTES_AGO = "{0} minuten geleden";
	/**
	 * "uur" keeps its form after a number, so both hour keys hold the same text.
	 */
	String HOUR_AGO = "{0} uur geleden";
	String HOURS_AGO = "{0} uur geleden";
	String DAY_AGO = "{0} dag geleden";
	String DAYS_AGO = "{0} dagen geleden";
	String MONTH_AGO = "{0} maand geleden";
	String MONTHS_AGO = "{0} maanden geleden";

}
