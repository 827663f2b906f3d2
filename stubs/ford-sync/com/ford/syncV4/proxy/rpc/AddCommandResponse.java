// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;

public class AddCommandResponse extends RPCResponse {

	public AddCommandResponse(Boolean success, String info) {
		super("AddCommand", success, info);
	}
}
