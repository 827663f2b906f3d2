/*
 * Gathers the binary protocol's int and String constants: request command codes, notification
 * codes, result and error codes, internal message and handler ids, string keys, and the byte
 * offsets used to parse station requests. Many int values repeat across these groups, so a bare
 * int cannot show which constant was meant, and one switch cannot use two equal values as case
 * labels.
 */
package com.tallatix.android.bp.utils;

public interface IAhaBinaryConstants {

	public static final String AHA_BINARY_TAG = "AHA_BINARY-";

	public static final short EXPECTED_DELAY = 5;
	public static final int MAX_CONTENT_PER_STATION = 100000;
	public static final int CARINFO_REJECTED = 3;
	public static final int LINK_UP = 1;
	public static final int LINK_DOWN = 2;
	public static final int WIFI_LINK = 3;
	public static final int BT_LINK = 4;
	/**
	 * Result values run 0 to 6; further down, NO_ERROR reuses 0, PROT_NOT_SUPPORTED reuses 1 and
	 * INVALID_OPERATION reuses 6.
	 */
	public static final int GENERIC_COMMAND_SUCCESS = 0;// SUCCESS
	public static final int GENERIC_COMMAND_INVALID_REQUEST = 1;// FAIL
	public static final int GENERIC_COMMAND_UNKNOWN_ERROR = 2;
	public static final int GENERIC_COMMAND_INVALID_STATION = 3;
	public static final int GENERIC_COMMAND_INVALID_CONTENT = 4;
	public static final int GENERIC_COMMAND_MAX_PRESETS_REACHED = 5;
	public static final int GENERIC_COMMAND_SERVER_REQUEST_TIMEOUT = 6;
	/**
	 * The *_COMMAND_CODE values below 30 are 1, 2, 4 and every value from 6 to 29, each used once.
	 */
	public static final int QUERY_STATIONS_COMMAND_CODE = 4;
	/**
	 * 130 equals RETURN_CHANGE_PLAYBKSTATE (0x0082), and QUERY_GENERIC_COMMAND and
	 * QUERY_GENERIC_FILE_DATA_COMMAND (128, 129) equal RETURN_STATION_PLAYBACK and
	 * RETURN_CONTENT_PLAYBACK (0x0080, 0x0081).
	 */
	public static final int SEND_GENERIC_FILE_COMMAND = 130;
	/**
	 * 0x007E is 126, inside the 118 to 149 band used by the other RETURN_* values.
	 */
	public static final int RETURN_POST_RECORDING = 0x007E;
	public static final int PERFORM_ACTION_COMMAND_CODE = 0x0011;
	public static final int REQUEST_MORE_CONTENT_FOR_STATION_COMMAND_CODE = 0x0010;
	public static final int VEHICLE_INFORMATION_UPDATE_COMMAND_CODE = 0x0002;
	public static final int QUERY_CONTENT_PARAMETERS_COMMAND_CODE = 8;
	public static final int QUERY_STATION_PARAMETERS_COMMAND_CODE = 6;
	public static final int NOTIFY_GENERIC_COMMAND_CODE = 0x0180;
	public static final int SELECT_CONTENT_FOR_PLAYBACK_COMMAND_CODE = 13;
	public static final int POST_NEW_RECORDING_COMMAND_CODE = 10;
	public static final int SELECT_STATION_FOR_PLAYBACK_COMMAND_CODE = 12;
	public static final int START_PEER_SESSION_COMMAND_CODE = 1;
	public static final int GENERIC_RADIO_COMMAND_CODE = 29;
	public static final int ADD_STATION_COMMAND_CODE = 0x001A;
	public static final int POST_TEXT_TO_STATION_COMMAND_CODE = 24;
	/**
	 * DATA_READ and BROWSE_CATEGORY_HANDLER are both 101, LOAD_DISCOVERY_HANDLER equals
	 * STOP_PHONE_UI (100), and the handler ids 102 to 106 equal RECVD_PEER_SESSION,
	 * RECVD_VEHICLE_INFO, RECVD_QUERY_STATION, RECVD_SUBUNSUB_STATION and RECVD_STATION_PARAMS.
	 */
	public static final int DATA_READ = 101;
	public static final int LOAD_DISCOVERY_HANDLER = 100;
	public static final int BROWSE_CATEGORY_HANDLER = 101;
	public static final int OPEN_STATION_HANDLER = 102;
	public static final int OPEN_CONTENT_HANDLER = 103;
	public static final int SEARCH_HANDLER = 104;
	public static final int EDIT_FAVORITES_HANDLER = 105;
	public static final int QUERY_FAVORITE = 106;
	/**
	 * 152 and 153 are also the values of NEW_PLAYBACK_STATION and NEW_PLAYBACK_CONTENT.
	 */
	public static final int LIKE_STATION_HANDLER = 152;
	public static final int DISLIKE_STATION_HANDLER = 153;
	public static final int PAUSE_STATION_HANDLER = 150;
	public static final int RESUME_STATION_HANDLER = 151;
	public static final int LIKE_HANDLER = 155;
	public static final int DISLIKE_HANDLER = 156;
	/**
	 * The transport handlers fill 0x00AA to 0x00AE: NEXT 170, PREVIOUS 171, PLAY_PAUSE 172, REWIND
	 * 173, FORWARD 174.
	 */
	public static final int FORWARD_HANDLER = 0x00AE;
	public static final int NEXT_HANDLER = 0x00AA;
	public static final int UNLIKE_STATION_HANDLER = 154;
	public static final int REWIND_HANDLER = 0x00AD;
	public static final int PLAY_PAUSE_HANDLER = 0x00AC;
	public static final int PREVIOUS_HANDLER = 0x00AB;
	public static final int DOWNLOAD_HANDLER = 140;
	/**
	 * GET_SETTINGS shares 120 with RETURN_QUERY_STATION, and SET_SETTINGS shares 121 with
	 * RETURN_SUBUNSUB_STATION, which is derived as 120 + 1 and moves if RETURN_QUERY_STATION
	 * changes.
	 */
	public static final int GET_SETTINGS = 120;
	public static final int SET_SETTINGS = 121;
	public static final int RETURN_QUERY_STATION = 120;
	public static final int RETURN_CURRENT_SELECTION = 127;
	public static final int RETURN_CHANGE_PLAYBKSTATE = 0x0082;
	public static final int RETURN_STATION_PARAMS = 122;
	public static final int RETURN_CONTENT_PARAM = 124;
	public static final String SHOUT = "shout_";
	public static final int SUCCESS = 2000;
	public static final int FAILED = 1000;
	public static final int NEW_LOCATION_CHANGED = 51;
	public static final int TIME_SHIFT_CONTENT_COMMAND_CODE = 15;
	public static final int CHANGE_CLIENT_PLAYBACK_STATE_COMMAND_CODE = 14;
	public static final int QUERY_CURRENT_STATION_COMMAND_CODE = 11;
	public static final int UNAVAILABLE_RESOURCE = 33;
	public static final int IN_COMPLETE_UPLOAD = 34;
	public static final int IN_CONSISTENT_LENGTH = 35;
	public static final int INVALID_FILEID = 65;
	public static final int STOP_LISTENING = 3;
	public static final int STOP_PHONE_UI = 100;
	public static final int PROT_NOT_SUPPORTED = 1;
	public static final int INVALID_OPERATION = 6;
	public static final int NO_ERROR = 0;
	public static final int STATION_FLAGS_IGNORED = 0;
	public static final int STATION_FLAGS_PRESETS_ONLY = 1;
	public static final int STATION_FLAGS_FEATURED_ONLY = 2;
	/**
	 * 3 is the bitwise OR of STATION_FLAGS_PRESETS_ONLY (1) and STATION_FLAGS_FEATURED_ONLY (2).
	 */
	public static int STATION_FLAGS_BOTH = 3;
	/**
	 * This and the other ints declared without final still cannot be reassigned, because every
	 * interface field is implicitly public, static and final.
	 */
	public static int STATUS_NORMAL = 0;
	public static int STATUS_SERVER_CONNECTION_LOST = 1;
	public static int STATUS_SERVER_DOWN_FOR_MAINTENANCE = 2;
	public static int CAN_NOT_TIMESHIFT = 49;
	public static int NOTIF_LOCATION_CHANGED = 50;
	/**
	 * The notification codes span 0x0101 to 0x010A (257 to 266), each value used once: new
	 * station, new content, new content available, content deleted, client status 261, position,
	 * third-party state, subscribed list, pending request, then progress 266.
	 */
	public final static int NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE = 261;
	public final static int CHANNEL_UP = 1;
	public final static int CHANNEL_DOWN = 2;
	/**
	 * The values 17 to 23 here repeat command codes 17 to 23; INVALID_STATION_ID and
	 * REQUEST_CURRENT_CONTENT_DISPLAY_INFORMATION_COMMAND_CODE are both 18, so which one is meant
	 * depends on where the value is read.
	 */
	public static int NOT_LOGGED_IN = 7;
	public static int INVALID_ROOM_ID = 17;
	public static int INVALID_STATION_ID = 18;
	public static int INVALID_CONTENT_ID = 19;
	public static int INVALID_PARAMETER = 20;
	public static int INVALID_ACTION = 22;
	public static int NEED_MYFEEDS_STATION = 23;
	public static int GET_STATION_CONFIG_COMMAND_CODE = 23;
	public static int SET_STATION_CONFIG_COMMAND_CODE = 22;
	public static int LOCAL_SEARCH_COMMAND_CODE = 21;
	public static int QUERY_3RD_PARTY_CONNECTIVITY_COMMAND_CODE = 19;
	public static int QUERY_STRING_PARAMETER_BY_NAME_COMMAND_CODE = 20;
	public static int REQUEST_CURRENT_CONTENT_DISPLAY_INFORMATION_COMMAND_CODE = 18;
	public static int INVALID_RESOURCE = 21;
	/**
	 * 0x1000 is 4096 and 0x2714 is 10004.
	 */
	public final static int SESSION_CREATION_IN_PROGRESS = 0x1000;
	public final static int GENERIC = 0x2714;
	public final static int SESSION_FAILURE = 66;
	public static final int LOCATION_UNAVAILABLE = 4;
	public static final int NETWORK_ERROR = 5;
	public static final String UTF_8 = "UTF-8";
	public static final int LOGIN_FAILED = 8;
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	public static final int SESSION_REJECTED = 2;
	public static final String STATION_HINT = "stationHint";
	public static final String STATION_HINT_TWITTER = "TWITTER";
	public static final String STATION_HINT_FACEBOOK = "FACEBOOK";
	public static final String FACEBOOK_TEXT = "facebook";
	public static final String TWITTER_TEXT = "twitter";
	public static final String DELETE = "delete";
	public static final String ADD = "add";
	public static final String ACC_STATUS = "accStatus";
	public static final int TL_START = 0;
	public static final int TL_STOP = 1;
	/**
	 * 0x43 is 67, one above SESSION_FAILURE (66).
	 */
	public static final int TIMEOUT = 0x43;
	public static final int NOTIFICATION_ID = 12345;
	public static final int FACEBOOK = 4100;
	public static final int TWITTER = 4101;
	public static final int RETURN_VEHICLE_INFO = 119;
	public static final int RECVD_PEER_SESSION = 102;
	public static final int RECVD_VEHICLE_INFO = 103;
	/**
	 * RECVD_PEER_SESSION_SUCCESS (2) and RECVD_PEER_SESSION_UNSUCCESS (200) lie outside the 102 to
	 * 117 band, where every other RECVD_* id takes one value.
	 */
	public static final int RECVD_PEER_SESSION_SUCCESS = 2;
	public static final int RECVD_QUERY_STATION = 104;
	public static final int RECVD_SUBUNSUB_STATION = 105;
	public static final int RECVD_PEER_SESSION_UNSUCCESS = 200;
	/**
	 * 0x0095 is 149, the highest RETURN_* value.
	 */
	public static final int RET_NOTIF_CLIENT_STATUS = 0x0095;
	public static final int RETURN_SUBUNSUB_STATION = RETURN_QUERY_STATION + 1;
	public static final int RETURN_THRD_PRTY_CHNGD = 147;
	public static final int RETURN_3RD_PARTY_CONN = 135;
	public static final int RETURN_PLAYBK_STCHANGE = 137;
	public static final int RETURN_PLAYBK_CONTCHANGE = 139;
	public static final int RETURN_CONTENT_DEL = 143;

