package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.ISearchSuggestionListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationListWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetBaseImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and runs the server requests for widget lists, station details, station actions and
 * search suggestions. Each public entry point either queues a runnable on a dispatcher or starts a
 * new thread for it.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants
{
    /**
     * Base URL that every request URL is appended to.
     */
    public String URLtoWidgetList;

    private final URLConnection urlConnection;
    
    
    private class StationInfoDetailRequestRunnable implements Runnable {
        
        private final IStationInfoRequestListener mListener;
        private final String mStationId;
        private final String mCategoryPath;
        
        StationInfoDetailRequestRunnable(String categoryPath, String stationId,
                IStationInfoRequestListener listener) {
            mListener = listener;
            mStationId = stationId;
            mCategoryPath = categoryPath;
        }

        /**
         * Requests the station detail info for discovery
         */
        @Override
        public void run() {
            // This renames the thread that runs it. When run on a dispatcher thread, the name
            // stays after run returns.
            Thread.currentThread().setName("SDK_StationInfo");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationInfoDiscovery(mCategoryPath, mStationId, mListener);
        }
        
    }
    private class StationDetailSendActionRunnable implements Runnable
    {
        private final String stationId;
        private final String userStationId;
        private final JSONObject actionRequests;
        private final BeaconManager.AsynchronousActionResultListener mListener;
        private final StationImpl stationObj;
        
        StationDetailSendActionRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, BeaconManager.AsynchronousActionResultListener listener)
        {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            this.mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run()
        {
            // The result is reported through mListener from this worker thread, not the caller's
            // thread.
            Thread.currentThread().setName("SDK_StationDetail");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionRunnable.run enter");
            sendStationDetailActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
        
    }
    private class StationDetailSendActionSyncRunnable implements Runnable
    {
        private final String stationId;
        private final String userStationId;
        private final JSONObject actionRequests;
        private final StationImpl.PlayerSyncActionListener mListener;
        private final StationImpl stationObj;
        
        StationDetailSendActionSyncRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener listener)
        {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            this.mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run()
        {
            // The outcome is reported through mListener from this worker thread.
            Thread.currentThread().setName("SDK_StationDetailSync");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionSyncRunnable.run enter");
            sendStationDetailSyncActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
        
    }
    
    private class StationDetailWidgetRequestRunnable implements Runnable {
        
        private final IStationDetailWidgetRequestListener mListener;
        private final String mStationId;
        private final String mCategoryPath;
        
        StationDetailWidgetRequestRunnable(
                String categoryPath, String stationId, IStationDetailWidgetRequestListener listener) {
            mCategoryPath = categoryPath;
            mStationId = stationId;
            mListener = listener;
        }

        /**
         * Requests the station detail widget
         */
        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationDetailWidget");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationDetailForRSM(mCategoryPath, mStationId, mListener);
        }

        // A response is OK when it carries no status object
        private boolean isOk(String dataString) {
            // An unparseable response counts as not OK.
            boolean rtnVal = false;
            try {
                JSONObject jsonObj = new JSONObject(dataString);
                if (jsonObj.optJSONObject("status") == null) {
                    rtnVal = true;
                }
            } catch (JSONException e) {
            }
            
            return rtnVal;
        }
    }
    
    
    /**
     * Used both through the dispatcher queue and on a standalone thread. Either way the work runs
     * on whichever thread calls run.
     */
    public class WidgetListRequestRunnable implements Runnable {
        private final String mServerKey;
        private final IWidgetListRequestListener mListener;
        
        WidgetListRequestRunnable(String serverKey, IWidgetListRequestListener listener) {
            mServerKey = serverKey;
            mListener = listener;
        }

        /**
         * Requests the widget data for the server key
         */
        @Override
        public void run() {
            // Renames the running thread, including a pooled dispatcher thread, and the name
            // persists after the request ends.
            Thread.currentThread().setName("SDK_RSM");
            requestWidgetDataForRSM(mServerKey, mListener);            
        }
    }
    
    /**
     * Widget list, category and station detail requests go through the BeaconDispatcher sync queue
     * at Medium priority. The discovery, sync-action and search-suggestion variants each start a
     * fresh thread, bypassing any queue.
     */
    protected void requestWidgetList(String serverKey, IWidgetListRequestListener listener) {
        ProtocolTransactionManager.WidgetListRequestRunnable r = new ProtocolTransactionManager.WidgetListRequestRunnable(serverKey, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    protected void requestCategoryWidget(String categoryPath, ICategoryWidgetRequestListener listener) {
        ProtocolTransactionManager.CategoryWidgetRequestRunnable r = new ProtocolTransactionManager.CategoryWidgetRequestRunnable(categoryPath, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }

    protected void requestStationDetailWidget(String categoryPath, String stationId,
            IStationDetailWidgetRequestListener listener) {
        ProtocolTransactionManager.StationDetailWidgetRequestRunnable r = new ProtocolTransactionManager.StationDetailWidgetRequestRunnable(categoryPath, stationId, listener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.Medium);
        BeaconDispatcher.getInstance().addSyncRequest(request);
    }
    
    /**
     * Each call starts its own thread, so repeated calls run concurrently and may finish in any
     * order.
     */
    public void requestStationDetailWidgetForDiscovery(String categoryPath, String stationId,
            IStationInfoRequestListener listener) {
        ProtocolTransactionManager.StationInfoDetailRequestRunnable r = new ProtocolTransactionManager.StationInfoDetailRequestRunnable(categoryPath, stationId, listener);
        Thread t = new Thread(r);
        t.start();
    }
    
    protected void requestWidgetListForDiscovery(String serverKey, IWidgetListRequestListener listener) {
        ProtocolTransactionManager.WidgetListRequestRunnable r = new ProtocolTransactionManager.WidgetListRequestRunnable(serverKey, listener);
        Thread t = new Thread(r);
        t.start();
    }
    
    protected void requestStationDetailSendActionSync(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener mListener)
    {
        ProtocolTransactionManager.StationDetailSendActionSyncRunnable r = new ProtocolTransactionManager.StationDetailSendActionSyncRunnable(stationId, userStationId, stationObj, actionRequests, mListener);
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Send-action requests use the DiscoverRequestsDispatcher async queue at High priority, unlike
     * the sync variant, which gets its own thread.
     */
    protected void requestStationDetailSendAction(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, BeaconManager.AsynchronousActionResultListener mListener)
    {
        ProtocolTransactionManager.StationDetailSendActionRunnable r = new ProtocolTransactionManager.StationDetailSendActionRunnable(stationId, userStationId, stationObj, actionRequests, mListener);
        ProtocolRequest request = new ProtocolRequest(r, ProtocolRequest.AhaBeaconPriority.High);
        DiscoverRequestsDispatcher.getInstance().addAsyncRequest(request);
    }
    
    protected void requestSearchSuggestionAction(String inputString, ISearchSuggestionListener mListner)
    {
        ProtocolTransactionManager.SearchSuggestionRunnable r = new ProtocolTransactionManager.SearchSuggestionRunnable(inputString, mListner);
        Thread t = new Thread(r);
        t.start();
    }

    public WidgetList requestMoreStationListForRSM(String dataURL, String serverKey) {
        HttpClient httpClient = null;
        HttpResponse response;
        WidgetListImpl widgetList = null;
        InputStream iStreamResponse = null;
        
        try {
            ALog.i("ProtocolTransactionManager", "requestMoreStationListForRSM");

            // URLtoWidgetList must be set before this call. The dataURL must already carry a '?'
            // query, because the session id is appended with '&'. For example, dataURL
            // "list?page=2" gives "<base>list?page=2&sessionId=<id>".
            StringBuffer url = new StringBuffer(URLtoWidgetList);
            url.append(dataURL);
            url.append('&');
            url.append("sessionId=");
            url.append(getSessionId());
            
            ALog.i("ProtocolTransactionManager", "requestMoreStationListForRSM::url " + url);

            // Create the HTTP client with connection and socket timeouts
            BasicHttpParams params = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 15000 ms, so a stalled server
            // fails this call after about 15 s per phase.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            
            httpClient = new DefaultHttpClient(params);

            HttpGet httpGet = new HttpGet(url.toString());
            
            // Execute request
            response = httpClient.execute(httpGet);
            iStreamResponse = response.getEntity().getContent();
            String responseString = "";

            if (response.getStatusLine().getStatusCode() == 200)
            {
                // Get input stream content
                responseString = Util.getString(iStreamResponse);
            }
            else
            {
                // The body of a non-200 response is drained so the connection can be released.
                // responseString stays empty, so the method returns null.
                Util.consumeContent(iStreamResponse);
                ALog.e("ProtocolTransactionManager", Integer.toString(response.getStatusLine().getStatusCode()));
            }
            
            if (!TextUtil.isEmpty(responseString))
            {
                ALog.i("ProtocolTransactionManager","Discovery More Data::" + responseString);
                
                Object myObject = null;
                JSONObject jSubObj = new JSONObject(responseString);
                
                // A non-empty "subCategories" field marks the response as a category widget.
                // Anything else, including a missing field, is parsed as a station list widget.
                String str = jSubObj.optString("subCategories");
                String widgetStr;
                if (!StringUtility.isEmpty(str)) {
                    widgetStr = "Category";
                    ALog.e("ProtocolTransactionManager", "It is category");
                } else {
                    widgetStr = "Station";
                    ALog.e("ProtocolTransactionManager", "It is station");
                }

                if (widgetStr.equals("Station")) {
                    // Get station meta data out
                    myObject = StationListWidgetImpl.fromJSONObject(jSubObj);
                } else if (widgetStr.equals("Category")) {
                    // Get category meta data out
                    myObject = CategoryWidgetImpl.fromJSONObject(jSubObj);
                }

                if (myObject != null) {
                    ((WidgetBaseImpl)myObject).setDataUrl(jSubObj.optString("dataURL"));
                }

                // The returned list always holds exactly one widget.
                List myObjectList = new ArrayList();
                myObjectList.add(myObject);

                widgetList = new WidgetListImpl();
                widgetList.setWidgetList(myObjectList);
                widgetList.setServerKey(serverKey);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release HTTP connection
                if (iStreamResponse != null) {
                    iStreamResponse.close();
                }
            } catch (IllegalStateException e) {
                ALog.e("ProtocolTransactionManager", "Unable to close Http connection :"
                        + e.getLocalizedMessage());
            } catch (IOException ie) {
                ALog.e("ProtocolTransactionManager", "Unable to close Http conneciton :"
                        + ie.getLocalizedMessage());
            }
        }
        // Returns null on a non-200 status, an empty body, or any JSON or I/O exception.
        return widgetList;
    }
    
    
    /**
     * @return A JSONObject that contains a generated username and password.
     */
    public JSONObject requestUserNameForGuestUser(
            String mClientIDStr)
    {
    	
    	long time = System.currentTimeMillis();
    	JSONObject o = new JSONObject();
    	try {
    		o.put("userName", mClientIDStr+time+"@gmail.com");
			o.put("password", "GUEST_PASSWORD_PLACEHOLDER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return o;
    }
    
    /**
     * Maps server status codes to SDK error codes. A null status, 0, and any code not listed all
     * map to ERR_OK.
     */
    private ErrorCode getErrorCodeFromServerStatusCode(StatusCode serverStatusCode)
    {
        ErrorCode errorCode = ErrorCode.ERR_OK;
        
        if ( serverStatusCode != null )
        {
            switch ( serverStatusCode.getStatusCode() )
            {
                case 2:
                    errorCode = ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE;
                    break;
                case 501:
                    errorCode = ErrorCode.ERR_SESSION_EXPIRED;
                    break;
                case 513:
                    errorCode = ErrorCode.ERR_PASSWORD_NOT_SET;
                    break;
                case 10115:
                    errorCode = ErrorCode.ERR_STATION_IS_INACTIVE;
                    break;
                case 20999:
                    errorCode = ErrorCode.ERR_REQUEST_EXCEEDED;
                    break;
                // 504 maps to the same error as 501.
                case 504:
                    errorCode = ErrorCode.ERR_SESSION_EXPIRED;
                    break;
                case 505:
                    errorCode = ErrorCode.ERR_EMAIL_ALREADY_REGISTERED;
                    break;
                case 1001:
                    errorCode = ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION;
                    break;
                case 1002:
                    errorCode = ErrorCode.ERR_STATION_ALREADY_ADDED;
                    break;
                case 0:
                default:
                    errorCode = ErrorCode.ERR_OK;
                    break;
            }
        }
        
        return errorCode;
    }
    
    /**
     * Sends the station action request and applies the matching result to stationObj. On every
     * path that reaches a non-null listener, onActionResult is called once: with an empty error
     * list on success, or a single -1 error otherwise.
     */
    private void sendStationDetailSyncActionRequests(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests, StationImpl.PlayerSyncActionListener mListener)
    {
        JSONObject reqObj= null;
        JSONArray array = null;
        JSONObject jobj = null;
        String actionId = null;
        String trackingId = null;
        int resultSet = 0;
        if(actionRequests != null)
        {
            // Expected shape: {"actionRequest": {"actionRequests": [{"trackingId": ...,
            // "actionId": ...}]}}. If any level is missing, jobj stays null and trackingId stays
            // null.
            reqObj = actionRequests.optJSONObject("actionRequest");
        }
        
        if(reqObj != null)
        {
            array = reqObj.optJSONArray("actionRequests");
        }
        
        try
        {
            if(array != null)
            {
                // Only the first entry of actionRequests is matched against the response. Any
                // later entries are still sent in the request body, but their results are ignored.
                jobj= array.getJSONObject(0);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if(jobj != null)
        {
            trackingId = jobj.optString("trackingId");
            actionId = jobj.optString("actionId");
        }
        
        String sessionId = getSessionId();
        
        // Without a session no request is sent, and the listener is told the action failed.
        if (sessionId != null) {
            StringBuffer url = new StringBuffer(URLtoWidgetList);
            // URLtoWidgetList must end with a path separator, because the endpoint name is
            // appended to it directly.
            url.append("stationActionRequest");
            url.append("?sessionId=");
            url.append(getSessionId());
            url.append("&stationId=");
            url.append(stationId);
            
            ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests enter - URL - "+ url.toString());
            String responseString = urlConnection.requestDataFromUrl(url.toString(), actionRequests, 3);

            if ( responseString == null )
            {
                ALog.d("ProtocolTransactionManager", "sendStationDetailActionRequests Response String is NULL");
                
                if ( mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener) )
                {
                    List tempListOfErrorCodes = new ArrayList();
                    // -1 is the generic failure code used by every failure branch of this method:
                    // no response, no stationActionResponse, no matching success, bad JSON, or no
                    // session.
                    tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                    mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                }
            }
            else
            {
                JSONObject mainObj = null;
                JSONObject saResponse= null;
                JSONArray jaActionResults;
                JSONObject jTempObj;
                boolean bSuccess = false;
            
                try
                {
                    mainObj = new JSONObject(responseString);
                    saResponse= mainObj.optJSONObject("stationActionResponse");
                
                    if(saResponse != null)
                    {
                        String usrStationId = saResponse.optString("usrStationId");
                    
                        jaActionResults = saResponse.optJSONArray("actionResults");
                    
                        if(jaActionResults != null)
                        {
                        	for( int i=0; i< jaActionResults.length(); i++ )
        					{
        						jTempObj= jaActionResults.getJSONObject( i );
        						
        						// Tracking ids are compared as numbers, so "07" in the request
        						// matches "7" in a result. Both must parse as longs, and a missing
        						// trackingId in the request leaves it null or empty here.
        						if ( Long.parseLong(jTempObj.getString("trackingId")) == Long.parseLong(trackingId) )
        						{
        							// Success is decided only by the first result whose trackingId
        							// matches, and the break below stops the scan there. If no
        							// result matches, bSuccess stays false and the listener gets
        							// the failure path.
        							bSuccess = jTempObj.optJSONObject("error") != null ? false : true;
        				            
        		                    JSONObject actionParams = jTempObj.optJSONObject("parameters");
        		                    String discoveryModeStatus = null;
        		                    
        		                    if(actionParams != null)
        		                    {
        		                        discoveryModeStatus = actionParams.optString("discoverModeStatus");
        		                        // An empty or absent discoverModeStatus leaves the
        		                        // station's discovery flag unchanged. "ON" in any letter
        		                        // case sets it true, and any other non-empty value sets it
        		                        // false.
        		                        if(discoveryModeStatus != null && !TextUtil.isEmpty(discoveryModeStatus))
        		                        {
        		                            if(discoveryModeStatus.equalsIgnoreCase("ON"))
        		                            {
        		                                stationObj.setDiscoveryModeStatus(true);
        		                            }
        		                            else
        		                            {
        		                                stationObj.setDiscoveryModeStatus(false);
        		                            }
        		                        }
        		                    }
        		                    break;
        						}
                            }
                        }
                    
                        if(bSuccess)
                        {
                        JSONObject jStaConObj = null;
                        JSONObject jUsrStaConObj = null;
                        long stationVer = -1;
                        String status = null;
                        String extAppStatus = null;
                    
                        jStaConObj = saResponse.optJSONObject("stationState");
                    
                        if(jStaConObj != null)
                        {
                            // stateVer is applied before status is read. A missing status then
                            // throws into the catch below with the new state version already
                            // stored on the station.
                            stationVer = jStaConObj.getLong("stateVer");
                            stationObj.setStateVersion(stationVer);
                            status = jStaConObj.getString("status");
                            extAppStatus = jStaConObj.optString("extAppStatus");
                            stationObj.setExtAppUrl(jStaConObj.optString("extAppUrl"));
                            // authState is only updated for ACTIVE stations. An inactive station
                            // keeps whatever authState it had before.
                            if(status.equals("ACTIVE"))
                            {
                                stationObj.state = StationState.ACTIVE;
                                // optString gives an empty string, not null, when extAppStatus is
                                // absent, so a missing value yields StationAuthState.OK.
                                if (extAppStatus != null && extAppStatus.equals("REQUIRED"))
                                {
                                    stationObj.authState = StationAuthState.REQUIRED;
                                }
                                else
                                {
                                    stationObj.authState = StationAuthState.OK;
                                }
                            }
                            else
                            {
                                stationObj.state = StationState.INACTIVE;
                            }
                        }
                    
                        jUsrStaConObj = saResponse.optJSONObject("description");
                        if(jUsrStaConObj != null)
                        {
                            parseDiscoveryModeDescriptionObject(jUsrStaConObj, stationObj);
                        }
                        
                        JSONObject jContentUpdateObj = saResponse.optJSONObject("contentUpdate");
                        // The content update object is passed on even when the response has no
                        // contentUpdate, in which case it is null.
                        JSONTranslateReader.receivedContentUpdate(jContentUpdateObj, stationObj);
                        if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                        {
                            // An empty error list is how success is reported to the listener.
                            List errorList = new ArrayList();
                            ResponseStatusImpl statusImpl = new ResponseStatusImpl(errorList);
                            mListener.onActionResult(statusImpl);
                        }
                        }
                        else
                        {
                            if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                            {
                                List tempListOfErrorCodes = new ArrayList();
                                tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                                mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                            }
                        
                        }
                    }
                    else
                    {
                        if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                        {
                            List tempListOfErrorCodes = new ArrayList();
                            tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                            mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
                    {
                        List tempListOfErrorCodes = new ArrayList();
                        tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                        mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
                    }
                }
            }
        }
        else
        {
            if(mListener != null && (mListener instanceof StationImpl.PlayerSyncActionListener))
            {
                List tempListOfErrorCodes = new ArrayList();
                tempListOfErrorCodes.add(new ErrorImpl(-1, "Request for action: has FAILED"));
                mListener.onActionResult(new ResponseStatusImpl(tempListOfErrorCodes));
            }
        }
    }
}
