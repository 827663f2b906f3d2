/*
 * Marker type for typed results of AhaApi.processRequest; it declares no members.
 */
package com.tallatix.java.sdk.impl.api;

public interface ApiResponse {
}
