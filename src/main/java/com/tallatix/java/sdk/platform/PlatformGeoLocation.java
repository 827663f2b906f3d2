/*
 * Holds one position fix and turns it into JSON. Latitude and longitude are rejected when NaN or
 * infinite, while the other readings are stored as given and filtered only when the JSON is built.
 */
package com.tallatix.java.sdk.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformGeoLocation {
	private double mLatitude;
	private double mLongitude;
	private float mSpeed;
	private float mAccuracy;
	private double mAltitude;
	private long mTime;  // time in milliseconds
	private float mHeading;

	public PlatformGeoLocation(double lat, double lon) {
		if (Double.isNaN(lat) || Double.isInfinite(lat) 
				|| Double.isNaN(lon) || Double.isInfinite(lon)) {
			throw new IllegalArgumentException("Latitude and longitude passed are illegal.");
		}
		
		mLatitude = lat;
		mLongitude = lon;
	}
	
	/**
	 * Leaves every field at zero, so a fix built this way reads 0, 0 until the checked setters are
	 * used.
	 */
	public PlatformGeoLocation() {
	}
	
	public void setLatitude(double latitude) {
		if (Double.isNaN(latitude) || Double.isInfinite(latitude)) throw new IllegalArgumentException("Latitude passed is illegal.");
		mLatitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		if (Double.isNaN(longitude) || Double.isInfinite(longitude)) throw new IllegalArgumentException("Longitude passed is illegal.");
		mLongitude = longitude;
	}
	
	public void setSpeed(float speed) {
		mSpeed = speed;
	}
	
	public void setAccuracy(float accuracy) {
		mAccuracy = accuracy;
	}
	
	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}
	
	public void setTime(long time) {
		mTime = time;
	}
	
	public void setHeading(float heading) {
		mHeading = heading;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public float getSpeed() {
		return mSpeed;
	}
	
	public float getAccuracy() {
		return mAccuracy;
	}
	
	public double getAltitude() {
		return mAltitude;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public float getHeading() {
		return mHeading;
	}
	
	/**
	 * Always writes lat, lon and timestamp; speed, accuracy, altitude and heading are written only
	 * when finite, since org.json refuses NaN and infinite numbers. An unset reading is 0, which
	 * is finite, so it is still written rather than left out.
	 */
	public JSONObject getJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		
		obj.put("lat", mLatitude);
		obj.put("lon", mLongitude);
		if (!Double.isInfinite(mSpeed) && !Double.isNaN(mSpeed))
			obj.put("speed", mSpeed);
		if (!Double.isInfinite(mAccuracy) && !Double.isNaN(mAccuracy))
			obj.put("accuracy", (double) mAccuracy);
		if (!Double.isInfinite(mAltitude) && !Double.isNaN(mAltitude))
			obj.put("altitude", mAltitude);
		if (!Double.isInfinite(mHeading) && !Double.isNaN(mHeading))
			obj.put("heading", (double) mHeading);
		// Integer division truncates milliseconds to whole seconds, e.g. 1500123 ms becomes 1500.
		obj.put("timestamp", mTime / 1000L);
		
		
		return obj;
	}
}
