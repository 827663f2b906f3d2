/*
 * Wraps a service status code in one of three shared constants, OK, WARN and ERROR, which callers
 * can compare by reference and read back as an int.
 */
package com.tallatix.java.sdk.impl.enums;

/**
 *
 * The Enumeration of service status Types
 */

public class StatusType {
    public static final StatusType STATUS_TYPE_OK = new StatusType(0);
    public static final StatusType STATUS_TYPE_WARN = new StatusType(1);
    public static final StatusType STATUS_TYPE_ERROR = new StatusType(2);

    private final int statusType;

    private StatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusType() {
        return statusType;
    }

    /**
     * Maps 1 and 2 to their constants; every other int, including 0 and negative values, yields
     * STATUS_TYPE_OK.
     */
    public static StatusType valueOf(int value) {
        switch (value) {
            case 1:
                return STATUS_TYPE_WARN;
            case 2:
                return STATUS_TYPE_ERROR;
            default:
                return STATUS_TYPE_OK;
        }
    }
}
