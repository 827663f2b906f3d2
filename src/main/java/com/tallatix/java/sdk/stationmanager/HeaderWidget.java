/*
 * Widget whose only added content is a header text.
 */
package com.tallatix.java.sdk.stationmanager;

public interface HeaderWidget extends WidgetBase {
	public String getHeaderText();
}
