package com.tallatix.java.sdk;

/**
 * <p>Callback interface IDriverDistractionNotification</p>
 * <p>
 * This callback is used to notify the driver distraction info to app.
 * </p>
 */
public interface IDriverDistractionNotification {

    /**
     * No arguments are passed, so the update itself carries no data.
     */
    public void onDriverDistractionUpdate();

}
