/*
 * Callback for pinAuthStatusForDeviceRequest: an auth flag with a message, or an error string.
 */
package com.tallatix.java.sdk;

public interface ICallBackPINAuthService {
    public void onResponse(boolean isAccountAuth, String errorMsg);

    public void onErrorResponse(String error);


}
