// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc.enums;

public enum ButtonPressMode {
	LONG, SHORT
}
