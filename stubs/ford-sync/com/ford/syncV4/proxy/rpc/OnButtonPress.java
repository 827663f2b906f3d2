// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCNotification;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;

public class OnButtonPress extends RPCNotification {

	private final ButtonName mButtonName;
	private final ButtonPressMode mButtonPressMode;

	public OnButtonPress(ButtonName buttonName, ButtonPressMode buttonPressMode) {
		super("OnButtonPress");
		mButtonName = buttonName;
		mButtonPressMode = buttonPressMode;
	}

	public ButtonName getButtonName() {
		return mButtonName;
	}

	public ButtonPressMode getButtonPressMode() {
		return mButtonPressMode;
	}
}
