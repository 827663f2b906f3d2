/*
 * Holds the endpoint addresses a client uses to reach its JSON gateway, OAuth session, station
 * manager, audio upload, help page and nearby-configuration services, mostly repeated once per
 * environment as production plus several staging hosts. Every field is an implicit public static
 * final constant, and because each is a constant expression the compiler copies its value into
 * every class that reads it, so an edit here takes effect only once those classes are recompiled.
 * Many full URLs are built by joining a host root that ends in "/" with a relative base that has
 * no leading slash, and many end in "sessionId=" so the caller appends the session value next. The
 * groups do not all offer the same environments: some have a STAGING_NEW1 entry, the
 * nearby-configuration groups use STAGING3, and others have only production and two staging
 * values.
 */
package com.tallatix.java.sdk.impl;

/**
 * Declares no methods, so it serves only as a namespace of constants; a class that implements it
 * gains every one of them as an unqualified name.
 */
public interface AhaTargetServerURLs {
	/**
	 * Thirteen distinct consecutive keys from 0 to 12, one per endpoint kind; a new kind should
	 * take 13 rather than reuse a number, because two kinds sharing a value cannot be told apart
	 * by a switch or an array index.
	 */
	int ID_AHA_SERVER_URL = 0;
	int ID_OAUTH_SERVER_URL = 1;
	int ID_FORGOT_PASSWORD_URL = 2;
	int ID_AUDIO_SERVER_URL = 3;
	int ID_PROFILE_PICTURE_UPLOAD_URL = 4;
	int ID_LOCAL_SEARCH_API_URL = 5;
	int ID_WEATHER_MANAGER_API_URL = 6;
	int ID_INITIAL_ALERT_URL = 7;
	int ID_STATION_MANAGER_API_URL = 8;
	int ID_HELP_SUPPORT_URL = 9;
	int ID_PRIVACY_POLICY_URL = 10;
	int ID_TERMS_OF_SERVICE_URL = 11;
	int ID_KNOWN_ISSUES_URL = 12;

	/**
	 * Prefixes for the staging copies of the help, privacy and terms pages; they end without a
	 * slash, so each suffix built from them supplies its own leading "/".
	 */
	String STAGING1_TAG = "https://www.radioportal.example/client_text/stg";
	String STAGING2_TAG = "https://www.radioportal.example/client_text/stg";

	/**
	 * Parameter name with its "=", placed right after a "?" everywhere it is used below, so the
	 * raw session value is appended directly: base + "abc" gives "...?sessionId=abc". A session
	 * value containing reserved characters such as "&" would need percent-encoding first.
	 */
	String SESSION_ID_PATH_PARAM = "sessionId=";

	/**
	 * Main JSON gateway servlet, one host per environment; the servlet path is identical in all
	 * four entries and only the host differs.
	 */
	String AHA_SERVER_URL_PRODUCTION = "https://iphonel1.mediahub.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	String AHA_SERVER_URL_STAGING1 = "https://iphones1.mediahub.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	String AHA_SERVER_URL_STAGING_NEW1 = "http://iphones3.mediahub.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	String AHA_SERVER_URL_STAGING2 = "https://iphones2.mediahub.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";

	/**
	 * Session endpoints that already end in "?", so callers append their query parameters with no
	 * separator of their own; adding another "?" would make the first parameter name begin with
	 * "?".
	 */
	String OAUTH_SERVER_URL_PRODUCTION = "https://authl1.mediahub.example/OauthService/session?";
	String OAUTH_SERVER_URL_STAGING1 = "https://auths1.mediahub.example/OauthService/session?";
	String OAUTH_SERVER_URL_STAGING2 = "https://auths2.mediahub.example/OauthService/session?";

