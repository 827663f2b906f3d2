/*
 * Carries the outcome of a PIN authentication request: a status flag, a message, the OAuth request
 * token and its secret, and the verification URL. Package code fills these through the setters and
 * callers read them through the getters.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountPinAuthResult;

public class AccountPinAuthResultImpl implements AccountPinAuthResult {
    private boolean PinAuthRequestStatus = false;
    private String mResultMessage;
    String mOAuthReqToken;
    String mOAuthReqTokenSecret;
    String mVerificationURL;

    public boolean isSuccess() {
        return PinAuthRequestStatus;
    }

    /**
     * Despite the OAuth2 name, this writes the PIN status flag that isSuccess returns; the flag
     * starts false.
     */
    void setOAuth2RequestStatus(boolean status) {
        PinAuthRequestStatus = status;
    }

    void setMessage(String message) {
        mResultMessage = message;
    }

    public String getMessage() {
        return mResultMessage;
    }

    @Override
    public String getOAuthReqToken() {
        return mOAuthReqToken;
    }

    @Override
    public String getOAuthReqTokenSecret() {
        return mOAuthReqTokenSecret;
    }

    @Override
    public String getVerificationURL() {
        return mVerificationURL;
    }

    void setOAuthReqToken(String token) {
        mOAuthReqToken = token;
    }

    void setOAuthReqTokenSecret(String tokenSecret) {
        mOAuthReqTokenSecret = tokenSecret;
    }

    void setVerificationURL(String pinVerificationUrl) {
        mVerificationURL = pinVerificationUrl;
    }
}
