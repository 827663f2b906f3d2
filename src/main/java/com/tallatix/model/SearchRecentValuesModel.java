package com.tallatix.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One recent search term with the number of times it was searched and when it was stored.
 */
public class SearchRecentValuesModel extends BaseModel {

	private String mValue;
	private int mNumber;
	private String mDateTime;

	public SearchRecentValuesModel() {
	}

	public SearchRecentValuesModel(int id, String value) {
		setId(id);
		mValue = value;
	}

	/**
	 * Stamped with the current time in the form of SQLite's CURRENT_TIMESTAMP (UTC), so the row
	 * sorts with those the table's default stamps.
	 */
	public SearchRecentValuesModel(String value, int number) {
		mValue = value;
		mNumber = number;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		mDateTime = format.format(new Date());
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	public String getDateTime() {
		return mDateTime;
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}
}