	/**
	 * Same session path as the group above but served from the gateway hosts, so choosing between
	 * the two groups selects a host family, not an environment.
	 */
	String AHA_OAUTH_SERVER_URL_PRODUCTION = "https://iphonel1.mediahub.example/OauthService/session?";
	String AHA_OAUTH_SERVER_URL_STAGING1 = "https://iphones1.mediahub.example/OauthService/session?";
	String AHA_OAUTH_SERVER_URL_STAGING2 = "https://iphones2.mediahub.example/OauthService/session?";

	/**
	 * Token-creation counterpart of the gateway session endpoints, on the same hosts and likewise
	 * ending in "?" so parameters are appended directly.
	 */
	String AHA_CREATE_TOKEN_OAUTH_SERVER_URL_PRODUCTION = "https://iphonel1.mediahub.example/OauthService/create_token?";
	String AHA_CREATE_TOKEN_OAUTH_SERVER_URL_STAGING1 = "https://iphones1.mediahub.example/OauthService/create_token?";
	String AHA_CREATE_TOKEN_OAUTH_SERVER_URL_STAGING2 = "https://iphones2.mediahub.example/OauthService/create_token?";
	
	/**
	 * All three environments hold the same address, so switching environment leaves the alert
	 * source unchanged; pointing one environment elsewhere means editing only its own line.
	 */
	String INITIAL_ALERT_URL_PRODUCTION = "http://www.mobileportal.example/notify/alert.json";
	String INITIAL_ALERT_URL_STAGING1 = "http://www.mobileportal.example/notify/alert.json";
	String INITIAL_ALERT_URL_STAGING2 = "http://www.mobileportal.example/notify/alert.json";
	

	/**
	 * Full preset-station endpoints with no query string, so any parameter added to them starts
	 * with "?" rather than "&".
	 */
	String STATION_MANAGER_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/PresetStation";
	String STATION_MANAGER_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/PresetStation";
	String STATION_MANAGER_API_URL_STAGING_NEW1 = "https://stamans1.mediahub.example/stationmanager-api/PresetStation";
	String STATION_MANAGER_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/PresetStation";

	/**
	 * Relative path shared by the widget and detail bases below; it has no leading slash because
	 * every host root it is joined to ends with one, and both sides must keep that shape or the
	 * joined URL gets a doubled or missing slash.
	 */
	String STATION_MANAGER_API_URL_BASE = "stationmanager-api/app/sm/";
	/**
	 * Expands to "stationmanager-api/app/sm/StationPage?sessionId=", to which the session value
	 * and then any of the "&"-prefixed category, station and user-station parameters defined below
	 * can be appended.
	 */
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE = STATION_MANAGER_API_URL_BASE + "StationPage?" + SESSION_ID_PATH_PARAM;
	/**
	 * Expands to "stationmanager-api/app/sm/stationInfo?sessionId="; the page name starts
	 * lower-case, unlike StationPage, and must be kept exactly as written because URL paths
	 * compare case-sensitively.
	 */
	String STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE = STATION_MANAGER_API_URL_BASE + "stationInfo?" + SESSION_ID_PATH_PARAM;
	/**
	 * Simply the shared base, ending in "/", so whatever page name is joined to it needs no
	 * leading slash.
	 */
	String STATION_MANAGER_API_WIDGET_LIST_URL_BASE = STATION_MANAGER_API_URL_BASE;
	String STATION_MANAGER_API_CATEGORIES_PAGE_URL = "CategoriesPage";
	/**
	 * Bare path segment and bare parameter name with no separators and no "=", so the caller adds
	 * "?", "&" and "=" itself when joining them.
	 */
	String STATION_MANAGER_API_AUTO_SUGGESTION_PATH_PARAM = "AutoSuggestionResults";
	String STATION_MANAGER_API_AUTO_SUGGESTION_PATH_SEARCH_TERM = "searchTerm";
	/**
	 * Starts with "&", so it only fits after a query string is already open: detail base + "abc" +
	 * this + "news" yields "...StationPage?sessionId=abc&categoryPath=news".
	 */
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_CATEGORY_PATH_PARAM = "&" + "categoryPath" + "=";
	/**
	 * Lacks the leading "&" of the detail variant above, so the caller supplies whichever
	 * separator comes before it.
	 */
	String STATION_MANAGER_API_WIDGET_LIST_CATEGORY_PATH_PARAM = "categoryPath" + "=";
	/**
	 * Starts with "&" and ends with "=", like the user-station variant on the next line, so each
	 * is appended after an existing parameter and followed directly by its id value.
	 */
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_STATION_ID_PARAM = "&" + "stationId" + "=";
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_USER_STATION_ID_PARAM = "&" + "userStationId" + "=";
	
