/*
 * Callback contract for download events: one content item's start, progress, completion, failure
 * and stop, a stop that carries only a message, and network connect and disconnect notices.
 */
package com.tallatix.android.service.downloads;

import com.tallatix.java.sdk.impl.ContentImpl;

public interface DownloadsManagerListener {
	
	public void downloadStopped(String msg);
	public void downloadProgress(ContentImpl content, int progress);
	public void downloadCompleted(ContentImpl content);
	public void downloadFailed(ContentImpl content, Exception e);
	public void downloadStopped(ContentImpl content);
	public void downloadInitiated(ContentImpl content);
	public void onNetworkConnected();
	public void onNetworkDisconnected();
}
