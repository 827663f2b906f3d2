// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.exception;

public class SyncException extends Exception {

	public SyncException(String message) {
		super(message);
	}
}
