package com.tallatix.java.sdk;

/**
 * Marker interface identifying a session.
 */
public interface SessionHandle {

}
