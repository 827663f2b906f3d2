// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;

public class TTSChunk {

	private final SpeechCapabilities mType;
	private final String mText;

	public TTSChunk(SpeechCapabilities type, String text) {
		mType = type;
		mText = text;
	}
}
