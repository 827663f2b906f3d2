// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

public class RPCMessage {

	private final String mMessageType;
	private final String mFunctionName;

	protected RPCMessage(String messageType, String functionName) {
		mMessageType = messageType;
		mFunctionName = functionName;
	}

	public String getMessageType() {
		return mMessageType;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	@Override
	public String toString() {
		return mMessageType + " " + mFunctionName;
	}
}
