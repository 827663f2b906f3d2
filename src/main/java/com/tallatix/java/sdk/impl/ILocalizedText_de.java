/*
 * German relative-time texts; {0} is a MessageFormat-style slot for the count, and the field names
 * match the other ILocalizedText interfaces.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_de {

	final String	JUST_IN			= "Brandaktuell";
	final String	MINUTE_AGO		= "Vor {0} Minute";
	final String	MINUTES_AGO		= "Vor {0} Minuten";
	final String	HOUR_AGO		= "Vor {0} Stunde";
	final String	HOURS_AGO		= "Vor {0} Stunden";
	final String	DAY_AGO			= "Vor {0} Tag";
	final String	DAYS_AGO		= "Vor {0} Tagen";
	final String	MONTH_AGO		= "Vor {0} Monat";
	final String	MONTHS_AGO		= "Vor {0} Monaten";

}
