// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.TextAlignment;

/**
 * Only main fields 1 and 2 can be read back, while the library's Show has a getter for every
 * field.
 */
public class Show extends RPCRequest {

	private String mMainField1;
	private String mMainField2;
	private String mMainField3;
	private String mMainField4;
	private String mStatusBar;
	private String mMediaClock;
	private TextAlignment mAlignment;

	public Show() {
		super("Show");
	}

	public void setMainField1(String value) {
		mMainField1 = value;
	}

	public void setMainField2(String value) {
		mMainField2 = value;
	}

	public void setMainField3(String value) {
		mMainField3 = value;
	}

	public void setMainField4(String value) {
		mMainField4 = value;
	}

	public void setStatusBar(String value) {
		mStatusBar = value;
	}

	public void setMediaClock(String value) {
		mMediaClock = value;
	}

	public void setAlignment(TextAlignment value) {
		mAlignment = value;
	}

	public String getMainField1() {
		return mMainField1;
	}

	public String getMainField2() {
		return mMainField2;
	}
}
