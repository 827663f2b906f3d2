package com.tallatix.java.sdk.platform;

/**
 * Supplied by the host platform and held in PlatformContext to report connectivity.
 */
public interface NetworkStatusListener {
    /**
     * Return true if the device is connected to the Internet
     *
     * @return true if the device is connected to the Internet
     */
    public boolean isConnected();

}
