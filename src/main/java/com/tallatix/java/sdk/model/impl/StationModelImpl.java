/*
 * Holds one station's identity, playback, state, preset, ordering, description and content-update
 * data, filled from a station JSON object and written back to one. fromJSONObject creates the
 * instance and runs initializeFromJSONObject, which copies each field only when its key is
 * present, so absent keys leave fields null rather than zero or empty. The nested stationState
 * object supplies four fields, and description is handed to StationDescriptionImpl. contentUpdate
 * is parsed into a ContentUpdateModelImpl whose version is also copied into mContentVersion.
 * Action results and error are set only through their setters and are neither read from nor
 * written to JSON.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.model.IStationModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Station model built from the station JSON returned by the server.
 */
public class StationModelImpl implements IStationModel, IJsonFieldNameConstants {
	/**
	 * The user station id.
	 * */
	protected String mUsrStationId;
	/**
	 * The content version stored inside the content update model.
	 */
	protected String mContentVersion;

	/**
	 * The last played content of the station.
	 * */
	protected String mLastPlayedContent;
	/**
	 * The date of the last played content.
	 */
	protected Long mLastPlayedContentDate;
	/**
	 * Station state version.
	 * */
	protected Long mStationStateVer;
	/**
	 * The status of the station state.
	 * */
	protected String mStationStateStatus;
	/**
	 * The current status of the external app.
	 * */
	protected String mStationStateExtAppStatus;
	/**
	 * The external app url.
	 * */
	protected String mStationStateExtAppUrl;
	/**
	 * The preset index assigned to this station. Null if there is no index.
	 */
	protected Integer mPresetIndex;

	/**
	 * The order of the station in the station list.
	 */
	protected Integer mStationOrder;
	/**
	 * Typed as the implementation so that toJsonObject can call toJSONObject on it;
	 * getStationDescription exposes it through the interface type.
	 */
	protected StationDescriptionImpl mStationDescription;
	/**
	 * The action results string.
	 * */
	protected String mActionResults;
	/**
	 * The content Update object.
	 * */
	protected ContentUpdateModelImpl mContentUpdate;
	/**
	 * Error message; null if none was set.
	 * */
	protected String mError;

	public static StationModelImpl fromJSONObject(JSONObject station) throws JSONException {
		StationModelImpl stationModel = new StationModelImpl();
		stationModel.initializeFromJSONObject(station);
		return stationModel;
	}

	/**
	 * A null argument leaves every field unchanged. Calling this on an already filled instance
	 * overwrites only the fields whose keys are present and keeps the rest.
	 */
	public void initializeFromJSONObject(JSONObject jsonStation) throws JSONException {
		if (jsonStation != null) {
			if (jsonStation.has("usrStationId")) {
				setUsrStationId(jsonStation.optString("usrStationId"));
			}
			if (jsonStation.has("lastPlayedContent")) {
				String lastPlayedContent = jsonStation.optString("lastPlayedContent");
				setLastPlayedContent(lastPlayedContent);
			}
			if (jsonStation.has("lastPlayedContentDate")) {
				// getLong throws JSONException when the value cannot be read as a number. The opt
				// calls used for most other fields fall back to defaults instead.
				setLastPlayedContentDate(new Long(jsonStation.getLong("lastPlayedContentDate")));
			}
			JSONObject jsonStationState = jsonStation.optJSONObject("stationState");
			if (jsonStationState != null) {
				if (jsonStationState.has("stateVer")) {
					setStationStateVer(new Long(jsonStationState.getLong("stateVer")));
				}
				if (jsonStationState.has("status")) {
					setStationStateStatus(jsonStationState.optString("status"));
				}
				if (jsonStationState.has("extAppStatus")) {
					setStationStateExtAppStatus(jsonStationState.optString("extAppStatus"));
				}
				if (jsonStationState.has("extAppUrl")) {
					setStationStateExtAppUrl(jsonStationState.optString("extAppUrl"));
				}
			}
			if (jsonStation.has("presetIndex")) {
				// optInt yields 0 for a present but non-numeric value, so such a preset index
				// reads as 0 rather than null.
				setPresetIndex(new Integer(jsonStation.optInt("presetIndex")));
			}
			if (jsonStation.has("stationOrder")) {
				setStationOrder(new Integer(jsonStation.optInt("stationOrder")));
			}

			JSONObject jsonStationDescription = jsonStation.optJSONObject("description");
			if (jsonStationDescription != null) {
				setStationDescription(StationDescriptionImpl.fromJSONObject(jsonStationDescription));
			}

			new JSONObject();

			JSONObject jsonContentUpdate = jsonStation.optJSONObject("contentUpdate");
			// The content version is derived from the freshly parsed update, which keeps the two
			// in step. When contentUpdate is absent, both keep their previous values.
			if (jsonContentUpdate != null) {
				mContentUpdate = ContentUpdateModelImpl.fromJSONObject(jsonContentUpdate);
				setContentVersion(mContentUpdate.getContentVer());
			}
		}
	}

