/*
 * Contract for managing third-party service accounts: listing available and associated accounts,
 * authenticating in several modes, polling or checking PIN status, signing up and unlinking. Every
 * operation returns void, and every one except cancelPollForAuthorization reports through a
 * listener passed in, so results arrive by callback rather than as return values.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;

import java.util.Map;

public interface AccountManager {

    /**
     * Shared String constants naming user and sign-up fields; callers and implementations must use
     * these exact values.
     */
    String USERNAME = "userName";
    String PASSWORD = "password";
    String EMAIL = "email";
    String BIRTH_YEAR = "birthYear";
    String BIRTH_DATE = "dob";
    String GENDER = "gender";
    String IS_EXPLICIT_CONTENT_REQUIRED = "explicitContent";
    String IS_EMAIL_UPDATES_ALLOWED = "emailUpdates";
    String TERMS_OF_SERVICE_ACCEPTED = "tosAccepted";
    String ZIP_CODE = "zipcode";
    String CLIENTTOKEN = "clienttoken";

    void requestAccountList(String accType, IAccountsListRequestListener iAccountsListRequestListener);

    void requestAssociatedAccountList(IAssociatedAccountsRequestListener iAccountsListRequestListener);

    void authenticateService(AccountServiceName serviceName, AccountAuthType accountAuthType, final Map map, ICallBackAuthenticateService iCallBackAuthenticateService);

    /**
     * deviceCode and interval have the same types as the values AccountOAuth2Result exposes
     * through getDeviceCode and getInterval.
     */
    void pollForAuthorization(AccountServiceName serviceName, String deviceCode, int interval, final IPollingResultsListener listener);

    /**
     * Takes no argument, so it cannot name a particular poll to cancel.
     */
    void cancelPollForAuthorization();

    /**
     * token, ClientToken and secret are all Strings, so swapping two of them still compiles.
     */
    void pinAuthStatusForDeviceRequest(AccountServiceName serviceName, String token, String ClientToken, String secret, ICallBackPINAuthService iCallBackPINAuthService);

    /**
     * Takes the enum serviceName and three string flags, explicitContent, emailUpdates and
     * termsAccepted; don't swap the string flags with one another.
     */
    void signUpService(AccountServiceName serviceName, Map map, String explicitContent, String emailUpdates,
                       String termsAccepted, final IAccountsSignUpServiceListener listener);

    /**
     * Reports through IAuthenticationUnLinkListener, which carries either an unlink flag with a
     * message or an error string.
     */
    void unlinkAccount(AccountServiceName serviceName, IAuthenticationUnLinkListener iAuthenticationUnLinkListener);
}
