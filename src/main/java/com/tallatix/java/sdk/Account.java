/*
 * Read-mostly view of one linked-service account: its identity, display URLs and message, sign-up
 * support and parameters, accepted authentication modes, and a settable flag recording whether it
 * is associated.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.AccountServiceName;

import java.util.List;

public interface Account {

    String getAccountID();

    String getAccountName();

    AccountServiceName getAccountServiceName();

    String getImageURL();

    String getAccountURL();

    String getMessage();

    boolean IsSignUpSupported();

    /**
     * Raw List; this interface does not fix the element type, and neither does getAuthTypeModes.
     */
    List getSignUpParamsList();

    String getTOSPageUrl();

    List getAuthTypeModes();

    boolean isAccountAssociated();

    void setIsAccountAssociated(boolean isAccountAssociated);
}
