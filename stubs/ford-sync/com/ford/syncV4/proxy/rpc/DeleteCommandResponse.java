// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCResponse;

public class DeleteCommandResponse extends RPCResponse {

	public DeleteCommandResponse(Boolean success, String info) {
		super("DeleteCommand", success, info);
	}
}
