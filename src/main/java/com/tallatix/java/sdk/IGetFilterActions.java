/*
 * Success passes the filters as one String, not as a collection; failure passes an error string.
 */
package com.tallatix.java.sdk;

public interface IGetFilterActions {
    public void onResponse(String arrayListFilters);
    public void onError(String error);


}
