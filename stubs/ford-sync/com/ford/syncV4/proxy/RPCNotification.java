// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.proxy;

public class RPCNotification extends RPCMessage {

	public RPCNotification(String functionName) {
		super("notification", functionName);
	}
}
