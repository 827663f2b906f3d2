/*
 * Central service contract of the SDK. It covers configuration (target server, request timeout,
 * app version, token type), service state and session serialization, asynchronous requests for
 * sessions, users and verification mail, analytics events, and listener registration for session
 * lifecycle changes. Most request methods that take a callback return a ResponseWaiter and report
 * through a nested Callback interface carrying a ResponseStatus. The requestSend...Event(s)
 * methods return void and take no callback. Session and SessionHandle convert in both directions
 * through serialize and deserialize.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.ICreateAhaTokenForSDPListener;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The AhaService interface is the class entry point for all
 * functionality.
 */
public interface AhaService {

    /**
     * Possible values of getServiceState, from logged out (0) through logging in (1) to logged in
     * (2); as plain ints they get no type checking.
     */
    public final static int SERVICE_STATE_LOGGED_OUT = 0;
    public final static int SERVICE_STATE_LOGGING_IN = 1;
    public final static int SERVICE_STATE_LOGGED_IN = 2;

    public String getForgotPasswordURL();

    /**
     * Locale overload of getForgotPasswordURL; the no-argument form leaves the locale to the
     * implementation.
     */
    public String getForgotPasswordURL(Locale locale);

    /**
     * Takes milliseconds as a long; for example, a 30 second timeout is 30000.
     */
    void setRequestTimeout(long timeoutms);

    public String getSDKVersion();

    public String getAppVersion();

    /**
     * The service-wide app version; several session-creation methods also take an appVersion
     * String per call, so the two values can differ.
     */
    public void setAppVersion(String version);

    /**
     * A free-form String; requestCreateSessionUsingSsoToken and
     * requestCreateUserForGuestAccUsingSSOToken also take their own tokenType argument.
     */
    public void setTokenType(String tokenType);

    public boolean isCreatingSession();

    /**
     * Pairs with serialize below, mapping a SessionHandle back to a Session.
     */
    public Session deserialize(SessionHandle result);

    /**
     * Returns the current service state.
     */
    public int getServiceState();

    public SessionHandle serialize(Session result);

    /**
     * Returns a long rather than a ResponseWaiter and takes no callback; sendPortraitId takes an
     * id of the same long type.
     */
    public long requestUploadProfilePic(byte[] profilePicData, Date dateStamp, PlatformGeoLocation imageLocation);

    public String sendPortraitId(long portraitId);

    /**
     * Reports through ICreateAhaTokenForSDPListener from the impl package instead of a nested
     * Callback, yet still returns a ResponseWaiter.
     */
    public ResponseWaiter requestCreateAhaTokenForSDP(String partnerId, String email, String password, ICreateAhaTokenForSDPListener listener);

    /**
     * Session-created, guest-mode-created and session-invalidated listeners each come as an
     * add/remove pair, so callers can unregister.
     */
    public void addOnSessionCreatedListener(IOnSessionCreatedListener listener);

    public void removeOnSessionCreatedListener(IOnSessionCreatedListener listener);