	public static final int RETURN_PEER_SESSION = 118;
	public static final int RETURN_STATION_CONTENT = 123;
	public static final int RECVD_STATION_CONTENT = 107;
	public static final int RECVD_BINARY_DATA = 109;
	public static final int RECVD_POST_RECORDING = 110;
	public static final int RETURN_BINARY_DATA = 125;
	public static final int QUERY_BINARY_DATA_COMMAND_CODE = 9;
	public static final int NEW_PLAYBACK_STATION = 152;
	public static final int NEW_PLAYBACK_CONTENT = 153;
	public static final int GET_STATIONS_COMMAND_CODE = 25;
	public static final int GET_WEATHER_COMMAND_CODE = 28;
	public static final int REMOVE_STATION_COMMAND_CODE = 27;
	public static final int RECVD_CONTENT_PARAMS = 108;
	public static final int RECVD_STATION_PARAMS = 106;
	public static final int RECVD_CURRENT_SELECTION = 111;
	public static final int RECVD_CHANGE_PLAYBKSTATE = 114;
	public static final int RECVD_CONTENT_PLAYBACK = 113;
	public static final int RECVD_STATION_PLAYBACK = 112;
	public static final int RETURN_STATION_PLAYBACK = 0x0080;
	public static final int RETURN_CONTENT_PLAYBACK = 0x0081;
	/**
	 * 0x0070 is 112 and 0x006E (GENERIC_PLAY_PAUSE_COMMAND) is 110, equal to
	 * RECVD_STATION_PLAYBACK and RECVD_POST_RECORDING.
	 */
	public static final int OPEN_APP_COMMAND_CODE = 0x0070;
	public static final int RECVD_MORE_CONTENT = 116;
	public static final int RECVD_TIMESHIFT_CONTENT = 115;
	public static final int RETURN_MORE_CONTENT = 132;
	public static final int RETURN_TIMESHIFT_CONTENT = 131;
	public static final int RECVD_PERF_ACTION = 117;
	public static final int NOTIFY_PLAYBACK_NEW_STATION_COMMAND_CODE = 0x0101;
	public static final int NOTIFY_PLAYBACK_NEW_CONTENT_COMMAND_CODE = 0x0102;
	public static final int GENERIC_PLAY_PAUSE_COMMAND = 0x006E;
	public static final int RETURN_CONT_DISP = 134;
	public static final int QUERY_GENERIC_COMMAND = 128;
	public static final int QUERY_GENERIC_FILE_DATA_COMMAND = 129;
	public static final int NOTIFY_NEW_CONTENT_AVAILABLE_COMMAND_CODE = 259;
	public static final int NOTIFY_CONTENT_DELETED_COMMAND_CODE = 260;

