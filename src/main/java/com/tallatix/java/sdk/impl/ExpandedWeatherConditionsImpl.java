package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ExpandedWeatherConditions;
import com.tallatix.java.sdk.log.ALog;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulate the Segment Weather Details
 * 
 */
public class ExpandedWeatherConditionsImpl implements
		ExpandedWeatherConditions, IJsonFieldNameConstants {

	
	private static final String TAG = "ExpandedWeatherConditionsImpl";

    protected ExpandedWeatherConditionsImpl(){
    }

	/**
	 * Like the setters, a parse failure here sets mTemp to DEFAULT_TEMP and mProbOfPrecipitation
	 * to -1.
	 */
	protected ExpandedWeatherConditionsImpl(JSONObject object){

		this.mSegmentId = getSegment(object.optString("segmentId"));
		this.mSegmentName = object.optString("segmentName");
		try{
			// Parsed as in setTemperature, so "21.5" truncates to 21.
			setTemperature(object.optString("temp"));
		}catch (NumberFormatException e){

        }


		try{
			setProbOfPrecipitation(
					object.optString("probabilityOfPrecipitation"));
		}catch (NumberFormatException e){

        }
		this.mDescription = object.optString("descr");

		try {
			// An icon value that is not an absolute URL leaves mIconUrl null, which toJSONObject
			// then omits.
			this.mIconUrl = new URL(object.optString(
					"icon"));
		} catch (MalformedURLException e) {
			this.mIconUrl = null;
		}
	}



	private static final String SEGMENT_CODE_M = "M";


	private static final String SEGMENT_CODE_E = "E";


	private static final String SEGMENT_CODE_A = "A";


	private static final String SEGMENT_CODE_N = "N";


	/**
	 * Fallback for an unparsable temperature. toJSONObject omits temp when it holds this value.
	 */
	private static final int DEFAULT_TEMP = 32768;


	private String mDescription;


	private int mProbOfPrecipitation;


	private URL mIconUrl;


	private int mTemp;


	private String mSegmentName;


	private int mSegmentId ;

	/**
	 * Maps "M", "A", "E" and "N" to 1 to 4. Any other value, including an absent one, gives -1.
	 */
	private int getSegment(String segmentId) {
		if("M".equals(segmentId))
			return 1;
		else if("A".equals(segmentId))
			return 2;
		else if("E".equals(segmentId))
			return 3;
		else if("N".equals(segmentId))
			return 4;
		else
		return (-1);
	}
	
	/**
	 * Return segment description of the WeatherInfo
	 *
	 * @return weather description
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Return Icon URL of the WeatherInfo
	 *
	 * @return icon URL of the WeatherInfo
	 */

	public URL getIconUrl() {
		return mIconUrl;
	}

	/**
	 * Return segment probability of Precipitation of the WeatherInfo
	 *
	 * @return returns probability of Precipitation of the WeatherInfo
	 */
	public int getProbabilityOfPrecipitation() {
		return mProbOfPrecipitation;
	}

	/**
	 * Return segment name of the WeatherInfo
	 *
	 * @return segment name
	 */
	public String getSegmentName() {
		return mSegmentName;
	}

	/**
	 * Return segment temp of the WeatherInfo
	 *
	 * @return returns temp of the WeatherInfo
	 */

	public int getTemperature() {
		return mTemp;
	}

	/**
	 * Return Segment Id
	 *
	 * @return Weather Segment
	 */
	public int getSegmentId() {
		return mSegmentId;
	}


	/**
	 * set Icon Url of the WeatherObject
	 *
	 * @param iconUrl
	 */
	private void setIconUrl(String iconUrl) {
		try {
			mIconUrl = new URL(iconUrl);
		} catch (MalformedURLException e) {
			ALog.t(TAG, "unable to fetch iconUrl", e);
			mIconUrl = null;
		}
	}

	/**
	 * set the description of the weather info
	 *
	 * @param description
	 */
	private void setDescription(String description) {
		this.mDescription = StringUtility.createCopy(description);
	}

	/**
	 * Sets the temperature, falling back to DEFAULT_TEMP when unparsable
	 *
	 * @param temperature
	 */
	private void setTemperature(String temperature) {
		try {
			// Parsed as a double and cast, so decimals truncate toward zero: "21.7" becomes 21 and
			// "-3.9" becomes -3.
			mTemp = (int) Double.parseDouble(temperature);
		} catch (NumberFormatException e) {
			ALog.w(TAG, "Issue in fetchin minTemp", e);
			mTemp = DEFAULT_TEMP;
		}
	}

	/**
	 * Sets the probability of precipitation, -1 when unparsable
	 *
	 * @param probOfPrecipitation
	 */
	private void setProbOfPrecipitation(String probOfPrecipitation) {
		try {
			// Integer only: "40.0" falls back to -1.
			mProbOfPrecipitation = Integer.parseInt(probOfPrecipitation);
		} catch (NumberFormatException e) {
			ALog.w(TAG, "Issue in fetchin probOfPrecipitation", e);
			mProbOfPrecipitation = -1;
		}
	}

	/**
	 * set name of the weather segment weather info
	 *
	 * @param segmentName
	 */
	private void setSegmentName(String segmentName) {
		this.mSegmentName = StringUtility.createCopy(segmentName);
	}

	/**
	 * Sets value of mSegmentId variable
	 *
	 * @param segmentId
	 */
	private void setSegmentId(int segmentId) {
		this.mSegmentId = segmentId;
	}

	/**
	 * A null object changes nothing. On a fresh instance the ints stay 0 and the strings and URL
	 * stay null.
	 */
	public void initializeFromJSONObject(JSONObject object) throws JSONException {
		if (object != null) {
			setSegmentId(getSegment(object.optString("segmentId")));
			setSegmentName(object.optString("segmentName"));
			setTemperature(object.optString("temp"));
			setProbOfPrecipitation(object
					.optString("probabilityOfPrecipitation"));
			setDescription(object.optString("descr"));
			setIconUrl(object.optString("icon"));
			
		}

	}

	public static ExpandedWeatherConditions fromJSONObject(JSONObject object)
			throws JSONException {

		ExpandedWeatherConditionsImpl expandedWeatherConditionsImpl = new ExpandedWeatherConditionsImpl();
		expandedWeatherConditionsImpl.initializeFromJSONObject(object);
		return expandedWeatherConditionsImpl;

	}

	/**
	 * -1 (DEFAULT_TEMP for temp) and null mark a value as absent, and such keys are omitted. A segment id of 0 from an
	 * unparsed instance is still written.
	 */
	public JSONObject toJSONObject() throws JSONException {

		JSONObject object = new JSONObject();
		if(mSegmentId != -1)
			object.put("segmentId", getSegmentId());
		if(mSegmentName != null)
			object.put("segmentName", getSegmentName());
		if(mTemp != DEFAULT_TEMP)
			object.put("temp", getTemperature());
		if(mProbOfPrecipitation != -1)
			object.put("probabilityOfPrecipitation", getProbabilityOfPrecipitation());
		if(mDescription != null)
			object.put("descr", getDescription());
		if(mIconUrl != null)
			object.put("icon", getIconUrl());
		return object;
	}

}
