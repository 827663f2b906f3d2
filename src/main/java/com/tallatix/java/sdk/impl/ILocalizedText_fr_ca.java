package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_fr_ca. Canadian French localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_fr_ca {

	/**
	 * {0} marks where the count goes; MINUTE_AGO is the singular form, MINUTES_AGO the plural.
	 */
	String JUST_IN = "Nouveau";
	String MINUTE_AGO = "Il y a {0} minute";
	String MINUTES_AGO = "Il y a {0} minutes";
	String HOUR_AGO = "Il y a {0} heure";
	String HOURS_AGO = "Il y a {0} heures";
	String DAY_AGO = "Il y a {0} jour";
	String DAYS_AGO = "Il y a {0} jours";
	/**
	 * "mois" is the same in singular and plural, so both month keys hold identical text.
	 */
	String MONTH_AGO = "Il y a {0} mois";
	String MONTHS_AGO = "Il y a {0} mois";

}
