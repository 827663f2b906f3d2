package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.enums.IEventSeverity;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of playback measurements, shared through Instance, and renders them as one
 * comma-separated row in toString.
 */
public class PerformanceData {

	private static final String COMMA_SEPARATOR = ",";
	private static final String TAG = "PerformanceData";
	
	private String mStationManagerId;
	private String mStationName;
	private String mContentId;
	private String mContentUrlHost
							;			// Station url
	private String mPlayerType;			// Name of the player
	/**
	 * Rate and timing fields start at -1 to mark "not measured"; resetValues sets them to 0
	 * instead.
	 */
	private double mBitRate = -1;				// Bit Rate
	private String mRequestType;
	private boolean mIsSentImmediate;		// Sent immediate or queued
	private double mTimeInQueue		= -1;		// Time spent in the queue
	private double mTimeToReceiveResponse		= -1;		// Time to receive the response from the server
	private double mTimeToSetStationOnPlayer	= -1;		// Time to set the station on radio player
	private double mTimeToLoadContent		= -1;		// Time it took for radio player to buffer the content
	private double mTimeToPlayContent		= -1;		// Time it took to start playing the content after buffering
	private double mConnectionTime		= -1;		// Time it took for carrier to respond to establish a connection
	private double mConnectionThroughput1		= -1;		// Connection throughput calculation
	private double mConnectionThroughput2		= -1;		// Connection throughput calculation
	private String mCarrierName;		// Name of the carrier
	private String mRadioAccessTechnologyName;		// Device class 
	/**
	 * Starts at 0 on construction, but resetValues sets it to -1.
	 */
	private int mSignalStrengh;			// Signal strength received by the device
	private String mAndroidOSVersionName;	// Android OS verson name of the device
	private String mApplicationBuildVersionName;	// Application build verson name
	private String mNetworkType;			// Network type on the device
	/**
	 * Raw timestamps are stored as given, with no clamping or unit conversion.
	 */
	private long mStationOpenRequestFired = 0;
	private long mStationOpenResponseReceived = 0;
	private long mStartTimeToLoad = 0;
	/**
	 * Shared instance: every caller using it reads and overwrites the same values until
	 * resetValues.
	 */
	public static PerformanceData Instance = new PerformanceData();
	private String mUTCtimeStamp;
	private String mGeoLocation;
	/**
	 * Public field cleared by resetValues; toString does not include it.
	 */
	public long mTotalTimeToStartPlay = 0;
	
