/*
 * Implements the SDK's service entry point: it turns login, guest, token and account requests into
 * calls on the ProtocolTransactionManager singleton and reports each outcome through the caller's
 * callback. Each request method that returns a ResponseWaiter stores a ResponseWaiterImpl in
 * mWaiters under a request key (username, device id, token or email), starts a timer when a
 * timeout is set, and hands an inner listener to the transaction manager. Whichever of that
 * listener or the timer reaches the waiter first reports, marks it finished and removes it, so the
 * other finds nothing and returns. A successful session response installs the shared SessionImpl,
 * updates server URLs, stations and policy, and moves mServiceState to 2 before the registered
 * listeners are notified. The event-log methods join their arguments into short strings, mostly
 * ';'-separated, and send them as event-log JSON.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IOnGuestModeSessionCreatedListener;
import com.tallatix.java.sdk.IOnSessionCreatedListener;
import com.tallatix.java.sdk.IOnSessionInvalidatedListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.SessionHandle;
import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.IEventSeverity;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.NetworkStatusListener;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>AhaServiceImpl</code>
 *
 */
public class AhaServiceImpl implements AhaService, IEventType, IEventSeverity, AhaTargetServerURLs, IJsonFieldNameConstants {

	private static final String TAG = AhaServiceImpl.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Holds the instance most recently built by newInstance; getInstance returns it, and it is
	 * null before the first call.
	 */
	private static AhaServiceImpl sAhaServiceImpl = null;
	/**
	 * Static so that getPlatform can reach it without an instance; each newInstance call
	 * overwrites it, and onSessionRequestUnsuccessful reads its network listener.
	 */
	private static PlatformContext sPlatformContext;
	/**
	 * Stays null unless setAppId matches one of its listed devices; it is passed as an argument to
	 * each session request.
	 */
	private String mAppId;
	/**
	 * Callbacks indicate completion of asynchronous requests by providing a
	 * result object to the class's methods. Waiters can be used to wait for a
	 * response synchronously:
	 */
	private final HashMap mWaiters = new HashMap();

	/**
	 * Told when a session response has been fully applied; while it is null, nobody is told.
	 */
	private BeaconInitailizedListener mBeaconReadyListener;
	/**
	 * Request timeout in seconds; it stays -1 until setRequestTimeout receives a positive value,
	 * and while it is not positive startRequestTimeoutTimer schedules nothing.
	 */
	private long mRequestTimeout = -1;
	/**
	 * Supplies the GPS flag that isGpsEnabled sends with session requests; null until
	 * setLocationHelper is called.
	 */
	private LocationManagerHelper mLocationHelper;
	/**
	 * Read by getAppVersion and appended to the forgot-password URL; the session requests take
	 * their own appVersion argument instead.
	 */
	private String mAppVersion = null;
	/**
	 * Device id passed with the session and account-creation requests; null until setDeviceID is
	 * called.
	 */
	private String mDeviceID;
	/**
	 * The three listener lists are guarded by this object's monitor in their add, remove and copy
	 * methods, and each notification iterates a copy taken under that lock.
	 */
	private final List mOnSessionCreatedListeners = new LinkedList();
	private final List mOnSessionInvalidatedListeners = new LinkedList();
	private final List mOnGuestModeSessionCreatedListeners = new LinkedList();
	/**
	 * 0 means no session, 1 is what isCreatingSession reports and 2 means logged in;
	 * handleSessionCreated sets 2, while a failed session response or logout sets 0.
	 */
	private int mServiceState = 0;
	/**
	 * Only stored here and appended to the beacon-failure event text.
	 */
	private boolean isAhaServiceRunning = false;

	/**
	 * Constructor.
	 */
	private AhaServiceImpl(PlatformContext platformContext, String hardwareInfo) {
		// The transaction manager is initialised first because setHardwareInfo and every later
		// getInstance() call on it need the instance. mLocationHelper is still null on a new
		// object, so the helper reaches the manager later through setLocationHelper.
		ProtocolTransactionManager.initialize(platformContext.getPlatform(), mLocationHelper);
		ProtocolTransactionManager.getInstance().setHardwareInfo(hardwareInfo);

		sPlatformContext = platformContext;
		// Policy caching in handleSessionCreated reads and writes its files under this data path.
		PolicyFileCacheService.setCachePath(platformContext.getDataPath());
		setAppId(hardwareInfo);
	}

	/**
	 * Each call builds a new service and replaces the static instance, re-initialising the
	 * transaction manager and platform context; afterwards getInstance returns only the newest
	 * object.
	 */
	public static AhaServiceImpl newInstance(PlatformContext platformContext, String hardwareInfo) {
		sAhaServiceImpl = new AhaServiceImpl(platformContext, hardwareInfo);
		return sAhaServiceImpl;
	}

	private void setAppId(String hardwareInfo) {

		// The fields come from Util.split on ';'. Fields 1 and 2 are read unconditionally, so a
		// non-empty string needs at least three of them, and field 3 is optional. For example
		// "x;FUJITSU;ABC" matches on the OEM name and sets the app id to "10", while a string that
		// matches nothing leaves mAppId as it was.
		if (StringUtility.isNotEmpty(hardwareInfo)) {
			String[] capabilities = Util.split(hardwareInfo, ";");
			String oemName = capabilities[1];
			String modelName = capabilities[2];
			String deviceName = null;
			if (capabilities.length > 3) {
				deviceName = capabilities[3];
			}

			// These devices use app id 10
			if ("Nexus 7".equalsIgnoreCase(modelName) || "14A-DA".equalsIgnoreCase(modelName)
					|| "FUJITSU".equalsIgnoreCase(oemName) || "e1853".equalsIgnoreCase(deviceName)) {
				mAppId = "10";
			}
		}
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * Returns the current AhaServiceImpl instance.
	 * 
	 * @return The current instance.
	 */
	static AhaServiceImpl getInstance() {
		return sAhaServiceImpl;
	}

	public static PlatformContext getPlatform() {
		return sPlatformContext;
	}

	public void setDebugIpAddress(String ipAddress) {
		ProtocolTransactionManager.getInstance().setDebugIpAddress(ipAddress);
	}

	/**
	 * <code>AhaServiceImpl.AhaServiceTimerTask</code>
	 * 
	 */

	private class AhaServiceTimerTask extends TimerTask {

		/**
		 * Key of the waiter in mWaiters that this timeout guards.
		 */
		protected String uniqueID;

		/**
		 * At most one of the three callbacks is expected to be set. run checks them in this order
		 * and reports only through the first non-null one.
		 */
		protected AhaService.CallbackCreateSession sessionCallback;
		protected AhaService.CallbackCreateUser createUserCallback;
		protected AhaService.CallbackSendVerificationEmail emailCallback;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// Renames the thread that runs the task; startRequestTimeoutTimer creates a separate
			// Timer, and so a separate thread, for each request.
			Thread.currentThread().setName("SDK_" + AhaServiceTimerTask.class.getSimpleName());
			// If the response listener ran first, it removed the waiter, so a missing entry means
			// the timeout has nothing left to report.
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			// Each branch reports ERR_SERVER_TIMEOUT with a message naming the kind of request;
			// the session callback receives a null session and a null policy.
			if (sessionCallback != null) {
				final List errors = new ArrayList();
				errors.add(new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "Session could not be created"));

				final ResponseStatusImpl status = new ResponseStatusImpl(errors);
				sessionCallback.onCreateSessionResponse(AhaServiceImpl.this, status, null, null);
			} else if (createUserCallback != null) {
				final List errors = new ArrayList();
				errors.add(new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "User could not be created"));

				final ResponseStatusImpl status = new ResponseStatusImpl(errors);
				createUserCallback.onCreateUserResponse(AhaServiceImpl.this, status);
			} else if (emailCallback != null) {
				final List errors = new ArrayList();
				errors.add(new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "Verification email could not be sent"));

