/*
 * Declares the contract of a streaming proxy that reports file size, written byte ranges and
 * StatusType events to one Listener, and that can be initialised, started, stopped and asked for
 * an address string for a path.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public interface StreamProxyBase {
	
	public static enum StatusType {
		UNKNOWN_FILE_SIZE,
		SOCKET_TIMEOUT,
		FAILURE_TO_STREAM,
		CONNECTION_FAIL,
		STREAMING_START,
		STREAMING_END		
	}
	
	public static interface Listener
	{
		// file size callback
		public void setFileSize(long fileSize);
		
		// write bytes callback
		public void onWriteBytes(byte [] byteArray, int startPos, int endPos);
		
		public void onStatusUpdate(StatusType statusType);
	}
	
	
	public void setListener(Listener listener);
	
	public void init();
	
	public void start();
	
	public void stop();
	
	public String getProxyAddress(String path);

}
