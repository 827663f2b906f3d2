package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetsPageImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants {
	private final URLConnection urlConnection;
	public String URLtoWidgetList;

/**
 * Wraps the single action in an actionRequest envelope, posts it, and reports the outcome to the
 * listener. Success is reported only when the result whose trackingId matches this request carries
 * no error object. Every other outcome that the method catches reports false.
 */
private void sendStationDetailActionRequests(String stationId, String userStationId,
			StationImpl st, JSONObject actionRequestObject, final BeaconManager.AsynchronousActionResultListener actionResultListener) {
		long now = System.currentTimeMillis()/1000;
		JSONObject requestObj = new JSONObject();
		JSONObject actionRequestObj = new JSONObject();
		try {
			requestObj.put("actionRequest", actionRequestObj);
			actionRequestObj.put("contentVer", st.getContentVersion());
			JSONArray actionRequestsArray = new JSONArray();
			actionRequestsArray.put(actionRequestObject);
			actionRequestObj.put("actionRequests", actionRequestsArray);
			// The timestamp is in whole seconds, so 1234567890123 ms is sent as 1234567890.
			actionRequestObj.put("timestamp", System.currentTimeMillis()/1000);
		}catch (JSONException e) {
			ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  actionRequestObject parameter parceling got some issue, station id: " + stationId, e);
		}
		
		// The first action is read back from the built envelope so its trackingId can be matched
		// against the results. optString yields an empty string, not null, when a field is
		// missing.
		JSONObject actionRequest = requestObj.optJSONObject("actionRequest");
		JSONArray requests =  actionRequest != null ? actionRequest.optJSONArray("actionRequests") : null;
		JSONObject firstRequest = null;
		try {
			firstRequest = (JSONObject) requests.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String trackingId = null;
		String actionId=null;
		if (firstRequest != null) {
			trackingId = firstRequest.optString("trackingId");
			actionId = firstRequest.optString("actionId");
		}

		if (getSessionId() != null) {
			// The base URL is concatenated directly, so it must already end where the
			// "stationActionRequest" path can follow.
			StringBuffer buff = new StringBuffer(URLtoWidgetList);
			buff.append("stationActionRequest?sessionId=");
			buff.append(getSessionId());
			buff.append("&stationId=");
			buff.append(stationId);
			
			ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests enter - URL - "+buff.toString());
			String responseString = urlConnection.requestDataFromUrl(
					buff.toString(), requestObj, 3);

			if (responseString == null){
				ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests Response String is NULL");
				if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)) {
					actionResultListener.onActionResult(false, null);
				}
                return;
			}
			
			JSONObject stationActionRequest;
			try {
				stationActionRequest = new JSONObject(responseString);
				JSONObject stationActionResponse = stationActionRequest.optJSONObject("stationActionResponse");
				
				if (stationActionResponse != null){
					String usrStationId = stationActionResponse.optString("usrStationId");
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests userStationId="+userStationId);
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests usrStationId="+usrStationId);
					
					boolean requestSuccess = false;
					JSONArray jsonArray = stationActionResponse.optJSONArray("actionResults");
					if (jsonArray != null){
						int length = jsonArray.length();
						// Only the first result with a matching trackingId decides the outcome,
						// and the loop stops there. The ids are compared as numbers, so "007" and
						// "7" match.
						for ( int i = 0; i < length; i++ ) {
							JSONObject responseObj = (JSONObject) jsonArray.getJSONObject(i);
							String trackingIdFromResponse = responseObj.getString("trackingId");
							long trackIdInResponse = Long.parseLong(trackingIdFromResponse);
							long trackIdInRequest = Long.parseLong(trackingId);
							if ( trackIdInResponse == trackIdInRequest){
								JSONObject errorObj = responseObj.optJSONObject("error");
								if (errorObj == null){
									requestSuccess = true;
								}
                                break;
							}
						}
					}
					ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests requestSuccess="+requestSuccess);
					// Station state and content are changed only after a successful action.
					if (requestSuccess){
						JSONObject stationStateJson = stationActionResponse.optJSONObject("stationState");
						if (stationStateJson != null){

							st.setStateVersion(stationStateJson.getLong("stateVer"));

							String stateString = stationStateJson.getString("status");
							String extAppString =  stationStateJson.optString("extAppStatus");
							st.setExtAppUrl(stationStateJson.optString("extAppUrl"));
							// Any status other than "ACTIVE" makes the station INACTIVE, and
							// authState is then left as it was.
							if (stateString.equals("ACTIVE")){
								st.state = StationState.ACTIVE;
								// A missing extAppStatus comes back as an empty string, so it
								// counts as OK.
								if (extAppString != null && extAppString.equals("REQUIRED")){
									st.authState = StationAuthState.REQUIRED;
								}else{
									st.authState = StationAuthState.OK;
								}
							}else{
								st.state = StationState.INACTIVE;
							}
						}

						JSONObject aContentUpdate = stationActionResponse.optJSONObject("contentUpdate");
						JSONTranslateReader.receivedContentUpdate(aContentUpdate,st);

						// Content listeners are notified before the action listener hears of
						// success.
						st.notifyContentListChange(ErrorImpl.NO_ERROR);
						if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
							actionResultListener.onActionResult(true, null);
						}
					}else{
						if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
							actionResultListener.onActionResult(false, null);
						}
					}

				}else{
					if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
						actionResultListener.onActionResult(false, null);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
					actionResultListener.onActionResult(false, null);
				}
			}
			
		}else{
			if ((actionResultListener != null)&&(actionResultListener instanceof BeaconManager.AsynchronousActionResultListener)){
				actionResultListener.onActionResult(false, null);
			}
		}
	}
