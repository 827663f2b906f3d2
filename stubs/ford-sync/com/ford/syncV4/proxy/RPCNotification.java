// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

public class RPCNotification extends RPCMessage {

	public RPCNotification(String functionName) {
		super("notification", functionName);
	}
}
