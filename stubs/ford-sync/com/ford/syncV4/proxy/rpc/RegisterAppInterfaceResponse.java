// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;

public class RegisterAppInterfaceResponse extends RPCResponse {

	private final String mAutoActivateID;
	private final SyncMsgVersion mSyncMsgVersion;

	public RegisterAppInterfaceResponse(Boolean success, String info, String autoActivateID, SyncMsgVersion syncMsgVersion) {
		super("RegisterAppInterface", success, info);
		mAutoActivateID = autoActivateID;
		mSyncMsgVersion = syncMsgVersion;
	}

	public String getAutoActivateID() {
		return mAutoActivateID;
	}

	public SyncMsgVersion getSyncMsgVersion() {
		return mSyncMsgVersion;
	}
}
