/*
 * Reads the current metadata (such as the stream title) from an ICY/Shoutcast audio stream. It
 * opens a connection that asks the server to interleave metadata, then finds the metadata interval
 * in the response headers or, failing that, in header text sent in the body. It skips that many
 * audio bytes, reads one length byte and the metadata block, and parses the block's key='value'
 * pairs into a map. The map is cached until refreshMetaData or setStreamUrl is called, and
 * getMetadata fills it lazily on first use.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyStreamMetaDataExtractor {

	private static final String TAG = "IcyStreamMetaDataExtractor";
	private static final boolean DEBUG = true;

	/**
	 * Set only when no nonzero metadata interval could be found; cleared again by setStreamUrl.
	 */
	private boolean isError;
	protected URL streamUrl;
	private Map<String, String> metadata;

	public IcyStreamMetaDataExtractor(URL streamUrl) {
		this.setStreamUrl(streamUrl);
		isError = false;
	}

	private static void log(String txt) {
		if (DEBUG) {
			ALog.d(TAG, txt);
		}
	}

	/**
	 * Returns null when metadata is still null, for example after a failed interval lookup, and an
	 * empty string when the map has no StreamTitle entry.
	 */
	public String getTitle() throws IOException {
		Map<String, String> metadata = this.getMetadata();
		if (metadata != null) {
			if (!metadata.containsKey("StreamTitle")) {
				return "";
			}
			return metadata.get("StreamTitle");
		}

		return null;
	}

	/**
	 * After an error the map stays null, so every call opens a new connection and tries again.
	 */
	public Map<String, String> getMetadata() throws IOException {
		if (metadata == null) {
			refreshMetaData();
		}
		return metadata;
	}

	public void refreshMetaData() throws IOException {

		retreiveMetadata();
	}

	private void retreiveMetadata() throws IOException {
		URLConnection urlC;
		urlC = openConnection(streamUrl.toString());
		Map<String, List<String>> headers = urlC.getHeaderFields();

		InputStream in = urlC.getInputStream();
		try {

		int metaDataOffset = 0;
		// The header map lacks icy-metaint, so the body is scanned byte by byte as header text.
		// Scanning stops at a blank line (\r\n\r\n), at end of stream, or after 4081 characters.
		if (!headers.containsKey("icy-metaint")) {
			// If headers were not available, the response should contain an
			// icy-metaint field:
			StringBuilder builder = new StringBuilder();

			do {
				int readChar = in.read();
				if (readChar == -1) {
					break;
				}
				builder.append((char) readChar);
				if (builder.length() > 5) {
					// If the metadata header is at the end, it will be
					// preceeded by \r\n\r\n
					String end = builder.substring(builder.length() - 4, builder.length());
					if (end.equals("\r\n\r\n")) {
						break;
					}
				}
				if (builder.length() > 4080) {
					// Max metadata length
					break;
				}
			} while (true);

			// The field must be preceded by \r\n, so it is not found on the very first line; a
			// non-numeric value makes parseInt throw.
			Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
			Matcher matcher = pattern.matcher(builder.toString());
			if (matcher.find()) {
				metaDataOffset = Integer.parseInt(matcher.group(2));
			}

		} else {
			List<String> metaDataOffsets = headers.get("icy-metaint");
			// Only the first value of a repeated header is used.
			metaDataOffset = Integer.parseInt(metaDataOffsets.get(0));
		}

		// Zero means no interval was found, so the error flag is set and the cached map is left
		// untouched.
		if (metaDataOffset == 0) {
			isError = true;
			in.close();
			return;
		}

		int metaDataLength = 4080; // 4080 is the max length
		boolean inData = false;
		int dataCount = 0;
		StringBuilder metaData = new StringBuilder();
		// Trace with interval 8192: byte 8193 is the length byte, and a value of 2 gives 32 bytes.
		// Bytes 8194 to 8225 are collected and zero padding is dropped, and the loop stops once
		// dataCount passes 8224. A length byte of 0 ends the loop at once with an empty block.
		do {
			int next = in.read();
			if (next == -1) {
				break;
			}

			dataCount++;
			if (dataCount == metaDataOffset + 1) {
				metaDataLength = next * 16;
				inData = true;
			} else if (inData) {
				if (dataCount > metaDataOffset + 1 && dataCount <= (metaDataOffset + 1 + metaDataLength)) {
					if (next != 0) {
						metaData.append((char) next);
					}
				}
			}

		} while (dataCount <= (metaDataOffset + metaDataLength));

		metadata = parseMetadata(metaData.toString());
		ALog.d(TAG, "MetaData=" + metadata);
		} finally {
			in.close();
		}
	}

	public boolean isError() {
		return isError;
	}

	public URL getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(URL streamUrl) {
		metadata = null;
		this.streamUrl = streamUrl;
		isError = false;
	}

	/**
	 * Each ';'-separated part must match letters='value' in full. "StreamTitle='A -
	 * B';StreamUrl='';" gives two entries, parts that don't match (such as a value containing ';'
	 * or a quote) are dropped, and a repeated key keeps its last value.
	 */
	public static Map<String, String> parseMetadata(String metaString) {
		Map<String, String> metaData = new HashMap<String, String>();

		String[] metaParts = metaString.split(";");
		Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
		Matcher matcher;
		for (int i = 0; i < metaParts.length; i++) {
			matcher = pattern.matcher(metaParts[i]);
			if (matcher.find()) {
				metaData.put(matcher.group(1), matcher.group(2));
			}
		}

		return metaData;
	}

	protected void prepareConnection(URLConnection connection) {
		// Icy-MetaData: 1 asks the server to insert metadata blocks into the audio stream; without
		// it no icy-metaint interval is sent.
		connection.setRequestProperty("Icy-MetaData", "1");
		connection.setRequestProperty("Connection", "close");
		connection.setRequestProperty("Accept", null);
	}

	/**
	 * Makes at most two attempts. An http: URL with no usable response is retried once as icy:,
	 * and a failing icy: or other URL throws an IOException.
	 */
	protected URLConnection openConnection(String urlText) throws IOException {
		URLConnection urlConn;

		do {
			// If the url path begins with "icy", we will use an IcyURLHandler
			// to try and connect to it.
			if (urlText.startsWith("icy")) {
				IcyURLStreamHandler streamHandler = new IcyURLStreamHandler();
				urlConn = streamHandler.openConnection(new URL(null, urlText, streamHandler));
				prepareConnection(urlConn);
				urlConn.connect();
			} else {
				urlConn = (new URL(urlText)).openConnection();
				prepareConnection(urlConn);
				urlConn.connect();
			}

			try {
				if (urlConn instanceof HttpURLConnection) {
					HttpURLConnection httpConn = (HttpURLConnection) urlConn;
					try {
						// A response code of -1 means the reply was not valid HTTP. An exception
						// here is logged and treated the same way, falling through to the retry.
						if (httpConn.getResponseCode() != -1) {
							break;
						}
						log("No response code for url " + urlText);
					} catch (Exception e) {
						log("Invalid response code for url " + urlText + " - " + e);
					}
				} else {
					if (urlConn.getHeaderFields() != null) {
						break;
					}
					log("No header fields in response for url " + urlText);
				}

				if (urlText.startsWith("http:")) {
					urlText = "icy" + urlText.substring(4);
					ALog.i(TAG, "Trying to re-connect as ICY url " + urlText);
				} else {
					throw new IOException("Invalid response - no response code / headers detected");
				}
			} catch (Throwable e) {
				// Close the connection if we throw an exception
				if (urlConn instanceof HttpURLConnection) {
					try {
						((HttpURLConnection) urlConn).disconnect();
					} catch (Throwable m) {
						// NOOP
					}
				}
				throw e;
			}

			// Close the failed connection before retrying
			if (urlConn instanceof HttpURLConnection) {
				try {
					((HttpURLConnection) urlConn).disconnect();
				} catch (Throwable m) {
					// NOOP
				}
			}
		} while (true);

		return urlConn;
	}
}
