package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaError;

/**
 * An error code with its text, as the callers build it from server status codes or local failures.
 */
public class ErrorImpl implements AhaError {

    public static final ErrorImpl NO_ERROR = new ErrorImpl(0, "");

    private final int code;
    private final String description;

    public ErrorImpl(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return code + ": " + description;
    }
}
