/*
 * Outcome of a credentials authentication: a success flag and an accompanying message.
 */
package com.tallatix.java.sdk;

public interface AccountCredentialsResult {

    boolean isSuccess();

    String getMessage();
}
