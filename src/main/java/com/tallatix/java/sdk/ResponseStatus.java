package com.tallatix.java.sdk;

import java.util.List;

/**
 * The response status pattern similar as used in C#.
 */
public interface ResponseStatus {
    /**
     * This is a raw List of errors, so elements come back as Object and need a cast.
     */
    List getErrors();
    boolean isSuccess();
    AhaError getFirstError();
}
