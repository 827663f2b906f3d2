/*
 * Maps integer status codes onto a fixed set of shared StatusCode instances and back. valueOf
 * converts a number to an instance, and getStatusCode returns the number an instance was built
 * with. Instances come only from the private constructor, so comparing by identity against the
 * constants works. Alongside them sit three plain int fields for account sign-in and sign-up
 * results.
 */
package com.tallatix.java.sdk.impl.enums;

public class StatusCode {

    public final static StatusCode STATUS_CODE_OK = new StatusCode(0);

    /**
     * Maintenance is 2 here, while ErrorCode uses 33 for its maintenance constant, so the two
     * classes do not line up by number for this condition.
     */
    public final static StatusCode STATUS_CODE_SERVER_MAINTAINANCE = new StatusCode(2);
    public final static StatusCode STATUS_CODE_SESSION_EXPIRED = new StatusCode(501);
    public final static StatusCode STATUS_CODE_LOGIN_FAILED = new StatusCode(504);

    public final static StatusCode STATUS_CODE_EMAIL_ALREADY_REGISTERED = new StatusCode(505);

    public final static StatusCode STATUS_CODE_SESSION_TOKEN_EXPIRED = new StatusCode(511);

    public final static StatusCode STATUS_CODE_EMAIL_REQUIRES_VALIDATION = new StatusCode(1001);

    public final static StatusCode STATUS_CODE_STATION_ALREADY_ADDED = new StatusCode(1002);

    public final static StatusCode STATUS_CODE_INTERNAL_SERVER_ERROR = new StatusCode(9000);

    public final static StatusCode STATUS_CODE_NETWORK_ERROR = new StatusCode(9001);

    public final static StatusCode STATUS_CODE_STATION_IS_INACTIVE = new StatusCode(10115);

    public final static StatusCode STATUS_CODE_SESSION_REQUESTS_EXCEEDED = new StatusCode(20999);

    public final static StatusCode STATUS_CODE_PASSWORD_NOT_SET = new StatusCode(20016);

    public final static StatusCode STATUS_CODE_INVALID_TOKEN = new StatusCode(2000);

    /**
     * These three are ordinary mutable static ints, not StatusCode instances.
     * ACCOUNTS_SIGNUP_SUCCESS has no initializer, so it starts at 0, the same number as
     * STATUS_CODE_OK.
     */
    public static int ACCOUNTS_SIGNIN_SUCCESS = 200;

    public static int ACCOUNTS_SIGNUP_SUCCESS;

    public static int ACCOUNTS_SIGN_UP_NOT_SUCCESS = 1000;

    private final int statusCode;

    private StatusCode(int _statusCode) {
        statusCode = _statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Unlisted numbers map to STATUS_CODE_OK, so valueOf(404) returns the success instance, and
     * the result alone cannot tell an unknown code from 0.
     */
    public static StatusCode valueOf(int _statusCode) {
        StatusCode statusCode = null;
        switch (_statusCode) {

            case 0:
                statusCode = StatusCode.STATUS_CODE_OK;
                break;
            case 2:
                statusCode = StatusCode.STATUS_CODE_SERVER_MAINTAINANCE;
                break;
            case 501:
                statusCode = StatusCode.STATUS_CODE_SESSION_EXPIRED;
                break;
            case 511:
                statusCode = StatusCode.STATUS_CODE_SESSION_TOKEN_EXPIRED;
                break;
            case 2000:
                statusCode = StatusCode.STATUS_CODE_INVALID_TOKEN;
                break;
            case 504:
                statusCode = StatusCode.STATUS_CODE_LOGIN_FAILED;
                break;
            case 505:
                statusCode = StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED;
                break;
            case 1001:
                statusCode = StatusCode.STATUS_CODE_EMAIL_REQUIRES_VALIDATION;
                break;
            case 1002:
                statusCode = StatusCode.STATUS_CODE_STATION_ALREADY_ADDED;
                break;
            case 10115:
                statusCode = StatusCode.STATUS_CODE_STATION_IS_INACTIVE;
                break;
            case 20999:
                statusCode = StatusCode.STATUS_CODE_SESSION_REQUESTS_EXCEEDED;
                break;
            // Both 513 and 20016 give STATUS_CODE_PASSWORD_NOT_SET, so
            // valueOf(513).getStatusCode() returns 20016 rather than 513.
            case 513:
            case 20016:
                statusCode = StatusCode.STATUS_CODE_PASSWORD_NOT_SET;
                break;
            case 9000:
                statusCode = StatusCode.STATUS_CODE_INTERNAL_SERVER_ERROR;
                break;
            case 9001:
                statusCode = StatusCode.STATUS_CODE_NETWORK_ERROR;
                break;
            default:
                statusCode = StatusCode.STATUS_CODE_OK;
                break;
        }

        return statusCode;
    }

}
