/*
 * Checked exception for a virtual display that could not be created; each constructor just
 * forwards an optional message and cause to Exception, with no extra fields.
 */
package com.quavorio.smartlink.apptalk.mirroring.exception;

/**
 * Exception for Virtual Display
 */
public class VirtualDisplayNotCreatedException extends Exception {

    public VirtualDisplayNotCreatedException() {
        super();
    }

    public VirtualDisplayNotCreatedException(String message) {
        super(message);
    }

    public VirtualDisplayNotCreatedException(String message, Throwable cause) {
        super(message, cause);
    }

    public VirtualDisplayNotCreatedException(Throwable cause) {
        super(cause);
    }
}
