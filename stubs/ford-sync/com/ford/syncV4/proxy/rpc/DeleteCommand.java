// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;

public class DeleteCommand extends RPCRequest {

	private Integer mCmdID;

	public DeleteCommand() {
		super("DeleteCommand");
	}

	public void setCmdID(Integer value) {
		mCmdID = value;
	}

	public Integer getCmdID() {
		return mCmdID;
	}
}
