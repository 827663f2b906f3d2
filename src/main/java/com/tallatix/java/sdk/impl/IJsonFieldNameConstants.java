/*
 * Gathers string constants in one interface: camelCase field keys, upper-case tag values such as
 * view modes, widget types and station hints, and one token placeholder. Every member is
 * implicitly public static final, so classes that implement the interface can use the names
 * unqualified, and other classes refer to them through the interface name. Each value is a
 * compile-time constant, so the compiler copies the text into every class that reads it; after
 * editing a value, recompile all dependents or they keep the old text. Several constants share one
 * value, so they read the same key.
 */
package com.tallatix.java.sdk.impl;

/**
 * Interface holding constants used in parsing various responses and requests
 * TODO: bifurcate this into multiple interfaces, each holding set of related constants  
 *
 */
public interface IJsonFieldNameConstants {
    
    /**
     * KEY holds the same text as HOTELS_CONFIG_USERPREFS_KEY_ID, so either constant looks up the
     * same entry; editing one leaves the other reading "key".
     */
    String KEY = "key";
    String TRACKING_ID = "trackingId";
    /**
     * COUNTRY, REGION_COUNTRY and the two WEATHER_CONFIG country constants all hold "country" and
     * are interchangeable as keys.
     */
    String COUNTRY = "country";
    /**
     * CITY and CITY_NAME both hold "city". STATE shares "state" with the two WEATHER_CONFIG state
     * constants.
     */
    String CITY = "city";
    String STATE = "state";
    String ZIP = "zip";
    String STREET_ADDRESS = "streetAddress";
    String USER_ID = "userId";
    String CHANNEL_ID = "channelId";
    String CON_VER = "conVer";
    String SM_ID = "smId";
    String ERROR = "error";
    String CONTENT = "content";
    String PARAMS = "params";
    String CUSTOM_PARAMS = "customParams";
    /**
     * The value is all lower-case, unlike its camelCase neighbours, so a field written as
     * "fileStream" would not match it.
     */
    String FILE_STREAM = "filestream"; 
    String URL = "url";
    String APP_URL = "appURL";
    String USE_IN_CAR_URL = "useInCarUrl";
    String LOCALE = "locale";
    String SEARCH = "search";
    String SEARCH_RESULTS = "searchResults";
    /**
     * The value carries an "is" prefix that the constant name drops, so searching the code for the
     * key text will not find this name.
     */
    String COLLECTION = "isCollection";
    String ACTIVE_TAB = "activeTab";
    String STATIONS = "stations";
    String TABLIST = "tabList";
    String TABS_COUNT = "tabsCount";
    /**
     * ID and GAS_CONFIG_ID both hold "id".
     */
    String ID = "id";
    String STREAM = "stream";
    String DESCRIPTION = "description";
    String LISTEN_TIME = "listenTime";
    String CONTENT_ID = "contentId";
    String ACTION = "action";
    String ORDER = "order";
    /**
     * The text "name" is shared by STATION_NAME, CATEGORY_SUB_NAME, the two USERPREFS_NAME_ID
     * constants and the two weather name constants; changing NAME alone leaves those still reading
     * "name".
     */
    String NAME = "name";
    /**
     * The status keys are short texts: STATUS_REF also holds "code", and TYPE also holds "type",
     * so those pairs read the same fields.
     */
    String STATUS_CODE = "code";
    String STATUS_TYPE = "type";
    String STATUS_MESSAGE = "msg";
    String STATION_HOME_PAGE_URL = "stationHomepage";
    String STATION_HINT = "stationHint";
    /**
     * These hint values are upper-case, while FACEBOOK and TWITTER further down hold "facebook"
     * and "twitter"; String.equals treats each pair as different.
     */
    String STATION_HINT_FACEBOOK = "FACEBOOK";
    String STATION_HINT_TWITTER = "TWITTER";
    String STATION_HINT_PUBLIC_TWITTER = "PUBLIC_TWITTER";
    String PUBLISHER_NAME = "publisher";
    String STATE_VERSION = "stateVer";
    String EVENT_TYPE = "eventType";
    String EVENT_SEVERITY = "eventSeverity";
    String EVENT_DESC = "eventDesc";
    String DATE = "date";
    String ELAPSED_TIME = "elapsedTime";
    String ELAPSED_TEMESTAMP = "elapsedTimestamp";
    String ELAPSED_BYTES = "elapsedBytes";
    String HOST = "host";
    String DAILY_REPORT = "dailyReport";
    /**
     * The label constants end in LABEL, but their values end in "Text", for example
     * "locationText", so search by value rather than by name.
     */
    String LOCATION_LABEL = "locationText";
    String PUBLISHER_LABEL = "publisherText";
    String LANGUAGE_LABEL = "languageText";
    String STATION_HOME_PAGE_LABEL = "homepageText";
    String EXPLICIT_LABEL = "explicitText";
    String ADD_TO_PRESETS_LABEL = "addToPresetText";
    String REMOVE_FROM_PRESETS_LABEL = "removeFromPresetText";
    String VIEW_MODES = "viewModes";
    /**
     * View modes are upper-case tag values, not field names, so a case-sensitive comparison with
     * "list" or "map" fails.
     */
    String VIEW_MODE_LIST = "LIST";
    String VIEW_MODE_FILMSTRIP= "FILMSTRIP";
    String VIEW_MODE_MAP = "MAP";
    
    
    // Result object parse strings
    String ERROR_CONTENT = "errorContent" ;
    /**
     * RESUMING ("resuming") and RESUME ("resume") are distinct keys and do not read each other's
     * field.
     */
    String RESUMING = "resuming" ;
    
