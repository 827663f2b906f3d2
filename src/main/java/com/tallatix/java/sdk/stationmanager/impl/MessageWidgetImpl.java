package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.MessageWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of <code>MessageWidget</code> interface
 * 
 */
public class MessageWidgetImpl extends WidgetBaseImpl implements MessageWidget, IJsonFieldNameConstants {

	/**
	 * Text message
	 */
	protected String mMessageStr;

	/**
	 * Reads value for "messageStr" attribute.
	 * 
	 * @see com.tallatix.java.sdk.stationmanager.MessageWidget#getMessageStr()
	 */
	public String getMessageStr() {
		return mMessageStr != null ? new String(mMessageStr) : null;
	}

	/**
	 * Sets the value for "messageStr" attribute.
	 * @param argMessageStr value for "messageStr" attribute
	 */
	public void setMessageStr(String argMessageStr) {
		mMessageStr = argMessageStr == null ? null : new String(argMessageStr);
	}

	/**
	 * Populates attribute values from a JSONObject.
	 * This overrides WidgetBaseImpl, and adds
	 * specific fields from MessageWidget implementation.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			setMessageStr(argJSONObject.optString("messageStr"));
		}
	}

	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @return Newly instantiated MessageWidgetImpl object
	 * @throws JSONException 
	 */
	public static MessageWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final MessageWidgetImpl theImpl = new MessageWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}


	public JSONObject toJSONObject() throws JSONException {
		final JSONObject theJSONObject = new JSONObject();

		if (mMessageStr != null && !mMessageStr.equals(""))
			theJSONObject.put("messageStr", getMessageStr());

		return theJSONObject;
	}
	
	@Override
	public String getType() {
		String widgetClassName = MessageWidget.class.getName();
		if(widgetClassName != null){
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}
}
