package com.quavorio.smartlink.apptalk.mirroring.exception;

/**
 * Exception for Device Not Supported
 */
public class DeviceNotSupportedException extends Exception {

    /**
     * Reference Error Code
     */
    private int errorCode;

    /**
     * Getters
     *
     * @return Error Code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Setters
     *
     * @param errorCode Error Code
     * @return Object of {@link DeviceNotSupportedException}
     */
    public DeviceNotSupportedException setErrorCode(int errorCode) {
        // Returns this so the code can be set while throwing, as in throw new
        // DeviceNotSupportedException(msg).setErrorCode(code). The code stays 0 if never set.
        this.errorCode = errorCode;
        return this;
    }

    public DeviceNotSupportedException() {
        super();
    }

    public DeviceNotSupportedException(String message) {
        super(message);
    }

    public DeviceNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceNotSupportedException(Throwable cause) {
        super(cause);
    }
}