	/**
	 * Expands to "stationmanager-api/app/sm/myaha/configure?sessionId="; the per-environment
	 * versions below prefix it with a host root ending in "/".
	 */
	String STATION_MANAGER_MY_AHA_CONFIGURE_BASE = STATION_MANAGER_API_URL_BASE + "myaha/configure?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_MY_AHA_CONFIGURE_BASE_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_MY_AHA_CONFIGURE_BASE;
	String STATION_MANAGER_MY_AHA_CONFIGURE_BASE_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_MY_AHA_CONFIGURE_BASE;
	String STATION_MANAGER_MY_AHA_CONFIGURE_BASE_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_MY_AHA_CONFIGURE_BASE;
	String STATION_MANAGER_MY_AHA_CONFIGURE_BASE_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_MY_AHA_CONFIGURE_BASE;

	/**
	 * Host root plus the detail base gives a complete URL up to "sessionId="; since both parts are
	 * constants, the whole value is fixed at compile time.
	 */
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE;
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE;
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE;
	String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE;
	
	/**
	 * Station info counterpart of the detail URLs above, also ending in "sessionId=", so the
	 * caller appends the session value and then any "&" parameters.
	 */
	String STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE;
	String STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE;
	String STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE;
	String STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_API_STATION_INFO_DETAIL_URL_BASE;
	
	/**
	 * Ends in the "/" inherited from the shared base instead of in "sessionId=", so a page name
	 * comes next here, not a session value.
	 */
	String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_PRODUCTION = "https://stamanl1.mediahub.example/" +  STATION_MANAGER_API_WIDGET_LIST_URL_BASE;
	String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_STAGING1 = "https://stamans1.mediahub.example/" +  STATION_MANAGER_API_WIDGET_LIST_URL_BASE;
	String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_STAGING_NEW1 = "http://stamans3.mediahub.example/" +  STATION_MANAGER_API_WIDGET_LIST_URL_BASE;
	String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_API_WIDGET_LIST_URL_BASE;
	
	/**
	 * Stops at "app/" rather than "app/sm/", so the sorting endpoints sit one level above the
	 * widget endpoints; a sort URL is root + this base + the session parameter below + session
	 * value + sort type, for example
	 * "...stationmanager-api/app/setPresetSortingOrder?sessionId=abc&sortType=name".
	 */
	String STATION_MANAGER_SORT_STATION_BASE = "stationmanager-api/app/";
    String STATION_MANAGER_SORT_STATION_BASE_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_SORT_STATION_BASE;
	String STATION_MANAGER_SORT_STATION_BASE_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_SORT_STATION_BASE;
	String STATION_MANAGER_SORT_STATION_BASE_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_SORT_STATION_BASE;
	String STATION_MANAGER_SORT_STATION_BASE_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_SORT_STATION_BASE;
	/**
	 * Opens the query string with its own "?", so it must be the first thing appended to the sort
	 * base, before the "&sortType=" parameter.
	 */
	String STATION_MANAGER_SORT_SESSION_URL_PARAM = "setPresetSortingOrder?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_SORT_TYPE_URL_PARAM = "&" + "sortType" + "=";

