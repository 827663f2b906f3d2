package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * This class should be implemented by classes that wish to listen to Rate
 * Content responses.
 * 
 * 
 */
public interface RateContentRequestListener
{

    /**
     * Success callback for a rate-content request; failures arrive through
     * RateContentUnsuccessful.
     */
    public void RateContentSuccessful();

    public void RateContentUnsuccessful(ErrorCode errorCode);

}