				final ResponseStatusImpl status = new ResponseStatusImpl(errors);
				emailCallback.onSendVerificationEmailResponse(AhaServiceImpl.this, status);
			}

			// With all three callbacks null, as for the SDP token request, the task only marks the
			// waiter finished and drops it.
			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);
		}
	}

	/**
	 * 
	 * <code>AhaServiceImpl.beaconInitailizedListener</code>
	 * 
	 */
	public interface BeaconInitailizedListener {
		/**
		 * handleSessionCreated calls this after installing the shared session and before marking
		 * it CONNECTED, passing false for newSession.
		 */
		void onInitialized(SessionImpl session, boolean newSession);
	}

	@Override
	public void setAppVersion(String version) {
		mAppVersion = version;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSDKVersion() {
		return ProtocolTransactionManager.getInstance().getSDKVersion();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getServiceState() {
		return mServiceState;
	}

	public void setServiceState(int serviceState) {
		this.mServiceState = serviceState;
	}

	public boolean isAhaServiceRunning() {
		return this.isAhaServiceRunning;
	}

	public void setIsAhaServiceRunning(boolean isAhaServiceRunning) {
		this.isAhaServiceRunning = isAhaServiceRunning;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCreatingSession() {
		// Maps the integer service state onto the interface's booleans; 1 and 2 are the only
		// values these two checks recognise.
		return (1 == mServiceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLoggedIn() {
		return (2 == mServiceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTargetServer(TargetServer targetServer) {
		ProtocolTransactionManager.getInstance().setTargetServer(targetServer);
	}

	@Override
	public void setTokenType(String tokenType) {

		ProtocolTransactionManager.getInstance().setTokenType(tokenType);
	}

	public void setOnBeaconResponseListener(BeaconManager.IOnBeaconResponseListener listener) {
		BeaconManager.setOnBeaconResponseListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getForgotPasswordURL() {
		// Uses the transaction manager's current locale and delegates to the overload below.
		return getForgotPasswordURL(ProtocolTransactionManager.getInstance().getLocale());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getForgotPasswordURL(Locale locale) {
		// Builds base?locale=...&appVersion=...&sdkVersion=..., URL-encoding only the locale with
		// the single-argument URLEncoder.encode, which uses the platform default charset. For
		// Locale.US and app version 3.2 the query reads ?locale=en_US&appVersion=3.2&sdkVersion=
		// followed by getSDKVersion(); when no app version has been set, that parameter is left
		// out.
		final StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(ProtocolTransactionManager.getInstance().getForgotPasswordURL());
		urlBuffer.append("?locale=");
		urlBuffer.append(URLEncoder.encode(locale.toString()));
		if (mAppVersion != null) {
			urlBuffer.append("&appVersion=" + mAppVersion);
		}

		urlBuffer.append("&sdkVersion=" + getSDKVersion());

		return urlBuffer.toString();
	}

	/**
	 * @param urlId
	 *            the integer constants in the AhaTargetServerURLs interface
	 * @return the URL, or an empty string for an unknown id
	 */
	public String getTargetServerUrl(int urlId) {
		// Reads the transaction manager's public fields at call time. After handleSessionCreated
		// replaces URLtoAhaServer with a response's host, ID_AHA_SERVER_URL therefore yields the
		// new host, and ID_AUDIO_SERVER_URL yields the URL taken from the session settings.
		String url = "";
		switch (urlId) {
		case ID_AHA_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
			break;
		case ID_OAUTH_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoOAuthAhaServer;
			break;

		case ID_FORGOT_PASSWORD_URL:
			url = ProtocolTransactionManager.getInstance().URLtoForgotPassword;
			break;
		case ID_AUDIO_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAudioServer;
			break;
		case ID_PROFILE_PICTURE_UPLOAD_URL:
			url = ProtocolTransactionManager.getInstance().URLtoUploadProfilePicture;
			break;
		case ID_INITIAL_ALERT_URL:
			url = ProtocolTransactionManager.getInstance().URLtoInitialAlert;
			break;
		case ID_STATION_MANAGER_API_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAhaStationManager;
			break;
		case ID_HELP_SUPPORT_URL:
			url = ProtocolTransactionManager.getInstance().URLtoHelpSupport;
			break;
		case ID_PRIVACY_POLICY_URL:
			url = ProtocolTransactionManager.getInstance().URLtoPrivacyPolicy;
			break;
		case ID_TERMS_OF_SERVICE_URL:
			url = ProtocolTransactionManager.getInstance().URLtoTermsOfService;
			break;
		case ID_KNOWN_ISSUES_URL:
			url = ProtocolTransactionManager.getInstance().URLtoKnownIssues;
			break;
		default:
			break;
		}
		return url;
	}

	private void startRequestTimeoutTimer(String uniqueID, AhaService.CallbackCreateSession sessionCallback,
			AhaService.CallbackCreateUser createUserCallback, AhaService.CallbackSendVerificationEmail emailCallback) {

		// The timeout is in seconds: with mRequestTimeout 30 the task fires after 30 * 1000 =
		// 30000 ms. The Timer is not kept anywhere, so a response cannot cancel it; instead the
		// task finds its waiter gone and returns.
		if (mRequestTimeout > 0) {
			final Timer timer = new Timer();
			final AhaServiceTimerTask timerTask = new AhaServiceTimerTask();
			timerTask.uniqueID = uniqueID;
			timerTask.sessionCallback = sessionCallback;
			timerTask.createUserCallback = createUserCallback;
			timerTask.emailCallback = emailCallback;
			timer.schedule(timerTask, mRequestTimeout * 1000);
		}
	}

	private boolean isGpsEnabled() {

		// Defaults to false when no LocationManagerHelper has been set.
		boolean gpsEnabled = false;
		// get gps status
		if (mLocationHelper != null) {
			gpsEnabled = mLocationHelper.getGPSEnabled();

		}

		return gpsEnabled;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRequestTimeout(long timeout) {
		// Zero and negative values are ignored, so once a positive timeout is set, this method
		// cannot switch it off.
		if (timeout > 0) {
			mRequestTimeout = timeout;
		}
	}

	/**
	 * Tears down more than exit does. It resets the state to 0, drops the session-created and
	 * session-invalidated listeners, resets the station manager, and then stops and clears the
	 * shared session. Guest-mode listeners are kept.
	 */
	public void logout() {
		setServiceState(0);
		removeAllListeners();

		StationManagerImpl.Instance.resetAll();

		if (SessionImpl.getInstance() != null) {
			SessionImpl.getInstance().stop();
			SessionImpl.setInstance(null);
		}

	}

	private void removeAllListeners() {
		removeAllOnSessionCreateListener();
		mOnSessionInvalidatedListeners.clear();
	}

	/**
	 * Only stops and clears the shared session; the service state, listeners and stations are left
	 * as they are.
	 */
	public void exit() {
		if (SessionImpl.getInstance() != null) {
			SessionImpl.getInstance().stop();
			SessionImpl.setInstance(null);
		}
	}

	private synchronized void removeAllOnSessionCreateListener() {
		mOnSessionCreatedListeners.clear();
	}

	@Override
	public synchronized void addOnSessionCreatedListener(IOnSessionCreatedListener listener) {
		// Duplicates are kept, so a listener added twice is called twice per notification, and
		// remove drops only one copy.
		mOnSessionCreatedListeners.add(listener);
	}

	@Override
	public synchronized void removeOnSessionCreatedListener(IOnSessionCreatedListener listener) {
		mOnSessionCreatedListeners.remove(listener);
	}

	/**
	 * Copies under the same lock that add and remove use. The notifiers can then call listeners
	 * without holding the lock, and a listener may add or remove itself during a notification
	 * without disturbing the loop.
	 */
	private synchronized List copyOnSessionCreatedListenersList() {
		final List listenersList = new LinkedList();
		for (Object listener : mOnSessionCreatedListeners) {
			listenersList.add(listener);
		}
		return listenersList;
	}

	/**
	 * Notify all IOnSessionListeners that a session has been created
	 */
	public void notifySessionCreatedListeners() {
		final List listeners = copyOnSessionCreatedListenersList();
		for (IOnSessionCreatedListener listener : (List<IOnSessionCreatedListener>) listeners) {
			listener.onSessionCreated();
		}
	}

	@Override
	public synchronized void addOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener) {
		ALog.v(TAG, "GuestMode  addOnGuestModeSessionCreatedListener fired");
		mOnGuestModeSessionCreatedListeners.add(listener);
	}

	@Override
	public synchronized void removeOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener) {
		mOnGuestModeSessionCreatedListeners.remove(listener);
	}

	private synchronized List copyOnGuestModeSessionCreatedListenersList() {
		final List listenersList = new LinkedList();
		for (Object listener : mOnGuestModeSessionCreatedListeners) {
			listenersList.add(listener);
		}
		return listenersList;
	}

	public void notifyGuestModeSessionCreatedListeners() {
		ALog.v(TAG, "GuestMode  notifyGuestModeSessionCreatedListeners Inside");
		// Runs right after the session-created listeners are notified, under the same logged-in
		// condition in onSessionRequestSuccessful.
		final List listeners = copyOnGuestModeSessionCreatedListenersList();
		for (Object listener : listeners) {
			ALog.v(TAG, "GuestMode  notifyGuestModeSessionCreatedListeners fired");
			((IOnGuestModeSessionCreatedListener) listener).onGuestModeSessionCreated();
		}
	}

	@Override
	public synchronized void addOnSessionInvalidatedListener(IOnSessionInvalidatedListener listener) {
		// The size is logged before and after, so a duplicate registration shows up as a rising
		// count.
		ALog.d(AhaServiceImpl.TAG, "addOnSessionInvalidatedListener enter count = " + mOnSessionInvalidatedListeners.size());
		mOnSessionInvalidatedListeners.add(listener);
		ALog.d(AhaServiceImpl.TAG, "addOnSessionInvalidatedListener leave count = " + mOnSessionInvalidatedListeners.size());
	}

	@Override
	public synchronized void removeOnSessionInvalidatedListener(IOnSessionInvalidatedListener listener) {
		ALog.d(AhaServiceImpl.TAG, "removeOnSessionInvalidatedListener enter count = " + mOnSessionInvalidatedListeners.size());
		mOnSessionInvalidatedListeners.remove(listener);
		ALog.d(AhaServiceImpl.TAG, "removeOnSessionInvalidatedListener leave count = " + mOnSessionInvalidatedListeners.size());
	}

	private synchronized List copyOnSessionInvalidatedListenersList() {
		final List listenersList = new LinkedList();
		for (Object listener : mOnSessionInvalidatedListeners) {
			listenersList.add(listener);
		}
		return listenersList;
	}

	public void notifySessionInvalidatedListeners(boolean isCreatingNewSession) {
		final List listeners = copyOnSessionInvalidatedListenersList();
		final Iterator it = listeners.iterator();
		ALog.i(AhaServiceImpl.TAG, "notifySessionInvalidatedListeners - isCreatingNewSession - " + isCreatingNewSession
				+ " listeners IsEmpty:" + listeners.isEmpty());
		while (it.hasNext()) {
			IOnSessionInvalidatedListener listener = (IOnSessionInvalidatedListener) it.next();
			ALog.i(AhaServiceImpl.TAG, "onSessionInvalidated is getting notified");
			listener.onSessionInvalidated(isCreatingNewSession);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, String appVersion, String appKey,
			CallbackCreateSession callback) {
		// Same as the full overload with useWebIntegration set to false.
		return requestCreateSession(username, password, locale, false, appVersion, appKey, callback);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateSessionByToken(String iToken, String iAppSecretKey, Locale iLocale, boolean useWebIntegration,
			String appVersion, DeviceInformation headUnitInfo, String appKey, CallbackCreateSession callback) {
		// Routes token login through the OAuth path, which also changes the JVM's default locale.
		return requestCreateSessionWithOAuth(iToken, iAppSecretKey, iLocale, useWebIntegration, appVersion, headUnitInfo, appKey, callback);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean useWebIntegration, String appVersion,
			String appKey, CallbackCreateSession callback) {
		// Passes no head-unit info and no station update, so the response handler applies no
		// policy and the callback receives a null policy.
		return requestCreateSession(username, password, locale, useWebIntegration, appVersion, null, appKey, null, callback);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean useWebIntegration, String appVersion,
			DeviceInformation headUnitInfo, String appKey, JSONArray stationUpdate, CallbackCreateSession callback) {

		// Order matters here. The waiter is stored under the username before the request is sent,
		// so a response that arrives at once finds it, and the timeout starts only after sending.
		// A second request with the same username replaces the earlier waiter, and the first
		// response or timeout for that key reports on the shared slot.
		final String appSecret = "key";

		// Seconds since the epoch, stored as the waiter's start time and sent with the request;
		// for example, 12345 ms gives 12.
		final long requestCreationTime = System.currentTimeMillis() / 1000;

		final TM_SessionRequestListener listener = new TM_SessionRequestListener();
		listener.uniqueID = username;
		listener.callback = callback;

		// The listener keeps the credentials in a NewUserData, next to the head-unit info it
		// returns from getDeviceInformation.
		listener.user = new NewUserData();
		listener.user.username = username;
		listener.user.password = password;
		listener.headUnitInfo = headUnitInfo;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(username, waiter);

		// Among the session paths shown, only this one pushes the head-unit info to
		// JSONTranslateWriter before sending.
		JSONTranslateWriter.setDeviceInformation(headUnitInfo);

		// Send request
		ProtocolTransactionManager.getInstance().sessionRequestForUser(false, username, password, null, useWebIntegration, requestCreationTime,
				mDeviceID, appSecret, appVersion, locale, isGpsEnabled(), appKey, mAppId, stationUpdate, listener);
		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, callback, null, null);

		return waiter;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestGuestUserCreateSession(String deviceId, Locale locale, boolean useWebIntegration, String appVersion,
			DeviceInformation headUnitInfo, String appKey, JSONArray stationUpdate,PlatformGeoLocation geoLocation, CallbackCreateSession callback) {

		// Keyed by deviceId. The NewUserData stays empty because the guest request carries no
		// credentials, and the geolocation is sent with the request.
		final String appSecret = "key";

		final long requestCreationTime = System.currentTimeMillis() / 1000;

		final TM_SessionRequestListener listener = new TM_SessionRequestListener();
		listener.uniqueID = deviceId;
		listener.callback = callback;

		listener.user = new NewUserData();
		listener.headUnitInfo = headUnitInfo;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(deviceId, waiter);

		// Send request
		ProtocolTransactionManager.getInstance().sessionRequestForGuestUser(false, deviceId, null, useWebIntegration, requestCreationTime, mDeviceID,
				appSecret, appVersion, locale, isGpsEnabled(), appKey, mAppId, stationUpdate,geoLocation, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, callback, null, null);

		return waiter;
	}

	@Override
	public ResponseWaiter requestCreateSessionUsingSsoToken(String tokenType, String token, Locale locale, boolean useWebIntegration,
			String appVersion, DeviceInformation headUnitInfo, String appKey, PlatformGeoLocation geoLocation,
			CallbackCreateSession callback) {

		// Unlike the other session paths, no app secret is passed here. The token is stored as
		// fbOAuthToken and is passed on together with its tokenType.
		final long requestCreationTime = System.currentTimeMillis() / 1000;

		final TM_SessionRequestListener listener = new TM_SessionRequestListener();
		listener.uniqueID = token;
		listener.callback = callback;

		listener.user = new NewUserData();

		listener.user.fbOAuthToken = token;

		listener.headUnitInfo = headUnitInfo;

		// Keyed by the token rather than the token type, so two pending requests with the same
		// token share one waiter slot.
		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(token, waiter);

		ProtocolTransactionManager.getInstance().sessionRequestForSSOUsingToken(false, tokenType, token, useWebIntegration,
				requestCreationTime, mDeviceID, appVersion, locale, isGpsEnabled(), appKey, mAppId, geoLocation, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, callback, null, null);

		return waiter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateAhaTokenForSDP(String partnerId, String email, String password,
			ICreateAhaTokenForSDPListener listener) {
		// The caller's listener goes straight to the transaction manager, so no listener in this
		// class touches this waiter. The timer, started with no callbacks, is what marks it
		// finished and removes it, and only when a positive timeout is set.
		final long requestCreationTime = System.currentTimeMillis() / 1000;
		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Keyed by email, so two pending requests for the same email share one waiter slot.
		mWaiters.put(email, waiter);
		ProtocolTransactionManager.getInstance().tokenCreationForSDP(partnerId, email, password, requestCreationTime,
				listener);
		startRequestTimeoutTimer(email, null, null, null);
		return waiter;
	}

	public ResponseWaiter requestCreateSessionWithOAuth(String iToken, String iAppSecretKey, Locale iLocale, boolean useWebIntegration,
			String appVersion, DeviceInformation headUnitInfo, String appKey, CallbackCreateSession callback) {
		final String appSecret = "key";

		final long requestCreationTime = System.currentTimeMillis() / 1000;

		// Locale.setDefault changes the default locale for the whole JVM, not only for this
		// request, before the same locale is also sent with it.
		java.util.Locale.setDefault(iLocale);
		final TM_SessionRequestListener listener = new TM_SessionRequestListener();
		// The token is both the waiter key and the username in the listener's user data, and the
		// secret key serves as its password.
		listener.uniqueID = iToken;
		listener.callback = callback;

		listener.user = new NewUserData();
		listener.user.username = iToken;
		listener.user.password = iAppSecretKey;
		listener.headUnitInfo = headUnitInfo;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(iToken, waiter);

		// Send request; for OAuth the secret key is passed both as password
		// and as token
		ProtocolTransactionManager.getInstance().sessionRequestForUser(true, iToken, iAppSecretKey, iAppSecretKey, useWebIntegration,
				requestCreationTime, mDeviceID, appSecret, appVersion, iLocale, isGpsEnabled(), appKey, mAppId, null, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, callback, null, null);

		return waiter;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateSession(String ssoToken, Locale locale, boolean useWebIntegration, String appVersion,
			String appKey, CallbackCreateSession callback) {

		// Sends no username or password, puts the SSO token in the token position and passes false
		// for the OAuth flag; the token is also the waiter key.
		final String appSecret = "key";

		final long requestCreationTime = System.currentTimeMillis() / 1000;

		final TM_SessionRequestListener listener = new TM_SessionRequestListener();
		listener.uniqueID = ssoToken;
		listener.callback = callback;

		listener.user = new NewUserData();

		listener.user.fbOAuthToken = ssoToken;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(ssoToken, waiter);

		ProtocolTransactionManager.getInstance().sessionRequestForUser(false, null, null, ssoToken, useWebIntegration, requestCreationTime,
				mDeviceID, appSecret, appVersion, locale, isGpsEnabled(), appKey, mAppId, null, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, callback, null, null);

		return waiter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateUser(NewUserData user, PlatformGeoLocation geolocation, Locale locale, boolean marketingOptIn,
			CallbackCreateUser callback) {

		final long requestCreationTime = System.currentTimeMillis() / 1000;

		// Only the exact lower-case "f" gives "female"; "F", "x" or an empty string all give
		// "male". A null gender throws NullPointerException before any waiter is stored.
		final String gender = (0 == user.gender.compareTo("f")) ? "female" : "male";

		final TM_UserCreationListener listener = new TM_UserCreationListener();

		listener.uniqueID = user.username;
		listener.callback = callback;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(user.username, waiter);

		// The username is both the waiter key and the listener id, and the timeout receives only
		// the user-creation callback.
		ProtocolTransactionManager.getInstance().userCreationRequest(user.username, user.password, user.nickname, gender, user.birthYear,
				requestCreationTime, geolocation, locale, marketingOptIn, mDeviceID, "key", listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, null, callback, null);

		return waiter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateUserForGuestAccount(NewUserData user, PlatformGeoLocation geolocation, Locale locale,
			boolean marketingOptIn, String guestSessionId, CallbackCreateUser callback) {

		// Sends guestSessionId together with the new account's details; the waiter is keyed by the
		// new username.
		final long requestCreationTime = System.currentTimeMillis() / 1000;
		final String gender = (0 == user.gender.compareTo("f")) ? "female" : "male";

		final TM_UserCreationListener listener = new TM_UserCreationListener();

		listener.uniqueID = user.username;
		listener.callback = callback;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(user.username, waiter);
		ProtocolTransactionManager.getInstance().createAccountForGuestUser(guestSessionId, user.password, mDeviceID, user.username, gender,
				user.birthYear, user.nickname, requestCreationTime, marketingOptIn, locale,geolocation, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, null, callback, null);

		return waiter;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestCreateUserForGuestAccUsingSSOToken(NewUserData user, String tokenType, String token,
			String guestSessionId, PlatformGeoLocation geolocation, Locale locale, boolean marketingOptIn,
			CallbackCreateUser callback) {

		final long requestCreationTime = System.currentTimeMillis() / 1000;
		final TM_UserCreationListener listener = new TM_UserCreationListener();
		// When there is no user or no username, the token becomes the waiter key. The same rule
		// is used again when storing the waiter below.
		if ((user == null) || (user.username == null)) {
			listener.uniqueID = token;
		} else {
			listener.uniqueID = user.username;
		}
		listener.callback = callback;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.

		if ((user == null) || (user.username == null)) {
			mWaiters.put(token, waiter);
		} else {
			mWaiters.put(user.username, waiter);
		}
		// user is forwarded as given, even when it is null.
		ProtocolTransactionManager.getInstance().createAccountForGuestUserUsingSsoToken(user, tokenType, token, guestSessionId,
				geolocation, locale, marketingOptIn, mDeviceID, requestCreationTime, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, null, callback, null);

		return waiter;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseWaiter requestSendVerificationEmail(NewUserData user, CallbackSendVerificationEmail callback) {
		// The username is the key, so user must be non-null; the timeout receives only the email
		// callback.
		final long requestCreationTime = System.currentTimeMillis() / 1000;

		final TM_SendVerificationEmail listener = new TM_SendVerificationEmail();

		listener.uniqueID = user.username;
		listener.callback = callback;

		final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		waiter.startWaitTime = requestCreationTime;
		waiter.hasFinished = false;

		// Store response handler.
		mWaiters.put(user.username, waiter);

		ProtocolTransactionManager.getInstance().sendEmailConfirmation(user, listener);

		// Start timeout-timer...
		startRequestTimeoutTimer(listener.uniqueID, null, null, callback);

		return waiter;
	}

	@Override
	public void requestSendEventStartRegistration() {
		// The start event passes true, like requestLogEventToServer, while the other event methods
		// pass false. JSON errors are only logged, never rethrown.
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_REGISTRATION_START to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_REGISTRATION_START, EVENT_SEVERITY_NOTIFY, ""), true); // non-batch
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_REGISTRATION_START ", e);
		}
	}

	@Override
	public void requestSendEventFinishRegistration() {
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_REGISTRATION_COMPLETE to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_REGISTRATION_COMPLETE, EVENT_SEVERITY_NOTIFY, ""), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_REGISTRATION_COMPLETE ", e);
		}

	}

	@Override
	public void requestSendVoiceRecognitionEvent(String resultType, String queryText) {
		StringBuffer sb = new StringBuffer();
		// Any resultType other than "Understood", in any letter case, is reported as
		// NotUnderstood; for example, ("understood", "play jazz") gives "Understood play jazz". A
		// null resultType throws NullPointerException.
		if (resultType.equalsIgnoreCase("Understood")) {
			sb.append("Understood " + queryText);
		} else {
			sb.append("NotUnderstood " + queryText);
		}
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_VOICE_RECOGNITION to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_VOICE_RECOGNITION, EVENT_SEVERITY_INFO, sb.toString()), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_VOICE_RECOGNITION ", e);
		}
	}

	@Override
	public void requestSendEventAudioCacheToggled(Integer isStationCached) {
		// The value is sent as its decimal text, so 1 becomes "1". A null value throws
		// NullPointerException, which the JSONException handler does not catch.
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_PODCAST_IS_CACHED to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_PODCAST_IS_CACHED, EVENT_SEVERITY_NOTIFY, isStationCached.toString()), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_PODCAST_IS_CACHED ", e);
		}

	}

	@Override
	public void requestSendEventUserRegistrationError(String email, String userName, String loginType, String errorCode) {
		// Fields are joined with ';' in a fixed order, and null arguments appear as "null"; for
		// example, ("e", "ann", "email", "17") gives "e;ann;email;17".
		final String eventLog = new String(email + ";" + userName + ";" + loginType + ";" + errorCode);
		try {
			ALog.i(TAG, "Call to send requestSendEventUserRegistrationError to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_USER_REGISTRATION_ERROR, EVENT_SEVERITY_WARNING, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendEventUserRegistrationError::", e);
		}

	}

	@Override
	public void requestSendEventUserLoginError(String loginId, String loginType, String errorCode, String deviceManufacturer) {

		// Sent as a warning-severity login-failure event, with the fields in the order loginId,
		// loginType, errorCode, deviceManufacturer.
		final String eventLog = new String(loginId + ";" + loginType + ";" + errorCode + ";" + deviceManufacturer);
		try {
			ALog.i(TAG, "Call to send requestSendEventUserLoginError to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_LOGIN_FAILURE, EVENT_SEVERITY_WARNING, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendEventUserLoginError::", e);
		}

	}

	@Override
	public void requestSendBeaconFailedEvent(String sessionInfo) {
		// Appends the flag set through setIsAhaServiceRunning, so session info "abc" gives
		// "abc;true" while the service is marked as running.
		final String eventLog = new String(sessionInfo + ";" + isAhaServiceRunning());

		try {
			ALog.i(TAG, "Call to send requestSendBeaconFailedEvent to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_BEACON_FAILURE, EVENT_SEVERITY_ERROR, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendBeaconFailedEvent::", e);
		}
	}

	@Override
	public void requestSendNetworkEvents(String oldNetwork, String newNetwork) {
		final String eventLog = new String(oldNetwork + ";" + newNetwork);
		try {
			ALog.i(TAG, "Call to send requestSendNetworkEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_NETWORK_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendNetworkEvents::", e);
		}
	}

	@Override
	public void requestSendHUEvents(String eventType, String huVehicleMake, String huVehicleModel, String huVehicleModelVersion, String disconnectReason) {
		final String eventLog = new String(eventType + ";" + huVehicleMake + ";" + huVehicleModel + ";" + huVehicleModelVersion + ";" + disconnectReason);
		try {
			ALog.i(TAG, "Call to send requestSendHUEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUEvents::", e);
		}

	}

	@Override
	public void requestSendHUSearchEvents(String make, String searchEngine, double latitude, double longitude, String searchTerm) {
		// Doubles use Java's default text form, so ("M", "S", 1.5, 2.0, "cafe") gives
		// "M;S;1.5;2.0;cafe".
		final String eventLog = new String(make + ";" + searchEngine + ";" + latitude + ";" + longitude + ";" + searchTerm);
		try {
			ALog.i(TAG, "Call to send requestSendHUSearchEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_SEARCH_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUSearchEvents::", e);
		}
	}

	@Override
	public void requestSendHUSearchResponseEvents(String make, String titles) {
		// Make and titles are joined with a space, not ';'.
		final String eventLog = new String(make + " " + titles);
		try {
			ALog.i(TAG, "Call to send requestSendHUSearchResponseEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_SEARCH_RESPONSE_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUSearchResponseEvents::", e);
		}

	}

	@Override
	public void requestSendHUTrafficRequestEvents(String make, String requestData) {
		// Joined with a space, as in the search-response event.
		final String eventLog = new String(make + " " + requestData);
		try {
			ALog.i(TAG, "Call to send requestSendHUTrafficRequestEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_TRAFFIC_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUTrafficRequestEvents::", e);
		}
	}

	@Override
	public void requestSendHUWeatherRequestEvents(String make, String weatherUnits, String weatherMode, double latitude,
			double longitude) {
		// Units, mode and coordinates follow the make; ("M", "C", "now", 1.5, 2.0) gives
		// "M;C;now;1.5;2.0".
		final String eventLog = new String(make + ";" + weatherUnits + ";" + weatherMode + ";" + latitude + ";" + longitude);
		try {
			ALog.i(TAG, "Call to send requestSendHUWeatherRequestEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_WEATHER_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUWeatherRequestEvents::", e);
		}

	}

	@Override
	public void requestSendHUWeatherResponseEvents(String make, double latitude, double longitude, int temperature, String conditionText,
			String iconUrl) {
		final String eventLog = new String(make + ";" + latitude + ";" + longitude + ";" + temperature + ";" + conditionText + ";"
				+ iconUrl);
		try {
			ALog.i(TAG, "Call to send requestSendHUWeatherResponseEvents to Server::");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_HU_WEATHER_RESPONSE_EVENT, EVENT_SEVERITY_INFO, eventLog), false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending requestSendHUWeatherResponseEvents::", e);
		}

	}

	public void requestSendEventAudioPlaybackError() {
		// Sent with severity 2
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_CLIENT_PLAYBACK_ERROR to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(EVENT_TYPE_CLIENT_PLAYBACK_ERROR, EVENT_SEVERITY_ERROR, "Client Audio Playback Error"),
					false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_CLIENT_PLAYBACK_ERROR ", e);
		}
	}

	public void requestLogEventToServer(int eventType, int severity, JSONObject _JsonObject) {
		// Forwards the caller's JSON object unchanged as a non-batch event log.
		final boolean nonBatch = true;
		ProtocolTransactionManager.getInstance().sendEventLog(_JsonObject, nonBatch);
	}

	public void setDeviceID(String mDeviceID) {
		this.mDeviceID = mDeviceID;
	}

	public void setBeaconReadyListener(BeaconInitailizedListener mBeaconReadyListener) {
		this.mBeaconReadyListener = mBeaconReadyListener;
	}

	public interface LocationManagerHelper {
		boolean getGPSEnabled();
	}

	public void setLocationHelper(LocationManagerHelper _LocationHelper) {
		mLocationHelper = _LocationHelper;
		// The helper is stored for isGpsEnabled whether or not the manager exists, and it is
		// passed on only when it does.
		if (ProtocolTransactionManager.getInstance() != null) {
			ProtocolTransactionManager.getInstance().setLocationManagerHelper(_LocationHelper);
		}
	}

	@Override
	public String sendPortraitId(long portraitId) {
		// The nested object is added before its fields are filled, but it is the same object, so
		// the result is {"userSettings":{"sessionId":...,"portraitId":...}}. A JSONException is
		// only logged, and whatever was built is sent anyway. The shared session must exist, or
		// getSessionId throws NullPointerException.
		final JSONObject jsonCredentials = new JSONObject();
		final JSONObject jsonUserSettings = new JSONObject();
		try{
			jsonCredentials.put("userSettings", jsonUserSettings);
			jsonUserSettings.put("sessionId", SessionImpl.getInstance().getSessionId());
			jsonUserSettings.put("portraitId", portraitId);

		} catch (JSONException e) {
			ALog.e(TAG, "Error sending portraitId: ", e);
		}
		final String urlToSettings = ProtocolTransactionManager.getInstance().URLtoAhaServer;
		// Returns the manager's reply string as it is.
		final String result = ProtocolTransactionManager.getInstance().sendUserSettings(urlToSettings, jsonCredentials);
		return result;

	}

	@Override
	public long requestUploadProfilePic(byte[] picAsByteArray, Date timeStamp, PlatformGeoLocation geoLocation) {

		// Fixed values for the upload's data descriptor.
		final int TYPE_BINARY = 0;
		final int SUBTYPE_PICTURE = 0;
		final String DATATYPE_JPEG = "image/jpg";
		final String EXT_JPG = "jpg";
		final String CATEGORY_PICT = "portrait";
		final String TITLE_PORTRAIT = "User Portrait";

		// build json object
		final JSONObject wrapperObj = new JSONObject();
		final JSONObject clientObj = new JSONObject();
		// -1 is returned when there is no reply, when the status is not OK, or when parsing fails.
		long portraitId = -1;

		try {
			clientObj.put("sessionId", SessionImpl.getInstance().getSessionId());
			// build dataInfo object
			final JSONObject dataInfo = new JSONObject();
			dataInfo.put("type", TYPE_BINARY);
			dataInfo.put("subtype", SUBTYPE_PICTURE);
			dataInfo.put("dataType", DATATYPE_JPEG);
			dataInfo.put("ext", EXT_JPG);
			dataInfo.put("category", CATEGORY_PICT);
			dataInfo.put("title", TITLE_PORTRAIT);
			// Milliseconds become seconds, so 12345 ms gives 12.
			dataInfo.put("timestamp", timeStamp.getTime() / 1000);
			// The location object sits on clientData itself, while the lat/lon georef of type 1
			// goes inside data.
			clientObj.put("location", geoLocation.getJSON());
			dataInfo.put("delete", false);
			dataInfo.put("areaId", "0");
			final JSONObject geoReference = new JSONObject();
			geoReference.put("lat", geoLocation.getLatitude());
			geoReference.put("lon", geoLocation.getLongitude());
			geoReference.put("type", 1);
			dataInfo.put("georef", geoReference);
			clientObj.put("data", dataInfo);
			wrapperObj.put("clientData", clientObj);
		} catch (JSONException e) {
			ALog.w(TAG, "Error creating request for profile Pic upload ", e);
		}
		final String urlToSettings = ProtocolTransactionManager.getInstance().URLtoAhaServer;
		final String result = ProtocolTransactionManager.getInstance().postImageToUrl(urlToSettings, picAsByteArray, wrapperObj);
		JSONObject response;

		try {
			// A null reply skips parsing and leaves the id at -1.
			if (result != null) {
				response = new JSONObject(result);

				// Starts as an error, so a reply without clientDataResponse or status stays
				// non-OK.
				StatusType statusType = StatusType.STATUS_TYPE_ERROR;
				final JSONObject resultObj = response.optJSONObject("clientDataResponse");
				if (resultObj != null) {
					final JSONObject status = resultObj.optJSONObject("status");
					if (status != null) {
						final int type = status.optInt("type");
						statusType = StatusType.valueOf(type);
					}
				}
				if (statusType == StatusType.STATUS_TYPE_OK) {
					final JSONObject wrapper = new JSONObject();
					final JSONObject userSettings = new JSONObject();
					// On OK, binaryId becomes the portrait id and is sent back as a userSettings
					// update of the same shape that sendPortraitId builds; the reply to that
					// update is not checked.
					portraitId = resultObj.getLong("binaryId");
					wrapper.put("userSettings", userSettings);
					userSettings.put("sessionId", SessionImpl.getInstance().getSessionId());
					userSettings.put("portraitId", portraitId);
					ProtocolTransactionManager.getInstance().sendUserSettings(urlToSettings, wrapper);

				}
			}

		} catch (JSONException e) {
			ALog.w(TAG, "Error in response parsing for portraitId upload: ", e);
			portraitId = -1;
		}

		return portraitId;

	}
	
	/**
	 * {@inheritDoc}
	 */

	@Override

	public void requestLoginForGuestUser(String deviceID, CallbackCreateGuestUser callBack) {
		// Fetches a user name and password for the device synchronously, then registers that user
		// through requestCreateUser. If either field is missing, the exception is printed and the
		// value stays null.
		JSONObject responseForGuestUserCreation = ProtocolTransactionManager.getInstance().requestUserNameForGuestUser(deviceID);
		String userID = null;
		String password = null;
		try {
			userID = responseForGuestUserCreation.getString("userName");
			password = responseForGuestUserCreation.getString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NewUserData userData = new NewUserData();
		userData.username = userID;
		userData.nickname = userID;
		// The account is created with this fixed password and fixed profile values, while the
		// callback receives the password from the server's reply.
		userData.password = "<GUEST_PASSWORD>";
		userData.gender = "male";
		userData.birthYear = 1970;

		final String userIdFinal = userID;
		final String passwordFinal = password;
		// No geolocation is sent. Only a successful status reaches callBack; a failed creation is
		// not forwarded, so the caller hears nothing.
		requestCreateUser(userData, null, Locale.ENGLISH, false, new CallbackCreateUser() {

			@Override
			public void onCreateUserResponse(AhaService source, ResponseStatus status) {
				if (status.isSuccess()) {
					ALog.d(TAG, "For testing only :  Guest user is created successfully. ");
					callBack.onCreateGuestUserResponse(source, status, userIdFinal, passwordFinal);
				}

			}
		});

	}

	/**
	 * Reports the verification-email outcome for the waiter keyed by uniqueID. Either method does
	 * nothing once the timer or the other method has removed that waiter.
	 */
	private class TM_SendVerificationEmail implements EmailVerificationRequestListener {

		protected String uniqueID;
		protected AhaService.CallbackSendVerificationEmail callback;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void emailVerificationRequestSuccess() {
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			// On success no errors are added.
			final List errors = new ArrayList();

			final ResponseStatusImpl status = new ResponseStatusImpl(errors);
			callback.onSendVerificationEmailResponse(AhaServiceImpl.this, status);

			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void emailVerificationRequestFail() {
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			final List errors = new ArrayList();
			// A failure always reports ERR_UNEXPECTED_RESPONSE_FORMAT, because the listener method
			// carries no cause.
			final ErrorCode errorId = ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT;
			errors.add(new ErrorImpl(errorId.getErrorCode(), "Response is not proper. Try Again"));

			final ResponseStatusImpl status = new ResponseStatusImpl(errors);
			callback.onSendVerificationEmailResponse(AhaServiceImpl.this, status);

			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);
		}

	}

	/**
	 * 
	 * <code>TM_SessionRequestListener</code>
	 * 
	 */
	private class TM_SessionRequestListener implements SessionRequestListener {

		/**
		 * Waiter key set by the request method: the username, device id, token or SSO token.
		 */
		protected String uniqueID;
		protected NewUserData user;
		protected AhaService.CallbackCreateSession callback;
		protected DeviceInformation headUnitInfo;
		/**
		 * Filled by handleSessionCreated from the response or from the policy cache, and handed to
		 * the callback on success; it stays null when there is no head-unit info or no policy.
		 */
		Policy policy = null;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DeviceInformation getDeviceInformation() {
			return headUnitInfo;
		}

		/**
		 * Applies a successful session response in a fixed order: it parses and installs the
		 * shared SessionImpl, takes over the host and service URLs, stores last-played and
		 * guest-mode data, syncs the stations, applies a policy and then empties the response.
		 * Only after all that is the state set to 2, the beacon listener told, the session marked
		 * CONNECTED and the callback given the session and the policy field.
		 */
		private void handleSessionCreated(JSONObject jsonResponseObject) {
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			Session session = null;
			SessionImpl sessionImplInstance = null;

			try {
				// If parsing fails, the request ends through the unsuccessful path and the shared
				// instance is left as it was.
				sessionImplInstance = SessionImpl.fromJSONObject(jsonResponseObject);
				session = sessionImplInstance;
			} catch (JSONException je) {
				ALog.d(AhaServiceImpl.TAG, "Exception while creating session.", je);
				onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
				return;
			}
			// The instance is installed before the remaining fields are read. If a later
			// JSONException ends the request, the new session stays installed and the service
			// state is left unchanged.
			SessionImpl.setInstance(sessionImplInstance);
			try {
				final String sessionId = SessionImpl.getInstance().getSessionId();
				final String hostURL = jsonResponseObject.optString("host");
				// An absent or empty host keeps the current server URL. A present one replaces
				// URLtoAhaServer for all later requests and is removed from the response.
				if (!"".equals(hostURL)) {
					ProtocolTransactionManager.getInstance().URLtoAhaServer = jsonResponseObject.getString("host");
					jsonResponseObject.remove("host");
				}
				// setting the URLs for station Manager URL
				final Settings settings = SessionImpl.getInstance().getSettings();
				SessionConstants.setSessionId(sessionId);
				SessionConstants.setStationManagerPresetsUrl(settings.getStationManagerPresetsApiUrl());
				SessionConstants.setStationManagerBrowseUrl(settings.getStationManagerBrowseApiUrl());
				SessionConstants.setSearchApiUrl(settings.getLocalSearchApiUrl());
				SessionConstants.setWeatherApiUrl(settings.getWeatherApiUrl());
				ProtocolTransactionManager.getInstance().URLtoAudioServer = settings.getAudioServiceShoutUrl();

				// store last played station ID and date
				if (jsonResponseObject.has("lastPlayedStation")) {
					BookmarkingManager.Instance.setLastPlayedStationId(jsonResponseObject.optString("lastPlayedStation"));

					// The date is stored only when a station id is also present.
					if (jsonResponseObject.has("lastPlayedStationDate")) {
						BookmarkingManager.Instance.setLastPlayedStationDate(jsonResponseObject.optLong("lastPlayedStationDate"));
					}
				}

				if (jsonResponseObject.has("guestStartupMessage")) {
					GuestModeManager.Instance.setGuestStartupMessage(jsonResponseObject.optString("guestStartupMessage"));
				}

				if (jsonResponseObject.has("guestStartupAudioUrl")) {
					GuestModeManager.Instance.setGuestStartupAudioUrl(jsonResponseObject.optString("guestStartupAudioUrl"));
				}

				// Stations are synced in two passes. First every station whose "NEW"-prefixed id
				// is missing from the response is removed, then each listed entry is applied. An
				// entry with a description is added or refreshed from it; an entry without one
				// only sets the preset index on the station the manager returns, if any. For
				// example, usrStationId 42 becomes "NEW42".
				final JSONArray stationsArr = jsonResponseObject.optJSONArray("stations");
				if (stationsArr != null) {
					final Set newStationIDs = getStationIds(stationsArr);
					StationManagerImpl.Instance.removeAllStationsNotInSet(newStationIDs);
					// parse data for new protocol stations
					final int total = stationsArr.length();
					ALog.i(TAG, "Total number of New Protocol stations : " + total);

					for (int i = 0; i < total; i++) {
						try {
							final JSONObject stations = stationsArr.getJSONObject(i);
							StationImpl station;
							final JSONObject stationDescObj = stations.optJSONObject("description");
							if (stationDescObj != null) {

								ALog.i(TAG, "Description is available for the station::" + stations.getString("usrStationId"));

								final StationDescriptionImpl stationDesc = StationDescriptionImpl.fromJSONObject(stationDescObj);
								final String stationId = "NEW" + stations.getString("usrStationId");
								stationDesc.setStationId(stationId);

								StationManagerImpl.Instance.addStation(stationDesc);
								station = StationManagerImpl.Instance.requestStation(stationDesc);
								station.update(stations, stationId);
								station.updateUniqueIds();
							} else {

								ALog.i(TAG, "Description is not available for the station::" + stations.getString("usrStationId"));
								final String stationId = "NEW"
										+ stations.getString("usrStationId");
								final StationDescriptionImpl stationDesc = new StationDescriptionImpl(stationId);
								station = StationManagerImpl.Instance.requestStation(stationDesc);

								if (station != null) {
									station.setPresetIndex(stations.optInt("presetIndex"));
								}
							}

							// Content updates are applied to whichever station the description or
							// preset step produced.
							final JSONObject contentUpdateObj = stations.optJSONObject("contentUpdate");
							if (contentUpdateObj != null) {
								JSONTranslateReader.updatedAddedContent(
										JSONTranslateReader.receivedContentUpdate(contentUpdateObj, station), station);
							}

						} catch (Exception e) {
							ALog.e(TAG, "Error while parsing new protocol station: ", e);
						}
					}

				}

				// Policy is applied only if the head unit info is available
				if (headUnitInfo != null) {

					// Check if the policy is included in the session created
					// response:
					final JSONObject policy = jsonResponseObject.optJSONObject("policy");
					// A non-empty policy in the response is cached for this head unit and applied
					// with true; otherwise a cached policy for that head unit, if there is one, is
					// applied with false.
					if ((policy != null) && policy.length() > 0) {
						// Parse the received policy and keep it cached:
						this.policy = PolicyImpl.fromJSONObject(policy);
						PolicyFileCacheService.cachePolicyFile(this.policy, headUnitInfo);

						// Apply to current session
						StationManagerImpl.Instance.setPolicyForSession(this.policy, true, false);
					} else {
						// Try to get policy file from cache:
						if (PolicyFileCacheService.containsPolicy(headUnitInfo)) {

							this.policy = PolicyFileCacheService.getCachedPolicyFile(headUnitInfo);
							// Apply cached policy to current session
							StationManagerImpl.Instance.setPolicyForSession(this.policy, false, false);
						}
					}
				}

				// Empties the response object by removing each key through its iterator, so anyone
				// holding this JSONObject sees it empty afterwards.
				final Iterator keys = jsonResponseObject.keys();
				keys.next();

				keys.remove();
				while (keys.hasNext()) {
					keys.next();
					keys.remove();
				}

			} catch (JSONException je) {
				// Reports ERR_UNEXPECTED_RESPONSE_FORMAT with the exception text and ends the
				// request.
				final List errors = new ArrayList();
				errors.add(new ErrorImpl(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode(), je.toString()));

				final ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onCreateSessionResponse(AhaServiceImpl.this, status, null, null);
				waiter.hasFinished = true;
				mWaiters.remove(uniqueID);
				return;
			}

			// State 2 is what makes onSessionRequestSuccessful notify the global listeners
			// afterwards.
			setServiceState(2);

			if (mBeaconReadyListener != null) {
				mBeaconReadyListener.onInitialized(sessionImplInstance, false);
			}

			SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);

			final ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
			callback.onCreateSessionResponse(AhaServiceImpl.this, status, session, policy);
			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onSessionRequestSuccessful(JSONObject jsonResponseObject) {
			// The global listeners are notified after handleSessionCreated returns, only while the
			// service is logged in, so a response that created no session is not reported as one.
			handleSessionCreated(jsonResponseObject);
			if (isLoggedIn()) {
				notifySessionCreatedListeners();
				notifyGuestModeSessionCreatedListeners();
			}
		}

		/**
		 * Builds the same "NEW" plus usrStationId ids as the update loop, so the removal pass
		 * keeps exactly the stations that the response lists.
		 */
		private Set getStationIds(JSONArray stationsArr) {
			final Set ids = new HashSet();

			if (stationsArr != null) {
				final int count = stationsArr.length();
				for (int i = 0; i < count; i++) {
					try {
						final JSONObject stationObject = stationsArr.getJSONObject(i);
						if (null != stationObject) {
							ids.add("NEW" + stationObject.optString("usrStationId"));
						} else {
							ALog.d(TAG, "getStationIds stationObject is null");
						}
					} catch (JSONException je) {
						ALog.e(TAG, "", je);
					}
				}
			}
			return ids;

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onSessionRequestUnsuccessful(ErrorCode errorID, int errorCode, String errorMessage) {
			// The state drops to 0 before the waiter check, so even a response for an already
			// handled request leaves the service logged out.
			setServiceState(0);

			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			final List errors = new ArrayList();
			// A non-empty server message takes priority; otherwise the text depends on errorID.
			// For ERR_SERVER_DOWN_FOR_MAINTENANCE, a network listener that reports no connection
			// turns the error into ERR_NO_NETWORK_CONNECTIVITY. With no listener, or a connected
			// one, the maintenance message stays.
			if ((errorMessage != null) && !"".equals(errorMessage)) {
				errors.add(new ErrorImpl(errorID.getErrorCode(), errorMessage));
			} else if (errorID == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT) {
				errors.add(new ErrorImpl(errorID.getErrorCode(), "Unexpected Session Response Format"));

			} else if (errorID == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION) {
				errors.add(new ErrorImpl(errorID.getErrorCode(), "You need to verify your email/password"));

			} else if (errorID == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS) {
				errors.add(new ErrorImpl(errorID.getErrorCode(), "We didn't recognize your username and/or password"));

			} else if (errorID == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE) {
				final NetworkStatusListener networkStatuslistener = sPlatformContext.getNetworkStatusListener();
				if ((networkStatuslistener != null) && (!networkStatuslistener.isConnected())) {
					errors.add(new ErrorImpl(ErrorCode.ERR_NO_NETWORK_CONNECTIVITY.getErrorCode(), "No Network Connectivity."));
				} else {
					errors.add(new ErrorImpl(errorID.getErrorCode(), "Server is down for Maintenance."));
				}

			} else {
				errors.add(new ErrorImpl(errorID.getErrorCode(), "Generic Error"));
			}

			final ResponseStatusImpl status = new ResponseStatusImpl(errors);
			callback.onCreateSessionResponse(AhaServiceImpl.this, status, null, null);

			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);
		}
	}

	/**
	 * 
	 * User Creation Listener
	 * 
	 */
	private class TM_UserCreationListener implements UserCreationRequestListener {
		protected String uniqueID;
		protected AhaService.CallbackCreateUser callback;


		@Override
		public void UserCreationSuccessful() {
			// Here the waiter is removed before the callback runs. A callback that starts a new
			// request with the same username therefore gets a fresh waiter that this removal
			// cannot drop.
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}


			final ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);
			callback.onCreateUserResponse(AhaServiceImpl.this, status);

		}

		@Override
		public void UserCreationUnSuccessful(ErrorCode errorcode) {
			final ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null) {
				// Already handled.
				return;
			}

			final List errors = new ArrayList();
			// Every failure except an unexpected response format is reported as an email already
			// in use, and the incoming code is kept in both cases.
			String errorMessage = "This email address is already in use.";
			final long errorcodeID = errorcode.getErrorCode();
			if (errorcodeID == (ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode())) {
				errorMessage = "There was an error processing your registration request. Please try again later.";
			}
			errors.add(new ErrorImpl(errorcode.getErrorCode(), errorMessage));

			final ResponseStatusImpl status = new ResponseStatusImpl(errors);
			callback.onCreateUserResponse(AhaServiceImpl.this, status);
			waiter.hasFinished = true;
			mWaiters.remove(uniqueID);

		}
	}

	@Override
	public String getAppVersion() {
		return mAppVersion;
	}

	@Override
	public Session deserialize(SessionHandle handle) {
		return null;
	}

	@Override
	public SessionHandle serialize(Session session) {
		return null;
	}

	

}
