/*
 * Defines a fixed set of five account authentication kinds as shared instances, each holding its
 * own name string. The constructor is private, so callers can use only these five constants and
 * compare them by reference. getAccountAuthType returns the stored string, and toString maps an
 * instance back to a fixed name.
 */
package com.tallatix.java.sdk.enums;

public class AccountAuthType {
    public static final AccountAuthType CREDENTIALS     = new AccountAuthType("CREDENTIALS");
    public static final AccountAuthType OAUTH2DEVICE    = new AccountAuthType("OAUTH2DEVICE");
    public static final AccountAuthType PINAUTH         = new AccountAuthType("PINAUTH");
    public static final AccountAuthType OAUTH2WEBPAGE   = new AccountAuthType("OAUTH2WEBPAGE");
    public static final AccountAuthType CLIENTTOKEN     = new AccountAuthType("CLIENTTOKEN");

    private String mAccountAuthType;
    private AccountAuthType(String accountAuthType) {
        mAccountAuthType = accountAuthType;
    }
    public String getAccountAuthType() {
        return mAccountAuthType;
    }
    /**
     * Compares the stored string by reference with each constant's string, in declaration order.
     * Each constant passes its own literal, so each of the five maps to its own name, and
     * UNDEFINED is the fallback.
     */
    public String toString() {
        String retVal = "UNDEFINED";
        if(mAccountAuthType == CREDENTIALS.getAccountAuthType())
        {
            retVal = "CREDENTIALS";
        }
        else if(mAccountAuthType == OAUTH2DEVICE.getAccountAuthType())
        {
            retVal = "OAUTH2DEVICE";
        }
        else if(mAccountAuthType == PINAUTH.getAccountAuthType())
        {
            retVal = "PINAUTH";
        }
        else if(mAccountAuthType == OAUTH2WEBPAGE.getAccountAuthType())
        {
            retVal = "OAUTH2WEBPAGE";
        }
        else if(mAccountAuthType == CLIENTTOKEN.getAccountAuthType())
        {
            retVal = "CLIENTTOKEN";
        }
        return retVal;
    }
}
