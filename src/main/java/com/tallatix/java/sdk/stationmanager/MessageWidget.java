/*
 * Widget that adds a single message string to the common widget fields.
 */
package com.tallatix.java.sdk.stationmanager;

public interface MessageWidget extends WidgetBase{
	public String getMessageStr();
}
