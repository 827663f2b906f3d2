package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.enums.TargetServer;

/**
 * Holds the endpoint URLs for one target server. The instance fields stay null until
 * setTargetServer assigns them. The static fields start with production values and are shared by
 * every instance, so a setTargetServer call on any instance repoints them for all.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {

    /**
     * Null until setTargetServer is called with PRODUCTION, STAGING1, IP, STAGING2 or STAGING3.
     * Any other value, including null, leaves every field here unassigned.
     */
    public String URLtoAhaServer;
    public String URLtoAhaStationManager;
    public String URLtoForgotPassword;
    public String URLtoUploadProfilePicture;
    public String URLtoHelpSupport;
    public String URLtoPrivacyPolicy;
    public String URLtoTermsOfService;
    public String URLtoInitialAlert;
    public String URLtoOAuthAhaServer;
    public String URLtoWidgetList;
    public String URLtoStationDetailWidget;
    public String URLtoStationInfoDetail;
    public String URLtoStationDelete;
    public String URLtoStationAdd;
    public String URLtoAccountsList;
    public String URLtoAccountsUnlink;
    public String URLtoAccountsSignUp;
    public String URLtoAccountsCredentialLogin;
    public String URLtoAccountsOAUTHLogin;
    public String URLtoAccountsClientTokenLogin;
    public String URLtoAccountsOAUTHStatus;
    public String URLtoAccountsPinAuthUrl;
    public String URLtoAccountsPinAuthStatus;
    public String URlToSortPresetStations;
    public String URlToSortTypeSupported;
    public String URlToMyAhaConfigDetails;


    // AHA PARAMS
    public String URLtoAhaOAuthAhaServer;
    public String URLtoAhaCreateTokenOAuthServer;
    public String URLtoAhaGetShortcutsConfigData;

    // WEATHER PARAMS
    public static String URLtoWeatherSearchCity = "https://stamanl1.streamnet.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";
    /**
     * Like the weather search URL above, these static URLs start with the same values the
     * PRODUCTION branch assigns. Code that reads them before setTargetServer runs gets production
     * hosts. After a staging call, they keep the staging hosts until PRODUCTION is set again.
     */
    public static String URLtoAddCityWeatherConfigForNearByConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/addWeatherConfig?sessionId=";
    public static String URLtoGetGasPricesConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getGasPricesConfig?sessionId=";
    public static String URLtoUpdateGasPricesConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
    public static String URLtoGetWeatherConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getWeatherConfig?sessionId=";
    public static String URLtoDeleteWeatherConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
    public static String URLtoReorderCityList = "https://stamanl1.streamnet.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";

    // Coffee Hungry PARAMS
    public static String URLtoGetSuggestionsForCoffee = "https://stamanl1.streamnet.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";
    public static String URLtoGetAddConfigCoffee = "https://stamanl1.streamnet.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";
    public static String URLtoGetCoffeeHungry = "https://stamanl1.streamnet.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";
    public static String URLtoDeleteCoffeeHungry  = "https://stamanl1.streamnet.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";
    public static String URLtoUpdateRatingsCoffeeHungry  = "https://stamanl1.streamnet.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
    public static String URLtoGetCoffeeHungryFilterActions = "https://stamanl1.streamnet.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";

    //Trip Advisor params
    public static String URLtoGetTripAdvisorConfig = "https://stamanl1.streamnet.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";

    /**
     * Points every URL field at the host set for the given server. Each branch assigns all fields,
     * so switching servers leaves no value from the previous target behind. A value that matches
     * no branch changes nothing: instance fields stay as they were (null on a fresh instance), and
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
            URlToMyAhaConfigDetails = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/mystream/configure?sessionId=";

            URLtoAhaOAuthAhaServer = "https://iphonel1.streamnet.example/OauthService/session?";
            URLtoAhaCreateTokenOAuthServer = "https://iphonel1.streamnet.example/OauthService/create_token?";
            URLtoAhaGetShortcutsConfigData = "https://stamanl1.streamnet.example/stationmanager-api/app/sm/getShortcutsConfigData?sessionId=";
            // These reassign the static fields to the values they were declared with. This is what
            // restores production hosts after an earlier staging call, so the block is needed even
            // though it repeats the declarations.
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
            // This one URL uses the stamans2 host inside the STAGING1/IP branch. All the other
            // station-manager URLs in this branch use stamans1.
            URLtoAccountsClientTokenLogin ="https://stamans2.streamnet.example/stationmanager-api/app/setToken/AssociateAccount?sessionId=";
            URLtoAccountsOAUTHStatus ="https://stamans1.streamnet.example/stationmanager-api/app/oauth2device/GetAuthStatus?sessionId=";
            URLtoAccountsPinAuthUrl ="https://stamans1.streamnet.example/stationmanager-api/app/pinAuthForDevice/GetVerificationUrl?sessionId=";
            URLtoAccountsPinAuthStatus ="https://stamans1.streamnet.example/stationmanager-api/app/pinAuthForDevice/getAuthStatus?sessionId=";
            URlToSortPresetStations = "https://stamans1.streamnet.example/stationmanager-api/app/";
            URlToSortTypeSupported = "https://stamans1.streamnet.example/stationmanager-api/app/getSortingInfo?sessionId=";
            URlToMyAhaConfigDetails = "https://stamans1.streamnet.example/stationmanager-api/app/sm/mystream/configure?sessionId=";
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
            URlToMyAhaConfigDetails = "https://stamans2.streamnet.example/stationmanager-api/app/sm/mystream/configure?sessionId=";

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
            URlToMyAhaConfigDetails = "http://stamans3.streamnet.example/stationmanager-api/app/sm/mystream/configure?sessionId=";
            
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

}
