// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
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

	public ButtonName getButtonName() {
		return mButtonName;
	}
}
