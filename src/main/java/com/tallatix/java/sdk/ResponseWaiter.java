package com.tallatix.java.sdk;

/**
 * Interface that holds the response status of the completed or pending request.
 */
public interface ResponseWaiter {

	/**
	 * Enter in a standby mode and wait for the request to complete. Then the request can complete with the response status or times out
	 * because of large amount of time. 
	 */
	void waitForResponse();
	/**
	 * Enter in a standby mode and wait for the request to complete for a specified time out period. 
	 * @param timeout Pass an integer value which represents the time out period in milliseconds.
	 */
	void waitForResponse(long timeout);
}
