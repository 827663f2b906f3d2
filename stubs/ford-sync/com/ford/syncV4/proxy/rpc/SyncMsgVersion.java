// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

public class SyncMsgVersion {

	private final Integer mMajorVersion;
	private final Integer mMinorVersion;

	public SyncMsgVersion(Integer majorVersion, Integer minorVersion) {
		mMajorVersion = majorVersion;
		mMinorVersion = minorVersion;
	}

	public Integer getMajorVersion() {
		return mMajorVersion;
	}

	public Integer getMinorVersion() {
		return mMinorVersion;
	}
}
