// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest {

	private ButtonName mButtonName;

	public SubscribeButton() {
		super("SubscribeButton");
	}

	public void setButtonName(ButtonName value) {
		mButtonName = value;
	}
}