    // Station object parse strings
    String STATION_STATE = "stationState" ;
    String STATION_NAME = "name" ;
    /**
     * Both station ID prefixes are upper-case and three characters long; a case-sensitive
     * String.startsWith would not match a lower-case "old" or "new".
     */
    String STATION_ID_PREFIX_OLD = "OLD" ;
    String STATION_ID_PREFIX_NEW = "NEW" ;
    
    // Status object parse strings
    String STATUS_REF = "code" ;
    String ACTION_ID = "actionId" ;
    
    /**
     * EXPLICIT and STATION_ISEXPLICIT both hold "explicit", while PLAYEXPLICIT holds the separate
     * key "playExplicit".
     */
    String EXPLICIT = "explicit" ;
    
    // Token substitution strings
    String SESSION_ID_PATTERN = "{SESSION_ID}" ;
    
    // Location info
    String GEOLOCATION = "geoLocation";
    /**
     * The short keys "lat" and "lon" are the same as LAT and LON, but the user weather station
     * constants use the full words "latitude" and "longitude", so the two shapes cannot read each
     * other's fields.
     */
    String GEOLOCATION_LATITUDE = "lat";
    String GEOLOCATION_LONGITUDE = "lon";

    String ABOUT = "about";
    String AREA_NAME = "areaName";
   
    // Country info
    String REGION_COUNTRY = "country";
    String REGION_LOCATION_NAME = "locationName";
    
    String DETAIL = "detail";
    /**
     * The value is "isLastContent", without the weather part of the constant name.
     */
    String IS_WEATHER_LAST_CONTENT = "isLastContent" ;
    
    //Categories
    String CATEGORY_NAME = "categoryName" ;
    /**
     * CATEGORY_SUB_HEADER_NAME and STATION_SUBHEADER both hold "subHeader". CATEGORY shares
     * "category" with HOTELS_CONFIG_CATEGORY_ID.
     */
    String CATEGORY_SUB_HEADER_NAME =  "subHeader" ;
    String CATEGORY = "category" ;
    String CATEGORY_ID = "categoryId" ;
    
    //Station Manager
    String SEARCH_URL = "stationManagerSearchUrl" ;
    
    String SETTINGS = "settings" ;
    
    //TODO: bifurcate in to constants interfaces for various specific scenarios
    String DISCOVER_MODE_FLAG = "discoverMode";
    String DISCOVER_HOME_PAGE_URL = "discoveryHomeURL";
    /**
     * SESSION_ID, HOTELS_CONFIG_SESSION_ID and WEATHER_CONFIG_SESSION_ID all hold "sessionId".
     */
    String SESSION_ID = "sessionId";
    /**
     * These are the texts "true" and "false", not booleans. Comparing them with String.equals is
     * case-sensitive, whereas Boolean.parseBoolean ignores case and returns false for anything
     * other than "true", including null.
     */
    String TRUE = "true";
    String FALSE = "false";
    String REQUIRED = "REQUIRED";
    String EXCLUDE_TAGS = "excludeTags";
    String POLICY_BASED_TAG = "policyBased";
    String POLICY = "policy";
    String BOOKMARK = "bookmark";
    String PLAYEXPLICIT = "playExplicit";
    String NA = "NA";
    /**
     * STATION_ISPRESET, STATION_ISEXPLICIT and STATION_ISDISABLED hold the same texts as PRESET,
     * EXPLICIT and DISABLED. STATION_GROUP equals STATION_GROUPNAME, but STATION_GROUPS
     * ("stationGroups") is a different key.
     */
    String STATION_ISPRESET = "preset";
    String STATION_ISEXPLICIT = "explicit";
    String STATION_ISDISABLED = "disabled";
    String STATION_GROUP = "stationGroup";
    String STATION_CLASS = "stationClass";
    
