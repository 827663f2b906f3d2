/*
 * Builds JSON pieces for outgoing requests. putDeviceInfoObject adds a "deviceInfo" object to a
 * given request, taken from the first source found: DeviceInformation.Instance, the headUnitInfo
 * argument when a session exists, the static mDeviceInformation, or headUnitInfo with no session.
 * createParametersPlayAction builds the parameters of a play action for one content item.
 * mDeviceInformation is shared state, written by setDeviceInformation and overwritten whenever the
 * global instance exists.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONTranslateWriter {
    private static String TAG = "JSONTranslateWriter";
    /**
     * Third-choice device source, also replaced by DeviceInformation.Instance whenever
     * putDeviceInfoObject finds that instance set.
     */
    private static DeviceInformation mDeviceInformation;

    public static void setDeviceInformation(DeviceInformation headUnitInfo) {
        //Set the head unit information
        mDeviceInformation = headUnitInfo;
    }

    /**
     * Only non-null fields are written, under the keys make, model, submodel, modelYear, serial
     * and vin.
     */
    public synchronized static void putDeviceInfoObject(JSONObject jSONObject, DeviceInformation headUnitInfo) throws JSONException {
    	JSONObject deviceInfo = new JSONObject();
        if (DeviceInformation.Instance != null) {
        	ALog.i(TAG, "DeviceInformation.Instance is not null");
            mDeviceInformation = DeviceInformation.Instance;
            if (mDeviceInformation.getMake() != null)deviceInfo.put("make", mDeviceInformation.getMake());
            if (mDeviceInformation.getModel() != null)deviceInfo.put("model", mDeviceInformation.getModel());
            if (mDeviceInformation.getSubModel() != null)deviceInfo.put("submodel", mDeviceInformation.getSubModel());
            if (mDeviceInformation.getModelYear() != null)deviceInfo.put("modelYear", mDeviceInformation.getModelYear());
            if (mDeviceInformation.getSerial() != null)deviceInfo.put("serial", mDeviceInformation.getSerial());
            if (mDeviceInformation.getVin() != null)deviceInfo.put("vin", mDeviceInformation.getVin());
            jSONObject.put("deviceInfo", deviceInfo);
        } else if (SessionImpl.getInstance()!= null && headUnitInfo != null) {
        	ALog.i(TAG, "headUnitInfo Info is not null");
            if (headUnitInfo.getMake() != null) deviceInfo.put("make", headUnitInfo.getMake());
            if (headUnitInfo.getModel() != null) deviceInfo.put("model", headUnitInfo.getModel());
            if (headUnitInfo.getSubModel() != null) deviceInfo.put("submodel", headUnitInfo.getSubModel());
            if (headUnitInfo.getModelYear() != null) deviceInfo.put("modelYear", headUnitInfo.getModelYear());
            if (headUnitInfo.getSerial() != null) deviceInfo.put("serial", headUnitInfo.getSerial());
            if (headUnitInfo.getVin() != null) deviceInfo.put("vin", headUnitInfo.getVin());
            jSONObject.put("deviceInfo", deviceInfo);
        } else if (mDeviceInformation != null){
        	ALog.i(TAG, "mDevice Info is not null");
        	if (mDeviceInformation.getMake() != null) deviceInfo.put("make",mDeviceInformation.getMake());
            if (mDeviceInformation.getModel() != null) deviceInfo.put("model", mDeviceInformation.getModel());
            if (mDeviceInformation.getSubModel() != null) deviceInfo.put("submodel", mDeviceInformation.getSubModel());
            if (mDeviceInformation.getModelYear() != null) deviceInfo.put("modelYear", mDeviceInformation.getModelYear());
            if (mDeviceInformation.getSerial() != null) deviceInfo.put("serial", mDeviceInformation.getSerial());
            if (mDeviceInformation.getVin() != null) deviceInfo.put("vin", mDeviceInformation.getVin());
            jSONObject.put("deviceInfo", deviceInfo);
        } else if (headUnitInfo == null) {
        	ALog.d(TAG,"controlling device - headUnitInfo is null so deviceInfo will not be sent in this beacon.");
        } else if (headUnitInfo.isEmpty()) {
        	jSONObject.put("deviceInfo", deviceInfo);
        } else {
        	if (headUnitInfo.getMake() != null) deviceInfo.put("make",headUnitInfo.getMake());
        	if (headUnitInfo.getModel() != null) deviceInfo.put("model", headUnitInfo.getModel());
        	if (headUnitInfo.getSubModel() != null) deviceInfo.put("submodel", headUnitInfo.getSubModel());
        	if (headUnitInfo.getModelYear() != null) deviceInfo.put("modelYear", headUnitInfo.getModelYear());
        	if (headUnitInfo.getSerial() != null) deviceInfo.put("serial", headUnitInfo.getSerial());
        	if (headUnitInfo.getVin() != null) deviceInfo.put("vin", headUnitInfo.getVin());
        	jSONObject.put("deviceInfo", deviceInfo);
        }
    }

    /**
     * contentId is always written, and sourceSmId only when StringUtility reports it non-empty; a
     * JSONException is logged and null returned, so callers must handle null.
     */
    public static JSONObject createParametersPlayAction(ContentImpl currentContent) {
        try {
            JSONObject json = new JSONObject();
            json.put("contentId", currentContent.getContentId());
            if (!StringUtility.isEmpty(currentContent.getSourceStationManagerId())) {
                json.put("sourceSmId", currentContent.getSourceStationManagerId());
            }
            return json;
        } catch (JSONException jsonEx) {
            ALog.w(TAG, "Unable to build play action object", jsonEx);
            return null;
        }
    }
}