	public static final int QUERY_STATION_CONTENT_COMMAND_CODE = 7;
	/**
	 * DOWNLOADED_CONTENT_COUNT and RETURN_NEW_CONTENT are both 141.
	 */
	public static final int DOWNLOADED_CONTENT_COUNT = 141;

	public static final int RETURN_PERF_ACTION = 133;
	public static final int RETURN_NEW_CONTENT = 141;
	public static final int NOTIFY_SUBSCRIBED_STATION_LIST_CHANGE_COMMAND_CODE = 264;	

	/**
	 * The file errors are 0x0051 to 0x0053, that is 81 to 83.
	 */
	public static final int ERROR_ACCESS_DENIED = 0x0053;
	public static final int ERROR_FILE_IN_USE = 0x0052;
	public static final int ERROR_FILE_NOT_FOUND = 0x0051;
	
	public final static int NOTIFY_CLIENT_POSITION_UPDATE_COMMAND_CODE = 0x0106;
	public final static int NOTIFY_3RD_PARTY_CONNECTIVITY_STATE_CHANGE_COMMAND_CODE = 0x0107;
	public final static int NOTIFY_PENDING_REQUEST_COMMAND_CODE = 265;
	public final static int NOTIFY_PLAYBACK_PROGRESS_COMMAND_CODE = 0x010A;

