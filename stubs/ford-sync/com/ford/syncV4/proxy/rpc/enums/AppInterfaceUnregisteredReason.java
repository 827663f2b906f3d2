// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy.rpc.enums;

public enum AppInterfaceUnregisteredReason {
	USER_EXIT, BLUETOOTH_OFF, IGNITION_OFF
}
