// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;

public class SetMediaClockTimerResponse extends RPCResponse {

	public SetMediaClockTimerResponse(Boolean success, String info) {
		super("SetMediaClockTimer", success, info);
	}
}
