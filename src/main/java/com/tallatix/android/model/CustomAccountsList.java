/*
 * Holds the descriptive data for one account entry: URLs for the account, its image, logout and
 * terms-of-service page, display strings, a service name, raw lists of auth type modes and sign-up
 * parameters, and a sign-up flag. Each value is stored and read through its own setter and getter,
 * with no checks, so strings and lists stay null and the flag stays false until set.
 */
package com.tallatix.android.model;

import com.tallatix.java.sdk.enums.AccountServiceName;

import java.util.List;

public class CustomAccountsList {
	
	private String accountURL;
	private String imageURL;
	private String accountType;
	private String title;
	private String loginName;
	private String description;
	private String logoutURL;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace it
	 * without the accessors.
	 */
	AccountServiceName mAccountServiceName;
	/**
	 * Raw List, so element types are not checked at compile time; the getter hands back this same
	 * reference.
	 */
	List mAuthTypeModes;
	private String mTOSPageUrl;
	/**
	 * Also a raw List, set and returned as the same reference by setSignUpParamsList and
	 * getSignUpParamsList.
	 */
	private List mSignUpParamsList;
	private boolean mIsSignUpSupported;

	public List getAuthTypeModes() {
		return mAuthTypeModes;
	}

	public void setAuthTypeModes(List authTypeModes) {
		this.mAuthTypeModes = authTypeModes;
	}

	public AccountServiceName getAccountServiceName() {
		return mAccountServiceName;
	}

	public void setAccountServiceName(AccountServiceName serviceName) {
		this.mAccountServiceName = serviceName;
	}

	public String getAccountURL() {
		return accountURL;
	}

	public void setAccountURL(String accountURL) {
		this.accountURL = accountURL;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTOSPageUrl(String mTOSPageUrl) {
		this.mTOSPageUrl = mTOSPageUrl;
	}
	
	public String getTOSPageUrl() {
		return this.mTOSPageUrl;
	}
	
	public void setSignUpParamsList(List signUpParamsList) {
		this.mSignUpParamsList = signUpParamsList;
	}
	
	public List getSignUpParamsList() {
		return this.mSignUpParamsList;
	}
	
	public void setSignUpSupported(boolean isSignUpSupported) {
		this.mIsSignUpSupported = isSignUpSupported;
	}
	
	/**
	 * Returns false until setSignUpSupported has been called with true.
	 */
	public boolean IsSignUpSupported() {
		return this.mIsSignUpSupported;
	}
}
