package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 
 * The ProtocolTransactionManager manages Aha protocol-level interaction 
 * with the Aha server, such as station shouts, events and service changes.
 * 
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants
{
	/**
	 * Both URLs are read when a runnable runs, not when it is created, so changes made before that
	 * are picked up.
	 */
	public String  URLtoAhaServer;
	public String  URLtoAudioServer;
	
	private final URLConnection urlConnection;
	
	/*
	 ***************************************************************************
	 ***********************    Runnable classes   *****************************
	 ***************************************************************************
	 */
	
	private class SendNewJSONShoutRunnable implements Runnable {
		private final StationImpl hostStation;
		private final byte[] shoutData;
		private final JSONArray stationUpdate;
		private final String currentTrackingId;
		private final Station.CallbackPostMessageAction callback;
		
		SendNewJSONShoutRunnable(StationImpl station, byte[] sd, 
				JSONArray su, String tId, Station.CallbackPostMessageAction cb)
		{
			hostStation = station;
			shoutData = sd;
			stationUpdate = su;
			currentTrackingId = tId;
			callback = cb;
		}
		
		/**
		 * Sends the shout's station update inside a one-off beacon, takes the new content id for
		 * the shout from the reply, saves the audio locally, reports the beacon result, then
		 * uploads the audio. The listener and the upload see the same beacon response.
		 */
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "SendNewJSONShoutRunnable.run enter");
			
			final JSONObject root = new JSONObject();
			final JSONObject beaconObject = new JSONObject();
			JSONObject beaconResponse;
			
			try {
				// Regular beacons are paused for this request. Only a run that reaches the end of
				// this method restarts them, and only while the session is CONNECTED.
				BeaconManager.getInstance().stopBeacons(false);
				// Add the beacon object
				root.put("beacon", beaconObject);
				// Add the session id
				beaconObject.put("sessionId", SessionImpl.getInstance().getSessionId());
				// Add the client state
				beaconObject.put("clientState", ConnectivityState.CONN_CELL.getConnectivityState());
				// Add the connectivity type (hard-coded)
				beaconObject.put("connectivity", 0);
				// add the locations array
				beaconObject.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());
				// add station update info
				beaconObject.put("stationUpdate", stationUpdate);
				// Ok, we're ready to send the beacon.
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, root, 3);
				if (response == null) {
					// The server was not available.  Report this...
					if (BeaconManager.getInstance().getBeaconListener() != null) {
						BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful (ErrorCode.ERR_NO_NETWORK_CONNECTIVITY);
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (1)");
					}
					return;
				}
				Status status = new Status(response);
				if (status.type != StatusType.STATUS_TYPE_OK) {
					// The beacon failed for some reason
					BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
					if (listener != null) {
						// Only the session-expired code is passed through as it is. Every other
						// non-OK status is reported as server maintenance.
						if (status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
							listener.onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
						} else {
							listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
						}
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (2)");
					}
					return;
				}
				// Save the beacon response.
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				beaconResponse = jsonResponse.optJSONObject("beaconResponse");
				if (beaconResponse == null) {
					ALog.e("ProtocolTransactionManager", "Aha beacon failed");
					BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
					if (listener != null) {
						listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					} else {
						ALog.e("ProtocolTransactionManager", "beaconListener is null (3)");
					}
					return;
				}
			} catch (Exception e) {
				// Any exception here, including a malformed JSON reply, is reported as server
				// maintenance and ends the run.
				ALog.e("ProtocolTransactionManager", "Exception starting session :", e);
				BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
				if (listener != null) {
					listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
				} else {
					ALog.e("ProtocolTransactionManager", "beaconListener is null (4)");
				}
				return;
			}
			// Now we're ready to send the shout using the content id.  Try
			// to get the content id.
			String newContentId = null;
			try {
				JSONArray stationList = beaconResponse.getJSONArray("stations");
				int numStation = stationList.length();
				
				for(int i = 0; i<numStation; i++){
					JSONObject perStationJSONObject = stationList.getJSONObject(i);
					// The server's usrStationId is compared with the host station id after
					// Util.replace with "NEW" and an empty string.
					if (perStationJSONObject.optString("usrStationId").equals(Util.replace(hostStation.getStationId(),
							"NEW", ""))) {
						JSONArray actionResults = perStationJSONObject.optJSONArray("actionResults");
						if (actionResults != null) {
							for(int k=0; k<actionResults.length(); k++) {
								JSONObject perActionJSONObject = actionResults.getJSONObject(k);
								// A result with no trackingId throws here. That ends the whole
								// search and leaves the content id null.
								if (perActionJSONObject.getString("trackingId").equals(currentTrackingId)) {
									JSONObject trackingIdError = perActionJSONObject.optJSONObject("error");
									if (trackingIdError == null) {
										JSONObject trackingIdParameters = perActionJSONObject.optJSONObject("parameters");
										newContentId = trackingIdParameters.optString("contentId");
									}
									// This break leaves only the action loop. Later stations are
									// still scanned, and a later match can overwrite newContentId.
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// If the content id can't be found, it stays null.
				ALog.w("ProtocolTransactionManager", "Session refresh request content id not found, setting it to null", e);
				// A null content id means no local save and no upload. The listener is still told
				// the beacon succeeded.
				newContentId = null;
			}
			// If we found a content id, save the shout locally under it
			if (newContentId != null) {
				SessionImpl.getInstance().saveLocalShoutContent(shoutData, newContentId);
			}
			// Call back to the app with status
			BeaconManager.BeaconListener listener = BeaconManager.getInstance().getBeaconListener();
			if (listener != null) {
				listener.onBeaconSuccessful(beaconResponse, false);
			} else {
				ALog.e("ProtocolTransactionManager", "beaconListener is null (5)");
			}
			// Post the shout to the server after reporting status to the caller.
			if (newContentId != null) {
				// Clean up the audio URL 
				String audioUrl = replaceString(replaceSessionString (URLtoAudioServer, "&sessionId", ""), 
						"?contentId={CONTENT_ID}", "");
				// Example: "host/path?contentId={CONTENT_ID}&sessionId=X" loses "&sessionId=X" and
				// then "?contentId={CONTENT_ID}", which leaves "host/path". The content id and
				// session id are passed to the post separately.
				String sessionIdUsed = getSessionId();
				urlConnection.postNewShoutToUrl(audioUrl.trim(), shoutData, newContentId, sessionIdUsed);
			}
			// Restart the regular beacons.
			if (SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
				BeaconManager.getInstance().sendBeaconImmediately(5);
			}
		}
		/**
		 * Replaces only the first match. With no match, base is returned unchanged.
		 */
		private String replaceString(String base, String search, String replacement) {
		      final StringBuffer result = new StringBuffer(base);
		      String previousresult = result.toString();
		      final int idx = result.indexOf(search);
		      if (idx != -1) {
		          result.replace(idx, idx + search.length(), replacement);
		          return result.toString();
		      }
		      return previousresult;
		}
		// Replaces everything from the search marker to the end of the string
		private String replaceSessionString(String base, String search, String replacement) {
		      final StringBuffer result = new StringBuffer(base);
		      String previousresult = result.toString();
		      final int idx = result.indexOf(search);
		      if (idx != -1) {
		          // Everything from the first match to the end of base is replaced. Text after the
		          // marker is not kept.
		          result.replace(idx, base.length(), replacement);
		          return result.toString();
		      }
		      return previousresult;
		}
	}

	/**
	 * Fire-and-forget event. The reply is ignored, exceptions are swallowed, and no caller is told
	 * the outcome.
	 */
	private class SendEventRunnable implements Runnable {
		private final JSONObject dataObject;
		private final boolean ignoreSessionId;
		
		SendEventRunnable(JSONObject data, boolean ignoreSession)
		{
			dataObject = data;
			ignoreSessionId = ignoreSession;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_SendEventRunnable");
			ALog.d("ProtocolTransactionManager", "SendEventRunnable.run enter");
			
			final JSONObject root = new JSONObject();
			final JSONObject eventObject = new JSONObject();
			try {
				// Construct the event object to send.
				root.put("event", eventObject);
				// Add the session id.  It shouldn't be null when we get here but
				// check just in case
				if ((getSessionId() != null) && !(ignoreSessionId)){
					// The session id is left out when ignoreSessionId is set or no session id
					// exists. The server then gets the event without one.
					eventObject.put("sessionId", getSessionId());
				}
				// Now add the event information.  
				eventObject.put("data", dataObject);
				// Send this to the server
				urlConnection.requestDataFromUrl(URLtoAhaServer, root, 1);
			} catch (Exception e) {
				return;
			}
		}
	}
	
	/**
	 * Rates one content item. The listener is called on every path without a null check, so it
	 * must not be null.
	 */
	private class RateContentRequestRunnable implements Runnable 
	{
		public String contentId;
		public RateContentRequestListener listener;
		public int rating;
		
		RateContentRequestRunnable(String cId,  int r, RateContentRequestListener l)
		{
			contentId = cId;
			listener = l;
			rating = r;
		} 
		
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "RateContentRequestRunnable.run enter");
				
			final JSONObject root = new JSONObject();
			final JSONObject contentFeedbackObject = new JSONObject();
			try {
				// Construct the content feedback object to send.
				root.put("contentFeedback", contentFeedbackObject);
				contentFeedbackObject.put("sessionId", getSessionId());
				// Add the content id to rate  
				contentFeedbackObject.put("contentId", Long.parseLong(contentId));
				// Add the rating
				contentFeedbackObject.put("rating", rating);
				// Send this to the server
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, root, 3);
				if (response == null) {
					// Rating was unsuccessful - report this
					listener.RateContentUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				
				JSONObject contentFeedbackResponse = jsonResponse.optJSONObject("contentFeedback");
				if (contentFeedbackResponse == null) {
					ALog.e("ProtocolTransactionManager", "rate content failed");
					listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				} else {
					// Only STATUS_TYPE_ERROR counts as failure. Any other type counts as success,
					// including what valueOf returns when "type" is absent (optInt gives 0).
					StatusType type = StatusType.valueOf(contentFeedbackResponse.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception rating content :", e);
				listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			// If we're here, the rate content succeeded
			listener.RateContentSuccessful();
		}
	}
	
	/**
	 * Runs three requests in order: serviceChange, serviceDeactivation, then serviceActivation.
	 * The first failure reports false and stops. Steps the server already accepted are not undone.
	 */
	private class ServiceChangeRequestRunnable implements Runnable {
		public StationImpl station;
		public StationImpl.CallbackServiceChange callback;
		public HashMap newParams;
		
		ServiceChangeRequestRunnable(StationImpl station, 
				StationImpl.CallbackServiceChange sscb, HashMap h)
		{
			this.station = station;
			callback = sscb;
			newParams = h;
		} 
		
		/**
		 * callback is invoked once on every path. It must be non-null.
		 */
		@Override
		public void run() 
		{
			ALog.d("ProtocolTransactionManager", "ServiceChangeRequestRunnable.run enter");
				
			final JSONObject rootServiceChange = new JSONObject();
			final JSONObject serviceChangeObject = new JSONObject();
			final JSONObject rootServiceDeactivation = new JSONObject();
			final JSONObject serviceDeactivationObject = new JSONObject();
			final JSONObject rootServiceActivation = new JSONObject();
			final JSONObject serviceChangeActivationObject = new JSONObject();
			try {
				// 
				// ***********************************************************
				// Send the serviceChange to the server
				// ***********************************************************
				// 
				// Construct the ServiceChange request object to send.
				rootServiceChange.put("serviceChange", serviceChangeObject);
				// serviceId is the station id with "NEW" and "OLD" removed, parsed as a long. A
				// non-numeric id throws before anything is sent.
				serviceChangeObject.put("sessionId", getSessionId());
				// Add the service id
				serviceChangeObject.put("serviceId", Long.parseLong
						(Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Add the parameters
				JSONObject parametersJsonObject = new JSONObject();
				serviceChangeObject.put("parameters", parametersJsonObject);
				// The new parameters are merged into the station's own custom params before the
				// request is sent. The local station keeps them even if the server rejects the
				// change.
				if (newParams != null) {
					Iterator<Map.Entry<String, Object>> newparms = newParams.entrySet().iterator();
					while(newparms.hasNext()) {
						Map.Entry parm = (Map.Entry)newparms.next();
						String name = (String)parm.getKey();
						Object value = parm.getValue();
						station.stationDescription.getCustomParams().put(name, value);
					}
					station.properties = null;
				}

				// All custom params are sent, old ones as well as the ones just merged.
				if (station.stationDescription.getCustomParams() != null) {	
					Set<Map.Entry<String, Object>> set = station.stationDescription.getCustomParams().entrySet();
					Iterator<Map.Entry<String, Object>> i = set.iterator();
					while(i.hasNext()){
						Map.Entry<String, Object> parm = (Map.Entry<String, Object>)i.next();
						String customParmName = (String) parm.getKey();
						Object customParmValue = parm.getValue();
						
						if (customParmValue instanceof java.lang.String) {
							parametersJsonObject.put(customParmName, customParmValue);
						} else {
							parametersJsonObject.put(customParmName, customParmValue);
						}
					}
				}
				// Send this to the server
				String response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceChange, 3);
				if (response == null) {
					// Service Change did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				
				JSONObject serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service change failed");
					callback.onServiceChangeCompleted(false) ;
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					// A serviceResponse without a status object counts as success.
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
				//
				// *************************************************************
				// Send the serviceDeactivation to the server
				// *************************************************************
				//
				// Construct the serviceDeactivation object to send.
				rootServiceDeactivation.put("serviceDeactivation", serviceDeactivationObject);
				serviceDeactivationObject.put("sessionId", getSessionId());
				// Add the service id
				serviceDeactivationObject.put("serviceId", Long.parseLong
						 (Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Add the action
				serviceDeactivationObject.put("action", 
						"deactivate");
				// Send this to the server
				response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceDeactivation, 3);
				if (response == null) {
					// Service deactivation did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				
				serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service deactivation failed");
					callback.onServiceChangeCompleted(false);
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
				//
				// *************************************************************
				// Send the serviceActivation to the server
				// *************************************************************
				//
				// Construct the serviceActivation object to send.
				rootServiceActivation.put("serviceActivation", serviceChangeActivationObject);
				serviceChangeActivationObject.put("sessionId", getSessionId());
				// Add the service id  
				serviceChangeActivationObject.put("serviceId", Long.parseLong
						(Util.replace(Util.replace (station.getStationId(), "NEW", ""), 
								"OLD", "")));
				// Send this to the server
				response = urlConnection.requestDataFromUrl(URLtoAhaServer, rootServiceActivation, 3);
				if (response == null) {
					// Service change activation did not succeed - report this
					callback.onServiceChangeCompleted(false);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				
				serviceResponse = jsonResponse.optJSONObject("serviceResponse");
				if (serviceResponse == null) {
					ALog.w("ProtocolTransactionManager", "service activation failed");
					callback.onServiceChangeCompleted(false);
					return;
				} else {
					JSONObject status = serviceResponse.optJSONObject("status");
					if (status != null) {
						StatusType type = StatusType.valueOf(status.optInt("type"));
						if (type == StatusType.STATUS_TYPE_ERROR) {
							callback.onServiceChangeCompleted(false);
							return;
						}
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception changing service :", e);
				callback.onServiceChangeCompleted(false);
				return;
			}
			// If we're here, the service change succeeded
			callback.onServiceChangeCompleted(true);
		}
	}
	
	/**
	 * Fetches the preset sort types with an HTTP GET. The parsed reply goes to the listener only
	 * when its status exists and is not an error.
	 */
	private class PresetStationSortTypesRequestRunnable implements Runnable {
		public String sortingTypeInfoURL;
		public presetSortingTypesInfoRequestListener listener;
		
		PresetStationSortTypesRequestRunnable(String url, presetSortingTypesInfoRequestListener l)
		{
			sortingTypeInfoURL = url;
			listener = l;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_PresetStationSortTypesRequestRunnable");
			ALog.d("ProtocolTransactionManager", "PresetStationSortTypesRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_PresetStationSortTypesRequestRunnable="+listener);
			// code stays STATUS_CODE_OK until a status is parsed. An exception before that reports
			// the error mapped from STATUS_CODE_OK.
			StatusCode code = StatusCode.STATUS_CODE_OK;
			JSONObject jsonResponse;
			try {
				// No POST for this.  It's a GET.
				String response = urlConnection.httpGet(sortingTypeInfoURL, 3);
				if (response == null) {
					// Request was unsuccessful - report this
					listener.presetSortingTypesInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				// Unlike the edit and up-next requests, a missing status here counts as failure.
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "Preset Station SortTypes Request failed");
					listener.presetSortingTypesInfoUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				} else {
					code = StatusCode.valueOf(status.optInt("code"));
					StatusType type = StatusType.valueOf(status.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener.presetSortingTypesInfoUnsuccessful(getErrorCodeFromServerStatusCode(code));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :", e);
				listener.presetSortingTypesInfoUnsuccessful(getErrorCodeFromServerStatusCode(code));
				return;
			}
			// If we're here, the request was successful.  Notify the listener
			listener.presetSortingTypesInfoSuccessful(jsonResponse);
		}
	}
	
	/**
	 * Posts the ids of the given stations together with an action. An empty list still sends an
	 * empty stationIds array.
	 */
	private class MyAhaConfigStationEditRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigStationDetailsInfoRequestListener listener;
		List stationList;
		private String actionToSend;
		
		MyAhaConfigStationEditRequestRunnable(List stationList, String url, String action, MyAhaConfigStationDetailsInfoRequestListener l)
		{
			this.stationList = stationList;
			configDetailsInfoURL = url;
			listener = l;
			actionToSend = action;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_MyAhaConfigStationEditRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigStationEditRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigStationEditRequestRunnable="+listener);
			StatusCode code = StatusCode.STATUS_CODE_OK;
			String errorMsg = null;
			JSONObject jsonResponse;
			try {
				final JSONObject root = new JSONObject();
				final JSONArray stationIds = new JSONArray();
				for(int i = 0; i < stationList.size(); i++){
					// Every element must be a MyAhaConfigStationInfoImpl. Any other type throws
					// ClassCastException, which is reported through the listener.
					MyAhaConfigStationInfoImpl station = (MyAhaConfigStationInfoImpl)stationList.get(i);
					stationIds.put(station.getStationId());
				}
				root.put("stationIds", stationIds);
				root.put("action", actionToSend);
				
				String response = urlConnection.requestDataFromUrl(configDetailsInfoURL.toString(), root, 
						3);
				if (response == null) {
					listener.configStationDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, "The server is down for maintenance");
					return;
				}
				// No response at all; presume a catastrophic failure
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				// A missing status counts as success. errorMsg is "" when the status has no "msg".
				if (status != null) {
						ALog.w("ProtocolTransactionManager", "reorder preset station failed");
						code = StatusCode.valueOf(status.optInt("code"));
						StatusType type = StatusType.valueOf(status.optInt("type"));
						errorMsg = status.optString(
								"msg");
						if (type == StatusType.STATUS_TYPE_ERROR) {
							listener.configStationDetailsInfoUnsuccessful
							(getErrorCodeFromServerStatusCode(code), errorMsg);
							return;
						}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				// errorMsg is still null if the failure came before a status was read.
				listener.configStationDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(code), errorMsg);
				return;
			}
			// Success 
			if(listener != null)
				listener.configStationDetailsInfoSuccessful(jsonResponse);
			return;
		}
	}
	
	/**
	 * Sends the selected up-next category id. Success and failure both come back through
	 * configUpNextCategorySelectedInfo, with ERR_OK meaning success.
	 */
	private class MyAhaConfigUpNextCategoryRequestRunnable implements Runnable {
		public String upNextInfoURL;
		public MyAhaConfigUpNextCategorySelectedListener listener;
		private String categorySelectedNameId;
		
		MyAhaConfigUpNextCategoryRequestRunnable(String categorySelectedNameId, String url, MyAhaConfigUpNextCategorySelectedListener l)
		{
			upNextInfoURL = url;
			listener = l;
			this.categorySelectedNameId = categorySelectedNameId;
		} 
		
		@Override
		public void run() 
		{
			Thread.currentThread().setName("SDK_MyAhaConfigUpNextCategoryRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigUpNextCategoryRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigUpNextCategoryRequestRunnable="+listener);
			StatusCode code = StatusCode.STATUS_CODE_OK;
			String errorMsg = null;
			try {
				final JSONObject root = new JSONObject();
				root.put("id", categorySelectedNameId);
				
				String response = urlConnection.requestDataFromUrl(upNextInfoURL.toString(), root, 
						3);
				if (response == null) {
					listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, "The server is down for maintenance");
					return;
				}
				// No response at all; presume a catastrophic failure
				JSONObject jsonResponse;
				jsonResponse = new JSONObject(response);
				JSONObject status = jsonResponse.optJSONObject("status");
				if (status != null) {
						ALog.w("ProtocolTransactionManager", "UpNext Category Selected failed");
						StatusType type = StatusType.valueOf(status.optInt("type"));
						errorMsg = status.optString(
								"msg");
						if (type == StatusType.STATUS_TYPE_ERROR) {
							listener.configUpNextCategorySelectedInfo	
							(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, errorMsg);
							return;
						}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception Selecting UpNext Category :", e);
				listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, "The response from the server was formatted improperly");
				return;
			}
			// Success 
			if(listener != null)
				listener.configUpNextCategorySelectedInfo(ErrorCode.ERR_OK, errorMsg);
			return;
		}
	}

}
