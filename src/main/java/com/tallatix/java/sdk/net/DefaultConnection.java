/*
 * Sends GET and POST requests through one lazily built Apache HttpClient whose pooling connection
 * manager allows up to 20 connections in total and per route. getHttpClient builds the client on
 * first use, and later calls reuse it. Both getHttpClient and initConnection lock on the instance,
 * so concurrent first calls build one client. doGet and doPost set the given headers on the
 * request and return the raw response.
 */
package com.tallatix.java.sdk.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The IConnect that ConnectionProxy uses unless another is set: one HttpClient shared by all
 * threads. Callers read or close each response body, which frees its connection.
 */
public class DefaultConnection implements IConnect {

	/**
	 * Milliseconds: the client waits 15 s to connect, and a read fails after 30 s without data on
	 * the socket.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;
	/**
	 * The same limit serves as the per-route cap, so requests to one host may use the whole pool.
	 */
	private static final int MAX_CONNECTIONS = 20;

	private HttpClient httpClient;

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			initConnection();
		}
		return httpClient;
	}

	/**
	 * Replaces the client held so far with a new one over a fresh pool; getHttpClient calls it
	 * only while no client exists.
	 */
	public synchronized void initConnection() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(MAX_CONNECTIONS);
		manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
		httpClient = new DefaultHttpClient(manager, params);
	}

	public HttpResponse doGet(String URL, Header[] headers) throws IOException {
		return execute(new HttpGet(URL), headers);
	}

	public HttpResponse doPost(String URL, HttpEntity content, Header[] headers) throws IOException {
		HttpPost post = new HttpPost(URL);
		post.setEntity(content);
		return execute(post, headers);
	}

	private HttpResponse execute(HttpRequestBase request, Header[] headers) throws IOException {
		// Null headers leave the request as built; setHeaders replaces any headers it already has.
		if (headers != null) {
			request.setHeaders(headers);
		}
		return getHttpClient().execute(request);
	}
}
