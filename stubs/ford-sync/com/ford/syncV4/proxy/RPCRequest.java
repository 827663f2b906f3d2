// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

public class RPCRequest extends RPCMessage {

	private Integer mCorrelationID;

	public RPCRequest(String functionName) {
		super("request", functionName);
	}

	public void setCorrelationID(Integer correlationID) {
		mCorrelationID = correlationID;
	}
}
