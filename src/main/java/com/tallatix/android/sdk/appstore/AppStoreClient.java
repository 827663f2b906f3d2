/*
 * Declares the types an app-update client exposes: a DownloadStatus enum and listener interfaces
 * for download progress and result, version lookup and installation, together with a context-based
 * getInstance entry point.
 */
package com.tallatix.android.sdk.appstore;

import android.content.Context;

public class AppStoreClient {
	
	public enum DownloadStatus {
		NOTSTARTED,
		INPROGRESS,
		COMPLETED,
		FAILED
	}

	/**
	 * Progress arrives as an int percentage, completion reports success or failure as a flag, and
	 * downloadFailed carries the causing Throwable.
	 */
	public interface DownloadListener {
		public void downloadProgress(int percentProgress);
		public void downloadCompleted(boolean isSuccess);
		public void downloadFailed(Throwable throwable);
	}
	
	public interface VersionInfoListener {
		public void appVersionInfo(String appActivityVersion, String appVersionId, boolean isUpdateReq);
		public void appVersionInfoFailed(Exception exception);
	}
	
	public interface InstallListener {
		/**
		 * Receives the apk string together with the download id the install relates to.
		 */
		public void onInstalled(String apk , int downloadID);
	}

	private AppStoreClient(Context context) {
	}

	public static AppStoreClient getInstance(Context context) {
		return null;
	}
	public int download(DownloadListener listener) {
		return -1;
	}
	public DownloadStatus getDownloadStatus(int downloadId){
		return DownloadStatus.NOTSTARTED;
	}
	public void getAppVersion(VersionInfoListener listener, int major, int minor, boolean isHyconVersion){
	}
	public void install(InstallListener mInstallListener) {
	}
	public void setDownloadAndInstallListener(int mDownloadID,
			DownloadListener mDownloadAppListener) {
	}
	public void setGetAppVersionListener(VersionInfoListener mVersionInfoListener) {
	}
	public boolean isUpdateAvailable() {
		return false;
	}
}
