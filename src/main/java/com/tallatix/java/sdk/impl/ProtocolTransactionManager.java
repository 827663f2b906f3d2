package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IAccountsRequestListener;
import com.tallatix.java.sdk.IAccountsSignUpServiceListener;
import com.tallatix.java.sdk.IAddFilterForCoffeeHungry;
import com.tallatix.java.sdk.IAddWeatherConfig;
import com.tallatix.java.sdk.IAssociatedAccountUnlinkListener;
import com.tallatix.java.sdk.ICallBackAuthenticateService;
import com.tallatix.java.sdk.ICallBackPINAuthService;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IDeleteCityForWeatherConfig;
import com.tallatix.java.sdk.IDeleteCoffeeHungryFilter;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IGetFilterActions;
import com.tallatix.java.sdk.IGetGasPricesConfig;
import com.tallatix.java.sdk.IGetShortcutsAppInfo;
import com.tallatix.java.sdk.IGetWeatherConfig;
import com.tallatix.java.sdk.IHotelsListener;
import com.tallatix.java.sdk.IHungryFilterSearch;
import com.tallatix.java.sdk.IPollingTimerListener;
import com.tallatix.java.sdk.IReOrderCity;
import com.tallatix.java.sdk.IResetPassword;
import com.tallatix.java.sdk.ISearchSuggestionListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.IUpdateCofeeHungryFilter;
import com.tallatix.java.sdk.IUpdateGasPricesConfig;
import com.tallatix.java.sdk.IWeatherCitySearch;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.SortType;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationListWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetBaseImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetsPageImpl;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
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
	public String URLtoAccountsUnlink = "https://stationmanager.example/stationmanager-api/app/RemoveAccountAssociation?sessionId=";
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

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	protected void setLocationManagerHelper(AhaServiceImpl.LocationManagerHelper LMHelper) {
		mLocationManagerHelper = LMHelper;
	}

	protected void setDebugIpAddress(String ipAddress) {
		urlConnection.setDebugHeaderIpAddr(ipAddress);
	}

	protected String getSDKVersion() {
		return sdkVersion;
	}

	protected String getForgotPasswordURL() {
		return URLtoForgotPassword;
	}

	/**
	 * False until a location helper has been set.
	 */
	private boolean isGpsEnabled() {
		return (mLocationManagerHelper != null) && mLocationManagerHelper.getGPSEnabled();
	}

	private void enableProtocolLogger() {
		urlConnection.setProtocolLogEnabled(DEBUG);
	}

	/**
	 * AES with the first 16 bytes of the key; the cipher text is returned Base64 encoded.
	 */
	private String encryptTokenInAESFormat(String token, byte[] key) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(key, KEY_STARTING_INDEX, KEY_FINAL_INDEX), ALGO);
		Cipher cipher = Cipher.getInstance(ALGO);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes("UTF-8")));
	}

	/**
	 * The password is sent as md5(timestamp + md5(password + PKEY) + PKEY), the form the renew
	 * request also uses; the plain password is kept for that renew.
	 */
	protected void sessionRequestForUser(boolean isOAuthUsed, String username, String password, String oAuthToken,
			boolean useWebIntegration, long timestamp, String deviceId, String appSecret, String appVersion, Locale locale,
			boolean gpsEnabled, String appKey, String appId, JSONArray stationUpdate, SessionRequestListener listener) {
		this.appKey = appKey;
		this.appId = appId;
		this.unhashedPassword = password;
		String securePassword = null;
		if (password != null) {
			securePassword = Util.md5(timestamp + Util.md5(password + Util.PKEY) + Util.PKEY);
		}
		Runnable sessionRequestRunnable = new SessionRequestRunnable(isOAuthUsed, username, securePassword, oAuthToken,
				useWebIntegration, timestamp, deviceId, appVersion, locale, gpsEnabled, stationUpdate, listener);
		ProtocolRequest request = new ProtocolRequest(sessionRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSessionSyncRequest(request);
	}

	protected void sessionRequestForGuestUser(boolean isOAuthUsed, String guestUniqueId, String oAuthToken,
			boolean useWebIntegration, long timestamp, String deviceId, String appSecret, String appVersion, Locale locale,
			boolean gpsEnabled, String appKey, String appId, JSONArray stationUpdate, PlatformGeoLocation geoLocation,
			SessionRequestListener listener) {
		this.appKey = appKey;
		this.appId = appId;
		Runnable guestSessionRequestRunnable = new GuestSessionRequestRunnable(isOAuthUsed, guestUniqueId, oAuthToken,
				useWebIntegration, timestamp, deviceId, appVersion, locale, gpsEnabled, stationUpdate, geoLocation, listener);
		ProtocolRequest request = new ProtocolRequest(guestSessionRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSessionSyncRequest(request);
	}

	protected void sessionRequestForSSOUsingToken(boolean isOAuthUsed, String tokenType, String token,
			boolean useWebIntegration, long timestamp, String deviceId, String appVersion, Locale locale,
			boolean gpsEnabled, String appKey, String appId, PlatformGeoLocation geoLocation, SessionRequestListener listener) {
		this.appKey = appKey;
		this.appId = appId;
		Runnable ssoSessionRequestRunnable = new SessionRequestUsingSSOTokenRunnable(isOAuthUsed, tokenType, token,
				useWebIntegration, timestamp, deviceId, appVersion, locale, gpsEnabled, geoLocation, listener);
		ProtocolRequest request = new ProtocolRequest(ssoSessionRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSessionSyncRequest(request);
	}

	protected void sessionRefresh(SummaryResponseHandler summaryResponseHandler, BeaconRefreshHandler beaconRefreshHandler,
			Session.CallbackSessionUpdate refreshListener, long timestamp) {
		Runnable sessionRefreshRunnable = new SessionRefreshRequestRunnable(summaryResponseHandler, beaconRefreshHandler,
				refreshListener, timestamp);
		ProtocolRequest request = new ProtocolRequest(sessionRefreshRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSessionSyncRequest(request);
	}

	protected void sessionRenew(SummaryResponseHandler summaryResponseHandler, BeaconRefreshHandler beaconRefreshHandler,
			long timestamp, JSONArray stationUpdate) {
		Runnable sessionRenewRunnable = new SessionRenewRunnable(summaryResponseHandler, beaconRefreshHandler, timestamp,
				isGpsEnabled(), stationUpdate);
		ProtocolRequest request = new ProtocolRequest(sessionRenewRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSessionSyncRequest(request);
	}

	/**
	 * The creation key is md5 of the timestamp and device id sent with the request, salted with
	 * Util.PKEY; the two account conversions below build it the same way.
	 */
	protected void userCreationRequest(String email, String password, String displayName, String gender, int yearBorn,
			long timestamp, PlatformGeoLocation location, Locale locale, boolean marketingOptIn, String deviceId,
			String appSecret, UserCreationRequestListener listener) {
		Runnable userCreationRequestRunnable = new UserCreationRequestRunnable(email, password, displayName, gender, yearBorn,
				timestamp, Util.md5(timestamp + deviceId + Util.PKEY), location, locale, deviceId, marketingOptIn, listener);
		new Thread(userCreationRequestRunnable).start();
	}

	protected void createAccountForGuestUser(String guestSessionId, String password, String uniqueDeviceId, String email,
			String gender, int yearBorn, String displayName, long timestamp, boolean eMarketOptionEnabled, Locale locale,
			PlatformGeoLocation location, UserCreationRequestListener listener) {
		Runnable createAccountRunnable = new CreateAccountForGuestUserRunnable(guestSessionId, password, uniqueDeviceId, email,
				gender, yearBorn, displayName, timestamp, eMarketOptionEnabled, Util.md5(timestamp + uniqueDeviceId + Util.PKEY),
				locale, location, listener);
		new Thread(createAccountRunnable).start();
	}

	protected void createAccountForGuestUserUsingSsoToken(NewUserData userDetails, String tokenType, String token,
			String guestSessionId, PlatformGeoLocation location, Locale locale, boolean eMarketOptionEnabled,
			String uniqueDeviceId, long timestamp, UserCreationRequestListener listener) {
		Runnable createAccountRunnable = new CreateAccountForGuestUserUsingSsoTokenRunnable(userDetails, tokenType, token,
				guestSessionId, Util.md5(timestamp + uniqueDeviceId + Util.PKEY), location, locale, eMarketOptionEnabled,
				uniqueDeviceId, timestamp, listener);
		new Thread(createAccountRunnable).start();
	}

	protected void tokenCreationForSDP(String partnerId, String email, String password, long timestamp,
			ICreateAhaTokenForSDPListener listener) {
		Runnable tokenCreationRunnable = new TokenCreationForSDPRequestRunnable(partnerId, email, password, timestamp, listener);
		new Thread(tokenCreationRunnable).start();
	}

	protected void sendEmailConfirmation(NewUserData user, EmailVerificationRequestListener listener) {
		Runnable sendVerificationEmailRunnable = new SendVerificationEmailRunnable(user, listener);
		new Thread(sendVerificationEmailRunnable).start();
	}

	/**
	 * Queued like an ordinary beacon. As in the on-demand beacons, the connectivity state goes out
	 * as clientState and connectivity as 0.
	 */
	protected void sendBeaconWithLocations(ArrayList locations, ConnectivityState connectivity, HashMap moreData,
			JSONArray stationUpdate, SendBeaconListener listener) {
		Runnable sendBeaconRunnable = new SendBeaconRunnable(getSessionId(), connectivity.getConnectivityState(), 0,
				moreData, locations, stationUpdate, listener);
		ProtocolRequest request = new ProtocolRequest(sendBeaconRunnable, ProtocolRequest.AhaBeaconPriority.Medium);
		BeaconDispatcher.getInstance().addAsyncRequest(request);
	}

	protected void postNewShout(byte[] shoutData, StationImpl station, JSONArray stationUpdate, String trackingId,
			Station.CallbackPostMessageAction callback) {
		Runnable sendNewJSONShoutRunnable = new SendNewJSONShoutRunnable(station, shoutData, stationUpdate, trackingId, callback);
		ProtocolRequest request = new ProtocolRequest(sendNewJSONShoutRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSyncRequest(request);
	}

	/**
	 * The service id is the station id without its "NEW" and "OLD" markers, as for service
	 * activation.
	 */
	protected void shareRequest(StationImpl station, PlatformGeoLocation location, String url, String status) {
		String serviceId = Util.replace(station.getStationId(), "NEW", "");
		serviceId = Util.replace(serviceId, "OLD", "");
		Runnable shareTransactionRunnable = new ShareTransactionRunnable(getSessionId(), serviceId, location, url, status);
		ProtocolRequest request = new ProtocolRequest(shareTransactionRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSyncRequest(request);
	}

	protected void shareRequest(StationImpl station, ContentImpl content) {
		String serviceId = Util.replace(station.getStationId(), "NEW", "");
		serviceId = Util.replace(serviceId, "OLD", "");
		Runnable shareTransactionRunnable = new ShareTransactionRunnable(getSessionId(), serviceId, content.getContentId());
		ProtocolRequest request = new ProtocolRequest(shareTransactionRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSyncRequest(request);
	}

	protected void addStationRequest(String stationId, AddStationRequestListener listener) {
		Runnable addStationRequestRunnable = new AddStationRequestRunnable(stationId, listener);
		ProtocolRequest request = new ProtocolRequest(addStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
		BeaconDispatcher.getInstance().addSyncRequest(request);
	}

	/**
	 * All ids go into one request as a comma-separated list, as in deleteStationRequest.
	 */
	protected void stationsAddRequest(List stationIdList, AddStationRequestListener listener) {
		String sessionId = getSessionId();
		if (sessionId == null)
			return;

		StringBuffer addStationURL = new StringBuffer(URLtoStationAdd);
		addStationURL.append(sessionId);
		addStationURL.append("&stationId=");
		for (int i = 0; i < stationIdList.size(); i++) {
			if (i > 0) {
				addStationURL.append(',');
			}
			addStationURL.append(stationIdList.get(i).toString());
		}
		ALog.i("ProtocolTransactionManager", "********addStationURL=" + addStationURL);

		Runnable stationsAddRequestRunnable = new StationsAddRequestRunnable(addStationURL.toString(), listener);
		new Thread(stationsAddRequestRunnable).start();
	}

	protected void accountListRequest(IAccountsRequestListener listener) {
		String sessionId = getSessionId();
		if (sessionId == null)
			return;

		Runnable getAccountListRequestRunnable = new GetAccountListRequestRunnable(URLtoAccountsList + sessionId, listener);
		new Thread(getAccountListRequestRunnable).start();
	}

	protected void accountSignUpRequest(AccountServiceName serviceName, Map attributeMap, String explicitContent,
			String emailUpdates, String termsAccepted, IAccountsSignUpServiceListener listener) {
		Runnable accountsSignUpRequestRunnable = new AccountsSignUpRequestRunnable(serviceName, attributeMap, explicitContent,
				emailUpdates, termsAccepted, listener);
		new Thread(accountsSignUpRequestRunnable).start();
	}

	/**
	 * The password is AES encrypted with the first 16 characters of
	 * md5(userName + account name + session id + PKEY), as in the sign-up request.
	 */
	protected void accountCredentialsLoginRequest(AccountServiceName service, Map URLParams, ICallBackAuthenticateService _authCallback) {
		ALog.v("ProtocolTransactionManager", "service is ::" + service.getAccountServiceName());
		String sessionId = getSessionId();
		if (sessionId == null)
			return;

		String url;
		try {
			String userName = String.valueOf(URLParams.get("userName"));
			String aesKey = Util.md5(userName + service.getAccountServiceName() + sessionId + Util.PKEY).substring(0, 16);
			String encryptedPwd = encryptTokenInAESFormat(String.valueOf(URLParams.get("password")), aesKey.getBytes());
			url = URLtoAccountsCredentialLogin + sessionId + "&accountName=" + service.getAccountServiceName()
					+ "&userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(encryptedPwd, "UTF-8");
		} catch (Exception e) {
			ALog.d("ProtocolTransactionManager", "accountCredentialsLoginRequest - Exception while Encrypting Token - " + e.getMessage());
			_authCallback.onErrorResponse("Exception occurred");
			return;
		}

		Runnable accountCredentialsLoginRequestRunnable = new AccountCredentialsLoginRequestRunnable(url, _authCallback);
		new Thread(accountCredentialsLoginRequestRunnable).start();
	}

	protected void accountOAuthLoginRequest(AccountServiceName service, Map URLParams, ICallBackAuthenticateService _authCallback) {
		ALog.v("ProtocolTransactionManager", "service is ::" + service.getAccountServiceName());
		String sessionId = getSessionId();
		if (sessionId == null)
			return;

		String url = URLtoAccountsOAUTHLogin + sessionId + "&accountName=" + service.getAccountServiceName();
		Runnable accountOAuthRequestRunnable = new AccountOAuthAuthenticateServiceRequestRunnable(url, _authCallback);
		new Thread(accountOAuthRequestRunnable).start();
	}

	/**
	 * Each entry of URLParams (e.g. the client token) is appended to the URL as a query parameter.
	 */
	protected void accountClientTokenRequest(AccountServiceName service, Map URLParams, ICallBackAuthenticateService _authCallback) {
		ALog.v("ProtocolTransactionManager", "service is ::" + service.getAccountServiceName());
		String sessionId = getSessionId();
		if (sessionId == null)
			return;

		StringBuffer url = new StringBuffer(URLtoAccountsClientTokenLogin);
		url.append(sessionId).append("&accountName=").append(service.getAccountServiceName());
		Iterator i = URLParams.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			url.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue())));
		}
		Runnable accountClientTokenRequestRunnable = new AccountClientTokenServiceRequestRunnable(url.toString(), _authCallback);
		new Thread(accountClientTokenRequestRunnable).start();
	}

	/**
	 * Runs on the caller's (polling timer) thread. The server's authStatus is passed on as the
	 * listener's error type: OAUTH2_AUTHENTICATION_PENDING makes the account manager poll again.
	 */
	protected void pollForAccountAuthStatus(AccountServiceName service, String deviceCode, IPollingTimerListener listener) {
		String sessionId = getSessionId();
		if (sessionId == null) {
			listener.onErrorResponse("There is no session");
			return;
		}

		String url = URLtoAccountsOAUTHStatus + sessionId + "&accountName=" + service.getAccountServiceName()
				+ "&authStatusRequestCode=" + deviceCode;
		try {
			String respString = urlConnection.requestDataFromUrl(url, new JSONObject(), 1);
			if (respString == null) {
				listener.onErrorResponse("Error processing the request. Please try again later.");
				return;
			}
			JSONObject authTknResp = new JSONObject(respString).optJSONObject("authTokenResponse");
			JSONObject status = authTknResp.getJSONObject("status");
			if (StatusType.valueOf(status.optInt("type")) == StatusType.STATUS_TYPE_ERROR) {
				listener.onErrorResponse(status.optString("msg"));
				return;
			}
			int authStatus = authTknResp.optInt("authStatus", OAUTH2_AUTHENTICATION_FAILED);
			listener.onResponse(authStatus == OAUTH2_AUTHENTICATION_SUCCESS, authTknResp.optString("authStatusMessage"), authStatus);
		} catch (Exception e) {
			ALog.e("ProtocolTransactionManager", "Exception occured polling account auth status :", e);
			listener.onErrorResponse("Exception occurred");
		}
	}

	protected String sendUserSettings(String url, JSONObject userSettings) {
		return urlConnection.requestDataFromUrl(url, userSettings, REQUEST_RETRY_COUNT);
	}

	protected String requestToGetUserRegions(String url, JSONObject availableUserRegionsRequest) {
		return urlConnection.requestDataFromUrl(url, availableUserRegionsRequest, REQUEST_RETRY_COUNT);
	}

	protected String requestToChangeUserCurrentRegion(String url, JSONObject changeUserRegionRequest) {
		return urlConnection.requestDataFromUrl(url, changeUserRegionRequest, REQUEST_RETRY_COUNT);
	}

	protected String postImageToUrl(String url, byte[] image, JSONObject metaData) {
		return urlConnection.postDataToUrl(url, image, metaData);
	}

	protected String postShoutToUrl(String url, byte[] shout, JSONObject metaData) {
		return urlConnection.postDataToUrl(url, shout, metaData);
	}

    /**
     * Points every URL field at the host set for the given server. Each branch assigns all fields,
     * so switching servers leaves no value from the previous target behind. A value that matches
     * no branch changes nothing: instance fields stay as they were (the defaults above on a fresh instance), and
     * static fields keep their last values.
     */
    protected void setTargetServer(TargetServer targetServer) {
        // Enum constants are compared by reference, so a null argument matches no branch and falls
        // through without throwing.
        if (targetServer == TargetServer.PRODUCTION) {
            // Most URLs end in an open query parameter such as "sessionId=". The value is appended
            // as-is. For example, the getWeatherConfig URL plus "abc" gives
            // ".../getWeatherConfig?sessionId=abc".
            URLtoAhaServer = "https://iphonel1.streamnet.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "https://stamanl1.streamnet.example/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpassl1.streamnet.example/streamweb/site/passwordResetForm";
            URLtoUploadProfilePicture = "https://media1.streamnet.example";
            URLtoHelpSupport = "https://www.streamradio.example/client_text/support.html";
            URLtoPrivacyPolicy = "https://www.streamradio.example/client_text/privacy_policy_2.html";
            URLtoTermsOfService = "https://www.streamradio.example/client_text/terms_of_service_2.html";
            // The same alert URL is assigned in every branch, so this endpoint does not change
            // with the target server.
            URLtoInitialAlert = "http://www.streammobile.example/notify/alert.json";
            // Ends in "?" rather than a named parameter, so the whole query string is appended
            // after it. URLtoAhaOAuthAhaServer uses the same path on a different host, so the two
            // are not interchangeable.
            URLtoOAuthAhaServer = "https://authl1.streamnet.example/OauthService/session?";
            // Ends in "/", so a path segment is appended rather than a query value.
            URLtoWidgetList = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/StationPage?sessionId=";
            URLtoStationInfoDetail = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/stationInfo?sessionId=";
            URLtoStationDelete = "https://stamanl1.streamnet.example/stationmanager-api/app/deletePresetJson?sessionId=";
            URLtoStationAdd = "https://stamanl1.streamnet.example/stationmanager-api/app/addPresetJson?sessionId=";

            URLtoAccountsList ="https://stamanl1.streamnet.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
            URLtoAccountsUnlink ="https://stamanl1.streamnet.example/stationmanager-api/app/RemoveAccountAssociation?sessionId=";
            URLtoAccountsSignUp ="https://stamanl1.streamnet.example/stationmanager-api/app/AccountSignUpAPI?sessionId=";
            URLtoAccountsCredentialLogin ="https://stamanl1.streamnet.example/stationmanager-api/app/userCredential/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHLogin ="https://stamanl1.streamnet.example/stationmanager-api/app/oauth2device/GetUrlandDeviceCode?sessionId=";
            URLtoAccountsClientTokenLogin ="https://stamanl1.streamnet.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHStatus ="https://stamanl1.streamnet.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";
            URLtoAccountsPinAuthUrl ="https://stamanl1.streamnet.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
            URLtoAccountsPinAuthStatus ="https://stamanl1.streamnet.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
            // Ends at "app/", like URLtoWidgetList ends at "sm/". Anything appended here is a path
            // segment.
            URlToSortPresetStations = "https://stamanl1.streamnet.example/stationmanager-api/app/";
            URlToSortTypeSupported = "https://stamanl1.streamnet.example/stationmanager-api/app/getSortingInfo?sessionId=";
            URlToMyAhaConfigDetails = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/myaha/configure?sessionId=";

            URLtoAhaOAuthAhaServer = "https://iphonel1.streamnet.example/OauthService/session?";
            URLtoAhaCreateTokenOAuthServer = "https://iphonel1.streamnet.example/OauthService/create_token?";
            URLtoAhaGetShortcutsConfigData = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";
            // These reassign the static fields to the production hosts. This is what restores them
            // after an earlier staging call.
            URLtoWeatherSearchCity = "https://stamanl1.streamnet.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
            URLtoAddCityWeatherConfigForNearByConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/addWeatherConfig?sessionId=";
            URLtoGetGasPricesConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
            URLtoUpdateGasPricesConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
            URLtoGetWeatherConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getWeatherConfig?sessionId=";
            URLtoDeleteWeatherConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
            URLtoReorderCityList = "https://stamanl1.streamnet.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";

            URLtoGetSuggestionsForCoffee = "https://stamanl1.streamnet.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
            URLtoGetAddConfigCoffee = "https://stamanl1.streamnet.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungry = "https://stamanl1.streamnet.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
            URLtoDeleteCoffeeHungry = "https://stamanl1.streamnet.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
            URLtoUpdateRatingsCoffeeHungry = "https://stamanl1.streamnet.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungryFilterActions = "https://stamanl1.streamnet.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
            URLtoGetTripAdvisorConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
        } else if (targetServer == TargetServer.STAGING1 || targetServer == TargetServer.IP) {
            URLtoAhaServer = "https://iphones1.streamnet.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "https://stamans1.streamnet.example/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpasss1.streamnet.example/streamweb/site/passwordResetForm";
            URLtoUploadProfilePicture = "https://iphones1.streamnet.example";
            // Help, privacy and terms pages use the shared "/stg/" paths. The STAGING1, STAGING2
            // and STAGING3 branches all assign the same three values.
            URLtoHelpSupport = "https://www.streamradio.example/client_text/stg/support.html";
            URLtoPrivacyPolicy = "https://www.streamradio.example/client_text/stg/privacy_policy_2.html";
            URLtoTermsOfService = "https://www.streamradio.example/client_text/stg/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.streammobile.example/notify/alert.json";
            URLtoOAuthAhaServer = "https://auths1.streamnet.example/OauthService/session?";
            URLtoWidgetList = "https://stamans1.streamnet.example/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "https://stamans1.streamnet.example/stationmanager-api/app/sm/StationPage?sessionId=";
            URLtoStationInfoDetail = "https://stamans1.streamnet.example/stationmanager-api/app/sm/stationInfo?sessionId=";
            URLtoStationDelete = "https://stamans1.streamnet.example/stationmanager-api/app/deletePresetJson?sessionId=";
            URLtoStationAdd = "https://stamans1.streamnet.example/stationmanager-api/app/addPresetJson?sessionId=";

            URLtoAccountsList ="https://stamans1.streamnet.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
            URLtoAccountsUnlink ="https://stamans1.streamnet.example/stationmanager-api/app/RemoveAccountAssociation?sessionId=";
            URLtoAccountsSignUp ="https://stamans1.streamnet.example/stationmanager-api/app/AccountSignUpAPI?sessionId=";
            URLtoAccountsCredentialLogin ="https://stamans1.streamnet.example/stationmanager-api/app/userCredential/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHLogin ="https://stamans1.streamnet.example/stationmanager-api/app/oauth2device/GetUrlandDeviceCode?sessionId=";
            URLtoAccountsClientTokenLogin ="https://stamans1.streamnet.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHStatus ="https://stamans1.streamnet.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";
            URLtoAccountsPinAuthUrl ="https://stamans1.streamnet.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
            URLtoAccountsPinAuthStatus ="https://stamans1.streamnet.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
            URlToSortPresetStations = "https://stamans1.streamnet.example/stationmanager-api/app/";
            URlToSortTypeSupported = "https://stamans1.streamnet.example/stationmanager-api/app/getSortingInfo?sessionId=";
            URlToMyAhaConfigDetails = "https://stamans1.streamnet.example/stationmanager-api/app/sm/myaha/configure?sessionId=";
            // AHA PARAMS
            URLtoAhaOAuthAhaServer = "https://iphones1.streamnet.example/OauthService/session?";
            URLtoAhaCreateTokenOAuthServer = "https://iphones1.streamnet.example/OauthService/create_token?";
            URLtoAhaGetShortcutsConfigData = "https://stamans1.streamnet.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";

            // WEATHER PARAMS
            URLtoWeatherSearchCity = "https://stamans1.streamnet.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
            URLtoAddCityWeatherConfigForNearByConfig = "https://stamans1.streamnet.example/stationmanager-api/app/addWeatherConfig?sessionId=";
            URLtoGetGasPricesConfig = "https://stamans1.streamnet.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
            URLtoUpdateGasPricesConfig = "https://stamans1.streamnet.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
            URLtoGetWeatherConfig = "https://stamans1.streamnet.example/stationmanager-api/app/getWeatherConfig?sessionId=";
            URLtoDeleteWeatherConfig = "https://stamans1.streamnet.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
            URLtoReorderCityList = "https://stamans1.streamnet.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";

            URLtoGetSuggestionsForCoffee = "https://stamans1.streamnet.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
            URLtoGetAddConfigCoffee = "https://stamans1.streamnet.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungry = "https://stamans1.streamnet.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
            URLtoDeleteCoffeeHungry = "https://stamans1.streamnet.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
            URLtoUpdateRatingsCoffeeHungry = "https://stamans1.streamnet.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungryFilterActions = "https://stamans1.streamnet.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
            URLtoGetTripAdvisorConfig = "https://stamans1.streamnet.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
        } else if (targetServer == TargetServer.STAGING2) {
            URLtoAhaServer = "https://iphones2.streamnet.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "https://stamans2.streamnet.example/stationmanager-api/PresetStation";
            // STAGING2 keeps the newpasss1 password-reset host, the same one STAGING1 uses.
            URLtoForgotPassword = "https://newpasss1.streamnet.example/streamweb/site/passwordResetForm";
            URLtoUploadProfilePicture = "https://iphones2.streamnet.example";
            URLtoHelpSupport = "https://www.streamradio.example/client_text/stg/support.html";
            URLtoPrivacyPolicy = "https://www.streamradio.example/client_text/stg/privacy_policy_2.html";
            URLtoTermsOfService = "https://www.streamradio.example/client_text/stg/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.streammobile.example/notify/alert.json";
            URLtoOAuthAhaServer = "https://auths2.streamnet.example/OauthService/session?";
            URLtoWidgetList = "https://stamans2.streamnet.example/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "https://stamans2.streamnet.example/stationmanager-api/app/sm/StationPage?sessionId=";
            URLtoStationInfoDetail = "https://stamans2.streamnet.example/stationmanager-api/app/sm/stationInfo?sessionId=";
            URLtoStationDelete = "https://stamans2.streamnet.example/stationmanager-api/app/deletePresetJson?sessionId=";
            URLtoStationAdd = "https://stamans2.streamnet.example/stationmanager-api/app/addPresetJson?sessionId=";
            URLtoAccountsList ="https://stamans2.streamnet.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
            URLtoAccountsUnlink ="https://stamans2.streamnet.example/stationmanager-api/app/RemoveAccountAssociation?sessionId=";
            URLtoAccountsSignUp ="https://stamans2.streamnet.example/stationmanager-api/app/AccountSignUpAPI?sessionId=";
            URLtoAccountsCredentialLogin ="https://stamans2.streamnet.example/stationmanager-api/app/userCredential/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHLogin ="https://stamans2.streamnet.example/stationmanager-api/app/oauth2device/GetUrlandDeviceCode?sessionId=";
            URLtoAccountsClientTokenLogin ="https://stamans2.streamnet.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHStatus ="https://stamans2.streamnet.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";
            URLtoAccountsPinAuthUrl ="https://stamans2.streamnet.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
            URLtoAccountsPinAuthStatus ="https://stamans2.streamnet.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
            URlToSortPresetStations = "https://stamans2.streamnet.example/stationmanager-api/app/";
            URlToSortTypeSupported = "https://stamans2.streamnet.example/stationmanager-api/app/getSortingInfo?sessionId=";
            URlToMyAhaConfigDetails = "https://stamans2.streamnet.example/stationmanager-api/app/sm/myaha/configure?sessionId=";

            // AHA PARAMS
            URLtoAhaOAuthAhaServer = "https://iphones2.streamnet.example/OauthService/session?";
            URLtoAhaCreateTokenOAuthServer = "https://iphones2.streamnet.example/OauthService/create_token?";
            URLtoAhaGetShortcutsConfigData = "https://stamans2.streamnet.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";

            // WEATHER PARAMS
            URLtoWeatherSearchCity = "https://stamans2.streamnet.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
            URLtoAddCityWeatherConfigForNearByConfig = "https://stamans2.streamnet.example/stationmanager-api/app/addWeatherConfig?sessionId=";
            URLtoGetGasPricesConfig = "https://stamans2.streamnet.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
            URLtoUpdateGasPricesConfig = "https://stamans2.streamnet.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
            URLtoGetWeatherConfig = "https://stamans2.streamnet.example/stationmanager-api/app/getWeatherConfig?sessionId=";
            URLtoDeleteWeatherConfig = "https://stamans2.streamnet.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
            URLtoReorderCityList = "https://stamans2.streamnet.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";

            URLtoGetSuggestionsForCoffee = "https://stamans2.streamnet.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
            URLtoGetAddConfigCoffee = "https://stamans2.streamnet.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungry = "https://stamans2.streamnet.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
            URLtoDeleteCoffeeHungry = "https://stamans2.streamnet.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
            URLtoUpdateRatingsCoffeeHungry = "https://stamans2.streamnet.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungryFilterActions = "https://stamans2.streamnet.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";

            URLtoGetTripAdvisorConfig = "https://stamans2.streamnet.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
        } else if (targetServer == TargetServer.STAGING3) {
            URLtoAhaServer = "http://iphones3.streamnet.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            // Uses the stamans1 PresetStation host, unlike the other station-manager URLs in this
            // branch.
            URLtoAhaStationManager = "https://stamans1.streamnet.example/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpasss1.streamnet.example/streamweb/site/passwordResetForm";
            // Profile pictures go to the iphones2 host, the same as STAGING2.
            URLtoUploadProfilePicture = "https://iphones2.streamnet.example";
            URLtoHelpSupport = "https://www.streamradio.example/client_text/stg/support.html";
            URLtoPrivacyPolicy = "https://www.streamradio.example/client_text/stg/privacy_policy_2.html";
            URLtoTermsOfService = "https://www.streamradio.example/client_text/stg/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.streammobile.example/notify/alert.json";
            // Session OAuth uses the auths2 host, shared with STAGING2.
            URLtoOAuthAhaServer = "https://auths2.streamnet.example/OauthService/session?";
            URLtoWidgetList = "http://stamans3.streamnet.example/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "http://stamans3.streamnet.example/stationmanager-api/app/sm/StationPage?sessionId=";
            URLtoStationInfoDetail = "http://stamans3.streamnet.example/stationmanager-api/app/sm/stationInfo?sessionId=";
            URLtoStationDelete = "http://stamans3.streamnet.example/stationmanager-api/app/deletePresetJson?sessionId=";
            URLtoStationAdd = "http://stamans3.streamnet.example/stationmanager-api/app/addPresetJson?sessionId=";
            URLtoAccountsList ="http://stamans3.streamnet.example/stationmanager-api/app/AssociatedAccountsInfoRequest?sessionId=";
            URLtoAccountsUnlink ="http://stamans3.streamnet.example/stationmanager-api/app/RemoveAccountAssociation?sessionId=";
            URLtoAccountsSignUp ="http://stamans3.streamnet.example/stationmanager-api/app/AccountSignUpAPI?sessionId=";
            URLtoAccountsCredentialLogin ="http://stamans3.streamnet.example/stationmanager-api/app/userCredential/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHLogin ="http://stamans3.streamnet.example/stationmanager-api/app/oauth2device/GetUrlandDeviceCode?sessionId=";
            URLtoAccountsClientTokenLogin ="http://stamans3.streamnet.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHStatus ="http://stamans3.streamnet.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";
            URLtoAccountsPinAuthUrl ="http://stamans3.streamnet.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
            URLtoAccountsPinAuthStatus ="http://stamans3.streamnet.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
            URlToSortPresetStations = "http://stamans3.streamnet.example/stationmanager-api/app/";
            URlToSortTypeSupported = "http://stamans3.streamnet.example/stationmanager-api/app/getSortingInfo?sessionId=";
            URlToMyAhaConfigDetails = "http://stamans3.streamnet.example/stationmanager-api/app/sm/myaha/configure?sessionId=";
            
            // The token and session OAuth URLs point at iphones2, the STAGING2 host, rather than
            // iphones3 used by URLtoAhaServer above.
            URLtoAhaOAuthAhaServer = "https://iphones2.streamnet.example/OauthService/session?";
            URLtoAhaCreateTokenOAuthServer = "https://iphones2.streamnet.example/OauthService/create_token?";
            URLtoAhaGetShortcutsConfigData = "http://stamans3.streamnet.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";
            URLtoWeatherSearchCity = "http://stamans3.streamnet.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
            URLtoAddCityWeatherConfigForNearByConfig = "http://stamans3.streamnet.example/stationmanager-api/app/addWeatherConfig?sessionId=";
            URLtoGetGasPricesConfig = "http://stamans3.streamnet.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
            URLtoUpdateGasPricesConfig = "http://stamans3.streamnet.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
            URLtoGetWeatherConfig = "http://stamans3.streamnet.example/stationmanager-api/app/getWeatherConfig?sessionId=";
            URLtoDeleteWeatherConfig = "http://stamans3.streamnet.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
            URLtoReorderCityList = "http://stamans3.streamnet.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";
            URLtoGetSuggestionsForCoffee = "http://stamans3.streamnet.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
            URLtoGetAddConfigCoffee = "http://stamans3.streamnet.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungry = "http://stamans3.streamnet.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
            URLtoDeleteCoffeeHungry = "http://stamans3.streamnet.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
            URLtoUpdateRatingsCoffeeHungry = "http://stamans3.streamnet.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
            URLtoGetCoffeeHungryFilterActions = "http://stamans3.streamnet.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
            URLtoGetTripAdvisorConfig = "http://stamans3.streamnet.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
        }
    }

/*
 * Builds the session-scoped server requests. Each method either hands a runnable to
 * BeaconDispatcher at a set priority or starts a new thread for it. Callers get no return value
 * except from the two beacon methods.
 */
    /**
     * Without a session id nothing is sent and the callback is never invoked. The same silent
     * return applies to every session-checked method below.
     */
    protected void accountPinAuthRequest(AccountServiceName service,Map URLParams,ICallBackAuthenticateService _authCallback){

	    ALog.v("ProtocolTransactionManager", "service is ::"+service.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        // Gives base + sessionId + "&accountName=" + name, so the account parameter always follows
        // the session id.
        String url = URLtoAccountsPinAuthUrl+sessionId+"&accountName="+service.getAccountServiceName(); 
        
       
        ICallBackAuthenticateService callBackAuthenticateService= _authCallback;
        Runnable accountPinAuthAuthenticateServiceRequestRunnable = new AccountPinAuthAuthenticateServiceRequestRunnable(url,callBackAuthenticateService);
		new Thread(accountPinAuthAuthenticateServiceRequestRunnable).start();
	    
    }
    
    protected void AccountPinAuthStatusForDeviceRequest(AccountServiceName service,String authPinCode,String oAuthReqToken,String oAuthReqTokenSecret,  ICallBackPINAuthService _authCallback){

	    ALog.v("ProtocolTransactionManager", "service is ::"+service.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        // Parameter values are appended exactly as given. The order is session, account, PIN,
        // token, token secret.
        String url = URLtoAccountsPinAuthStatus+sessionId+"&accountName="+service.getAccountServiceName()+"&authPinCode="+authPinCode+
        															"&oAuthReqToken="+oAuthReqToken+"&oAuthReqTokenSecret="+oAuthReqTokenSecret;
        
       
        ICallBackPINAuthService callBackAuthenticateService= _authCallback;
        Runnable accountPinAuthAuthenticateServiceRequestRunnable = new AccountPinAuthStatusRequestRunnable(url,callBackAuthenticateService);
		new Thread(accountPinAuthAuthenticateServiceRequestRunnable).start();
	    
    }

    protected void associatedAccountUnlink(AccountServiceName serviceName, IAssociatedAccountUnlinkListener listener){
	    ALog.v("ProtocolTransactionManager", "service is ::"+serviceName.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        String url = URLtoAccountsUnlink+sessionId+"&accountName="+serviceName.getAccountServiceName();
        
       
        
        Runnable associatedAccountUnlinkRunnable = new UnlinkAssociatedAccountRunnable(url,listener);
		new Thread(associatedAccountUnlinkRunnable).start();
    }
    
    
    
    /**
     * Remove station request.
     *
     * @param	stationId  the station id
     * @param	listener  the listener
     */
    protected void removeStationRequest(String stationId,
    		RemoveStationRequestListener listener) {
        // Goes through the dispatcher queue at High priority rather than on its own thread, unlike
        // deleteStationRequest.
        Runnable removeStationRequestRunnable = new RemoveStationRequestRunnable(stationId, listener);
        ProtocolRequest request = new ProtocolRequest(removeStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    /**
     * All ids go into one request as a comma-separated list. An empty list still sends a URL
     * ending in "&stationId=".
     */
    protected void deleteStationRequest(List stationIdList,
    		RemoveStationRequestListener listener) {
        String sessionId = getSessionId();
        if (sessionId == null)
         return;
        
        StringBuffer deleteStationURL = new StringBuffer(URLtoStationDelete);
        deleteStationURL.append(sessionId);
        deleteStationURL.append("&stationId=");
        for (int i=0;i<stationIdList.size();i++){
        	
        	deleteStationURL.append(stationIdList.get(i).toString());
        	// Stops before appending a separator after the last id. For ids a, b, c this gives
        	// "stationId=a,b,c" with no trailing comma.
        	if(i+1 == stationIdList.size()) break;
        	
        	deleteStationURL.append(',');
        	
        }
        
        ALog.i("ProtocolTransactionManager", "********deleteStationURL="+deleteStationURL);
        
       
        Runnable deleteStationsRequestRunnable = new DeleteStationsRequestRunnable(deleteStationURL.toString(), listener);
        
		new Thread(deleteStationsRequestRunnable).start();
       
    }
    
    protected void presetStationsSortingTypeInfoStationRequest(presetSortingTypesInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********presetStationsSortingTypeInfoStationRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        StringBuffer sortingTypeInfoURL = new StringBuffer(URlToSortTypeSupported);
        sortingTypeInfoURL.append(sessionId);
        
        
        ALog.i("ProtocolTransactionManager", "********sortingTypeInfoURL="+sortingTypeInfoURL);
        
       
        Runnable presetStationSortTypesRequestRunnable = new PresetStationSortTypesRequestRunnable(sortingTypeInfoURL.toString(), listener);
        
		new Thread(presetStationSortTypesRequestRunnable).start();
       
    }
    
    protected void myAhaConfigUpNextDetailsRequest(String URL, MyAhaConfigUpNextDetailsInfoRequestListener listener) {
    	String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	int idx = URL.indexOf("sessionId");
        	
        	int sessionIdIdx = URL.indexOf('=');
        	
        	// Keeps everything up to and including the first '=' and replaces the rest with the
        	// current session id. For "…?sessionId=old&x=1" this gives "…?sessionId=<current>",
        	// dropping "&x=1". With no '=' at all, indexOf is -1, substring(0,0) is empty, and the
        	// URL becomes the bare session id.
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextDetailsRequest="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigUpNextDetailsRequestRunnable myAhaConfigUpNextDetailsRequestRunnable = new MyAhaConfigUpNextDetailsRequestRunnable(myAhaConfigStationDetailsInfoURL.toString(), listener);
            
    		new Thread(myAhaConfigUpNextDetailsRequestRunnable).start();
        }
       
    }
    
    protected void myAhaConfigStationDetailsRequest(String URL, MyAhaConfigStationDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	int idx = URL.indexOf("sessionId");
        	
        	int sessionIdIdx = URL.indexOf('=');
        	
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********ConfigStationDetailsInfoURL="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigStationDetailsRequestRunnable myAhaConfigstationDetailsRequestRunnable = new MyAhaConfigStationDetailsRequestRunnable(myAhaConfigStationDetailsInfoURL.toString(), listener);
            
    		new Thread(myAhaConfigstationDetailsRequestRunnable).start();
        }
       
    }
	
	/**
	 * Rewrites the given URL the same way: the prefix through the first '=', then the current
	 * session id.
	 */
	protected void myAhaConfigUpNextCategorySelectRequest(String selectedCategoryID,String URL, MyAhaConfigUpNextCategorySelectedListener _listener) {
	    String sessionId = getSessionId();
	
	    ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextCategorySelectRequest=:::sessionId"+sessionId);
	    if (sessionId == null)
	        return;
		
	    if(URL!=null){
	    	int sessionIdIdx = URL.indexOf('=');
	    	StringBuffer myAhaConfigUpNextInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
	    	myAhaConfigUpNextInfoURL.append(sessionId);
	    	
	    	ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextInfoURL="+myAhaConfigUpNextInfoURL);
	    	MyAhaConfigUpNextCategoryRequestRunnable myAhaConfigUpNextCategoryRequestRunnable = 
											    			new MyAhaConfigUpNextCategoryRequestRunnable(selectedCategoryID,myAhaConfigUpNextInfoURL.toString(), 
											    					_listener);
	        
			new Thread(myAhaConfigUpNextCategoryRequestRunnable).start();
	    }
	   
	}
    
    
    
    /**
     * Uses the same URL rewrite. The station list and action are passed through unchanged.
     */
    protected void myAhaConfigStationEditRequest(List stationsList,String URL, String action,MyAhaConfigStationDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	
            int sessionIdIdx = URL.indexOf('=');
        	
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********ConfigStationDetailsInfoURL="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigStationEditRequestRunnable myAhaConfigstationDetailsRequestRunnable = new MyAhaConfigStationEditRequestRunnable(stationsList,myAhaConfigStationDetailsInfoURL.toString(), 
        											action,listener);
            
    		new Thread(myAhaConfigstationDetailsRequestRunnable).start();
        }
       
    }
    
    /**
     * Unlike the two myAha detail requests above, this uses the fixed base URL rather than a URL
     * supplied by the caller.
     */
    protected void myAhaConfigDetailsStationRequest(myAhaConfigDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********presetStationsSortingTypeInfoStationRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        StringBuffer myAhaConfigDetailsURL = new StringBuffer(URlToMyAhaConfigDetails);
        myAhaConfigDetailsURL.append(sessionId);
        
        
        ALog.i("ProtocolTransactionManager", "********sortingTypeInfoURL="+myAhaConfigDetailsURL);
        
       
        Runnable myAhaConfigureDetailsRequestRunnable = new MyAhaConfigureDetailsRequestRunnable(myAhaConfigDetailsURL.toString(), listener);
        
		new Thread(myAhaConfigureDetailsRequestRunnable).start();
       
    }

    protected void reorderStationRequest(List strList, ReorderStationRequestListener reorderStationListener) {
       
        Runnable reorderStationRequestRunnable = new ReorderStationRequestRunnable(strList, reorderStationListener);
        ProtocolRequest request = new ProtocolRequest(reorderStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    
    /**
     * Runs on its own thread without a session check here.
     */
    protected void myAhaConfigChangesRequest(List changeMyAhaConfigurationActionRequestList, SentMyAhaConfigChangesListener changeMyAhaConfigurationResponseListener) {
    	
    	Runnable myAhaConfigChangesRequestRunnable = new MyAhaConfigChangesRequestRunnable(changeMyAhaConfigurationActionRequestList, changeMyAhaConfigurationResponseListener);
        
    	 new Thread(myAhaConfigChangesRequestRunnable).start();
    }
    
    protected void sortStationRequest(int currentSortMode, SortStationRequestListener listener) {
       
        Runnable sortStationRequestRunnable = new SortStationRequestRunnable(currentSortMode, listener);
        ProtocolRequest request = new ProtocolRequest(sortStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    
    
    protected void serviceChangeRequest(StationImpl station, StationImpl.CallbackServiceChange serviceChange, HashMap args) {
       
        Runnable serviceChangeRequestRunnable = new ServiceChangeRequestRunnable(station, serviceChange, args);
        ProtocolRequest request = new ProtocolRequest(serviceChangeRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    protected void serviceActivationRequest(StationImpl station) {
       
    	// The id sent is the station id with "NEW" and then "OLD" replaced by empty strings.
    	String adId = Util.replace(station.getStationId(), "NEW", "");
    	adId = Util.replace(adId, "OLD", "");
		ServiceActivationRunnable serviceActivationRunnable = new ServiceActivationRunnable(adId);
		ProtocolRequest request = new ProtocolRequest(serviceActivationRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    
    protected void rateContentRequest(String stationId, int rating, RateContentRequestListener listener) {
       
        Runnable rateContentRequestRunnable = new RateContentRequestRunnable(stationId, rating, listener);
        ProtocolRequest request = new ProtocolRequest(rateContentRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    protected void requestWeatherReport(final double lat, final double longi, final MeasureUnits measureUnit, final int numOfDays, final WeatherRequestListener listener) {
       
        Runnable sendWeatherRequestRunnable = new SendWeatherRequestRunnable(lat, longi, measureUnit, numOfDays, listener);
        ProtocolRequest request = new ProtocolRequest(sendWeatherRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    /**
     * Sent on a new thread, outside the dispatcher queue, so event logs are not ordered relative
     * to beacons.
     */
    protected void sendEventLog(JSONObject eventLog, boolean isEventActionLog) {
        Runnable sendEventRunnable = new SendEventRunnable(eventLog, isEventActionLog);        

        new Thread(sendEventRunnable).start();
        
    }
    
    /**
     * Sends the beacon on the calling thread and blocks until the server answers. Returns null for
     * no response, no "beaconResponse" object, or any exception.
     */
    protected JSONObject onDemandBeaconRequest_SYNC( long clientState, long connectivity, JSONArray stations, ArrayList locations, DeviceInformation di, String action ) {
        ALog.i("ProtocolTransactionManager", "onDemandBeaconRequest_SYNC");
        // Locks the manager, so concurrent calls to this method go out one at a time.
        synchronized (this) {
            JSONObject beaconWrapper = new JSONObject();
            JSONObject beaconChildObject = new JSONObject();
            
            JSONObject beaconResponseObject = null;
            
            try {
                beaconWrapper.put( "beacon", beaconChildObject);
                
                
                beaconChildObject.put( "sessionId", this.getSessionId() );

                JSONTranslateWriter.putDeviceInfoObject(beaconChildObject, DeviceInformation.Instance);
                beaconChildObject.put("clientState", clientState );
                beaconChildObject.put("connectivity", connectivity );
                if (stations!=null)
                    beaconChildObject.put("stationUpdate", stations);
                
                JSONArray jsonLocations = new JSONArray();
                if (locations != null) {
                    int s = locations.size();
                    // Walks the list from last to first, so the JSON array holds the locations in
                    // reverse order.
                    for( int i=(s-1);i>=0;i-- ) {
                        PlatformGeoLocation location = (PlatformGeoLocation) locations.get( i );
                        jsonLocations.put( location.getJSON() );
                    }
                    // The caller's list is emptied, so each location is sent at most once.
                    locations.clear();
                }
                // If there are no fresh locations available, then use the latest location fix available for the session
                if (jsonLocations.length() == 0 && BeaconManager.getInstance().getLastLocation()!=null)
                {
                    jsonLocations.put(BeaconManager.getInstance().getLastLocation().getJSON());
                 }
                beaconChildObject.put("locations", jsonLocations);
                
                beaconChildObject.put("gpsAvailable", isGpsEnabled());
                
                
               // For OPEN, time in queue is the send time minus when the open was fired. If fired
               // at 1000 ms and sent at 1250 ms, that is 250 ms.
               long t1 = 0;
               if(action!=null && action.equals("OPEN")){
                	
                		t1 = System.currentTimeMillis();
                		ALog.e("ProtocolTransactionManager", "************************************Station open http request fired at"+t1);
                		PerformanceData.Instance.setTimeInQueue(t1 - PerformanceData.Instance.getStationOpenRequestFired());
                }
                // Device info is always included here, unlike the async path, which skips it once
                // isPolicyAppliedFromSession is set.
                String response = urlConnection.requestDataFromUrl(URLtoAhaServer,
                                                                        beaconWrapper, REQUEST_RETRY_COUNT);
                
                if(action!=null && action.equals("OPEN")){
                	long t2 = System.currentTimeMillis();
                	ALog.e("ProtocolTransactionManager", "************************************Station open http response received at"+t2);
                	// Response time is measured from the send time. A send at 1250 ms and a reply
                	// at 1900 ms give 650 ms.
                	PerformanceData.Instance.setTimeToReceiveResponse(t2 - t1);
                	PerformanceData.Instance.setStationOpenHttpRequestComplete(t2);
                }
                
                if (response == null) {
                    return null;
                }
                
                JSONObject jsonResponse = new JSONObject(response);
                
                beaconResponseObject = jsonResponse.optJSONObject("beaconResponse");
                
                if(beaconResponseObject != null)
                {
                    
                    return beaconResponseObject;
                }
            } catch (Exception e) {
                ALog.f( "ProtocolTransactionManager", "Exception starting session :", e );
                return null;
            }
            return null;
        }
    }
    
    
    
    
    
    
    
    /**
     * Send beacon request. The thread waits for beacon response.
     * 
     * @param clientState
     *            The client state.
     * @param connectivity
     *            The connectivity.
     * @param stations
     *            The list of stations with updates since last beacon request.
     * @param locations
     *            The list of new track locations since last beacon request.
     * @param di
     *            The device information.
     * @param action
     *            The action that triggered the beacon request.
     * @return The on-demand beacon response received.
     */
    protected JSONObject onDemandBeaconRequest(long clientState, long connectivity, JSONArray stations, ArrayList locations, DeviceInformation di,String action ) {
    	// Create a beacon request runnable
       
        class onDemandBeaconRunnable implements Runnable {
            
         
            /**
             * Declared inside the method so run() can read the method's final parameters directly.
             */
            public onDemandBeaconRunnable() {
                super();
                ALog.i("ProtocolTransactionManager", "onDemandBeaconRunnable Constructor invoked");
                
            }
            /**
             * Reads the static flag, which the run() method sets under this runnable's own
             * monitor.
             */
            boolean isBeaconResponseReceived(){
            	return beaconResponseStatus;
            }
           
            public void run() {
                Thread.currentThread().setName("SDK_DemandBeaconRequest");
                ALog.i("ProtocolTransactionManager", "onDemandBeaconRunnable run called");
                // Send beacon request.
                JSONObject beaconWrapper = new JSONObject();
                JSONObject beaconChildObject = new JSONObject();
                
                try {
                    beaconWrapper.put("beacon", beaconChildObject);
                    // Returning here skips every notifyAll below.
                    String sessionId = getSessionId();
                    if (sessionId == null)
                        return;

                    beaconChildObject.put("sessionId", sessionId);

                    ALog.i("ProtocolTransactionManager", "isPolicyAppliedFromSession::"+isPolicyAppliedFromSession);
                    // Device info is sent only until a policy has been applied from the session.
                    if (!isPolicyAppliedFromSession) {
                        JSONTranslateWriter.putDeviceInfoObject(beaconChildObject, DeviceInformation.Instance);
                    }
                    beaconChildObject.put("clientState", clientState);
                    beaconChildObject.put("connectivity", connectivity);
                    if (stations!=null) {
                    	// Entries of the caller's stations array may be rewritten in place before
                    	// the array is attached.
                    	for(int i = 0; i < stations.length(); i++) {
                    		JSONObject childobj = stations.getJSONObject(i);
                    		String cVersion = childobj.optString("contentVer");
                    		if (cVersion != null && cVersion != "") {
                    			ALog.w("ProtocolTransactionManager", "Requested Content Version:::"+cVersion);
                    			if(cVersion=="OUT_OF_SEQ") {
                    				ALog.w("ProtocolTransactionManager", "Requested Conversation Version is OUT_OF_SEQ. So make the content version empty");
                    				childobj.put("contentVer", "");
                    			} else {
	                                String usrStationId = childobj.optString("usrStationId");
	                                ALog.i("ProtocolTransactionManager", "Requested Content Version::"+cVersion  +"  for Station::  "+usrStationId);
	                                StationDescriptionImpl description = new StationDescriptionImpl(usrStationId);
	            					StationImpl station = StationManagerImpl.Instance.requestStation(description);
	            					if(station !=null) {
		            					String scVersion = station.getContentVersion();
		                                if (scVersion != null && cVersion != scVersion) {
		                                	ALog.w("ProtocolTransactionManager", "Content Version is not same. So update the content version from StationImpl");
		                                	childobj.put("contentVer", station.getContentVersion());
		                                }
		                            }
                    			}
                            }
                    	}
                    	
                    	beaconChildObject.put("stationUpdate", stations);
                    }
                    JSONArray jsonLocations = new JSONArray();
                    if (locations != null) {
                        // Same as the synchronous path: sent newest-last-first, then the caller's
                        // list is cleared.
                        for( int i = (locations.size() - 1);i >= 0; i-- ) {
                            PlatformGeoLocation location = (PlatformGeoLocation) locations.get( i );
                            jsonLocations.put( location.getJSON() );
                        }
                        locations.clear();
                    }
                    // If there are no fresh locations available, then use the latest location fix available for the session
                    if (jsonLocations.length() == 0 && BeaconManager.getInstance().getLastLocation()!=null)
                    {
                        jsonLocations.put(BeaconManager.getInstance().getLastLocation().getJSON());
                        
                   }
                    
                    
                    beaconChildObject.put("locations", jsonLocations);
                    beaconChildObject.put("gpsAvailable", isGpsEnabled());                    
                    
                    // t1 stays 0 unless the action is OPEN. The timing block after the request is
                    // guarded by the same condition, so t2 - t1 is only recorded for OPEN.
                    long t1 = 0;
                    if(action!=null && action.equals("OPEN")){
                    	t1 = System.currentTimeMillis();
                    	ALog.e("ProtocolTransactionManager", "************************************Station open http request fired at"+t1);
                   		PerformanceData.Instance.setTimeInQueue(t1 - PerformanceData.Instance.getStationOpenRequestFired());
                    
                    }
                    String response = urlConnection.requestDataFromUrl(URLtoAhaServer,
                            beaconWrapper, REQUEST_RETRY_COUNT);
                    long t2 = 0;
                    if(action!=null && action.equals("OPEN")){
                    	t2 = System.currentTimeMillis();
                    	ALog.e("ProtocolTransactionManager", "************************************Station open http response received at"+t2);
                  		PerformanceData.Instance.setTimeToReceiveResponse(t2 - t1);
                  		PerformanceData.Instance.setStationOpenHttpRequestComplete(t2);
                    }
                    
                    
                    JSONObject beaconResponseObject = null;
                    if (response == null) {
                    	// Nullify the onDemand beacon Response
                       synchronized (this) {
                           // Here "this" is the runnable, the same object the caller waits on, so
                           // notifyAll wakes that caller. A missing response is reported as
                           // "NO_RESPONSE" and yields null.
                           onDemandBeaconResponseObject = null;
                           beaconResponseStatus = true;
   						   AhaServiceImpl.getInstance().requestSendBeaconFailedEvent("NO_RESPONSE");
                           // Notify about failure of on-demand beacon call
                           notifyAll();
                       }
                       return;
                    }
                    
                    JSONObject jsonResponse = new JSONObject(response);
   
                    beaconResponseObject = jsonResponse.optJSONObject("beaconResponse");
                    
                    // Only a present "beaconResponse" object counts as success. Otherwise the
                    // caller gets null and "EMPTY_RESPONSE" is reported.
                    if(beaconResponseObject != null)
                    {
                        
                        synchronized (this) {
                            onDemandBeaconResponseObject = beaconResponseObject;
                            beaconResponseStatus = true;
                            // Notify about success of on-demand beacon call
                            notifyAll();
                        }

                    } else {
                        synchronized (this) {
                            onDemandBeaconResponseObject = null;
                            beaconResponseStatus = true;
                            // Notify about failure of on-demand beacon call
							AhaServiceImpl.getInstance().requestSendBeaconFailedEvent("EMPTY_RESPONSE");
                            notifyAll();
                            
                        }
                    }

                } catch (Exception e) {
                	ALog.e("ProtocolTransactionManager", "Exception in OnDemand Beacon",e);
                    // On any exception the flag is still set and the waiter is woken, but no
                    // failure event is sent.
                    synchronized (this) {
                    	onDemandBeaconResponseObject = null;
                        beaconResponseStatus = true;
                        // Notify about failure of on-demand beacon call
                        notifyAll();
                        
                    }

                }

            }

        }

        // The caller thread blocks below until this runnable, queued on the dispatcher, signals
        // completion.
        Runnable onDemandRunnable = new onDemandBeaconRunnable();

        // Queue the request with a priority depending on the action.
        if (action!=null && action.equals("CLOSE")){
        	// CLOSE is queued at Medium priority like ordinary beacons.
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.Medium);
        	ALog
					.i("ProtocolTransactionManager", "AddSyncRequest :: CLOSE action");
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        else if(action!=null && action.equals("OPEN")){
        	// OPEN is the only action queued at High priority.
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.High);
        	ALog.i("ProtocolTransactionManager", "AddSyncRequest :: OPEN action");
        	// The dispatcher queue is cleared before the OPEN beacon is added.
        	BeaconDispatcher.getInstance().clearQueue();
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        else{
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.Medium);
        	ALog.i("ProtocolTransactionManager", "AddSyncRequest :: action ::"+action);
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        
        // Wait for the runnable to complete beacon request, before responding
        // back to the calling thread.
        synchronized (onDemandRunnable) {
            // Checks the flag under the runnable's monitor before waiting. The runnable sets the
            // flag under that same monitor, so a reply that arrives before this point is not
            // missed and the wait is skipped.
            if (!((onDemandBeaconRunnable)onDemandRunnable).isBeaconResponseReceived()) {
                try {
                    ALog.i("ProtocolTransactionManager", "request runnable is waiting");
                    // Waits without a timeout. An interrupt ends the wait early and returns
                    // whatever response field is current.
                    onDemandRunnable.wait();
                } catch (InterruptedException e) {
                    // Just return the result of this request as synchronous
                    // response.
                    
                }
            }
        }

        // Return the result of this request as synchronous response.
        BeaconManager.getInstance().getBeaconListener();
		// The flag is static and shared, so it is reset after each wait to make the next on-demand
		// request wait again.
		beaconResponseStatus = false;
		// Null here means the request failed, returned no beacon object, or the wait was
		// interrupted before a result was stored.
		return onDemandBeaconResponseObject;
    }

/*
 * Builds and runs the server requests for widget lists, station details, station actions and
 * search suggestions. Each public entry point either queues a runnable on a dispatcher or starts a
 * new thread for it.
 */
    private class StationInfoDetailRequestRunnable implements Runnable {
        
        private final IStationInfoRequestListener mListener;
        private final String mStationId;
        private final String mCategoryPath;
        
        StationInfoDetailRequestRunnable(String categoryPath, String stationId,
                IStationInfoRequestListener listener) {
            mListener = listener;
            mStationId = stationId;
            mCategoryPath = categoryPath;
        }

        /**
         * Requests the station detail info for discovery
         */
        @Override
        public void run() {
            // This renames the thread that runs it. When run on a dispatcher thread, the name
            // stays after run returns.
            Thread.currentThread().setName("SDK_StationInfo");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationInfoDiscovery(mCategoryPath, mStationId, mListener);
        }
        
    }
    private class StationDetailSendActionRunnable implements Runnable
    {
        private final String stationId;
        private final String userStationId;
        private final JSONObject actionRequests;
        private final BeaconManager.AsynchronousActionResultListener mListener;
        private final StationImpl stationObj;
        
        StationDetailSendActionRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, BeaconManager.AsynchronousActionResultListener listener)
        {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            this.mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run()
        {
            // The result is reported through mListener from this worker thread, not the caller's
            // thread.
            Thread.currentThread().setName("SDK_StationDetail");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionRunnable.run enter");
            sendStationDetailActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
        
    }
    private class StationDetailSendActionSyncRunnable implements Runnable
    {
        private final String stationId;
        private final String userStationId;
        private final JSONObject actionRequests;
        private final StationImpl.PlayerSyncActionListener mListener;
        private final StationImpl stationObj;
        
        StationDetailSendActionSyncRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener listener)
        {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            this.mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run()
        {
            // The outcome is reported through mListener from this worker thread.
            Thread.currentThread().setName("SDK_StationDetailSync");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionSyncRunnable.run enter");
            sendStationDetailSyncActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
        
    }
    
    private class StationDetailWidgetRequestRunnable implements Runnable {
        
        private final IStationDetailWidgetRequestListener mListener;
        private final String mStationId;
        private final String mCategoryPath;
        
        StationDetailWidgetRequestRunnable(
                String categoryPath, String stationId, IStationDetailWidgetRequestListener listener) {
            mCategoryPath = categoryPath;
            mStationId = stationId;
            mListener = listener;
        }

        /**
         * Requests the station detail widget
         */
        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationDetailWidget");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationDetailForRSM(mCategoryPath, mStationId, mListener);
        }

        // A response is OK when it carries no status object
        private boolean isOk(String dataString) {
            // An unparseable response counts as not OK.
            boolean rtnVal = false;
            try {
                JSONObject jsonObj = new JSONObject(dataString);
                if (jsonObj.optJSONObject("status") == null) {
                    rtnVal = true;
                }
            } catch (JSONException e) {
            }
            
            return rtnVal;
        }
    }
    
    
    /**
     * Used both through the dispatcher queue and on a standalone thread. Either way the work runs
     * on whichever thread calls run.
     */
    public class WidgetListRequestRunnable implements Runnable {
        private final String mServerKey;
        private final IWidgetListRequestListener mListener;
        
        WidgetListRequestRunnable(String serverKey, IWidgetListRequestListener listener) {
            mServerKey = serverKey;
            mListener = listener;
        }

        /**
         * Requests the widget data for the server key
         */
        @Override
        public void run() {
            // Renames the running thread, including a pooled dispatcher thread, and the name
            // persists after the request ends.
            Thread.currentThread().setName("SDK_RSM");
            requestWidgetDataForRSM(mServerKey, mListener);            
        }
    }
    
    /**
     * Widget list, category and station detail requests go through the BeaconDispatcher sync queue
     * at Medium priority. The discovery, sync-action and search-suggestion variants each start a
     * fresh thread, bypassing any queue.
     */
    protected void requestWidgetList(String serverKey, IWidgetListRequestListener listener) {
        ProtocolTransactionManager.WidgetListRequestRunnable r = new ProtocolTransactionManager.WidgetListRequestRunnable(serverKey, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    protected void requestCategoryWidget(String categoryPath, ICategoryWidgetRequestListener listener) {
        ProtocolTransactionManager.CategoryWidgetRequestRunnable r = new ProtocolTransactionManager.CategoryWidgetRequestRunnable(categoryPath, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    protected void requestStationDetailWidget(String categoryPath, String stationId,
            IStationDetailWidgetRequestListener listener) {
        ProtocolTransactionManager.StationDetailWidgetRequestRunnable r = new ProtocolTransactionManager.StationDetailWidgetRequestRunnable(categoryPath, stationId, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    /**
     * Each call starts its own thread, so repeated calls run concurrently and may finish in any
     * order.
     */
    public void requestStationDetailWidgetForDiscovery(String categoryPath, String stationId,
            IStationInfoRequestListener listener) {
        ProtocolTransactionManager.StationInfoDetailRequestRunnable r = new ProtocolTransactionManager.StationInfoDetailRequestRunnable(categoryPath, stationId, listener);
        Thread t = new Thread(r);
        t.start();
    }
    
    protected void requestWidgetListForDiscovery(String serverKey, IWidgetListRequestListener listener) {
        ProtocolTransactionManager.WidgetListRequestRunnable r = new ProtocolTransactionManager.WidgetListRequestRunnable(serverKey, listener);
        Thread t = new Thread(r);
        t.start();
    }
    
    protected void requestStationDetailSendActionSync(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener mListener)
    {
        ProtocolTransactionManager.StationDetailSendActionSyncRunnable r = new ProtocolTransactionManager.StationDetailSendActionSyncRunnable(stationId, userStationId, stationObj, actionRequests, mListener);
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Send-action requests use the DiscoverRequestsDispatcher async queue at High priority, unlike
     * the sync variant, which gets its own thread.
     */
    protected void requestStationDetailSendAction(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, BeaconManager.AsynchronousActionResultListener mListener)
    {
        ProtocolTransactionManager.StationDetailSendActionRunnable r = new ProtocolTransactionManager.StationDetailSendActionRunnable(stationId, userStationId, stationObj, actionRequests, mListener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.High);
        DiscoverRequestsDispatcher.getInstance().addAsyncRequest(request);
    }
    
    protected void requestSearchSuggestionAction(String inputString, ISearchSuggestionListener mListner)
    {
        ProtocolTransactionManager.SearchSuggestionRunnable r = new ProtocolTransactionManager.SearchSuggestionRunnable(inputString, mListner);
        Thread t = new Thread(r);
        t.start();
    }

    public WidgetList requestMoreStationListForRSM(String dataURL, String serverKey) {
        HttpClient httpClient = null;
        HttpResponse response;
        WidgetListImpl widgetList = null;
        InputStream iStreamResponse = null;
        
        try {
            ALog.i("ProtocolTransactionManager", "requestMoreStationListForRSM");

            // URLtoWidgetList must be set before this call. The dataURL must already carry a '?'
            // query, because the session id is appended with '&'. For example, dataURL
            // "list?page=2" gives "<base>list?page=2&sessionId=<id>".
            StringBuffer url = new StringBuffer(URLtoWidgetList);
            url.append(dataURL);
            url.append('&');
            url.append("sessionId=");
            url.append(getSessionId());
            
            ALog.i("ProtocolTransactionManager", "requestMoreStationListForRSM::url " + url);

            // Create the HTTP client with connection and socket timeouts
            BasicHttpParams params = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 15000 ms, so a stalled server
            // fails this call after about 15 s per phase.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            httpClient = new DefaultHttpClient(params);

            HttpGet httpGet = new HttpGet(url.toString());
            
            // Execute request
            response = httpClient.execute(httpGet);
            iStreamResponse = response.getEntity().getContent();
            String responseString = "";

            if (response.getStatusLine().getStatusCode() == 200)
            {
                // Get input stream content
                responseString = Util.getString(iStreamResponse);
            }
            else
            {
                // The body of a non-200 response is drained so the connection can be released.
                // responseString stays empty, so the method returns null.
                Util.consumeContent(iStreamResponse);
                ALog.e("ProtocolTransactionManager", Integer.toString(response.getStatusLine().getStatusCode()));
            }
            
            if (!TextUtil.isEmpty(responseString))
            {
                ALog.i("ProtocolTransactionManager","Discovery More Data::" + responseString);
                
                Object myObject = null;
                JSONObject jSubObj = new JSONObject(responseString);
                
                // A non-empty "subCategories" field marks the response as a category widget.
                // Anything else, including a missing field, is parsed as a station list widget.
                String str = jSubObj.optString("subCategories");
                String widgetStr;
                if (!StringUtility.isEmpty(str)) {
                    widgetStr = "Category";
                    ALog.e("ProtocolTransactionManager", "It is category");
                } else {
                    widgetStr = "Station";
                    ALog.e("ProtocolTransactionManager", "It is station");
                }

                if (widgetStr.equals("Station")) {
                    // Get station meta data out
                    myObject = StationListWidgetImpl.fromJSONObject(jSubObj);
                } else if (widgetStr.equals("Category")) {
                    // Get category meta data out
                    myObject = CategoryWidgetImpl.fromJSONObject(jSubObj);
                }

                if (myObject != null) {
                    ((WidgetBaseImpl)myObject).setDataUrl(jSubObj.optString("dataURL"));
                }

                // The returned list always holds exactly one widget.
                List myObjectList = new ArrayList();
                myObjectList.add(myObject);

                widgetList = new WidgetListImpl();
                widgetList.setWidgetList(myObjectList);
                widgetList.setServerKey(serverKey);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release HTTP connection
                if (iStreamResponse != null) {
                    iStreamResponse.close();
                }
            } catch (IllegalStateException e) {
                ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"
                        + e.getLocalizedMessage());
            } catch (IOException ie) {
                ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"
                        + ie.getLocalizedMessage());
            }
        }
        // Returns null on a non-200 status, an empty body, or any JSON or I/O exception.
        return widgetList;
    }
    
    
    /**
     * @return A JSONObject that contains a generated username and password.
     */
    public JSONObject requestUserNameForGuestUser(
            String mClientIDStr)
    {
    	
    	long time = System.currentTimeMillis();
    	JSONObject o = new JSONObject();
    	try {
    		o.put("userName", mClientIDStr+time+"@gmail.com");
			o.put("password", "GUEST_PASSWORD_PLACEHOLDER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return o;
    }
    
    /**
     * Maps server status codes to SDK error codes. A null status, 0, and any code not listed all
     * map to ERR_OK.
     */
    private ErrorCode getErrorCodeFromServerStatusCode(StatusCode serverStatusCode)
    {
        ErrorCode errorCode = ErrorCode.ERR_OK;
        
        if ( serverStatusCode != null )
        {
            switch ( serverStatusCode.getStatusCode() )
            {
                case 2:
                    errorCode = ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE;
                    break;
                case 501:
                    errorCode = ErrorCode.ERR_SESSION_EXPIRED;
                    break;
                case 513:
                case 20016:
                    errorCode = ErrorCode.ERR_PASSWORD_NOT_SET;
                    break;
                case 10115:
                    errorCode = ErrorCode.ERR_STATION_IS_INACTIVE;
                    break;
                case 20999:
                    errorCode = ErrorCode.ERR_REQUEST_EXCEEDED;
                    break;
                // 504 maps to the same error as 501.
                case 504:
                    errorCode = ErrorCode.ERR_SESSION_EXPIRED;
                    break;
                case 505:
                    errorCode = ErrorCode.ERR_EMAIL_ALREADY_REGISTERED;
                    break;
                case 1001:
                    errorCode = ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION;
                    break;
                case 1002:
                    errorCode = ErrorCode.ERR_STATION_ALREADY_ADDED;
                    break;
                case 0:
                default:
                    errorCode = ErrorCode.ERR_OK;
                    break;
            }
        }
        
        return errorCode;
    }
    
    /**
     * Sends the station action request and applies the matching result to stationObj. On every
     * path that reaches a non-null listener, onActionResult is called once: with an empty error
     * list on success, or a single -1 error otherwise.
     */
    private void sendStationDetailSyncActionRequests(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener mListener)
    {
        JSONObject reqObj= null;
        JSONArray array = null;
        JSONObject jobj = null;
        String actionId = null;
        String trackingId = null;
        int resultSet = 0;
        if(actionRequests != null)
        {
            // Expected shape: {"actionRequest": {"actionRequests": [{"trackingId": ...,
            // "actionId": ...}]}}. If any level is missing, jobj stays null and trackingId stays
            // null.
            reqObj = actionRequests.optJSONObject("actionRequest");
        }
        
        if(reqObj != null)
        {
            array = reqObj.optJSONArray("actionRequests");
        }
        
        try
        {
            if(array != null)
            {
                // Only the first entry of actionRequests is matched against the response. Any
                // later entries are still sent in the request body, but their results are ignored.
                jobj= array.getJSONObject(0);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if(jobj != null)
        {
            trackingId = jobj.optString("trackingId");
            actionId = jobj.optString("actionId");
        }
        
        String sessionId = getSessionId();
        
        // Without a session no request is sent, and the listener is told the action failed.
        if (sessionId != null) {
            StringBuffer url = new StringBuffer(URLtoWidgetList);
            // URLtoWidgetList must end with a path separator, because the endpoint name is
            // appended to it directly.
            url.append("stationActionRequest");
            url.append("?sessionId=");
            url.append(getSessionId());
            url.append("&stationId=");
            url.append(stationId);
            
            ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests enter - URL - "+ url.toString());
            String responseString = urlConnection.requestDataFromUrl(url.toString(), actionRequests, REQUEST_RETRY_COUNT);

            if ( responseString == null )
            {
                ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests Response String is NULL");
                
                if ( mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener) )
                {
                    List tempListOfErrorCodes = new ArrayList();
                    // -1 is the generic failure code used by every failure branch of this method:
                    // no response, no stationActionResponse, no matching success, bad JSON, or no
                    // session.
                    tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                    mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                }
            }
            else
            {
                JSONObject mainObj = null;
                JSONObject saResponse= null;
                JSONArray jaActionResults;
                JSONObject jTempObj;
                boolean bSuccess = false;
            
                try
                {
                    mainObj = new JSONObject(responseString);
                    saResponse= mainObj.optJSONObject("stationActionResponse");
                
                    if(saResponse != null)
                    {
                        String usrStationId = saResponse.optString("usrStationId");
                    
                        jaActionResults = saResponse.optJSONArray("actionResults");
                    
                        if(jaActionResults != null)
                        {
                        	for( int i=0; i< jaActionResults.length(); i++ )
        					{
        						jTempObj= jaActionResults.getJSONObject( i );
        						
        						// Tracking ids are compared as numbers, so "07" in the request
        						// matches "7" in a result. Both must parse as longs, and a missing
        						// trackingId in the request leaves it null or empty here.
        						if ( Long.parseLong(jTempObj.getString("trackingId")) == Long.parseLong(trackingId) )
        						{
        							// Success is decided only by the first result whose trackingId
        							// matches, and the break below stops the scan there. If no
        							// result matches, bSuccess stays false and the listener gets
        							// the failure path.
        							bSuccess = jTempObj.optJSONObject("error") != null ? false : true;
        				            
        		                    JSONObject actionParams = jTempObj.optJSONObject("parameters");
        		                    String discoveryModeStatus = null;
        		                    
        		                    if(actionParams != null)
        		                    {
        		                        discoveryModeStatus = actionParams.optString("discoverModeStatus");
        		                        // An empty or absent discoverModeStatus leaves the
        		                        // station's discovery flag unchanged. "ON" in any letter
        		                        // case sets it true, and any other non-empty value sets it
        		                        // false.
        		                        if(discoveryModeStatus != null && !TextUtil.isEmpty(discoveryModeStatus))
        		                        {
        		                            if(discoveryModeStatus.equalsIgnoreCase("ON"))
        		                            {
        		                                stationObj.setDiscoveryModeStatus(true);
        		                            }
        		                            else
        		                            {
        		                                stationObj.setDiscoveryModeStatus(false);
        		                            }
        		                        }
        		                    }
        		                    break;
        						}
                            }
                        }
                    
                        if(bSuccess)
                        {
                        JSONObject jStaConObj = null;
                        JSONObject jUsrStaConObj = null;
                        long stationVer = -1;
                        String status = null;
                        String extAppStatus = null;
                    
                        jStaConObj = saResponse.optJSONObject("stationState");
                    
                        if(jStaConObj != null)
                        {
                            // stateVer is applied before status is read. A missing status then
                            // throws into the catch below with the new state version already
                            // stored on the station.
                            stationVer = jStaConObj.getLong("stateVer");
                            stationObj.setStateVersion(stationVer);
                            status = jStaConObj.getString("status");
                            extAppStatus = jStaConObj.optString("extAppStatus");
                            stationObj.setExtAppUrl(jStaConObj.optString("extAppUrl"));
                            // authState is only updated for ACTIVE stations. An inactive station
                            // keeps whatever authState it had before.
                            if(status.equals("ACTIVE"))
                            {
                                stationObj.state = StationState.ACTIVE;
                                // optString gives an empty string, not null, when extAppStatus is
                                // absent, so a missing value yields StationAuthState.OK.
                                if (extAppStatus != null && extAppStatus.equals("REQUIRED"))
                                {
                                    stationObj.authState = StationAuthState.REQUIRED;
                                }
                                else
                                {
                                    stationObj.authState = StationAuthState.OK;
                                }
                            }
                            else
                            {
                                stationObj.state = StationState.INACTIVE;
                            }
                        }
                    
                        jUsrStaConObj = saResponse.optJSONObject("description");
                        if(jUsrStaConObj != null)
                        {
                            parseDiscoveryModeDescriptionObject(jUsrStaConObj, stationObj);
                        }
                        
                        JSONObject jContentUpdateObj = saResponse.optJSONObject("contentUpdate");
                        // The content update object is passed on even when the response has no
                        // contentUpdate, in which case it is null.
                        JSONTranslateReader.receivedContentUpdate(jContentUpdateObj, stationObj);
                        if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                        {
                            // An empty error list is how success is reported to the listener.
                            List errorList = new ArrayList();
                            ResponseStatusImpl statusImpl = new ResponseStatusImpl(errorList);
                            mListener.onActionResult(statusImpl);
                        }
                        }
                        else
                        {
                            if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                            {
                                List tempListOfErrorCodes = new ArrayList();
                                tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                                mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                            }
                        
                        }
                    }
                    else
                    {
                        if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                        {
                            List tempListOfErrorCodes = new ArrayList();
                            tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                            mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                    {
                        List tempListOfErrorCodes = new ArrayList();
                        tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                        mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                    }
                }
            }
        }
        else
        {
            if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
            {
                List tempListOfErrorCodes = new ArrayList();
                tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
            }
        }
    }

/**
 * Wraps the single action in an actionRequest envelope, posts it, and reports the outcome to the
 * listener. Success is reported only when the result whose trackingId matches this request carries
 * no error object. Every other outcome that the method catches reports false.
 */
private void sendStationDetailActionRequests(String stationId, String userStationId,
			StationImpl st, JSONObject actionRequestObject, final BeaconManager.AsynchronousActionResultListener actionResultListener) {
		long now = System.currentTimeMillis()/1000;
		JSONObject requestObj = new JSONObject();
		JSONObject actionRequestObj = new JSONObject();
		try {
			requestObj.put("actionRequest", actionRequestObj);
			actionRequestObj.put("contentVer", st.getContentVersion());
			JSONArray actionRequestsArray = new JSONArray();
			actionRequestsArray.put(actionRequestObject);
			actionRequestObj.put("actionRequests", actionRequestsArray);
			// The timestamp is in whole seconds, so 1234567890123 ms is sent as 1234567890.
			actionRequestObj.put("timestamp", System.currentTimeMillis()/1000);
		}catch (JSONException e) {
			ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  actionRequestObject parameter parceling got some issue, station id: " + stationId, e);
		}
		
		// The first action is read back from the built envelope so its trackingId can be matched
		// against the results. optString yields an empty string, not null, when a field is
		// missing.
		JSONObject actionRequest = requestObj.optJSONObject("actionRequest");
		JSONArray requests =  actionRequest != null ? actionRequest.optJSONArray("actionRequests") : null;
		JSONObject firstRequest = null;
		try {
			firstRequest = requests.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String trackingId = null;
		String actionId=null;
		if (firstRequest != null) {
			trackingId = firstRequest.optString("trackingId");
			actionId = firstRequest.optString("actionId");
		}

		if (getSessionId() != null) {
			// The base URL is concatenated directly, so it must already end where the
			// "stationActionRequest" path can follow.
			StringBuffer buff = new StringBuffer(URLtoWidgetList);
			buff.append("stationActionRequest?sessionId=");
			buff.append(getSessionId());
			buff.append("&stationId=");
			buff.append(stationId);
			
			ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests enter - URL - "+buff.toString());
			String responseString = urlConnection.requestDataFromUrl(
					buff.toString(), requestObj, REQUEST_RETRY_COUNT);

			if (responseString == null){
				ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests Response String is NULL");
				if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)) {
					actionResultListener.onActionResult(false, null);
				}
                return;
			}
			
			JSONObject stationActionRequest;
			try {
				stationActionRequest = new JSONObject(responseString);
				JSONObject stationActionResponse = stationActionRequest.optJSONObject("stationActionResponse");
				
				if (stationActionResponse != null){
					String usrStationId = stationActionResponse.optString("usrStationId");
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests userStationId="+userStationId);
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests usrStationId="+usrStationId);
					
					boolean requestSuccess = false;
					JSONArray jsonArray = stationActionResponse.optJSONArray("actionResults");
					if (jsonArray != null){
						int length = jsonArray.length();
						// Only the first result with a matching trackingId decides the outcome,
						// and the loop stops there. The ids are compared as numbers, so "007" and
						// "7" match.
						for ( int i = 0; i < length; i++ ) {
							JSONObject responseObj = jsonArray.getJSONObject(i);
							String trackingIdFromResponse = responseObj.getString("trackingId");
							long trackIdInResponse = Long.parseLong(trackingIdFromResponse);
							long trackIdInRequest = Long.parseLong(trackingId);
							if ( trackIdInResponse == trackIdInRequest){
								JSONObject errorObj = responseObj.optJSONObject("error");
								if (errorObj == null){
									requestSuccess = true;
								}
                                break;
							}
						}
					}
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests requestSuccess="+requestSuccess);
					// Station state and content are changed only after a successful action.
					if (requestSuccess){
						JSONObject stationStateJson = stationActionResponse.optJSONObject("stationState");
						if (stationStateJson != null){

							st.setStateVersion(stationStateJson.getLong("stateVer"));

							String stateString = stationStateJson.getString("status");
							String extAppString =  stationStateJson.optString("extAppStatus");
							st.setExtAppUrl(stationStateJson.optString("extAppUrl"));
							// Any status other than "ACTIVE" makes the station INACTIVE, and
							// authState is then left as it was.
							if (stateString.equals("ACTIVE")){
								st.state = StationState.ACTIVE;
								// A missing extAppStatus comes back as an empty string, so it
								// counts as OK.
								if (extAppString != null && extAppString.equals("REQUIRED")){
									st.authState = StationAuthState.REQUIRED;
								}else{
									st.authState = StationAuthState.OK;
								}
							}else{
								st.state = StationState.INACTIVE;
							}
						}

						JSONObject aContentUpdate = stationActionResponse.optJSONObject("contentUpdate");
						JSONTranslateReader.receivedContentUpdate(aContentUpdate,st);

						// Content listeners are notified before the action listener hears of
						// success.
						st.notifyContentListChange(ErrorImpl.NO_ERROR);
						if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
							actionResultListener.onActionResult(true, null);
						}
					}else{
						if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
							actionResultListener.onActionResult(false, null);
						}
					}

				}else{
					if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
						actionResultListener.onActionResult(false, null);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
					actionResultListener.onActionResult(false, null);
				}
			}
			
		}else{
			if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
				actionResultListener.onActionResult(false, null);
			}
		}
	}
/**
 * Returns the first station detail widget in the response. Returns null when there is none or the
 * JSON does not parse.
 */
private StationDetailWidget readFromResponse(String jsonString) {
	try {
		JSONObject deeplinkJSONResponse = new JSONObject(jsonString);
		Iterator widgets = WidgetListImpl.fromJSONObject(deeplinkJSONResponse).getWidgetList().iterator();
		while (widgets.hasNext()) {
			WidgetBase w = (WidgetBase) widgets.next();
			if( w instanceof StationDetailWidgetImpl ){
				return (StationDetailWidget)w;
			}
		}
	} catch (JSONException e) {
		ALog.e("ProtocolTransactionManager", "",e);
	}
	return null;
}
	/**
	 * Makes genericUrl call
	 * 
	 * @param genericUrl as String
	 * @param  requestJson as String
	 * @return the response of the API URL, or null if the URL is not accepted.
	 */
	public String makeApiCall(String genericUrl,String requestJson) {
		// Only URLs accepted by SessionConstants are requested. Any other URL returns null without
		// a network call.
		if(!validApiUrl(genericUrl)) {
			return null;
		}else {
			return urlConnection.requestDataFromApiUrl(genericUrl, requestJson, 1);
		}
	}
	
	private boolean validApiUrl(String genericUrl) {
		return SessionConstants.containsUrl(genericUrl);
	}
	
	
	
	 public  String requestGenericHttpRequest(String url) {
	       return urlConnection.requestGenericHttpRequest(url);
	    }
	 
	 
	 /**
	  * The encoded report is sent as the binary body, and the request values travel as headers.
	  * Returns the body only on status 200. Returns null on any other status or on any exception,
	  * including a missing provider, dataFormat or curCountry.
	  */
	 public String getTrafficDataAvailablity(final String url, final JSONObject request, byte[] encodedReport) {
		 	ALog.i("ProtocolTransactionManager", "getTrafficDataAvailablity called::"+url+":::Request::"+request);
		 	String responseString = null;
		 	HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			InputStream is = null;
			try {
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/binary; charset=UTF-8");
	            post.setHeader("provider", request.getString("provider"));
	            post.setHeader("dataformat", request.getString("dataFormat"));
	            ALog.i("ProtocolTransactionManager", "Session ID:::::" + (getSessionId() != null ? "<hidden>" : null));
	            post.setHeader("ahaSessionId", getSessionId());
	            post.setHeader("curCountry", request.getString("curCountry"));
	            // A missing destCountry is sent as an empty header value.
	            post.setHeader("destCountry", request.optString("destCountry"));
	            String msgSize = request.optString("msgSize");
	            if (msgSize != null)
	            	post.setHeader("msgSize", msgSize);
	            String rads1 = request.optString("rads1");
	            if (rads1 != null)
	            	post.setHeader("rads1", rads1);
	            String rads2 = request.optString("rads2");
	            if (rads2 != null)
	            	post.setHeader("rads2", rads2);
	            String rads3 = request.optString("rads3");
	            if (rads3 != null)
	            	post.setHeader("rads3", rads3);
	           
	            Header[] hedaers = post.getAllHeaders();
				for(int i=0;i<hedaers.length;i++) {
					// the session id is not written to the log
					String headerValue = "ahaSessionId".equals(hedaers[i].getName()) ? "<hidden>" : hedaers[i].getValue();
					ALog.i("ProtocolTransactionManager", "Key : " + hedaers[i].getName()
					      + " Value : " + headerValue);
				}
				
				ByteArrayEntity entity = new ByteArrayEntity(encodedReport);
				post.setEntity(entity);
				// A ByteArrayEntity is repeatable, so reading it here for the log does not empty
				// the body that is sent.
				ALog.i("ProtocolTransactionManager", "Request Content::::"+EntityUtils.toString(entity));
				HttpResponse response = client.execute(post);
				is = response.getEntity().getContent();
				if (response.getStatusLine().getStatusCode() == 200) {
					responseString = Util.getString(is);
					ALog.i("ProtocolTransactionManager", "getTrafficDataAvailablity Response:::" + responseString);
				} else {
					ALog.i("ProtocolTransactionManager", "Server Response for getTrafficData is not 200! Received status as : "
									+ response.getStatusLine().getStatusCode());
					Util.consumeContent(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Encountered Exception in getting getTrafficData Response "+e.getMessage());
			} finally {
				try {

					// The stream is closed on both the 200 and the non-200 path. Failures to close
					// are only logged.
					if (is != null)
						is.close();
				} catch (IllegalStateException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"+e.getLocalizedMessage());
				} catch (IOException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"+e.getLocalizedMessage());
				}
			}
			return responseString;
		}
		
	/**
	 * Posts the current and destination position, speed and heading to the traffic server.
	 * 
	 * @param url the traffic server URL
	 * @param request the request values
	 * @return the server response, or null if the request failed
	 */
	public HttpResponse getTrafficData(final String url, final JSONObject request) {

			ALog.i("ProtocolTransactionManager", "getTrafficData called::"+request);
			
			HttpResponse responseTraffic = null;
			DefaultHttpClient client;
			BasicHttpParams myParams = new BasicHttpParams();
			
			// Connecting and waiting for data each give up after 15000 ms, which is 15 seconds.
			HttpConnectionParams.setConnectionTimeout(myParams, 15000);
			HttpConnectionParams.setSoTimeout(myParams, 15000);
			
			HttpPost post = new HttpPost(url);
			
			try {
				client = new DefaultHttpClient(myParams);
				String tid = request.getString("tid");
				  
				post.setHeader("Accept", "application/json");
	            post.setHeader("Content-type", "application/json");
	            post.setHeader("provider", request.getString("provider"));
	            post.setHeader("ahaSessionId", getSessionId());
	            post.setHeader("tid",tid);
				
	            // This entity is replaced below. The body carries only the six position fields
	            // under new names, for example curLong as cur_lon, while provider and tid go as
	            // headers.
	            StringEntity entity = new StringEntity(request.toString());
	            JSONObject jsonObject = new JSONObject();
	            jsonObject.put("cur_lon",request.getString("curLong"));
	            jsonObject.put("cur_lat",request.getString("curLat"));
	            jsonObject.put("dest_lon",request.getString("destLong"));
	            jsonObject.put("dest_lat",request.getString("destLat"));
	            jsonObject.put("speed",request.getString("speed"));
	            jsonObject.put("heading",request.getString("heading"));
	            
	            entity = new StringEntity(jsonObject.toString());
	            entity.setContentType("application/json");
	            ALog.i("ProtocolTransactionManager", "Request entity object :: "+jsonObject.toString());
	            for (int i = 0;i < post.getAllHeaders().length ; i++) {
	            	Header header = post.getAllHeaders()[i];
	            	// the session id is not written to the log
	            	ALog.i("ProtocolTransactionManager", "Headers :: -->  "
	            			+ ("ahaSessionId".equals(header.getName()) ? header.getName() + ": <hidden>" : header.toString()));
	            }
	            
				post.setEntity(entity);
				// The response is returned with its entity unread, so the caller has to consume
				// and close it. Responses that are not 200 are returned unchanged.
				responseTraffic = client.execute(post);			
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. Client ProtocolException."+e1.getMessage());
			}catch (IOException e2) {
				e2.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. IO Exception ."+e2.getMessage());
			}catch (JSONException e3) {
				e3.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. JSON Exception."+e3.getMessage());
			}
			return responseTraffic;
	}

	/**
	 * Requests widget data for the given server key and hands the result to the listener.
	 * 
	 * @param serverKey the key appended to the widget list URL
	 * @param listener receives the widgets page or the error
	 * @return the listener's result for a positive response, otherwise null
	 */
	public Object requestWidgetDataForRSM(final String serverKey,
			final IWidgetListRequestListener listener) {
		String response = null;
		Object returnObj = null;
		ALog.d("ProtocolTransactionManager", "WidgetListRequestRunnable.run enter");
		ALog.d("ProtocolTransactionManager", "WidgetListRequestRunnable serverkey : "+serverKey);
		
		if (getSessionId() != null) {
			StringBuffer buff = new StringBuffer(URLtoWidgetList);
			buff.append(serverKey);
			buff.append('&');
			buff.append("sessionId=");
			buff.append(getSessionId());
			InputStream is = null;
			
			try {

				// making the HTTP connection
				BasicHttpParams httpParams = new BasicHttpParams(); 
				int timeoutConnection = 15000;
				int timeoutSocket = 15000;
				
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
					
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet get = new HttpGet(buff.toString());

				ALog.d("ProtocolTransactionManager", "URL sending to server : " + buff.toString());

				HttpResponse resp = client.execute(get);
				is = resp.getEntity().getContent();

				if (resp.getStatusLine().getStatusCode() == 200) {
					response = Util.getString(is);
				} else {
					// An empty string is not null. So a response that is not 200 skips the null
					// branch, fails to parse as JSON, and reaches the listener through the
					// exception handler.
					response = "";
					Util.consumeContent(is);
					ALog.e("ProtocolTransactionManager", Integer.toString(resp.getStatusLine().getStatusCode()));
				}
				ALog.d("ProtocolTransactionManager", "url, response from server : " + response);

				// This branch is reached only when reading the 200 body produced null.
				if (response == null) {
					ALog.d("ProtocolTransactionManager", "Before calling the OnErrorResponse on client. Negative response.");
					listener.onErrorResponse(serverKey, "Server returned null response");
				}
				else {

					JSONObject jobj = new JSONObject(response);
					JSONObject status = jobj.optJSONObject("status");

					/*
					 * A missing status means a positive response.
					 */
					if (status == null) {
						WidgetsPage widgetPage = WidgetsPageImpl.fromJSONObject(
								jobj, serverKey);
						ALog.d("ProtocolTransactionManager", "WidgetsPage from response -->" + widgetPage);
						((WidgetsPageImpl) widgetPage).setServerKey(serverKey);
						ALog.d("ProtocolTransactionManager", "Before calling the OnResponse on client. Positive response.");
						ALog.d("ProtocolTransactionManager", "WidgetsPage :: ->"+ widgetPage.getWidgetsPageList().size());
						returnObj = listener.onResponse(widgetPage);
					} else {
						// A status whose type is not STATUS_TYPE_ERROR calls neither listener
						// method, and the method returns null.
						StatusType statusType = StatusType.valueOf(status
								.optInt("type"));
						StatusCode statusCode = StatusCode.valueOf(status
								.optInt("code"));
						if (statusType == StatusType.STATUS_TYPE_ERROR) {
							ALog.w("ProtocolTransactionManager", ": Server returned error for request url. Type: "
									+ statusType.toString() + " Code: "
									+ statusCode.toString());
							listener.onErrorResponse(serverKey, statusCode.toString());
						}
					}
				}
			} catch (Exception e1) {
				ALog.d("ProtocolTransactionManager", "In Exception block :: URL sent  :: " + buff);
				ALog.d("ProtocolTransactionManager", "In Exception block :: ERROR Returned :: "
						+ e1.getClass() + "   e1.getMessage() ==" + e1.getMessage());
				// After an exception the listener is told once and null is returned, even if
				// onResponse had already run.
				listener.onErrorResponse(serverKey, e1.getMessage());
				return null;
			} finally {
				
				try {

					if (is != null)
						is.close();
				} catch (IllegalStateException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"+e.getLocalizedMessage());
				} catch (IOException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"+e.getLocalizedMessage());
				}
			}
		} else {
			// Without a session nothing is requested, and null is returned after the error
			// callback.
			listener.onErrorResponse(serverKey, "Session ID is null or not valid.");
		}
		return returnObj;
	}

	/**
	 * Sends an OPEN or CLOSE station action to the station manager.
	 * A request is sent for every station action definition matching the action type.
	 * 
	 * @param currentStation
	 *            - Current Station
	 * @param actionType
	 *            - Type of Action
	 * @param contentId
	 *            - content id, sent with CLOSE when not null
	 * @param elapsedTime
	 *            - elapsed time, sent with CLOSE
	 * @param elapsedBytes
	 *            - elapsed bytes, sent with CLOSE when greater than -1
	 * @param listenTime
	 *            - listen time, sent with CLOSE
	 */
	public void sendOpenCloseActionForRSM(
			final StationImpl currentStation,
			final ActionDefinitionType actionType, 
			String contentId,
			long elapsedTime, long elapsedBytes, long listenTime,
			boolean likeStatus, String sourceStation, 
			BeaconManager.AsynchronousActionResultListener listener) {
		// This stays 0 for action types other than OPEN and CLOSE, and those requests do not
		// advance the station counter.
		long trackingId = 0;

		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: stationId - " + currentStation +
		        " Action -  " + ((actionType != null ? actionType.getActionDefinitionString() : "null"))
		        + " contentId:"+contentId);
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - " + elapsedTime +
		        " elapsedBytes -  " + elapsedBytes +" listenTime - "+ listenTime);
		
		// With no station nothing is sent, and the listener is not called from this method.
		if (currentStation != null) { 
		    
			final String stationId = currentStation.getStationId();
			JSONObject mParameters = null;
			
			final List<ActionDefinitionImpl> actionDefs = 
			((StationDescriptionImpl)currentStation.getStationDescription()).getActionDefs();
			
			if (actionDefs != null) {
				int size = actionDefs.size();
				for (int i = 0; i < size; i++) {
				    // Every matching definition sends its own request and uses up its own tracking
				    // ID. Two OPEN definitions therefore send two requests, with IDs n and n+1.
				    if (actionDefs.get(i).ID.equals(actionType)) {

					if (actionType.equals(ActionDefinitionType.OPEN)) {
						// The current ID is read before the station's counter is advanced. If the
						// station holds 5, this request carries 5 and the next one gets 6.
						trackingId = currentStation.getTrackingID();
						currentStation.incrementTrackingID();
						try {
							mParameters = new JSONObject();
							// The description is cast without a null check here. The CLOSE branch
							// checks it before the same lookup.
							mParameters.put("sourceSmId", ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId());
						} catch (JSONException e) {
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - OPEN Action - " +
									"parameter parceling had an issue, station id: " +
									stationId, e);
							// A failed parameter build leaves the request without "parameters".
							// The tracking ID is still used up.
							mParameters = null;
						}
					}	else if (actionType.equals(ActionDefinitionType.CLOSE)) {
					    
						trackingId = currentStation.getTrackingID();
						currentStation.incrementTrackingID();

						// Without a session the tracking ID is still used up, but no parameters
						// are built, so the request goes out without a "parameters" field.
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								// A null contentId leaves the field out. elapsedTime and
								// listenTime are always sent for CLOSE.
								if(contentId!=null){
								    mParameters.put("contentId", contentId);
								}
								mParameters.put("elapsedTime", elapsedTime);
								// Any negative value, such as -1, means the byte count is unknown,
								// and the field is left out.
								if (elapsedBytes > -1) {
								    mParameters.put("elapsedBytes", elapsedBytes);
								}
								mParameters.put("listenTime", listenTime);
								// When the station has no description, sourceSmId is omitted
								// rather than sent as null.
								if (currentStation.getStationDescription() != null) {
                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId());
                                }
							} catch (JSONException e) {
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action - " +
											"parameter parceling had an issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}

					// Creation time is in whole seconds. For example, 1700000123456 ms becomes
					// 1700000123.
					long creationTime = System.currentTimeMillis() / 1000;
					JSONObject actionRequest = null;
					try {
						actionRequest = new JSONObject();
						actionRequest.put("actionId", actionType.getActionDefinitionString());
						actionRequest.put("trackingId", trackingId);
						actionRequest.put("creationTime", creationTime);
						if (mParameters != null) {
							actionRequest.put("parameters", mParameters);
						}
					} catch (JSONException e) {
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequest parameter parceling got some issue, station id: " + stationId, e);
					}
					
					// This is the same value as stationId and is read again right before the send.
					final String stationId_Recycle = currentStation.getStationId();
					String currentSmID = ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId();
					
					ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " + 
							currentStation.getContentVersion());
					
					// Here the bare action request is passed, with no contentVer or timestamp
					// wrapper. The sync method below wraps its request first.
					requestStationDetailSendAction(currentSmID, stationId_Recycle,
						currentStation, actionRequest, listener);
				    
				    }
				}
			}
		} 
		else {
		        // The station is null here, so the logged id is always the text "null".
		        ALog.i("ProtocolTransactionManager","sendStationActionForRSM :: stationId - " + (String)null + " is not Available");
		}
	}


	public void sendStationActionForRSMSync(final StationImpl station,
			final ActionDefinitionType actionType, ContentImpl content,
			long elapsedTime, long elapsedBytes, long listenTime,
			long newPositionTime, boolean likeStatus, String direction,
			boolean discoverMode, final StationImpl.PlayerSyncActionListener listener) {
		long trackingId = 0;

		// With null content, only the timing values are logged before the request is rejected
		// below.
		if(content!= null){
			ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: stationId - " + station +
			        " Action -  " + ((actionType != null ? actionType.getActionDefinitionString() : "null"))
			        + " contentId:"+content.getContentId());
		}
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - " + elapsedTime +
		        " elapsedBytes -  " + elapsedBytes +" listenTime - "+ listenTime);
		
		// A null station or null content sends nothing, and the listener is not called from this
		// method.
		if (station != null && content != null) { 

			final String stationId = station.getStationId();
			boolean isStationActionSupported = false;
			JSONObject mParameters = null;

			// Check for Content Actions
			List<ActionDefinitionImpl> actionDefs = content.getAllActions();
			
			// If Content Actions Not present look for Station Actions
			if (actionDefs == null || actionDefs.size() <= 0) {
				// Station actions are consulted only when the content has no action list or an
				// empty one. A non-empty content list that lacks the action type means nothing is
				// sent, even if the station supports it.
				actionDefs = 
					((StationDescriptionImpl)station.getStationDescription()).getActionDefs();
			}
			
			if (actionDefs != null) {
				int size = actionDefs.size();
				for (int i = 0; i < size; i++) {
				    // Only presence is checked, and the loop stops at the first match, so this
				    // method sends exactly one request however many definitions match. The
				    // open/close method sends one per match.
				    if (actionDefs.get(i).ID.equals(actionType))  {
				        isStationActionSupported = true;
				    	break;
				    }
				}
				
				// Any supported type not handled by the branches below still sends a request, with
				// trackingId 0 and no parameters. The station counter is not advanced in that
				// case.
				if(isStationActionSupported) {

					////Formatting Action Parameters and Action
					if (actionType.equals(ActionDefinitionType.NEXT_TRACK)) {
						// Every branch below advances the station counter before checking the
						// session. A missing session still uses up the ID.
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								// Content is known to be non-null inside this block, so only the
								// contentId check can fail here.
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								// The content's own station manager id takes precedence. The
								// station description's id is used only when the content has none.
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								// Unlike the CLOSE action of the open/close method, listenTime is
								// omitted when negative, and so is elapsedBytes.
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - NEXT_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								// Parameters are dropped as a whole on failure rather than sent
								// half built. The same rule holds in each branch below.
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PREVIOUS_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.FINISH_TRACK)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - FINISH_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PAUSE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PAUSE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.RESUME)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								// RESUME sends no elapsedTime, elapsedBytes or listenTime, only
								// content and source ids.
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - RESUME Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.STOP)) {
						// This is logged at warning level on every STOP, not only on failure.
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action ");
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PLAY_POSITION)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// PLAY_POSITION never sends listenTime, even when it is
								// non-negative.
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PLAY_POSITION Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.TIME_SHIFT)) {
						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
								// newPositionTime is always sent, negative values included, with
								// no sentinel check.
								mParameters.put("newPositionTime", newPositionTime);
								
							} catch (JSONException e) {
								
								
								
								ALog.w("ProtocolTransactionManager", "requestStationTimeshiftTrack_SYNC " +
										"parameter parselling got some issue, station id: " + stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.LIKE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								// A false likeStatus clears the rating to NEUTRAL rather than
								// sending the opposite rating. DISLIKE below follows the same
								// rule.
								if (likeStatus) {
									mParameters.put("likeStatus", "LIKE");
								}
								else {
									mParameters.put("likeStatus", "NEUTRAL");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							
							// This is logged whenever a session exists, even when the parameter
							// build failed above.
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action - station id: " +
									stationId +" Status:"+likeStatus);
						}
					}
					else if (actionType.equals(ActionDefinitionType.DISLIKE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (likeStatus) {
									mParameters.put("likeStatus", "DISLIKE");
								}
								else {
									mParameters.put("likeStatus", "NEUTRAL");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action - station id: " +
									stationId +" Status:"+likeStatus);
						}
					}
					else if (actionType.equals(ActionDefinitionType.MORE_DATA)) {

						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// The direction must not be null. It is matched ignoring case and
								// sent in lowercase. Any other value leaves the direction field
								// out, and the request is still sent.
								if (direction.equalsIgnoreCase("next")) {
									mParameters.put("direction", "next");
								} else if (direction
										.equalsIgnoreCase("previous")) {
									mParameters.put("direction", "previous");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action - station id: " +
									stationId +" Direction : "+direction);
						}
					}
					else if (actionType.equals(ActionDefinitionType.SET_DISCOVER_MODE)) {
						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// The mode is always sent as "ON" or "OFF". No "unchanged" value
								// exists.
								if (discoverMode) {
									mParameters.put("discoverModeStatus", "ON");
								}
								else {
									mParameters.put("discoverModeStatus", "OFF");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - SET_DISCOVER_MODE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					////Request Structure with actionRequest.

					long creationTime = System.currentTimeMillis() / 1000;
					JSONObject actionRequest = null;
					try {
						actionRequest = new JSONObject();
						actionRequest.put("actionId", actionType.getActionDefinitionString());
						actionRequest.put("trackingId", trackingId);
						actionRequest.put("creationTime", creationTime);
						if (mParameters != null) {
							actionRequest.put("parameters", mParameters);
						}
					} catch (JSONException e) {
						
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequest parameter parceling got some issue, station id: " + stationId, e);
					}
					// The request is wrapped as {"actionRequest": {"contentVer", "actionRequests":
					// [actionRequest], "timestamp"}}. The inner object is attached before it is
					// filled, which works because org.json's put keeps the object reference rather
					// than a copy.
					JSONObject actionRequestDecorator = new JSONObject();
					JSONObject actionRequests = new JSONObject();
					try {
						actionRequestDecorator.put("actionRequest",
								actionRequests);
						// contentVer is read from the station when the request is built, and it is
						// not re-read when it is sent.
						actionRequests.put("contentVer", station.getContentVersion());
						JSONArray array = new JSONArray();
						array.put(actionRequest);
						actionRequests.put("actionRequests", array);
						// The wrapper timestamp is in seconds, like creationTime.
						actionRequests.put("timestamp", System.currentTimeMillis() / 1000);
					} catch (JSONException e) {
						
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequests parameter parceling got some issue, station id: " + stationId, e);
					}
					
					final String stationId_Recycle = station.getStationId();
					// The send uses the station description's id even when the parameters carry
					// the content's sourceSmId.
					String currentSmID = ((StationDescriptionImpl)station.getStationDescription()).getSmId();
					
					ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " + 
							station.getContentVersion());
					
					requestStationDetailSendActionSync(currentSmID,
							stationId_Recycle,
							station,
							actionRequestDecorator,
							listener);
				}
			}

		} else {
			
		    // This branch is reached when the station or the content is null. The logged id is
		    // always "null".
		    ALog.i("ProtocolTransactionManager","sendStationActionForRSM :: stationId - " + (String)null + " is not Available");
		}
	}

/*
 * 
 * ProtocolTransactionManager
 * 
 * This is public class providing various functionalities for station action for
 * sending data and players.
 * 
 */
	public String getURLtoWidgetList() {
		return URLtoWidgetList;
	}
	protected void getShortcutsAppInfo(final String oemModel, final IGetShortcutsAppInfo iGetShortcutsAppInfo) {
		ALog.v("ProtocolTransactionManager", "OEM is ::" + oemModel);
		final String sessionId = getSessionId();
		// Without a session the request is skipped and the listener is never called.
		if(	sessionId == null	)	return;
		final String stationManagerBaseUrl = URLtoAhaGetShortcutsConfigData;
		// A null model is sent as an empty oemModel value.
		final String tempOemModel = oemModel == null ? "" : oemModel;
		final String appInfoRequestUrl = stationManagerBaseUrl + sessionId + 
		"&oemModel=" + tempOemModel;
		final Runnable getAppInfoRequestRunnable = new GetShortcutsAppInfoRunnable(appInfoRequestUrl, iGetShortcutsAppInfo);
		// The request runs on its own thread, so this method returns before any result.
		final Thread appInfoManagerThread = new Thread(getAppInfoRequestRunnable);
		appInfoManagerThread.start();
	}

	public void getStationInfoDiscovery(String categoryId, String stationId,
			IStationInfoRequestListener listener) {
		final String sessionId = getSessionId();
		if (sessionId != null) {
			final String authenticateURL = URLtoStationInfoDetail
					+ getSessionId();

			final JSONObject jsonObjectSend = new JSONObject();
			JSONObject requestJson = new JSONObject();
			List<String> stationIDs = new ArrayList<String>();
			stationIDs.add(stationId);
			try {
				requestJson.put("stationIds", new JSONArray(stationIDs));
				requestJson.put("categoryPath", categoryId);
				jsonObjectSend.put("stationInfoRequest", requestJson);
			} catch (JSONException e1) {
				// A request body that fails to build is only printed; the request is still sent
				// with what was built.
				e1.printStackTrace();
			}
			try {
				// This request is made on the caller's thread and blocks it until the response or
				// failure.
				String response = urlConnection.requestDataFromUrl(
						authenticateURL, jsonObjectSend, REQUEST_RETRY_COUNT);
				JSONObject stationResponseInfo;
				JSONArray stationJsonResponseInfoArray;
				stationResponseInfo = new JSONObject(response);
				stationJsonResponseInfoArray = stationResponseInfo
						.optJSONArray("stationInfoResponse");
				String contentId = null;
				// For each returned station the current player is stopped and its content cleared
				// before the listener hears of it. The listener gets the content id that was
				// playing, or null.
				for (int inDex = 0; inDex < stationJsonResponseInfoArray.length(); inDex++) {

					if (SessionImpl.getInstance() != null) {
						StationPlayer currPlayer = SessionImpl.getInstance()
								.getStationPlayer();
						if (currPlayer != null
								&& currPlayer.getStation() != null) {
							currPlayer.requestPlayerStopAction(null);
							Content mCurrentContent = currPlayer
									.getCurrentContent();
							contentId = mCurrentContent != null ? mCurrentContent
									.getContentId() : null;
							currPlayer.setCurrentContent(null);
						}
					}

					StationImpl discStation = StationImpl
							.fromJsonFoDiscovery(stationJsonResponseInfoArray
									.getJSONObject(inDex));
					if (discStation != null) {
						ALog.d("ProtocolTransactionManager",
								"StationInfoResponse - ContentVersion - "
										+ discStation.getContentVersion());
					}
					listener.onResponse(discStation, contentId);

				}
			} catch (Exception e) {
				listener.onErrorResponse(categoryId, stationId);
			}
		} else {
			// Without a session no request is made and the listener is told of an error at once.
			listener.onErrorResponse(categoryId, stationId);
		}

	}

	/**
	 * Applies a discovery mode station description to the given station.
	 */
	private void parseDiscoveryModeDescriptionObject(JSONObject descriptionJson,
			StationImpl station) {
		// A null description leaves the station untouched.
		if (descriptionJson != null) {
			StationDescriptionImpl description = null;
			try {
				description = StationDescriptionImpl.fromJSONObject(descriptionJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The station is marked as a discovery station only when the description has a
			// non-empty station manager id.
			if (description != null && description.getSmId() != null
					&& !TextUtil.isEmpty(description.getSmId())) {
				station.setStationManagerId(description.getSmId());
				station.setStationDescription(description);
				station.setIsDiscoveryStation(true);
				station.setContentProviderLogoUrlText(description.getContentProviderLogoURL());
			} else {
				ALog.i("ProtocolTransactionManager",
						"This is enabling discovery mode response and don't do anything here");
			}
			// Action definitions are copied even when the station manager id is empty. In that
			// case they go onto the station's existing description, which must then be a non-null
			// StationDescriptionImpl.
			if (description != null) {
				List actionDefs = description.getActionDefs();
				((StationDescriptionImpl) station.getStationDescription()).setActionDefs(actionDefs);
				station.setActionDefs(actionDefs);
			}
		}
	}

	public String requestRawDataForHU(final String url) {

		// url is placed right after the widget list base URL and sessionId is joined with '&', so
		// the combined URL must already have a query part.
		final String requestUrl = new StringBuffer(URLtoWidgetList).append(
				url).append('&')
				.append("sessionId=").append(getSessionId()).toString();
		return urlConnection.requestGenericHttpRequest(requestUrl);
	}

	public String requestRawDataForMaruti(final String url) {
		ALog.i("ProtocolTransactionManager", "ServerKey: " + url);
 
		// url must already carry a query part, since sessionId is joined with '&'.
		final StringBuffer requestUrl = new StringBuffer(url);
 
		requestUrl.append('&');
		requestUrl.append("sessionId=");
		requestUrl.append(getSessionId());
		ALog.i("ProtocolTransactionManager", "ServerKey-Request form: " + requestUrl.toString());
		return urlConnection.requestGenericHttpRequest(requestUrl.toString());
	}

	public String requestRawDataForMaruti2(final String url) {
	 
		ALog.i("ProtocolTransactionManager", "ServerKey: " + url); 

		final StringBuffer requestUrl = new StringBuffer(url); 
		requestUrl.append('&');
		requestUrl.append("sessionId=");
		return urlConnection.requestGenericHttpRequest(requestUrl.toString());
	}
	
	public Object getStationDetailForRSM(String categoryPath,
			String stationId, IStationDetailWidgetRequestListener listener) {
		StringBuffer requestUrl;
		Object response = null;
		if (getSessionId() != null) {
			requestUrl = new StringBuffer(URLtoStationDetailWidget);
			requestUrl.append(getSessionId());
			requestUrl.append("&categoryPath=");
			requestUrl.append(categoryPath);
			// stationId is added only when the base URL does not already hold one.
			if (requestUrl.indexOf("&stationId=") == -1) {
				requestUrl.append("&stationId=");
				requestUrl.append(stationId);
			}

			try {
				final String widgetStationDetail = urlConnection
						.httpGet(requestUrl.toString(), REQUEST_RETRY_COUNT);
				JSONObject stationWidgetDetailObj = new JSONObject(
						widgetStationDetail);
				JSONObject status = stationWidgetDetailObj.optJSONObject("status");
				// A reply that carries a "status" object is treated as an error, not as widget
				// data.
				if ((widgetStationDetail != null) && (status == null)) {
					StationDetailWidget stationDetailWidget = readFromResponse(widgetStationDetail);
					response = listener.onResponse(stationDetailWidget);
				} else {
					listener.onErrorResponse(categoryPath, stationId);
				}
			} catch (Exception ex) {
				listener.onErrorResponse(categoryPath, stationId);
			}
		} else {
			listener.onErrorResponse(categoryPath, stationId);
		}
		// Holds what the listener returned for a good reply, and null on every error path.
		return response;
	}

	/**
	 * Function to send an RSM Action for a station, once for every action
	 * definition of the station that matches the given action type.
	 * 
	 * @param aStation
	 *            Station for which RSM Action to be sent.
	 * @param anActionDef
	 *            RSM Action type
	 * @param listener
	 *            AsynchronousActionResultListener which receives the result
	 *            of the request
	 */

	public void sendStationActionForRSM(final StationImpl aStation,
			final ActionDefinitionType anActionDef, final String contentId,
			long anElapsedTime, long anElapsedBytes, long anLstenTime,
			long newPositionTime, boolean likeStatus, String direction,
			final BeaconManager.AsynchronousActionResultListener listener) {
		JSONObject actionObj;
		JSONObject paramObj;
		ALog.i("ProtocolTransactionManager",
				"sendStationActionForRSM :: stationId - " + aStation + " Action -  "
						+ (anActionDef != null ? anActionDef
								.getActionDefinitionString() : "null")
						+ " contentId:" + contentId);
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - "+ anElapsedTime +
				" elapsedBytes -  "+anElapsedBytes+ " listenTime - " +anLstenTime);
 				

		String stationId = null;

		// A null station ends the call before any tracking id is touched or request built.
		if (aStation != null) {
			stationId = aStation.getStationId();
		} else {
			ALog.i("ProtocolTransactionManager",
					"sendStationActionForRSM :: stationId - " + stationId
							+ " is not Available");
			return;
		}

		// The station's description must be a StationDescriptionImpl; a station without action
		// definitions sends nothing.
		List actionDef = ((StationDescriptionImpl) aStation
				.getStationDescription()).getActionDefs();
		if (actionDef == null) {
			return;
		}

		actionObj = null;
		paramObj = null;

		int actionDefSize = actionDef.size();
		for (int index = 0; index < actionDefSize; index++) {
			// Each action definition whose ID matches sends its own request, so a station listing
			// the same action twice sends it twice, each with a new tracking id. A null action
			// type matches nothing and sends nothing.
			if (!((ActionDefinitionImpl) actionDef.get(index)).ID.equals(anActionDef)) {
				continue;
			}
			long trackingId = 0;

			// Every branch below reads the tracking id and then advances it, so each request
			// carries a distinct id. If the station is at 5, this request sends 5 and the station
			// moves to 6. An action type with no branch sends tracking id 0, has no parameters and
			// leaves the counter alone.
			if (anActionDef.equals(ActionDefinitionType.NEXT_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// Without a session the action is still sent, but with no parameters.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						// A negative byte count means "unknown" and leaves the field out; 0 is
						// still sent.
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - NEXT_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						// Parameters that fail to build are dropped, not the whole action: the
						// request still goes out without "parameters".
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PREVIOUS_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.FINISH_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - FINISH_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PAUSE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PAUSE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.RESUME)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// RESUME sends no elapsed time, byte count or listen time, only content and
					// source station manager.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - RESUME Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.STOP)) {
				ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action ");
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - STOP Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PLAY_POSITION)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// PLAY_POSITION sends no listen time.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PLAY_POSITION Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.TIME_SHIFT)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}
						// TIME_SHIFT alone carries the target position; newPositionTime is ignored
						// by every other action type.
						paramObj.put("newPositionTime", newPositionTime);
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"requestStationTimeshiftTrack_SYNC "
										+ "parameter parselling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.LIKE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						// likeStatus false clears a rating rather than sending a dislike; LIKE and
						// DISLIKE both fall back to "NEUTRAL".
						if (likeStatus) {
							paramObj.put("likeStatus", "LIKE");
						} else {
							paramObj.put("likeStatus", "NEUTRAL");
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - LIKE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action - station id: "
							+ stationId + " Status:" + likeStatus);
				}
			} else if (anActionDef.equals(ActionDefinitionType.DISLIKE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (likeStatus) {
							paramObj.put("likeStatus", "DISLIKE");
						} else {
							paramObj.put("likeStatus", "NEUTRAL");
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - DISLIKE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action - station id: "
							+ stationId + " Status:" + likeStatus);
				}
			} else if (anActionDef.equals(ActionDefinitionType.MORE_DATA)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}

						// direction must not be null for MORE_DATA; a NullPointerException is not
						// caught by the JSONException handler. It is matched ignoring case but
						// always sent lower-case, and any other value adds no direction.
						if (direction.equalsIgnoreCase("next")) {
							paramObj.put("direction", "next");
						} else if (direction.equalsIgnoreCase("previous")) {
							paramObj.put("direction", "previous");
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - MORE_DATA Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action - station id: "
							+ stationId + " Direction : " + direction);
				}
			}

			// creationTime is in whole seconds, so 12,345 ms becomes 12.
			long creationTime = System.currentTimeMillis() / 1000;

			// To create JSON object of the request
			try {
				actionObj = new JSONObject();
				actionObj.put("actionId", anActionDef.getActionDefinitionString());
				actionObj.put("trackingId", trackingId);
				actionObj.put("creationTime", creationTime);
				if (paramObj != null) {
					actionObj.put("parameters", paramObj);
				}

			} catch (JSONException ex) {
				ALog.w("ProtocolTransactionManager",
						"sendStationActionForRSM -  actionRequest"
								+ " parameter parceling got some issue, station id: "
								+ stationId, ex);
			}
			String currentStationID = aStation.getStationId();
			// The station description must be a non-null StationDescriptionImpl, as it already
			// must be for the action definitions above.
			String smId = ((StationDescriptionImpl) aStation
					.getStationDescription()).getSmId();
			ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " +  aStation.getContentVersion());
			requestStationDetailSendAction(smId, currentStationID, aStation,
					actionObj, listener);
		}
	}


	public void resetPassword(String emailID, String aLocale,
			String ahaAppID, String appVersion, String partnerId,
			IResetPassword aResetPasswordListener) {
		
		String requestPasswordURL = "https://sm-two.example/stationmanager-api/app/resetPasswordGenerateLink?email="
		 +emailID + "&locale=" + aLocale + "&appId=" + ahaAppID + "&appVersion=" + appVersion + "&partner_id=" + partnerId;
		
		ALog.v("ProtocolTransactionManager", "email ::"+ emailID + "locale ::"+aLocale + "appID ::" + ahaAppID + "appVersion ::" +appVersion + "partnerId ::" + partnerId);
		ALog.v("ProtocolTransactionManager", " requestPasswordURL :: "+ requestPasswordURL);
		// The request runs on its own thread; the result reaches the listener from there, not
		// through this method.
		final Runnable resetPasswordRequestRunnable = new ResetPasswordRequestRunnable(requestPasswordURL, aResetPasswordListener);
		final Thread resetPasswordManagerThread = new Thread(resetPasswordRequestRunnable);
		resetPasswordManagerThread.start();

	}

	public void getGasPricesConfigForNearByConfig(String sessionId, String stationId, IGetGasPricesConfig iGetgasPricesConfig) {
	    final String requestPasswordURL  =URLtoGetGasPricesConfig + sessionId + "&stationId=" + stationId ;

		ALog.v("ProtocolTransactionManager", "sessionId ::"+ sessionId + "stationId::"+stationId );
		
		ALog.v("ProtocolTransactionManager", " getGasPriceConfigURL :: "+ requestPasswordURL);
		final Runnable gasPricesRequestRunnable = new GetGasPricesConfigForNearByRequestRunnable(requestPasswordURL, stationId, iGetgasPricesConfig);
		final Thread gasPricesRequestThread = new Thread(gasPricesRequestRunnable);
		gasPricesRequestThread.start();
	}
	
	private class GetGasPricesConfigForNearByRequestRunnable implements Runnable{
			private final String requestUrl;
			private final IGetGasPricesConfig iGetgasPricesConfig;
			private String staionId;
			GetGasPricesConfigForNearByRequestRunnable(
					final String requestUrl, String stationId, final IGetGasPricesConfig iGetgasPricesConfig) {
				this.requestUrl = requestUrl;
				this.iGetgasPricesConfig = iGetgasPricesConfig;
				this.staionId = stationId;
			}

			@Override
			public void run() {
				// Names the worker thread so its log lines can be told apart.
				Thread.currentThread().setName("GetGasPricesConfigForNearByRequest");
				ALog.d("ProtocolTransactionManager", " GetGasPricesConfigForNearByRequestRunnable.run enter");
				getFuelConfigDetails(requestUrl, staionId, iGetgasPricesConfig);
			}	
		}

/*
 * Builds request URLs for the configuration endpoints and runs each request on a new thread,
 * reporting through the listener passed in. Only getFuelConfigDetails runs on the caller's thread.
 */
    /**
     * This method is used to get the FuelDetails configuration.
     *
     * @param requestText - the full request URL for the gas prices configuration
     */
    public GasConfigImpl getFuelConfigDetails(final String requestText,
                                              final String user_Id,
                                              final IGetGasPricesConfig getGasPricesConfigListener) {

        // Runs synchronously: it both notifies the listener and returns the model. requestText is
        // sent exactly as given. The id from getSessionId only decides whether the call is made;
        // it is not added to the URL. Every error path returns null.
        GasConfigImpl res = null;
        String respString = null;
        final String sessionID = getSessionId();

        if (sessionID != null) {
            try {


                respString = urlConnection.httpGet(requestText.toString(), REQUEST_RETRY_COUNT);

                JSONObject statusObj = null;
                JSONObject jsonObject = new JSONObject(respString);
                statusObj = jsonObject.optJSONObject("status");


                // Only a body with no top-level "status" object counts as success. Any "status"
                // object, even one that reports success, goes to onErrorResponse.
                if (respString != null && statusObj == null) {
                    // If building the model throws JSONException, res stays null and onResponse
                    // still receives that null.
                    res = readFromGasConfigResponse(respString);
                    // This call is inside the try, so an exception thrown by onResponse is caught
                    // below and the same listener then also gets onErrorResponse.
                    getGasPricesConfigListener.onResponse(jsonObject, res);

                } else {
                    getGasPricesConfigListener.onErrorResponse("error");
                }
            } catch (Exception exception) {
                getGasPricesConfigListener.onErrorResponse("error");
            }

        } else {
            getGasPricesConfigListener.onErrorResponse("error");
        }
        return res;
    }

    /**
     * Parses the gas prices configuration response.
     */

    private GasConfigImpl readFromGasConfigResponse(
            final String respString) {
        // Returns null when the text is not valid JSON or the model cannot be built from it. The
        // failure is only logged, so callers must handle null.
        GasConfigImpl res = null;
        try {
            final JSONObject resObj = new JSONObject(respString);
            res = GasConfigImpl.fromJSONObject(resObj);
        } catch (JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    /**
     * Starts the update gas prices config http call.
     */

    public void updateGasPricesConfigForNearByConfig(final String sessionId,
                                                     String stationId,
                                                     String updatedGasList,
                                                     final IUpdateGasPricesConfig updateFuelConfigListener) {

        // Values are appended without URL encoding, so callers must pass them already in
        // query-safe form. A null argument becomes the text "null".
        final String updateGasPriceConfigURL = URLtoUpdateGasPricesConfig
                + sessionId + "&stationId=" + stationId + "&originalName=" + updatedGasList;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " updateGasPriceConfigURL :: "
                + updateGasPriceConfigURL.replace("=" + sessionId + "&", "=***&"));

        final UpdateGasPricesConfigForNearByRequestRunnable modifyRunnable = new UpdateGasPricesConfigForNearByRequestRunnable(
                updateGasPriceConfigURL, updateFuelConfigListener);

        // Each call starts its own thread, so the listener is called back on that thread, not on
        // the caller's.
        final Thread thread = new Thread(modifyRunnable);
        thread.start();

    }

    /**
     * This method is used to get the weather configuration.
     */
    public void getWeatherConfigForNearByConfig(final String sessionId,
                                                final String stationId,
                                                final IGetWeatherConfig getWeatherConfigListener) {
        // stationId is appended unencoded after the session id. The request runs on a new thread,
        // and the listener is called on that thread.
        final String getWeatherConfigURL = URLtoGetWeatherConfig + sessionId
                + "&stationId=" + stationId;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " getWeatherConfigURL :: "
                + getWeatherConfigURL.replace("=" + sessionId + "&", "=***&"));

        final GetWeatherConfigForNearByRequestRunnable getRunnable = new GetWeatherConfigForNearByRequestRunnable(
                getWeatherConfigURL, getWeatherConfigListener);

        final Thread thread = new Thread(getRunnable);

        thread.start();
    }

    /**
     * Parses the weather configuration response.
     */
    private WeatherConfigImpl readFromWeatherConfigResponse(
            final String respString) {
        // Returns null on a JSONException, which is logged and not rethrown.
        WeatherConfigImpl res = null;
        try {
            final JSONObject resObj = new JSONObject(respString);
            res = WeatherConfigImpl.fromJSONObject(resObj);
        } catch (JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }


    /**
     * This method is used to delete cities from the weather configuration.
     */
    public void deleteCityWeatherConfigForNearByConfig(final String sessionId,
                                                       final String stationId,
                                                       final String deleteCitiesList,
                                                       final IDeleteCityForWeatherConfig deleteCityWeatherConfigListener) {

        // deleteCitiesList is sent as one unencoded delCityList value, so it must already be
        // query-safe.
        final String deleteCityWeatherConfigForNearByConfigURL = URLtoDeleteWeatherConfig
                + sessionId + "&stationId=" + stationId + "&delCityList=" + deleteCitiesList;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCityWeatherConfigForNearByConfigURL :: "
                + deleteCityWeatherConfigForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));


        final DeleteCityWeatherConfigForNearByRequestRunnable deleteRunnable = new DeleteCityWeatherConfigForNearByRequestRunnable(
                deleteCityWeatherConfigForNearByConfigURL, deleteCityWeatherConfigListener);

        final Thread thread = new Thread(deleteRunnable);

        thread.start();
    }

    /**
     * This method is used to search cities for the weather configuration.
     */
    public void requestSearchSuggestionActionForCity(final String stationId,
                                                     final String sessionId, final String searchString,
                                                     final IWeatherCitySearch citySearchListener) {

        // Only starts a background thread. The runnable receives the raw values, and results
        // arrive on that thread.
        final WeatherSearchCityRunnable citySearchRunnable = new WeatherSearchCityRunnable(
                stationId, sessionId, searchString, citySearchListener);

        final Thread thread = new Thread(citySearchRunnable);

        thread.start();
    }

    /**
     * This method is used to get cities model object
     *
     * @param citiesJsonString - the city search response
     */
    private WeatherSearchResultsImpl getSearchCityModel(
            final String citiesJsonString) {
        // Returns null when the search response cannot be parsed. The JSONException is logged
        // only.
        WeatherSearchResultsImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(citiesJsonString);
            res = WeatherSearchResultsImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    /**
     * This method is used to add a city to the weather configuration.
     */
    public void getAddWeatherConfig(final String sessionId, final String stationId,
                                    final IAddWeatherConfig addWeatherListener, final String cityId) {

        // Builds the add-weather URL with cityId appended unencoded.
        final String deleteCityWeatherConfigForNearByConfigURL = URLtoAddCityWeatherConfigForNearByConfig
                + sessionId + "&stationId=" + stationId + "&cityId=" + cityId;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCityWeatherConfigForNearByConfigURL :: "
                + deleteCityWeatherConfigForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final AddCityWeatherConfigForNearByRequestRunnable addCityRunnable = new AddCityWeatherConfigForNearByRequestRunnable(
                deleteCityWeatherConfigForNearByConfigURL, addWeatherListener);

        final Thread thread = new Thread(addCityRunnable);

        thread.start();
    }


    public void requestSearchSuggestionActionForCoffeeHungry(final String stationId,
                                                             final String sessionId, final String searchString, final String serviceCategory,
                                                             final IHungryFilterSearch citySearchListener) {

        final CoffeeHungrySearchRunnable coffeeFilterListener = new
                CoffeeHungrySearchRunnable(
                stationId, sessionId, searchString, serviceCategory, citySearchListener);

        final Thread thread = new Thread(coffeeFilterListener);

        thread.start();
    }


    public void addCofeeHungryFilterConfig(final String sessionId, final String stationId, final String userInput,
                                           final String serviceCategory, final String rating,
                                           final IAddFilterForCoffeeHungry addFilterListener) {

        // Builds the add coffee/hungry filter URL. userInput, rating and serviceCategory are
        // appended unencoded.
        final String ReOrderCitiesWeatherConfigConfigForNearByRequestURL = URLtoGetAddConfigCoffee
                + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                + "&rating=" + rating + "&serviceCategory=" + serviceCategory;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " ReOrderCitiesWeatherConfigConfigForNearByRequestURL :: "
                + ReOrderCitiesWeatherConfigConfigForNearByRequestURL.replace("=" + sessionId + "&", "=***&"));

        final AddCofeeHungryFilterConfigNearByRequestRunnable
                addCofeeHungryFilterRunnable = new
                AddCofeeHungryFilterConfigNearByRequestRunnable(
                ReOrderCitiesWeatherConfigConfigForNearByRequestURL, addFilterListener);

        final Thread thread = new Thread(addCofeeHungryFilterRunnable);

        thread.start();
    }


    public void getConfigCofeeHungry(final String stationId, final String sessionId,
                                     final IGetCoffeeHungry getCoffeeHungry) {


        // No URL is built or logged here. The runnable receives the raw station id and session id.
        final GetConfigCofeeHungryRunnable getConfigRunnable
                = new GetConfigCofeeHungryRunnable(
                stationId, sessionId, getCoffeeHungry);

        final Thread thread = new Thread(getConfigRunnable);

        thread.start();
    }

    /**
     * This method is used to get the coffee/hungry preferences model object
     *
     * @param prefJsonString - the coffee/hungry configuration response
     */
    private GetCoffeeHungryFilterImpl getPreferencesForCoffeeHungryModel(
            final String prefJsonString) {
        // Returns null when the configuration response cannot be parsed. The JSONException is
        // logged only.
        GetCoffeeHungryFilterImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(prefJsonString);
            res = GetCoffeeHungryFilterImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    public void deleteCofeeHungryFilter(final String sessionId, final String stationId,
                                        final String userInput, final String rating, final
                                        IDeleteCoffeeHungryFilter deleteCoffeeListener) {

        // The delete URL carries userInput and rating but no serviceCategory.
        final String deleteCofeeHungryFilterForNearByRequestURL = URLtoDeleteCoffeeHungry
                + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                + "&rating=" + rating;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCofeeHungryFilterForNearByRequestURL :: "
                + deleteCofeeHungryFilterForNearByRequestURL.replace("=" + sessionId + "&", "=***&"));

        final DeleteCofeeHungryFilterForNearByRequestRunnable
                deleteCofeeHungryFilterRunnable = new
                DeleteCofeeHungryFilterForNearByRequestRunnable(
                deleteCofeeHungryFilterForNearByRequestURL, deleteCoffeeListener);

        final Thread thread = new Thread(deleteCofeeHungryFilterRunnable);

        thread.start();
    }


    public void updateCofeeHungryRatings(final String sessionId, final String stationId,
                                         final String userInput, final String rating,
                                         final String serviceCategory, final
                                         IUpdateCofeeHungryFilter updateCofeeHungryFilter) {

        // Same parameters as the add URL, sent to the update endpoint. The values are unencoded.
        final String updateCofeeHungryRatingsForNearByConfigURL =
                URLtoUpdateRatingsCoffeeHungry
                        + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                        + "&rating=" + rating + "&serviceCategory=" + serviceCategory;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " updateCofeeHungryRatingsForNearByConfigURL :: "
                + updateCofeeHungryRatingsForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final UpdateCofeeHungryRatingsForNearByRequestRunnable
                updateCofeeHungryRatingsFilterRunnable = new
                UpdateCofeeHungryRatingsForNearByRequestRunnable(
                updateCofeeHungryRatingsForNearByConfigURL, updateCofeeHungryFilter);

        final Thread thread = new Thread(updateCofeeHungryRatingsFilterRunnable);

        thread.start();
    }


    /**
     * This runnable performs the update coffee/hungry rating http call.
     */
    private class UpdateCofeeHungryRatingsForNearByRequestRunnable implements
            Runnable {
        /**
         * The listener may be null. Every callback below is guarded, so a null listener just drops
         * the result.
         */
        private final String requestUrl;
        private final IUpdateCofeeHungryFilter iUpdateCofeeHungryFilter;

        UpdateCofeeHungryRatingsForNearByRequestRunnable(
                final String requestUrl,
                final IUpdateCofeeHungryFilter iUpdateFilter) {

            this.requestUrl = requestUrl;
            iUpdateCofeeHungryFilter = iUpdateFilter;

        }

        @Override
        public void run() {
            // The thread name marks this request in thread dumps and logs.
            Thread.currentThread()
                    .setName("updateCofeeHungryRatingsForNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager",
                    "updateCofeeHungryRatingsForNearByRequestRunnable.run enter");
            String respString = null;
            JSONObject jsonObject = new JSONObject();
            String returnString = null;
            try {
                // The JSONObject sent here is always empty.
                respString = urlConnection.requestDataFromUrl(requestUrl,
                        jsonObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager",
                        " updateCofeeHungryRatingsForNearByRequestRunnable respString ="
                                + respString);
                // A null body, the literal "error", and an exception each lead to onError with a
                // different message. Any other body, even an error JSON, goes to onResponse
                // unchanged.
                if (respString == null) {
                    returnString = new String(
                            "  Error processing the request. Please try again later.");
                    if (iUpdateCofeeHungryFilter != null) {
                        iUpdateCofeeHungryFilter.onError(returnString);
                    }
                    ALog.i("ProtocolTransactionManager", returnString);
                    return;
                } else if (respString.equals("error")) {
                    ALog.w("ProtocolTransactionManager", ": Failed to updating rating a filter > "
                            + respString);
                    if (iUpdateCofeeHungryFilter != null) {
                        iUpdateCofeeHungryFilter
                                .onError(respString);
                    }
                    return;
                }
            } catch (final Exception e) {
                ALog.e("ProtocolTransactionManager",
                        " Exception occured while updating rating a filter :", e);
                if (iUpdateCofeeHungryFilter != null) {
                    iUpdateCofeeHungryFilter
                            .onError(" Exception occurred");
                }
                return;
            }
            // This callback is outside the try, so an exception it throws is not turned into
            // onError; it ends the thread instead.
            if (iUpdateCofeeHungryFilter != null) {
                iUpdateCofeeHungryFilter.onResponse(respString);

            }
        }
    }

    /**
     * This method is used to get the coffee/hungry filter actions.
     */

    public void getCoffeeHungryFilterActions(final String sessionId, final String stationId,
                                             final String cofeeHungryResponse, final String webRequest,
                                             final IGetFilterActions getFilterActions) {

        // cofeeHungryResponse is placed into the URL unencoded as the filterResults value, so it
        // must already be query-safe. Characters such as "&" or "#" would otherwise split or cut
        // the query.
        final String getCoffeeHungryFilterActionsForNearByConfigURL =
                URLtoGetCoffeeHungryFilterActions
                        + sessionId + "&stationId=" + stationId + "&filterResults="
                        + cofeeHungryResponse + "&WebRequest=" + webRequest;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " getCoffeeHungryFilterActionsForNearByConfigURL :: "
                + getCoffeeHungryFilterActionsForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final GetCoffeeHungryFilterActions
                getFilterActionsRunnable = new
                GetCoffeeHungryFilterActions(
                getCoffeeHungryFilterActionsForNearByConfigURL, getFilterActions);

        final Thread thread = new Thread(getFilterActionsRunnable);

        thread.start();
    }

    /**
     * This runnable performs the get coffee/hungry filter actions http call.
     */
    private class GetCoffeeHungryFilterActions implements Runnable {

        /**
         * Same outcome mapping as the rating update runnable: null body, "error" and exceptions go
         * to onError, and any other body goes to onResponse. The listener may be null.
         */
        private final String requestUrl;
        private final IGetFilterActions iGetFilterAction;

        GetCoffeeHungryFilterActions(
                final String requestUrl,
                final IGetFilterActions iGetFilterActions) {

            this.requestUrl = requestUrl;
            iGetFilterAction = iGetFilterActions;

        }

        @Override
        public void run() {
            Thread.currentThread()
                    .setName("GetCoffeeHungryFilterActions Runnable");
            ALog.d("ProtocolTransactionManager",
                    "GetCoffeeHungryFilterActions Runnable.run enter");
            String respString = null;
            JSONObject jsonObject = new JSONObject();
            String returnString = null;
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl,
                        jsonObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " GetCoffeeHungryFilterActions respString ="
                        + respString);
                if (respString == null) {
                    returnString = new String(
                            "  Error processing the request. Please try again later.");
                    if (iGetFilterAction != null) {
                        iGetFilterAction.onError(returnString);
                    }
                    ALog.i("ProtocolTransactionManager", returnString);
                    return;
                } else if (respString.equals("error")) {
                    ALog.w("ProtocolTransactionManager",
                            ": Failed to performing GetCoffeeHungryFilterActions> "
                                    + respString);
                    if (iGetFilterAction != null) {
                        iGetFilterAction
                                .onError(respString);
                    }
                    return;
                }
            } catch (final Exception e) {
                ALog.e("ProtocolTransactionManager",
                        " Exception occured while performing GetCoffeeHungryFilterActions :",
                        e);
                if (iGetFilterAction != null) {
                    iGetFilterAction
                            .onError(" Exception occurred");
                }
                return;
            }
            // Outside the try, so an exception thrown by onResponse ends the thread rather than
            // reaching onError.
            if (iGetFilterAction != null) {
                iGetFilterAction.onResponse(respString);

            }

        }
    }

    public void reOrderCitiesWeatherConfig(final String sessionId, final String stationId,
                                           final String reOrderedCities, final IReOrderCity getCoffeeHungry) {

        // The URL is built inside the runnable, so a null session id is reported there as
        // "INVALID_SESSION" rather than failing here.
        final ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable reOrderCityRunnable = new
                ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable(sessionId, stationId,
                reOrderedCities, getCoffeeHungry);

        final Thread thread = new Thread(reOrderCityRunnable);

        thread.start();
    }

    /**
     * This runnable performs the reorder weather cities http call.
     */
    public class ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable implements Runnable {
        /**
         * Unlike the runnables above, this one calls mListener without a null check, so the
         * listener must be non-null.
         */
        private final String sessionID;
        private final String stationId;
        private final IReOrderCity mListener;
        String mSearchText;
        private final String citiesLists;

        ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable(final String sessionID,
                                                                 final String stationId,
                                                                 final String citiesList,
                                                                 final IReOrderCity listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            citiesLists = citiesList;

        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "reOrderCitiesWeatherConfigConfigForNearByRequestRunnable.run enter");
            // A null session id skips the request and reports "INVALID_SESSION".
            if (sessionID != null) {

                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                // Example: sessionID "abc", stationId "7" and citiesList "3,1,2" give
                // "...reorderWeatherConfig?sessionId=abc&stationId=7&reorderedCityList=3,1,2".
                final StringBuffer buffer = new StringBuffer(
                        URLtoReorderCityList).append(sessionID).append('&')
                        .append("stationId").append('=')
                        .append(stationId).append('&')
                        .append("reorderedCityList").append('=')
                        .append(citiesLists);
                final StringBuffer finalBuffer = buffer;

                final String requestUrl = finalBuffer.toString();
                try {
                    String responseString = urlConnection.httpGet(requestUrl, REQUEST_RETRY_COUNT);
                    if (responseString != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::"
                                + mSearchText + "::::::" + responseString);

                        if (responseString != null) {
                            // Inside the try, so an exception thrown by onResponse is caught below
                            // and reported to the same listener through onError.
                            mListener.onResponse(responseString);
                        } else {
                            ALog.i("ProtocolTransactionManager", "reOrderCitiesWeatherConfigConfigForNearByRequestRunnable is null for " + mSearchText);
                        }
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        // responseString is null on this branch, so onError receives null rather
                        // than a message.
                        mListener
                                .onError(responseString);
                    }
                } catch (final Exception exception) {
                    mListener.onError("ERROR , Exception > " + exception);
                }

            } else {
                mListener.onError("INVALID_SESSION");
            }
        }
    }


    public void getTripAdvisorConfig(final String sessionId, final String stationId,
                                     final String keywordStr, final String deleteKeyword, final IHotelsListener getHotelsListener) {

        // The URL is built inside the runnable. A null keywordStr fails there on the background
        // thread, not here.
        final GetTripAdvisorConfigRunnable getTripAdvisorConfigRunnable = new
                GetTripAdvisorConfigRunnable(sessionId, stationId,
                keywordStr, deleteKeyword, getHotelsListener);

        final Thread thread = new Thread(getTripAdvisorConfigRunnable);

        thread.start();
    }

    /**
     * This runnable performs the get TripAdvisor hotels config http call.
     */
    public class GetTripAdvisorConfigRunnable implements Runnable {
        /**
         * Callbacks here are not null-checked, so the listener must be non-null.
         */
        private final String sessionID;
        private final String stationId;
        private final IHotelsListener mListener;
        private final String keywordStr;
        private final String deleteKeyword;

        GetTripAdvisorConfigRunnable(final String sessionID,
                                     final String stationId,
                                     final String keywordStr,
                                     final String deleteKeyword,
                                     final IHotelsListener listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.keywordStr = keywordStr;
            this.deleteKeyword = deleteKeyword;

        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "GetTripAdvisorConfigRunnable.run enter");
            // A null session id skips the request and reports "INVALID_SESSION".
            if (sessionID != null) {


                // categoryKey is always "hotels" for this request.
                final StringBuffer buffer = new StringBuffer(
                        URLtoGetTripAdvisorConfig).append(sessionID)
                        .append('&').append("stationId").append('=').append(stationId)
                        .append('&').append("categoryKey").append('=')
                        .append("hotels");
                // This check runs before the try, so a null keywordStr throws on the thread
                // without reaching the listener. keywordKey is left out only when keywordStr is
                // exactly one space; an empty string still adds "keywordKey=".
                if (!keywordStr.equals(" ")) {
                    buffer.append('&').append("keywordKey").append('=');
                    try {
                        buffer.append(URLEncoder.encode(keywordStr, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // deleteKeyword is always sent. A null value is appended as the text "null".
                buffer.append('&').append("deleteKeyword")
                        .append('=').append(deleteKeyword);
                final StringBuffer finalBuffer = buffer;

                try {
                    final String respString = urlConnection.httpGet(finalBuffer.toString(), REQUEST_RETRY_COUNT);
                    if (respString != null) {
                        ALog.i("ProtocolTransactionManager",
                                "Success Response for GetTripAdvisorConfig:: " +
                                        respString);
                        final GetTripAdvisorConfigImpl hotelConfig;
                        hotelConfig = getPreferencesHotels(respString);
                        // When no model can be built, the listener gets neither onSuccess nor
                        // onError; the outcome is only logged.
                        if (hotelConfig != null) {
                            // An exception thrown by onSuccess is caught below, so the listener
                            // can receive onError("ERROR") after onSuccess.
                            mListener.onSuccess(respString, hotelConfig);
                        } else {
                            ALog.i("ProtocolTransactionManager",
                                    "getTripAdvisorConfig is null");
                        }
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for GetTripAdvisorConfig");
                        mListener.onError("INVALID_RESPONSE");
                    }
                } catch (final Exception exception) {
                    mListener.onError("ERROR");
                }
            } else {
                mListener.onError("INVALID_SESSION");
            }
        }
    }


    /**
     * This method is used to get GetTripAdvisorConfigImpl model object .
     *
     * @param prefJsonString - the TripAdvisor configuration response
     */
    private GetTripAdvisorConfigImpl getPreferencesHotels(
            final String prefJsonString) {
        // Returns null on a JSONException. GetTripAdvisorConfigRunnable then makes no listener
        // callback for that response.
        GetTripAdvisorConfigImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(prefJsonString);
            res = GetTripAdvisorConfigImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

/*
 * Builds station-manager request URLs and sends them through urlConnection. The nested runnables
 * are inner classes, so each one needs an enclosing instance and they all share its urlConnection.
 */
    /**
     * Searches for cities for a station's weather configuration and reports the result through
     * IWeatherCitySearch.
     */
    public class WeatherSearchCityRunnable implements Runnable {
        private final String stationId;
        private final String sessionID;
        private final IWeatherCitySearch mListener;
        String mSearchText;
        private final String searchText;

        WeatherSearchCityRunnable(String stationId, String sessionID, String searchText, IWeatherCitySearch listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.searchText = searchText;
        }

        /**
         * Request shape: prefix + sessionID + "&search-term=" + encoded text + "&stationId=" +
         * stationId. For session "abc", text "New York" and station "7", the tail is
         * "abc&search-term=New+York&stationId=7".
         */
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "WeatherSearchCityRunnable.run enter");
            // A null session sends no request and reports INVALID_SESSION.
            if (sessionID != null) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer url = new StringBuffer(URLtoWeatherSearchCity);
                url.append(sessionID).append('&');
                url.append("search-term").append('=');
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it did, the search-term value would be left empty.
                try {
                    url.append(URLEncoder.encode(searchText, "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                url.append('&').append("stationId").append('=').append(stationId);

                try {

                    // Everything below, including the listener callbacks, runs inside this try. An
                    // exception thrown by parsing or by onSuccessResponse itself therefore ends in
                    // onErrorResponse with "ERROR".
                    String response = urlConnection.httpGet(url.toString(), REQUEST_RETRY_COUNT);
                    if (response != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::" + response);
                        WeatherSearchResultsImpl weatherSearchResultsImpl = getSearchCityModel(response);
                        // A null model only produces a log line, and the listener gets no
                        // callback.
                        if (weatherSearchResultsImpl != null) {
                            mListener.onSuccessResponse(response, weatherSearchResultsImpl);
                        } else {
                            ALog.i("ProtocolTransactionManager", "weatherSearchresults is null for " + mSearchText);
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse(mSearchText, "ERROR");

                }
            } else {
                mListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    /**
     * Fetches coffee/hungry suggestions for a service category and a user input. The decoded JSON
     * array is passed to the listener as is.
     */
    public class CoffeeHungrySearchRunnable implements Runnable {
        private final IHungryFilterSearch mListener;
        private final String stationId;
        private final String sessionID;
        private final String searchText;
        private final String serverCategory;
        String mSearchText;

        CoffeeHungrySearchRunnable(String stationId, String sessionID, String searchText, String serverCategory, IHungryFilterSearch listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.searchText = searchText;
            this.serverCategory = serverCategory;

        }

        /**
         * Query order is sessionId, serviceCategory, stationId, userInput. Only userInput is
         * URL-encoded; the other values are appended as given.
         */
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "CoffeeHungrySearchRunnable.run enter");
            // A null session sends no request and reports INVALID_SESSION.
            if (sessionID != null) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer url = new StringBuffer(URLtoGetSuggestionsForCoffee);

                url.append(sessionID).append('&');
                url.append("serviceCategory").append('=');
                url.append(serverCategory).append('&');
                url.append("stationId").append('=');
                url.append(stationId).append('&');
                url.append("userInput").append('=');
                try {
                    url.append(URLEncoder.encode(searchText, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    String response = urlConnection.httpGet(url.toString(), REQUEST_RETRY_COUNT);
                    if (response != null) {
                        // This throws JSONException unless the body is a JSON array. A JSON object
                        // or the plain text "error" both fail, and the catch below reports them as
                        // "ERROR".
                        JSONArray results = new JSONArray(response);
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::" + response);
                        if (response != null) {
                            mListener.onSuccessResponse(results);
                        } else {
                            ALog.i("ProtocolTransactionManager", "CoffeeHungrySearchresults is null for " + mSearchText);
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse(mSearchText, "ERROR");

                }
            } else {
                mListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    /**
     * Reads the saved coffee/hungry configuration for a station. Unlike the search runnables, its
     * error callbacks carry only a status string, with no search text.
     */
    public class GetConfigCofeeHungryRunnable implements Runnable {
        private final IGetCoffeeHungry mListener;
        private final String stationId;
        private final String sessionID;

        GetConfigCofeeHungryRunnable(String stationId, String sessionID, IGetCoffeeHungry listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "GetConfigCofeeHungryRunnable.run enter");
            if (sessionID != null) {
                StringBuffer url = new StringBuffer(URLtoGetCoffeeHungry);

                url.append(sessionID).append('&');
                url.append("stationId").append('=').append(stationId);


                try {

                    String response = urlConnection.httpGet(url.toString(), REQUEST_RETRY_COUNT);
                    if (response != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for getCoffeehungry:: " + response);
                        // A null result is only logged, and no callback is made.
                        GetCoffeeHungryFilterImpl getCoffeeHungryFilter = getPreferencesForCoffeeHungryModel(response);
                        if (getCoffeeHungryFilter != null) {
                            mListener.onSuccessResponse(response, getCoffeeHungryFilter);
                        } else {
                            ALog.i("ProtocolTransactionManager", "getCoffeeHungryFilter is null");
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for getCofeeHungry");
                        mListener.onErrorResponse("INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse("ERROR");

                }
            } else {
                mListener.onErrorResponse("INVALID_SESSION");
            }
        }
    }



    /**
     * Sends a gas price update to a URL that the caller builds in full. This runnable adds nothing
     * to it.
     */
    private class UpdateGasPricesConfigForNearByRequestRunnable implements Runnable {
        private final IUpdateGasPricesConfig iUpdateGasPricesConfig;
        private final String requestUrl;

        UpdateGasPricesConfigForNearByRequestRunnable(String requestUrl, IUpdateGasPricesConfig iUpdateGasPricesConfig) {
            this.requestUrl = requestUrl;
            this.iUpdateGasPricesConfig = iUpdateGasPricesConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            // This renames whatever thread runs the task. On a pooled thread, the name stays after
            // the task finishes.
            Thread.currentThread().setName("UpdateGasPricesConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "UpdateGasPricesConfigForNearByRequestRunnable.run enter");

            String respString = null;
            // The request body is always an empty JSON object, so all parameters travel in
            // requestUrl.
            JSONObject requestObject = new JSONObject();
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " UpdatePricesConfig respString =" + respString);
                // Outcomes: null gives a fixed retry message, and the exact text "error"
                // (case-sensitive) is passed to onErrorResponse. An exception gives " Exception
                // occurred", and any other text reaches onResponse. The listener may be null; the
                // request is still sent.
                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iUpdateGasPricesConfig != null) {
                        iUpdateGasPricesConfig.onErrorResponse(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Update Fuel config > " + respString);
                    if (iUpdateGasPricesConfig != null) {
                        iUpdateGasPricesConfig.onErrorResponse(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while updating fuel config:", e);
                if (iUpdateGasPricesConfig != null) {
                    iUpdateGasPricesConfig.onErrorResponse(" Exception occurred");
                }
                return;
            }
            // respString is non-null here because the null case has already returned.
            if (iUpdateGasPricesConfig != null) {
                if (respString.equals("success")) {
                    iUpdateGasPricesConfig.onResponse(respString);
                } else {
                    iUpdateGasPricesConfig.onResponse(respString);
                }

            }
        }
    }

    /**
     * Every outcome goes to OnDeleteCityResponce, so the listener can tell success from failure
     * only by the text: the retry message, "error", " Exception occurred", or the server's own
     * reply.
     */
    private class DeleteCityWeatherConfigForNearByRequestRunnable implements Runnable {
        private final IDeleteCityForWeatherConfig iDeleteCityForWeatherConfig;
        private final String requestUrl;

        DeleteCityWeatherConfigForNearByRequestRunnable(String requestUrl, IDeleteCityForWeatherConfig iDeleteCityForWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iDeleteCityForWeatherConfig = iDeleteCityForWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            // This renames whatever thread runs the task. On a pooled thread, the name stays after
            // the task finishes.
            Thread.currentThread().setName("DeleteCityWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "DeleteCityWeatherConfigForNearByRequestRunnable.run enter");

            String deleteCityResponse = null;
            // The body is an empty JSON object, and the city to delete must already be in
            // requestUrl.
            JSONObject requestObject = new JSONObject();
            try {
                deleteCityResponse = urlConnection.requestDataFromUrl(requestUrl, requestObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " DeleteCityWeatherConfigForNearByRequest respString =" + deleteCityResponse);
                if (deleteCityResponse == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iDeleteCityForWeatherConfig != null) {
                        iDeleteCityForWeatherConfig.OnDeleteCityResponce(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (deleteCityResponse.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Delete city in Weather config > " + deleteCityResponse);
                    if (iDeleteCityForWeatherConfig != null) {
                        iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while Deleting city in Weather config:", e);
                if (iDeleteCityForWeatherConfig != null) {
                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(" Exception occurred");
                }
                return;
            }
            if (iDeleteCityForWeatherConfig != null) {
                if (deleteCityResponse.equals("success")) {

                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                } else {
                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                }

            }
        }
    }

    /**
     * This follows the gas price protocol: null, "error" and exceptions go to onError, and any
     * other reply goes to onResponse.
     */
    private class DeleteCofeeHungryFilterForNearByRequestRunnable implements Runnable {
        private final IDeleteCoffeeHungryFilter iDeleteCoffeeHungryFilter;
        private final String requestUrl;

        DeleteCofeeHungryFilterForNearByRequestRunnable(String requestUrl, IDeleteCoffeeHungryFilter iDeleteCoffeeHungryFilter) {
            this.requestUrl = requestUrl;
            this.iDeleteCoffeeHungryFilter = iDeleteCoffeeHungryFilter;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("DeleteCofeeHungryFilterForNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager", "DeleteCofeeHungryFilterForNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject requestObject = new JSONObject();
            try {
                // The body is an empty JSON object, and the filter to delete must already be in
                // requestUrl.
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " DeleteCofeeHungryFilterForNearByRequestRunnable respString =" + respString);

                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iDeleteCoffeeHungryFilter != null) {
                        iDeleteCoffeeHungryFilter.onError(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to delete a filter > " + respString);
                    if (iDeleteCoffeeHungryFilter != null) {
                        iDeleteCoffeeHungryFilter.onError(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while deleting a filter :", e);
                if (iDeleteCoffeeHungryFilter != null) {
                    iDeleteCoffeeHungryFilter.onError(" Exception occurred");
                }
                return;
            }
            if (iDeleteCoffeeHungryFilter != null) {
                iDeleteCoffeeHungryFilter.onResponse(respString);
            }
        }
    }

    /**
     * This follows the same protocol: null, "error" and exceptions go to onError, and any other
     * reply goes to onResponse.
     */
    private class AddCofeeHungryFilterConfigNearByRequestRunnable implements Runnable {
        private final IAddFilterForCoffeeHungry iAddFilterForCoffeeHungry;
        private final String requestUrl;

        AddCofeeHungryFilterConfigNearByRequestRunnable(String requestUrl, IAddFilterForCoffeeHungry iAddFilterToCoffeeHungryConfig) {
            this.requestUrl = requestUrl;
            this.iAddFilterForCoffeeHungry = iAddFilterToCoffeeHungryConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("AddCofeeHungryFilterConfigNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager", "AddCofeeHungryFilterConfigNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject requestObject = new JSONObject();
            try {
                // The body is an empty JSON object, and the filter being added must already be in
                // requestUrl.
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " AddCofeeHungryFilterConfigNearByRequest respString =" + respString);

                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iAddFilterForCoffeeHungry != null) {
                        iAddFilterForCoffeeHungry.onError(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to add filter to Coffee Hungry config > " + respString);
                    if (iAddFilterForCoffeeHungry != null) {
                        iAddFilterForCoffeeHungry.onError(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while adding filter to config:", e);
                if (iAddFilterForCoffeeHungry != null) {
                    iAddFilterForCoffeeHungry.onError(" Exception occurred");
                }
                return;
            }
            if (iAddFilterForCoffeeHungry != null) {
                iAddFilterForCoffeeHungry.onResponse(respString);
            }
        }
    }

    /**
     * Any reply other than null or "error" counts as success and goes to onSuccess. The listener
     * may be null; the request is still sent.
     */
    private class AddCityWeatherConfigForNearByRequestRunnable implements Runnable {
        private final IAddWeatherConfig iAddCityForWeatherConfig;
        private final String requestUrl;

        AddCityWeatherConfigForNearByRequestRunnable(String requestUrl, IAddWeatherConfig iAddCityForWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iAddCityForWeatherConfig = iAddCityForWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("AddCityWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "AddCityWeatherConfigForNearByRequestRunnable.run enter");

            String responseFor = null;
            JSONObject responseObject = new JSONObject();

            try {
                // Although named responseObject, this is the empty request body passed to
                // requestDataFromUrl.
                responseFor = urlConnection.requestDataFromUrl(requestUrl, responseObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " AddCityWeatherConfigForNearByRequest respString =" + responseFor);
                if (responseFor == null) {
                    String ErrorResponse = new String("  Error processing the request. Please try again later.");
                    if (iAddCityForWeatherConfig != null) {
                        iAddCityForWeatherConfig.onError(ErrorResponse);
                    }
                    ALog.i("ProtocolTransactionManager", ErrorResponse);
                    return;
                } else if (responseFor.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Delete city in Weather config > " + responseFor);
                    if (iAddCityForWeatherConfig != null) {
                        iAddCityForWeatherConfig.onError(responseFor);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while Deleting city in Weather config:", e);
                if (iAddCityForWeatherConfig != null) {
                    iAddCityForWeatherConfig.onError(" Exception occurred");
                }
                return;
            }
            if (iAddCityForWeatherConfig != null) {

                iAddCityForWeatherConfig.onSuccess(responseFor);
            }
        }

    }

    /**
     * weatherConfig keeps the last parsed result on this runnable instance.
     */
    private class GetWeatherConfigForNearByRequestRunnable implements Runnable {
        private IGetWeatherConfig iGetWeatherConfig;
        WeatherConfigImpl weatherConfig = null;
        private final String requestUrl;

        GetWeatherConfigForNearByRequestRunnable(String requestUrl, IGetWeatherConfig iGetWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iGetWeatherConfig = iGetWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("GetWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "GetWeatherConfigForNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject responseObj = null;
            JSONObject requestObject = new JSONObject();
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " GetWeatherConfig respString =" + respString);
                // There is no "error" check here. A reply of "error" is not a JSON object, so the
                // parse below throws and onErrorResponse receives " Exception occurred".
                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iGetWeatherConfig != null) {
                        iGetWeatherConfig.onErrorResponse(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                }
                // This parse only confirms that the reply is a JSON object and hands it to the
                // listener. The typed model is built separately from the raw string.
                responseObj = new JSONObject(respString);


            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while updating fuel config:", e);
                if (iGetWeatherConfig != null) {
                    iGetWeatherConfig.onErrorResponse(" Exception occurred");
                }
                return;
            }
            // readFromWeatherConfigResponse runs only when a listener is set, and it runs outside
            // the try. Anything it throws leaves run() instead of reaching onErrorResponse.
            if (iGetWeatherConfig != null) {
                weatherConfig = readFromWeatherConfigResponse(respString);
                iGetWeatherConfig.onResponse(responseObj, weatherConfig);
            }
        }
    }

/*
 * A business layer class to handle the requests processing and server calls.
 * 
 */
    private class SortStationRequestRunnable implements Runnable {
        public int sortType;
        public SortStationRequestListener listener;

        SortStationRequestRunnable(int sortType, SortStationRequestListener listener) {
            this.sortType = sortType;
            this.listener = listener;
        }

        public void run() {
            Thread.currentThread().setName("SDK_SortStationsRequest");
            ALog.d("ProtocolTransactionManager", "SortStationRequestRunnable.run enter");

            String sortTypejo;
            List<String> stations = null;
            try {
                StringBuffer url = new StringBuffer(URlToSortPresetStations);
                url.append("setPresetSortingOrder?sessionId=").append(getSessionId()).append("&sortType=")
                        .append(SortType.valueOf(sortType).getStatusTypeInString());
                String responseString = urlConnection.httpGet(url.toString(), REQUEST_RETRY_COUNT);

                if (responseString == null) {
                    listener.sortStationUnSuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                    return;
                }

                JSONObject jo = new JSONObject(responseString);
                JSONObject status = jo.optJSONObject("status");
                sortTypejo = jo.optString("sortType");
                JSONArray sortstationsJsonObj = jo.optJSONArray("stationOrder");

                if (null != sortstationsJsonObj) {
                    stations = new ArrayList<String>();
                    for (int i = 0; i < sortstationsJsonObj.length(); i++) {
                        stations.add(sortstationsJsonObj.getString(i));
                    }
                }

                if (status == null) {
                    ALog.w("ProtocolTransactionManager", "Sorting preset station failed");
                    listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                StatusType type = StatusType.valueOf(status.optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception sorting station :", e);
                listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                return;
            }

            if (null != listener) {
                listener.sortStationSuccessful(sortTypejo, stations);
            }
        }
    }

    private class SearchSuggestionRunnable implements Runnable {
        String mSearchText;
        ISearchSuggestionListener mISearchSuggestionListener;

        SearchSuggestionRunnable(String searchString, ISearchSuggestionListener mISearchSuggestionListener) {
            mSearchText = searchString;
            this.mISearchSuggestionListener = mISearchSuggestionListener;
        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "SearchSuggestionRunnable.run enter");

            if (null != getSessionId()) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer requestURL = new StringBuffer(URLtoWidgetList);
                requestURL.append("AutoSuggestionResults");
                requestURL.append('?').append("sessionId=").append(getSessionId());
                requestURL.append('&').append("searchTerm").append('=');
                try {
                    String encodeSearchString = URLEncoder.encode(mSearchText, "UTF-8");
                    requestURL.append(encodeSearchString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    String resultStringResponse = urlConnection.httpGet(requestURL.toString(), REQUEST_RETRY_COUNT);
                    if (resultStringResponse != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::"
                                + resultStringResponse);
                        mISearchSuggestionListener.onSuccessResponse(resultStringResponse);
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mISearchSuggestionListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mISearchSuggestionListener.onErrorResponse(mSearchText, "ERROR");
                }
            }

            else {
                mISearchSuggestionListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    private class SendVerificationEmailRunnable implements Runnable {
        public NewUserData user;
        public EmailVerificationRequestListener callback;

        SendVerificationEmailRunnable(NewUserData user, EmailVerificationRequestListener callback) {
            this.user = user;
            this.callback = callback;
        }

        public void run() {
            ALog.d("ProtocolTransactionManager", "SendVerificationEmailRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                sendJsonObj.put("emailConfirmationRequest", jo);

                String url = URLtoAhaServer;

                long ts = System.currentTimeMillis() / 1000;
                String md5InnerHash = Util.md5(user.password + Util.PKEY);
                String md5Hash = Util.md5(ts + md5InnerHash + Util.PKEY);
                jo.put("userId", user.username);
                jo.put("password", md5Hash);
                jo.put("timestamp", ts);

                String responseString = urlConnection.requestDataFromUrl(url, sendJsonObj, 1);
                if (responseString == null) {
                    callback.emailVerificationRequestFail();
                    return;
                }

                JSONObject resonseJo = new JSONObject(responseString);
                JSONObject response = resonseJo.optJSONObject("emailConfirmationResponse");

                if (response == null) {

                    callback.emailVerificationRequestFail();
                    return;
                }
                StatusType type = StatusType.valueOf(response.getJSONObject("status").optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    callback.emailVerificationRequestFail();
                    return;
                }

                if (type == StatusType.STATUS_TYPE_OK) {
                    callback.emailVerificationRequestSuccess();
                    return;
                }

            } catch (Exception e) {
                ALog.w("ProtocolTransactionManager", "Session verification email request failed.", e);
            }
        }
    }

    private class GetShortcutsAppInfoRunnable implements Runnable {
        private final String dataObject;
        private final IGetShortcutsAppInfo listener;

        GetShortcutsAppInfoRunnable(String dataObject, IGetShortcutsAppInfo listener) {
            this.dataObject = dataObject;
            this.listener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("GetShortcuts");
            ALog.d("ProtocolTransactionManager", "GetShortcutsAppInfoRunnable enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            int code;
            String message;
            try {
                String responseString = urlConnection.requestDataFromUrl(dataObject, sendJsonObj, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", "respString =" + responseString);
                if (responseString == null) {
                    String err = new String("Error processing the request. Please try again later.");
                    if (listener != null) {
                        listener.onErrorResponse(err);
                    }
                    ALog.i("ProtocolTransactionManager", err);
                    return;
                }

                jo = new JSONObject(responseString);
                StatusType type = StatusType.valueOf(jo.optInt("type"));
                code = jo.optInt("code");
                message = jo.optString("msg");
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. Type: " + jo.optInt("type") + " Code: "
                            + jo.optInt("code") + " Message:" + message);
                    if (listener != null) {
                        listener.onErrorResponse(message);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occured account unlinking :", e);
                if (listener != null) {
                    listener.onErrorResponse("Exception occurred");
                }
                return;
            }
            if (listener != null) {
                if (com.tallatix.java.sdk.impl.enums.StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
                    listener.onResponse(jo, message);
                } else {
                    listener.onResponse(jo, message);
                }
            }
        }
    }

    private class ResetPasswordRequestRunnable implements Runnable {
        private final String resetObject;
        private final IResetPassword iResetPasswordlistener;

        ResetPasswordRequestRunnable(String resetObject, IResetPassword iResetPasswordlistener) {
            this.resetObject = resetObject;
            this.iResetPasswordlistener = iResetPasswordlistener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Reset_Password_AHA");
            ALog.d("ProtocolTransactionManager", " ResetPasswordRequestRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            int statuscode;
            String message;
            try {
                String responseString = urlConnection.requestDataFromUrl(resetObject, sendJsonObj, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", " Aha reset password respString =" + responseString);
                if (responseString == null) {
                    String err = new String("  Error processing the request. Please try again later.");
                    if (iResetPasswordlistener != null) {
                        iResetPasswordlistener.onErrorResponse(err);
                    }
                    ALog.i("ProtocolTransactionManager", err);
                    return;
                }
                jo = new JSONObject(responseString);

                StatusType type = StatusType.valueOf(jo.optInt("type"));

                statuscode = jo.optInt("code");

                message = jo.optString("msg");

                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. Type: " + jo.optInt("type") + " Code: "
                            + jo.optInt("code") + " Message:" + message);
                    if (iResetPasswordlistener != null) {
                        iResetPasswordlistener.onErrorResponse(message);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured account unlinking :", e);
                if (iResetPasswordlistener != null) {
                    iResetPasswordlistener.onErrorResponse(" Exception occurred");
                }
                return;
            }

            if (iResetPasswordlistener != null) {

                if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == statuscode) {
                    iResetPasswordlistener.onResponse(jo, message);
                } else {
                    iResetPasswordlistener.onResponse(jo, message);
                }
            }
        }
    }

    private class SendWeatherRequestRunnable implements Runnable {
        private final double latitude;
        private final double longitude;
        private final MeasureUnits measureUnits;
        private final int detail;
        private final WeatherRequestListener listener;

        SendWeatherRequestRunnable(double lat, double lon, MeasureUnits units, int det,
                WeatherRequestListener listener) {
            latitude = lat;
            longitude = lon;
            measureUnits = units;
            detail = det;
            this.listener = listener;
        }

        public void run() {
            ALog.d("ProtocolTransactionManager", "SendWeatherRequestRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();

            try {
                sendJsonObj.put("weatherRequest", jo);

                if (null != getSessionId()) {
                    jo.put("sessionId", getSessionId());
                }
                jo.put("lat", String.valueOf(latitude));
                jo.put("lon", String.valueOf(longitude));
                jo.put("measureUnits", measureUnits.getMeasureUnitString());
                jo.put("language", locale.getLanguage());
                jo.put("detail", String.valueOf(detail));

                String responseString = urlConnection.requestDataFromUrl(URLtoAhaServer, sendJsonObj, REQUEST_RETRY_COUNT);
                if (responseString == null) {
                    listener.weatherRequestUnsuccessful();
                } else {
                    ProtocolTransactionManager.Status status = new ProtocolTransactionManager.Status(responseString);
                    if (status.type != StatusType.STATUS_TYPE_OK) {
                        listener.weatherRequestUnsuccessful();
                    } else {
                        JSONObject responseObj = new JSONObject(responseString);
                        JSONObject weatherResponseObj = responseObj.optJSONObject("weatherResponse");
                        if (null == weatherResponseObj) {
                            listener.weatherRequestUnsuccessful();
                        } else {
                            listener.weatherRequestSuccessful(weatherResponseObj);
                        }
                    }
                }
            } catch (Exception e) {
                listener.weatherRequestUnsuccessful();
            }
        }
    }

    private class CategoryWidgetRequestRunnable implements Runnable {
        private final String mCategoryPath;
        private final ICategoryWidgetRequestListener mListener;

        CategoryWidgetRequestRunnable(String categoryPath, ICategoryWidgetRequestListener listener) {
            mCategoryPath = categoryPath;
            mListener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_CategoryWidgetRequest");
            ALog.d("ProtocolTransactionManager", "CategoryWidgetRequestRunnable.run enter");
            if (null != getSessionId()) {
                StringBuffer url = new StringBuffer(URLtoWidgetList);
                url.append(mCategoryPath).append('&').append("sessionId=").append(getSessionId());
                try {
                    String responseString = urlConnection.httpGet(url.toString(), REQUEST_RETRY_COUNT);
                    if (responseString != null) {
                        CategoryWidget categoryDetailWidget = CategoryWidgetImpl.fromJSONObject(new JSONObject(
                                responseString));
                        ((CategoryWidgetImpl) categoryDetailWidget).setServerKey(mCategoryPath);
                        mListener.onResponse(categoryDetailWidget);
                    } else {
                        mListener.onErrorResponse(mCategoryPath);
                    }
                } catch (Exception e) {
                    mListener.onErrorResponse(mCategoryPath);
                }
            } else {
                mListener.onErrorResponse(mCategoryPath);
            }
        }
    }

    protected class Status {
        protected StatusType type;
        protected StatusCode code;
        protected String message;

        protected Status(String jsonObj) {
            String searchKey = "status";
            int index = jsonObj.indexOf(searchKey);
            if (index < 0) {
                type = StatusType.STATUS_TYPE_OK;
                code = StatusCode.STATUS_CODE_OK;
                message = "";
            }
            if (index < 0) {
                searchKey = "error";
                index = jsonObj.indexOf(searchKey);
                if (index < 0) {
                    type = StatusType.STATUS_TYPE_OK;
                    code = StatusCode.STATUS_CODE_OK;
                    message = "";
                }
            }
            ALog.i("ProtocolTransactionManager", "status code position " + index);
            try {
                index = jsonObj.indexOf('{', index);
                JSONObject statusObj = new JSONObject(jsonObj.substring(index));
                type = StatusType.valueOf(statusObj.optInt("type"));
                code = StatusCode.valueOf(statusObj.optInt("code"));
                message = statusObj.optString("msg");
            } catch (Exception e) {
                type = StatusType.STATUS_TYPE_ERROR;
                message = e.toString();
            }
        }
    }

/*
 * 
 * The ProtocolTransactionManager manages Aha protocol-level interaction 
 * with the Aha server, such as station shouts, events and service changes.
 * 
 */
	/*
	 ***************************************************************************
	 ***********************    Runnable classes   *****************************
	 ***************************************************************************
	 */
	
	private class SendNewJSONShoutRunnable implements Runnable {
		private final StationImpl hostStation;
		private final byte[] shoutData;
		private final JSONArray stationUpdate;
		private final String currentTrackingId;
		private final Station.CallbackPostMessageAction callback;
		
		SendNewJSONShoutRunnable(StationImpl station, byte[] sd, 
				JSONArray su, String tId, Station.CallbackPostMessageAction cb)
		{
			hostStation = station;
			shoutData = sd;
			stationUpdate = su;
			currentTrackingId = tId;
			callback = cb;
		}
		
		/**
		 * Sends the shout's station update inside a one-off beacon, takes the new content id for
		 * the shout from the reply, saves the audio locally, reports the beacon result, then
		 * uploads the audio. The listener and the upload see the same beacon response.
		 */
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "SendNewJSONShoutRunnable.run enter");
			
			final JSONObject root = new JSONObject();
			final JSONObject beaconObject = new JSONObject();
			JSONObject beaconResponse;
			
			try {
				// Regular beacons are paused for this request. Only a run that reaches the end of
				// this method restarts them, and only while the session is CONNECTED.
				BeaconManager.getInstance().stopBeacons(false);
				// Add the beacon object
				root.put("beacon", beaconObject);
				// Add the session id
				beaconObject.put("sessionId", SessionImpl.getInstance().getSessionId());
				// Add the client state
				beaconObject.put("clientState", ConnectivityState.CONN_CELL.getConnectivityState());
				// Add the connectivity type (hard-coded)
				beaconObject.put("connectivity", 0);
				// add the locations array
				beaconObject.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());
				// add station update info
				beaconObject.put("stationUpdate", stationUpdate);
				// Ok, we're ready to send the beacon.
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, root, REQUEST_RETRY_COUNT);
				if (response == null) {
					// The server was not available.  Report this...
					if (BeaconManager.getInstance().getBeaconListener() != null) {
						BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful (ErrorCode.ERR_NO_NETWORK_CONNECTIVITY);
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (1)");
					}
					return;
				}
				Status status = new Status(response);
				if (status.type != StatusType.STATUS_TYPE_OK) {
					// The beacon failed for some reason
					BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
					if (listener != null) {
						// Only the session-expired code is passed through as it is. Every other
						// non-OK status is reported as server maintenance.
						if (status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
							listener.onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
						} else {
							listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
						}
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (2)");
					}
					return;
				}
				// Save the beacon response.
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				beaconResponse = jsonResponse.optJSONObject("beaconResponse");
				if (beaconResponse == null) {
					ALog.e("ProtocolTransactionManager", "Aha beacon failed");
					BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
					if (listener != null) {
						listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (3)");
					}
					return;
				}
			} catch (Exception e) {
				// Any exception here, including a malformed JSON reply, is reported as server
				// maintenance and ends the run.
				ALog.e("ProtocolTransactionManager", "Exception starting session :", e);
				BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
				if (listener != null) {
					listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
				} else {
					ALog.e("ProtocolTransactionManager", "beaconListener is null (4)");
				}
				return;
			}
			// Now we're ready to send the shout using the content id.  Try
			// to get the content id.
			String newContentId = null;
			try {
				JSONArray stationList = beaconResponse.getJSONArray("stations");
				int numStation = stationList.length();
				
				for(int i = 0; i<numStation; i++){
					JSONObject perStationJSONObject = stationList.getJSONObject(i);
					// The server's usrStationId is compared with the host station id after
					// Util.replace with "NEW" and an empty string.
					if (perStationJSONObject.optString("usrStationId").equals(Util.replace(hostStation.getStationId(),
							"NEW", ""))) {
						JSONArray actionResults = perStationJSONObject.optJSONArray("actionResults");
						if (actionResults != null) {
							for(int k=0; k<actionResults.length(); k++) {
								JSONObject perActionJSONObject = actionResults.getJSONObject(k);
								// A result with no trackingId throws here. That ends the whole
								// search and leaves the content id null.
								if (perActionJSONObject.getString("trackingId").equals(currentTrackingId)) {
									JSONObject trackingIdError = perActionJSONObject.optJSONObject("error");
									if (trackingIdError == null) {
										JSONObject trackingIdParameters = perActionJSONObject.optJSONObject("parameters");
										newContentId = trackingIdParameters.optString("contentId");
									}
									// This break leaves only the action loop. Later stations are
									// still scanned, and a later match can overwrite newContentId.
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// If the content id can't be found, it stays null.
				ALog.w("ProtocolTransactionManager", "Session refresh request content id not found, setting it to null", e);
				// A null content id means no local save and no upload. The listener is still told
				// the beacon succeeded.
				newContentId = null;
			}
			// If we found a content id, save the shout locally under it
			if (newContentId != null) {
				SessionImpl.getInstance().saveLocalShoutContent(shoutData, newContentId);
			}
			// Call back to the app with status
			BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
			if (listener != null) {
				listener.onBeaconSuccessful(beaconResponse, false);
			} else {
				ALog.e("ProtocolTransactionManager", "beaconListener is null (5)");
			}
			// Post the shout to the server after reporting status to the caller.
			if (newContentId != null) {
				// Clean up the audio URL 
				String audioUrl = replaceString(replaceSessionString (URLtoAudioServer, "&sessionId", ""), 
						"?contentId={CONTENT_ID}", "");
				// Example: "host/path?contentId={CONTENT_ID}&sessionId=X" loses "&sessionId=X" and
				// then "?contentId={CONTENT_ID}", which leaves "host/path". The content id and
				// session id are passed to the post separately.
				String sessionIdUsed = getSessionId();
				urlConnection.postNewShoutToUrl(audioUrl.trim(), shoutData, newContentId, sessionIdUsed);
			}
			// Restart the regular beacons.
			if (SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
				BeaconManager.getInstance().sendBeaconImmediately(5);
			}
		}
		/**
		 * Replaces only the first match. With no match, base is returned unchanged.
		 */
		private String replaceString(String base, String search, String replacement) {
		      final StringBuffer result = new StringBuffer(base);
		      String previousresult = result.toString();
		      final int idx = result.indexOf(search);
		      if (idx != -1) {
		          result.replace(idx, idx + search.length(), replacement);
		          return result.toString();
		      }
		      return previousresult;
		}
		// Replaces everything from the search marker to the end of the string
		private String replaceSessionString(String base, String search, String replacement) {
		      final StringBuffer result = new StringBuffer(base);
		      String previousresult = result.toString();
		      final int idx = result.indexOf(search);
		      if (idx != -1) {
		          // Everything from the first match to the end of base is replaced. Text after the
		          // marker is not kept.
		          result.replace(idx, base.length(), replacement);
		          return result.toString();
		      }
		      return previousresult;
		}
	}

	/**
	 * Fire-and-forget event. The reply is ignored, exceptions are swallowed, and no caller is told
	 * the outcome.
	 */
	private class SendEventRunnable implements Runnable {
		private final JSONObject dataObject;
		private final boolean ignoreSessionId;
		
		SendEventRunnable(JSONObject data, boolean ignoreSession)
		{
			dataObject = data;
			ignoreSessionId = ignoreSession;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_SendEventRunnable");
			ALog.d("ProtocolTransactionManager", "SendEventRunnable.run enter");
			
			final JSONObject root = new JSONObject();
			final JSONObject eventObject = new JSONObject();
			try {
				// Construct the event object to send.
				root.put("event", eventObject);
				// Add the session id.  It shouldn't be null when we get here but
				// check just in case
				if ((getSessionId() != null) && !(ignoreSessionId)){
					// The session id is left out when ignoreSessionId is set or no session id
					// exists. The server then gets the event without one.
					eventObject.put("sessionId", getSessionId());
				}
				// Now add the event information.  
				eventObject.put("data", dataObject);
				// Send this to the server
				urlConnection.requestDataFromUrl(URLtoAhaServer, root, 1);
			} catch (Exception e) {
				return;
			}
		}
	}
	
	/**
	 * Rates one content item. The listener is called on every path without a null check, so it
	 * must not be null.
	 */
	private class RateContentRequestRunnable implements Runnable 
	{
		public String contentId;
		public RateContentRequestListener listener;
		public int rating;
		
		RateContentRequestRunnable(String cId,  int r, RateContentRequestListener l)
		{
			contentId = cId;
			listener = l;
			rating = r;
		} 
		
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "RateContentRequestRunnable.run enter");
				
			final JSONObject root = new JSONObject();
			final JSONObject contentFeedbackObject = new JSONObject();
			try {
				// Construct the content feedback object to send.
				root.put("contentFeedback", contentFeedbackObject);
				contentFeedbackObject.put("sessionId", getSessionId());
				// Add the content id to rate  
				contentFeedbackObject.put("contentId", Long.parseLong(contentId));
				// Add the rating
				contentFeedbackObject.put("rating", rating);
				// Send this to the server
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, root, REQUEST_RETRY_COUNT);
				if (response == null) {
					// Rating was unsuccessful - report this
					listener.RateContentUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				
				JSONObject contentFeedbackResponse = jsonResponse.optJSONObject("contentFeedback");
				if (contentFeedbackResponse == null) {
					ALog.e("ProtocolTransactionManager", "rate content failed");
					listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				} else {
					// Only STATUS_TYPE_ERROR counts as failure. Any other type counts as success,
					// including what valueOf returns when "type" is absent (optInt gives 0).
					StatusType type = StatusType.valueOf(contentFeedbackResponse.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception rating content :", e);
				listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			// If we're here, the rate content succeeded
			listener.RateContentSuccessful();
		}
	}
	
	/**
	 * Runs three requests in order: serviceChange, serviceDeactivation, then serviceActivation.
	 * The first failure reports false and stops. Steps the server already accepted are not undone.
	 */
	private class ServiceChangeRequestRunnable implements Runnable {
		public StationImpl station;
		public StationImpl.CallbackServiceChange callback;
		public HashMap newParams;
		
		ServiceChangeRequestRunnable(StationImpl station, 
				StationImpl.CallbackServiceChange sscb, HashMap h)
		{
			this.station = station;
			callback = sscb;
			newParams = h;
		} 
		
		/**
		 * callback is invoked once on every path. It must be non-null.
		 */
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "ServiceChangeRequestRunnable.run enter");
				
			final JSONObject rootServiceChange = new JSONObject();
			final JSONObject serviceChangeObject = new JSONObject();
			final JSONObject rootServiceDeactivation = new JSONObject();
			final JSONObject serviceDeactivationObject = new JSONObject();
			final JSONObject rootServiceActivation = new JSONObject();
			final JSONObject serviceChangeActivationObject = new JSONObject();
			try {
				// 
				// ***********************************************************
				// Send the serviceChange to the server
				// ***********************************************************
				// 
				// Construct the ServiceChange request object to send.
				rootServiceChange.put("serviceChange", serviceChangeObject);
				// serviceId is the station id with "NEW" and "OLD" removed, parsed as a long. A
				// non-numeric id throws before anything is sent.
				serviceChangeObject.put("sessionId", getSessionId());
				// Add the service id
				serviceChangeObject.put("serviceId", Long.parseLong
						(Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Add the parameters
				JSONObject parametersJsonObject = new JSONObject();
				serviceChangeObject.put("parameters", parametersJsonObject);
				// The new parameters are merged into the station's own custom params before the
				// request is sent. The local station keeps them even if the server rejects the
				// change.
				if (newParams != null) {
					Iterator<Map.Entry<String, Object>> newparms = newParams.entrySet().iterator();
					while(newparms.hasNext()) {
						Map.Entry parm = (Map.Entry)newparms.next();
						String name = (String)parm.getKey();
						Object value = parm.getValue();
						station.stationDescription.getCustomParams().put(name, value);
					}
					station.properties = null;
				}

				// All custom params are sent, old ones as well as the ones just merged.
				if (station.stationDescription.getCustomParams() != null) {	
					Set<Map.Entry<String, Object>> set = station.stationDescription.getCustomParams().entrySet();
					Iterator<Map.Entry<String, Object>> i = set.iterator();
					while(i.hasNext()){
						Map.Entry<String, Object> parm = i.next();
						String customParmName = parm.getKey();
						Object customParmValue = parm.getValue();
						
						if (customParmValue instanceof java.lang.String) {
							parametersJsonObject.put(customParmName, customParmValue);
						} else {
							parametersJsonObject.put(customParmName, customParmValue);
						}
					}
				}
				// Send this to the server
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceChange, REQUEST_RETRY_COUNT);
				if (response == null) {
					// Service Change did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				
				JSONObject serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service change failed");
					callback.onServiceChangeCompleted(false) ;
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					// A serviceResponse without a status object counts as success.
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
				//
				// *************************************************************
				// Send the serviceDeactivation to the server
				// *************************************************************
				//
				// Construct the serviceDeactivation object to send.
				rootServiceDeactivation.put("serviceDeactivation", serviceDeactivationObject);
				serviceDeactivationObject.put("sessionId", getSessionId());
				// Add the service id
				serviceDeactivationObject.put("serviceId", Long.parseLong
						 (Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Add the action
				serviceDeactivationObject.put("action", 
						"deactivate");
				// Send this to the server
				response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceDeactivation, REQUEST_RETRY_COUNT);
				if (response == null) {
					// Service deactivation did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				
				serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service deactivation failed");
					callback.onServiceChangeCompleted(false);
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
				//
				// *************************************************************
				// Send the serviceActivation to the server
				// *************************************************************
				//
				// Construct the serviceActivation object to send.
				rootServiceActivation.put("serviceActivation", serviceChangeActivationObject);
				serviceChangeActivationObject.put("sessionId", getSessionId());
				// Add the service id  
				serviceChangeActivationObject.put("serviceId", Long.parseLong
						(Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Send this to the server
				response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceActivation, REQUEST_RETRY_COUNT);
				if (response == null) {
					// Service change activation did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				
				serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service activation failed");
					callback.onServiceChangeCompleted(false);
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception changing service :", e);
				callback.onServiceChangeCompleted(false);
				return;
			}
			// If we're here, the service change succeeded
			callback.onServiceChangeCompleted(true);
		}
	}
	
	/**
	 * Fetches the preset sort types with an HTTP GET. The parsed reply goes to the listener only
	 * when its status exists and is not an error.
	 */
	private class PresetStationSortTypesRequestRunnable implements Runnable {
		public String sortingTypeInfoURL;
		public presetSortingTypesInfoRequestListener listener;
		
		PresetStationSortTypesRequestRunnable(String url, presetSortingTypesInfoRequestListener l)
		{
			sortingTypeInfoURL = url;
			listener = l;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_PresetStationSortTypesRequestRunnable");
			ALog.d("ProtocolTransactionManager", "PresetStationSortTypesRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_PresetStationSortTypesRequestRunnable="+listener);
			// code stays STATUS_CODE_OK until a status is parsed. An exception before that reports
			// the error mapped from STATUS_CODE_OK.
			StatusCode code = StatusCode.STATUS_CODE_OK;
			JSONObject jsonResponse;
			try {
				// No POST for this.  It's a GET.
				String response = urlConnection.httpGet(sortingTypeInfoURL, REQUEST_RETRY_COUNT);
				if (response == null) {
					// Request was unsuccessful - report this
					listener.presetSortingTypesInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				// Unlike the edit and up-next requests, a missing status here counts as failure.
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "Preset Station SortTypes Request failed");
					listener.presetSortingTypesInfoUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				} else {
					code = StatusCode.valueOf(status.optInt("code"));
					StatusType type = StatusType.valueOf(status.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener.presetSortingTypesInfoUnsuccessful(getErrorCodeFromServerStatusCode(code));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :", e);
				listener.presetSortingTypesInfoUnsuccessful(getErrorCodeFromServerStatusCode(code));
				return;
			}
			// If we're here, the request was successful.  Notify the listener
			listener.presetSortingTypesInfoSuccessful(jsonResponse);
		}
	}
	
	/**
	 * Posts the ids of the given stations together with an action. An empty list still sends an
	 * empty stationIds array.
	 */
	private class MyAhaConfigStationEditRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigStationDetailsInfoRequestListener listener;
		List stationList;
		private String actionToSend;
		
		MyAhaConfigStationEditRequestRunnable(List stationList, String url, String action, MyAhaConfigStationDetailsInfoRequestListener l)
		{
			this.stationList = stationList;
			configDetailsInfoURL = url;
			listener = l;
			actionToSend = action;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_MyAhaConfigStationEditRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigStationEditRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigStationEditRequestRunnable="+listener);
			StatusCode code = StatusCode.STATUS_CODE_OK;
			String errorMsg = null;
			JSONObject jsonResponse;
			try {
				final JSONObject root = new JSONObject();
				final JSONArray stationIds = new JSONArray();
				for(int i = 0; i < stationList.size(); i++){
					// Every element must be a MyAhaConfigStationInfoImpl. Any other type throws
					// ClassCastException, which is reported through the listener.
					MyAhaConfigStationInfoImpl station = (MyAhaConfigStationInfoImpl)stationList.get(i);
					stationIds.put(station.getStationId());
				}
				root.put("stationIds", stationIds);
				root.put("action", actionToSend);
				
				String response = urlConnection.requestDataFromUrl(configDetailsInfoURL.toString(), root, 
						REQUEST_RETRY_COUNT);
				if (response == null) {
					listener.configStationDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, "The server is down for maintenance");
					return;
				}
				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				// A missing status counts as success. errorMsg is "" when the status has no "msg".
				if (status != null) {
						ALog.w("ProtocolTransactionManager", "reorder preset station failed");
						code = StatusCode.valueOf(status.optInt("code"));
						StatusType type = StatusType.valueOf(status.optInt("type"));
						errorMsg = status.optString(
								"msg");
						if (type == StatusType.STATUS_TYPE_ERROR) {
							listener.configStationDetailsInfoUnsuccessful
							(getErrorCodeFromServerStatusCode(code), errorMsg);
							return;
						}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				// errorMsg is still null if the failure came before a status was read.
				listener.configStationDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(code), errorMsg);
				return;
			}
			// Success 
			if(listener != null)
				listener.configStationDetailsInfoSuccessful(jsonResponse);
			return;
		}
	}
	
	/**
	 * Sends the selected up-next category id. Success and failure both come back through
	 * configUpNextCategorySelectedInfo, with ERR_OK meaning success.
	 */
	private class MyAhaConfigUpNextCategoryRequestRunnable implements Runnable {
		public String upNextInfoURL;
		public MyAhaConfigUpNextCategorySelectedListener listener;
		private String categorySelectedNameId;
		
		MyAhaConfigUpNextCategoryRequestRunnable(String categorySelectedNameId, String url, MyAhaConfigUpNextCategorySelectedListener l)
		{
			upNextInfoURL = url;
			listener = l;
			this.categorySelectedNameId = categorySelectedNameId;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_MyAhaConfigUpNextCategoryRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigUpNextCategoryRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigUpNextCategoryRequestRunnable="+listener);
			StatusCode code = StatusCode.STATUS_CODE_OK;
			String errorMsg = null;
			try {
				final JSONObject root = new JSONObject();
				root.put("id", categorySelectedNameId);
				
				String response = urlConnection.requestDataFromUrl(upNextInfoURL.toString(), root, 
						REQUEST_RETRY_COUNT);
				if (response == null) {
					listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, "The server is down for maintenance");
					return;
				}
				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				if (status != null) {
						ALog.w("ProtocolTransactionManager", "UpNext Category Selected failed");
						StatusType type = StatusType.valueOf(status.optInt("type"));
						errorMsg = status.optString(
								"msg");
						if (type == StatusType.STATUS_TYPE_ERROR) {
							listener.configUpNextCategorySelectedInfo	
							(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, errorMsg);
							return;
						}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception Selecting UpNext Category :", e);
				listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, "The response from the server was formatted improperly");
				return;
			}
			// Success 
			if(listener != null)
				listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_OK, errorMsg);
			return;
		}
	}

/*
 * Runs each station and myAha config request on its own Runnable and reports the outcome to that
 * runnable's listener. Every path through run ends in one listener call, except the myAha config
 * changes request when there is no session id.
 */
	private class MyAhaConfigureDetailsRequestRunnable implements Runnable {
		public myAhaConfigDetailsInfoRequestListener listener;
		public String configDetailsInfoURL;

		MyAhaConfigureDetailsRequestRunnable(String configDetailsInfoURL,
				myAhaConfigDetailsInfoRequestListener MyAhaConfigureDetailsRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaConfigureDetailsRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigureDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigureDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigureDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			// Starts as OK so that a failure before any status is read still has a code to map
			// into an ErrorCode.
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			// Failure callbacks made inside this try must not throw; an exception there is caught
			// and reported again as a failure.
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						REQUEST_RETRY_COUNT);

				// A null response is always reported as the server being down for maintenance.
				if (response == null) {
					listener
							.configDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				// A response without a status object counts as success, and the whole object goes
				// to the listener.
				if (status != null) {
					// The code is read before the type, so an error type, or an exception thrown
					// later, is mapped from the server's own code. optInt yields 0 when the field
					// is absent.
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :",
						e);
				listener
						.configDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
				return;
			}
			// Reached only after the response has parsed, so object is always assigned here.
			listener
					.configDetailsInfoSuccessful(object);
		}
	}

	private class MyAhaConfigStationDetailsRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigStationDetailsInfoRequestListener listener;

		MyAhaConfigStationDetailsRequestRunnable(String configDetailsInfoURL,
				MyAhaConfigStationDetailsInfoRequestListener MyAhaConfigStationDetailsRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaConfigStationDetailsRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigStationDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigStationDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigStationDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			// Stays null unless a status was parsed, so the exception path may pass a null
			// message.
			String errorMsg = null;
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						REQUEST_RETRY_COUNT);

				if (response == null) {
					listener
							.configStationDetailsInfoUnsuccessful(
									ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE,
									"The server is down for maintenance");
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				if (status != null) {
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					// optString yields an empty string, not null, when "msg" is absent.
					errorMsg = status.optString("msg");
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configStationDetailsInfoUnsuccessful(
										getErrorCodeFromServerStatusCode(statusCode),
										errorMsg);
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :",
						e);
				listener
						.configStationDetailsInfoUnsuccessful(
								getErrorCodeFromServerStatusCode(statusCode),
								errorMsg);
				return;
			}
			listener
					.configStationDetailsInfoSuccessful(object);
		}
	}

	private class MyAhaConfigUpNextDetailsRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigUpNextDetailsInfoRequestListener listener;

		MyAhaConfigUpNextDetailsRequestRunnable(String configDetailsInfoURL,
				MyAhaConfigUpNextDetailsInfoRequestListener MyAhaUpNextConfigRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaUpNextConfigRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigUpNextDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigUpNextDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigUpNextDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						REQUEST_RETRY_COUNT);

				if (response == null) {
					listener
							.configUpNextDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				if (status != null) {
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configUpNextDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting UpNext Category List :", e);
				listener
						.configUpNextDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
				return;
			}
			listener
					.configUpNextDetailsInfoSuccessful(object);
		}
	}

	/**
	 * Posts an empty JSON body to a caller-supplied URL. Here a missing status counts as failure,
	 * unlike the myAha config requests.
	 */
	private class StationsAddRequestRunnable implements Runnable {
		public AddStationRequestListener listener;
		public String addStationURL;

		StationsAddRequestRunnable(String stationAddUrl,
				AddStationRequestListener stationAddrequestListener) {
			this.addStationURL = stationAddUrl;
			this.listener = stationAddrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_StationsAddRequest");
			ALog.d("ProtocolTransactionManager", "StationsAddRequestRunnable.run enter");
			JSONObject presetStationNode = new JSONObject();
			try {

				String response = urlConnection.requestDataFromUrl(
						addStationURL, presetStationNode, REQUEST_RETRY_COUNT);

				if (response == null) {
					listener.addStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				// The add, remove, reorder and delete requests need a status object to report
				// success.
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				// Error statuses are reported as ERR_UNEXPECTED_RESPONSE_FORMAT; the server's code
				// is not read on this path.
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.addStationSuccessful();
		}

	}

	private class AddStationRequestRunnable implements Runnable {
		public AddStationRequestListener listener;
		public String stationId;

		AddStationRequestRunnable(String stationId,
				AddStationRequestListener stationAddrequestListener) {
			this.stationId = stationId;
			this.listener = stationAddrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AddStationRequest");
			ALog.d("ProtocolTransactionManager", "AddStationRequestRunnable.run enter");
			JSONObject AddStation = new JSONObject();
			try {
				AddStation.put("sessionId", getSessionId());
				// The single id is sent as a one-element array, the same shape the remove and
				// reorder requests use.
				JSONArray arrayStaionId = new JSONArray();

				arrayStaionId.put(stationId);
				AddStation.put("stationId", arrayStaionId);
				AddStation.put("action", "add");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, AddStation, REQUEST_RETRY_COUNT);

				if (response == null) {
					listener.addStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.addStationSuccessful();
		}

	}

	private class RemoveStationRequestRunnable implements Runnable {
		public RemoveStationRequestListener listener;
		public String stationId;

		RemoveStationRequestRunnable(String stationId,
				RemoveStationRequestListener reqListener) {
			this.stationId = stationId;
			listener = reqListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_RemoveStationsRequest");
			ALog.d("ProtocolTransactionManager", "RemoveStationRequestRunnable.run enter");
			JSONObject presetStation = new JSONObject();
			try {
				presetStation.put("sessionId", getSessionId());
				// Shorten the NEW/OLD prefixes of the station id
				String sation = stationId;
				sation = Util.replace(sation, "NEW", "n-");
				sation = Util.replace(sation, "OLD", "o-");
				JSONArray arrayStaionId = new JSONArray();
				arrayStaionId.put(sation);
				presetStation.put("stationId", arrayStaionId);
				presetStation.put("action", "delete");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, presetStation, REQUEST_RETRY_COUNT);

				if (response == null) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.RemoveStationSuccessful();
		}

	}

	private class ReorderStationRequestRunnable implements Runnable {
		public ReorderStationRequestListener listener;
		/**
		 * Raw List; each element is sent through toString, so any element type is accepted. A null
		 * element throws, and the catch reports it as ERR_UNEXPECTED_RESPONSE_FORMAT.
		 */
		public List stationId;

		ReorderStationRequestRunnable(List stationIds,
				ReorderStationRequestListener reqListener) {
			this.stationId = stationIds;
			this.listener = reqListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_ReorderStationsRequest");
			ALog.d("ProtocolTransactionManager", "RemoveStationRequestRunnable.run enter");
			JSONObject presetStation = new JSONObject();
			try {
				JSONArray arrayStaionId = new JSONArray();
				presetStation.put("sessionId", getSessionId());
				// The ids are sent in list order, and that order is the new order the "reorder"
				// action asks for. An empty list sends an empty array.
				for (int i = 0; i < stationId.size(); i++) {
					String sation = stationId.get(i).toString();
					sation = Util.replace(sation, "NEW", "n-");
					sation = Util.replace(sation, "OLD", "o-");
					arrayStaionId.put(sation);
				}
				presetStation.put("stationId", arrayStaionId);
				presetStation.put("action", "reorder");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, presetStation, REQUEST_RETRY_COUNT);
				if (response == null) {
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "reorder preset station failed");
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}

				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			if (this.listener != null) {
				listener.ReorderStationSuccessful();
			}
		}

	}

	private class MyAhaConfigChangesRequestRunnable implements Runnable {
		public List configChangesList;
		public SentMyAhaConfigChangesListener listener;

		MyAhaConfigChangesRequestRunnable(List configChangesList,
				SentMyAhaConfigChangesListener listener) {
			this.configChangesList = configChangesList;
			this.listener = listener;

		}

		@Override
		public void run() {

			Thread.currentThread().setName(
					"SDK_MyAhaConfigChangesRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigChangesRequestRunnable.run enter");
			String sessionId = getSessionId();
			ALog.i("ProtocolTransactionManager",
					"********MyAhaConfigChangesRequestRunnable=:::sessionId"
							+ sessionId);

			// With no session id the request is never sent and no listener method is called.
			if (sessionId == null) {
				return;
			}
			JSONObject presetStation = new JSONObject();
			JSONObject object;
			try {
				JSONObject aConfigPojo;
				JSONArray arrayConfig = new JSONArray();

				for (int i = 0; i < configChangesList.size(); i++) {
					aConfigPojo = new JSONObject();
					// Every element must be a MyAhaConfigInfoImpl; any other type throws
					// ClassCastException, which is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
					MyAhaConfigInfoImpl info2 = (MyAhaConfigInfoImpl) configChangesList
							.get(i);
					aConfigPojo.put("id", info2.getId());
					aConfigPojo.put("name", info2.getName());
					aConfigPojo.put("order", info2.getOrder());
					// "enabled" is sent only when it was explicitly set, so an unset flag is left
					// out rather than sent as false.
					if (info2.isEnableMentioned()){
						aConfigPojo.put("enabled", info2.isEnabled());
					}
					aConfigPojo.put("reorderable", info2.isReorderable());
					arrayConfig.put(aConfigPojo);
				}
				presetStation.put("myAhaConfig", arrayConfig);
				presetStation.toString();
				// The session id is appended with no separator; a base ending in "/" and id "abc"
				// gives "<base>/abc".
				StringBuffer urlBuilder = new StringBuffer(
						URlToMyAhaConfigDetails).append(sessionId);
				String response = urlConnection.requestDataFromUrl(
						urlBuilder.toString(), presetStation, REQUEST_RETRY_COUNT);
				if (response == null) {
					listener.ConfigChangesAffectedUnSuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				// No status check is made here: any parseable JSON, including one carrying an
				// error status, goes to the success callback.
				object = new JSONObject(response);
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.ConfigChangesAffectedUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			if (this.listener != null){
				listener.ConfigChangesAffectedSuccessful(object);
			}
		}

	}

	/**
	 * Posts an empty JSON body to a caller-supplied URL and reports through
	 * RemoveStationRequestListener, the same listener type the single-station remove uses.
	 */
	private class DeleteStationsRequestRunnable implements Runnable {
		public RemoveStationRequestListener listener;
		public String deleteStationsURL;

		DeleteStationsRequestRunnable(String deleteStationUrl,
				RemoveStationRequestListener deleteStationrequestListener) {
			this.deleteStationsURL = deleteStationUrl;
			this.listener = deleteStationrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_DeleteStationsRequest");
			ALog.d("ProtocolTransactionManager", "DeleteStationRequestRunnable.run enter");
			JSONObject presetStationNode = new JSONObject();
			try {

				String response = urlConnection.requestDataFromUrl(
						deleteStationsURL, presetStationNode, REQUEST_RETRY_COUNT);

				if (response == null) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.RemoveStationSuccessful();
		}

	}

    /**
     * Builds and sends one beacon on a worker thread and reports the outcome to the beacon
     * listener. Each early return after the session check reports exactly one failure.
     */
    private class SendBeaconRunnable implements Runnable {

        public String           sessionId;
        public long             clientState;
        public long             connectivity;
        public Map              moreData;
        public ArrayList        locations;
        public SendBeaconListener listener;
        public JSONArray newProtocolActionRequests;

        public long latestUpdate;

        public SendBeaconRunnable( String sessionId, long clientState, long connectivity, Map moreData,
                                   ArrayList locations, JSONArray newProtocolActionRequests, SendBeaconListener listener ) {
            this.sessionId      = sessionId;
            this.clientState    = clientState;
            this.connectivity   = connectivity;
            this.moreData       = moreData;
            this.locations      = locations;
            this.listener       = listener;
            this.newProtocolActionRequests = newProtocolActionRequests;
        }

        public void run() {
            Thread.currentThread().setName("SDK_BeaconRequest");
            ALog.d( "ProtocolTransactionManager", "SendBeaconRunnable.run enter" );

            // The listener passed to the constructor is replaced here by the current beacon
            // listener, so the constructor argument is never used.
            listener = BeaconManager.getInstance().getBeaconListener();
          // Beacons hold the manager's lock from here to the end of run, so they go out one at a
          // time and updates to currentTimeZone don't interleave. The listener callbacks below
          // also run while this lock is held.
          synchronized( ProtocolTransactionManager.this ) {
            JSONObject beaconRequest = new JSONObject();
            JSONObject beaconBlock = new JSONObject();
            JSONObject beaconResp;
            try {
                beaconRequest.put( "beacon", beaconBlock );
                // This local shadows the sessionId field, so the session is read when the beacon
                // is sent, not when it was queued.
                String sessionId = getSessionId();
                if ( sessionId == null ) {
                    // no active session: skip this beacon without notifying the listener
                    return;
                }

                beaconBlock.put( "sessionId", sessionId );
                beaconBlock.put( "clientState", clientState );
                beaconBlock.put( "connectivity", connectivity );
                JSONObject serviceUpdateBlock = new JSONObject();

                String currentTime = null;
                // Integer division truncates the offset to whole hours toward zero. For example,
                // +5:30 (19,800,000 ms) becomes 5 and -3:30 becomes -3.
                int gmt = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000*60*60);
                // A negative value already carries its minus sign, so only zero and positive hours
                // get an explicit "+": -5 gives "GMT -5", 0 gives "GMT +0".
                if(gmt < 0 ) {
                    currentTime = "GMT " + gmt;
                } else {
                    currentTime = "GMT +" + gmt;
                }
                // The timezone is sent only when the string differs from the one last sent, so
                // most beacons leave it out.
                if(!currentTime.equals(currentTimeZone)) {
                    currentTimeZone =  currentTime;
                    beaconBlock.put( "timezone", currentTimeZone );
                }

                // serviceUpdate is always sent as an empty object.
                beaconBlock.put( "serviceUpdate", serviceUpdateBlock );
                JSONObject moreDataBlock = new JSONObject();
                if ( moreData != null ) {
                    Iterator i = moreData.entrySet().iterator();
                    while ( i.hasNext() ) {
                        Map.Entry entry = (Map.Entry) i.next();
                        // Keys must be Strings and values Longs. Any other type throws
                        // ClassCastException, which fails the whole beacon in the outer catch.
                        moreDataBlock.put( (String) entry.getKey(), ( (Long) entry.getValue() ).longValue() );
                    }
                }

                beaconBlock.put( "moreData", moreDataBlock );

                JSONArray locArray = new JSONArray();
                if ( locations != null ) {
                    // Walking from the end puts the locations into the array in reverse list
                    // order.
                    for ( int i = locations.size() - 1; i >= 0; i-- ) {
                        locArray.put( ( (PlatformGeoLocation) locations.get( i ) ).getJSON() );
                    }

                    // The caller's list is emptied so the same fixes are not sent again. This
                    // happens only if every entry converted without throwing.
                    locations.clear();
                }

                // If no new fixes were queued, the last known location is sent instead, so the
                // array is empty only when none is known.
                if ( ( locArray.length() == 0 ) && ( BeaconManager.getInstance().getLastLocation() != null ) ) {
                    locArray.put( BeaconManager.getInstance().getLastLocation().getJSON() );
                }

                beaconBlock.put( "locations", locArray );

                beaconBlock.put( "gpsAvailable", isGpsEnabled() );

                /*stationUpdate */
                try {
                    if (newProtocolActionRequests != null) {
                        for(int i=0; i < newProtocolActionRequests.length(); i++) {
                            JSONObject station = newProtocolActionRequests.getJSONObject(i);
                            // optString returns "" for a missing key, never null.
                            String reqContentVersion = station.optString("contentVer");
                            if(reqContentVersion != null && reqContentVersion != "" ) {
                                if(reqContentVersion == "OUT_OF_SEQ") {
                                    ALog.e("ProtocolTransactionManager","Requested Conversation Version is OUT_OF_SEQ. So make the content version empty");
                                    // The caller's JSONArray is modified in place.
                                    station.put("contentVer", "" );
                                } else {
                                    String stationId = station.optString("usrStationId");
                                    ALog.i("ProtocolTransactionManager", "Requested Content Version::" + reqContentVersion
                                            + "  for Station::  " + stationId);
                                    StationDescriptionImpl desc = new StationDescriptionImpl(stationId);
                                    StationImpl requestedStationImpl = StationManagerImpl.Instance.requestStation(desc);
                                    if(requestedStationImpl != null) {
                                        String localconversationVersion = requestedStationImpl.getContentVersion();
                                        if (localconversationVersion != null && reqContentVersion != localconversationVersion) {
                                            ALog.e("ProtocolTransactionManager", "Content Version is not same. So update the content version from StationImpl");
                                            station.put("contentVer", requestedStationImpl.getContentVersion());
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    ALog.e("ProtocolTransactionManager","Exception occured on station update-->" + e);
                }



                if(newProtocolActionRequests != null) {
                    beaconBlock.put("stationUpdate", newProtocolActionRequests);
                }

                long currentBeaconTimeStamp = 0l;
                boolean isOpenStationDataThere = false;
                // Queue and response times are measured only when a station open is pending. The
                // flag is cleared once the response arrives.
                if( BeaconManager.getInstance().mOpenAsyncActionType ) {
                    isOpenStationDataThere = true;
                    currentBeaconTimeStamp = System.currentTimeMillis();
                    PerformanceData.Instance.setTimeInQueue((currentBeaconTimeStamp - PerformanceData.Instance.getStationOpenRequestFired()));
                    ALog.e("ProtocolTransactionManager", "************************************"
                            + "Station open http request fired at"
                            + currentBeaconTimeStamp);
                }
                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, beaconRequest, REQUEST_RETRY_COUNT );



                // isOpenStationDataThere ensures currentBeaconTimeStamp was set by this beacon and
                // not left at 0.
                if( BeaconManager.getInstance().mOpenAsyncActionType && isOpenStationDataThere ) {
                    long httpResponseAt = System.currentTimeMillis();
                    ALog.e("ProtocolTransactionManager","************************************"
                            + "Station open http response received at" + httpResponseAt );

                    PerformanceData.Instance.setTimeToReceiveResponse(httpResponseAt - currentBeaconTimeStamp);
                    PerformanceData.Instance.setStationOpenHttpRequestComplete(httpResponseAt);

                    BeaconManager.getInstance().mOpenAsyncActionType = false;
                }

                // A null response counts as no connectivity.
                if ( responseMsg == null ) {
                    AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "NO_RESPONSE" );
                    listener.onBeaconUnsuccessful( ErrorCode.ERR_NO_NETWORK_CONNECTIVITY );
                    return;
                }

                Status status = new Status( responseMsg );
                if ( status.type != StatusType.STATUS_TYPE_OK ) {
                    // Only a session-expired code is reported as such. Every other non-OK status
                    // is reported as server maintenance.
                    if ( ( status.code != null ) && ( status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode() ) ) {
                        AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "SESSION_EXPIRED" );
                        listener.onBeaconUnsuccessful( ErrorCode.ERR_SESSION_EXPIRED );
                    } else {
                        AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "SERVER_DOWN" );
                        listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                    }

                    return;
                }

                JSONObject jsonResp = new JSONObject( responseMsg );
                // A response that passes the status check but has no beaconResponse object still
                // counts as a failure.
                beaconResp = jsonResp.optJSONObject( "beaconResponse" );
                if ( beaconResp == null ) {
                    ALog.w( "ProtocolTransactionManager", "Aha beacon failed" );
                    AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "NO_RESPONSE" );
                    listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception starting session :", e );

                listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                return;
            }
            // Success is reported only after every check above has passed.
            if ( listener != null ) {
                listener.onBeaconSuccessful( beaconResp , false);
            }
        }
        }
    }

    /**
     * Turns a guest session into a full account using an SSO token. It makes exactly one of
     * UserCreationSuccessful or UserCreationUnSuccessful per run.
     */
    private class CreateAccountForGuestUserUsingSsoTokenRunnable implements Runnable {
        String token;
        String tokenType;
        String guestSessionId;
        long timestamp;
        PlatformGeoLocation location;
        String password;
        String uniqueDeviceId;
        String email;
        String gender;
        int yearBorn;
        String displayName;
        boolean eMarketOptionEnabled;
        String creationKey;
        Locale locale;
        NewUserData userDetails;
        UserCreationRequestListener listener;

        public CreateAccountForGuestUserUsingSsoTokenRunnable(NewUserData userDetails,String tokenType, String token, String guestSessionId,String creationKey, PlatformGeoLocation location, Locale locale,
                                              boolean eMarketOptionEnabled,String uniqueDeviceId, long timestamp, UserCreationRequestListener listener) {
            this.userDetails = userDetails;
            this.token = token;
            this.tokenType = tokenType;
            this.guestSessionId = guestSessionId;
            this.uniqueDeviceId = uniqueDeviceId;
            this.timestamp = timestamp;
            this.eMarketOptionEnabled = eMarketOptionEnabled;
            this.creationKey = creationKey;
            this.locale = locale;
            this.location = location;
            this.listener = listener;

            // Gender is "female" only for the exact value "f"; anything else, including null,
            // becomes "male".
            if(this.userDetails != null) {
                this.password = userDetails.password;
                this.displayName = userDetails.nickname;
                this.email = userDetails.username;
                this.gender = "male";
                if (this.userDetails.gender != null && this.userDetails.gender.compareTo("f") == 0) {
                    this.gender = "female";
                }
                this.yearBorn = this.userDetails.birthYear;
            } else {
                // Without user details the credential fields stay null, and org.json drops keys
                // put with a null value, so they are left out of the request. yearBorn still goes
                // out as 1990.
                this.password = null;
                this.displayName = null;
                this.email = null;
                this.gender = null;
                this.yearBorn = 1990;
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_GuestSSOToken");
            ALog.d( "ProtocolTransactionManager", "CreateAccountForGuestUserUsingSsoTokenRunnable run" );

            JSONObject protocolRequest = new JSONObject();
            JSONObject userCreationRequestBlock = new JSONObject();
            try {
                protocolRequest.put( "userCreationRequest", userCreationRequestBlock );
                userCreationRequestBlock.put("guestSessionId",guestSessionId);
                userCreationRequestBlock.put("tokenType", tokenType);
                userCreationRequestBlock.put("token", token);
                userCreationRequestBlock.put("password", password);
                userCreationRequestBlock.put("deviceId", uniqueDeviceId);
                userCreationRequestBlock.put( "email", email );
                userCreationRequestBlock.put("gender", gender);
                userCreationRequestBlock.put( "yearBorn", yearBorn );
                userCreationRequestBlock.put("displayName", displayName);
                userCreationRequestBlock.put( "timestamp", timestamp );

                // Coordinates are sent only when a location was supplied.
                if ( location != null ) {
                    JSONObject georefBlock = new JSONObject();
                    georefBlock.put( "type", 1 );
                    georefBlock.put(  "lat",  location.getLatitude() );
                    georefBlock.put(  "lon",  location.getLongitude() );
                    userCreationRequestBlock.put( "georef", georefBlock );
                }

                userCreationRequestBlock.put("emarketingOptin", eMarketOptionEnabled);
                userCreationRequestBlock.put("creationKey", creationKey);
                // A null locale throws here and is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
                userCreationRequestBlock.put("locale", locale.toString());

                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, protocolRequest, REQUEST_RETRY_COUNT );
                // Unlike the beacon, a null response is reported as an unexpected format, not as a
                // connectivity error.
                if ( responseMsg == null ) {
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                JSONObject userCreationResponseBlock = new JSONObject(responseMsg);
                userCreationResponseBlock = userCreationResponseBlock.optJSONObject("userCreationResponse");

                if ( userCreationResponseBlock == null ) {
                    ALog.e( "ProtocolTransactionManager", "Aha server login failed" );
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                // A missing status block throws and ends up in the catch. Missing type or code
                // read as 0.
                JSONObject statusBlock = userCreationResponseBlock.getJSONObject( "status" );
                StatusType statusType = StatusType.valueOf( statusBlock.optInt( "type" ) );
                StatusCode statusCode = StatusCode.valueOf( statusBlock.optInt( "code" ) );
                // Only STATUS_TYPE_ERROR counts as failure. Every other status type falls through
                // to UserCreationSuccessful.
                if(statusType == StatusType.STATUS_TYPE_ERROR) {

                    // A duplicate email is the only error code given its own result; all others
                    // map to ERR_UNEXPECTED_RESPONSE_FORMAT.
                    if(statusCode.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode()) {
                        listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
                    } else {
                        listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    }
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception creating user :", e );
                listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                return;
            }
            listener.UserCreationSuccessful();
        }

    }

    /**
     * Turns a guest session into a full account from the email, password and profile supplied by
     * the caller. Each run reports exactly one listener result.
     */
    private class CreateAccountForGuestUserRunnable implements Runnable {
        String guestSessionId;
        String password;
        String uniqueDeviceId;
        String email;
        String gender;
        int yearBorn;
        long timestamp;
        PlatformGeoLocation location;
        boolean eMarketOptionEnabled;
        String creationKey;
        Locale locale;
        String displayName;
        UserCreationRequestListener listener;

        public CreateAccountForGuestUserRunnable( String guestSessionId , String password, String uniqueDeviceId,
                                                  String email, String gender, int yearBorn, String displayName, long timestamp, boolean eMarketOptionEnabled ,
                                                  String creationKey,  Locale locale, PlatformGeoLocation location, UserCreationRequestListener listener ) {
            this.guestSessionId = guestSessionId;
            this.password = password;
            this.uniqueDeviceId = uniqueDeviceId;
            this.email = email;
            this.gender = gender;
            this.yearBorn = yearBorn;
            this.timestamp = timestamp;
            this.eMarketOptionEnabled = eMarketOptionEnabled;
            this.creationKey = creationKey;
            this.locale = locale;
            this.displayName = displayName;
            this.location = location;
            this.listener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_CreateGuestAccount");
            ALog.d( "ProtocolTransactionManager", "CreateAccountForGuestUserRunnable run" );

            JSONObject protocolRequest = new JSONObject();
            JSONObject userCreationRequestBlock = new JSONObject();
            try {
                protocolRequest.put("userCreationRequest", userCreationRequestBlock);
                userCreationRequestBlock.put("guestSessionId",guestSessionId);
                userCreationRequestBlock.put( "email", email );
                userCreationRequestBlock.put("password", password);
                userCreationRequestBlock.put("displayName", displayName);
                userCreationRequestBlock.put("gender", gender);
                userCreationRequestBlock.put("yearBorn", yearBorn );
                userCreationRequestBlock.put("timestamp", timestamp );
                userCreationRequestBlock.put("creationKey", creationKey);
                userCreationRequestBlock.put("deviceId", uniqueDeviceId);

                // Coordinates are sent only when a location was supplied. Null string fields above
                // are dropped from the request by org.json.
                if ( location != null ) {
                    JSONObject georefBlock = new JSONObject();
                    georefBlock.put( "type", 1 );
                    georefBlock.put(  "lat",  location.getLatitude() );
                    georefBlock.put(  "lon",  location.getLongitude() );
                    userCreationRequestBlock.put( "georef", georefBlock );
                }

                userCreationRequestBlock.put("emarketingOptin", eMarketOptionEnabled);
                // A null locale throws here and is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
                userCreationRequestBlock.put("locale", locale.toString());

                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, protocolRequest, REQUEST_RETRY_COUNT );
                if ( responseMsg == null ) {
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                JSONObject userCreationResponseBlock = new JSONObject(responseMsg);
                userCreationResponseBlock = userCreationResponseBlock.optJSONObject("userCreationResponse");

                if ( userCreationResponseBlock == null ) {
                    ALog.e( "ProtocolTransactionManager", "Aha server login failed" );
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                // A missing status block throws into the catch. Missing type or code read as 0.
                JSONObject statusBlock = userCreationResponseBlock.getJSONObject( "status" );
                StatusType statusType = StatusType.valueOf( statusBlock.optInt( "type" ) );
                StatusCode statusCode = StatusCode.valueOf( statusBlock.optInt( "code" ) );
                // Only STATUS_TYPE_ERROR counts as failure, and only a duplicate email gets its
                // own error code.
                if(statusType == StatusType.STATUS_TYPE_ERROR) {
                    if(statusCode.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode()) {
                        listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
                    } else {
                        listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    }
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception creating user :", e );
                listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                return;
            }
            listener.UserCreationSuccessful();
        }

    }

	/**
     * Report back to Aha API web service that the session should now be
     * refreshed with latest information.
     */
    private class SessionRefreshRequestRunnable implements Runnable
    {
        public SummaryResponseHandler summaryResponseHandler;
        public BeaconRefreshHandler beaconRefreshHander;
        public Session.CallbackSessionUpdate refreshListener;
        public long timestamp=0;
        SessionRefreshRequestRunnable(SummaryResponseHandler summaryResponseHandler,
        								BeaconRefreshHandler beaconRefreshHander,
        								Session.CallbackSessionUpdate refreshListener,
        								long timestamp)
        {
        	this.summaryResponseHandler = summaryResponseHandler;
        	this.beaconRefreshHander = beaconRefreshHander;
        	this.refreshListener = refreshListener;
        	this.timestamp = timestamp;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_SessionRefreshRequest");
            isSessionRefresh = true;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRefreshRequestRunnable.run enter");
        	BeaconManager.getInstance().stopBeacons(false);
            JSONObject args = new JSONObject();
            JSONObject beacon = new JSONObject();
            try {
            	BeaconManager.getInstance().setSessionStopped(false);
				args.put("beacon", beacon);
				beacon.put("sessionId", getSessionId());
				beacon.put("clientState", 0);
				beacon.put("connectivity", 0);
				JSONArray stationUpdates = new JSONArray();

				// Put all our presetStationList stations into the stationUpdate object to be updated w/ refresh
				List stationList = StationManagerImpl.Instance.getPresetStationListInternal();
				int stationListSize = stationList.size();
				for(int x=0; x < stationListSize; x++)
				{
					StationImpl currStatImpl = (StationImpl) stationList.get(x);
					if (currStatImpl.usingNewProtocol)
					{
						try {
							JSONObject stationUpdate = new JSONObject();
							String strNotUnique = currStatImpl.getStationId();
							String pureStationId = Util.replace(strNotUnique, "NEW", "");
							stationUpdate.put("usrStationId", pureStationId);
							stationUpdate.put("stateVer", currStatImpl.getStateVersion());
							
							if(currStatImpl.getContentVersion() != null)
							{							
								stationUpdate.put("contentVer", currStatImpl.getContentVersion());
								ALog.i("ProtocolTransactionManager", "SessionRefreshRequestRunnable::PresetStationlist::Content Version:"+currStatImpl.getContentVersion());
							}							
							if(currStatImpl.getStationDescription()!=null && currStatImpl.getStationDescription().getDescriptionVersion()!=null)
								stationUpdate.put("descriptionVer", currStatImpl.getStationDescription().getDescriptionVersion());
							
							stationUpdates.put(stationUpdate);
						} catch (Exception e) {
							ALog.w("ProtocolTransactionManager", "Updating station failed", e);
						}
					}
				}

				// Now put all our quickMixStationList stations into the stationUpdate object to be updated w/ refresh
				List quickMixStationList = StationManagerImpl.Instance.getQuickMixStationList();
				int quickMixStationListSize = quickMixStationList.size();
				for(int x=0; x < quickMixStationListSize; x++)
				{
					StationImpl currStatImpl = (StationImpl) quickMixStationList.get(x);
					if (currStatImpl.usingNewProtocol)
					{
						try {
							JSONObject stationUpdate = new JSONObject();
							String strNotUnique = currStatImpl.getStationId();
							String pureStationId = Util.replace(strNotUnique, "NEW", "");
							stationUpdate.put("usrStationId", pureStationId);
							stationUpdate.put("stateVer", currStatImpl.getStateVersion());
							
							if(currStatImpl.getContentVersion() != null)
							{
								stationUpdate.put("contentVer", currStatImpl.getContentVersion());
								ALog.i("ProtocolTransactionManager", "SessionRefreshRequestRunnable::getQuickMixStationList::Requested Content Version::"+currStatImpl.getContentVersion());
							}
							
							if(currStatImpl.getStationDescription()!=null && currStatImpl.getStationDescription().getDescriptionVersion()!=null)
								stationUpdate.put("descriptionVer", currStatImpl.getStationDescription().getDescriptionVersion());
							
							stationUpdates.put(stationUpdate);
						} catch (Exception e) {
							ALog.w("ProtocolTransactionManager", "Updating station failed", e);
						}
					}
				}
				
				beacon.put("stationUpdate", stationUpdates);

				beacon.put("refresh", true);

				// put in the deviceInformation object
				JSONTranslateWriter.putDeviceInfoObject(beacon, null);
				
				// Put the current location updates into this refresh beacon, if there are any
				beacon.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());
				
				//Set the GPS status in session refresh
				beacon.put("gpsAvailable", isGpsEnabled());

				String response = urlConnection.requestDataFromUrl(URLtoAhaServer,  args, REQUEST_RETRY_COUNT);
				if(null == response)
				{
					AhaServiceImpl.getInstance().setServiceState(0);

					List errorList = new ArrayList();
					errorList.add(new ErrorImpl(-1, "Response came back NULL sending session Refresh NEW Proto"));
					ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
					refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

					AhaServiceImpl.getInstance().setServiceState(2);
					return;
				}
				else // Parse our session Refresh response...
				{
					JSONObject jsonResponse = new JSONObject(response);
					JSONObject beaconResponse = jsonResponse.optJSONObject("beaconResponse");
					if (beaconResponse != null)
					{
						StationManagerImpl.Instance.resetLists();

						StationCache.Instance.sessionRefreshClear();
						beaconRefreshHander.onBeaconRefresh(beaconResponse);
					}
					else
					{
						// got a response without a beaconResponse element, so return this error to the user...
						AhaServiceImpl.getInstance().setServiceState(0);

						List errorList = new ArrayList();
						errorList.add(new ErrorImpl(-1, "No Summary Response sending session Refresh NEW Proto"));
						ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
						refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

						AhaServiceImpl.getInstance().setServiceState(2);
						return;
					}
				}
			}
			catch (Exception e)
			{
				ALog.e("ProtocolTransactionManager", "Exception refreshing session New PROTO:", e);

				List errorList = new ArrayList();
				errorList.add(new ErrorImpl(-1, "JSON Exception sending session Refresh NEW Proto"));
				ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
				refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

				AhaServiceImpl.getInstance().setServiceState(2);
			}

            try {
				List errorList = new ArrayList();
				ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
				refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);
			} catch (Exception e){
				// errors thrown by the listener are ignored
			}
        }
    }

	/**
     * Runnable task to handle the session renew query to the Aha API
     * web service. The standard callback for the renew will be used
     * here.
     */
    private class SessionRenewRunnable implements Runnable
    {
        public SummaryResponseHandler summaryResponseHandler;
        public BeaconRefreshHandler beaconRefreshHander;
        private final boolean mIsGpsEnabled;
        public long timestamp=0;
        private final JSONArray stationUpdate;
        SessionRenewRunnable(SummaryResponseHandler summaryResponseHandler,	BeaconRefreshHandler beaconRefreshHander,
        													  long timestamp, boolean isGpsEnabled, JSONArray stationUpdate)
        {
        	this.summaryResponseHandler = summaryResponseHandler;
        	this.beaconRefreshHander = beaconRefreshHander;
        	this.timestamp = timestamp;
        	this.mIsGpsEnabled = isGpsEnabled;
        	this.stationUpdate = stationUpdate;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_SessionRenewRequest");
        	isSessionRefresh = false;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run enter isGpsEnabled = "+mIsGpsEnabled);
        	BeaconManager.getInstance().stopBeacons(false);
            // Create the Post parameters
            JSONObject args = new JSONObject();
            JSONObject postData = new JSONObject();
            try {

				args.put("sessionRequest", postData);
	    		String theUrl;
	            if (true != wasOAuthUsed)
	            {
					postData.put("userAccount", true);
					postData.put("userId", username);
					String newTicket = Util.md5(unhashedPassword + Util.PKEY);
					String securePassword = Util.md5(timestamp + newTicket + Util.PKEY);
					postData.put("password", securePassword);
					postData.put("timestamp", timestamp);
					postData.put("activate", true);

	                theUrl = URLtoAhaServer;
	            }
	            else // isOAuth == true
	            {
	    			theUrl = URLtoOAuthAhaServer +
	    			"partner_id=" + URLEncoder.encode(username) +
	    			"&access_token=" + URLEncoder.encode(OAuthToken);
	            }

				postData.put("appKey", appKey);
				if(!"".equals(appId)){
					postData.put("appId", appId);
				}
				postData.put("platform", "android");
				postData.put("appVersion", reminderAppVersion);
				postData.put("sdkVersion", "6.5");
				postData.put("protocolVersion", "2.1.2");
				postData.put("deviceId", deviceId);
				
				// Webintegrated flag is sent as part of session request
	            postData.put("webIntegrated", useWebIntegration);
	            
	            String deviceInfo = "U" + hardwareInfo;
	            postData.put("hardwareInfo", deviceInfo);
	            
	            //Accepts Encoding format is sent as part of session request
	            postData.put("acceptsEncoding", "UTF-8");	
	            
	            //locale is sent as part of session request
	            postData.put("locale", locale.toString());
	            
	            //GPS status during session start
	    		postData.put("gpsAvailable", isGpsEnabled());
	    		
	            // Get the timezone info
	            int currentTimeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600000;
	            if (currentTimeZoneOffset < 0)
	                currentTimeZone = "GMT " + currentTimeZoneOffset;
	            else
	            {
	                currentTimeZone = "GMT +" + currentTimeZoneOffset;
	            }
	            postData.put("timezone", currentTimeZone);
	            if (true != wasOAuthUsed)
	            {
	            	postData.put("stationUpdate", stationUpdate);
	            }

	            DeviceInformation lastKnownConfig = DeviceInformation.Instance;

	           	JSONTranslateWriter.putDeviceInfoObject(postData, lastKnownConfig);

                String response = urlConnection.requestDataFromUrl(theUrl,  args, -1);

                if (null == response) {
					AhaServiceImpl.getInstance().setServiceState(0);
                    return;
                }
                else if (StatusType.STATUS_TYPE_OK != new Status(response).type) {
					AhaServiceImpl.getInstance().setServiceState(0);
                    return;
                }
                else
                {
                    JSONObject resp = new JSONObject(response);
                	JSONObject sessionResponse = resp.optJSONObject("sessionResponse");

                    String sessionId = (sessionResponse != null) ? sessionResponse.optString("sessionId") : null;
					setSessionId(sessionId);	//	save result to class, null entry if not found
                    if (StringUtility.isEmpty(sessionId)) {
						AhaServiceImpl.getInstance().setServiceState(0);
                        return;
                    }

                    sessionId = sessionResponse.getString("sessionId");
                    SessionImpl.getInstance().setSessionId(sessionId);
                    
					if(!"".equals(sessionResponse.optString("host")))
					{
                    	URLtoAhaServer = sessionResponse.getString("host");
                    	sessionResponse.remove("host");
					}

                    JSONObject settings = sessionResponse.getJSONObject("settings");
                    SettingsImpl protocolSettings =
                    		SettingsImpl.fromJSONObject(settings, sessionId);
                    SessionImpl.getInstance().setSettings(protocolSettings);
                    ALog.i("ProtocolTransactionManager", "SessionRenewRunnable After load settings Object file");
                    //Get the policy from session renew response
                    //Policy Element is available in session renew response. So load the Policy file and write to cache.
                	JSONObject policy = sessionResponse.optJSONObject("policy");
                    if (policy != null && !policy.equals("")) {
	                    ALog.i("ProtocolTransactionManager", "Policy Element is available in session response. So load the policy file");
	                    PolicyImpl tempPolicy = PolicyImpl.fromJSONObject(policy);
	                    ALog.i("tags", "After load the policy file");
	                
                    PolicyFileCacheService.cachePolicyFile(tempPolicy, DeviceInformation.Instance);											//Cache the policy file.
					StationManagerImpl.Instance.setPolicyForSession(tempPolicy, true, false);
                    }

					SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);
                    summaryResponseHandler.onSummaryResponse(sessionResponse);
                    beaconRefreshHander.onBeaconRefresh(sessionResponse);

					StationPlayer player = null;
					if (SessionImpl.getInstance() != null) {
						StationPlayer serverStationPlayer = SessionImpl.getInstance().getStationPlayer();
						if (serverStationPlayer !=null) {
							player = serverStationPlayer;
						}
					}
					boolean playstationSuccessful = true;
					if (player != null && player.getStation() != null) {
	                	ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run before playStation()");
	                	// reopen the station that was playing when the session was renewed

						StationImpl station = (StationImpl) player.getStation();
						if (station.getStationClass() == StationClass.LBS)
						{
	                		ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling playStation()");
	                		player.playStationWrapper(station);
						}
						else
						{
	                		ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling requestStationOpen()");
							station.requestStationOpen();
						}
					} else {
						playstationSuccessful = false;
					}

					// send the next beacon after a longer delay when a station was reopened
					int beaconDelay;
					if (playstationSuccessful) {
						beaconDelay = 15000;
					} else {
						beaconDelay = 10;
					}
					BeaconManager.getInstance().sendBeaconImmediately(beaconDelay);
					ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling sendBeaconImmediately("+beaconDelay+")");
				}
            } catch (JSONException e) {
            	AhaServiceImpl.getInstance().setServiceState(0);
		        return;
			}
			
            // Reset the station lists once the session is renewed
            StationManagerImpl.Instance.resetLists();
        }
    }

    /**
     * Runnable task to handle the creating and sending of the SSO request to the
     * Aha API web service.
     */
    private class SessionRequestUsingSSOTokenRunnable implements Runnable
    {
        private final boolean isOAuthUsed;
        private final long    timestamp;
        private final String  tokenType;
        private final String  oAuthToken;
        private final boolean useWebIntegration;
        private final String  deviceId;
		private final String  appVersion;
		private final Locale  locale;
		private final SessionRequestListener  listener;
		private final boolean gpsEnabled;
		private PlatformGeoLocation geoLocation = null;

        SessionRequestUsingSSOTokenRunnable(
      		  boolean isOAuthUsed, String tokenType, String oAuthToken, boolean useWebIntegration,
      		  long timestamp, String deviceId, String appVersion,  Locale locale, boolean gpsEnabled, PlatformGeoLocation geoLocation,
      		  SessionRequestListener listener) {
			this.tokenType = tokenType;
			this.oAuthToken = oAuthToken;
			ProtocolTransactionManager.this.OAuthToken = oAuthToken;
			this.useWebIntegration = useWebIntegration;
			ProtocolTransactionManager.this.useWebIntegration = useWebIntegration;
        	this.timestamp = timestamp;
        	this.deviceId = deviceId;
        	this.appVersion = appVersion;
        	this.locale = locale;
        	ProtocolTransactionManager.this.locale = locale;
        	ProtocolTransactionManager.this.deviceId = deviceId;
        	this.listener = listener;
          	this.isOAuthUsed = isOAuthUsed;
          	ProtocolTransactionManager.this.wasOAuthUsed = isOAuthUsed;
          	this.gpsEnabled = gpsEnabled;
			this.geoLocation = geoLocation;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_TokenSessionRequest");
        	isSessionRefresh = false;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRequestUsingSSOTokenRunnable.run enter");
  	        // Create the Post parameters
            JSONObject args = new JSONObject();
            JSONObject postData = new JSONObject();

            try {
              args.put("tokenSessionRequest", postData);
              String theUrl;
	          if (true != isOAuthUsed)
	          {
					postData.put("userAccount", true);
					postData.put("tokenType", tokenType);
					postData.put("token", oAuthToken);

                  theUrl = URLtoAhaServer;
	          }
	          else // isOAuth == true
	          {
	    			theUrl = URLtoOAuthAhaServer +
	    			"partner_id=" + URLEncoder.encode(username) +
	    			"&access_token=" + URLEncoder.encode(oAuthToken);
	          }

                postData.put("appKey", appKey);
                if(!"".equals(appId)){
                	postData.put("appId", appId);
                }
                postData.put("platform", "android");
				postData.put("appVersion", appVersion);
				reminderAppVersion = appVersion;
                postData.put("sdkVersion", "6.5");
                postData.put("protocolVersion", "2.1.2");
                if (true != isOAuthUsed) {
                	postData.put("timestamp", timestamp);
                }
                postData.put("deviceId", deviceId);

                if (true != isOAuthUsed) {
                	postData.put("activate", true);
                }
                
                // Webintegrated flag is sent as part of session request
                postData.put("webIntegrated", useWebIntegration);
                String deviceInfo = "U" + hardwareInfo;
                postData.put("hardwareInfo", deviceInfo);
                
	            //Accepts Encoding format is sent as part of session request
	            postData.put("acceptsEncoding", "UTF-8");
	            if(this.locale != null) {
	            	postData.put("locale", locale.toString());
	            }
	            
	            // the georef is only sent with a token session request that doesn't use OAuth
	            if (true != isOAuthUsed && geoLocation != null) {
					JSONObject georef = new JSONObject();
					georef.put("type", 1);
					georef.put("lat", geoLocation.getLatitude());
					georef.put("lon", geoLocation.getLongitude());
					postData.put("georef", georef);
				}

	            //GPS status during session start
				postData.put("gpsAvailable", isGpsEnabled());

                // Get the timezone info
                int currentTimeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600000;
                if (currentTimeZoneOffset < 0)
                    currentTimeZone = "GMT " + currentTimeZoneOffset;
                else
                {
                    currentTimeZone = "GMT +" + currentTimeZoneOffset;
                }
                postData.put("timezone", currentTimeZone);
                
                // put in the deviceInformation object supplied by the listener, if any
				DeviceInformation lastKnownConfig = this.listener == null ? null : this.listener.getDeviceInformation();
            	JSONTranslateWriter.putDeviceInfoObject(postData, lastKnownConfig);
            	
                String response = urlConnection.requestDataFromUrl(theUrl,  args, -1);

			if (null == response)
            {

            	AhaServiceImpl.getInstance().setServiceState(0);
            	listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                return;
            }
			Status status = new Status(response);
			if (StatusType.STATUS_TYPE_OK != status.type)
			{
				if (status.code.getStatusCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_BAD_LOGIN_CREDENTIALS, status.code.getStatusCode(), status.message);
				} else if (status.code.getStatusCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION, status.code.getStatusCode(), status.message);
				} else if (status.code.getStatusCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED, status.code.getStatusCode(), status.message);
				} else {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, status.code.getStatusCode(), status.message);
				}
				return;
			}
			else
			{
                JSONObject resp = new JSONObject(response);
                JSONObject sessionResponse = resp.optJSONObject("sessionResponse");

                String sessionId = (sessionResponse != null) ? sessionResponse.optString("sessionId") : null;
				setSessionId(sessionId);	//	save result to class, null entry if not found
                if (StringUtility.isEmpty(sessionId)) {
					AhaServiceImpl.getInstance().setServiceState(0);
					ALog.t("ProtocolTransactionManager", "Aha server login failed");
                  	listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                    return;
                }

                // A new session re-arms the beacons that a logout stopped.
                BeaconManager.getInstance().setSessionStopped(false);
                // Send the session response up to the listener for interpretation by the SDK impl
                listener.onSessionRequestSuccessful(sessionResponse);
            }

		} catch (JSONException e) {
			ALog.f("ProtocolTransactionManager","SessionRequestRunnable::  Exception starting session :", e);
            listener.onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
		}
		}
    }

/*
 * Builds and posts the session, guest session, user creation, token and service activation
 * requests. Each run() blocks on urlConnection until the reply arrives, and several runnables also
 * write shared fields of this manager.
 */
    /**
     * Starts a session either with user id and password or with a partner id and OAuth token. The
     * result is reported through SessionRequestListener.
     */
    private class SessionRequestRunnable implements Runnable{
        private final String username;
        private final String password;
        private final String oAuthToken;
        private final boolean useWebIntegration;
        private final long timestamp;
        private final String deviceId;
        private final String appVersion;
        private final Locale locale;
        private final SessionRequestListener listener;
        private final boolean isOAuthUsed;
        private final boolean gpsEnabled;
        private final JSONArray stationUpdate;

        /**
         * The constructor, not run(), copies username, token, web-integration flag, locale, device
         * id and the OAuth flag into the manager. Those fields follow the most recently
         * constructed request, even if it has not run yet or later fails.
         */
        SessionRequestRunnable(final boolean isOAuthUsed, final String username, final String password, final String oAuthToken,
                boolean useWebIntegration, final long timestamp, final String deviceId, final String appVersion, final Locale locale,
                final boolean gpsEnabled, final JSONArray stationUpdate, final SessionRequestListener listener){
                super();

                this.username = username;
                ProtocolTransactionManager.this.username = username;

                this.password = password;

                this.oAuthToken = oAuthToken;
                ProtocolTransactionManager.this.OAuthToken = oAuthToken;

                this.useWebIntegration = useWebIntegration;
                ProtocolTransactionManager.this.useWebIntegration = useWebIntegration;

                this.timestamp = timestamp;
                this.deviceId = deviceId;
                this.appVersion = appVersion;
                this.locale = locale;
                ProtocolTransactionManager.this.locale = locale;
                ProtocolTransactionManager.this.deviceId = deviceId;
                this.listener = listener;
                this.isOAuthUsed = isOAuthUsed;
                ProtocolTransactionManager.this.wasOAuthUsed = isOAuthUsed;

                this.gpsEnabled = gpsEnabled;
                this.stationUpdate = stationUpdate;
        }

        @Override
        public void run() {
            // This renames the thread that executes run(), and the name stays on that thread after
            // run() returns.
            Thread.currentThread().setName("SDK_SessionRequest");
            // isSessionRefresh is static, so starting any new session, from any instance, clears
            // it.
            ProtocolTransactionManager.isSessionRefresh = false;
            // Service state is set to 1 on entry and back to 0 on the null-reply, error-status and
            // empty-session paths. The success path does not change it here.
            AhaServiceImpl.getInstance().setServiceState(1);
            ALog.d("ProtocolTransactionManager", "SessionRequestRunnable.run enter");

            JSONObject sessionRequest;
            JSONObject sessionRequestRoot = new JSONObject();
            String urlToAha;

            sessionRequest = new JSONObject();

            String url;

            try{
                sessionRequestRoot.put("sessionRequest", sessionRequest);
                if(true != isOAuthUsed){
                    sessionRequest.put("userAccount", true);
                    sessionRequest.put("userId", this.username);
                    sessionRequest.put("password", this.password);
                    sessionRequest.put("appKey", ProtocolTransactionManager.this.appKey);
                    // appId is left out when it equals "". A null appId is left out as well, since
                    // JSONObject.put with a null value removes the key.
                    if (!"".equals(ProtocolTransactionManager.this.appId)) {
                        sessionRequest.put("appId", ProtocolTransactionManager.this.appId);
                    }
                    sessionRequest.put("platform", "android");
                    sessionRequest.put("appVersion", this.appVersion);
                    ProtocolTransactionManager.this.reminderAppVersion = this.appVersion;
                    // sdkVersion and protocolVersion are repeated as literals in both branches of
                    // both session runnables, so they have to be changed together.
                    sessionRequest.put("sdkVersion", "6.5");
                    sessionRequest.put("protocolVersion", "2.1.2");
                    sessionRequest.put("timestamp", this.timestamp);
                    sessionRequest.put("deviceId", this.deviceId);
                    sessionRequest.put("activate", true);
                    sessionRequest.put("webIntegrated", this.useWebIntegration);
                    // hardwareInfo is always sent with a "U" in front of the manager's value.
                    sessionRequest.put("hardwareInfo", "U" + ProtocolTransactionManager.this.hardwareInfo);
                    sessionRequest.put("acceptsEncoding", "UTF-8");
                    // locale must be non-null here. toString gives forms such as "en_US".
                    sessionRequest.put("locale", this.locale.toString());
                    url = URLtoAhaServer;
                }else{

                    // The OAuth branch sends partner id and access token as URL query parameters
                    // instead of in the body, and omits userAccount, userId, password, timestamp
                    // and activate. The base URL must already end in "?" or "&" because
                    // "partner_id=" is appended directly.
                    url = URLtoAhaOAuthAhaServer
                            + "partner_id="
                            + URLEncoder.encode(this.username)
                            + "&access_token="
                            + URLEncoder.encode(this.oAuthToken);
                    sessionRequest.put("appKey", ProtocolTransactionManager.this.appKey);
                    if (!"".equals(ProtocolTransactionManager.this.appId)) {
                        sessionRequest.put("appId", ProtocolTransactionManager.this.appId);
                    }
                    sessionRequest.put("platform", "android");
                    sessionRequest.put("appVersion", this.appVersion);
                    ProtocolTransactionManager.this.reminderAppVersion = this.appVersion;
                    sessionRequest.put("sdkVersion", "6.5");
                    sessionRequest.put("protocolVersion", "2.1.2");
                    sessionRequest.put("deviceId", this.deviceId);
                    sessionRequest.put("webIntegrated", this.useWebIntegration);
                    sessionRequest.put("hardwareInfo", "U" + ProtocolTransactionManager.this.hardwareInfo);
                    sessionRequest.put("acceptsEncoding", "UTF-8");
                    sessionRequest.put("locale", this.locale.toString());
                }

                // This reads the manager's isGpsEnabled(), not the gpsEnabled value captured by
                // the constructor.
                sessionRequest.put("gpsAvailable", isGpsEnabled());
                // offset in whole hours
                int currentTimeZoneOffset = (int)(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000L);
                // Integer division truncates toward zero, so half-hour zones lose the fraction:
                // +19800000 ms gives 5 and "GMT +5", and -12600000 ms gives -3 and "GMT -3". The
                // minus sign comes from the number itself, so only zero and positive offsets get
                // an explicit "+", as in "GMT +0".
                if (currentTimeZoneOffset < 0)
                    ProtocolTransactionManager.this.currentTimeZone = "GMT " + currentTimeZoneOffset;
                else
                    ProtocolTransactionManager.this.currentTimeZone = "GMT +" + currentTimeZoneOffset;
                sessionRequest.put("timezone",ProtocolTransactionManager.this.currentTimeZone);

                // Only the device information lookup guards against a null listener. Every result
                // path below calls the listener directly, so a listener is required.
                JSONTranslateWriter.putDeviceInfoObject(sessionRequest, this.listener == null ? null : this.listener.getDeviceInformation());

                // A null stationUpdate removes the key, so the field is then omitted from the
                // request.
                sessionRequest.put("stationUpdate", stationUpdate);
                // The log copy is a reparsed clone, so removing the password below cannot strip it
                // from the request that is actually sent.
                JSONObject loggedRequest = new JSONObject(sessionRequest.toString());
                loggedRequest.remove("password");
                ALog.i("ProtocolTransactionManager", "sessionRequest parameters > " + loggedRequest.toString());

                urlToAha = url;
                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, sessionRequestRoot,-1);

                // A null reply from requestDataFromUrl is reported as
                // ERR_SERVER_DOWN_FOR_MAINTENANCE, with code -1 and no message.
                if(result == null){
                    AhaServiceImpl.getInstance().setServiceState(0);
                    this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);

                    return;
                }

                Status status = new Status(result);
        
                if(status.type != StatusType.STATUS_TYPE_OK){
                    ALog.i("ProtocolTransactionManager", "status code protocal :: " + status.code.getStatusCode());
                    AhaServiceImpl.getInstance().setServiceState(0);
                    
                    // Each recognised server code is passed on as the matching ErrorCode, together
                    // with the raw code and the server's message.
                    if(status.code.getStatusCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode())
                    {
                        this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_BAD_LOGIN_CREDENTIALS, status.code.getStatusCode(), status.message);
                    }
                    else if(status.code.getStatusCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode())
                    {
                        this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION, status.code.getStatusCode(),  status.message);
                    }
                    else if(status.code.getStatusCode() == ErrorCode.ERR_PASSWORD_NOT_SET.getErrorCode())
                    {
                        this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_PASSWORD_NOT_SET, status.code.getStatusCode(),  status.message);
                    }
                    else if(status.code.getStatusCode() == ErrorCode.ERR_REQUEST_EXCEEDED.getErrorCode())
                    {
                        this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_REQUEST_EXCEEDED, status.code.getStatusCode(),  status.message);
                    }
                    else if(status.code.getStatusCode() == ErrorCode.ERR_INVALID_OAUTH_TOKEN.getErrorCode())
                    {
                        this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_INVALID_OAUTH_TOKEN, status.code.getStatusCode(),  status.message);
                    }
                    
                    return;
                }

                // Status has already read this reply; it is parsed again to reach the object under
                // "sessionResponse".
                JSONObject sessionResponse = new JSONObject(result);

                sessionResponse = sessionResponse.optJSONObject("sessionResponse");
                ALog.i("ProtocolTransactionManager", "sessionResponse > " + String.valueOf(sessionResponse));

                String sessionId = null;

                if(sessionResponse != null){
                    // optString returns "" for a missing key, so sessionId stays null only when
                    // sessionResponse itself is absent. The isEmpty check below covers both cases.
                    sessionId = sessionResponse.optString("sessionId");
                }

                // The session id is stored before the emptiness check, so a failed login replaces
                // any earlier id with null or "".
                setSessionId(sessionId);


                if (StringUtility.isEmpty(sessionId)) {

                    AhaServiceImpl.getInstance().setServiceState(0);
                    ALog.t("ProtocolTransactionManager", "Aha server login failed");
                    this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                    return;
                }

                // A new session re-arms the beacons that a logout stopped.
                BeaconManager.getInstance().setSessionStopped(false);
                this.listener.onSessionRequestSuccessful(sessionResponse);

            } catch (JSONException jex) {
                ALog.f("ProtocolTransactionManager", "SessionRequestRunnable::  Exception starting session :", jex);
                this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
            }
        }
    }

    /**
     * Starts a session either from a guest token or from a partner id and OAuth token. The result
     * is reported through SessionRequestListener.
     */
    private class GuestSessionRequestRunnable implements Runnable{
        private final String guestUniqueId;
        private final String oAuthToken;
        private final boolean useWebIntegration;
        private final long timestamp;
        private final String deviceId;
        private final String appVersion;
        private final Locale locale;
        private final SessionRequestListener listener;
        private final boolean isOAuthUsed;
        private final boolean gpsEnabled;
        private final JSONArray stationUpdate;
        private PlatformGeoLocation geoLocation;

        /**
         * As with the credential session, the constructor writes guestUniqueId, token,
         * web-integration flag, locale, device id and the OAuth flag into the manager. The
         * manager's username is left as it was.
         */
        GuestSessionRequestRunnable(
                final boolean isOAuthUsed,
                final String guestUniqueId,
                final String oAuthToken,
                final boolean useWebIntegration,
                final long timestamp,
                final String deviceId,
                final String appVersion,
                final Locale locale,
                final boolean gpsEnabled,
                final JSONArray     stationUpdate,
                final PlatformGeoLocation geoLocation,
                final SessionRequestListener listener){
            super();

            this.guestUniqueId = guestUniqueId;
            ProtocolTransactionManager.this.guestUniqueId = guestUniqueId;
            this.oAuthToken = oAuthToken;
            ProtocolTransactionManager.this.OAuthToken = oAuthToken;
            this.useWebIntegration = useWebIntegration;
            ProtocolTransactionManager.this.useWebIntegration = useWebIntegration;
            this.timestamp = timestamp;
            this.deviceId = deviceId;
            this.appVersion = appVersion;
            this.locale = locale;
            ProtocolTransactionManager.this.locale = locale;
            ProtocolTransactionManager.this.deviceId = deviceId;
            this.listener = listener;
            this.isOAuthUsed = isOAuthUsed;
            ProtocolTransactionManager.this.wasOAuthUsed = isOAuthUsed;
            this.gpsEnabled = gpsEnabled;
            this.stationUpdate = stationUpdate;

            this.geoLocation = geoLocation;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_GuestSessionRequest");
            ProtocolTransactionManager.isSessionRefresh = false;
            AhaServiceImpl.getInstance().setServiceState(1);
            ALog.d("ProtocolTransactionManager", "GuestSessionRequestRunnable.run enter");

            JSONObject sessionRequest;
            JSONObject sessionRequestRoot = new JSONObject();
            String urlToAha;

            sessionRequest = new JSONObject();

            String url;

            try{
                // The guest request is wrapped as "tokenSessionRequest", but the reply is still
                // read from "sessionResponse" below.
                sessionRequestRoot.put("tokenSessionRequest", sessionRequest);
                if(true != isOAuthUsed){
                    sessionRequest.put("userAccount", true);
                    // tokenType comes from the manager field, which this constructor does not set.
                    sessionRequest.put("tokenType", ProtocolTransactionManager.this.tokenType);
                    sessionRequest.put("token", this.guestUniqueId);
                    sessionRequest.put("appKey", ProtocolTransactionManager.this.appKey);
                    if (!"".equals(ProtocolTransactionManager.this.appId)) {
                        sessionRequest.put("appId", ProtocolTransactionManager.this.appId);
                    }
                    sessionRequest.put("platform", "android");
                    sessionRequest.put("appVersion", this.appVersion);
                    ProtocolTransactionManager.this.reminderAppVersion = this.appVersion;
                    sessionRequest.put("sdkVersion", "6.5");
                    sessionRequest.put("protocolVersion", "2.1.2");
                    sessionRequest.put("timestamp", this.timestamp);
                    sessionRequest.put("deviceId", this.deviceId);
                    sessionRequest.put("activate", true);
                    sessionRequest.put("webIntegrated", this.useWebIntegration );
                    sessionRequest.put("hardwareInfo", "U" + ProtocolTransactionManager.this.hardwareInfo);
                    sessionRequest.put("acceptsEncoding", "UTF-8");
                    sessionRequest.put("locale", this.locale.toString());

                    // georef is only sent on the non-OAuth path, and its type is always 1.
                    if (geoLocation != null) {
                        JSONObject locJson = new JSONObject();
                        locJson.put("type", 1);
                        locJson.put("lat", geoLocation.getLatitude());
                        locJson.put("lon", geoLocation.getLongitude());
                        sessionRequest.put("georef", locJson);
                    }

                    url = URLtoAhaServer;
                }else{

                    // partner_id is read from the manager's username, which this class does not
                    // assign. It holds whatever the last SessionRequestRunnable constructor
                    // stored.
                    url = URLtoOAuthAhaServer
                            + "partner_id="
                            + URLEncoder.encode(ProtocolTransactionManager.this.username)
                            + "&access_token="
                            + URLEncoder.encode(this.oAuthToken);
                    sessionRequest.put("appKey", ProtocolTransactionManager.this.appKey);
                    if (!"".equals(ProtocolTransactionManager.this.appId)) {
                        sessionRequest.put("appId", ProtocolTransactionManager.this.appId);
                    }
                    sessionRequest.put("platform", "android");
                    sessionRequest.put("appVersion", this.appVersion);
                    ProtocolTransactionManager.this.reminderAppVersion = this.appVersion;
                    sessionRequest.put("sdkVersion", "6.5");
                    sessionRequest.put("protocolVersion", "2.1.2");
                    sessionRequest.put("deviceId", this.deviceId );
                    sessionRequest.put("webIntegrated", this.useWebIntegration );
                    sessionRequest.put("hardwareInfo", "U" + ProtocolTransactionManager.this.hardwareInfo);
                    sessionRequest.put("acceptsEncoding", "UTF-8");
                    sessionRequest.put("locale", this.locale.toString());
                }

                // As in the credential session, this uses isGpsEnabled() rather than the captured
                // gpsEnabled field.
                sessionRequest.put("gpsAvailable", isGpsEnabled());
                // offset in whole hours
                int currentTimeZoneOffset = (int)(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000L);
                // Same whole-hour derivation as the credential session: -18000000 ms gives "GMT
                // -5", and 0 gives "GMT +0".
                if (currentTimeZoneOffset < 0)
                    ProtocolTransactionManager.this.currentTimeZone = "GMT " + currentTimeZoneOffset;
                else
                    ProtocolTransactionManager.this.currentTimeZone = "GMT +" + currentTimeZoneOffset;
                sessionRequest.put("timezone",ProtocolTransactionManager.this.currentTimeZone);

                sessionRequest.put("stationUpdate", stationUpdate);

                urlToAha = url;

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, sessionRequestRoot, -1);

                if(result == null){
                    AhaServiceImpl.getInstance().setServiceState(0);
                    this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                    return;
                }

                Status status = new Status(result);

                // Every non-OK status, whatever its code, is reported as
                // ERR_SERVER_DOWN_FOR_MAINTENANCE, with the server's code and message passed
                // through.
                if(status.type != StatusType.STATUS_TYPE_OK){
                    this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, status.code.getStatusCode(), status.message);
                    return;
                }

                JSONObject sessionResponse = new JSONObject(result);

                sessionResponse = sessionResponse.optJSONObject("sessionResponse");


                String sessionId  = null;

                if(sessionResponse != null){
                    sessionId = sessionResponse.optString("sessionId");
                }

                setSessionId(sessionId);


                if (StringUtility.isEmpty(sessionId)) {

                    AhaServiceImpl.getInstance().setServiceState(0);
                    ALog.t("ProtocolTransactionManager", "Aha server login failed");
                    this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                    return;
                }

                // A new session re-arms the beacons that a logout stopped.
                BeaconManager.getInstance().setSessionStopped(false);
                this.listener.onSessionRequestSuccessful(sessionResponse);

            } catch (JSONException jex) {
                ALog.f("ProtocolTransactionManager", "SessionRequestRunnable::  Exception starting session :", jex);
                this.listener.onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
            }
        }
    }
    /**
     * Creates a user account. The only state it leaves on the manager is the locale, which the
     * constructor sets.
     */
    private class UserCreationRequestRunnable implements Runnable{

        public String email;
        public String password;
        public String displayName;
        public String gender;
        public int    yearBorn;
        public long timestamp;
        public String creationKey;
        public PlatformGeoLocation location;
        private final Locale locale;
        public String deviceId;
        public boolean marketingOptIn;
        public UserCreationRequestListener listener;

        UserCreationRequestRunnable(String email,
                String password,
                String displayName,
                String     gender,
                int     yearBorn,
                long timestamp,
                String creationKey,
                PlatformGeoLocation location,
                Locale   locale,
                String deviceId,
                boolean marketingOptIn,
                UserCreationRequestListener listener)
        {
            super();

            this.email = email;
            this.password = password;
            this.displayName = displayName;
            this.gender = gender;
            this.yearBorn = yearBorn;
            this.timestamp = timestamp;
            this.creationKey = creationKey;
            this.location    = location;
            this.locale      = locale;
            ProtocolTransactionManager.this.locale = locale;
            this.deviceId    = deviceId;
            this.marketingOptIn = marketingOptIn;
            this.listener    = listener;
        }
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "UserCreationRequestRunnable.run enter");
            Thread.currentThread().setName("SDK_UserCreationRequest");

            JSONObject userCreationRequest;
            JSONObject userCreationRequestRoot = new JSONObject();
            try{

                userCreationRequest = new JSONObject();
                userCreationRequestRoot.put("userCreationRequest", userCreationRequest);
                userCreationRequest.put("email", this.email);
                userCreationRequest.put("password", this.password);
                userCreationRequest.put("displayName", this.displayName);
                userCreationRequest.put("gender", this.gender);
                userCreationRequest.put("yearBorn",this.yearBorn);
                userCreationRequest.put("timestamp", this.timestamp);
                userCreationRequest.put("creationKey", this.creationKey);
                userCreationRequest.put("deviceId", this.deviceId);

                if(this.location != null){
                    JSONObject locJson = new JSONObject();
                    locJson.put("type", 1);
                    locJson.put("lat", this.location.getLatitude());
                    locJson.put("lon", this.location.getLongitude() );
                    userCreationRequest.put("georef",locJson);
                }

                userCreationRequest.put("emarketingOptin",this.marketingOptIn);
                userCreationRequest.put("locale", this.locale.toString());

                String urlToAha = ProtocolTransactionManager.this.URLtoAhaServer;

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, userCreationRequestRoot, REQUEST_RETRY_COUNT);
                // A null reply and a malformed reply both surface as
                // ERR_UNEXPECTED_RESPONSE_FORMAT, so the listener sees the same error for either.
                if(result == null){
                    this.listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                JSONObject userCreationResponse = new JSONObject(result);

                JSONObject userCreate = userCreationResponse.optJSONObject("userCreationResponse");
                if (userCreate == null) {
                    ALog.e("ProtocolTransactionManager", "Aha server login failed");
                    this.listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                // getJSONObject throws when "status" is missing, and the catch turns that into
                // ERR_UNEXPECTED_RESPONSE_FORMAT. optInt yields 0 for a missing type or code.
                JSONObject statusResponse = userCreate.getJSONObject("status");
                int        type = statusResponse.optInt("type");
                int       code = statusResponse.optInt("code");

                StatusType status = StatusType.valueOf(type);
                StatusCode returnCode = StatusCode.valueOf(code);

                // Only STATUS_TYPE_ERROR fails the creation; any other type falls through to
                // UserCreationSuccessful. Among the errors, only
                // STATUS_CODE_EMAIL_ALREADY_REGISTERED gets its own ErrorCode.
                if (status == StatusType.STATUS_TYPE_ERROR) {

                     if(returnCode.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode())
                        this.listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
                     else
                        this.listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                     return;
                }
            }catch(Exception e){
                ALog.e("ProtocolTransactionManager", "Exception creating user :", e);
                this.listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                return;
            }

            // Success is reported outside the try, so an exception thrown by this callback is not
            // caught here.
            this.listener.UserCreationSuccessful();
        }
    }

    /**
     * Requests an OAuth token for a partner. The body carries email, password and timestamp at the
     * top level, with no wrapper object.
     */
    private class TokenCreationForSDPRequestRunnable implements Runnable
    {
        public String partnerId;
        public String email;
        public String password;
        public long timestamp;
        public ICreateAhaTokenForSDPListener listener;

        TokenCreationForSDPRequestRunnable( String partnerId ,String email, String password, long timestamp, ICreateAhaTokenForSDPListener listener )
        {
            super();

            this.partnerId = partnerId;
            this.email = email;
            this.password = password;
            this.timestamp = timestamp;
            this.listener    = listener;
            
        }
        
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "TokenCreationForSDPRequestRunnable.run enter");
            Thread.currentThread().setName("TokenCreationForSDPRequestRunnable");

            JSONObject tokenSessionRequestRoot = new JSONObject();
            JSONObject tokenSessionResponse;
            try{
                tokenSessionRequestRoot.put("email", this.email);
                tokenSessionRequestRoot.put("password", this.password);
                tokenSessionRequestRoot.put("timestamp", this.timestamp);

                // partner_id is URL-encoded and appended directly, so
                // URLtoAhaCreateTokenOAuthServer must already end in "?" or "&".
                String urlToAha = ProtocolTransactionManager.this.URLtoAhaCreateTokenOAuthServer + "partner_id=" + URLEncoder.encode(this.partnerId );

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, tokenSessionRequestRoot, REQUEST_RETRY_COUNT);
                if(result == null){
                    this.listener.CreateSessionUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                // Any reply that parses as a JSON object is handed to CreateSessionSuccessful. Its
                // status is not inspected here.
                tokenSessionResponse = new JSONObject(result);

            }catch(Exception e){
                ALog.e("ProtocolTransactionManager", "Exception creating token :", e);
                this.listener.CreateSessionUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                return;
            }

            this.listener.CreateSessionSuccessful(tokenSessionResponse);
        }
    }
    /**
     * Activates a service for the current session. There is no listener, so every outcome ends in
     * a plain return or a log line.
     */
    private class ServiceActivationRunnable implements Runnable{

        public String serviceId;

        ServiceActivationRunnable( String serviceId ){
            super();
            this.serviceId = serviceId;

        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "ServiceActivationRunnable.run enter");
            JSONObject serviceActivation;
            JSONObject serviceActivationRoot = new JSONObject();
            try{
                serviceActivation = new JSONObject();
                serviceActivationRoot.put("serviceActivation", serviceActivation);
                // The session id is read when run() executes, not when the runnable is built, so
                // it uses whichever session is current at that moment.
                serviceActivation.put("sessionId", ProtocolTransactionManager.this.getSessionId());
                serviceActivation.put("serviceId", this.serviceId);

                String urlToAha = ProtocolTransactionManager.this.URLtoAhaServer;

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, serviceActivationRoot, REQUEST_RETRY_COUNT);
                if(result == null){
                    return;
                }

                JSONObject serviceActivationResponse = new JSONObject(result);
                JSONObject serviceResponse = serviceActivationResponse.optJSONObject("serviceResponse");
                if (serviceResponse == null) {
                    ALog.e("ProtocolTransactionManager", "Aha Service Activation Failed");
                    return;
                }
                JSONObject statusResponse = serviceResponse.getJSONObject("status");
                int        type = statusResponse.optInt("type");

                StatusType status = StatusType.valueOf(type);

                if (status == StatusType.STATUS_TYPE_ERROR) {
                    return;
                }

            }catch(Exception e){
                ALog.e("ProtocolTransactionManager", "Exception on ServiceActivation :", e);
                return;
            }

        }
    }

/*
 * Nested runnables that send account and sharing requests to the server and pass the
 * parsed results to listeners.
 */
    /**
     * Sends one share request and only logs the outcome; it has no listener, so a failure never
     * reaches the caller. postLocationFlag picks between a location share (lat/lon, optional url
     * and status) and a content share (contentId only).
     */
    private class ShareTransactionRunnable implements Runnable {
        public boolean postLocationFlag = true;
		public String serviceId;
        public String contentId;
        public String url;
        public String status;
        public PlatformGeoLocation location;
        public String sessionId;

        /**
         * Location share: postLocationFlag is true, so contentId stays empty and is never sent.
         */
        ShareTransactionRunnable(String sessionId, String serviceId, PlatformGeoLocation location, 
				String url, String status) {
            this.serviceId = serviceId;
            this.contentId = new String("");
            this.url = url;
            this.status = status;
            this.location = location;
            this.postLocationFlag = true;
            this.sessionId = sessionId;
        }
        
        /**
         * Content share: location, url and status stay null and are never read because
         * postLocationFlag is false.
         */
        ShareTransactionRunnable(String sessionId, String serviceId, String contentId) {
            this.serviceId = serviceId;
            this.contentId = contentId;
            this.url = null;
            this.status = null;
            this.location = null;
            this.postLocationFlag = false;
            this.sessionId = sessionId;
        }

		@Override
		public void run() {
			ALog.d("ProtocolTransactionManager", "ShareTransactionRunnable.run enter");
			JSONObject dataObject   = new JSONObject();
			JSONObject innerObject  = new JSONObject();

			try {
				// The inner object is attached before it is filled; org.json keeps the reference,
				// so the fields added below still end up inside "share".
				dataObject.put("share", innerObject);
				innerObject.put("sessionId", getSessionId());
				innerObject.put("serviceId", serviceId);
				
				if (postLocationFlag) {
					if (location != null) {
					    innerObject.put("lat", location.getLatitude());
					    innerObject.put("lon", location.getLongitude());
					} else {
			            // Without a location, coordinates 0.0/0.0 are still sent, so lat and lon
			            // are always present in a location share.
			            innerObject.put("lat", 0.0);
			            innerObject.put("lon", 0.0);				    
					}

					if (url != null) {
						innerObject.put("url", url);
					}
					if (status != null) {
						innerObject.put("status", status);
					}
				} else {
					innerObject.put("contentId", contentId);
				}
				String respString = urlConnection.requestDataFromUrl(URLtoAhaServer, dataObject, REQUEST_RETRY_COUNT);
				// A null response ends the run silently, with no log entry.
				if (respString == null) {
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject shareResponse    = responseObject.optJSONObject("shareResponse");
				
				if (shareResponse == null) {
				    ALog.w("ProtocolTransactionManager", "Share Transaction Failed");
				    return; 
				}
				
				// A shareResponse without "status" throws here and is only logged by the catch
				// below.
				JSONObject statusObject     = shareResponse.getJSONObject("status");
				StatusType type             = StatusType.valueOf(statusObject.optInt("type"));
				StatusCode code             = StatusCode.valueOf(statusObject.optInt("code"));

				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to process share. Type: "+type.toString() +" Code: "+code.toString());
				} 
				return;
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception on Share request :", e);
				return;
			}
		}        
    }

	/**
	 * Unlinks an associated account and reports through the listener exactly once: onErrorResponse
	 * for a null reply, an error status type or an exception; onResponse otherwise.
	 */
	private class UnlinkAssociatedAccountRunnable implements Runnable {
		private final String dataObject;
		private final IAssociatedAccountUnlinkListener listener;

		UnlinkAssociatedAccountRunnable(String dataObject, IAssociatedAccountUnlinkListener listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_UnlinkAccount");
			ALog.d("ProtocolTransactionManager", "SendEventRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			// code and resp are assigned only inside the try; every catch path returns, so they
			// are definitely set when read after the block.
			int code;
			String resp;
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				// This reply carries type, code and msg at the top level, not inside a nested
				// status object.
				StatusType type             = StatusType.valueOf(responseObject.optInt("type"));
				code                        = responseObject.optInt("code");
				resp						= responseObject.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+responseObject.optInt("type") +" Code: "+responseObject.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account unlinking :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
				return;
			}

			// The listener call sits outside the try, so an exception thrown by the listener is
			// not turned into an onErrorResponse.
			if (listener != null) {
				// A non-error type is not enough for success; only ACCOUNTS_SIGNIN_SUCCESS yields
				// true, and any other code yields false with the server message.
				if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
					listener.onResponse(true, resp);
				} else {
					listener.onResponse(false, resp);
				}
			}
		}

	}

	/**
	 * Queries the PIN authorization status and reports it as a boolean plus the server's
	 * authStatusMessage.
	 */
	private class AccountPinAuthStatusRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackPINAuthService listener;

		AccountPinAuthStatusRequestRunnable(String dataObject, ICallBackPINAuthService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsPinAuthStatus");
			ALog.d("ProtocolTransactionManager", "AccountPinAuthStatusRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}
				JSONObject responseObject   = new JSONObject(respString);
				JSONObject authTknResp  	= responseObject.optJSONObject("authTokenResponse");
				// If authTokenResponse is absent, optJSONObject gives null, this call throws, and
				// the catch reports "Exception occurred".
				JSONObject status			= authTknResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				// optInt defaults to 0, so a reply without authStatus reads as authorized.
				int authStatus  = authTknResp.optInt("authStatus");
				String authStatusMsg = authTknResp.optString("authStatusMessage");

				// onResponse runs inside the try; an exception thrown by the listener is caught
				// below and followed by onErrorResponse.
				if (listener != null) {
					// an auth status of 0 means the PIN was authorized
					if (authStatus == PIN_AUTHENTICATION_SUCCESS) {
						listener.onResponse(true, authStatusMsg);
					} else {
						listener.onResponse(false, authStatusMsg);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Requests a PIN auth code; on success the result carries the OAuth request token, its secret
	 * and the verification URL.
	 */
	private class AccountPinAuthAuthenticateServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountPinAuthAuthenticateServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsPINAuth");
			ALog.d("ProtocolTransactionManager", "AccountPinAuthAuthenticateServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject pinAuthResp  	= responseObject.optJSONObject("pinAuthCodeResponse");
				JSONObject status			= pinAuthResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				int code                    = status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				String verifyUrl  = pinAuthResp.optString("verificationWebURL");
				String oAuthReqToken 	= pinAuthResp.optString("oAuthReqToken");
				String oAuthReqTokenSecret	= pinAuthResp.optString("oAuthReqTokenSecret");

				if (listener != null) {
					AccountPinAuthResultImpl result = new AccountPinAuthResultImpl();
					// On any other non-error code, only the status and message are set and the
					// token fields stay unset.
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						result.setOAuth2RequestStatus(true);
						result.setMessage(resp);
						result.setOAuthReqToken(oAuthReqToken);
						result.setOAuthReqTokenSecret(oAuthReqTokenSecret);
						result.setVerificationURL(verifyUrl);
						listener.onResponse(result);
					} else {
						result.setOAuth2RequestStatus(false);
						result.setMessage(resp);
						listener.onResponse(result);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Requests a client token; like the unlink reply, status fields sit at the top level of the
	 * response.
	 */
	private class AccountClientTokenServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountClientTokenServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsClientToken");
			ALog.d("ProtocolTransactionManager", "AccountClientTokenServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				StatusType type             = StatusType.valueOf(responseObject.optInt("type"));
				int code                    = responseObject.optInt("code");
				String resp					= responseObject.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+responseObject.optInt("type") +" Code: "+responseObject.optInt("code")
							+ " response:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				if (listener != null) {
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						listener.onResponse(true, resp);
					} else {
						listener.onResponse(false, resp);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Starts a device-code OAuth flow; the result tells the caller where to send the user and how
	 * often and how long to poll.
	 */
	private class AccountOAuthAuthenticateServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountOAuthAuthenticateServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsOAuth");
			ALog.d("ProtocolTransactionManager", "AccountOAuthAuthenticateServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				// A missing urlDeviceCodeResponse makes the next line throw, which ends as
				// onErrorResponse("Exception occurred").
				JSONObject deviceCodeResp  	= responseObject.optJSONObject("urlDeviceCodeResponse");
				JSONObject status			= deviceCodeResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				int code                    = status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				String authURL  		= deviceCodeResp.optString("verificationWebURL");
				// The mapping is crossed: userCode comes from the server's "deviceCode" field and
				// deviceCode from "authStatusRequestCode". Callers rely on the setters below
				// receiving these values.
				String userCode 		= deviceCodeResp.optString("deviceCode");
				String deviceCode		= deviceCodeResp.optString("authStatusRequestCode");
				// Missing interval_s or expires_in_s read as 0, which gives a 0 ms interval or
				// expiry.
				int interval  			= deviceCodeResp.optInt("interval_s");
				int expiryTime			= deviceCodeResp.optInt("expires_in_s");

				if (listener != null) {
					AccountOAuth2ResultImpl result = new AccountOAuth2ResultImpl();
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						result.setOAuth2RequestStatus(true);
						result.setMessage(resp);
						result.setAuthURL(authURL);
						result.setDeviceCode(deviceCode);
						result.setUserCode(userCode);
						// Seconds become milliseconds, e.g. interval_s 5 becomes 5000 and
						// expires_in_s 600 becomes 600000. int arithmetic overflows above about
						// 2,147,483 seconds.
						result.setInterval(interval*1000);
						result.setExpiryTime(expiryTime*1000);
						listener.onResponse(result);
					} else {
						result.setOAuth2RequestStatus(false);
						result.setMessage(resp);
						listener.onResponse(result);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Logs in with account credentials; code and resp are used after the try, as in the unlink
	 * runnable.
	 */
	private class AccountCredentialsLoginRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountCredentialsLoginRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountCredentialsLogin");
			ALog.d("ProtocolTransactionManager", "AccountCredentialsLoginRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			int code;
			String resp;
			try {
				// This call passes 3 as its last argument where the other account requests pass 1.
				String respString = urlConnection.requestDataFromUrl(dataObject, request, REQUEST_RETRY_COUNT);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject userCredentialRes = responseObject.optJSONObject("userCredentialResponse");
				JSONObject status			= userCredentialRes.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				code                        = status.optInt("code");
				resp						= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
				return;
			}

			if (listener != null) {
				AccountCredentialsResultImpl result = new AccountCredentialsResultImpl();
				if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
					result.setCredentialLoginStatus(true);
				} else {
					result.setCredentialLoginStatus(false);
				}
				// The message is set on both outcomes, so a failed login still carries the
				// server's msg.
				result.setMessage(resp);
				listener.onResponse(result);
			}
		}

	}

    private class AccountsSignUpRequestRunnable implements Runnable {
        private String mUsername = null;
        private String mEmail = null;
        private String mPassword = null;
        private String mGender = null;
        private String mBirthYear = null;
        private String mBirthDate = null;
        private String mZipCode = null;
        private AccountServiceName mServiceName = null;
        private String mExplicitContentRequired = null;
        private String mEmailUpdatesAllowed = null;
        private String mIsTermsAccepted = null;
        private final IAccountsSignUpServiceListener listener;

        AccountsSignUpRequestRunnable(AccountServiceName serviceName, Map attributeMap,
                                      String explicitContent, String emailUpdates, String termsAccepted,
                                      IAccountsSignUpServiceListener signUpListener) {
            mServiceName = serviceName;
            Object obj1 = attributeMap.get("userName");
            Object obj2 = attributeMap.get("email");
            Object obj3 = attributeMap.get("password");
            Object obj4 = attributeMap.get("gender");
            Object obj5 = attributeMap.get("birthYear");
            Object obj6 = attributeMap.get("zipcode");
            Object obj7 = attributeMap.get("dob");

            if (obj1 != null)
                mUsername = obj1.toString();
            if (obj2 != null)
                mEmail = obj2.toString();
            if (obj3 != null)
                mPassword = obj3.toString();
            if(obj4 != null)
                mGender = obj4.toString();
            if(obj5 != null)
                mBirthYear = obj5.toString();
            if(obj6 != null)
                mZipCode = obj6.toString();
            if(obj7 != null)
                mBirthDate = obj7.toString();
            mExplicitContentRequired = explicitContent;
            mEmailUpdatesAllowed = emailUpdates;
            mIsTermsAccepted = termsAccepted;
            listener = signUpListener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_AccountsSignUpRequest");
            ALog.d("ProtocolTransactionManager", "AccountsSignUpRequestRunnable.run enter");
            String ssID = getSessionId();
            if(ssID == null)
            {
                if (listener != null)
                    listener.onErrorResponse("There is no session");
                return;
            }
            String aesKey = Util.md5(mEmail + mServiceName.getAccountServiceName() + ssID + Util.PKEY);
            String encryptedPwd = null;
            try {
                if( aesKey != null && aesKey.length() >= 16)
                    aesKey = aesKey.substring(0,16);

                if (aesKey != null && !TextUtil.isEmpty(aesKey))
                    encryptedPwd = encryptTokenInAESFormat(mPassword, aesKey.getBytes());
            }catch (Exception e){
                ALog.d("ProtocolTransactionManager","accountCredentialsLoginRequest - Exception while Encrypting Token - " + e.getMessage());
                e.printStackTrace();
            }

            JSONObject accountsReqParamJsonObj = new JSONObject(), resultObject = null;
            int code = 0;
            String message = null;
            try {
                accountsReqParamJsonObj.put("accountName", mServiceName.getAccountServiceName());
                if(mUsername != null)
                    accountsReqParamJsonObj.put("userName", mUsername);
                if(mEmail != null)
                    accountsReqParamJsonObj.put("email", mEmail);
                if(mPassword != null)
                    accountsReqParamJsonObj.put("password", encryptedPwd);
                if(mGender != null)
                    accountsReqParamJsonObj.put("gender", mGender);
                if(mBirthYear != null)
                    accountsReqParamJsonObj.put("birthYear", mBirthYear);
                if(mZipCode != null)
                    accountsReqParamJsonObj.put("zipcode", mZipCode);
                if(mBirthDate != null)
                    accountsReqParamJsonObj.put("dob", mBirthDate);
                accountsReqParamJsonObj.put("explicitContent",mExplicitContentRequired);
                accountsReqParamJsonObj.put("emailUpdates",mEmailUpdatesAllowed);
                accountsReqParamJsonObj.put("tosAccepted",mIsTermsAccepted);

                String dataUrl = URLtoAccountsSignUp + ssID;
                String respString = urlConnection.requestDataFromUrl(dataUrl, accountsReqParamJsonObj, REQUEST_RETRY_COUNT);
                ALog.v("ProtocolTransactionManager", "respString ="+respString);
                if (respString == null) {
                    String mess = new String("Error processing the request. Please try again later.");
                    if (listener != null)
                        listener.onErrorResponse(mess);
                    ALog.i("ProtocolTransactionManager", mess);
                    return;
                }
                //Parsing response code
                resultObject = new JSONObject(respString);
                StatusType type = StatusType.valueOf(resultObject.optInt("type"));
                code = resultObject.optInt("code");
                message = resultObject.optString("msg");
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
                            + "Type: "+ resultObject.optInt("type")+" Code: "+ resultObject.optInt("code")+" Message:" + message);
                    if (listener != null) {
                        if (code > StatusCode.ACCOUNTS_SIGN_UP_NOT_SUCCESS)
                            listener.onErrorResponse(message);
                        else if (message != null)//Error response
                            listener.onErrorResponse(message);
                        else
                            listener.onErrorResponse(null);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occured account signUp :", e);
                if (listener != null)
                    listener.onErrorResponse("Exception occurred");
                return;
            }
            if (listener != null) {
                if (code > StatusCode.ACCOUNTS_SIGN_UP_NOT_SUCCESS) {
                    listener.onResponse(false, message);
                } else if (StatusCode.ACCOUNTS_SIGNUP_SUCCESS == code) {
                    listener.onResponse(true, message);
                }
                else if (message != null)//Custom response
                    listener.onResponse(false, message);
                else
                    listener.onErrorResponse(null);
            }
        }
    }

    private class GetAccountListRequestRunnable implements Runnable {
        private final String dataObject ;
        private final IAccountsRequestListener listener;

        GetAccountListRequestRunnable(String dataUrl, IAccountsRequestListener accountsRequestListener) {
            dataObject = dataUrl;
            listener = accountsRequestListener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_AccountListRequest");
            ALog.d("ProtocolTransactionManager", "GetAccountListRequestRunnable.run enter");
            JSONObject communicationParams = new JSONObject(), resultObject = null;
            try {
                String respString = urlConnection.requestDataFromUrl(dataObject, communicationParams, REQUEST_RETRY_COUNT);
                if (respString == null) {
                    listener.onErrorResponse();
                    return;
                }

                //Parsing response code
                resultObject = new JSONObject(respString);

                JSONArray associatedAccountsInfoArray = resultObject.optJSONArray("associatedAccountsInfo");

                List accountList = new ArrayList<>();

                for(int i = 0; i < associatedAccountsInfoArray.length(); i++)
                {
                    AccountImpl accountInfo = new AccountImpl();
                    JSONObject accountObj = associatedAccountsInfoArray.getJSONObject(i);
                    String accServiceName = accountObj.optString("accountName");
                    accountInfo.setAccountServiceName(accServiceName);
                    JSONObject dataObj = accountObj.optJSONObject("data");
                    if (dataObj != null) {
                        accountInfo.setAccountName(dataObj.optString("displayName"));

                        accountInfo.setSmID(dataObj.optString("smid"));

                        String accountURL = dataObj.optString("webVerificationUrl");
                        accountInfo.setAccountURL(accountURL);

                        boolean isSignUpSupported = dataObj.optBoolean("signUpSupported");
                        accountInfo.setSignUpSupported(isSignUpSupported);

                        JSONObject signUpInfoObj = dataObj.optJSONObject("accountSignUpInfo");
                        if (signUpInfoObj != null)
                        {
                            JSONArray accountSignUpParamKeyArray = signUpInfoObj.optJSONArray("accountSignUpParamKeyList");

                            List signUpParamsList = new ArrayList<>();
                            for(int j = 0; j < accountSignUpParamKeyArray.length(); j++)
                            {
                                SignUpInfoImpl signUpInfo = new SignUpInfoImpl();
                                JSONObject signUpObj = accountSignUpParamKeyArray.getJSONObject(j);
                                signUpInfo.setParamKeyName(signUpObj.optString("paramKeyName"));
                                signUpInfo.setIfMandatory(signUpObj.optBoolean("isMandatory"));
                                signUpInfo.setRegExValidation(signUpObj.optString("regExValidation"));
                                signUpInfo.setValidationCriteria(signUpObj.optString("validationCriteria"));
                                signUpInfo.setMinLength(signUpObj.optInt("minLength"));
                                signUpInfo.setMaxLength(signUpObj.optInt("maxLength"));
                                signUpParamsList.add(signUpInfo);
                            }
                            accountInfo.setSignUpParamsList(signUpParamsList);

                            String tOSurl = signUpInfoObj.optString("tosPageUrl");
                            accountInfo.setTOSPageUrl(tOSurl);
                        }

                        String imageURL = dataObj.optString("iconUrl");
                        accountInfo.setImageURL(imageURL);

                        String accountID = dataObj.optString("loginId");

                        if (!TextUtil.isEmpty(accountID)) {
                            accountInfo.setAccountID(accountID);
                        }
                        else
                            accountInfo.setAccountID("");

                        boolean isAssociated = dataObj.optBoolean("associationStatus");
                        if (isAssociated)
                            accountInfo.setIsAccountAssociated(isAssociated);
                        else
                            accountInfo.setIsAccountAssociated(false);

                        String message = dataObj.optString("description");
                        if (message != null)
                            accountInfo.setMessage(message);
                        else
                            accountInfo.setMessage("");

                        JSONObject authenticationModeObj = dataObj.optJSONObject("authenticationModes");
                        if (authenticationModeObj != null)
                        {
                            List<AccountAuthType> authTypeModes = new ArrayList<>();
                            if (authenticationModeObj.optBoolean("oauth2Device")) {
                                authTypeModes.add(AccountAuthType.OAUTH2DEVICE);
                            }
                            if (authenticationModeObj.optBoolean("oauth2webPage")) {
                                authTypeModes.add(AccountAuthType.OAUTH2WEBPAGE);
                            }
                            if (authenticationModeObj.optBoolean("clientToken")) {
                                authTypeModes.add(AccountAuthType.CLIENTTOKEN);
                            }
                            if (authenticationModeObj.optBoolean("userCredential")) {
                                authTypeModes.add(AccountAuthType.CREDENTIALS);
                            }
                            if (authenticationModeObj.optBoolean("pinAuthForDevice")) {
                                authTypeModes.add(AccountAuthType.PINAUTH);
                            }
                            accountInfo.setAuthTypeModes(authTypeModes);
                        }
                        //For Start Station String
                        StringBuffer startStation = new StringBuffer(dataObj.optString("pageBaseUrl"));
                        if(!TextUtil.isEmpty(startStation))
                            startStation.append("?");
                        if(!TextUtil.isEmpty(startStation))
                            startStation.append(dataObj.optString("queryString"));
                        WidgetListItemData widgetItem = new WidgetListItemData();
                        widgetItem.setTitle(accServiceName);
                        widgetItem.setSubTitle("");
                        widgetItem.setWidgetListItemID(startStation.toString());
                        widgetItem.setImageURL(imageURL);
                        List<WidgetListItemData> widgetList = new ArrayList<>();
                        widgetList.add(widgetItem);
                        accountInfo.setWidgetList(widgetList);
                    }
                    accountList.add(accountInfo);
                }
                listener.onResponse(accountList);
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occurred"+e);
                listener.onErrorResponse();
            }
        }
    }
}
