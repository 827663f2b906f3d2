// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.rpc.enums.Language;
import java.util.Vector;

/**
 * Only the auto-activate ID can be read back, while the library's request has a getter for each
 * parameter.
 */
public class RegisterAppInterface extends RPCRequest {

	private String mAppName;
	private Boolean mIsMediaApplication;
	private String mAutoActivateID;
	private Vector<String> mVrSynonyms;
	private Language mLanguageDesired;

	public RegisterAppInterface() {
		super("RegisterAppInterface");
	}

	public void setAppName(String value) {
		mAppName = value;
	}

	public void setIsMediaApplication(Boolean value) {
		mIsMediaApplication = value;
	}

	public void setAutoActivateID(String value) {
		mAutoActivateID = value;
	}

	public void setVrSynonyms(Vector<String> value) {
		mVrSynonyms = value;
	}

	public void setLanguageDesired(Language value) {
		mLanguageDesired = value;
	}

	public String getAutoActivateID() {
		return mAutoActivateID;
	}
}
