/*
 * Minimal contract for a widget group: its type string and data URL.
 */
package com.tallatix.java.sdk.stationmanager;

public interface WidgetGroupsBase {
	public String getType();

	public String getDataUrl();
}
