/*
 * Success passes a JSONObject together with a response String; failure passes an error string.
 */
package com.tallatix.java.sdk;

import org.json.JSONObject;

public interface IGetShortcutsAppInfo {
    void onResponse(final JSONObject jsonObject, final String response);

    void onErrorResponse(String error);
}
