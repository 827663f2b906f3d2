/*
 * Argument-less notification registered through AhaService.addOnGuestModeSessionCreatedListener.
 */
package com.tallatix.java.sdk;

public interface IOnGuestModeSessionCreatedListener {
    void onGuestModeSessionCreated();
}