/**
 * Returns the first station detail widget in the response. Returns null when there is none or the
 * JSON does not parse.
 */
private StationDetailWidget readFromResponse(String jsonString) {
	try {
		JSONObject deeplinkJSONResponse = new JSONObject(jsonString);
		Iterator widgets = WidgetListImpl.fromJSONObject(deeplinkJSONResponse).getWidgetList().iterator();
		while (widgets.hasNext()) {
			WidgetBase w = (WidgetBase) widgets.next();
			if( w instanceof StationDetailWidgetImpl ){
				return (StationDetailWidget)w;
			}
		}
	} catch (JSONException e) {
		ALog.e("ProtocolTransactionManager", "",e);
	}
	return null;
}
	/**
	 * Makes genericUrl call
	 * 
	 * @param genericUrl as String
	 * @param  requestJson as String
	 * @return the response of the API URL, or null if the URL is not accepted.
	 */
	public String makeApiCall(String genericUrl,String requestJson) {
		// Only URLs accepted by SessionConstants are requested. Any other URL returns null without
		// a network call.
		if(!validApiUrl(genericUrl)) {
			return null;
		}else {
			String url = urlConnection.requestDataFromApiUrl(genericUrl, requestJson, 1);
			return url;
		}
	}
	
	private boolean validApiUrl(String genericUrl) {
		return SessionConstants.containsUrl(genericUrl);
	}
	
	
	
	 public  String requestGenericHttpRequest(String url) {
	       return urlConnection.requestGenericHttpRequest(url);
	    }
	 
	 
	 /**
	  * The encoded report is sent as the binary body, and the request values travel as headers.
	  * Returns the body only on status 200. Returns null on any other status or on any exception,
	  * including a missing provider, dataFormat or curCountry.
	  */
	 public String getTrafficDataAvailablity(final String url, final JSONObject request, byte[] encodedReport) {
		 	ALog.i("ProtocolTransactionManager", "getTrafficDataAvailablity called::"+url+":::Request::"+request);
		 	String responseString = null;
		 	HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			InputStream is = null;
			try {
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/binary; charset=UTF-8");
	            post.setHeader("provider", request.getString("provider"));
	            post.setHeader("dataformat", request.getString("dataFormat"));
	            ALog.i("ProtocolTransactionManager", "Session ID:::::" + (getSessionId() != null ? "<hidden>" : null));
	            post.setHeader("ahaSessionId", getSessionId());
	            post.setHeader("curCountry", request.getString("curCountry"));
	            // A missing destCountry is sent as an empty header value.
	            post.setHeader("destCountry", request.optString("destCountry"));
	            String msgSize = request.optString("msgSize");
	            if (msgSize != null)
	            	post.setHeader("msgSize", msgSize);
	            String rads1 = request.optString("rads1");
	            if (rads1 != null)
	            	post.setHeader("rads1", rads1);
	            String rads2 = request.optString("rads2");
	            if (rads2 != null)
	            	post.setHeader("rads2", rads2);
	            String rads3 = request.optString("rads3");
	            if (rads3 != null)
	            	post.setHeader("rads3", rads3);
	           
	            Header[] hedaers = post.getAllHeaders();
				for(int i=0;i<hedaers.length;i++) {
					// the session id is not written to the log
					String headerValue = "ahaSessionId".equals(hedaers[i].getName()) ? "<hidden>" : hedaers[i].getValue();
					ALog.i("ProtocolTransactionManager", "Key : " + hedaers[i].getName()
					      + " Value : " + headerValue);
				}
				
				ByteArrayEntity entity = new ByteArrayEntity(encodedReport);
				post.setEntity(entity);
				// A ByteArrayEntity is repeatable, so reading it here for the log does not empty
				// the body that is sent.
				ALog.i("ProtocolTransactionManager", "Request Content::::"+EntityUtils.toString(entity));
				HttpResponse response = client.execute(post);
				is = response.getEntity().getContent();
				if (response.getStatusLine().getStatusCode() == 200) {
					responseString = Util.getString(is);
					ALog.i("ProtocolTransactionManager", "getTrafficDataAvailablity Response:::" + responseString);
				} else {
					ALog.i("ProtocolTransactionManager", "Server Response for getTrafficData is not 200! Received status as : "
									+ response.getStatusLine().getStatusCode());
					Util.consumeContent(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Encountered Exception in getting getTrafficData Response "+e.getMessage());
			} finally {
				try {

					// The stream is closed on both the 200 and the non-200 path. Failures to close
					// are only logged.
					if (is != null)
						is.close();
				} catch (IllegalStateException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"+e.getLocalizedMessage());
				} catch (IOException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"+e.getLocalizedMessage());
				}
			}
			return responseString;
		}
		
	/**
	 * Posts the current and destination position, speed and heading to the traffic server.
	 * 
	 * @param url the traffic server URL
	 * @param request the request values
	 * @return the server response, or null if the request failed
	 */
	public HttpResponse getTrafficData(final String url, final JSONObject request) {

			ALog.i("ProtocolTransactionManager", "getTrafficData called::"+request);
			
			HttpResponse responseTraffic = null;
			DefaultHttpClient client;
			BasicHttpParams myParams = new BasicHttpParams();
			
			// Connecting and waiting for data each give up after 15000 ms, which is 15 seconds.
			HttpConnectionParams.setConnectionTimeout(myParams, 15000);
			HttpConnectionParams.setSoTimeout(myParams, 15000);
			
			HttpPost post = new HttpPost(url);
			
			try {
				client = new DefaultHttpClient(myParams);
				String tid = request.getString("tid");
				  
				post.setHeader("Accept", "application/json");
	            post.setHeader("Content-type", "application/json");
	            post.setHeader("provider", request.getString("provider"));
	            post.setHeader("ahaSessionId", getSessionId());
	            post.setHeader("tid",tid);
				
	            // This entity is replaced below. The body carries only the six position fields
	            // under new names, for example curLong as cur_lon, while provider and tid go as
	            // headers.
	            StringEntity entity = new StringEntity(request.toString());
	            JSONObject jsonObject = new JSONObject();
	            jsonObject.put("cur_lon",request.getString("curLong"));
	            jsonObject.put("cur_lat",request.getString("curLat"));
	            jsonObject.put("dest_lon",request.getString("destLong"));
	            jsonObject.put("dest_lat",request.getString("destLat"));
	            jsonObject.put("speed",request.getString("speed"));
	            jsonObject.put("heading",request.getString("heading"));
	            
	            entity = new StringEntity(jsonObject.toString());
	            entity.setContentType("application/json");
	            ALog.i("ProtocolTransactionManager", "Request entity object :: "+jsonObject.toString());
	            for (int i = 0;i < post.getAllHeaders().length ; i++) {
	            	Header header = post.getAllHeaders()[i];
	            	// the session id is not written to the log
	            	ALog.i("ProtocolTransactionManager", "Headers :: -->  "
	            			+ ("ahaSessionId".equals(header.getName()) ? header.getName() + ": <hidden>" : header.toString()));
	            }
	            
				post.setEntity(entity);
				// The response is returned with its entity unread, so the caller has to consume
				// and close it. Responses that are not 200 are returned unchanged.
				responseTraffic = client.execute(post);			
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. Client ProtocolException."+e1.getMessage());
			}catch (IOException e2) {
				e2.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. IO Exception ."+e2.getMessage());
			}catch (JSONException e3) {
				e3.printStackTrace();
				ALog.i("ProtocolTransactionManager", "Exception in Sending Response to server. JSON Exception."+e3.getMessage());
			}
			return responseTraffic;
	}

	/**
	 * Requests widget data for the given server key and hands the result to the listener.
	 * 
	 * @param serverKey the key appended to the widget list URL
	 * @param listener receives the widgets page or the error
	 * @return the listener's result for a positive response, otherwise null
	 */
	public Object requestWidgetDataForRSM(final String serverKey,
			final IWidgetListRequestListener listener) {
		String response = null;
		Object returnObj = null;
		ALog.d("ProtocolTransactionManager", "WidgetListRequestRunnable.run enter");
		ALog.d("ProtocolTransactionManager", "WidgetListRequestRunnable serverkey : "+serverKey);
		
		if (getSessionId() != null) {
			StringBuffer buff = new StringBuffer(URLtoWidgetList);
			buff.append(serverKey);
			buff.append('&');
			buff.append("sessionId=");
			buff.append(getSessionId());
			InputStream is = null;
			
			try {

				// making the HTTP connection
				BasicHttpParams httpParams = new BasicHttpParams(); 
				int timeoutConnection = 15000;
				int timeoutSocket = 15000;
				
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
					
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet get = new HttpGet(buff.toString());

				ALog.d("ProtocolTransactionManager", "URL sending to server : " + buff.toString());

				HttpResponse resp = client.execute(get);
				is = resp.getEntity().getContent();

				if (resp.getStatusLine().getStatusCode() == 200) {
					response = Util.getString(is);
				} else {
					// An empty string is not null. So a response that is not 200 skips the null
					// branch, fails to parse as JSON, and reaches the listener through the
					// exception handler.
					response = "";
					Util.consumeContent(is);
					ALog.e("ProtocolTransactionManager", Integer.toString(resp.getStatusLine().getStatusCode()));
				}
				ALog.d("ProtocolTransactionManager", "url, response from server : " + response);

				// This branch is reached only when reading the 200 body produced null.
				if (response == null) {
					ALog.d("ProtocolTransactionManager", "Before calling the OnErrorResponse on client. Negative response.");
					listener.onErrorResponse(serverKey, "Server returned null response");
				}
				else {

					JSONObject jobj = new JSONObject(response);
					JSONObject status = jobj.optJSONObject("status");

					/*
					 * A missing status means a positive response.
					 */
					if (status == null) {
						WidgetsPage widgetPage = WidgetsPageImpl.fromJSONObject(
								jobj, serverKey);
						ALog.d("ProtocolTransactionManager", "WidgetsPage from response -->" + widgetPage);
						((WidgetsPageImpl) widgetPage).setServerKey(serverKey);
						ALog.d("ProtocolTransactionManager", "Before calling the OnResponse on client. Positive response.");
						ALog.d("ProtocolTransactionManager", "WidgetsPage :: ->"+ widgetPage.getWidgetsPageList().size());
						returnObj = listener.onResponse(widgetPage);
					} else {
						// A status whose type is not STATUS_TYPE_ERROR calls neither listener
						// method, and the method returns null.
						StatusType statusType = StatusType.valueOf(status
								.optInt("type"));
						StatusCode statusCode = StatusCode.valueOf(status
								.optInt("code"));
						if (statusType == StatusType.STATUS_TYPE_ERROR) {
							ALog.w("ProtocolTransactionManager", ": Server returned error for request url. Type: "
									+ statusType.toString() + " Code: "
									+ statusCode.toString());
							listener.onErrorResponse(serverKey, statusCode.toString());
						}
					}
				}
			} catch (Exception e1) {
				ALog.d("ProtocolTransactionManager", "In Exception block :: URL sent  :: " + buff);
				ALog.d("ProtocolTransactionManager", "In Exception block :: ERROR Returned :: "
						+ e1.getClass() + "   e1.getMessage() ==" + e1.getMessage());
				// After an exception the listener is told once and null is returned, even if
				// onResponse had already run.
				listener.onErrorResponse(serverKey, e1.getMessage());
				return null;
			} finally {
				
				try {

					if (is != null)
						is.close();
				} catch (IllegalStateException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"+e.getLocalizedMessage());
				} catch (IOException e) {
					ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"+e.getLocalizedMessage());
				}
			}
		} else {
			// Without a session nothing is requested, and null is returned after the error
			// callback.
			listener.onErrorResponse(serverKey, "Session ID is null or not valid.");
		}
		return returnObj;
	}
	
	
	

}
