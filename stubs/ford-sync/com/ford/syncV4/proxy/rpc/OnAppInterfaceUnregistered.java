// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCNotification;
import com.ford.syncV4.proxy.rpc.enums.AppInterfaceUnregisteredReason;

public class OnAppInterfaceUnregistered extends RPCNotification {

	private final AppInterfaceUnregisteredReason mReason;

	public OnAppInterfaceUnregistered(AppInterfaceUnregisteredReason reason) {
		super("OnAppInterfaceUnregistered");
		mReason = reason;
	}

	public AppInterfaceUnregisteredReason getReason() {
		return mReason;
	}
}
