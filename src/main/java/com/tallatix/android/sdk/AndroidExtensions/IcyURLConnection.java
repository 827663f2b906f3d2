/*
 * Opens a socket, sends a hand-built HTTP/1.0 request, and parses the status line and headers
 * itself, so any reply whose second word is a number is accepted. connect runs once;
 * getInputStream, getResponseCode and getResponseMessage call it first, while the header accessors
 * only read what it stored and return nothing before it. Headers sit in two parallel lists, index
 * 0 holding the status line under a null key. MediaStream reuses readLine to read its own incoming
 * requests.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP connection over a plain socket that also accepts the "ICY 200 OK" status line of
 * SHOUTcast-style servers, which the platform's HttpURLConnection rejects. The status line and
 * headers are read here; the body is the rest of the socket stream.
 */
public class IcyURLConnection extends HttpURLConnection {

	private Socket mSocket;
	private InputStream mInputStream;
	/**
	 * Parallel lists: entry i of one pairs with entry i of the other.
	 */
	private final List<String> mHeaderKeys = new ArrayList<String>();
	private final List<String> mHeaderValues = new ArrayList<String>();

	public IcyURLConnection(URL url) {
		super(url);
	}

	@Override
	public synchronized void connect() throws IOException {
		if (connected) {
			return;
		}
		// A URL without a port uses 80.
		int port = url.getPort() != -1 ? url.getPort() : 80;
		mSocket = new Socket();
		mSocket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
		// A read timeout of 0, the default, means reads wait forever.
		mSocket.setSoTimeout(getReadTimeout());

		StringBuilder request = new StringBuilder();
		// getFile includes the query; an empty path is sent as /.
		String file = url.getFile().length() == 0 ? "/" : url.getFile();
		request.append(getRequestMethod()).append(' ').append(file).append(" HTTP/1.0\r\n");
		request.append("Host: ").append(url.getHost()).append("\r\n");
		for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
			for (String value : property.getValue()) {
				request.append(property.getKey()).append(": ").append(value).append("\r\n");
			}
		}
		request.append("\r\n");
		OutputStream out = mSocket.getOutputStream();
		out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		try {
			mInputStream = new BufferedInputStream(mSocket.getInputStream());
			// "ICY 200 OK" or "HTTP/1.1 206 Partial Content"
			String status = readLine(mInputStream);
			// Split into at most 3 parts: "ICY 200 OK" gives code 200 and message OK, "HTTP/1.1
			// 206 Partial Content" gives 206 and Partial Content.
			String[] parts = status.split(" ", 3);
			if (parts.length < 2) {
				disconnect();
				throw new IOException("Bad status line: " + status);
			}
			responseCode = Integer.parseInt(parts[1].trim());
			responseMessage = parts.length > 2 ? parts[2] : "";
			mHeaderKeys.add(null);
			mHeaderValues.add(status);
			// Reads until the blank line after the headers; readLine also returns an empty string
			// at end of stream, which ends the loop.
			for (String line = readLine(mInputStream); line.length() > 0; line = readLine(mInputStream)) {
				int colon = line.indexOf(':');
				// Lines without a colon, or starting with one, are skipped.
				if (colon > 0) {
					mHeaderKeys.add(line.substring(0, colon).trim());
					mHeaderValues.add(line.substring(colon + 1).trim());
				}
			}
		} catch (IOException | RuntimeException e) {
			disconnect();
			throw e;
		}
		connected = true;
	}

	/** Reads one header line (CR LF or LF ended) as ISO-8859-1. */
	public static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return mInputStream;
	}

	@Override
	public int getResponseCode() throws IOException {
		connect();
		return responseCode;
	}

	@Override
	public String getResponseMessage() throws IOException {
		connect();
		return responseMessage;
	}

	@Override
	public String getHeaderFieldKey(int n) {
		return n < mHeaderKeys.size() ? mHeaderKeys.get(n) : null;
	}

	@Override
	public String getHeaderField(int n) {
		return n < mHeaderValues.size() ? mHeaderValues.get(n) : null;
	}

	/**
	 * Header names are matched ignoring case; the last header of a name wins.
	 */
	@Override
	public String getHeaderField(String name) {
		String value = null;
		// Starts at 1 to skip the status line and its null key.
		for (int i = 1; i < mHeaderKeys.size(); i++) {
			if (mHeaderKeys.get(i).equalsIgnoreCase(name)) {
				value = mHeaderValues.get(i);
			}
		}
		return value;
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i < mHeaderKeys.size(); i++) {
			// The status line is stored under the null key, which LinkedHashMap accepts.
			List<String> values = fields.get(mHeaderKeys.get(i));
			if (values == null) {
				values = new ArrayList<String>();
				fields.put(mHeaderKeys.get(i), values);
			}
			values.add(mHeaderValues.get(i));
		}
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public boolean usingProxy() {
		return false;
	}
}