    //New Keys
    String EXT_APP_STATUS = "extAppStatus";
    String ICON_VERSION = "iconVersion";
    /**
     * Only the foreground and background values carry the "default" prefix; BEACON_INTERVAL is the
     * plain "beaconInterval" key.
     */
    String FOREGROUND_BEACON_INTERVAL="defaultForegroundBeaconInterval";
    String BACKGROUND_BEACON_INTERVAL="defaultBackgroundBeaconInterval";
    String BEACON_INTERVAL="beaconInterval";
    /**
     * PRIORITY and STATION_PRIORITY both hold "priority".
     */
    String PRIORITY = "priority";
    String CONTENT_UPDATE = "contentUpdate";
    String SEGMENT_NAME = "segmentName";
    String SEGMENT_ID = "segmentId";
    /**
     * This value uses an underscore, unlike the camelCase keys around it, so "mobileUrl" would not
     * match.
     */
    String MOBILE_URL = "mobile_url";
    String PRESET = "preset";
    String DISPLAY_NAME = "displayName";
    String WIDGETGROUPS = "widgetGroups";
    String WIDGETS = "widgets";
    String STATION_PRIORITY = "priority";
    String MEDIA_TYPE = "mediaType";
    String OK="OK";
    String DESCR="descr";
    String CATEGORY_IMAGE_URL="categoryImgUrl";
    String CATEGORY_MORE_DATA_URL="moreCategoryDataUrl";
    String COLOR="color";
    /**
     * Many of the COFFEE_HUNGRY_CONFIG values are generic keys that other constants share:
     * "baseUrl" with WEATHER_CONFIG_BASE_URL, "stationId" with STATION_ID, "locale" with LOCALE,
     * and "rating" with RATING.
     */
    String COFFEE_HUNGRY_CONFIG_PAGE_TITLE_ID="configHungryPageTitle";
    String COFFEE_HUNGRY_CONFIG_SEARCH_TERM_LABEL_ID="searchTermLabel";
    String COFFEE_HUNGRY_CONFIG_BASEURL_ID="baseUrl";
    String COFFEE_HUNGRY_CONFIG_STAION_ID="stationId";
    String COFFEE_HUNGRY_CONFIG_SEARCH_TERM_PLACE_HOLDER_ID="searchTermPlaceHolder";
    String COFFEE_HUNGRY_CONFIG_RATING_TOP_MGS_ID="ratingTopMessage";
    String COFFEE_HUNGRY_CONFIG_RATING_LABEL_ID="ratingsLebel";
    String COFFEE_HUNGRY_CONFIG_FILTER_ACTION_URL_ID="filterActionUrl";   
    String COFFEE_HUNGRY_CONFIG_RATING_FILTER_SHOWALL_ID="ratingFilterShowAll";
    String COFFEE_HUNGRY_CONFIG_RATING_FILTER_2STARS_ID="ratingFilter2Stars";
    String COFFEE_HUNGRY_CONFIG_RATING_FILTER_3STARS_ID="ratingFilter3Stars";
    String COFFEE_HUNGRY_CONFIG_RATING_FILTER_4STARS_ID="ratingFilter4Stars";
    String COFFEE_HUNGRY_CONFIG_RATING_FILTER_5STARS_ID="ratingFilter5Stars";
    String COFFEE_HUNGRY_CONFIG_FILTER_RESULTS_LABEL_ID="filterResultsLabel";
    String COFFEE_HUNGRY_CONFIG_USER_NAME_ID="userName";
    String COFFEE_HUNGRY_CONFIG_SUGGESTION_URL_ID="suggestionsUrl";
    String COFFEE_HUNGRY_CONFIG_FILTER_RESULTS_ID="filterResults";
    String COFFEE_HUNGRY_CONFIG_OFF_LABEL_ID="offLabel";
    String COFFEE_HUNGRY_CONFIG_ON_LABEL_ID="onLabel";
    String COFFEE_HUNGRY_CONFIG_USERPREFS_ID="userPreference";
    String COFFEE_HUNGRY_CONFIG_USERPREFS_NAME_ID="name";
    String COFFEE_HUNGRY_CONFIG_USERPREFS_RATING_ID="rating";
    String COFFEE_HUNGRY_CONFIG_USERPREFS_ISKEYWORD_ID="isKeyword";
    String COFFEE_HUNGRY_CONFIG_LOCALE_ID="locale";
    String COFFEE_HUNGRY_CONFIG_SERVICE_CATEGORY_ID="serviceCategory";
    String FEATURED="featured";
    String STATION_LIST = "gridStationList";
    /**
     * ASYNC contains SYNC as a substring, so a contains or endsWith check for "SYNC" also matches
     * "ASYNC"; use an exact comparison to tell them apart.
     */
    String SYNC="SYNC";
    String ASYNC="ASYNC";
    String ACTION_DEFS="actionDefs";
    String SERVER_VERSION="serverVersion";
    String STATUS="status";
    String ACTION_RESULTS="actionResults";
    String COFFEE_HUNGRY_CONFIG_ADD_COFFEEURL_ID="addCoffeeUrl";
    String COFFEE_HUNGRY_CONFIG_UPDATE_COFFEEURL_ID="updateCoffeeUrl";
    String COFFEE_HUNGRY_CONFIG_DEL_COFFEEURL_ID="delCoffeeUrl";
    /**
     * This key sits among the coffee entries but holds "deleteKeyword", which is distinct from
     * HOTELS_CONFIG_KEYWORD_ID ("keyword").
     */
    String HOTELS_CONFIG_USERPREFS_DELETE_KEYWORD_ID="deleteKeyword";
    /**
     * The text "stationId" is also held by the GAS_CONFIG, HOTELS_CONFIG, WEATHER_CONFIG and
     * COFFEE_HUNGRY_CONFIG station ID constants, so all of them read one key.
     */
    String STATION_ID = "stationId";
    String SERVICES = "services";
    String WEATHER_RESPONSE = "weatherResponse";
    String WEATHER_REQUEST = "weatherRequest";
    String EXPIRES_TIME = "expires";
    String IMAGE_URL = "imageURL";
    String ICON = "icon";
    String LAT = "lat";
    String LON = "lon";
    String LAYER_0 = "layer0";
    String LAYER_1 = "layer1";
    String LAYER_2 = "layer2";
    String DYNAMIC = "dynamic";
    String MEASURE = "measure";
    String MEASURE_UNITS = "measureUnits";
    String RATING="rating";
    String REVIEW_COUNT="reviewCount";
    String HIDE_PROGRESS_BAR="hideProgressBar";
    String LAST_PLAYED_STATION="lastPlayedStation";
    String LAST_PLAYED_CONTENT="lastPlayedContent";
    String LAST_PLAYED_STATION_DATE="lastPlayedStationDate";
    String LAST_PLAYED_CONTENT_DATE="lastPlayedContentDate";
    String CATEGORY_PATH="categoryPath";
    String STATION_DETAIL="stationDetail";
    String UPDATE_TIME="updateTime";
    String CONTENT_TYPE="contentType";
    String PARAMETERS="parameters";
    String RETURN_MODE="returnMode";
    String CACHEABLE="cacheable";
    String CAN_PREFETCH="canPrefetch";
    String CACHE_POLICY="cachePolicy";
    String PRESET_INDEX="presetIndex";
    String SOURCE="source";
    String LIKE_STATUS="likeStatus";
    //TODO: bifurcate in to constants interfaces for various specific scenarios
    String LIKE_IMAGE_URL = "likeImageURL";
    String LIKE_SELECTED_URL = "likeSelectedURL";
    String DISLIKE_IMAGE_URL = "dislikeImageURL";
    String DISLIKE_SELECTED_URL = "dislikeSelectedURL";
    String LOCK_IMAGE_URL = "lockImageURL" ;
    String INITIAL_VIEW_URL = "initialViewURL" ;
    //TODO Requires refactoring out - this data should not be extracted in the SDK layer
    String LAYER1_RELEVANCE_INFO = "locDesc" ;  
    String IRATED = "iRated";
    String AVAILABLE_USER_REGIONS_RESPONSE="availableUserRegionsResponse";
    String CURRENT_USER_REGION_ID="currentUserRegionId";
    String USER_REGIONS="userRegions";
    String REGION="region";
    String USER_REGION_ID="userRegionId";
    /**
     * The value is abbreviated to "usrStationId"; it is not "userStationId".
     */
    String USER_STATION_ID = "usrStationId" ;
    String LONG_NAME = "longName";
    String SERVICE_ID = "serviceId" ;
    /**
     * TYPE shares "type" with STATUS_TYPE.
     */
    String TYPE = "type";

