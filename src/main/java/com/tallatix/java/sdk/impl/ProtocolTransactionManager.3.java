package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IAssociatedAccountUnlinkListener;
import com.tallatix.java.sdk.ICallBackAuthenticateService;
import com.tallatix.java.sdk.ICallBackPINAuthService;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the session-scoped server requests. Each method either hands a runnable to
 * BeaconDispatcher at a set priority or starts a new thread for it. Callers get no return value
 * except from the two beacon methods.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {

    /**
     * Each base URL is concatenated directly with the session id, so it must end at the point
     * where the session id value goes.
     */
    public String URLtoAhaServer = null;
    public String URLtoStationDelete = null;
    public String URLtoAccountsUnlink = null;
    public String URLtoAccountsPinAuthUrl = null;
    public String URLtoAccountsPinAuthStatus = null;
    private final URLConnection urlConnection;
    
    public String URlToSortTypeSupported = null;
    public String URlToMyAhaConfigDetails = null;

    /**
     * Without a session id nothing is sent and the callback is never invoked. The same silent
     * return applies to every session-checked method below.
     */
    protected void accountPinAuthRequest(AccountServiceName service,Map URLParams,ICallBackAuthenticateService _authCallback){

	    ALog.v("ProtocolTransactionManager", "service is ::"+service.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        // Gives base + sessionId + "&accountName=" + name, so the account parameter always follows
        // the session id.
        String url = URLtoAccountsPinAuthUrl+sessionId+"&accountName="+service.getAccountServiceName(); 
        
       
        ICallBackAuthenticateService callBackAuthenticateService= _authCallback;
        Runnable accountPinAuthAuthenticateServiceRequestRunnable = new AccountPinAuthAuthenticateServiceRequestRunnable(url,callBackAuthenticateService);
		new Thread(accountPinAuthAuthenticateServiceRequestRunnable).start();
	    
    }
    
    protected void AccountPinAuthStatusForDeviceRequest(AccountServiceName service,String authPinCode,String oAuthReqToken,String oAuthReqTokenSecret,  ICallBackPINAuthService _authCallback){

	    ALog.v("ProtocolTransactionManager", "service is ::"+service.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        // Parameter values are appended exactly as given. The order is session, account, PIN,
        // token, token secret.
        String url = URLtoAccountsPinAuthStatus+sessionId+"&accountName="+service.getAccountServiceName()+"&authPinCode="+authPinCode+
        															"&oAuthReqToken="+oAuthReqToken+"&oAuthReqTokenSecret="+oAuthReqTokenSecret;
        
       
        ICallBackPINAuthService callBackAuthenticateService= _authCallback;
        Runnable accountPinAuthAuthenticateServiceRequestRunnable = new AccountPinAuthStatusRequestRunnable(url,callBackAuthenticateService);
		new Thread(accountPinAuthAuthenticateServiceRequestRunnable).start();
	    
    }

    protected void associatedAccountUnlink(AccountServiceName serviceName, IAssociatedAccountUnlinkListener listener){
	    ALog.v("ProtocolTransactionManager", "service is ::"+serviceName.getAccountServiceName());
        String sessionId = getSessionId();
        if (sessionId == null)
            return;
       
        String url = URLtoAccountsUnlink+sessionId+"&accountName="+serviceName.getAccountServiceName();
        
       
        
        Runnable associatedAccountUnlinkRunnable = new UnlinkAssociatedAccountRunnable(url,listener);
		new Thread(associatedAccountUnlinkRunnable).start();
    }
    
    
    
    /**
     * Remove station request.
     *
     * @param	stationId  the station id
     * @param	listener  the listener
     */
    protected void removeStationRequest(String stationId,
    		RemoveStationRequestListener listener) {
        // Goes through the dispatcher queue at High priority rather than on its own thread, unlike
        // deleteStationRequest.
        Runnable removeStationRequestRunnable = new RemoveStationRequestRunnable(stationId, listener);
        ProtocolRequest request = new ProtocolRequest(removeStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    /**
     * All ids go into one request as a comma-separated list. An empty list still sends a URL
     * ending in "&stationId=".
     */
    protected void deleteStationRequest(List stationIdList,
    		RemoveStationRequestListener listener) {
        String sessionId = getSessionId();
        if (sessionId == null)
         return;
        
        StringBuffer deleteStationURL = new StringBuffer(URLtoStationDelete);
        deleteStationURL.append(sessionId);
        deleteStationURL.append("&stationId=");
        for (int i=0;i<stationIdList.size();i++){
        	
        	deleteStationURL.append(stationIdList.get(i).toString());
        	// Stops before appending a separator after the last id. For ids a, b, c this gives
        	// "stationId=a,b,c" with no trailing comma.
        	if(i+1 == stationIdList.size()) break;
        	
        	deleteStationURL.append(',');
        	
        }
        
        ALog.i("ProtocolTransactionManager", "********deleteStationURL="+deleteStationURL);
        
       
        Runnable deleteStationsRequestRunnable = new DeleteStationsRequestRunnable(deleteStationURL.toString(), listener);
        
		new Thread(deleteStationsRequestRunnable).start();
       
    }
    
    protected void presetStationsSortingTypeInfoStationRequest(presetSortingTypesInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********presetStationsSortingTypeInfoStationRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        StringBuffer sortingTypeInfoURL = new StringBuffer(URlToSortTypeSupported);
        sortingTypeInfoURL.append(sessionId);
        
        
        ALog.i("ProtocolTransactionManager", "********sortingTypeInfoURL="+sortingTypeInfoURL);
        
       
        Runnable presetStationSortTypesRequestRunnable = new PresetStationSortTypesRequestRunnable(sortingTypeInfoURL.toString(), listener);
        
		new Thread(presetStationSortTypesRequestRunnable).start();
       
    }
    
    protected void myAhaConfigUpNextDetailsRequest(String URL, MyAhaConfigUpNextDetailsInfoRequestListener listener) {
    	String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	int idx = URL.indexOf("sessionId");
        	
        	int sessionIdIdx = URL.indexOf('=');
        	
        	// Keeps everything up to and including the first '=' and replaces the rest with the
        	// current session id. For "…?sessionId=old&x=1" this gives "…?sessionId=<current>",
        	// dropping "&x=1". With no '=' at all, indexOf is -1, substring(0,0) is empty, and the
        	// URL becomes the bare session id.
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextDetailsRequest="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigUpNextDetailsRequestRunnable myAhaConfigUpNextDetailsRequestRunnable = new MyAhaConfigUpNextDetailsRequestRunnable(myAhaConfigStationDetailsInfoURL.toString(), listener);
            
    		new Thread(myAhaConfigUpNextDetailsRequestRunnable).start();
        }
       
    }
    
    protected void myAhaConfigStationDetailsRequest(String URL, MyAhaConfigStationDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	int idx = URL.indexOf("sessionId");
        	
        	int sessionIdIdx = URL.indexOf('=');
        	
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********ConfigStationDetailsInfoURL="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigStationDetailsRequestRunnable myAhaConfigstationDetailsRequestRunnable = new MyAhaConfigStationDetailsRequestRunnable(myAhaConfigStationDetailsInfoURL.toString(), listener);
            
    		new Thread(myAhaConfigstationDetailsRequestRunnable).start();
        }
       
    }
	
	/**
	 * Rewrites the given URL the same way: the prefix through the first '=', then the current
	 * session id.
	 */
	protected void myAhaConfigUpNextCategorySelectRequest(String selectedCategoryID,String URL, MyAhaConfigUpNextCategorySelectedListener _listener) {
	    String sessionId = getSessionId();
	
	    ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextCategorySelectRequest=:::sessionId"+sessionId);
	    if (sessionId == null)
	        return;
		
	    if(URL!=null){
	    	int sessionIdIdx = URL.indexOf('=');
	    	StringBuffer myAhaConfigUpNextInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
	    	myAhaConfigUpNextInfoURL.append(sessionId);
	    	
	    	ALog.i("ProtocolTransactionManager", "********myAhaConfigUpNextInfoURL="+myAhaConfigUpNextInfoURL);
	    	MyAhaConfigUpNextCategoryRequestRunnable myAhaConfigUpNextCategoryRequestRunnable = 
											    			new MyAhaConfigUpNextCategoryRequestRunnable(selectedCategoryID,myAhaConfigUpNextInfoURL.toString(), 
											    					_listener);
	        
			new Thread(myAhaConfigUpNextCategoryRequestRunnable).start();
	    }
	   
	}
    
    
    
    /**
     * Uses the same URL rewrite. The station list and creation-time string are passed through
     * unchanged.
     */
    protected void myAhaConfigStationEditRequest(List stationsList,String URL, String stationIdWithCreationTime,MyAhaConfigStationDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********myAhaConfigStationDetailsRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        if(URL!=null){
        	
            int sessionIdIdx = URL.indexOf('=');
        	
        	StringBuffer myAhaConfigStationDetailsInfoURL = new StringBuffer(URL.substring(0,sessionIdIdx+1));
        	myAhaConfigStationDetailsInfoURL.append(sessionId);
        	
        	ALog.i("ProtocolTransactionManager", "********ConfigStationDetailsInfoURL="+myAhaConfigStationDetailsInfoURL);
        	MyAhaConfigStationEditRequestRunnable myAhaConfigstationDetailsRequestRunnable = new MyAhaConfigStationEditRequestRunnable(stationsList,myAhaConfigStationDetailsInfoURL.toString(), 
        											stationIdWithCreationTime,listener);
            
    		new Thread(myAhaConfigstationDetailsRequestRunnable).start();
        }
       
    }
    
    /**
     * Unlike the two myAha detail requests above, this uses the fixed base URL rather than a URL
     * supplied by the caller.
     */
    protected void myAhaConfigDetailsStationRequest(myAhaConfigDetailsInfoRequestListener listener) {
        String sessionId = getSessionId();
        
        ALog.i("ProtocolTransactionManager", "********presetStationsSortingTypeInfoStationRequest=:::sessionId"+sessionId);
        if (sessionId == null)
            return;
        
        StringBuffer myAhaConfigDetailsURL = new StringBuffer(URlToMyAhaConfigDetails);
        myAhaConfigDetailsURL.append(sessionId);
        
        
        ALog.i("ProtocolTransactionManager", "********sortingTypeInfoURL="+myAhaConfigDetailsURL);
        
       
        Runnable myAhaConfigureDetailsRequestRunnable = new MyAhaConfigureDetailsRequestRunnable(myAhaConfigDetailsURL.toString(), listener);
        
		new Thread(myAhaConfigureDetailsRequestRunnable).start();
       
    }

    protected void reorderStationRequest(List strList, ReorderStationRequestListener reorderStationListener) {
       
        Runnable reorderStationRequestRunnable = new ReorderStationRequestRunnable(strList, reorderStationListener);
        ProtocolRequest request = new ProtocolRequest(reorderStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    
    /**
     * Runs on its own thread without a session check here.
     */
    protected void myAhaConfigChangesRequest(List changeMyAhaConfigurationActionRequestList, SentMyAhaConfigChangesListener changeMyAhaConfigurationResponseListener) {
    	
    	Runnable myAhaConfigChangesRequestRunnable = new MyAhaConfigChangesRequestRunnable(changeMyAhaConfigurationActionRequestList, changeMyAhaConfigurationResponseListener);
        
    	 new Thread(myAhaConfigChangesRequestRunnable).start();
    }
    
    protected void sortStationRequest(int currentSortMode, SortStationRequestListener listener) {
       
        Runnable sortStationRequestRunnable = new SortStationRequestRunnable(currentSortMode, listener);
        ProtocolRequest request = new ProtocolRequest(sortStationRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    
    
    protected void serviceChangeRequest(StationImpl station, StationImpl.CallbackServiceChange serviceChange, HashMap args) {
       
        Runnable serviceChangeRequestRunnable = new ServiceChangeRequestRunnable(station, serviceChange, args);
        ProtocolRequest request = new ProtocolRequest(serviceChangeRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    protected void serviceActivationRequest(StationImpl station) {
       
    	// The id sent is the station id with "NEW" and then "OLD" replaced by empty strings.
    	String adId = Util.replace(station.getStationId(), "NEW", "");
    	adId = Util.replace(adId, "OLD", "");
		ServiceActivationRunnable serviceActivationRunnable = new ServiceActivationRunnable(adId);
		ProtocolRequest request = new ProtocolRequest(serviceActivationRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    
    protected void rateContentRequest(String stationId, int rating, RateContentRequestListener listener) {
       
        Runnable rateContentRequestRunnable = new RateContentRequestRunnable(stationId, rating, listener);
        ProtocolRequest request = new ProtocolRequest(rateContentRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    protected void requestWeatherReport(final double lat, final double longi, final MeasureUnits measureUnit, final int numOfDays, final WeatherRequestListener listener) {
       
        Runnable sendWeatherRequestRunnable = new SendWeatherRequestRunnable(lat, longi, measureUnit, numOfDays, listener);
        ProtocolRequest request = new ProtocolRequest(sendWeatherRequestRunnable, ProtocolRequest.AhaBeaconPriority.High);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    /**
     * Sent on a new thread, outside the dispatcher queue, so event logs are not ordered relative
     * to beacons.
     */
    protected void sendEventLog(JSONObject eventLog, boolean isEventActionLog) {
        Runnable sendEventRunnable = new SendEventRunnable(eventLog, isEventActionLog);        

        new Thread(sendEventRunnable).start();
        
    }
    
    /** Beacon message received synchronously in on-demand mode*/
    public JSONObject onDemandBeaconResponseObject = null;
    /** On-demand beacon response status */
    public static boolean beaconResponseStatus = false;
    /**
     * Once set, the on-demand beacon stops including the device-info object. Static, so shared by
     * every instance.
     */
    public static boolean isPolicyAppliedFromSession = false;
    
    /**
     * Sends the beacon on the calling thread and blocks until the server answers. Returns null for
     * no response, no "beaconResponse" object, or any exception.
     */
    protected JSONObject onDemandBeaconRequest_SYNC( long clientState, long connectivity, JSONArray stations, ArrayList locations, DeviceInformation di, String action ) {
        ALog.i("ProtocolTransactionManager", "onDemandBeaconRequest_SYNC");
        // Locks the manager, so concurrent calls to this method go out one at a time.
        synchronized (this) {
            JSONObject beaconWrapper = new JSONObject();
            JSONObject beaconChildObject = new JSONObject();
            
            JSONObject beaconResponseObject = null;
            
            try {
                beaconWrapper.put( "beacon", beaconChildObject);
                
                
                beaconChildObject.put( "sessionId", this.getSessionId() );

                JSONTranslateWriter.putDeviceInfoObject(beaconChildObject, DeviceInformation.Instance);
                beaconChildObject.put("clientState", clientState );
                beaconChildObject.put("connectivity", connectivity );
                if (stations!=null)
                    beaconChildObject.put("stationUpdate", stations);
                
                JSONArray jsonLocations = new JSONArray();
                if (locations != null) {
                    int s = locations.size();
                    // Walks the list from last to first, so the JSON array holds the locations in
                    // reverse order.
                    for( int i=(s-1);i>=0;i-- ) {
                        PlatformGeoLocation location = (PlatformGeoLocation) locations.get( i );
                        jsonLocations.put( location.getJSON() );
                    }
                    // The caller's list is emptied, so each location is sent at most once.
                    locations.clear();
                }
                // If there are no fresh locations available, then use the latest location fix available for the session
                if (jsonLocations.length() == 0 && BeaconManager.getInstance().getLastLocation()!=null)
                {
                    jsonLocations.put(BeaconManager.getInstance().getLastLocation().getJSON());
                 }
                beaconChildObject.put("locations", jsonLocations);
                
                beaconChildObject.put("gpsAvailable", isGpsEnabled());
                
                
               // For OPEN, time in queue is the send time minus when the open was fired. If fired
               // at 1000 ms and sent at 1250 ms, that is 250 ms.
               long t1 = 0;
               if(action!=null && action.equals("OPEN")){
                	
                		t1 = System.currentTimeMillis();
                		ALog.e("ProtocolTransactionManager", "************************************Station open http request fired at"+t1);
                		PerformanceData.Instance.setTimeInQueue(t1 - PerformanceData.Instance.getStationOpenRequestFired());
                }
                // Device info is always included here, unlike the async path, which skips it once
                // isPolicyAppliedFromSession is set.
                String response = urlConnection.requestDataFromUrl(URLtoAhaServer,
                                                                        beaconWrapper, 3);
                
                if(action!=null && action.equals("OPEN")){
                	long t2 = System.currentTimeMillis();
                	ALog.e("ProtocolTransactionManager", "************************************Station open http response received at"+t2);
                	// Response time is measured from the send time. A send at 1250 ms and a reply
                	// at 1900 ms give 650 ms.
                	PerformanceData.Instance.setTimeToReceiveResponse(t2 - t1);
                	PerformanceData.Instance.setStationOpenHttpRequestComplete(t2);
                }
                
                if (response == null) {
                    return null;
                }
                
                JSONObject jsonResponse = new JSONObject(response);
                
                beaconResponseObject = jsonResponse.optJSONObject("beaconResponse");
                
                if(beaconResponseObject != null)
                {
                    
                    return beaconResponseObject;
                }
            } catch (Exception e) {
                ALog.f( "ProtocolTransactionManager", "Exception starting session :", e );
                return null;
            }
            return null;
        }
    }
    
    
    
    
    
    
    
    /**
     * Send beacon request. The thread waits for beacon response.
     * 
     * @param clientState
     *            The client state.
     * @param connectivity
     *            The connectivity.
     * @param stations
     *            The list of stations with updates since last beacon request.
     * @param locations
     *            The list of new track locations since last beacon request.
     * @param di
     *            The device information.
     * @param action
     *            The action that triggered the beacon request.
     * @return The on-demand beacon response received.
     */
    protected JSONObject onDemandBeaconRequest(long clientState, long connectivity, JSONArray stations, ArrayList locations, DeviceInformation di,String action ) {
    	// Create a beacon request runnable
       
        class onDemandBeaconRunnable implements Runnable {
            
         
            /**
             * Declared inside the method so run() can read the method's final parameters directly.
             */
            public onDemandBeaconRunnable() {
                super();
                ALog.i("ProtocolTransactionManager", "onDemandBeaconRunnable Constructor invoked");
                
            }
            /**
             * Reads the static flag, which the run() method sets under this runnable's own
             * monitor.
             */
            boolean isBeaconResponseReceived(){
            	return beaconResponseStatus;
            }
           
            public void run() {
                Thread.currentThread().setName("SDK_DemandBeaconRequest");
                ALog.i("ProtocolTransactionManager", "onDemandBeaconRunnable run called");
                // Send beacon request.
                JSONObject beaconWrapper = new JSONObject();
                JSONObject beaconChildObject = new JSONObject();
                
                try {
                    beaconWrapper.put("beacon", beaconChildObject);
                    // Returning here skips every notifyAll below.
                    String sessionId = getSessionId();
                    if (sessionId == null)
                        return;

                    beaconChildObject.put("sessionId", sessionId);

                    ALog.i("ProtocolTransactionManager", "isPolicyAppliedFromSession::"+isPolicyAppliedFromSession);
                    // Device info is sent only until a policy has been applied from the session.
                    if (!isPolicyAppliedFromSession) {
                        JSONTranslateWriter.putDeviceInfoObject(beaconChildObject, DeviceInformation.Instance);
                    }
                    beaconChildObject.put("clientState", clientState);
                    beaconChildObject.put("connectivity", connectivity);
                    if (stations!=null) {
                    	// Entries of the caller's stations array may be rewritten in place before
                    	// the array is attached.
                    	for(int i = 0; i < stations.length(); i++) {
                    		JSONObject childobj = stations.getJSONObject(i);
                    		String cVersion = childobj.optString("contentVer");
                    		if (cVersion != null && cVersion != "") {
                    			ALog.w("ProtocolTransactionManager", "Requested Content Version:::"+cVersion);
                    			if(cVersion=="OUT_OF_SEQ") {
                    				ALog.w("ProtocolTransactionManager", "Requested Conversation Version is OUT_OF_SEQ. So make the content version empty");
                    				childobj.put("contentVer", "");
                    			} else {
	                                String usrStationId = childobj.optString("usrStationId");
	                                ALog.i("ProtocolTransactionManager", "Requested Content Version::"+cVersion  +"  for Station::  "+usrStationId);
	                                StationDescriptionImpl description = new StationDescriptionImpl(usrStationId);
	            					StationImpl station = StationManagerImpl.Instance.requestStation(description);
	            					if(station !=null) {
		            					String scVersion = station.getContentVersion();
		                                if (scVersion != null && cVersion != scVersion) {
		                                	ALog.w("ProtocolTransactionManager", "Content Version is not same. So update the content version from StationImpl");
		                                	childobj.put("contentVer", station.getContentVersion());
		                                }
		                            }
                    			}
                            }
                    	}
                    	
                    	beaconChildObject.put("stationUpdate", stations);
                    }
                    JSONArray jsonLocations = new JSONArray();
                    if (locations != null) {
                        // Same as the synchronous path: sent newest-last-first, then the caller's
                        // list is cleared.
                        for( int i = (locations.size() - 1);i >= 0; i-- ) {
                            PlatformGeoLocation location = (PlatformGeoLocation) locations.get( i );
                            jsonLocations.put( location.getJSON() );
                        }
                        locations.clear();
                    }
                    // If there are no fresh locations available, then use the latest location fix available for the session
                    if (jsonLocations.length() == 0 && BeaconManager.getInstance().getLastLocation()!=null)
                    {
                        jsonLocations.put(BeaconManager.getInstance().getLastLocation().getJSON());
                        
                   }
                    
                    
                    beaconChildObject.put("locations", jsonLocations);
                    beaconChildObject.put("gpsAvailable", isGpsEnabled());                    
                    
                    // t1 stays 0 unless the action is OPEN. The timing block after the request is
                    // guarded by the same condition, so t2 - t1 is only recorded for OPEN.
                    long t1 = 0;
                    if(action!=null && action.equals("OPEN")){
                    	t1 = System.currentTimeMillis();
                    	ALog.e("ProtocolTransactionManager", "************************************Station open http request fired at"+t1);
                   		PerformanceData.Instance.setTimeInQueue(t1 - PerformanceData.Instance.getStationOpenRequestFired());
                    
                    }
                    String response = urlConnection.requestDataFromUrl(URLtoAhaServer,
                            beaconWrapper, 3);
                    long t2 = 0;
                    if(action!=null && action.equals("OPEN")){
                    	t2 = System.currentTimeMillis();
                    	ALog.e("ProtocolTransactionManager", "************************************Station open http response received at"+t2);
                  		PerformanceData.Instance.setTimeToReceiveResponse(t2 - t1);
                  		PerformanceData.Instance.setStationOpenHttpRequestComplete(t2);
                    }
                    
                    
                    JSONObject beaconResponseObject = null;
                    if (response == null) {
                    	// Nullify the onDemand beacon Response
                       synchronized (this) {
                           // Here "this" is the runnable, the same object the caller waits on, so
                           // notifyAll wakes that caller. A missing response is reported as
                           // "NO_RESPONSE" and yields null.
                           onDemandBeaconResponseObject = null;
                           beaconResponseStatus = true;
   						   AhaServiceImpl.getInstance().requestSendBeaconFailedEvent("NO_RESPONSE");
                           // Notify about failure of on-demand beacon call
                           notifyAll();
                       }
                       return;
                    }
                    
                    JSONObject jsonResponse = new JSONObject(response);
   
                    beaconResponseObject = jsonResponse.optJSONObject("beaconResponse");
                    
                    // Only a present "beaconResponse" object counts as success. Otherwise the
                    // caller gets null and "EMPTY_RESPONSE" is reported.
                    if(beaconResponseObject != null)
                    {
                        
                        synchronized (this) {
                            onDemandBeaconResponseObject = beaconResponseObject;
                            beaconResponseStatus = true;
                            // Notify about success of on-demand beacon call
                            notifyAll();
                        }

                    } else {
                        synchronized (this) {
                            onDemandBeaconResponseObject = null;
                            beaconResponseStatus = true;
                            // Notify about failure of on-demand beacon call
							AhaServiceImpl.getInstance().requestSendBeaconFailedEvent("EMPTY_RESPONSE");
                            notifyAll();
                            
                        }
                    }

                } catch (Exception e) {
                	ALog.e("ProtocolTransactionManager", "Exception in OnDemand Beacon",e);
                    // On any exception the flag is still set and the waiter is woken, but no
                    // failure event is sent.
                    synchronized (this) {
                    	onDemandBeaconResponseObject = null;
                        beaconResponseStatus = true;
                        // Notify about failure of on-demand beacon call
                        notifyAll();
                        
                    }

                }

            }

        }

        // The caller thread blocks below until this runnable, queued on the dispatcher, signals
        // completion.
        Runnable onDemandRunnable = new onDemandBeaconRunnable();

        // Queue the request with a priority depending on the action.
        if (action!=null && action.equals("CLOSE")){
        	// CLOSE is queued at Medium priority like ordinary beacons.
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.Medium);
        	ALog
					.i("ProtocolTransactionManager", "AddSyncRequest :: CLOSE action");
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        else if(action!=null && action.equals("OPEN")){
        	// OPEN is the only action queued at High priority.
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.High);
        	ALog.i("ProtocolTransactionManager", "AddSyncRequest :: OPEN action");
        	// The dispatcher queue is cleared before the OPEN beacon is added.
        	BeaconDispatcher.getInstance().clearQueue();
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        else{
        	ProtocolRequest request = new ProtocolRequest(onDemandRunnable, ProtocolRequest.AhaBeaconPriority.Medium);
        	ALog.i("ProtocolTransactionManager", "AddSyncRequest :: action ::"+action);
        	BeaconDispatcher.getInstance().addSyncRequest(request);
        }
        
        // Wait for the runnable to complete beacon request, before responding
        // back to the calling thread.
        synchronized (onDemandRunnable) {
            // Checks the flag under the runnable's monitor before waiting. The runnable sets the
            // flag under that same monitor, so a reply that arrives before this point is not
            // missed and the wait is skipped.
            if (!((onDemandBeaconRunnable)onDemandRunnable).isBeaconResponseReceived()) {
                try {
                    ALog.i("ProtocolTransactionManager", "request runnable is waiting");
                    // Waits without a timeout. An interrupt ends the wait early and returns
                    // whatever response field is current.
                    onDemandRunnable.wait();
                } catch (InterruptedException e) {
                    // Just return the result of this request as synchronous
                    // response.
                    
                }
            }
        }

        // Return the result of this request as synchronous response.
        BeaconManager.getInstance().getBeaconListener();
		// The flag is static and shared, so it is reset after each wait to make the next on-demand
		// request wait again.
		beaconResponseStatus = false;
		// Null here means the request failed, returned no beacon object, or the wait was
		// interrupted before a result was stored.
		return onDemandBeaconResponseObject;
    }


}
