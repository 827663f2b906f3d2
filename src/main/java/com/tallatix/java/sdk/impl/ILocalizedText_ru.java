/*
 * Russian relative-time labels, held as interface constants, which Java makes public, static and
 * final; every pattern except JUST_IN has a {0} slot for the count.
 */
package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_ru. Russian localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_ru {

	String JUST_IN = "Just In";
	/**
	 * Each unit has a singular and a plural constant, written as Unicode escapes so the source
	 * stays ASCII.
	 */
	String MINUTE_AGO = "{0} \u043c\u0438\u043d\u0443\u0442\u0443 \u043d\u0430\u0437\u0430\u0434";
	String MINUTES_AGO = "{0} \u043c\u0438\u043d. \u043d\u0430\u0437\u0430\u0434";
	String HOUR_AGO = "{0} \u0447\u0430\u0441 \u043d\u0430\u0437\u0430\u0434";
	String HOURS_AGO = "{0} \u0447. \u043d\u0430\u0437\u0430\u0434";
	String DAY_AGO = "{0} \u0434\u0435\u043d\u044c \u043d\u0430\u0437\u0430\u0434";
	String DAYS_AGO = "{0} \u0434\u043d. \u043d\u0430\u0437\u0430\u0434";
	String MONTH_AGO = "{0} \u043c\u0435\u0441\u044f\u0446 \u043d\u0430\u0437\u0430\u0434";
	String MONTHS_AGO = "{0} \u043c\u0435\u0441. \u043d\u0430\u0437\u0430\u0434";

}
