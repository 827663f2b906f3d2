/*
 * Delivers an AccountAuthInfo on success; the error path carries no details.
 */
package com.tallatix.java.sdk;

public interface IAuthenticationRulesListener {

    public void onResponse(AccountAuthInfo accountAuthInfo);

    public void onErrorResponse();


}
