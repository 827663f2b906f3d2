/*
 * Success passes a JSONArray of results; failure passes an error message and a separate error
 * code.
 */
package com.tallatix.java.sdk;

import org.json.JSONArray;

public interface IHungryFilterSearch {
    void onSuccessResponse(JSONArray resultarray);

    void onErrorResponse(String error, String errorCode);
}
