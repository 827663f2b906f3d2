package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants
{
	public  String URLtoAhaServer;		// pieces added so we can build the actual url given content provided
	public  String URLtoOAuthAhaServer;
	private String OAuthToken;
	private String tokenType;
	private String reminderAppVersion;
	private String unhashedPassword;
	private String username;
	private String appKey;
	private String appId;
	private String deviceId;
	private Locale locale;
 	private boolean wasOAuthUsed;
	private boolean useWebIntegration;
	private String hardwareInfo;
	private String currentTimeZone;

	// This is set true, if the onSessionUpdateRequest currently in progress is a Session refresh, rather than a Session renew
	public static boolean isSessionRefresh = false;

	private final URLConnection urlConnection;


	/**
     * Report back to Aha API web service that the session should now be
     * refreshed with latest information.
     */
    private class SessionRefreshRequestRunnable implements Runnable
    {
        public SummaryResponseHandler summaryResponseHandler;
        public BeaconRefreshHandler beaconRefreshHander;
        public Session.CallbackSessionUpdate refreshListener;
        public long timestamp=0;
        SessionRefreshRequestRunnable(SummaryResponseHandler summaryResponseHandler,
        								BeaconRefreshHandler beaconRefreshHander,
        								Session.CallbackSessionUpdate refreshListener,
        								long timestamp)
        {
        	this.summaryResponseHandler = summaryResponseHandler;
        	this.beaconRefreshHander = beaconRefreshHander;
        	this.refreshListener = refreshListener;
        	this.timestamp = timestamp;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_SessionRefreshRequest");
            isSessionRefresh = true;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRefreshRequestRunnable.run enter");
        	BeaconManager.getInstance().stopBeacons(false);
            JSONObject args = new JSONObject();
            JSONObject beacon = new JSONObject();
            try {
            	BeaconManager.getInstance().setSessionStopped(false);
				args.put("beacon", beacon);
				beacon.put("sessionId", getSessionId());
				beacon.put("clientState", 0);
				beacon.put("connectivity", 0);
				JSONArray stationUpdates = new JSONArray();

				// Put all our presetStationList stations into the stationUpdate object to be updated w/ refresh
				List stationList = StationManagerImpl.Instance.getPresetStationListInternal();
				int stationListSize = stationList.size();
				for(int x=0; x < stationListSize; x++)
				{
					StationImpl currStatImpl = (StationImpl) stationList.get(x);
					if (currStatImpl.usingNewProtocol)
					{
						try {
							JSONObject stationUpdate = new JSONObject();
							String strNotUnique = currStatImpl.getStationId();
							String pureStationId = Util.replace(strNotUnique, "NEW", "");
							stationUpdate.put("usrStationId", pureStationId);
							stationUpdate.put("stateVer", currStatImpl.getStateVersion());
							
							if(currStatImpl.getContentVersion() != null)
							{							
								stationUpdate.put("contentVer", currStatImpl.getContentVersion());
								ALog.i("ProtocolTransactionManager", "SessionRefreshRequestRunnable::PresetStationlist::Content Version:"+currStatImpl.getContentVersion());
							}							
							if(currStatImpl.getStationDescription()!=null && currStatImpl.getStationDescription().getDescriptionVersion()!=null)
								stationUpdate.put("descriptionVer", currStatImpl.getStationDescription().getDescriptionVersion());
							
							stationUpdates.put(stationUpdate);
						} catch (Exception e) {
							ALog.w("ProtocolTransactionManager", "Updating station failed", e);
						}
					}
				}

				// Now put all our quickMixStationList stations into the stationUpdate object to be updated w/ refresh
				List quickMixStationList = StationManagerImpl.Instance.getQuickMixStationList();
				int quickMixStationListSize = quickMixStationList.size();
				for(int x=0; x < quickMixStationListSize; x++)
				{
					StationImpl currStatImpl = (StationImpl) quickMixStationList.get(x);
					if (currStatImpl.usingNewProtocol)
					{
						try {
							JSONObject stationUpdate = new JSONObject();
							String strNotUnique = currStatImpl.getStationId();
							String pureStationId = Util.replace(strNotUnique, "NEW", "");
							stationUpdate.put("usrStationId", pureStationId);
							stationUpdate.put("stateVer", currStatImpl.getStateVersion());
							
							if(currStatImpl.getContentVersion() != null)
							{
								stationUpdate.put("contentVer", currStatImpl.getContentVersion());
								ALog.i("ProtocolTransactionManager", "SessionRefreshRequestRunnable::getQuickMixStationList::Requested Content Version::"+currStatImpl.getContentVersion());
							}
							
							if(currStatImpl.getStationDescription()!=null && currStatImpl.getStationDescription().getDescriptionVersion()!=null)
								stationUpdate.put("descriptionVer", currStatImpl.getStationDescription().getDescriptionVersion());
							
							stationUpdates.put(stationUpdate);
						} catch (Exception e) {
							ALog.w("ProtocolTransactionManager", "Updating station failed", e);
						}
					}
				}
				
				beacon.put("stationUpdate", stationUpdates);

				beacon.put("refresh", true);

				// put in the deviceInformation object
				JSONTranslateWriter.putDeviceInfoObject(beacon, null);
				
				// Put the current location updates into this refresh beacon, if there are any
				beacon.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());
				
				//Set the GPS status in session refresh
				beacon.put("gpsAvailable", isGpsEnabled());

				String response = urlConnection.requestDataFromUrl(URLtoAhaServer,  args, 3);
				if(null == response)
				{
					AhaServiceImpl.getInstance().setServiceState(0);

					List errorList = new ArrayList();
					errorList.add(new ErrorImpl(-1, "Response came back NULL sending session Refresh NEW Proto"));
					ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
					refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

					AhaServiceImpl.getInstance().setServiceState(2);
					return;
				}
				else // Parse our session Refresh response...
				{
					JSONObject jsonResponse = new JSONObject(response);
					JSONObject beaconResponse = jsonResponse.optJSONObject("beaconResponse");
					if (beaconResponse != null)
					{
						StationManagerImpl.Instance.resetLists();

						StationCache.Instance.sessionRefreshClear();
						beaconRefreshHander.onBeaconRefresh(beaconResponse);
					}
					else
					{
						// got a response without a beaconResponse element, so return this error to the user...
						AhaServiceImpl.getInstance().setServiceState(0);

						List errorList = new ArrayList();
						errorList.add(new ErrorImpl(-1, "No Summary Response sending session Refresh NEW Proto"));
						ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
						refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

						AhaServiceImpl.getInstance().setServiceState(2);
						return;
					}
				}
			}
			catch (Exception e)
			{
				ALog.e("ProtocolTransactionManager", "Exception refreshing session New PROTO:", e);

				List errorList = new ArrayList();
				errorList.add(new ErrorImpl(-1, "JSON Exception sending session Refresh NEW Proto"));
				ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
				refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);

				AhaServiceImpl.getInstance().setServiceState(2);
			}

            try {
				List errorList = new ArrayList();
				ResponseStatusImpl responseStatus = new ResponseStatusImpl(errorList);
				refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), responseStatus);
			} catch (Exception e){
				// errors thrown by the listener are ignored
			}
        }
    }

	/**
     * Runnable task to handle the session renew query to the Aha API
     * web service. The standard callback for the renew will be used
     * here.
     */
    private class SessionRenewRunnable implements Runnable
    {
        public SummaryResponseHandler summaryResponseHandler;
        public BeaconRefreshHandler beaconRefreshHander;
        private final boolean mIsGpsEnabled;
        public long timestamp=0;
        private final JSONArray stationUpdate;
        SessionRenewRunnable(SummaryResponseHandler summaryResponseHandler,	BeaconRefreshHandler beaconRefreshHander,
        													  long timestamp, boolean isGpsEnabled, JSONArray stationUpdate)
        {
        	this.summaryResponseHandler = summaryResponseHandler;
        	this.beaconRefreshHander = beaconRefreshHander;
        	this.timestamp = timestamp;
        	this.mIsGpsEnabled = isGpsEnabled;
        	this.stationUpdate = stationUpdate;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_SessionRenewRequest");
        	isSessionRefresh = false;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run enter isGpsEnabled = "+mIsGpsEnabled);
        	BeaconManager.getInstance().stopBeacons(false);
            // Create the Post parameters
            JSONObject args = new JSONObject();
            JSONObject postData = new JSONObject();
            try {

				args.put("sessionRequest", postData);
	    		String theUrl;
	            if (true != wasOAuthUsed)
	            {
					postData.put("userAccount", true);
					postData.put("userId", username);
					String newTicket = Util.md5(unhashedPassword + Util.PKEY);
					String securePassword = Util.md5(timestamp + newTicket + Util.PKEY);
					postData.put("password", securePassword);
					postData.put("timestamp", timestamp);
					postData.put("activate", true);

	                theUrl = URLtoAhaServer;
	            }
	            else // isOAuth == true
	            {
	    			theUrl = URLtoOAuthAhaServer +
	    			"partner_id=" + URLEncoder.encode(username) +
	    			"&access_token=" + URLEncoder.encode(OAuthToken);
	            }

				postData.put("appKey", appKey);
				if(!"".equals(appId)){
					postData.put("appId", appId);
				}
				postData.put("platform", "android");
				postData.put("appVersion", reminderAppVersion);
				postData.put("sdkVersion", "6.5");
				postData.put("protocolVersion", "2.1.2");
				postData.put("deviceId", deviceId);
				
				// Webintegrated flag is sent as part of session request
	            postData.put("webIntegrated", useWebIntegration);
	            
	            String deviceInfo = "U" + hardwareInfo;
	            postData.put("hardwareInfo", deviceInfo);
	            
	            //Accepts Encoding format is sent as part of session request
	            postData.put("acceptsEncoding", "UTF-8");	
	            
	            //locale is sent as part of session request
	            postData.put("locale", locale.toString());
	            
	            //GPS status during session start
	    		postData.put("gpsAvailable", isGpsEnabled());
	    		
	            // Get the timezone info
	            int currentTimeZoneOffset = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600000);
	            if (currentTimeZoneOffset < 0)
	                currentTimeZone = "GMT " + currentTimeZoneOffset;
	            else
	            {
	                currentTimeZone = "GMT +" + currentTimeZoneOffset;
	            }
	            postData.put("timezone", currentTimeZone);
	            if (true != wasOAuthUsed)
	            {
	            	postData.put("stationUpdate", stationUpdate);
	            }

	            DeviceInformation lastKnownConfig = DeviceInformation.Instance;

	           	JSONTranslateWriter.putDeviceInfoObject(postData, lastKnownConfig);

                String response = urlConnection.requestDataFromUrl(theUrl,  args, -1);

                if (null == response) {
					AhaServiceImpl.getInstance().setServiceState(0);
                    return;
                }
                else if (StatusType.STATUS_TYPE_OK != new Status(response).type) {
					AhaServiceImpl.getInstance().setServiceState(0);
                    return;
                }
                else
                {
                    JSONObject resp = new JSONObject(response);
                	JSONObject sessionResponse = resp.optJSONObject("sessionResponse");

                    String sessionId = (sessionResponse != null) ? sessionResponse.optString("sessionId") : null;
					setSessionId(sessionId);	//	save result to class, null entry if not found
                    if (StringUtility.isEmpty(sessionId)) {
						AhaServiceImpl.getInstance().setServiceState(0);
                        return;
                    }

                    sessionId = sessionResponse.getString("sessionId");
                    SessionImpl.getInstance().setSessionId(sessionId);
                    
					if(!"".equals(sessionResponse.optString("host")))
					{
                    	URLtoAhaServer = sessionResponse.getString("host");
                    	sessionResponse.remove("host");
					}

                    JSONObject settings = sessionResponse.getJSONObject("settings");
                    SettingsImpl protocolSettings =
                    		SettingsImpl.fromJSONObject(settings, sessionId);
                    SessionImpl.getInstance().setSettings(protocolSettings);
                    ALog.i("ProtocolTransactionManager", "SessionRenewRunnable After load settings Object file");
                    //Get the policy from session renew response
                    //Policy Element is available in session renew response. So load the Policy file and write to cache.
                	JSONObject policy = sessionResponse.optJSONObject("policy");
                    if (policy != null && !policy.equals("")) {
	                    ALog.i("ProtocolTransactionManager", "Policy Element is available in session response. So load the policy file");
	                    PolicyImpl tempPolicy = PolicyImpl.fromJSONObject(policy);
	                    ALog.i("tags", "After load the policy file");
	                
                    PolicyFileCacheService.cachePolicyFile(tempPolicy, DeviceInformation.Instance);											//Cache the policy file.
					StationManagerImpl.Instance.setPolicyForSession(tempPolicy, true, false);
                    }

					SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);
                    summaryResponseHandler.onSummaryResponse(sessionResponse);
                    beaconRefreshHander.onBeaconRefresh(sessionResponse);

					StationPlayer player = null;
					if (SessionImpl.getInstance() != null) {
						StationPlayer serverStationPlayer = SessionImpl.getInstance().getStationPlayer();
						if (serverStationPlayer !=null) {
							player = serverStationPlayer;
						}
					}
					boolean playstationSuccessful = true;
					if (player != null && player.getStation() != null) {
	                	ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run before playStation()");
	                	// reopen the station that was playing when the session was renewed

						StationImpl station = (StationImpl) player.getStation();
						if (station.getStationClass() == StationClass.LBS)
						{
	                		ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling playStation()");
	                		player.playStationWrapper(station);
						}
						else
						{
	                		ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling requestStationOpen()");
							station.requestStationOpen();
						}
					} else {
						playstationSuccessful = false;
					}

					// send the next beacon after a longer delay when a station was reopened
					int beaconDelay;
					if (playstationSuccessful) {
						beaconDelay = 15000;
					} else {
						beaconDelay = 10;
					}
					BeaconManager.getInstance().sendBeaconImmediately(beaconDelay);
					ALog.d("ProtocolTransactionManager", "SessionRenewRunnable.run calling sendBeaconImmediately("+beaconDelay+")");
				}
            } catch (JSONException e) {
            	AhaServiceImpl.getInstance().setServiceState(0);
		        return;
			}
			
            // Reset the station lists once the session is renewed
            StationManagerImpl.Instance.resetLists();
        }
    }

    /**
     * Runnable task to handle the creating and sending of the SSO request to the
     * Aha API web service.
     */
    private class SessionRequestUsingSSOTokenRunnable implements Runnable
    {
        private final boolean isOAuthUsed;
        private final long    timestamp;
        private final String  tokenType;
        private final String  oAuthToken;
        private final boolean useWebIntegration;
        private final String  deviceId;
		private final String  appVersion;
		private final Locale  locale;
		private final SessionRequestListener  listener;
		private final boolean gpsEnabled;
		private PlatformGeoLocation geoLocation = null;

        SessionRequestUsingSSOTokenRunnable(
      		  boolean isOAuthUsed, String tokenType, String oAuthToken, boolean useWebIntegration,
      		  long timestamp, String deviceId, String appVersion,  Locale locale, boolean gpsEnabled, PlatformGeoLocation geoLocation,
      		  SessionRequestListener listener) {
			this.tokenType = tokenType;
			this.oAuthToken = oAuthToken;
			ProtocolTransactionManager.this.OAuthToken = oAuthToken;
			this.useWebIntegration = useWebIntegration;
			ProtocolTransactionManager.this.useWebIntegration = useWebIntegration;
        	this.timestamp = timestamp;
        	this.deviceId = deviceId;
        	this.appVersion = appVersion;
        	this.locale = locale;
        	ProtocolTransactionManager.this.locale = locale;
        	ProtocolTransactionManager.this.deviceId = deviceId;
        	this.listener = listener;
          	this.isOAuthUsed = isOAuthUsed;
          	ProtocolTransactionManager.this.wasOAuthUsed = isOAuthUsed;
          	this.gpsEnabled = gpsEnabled;
			this.geoLocation = geoLocation;
        }

        public void run()
        {
        	Thread.currentThread().setName("SDK_TokenSessionRequest");
        	isSessionRefresh = false;
        	AhaServiceImpl.getInstance().setServiceState(1);
        	ALog.d("ProtocolTransactionManager", "SessionRequestUsingSSOTokenRunnable.run enter");
  	        // Create the Post parameters
            JSONObject args = new JSONObject();
            JSONObject postData = new JSONObject();

            try {
              args.put("tokenSessionRequest", postData);
              String theUrl;
	          if (true != isOAuthUsed)
	          {
					postData.put("userAccount", true);
					postData.put("tokenType", tokenType);
					postData.put("token", oAuthToken);

                  theUrl = URLtoAhaServer;
	          }
	          else // isOAuth == true
	          {
	    			theUrl = URLtoOAuthAhaServer +
	    			"partner_id=" + URLEncoder.encode(username) +
	    			"&access_token=" + URLEncoder.encode(oAuthToken);
	          }

                postData.put("appKey", appKey);
                if(!"".equals(appId)){
                	postData.put("appId", appId);
                }
                postData.put("platform", "android");
				postData.put("appVersion", appVersion);
				reminderAppVersion = appVersion;
                postData.put("sdkVersion", "6.5");
                postData.put("protocolVersion", "2.1.2");
                if (true != isOAuthUsed) {
                	postData.put("timestamp", timestamp);
                }
                postData.put("deviceId", deviceId);

                if (true != isOAuthUsed) {
                	postData.put("activate", true);
                }
                
                // Webintegrated flag is sent as part of session request
                postData.put("webIntegrated", useWebIntegration);
                String deviceInfo = "U" + hardwareInfo;
                postData.put("hardwareInfo", deviceInfo);
                
	            //Accepts Encoding format is sent as part of session request
	            postData.put("acceptsEncoding", "UTF-8");
	            if(this.locale != null) {
	            	postData.put("locale", locale.toString());
	            }
	            
	            // the georef is only sent with a token session request that doesn't use OAuth
	            if (true != isOAuthUsed && geoLocation != null) {
					JSONObject georef = new JSONObject();
					georef.put("type", 1);
					georef.put("lat", geoLocation.getLatitude());
					georef.put("lon", geoLocation.getLongitude());
					postData.put("georef", georef);
				}

	            //GPS status during session start
				postData.put("gpsAvailable", isGpsEnabled());

                // Get the timezone info
                int currentTimeZoneOffset = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis())/3600000);
                if (currentTimeZoneOffset < 0)
                    currentTimeZone = "GMT " + currentTimeZoneOffset;
                else
                {
                    currentTimeZone = "GMT +" + currentTimeZoneOffset;
                }
                postData.put("timezone", currentTimeZone);
                
                // put in the deviceInformation object supplied by the listener, if any
				DeviceInformation lastKnownConfig = this.listener == null ? null : this.listener.getDeviceInformation();
            	JSONTranslateWriter.putDeviceInfoObject(postData, lastKnownConfig);
            	
                String response = urlConnection.requestDataFromUrl(theUrl,  args, -1);

			if (null == response)
            {

            	AhaServiceImpl.getInstance().setServiceState(0);
            	listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                return;
            }
			Status status = new Status(response);
			if (StatusType.STATUS_TYPE_OK != status.type)
			{
				if (status.code.getStatusCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_BAD_LOGIN_CREDENTIALS, status.code.getStatusCode(), status.message);
				} else if (status.code.getStatusCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION, status.code.getStatusCode(), status.message);
				} else if (status.code.getStatusCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED, status.code.getStatusCode(), status.message);
				} else {
					listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, status.code.getStatusCode(), status.message);
				}
				return;
			}
			else
			{
                JSONObject resp = new JSONObject(response);
                JSONObject sessionResponse = resp.optJSONObject("sessionResponse");

                String sessionId = (sessionResponse != null) ? sessionResponse.optString("sessionId") : null;
				setSessionId(sessionId);	//	save result to class, null entry if not found
                if (StringUtility.isEmpty(sessionId)) {
					AhaServiceImpl.getInstance().setServiceState(0);
					ALog.t("ProtocolTransactionManager", "Aha server login failed");
                  	listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                    return;
                }

                // Send the session response up to the listener for interpretation by the SDK impl
                listener.onSessionRequestSuccessful(sessionResponse);
            }

		} catch (JSONException e) {
			ALog.f("ProtocolTransactionManager","SessionRequestRunnable::  Exception starting session :", e);
            listener.onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
		}
		}
    }

}
