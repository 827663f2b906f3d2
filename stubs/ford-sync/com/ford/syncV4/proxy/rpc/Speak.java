// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;
import java.util.Vector;

public class Speak extends RPCRequest {

	private Vector<TTSChunk> mTtsChunks;

	public Speak() {
		super("Speak");
	}

	public void setTtsChunks(Vector<TTSChunk> value) {
		mTtsChunks = value;
	}
}
