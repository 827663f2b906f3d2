/*
 * Unlink outcome: a flag with an error message, or an error string alone.
 */
package com.tallatix.java.sdk;

public interface IAssociatedAccountUnlinkListener {
    public void onResponse(boolean isServiceUnLinked, String errorMsg);

    public void onErrorResponse(String error);
}