	public PerformanceData() {
		
	}
	public String getStationManagerId() {
		return mStationManagerId;
	}
	public void setStationManagerId(String stationManagerId) {
		this.mStationManagerId = stationManagerId;
	}
	public String getStationName() {
		return mStationName;
	}
	public void setStationName(String stationName) {
		this.mStationName = stationName;
	}
	public String getContentId() {
		return mContentId;
	}
	public void setContentId(String contentId) {
		this.mContentId = contentId;
	}
	public String getContentUrlHost() {
		return mContentUrlHost;
	}
	public void setContentUrlHost(String contentUrlHost) {
		this.mContentUrlHost = contentUrlHost;
	}
	public String getPlayerType() {
		return mPlayerType;
	}
	public void setPlayerType(String playerType) {
		this.mPlayerType = playerType;
	}
	public double getBitRate() {
		return mBitRate;
	}
	public void setBitRate(double bitRate) {
		this.mBitRate = bitRate;
	}
	public String getRequestType() {
		return mRequestType;
	}
	public void setRequestType(String requestType) {
		this.mRequestType = requestType;
	}
	public boolean isSentImmediate() {
		return mIsSentImmediate;
	}
	public void setIsSentImmediate(boolean isSentImmediate) {
		this.mIsSentImmediate = isSentImmediate;
	}
	public double getTimeInQueue() {
		return mTimeInQueue;
	}
	/**
	 * Negative durations are clamped to 0, so -5 stores 0; only the initial -1 can be negative.
	 */
	public void setTimeInQueue(double timeInQueue) {
		if (timeInQueue < 0) {
			this.mTimeInQueue = 0;
		} else {
			this.mTimeInQueue = timeInQueue;
		}
	}
	public double getTimeToReceiveResponse() {
		return mTimeToReceiveResponse;
	}
	/**
	 * Same clamp to 0 as setTimeInQueue.
	 */
	public void setTimeToReceiveResponse(double timeToReceiveResponse) {
		if (timeToReceiveResponse < 0) {
			this.mTimeToReceiveResponse = 0;
		} else {
			this.mTimeToReceiveResponse = timeToReceiveResponse;
		}
	}
	public double getTimeToSetStationOnPlayer() {
		return mTimeToSetStationOnPlayer;
	}
	public void setTimeToSetStationOnPlayer(double timeToSetStationOnPlayer) {
		if (timeToSetStationOnPlayer < 0) {
			this.mTimeToSetStationOnPlayer = 0;
		} else {
			this.mTimeToSetStationOnPlayer = timeToSetStationOnPlayer;
		}
	}
	public double getTimeToLoadContent() {
		return mTimeToLoadContent;
	}
	public void setTimeToLoadContent(double timeToLoadContent) {
		if (timeToLoadContent < 0) {
			this.mTimeToLoadContent = 0;
		} else {
			this.mTimeToLoadContent = timeToLoadContent;
		}
	}
	public double getTimeToPlayContent() {
		return mTimeToPlayContent;
	}
	public void setTimeToPlayContent(double timeToPlayContent) {
		if (timeToPlayContent < 0) {
			this.mTimeToPlayContent = 0;
		} else {
			this.mTimeToPlayContent = timeToPlayContent;
		}
	}
	public double getConnectionTime() {
		return mConnectionTime;
	}
	/**
	 * Unlike the timing setters above, connection time and throughputs are stored unclamped,
	 * negatives included.
	 */
	public void setConnectionTime(double connectionTime) {
		this.mConnectionTime = connectionTime;
	}
	public double getConnectionThroughput1() {
		return mConnectionThroughput1;
	}
	public void setConnectionThroughput1(double connectionThroughput1) {
		this.mConnectionThroughput1 = connectionThroughput1;
	}
	public double getConnectionThroughput2() {
		return mConnectionThroughput2;
	}
	public void setConnectionThroughput2(double connectionThroughput2) {
		this.mConnectionThroughput2 = connectionThroughput2;
	}
	public String getCarrierName() {
		return mCarrierName;
	}
	public void setCarrierName(String carrierName) {
		this.mCarrierName = carrierName;
	}
	public String getRadioAccessTechnologyName() {
		return mRadioAccessTechnologyName;
	}
	public void setRadioAccessTechnologyName(String radioAccessTechnologyName) {
		this.mRadioAccessTechnologyName = radioAccessTechnologyName;
	}
	public int getSignalStrengh() {
		return mSignalStrengh;
	}
	public void setSignalStrengh(int signalStrengh) {
		this.mSignalStrengh = signalStrengh;
	}
	public String getAndroidOSVersionName() {
		return mAndroidOSVersionName;
	}
	public void setAndroidOSVersionName(String androidOSVersionName) {
		this.mAndroidOSVersionName = androidOSVersionName;
	}
	public String getApplicationBuildVersionName() {
		return mApplicationBuildVersionName;
	}
	public void setApplicationBuildVersionName(
			String applicationBuildVersionName) {
		this.mApplicationBuildVersionName = applicationBuildVersionName;
	}
	public String getNetworkType() {
		return mNetworkType;
	}
	public void setNetworkType(String networkType) {
		this.mNetworkType = networkType;
	}
	public void setStationOpenRequestFired(long time){
		mStationOpenRequestFired = time;
	}
	public long getStationOpenRequestFired(){
		return mStationOpenRequestFired;
	}
	/**
	 * Backs mStationOpenResponseReceived despite the different name.
	 */
	public void setStationOpenHttpRequestComplete(long time){
		mStationOpenResponseReceived = time;
	}
	public long getStationOpenHttpRequestComplete(){
		return mStationOpenResponseReceived;
	}
	public void setStartTimeToLoad(long time){
		mStartTimeToLoad = time;
	}
	public long getStartTimeToLoad(){
		return mStartTimeToLoad;
	}
	public String getUTCtimeStamp() {
		return mUTCtimeStamp;
	}
	public void setUTCtimeStamp(String mUTCtimeStamp) {
		this.mUTCtimeStamp = mUTCtimeStamp;
	}
	public void setGeoLocation(String geoLocation){
		mGeoLocation = geoLocation;
	}
	public String getGeoLocation(){
		return mGeoLocation;
	}
	/**
	 * Sends the text as an event log with fixed type 102 and severity 5; a JSON failure is logged,
	 * not thrown.
	 */
	public void logPerfomanceData(String logString) {
		try {
			JSONObject events = null;
			events = JsonHelper
					.createEventLogJsonObject(IEventType.EVENT_TYPE_STATION_PERFORMANCE, IEventSeverity.EVENT_SEVERITY_INFO, logString);
			SessionImpl.getInstance().sendEventLog(events, true);
		} catch (JSONException e) {
			ALog.e(TAG,"Error during event logging to server",e);
		}
	}
	/**
	 * One row of 25 unquoted fields in fixed order, starting with the session ID. Null strings
	 * print as "null", and a value containing a comma shifts every later column. Add new fields
	 * only at the end. The raw timestamps and mTotalTimeToStartPlay are not included.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(); 
		// Reads the session singleton, so toString depends on SessionImpl.getInstance().
		sb.append(SessionImpl.getInstance().getSessionId() + COMMA_SEPARATOR);
		sb.append(getStationManagerId() + COMMA_SEPARATOR);
		sb.append(getStationName() + COMMA_SEPARATOR);
		sb.append(getContentId() + COMMA_SEPARATOR);
		sb.append(getContentUrlHost() + COMMA_SEPARATOR);
		sb.append(getPlayerType() + COMMA_SEPARATOR);
		sb.append(getBitRate() + COMMA_SEPARATOR);
		sb.append(getCarrierName() + COMMA_SEPARATOR);
		sb.append(getRadioAccessTechnologyName() + COMMA_SEPARATOR);
		sb.append(getSignalStrengh() + COMMA_SEPARATOR);
		sb.append(getAndroidOSVersionName() + COMMA_SEPARATOR);
		sb.append(getApplicationBuildVersionName() + COMMA_SEPARATOR);
		sb.append(getNetworkType() + COMMA_SEPARATOR);
		sb.append(getRequestType() + COMMA_SEPARATOR);
		sb.append(isSentImmediate() + COMMA_SEPARATOR);
		sb.append(getTimeInQueue() + COMMA_SEPARATOR);
		sb.append(getTimeToReceiveResponse() + COMMA_SEPARATOR);
		sb.append(getTimeToSetStationOnPlayer() + COMMA_SEPARATOR);
		sb.append(getTimeToLoadContent() + COMMA_SEPARATOR);
		sb.append(getTimeToPlayContent() + COMMA_SEPARATOR);
		sb.append(getConnectionTime() + COMMA_SEPARATOR);
		sb.append(getConnectionThroughput1() + COMMA_SEPARATOR);
		sb.append(getConnectionThroughput2() + COMMA_SEPARATOR);
		sb.append(getUTCtimeStamp() + COMMA_SEPARATOR);
		sb.append(getGeoLocation());
		return sb.toString();
	}
	/**
	 * A reset object differs from a freshly built one: timings and bit rate become 0 rather than
	 * -1, and signal strength becomes -1 rather than 0. mGeoLocation keeps its value.
	 */
	public void resetValues() {
		mStationManagerId = null;
		mStationName = null;
		mContentId = null;
		mContentUrlHost = null;	// Station url
		mPlayerType = null;			// Name of the player
		mBitRate = 0;			// Bit Rate
		mRequestType = null;
		mIsSentImmediate = false;		// Sent immediate or queued
		mTimeInQueue = 0;			// Time spent in the queue
		mTimeToReceiveResponse		= 0;		// Time to receive the response from the server
		mTimeToSetStationOnPlayer	= 0;		// Time to set the station on radio player
		mTimeToLoadContent	= 0;		// Time it took for radio player to buffer the content
		mTimeToPlayContent	= 0;		// Time it took to start playing the content after buffering
		mConnectionTime		= 0;		// Time it took for carrier to respond to establish a connection
		mConnectionThroughput1	= 0;		// Connection throughput calculation
		mConnectionThroughput2	= 0;		// Connection throughput calculation
		mAndroidOSVersionName = null;	// Android OS verson name of the device
		mApplicationBuildVersionName = null;	// Application build verson name
		mSignalStrengh = -1;			// Unknown signal strength
		mCarrierName = null;		// Name of the carrier
		mRadioAccessTechnologyName = null;		// Device class 
		mNetworkType = null;			// Network type on the device
		mStationOpenRequestFired = 0;
		mStationOpenResponseReceived = 0;
		mStartTimeToLoad = 0;
		mUTCtimeStamp = null;
		mTotalTimeToStartPlay = 0;
	}
}
