/*
 * Checked exception for an object judged invalid; its constructors only pass an optional message
 * and cause on to Exception and add no state of their own.
 */
package com.quavorio.smartlink.apptalk.mirroring.exception;

/**
 * Exception for Invalid Object
 */
public class InvalidObjectException extends Exception {

    public InvalidObjectException() {
        super();
    }

    public InvalidObjectException(String message) {
        super(message);
    }

    public InvalidObjectException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidObjectException(Throwable cause) {
        super(cause);
    }
}
