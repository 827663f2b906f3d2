/*
 * A plain mutable holder with no checks. Each getter returns exactly what its setter last stored,
 * and unset fields stay 0, null or false.
 */
package com.tallatix.android.bp.service;

/**
 * One row of the head unit's download table (AhaProxyDataBaseHelper): what to fetch, where to
 * store it, and how far it got. reqId holds the id of a stop request while requestId is the
 * id of the download request.
 */
public class AhaProxyDao {

	/**
	 * Stored as given, with no range check or clamping.
	 */
	private int mDownloadProgress;
	private String mDownloadURL;
	private String mDownloadedTime;
	private String mLocalURI;
	private String mMake;
	private String mModel;
	private String mSerialNumber;
	private String mLastConnectedTime;
	/**
	 * A long, so sizes above 2 GB fit.
	 */
	private long mFileSize;
	/**
	 * A long row id, kept apart from the int id fields below.
	 */
	private long mUniqueRowId;
	private int mReqId;
	private int mRequestId;
	/**
	 * Nothing here increments this; the caller sets each new count.
	 */
	private int mRetryCount;
	private int mKey_id;
	/**
	 * An int flag rather than a boolean, stored and returned unchanged.
	 */
	private int mNotificationSent;
	/**
	 * Stays false until a setter call marks it.
	 */
	private boolean mHURequestedToStopDownload;

	public int getDownloadProgress() {
		return mDownloadProgress;
	}

	public void setDownloadProgress(int value) {
		mDownloadProgress = value;
	}

	public String getDownloadURL() {
		return mDownloadURL;
	}

	public void setDownloadURL(String value) {
		mDownloadURL = value;
	}

	public String getDownloadedTime() {
		return mDownloadedTime;
	}

	public void setDownloadedTime(String value) {
		mDownloadedTime = value;
	}

	public String getLocalURI() {
		return mLocalURI;
	}

	public void setLocalURI(String value) {
		mLocalURI = value;
	}

	public String getMake() {
		return mMake;
	}

	public void setMake(String value) {
		mMake = value;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String value) {
		mModel = value;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String value) {
		mSerialNumber = value;
	}

	public String getLastConnectedTime() {
		return mLastConnectedTime;
	}

	public void setLastConnectedTime(String value) {
		mLastConnectedTime = value;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long value) {
		mFileSize = value;
	}

	public long getUniqueRowId() {
		return mUniqueRowId;
	}

	public void setUniqueRowId(long value) {
		mUniqueRowId = value;
	}

	public int getReqId() {
		return mReqId;
	}

	public void setReqId(int value) {
		mReqId = value;
	}

	public int getRequestId() {
		return mRequestId;
	}

	public void setRequestId(int value) {
		mRequestId = value;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public void setRetryCount(int value) {
		mRetryCount = value;
	}

	public int getKey_id() {
		return mKey_id;
	}

	public void setKey_id(int value) {
		mKey_id = value;
	}

	/**
	 * Despite the is prefix, this returns the raw int and does not convert it to a boolean.
	 */
	public int isNotificationSent() {
		return mNotificationSent;
	}

	public void setNotificationSent(int notificationSent) {
		mNotificationSent = notificationSent;
	}

	/**
	 * Reads the flag set through setHURequestedToStopDownload.
	 */
	public boolean isHURequestedToStopDownload() {
		return mHURequestedToStopDownload;
	}

	public void setHURequestedToStopDownload(boolean requested) {
		mHURequestedToStopDownload = requested;
	}
}
