/*
 * Integer identifiers for parameters of a binary audio-service protocol, split into an SP_ set and
 * a CP_ set. As interface fields they are implicitly public, static and final.
 */
package com.tallatix.java.sdk.impl;

public interface IBinaryProtocolParameters {

	//It used to define Binary Parameters used in binary protocol for audio services
	
	final int SP_TYPE = 0x1001;
	final int SP_SUB_TYPE = 0x1002;
	final int SP_ST_DESC = 0x4001;
	final int SP_ST_ICON = 0x4002;
	final int SP_FULL_NAME = 0x4003;
	final int SP_SHORT_NAME = 0x4004;
	final int SP_PARTNER_URL = 0x4005;
	final int SP_LIKE_U_URL = 0x4006;
	final int SP_LIKE_S_URL = 0x4008;
	final int SP_DISLIKE_U_URL = 0x4007;
	final int SP_DISLIKE_S_URL = 0x4009;
	final int SP_ST_ID_STRING = 0x400a;
	final int SP_ROOM_ID = 0x1003;
	final int SP_RECORD_TIME = 0x1004;
	/**
	 * The small SP_ values cover 0x01 through 0x12 once each, though they are not listed in
	 * numeric order.
	 */
	final int SP_LIKE_ALLOWED = 0x03;
	final int SP_CAN_FOLLOW = 0x01;
	final int SP_CAN_UNFOLLOW = 0x02;
	final int SP_READ_ONLY = 0x04;
	final int SP_IS_PODCAST = 0x05;
	final int SP_TWITTER = 0x06;
	final int SP_LBS = 0x07;
	final int SP_TIME_SHIFT = 0x08;
	final int SP_P_TWITTER = 0x09;
	final int SP_DYNAMIC = 0x0A;
	final int SP_ON_DEMAND_SEARCH = 0x0B;
	final int SP_FACEBOOK = 0x0D;
	final int SP_POST_TEXT = 0x0E;
	final int SP_SIGNATURE = 0x0F; 
	final int SP_HIDE_LIST = 0x10; 
	final int SP_FEATURED = 0x11;
	final int SP_FAVORITE = 0x12;
	final int SP_CONFIG = 0x0C;
	
	/**
	 * CP_ numbers overlap SP_ ones (0x1001 is both SP_TYPE and CP_TOTAL_LIKES), so a value
	 * identifies a parameter only together with the set being read.
	 */
	final int CP_TOTAL_LIKES = 0x1001; //4097
	final int CP_TIMESTAMP = 0x1002; //4098
	final int CP_NUM_REVIEWS = 0x1003; //4099
	
	final int CP_LAT = 0x3002; //12290
	final int CP_LON = 0x3001; //12289
	final int CP_RATING = 0x3003; //12291
	final int CP_MAX_RATING = 0x3004; //12292
	
	/**
	 * The small CP_ values fill 0x01 through 0x0E with no gaps or repeats, so any added value must
	 * avoid these to stay distinct.
	 */
	final int CP_LIKED          = 0x01;
	final int CP_NORMAL_SPEED   = 0x2002;
	final int CP_SPEED          = 0x2001;
	final int CP_CAN_BACK       = 0x05;
	final int CP_CAN_CHANGE     = 0x06;
	final int CP_CAN_PAUSE      = 0x03;
	final int CP_CAN_PLAY       = 0x02;
	final int CP_CAN_LIKE       = 0x08;
	final int CP_CAN_DISLIKE    = 0x09;
	final int CP_CAN_NEXT       = 0x04;
	final int CP_CAN_TIMESHIFT  = 0x07;
	final int CP_CAN_UNVOTE     = 0x0A;
	final int CP_DISLIKED       = 0x0B;
	final int CP_HIDE_PROGRESS_BAR = 0x0C;
	final int CP_IS_LAST_WEATHER_CONTENT = 0x0D;
	final int CP_IS_ERROR_CONTENT = 0x0E;
	final int CP_ADD_TO_PRESET_STATE = 0x2003;
	
	/**
	 * The 0x40xx CP_ values fill 0x4001 through 0x401B exactly once each, listed out of order.
	 */
	final int CP_LIKE_U_URL = 0x4014;
	final int CP_IMAGE_URL = 0x4003;
	final int CP_AUDIO_URL = 0x4001;
	final int CP_TITLE = 0x4002;
	final int CP_LOC_STRING = 0x4004;
	final int CP_STATE = 0x4008;
	final int CP_CITY = 0x4009;
	final int CP_ZIP = 0x4006;
	final int CP_ADDRESS1 = 0x4007;
	final int CP_FULL_ADDRESS = 0x400B;
	final int CP_PHONE = 0x400A;
	final int CP_USERNAME = 0x4005;
	final int CP_ADDRESS2 = 0x400c;
	final int CP_COUNTRY_CODE = 0x400d;
	final int CP_LANG_CODE = 0x400e;
	final int CP_RATING_IMG_URL = 0x400f;
	final int CP_CONTENT_PROVIDER = 0x4010;
	final int CP_CONTENT_PROVIDER_URL = 0x4011;
	final int CP_RELEVANCE_INFO = 0x4012;
	final int CP_LIKE_S_URL = 0x4016;
	final int CP_DISLIKE_U_URL = 0x4015;
	final int CP_DISLIKE_S_URL = 0x4017;
	final int CP_DESCRIPTION1 = 0x4018;
	final int CP_DESCRIPTION2 = 0x4019;
	final int CP_STATION_ID = 0x4013;
	final int CP_DATE = 0x401a;
	final int CP_DAY ='\u401b';
	
}
