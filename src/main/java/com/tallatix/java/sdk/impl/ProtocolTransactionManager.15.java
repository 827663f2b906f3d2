package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and posts the session, guest session, user creation, token and service activation
 * requests. Each run() blocks on urlConnection until the reply arrives, and several runnables also
 * write shared fields of this manager.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants{

    /**
     * This flag is static, so it is shared by every instance of the manager.
     */
    public static boolean isSessionRefresh;

    private final URLConnection urlConnection;

    public String URLtoAhaServer;
    public String URLtoOAuthAhaServer;
    public String URLtoAhaOAuthAhaServer;
    public String URLtoAhaCreateTokenOAuthServer;

    private String appKey;
    private String appId;
    private String deviceId;
    private String username;
    private String currentTimeZone;

    private Locale locale;

    private String OAuthToken;
    private String guestUniqueId;

    private boolean useWebIntegration;

    private boolean wasOAuthUsed;
    private String reminderAppVersion;
    private String tokenType;

    private String hardwareInfo;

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
                int whichOne = (int)(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000L);
                // Integer division truncates toward zero, so half-hour zones lose the fraction:
                // +19800000 ms gives 5 and "GMT +5", and -12600000 ms gives -3 and "GMT -3". The
                // minus sign comes from the number itself, so only zero and positive offsets get
                // an explicit "+", as in "GMT +0".
                if (whichOne < 0)
                    ProtocolTransactionManager.this.currentTimeZone = "GMT " + whichOne;
                else
                    ProtocolTransactionManager.this.currentTimeZone = "GMT +" + whichOne;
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
                int whichOne = (int)(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000L);
                // Same whole-hour derivation as the credential session: -18000000 ms gives "GMT
                // -5", and 0 gives "GMT +0".
                if (whichOne < 0)
                    ProtocolTransactionManager.this.currentTimeZone = "GMT " + whichOne;
                else
                    ProtocolTransactionManager.this.currentTimeZone = "GMT +" + whichOne;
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

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, userCreationRequestRoot, 3);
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

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, tokenSessionRequestRoot, 3);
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

                String result = ProtocolTransactionManager.this.urlConnection.requestDataFromUrl(urlToAha, serviceActivationRoot, 3);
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
}
