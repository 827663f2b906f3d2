/*
 * Receives requestAccountList results: a raw List on success, or a bare error signal.
 */
package com.tallatix.java.sdk;

import java.util.List;

public interface IAccountsListRequestListener {
    public void onResponse(List loMgr);

    public void onErrorResponse();

}
