// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

public class RPCResponse extends RPCMessage {

	private final Boolean mSuccess;
	private final String mInfo;

	public RPCResponse(String functionName, Boolean success, String info) {
		super("response", functionName);
		mSuccess = success;
		mInfo = info;
	}

	public Boolean getSuccess() {
		return mSuccess;
	}

	public String getInfo() {
		return mInfo;
	}
}
