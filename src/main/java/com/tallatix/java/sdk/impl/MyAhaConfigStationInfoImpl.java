/*
 * Holds one station's id, name, display order and icon URL as plain mutable fields, stored and
 * returned exactly as given, with no checks on null or range.
 */
package com.tallatix.java.sdk.impl;

/**
 * One station of a myAha configuration entry.
 */
public class MyAhaConfigStationInfoImpl {

	private String stationId;
	private String stationName;
	/**
	 * Stays 0 until setStationOrder is called; nothing here keeps orders unique or sorted.
	 */
	private int stationOrder;
	private String stationIconUrl;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getStationOrder() {
		return stationOrder;
	}

	public void setStationOrder(int stationOrder) {
		this.stationOrder = stationOrder;
	}

	public String getStationIconUrl() {
		return stationIconUrl;
	}

	public void setStationIconUrl(String stationIconUrl) {
		this.stationIconUrl = stationIconUrl;
	}
}
