// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;

public class SetMediaClockTimer extends RPCRequest {

	private Integer mHours;
	private Integer mMinutes;
	private Integer mSeconds;
	private UpdateMode mUpdateMode;

	public SetMediaClockTimer() {
		super("SetMediaClockTimer");
	}

	public void setHours(Integer value) {
		mHours = value;
	}

	public void setMinutes(Integer value) {
		mMinutes = value;
	}

	public void setSeconds(Integer value) {
		mSeconds = value;
	}

	public void setUpdateMode(UpdateMode value) {
		mUpdateMode = value;
	}
}
