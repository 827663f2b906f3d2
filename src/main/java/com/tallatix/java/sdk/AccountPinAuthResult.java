/*
 * PIN-style authorization data: a verification URL plus an OAuth request token and its secret.
 */
package com.tallatix.java.sdk;

public interface AccountPinAuthResult {

    String getVerificationURL();

    String getOAuthReqToken();

    String getOAuthReqTokenSecret();
}
