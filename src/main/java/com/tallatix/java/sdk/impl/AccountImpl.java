/*
 * Describes one third-party service account, which package code fills through the package-private
 * and protected setters and callers read through the Account getters. The associated flag is the
 * value AccountManagerImpl.requestAssociatedAccountList filters on when it builds its list of
 * linked accounts. Among the setters, only setSmID and setIsAccountAssociated are public, so these
 * two are the only values code outside the package can change.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.stationmanager.impl.WidgetBaseImpl;

import java.util.List;

public class AccountImpl extends WidgetBaseImpl implements Account {

    String mAccountName;
    String mAccountID;
    boolean mIsAccountAssociated;
    String mAccountURL;
    AccountServiceName mAccountServiceName;
    AccountAuthType mAuthType;
    /**
     * This is a raw List with no element type, and getAuthTypeModes returns this same reference,
     * so a caller's changes to the returned list show up here.
     */
    List mAuthTypeModes;
    String mExtraMessage;
    String mImageUrl;
    String mTOSPageUrl;
    boolean mIsSignUpSupported;
    /**
     * The list is stored and returned by reference, as mAuthTypeModes is, so changes by whoever
     * passed it in or read it are shared.
     */
    List mSignUpParamsList;


    private static final String TAG = "AccountManagerImpl";
    String smID;

    public String getSmID() {
        return smID;
    }

    public void setSmID(String smID) {
        this.smID = smID;
    }

    @Override
    public String getAccountName() {
        return mAccountName;
    }

    @Override
    public String getAccountID() {
        return mAccountID;
    }

    @Override
    public boolean isAccountAssociated() {
        return mIsAccountAssociated;
    }

    @Override
    public String getAccountURL() {
        return mAccountURL;
    }

    @Override
    public List getAuthTypeModes() {
        return mAuthTypeModes;
    }

    @Override
    public String getImageURL() {
        return mImageUrl;
    }

    @Override
    public String getMessage() {
        return mExtraMessage;
    }

    @Override
    public AccountServiceName getAccountServiceName() {
        return mAccountServiceName;
    }

    /**
     * This builds a new AccountServiceName from the raw string on each call, so the getter returns
     * that wrapper object and not the string that was passed in.
     */
    void setAccountServiceName(String serviceName) {
        mAccountServiceName = new AccountServiceName(serviceName);
    }

    void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    void setAccountID(String accountID) {
        mAccountID = accountID;
    }

    /**
     * This setter is public and declared by the Account interface, unlike the other account
     * setters, so code outside the package can mark the account as linked or unlinked.
     */
    @Override
    public void setIsAccountAssociated(boolean isAccountAssociated) {
        mIsAccountAssociated = isAccountAssociated;
    }

    void setAccountURL(String accountURL) {
        mAccountURL = accountURL;
    }

    protected void setAuthTypeModes(List authTypeModes) {
        mAuthTypeModes = authTypeModes;
    }

    protected void setImageURL(String imageUrl) {
        mImageUrl = imageUrl;
    }

    protected void setTOSPageUrl(String pageUrl) {
        mTOSPageUrl = pageUrl;
    }

    @Override
    public String getTOSPageUrl() {
        return mTOSPageUrl;
    }

    protected void setSignUpSupported(boolean isSignUpSupported) {
        mIsSignUpSupported = isSignUpSupported;
    }

    protected void setSignUpParamsList(List signUpParamsList) {
        mSignUpParamsList = signUpParamsList;
    }

    @Override
    public List getSignUpParamsList() {
        return mSignUpParamsList;
    }

    @Override
    public boolean IsSignUpSupported() {
        return mIsSignUpSupported;
    }

    protected void setMessage(String extraMessage) {
        mExtraMessage = extraMessage;
    }

}
