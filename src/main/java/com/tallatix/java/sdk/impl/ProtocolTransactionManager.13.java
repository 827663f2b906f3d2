package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants {

    private final URLConnection urlConnection;

    private String username;

    private Locale locale;
    private String currentTimeZone;
    public String   URLtoAhaServer;
    private String tokenType;

    /**
     * Builds and sends one beacon on a worker thread and reports the outcome to the beacon
     * listener. Each early return after the session check reports exactly one failure.
     */
    private class SendBeaconRunnable implements Runnable {

        public String           sessionId;
        public long             clientState;
        public long             connectivity;
        public Map              moreData;
        public ArrayList        locations;
        public SendBeaconListener listener;
        public JSONArray newProtocolActionRequests;

        public long latestUpdate;

        public SendBeaconRunnable( String sessionId, long clientState, long connectivity, Map moreData,
                                   ArrayList locations, JSONArray newProtocolActionRequests, SendBeaconListener listener ) {
            this.sessionId      = sessionId;
            this.clientState    = clientState;
            this.connectivity   = connectivity;
            this.moreData       = moreData;
            this.locations      = locations;
            this.listener       = listener;
            this.newProtocolActionRequests = newProtocolActionRequests;
        }

        public void run() {
            Thread.currentThread().setName("SDK_BeaconRequest");
            ALog.d( "ProtocolTransactionManager", "SendBeaconRunnable.run enter" );

            // The listener passed to the constructor is replaced here by the current beacon
            // listener, so the constructor argument is never used.
            listener = BeaconManager.getInstance().getBeaconListener();
          // Beacons hold the manager's lock from here to the end of run, so they go out one at a
          // time and updates to currentTimeZone don't interleave. The listener callbacks below
          // also run while this lock is held.
          synchronized( ProtocolTransactionManager.this ) {
            JSONObject beaconRequest = new JSONObject();
            JSONObject beaconBlock = new JSONObject();
            JSONObject beaconResp;
            try {
                beaconRequest.put( "beacon", beaconBlock );
                // This local shadows the sessionId field, so the session is read when the beacon
                // is sent, not when it was queued.
                String sessionId = getSessionId();
                if ( sessionId == null ) {
                    // no active session: skip this beacon without notifying the listener
                    return;
                }

                beaconBlock.put( "sessionId", sessionId );
                beaconBlock.put( "clientState", clientState );
                beaconBlock.put( "connectivity", connectivity );
                JSONObject serviceUpdateBlock = new JSONObject();

                String currentTime = null;
                // Integer division truncates the offset to whole hours toward zero. For example,
                // +5:30 (19,800,000 ms) becomes 5 and -3:30 becomes -3.
                int gmt = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000*60*60));
                // A negative value already carries its minus sign, so only zero and positive hours
                // get an explicit "+": -5 gives "GMT -5", 0 gives "GMT +0".
                if(gmt < 0 ) {
                    currentTime = "GMT " + gmt;
                } else {
                    currentTime = "GMT +" + gmt;
                }
                // The timezone is sent only when the string differs from the one last sent, so
                // most beacons leave it out.
                if(!currentTime.equals(currentTimeZone)) {
                    currentTimeZone =  currentTime;
                    beaconBlock.put( "timezone", currentTimeZone );
                }

                // serviceUpdate is always sent as an empty object.
                beaconBlock.put( "serviceUpdate", serviceUpdateBlock );
                JSONObject moreDataBlock = new JSONObject();
                if ( moreData != null ) {
                    Iterator i = moreData.entrySet().iterator();
                    while ( i.hasNext() ) {
                        Map.Entry entry = (Map.Entry) i.next();
                        // Keys must be Strings and values Longs. Any other type throws
                        // ClassCastException, which fails the whole beacon in the outer catch.
                        moreDataBlock.put( (String) entry.getKey(), ( (Long) entry.getValue() ).longValue() );
                    }
                }

                beaconBlock.put( "moreData", moreDataBlock );

                JSONArray locArray = new JSONArray();
                if ( locations != null ) {
                    // Walking from the end puts the locations into the array in reverse list
                    // order.
                    for ( int i = locations.size() - 1; i >= 0; i-- ) {
                        locArray.put( ( (PlatformGeoLocation) locations.get( i ) ).getJSON() );
                    }

                    // The caller's list is emptied so the same fixes are not sent again. This
                    // happens only if every entry converted without throwing.
                    locations.clear();
                }

                // If no new fixes were queued, the last known location is sent instead, so the
                // array is empty only when none is known.
                if ( ( locArray.length() == 0 ) && ( BeaconManager.getInstance().getLastLocation() != null ) ) {
                    locArray.put( BeaconManager.getInstance().getLastLocation().getJSON() );
                }

                beaconBlock.put( "locations", locArray );

                beaconBlock.put( "gpsAvailable", isGpsEnabled() );

                /*stationUpdate */
                try {
                    if (newProtocolActionRequests != null) {
                        for(int i=0; i < newProtocolActionRequests.length(); i++) {
                            JSONObject station = newProtocolActionRequests.getJSONObject(i);
                            // optString returns "" for a missing key, never null.
                            String reqContentVersion = station.optString("contentVer");
                            if(reqContentVersion != null && reqContentVersion != "" ) {
                                if(reqContentVersion == "OUT_OF_SEQ") {
                                    ALog.e("ProtocolTransactionManager","Requested Conversation Version is OUT_OF_SEQ. So make the content version empty");
                                    // The caller's JSONArray is modified in place.
                                    station.put("contentVer", "" );
                                } else {
                                    String stationId = station.optString("usrStationId");
                                    ALog.i("ProtocolTransactionManager", "Requested Content Version::" + reqContentVersion
                                            + "  for Station::  " + stationId);
                                    StationDescriptionImpl desc = new StationDescriptionImpl(stationId);
                                    StationImpl requestedStationImpl = StationManagerImpl.Instance.requestStation(desc);
                                    if(requestedStationImpl != null) {
                                        String localconversationVersion = requestedStationImpl.getContentVersion();
                                        if (localconversationVersion != null && reqContentVersion != localconversationVersion) {
                                            ALog.e("ProtocolTransactionManager", "Content Version is not same. So update the content version from StationImpl");
                                            station.put("contentVer", requestedStationImpl.getContentVersion());
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    ALog.e("ProtocolTransactionManager","Exception occured on station update-->" + e);
                }



                if(newProtocolActionRequests != null) {
                    beaconBlock.put("stationUpdate", newProtocolActionRequests);
                }

                long currentBeaconTimeStamp = 0l;
                boolean isOpenStationDataThere = false;
                // Queue and response times are measured only when a station open is pending. The
                // flag is cleared once the response arrives.
                if( BeaconManager.getInstance().mOpenAsyncActionType ) {
                    isOpenStationDataThere = true;
                    currentBeaconTimeStamp = System.currentTimeMillis();
                    PerformanceData.Instance.setTimeInQueue((currentBeaconTimeStamp - PerformanceData.Instance.getStationOpenRequestFired()));
                    ALog.e("ProtocolTransactionManager", "************************************"
                            + "Station open http request fired at"
                            + currentBeaconTimeStamp);
                }
                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, beaconRequest, 3 );



                // isOpenStationDataThere ensures currentBeaconTimeStamp was set by this beacon and
                // not left at 0.
                if( BeaconManager.getInstance().mOpenAsyncActionType && isOpenStationDataThere ) {
                    long httpResponseAt = System.currentTimeMillis();
                    ALog.e("ProtocolTransactionManager","************************************"
                            + "Station open http response received at" + httpResponseAt );

                    PerformanceData.Instance.setTimeToReceiveResponse(httpResponseAt - currentBeaconTimeStamp);
                    PerformanceData.Instance.setStationOpenHttpRequestComplete(httpResponseAt);

                    BeaconManager.getInstance().mOpenAsyncActionType = false;
                }

                // A null response counts as no connectivity.
                if ( responseMsg == null ) {
                    AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "NO_RESPONSE" );
                    listener.onBeaconUnsuccessful( ErrorCode.ERR_NO_NETWORK_CONNECTIVITY );
                    return;
                }

                Status status = new Status( responseMsg );
                if ( status.type != StatusType.STATUS_TYPE_OK ) {
                    // Only a session-expired code is reported as such. Every other non-OK status
                    // is reported as server maintenance.
                    if ( ( status.code != null ) && ( status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode() ) ) {
                        AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "SESSION_EXPIRED" );
                        listener.onBeaconUnsuccessful( ErrorCode.ERR_SESSION_EXPIRED );
                    } else {
                        AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "SERVER_DOWN" );
                        listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                    }

                    return;
                }

                JSONObject jsonResp = new JSONObject( responseMsg );
                // A response that passes the status check but has no beaconResponse object still
                // counts as a failure.
                beaconResp = jsonResp.optJSONObject( "beaconResponse" );
                if ( beaconResp == null ) {
                    ALog.w( "ProtocolTransactionManager", "Aha beacon failed" );
                    AhaServiceImpl.getInstance().requestSendBeaconFailedEvent( "NO_RESPONSE" );
                    listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception starting session :", e );

                listener.onBeaconUnsuccessful( ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE );
                return;
            }
            // Success is reported only after every check above has passed.
            if ( listener != null ) {
                listener.onBeaconSuccessful( beaconResp , false);
            }
        }
        }
    }

    /**
     * Turns a guest session into a full account using an SSO token. It makes exactly one of
     * UserCreationSuccessful or UserCreationUnSuccessful per run.
     */
    private class CreateAccountForGuestUserUsingSsoTokenRunnable implements Runnable {
        String token;
        String tokenType;
        String guestSessionId;
        long timestamp;
        PlatformGeoLocation location;
        String password;
        String uniqueDeviceId;
        String email;
        String gender;
        int yearBorn;
        String displayName;
        boolean eMarketOptionEnabled;
        String creationKey;
        Locale locale;
        NewUserData userDetails;
        UserCreationRequestListener listener;

        public CreateAccountForGuestUserUsingSsoTokenRunnable(NewUserData userDetails,String tokenType, String token, String guestSessionId,String creationKey, PlatformGeoLocation location, Locale locale,
                                              boolean eMarketOptionEnabled,String uniqueDeviceId, long timestamp, UserCreationRequestListener listener) {
            this.userDetails = userDetails;
            this.token = token;
            this.tokenType = tokenType;
            this.guestSessionId = guestSessionId;
            this.uniqueDeviceId = uniqueDeviceId;
            this.timestamp = timestamp;
            this.eMarketOptionEnabled = eMarketOptionEnabled;
            this.creationKey = creationKey;
            this.locale = locale;
            this.location = location;
            this.listener = listener;

            // Gender is "female" only for the exact value "f"; anything else, including null,
            // becomes "male".
            if(this.userDetails != null) {
                this.password = userDetails.password;
                this.displayName = userDetails.nickname;
                this.email = userDetails.username;
                this.gender = "male";
                if (this.userDetails.gender != null && this.userDetails.gender.compareTo("f") == 0) {
                    this.gender = "female";
                }
                this.yearBorn = this.userDetails.birthYear;
            } else {
                // Without user details the credential fields stay null, and org.json drops keys
                // put with a null value, so they are left out of the request. yearBorn still goes
                // out as 1990.
                this.password = null;
                this.displayName = null;
                this.email = null;
                this.gender = null;
                this.yearBorn = 1990;
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_GuestSSOToken");
            ALog.d( "ProtocolTransactionManager", "CreateAccountForGuestUserUsingSsoTokenRunnable run" );

            JSONObject protocolRequest = new JSONObject();
            JSONObject userCreationRequestBlock = new JSONObject();
            try {
                protocolRequest.put( "userCreationRequest", userCreationRequestBlock );
                userCreationRequestBlock.put("guestSessionId",guestSessionId);
                userCreationRequestBlock.put("tokenType", tokenType);
                userCreationRequestBlock.put("token", token);
                userCreationRequestBlock.put("password", password);
                userCreationRequestBlock.put("deviceId", uniqueDeviceId);
                userCreationRequestBlock.put( "email", email );
                userCreationRequestBlock.put("gender", gender);
                userCreationRequestBlock.put( "yearBorn", yearBorn );
                userCreationRequestBlock.put("displayName", displayName);
                userCreationRequestBlock.put( "timestamp", timestamp );

                // Coordinates are sent only when a location was supplied.
                if ( location != null ) {
                    JSONObject georefBlock = new JSONObject();
                    georefBlock.put( "type", 1 );
                    georefBlock.put(  "lat",  location.getLatitude() );
                    georefBlock.put(  "lon",  location.getLongitude() );
                    userCreationRequestBlock.put( "georef", georefBlock );
                }

                userCreationRequestBlock.put("emarketingOptin", eMarketOptionEnabled);
                userCreationRequestBlock.put("creationKey", creationKey);
                // A null locale throws here and is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
                userCreationRequestBlock.put("locale", locale.toString());

                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, protocolRequest, 3 );
                // Unlike the beacon, a null response is reported as an unexpected format, not as a
                // connectivity error.
                if ( responseMsg == null ) {
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                JSONObject userCreationResponseBlock = new JSONObject(responseMsg);
                userCreationResponseBlock = userCreationResponseBlock.optJSONObject("userCreationResponse");

                if ( userCreationResponseBlock == null ) {
                    ALog.e( "ProtocolTransactionManager", "Aha server login failed" );
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                // A missing status block throws and ends up in the catch. Missing type or code
                // read as 0.
                JSONObject statusBlock = userCreationResponseBlock.getJSONObject( "status" );
                StatusType statusType = StatusType.valueOf( statusBlock.optInt( "type" ) );
                StatusCode statusCode = StatusCode.valueOf( statusBlock.optInt( "code" ) );
                // Only STATUS_TYPE_ERROR counts as failure. Every other status type falls through
                // to UserCreationSuccessful.
                if(statusType == StatusType.STATUS_TYPE_ERROR) {

                    // A duplicate email is the only error code given its own result; all others
                    // map to ERR_UNEXPECTED_RESPONSE_FORMAT.
                    if(statusCode.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode()) {
                        listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
                    } else {
                        listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    }
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception creating user :", e );
                listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                return;
            }
            listener.UserCreationSuccessful();
        }

    }

    /**
     * Turns a guest session into a full account from the email, password and profile supplied by
     * the caller. Each run reports exactly one listener result.
     */
    private class CreateAccountForGuestUserRunnable implements Runnable {
        String guestSessionId;
        String password;
        String uniqueDeviceId;
        String email;
        String gender;
        int yearBorn;
        long timestamp;
        PlatformGeoLocation location;
        boolean eMarketOptionEnabled;
        String creationKey;
        Locale locale;
        String displayName;
        UserCreationRequestListener listener;

        public CreateAccountForGuestUserRunnable( String guestSessionId , String password, String uniqueDeviceId,
                                                  String email, String gender, int yearBorn, String displayName, long timestamp, boolean eMarketOptionEnabled ,
                                                  String creationKey,  Locale locale, PlatformGeoLocation location, UserCreationRequestListener listener ) {
            this.guestSessionId = guestSessionId;
            this.password = password;
            this.uniqueDeviceId = uniqueDeviceId;
            this.email = email;
            this.gender = gender;
            this.yearBorn = yearBorn;
            this.timestamp = timestamp;
            this.eMarketOptionEnabled = eMarketOptionEnabled;
            this.creationKey = creationKey;
            this.locale = locale;
            this.displayName = displayName;
            this.location = location;
            this.listener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_CreateGuestAccount");
            ALog.d( "ProtocolTransactionManager", "CreateAccountForGuestUserRunnable run" );

            JSONObject protocolRequest = new JSONObject();
            JSONObject userCreationRequestBlock = new JSONObject();
            try {
                protocolRequest.put("userCreationRequest", userCreationRequestBlock);
                userCreationRequestBlock.put("guestSessionId",guestSessionId);
                userCreationRequestBlock.put( "email", email );
                userCreationRequestBlock.put("password", password);
                userCreationRequestBlock.put("displayName", displayName);
                userCreationRequestBlock.put("gender", gender);
                userCreationRequestBlock.put("yearBorn", yearBorn );
                userCreationRequestBlock.put("timestamp", timestamp );
                userCreationRequestBlock.put("creationKey", creationKey);
                userCreationRequestBlock.put("deviceId", uniqueDeviceId);

                // Coordinates are sent only when a location was supplied. Null string fields above
                // are dropped from the request by org.json.
                if ( location != null ) {
                    JSONObject georefBlock = new JSONObject();
                    georefBlock.put( "type", 1 );
                    georefBlock.put(  "lat",  location.getLatitude() );
                    georefBlock.put(  "lon",  location.getLongitude() );
                    userCreationRequestBlock.put( "georef", georefBlock );
                }

                userCreationRequestBlock.put("emarketingOptin", eMarketOptionEnabled);
                // A null locale throws here and is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
                userCreationRequestBlock.put("locale", locale.toString());

                String responseMsg = urlConnection.requestDataFromUrl( URLtoAhaServer, protocolRequest, 3 );
                if ( responseMsg == null ) {
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                JSONObject userCreationResponseBlock = new JSONObject(responseMsg);
                userCreationResponseBlock = userCreationResponseBlock.optJSONObject("userCreationResponse");

                if ( userCreationResponseBlock == null ) {
                    ALog.e( "ProtocolTransactionManager", "Aha server login failed" );
                    listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    return;
                }

                // A missing status block throws into the catch. Missing type or code read as 0.
                JSONObject statusBlock = userCreationResponseBlock.getJSONObject( "status" );
                StatusType statusType = StatusType.valueOf( statusBlock.optInt( "type" ) );
                StatusCode statusCode = StatusCode.valueOf( statusBlock.optInt( "code" ) );
                // Only STATUS_TYPE_ERROR counts as failure, and only a duplicate email gets its
                // own error code.
                if(statusType == StatusType.STATUS_TYPE_ERROR) {
                    if(statusCode.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode()) {
                        listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
                    } else {
                        listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                    }
                    return;
                }
            } catch ( Exception e ) {
                ALog.e( "ProtocolTransactionManager", "Exception creating user :", e );
                listener.UserCreationUnSuccessful( ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT );
                return;
            }
            listener.UserCreationSuccessful();
        }

    }

}
