// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class AddCommand extends RPCRequest {

	private Integer mCmdID;
	private MenuParams mMenuParams;
	private Vector<String> mVrCommands;

	public AddCommand() {
		super("AddCommand");
	}

	public void setCmdID(Integer value) {
		mCmdID = value;
	}

	public MenuParams getMenuParams() {
		return mMenuParams;
	}

	public void setMenuParams(MenuParams value) {
		mMenuParams = value;
	}

	public void setVrCommands(Vector<String> value) {
		mVrCommands = value;
	}

	public Integer getCmdID() {
		return mCmdID;
	}
}
