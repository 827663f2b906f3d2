package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.log.ALog;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants {

	/**
	 * Sends an OPEN or CLOSE station action to the station manager.
	 * A request is sent for every station action definition matching the action type.
	 * 
	 * @param currentStation
	 *            - Current Station
	 * @param actionType
	 *            - Type of Action
	 * @param contentId
	 *            - content id, sent with CLOSE when not null
	 * @param elapsedTime
	 *            - elapsed time, sent with CLOSE
	 * @param elapsedBytes
	 *            - elapsed bytes, sent with CLOSE when greater than -1
	 * @param listenTime
	 *            - listen time, sent with CLOSE
	 */
	public void sendOpenCloseActionForRSM(
			final StationImpl currentStation,
			final ActionDefinitionType actionType, 
			String contentId,
			long elapsedTime, long elapsedBytes, long listenTime,
			boolean likeStatus, String sourceStation, 
			BeaconManager.AsynchronousActionResultListener listener) {
		// This stays 0 for action types other than OPEN and CLOSE, and those requests do not
		// advance the station counter.
		long trackingId = 0;

		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: stationId - " + currentStation +
		        " Action -  " + ((actionType != null ? actionType.getActionDefinitionString() : "null"))
		        + " contentId:"+contentId);
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - " + elapsedTime +
		        " elapsedBytes -  " + elapsedBytes +" listenTime - "+ listenTime);
		
		// With no station nothing is sent, and the listener is not called from this method.
		if (currentStation != null) { 
		    
			final String stationId = currentStation.getStationId();
			JSONObject mParameters = null;
			
			final List<ActionDefinitionImpl> actionDefs = 
			((StationDescriptionImpl)currentStation.getStationDescription()).getActionDefs();
			
			if (actionDefs != null) {
				int size = actionDefs.size();
				for (int i = 0; i < size; i++) {
				    // Every matching definition sends its own request and uses up its own tracking
				    // ID. Two OPEN definitions therefore send two requests, with IDs n and n+1.
				    if (actionDefs.get(i).ID.equals(actionType)) {

					if (actionType.equals(ActionDefinitionType.OPEN)) {
						// The current ID is read before the station's counter is advanced. If the
						// station holds 5, this request carries 5 and the next one gets 6.
						trackingId = currentStation.getTrackingID();
						currentStation.incrementTrackingID();
						try {
							mParameters = new JSONObject();
							// The description is cast without a null check here. The CLOSE branch
							// checks it before the same lookup.
							mParameters.put("sourceSmId", ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId());
						} catch (JSONException e) {
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - OPEN Action - " +
									"parameter parceling had an issue, station id: " +
									stationId, e);
							// A failed parameter build leaves the request without "parameters".
							// The tracking ID is still used up.
							mParameters = null;
						}
					}	else if (actionType.equals(ActionDefinitionType.CLOSE)) {
					    
						trackingId = currentStation.getTrackingID();
						currentStation.incrementTrackingID();

						// Without a session the tracking ID is still used up, but no parameters
						// are built, so the request goes out without a "parameters" field.
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								// A null contentId leaves the field out. elapsedTime and
								// listenTime are always sent for CLOSE.
								if(contentId!=null){
								    mParameters.put("contentId", contentId);
								}
								mParameters.put("elapsedTime", elapsedTime);
								// Any negative value, such as -1, means the byte count is unknown,
								// and the field is left out.
								if (elapsedBytes > -1) {
								    mParameters.put("elapsedBytes", elapsedBytes);
								}
								mParameters.put("listenTime", listenTime);
								// When the station has no description, sourceSmId is omitted
								// rather than sent as null.
								if (currentStation.getStationDescription() != null) {
                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId());
                                }
							} catch (JSONException e) {
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action - " +
											"parameter parceling had an issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}

					// Creation time is in whole seconds. For example, 1700000123456 ms becomes
					// 1700000123.
					long creationTime = System.currentTimeMillis() / 1000;
					JSONObject actionRequest = null;
					try {
						actionRequest = new JSONObject();
						actionRequest.put("actionId", actionType.getActionDefinitionString());
						actionRequest.put("trackingId", trackingId);
						actionRequest.put("creationTime", creationTime);
						if (mParameters != null) {
							actionRequest.put("parameters", mParameters);
						}
					} catch (JSONException e) {
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequest parameter parceling got some issue, station id: " + stationId, e);
					}
					
					// This is the same value as stationId and is read again right before the send.
					final String stationId_Recycle = currentStation.getStationId();
					String currentSmID = ((StationDescriptionImpl)currentStation.getStationDescription()).getSmId();
					
					ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " + 
							currentStation.getContentVersion());
					
					// Here the bare action request is passed, with no contentVer or timestamp
					// wrapper. The sync method below wraps its request first.
					requestStationDetailSendAction(currentSmID, stationId_Recycle,
						currentStation, actionRequest, listener);
				    
				    }
				}
			}
		} 
		else {
		        // The station is null here, so the logged id is always the text "null".
		        ALog.i("ProtocolTransactionManager","sendStationActionForRSM :: stationId - " + (String)null + " is not Available");
		}
	}


	public void sendStationActionForRSMSync(final StationImpl station,
			final ActionDefinitionType actionType, ContentImpl content,
			long elapsedTime, long elapsedBytes, long listenTime,
			long newPositionTime, boolean likeStatus, String direction,
			boolean discoverMode, final StationImpl.PlayerSyncActionListener listener) {
		long trackingId = 0;

		// With null content, only the timing values are logged before the request is rejected
		// below.
		if(content!= null){
			ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: stationId - " + station +
			        " Action -  " + ((actionType != null ? actionType.getActionDefinitionString() : "null"))
			        + " contentId:"+content.getContentId());
		}
		ALog.i("ProtocolTransactionManager", "sendStationActionForRSM :: elapsedTime - " + elapsedTime +
		        " elapsedBytes -  " + elapsedBytes +" listenTime - "+ listenTime);
		
		// A null station or null content sends nothing, and the listener is not called from this
		// method.
		if (station != null && content != null) { 

			final String stationId = station.getStationId();
			boolean isStationActionSupported = false;
			JSONObject mParameters = null;

			// Check for Content Actions
			List<ActionDefinitionImpl> actionDefs = content.getAllActions();
			
			// If Content Actions Not present look for Station Actions
			if (actionDefs == null || actionDefs.size() <= 0) {
				// Station actions are consulted only when the content has no action list or an
				// empty one. A non-empty content list that lacks the action type means nothing is
				// sent, even if the station supports it.
				actionDefs = 
					((StationDescriptionImpl)station.getStationDescription()).getActionDefs();
			}
			
			if (actionDefs != null) {
				int size = actionDefs.size();
				for (int i = 0; i < size; i++) {
				    // Only presence is checked, and the loop stops at the first match, so this
				    // method sends exactly one request however many definitions match. The
				    // open/close method sends one per match.
				    if (actionDefs.get(i).ID.equals(actionType))  {
				        isStationActionSupported = true;
				    	break;
				    }
				}
				
				// Any supported type not handled by the branches below still sends a request, with
				// trackingId 0 and no parameters. The station counter is not advanced in that
				// case.
				if(isStationActionSupported) {

					////Formatting Action Parameters and Action
					if (actionType.equals(ActionDefinitionType.NEXT_TRACK)) {
						// Every branch below advances the station counter before checking the
						// session. A missing session still uses up the ID.
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								// Content is known to be non-null inside this block, so only the
								// contentId check can fail here.
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								// The content's own station manager id takes precedence. The
								// station description's id is used only when the content has none.
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								// Unlike the CLOSE action of the open/close method, listenTime is
								// omitted when negative, and so is elapsedBytes.
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - NEXT_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								// Parameters are dropped as a whole on failure rather than sent
								// half built. The same rule holds in each branch below.
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PREVIOUS_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.FINISH_TRACK)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - FINISH_TRACK Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PAUSE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PAUSE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.RESUME)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								// RESUME sends no elapsedTime, elapsedBytes or listenTime, only
								// content and source ids.
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - RESUME Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.STOP)) {
						// This is logged at warning level on every STOP, not only on failure.
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action ");
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - STOP Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.PLAY_POSITION)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// PLAY_POSITION never sends listenTime, even when it is
								// non-negative.
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - PLAY_POSITION Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.TIME_SHIFT)) {
						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (listenTime > -1) {
									mParameters.put("listenTime", listenTime);
								}
								// newPositionTime is always sent, negative values included, with
								// no sentinel check.
								mParameters.put("newPositionTime", newPositionTime);
								
							} catch (JSONException e) {
								
								
								
								ALog.w("ProtocolTransactionManager", "requestStationTimeshiftTrack_SYNC " +
										"parameter parselling got some issue, station id: " + stationId, e);
								mParameters = null;
							}
						}
					}
					else if (actionType.equals(ActionDefinitionType.LIKE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								// A false likeStatus clears the rating to NEUTRAL rather than
								// sending the opposite rating. DISLIKE below follows the same
								// rule.
								if (likeStatus) {
									mParameters.put("likeStatus", "LIKE");
								}
								else {
									mParameters.put("likeStatus", "NEUTRAL");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							
							// This is logged whenever a session exists, even when the parameter
							// build failed above.
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - LIKE Action - station id: " +
									stationId +" Status:"+likeStatus);
						}
					}
					else if (actionType.equals(ActionDefinitionType.DISLIKE)) {
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								mParameters.put("elapsedTime", elapsedTime);
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								if (elapsedBytes > -1) {
									mParameters.put("elapsedBytes", elapsedBytes);
								}
								if (likeStatus) {
									mParameters.put("likeStatus", "DISLIKE");
								}
								else {
									mParameters.put("likeStatus", "NEUTRAL");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - DISLIKE Action - station id: " +
									stationId +" Status:"+likeStatus);
						}
					}
					else if (actionType.equals(ActionDefinitionType.MORE_DATA)) {

						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// The direction must not be null. It is matched ignoring case and
								// sent in lowercase. Any other value leaves the direction field
								// out, and the request is still sent.
								if (direction.equalsIgnoreCase("next")) {
									mParameters.put("direction", "next");
								} else if (direction
										.equalsIgnoreCase("previous")) {
									mParameters.put("direction", "previous");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
							ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - MORE_DATA Action - station id: " +
									stationId +" Direction : "+direction);
						}
					}
					else if (actionType.equals(ActionDefinitionType.SET_DISCOVER_MODE)) {
						
						trackingId = station.getTrackingID();
						station.incrementTrackingID();
						if (SessionImpl.getInstance() != null) {
							try {
								mParameters = new JSONObject();
								if(content != null && content.getContentId() != null){
									mParameters.put("contentId", content.getContentId());
								}
								if(content!= null && content.getSourceStationManagerId()!=null){
									mParameters.put("sourceSmId", content.getSourceStationManagerId());
								}else{
									if (station.getStationDescription() != null) {
	                                    mParameters.put("sourceSmId", ((StationDescriptionImpl)station.getStationDescription()).getSmId());
                                	}
								}
								
								// The mode is always sent as "ON" or "OFF". No "unchanged" value
								// exists.
								if (discoverMode) {
									mParameters.put("discoverModeStatus", "ON");
								}
								else {
									mParameters.put("discoverModeStatus", "OFF");
								}
							} catch (JSONException e) {
								
								
								ALog.w("ProtocolTransactionManager", "sendStationActionForRSM - SET_DISCOVER_MODE Action -" +
										"parameter parceling got some issue, station id: " +
										stationId, e);
								mParameters = null;
							}
						}
					}
					////Request Structure with actionRequest.

					long creationTime = System.currentTimeMillis() / 1000;
					JSONObject actionRequest = null;
					try {
						actionRequest = new JSONObject();
						actionRequest.put("actionId", actionType.getActionDefinitionString());
						actionRequest.put("trackingId", trackingId);
						actionRequest.put("creationTime", creationTime);
						if (mParameters != null) {
							actionRequest.put("parameters", mParameters);
						}
					} catch (JSONException e) {
						
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequest parameter parceling got some issue, station id: " + stationId, e);
					}
					// The request is wrapped as {"actionRequest": {"contentVer", "actionRequests":
					// [actionRequest], "timestamp"}}. The inner object is attached before it is
					// filled, which works because org.json's put keeps the object reference rather
					// than a copy.
					JSONObject actionRequestDecorator = new JSONObject();
					JSONObject actionRequests = new JSONObject();
					try {
						actionRequestDecorator.put("actionRequest",
								actionRequests);
						// contentVer is read from the station when the request is built, and it is
						// not re-read when it is sent.
						actionRequests.put("contentVer", station.getContentVersion());
						JSONArray array = new JSONArray();
						array.put(actionRequest);
						actionRequests.put("actionRequests", array);
						// The wrapper timestamp is in seconds, like creationTime.
						actionRequests.put("timestamp", System.currentTimeMillis() / 1000);
					} catch (JSONException e) {
						
						
						ALog.w("ProtocolTransactionManager", "sendStationActionForRSM -  " +
								"actionRequests parameter parceling got some issue, station id: " + stationId, e);
					}
					
					final String stationId_Recycle = station.getStationId();
					// The send uses the station description's id even when the parameters carry
					// the content's sourceSmId.
					String currentSmID = ((StationDescriptionImpl)station.getStationDescription()).getSmId();
					
					ALog.d("ProtocolTransactionManager", "sendStationActionForRSM - ContentVersionTrack - " + 
							station.getContentVersion());
					
					requestStationDetailSendActionSync(currentSmID,
							stationId_Recycle,
							station,
							actionRequestDecorator,
							listener);
				}
			}

		} else {
			
		    // This branch is reached when the station or the content is null. The logged id is
		    // always "null".
		    ALog.i("ProtocolTransactionManager","sendStationActionForRSM :: stationId - " + (String)null + " is not Available");
		}
	}
}
