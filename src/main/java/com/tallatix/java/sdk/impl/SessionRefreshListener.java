package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaError;

/**
 * This class should be implemented by classes that wish to listen to Refresh Session
 * responses.
 * 
 * 
 */
public interface SessionRefreshListener
{

    /**
     * A successful refresh carries no data; a failure delivers an AhaError rather than an
     * ErrorCode.
     */
    public void SessionRefreshRequestSuccessful();

    public void onSessionRefreshFailed(AhaError error);

}
