/*
 * Empty SessionHandle implementation; it declares no fields or methods of its own.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.SessionHandle;

public class SessionHandleImpl implements SessionHandle
{
}
