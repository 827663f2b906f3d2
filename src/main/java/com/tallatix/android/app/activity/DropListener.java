/*
 * Callback reporting an item moved from one position to another.
 */
package com.tallatix.android.app.activity;

public interface DropListener {
	void onDrop(int from, int to);
}
