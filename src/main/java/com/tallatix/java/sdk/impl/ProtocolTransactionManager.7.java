package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IGetGasPricesConfig;
import com.tallatix.java.sdk.IGetShortcutsAppInfo;
import com.tallatix.java.sdk.IResetPassword;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ProtocolTransactionManager
 * 
 * This is public class providing various functionalities for station action for
 * sending data and players.
 * 
 */

public class ProtocolTransactionManager  implements IJsonFieldNameConstants{
	/**
	 * Each of these base URLs ends where the session id is appended, so the id is added directly
	 * with no separator.
	 */
	public String URLtoStationDetailWidget;
	public String URLtoWidgetList;
	public String URLtoStationInfoDetail;
	public String URLtoAhaGetShortcutsConfigData;
	private final URLConnection urlConnection;
	
	public String getURLtoWidgetList() {
		return URLtoWidgetList;
	}
	protected void getShortcutsAppInfo(final String oemModel, final IGetShortcutsAppInfo iGetShortcutsAppInfo) {
		ALog.v("ProtocolTransactionManager", "OEM is ::" + oemModel);
		final String sessionId = getSessionId();
		// Without a session the request is skipped and the listener is never called.
		if(	sessionId == null	)	return;
		final String stationManagerBaseUrl = URLtoAhaGetShortcutsConfigData;
		// A null model is sent as an empty oemModel value.
		final String tempOemModel = oemModel == null ? "" : oemModel;
		final String appInfoRequestUrl = stationManagerBaseUrl + sessionId + 
		"&oemModel=" + tempOemModel;
		final Runnable getAppInfoRequestRunnable = new GetShortcutsAppInfoRunnable(appInfoRequestUrl, iGetShortcutsAppInfo);
		// The request runs on its own thread, so this method returns before any result.
		final Thread appInfoManagerThread = new Thread(getAppInfoRequestRunnable);
		appInfoManagerThread.start();
	}

	public void getStationInfoDiscovery(String categoryId, String stationId,
			IStationInfoRequestListener listener) {
		final String sessionId = getSessionId();
		if (sessionId != null) {
			final String authenticateURL = URLtoStationInfoDetail
					+ getSessionId();

			final JSONObject jsonObjectSend = new JSONObject();
			JSONObject requestJson = new JSONObject();
			List<String> stationIDs = new ArrayList<String>();
			stationIDs.add(stationId);
			try {
				requestJson.put("stationIds", new JSONArray(stationIDs));
				requestJson.put("categoryPath", categoryId);
				jsonObjectSend.put("stationInfoRequest", requestJson);
			} catch (JSONException e1) {
				// A request body that fails to build is only printed; the request is still sent
				// with what was built.
				e1.printStackTrace();
			}
			try {
				// This request is made on the caller's thread and blocks it until the response or
				// failure.
				String response = urlConnection.requestDataFromUrl(
						authenticateURL, jsonObjectSend, 3);
				JSONObject stationResponseInfo;
				JSONArray stationJsonResponseInfoArray;
				stationResponseInfo = new JSONObject(response);
				stationJsonResponseInfoArray = stationResponseInfo
						.optJSONArray("stationInfoResponse");
				String contentId = null;
				// For each returned station the current player is stopped and its content cleared
				// before the listener hears of it. The listener gets the content id that was
				// playing, or null.
				for (int inDex = 0; inDex < stationJsonResponseInfoArray.length(); inDex++) {

					if (SessionImpl.getInstance() != null) {
						StationPlayer currPlayer = SessionImpl.getInstance()
								.getStationPlayer();
						if (currPlayer != null
								&& currPlayer.getStation() != null) {
							currPlayer.requestPlayerStopAction(null);
							Content mCurrentContent = currPlayer
									.getCurrentContent();
							contentId = mCurrentContent != null ? mCurrentContent
									.getContentId() : null;
							currPlayer.setCurrentContent(null);
						}
					}

					StationImpl discStation = StationImpl
							.fromJsonFoDiscovery(stationJsonResponseInfoArray
									.getJSONObject(inDex));
					if (discStation != null) {
						ALog.d("ProtocolTransactionManager",
								"StationInfoResponse - ContentVersion - "
										+ discStation.getContentVersion());
					}
					listener.onResponse(discStation, contentId);

				}
			} catch (Exception e) {
				listener.onErrorResponse(categoryId, stationId);
			}
		} else {
			// Without a session no request is made and the listener is told of an error at once.
			listener.onErrorResponse(categoryId, stationId);
		}

	}