    public void addOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener);

    public void removeOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener);

    /**
     * The only nested callback that receives just a ResponseStatus and not the service.
     */
    interface CallbackSendSessionRefresh {
        void onSessionRefreshResponse(ResponseStatus status);
    }

    /**
     * Shared by requestCreateUser and both guest-account conversion methods.
     */
    interface CallbackCreateUser {
        void onCreateUserResponse(AhaService service, ResponseStatus status);
    }


    public void addOnSessionInvalidatedListener(final IOnSessionInvalidatedListener listener);


    public void removeOnSessionInvalidatedListener(final IOnSessionInvalidatedListener listener);

    public ResponseWaiter requestCreateUser(
            NewUserData userData, PlatformGeoLocation geolocation, Locale locale, boolean marketingOptIn, final CallbackCreateUser callback);

    public ResponseWaiter requestSendVerificationEmail(
            NewUserData userData, final CallbackSendVerificationEmail callback);

    public void requestSendVoiceRecognitionEvent(String resultType, String queryText);

    public void requestSendEventFinishRegistration();

    public void requestSendEventStartRegistration();

    /**
     * Argument order is email, userName, loginType, errorCode; all four are Strings, so a swap
     * still compiles.
     */
    public void requestSendEventUserRegistrationError(String email, String userName, String loginType, String errorCode);

    /**
     * Takes a boxed Integer rather than an int or boolean, so null is accepted by the signature.
     */
    public void requestSendEventAudioCacheToggled(Integer isStationCached);

    /**
     * Starts with username, whereas requestSendEventUserRegistrationError starts with email;
     * deviceManufacturer comes last.
     */
    public void requestSendEventUserLoginError(String username, String loginType, String errorCode, String deviceManufacturer);

    public void requestSendBeaconFailedEvent(String beaconFail);

    interface CallbackSendVerificationEmail {
        void onSendVerificationEmailResponse(AhaService service, ResponseStatus status);
    }

    /**
     * Old network first, then new; both are Strings, so reversing them still compiles.
     */
    public void requestSendNetworkEvents(String oldNetwork, String newNetwork);

    /**
     * Five Strings in order: event name, vehicle make, model, model version, disconnect reason.
     */
    public void requestSendHUEvents(String eventname, String huVehicleMake,
                                    String huVehicleModel, String huVehicleModelVersion,
                                    String disconnectReason);

    public void requestSendHUTrafficRequestEvents(String make,
                                                  String requestData);

    /**
     * Latitude comes before longitude here and in the other HU weather methods; mind the order
     * when calling.
     */
    public void requestSendHUSearchEvents(String make, String searchEngine,
                                          double latitude, double longitude, String searchTerm);

    /**
     * Latitude before longitude, as in requestSendHUSearchEvents.
     */
    public void requestSendHUWeatherResponseEvents(String make,
                                                   double latitude, double longitude, int temperature,
                                                   String info, String iconUrl);

    /**
     * Latitude before longitude, as in the other HU event methods.
     */
    public void requestSendHUWeatherRequestEvents(String make,
                                                  String weatherUnits, String weatherMode, double latitude, double longitude);

    /**
     * Takes no coordinates, unlike the other HU search method; titles is a single String.
     */
    public void requestSendHUSearchResponseEvents(String make, String titles);



    /**
     * appKey comes after deviceInfo here, unlike the first requestCreateSession overload, where no
     * DeviceInformation is taken.
     */
    public ResponseWaiter requestCreateSessionByToken(final String userId, final String iAppSecretKey, final Locale locale, final boolean useWebIntegration, final String appVersion, final DeviceInformation deviceInfo, final String appKey, final CallbackCreateSession callback);
    /**
     * Identified by deviceClientID with no password or token; it is the only session-creation
     * method that takes both stationUpdate and geoLocation.
     */
    public ResponseWaiter requestGuestUserCreateSession(final String deviceClientID, final Locale locale, final boolean useWebIntegration, final String appVersion, final DeviceInformation deviceInfo, final String appKey, final JSONArray stationUpdate, final PlatformGeoLocation geoLocation, final CallbackCreateSession callback);

    public ResponseWaiter requestCreateSessionUsingSsoToken(String tokenType, String token,
                                                            Locale locale, boolean useWebIntegration, String appVersion,
                                                            DeviceInformation deviceInfo, String appKey, PlatformGeoLocation geoLocation,
                                                            final CallbackCreateSession callback);

    public ResponseWaiter requestCreateUserForGuestAccount(NewUserData userData,
                                                           PlatformGeoLocation geolocation, Locale locale,
                                                           boolean marketingOptIn, String guestSessionId, CallbackCreateUser callback);

    /**
     * tokenType, token and guestSessionId are three adjacent Strings; keep this order.
     */
    public ResponseWaiter requestCreateUserForGuestAccUsingSSOToken(NewUserData userData,
                                                                    String tokenType, String token, String guestSessionId,
                                                                    PlatformGeoLocation geolocation, Locale locale, boolean marketingOptIn,
                                                                    final CallbackCreateUser callback);

    /**
     * Returns void although it takes a callback, so deviceId and ssoToken come back only through
     * CallbackCreateGuestUser.
     */
    public void requestLoginForGuestUser(String strAppClientId, final CallbackCreateGuestUser callback);

    public interface CallbackCreateGuestUser {
        void onCreateGuestUserResponse(AhaService service, ResponseStatus status, String deviceId, String ssoToken);
    }

    /**
     * In this overload useWebIntegration comes before appVersion, and appKey comes after it.
     */
    public ResponseWaiter requestCreateSession(
            final String username, String password, Locale locale, boolean useWebIntegration, String appVersion, String appKey, final CallbackCreateSession callback);

    /**
     * Delivers a Session and a Policy with the status. Every requestCreateSession overload reports
     * through it, as do the token, SSO-token and guest session-creation methods.
     */
    interface CallbackCreateSession {
        void onCreateSessionResponse(AhaService service, ResponseStatus status, Session session, Policy policy);
    }

    /**
     * Boolean form of login status, alongside the three-valued getServiceState.
     */
    public boolean isLoggedIn();

    /**
     * This overload has no useWebIntegration parameter; the other String arguments keep the same
     * order as above.
     */
    public ResponseWaiter requestCreateSession(String username, String password, Locale locale, String appVersion, String appKey, CallbackCreateSession callback);

    /**
     * No password. appVersion comes before appKey, and both are Strings, so a swap
     * still compiles.
     */
    public ResponseWaiter requestCreateSession(final String ssoToken, final Locale locale, final boolean useWebIntegration, final String appVersion, final String appKey, final CallbackCreateSession callback);

    /**
     * Takes a DeviceInformation and a station update in addition to the fields of the other
     * overloads.
     */
    public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean useWebIntegration, String appVersion, DeviceInformation deviceInfo, String appKey, JSONArray stationUpdate, CallbackCreateSession callback);

    /**
     * Selects which TargetServer enum value the service uses.
     */
    public void setTargetServer(TargetServer targetServer);

}
