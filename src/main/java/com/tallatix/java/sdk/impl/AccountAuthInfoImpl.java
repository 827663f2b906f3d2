/*
 * Holds an account's authentication type, image URL and extra message as a mutable value object:
 * the constructor sets all three, the protected setters replace them one at a time, and the
 * getters return them unchanged.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountAuthInfo;
import com.tallatix.java.sdk.enums.AccountAuthType;

import java.net.URL;

public class AccountAuthInfoImpl implements AccountAuthInfo {
    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly without going through the setters.
     */
    AccountAuthType mAuthType;
    URL mImageUrl;
    String mExtraMessage;

    public AccountAuthInfoImpl(AccountAuthType authTypeName, URL imageUrl, String extraMessage) {
        mAuthType = authTypeName;
        mImageUrl = imageUrl;
        mExtraMessage = extraMessage;
    }

    protected void setAuthType(AccountAuthType authTypeName) {
        mAuthType = authTypeName;
    }

    protected void setImageURL(URL imageUrl) {
        mImageUrl = imageUrl;
    }

    protected void setMessage(String extraMessage) {
        mExtraMessage = extraMessage;
    }

    @Override
    public AccountAuthType getAuthType() {
        return mAuthType;
    }

    @Override
    public URL getImageURL() {
        return mImageUrl;
    }

    @Override
    public String getMessage() {
        return mExtraMessage;
    }
}
