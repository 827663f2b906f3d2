/*
 * Contract for a pluggable HTTP transport; ConnectionProxy calls initConnection before first use,
 * then forwards doGet and doPost calls to it.
 */
package com.tallatix.java.sdk.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public interface IConnect {
	
	public abstract HttpClient getHttpClient(); 
	public abstract void initConnection();
	public abstract HttpResponse doGet(String URL, Header[] headers) throws IOException;
	public abstract HttpResponse doPost(String URL, HttpEntity content, Header[] headers) throws IOException;
}
