/*
 * Callbacks for starting, tracking and ending an item drag within a ListView.
 */
package com.tallatix.android.app.activity;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onDrag(int x, int y, ListView listView);

	void onStartDrag(View itemView);

	void onStopDrag(View itemView);
}
