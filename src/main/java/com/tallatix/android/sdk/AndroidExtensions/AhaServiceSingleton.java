/*
 * Holds one process-wide AhaService made by AhaServiceFactory and exposes it both through its
 * interface and as AhaServiceImpl. initialize must run before either getter, and until then both
 * getters throw NullPointerException. initialize throws IllegalArgumentException when the factory
 * returns anything other than an AhaServiceImpl.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

public class AhaServiceSingleton
{
    private static AhaService sAhaService;

    public static AhaService getInstance()
    {
        if (sAhaService == null)
        {
            throw new NullPointerException("AhaServiceSingleton.initialize(PlatformContext appContext) must be called before calling getInstance()");
        }

        return sAhaService;
    }

    public static AhaServiceImpl getImplInstance()
    {
        if (sAhaService == null)
        {
            throw new NullPointerException("AhaServiceSingleton.initialize(PlatformContext appContext) must be called before calling getInstance()");
        }

        return (AhaServiceImpl)sAhaService;
    }

    public static void initialize(PlatformContext appContext)
    {
        // The field is assigned before the type check, so when the check throws, the returned
        // object stays stored and getInstance still returns it.
        sAhaService = AhaServiceFactory.Instance.getInstance(appContext);
        if (!(sAhaService instanceof AhaServiceImpl))
        {
            throw new IllegalArgumentException("AhaServiceFactory.Instance.getInstance did not return an instance of AhaServiceImpl");
        }
    }
}
