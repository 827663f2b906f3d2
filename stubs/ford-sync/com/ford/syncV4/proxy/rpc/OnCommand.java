// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCNotification;

public class OnCommand extends RPCNotification {

	private final Integer mCmdID;

	public OnCommand(Integer cmdID) {
		super("OnCommand");
		mCmdID = cmdID;
	}

	public Integer getCmdID() {
		return mCmdID;
	}
}
