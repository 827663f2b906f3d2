/*
 * Callback for authenticateService, with onResponse overloads for a flag with a message, a
 * credentials result, an OAuth2 result or a PIN result, plus an error string.
 */
package com.tallatix.java.sdk;

public interface ICallBackAuthenticateService {
    public void onResponse(boolean isAccountAuth, String errorMessage);

    public void onResponse(AccountCredentialsResult accountCredentialsResult);

    public void onResponse(AccountOAuth2Result accountCredentialsResult);

    public void onResponse(AccountPinAuthResult accountPinAuthResult);

    public void onErrorResponse(String error);
}
