/*
 * Implemented by each request type; the name identifies the kind of request.
 */
package com.tallatix.java.sdk.impl.api;

public interface ApiRequest {
	public String getRequestName();
}