	/**
	 * Unlike the sort base, this already includes the endpoint name and the session parameter, so
	 * only the session value is appended.
	 */
	String STATION_MANAGER_SORTING_TYPE_BASE = "stationmanager-api/app/getSortingInfo?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_SORTING_TYPE_BASE_URL_PRODUCTION = "https://stamanl1.mediahub.example/"+ STATION_MANAGER_SORTING_TYPE_BASE;
	String STATION_MANAGER_SORTING_TYPE_BASE_URL_STAGING1 = "https://stamans1.mediahub.example/"+ STATION_MANAGER_SORTING_TYPE_BASE;
	String STATION_MANAGER_SORTING_TYPE_BASE_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/"+ STATION_MANAGER_SORTING_TYPE_BASE;
	String STATION_MANAGER_SORTING_TYPE_BASE_URL_STAGING2 = "https://stamans2.mediahub.example/"+ STATION_MANAGER_SORTING_TYPE_BASE;
	
	/**
	 * Lives under "app/sm/" like the widget endpoints, whereas the sorting-info endpoint lives
	 * directly under "app/"; each endpoint keeps its own prefix.
	 */
	String STATION_MANAGER_GET_SHORTCUTS_BASE = "stationmanager-api/app/sm/getShortcutsConfigData?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_GET_SHORTCUTS_BASE_URL_PRODUCTION = "https://stamanl1.mediahub.example/"+ STATION_MANAGER_GET_SHORTCUTS_BASE;
	String STATION_MANAGER_GET_SHORTCUTS_BASE_URL_STAGING1 = "https://stamans1.mediahub.example/"+ STATION_MANAGER_GET_SHORTCUTS_BASE;
	String STATION_MANAGER_GET_SHORTCUTS_BASE_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/"+ STATION_MANAGER_GET_SHORTCUTS_BASE;
	String STATION_MANAGER_GET_SHORTCUTS_BASE_URL_STAGING2 = "https://stamans2.mediahub.example/"+ STATION_MANAGER_GET_SHORTCUTS_BASE;
	
	
    /**
     * Bare host roots ending in "/", for joining with the relative bases in this interface; two of
     * them are named STAGE rather than STAGING, so a search on the STAGING suffix misses them.
     */
    String STATION_MANAGER_BASE_URL_PRODUCTION = "https://stamanl1.mediahub.example/";
	String STATION_MANAGER_BASE_URL_STAGE1 = "https://stamans1.mediahub.example/";
	String STATION_MANAGER_BASE_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/";
	String STATION_MANAGER_BASE_URL_STAGE2 = "https://stamans2.mediahub.example/";
	
	/**
	 * Written out in full instead of being built from the host roots, so changing a root does not
	 * move these add and delete URLs; each still ends in "sessionId=" through the shared
	 * parameter.
	 */
	String STATION_MANAGER_ADD_STATION_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/addPresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_ADD_STATION_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/addPresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_ADD_STATION_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/addPresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_ADD_STATION_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/addPresetJson?" + SESSION_ID_PATH_PARAM;
	
	String STATION_MANAGER_DELETE_STATION_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/deletePresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_DELETE_STATION_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/deletePresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_DELETE_STATION_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/deletePresetJson?" + SESSION_ID_PATH_PARAM;
	String STATION_MANAGER_DELETE_STATION_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/deletePresetJson?" + SESSION_ID_PATH_PARAM;
	
	/**
	 * Relative endpoint with neither host nor directory, so it only forms a URL after a prefix
	 * that already ends in "/", with the session value following its "sessionId=".
	 */
	String STATION_MANAGER_API_STATION_ACTION_URL_BASE = "stationActionRequest?" + SESSION_ID_PATH_PARAM;

