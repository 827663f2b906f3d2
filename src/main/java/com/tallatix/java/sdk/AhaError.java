package com.tallatix.java.sdk;

/**
 * <p>
 * A AhaError describes an error returned by the aha server.
 * </p>
 */
public interface AhaError {

    String getDescription();

    /**
     * Numeric code next to the text, so callers can branch on it without parsing the description.
     */
    int getCode();
}
