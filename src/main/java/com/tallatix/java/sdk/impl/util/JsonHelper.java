/*
 * Builds the JSON event record that is sent to the event log, with a new object created on each
 * call.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains helper methods for constructing JsonObjects.
 */
public class JsonHelper implements IJsonFieldNameConstants
{
	public static JSONObject createEventLogJsonObject(int eventType, int eventSeverity, String eventDesc)
			throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("eventType", eventType);
		jsonObj.put("eventSeverity", eventSeverity);
		// Appending an empty string turns a null description into the text "null", because
		// JSONObject.put would otherwise drop the key.
		jsonObj.put("eventDesc", eventDesc + "");
		return jsonObj;
	}
}
