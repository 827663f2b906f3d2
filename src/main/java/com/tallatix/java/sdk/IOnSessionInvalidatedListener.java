/*
 * Registered through AhaService.addOnSessionInvalidatedListener; receives a single boolean session
 * state.
 */
package com.tallatix.java.sdk;

public interface IOnSessionInvalidatedListener {
    void onSessionInvalidated(boolean sessionState);

}
