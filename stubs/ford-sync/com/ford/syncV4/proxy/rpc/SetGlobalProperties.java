// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class SetGlobalProperties extends RPCRequest {

	private Vector<TTSChunk> mHelpPrompt;
	private Vector<TTSChunk> mTimeoutPrompt;

	public SetGlobalProperties() {
		super("SetGlobalProperties");
	}

	public void setHelpPrompt(Vector<TTSChunk> value) {
		mHelpPrompt = value;
	}

	public void setTimeoutPrompt(Vector<TTSChunk> value) {
		mTimeoutPrompt = value;
	}
}
