/*
 * Integer codes for event types, grouped by comments into session, registration, station, device,
 * HU and content events. The numbers are neither contiguous nor declared in order; 40 and 41, for
 * instance, follow 90. A new code must therefore be checked against the whole list to stay unique.
 * Like all interface fields, these are implicitly public static final and are inlined into callers
 * at compile time.
 */
package com.tallatix.java.sdk.impl.enums;

public interface IEventType {
	/* event types */
	public static final int EVENT_TYPE_UNKNOWN = 0;
	public static final int EVENT_TYPE_SESSION_START = 1;
	public static final int EVENT_TYPE_CLIENT_PLAYBACK_ERROR = 2;
	public static final int EVENT_TYPE_SESSION_EXPIRED = 3;
	public static final int EVENT_TYPE_LISTENED_TIME_UPDATE = 11;
	public static final int EVENT_TYPE_ACTION = 12;
	public static final int EVENT_TYPE_CONTENT_SHARED = 13;
	public static final int EVENT_TYPE_MEDIA_PLAYED = 15;
	public static final int EVENT_TYPE_DUPLICATE_EMAIL = 17;
	public static final int EVENT_TYPE_MODE_REPORT = 20;
	public static final int EVENT_TYPE_MODIFY_SEARCH = 50;
	
	/* User Registration/Login Events */
	public static final int EVENT_TYPE_LOGIN_FAILURE = 83;
	public static final int EVENT_TYPE_USER_REGISTRATION_ERROR = 85;
	public static final int EVENT_TYPE_USER_SEARCH = 90;
	
	
	/* Station add/remove events */
	public final static int EVENT_TYPE_STATION_ADD = 40;
	public final static int EVENT_TYPE_STATION_DEL = 41;
	
	/* Podcast is cached */
	public final static int EVENT_TYPE_PODCAST_IS_CACHED = 60;
	
	/* Device Connect/Disconnect events */
	public static final int EVENT_TYPE_DEV_CONNECT = 70;
	public static final int EVENT_TYPE_DEV_DISCONN = 71;
	
	/* User Registration Flow */
	public static final int EVENT_TYPE_REGISTRATION_START = 80;
	public static final int EVENT_TYPE_REGISTRATION_COMPLETE = 81;
	public static final int EVENT_TYPE_REGISTRATION_RESEND_EMAIL = 82;
	public static final int EVENT_TYPE_BEACON_FAILURE = 86;
	
	/* HU Events */
	public static final int EVENT_TYPE_HU_EVENT = 87;
	public static final int EVENT_TYPE_NETWORK_EVENT = 88;
	public static final int EVENT_TYPE_HU_SEARCH_EVENT = 89;
	/**
	 * Code 90, the user search event, sits between 89 and 91 of the HU group, so the HU codes do
	 * not form one unbroken range.
	 */
	public static final int EVENT_TYPE_HU_SEARCH_RESPONSE_EVENT = 91;
	public static final int EVENT_TYPE_HU_TRAFFIC_EVENT = 92;
	public static final int EVENT_TYPE_HU_WEATHER_EVENT = 93;
	public static final int EVENT_TYPE_HU_WEATHER_RESPONSE_EVENT = 94;
	
	/* Missing content */
	public static final int EVENT_TYPE_MISSING_CONTENT = 100;
	
	/* Voice Recognition Event */
	public static final int EVENT_TYPE_VOICE_RECOGNITION = 101;
	
	/* station performance data */
	public static final int EVENT_TYPE_STATION_PERFORMANCE = 102;
}
