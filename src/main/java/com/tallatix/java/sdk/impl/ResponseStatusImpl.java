/*
 * Wraps a private copy of a response's error list: success means the list is empty, getFirstError
 * returns its first entry or null, and getErrors exposes a read-only view.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.ResponseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResponseStatusImpl implements ResponseStatus
{

    private final List errors;

    public ResponseStatusImpl(List errors)
    {
        // Dereferences the argument so that a null list fails with NullPointerException before the
        // copy.
        errors.getClass();
        this.errors = new ArrayList(errors);
    }

    public boolean isSuccess()
    {
        return errors.isEmpty();
    }

    public AhaError getFirstError()
    {
        if (isSuccess())
        {
            return null;
        }
        return (AhaError) errors.get(0);
    }

    public List getErrors()
    {
        return Collections.unmodifiableList(errors);
    }
}
