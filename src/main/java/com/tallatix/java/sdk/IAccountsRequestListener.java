/*
 * Same shape as IAccountsListRequestListener: a raw List on success, or an argument-less error.
 */
package com.tallatix.java.sdk;

import java.util.List;

public interface IAccountsRequestListener {
    public void onResponse(List loMgr);

    public void onErrorResponse();
}
