/*
 * Builds a station for a horizontal list from a JSON object and exposes it through the
 * WidgetListItemData accessors. The station name serves as the title, its data URL as the
 * identifier and its image URL as the picture.
 */
package com.tallatix.java.sdk.stationmanager;

import org.json.JSONObject;

public class HorizontalStation extends WidgetListItemData {

	private String mStationId;
	private String mStationCategory;
	private String mStationImgURL;
	private String mStationDataURL;
	private String mStationName;

	public String getStationId() {
		return mStationId;
	}

	public void setStationId(String stationId) {
		this.mStationId = stationId;
	}

	public String getStationCategory() {
		return mStationCategory;
	}

	public void setStationCategory(String stationCategory) {
		this.mStationCategory = stationCategory;
	}

	public String getStationImgURL() {
		return mStationImgURL;
	}

	public void setStationImgURL(String mStationImgURL) {
		this.mStationImgURL = mStationImgURL;
	}

	public String getStationDataURL() {
		return mStationDataURL;
	}

	public void setStationDataURL(String stationDataURL) {
		this.mStationDataURL = stationDataURL;
	}

	public String getStationName() {
		return mStationName;
	}

	public void setStationName(String stationName) {
		this.mStationName = stationName;
	}

	/**
	 * A null object yields a station with all fields null. Otherwise absent keys become empty
	 * strings through optString; note that the id is read from "id", while the other fields use
	 * "station"-prefixed keys.
	 */
	public static HorizontalStation fromJSONObject(JSONObject o) {

		HorizontalStation horizontalStation = new HorizontalStation();

		if (o != null) {
			horizontalStation.setStationId(o.optString("id"));
			horizontalStation.setStationCategory(o
					.optString("stationCategory"));
			horizontalStation.setStationDataURL(o
					.optString("stationDataUrl"));
			horizontalStation.setStationImgURL(o
					.optString("stationImgUrl"));
			horizontalStation.setStationName(o.optString("stationName"));
		}

		return horizontalStation;
	}
	
	//overrides from WidgetListItemData

	@Override
	public String getTitle() {
		return getStationName();
	}

	@Override
	public String getWidgetListItemID() {
		// The data URL, not the id read from JSON, serves as the list item identifier, so two
		// stations with the same data URL share an identifier.
		return getStationDataURL();
	}

	@Override
	public String getImageURL() {
		return getStationImgURL();
	}

	@Override
	public int getWidgetType() {
		// Fixed whatever the JSON holds, unlike BannerStation, whose type depends on its banner
		// type.
		return WidgetType.HORIZONTAL_WIDGET;
	}
}
