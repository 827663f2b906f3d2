/*
 * Mutable holder that bundles the platform type, a location service, a network status listener, a
 * data path and an untyped context object. Values are set through a constructor or the setters and
 * are returned unchanged by the getters.
 */
package com.tallatix.java.sdk.platform;

import com.tallatix.java.sdk.enums.Platform;

public class PlatformContext {

	private NetworkStatusListener mNetworkStatusListener;
	private PlatformLocationService mPlatformLocationService;
	private Platform mPlatform;
	/**
	 * Untyped so any platform object can be kept here; neither constructor sets it, so it stays
	 * null until setContext is called.
	 */
	private Object mContext;
	private String mDataPath;

	public PlatformContext(
			Platform platform,
			PlatformLocationService platformLocationService,
            String dataPath,
			NetworkStatusListener networkStatusListener) {
		mPlatform = platform;
		mPlatformLocationService = platformLocationService;
		mDataPath = dataPath;
		mNetworkStatusListener = networkStatusListener;
	}
	
	/**
	 * Leaves mDataPath null, so getDataPath returns null until setDataPath is called.
	 */
	public PlatformContext(Platform platform, PlatformLocationService platformLocationService, NetworkStatusListener networkStatusListener) {
		mPlatform = platform;
		mPlatformLocationService = platformLocationService;
		mNetworkStatusListener = networkStatusListener;
	}

	public PlatformLocationService getPlatformLocationService() {
		return mPlatformLocationService;
	}

	public void setPlatformLocationService(
			PlatformLocationService platformLocationService) {
		mPlatformLocationService = platformLocationService;
	}

	public Object getContext() {
		return mContext;
	}
	
	public NetworkStatusListener getNetworkStatusListener() {
		return mNetworkStatusListener;
	}

	public void setNetworkStatusListener(NetworkStatusListener networkStatusListener) {
		mNetworkStatusListener = networkStatusListener;
	}
	
	public void setContext(Object context) {
		mContext = context;
	}

	public Platform getPlatform() {
		return mPlatform;
	}

	public void setPlatform(Platform platform) {
		mPlatform = platform;
	}

	public String getDataPath() {
		return mDataPath;
	}

	public void setDataPath(String dataPath) {
		mDataPath = dataPath;
	}
}
