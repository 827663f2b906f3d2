package com.tallatix.java.sdk.impl;

/**
 * The Interface ILocalizedText_ja. Japanese localized text resources for us-EN based HTML widget and text strings.
 */
public interface ILocalizedText_ja {

	String JUST_IN = "すぐに";
	/**
	 * Japanese has no plural form, so each singular and plural pair holds the same text.
	 */
	String MINUTE_AGO = "{0} 分前";
	String MINUTES_AGO = "{0} 分前";
	String HOUR_AGO = "{0} 時間前";
	String HOURS_AGO = "{0} 時間前";
	String DAY_AGO = "{0} 日前";
	String DAYS_AGO = "{0} 日前";
	String MONTH_AGO = "{0} \u30f6\u6708\u524d";
	String MONTHS_AGO = "{0} \u30f6\u6708\u524d";

}