    String REFERENCE = "reference";
    
    String TERMS_OF_SERVICE_URL="termsOfServiceUrl";
    String PARTNERS_INFO_URL="partnersInfoUrl";
    String KNOWN_ISSUES_URL="knownIssuesUrl";
    String PRIVACY_POLICY_URL="privacyPolicyUrl";

    String USER_RATING = "userRating";
    /**
     * CATEGORY_SUB_NAME holds "name", and CATEGORY_PAGE_BASE_URL equals PAGE_BASE_URL
     * ("pageBaseUrl").
     */
    String CATEGORY_SUBCATEGORIES="subCategories";
    String CATEGORY_SUB_NAME="name";
    String CATEGORY_SUB_QUERY_STRING="queryString";
    String CATEGORY_PAGE_BASE_URL="pageBaseUrl";
    
    //Segmented carousel json fields
    String DESC="desc";
    String TITLE2="title2";
    String PORTRAIT_ID="portraitId";
    String CONTENT_RATING="contentRating";
    String CONTENT_REVIEW_COUNT="contentReviewCount";
    String LANGUAGES="languages";
   
    String SERVICE_INFO="serviceInfo";
    String SHARE="share";
    /**
     * These lower-case share keys are distinct from the upper-case STATION_HINT_FACEBOOK and
     * STATION_HINT_TWITTER values.
     */
    String FACEBOOK="facebook";
    String TWITTER="twitter";
    String EMAIL="email";
    String CATEGORY_FILTER="categoryFilter";
    String EXCLUDE="exclude";
    String INCLUDE="include";
    String INJECT="inject";
    String EXPIRATION="expiration";
    String ICON_TAG="iconTag";
    
