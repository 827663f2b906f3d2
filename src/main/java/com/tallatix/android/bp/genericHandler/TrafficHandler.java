/*
 * Parses the request string as JSON and dispatches on its "req" field. The "data" object and the
 * request id go to one of two AhaProxy methods. An unknown type or malformed JSON is only logged,
 * and no answer is sent from here.
 */
package com.tallatix.android.bp.genericHandler;

import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for generic commands with handler flag 1: {"req":"setLocationTable"|"getTrafficData",
 * "data":{..}}. Both requests go to AhaProxy, which answers the head unit.
 */
public class TrafficHandler implements GenericCommandHandlerInterface {

	public static final String TAG = "TrafficHandler";
	public static final String REQ_SET_LOCATION_TABLE = "setLocationTable";
	public static final String REQ_GET_TRAFFIC_DATA = "getTrafficData";

	@Override
	public void sendGenericCommand(int requestId, String trafficUrlRequestData) {
		try {
			JSONObject reqData = new JSONObject(trafficUrlRequestData);
			// getString and getJSONObject throw JSONException when the field is missing or has the
			// wrong type; that is caught below, so nothing goes to AhaProxy.
			String reqType = reqData.getString("req");
			JSONObject data = reqData.getJSONObject("data");
			if (REQ_SET_LOCATION_TABLE.equals(reqType)) {
				AhaProxy.getInstance().sendRequestForTrafficDataAvailability(data, requestId);
			} else if (REQ_GET_TRAFFIC_DATA.equals(reqType)) {
				AhaProxy.getInstance().sendRequestToGetTrafficData(data, requestId);
			} else {
				ALog.i(TAG, "Unknown traffic request:: " + reqType);
			}
		} catch (JSONException e) {
			ALog.e(TAG, "JSON exception:::" + e);
		}
	}
}
