/*
 * Event object carrying one InternetRadioStatus, with the InternetRadio that fired it as its
 * source.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import java.util.EventObject;

public class InternetRadioStatusEvent extends EventObject {
	InternetRadioStatus _radiostatusEvent = null;

	public InternetRadioStatusEvent(Object source, InternetRadioStatus radiostatus) {
		super(source);
		this._radiostatusEvent = radiostatus;
	}

	public InternetRadioStatus radiostatus() {
		return _radiostatusEvent;
	}
}