    String DESCRIPTION_1="description1";
    String DESCRIPTION_2="description2";
    String HEADER_TEXT="headerText";
    String CONTENT_URL="contentURL";
    String ADDRESS="address";
    String DAY="day";
    String AVAILABILITY="availability";
    String GET_SUPPORT_URL = "getSupportUrl";
    /**
     * The value "morePrev" is shorter than the constant name suggests.
     */
    String MORE_NEXT="moreNext";
    String MORE_PREVIOUS="morePrev";
    String CONTENT_PROVIDER_LOGO_URL="contentProviderLogoURL";
    /**
     * PARTNER_LOGO_URL equals CONTENT_PROVIDER_LOGO, and LOGO_SMALL_URL equals
     * STATION_LOGO_SMALL_URL. CONTENT_PROVIDER_LOGO_URL ("contentProviderLogoURL") is a separate
     * key.
     */
    String PARTNER_LOGO_URL="partnerLogoUrl";
    String LOGO_SMALL_URL="logoSmallUrl";
    String CONTENT_PROVIDER_NAME="contentProviderName";
    String STATION_MORE_STATION_DATA_URL= "moreStationDataUrl"; 
    String STATION_MORE_STATION_TEXT="moreStationText";
    String STATION_MORE_STATION_PAGE_URL="moreStationPageUrl";
    String IMAGE_PACK_BASE_URL="imagePackBaseUrl";
    String LOCAL_SEARCH_API_URL="localSearchApiUrl";
    String MAX_RESULTS="maxResults";
    String QUERY="query";
    String REGULAR="regular"; 
    String TITLE="title";
    
    /**
     * GAS_CONFIG_DISPLAY_NAME, GAS_CONFIG_ID and GAS_CONFIG_STATION_ID reuse top-level texts.
     * GAS_CONFIG_PRICES_PAGE_TITLE equals HOTELS_CONFIG_PAGE_TITLE_ID. The value "userPreferences"
     * differs from the singular "userPreference" used by COFFEE_HUNGRY_CONFIG_USERPREFS_ID.
     */
    String GAS_CONFIG_DISPLAY_NAME = "displayName";
    String GAS_CONFIG_FUEL_TYPE_LABEL = "label";
    String GAS_CONFIG_ID = "id";
    String GAS_CONFIG_ORIGINAL_NAME = "originalName";
    String GAS_CONFIG_PRICES_PAGE_TITLE = "pageTitle";
    String GAS_CONFIG_SELECTED = "selected";
    String GAS_CONFIG_STATION_ID = "stationId";
    String GAS_CONFIG_UPDATE_URL = "updateUrl";
    String GAS_CONFIG_USER_PREFERENCES = "userPreferences";
    
