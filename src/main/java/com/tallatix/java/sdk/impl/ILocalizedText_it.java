package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_it. Italian localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_it {

	/**
	 * The Unicode escape keeps the accented letter independent of the source file's encoding.
	 */
	String JUST_IN = "Novit\u00E0";
	/**
	 * {0} marks where the count goes; each unit has a singular and a plural key.
	 */
	String MINUTE_AGO = "{0} minuto fa";
	String MINUTES_AGO = "{0} minuti fa";
	String HOUR_AGO = "{0} ora fa";
	String HOURS_AGO = "{0} ore fa";
	String DAY_AGO = "{0} giorno fa";
	String DAYS_AGO = "{0} giorni fa";
	String MONTH_AGO = "{0} mese fa";
	String MONTHS_AGO = "{0} mesi fa";

}
