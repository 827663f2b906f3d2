/*
 * Exposes the session, RSM switch and user name that app code reads.
 */
package com.tallatix.android.app;

import com.tallatix.java.sdk.Session;

public interface IAhaApplication {
    Session getAhaSession();

    boolean isRsmEnabled();

    String getUserName();
}
