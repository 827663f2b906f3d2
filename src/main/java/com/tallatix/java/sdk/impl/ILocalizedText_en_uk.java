/*
 * British English relative-time texts, identical word for word to the en_us set; {0} marks where
 * the count is inserted.
 */
package com.tallatix.java.sdk.impl;

public interface ILocalizedText_en_uk {

	final String	JUST_IN			= "Just in";
	final String	MINUTE_AGO		= "{0} minute ago";
	final String	MINUTES_AGO		= "{0} minutes ago";
	final String	HOUR_AGO		= "{0} hour ago";
	final String	HOURS_AGO		= "{0} hours ago";
	final String	DAY_AGO			= "{0} day ago";
	final String	DAYS_AGO		= "{0} days ago";
	final String	MONTH_AGO		= "{0} month ago";
	final String	MONTHS_AGO		= "{0} months ago";

}
