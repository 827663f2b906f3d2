package com.tallatix.java.sdk.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cities found by a weather city search, in the order the server sent them.
 */
public class WeatherSearchResultsImpl implements IJsonFieldNameConstants {

	private final List<WeatherCityListBean> weatherCityList = new ArrayList<>();

	public List<WeatherCityListBean> getWeatherCityList() {
		return weatherCityList;
	}

	/**
	 * One city of the search result.
	 */
	public static class WeatherCityListBean {

		private String cityCode;
		private String name;

		public String getCityCode() {
			return cityCode;
		}

		public String getName() {
			return name;
		}

		public static WeatherCityListBean fromJSONObject(JSONObject object) {
			WeatherCityListBean bean = new WeatherCityListBean();
			bean.cityCode = object.optString(WEATHER_CONFIG_SEARCH_RESPONSE__CITYCODE);
			bean.name = object.optString(WEATHER_CONFIG_SEARCH_RESPONSE_CITY_NAME);
			return bean;
		}
	}

	/**
	 * Reads the "weatherCityList" array; a null object or a missing array gives an empty list.
	 */
	public static WeatherSearchResultsImpl fromJSONObject(JSONObject object) throws JSONException {
		WeatherSearchResultsImpl results = new WeatherSearchResultsImpl();
		JSONArray cities = object == null ? null : object.optJSONArray(WEATHER_CONFIG_SEARCH_RESPONCE_ID);
		if (cities != null) {
			for (int i = 0; i < cities.length(); i++) {
				results.weatherCityList.add(WeatherCityListBean.fromJSONObject(cities.getJSONObject(i)));
			}
		}
		return results;
	}
}