	/**
	 * Applies a discovery mode station description to the given station.
	 */
	private void parseDiscoveryModeDescriptionObject(JSONObject descriptionJson,
			StationImpl station) {
		// A null description leaves the station untouched.
		if (descriptionJson != null) {
			StationDescriptionImpl description = null;
			try {
				description = StationDescriptionImpl.fromJSONObject(descriptionJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The station is marked as a discovery station only when the description has a
			// non-empty station manager id.
			if (description != null && description.getSmId() != null
					&& !TextUtil.isEmpty(description.getSmId())) {
				station.setStationManagerId(description.getSmId());
				station.setStationDescription(description);
				station.setIsDiscoveryStation(true);
				station.setContentProviderLogoUrlText(description.getContentProviderLogoURL());
			} else {
				ALog.i("ProtocolTransactionManager",
						"This is enabling discovery mode response and don't do anything here");
			}
			// Action definitions are copied even when the station manager id is empty. In that
			// case they go onto the station's existing description, which must then be a non-null
			// StationDescriptionImpl.
			if (description != null) {
				List actionDefs = description.getActionDefs();
				((StationDescriptionImpl) station.getStationDescription()).setActionDefs(actionDefs);
				station.setActionDefs(actionDefs);
			}
		}
	}

	public String requestRawDataForHU(final String url) {

		// url is placed right after the widget list base URL and sessionId is joined with '&', so
		// the combined URL must already have a query part.
		final String requestUrl = new StringBuffer(URLtoWidgetList).append(
				url).append('&')
				.append("sessionId=").append(getSessionId()).toString();
		return urlConnection.requestGenericHttpRequest(requestUrl);
	}

	public String requestRawDataForMaruti(final String url) {
		ALog.i("ProtocolTransactionManager", "ServerKey: " + url);
 
		// url must already carry a query part, since sessionId is joined with '&'.
		final StringBuffer requestUrl = new StringBuffer(url);
 
		requestUrl.append('&');
		requestUrl.append("sessionId=");
		requestUrl.append(getSessionId());
		ALog.i("ProtocolTransactionManager", "ServerKey-Request form: " + requestUrl.toString());
		return urlConnection.requestGenericHttpRequest(requestUrl.toString());
	}

	public String requestRawDataForMaruti2(final String url) {
	 
		ALog.i("ProtocolTransactionManager", "ServerKey: " + url); 

		final StringBuffer requestUrl = new StringBuffer(url); 
		requestUrl.append('&');
		requestUrl.append("sessionId=");
		return urlConnection.requestGenericHttpRequest(requestUrl.toString());
	}
	
	public Object getStationDetailForRSM(String categoryPath,
			String stationId, IStationDetailWidgetRequestListener listener) {
		StringBuffer requestUrl;
		Object response = null;
		if (getSessionId() != null) {
			requestUrl = new StringBuffer(URLtoStationDetailWidget);
			requestUrl.append(getSessionId());
			requestUrl.append("&categoryPath=");
			requestUrl.append(categoryPath);
			// stationId is added only when the base URL does not already hold one.
			if (requestUrl.indexOf("&stationId=") == -1) {
				requestUrl.append("&stationId=");
				requestUrl.append(stationId);
			}

			try {
				final String widgetStationDetail = urlConnection
						.httpGet(requestUrl.toString(), 3);
				JSONObject stationWidgetDetailObj = new JSONObject(
						widgetStationDetail);
				JSONObject status = stationWidgetDetailObj.optJSONObject("status");
				// A reply that carries a "status" object is treated as an error, not as widget
				// data.
				if ((widgetStationDetail != null) && (status == null)) {
					StationDetailWidget stationDetailWidget = readFromResponse(widgetStationDetail);
					response = listener.onResponse(stationDetailWidget);
				} else {
					listener.onErrorResponse(categoryPath, stationId);
				}
			} catch (Exception ex) {
				listener.onErrorResponse(categoryPath, stationId);
			}
		} else {
			listener.onErrorResponse(categoryPath, stationId);
		}
		// Holds what the listener returned for a good reply, and null on every error path.
		return response;
	}

	/**
	 * Function to send an RSM Action for a station, once for every action
	 * definition of the station that matches the given action type.
	 * 
	 * @param aStation
	 *            Station for which RSM Action to be sent.
	 * @param anActionDef
	 *            RSM Action type
	 * @param listener
	 *            AsynchronousActionResultListener which receives the result
	 *            of the request
	 */

	public void sendStationActionForRSM(final StationImpl aStation,
			final ActionDefinitionType anActionDef, final String contentId,
			long anElapsedTime, long anElapsedBytes, long anLstenTime,
			long newPositionTime, boolean likeStatus, String direction,
			final BeaconManager.AsynchronousActionResultListener listener) {
		JSONObject actionObj;
		JSONObject paramObj;
		ALog.i("ProtocolTransactionManager",
				"sendStationActionForRSM :: stationId - " + aStation + " Action -  "
						+ (anActionDef != null ? anActionDef
								.getActionDefinitionString() : "null")
						+ " contentId:" + contentId);
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - "+ anElapsedTime +
				" elapsedBytes -  "+anElapsedBytes+ " listenTime - " +anLstenTime);
 				

		String stationId = null;

		// A null station ends the call before any tracking id is touched or request built.
		if (aStation != null) {
			stationId = aStation.getStationId();
		} else {
			ALog.i("ProtocolTransactionManager",
					"sendStationActionForRSM :: stationId - " + stationId
							+ " is not Available");
			return;
		}

		// The station's description must be a StationDescriptionImpl; a station without action
		// definitions sends nothing.
		List actionDef = ((StationDescriptionImpl) aStation
				.getStationDescription()).getActionDefs();
		if (actionDef == null) {
			return;
		}

		actionObj = null;
		paramObj = null;

		int actionDefSize = actionDef.size();
		for (int index = 0; index < actionDefSize; index++) {
			// Each action definition whose ID matches sends its own request, so a station listing
			// the same action twice sends it twice, each with a new tracking id. A null action
			// type matches nothing and sends nothing.
			if (!((ActionDefinitionImpl) actionDef.get(index)).ID.equals(anActionDef)) {
				continue;
			}
			long trackingId = 0;

			// Every branch below reads the tracking id and then advances it, so each request
			// carries a distinct id. If the station is at 5, this request sends 5 and the station
			// moves to 6. An action type with no branch sends tracking id 0, has no parameters and
			// leaves the counter alone.
			if (anActionDef.equals(ActionDefinitionType.NEXT_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// Without a session the action is still sent, but with no parameters.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						// A negative byte count means "unknown" and leaves the field out; 0 is
						// still sent.
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - NEXT_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						// Parameters that fail to build are dropped, not the whole action: the
						// request still goes out without "parameters".
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PREVIOUS_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.FINISH_TRACK)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - FINISH_TRACK Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PAUSE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PAUSE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.RESUME)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// RESUME sends no elapsed time, byte count or listen time, only content and
					// source station manager.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - RESUME Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.STOP)) {
				ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action ");
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - STOP Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.PLAY_POSITION)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					// PLAY_POSITION sends no listen time.
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - PLAY_POSITION Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.TIME_SHIFT)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (anLstenTime > -1) {
							paramObj.put("listenTime", anLstenTime);
						}
						// TIME_SHIFT alone carries the target position; newPositionTime is ignored
						// by every other action type.
						paramObj.put("newPositionTime", newPositionTime);
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"requestStationTimeshiftTrack_SYNC "
										+ "parameter parselling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
				}
			} else if (anActionDef.equals(ActionDefinitionType.LIKE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						// likeStatus false clears a rating rather than sending a dislike; LIKE and
						// DISLIKE both fall back to "NEUTRAL".
						if (likeStatus) {
							paramObj.put("likeStatus", "LIKE");
						} else {
							paramObj.put("likeStatus", "NEUTRAL");
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - LIKE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action - station id: "
							+ stationId + " Status:" + likeStatus);
				}
			} else if (anActionDef.equals(ActionDefinitionType.DISLIKE)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						paramObj.put("elapsedTime", anElapsedTime);
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}
						if (anElapsedBytes > -1) {
							paramObj.put("elapsedBytes", anElapsedBytes);
						}
						if (likeStatus) {
							paramObj.put("likeStatus", "DISLIKE");
						} else {
							paramObj.put("likeStatus", "NEUTRAL");
						}

					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - DISLIKE Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action - station id: "
							+ stationId + " Status:" + likeStatus);
				}
			} else if (anActionDef.equals(ActionDefinitionType.MORE_DATA)) {
				trackingId = aStation.getTrackingID();
				aStation.incrementTrackingID();

				// To create JSON object of the request
				if (SessionImpl.getInstance() != null) {
					try {
						paramObj = new JSONObject();
						if (contentId != null) {
							paramObj.put("contentId", contentId);
						}
						if(aStation.getStationDescription() != null){
							paramObj.put("sourceSmId", ((StationDescriptionImpl) aStation
									.getStationDescription()).getSmId());
						}

						// direction must not be null for MORE_DATA; a NullPointerException is not
						// caught by the JSONException handler. It is matched ignoring case but
						// always sent lower-case, and any other value adds no direction.
						if (direction.equalsIgnoreCase("next")) {
							paramObj.put("direction", "next");
						} else if (direction.equalsIgnoreCase("previous")) {
							paramObj.put("direction", "previous");
						}
					} catch (JSONException ex) {
						ALog.w("ProtocolTransactionManager",
								"sendStationActionForRSM - MORE_DATA Action -"
										+ "parameter parceling got some issue, station id: "
										+ stationId, ex);
						paramObj = null;
					}
					ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action - station id: "
							+ stationId + " Direction : " + direction);
				}
			}

			// creationTime is in whole seconds, so 12,345 ms becomes 12.
			long creationTime = System.currentTimeMillis() / 1000;

			// To create JSON object of the request
			try {
				actionObj = new JSONObject();
				actionObj.put("actionId", anActionDef.getActionDefinitionString());
				actionObj.put("trackingId", trackingId);
				actionObj.put("creationTime", creationTime);
				if (paramObj != null) {
					actionObj.put("parameters", paramObj);
				}

			} catch (JSONException ex) {
				ALog.w("ProtocolTransactionManager",
						"sendStationActionForRSM -  actionRequest"
								+ " parameter parceling got some issue, station id: "
								+ stationId, ex);
			}
			String currentStationID = aStation.getStationId();
			// The station description must be a non-null StationDescriptionImpl, as it already
			// must be for the action definitions above.
			String smId = ((StationDescriptionImpl) aStation
					.getStationDescription()).getSmId();
			ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " +  aStation.getContentVersion());
			requestStationDetailSendAction(smId, currentStationID, aStation,
					actionObj, listener);
		}
	}


	public void resetPassword(String emailID, String aLocale,
			String ahaAppID, String appVersion, String partnerId,
			IResetPassword aResetPasswordListener) {
		
		String requestPasswordURL = "https://sm-two.example/stationmanager-api/app/resetPasswordGenerateLink?email="
		 +emailID + "&locale=" + aLocale + "&appId=" + ahaAppID + "&appVersion=" + appVersion + "&partner_id=" + partnerId;
		
		ALog.v("ProtocolTransactionManager", "email ::"+ emailID + "locale ::"+aLocale + "appID ::" + ahaAppID + "appVersion ::" +appVersion + "partnerId ::" + partnerId);
		ALog.v("ProtocolTransactionManager", " requestPasswordURL :: "+ requestPasswordURL);
		// The request runs on its own thread; the result reaches the listener from there, not
		// through this method.
		final Runnable resetPasswordRequestRunnable = new ResetPasswordRequestRunnable(requestPasswordURL, aResetPasswordListener);
		final Thread resetPasswordManagerThread = new Thread(resetPasswordRequestRunnable);
		resetPasswordManagerThread.start();

	}

	/**
	 * The base URL ends in "sessionId=", so the session id is appended directly with no separator.
	 */
	public static String URLtoGetGasPricesConfig = "https://sm-one.example/stationmanager-api/app/getGasPricesConfig?sessionId=";

	public void getGasPricesConfigForNearByConfig(String sessionId, String stationId, IGetGasPricesConfig iGetgasPricesConfig) {
	    final String requestPasswordURL  =URLtoGetGasPricesConfig + sessionId + "&stationId=" + stationId ;

		ALog.v("ProtocolTransactionManager", "sessionId ::"+ sessionId + "stationId::"+stationId );
		
		ALog.v("ProtocolTransactionManager", " getGasPriceConfigURL :: "+ requestPasswordURL);
		final Runnable gasPricesRequestRunnable = new GetGasPricesConfigForNearByRequestRunnable(requestPasswordURL, stationId, iGetgasPricesConfig);
		final Thread gasPricesRequestThread = new Thread(gasPricesRequestRunnable);
		gasPricesRequestThread.start();
	}
	
	private class GetGasPricesConfigForNearByRequestRunnable implements Runnable{
			private final String requestUrl;
			private final IGetGasPricesConfig iGetgasPricesConfig;
			private String staionId;
			GetGasPricesConfigForNearByRequestRunnable(
					final String requestUrl, String stationId, final IGetGasPricesConfig iGetgasPricesConfig) {
				this.requestUrl = requestUrl;
				this.iGetgasPricesConfig = iGetgasPricesConfig;
				this.staionId = stationId;
			}

			@Override
			public void run() {
				// Names the worker thread so its log lines can be told apart.
				Thread.currentThread().setName("GetGasPricesConfigForNearByRequest");
				ALog.d("ProtocolTransactionManager", " GetGasPricesConfigForNearByRequestRunnable.run enter");
				getFuelConfigDetails(requestUrl, staionId, iGetgasPricesConfig);
			}	
		}
}
