package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_pt_br. Brazilian Portuguese localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_pt_br {

	String JUST_IN = "Novidade";
	/**
	 * Unicode escapes keep the accented letters independent of the source file's encoding; {0}
	 * marks where the count goes.
	 */
	String MINUTE_AGO = "{0} minuto atr\u00E1s";
	String MINUTES_AGO = "{0} minutos atr\u00E1s";
	String HOUR_AGO = "{0} hora atr\u00E1s";
	String HOURS_AGO = "{0} horas atr\u00E1s";
	String DAY_AGO = "{0} dia atr\u00E1s";
	String DAYS_AGO = "{0} dias atr\u00E1s";
	String MONTH_AGO = "{0} m\u00EAs atr\u00E1s";
	String MONTHS_AGO = "{0} meses atr\u00E1s";

}
