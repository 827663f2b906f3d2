/*
 * Carries the outcome of an OAuth2 device login request: a status flag, a message, the user code,
 * the authorization URL, the device code, the polling interval and the expiry. Package code sets
 * these values and callers read them through the getters. The device code and interval correspond
 * to the parameters that AccountManagerImpl.pollForAuthorization takes for polling.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountOAuth2Result;

public class AccountOAuth2ResultImpl implements AccountOAuth2Result {
    /**
     * This flag starts false, so a result that setOAuth2RequestStatus never touches reports
     * failure.
     */
    private boolean OAuth2RequestStatus = false;
    private String mResultMessage;
    String mUserCode;
    String mAuthURL;
    String mDeviceCode;
    int mInterval;
    /**
     * The name says milliseconds, but setExpiryTime stores whatever int it receives with no
     * conversion.
     */
    int mExpiryTimeInMillis;

    public boolean isSuccess() {
        return OAuth2RequestStatus;
    }

    void setOAuth2RequestStatus(boolean status) {
        OAuth2RequestStatus = status;
    }

    void setMessage(String message) {
        mResultMessage = message;
    }

    public String getMessage() {
        return mResultMessage;
    }

    @Override
    public String getUserCode() {
        return mUserCode;
    }

    @Override
    public String getAuthURL() {
        return mAuthURL;
    }

    @Override
    public String getDeviceCode() {
        return mDeviceCode;
    }

    @Override
    public int getInterval() {
        return mInterval;
    }

    @Override
    public int getExpiryTime() {
        return mExpiryTimeInMillis;
    }

    void setUserCode(String userCode) {
        mUserCode = userCode;
    }

    void setAuthURL(String authURL) {
        mAuthURL = authURL;
    }

    void setDeviceCode(String deviceCode) {
        mDeviceCode = deviceCode;
    }

    void setInterval(int interval) {
        mInterval = interval;
    }

    void setExpiryTime(int timeInMilliSeconds) {
        mExpiryTimeInMillis = timeInMilliSeconds;
    }
}
