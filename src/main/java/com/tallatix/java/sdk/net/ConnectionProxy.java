/*
 * Routes GET and POST requests through one static, swappable IConnect, which starts as
 * DefaultConnection. Before a request is forwarded, the current connection gets initConnection
 * once, and setConnection clears that state so a replacement is initialised again on its next use.
 */
package com.tallatix.java.sdk.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class ConnectionProxy {

	private static volatile IConnect connect = new DefaultConnection();	
	
	private static volatile boolean isInitialized =  false;
	private static Object lock = new Object();
	
	public static void setConnection(IConnect connection) {
		synchronized (lock) {
			// Clearing the flag under the lock makes the next doGet or doPost call initConnection
			// on the newly set connection.
			isInitialized = false;
			connect = connection;
		}
	}
	
	public static HttpResponse doGet(String URL, Header[] headers) throws IOException {
		if (!isInitialized) {
			init();
		}
		return connect.doGet(URL, headers);
	}
	
	public static HttpResponse doPost(String URL, HttpEntity content, Header[] headers)	throws IOException {
		if (!isInitialized) {
			init();
		}	
		return connect.doPost(URL, content, headers);
	}
	
	private static void init() {
		synchronized (lock) {
			// Checked again inside the lock so that threads which all saw false before locking
			// still cause a single initConnection call.
			if (!isInitialized) {
				connect.initConnection();
				isInitialized = true;
			}
		}
	}
}
