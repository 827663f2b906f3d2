/*
 * Holds one weather report read from a JSON object and can write it back out as JSON. There are
 * two parsing paths. The JSON constructor parses directly, while fromJSONObject builds an empty
 * instance and then calls initializeFromJSONObject. Both read the same keys through the private
 * setters; the only difference is that the constructor logs a JSONException from the daily
 * reports, while initializeFromJSONObject throws it. toJSONObject reverses the mapping and leaves
 * out values it treats as unset.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherReportImpl implements WeatherReport, IJsonFieldNameConstants {
	private static final String TAG = "WeatherReportImpl";
	private List mDailyReports;
	private String mDescription;
	private String mIconUrl;
	private double mLatitude;
	private double mLongitude;
	private String mProviderIconUrl;
	private String mProviderString;
	private int mTemperature;

	
	/**
	 * A null argument leaves every field at its Java default, including a null daily list.
	 */
	public WeatherReportImpl(JSONObject jsonOBject){
		if (jsonOBject != null) {
			// optDouble yields NaN for a missing or non-numeric "lat" or "lon", and toJSONObject
			// later omits NaN.
			setLatitude(jsonOBject.optDouble("lat"));
			setLongitude(jsonOBject.optDouble("lon"));
			setTemperature(jsonOBject.optString("temp"));
			setDescription(jsonOBject.optString("descr"));
			setIconUrl(jsonOBject.optString("icon"));
			setProviderIconUrl(jsonOBject.optString("providerIconURL"));
			setProviderString(jsonOBject.optString("providerString"));
			
			try {
				populateDailyReports(jsonOBject.optJSONArray("dailyReport"));
			} catch (JSONException e) {
				ALog.e(TAG, "unable to fetch DAILY_REPORTs ", e);
			}
		}
	}
		
	public WeatherReportImpl() {
	}


	public List getDailyReports() {
		return mDailyReports;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getTemperature() {
		return mTemperature;
	}

	private void setLatitude(double pLatitude) {
		this.mLatitude = pLatitude;
	}

	private void setLongitude(double pLongitude) {
		this.mLongitude = pLongitude;
	}	

	/**
	 * Updates the field only for non-empty text other than the literal "null", which is how a JSON
	 * null reads through optString; otherwise the previous value stays.
	 */
	private void setTemperature(String temperature) {
		try {
			if (StringUtility.isNotEmpty(temperature) && !"null".equals(temperature)) {
				// Integer.parseInt takes whole numbers only: "72" gives 72, while "72.5" throws
				// and the catch stores 0.
				mTemperature = temperature.length() == 0 ? 0 : Integer.parseInt(temperature);
			}
		} catch (NumberFormatException e) {
			ALog.e(TAG, "unable to fetch temperature", e);
			mTemperature = 0;
		}
	}

	private void setDescription(String description) {
		this.mDescription = StringUtility.createCopy(description);
	}

	private void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	private void setProviderIconUrl(String providerIconUrl) {
		this.mProviderIconUrl = providerIconUrl;
	}
	
	private void setProviderString(String pProviderString) {
		mProviderString = pProviderString;
	}

	private String getProviderString() {
		return mProviderString;
	}

	private String getProviderIconUrl() {
		return mProviderIconUrl;
	}
	
	/**
	 * Can be called again on the same object: it overwrites the fields (temperature only when the
	 * new text is usable) and replaces the daily list.
	 */
	public void initializeFromJSONObject(JSONObject json) throws JSONException {
		if (json != null) {
			setLatitude(json.optDouble("lat"));
			setLongitude(json.optDouble("lon"));
			setTemperature(json.optString("temp"));
			setDescription(json.optString("descr"));
			setIconUrl(json.optString("icon"));
			setProviderIconUrl(json.optString("providerIconURL"));
			setProviderString(json.optString("providerString"));
			
			JSONArray array = json.optJSONArray("dailyReport");
			populateDailyReports(array);
		}
	}
	
	private void populateDailyReports(JSONArray array) throws JSONException {
		// A new list is made before the null check, so earlier entries are dropped and a missing
		// "dailyReport" array leaves an empty list, not null.
		mDailyReports = new ArrayList();
		if (array != null) {			
			int count = array.length();
			for (int i = 0; i < count; i++) {
				// optJSONObject returns null for entries that are not objects, so those are
				// skipped.
				JSONObject jDailyWeather = array.optJSONObject(i);
				if (jDailyWeather != null) {
					mDailyReports.add(DailyWeatherReportImpl.fromJSONObject(jDailyWeather));
				}
			}
		}
	}
	
	public static WeatherReport fromJSONObject(JSONObject json) throws JSONException {
		WeatherReportImpl weatherReportImpl = new WeatherReportImpl();
		weatherReportImpl.initializeFromJSONObject(json);
		return weatherReportImpl;
	}
	
	/**
	 * Treats -1 and NaN as unset and omits those keys, so a report parsed without "lat" writes no
	 * "lat"; a temperature of 0 is still written.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		
		if (mLatitude != -1 && !Double.isNaN(mLatitude)) {
			json.put("lat", getLatitude());
		}
		
		if (mLongitude != -1 && !Double.isNaN(mLongitude)) {
			json.put("lon", getLongitude());
		}
		
		if (mTemperature != -1) {
			json.put("temp", getTemperature());
		}
		
		if (mDescription != null) {
			json.put("descr", getDescription());
		}
		
		if (mIconUrl != null) {
			json.put("icon", getIconUrl());
		}
		
		if  (mProviderIconUrl != null) {
			json.put("providerIconURL", getProviderIconUrl());
		}
		
		if (mProviderString != null) {
			json.put("providerString", getProviderString());
		}
		
		// Null only when no parse has run, as after the no-arg constructor; "dailyReport" is then
		// left out.
		if (mDailyReports != null) {
			JSONArray dailyReports = new JSONArray();
			for (int i = 0; i < mDailyReports.size(); i++) {
				// Each stored entry must be a DailyWeatherReportImpl for this cast to succeed.
				dailyReports.put(((DailyWeatherReportImpl) mDailyReports.get(i)).toJSONObject());
			}
			json.put("dailyReport", dailyReports);
		}
		return json;
	}
}
