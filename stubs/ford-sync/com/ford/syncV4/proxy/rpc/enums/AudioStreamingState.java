// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.proxy.rpc.enums;

public enum AudioStreamingState {
	AUDIBLE, NOT_AUDIBLE
}