	/**
	 * Audio upload endpoints on an explicit port per environment; the CONTENT entry below uses
	 * another host, another scheme and no port, so it is not just the production entry under a
	 * different name.
	 */
	String AUDIO_SERVER_URL_PRODUCTION = "http://audiosvcl1.mediahub.example:4035/LSAudioProcessorSvc/ContentUpload";
	String AUDIO_SERVER_URL_STAGING1 = "http://audiosvcs1.mediahub.example:4035/LSAudioProcessorSvc/ContentUpload";
	String AUDIO_SERVER_URL_STAGING2 = "http://audiosvcs2.mediahub.example:4035/LSAudioProcessorSvc/ContentUpload";
	String AUDIO_SERVER_URL_CONTENT = "https://audio.mediahub.example/LSAudioProcessorSvc/ContentUpload";

	/**
	 * Host-only roots with no path and no trailing slash, so any path joined to them must begin
	 * with "/".
	 */
	String PROFILE_PICTURE_UPLOAD_URL_PRODUCTION = "https://portal1.mediahub.example";
	String PROFILE_PICTURE_UPLOAD_URL_STAGING1 = "https://iphones1.mediahub.example";
	String PROFILE_PICTURE_UPLOAD_URL_STAGING2 = "https://iphones2.mediahub.example";

	/**
	 * Password-reset form pages used as complete URLs, carrying no session parameter.
	 */
	String FORGOT_PASSWORD_URL_PRODUCTION = "https://newpassl1.mediahub.example/portalweb/site/passwordResetForm";
	String FORGOT_PASSWORD_URL_STAGING1 = "https://newpasss1.mediahub.example/portalweb/site/passwordResetForm";
	String FORGOT_PASSWORD_URL_STAGING2 = "https://newpasss1.mediahub.example/portalweb/site/passwordResetForm";

	/**
	 * Production page is spelled out in full while the staging pages are derived as tag +
	 * "/support.html", so changing the tags moves only the staging entries.
	 */
	String HELP_SUPPORT_URL_PRODUCTION = "https://www.radioportal.example/client_text/support.html";
	String HELP_SUPPORT_URL_STAGING1 = STAGING1_TAG + "/support.html";
	String HELP_SUPPORT_URL_STAGING2 = STAGING2_TAG + "/support.html";
	
	/**
	 * Follows the help page pattern: a production literal and staging values derived from the two
	 * tags.
	 */
	String PRIVACY_POLICY_URL_PRODUCTION = "https://www.radioportal.example/client_text/privacy_policy_2.html";
	String PRIVACY_POLICY_URL_STAGING1 = STAGING1_TAG + "/privacy_policy_2.html";
	String PRIVACY_POLICY_URL_STAGING2 = STAGING2_TAG + "/privacy_policy_2.html";

	/**
	 * Same pattern again; the file names carry their own suffix, so a new page version means
	 * editing all three lines.
	 */
	String TERMS_OF_SERVICE_URL_PRODUCTION = "https://www.radioportal.example/client_text/terms_of_service_2.html";
	String TERMS_OF_SERVICE_URL_STAGING1 = STAGING1_TAG + "/terms_of_service_2.html";
	String TERMS_OF_SERVICE_URL_STAGING2 = STAGING2_TAG + "/terms_of_service_2.html";

	/**
	 * Defined once with no staging counterpart, like the known-issues entry on the next line.
	 */
	String WEBSITE_FAQ_URL_PRODUCTION = "https://help.partner.example/vehicle/help-app.html";
	String HELP_KNOWN_ISSUES_URL = "http://mobileportal.example/help/issues";

	/**
	 * Client text root; the production help, privacy and terms pages spell this prefix out rather
	 * than build on it, so editing it alone changes none of them.
	 */
	String AHA_RADIO_CLIENT = "https://www.radioportal.example/client_text";
	
	/**
	 * Ends in "email=", so the caller appends the address, which must be percent-encoded: a "+"
	 * would otherwise be read as a space by form decoding and an "&" would start a new parameter.
	 */
	String RESET_PASSWORD_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/resetPasswordGenerateLink?email=";
	String RESET_PASSWORD_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/resetPasswordGenerateLink?email=";
	String RESET_PASSWORD_API_URL_STAGING_NEW1 = "https://stamans1.mediahub.example/stationmanager-api/app/resetPasswordGenerateLink?email=";
	String RESET_PASSWORD_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/resetPasswordGenerateLink?email=";

