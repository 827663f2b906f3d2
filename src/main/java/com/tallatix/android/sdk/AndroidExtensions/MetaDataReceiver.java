/*
 * Callback through which MetaDataHelper delivers the parsed tag map whenever stream metadata
 * changes.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import java.util.HashMap;

public interface MetaDataReceiver {
	void onMetaDataReceived(HashMap<String, String> data);
}
