// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

public class SyncProxyFactory {

	public static SyncProxy buildSyncProxy(IProxyListener listener) {
		return new SyncProxy(listener);
	}
}