    /**
     * Relative base for the PIN device verification endpoint; joined to a host root it yields
     * "...stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=", and the session
     * value comes next.
     */
    String STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_BASE = "stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_BASE;

    /**
     * Status endpoint of the same PIN path; its method segment starts lower-case, unlike
     * GetVerificationUrl, and must be kept as written.
     */
    String STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_BASE = "stationmanager-api/app/pinAuthForDevice/getAuthStatus?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_PIN_AUTH_STATUS_BASE;

    /**
     * Device-code status endpoint under oauth2device, built like the PIN bases: a relative path
     * with the session parameter, then prefixed per environment.
     */
    String STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_BASE = "stationmanager-api/app/oauth2device/GetAuthStatus?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_STATUS_BASE;

    /**
     * Companion endpoint under the same oauth2device path, assembled the same way, so a change to
     * its relative base reaches all four environment values at once.
     */
    String STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_BASE = "stationmanager-api/app/oauth2device/GetUrlandDeviceCode?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_URL_PRODUCTION = "https://stamanl1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_URL_STAGING1 = "https://stamans1.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_BASE;
    String STATION_MANAGER_API_ACCOUNTS_ASSOCIATE_OAUTH_URL_STAGING2 = "https://stamans2.mediahub.example/" + STATION_MANAGER_ACCOUNTS_ASSOCIATE_OAUTH_BASE;

    /**
     * Full literals again rather than root plus base; the association, listing, unlinking and
     * sign-up groups all end in "sessionId=", so any further parameter must follow the session
     * value with "&".
     */
    String STATION_MANAGER_API_ACCOUNTS_CLIENT_TOKEN_LOGIN_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/setToken/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CLIENT_TOKEN_LOGIN_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/setToken/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CLIENT_TOKEN_LOGIN_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/setToken/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CLIENT_TOKEN_LOGIN_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/setToken/AssociateAccount?" + SESSION_ID_PATH_PARAM; 
    
    String STATION_MANAGER_API_ACCOUNTS_CREDENTIAL_LOGIN_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/userCredential/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CREDENTIAL_LOGIN_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/userCredential/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CREDENTIAL_LOGIN_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/userCredential/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_CREDENTIAL_LOGIN_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/userCredential/AssociateAccount?" + SESSION_ID_PATH_PARAM;
    
    String STATION_MANAGER_API_ACCOUNTS_LIST_LINK_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/AssociatedAccountsInfoRequest?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_LINK_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/AssociatedAccountsInfoRequest?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_LINK_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/AssociatedAccountsInfoRequest?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_LINK_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/AssociatedAccountsInfoRequest?" + SESSION_ID_PATH_PARAM;
    
    String STATION_MANAGER_API_ACCOUNTS_LIST_UNLINK_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/RemoveAccountAssociation?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_UNLINK_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/RemoveAccountAssociation?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_UNLINK_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/RemoveAccountAssociation?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_LIST_UNLINK_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/RemoveAccountAssociation?" + SESSION_ID_PATH_PARAM;
    
    String STATION_MANAGER_API_ACCOUNTS_SIGN_UP_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/AccountSignUpAPI?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_SIGN_UP_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/AccountSignUpAPI?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_SIGN_UP_URL_STAGING_NEW1 = "http://stamans3.mediahub.example/stationmanager-api/app/AccountSignUpAPI?" + SESSION_ID_PATH_PARAM;
    String STATION_MANAGER_API_ACCOUNTS_SIGN_UP_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/AccountSignUpAPI?" + SESSION_ID_PATH_PARAM;
    
