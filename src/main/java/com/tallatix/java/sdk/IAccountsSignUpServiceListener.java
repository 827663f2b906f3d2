/*
 * Sign-up outcome for signUpService: a success flag with an error message, or an error string.
 */
package com.tallatix.java.sdk;

public interface IAccountsSignUpServiceListener {
    public void onResponse(boolean isCreatAccSuccess, String errorMsg);

    public void onErrorResponse(String error);
}