    String USER = "user";
    /**
     * The key text is "birthYear", so the field it names holds a year, not an age.
     */
    String USER_AGE = "birthYear";
    
    /**
     * Several hotel config values overlap other constants: the category, session ID, station ID,
     * page title, key and name entries each equal a constant declared elsewhere.
     */
    String HOTELS_CONFIG_SUCCESS_TITLE_ID = "successTitle";
    String HOTELS_CONFIG_BUTTON_LABEL_ID="buttonLabel";
    String HOTELS_CONFIG_CATEGORY_ID="category";
    String HOTELS_CONFIG_CATEGORY_LABEL_ID="categoryLabel";
    String HOTELS_CONFIG_CONFIG_CATEGORY_ID="configCategory";
    String HOTELS_CONFIG_CONFIG_KEYWORD_ID="configKeyword";
    String HOTELS_CONFIG_KEYWORDBLURB_ID="keywordBlurb";
    String HOTELS_CONFIG_KEYWORD_LABEL_ID="keywordLabel";
    String HOTELS_CONFIG_SAVE_ID="save";
    String HOTELS_CONFIG_SESSION_ID="sessionId";
    String HOTELS_CONFIG_STATION_ID="stationId";
    String HOTELS_CONFIG_PAGE_TITLE_ID="pageTitle";
    String HOTELS_CONFIG_USERPREFS_ID="tripAdvisorCategories";
    String HOTELS_CONFIG_KEYWORD_ID="keyword";
    String HOTELS_CONFIG_NO_CATEGORY_OPTION_ID="noCategoryOption";
    String HOTELS_CONFIG_USERPREFS_KEY_ID="key";
    String HOTELS_CONFIG_USERPREFS_NAME_ID="name";
    String HOTELS_CONFIG_DATA_THEME_ID="dataTheme";
    String HOTELS_CONFIG_STATICWEB_ID="staticweb";
    String HOTELS_CONFIG_SMS_GATRACKING_ID="smGATrackingId";
    String HOTELS_CONFIG_SUCCESSMGS_ID="successMessage";
    String HOTELS_CONFIG_VALIDATION_MGS_ID="validatonMsg";
    /**
     * ICON_URL, PROVIDER_ICON_URL and the four sized ICON_URL_ variants are separate keys, each
     * ending in "URL" with upper-case letters.
     */
    String ICON_URL_LARGE="iconURLLarge";
    String ICON_URL_MEDIUM="iconURLMedium";
    String ICON_URL_SMALL="iconURLSmall";
    String ICON_URL_PRESSED="iconURLPressed";
    String PREFETCH_MAX="prefetchMax";
    String PORTRAIT_URL_PATTERN="portaitURLPattern";
    String MAX_TEMP="maxTemp";
    String MIN_TEMP="minTemp";
    String TIME="time";
    String SIGNATURE_TAG = "signature";
    
    /**
     * The value is "htmlAttributions", not a "results" key, and PUBLISH_TIME likewise holds
     * "published".
     */
    String PROVIDER_RESULTS="htmlAttributions";
    String VERIFIED = "verified";
    String ICON_URL = "iconURL";
    String PROVIDER_STRING = "providerString";
    String PROVIDER_ICON_URL = "providerIconURL";
    String CONTACT_INFO = "contactInfo";
    String PHONE = "phone";
    String PHONETIC_NAMES = "phoneticNames";
    String HIGHLIGHT = "highlight";
    String INSTRUCTIONS = "instructions";
    String RESUME = "resume";
    String RELEVANCE = "relevance";
    String RELEVANCE_INFO = "relevanceInfo";
    String ACTIVATED = "activated";
    String ACTIVE="active";
    String AUDIO_PAUSE="audiopause";
    String EXPANDED_CONDITIONS="expandedConditions";
    String DISPLAY_ORDER="displayOrder";
    String PUBLISH_TIME="published";
    String DATA="data";
    String DURATION="duration";
    String SPEED="speed";
    String AVERAGE_SPEED="averageSpeed";
    String TRAVEL_TIME="travelTime";
    /**
     * The value "georef" is all lower-case.
     */
    String GEO_REF = "georef";
    String FORMATTED_ADDRESS = "formattedAddress";
    String TAGS = "tags";
    String THUMBNAIL = "thumbnail";
    