	/**
	 * Nearby-configuration endpoints spell "?sessionId=" literally instead of using
	 * SESSION_ID_PATH_PARAM, so changing that constant leaves them untouched; these groups list
	 * STAGING1, STAGING2, STAGING3, then PRODUCTION.
	 */
	String NEARBY_CONFIG_GET_TRIPADVISOR_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
	String NEARBY_CONFIG_GET_TRIPADVISOR_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
	String NEARBY_CONFIG_GET_TRIPADVISOR_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
	String NEARBY_CONFIG_GET_TRIPADVISOR_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
	
	/**
	 * Coffee and food endpoints cover get suggestions, update, filter actions, get config, add and
	 * delete, each as four environment values ready for the session value.
	 */
	String NEARBY_CONFIG_COFFEE_HUNGRY_GETCONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_GETCONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_GETCONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_GETCONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
	
	String NEARBY_CONFIG_UPDATE_COFFEE_HUNGRY_RATING_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_COFFEE_HUNGRY_RATING_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_COFFEE_HUNGRY_RATING_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_COFFEE_HUNGRY_RATING_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
	
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_FILTER_ACTION_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_FILTER_ACTION_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_FILTER_ACTION_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_FILTER_ACTION_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
	
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_API_URL_STAGEING1 ="https://stamans1.mediahub.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_API_URL_STAGING2= "https://stamans2.mediahub.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
	String NEARBY_CONFIG_GET_COFFEE_HUNGRY_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
    
	String NEARBY_CONFIG_COFFEE_HUNGRY_ADDCONFIGHUNGRY_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_ADDCONFIGHUNGRY_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_ADDCONFIGHUNGRY_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_COFFEE_HUNGRY_ADDCONFIGHUNGRY_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
	
	String NEARBY_CONFIG_DELETE_COFFEE_HUNGRY_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_DELETE_COFFEE_HUNGRY_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_DELETE_COFFEE_HUNGRY_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
	String NEARBY_CONFIG_DELETE_COFFEE_HUNGRY_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
	
	/**
	 * Gas price read and update endpoints follow the same four-environment pattern, each ending in
	 * "sessionId=".
	 */
	String NEARBY_CONFIG_GET_GAS_PRISE_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_GET_GAS_PRISE_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_GET_GAS_PRISE_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_GET_GAS_PRISE_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
	
	String NEARBY_CONFIG_UPDATE_GAS_PRISE_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_GAS_PRISE_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_GAS_PRISE_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
	String NEARBY_CONFIG_UPDATE_GAS_PRISE_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
	
	/**
	 * Weather configuration has separate get, search, delete, add and reorder endpoints, each its
	 * own path under "app/" with the same session suffix.
	 */
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getWeatherConfig?sessionId=";
	
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_SEARCH_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_SEARCH_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_SEARCH_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
	String NEARBY_CONFIG_WEATHER_GET_WEATHER_CONFIG_SEARCH_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
	
	String NEARBY_CONFIG_WEATHER_DELETE_WEATHER_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_DELETE_WEATHER_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_DELETE_WEATHER_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_DELETE_WEATHER_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
	
	String NEARBY_CONFIG_WEATHER_ADD_WEATHER_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/addWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_ADD_WEATHER_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/addWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_ADD_WEATHER_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/addWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_ADD_WEATHER_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/addWeatherConfig?sessionId=";
	
	/**
	 * Like every STAGING3 entry in the nearby groups, its third value uses the same host that most
	 * station-manager STAGING_NEW1 entries use.
	 */
	String NEARBY_CONFIG_WEATHER_REORDER_WEATHER_CONFIG_API_URL_STAGING1 = "https://stamans1.mediahub.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_REORDER_WEATHER_CONFIG_API_URL_STAGING2 = "https://stamans2.mediahub.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_REORDER_WEATHER_CONFIG_API_URL_STAGING3 = "http://stamans3.mediahub.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";
	String NEARBY_CONFIG_WEATHER_REORDER_WEATHER_CONFIG_API_URL_PRODUCTION = "https://stamanl1.mediahub.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";


	
}
