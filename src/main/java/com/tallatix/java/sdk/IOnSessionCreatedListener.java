/*
 * Argument-less notification registered through AhaService.addOnSessionCreatedListener.
 */
package com.tallatix.java.sdk;

public interface IOnSessionCreatedListener {
    void onSessionCreated();
}
