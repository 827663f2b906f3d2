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
     * Plain int state constants, meant to be compared with the int result of getServiceState.
     */
    public final static int SERVICE_STATE_LOGGED_OUT = 0;
    public final static int SERVICE_STATE_LOGGING_IN = 1;
    public final static int SERVICE_STATE_LOGGED_IN = 2;

    public String getForgotPasswordURL();

    public String getForgotPasswordURL(Locale locale);

    void setRequestTimeout(long timeoutms);

    public String getSDKVersion();

    public String getAppVersion();

    public void setAppVersion(String version);

    public void setTokenType(String tokenType);

    public boolean isCreatingSession();

    /**
     * deserialize and serialize convert between Session and SessionHandle in opposite directions.
     */
    public Session deserialize(SessionHandle result);

    /**
     * Returns the current service state.
     */
    public int getServiceState();

    public SessionHandle serialize(Session result);

    /**
     * Returns a long, unlike the request methods that return a ResponseWaiter.
     */
    public long requestUploadProfilePic(byte[] profilePicData, Date dateStamp, PlatformGeoLocation imageLocation);

    public String sendPortraitId(long uniqueThirdPartyId);

    public ResponseWaiter requestCreateAhaTokenForSDP(String ahaUserId, String ahaUserToken, String deviceId, ICreateAhaTokenForSDPListener listener);

    /**
     * Listener add/remove pairs; to unregister, pass the same instance that was added.
     */
    public void addOnSessionCreatedListener(IOnSessionCreatedListener listener);

    public void removeOnSessionCreatedListener(IOnSessionCreatedListener listener);

    public void addOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener);

    public void removeOnGuestModeSessionCreatedListener(IOnGuestModeSessionCreatedListener listener);

    interface CallbackSendSessionRefresh {
        void onSessionRefreshResponse(ResponseStatus status);
    }

    interface CallbackCreateUser {
        void onCreateUserResponse(AhaService service, ResponseStatus status);
    }


    /**
     * To unregister, pass the same instance to removeOnSessionInvalidatedListener.
     */
    public void addOnSessionInvalidatedListener(final IOnSessionInvalidatedListener listener);


    public void removeOnSessionInvalidatedListener(final IOnSessionInvalidatedListener listener);

    /**
     * The result arrives through CallbackCreateUser, which also receives this service.
     */
    public ResponseWaiter requestCreateUser(
            NewUserData userData, PlatformGeoLocation imageLocation, Locale locale, boolean isExplicitContent, final CallbackCreateUser callback);

    public ResponseWaiter requestSendVerificationEmail(
            NewUserData userData, final CallbackSendVerificationEmail callback);

    public void requestSendVoiceRecognitionEvent(String voiceRecognitionText, String sxmType);

    public void requestSendEventFinishRegistration();

    public void requestSendEventStartRegistration();

    public void requestSendEventUserRegistrationError(String username, String errorCode, String errorMsg, String networkType);

    /**
     * Takes a boxed Integer rather than an int, so null compiles here.
     */
    public void requestSendEventAudioCacheToggled(Integer speed);

    public void requestSendEventUserLoginError(String username, String errorCode, String errorMsg, String networkType);

    public void requestSendBeaconFailedEvent(String beaconFail);

    interface CallbackSendVerificationEmail {
        void onSendVerificationEmailResponse(AhaService service, ResponseStatus status);
    }

    public void requestSendNetworkEvents(String network, String prevNwType);

    public void requestSendHUEvents(String eventname, String previousValue,
                                    String currentValue, String previousUnit,
                                    String currentUnit);

    public void requestSendHUTrafficRequestEvents(String location,
                                                  String trafficResponse);

    /**
     * Longitude comes before latitude here and in the other HU weather methods; mind the order
     * when calling.
     */
    public void requestSendHUSearchEvents(String type, String query,
                                          double longitude, double latitude, String speed);

    /**
     * Longitude before latitude, as in requestSendHUSearchEvents.
     */
    public void requestSendHUWeatherResponseEvents(String weatherCode,
                                                   double longitude, double latitude, int segStartPosition,
                                                   String info, String location);

    /**
     * Longitude before latitude, as in the other HU event methods.
     */
    public void requestSendHUWeatherRequestEvents(String userTemprature,
                                                  String cmsTemprature, String polygon, double longitude, double latitude);

    public void requestSendHUSearchResponseEvents(String count, String searchID);



    /**
     * Each session-creating request reports through CallbackCreateSession.
     */
    public ResponseWaiter requestCreateSessionByToken(final String userId, final String emailId, final Locale locale, final boolean keepMeSignedIn, final String deviceClientID, final DeviceInformation deviceInfo, final String guestToken, final CallbackCreateSession callback);
    public ResponseWaiter requestGuestUserCreateSession(final String deviceClientID, final Locale locale, final boolean keepMeSignedIn, final String tosVersion, final DeviceInformation deviceInfo, final String configParams, final JSONArray customFeatures, final PlatformGeoLocation imageLocation, final CallbackCreateSession callback);

    public ResponseWaiter requestCreateSessionUsingSsoToken(String userId, String password,
                                                            Locale locale, boolean keepMeSignedIn, String strDeviceClientID,
                                                            DeviceInformation deviceInfo, String strUserAgent, PlatformGeoLocation imageLocation,
                                                            final CallbackCreateSession callback);

    public ResponseWaiter requestCreateUserForGuestAccount(NewUserData userData,
                                                           PlatformGeoLocation imageLocation, Locale locale,
                                                           boolean isKeepMeSignedIn, String tosVersion, CallbackCreateUser callback);

    public ResponseWaiter requestCreateUserForGuestAccUsingSSOToken(NewUserData userData,
                                                                    String accessToken, String strDeviceClientID, String strTosVersion,
                                                                    PlatformGeoLocation imageLocation, Locale locale, boolean keepMeSignedIn,
                                                                    final CallbackCreateUser callback);

    /**
     * Returns void, so unlike the other login requests there is no ResponseWaiter for the caller.
     */
    public void requestLoginForGuestUser(String strAppClientId, final CallbackCreateGuestUser callback);

    public interface CallbackCreateGuestUser {
        void onCreateGuestUserResponse(AhaService service, ResponseStatus status, String deviceId, String ssoToken);
    }

    /**
     * In this overload keepMeSignedIn comes before deviceClientID, and tosVersion comes after it.
     */
    public ResponseWaiter requestCreateSession(
            final String username, String password, Locale locale, boolean keepMeSignedIn, String deviceClientID, String tosVersion, final CallbackCreateSession callback);

    interface CallbackCreateSession {
        /**
         * The Policy arrives together with the Session in one callback.
         */
        void onCreateSessionResponse(AhaService service, ResponseStatus status, Session session, Policy policy);
    }

    public boolean isLoggedIn();

    /**
     * This overload has no keepMeSignedIn parameter; the other String arguments keep the same
     * order as above.
     */
    public ResponseWaiter requestCreateSession(String username, String password, Locale locale, String deviceClientID, String tosVersion, CallbackCreateSession callback);

    /**
     * No password. strTosVersion comes before deviceClientID, and both are Strings, so a swap
     * still compiles.
     */
    public ResponseWaiter requestCreateSession(final String username, final Locale locale, final boolean keepMeSignedIn, final String strTosVersion, final String deviceClientID, final CallbackCreateSession callback);

    /**
     * Takes a DeviceInformation and custom features in addition to the fields of the other
     * overloads.
     */
    public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean keepMeSignedIn, String deviceClientID, DeviceInformation deviceInfo, String strTosVersion, JSONArray customFeatures, CallbackCreateSession callback);

    public void setTargetServer(TargetServer targetServer);

}
