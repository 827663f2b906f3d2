/*
 * Receives requestAssociatedAccountList results as a raw List, or an argument-less error.
 */
package com.tallatix.java.sdk;

import java.util.List;

public interface IAssociatedAccountsRequestListener {

    public void onResponse(List MngrList);

    public void onErrorResponse();
}
