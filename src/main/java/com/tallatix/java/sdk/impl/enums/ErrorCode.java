/*
 * Lists error conditions as shared constants, each holding an integer code read through
 * getErrorCode. The constructor is private and there is no lookup from an integer, so these are
 * the only instances, and code compares them by identity or by number.
 */
package com.tallatix.java.sdk.impl.enums;

public class ErrorCode {
    public final static ErrorCode ERR_OK = new ErrorCode(0);		/* success */
    public final static ErrorCode ERR_ALREADY_INITIALIZED = new ErrorCode(1);
    public final static ErrorCode ERR_UNEXPECTED_RESPONSE_FORMAT = new ErrorCode(12);
    public final static ErrorCode ERR_SERVER_TIMEOUT = new ErrorCode(31);
    public final static ErrorCode ERR_NO_NETWORK_CONNECTIVITY = new ErrorCode(32);
    public final static ErrorCode ERR_SERVER_DOWN_FOR_MAINTENANCE = new ErrorCode(33);

    /**
     * The integers 501, 504, 505 and 511 also appear in StatusCode, as do 1001, 1002, 2000, 10115,
     * 20016 and 20999 further down. The two classes share no instances, so match them by number.
     */
    public final static ErrorCode ERR_BAD_LOGIN_CREDENTIALS = new ErrorCode(504);
    public final static ErrorCode ERR_EMAIL_ALREADY_REGISTERED = new ErrorCode(505);
    public final static ErrorCode ERR_SESSION_EXPIRED = new ErrorCode(501);
    public final static ErrorCode ERR_CREATING_SESSION_TOKEN_EXPIRED = new ErrorCode(511);

    public final static ErrorCode ERR_UNRECOGNIZED_FBUID = new ErrorCode(102);
    public final static ErrorCode ERR_EMAIL_REQUIRES_VALIDATION = new ErrorCode(1001);
    public final static ErrorCode ERR_STATION_ALREADY_ADDED = new ErrorCode(1002);
    public final static ErrorCode ERR_USER_INFO_OUT_OF_DATE = new ErrorCode(104);
    public final static ErrorCode ERR_UPDATE_REQUIRED = new ErrorCode(105);
    public final static ErrorCode ERR_SESSION_OBJECT_IN_USE = new ErrorCode(106);
    public final static ErrorCode ERR_STATION_IS_INACTIVE = new ErrorCode(10115);

    public final static ErrorCode ERR_TERMINATED_BY_REQUEST = new ErrorCode(201);
    public final static ErrorCode ERR_PASSWORD_NOT_SET = new ErrorCode(20016);
    public final static ErrorCode ERR_REQUEST_EXCEEDED = new ErrorCode(20999);

    public final static ErrorCode ERR_INVALID_OAUTH_TOKEN = new ErrorCode(2000);

    private final int errorCode;

    private ErrorCode(int code) {
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
