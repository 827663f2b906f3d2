// Stand-in for the Ford SYNC AppLink library (no registry serves it): no SYNC unit is reached.
package com.ford.syncV4.exception;

public class SyncException extends Exception {

	public SyncException(String message) {
		super(message);
	}
}