	/**
	 * Null fields are dropped from the output, because put with a null value removes the key. The
	 * stationState object is always written, even when empty. The description and the content
	 * update are omitted when they are not set.
	 */
	public JSONObject toJsonObject() throws JSONException {
		// The content version is not written as its own key; it comes back only through the
		// contentUpdate object's contentVer.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("usrStationId", getUsrStationId());
		jsonObject.put("lastPlayedContent", getLastPlayedContent());
		jsonObject.put("lastPlayedContentDate", getLastPlayedContentDate());
		JSONObject jsonStationState = new JSONObject();
		jsonStationState.put("stateVer", getStationStateVer());
		jsonStationState.put("status", getStationStateStatus());
		jsonStationState.put("extAppStatus", getStationStateExtAppStatus());
		jsonStationState.put("extAppUrl", getStationStateExtAppUrl());
		jsonObject.put("stationState", jsonStationState);

		jsonObject.put("presetIndex", getPresetIndex());
		jsonObject.put("stationOrder", getStationOrder());
		// The cast always holds, because the stored field is declared as StationDescriptionImpl.
		JSONObject jsonStationDescription = getStationDescription() == null ? null
				: ((StationDescriptionImpl) getStationDescription()).toJSONObject();
		jsonObject.put("description", jsonStationDescription);
		// The nested update writes only its version, paging flags and deleteAll flag, so its lists
		// do not survive this serialization.
		JSONObject jsonContentUpdate = getContentUpdate() == null ? null : getContentUpdate().toJsonObject();
		jsonObject.put("contentUpdate", jsonContentUpdate);

		return jsonObject;
	}

	public String getUsrStationId() {
		return mUsrStationId;
	}

	public String getContentVersion() {
		return mContentVersion;
	}

	public void setContentVersion(String contentVersion) {
		mContentVersion = contentVersion;
	}

	public String getLastPlayedContent() {
		return mLastPlayedContent;
	}

	public Long getLastPlayedContentDate() {
		return mLastPlayedContentDate;
	}

	public Long getStationStateVer() {
		return mStationStateVer;
	}

	public String getStationStateStatus() {
		return mStationStateStatus;
	}

	public String getStationStateExtAppStatus() {
		return mStationStateExtAppStatus;
	}

	public String getStationStateExtAppUrl() {
		return mStationStateExtAppUrl;
	}

	public Integer getPresetIndex() {
		return mPresetIndex;
	}

	public StationDescription getStationDescription() {
		return mStationDescription;
	}

	/**
	 * Returns the same object as getStationDescription, typed as the implementation.
	 */
	public StationDescriptionImpl getStationDescriptionImpl() {
		return mStationDescription;
	}

	public String getActionResults() {
		return mActionResults;
	}

	public ContentUpdateModelImpl getContentUpdate() {
		return mContentUpdate;
	}

	public Integer getStationOrder() {
		return mStationOrder;
	}

	public String getError() {
		return mError;
	}

	public void setUsrStationId(String usrStationId) {
		mUsrStationId = usrStationId;
	}

	public void setLastPlayedContent(String lastPlayedContent) {
		mLastPlayedContent = lastPlayedContent;
	}

	public void setLastPlayedContentDate(Long lastPlayedContentDate) {
		mLastPlayedContentDate = lastPlayedContentDate;
	}

	public void setStationStateVer(Long stationStateVer) {
		mStationStateVer = stationStateVer;
	}

	public void setStationStateStatus(String stationStateStatus) {
		mStationStateStatus = stationStateStatus;
	}

	public void setStationStateExtAppStatus(String stationStateExtAppStatus) {
		mStationStateExtAppStatus = stationStateExtAppStatus;
	}

	public void setStationStateExtAppUrl(String stationStateExtAppUrl) {
		mStationStateExtAppUrl = stationStateExtAppUrl;
	}

	public void setPresetIndex(Integer presetIndex) {
		mPresetIndex = presetIndex;
	}

	public void setStationDescription(StationDescriptionImpl stationDescription) {
		mStationDescription = stationDescription;
	}

	public void setActionResults(String actionResults) {
		mActionResults = actionResults;
	}

	/**
	 * Setting the update here leaves mContentVersion unchanged; only initializeFromJSONObject
	 * copies the version across.
	 */
	public void setContentUpdate(ContentUpdateModelImpl contentUpdate) {
		mContentUpdate = contentUpdate;
	}

	public void setStationOrder(Integer stationOrder) {
		mStationOrder = stationOrder;
	}

	public void setError(String error) {
		mError = error;
	}

}
