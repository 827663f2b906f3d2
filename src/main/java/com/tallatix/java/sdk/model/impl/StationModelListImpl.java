/*
 * Holds an id and a list of station models, built from a JSON array of station objects and written
 * back as a JSON array. fromJSONArray converts each element through
 * StationModelImpl.fromJSONObject, and the id is set only through its setter.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.model.IStationModel;
import com.tallatix.java.sdk.model.IStationModelList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IStationModelList} implementation.
 */
public class StationModelListImpl implements IStationModelList, IJsonFieldNameConstants {

	protected String mStationListId;
	protected List mStationList;

	public void setStationListId(String stationListId) {
		mStationListId = stationListId;
	}

	public String getStationListId() {
		return mStationListId;
	}

	public void setStationList(List stationList) {
		mStationList = stationList;
	}

	public List getStationList() {
		// Returns a copy, so callers cannot change the stored list through it. A list must have
		// been set first, since the ArrayList copy constructor throws NullPointerException on
		// null.
		return new ArrayList(mStationList);
	}

	public static IStationModelList fromJSONArray(JSONArray stationList) throws JSONException {
		StationModelListImpl stationModelListImpl = new StationModelListImpl();
		// For a null array no list is set, so mStationList stays null.
		if (stationList != null) {
			int listSize = stationList.length();
			List stationModelList = new ArrayList();
			for(int i = 0; i < listSize; i++) {
				// Each element must be a JSON object, or getJSONObject throws and the stations
				// built so far are discarded.
				JSONObject jsonStation = stationList.getJSONObject(i);
				IStationModel stationModel = StationModelImpl.fromJSONObject(jsonStation);
				stationModelList.add(stationModel);
			}
			stationModelListImpl.setStationList(stationModelList);
		}
		return stationModelListImpl;
	}

	public JSONArray toJsonArray() throws JSONException {
		// The array is built from the list elements directly; each station's own toJsonObject is
		// not called here.
		JSONArray jsonArray = new JSONArray(mStationList);
		return jsonArray;
	}
}
