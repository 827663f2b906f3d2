package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

import org.json.JSONObject;

/**
 * This class should be implemented by classes that wish to listen to responses
 * from send MyAha Config changes beacon requests.
 *
 */
public interface SentMyAhaConfigChangesListener
{

    /**
     * Receives the server's JSON response on success; a failure delivers only an ErrorCode.
     */
    public void ConfigChangesAffectedSuccessful(JSONObject jsonBeaconResponse);

    public void ConfigChangesAffectedUnSuccessful(ErrorCode errorCode);

}
