/*
 * Opens a GET connection for streaming audio, with an optional byte range and Icy metadata
 * request, and returns it connected or null. The public overloads fill in defaults and delegate to
 * openHttpURLConnectionRec. That method makes the request and retries once through the Icy stream
 * handler when it gets a ProtocolException. It follows 301, 302 and 307 redirects by calling
 * itself with a smaller depth. Error statuses, failed connections and exhausted depth give null.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.IcyURLStreamHandler;
import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUrlConnectionUtil {
	
	private static final String TAG = "HttpUrlConnectionUtil";
	private static final boolean DEBUG = false;
	/**
	 * Each redirect lowers the depth by one and depth 0 returns null, so at most three redirects
	 * are followed, on calls at depth 4, 3, 2 and 1.
	 */
	private static final int MAX_RECURSIVE_DEPTH = 4;
	
	private HttpUrlConnectionUtil() { }
	
	public static HttpURLConnection openHttpURLConnection(URL requestURL) {
		
		return openHttpURLConnection(requestURL, -1, -1);
	}
	
	public static HttpURLConnection openHttpURLConnection(URL requestURL, int byteOffset) {
        
        return openHttpURLConnection(requestURL, byteOffset, -1);
    }
	
	public static HttpURLConnection openHttpURLConnection(URL requestURL, int byteOffset, int byteEnd) {

		return openHttpURLConnectionRec(requestURL, byteOffset, byteEnd, MAX_RECURSIVE_DEPTH, false);
	}
	
	/*
	 * Opens the connection with a request for Icy metadata.
	 */
	public static HttpURLConnection openHttpURLConnectionWithMetaData(URL requestURL) {

        // Offset 0 means no Range header is sent.
        return openHttpURLConnectionRec(requestURL, 0, -1, MAX_RECURSIVE_DEPTH, true);
    }
	
	private static HttpURLConnection openHttpURLConnectionRec(URL requestURL, int byteOffset, int byteEnd, int depth, boolean requestMetaData) {
		
	    if (depth == 0 || requestURL == null)
	        return null;
	    
        int responseCode = Integer.MAX_VALUE;
        HttpURLConnection connection = null;
        
        //Used in case of throwing an Exception, this must be untouched by the rest of the code
        String untouchedUrlStr = requestURL.toString();
        
        try
        {
            connection = (HttpURLConnection)requestURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000*10);
            connection.setReadTimeout(1000*15);
            // Example: offset 1000 with end -1 sends "bytes=1000-", with end 2000 sends
            // "bytes=1000-2000"; an offset of 0 or less sends no Range.
            if (byteOffset > 0)
            {
                String rangeStr = "bytes=" + byteOffset + "-";
                if (byteEnd > 0) {
                    rangeStr += byteEnd;
                }
                connection.addRequestProperty("Range", rangeStr);
            }
            
            if(requestMetaData) {
            	// Add this property to request Icy metadata
            	connection.addRequestProperty("Icy-MetaData", "1");
            }
            
            ALog.i(TAG, "HTTP request properties:::: " + connection.getRequestProperties());
            
            
            // Do not allow GZIP
            connection.setRequestProperty("Accept-Encoding", "identity");
            
            // The identity encoding set above keeps Content-Length and byte offsets in terms of
            // the bytes written to the cache, not a compressed body; it is added after the log
            // line, so the log does not show it.
            connection.connect();
            
            ALog.i(TAG, "HTTP response headers:::: " + connection.getHeaderFields());
            
            responseCode = connection.getResponseCode();
        }
        catch (IOException e) 
        {
            if (connection != null)
            {
                connection.disconnect();
            }
            
            if (e instanceof ProtocolException) 
            {
                String urlStr = untouchedUrlStr;
                if (urlStr.startsWith("http:"))
                {
                   urlStr = "icy" + urlStr.substring(4);
                }
               
                connection = null;
                
                try
                {
                   connection = (HttpURLConnection)new URL(null, urlStr, new IcyURLStreamHandler()).openConnection();
                   connection.setRequestMethod("GET");
                   connection.setConnectTimeout(1000*10);
                   connection.setReadTimeout(1000*15);
                   if (byteOffset > 0)
                   {
                       String rangeStr = "bytes=" + byteOffset + "-";
                       if (byteEnd > 0) {
                           rangeStr += byteEnd;
                       }
                       connection.addRequestProperty("Range", rangeStr);
                   }
                   if(requestMetaData) {
                   	   // Add this property to request Icy metadata
                   	   connection.addRequestProperty("Icy-MetaData", "1");
                   }
                   connection.connect();
                   responseCode = connection.getResponseCode();
                }
                catch (Exception e1)
                {
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                    
                    connection = null;
                }
            }
            else
            {
                // Any other I/O error gives null.
                connection = null;
            }
        }
            
        if (connection != null && responseCode >= 300) 
        {
            // HttpURLConnection does not follow redirects between http and https on its own, so
            // such redirects reach here; the range and metadata options are carried to the new
            // location.
            if (responseCode == 302 || responseCode == 301 || responseCode == 307) // Handle redirection
            {
                // Get redirection url
                String redirectedUrlStr = connection.getHeaderField("Location");
                 
                connection.disconnect();
                
                // Open the redirected Stream
                try 
                {
                	// A missing Location header makes the URL constructor throw
                	// MalformedURLException, which also yields null.
                	return openHttpURLConnectionRec(new URL(redirectedUrlStr), byteOffset, byteEnd, depth-1, requestMetaData);
                }
                catch (MalformedURLException urlEx) 
                {
                    return null;
                }
            }
            else if (responseCode >= 400)  //handle errors by returning null
            {
                connection.disconnect();
                
                return null;
            }
        }
        
        // The caller owns the returned connection and must disconnect it.
        return connection;
	}
}
