package com.tallatix.android.bp.service;

/**
 * Events of DownloadService for each download it runs; unBindService when none is left.
 */
public interface DownloadListener {

	void downloadStarted(AhaProxyDao ahaProxyDao);

	void downloadProgress(int progress);

	void downloadStopped(AhaProxyDao ahaProxyDao);

	void downloadCompleted(AhaProxyDao ahaProxyDao);

	void downloadFailed(AhaProxyDao ahaProxyDao, Throwable e);

	void unBindService();
}
