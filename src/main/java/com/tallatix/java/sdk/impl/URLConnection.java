/*
 * Sends HTTP requests through ConnectionProxy and returns the response body as a String, or null
 * when a request throws or answers with a status other than 200. JSON requests go through
 * doRequest, which posts with gzip support and retries in a loop. Plain GETs go through
 * requestGenericHttpRequest, which follows one redirect, and httpGet repeats it while the result
 * is null. Two further methods post raw bytes with identifiers or JSON metadata in the query
 * string. Each path drains or closes the response stream in finally, and all logging funnels
 * through log, which setProtocolLogEnabled switches on or off.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class URLConnection {

	private static final String TAG = URLConnection.class.getSimpleName();
    /**
     * Checked by log on every call; it starts true, so protocol logging is on until
     * setProtocolLogEnabled(false) is called.
     */
    private boolean mIsLogginEnabled = true;

	/**
	 * MIME types that postNewShoutToUrl picks from the code Util.getShoutType returns; a code
	 * outside 0 to 4 leaves the entity without a content type.
	 */
	private static String SHOUT_FORMAT_3GPP = "audio/3gpp";
	private static String SHOUT_FORMAT_PCM = "audio/pcm";
	private static String SHOUT_FORMAT_MP3 = "audio/mp3";
	private static String SHOUT_FORMAT_AAC = "audio/aac";
    private static String SHOUT_FORMAT_OOG = "audio/ogg";
	private static String SHOUT_FORMAT_BASIC = "audio/basic";

	/**
	 * When non-null, doRequest sends this value in an extra remote-address header on each POST;
	 * null leaves that header out.
	 */
	private String mDebugIpAddress = null;

	public void setDebugHeaderIpAddr( String ip) {
		mDebugIpAddress = ip;
	}
	public void setProtocolLogEnabled (boolean enabled){
        mIsLogginEnabled = enabled;
	}


	/**
	 * JSONRequest must be non-null: toString runs before doRequest, so a null throws
	 * NullPointerException to the caller instead of returning null.
	 */
	public String requestDataFromUrl(String url, JSONObject JSONRequest, final int RETRY_COUNT) {
		return doRequest(url, JSONRequest.toString(), RETRY_COUNT);
	}

	public String requestDataFromApiUrl(String url, String data, final int RETRY_COUNT) {
		return doRequest(url, data, RETRY_COUNT);
	}
	/**
	 * Makes a single GET with no retry. It returns the body only for a 200, either directly or
	 * after following one 301, 302, 303 or 307 redirect, and null otherwise.
	 */
	public String requestGenericHttpRequest (String url) {
		String reponseMsg = null;
        InputStream stream = null;
        log("GenericHttpRequest : Request", url);
		try {
            HttpResponse response = ConnectionProxy.doGet(url, null);
            stream = response.getEntity().getContent();
			int status = response.getStatusLine().getStatusCode();				
			
	        if (response.getStatusLine().getStatusCode() == 200) {
	            reponseMsg = Util.getString(stream);
	    	    log("GenericHttpRequest : Response", reponseMsg);
	        }
			else if ((status == 303) ||
	                 (status == 301) ||
	                 (status == 302) ||
	                 (status == 307)) {
				String redirectUrl = null;
				HttpResponse redirectResponse = null;
				// A redirect without a location header throws NullPointerException here, which the
				// catch below logs, so the method returns null.
				redirectUrl = response.getFirstHeader("location").getValue();
				log("GenericHttpRequest : Request", "Redirection URL: "+ redirectUrl);
				// The first response is drained and closed before the second GET. stream is then
				// set to null so finally does not close it again if the new GET throws.
				Util.consumeContent (stream);
				stream.close();
				stream = null;
				redirectResponse = ConnectionProxy.doGet(redirectUrl, null);
	            stream = redirectResponse.getEntity().getContent();
				if (redirectResponse.getStatusLine().getStatusCode() == 200){
					reponseMsg = Util.getString(stream);
					log("GenericHttpRequest 2: Response", reponseMsg);
				}
				else {
					// A redirect target that is not 200 is drained and yields null; a further
					// redirect is not followed.
					Util.consumeContent (stream);
				}
	        }
	        else {
                Util.consumeContent (stream);
                log("GenericHttpRequest : HTTP error",  Integer.toString (response.getStatusLine().getStatusCode()));
	        }
		} 
		catch (Exception e) {
            log ("GenericHttpRequest : Request failed", e.getLocalizedMessage ());
        }
		finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (java.lang.IllegalStateException e) {
                    log ("GenericHttpRequest",  "Unable to close Http connection :" + e.getLocalizedMessage());
                }
                catch(java.io.IOException e) {
                    log ("GenericHttpRequest",  "Unable to close Http conneciton :" + e.getLocalizedMessage());
                }
            }
			
		}
		return reponseMsg;
	}	

	/**
	 * Calls requestGenericHttpRequest at least once and repeats while it returns null. With
	 * RETRY_COUNT 3 the counts 2, 1 and 0 allow three attempts; with 0 or 1 only one attempt is
	 * made.
	 */
	public String httpGet (String url, final int RETRY_COUNT) {
        int retryCount = RETRY_COUNT;
		String responseMsg = null;
		boolean retry = true;
		while (retry) {
			retryCount--;
			responseMsg = requestGenericHttpRequest (url);
			if ((responseMsg == null) && (retryCount > 0)) {
				retry = true;
			}
			else {
				retry = false;
			}
		}
		return responseMsg;
	}
	
	/**
	 * Posts data with gzip accepted and loops until an attempt succeeds or the count runs out.
	 * With RETRY_COUNT 3 the counts after the decrement are 2, 1 and 0, and only a positive count
	 * re-arms retry, so at most three attempts are made.
	 */
	private String doRequest(String url, String data, final int RETRY_COUNT) {
		String reponseMsg = null;
		boolean retry = true;

        int retryCount = RETRY_COUNT;

		// What gets logged and sent is the text Util.replace returns when given the escaped-slash
		// pair and a plain slash, not data itself.
		String jsonStringRequestFromJson = Util.replace(data, "\\/", "/");

		log("doRequest : Request (" +url+ ")", jsonStringRequestFromJson);

        InputStream stream = null;
		while (retry) {
            retryCount--;
			// Cleared at the top of each pass so that only an explicit failure branch below starts
			// another attempt.
			retry = false;
			try {
				StringEntity jsonRequest = new StringEntity(jsonStringRequestFromJson);
				jsonRequest.setContentType("application/jsonrequest");

                Header[] headerList;
                if( mDebugIpAddress != null ){
                    headerList = new Header[] { new BasicHeader("X-Aha-Remote-Address", mDebugIpAddress),
                            new BasicHeader("Accept-Encoding", "gzip") };
                } else {
                    headerList = new Header[] { new BasicHeader("Accept-Encoding", "gzip") };
                }

                HttpResponse response = ConnectionProxy.doPost(url, jsonRequest, headerList);
                stream = response.getEntity().getContent();

                Header contentEncoding = response.getEntity().getContentEncoding();
				// Holds the charset taken from the response Content-Type header; Util.getString
				// uses it to decode the body.
				String contentType = Util.getCharsetFromContentTypeHeader(response.getEntity().getContentType());
				log ("doRequest", "Content-Encoding Type ::" +contentType);

                // The request asked for gzip, so a gzip Content-Encoding means the body must be
                // inflated before Util.getString reads it. Reassigning stream lets finally close
                // the wrapper together with the underlying stream.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    stream = new GZIPInputStream(stream,2048);
                }

                if (response.getStatusLine().getStatusCode() == 200) {
                    reponseMsg = Util.getString(stream, contentType);
                    if (StringUtility.isEmpty(reponseMsg)) {
                        // an empty body counts as no response
                        reponseMsg = null;
                        if (retryCount > 0) {
                            retry = true;
                        }
                    } else
                    log("doRequest : Response", reponseMsg);
                }
                else {
                    // A body with a status other than 200 is drained and the result stays null;
                    // another attempt follows only while the count is positive.
                    Util.consumeContent (stream);
                    log("doRequest : HTTP error",  Integer.toString (response.getStatusLine().getStatusCode()));
                    if (retryCount > 0) {
                        retry = true;
                        log("doRequest",  "Error while creating Http connection : Remaining Retries " + retryCount);
                    }
                }
			} catch (Exception e) {
                log("doRequest",  "Failed invocation to the server : url = ["+ url +"]" + e.getLocalizedMessage());
				if (retryCount > 0) {
					// An exception, such as a network failure or bad gzip data, waits 2 seconds
					// before the next attempt.
					try {
						Thread.sleep(2000);
						log ("doRequest",  "Socket closed exception, so wait 2 seconds before trying again... Remaining Retries "+retryCount);
					}
					catch (InterruptedException ie) {
						log ("doRequest", "Intrrupter while waiting to resend request" + e.getLocalizedMessage ());
						// The interrupt flag is restored and the method returns at once with the
						// null result instead of retrying.
						Thread.currentThread().interrupt();
						return reponseMsg;
					}
					retry = true;
				}
				// Reached only with a negative starting count. With RETRY_COUNT -1, failures at
				// counts -2 and -3 each wait 10 seconds and retry, and a failure at -4 ends the
				// loop.
				if (retryCount == -2 || retryCount == -3) {
					try {
						Thread.sleep(10000);
						log ("doRequest", "Socket closed exception, so wait 10 seconds before trying again... Remaining Retries "+retryCount);
					}
					catch (InterruptedException ie) {
						log ("doRequest", "Intrrupter while waiting to resend request" +e.getLocalizedMessage ());
						Thread.currentThread().interrupt();
						return reponseMsg;
					}
					retry = true;
				}
			}
			finally {
                // Runs after every attempt, whether it succeeded, failed or will retry; errors
                // while closing are only logged.
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (java.lang.IllegalStateException e) {
                        log("doRequest",  "Unable to close Http connection :" +e.getLocalizedMessage());
                    }
                    catch(java.io.IOException e) {
                        log("doRequest",  "Unable to close Http conneciton :" +e.getLocalizedMessage());
                    }
                }
			}		
		}
		return reponseMsg;
	}

	/**
	 * Posts audio bytes once, with no retry, typed by the code from Util.getShoutType; returns the
	 * body on 200 and null otherwise.
	 */
	public String postNewShoutToUrl(String url, byte[] content, String contentId, String sessionId) {
		String reponseMsg = null;
        InputStream stream = null;
		try {
			ByteArrayEntity entity = new ByteArrayEntity(content);
            int shoutType = Util.getShoutType();

            // shout type codes: 0 = 3GPP, 1 = AMR, 2 = MP3, 3 = AAC, 4 = OGG
            if (shoutType == 0) {
                entity.setContentType(SHOUT_FORMAT_3GPP);
            }
            else if (shoutType == 1) {
                entity.setContentType(SHOUT_FORMAT_BASIC);
            }
            else if (shoutType == 2) {
                entity.setContentType(SHOUT_FORMAT_MP3);
            }
            else if (shoutType == 3) {
                entity.setContentType(SHOUT_FORMAT_AAC);
            }
            else if (shoutType == 4) {
                entity.setContentType(SHOUT_FORMAT_OOG);
            }

			//pass content ID & sesssion Id as part of parameters
			url = url + "?contentId=" + URLEncoder.encode(contentId,"UTF-8");
			// sessionId is URL-encoded as UTF-8 like contentId. Because the query begins with '?',
			// url should carry no query string of its own, and a null id makes encode throw, which
			// the catch turns into a null result.
			url = url + "&sessionId=" + URLEncoder.encode(sessionId, "UTF-8");
			
            log("PostNewShoutToUrl : Request (" +url+ ")", url + " Type:" + entity.getContentType());

            HttpResponse response = ConnectionProxy.doPost(url, entity, null);
            stream = response.getEntity().getContent();

			if (response.getStatusLine().getStatusCode() == 200) {
				reponseMsg = Util.getString(stream);
				log("PostNewShoutToUrl : Response", reponseMsg);
			}
	        else {
                Util.consumeContent (stream);
                log("PostNewShoutToUrl :", "Status, not ok.");
	        }
		} 
		catch (Exception e) {
            log("PostNewShoutToUrl",  "Failed invocation to the server url = ["+ url+"]" + e.getLocalizedMessage());
		}
		finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (java.lang.IllegalStateException e) {
                    log("PostNewShoutToUrl",  "Unable to close Http connection :" +e.getLocalizedMessage());
                }
                catch(java.io.IOException e) {
                    log("PostNewShoutToUrl",  "Unable to close Http conneciton :" +e.getLocalizedMessage());
                }
            }
		}
		return reponseMsg;
	}
	
	/**
	 * Sends content as the raw body and metaData as JSON in the single query parameter data. It
	 * makes one attempt and returns the body on 200, or null.
	 */
	public String postDataToUrl(String url, byte[] content, JSONObject metaData) {
		String reponseMsg = null;
        InputStream stream = null;
		try {
			ByteArrayEntity entity = new ByteArrayEntity(content);
			
			entity.setContentType("binary/octet-stream");
			
			//add the data as param
			String data = metaData.toString();
			// The whole JSON text is URL-encoded as UTF-8 so that braces and quotes survive in the
			// query; url should not already contain '?'.
			url = url + "?data=" + URLEncoder.encode(data, "UTF-8");
            log("PostDataToUrl : Request (" +url+ ")", data);

            HttpResponse response = ConnectionProxy.doPost(url, entity, null);
            stream = response.getEntity().getContent();

            if (response.getStatusLine().getStatusCode() == 200) {
				reponseMsg = Util.getString(stream);
				log("PostDataToUrl : Response", reponseMsg);
			}
	        else {
                Util.consumeContent (stream);
                log("PostDataToUrl",  "Status, not ok.");
            }
        }
		catch (Exception e) {
            log("PostDataToUrl",  "Failed invocation to the server url = ["+ url+"]" + e.getLocalizedMessage());
		}
		finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (java.lang.IllegalStateException e) {
                    log("PostDataToUrl",  "Unable to close Http connection :" +e.getLocalizedMessage());
                }
                catch(java.io.IOException e) {
                    log("PostDataToUrl",  "Unable to close Http conneciton :" +e.getLocalizedMessage());
                }
            }
        }
		return reponseMsg;
	}

    /**
     * Synchronized on this instance, so calls from different threads run one at a time.
     * String.valueOf turns a null message, such as a missing exception message, into "null" so
     * that the length tag can be computed.
     */
    private synchronized void log(String method, String message) {
        if ( mIsLogginEnabled ) {
            String text = String.valueOf(message);
            ALog.data(TAG, method +"##length(" + text.length() + ")", text);
        }
    }

}
