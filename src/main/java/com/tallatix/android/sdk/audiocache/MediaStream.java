/*
 * A single shared instance runs one daemon thread that accepts player connections on a loopback
 * port, plus one thread per connection that reads the request headers, asks the Listener for a
 * stream and copies it to the socket. mListener, mNextId and mClients are shared by these threads
 * and guarded by the instance lock. stop ends current connections but keeps the port; destroy
 * closes it, and the next start then opens a new one.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.IcyURLConnection;
import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy for the media player. start() returns a loopback URL; every connection the
 * player opens on it gets the next stream id (0, 1, 2 ...) and is served from the stream the
 * Listener hands out for the requested byte range.
 */
public class MediaStream {

    private static final String TAG = "MediaStream";
    /**
     * "bytes=200-" yields start 200 and an empty end group, turned into -1; "bytes=200-499" yields
     * end 499.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public interface Listener {
        InputStream acceptedStream(int id, int startPosition, int endPosition);

        void streamStopped(int id, long totalBytesStreamed);

        int getContentLength();
    }

    private static MediaStream sInstance;

    private ServerSocket mServerSocket;
    private Listener mListener;
    private int mNextId;
    /**
     * Raised on every start and used as the URL path, so each start returns a different URL, /1
     * then /2 on the same port; serve does not read the path.
     */
    private int mGeneration;
    private final List<Socket> mClients = new ArrayList<Socket>();

    public static synchronized MediaStream getInstance() {
        if (sInstance == null) {
            sInstance = new MediaStream();
        }
        return sInstance;
    }

    /**
     * Stops the streams of the previous listener and serves the new one. Returns null when no
     * loopback port can be opened.
     */
    public synchronized String start(Listener listener) {
        stop();
        mListener = listener;
        mNextId = 0;
        mGeneration++;
        if (mServerSocket == null) {
            try {
                // Port 0 lets the system pick a free port, with a backlog of 8, bound to loopback
                // only.
                mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                ALog.e(TAG, "Unable to open the proxy port", e);
                return null;
            }
            // The loop gets its own reference, so destroy setting the field to null does not
            // affect it; closing this socket is what ends the loop.
            final ServerSocket server = mServerSocket;
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(server);
                }
            }, TAG);
            // Daemon, so the accept thread does not keep the process from exiting.
            acceptThread.setDaemon(true);
            acceptThread.start();
        }
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + mGeneration;
    }

    /**
     * Closes the open player connections; the port stays open for the next start().
     */
    public synchronized void stop() {
        for (Socket client : mClients) {
            try {
                client.close();
            } catch (IOException e) {
                ALog.d(TAG, "close: " + e);
            }
        }
        mClients.clear();
        mListener = null;
    }

    /**
     * Closes the connections and the port.
     */
    public synchronized void destroy() {
        stop();
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                ALog.d(TAG, "close: " + e);
            }
            mServerSocket = null;
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                final Listener listener;
                final int id;
                // Reads the listener and takes an id under the same lock start and stop use, so a
                // connection belongs wholly to one start.
                synchronized (this) {
                    listener = mListener;
                    id = mNextId++;
                    mClients.add(client);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client, listener, id);
                    }
                }, TAG + id).start();
            } catch (IOException e) {
                ALog.d(TAG, "accept ended: " + e);
            }
        }
    }

    private void serve(Socket client, Listener listener, int id) {
        long total = 0;
        InputStream in = null;
        try {
            InputStream request = client.getInputStream();
            int start = 0;
            int end = -1;
            // Reads headers up to the blank line; with no Range header the whole stream is asked
            // for as start 0, end -1.
            for (String line = IcyURLConnection.readLine(request); line.length() > 0; line = IcyURLConnection.readLine(request)) {
                if (line.toLowerCase().startsWith("range:")) {
                    Matcher m = RANGE.matcher(line);
                    if (m.find()) {
                        start = Integer.parseInt(m.group(1));
                        end = m.group(2).length() > 0 ? Integer.parseInt(m.group(2)) : -1;
                    }
                }
            }
            OutputStream out = client.getOutputStream();
            in = listener != null ? listener.acceptedStream(id, start, end) : null;
            // No listener, as after stop, or no stream from it gets a 503 with an empty body.
            if (in == null) {
                out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            int length = listener.getContentLength();
            StringBuilder head = new StringBuilder();
            if (length > 0) {
                // With length 1000 and "bytes=200-", last is 999, so the reply is 206 with
                // Content-Length 800 and Content-Range bytes 200-999/1000; from 0 it is 200 with
                // Content-Length 1000.
                int last = end >= 0 && end < length ? end : length - 1;
                head.append(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
                head.append("Content-Length: ").append(last - start + 1).append("\r\n");
                if (start > 0) {
                    head.append("Content-Range: bytes ").append(start).append('-').append(last).append('/').append(length).append("\r\n");
                }
                head.append("Accept-Ranges: bytes\r\n");
            } else {
                // Length unknown, 0 or less: no Content-Length is sent, and the body runs until
                // the connection closes.
                head.append("HTTP/1.1 200 OK\r\n");
            }
            head.append("Content-Type: audio/mpeg\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
        } catch (IOException e) {
            // Also reached when stop closes the socket or the player disconnects mid-copy.
            ALog.d(TAG, "stream " + id + " ended: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                ALog.d(TAG, "close: " + e);
            }
            synchronized (this) {
                mClients.remove(client);
            }
            // streamStopped is called only when a stream was handed out, with the bytes actually
            // written.
            if (in != null) {
                listener.streamStopped(id, total);
            }
        }
    }
}
