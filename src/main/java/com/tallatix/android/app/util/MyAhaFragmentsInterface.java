/*
 * Declares a single callback through which an implementer receives an integer status.
 */
package com.tallatix.android.app.util;

public interface MyAhaFragmentsInterface {
	public void receiveStatus(int status);
}
