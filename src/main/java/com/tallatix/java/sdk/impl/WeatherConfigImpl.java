package com.tallatix.java.sdk.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather station configuration read from JSON: the user's cities in their display order.
 */
public class WeatherConfigImpl implements IJsonFieldNameConstants {

	/**
	 * Never null; the adapters reorder and remove entries in place.
	 */
	private final List<UserWeatherStationsBean> userWeatherStations = new ArrayList<>();

	public List<UserWeatherStationsBean> getUserWeatherStations() {
		return userWeatherStations;
	}

	/**
	 * One city of the user's weather list.
	 */
	public static class UserWeatherStationsBean {

		private String cityCode;
		private String name;

		public String getCityCode() {
			return cityCode;
		}

		public String getName() {
			return name;
		}

		public static UserWeatherStationsBean fromJSONObject(JSONObject object) {
			UserWeatherStationsBean bean = new UserWeatherStationsBean();
			bean.cityCode = object.optString(WEATHER_CONFIG_USER_WEATHER_STATIONS_CITYCODE);
			bean.name = object.optString(WEATHER_CONFIG_USER_WEATHER_STATIONS_NAME);
			return bean;
		}
	}

	/**
	 * Reads the "userWeatherStations" array; a null object or a missing array gives an empty list.
	 */
	public static WeatherConfigImpl fromJSONObject(JSONObject object) throws JSONException {
		WeatherConfigImpl weatherConfig = new WeatherConfigImpl();
		JSONArray stations = object == null ? null : object.optJSONArray(WEATHER_CONFIG_USER_WEATHER_STATIONS);
		if (stations != null) {
			for (int i = 0; i < stations.length(); i++) {
				weatherConfig.userWeatherStations.add(UserWeatherStationsBean.fromJSONObject(stations.getJSONObject(i)));
			}
		}
		return weatherConfig;
	}
}
