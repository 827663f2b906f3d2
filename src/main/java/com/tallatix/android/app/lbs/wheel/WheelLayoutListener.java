/*
 * Callback through which WheelLayout reports the index of a tapped child.
 */
package com.tallatix.android.app.lbs.wheel;

public interface WheelLayoutListener {
	public abstract void onChildSelected(int idx);
}
