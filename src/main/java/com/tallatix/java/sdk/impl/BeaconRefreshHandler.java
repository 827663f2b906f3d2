/*
 * Callback interface that receives a beacon refresh as a JSON object.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

public interface BeaconRefreshHandler
{
    public void onBeaconRefresh(JSONObject refreshJson);
}
