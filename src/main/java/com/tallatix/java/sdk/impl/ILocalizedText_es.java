/*
 * Spanish relative-time texts; the hour and day forms use "antes" while the month forms use
 * "atrás", each with a {0} slot for the count.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_es {

	final String	JUST_IN			= "Última hora";
	final String	MINUTE_AGO		= "{0} minuto antes";
	final String	MINUTES_AGO		= "{0} minutos antes";
	final String	HOUR_AGO		= "{0} hora antes";
	final String	HOURS_AGO		= "{0} horas antes";
	final String	DAY_AGO			= "{0} día antes";
	final String	DAYS_AGO		= "{0} días antes";
	final String	MONTH_AGO		= "{0} mes atrás";
	final String	MONTHS_AGO		= "{0} meses atrás";

}
