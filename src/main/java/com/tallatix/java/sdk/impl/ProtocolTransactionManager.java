package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.log.ALog;
import java.util.Locale;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants{
	
    public String URLtoAhaServer = "https://gateway.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
    /**
     * The trailing "?" means query parameters are appended straight after it.
     */
    public String URLtoOAuthAhaServer = "https://auth.example/OauthService/session?";
    public String URLtoAhaStationManager = "https://stationmanager.example/stationmanager-api/PresetStation";
	public String URLtoForgotPassword = "https://password.example/web/site/passwordResetForm";
	public String URLtoUploadProfilePicture = "https://profile.example";
	public String URLtoHelpSupport = "https://www.radio-service.example/client_text/support.html";
	public String URLtoPrivacyPolicy = "https://www.radio-service.example/client_text/privacy_policy_2.html";
	public String URLtoWebsiteFaq = "https://help.partner.example/partner/help.html";
	public String URLtoTermsOfService = "https://www.radio-service.example/client_text/terms_of_service_2.html";
	public String URLtoInitialAlert = "http://www.mobile-service.example/notify/alert.json";	
	public String URLtoKnownIssues = "http://mobile-service.example/help/issues";
	/**
	 * Null until assigned, so any reader must handle a missing audio server URL.
	 */
	public String URLtoAudioServer = null;
	public String URLtoContentAudioServer = "https://audio.example/LSAudioProcessorSvc/ContentUpload";

	//Station Manager Link
	public String URLtoWidgetList		 		= "https://stationmanager.example/stationmanager-api/app/sm/";
	/**
	 * URLs ending in "sessionId=" expect the session id value to be appended directly to the
	 * string.
	 */
	public String URLtoStationDetailWidget 	= "https://stationmanager.example/stationmanager-api/app/sm/StationPage?sessionId=";
	public String URLtoStationInfoDetail 		= "https://stationmanager.example/stationmanager-api/app/sm/stationInfo?sessionId=";
	public String URLtoStationDelete 			= "https://stationmanager.example/stationmanager-api/app/deletePresetJson?sessionId=";
	public String URLtoStationAdd			 	= "https://stationmanager.example/stationmanager-api/app/addPresetJson?sessionId=";
	
	public String URLtoAccountsList = "https://stationmanager.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
	public String URLtoAccountsUnlink = "https://stationmanager.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
	public String URLtoAccountsSignUp = "https://stationmanager.example/stationmanager-api/app/AccountSignUpAPI?sessionId=";
	public String URLtoAccountsCredentialLogin = "https://stationmanager.example/stationmanager-api/app/userCredential/AssociateAccount?sessionId=";
	public String URLtoAccountsOAUTHLogin = "https://stationmanager.example/stationmanager-api/app/oauth2device/GetUrlandDeviceCode?sessionId=";
	public String URLtoAccountsClientTokenLogin = "https://stationmanager.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
	public String URLtoAccountsOAUTHStatus = "https://stationmanager.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";

	public String URLtoAccountsPinAuthUrl = "https://stationmanager.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
	public String URLtoAccountsPinAuthStatus = "https://stationmanager.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
	
	//Sorting
	public String URlToSortPresetStations = "https://stationmanager.example/stationmanager-api/app/";
	public String URlToSortTypeSupported = "https://stationmanager.example/stationmanager-api/app/getSortingInfo?sessionId=";
	public String URlToMyAhaConfigDetails = "https://stationmanager.example/stationmanager-api/app/sm/myaha/configure?sessionId=";

	//Web Integration
    public String URLtoAhaOAuthAhaServer = "https://gateway.example/OauthService/session?";
    public String URLtoAhaCreateTokenOAuthServer = "https://gateway.example/OauthService/create_token?";

    //shortcut station
    public String URLtoAhaGetShortcutsConfigData = "https://stationmanager.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";

    //Weather and gas prices stations
    public static String URLtoGetWeatherConfig = "https://stationmanager.example/stationmanager-api/app/getWeatherConfig?sessionId=";
	public static String URLtoReorderCityList = "https://stationmanager.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";
	public static String URLtoWeatherSearchCity = "https://stationmanager.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
    public static String URLtoGetGasPricesConfig = "https://stationmanager.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
	public static String URLtoUpdateGasPricesConfig = "https://stationmanager.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";

	//CoffeeHungry Station
	public static String URLtoGetCoffeeHungry = "https://stationmanager.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
	public static String URLtoUpdateRatingsCoffeeHungry = "https://stationmanager.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
	public static String URLtoGetCoffeeHungryFilterActions = "https://stationmanager.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
	public static String URLtoGetAddConfigCoffee = "https://stationmanager.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
	public static String URLtoGetSuggestionsForCoffee = "https://stationmanager.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
	public static String URLtoDeleteCoffeeHungry = "https://stationmanager.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";

	//TripAdvisor Station and nearby weather config
	public static String URLtoGetTripAdvisorConfig = "https://stationmanager.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
	public static String URLtoAddCityWeatherConfigForNearByConfig = "https://stationmanager.example/stationmanager-api/app/addWeatherConfig?sessionId=";
	public static String URLtoDeleteWeatherConfig = "https://stationmanager.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";

	/**
	 * Final constants, so every request built by this class reports the same protocol and SDK
	 * versions.
	 */
	private final String protocolVer = "2.1.2";
	private final String sdkVersion = "6.5";
	private String deviceId;
	private String guestUniqueId;
	private String unhashedPassword;
	private String username;
	private boolean wasOAuthUsed;
	private String reminderAppVersion = "";
	private String appKey = "";
	private String appId = "";	
	private boolean useWebIntegration;
	private String OAuthToken;
	/**
	 * Stays Locale.US until something assigns another locale.
	 */
	private Locale locale = Locale.US; //default
	private String hardwareInfo = "";
	private String currentTimeZone = "";
	private String tokenType = "";
	
	private static final String TAG = "ProtocolTransactionManager";
	//Make true for getting Logs, Make false for removing Logs.
	private static final boolean DEBUG = true;
	private static ProtocolTransactionManager sInstance;
	
	private AhaServiceImpl.LocationManagerHelper mLocationManagerHelper;

	private static final String AHA_PLATFORM = "android";
	
    private static final String ALGO = "AES";
    /**
     * A 0 to 16 range with an exclusive end spans 16 units, which is the length of a 128-bit AES
     * key when the units are bytes.
     */
    private static final int KEY_STARTING_INDEX = 0;
    private static final int KEY_FINAL_INDEX = 16;

    // Fixed test location, only used when SHOULD_USE_HARD_CODED_LOCATION is true
    private static final String LOCATION = "[{\"timestamp\":1411469008,\"lon\":2.286887,\"accuracy\":0,\"speed\":0,\"heading\":0,\"altitude\":0,\"lat\":48.832452}]";
    private static final boolean SHOULD_USE_HARD_CODED_LOCATION = false;
    private static final int REQUEST_RETRY_COUNT = 3;

    /**
     * OAuth and PIN codes share values but not meanings: 1 is pending for OAuth and failed for
     * PIN, so compare a result only against constants of its own kind.
     */
    public static final int OAUTH2_AUTHENTICATION_SUCCESS = 0;
    public static final int OAUTH2_AUTHENTICATION_PENDING = 1;
    public static final int OAUTH2_AUTHENTICATION_FAILED = 2;
    public static final int PIN_AUTHENTICATION_SUCCESS = 0;
    public static final int PIN_AUTHENTICATION_FAILED = 1;

	public JSONObject onDemandBeaconResponseObject = null;

	/**
	 * These flags are static, so they are shared process-wide and are not reset by initialize().
	 */
	public static boolean isSessionRefresh = false;
	public static boolean isPolicyAppliedFromSession;
	public static boolean beaconResponseStatus;

	Object listCreatingRunnableObject = new Object();
	private final URLConnection urlConnection = new URLConnection();

	/**
     * Default Constructor
     * @param platform the platform
     * @param LMHelper the location manager helper
	 */
	private ProtocolTransactionManager(Platform platform, AhaServiceImpl.LocationManagerHelper LMHelper){
		mLocationManagerHelper = LMHelper;
		if (DEBUG)
		{ALog.d(TAG, "ProtocolTransactionManager() mLocationManagerHelper is "+((mLocationManagerHelper != null) ? "not " : "")+"null");}

		enableProtocolLogger();
	}
	
    /**
     * Each call builds a new instance and replaces the previous one, so callers holding an earlier
     * getInstance() result keep the old object and its instance fields.
     */
    public static void initialize(Platform platform, AhaServiceImpl.LocationManagerHelper platformObject) {
    	sInstance = new ProtocolTransactionManager(platform, platformObject);
    }

    /**
     * Throws NullPointerException instead of creating an instance lazily, because only
     * initialize() has the platform arguments needed to build one.
     */
    public static ProtocolTransactionManager getInstance() {
		if (sInstance == null) {
			throw new NullPointerException("You must first call "+TAG+".initialize()");
		}

        return sInstance;
    }

	/**
	 * The session id is not kept in a field here; reads go through SessionImpl, so a manager
	 * replaced by initialize() does not hold its own copy.
	 */
	private String getSessionId() {
		return SessionImpl.getSessionIdKluge();
	}

	/**
	 * Writes also go through SessionImpl, so the new value is what getSessionId() returns
	 * afterwards.
	 */
	private void setSessionId(String sessionId) {
		SessionImpl.setSessionIdKluge(sessionId);
	}

	public Locale getLocale() {
		return locale;
	}

	protected void setHardwareInfo(String HWINFO) {
		hardwareInfo = HWINFO;
	}

	protected void setTokenType(String token) { tokenType = token; }
}