    String STATION_SHORT_STATION_INFO="shortStationInfo";
    String STATION_TITLE_SHORT="stationTitleShort";
    String STATION_SUBHEADER="subHeader";
    String STATION_TOTAL_COUNT="totalCount";
    String STATION_STATION_QUERY_STRING="stationQueryString";
    
    String SOURCE_SM_ID="sourceSmId";
    String ROOM_TYPE = "roomType";
    String AHA_LITE_DISCOVERY_URL="ahaLiteDiscoveryUrl";
    
    String MY_AHA_CATEGORY_NAME_ID="myAhaCategoryId";
    String MY_AHA_CATEGORY_NAME = "myAhaCategory";
    String MY_AHA_STATION_MANAGER_ID = "myAhaSMId";
    String MY_AHA_UP_NEXT_STATION_MANAGER_ID = "upNextSMId";
    
    /**
     * The action values are plain lower-case words; the delete action equals DELETE ("delete").
     */
    String MY_AHA_CONFIG_STATION_ACTION_ADD="add";
    String MY_AHA_CONFIG_STATION_ACTION_REORDER="reorder";
    String MY_AHA_CONFIG_STATION_ACTION_DELETE="delete";
    String STATION_ID_TO_PAUSE_AFTER_LAST_CONTENT="pauseAfterLastContentForStation";
    
    
    String CONFIG_APP_URL="configAppURL";
    String USER_NAME="username";
    String PROBABILITY_OF_PRECIPITATION = "probabilityOfPrecipitation";
    String TEMP = "temp";
    String EXT_APP_URL = "extAppUrl";
    String FB_AUTH_URL = "fbAuthUrl";
    String TWITTER_AUTH_URL = "twitterAuthURL";
    
    String WEATHER_API_URL="weatherApiUrl";
    /**
     * The search response entries share "country", "state" and "name" with the top-level
     * constants, and "cityCode" and "language" with the user weather station entries.
     */
    String WEATHER_CONFIG_SEARCH_RESPONCE_ID="weatherCityList";
    String WEATHER_CONFIG_SEARCH_RESPONSE_COUNTRY="country";
    String WEATHER_CONFIG_SEARCH_RESPONSE_STATE="state";
    String WEATHER_CONFIG_SEARCH_RESPONSE__CITYCODE="cityCode";
    String WEATHER_CONFIG_SEARCH_RESPONSE_CITY_NAME="name";
    String WEATHER_CONFIG_SEARCH_RESPONSE_LANGUAGE="language";
    
    String WEATHER_CONFIG_STATION_ID="stationId";
    String WEATHER_CONFIG_USER_WEATHER_STATIONS="userWeatherStations"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_CITYCODE="cityCode"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_COUNTRY="country"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_STATE="state"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_NAME="name"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_LANGUAGE="language"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_LATITUDE="latitude"; 
    String WEATHER_CONFIG_USER_WEATHER_STATIONS_LONGITUDE="longitude"; 
    String WEATHER_CONFIG_WEATHER_SETTINGS="weatherSettings"; 
    String WEATHER_CONFIG_BASE_URL="baseUrl";
    String WEATHER_CONFIG_ACTION="configAction";
    String WEATHER_CONFIG_SEARCHING="searching";
    String WEATHER_CONFIG_SESSION_ID="sessionId";
    String GUEST_START_UP_MESSAGE="guestStartupMessage";
    String GUEST_START_UP_AUDIO_URL="guestStartupAudioUrl";
    String SEARCH_WIDGET_RESULTS_PAGE_URL="searchResultsPageUrl";
    String SEARCH_WIDGET_PREFILL_TEXT="prefillText";
    String SEARCH_WIDGET_CONTEXTUAL_SEARCH_SUPPORTED_TEXT="contextualSearchSupported";
    
