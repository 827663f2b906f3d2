/*
 * Callback reporting whether a user was created, with an ErrorCode on failure.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

public interface UserCreationRequestListener {
    void UserCreationSuccessful ();
    void UserCreationUnSuccessful (ErrorCode cause);
}
