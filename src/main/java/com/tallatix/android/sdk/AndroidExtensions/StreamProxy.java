/*
 * Runs a small HTTP proxy for internet-radio streams on the local loopback address. init binds a
 * server socket on a free port and must run before start, which launches run on a new thread; stop
 * clears the shared volatile flags and closes both sockets. Each accepted client's request path,
 * minus its leading slash, is fetched upstream as a URL through an HttpClient whose parser also
 * accepts ICY status lines. The response headers are rewritten, and audio bytes are relayed to the
 * client with ICY metadata blocks taken out. Progress goes to the single Listener and, as status
 * events, to the listeners list.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.os.Build;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class StreamProxy implements Runnable, StreamProxyBase {

	private static final boolean DEBUG = true;
	private static final String TAG = StreamProxy.class.getName();

	/**
	 * Receives stream progress: status updates, the upstream file size and every chunk of bytes
	 * sent to the client. This is separate from the listeners list, which receives
	 * InternetRadioStatusEvent objects.
	 */
	private Listener listener;
	// you can submit a null listener safely.

	private Socket currClient;

	/**
	 * A second stop flag, checked only inside the metadata copy loop. It is volatile because stop
	 * writes it on the caller's thread while the proxy thread reads it.
	 */
	private volatile boolean redundantKillSwitch;

	private ServerSocket socket;
	/**
	 * Zero asks the system for any free port; init replaces it with the port actually bound, so
	 * getPort returns 0 until init succeeds.
	 */
	private int port = 0;

	private Thread thread;

	/**
	 * Number of audio bytes between ICY metadata blocks, taken from the icy-metaint header. It is
	 * reset for each request, and 0 means the stream carries no metadata.
	 */
	private int metaInt = 0;

	/**
	 * Starts true and is only ever set to false in this class, by stop or by an upstream status of
	 * 400 or more. Both the accept loop and the copy loops test it.
	 */
	private volatile boolean isRunning = true;

	/**
	 * Chooses the Content-Length value that processRequest writes to the client.
	 */
	private int retryCount = 0;

	public List<InternetRadioStatusListener> listeners = new ArrayList<InternetRadioStatusListener>();
	/**
	 * Last status set by the receive methods; fireStatusEvent wraps it in an event.
	 */
	private InternetRadioStatus _status;

	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getPort() {
		return port;
	}

	private void logTime(String mesg) {
		ALog.d("logTime", mesg + ": " + System.currentTimeMillis());
	}

	@Override
	public void init() {
		try {
			logTime("init start");
			// Binding to the loopback address means only clients on this device can connect.
			socket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[] {
					127, 0, 0, 1
					}
					));
			// The 5-second accept timeout makes accept return periodically, so run can recheck
			// isRunning and report SOCKET_TIMEOUT.
			socket.setSoTimeout(5000);
			port = socket.getLocalPort();
			if (DEBUG) {
				ALog.d(TAG, "port " + port + " obtained");
			}
		} catch (UnknownHostException e) {
			if (DEBUG) {
				ALog.e(TAG, "Error initializing server", e);

			}
			// If binding fails the socket stays null, so a later start throws.
			receiveSocketSetupError();
		} catch (IOException e) {
			if (DEBUG) {
				Log.e(TAG, "Error initializing server", e);
			}
			receiveSocketSetupError();
		}

	}

	public String getProxyAddress() {
		// Returns null before a successful init.
		return socket == null ?
				null : socket.getInetAddress().getCanonicalHostName();
	}

	@Override
	public String getProxyAddress(String requestString) {
		return String.format(Locale.US, "http://127.0.0.1:%d/%s", getPort(), requestString);
	}

	@Override
	public void start() {
		logTime("start started");
		if (socket == null) {
			receiveSocketSetupError();
			// A setup-error event is fired before the exception, so status listeners see the
			// failure too.
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
		}
		redundantKillSwitch = false;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void stop() {
		// The flags are set before the sockets close, so the exceptions caused by closing are seen
		// as a stop and not reported as broken sockets.
		isRunning = false;
		redundantKillSwitch = true;

		ALog.d(TAG, "calling streamProxy.stop()");

		if (currClient != null) {
			try {
				ALog.d(TAG, "calling streamProxy currClient.close()");
				currClient.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			ALog.d(TAG, "streamProxy.stop(), currClient was NULL!!!!");
		}

		if (socket != null) {
			try {
				ALog.d(TAG, "calling accept socket.stop()");
				// Closing the server socket makes a blocked accept throw an IOException, which run
				// reports as a socket setup error before its loop exits.
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			ALog.d(TAG, "streamProxy.stop(), server Socket was NULL!!!!");
		}

		// The thread is not joined; it finishes on its own once it sees the flags.
		thread = null;
	}



	@Override
	public void run() {
		logTime("running started");
		// Clients are served one at a time: a request is streamed to completion before the next
		// accept.
		while (isRunning) {
			try {
				// Kept in a field so stop can close the client from another thread.
				currClient = socket.accept();
				logTime("socket accepted from client");
				if (currClient!= null) {
					if (DEBUG) {
						ALog.d(TAG, "client connected");
					}
					HttpRequest request = readRequest(currClient);
					processRequest(request, currClient);
				}
			} catch (SocketTimeoutException e) {
				ALog.e(TAG, "Stream Proxy SocketTimeOutException");
				if(listener != null) {
					listener.onStatusUpdate(StatusType.SOCKET_TIMEOUT);
				}
			} catch (IOException e) {
				if (DEBUG) {
					ALog.e(TAG, "Error connecting to client", e);
				}
				receiveSocketSetupError();
			} finally {
				// currClient is not cleared afterwards, so stop may close an already closed
				// socket, which Socket.close allows.
				if (currClient != null) {
					try {
						currClient.close();
					} catch (IOException e) {
					}
				}
			}

		}
		if (DEBUG) {
			ALog.d(TAG, "Proxy interrupted. Shutting down.");
		}
	}

	/**
	 * Only the request line is read; headers are ignored. The method returns null on end of stream
	 * or IOException, and processRequest then fires a second setup-error event.
	 */
	private HttpRequest readRequest(Socket client) {
		logTime("readRequest started");
		HttpRequest request = null;
		try {
			BufferedReader reader = null;
			InputStream is;
			String firstLine;
			is = client.getInputStream();
			// The reader is not closed, because closing a socket's input stream closes the socket.
			reader = new BufferedReader(new InputStreamReader(is), 8192);
			firstLine = reader.readLine();

			if (firstLine == null) {
				if (DEBUG) {
					ALog.i(TAG, "Proxy client closed connection without a request.");
				}
				receiveSocketSetupError();
				return request;
			}
			StringTokenizer st = new StringTokenizer(firstLine);
			String method = st.nextToken();
			String uri = st.nextToken();
			ALog.d(TAG, uri);
			//hack to remove beginning '/'
			String realUri = uri.substring(1);
			ALog.d(TAG, realUri);
			String realMethod = method;
			request = new BasicHttpRequest(realMethod, realUri);
		}
		catch (IOException e) {
			if (DEBUG) {
				ALog.e(TAG, "Error parsing request", e);
			}
			receiveSocketSetupError();
		}
		return request;
	}

	/**
	 * A new client is built for every request, with 10-second connect and read timeouts, HTTP/1.1
	 * and no Expect-continue. Any exception is logged and turns into a null return.
	 */
	private HttpResponse download(String url) {
		HttpParams newParams = new BasicHttpParams();
		newParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(newParams,
				10000);
		HttpConnectionParams.setSoTimeout(newParams,
				10000);
		HttpConnectionParams.setSocketBufferSize(newParams, 8192);

		HttpProtocolParams.setVersion(newParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(newParams, false);


		DefaultHttpClient seed = new DefaultHttpClient(newParams);
		SchemeRegistry registry = new SchemeRegistry();
		// Only the plain http scheme is registered, so URLs with other schemes fail and return
		// null.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The custom manager is what routes response parsing through IcyLineParser.
		SingleClientConnManager mgr = new MyClientConnManager(seed.getParams(), registry);
		DefaultHttpClient http = new DefaultHttpClient(mgr, seed.getParams());
		HttpGet method = new HttpGet(url);
		// Asks ICY servers to interleave metadata into the stream and announce its spacing in the
		// icy-metaint header.
		method.addHeader("Icy-MetaData", "1");
		ALog.d(TAG,"Request headers to Partner:");
		for (Header header : method.getAllHeaders())
		{
			ALog.d(TAG,header.getName() + ":" + header.getValue());
		}
		HttpResponse response = null;
		try {
			ALog.d(TAG, "starting download");
			response = http.execute(method);
			ALog.d(TAG, "downloaded");
			// Connected is reported only after execute has returned a response.
			receiveConnectInfo();
		} catch (ClientProtocolException e) {
			if (DEBUG) {
				ALog.e(TAG, "Error downloading", e);
			}
		} catch (IOException e) {
			if (DEBUG) {
				ALog.e(TAG, "Error downloading", e);
			}
		} catch (Exception e) {
			if (DEBUG) {
				ALog.e(TAG, "Error downloading", e);
			}
		}
		return response;
	}

	private void processRequest(HttpRequest request, Socket client)
			throws IllegalStateException, IOException {

		if (request == null) {
			receiveSocketSetupError();
			return;
		}

		String androidOS = Build.VERSION.RELEASE;
		ALog.d(TAG, "Android version of device is: " + androidOS);

		if (DEBUG) {
			ALog.d(TAG, "processing");
		}
		// This is the stripped path from readRequest, that is, the upstream URL.
		String url = request.getRequestLine().getUri();
		HttpResponse realResponse = download(url);
		if (realResponse == null) {
			receiveConnectError();
		} else {
			// isRunning is checked repeatedly so that a stop during a slow download returns
			// without writing anything to the client.
			if (!isRunning) {
				return;
			}
			if (DEBUG) {
				ALog.d(TAG, "downloading...");
			}
			// An error status ends the proxy for good: isRunning stays false, so the accept loop
			// exits after this request.
			if (realResponse.getStatusLine().getStatusCode() >= 400) {
				isRunning = false;
				fireUnRecoverableError();
			} else {
				if (!isRunning) {
					return;
				}
				if (DEBUG) {
					ALog.d(TAG, "reading headers");
				}
				StringBuilder httpString = new StringBuilder();
				httpString.append(realResponse.getStatusLine().toString())
				.append("\r\n");
				metaInt = 0;
				long contentLength = -1;// length of streaming data if known
				for (Header header : realResponse.getAllHeaders()) {
					if (!isRunning) {
						return;
					}
					String headerName = header.getName();
					if (headerName.equals("icy-metaint")) {
						// The header name must match exactly. A non-numeric value throws
						// NumberFormatException out of this method.
						metaInt = Integer.parseInt(header.getValue());
						if (DEBUG) {
							ALog.d(TAG, "MetaInt found: " + metaInt);
						}
					} else {

						// Transfer-Encoding, Connection and Content-Length are dropped from the
						// copy. The body is relayed as decoded entity content, and fixed
						// Connection and Content-Length headers are added after the loop.
						if (headerName.equalsIgnoreCase("Transfer-Encoding")) {
							if (DEBUG) {
								ALog.d(TAG,
										"Filtering out Transfer-Encoding Header!!!!");
							}
							continue;
						} else if (headerName.equalsIgnoreCase("Connection")) {
							if (DEBUG) {
								ALog.d(TAG, "Filtering out Connection Header!!!!");
							}
							continue;
						} else if (headerName.equalsIgnoreCase("Content-Length")) {

							contentLength = Long.parseLong(header.getValue());
							if (DEBUG) {
								ALog.d(TAG,
										"Filtering out Content-Length Header!!!!: "
												+ contentLength);
							}
							continue;
						}
					}
					httpString.append(headerName).append(": ")
					.append(header.getValue()).append("\r\n");
				}

				// Always add the following headers
				httpString.append("Connection: keep-alive\r\n");
				ALog.d(TAG, "InternetRadio retry attempt: " + retryCount);
				// Retry counts 0 and 1 give "Content-Length: 0", 2 and 3 give "Content-Length:
				// -1", and any other value gives 0 again.
				switch (retryCount) {
				case 0:
				case 1:
					httpString.append("Content-Length: 0\r\n");
					break;
				case 2:
				case 3:
					httpString.append("Content-Length: -1\r\n");
					break;
				default:
					httpString.append("Content-Length: 0\r\n");
					break;
				}
				httpString.append("Accept-Ranges: bytes\r\n");
				if (metaInt == 0) {
					if (DEBUG) {
						ALog.d(TAG, "MetaInt not found found");
					}
				}


				// The empty line ends the header block.
				httpString.append("\r\n");

				if (DEBUG) {
					ALog.d(TAG, "headers done:\n" + httpString.toString());
				}

				if (listener != null) {
					// A value of -1 means the upstream response had no Content-Length header.
					if(contentLength == -1L) {
						listener.onStatusUpdate(StatusType.UNKNOWN_FILE_SIZE);
					} else {
						listener.setFileSize(contentLength);
					}
				}



				InputStream data = realResponse.getEntity().getContent();

				try {
					if(listener!=null) {
						listener.onStatusUpdate(StatusType.STREAMING_START);
					}

					// getBytes uses the platform default charset.
					byte[] tempBuffer = httpString.toString().getBytes();
					if (DEBUG) {
						ALog.d(TAG, "writing to client");
					}

					client.getOutputStream().write(tempBuffer, 0, tempBuffer.length);

					// A 51200-byte buffer; the filled part is buff[0, length -
					// buffRemainingCounter).
					byte[] buff = new byte[1024 * 50];

					long metaDataRead = 0;
					logTime("StreamProxy: about to start reading source");

					// bytesUntilNextMetadata counts audio bytes left before the next metadata
					// block, and buffRemainingCounter counts free bytes in buff.
					int bytesUntilNextMetadata = metaInt;
					int buffRemainingCounter = buff.length;

					if (metaInt != 0) {
						// The helper parses each metadata block; the callback passes its
						// StreamTitle on as a new-metadata status event.
						MetaDataHelper metaDataHelper = new MetaDataHelper(metaInt, new MetaDataReceiver() {
							@Override
							public void onMetaDataReceived(final HashMap<String, String> metadata) {
								receiveMetadataInfo(metadata.get("StreamTitle"));
							}
						});

						int got;
						while (isRunning) {
							if (redundantKillSwitch) {
								if (DEBUG) {
									ALog.d(TAG,
											"proxy while loop, breaking for kill switch!");
								}
								break;
							}

							//Read a bunch of data up until either the buffer is full or we are up to the metadata
							if (bytesUntilNextMetadata > 0) {
								//Since we can only read in metaInt increments, we want to set our buffer size
								//so as to hit the next metadata section right on the value of metaInt.
								//We know that our buffer has at least one byte free at this point so there
								//will be at least some amount of data to read here.
								int adjLength = Math.min(buffRemainingCounter, bytesUntilNextMetadata);

								//We know we will be able to fit this in for the same reason buffRemainingCounter is not 0
								got = data.read(buff, buff.length - buffRemainingCounter, adjLength);
								// At end of stream the loop exits, and any partly filled buffer is
								// flushed below.
								if (got == -1) break;

								bytesUntilNextMetadata -= got;
								buffRemainingCounter -= got;
							}
							//At the metadata boundary: read the metadata block before continuing with stream data.
							else if (bytesUntilNextMetadata == 0) {
								//Read in metadata size
								int metaSize = data.read();
								// The length byte counts 16-byte units: 2 means 32 bytes and 0
								// means no metadata this interval. At end of stream read() returns
								// -1, giving -16.
								int metadataLength = metaSize * 16;
								Log.d(TAG, "metaSize: " + metaSize + " metadataLength: " + metadataLength);
								metaDataRead = metaDataHelper.readMetadata(data, metadataLength);
								Log.d(TAG, "metaDataRead: " + metaDataRead);

								//Read in the stream data
								int adjLength = Math.min(buffRemainingCounter, bytesUntilNextMetadata);
								// Here bytesUntilNextMetadata is 0, so adjLength is 0 and the read
								// returns 0. The next line therefore resets the counter to metaInt
								// (for example 16000), and the following iteration reads audio.
								got = data.read(buff, buff.length - buffRemainingCounter, adjLength);
								if (got == -1) break;

								bytesUntilNextMetadata = metaInt - got;
								buffRemainingCounter -= got;
							}

							// Metadata never enters buff, so the client receives audio bytes only.
							if (buffRemainingCounter == 0) {
								if (listener != null) {
									listener.onWriteBytes(buff, 0, buff.length);
								}
								//If the buffer is full, push it out
								client.getOutputStream().write(buff, 0, buff.length);
								//And reset for the next loop
								buffRemainingCounter = buff.length;
							}
						}
						// The partial buffer is flushed only if the proxy is still running; after
						// a stop it is dropped.
						if (isRunning && buffRemainingCounter < buff.length) {
							if (listener != null) {
								listener.onWriteBytes(buff, 0, buff.length - buffRemainingCounter);
							}
							client.getOutputStream().write(buff, 0, buff.length - buffRemainingCounter);
						}

					} else {
						ALog.d(TAG, "Starting to write content to the client");

						int got;
						// Without metadata, each chunk is forwarded as soon as it is read.
						while (isRunning && ((got = data.read(buff, 0, buff.length)) != -1)) {
							if (listener != null) {
								listener.onWriteBytes(buff, 0, got);
							}

							client.getOutputStream().write(buff, 0, got);
						}
						ALog.d(TAG, "Finished to write content to the client");
					}

					if (listener != null) {
						listener.onStatusUpdate(StatusType.STREAMING_END);
					}

				} catch (Exception e) {
					// Failures after a stop are expected, since stop closes the client, and are
					// ignored. Otherwise FAILURE_TO_STREAM and a broken-socket event are fired.
					if (isRunning) {
						ALog.e(TAG,
								"Got interrupted socket event, firing socket broken event.: "
										+ e.getMessage());
						e.printStackTrace();
						if (listener != null) {
							listener.onStatusUpdate(StatusType.FAILURE_TO_STREAM);
						}
						fireBrokenSocketEvent();
					}
				}
				try {
					// abortConnection drops the upstream connection instead of draining what may
					// be an endless stream. This runs only for EofSensorInputStream.
					if (data instanceof EofSensorInputStream) {
						((EofSensorInputStream) data).abortConnection();
						if (data != null ) 
						{
							data.close();
						}
					}
				}
				catch (Exception e) {
				}

				if (DEBUG) {
					ALog.d(TAG, "Finishing proxy.");
				}
			}
		}
	}

	/**
	 * Creates MyClientConnectionOperator, which creates MyClientConnection, which parses responses
	 * with IcyLineParser.
	 */
	class MyClientConnManager extends SingleClientConnManager {
		private MyClientConnManager(HttpParams params, SchemeRegistry schreg) {
			super(params, schreg);
		}

		@Override
		protected ClientConnectionOperator createConnectionOperator(
				SchemeRegistry sr) {
			return new MyClientConnectionOperator(sr);
		}
	}

	class MyClientConnectionOperator extends DefaultClientConnectionOperator {
		public MyClientConnectionOperator(SchemeRegistry sr) {
			super(sr);
		}

		@Override
		public OperatedClientConnection createConnection() {
			return new MyClientConnection();
		}
	}

	class MyClientConnection extends DefaultClientConnection {
		@Override
		protected HttpMessageParser createResponseParser(
				final SessionInputBuffer buffer,
				final HttpResponseFactory responseFactory, final HttpParams params) {
			// The stock parser is kept; only the line parser is replaced.
			return new DefaultResponseParser(buffer, new IcyLineParser(),
					responseFactory, params);
		}
	}

	/**
	 * Lets status lines such as "ICY 200 OK" parse as responses, on top of normal HTTP status
	 * lines.
	 */
	private class IcyLineParser extends BasicLineParser {
		private static final String ICY_PROTOCOL_NAME = "ICY";

		@Override
		public boolean hasProtocolVersion(CharArrayBuffer buffer,
				ParserCursor cursor) {
			boolean superFound = super
					.hasProtocolVersion(buffer, cursor);
			// The ICY check runs only when the standard HTTP check fails.
			if (!superFound) {

				int index = cursor.getPos();
				final int protolength = ICY_PROTOCOL_NAME.length();

				if (buffer.length() < protolength)
					return false; // not long enough for the protocol name
				// A negative position means the end of the line, so the last three characters are
				// compared.
				if (index < 0) {
					// end of line, no tolerance for trailing whitespace
					index = buffer.length() - protolength;
				} else if (index == 0) {
					// beginning of line, tolerate leading whitespace
					while ((index < buffer.length())
							&& HTTP.isWhitespace(buffer.charAt(index))) {
						index++;
					} // while
				} // else within line, don't tolerate whitespace

				// For example, "ICY 200 OK" with index 0 compares substring(0, 3), which is "ICY",
				// so the result is true.
				return index + protolength <= buffer.length()
						&& buffer.substring(index, index + protolength).equals(
								ICY_PROTOCOL_NAME);
			} else {
				return true;
			}
		}

		@Override
		public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer,
				ParserCursor cursor) throws ParseException {

			if (buffer == null) {
				throw new IllegalArgumentException(
						"Char array buffer may not be null");
			}
			if (cursor == null) {
				throw new IllegalArgumentException(
						"Parser cursor may not be null");
			}

			final int protolength = ICY_PROTOCOL_NAME.length();

			int indexFrom = cursor.getPos();
			int indexTo = cursor.getUpperBound();

			skipWhitespace(buffer, cursor);

			// Position after skipping leading whitespace.
			int i = cursor.getPos();

			// long enough for "ICY/1.1"?
			if (i + protolength + 4 <= indexTo) {
				// check the protocol name

				if (!buffer.substring(i, i + protolength).equals(
						ICY_PROTOCOL_NAME)) {
					// Lines not starting with ICY are parsed as normal HTTP versions.
					return super.parseProtocolVersion(buffer,
							cursor);
				}

				// Only "ICY" is consumed, and the version is fixed at 1.0. For "ICY 200 OK", i is
				// 0 and 0 + 3 + 4 <= 10, so the status code is then parsed from " 200 OK".
				cursor.updatePos(i + protolength);

				return createProtocolVersion(1, 0);
			} else {
				// Fewer than 7 characters after any whitespace fail here.
				throw new ParseException("Not a valid protocol version: "
						+ buffer.substring(indexFrom, indexTo));
			}

		}

		@Override
		public StatusLine parseStatusLine(CharArrayBuffer buffer,
				ParserCursor cursor) throws ParseException {
			// The superclass calls the overridden parseProtocolVersion, which is how ICY lines are
			// accepted.
			return super.parseStatusLine(buffer, cursor);
		}
	}

	/**
	 * Each receive method sets _status and fires it under the same lock, so events from different
	 * threads don't interleave with another thread's status.
	 */
	private synchronized void receiveConnectError() {
		_status = InternetRadioStatus.IRADIO_ERROR_CONNECTING_TO_SOURCE;
		ALog.v(TAG, "IRADIO_ERROR_CONNECTING_TO_SOURCE");
		fireStatusEvent();
	}

	private synchronized void receiveSocketSetupError() {
		_status = InternetRadioStatus.IRADIO_ERROR_SETTING_UP_SOCKET;
		ALog.v(TAG, "IRADIO_ERROR_SETTING_UP_SOCKET");
		fireStatusEvent();
	}

	private synchronized void receiveMetadataInfo(final String metadata) {
		ALog.v(TAG, "Song title changed to: \"" + metadata + "\"");
		_status = new InternetRadioStatus(
				InternetRadioStatus.IRADIO_INFO_NEW_METADATA, metadata);
		fireStatusEvent();
	}

	private synchronized void receiveConnectInfo() {
		_status = InternetRadioStatus.IRADIO_INFO_CONNECTED_TO_SOURCE;
		ALog.v(TAG, "IRADIO_INFO_CONNECTED_TO_SOURCE");
		fireStatusEvent();
	}

	protected void onProgressUpdate(String... progress) {
		// Uses only the first argument; calling it with no arguments throws
		// ArrayIndexOutOfBoundsException.
		receiveMetadataInfo(progress[0]);
	}

	public synchronized void addIRadioStatusListener(InternetRadioStatusListener l) {
		listeners.add(l);
	}

	public synchronized void removeIRadioStatusListener(InternetRadioStatusListener l) {
		listeners.remove(l);
	}

	protected synchronized void fireUnRecoverableError() {
		// This and fireBrokenSocketEvent send a fixed status and leave _status unchanged.
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this, InternetRadioStatus.IRADIO_UNRECOVERABLE_ERROR);
		for (InternetRadioStatusListener l : listeners) {
			l.radioStatusReceived(status);
		}
	}

	protected synchronized void fireBrokenSocketEvent() {
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this, InternetRadioStatus.IRADIO_BROKEN_CONNECTED_SOCKET);
		for (InternetRadioStatusListener l : listeners) {
			l.radioStatusReceived(status);
		}
	}

	private synchronized void fireStatusEvent() {
		// Listeners run on the calling thread while this object's lock is held.
		InternetRadioStatusEvent status = new InternetRadioStatusEvent(this, _status);
		for (InternetRadioStatusListener l : listeners) {
			l.radioStatusReceived(status);
		}
	}

	protected void firePlaybackStartEvent() {
		ALog.v(TAG,"Playback started event going to be fired now");
		// Not called anywhere in this class; _status is assigned outside the lock that
		// fireStatusEvent takes.
		_status = InternetRadioStatus.IRADIO_PLAYBACK_STARTED;
		fireStatusEvent();
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

}