    /**
     * Widget types are upper-case tag values whose text can differ from the constant name; for
     * example, WIDGET_TYPE_PREMIUM_SERVICES holds "HORIZONTAL_SCROLL_BANNER" and WIDGET_TYPE_TAB
     * holds "TAB_GROUP".
     */
    String WIDGET_TYPE_CATEGORY = "GRID_CATEGORY";
    String WIDGET_TYPE_HEADER = "HEADER";
    String WIDGET_TYPE_HORIZONTAL = "HORIZONTAL_LIST";
    String WIDGET_TYPE_PREMIUM_SERVICES = "HORIZONTAL_SCROLL_BANNER";
    String WIDGET_TYPE_STATION_DETAIL = "STATION_DETAIL";
    String WIDGET_TYPE_STATION = "STATION";
    String WIDGET_TYPE_GRID_STATION = "GRID_STATION";
    String WIDGET_TYPE_WEBVIEW = "WEBVIEW";
    /**
     * WIDGET_DATA_URL sits among the widget types but is a camelCase field key ("dataURL"), not a
     * type value.
     */
    String WIDGET_DATA_URL = "dataURL";
    String WIDGET_TYPE_MESSAGE = "MESSAGE";
    String WIDGET_TYPE_SEARCH = "SEARCH";
    String WIDGET_TYPE_TAB = "TAB_GROUP";
    String WIDGET_TYPE_TWOBYONE = "TWO_BY_ONE_BANNER";
    String WIDGET_TYPE_FEATURED = "FEATURED_BANNER" ;
    String WIDGET_TYPE_NBYONE = "N_BY_ONE_BANNER" ;
    
    String ACC_STATUS = "accStatus";
    String AUDIO_SERVICE_SHOUT_URL = "audioServicesShoutURL";
    String SHOUT_RECORD_TIME = "recordTime";
    String CITY_NAME = "city";
    String CLOSED = "closed";
    String CONTENT_PROVIDER_IMAGE_URL = "contentProviderImageURL";
    String CONTENT_PROVIDER_LOGO = "partnerLogoUrl";
    String CONTENT_PROVIDER_URL = "contentProviderURL";
    /**
     * CONTENT_VERSION ("contentVer") and CON_VER ("conVer") are different keys.
     */
    String CONTENT_VERSION = "contentVer";
    String DESCRIPTION_VERSION = "descriptionVer";
    String DAY_OF_WEEK = "dayOfWeek";
    String DELETABLE = "deletable";
    String DELETE = "delete";
    String DELETE_ALL = "deleteAll";
    String DEPTH = "depth";
    String DISABLED = "disabled";
    String FILTERS = "filters";
    String FOLLOW = "follow";
    String LANGUAGE = "language";
    String LBS = "lbs";
    String MESSAGE_STR = "messageStr";
    String MORE_DATA = "moreData";
    String MORE_DETAILS_URL = "moreDetailsURL";
    String PAGE_BASE_URL = "pageBaseUrl";
    String PAGE_NUM = "pageNum";
    String PAGE_SIZE = "pageSize";
    String RADIUS = "radius";
    String RATING_IMAGE = "ratingImage";
    String SEARCH_REQUEST = "searchRequest";
    String START_TIME = "startTime";
    String SUBTYPE = "subtype";
    String TOPIC = "topic";
    String UPDATE = "update";
    
    String STATION_BASE_STATION_URL = "baseStationUrl";
    String STATION_DETAIL_CONTENT_URL = "contentUrl";
    /**
     * The value "l10NStrings" mixes a digit and an upper-case N, so it must be copied exactly.
     */
    String STATION_DETAIL_LOCALIZED_TEXT = "l10NStrings";
    String STATION_GROUPNAME = "stationGroup";
    String STATION_GROUPS = "stationGroups";
    String STATION_LOGO_SMALL_URL = "logoSmallUrl";
    String STATION_NEARBY = "nearby";
    String STATION_ORDER = "stationOrder";
    /**
     * Each station manager URL key is distinct; the search variant is SEARCH_URL, which is
     * declared earlier in the interface.
     */
    String STATION_MANAGER_URL = "stationManagerUrl";
    String STATION_MANAGER_API_URL = "stationManagerApiUrl";
    String STATION_MANAGER_ASSOCIATED_ACCOUNTS_URL = "stationManagerAssociatedAccountsUrl";
    String STATION_MANAGER_BROWSE_API_URL = "stationManagerBrowseApiUrl";
    String RICH_STATION_MANAGER_BROWSE_API_URL = "richStationManagerBrowseApiUrl";
    String STATION_MANAGER_PRESETS_API_URL = "stationManagerPresetsApiUrl";
    String STATION_MANAGER_PRESETS_URL = "stationManagerPresetsUrl";
    
}
