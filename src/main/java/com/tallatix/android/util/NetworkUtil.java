package com.tallatix.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtil {
    private static final String  TAG                     = NetworkUtil.class.getSimpleName();
    private static final boolean DEBUG                   = false;

    private static void log(final String msg) {
    }

    /**
     * Disables HTTP keep-alive on versions before Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (!AndroidUtil.hasFroyo()) {
            // A system property, so this disables keep-alive for the whole process, and only
            // before Froyo.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Download the specified URL directly to a stream and return the number of bytes read.
     *
     * @param urlString The URL to fetch.
     * @param outputStream The stream to write to.
     * @param bufferSize The buffer size to use.
     * @return the number of bytes read, or -1 on failure.
     */
    public static long downloadUrlToStream(final String urlString, final OutputStream outputStream,
            final int bufferSize, final boolean b) {
        disableConnectionReuseIfNecessary();

        final URL url;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        boolean success = false;
        long total = 0;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), bufferSize);
            out = new BufferedOutputStream(outputStream, bufferSize);
            int oneByte;
            // Reads one byte at a time; both streams buffer bufferSize bytes, so most reads and
            // writes stay in memory.
            while ((oneByte = in.read()) != -1) {
                total++;
                out.write(oneByte);
            }
            // Only reached at end of stream. After a partial download the bytes already written
            // stay in outputStream, yet -1 is returned.
            success = true;
        } catch (final MalformedURLException e) {
            // Reported through the return value
        } catch (final IOException e) {
            // Reported through the return value
        } finally {
            try {
                if (out != null) {
                    // Closing the buffered wrapper flushes it and also closes the caller's
                    // outputStream.
                    out.close();
                }
            } catch (final IOException e) {
                // No action necessary
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                // No action necessary
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // An empty body returns 0; -1 only means failure.
        return success ? total : -1;
    }

}
