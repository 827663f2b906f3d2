/*
 * Wraps one service-name string in a Serializable value object. Unlike the sibling types, its
 * public constructor accepts any string.
 */
package com.tallatix.java.sdk.enums;

import java.io.Serializable;

public class AccountServiceName implements Serializable {
    private String mAccountServiceName;

    public AccountServiceName(String accountServiceName) {
        mAccountServiceName = accountServiceName;
    }

    public String getAccountServiceName() {
        return mAccountServiceName;
    }
}
