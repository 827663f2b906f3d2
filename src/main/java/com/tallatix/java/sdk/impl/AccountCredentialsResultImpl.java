/*
 * Holds the result of a credentials login, which package code fills through the setters and
 * callers read; isSuccess stays false until setCredentialLoginStatus(true) is called.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountCredentialsResult;

class AccountCredentialsResultImpl implements AccountCredentialsResult {
    private boolean credentialLoginStatus = false;
    private String mResultMessage;

    public boolean isSuccess() {
        return credentialLoginStatus;
    }

    void setCredentialLoginStatus(boolean status) {
        credentialLoginStatus = status;
    }

    void setMessage(String message) {
        mResultMessage = message;
    }

    public String getMessage() {
        return mResultMessage;
    }

}
