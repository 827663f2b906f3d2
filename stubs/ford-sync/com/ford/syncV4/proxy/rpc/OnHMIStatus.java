// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCNotification;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;

public class OnHMIStatus extends RPCNotification {

	private final HMILevel mHmiLevel;
	private final AudioStreamingState mAudioStreamingState;

	public OnHMIStatus(HMILevel hmiLevel, AudioStreamingState audioStreamingState) {
		super("OnHMIStatus");
		mHmiLevel = hmiLevel;
		mAudioStreamingState = audioStreamingState;
	}

	public HMILevel getHmiLevel() {
		return mHmiLevel;
	}

	public AudioStreamingState getAudioStreamingState() {
		return mAudioStreamingState;
	}
}
