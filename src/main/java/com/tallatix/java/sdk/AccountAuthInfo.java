/*
 * Describes how an account authenticates: an auth type, a message and an image URL.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.AccountAuthType;

import java.net.URL;

public interface AccountAuthInfo {

    AccountAuthType getAuthType();

    String getMessage();

    URL getImageURL();

}