	/**
	 * Frame offsets and field sizes of the station requests. The payload of every request starts
	 * at byte 10.
	 */
	public static final int SizeofParamCode = 2;
	/**
	 * SizeofLong and SizeofDouble match the 8 bytes of a Java long and double, and a station id
	 * also takes 8 bytes.
	 */
	public static final int SizeofLong = 8;
	public static final int SizeofDouble = 8;
	public static final int SizeofStationID = 8;
	// Query Stations: filter(1), place-set index(4), list length(4); reply: total(4), count(4), ids
	public static final int QueryStationParamStationFilterPOS = 10;
	public static final int QueryStationParamPlacesetIndexPOS = 11;
	public static final int SizeofPlaceSetIndex = 4;
	public static final int QueryStationParamStationListLengthPOS = 15;
	public static final int SizeofStationListLength = 4;
	/**
	 * These reply offsets start at 0, so they count within the reply body; station ids follow at 8
	 * (StationCountPOS + 4).
	 */
	public static final int TotalStationCountPOS = 0;
	public static final int SizeofTotalStationCount = 4;
	public static final int StationCountPOS = 4;
	public static final int SizeofStationCountinStation = 4;
	// Query Station Parameters: reserved(1), station count(1), ids(8 each), param count(1), codes
	public static final int SPRequestReserved = 10;
	public static final int QueryStationParamStationCountPOS = 11;
	public static final int QueryStationParamStationIDStartPos = 12;
	// Add / Remove Station: id length(2), id
	public static final int AddRemoveStationParamStationIDLengthPOS = 10;
	public static final int SizeofAddRemoveStationStationIDLength = 2;
	public static final int AddRemoveStationParamStationIDValuePOS = 12;

}
