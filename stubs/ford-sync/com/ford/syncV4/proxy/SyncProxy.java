// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.proxy;

import com.ford.syncV4.exception.SyncException;

/**
 * The link to a SYNC unit. No unit can be reached here, so it is never connected and no request
 * can be sent; the listener never hears from a unit.
 */
public class SyncProxy {

	private final IProxyListener mListener;
	private boolean mDisposed;

	SyncProxy(IProxyListener listener) {
		mListener = listener;
	}

	public boolean isConnected() {
		return false;
	}

	public void sendRPCRequest(RPCMessage request) throws SyncException {
		throw new SyncException("Not connected to a SYNC unit: " + request);
	}

	public void dispose() throws SyncException {
		if (mDisposed) {
			throw new SyncException("Proxy already disposed");
		}
		mDisposed = true;
	}
}
