/*
 * Holds one client session's state (id, server details, settings, status map, station list), loads
 * it from JSON and writes it back, and passes requests on to the ProtocolTransactionManager,
 * BeaconManager and StationManagerImpl singletons. A static instance and a fallback static id let
 * code that has no session reference read or set the session id. The constructor prepares a local
 * directory of cached shout audio: it deletes files older than a day and indexes the rest by base
 * name, and getLocalShoutContentPath and the saveLocalShoutContent overloads read and extend that
 * index. Asynchronous requests return a ResponseWaiterImpl whose hasFinished flag is set only
 * after the caller's callback has run. Weather requests find their waiter in mWaiters through a
 * per-session counter id.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AccountManager;
import com.tallatix.java.sdk.BinaryProtocolHelper;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.ISearchSuggestionListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.WidgetManager;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the Session interface
 */
public class SessionImpl implements Session, IJsonFieldNameConstants
{
	
	private static final String TAG = "SessionImpl";
	
	/**
	 * Replaces the process-wide instance; from then on getSessionIdKluge and setSessionIdKluge
	 * read and write its id instead of the static fallback.
	 */
	public static void setInstance(SessionImpl sessionImpl)
	{
		sSessionImpl = sessionImpl;
	}
	
	public static SessionImpl getInstance()
	{
		return sSessionImpl;
	}
	
	
	/**
	 * Returns the registered session's id when there is one. Otherwise it returns the id kept by
	 * setSessionIdKluge while no instance existed; once an instance is registered, that fallback
	 * is no longer read.
	 */
	public static String getSessionIdKluge() {
		if( null != sSessionImpl ) {
			return sSessionImpl.getSessionId();
		}
		
		return sSessionIdKluge;
	}
	
	
	/**
	 * Writes through to the registered instance, or keeps the id in the static field when none is
	 * registered yet.
	 */
	public static void setSessionIdKluge( String sessionId ) {
		if( null != sSessionImpl ) {
			sSessionImpl.setSessionId( sessionId );
		} else {
			sSessionIdKluge = sessionId;
		}
	}

	
	/**
	 * The constructor runs first, with its shout-directory side effects, and only then are fields
	 * filled from JSON; a null object leaves the constructor defaults.
	 */
	public static SessionImpl fromJSONObject(JSONObject jsonSession) throws JSONException
	{
		SessionImpl sessionImpl = new SessionImpl();
		sessionImpl.initializeFromJSONObject(jsonSession);
		return sessionImpl;
	}
	
	
	/**
	 * Like the other string setters, it stores the value returned by StringUtility.createCopy
	 * rather than the argument itself.
	 */
	protected void setSessionId( String sessionId )
	{
		mSessionId = StringUtility.createCopy(sessionId);
	}
	
	
	void setSessionState( SessionState sessionState )
	{
		mSessionState = sessionState;
	}
	
	
	/**
	 * Replaces mStatus with a new map holding every key of the JSON object and its raw value, so
	 * nested values stay JSONObject or JSONArray; entries from an earlier status are discarded.
	 */
	@SuppressWarnings("unchecked")
	private void setStatus(JSONObject status) throws JSONException
	{
		mStatus = new HashMap();
		Iterator iter = status.keys();
		while( iter.hasNext() ) {
			String key = (String) iter.next();
			mStatus.put(key, status.get(key));
		}
	}
	
	
	/**
	 * Null until setSettings runs, or until initializeFromJSONObject sees a "settings" object.
	 */
	SettingsImpl getSettingsImpl() {
		return mSettings;
	}
	
	
	protected boolean getInBackgroundMode() {
		return mBackgroundMode;
	}
	
	
	private static final boolean DEBUG = true;
	/**
	 * Appended to a shout id to form its file name; the constructor recovers ids by cutting names
	 * at the first dot.
	 */
	private static final String SHOUT_LOCAL_EXT = ".3gp";
	
	
	/**
	 * Volatile so that a thread calling getInstance sees the latest setInstance assignment.
	 */
	private static volatile SessionImpl sSessionImpl;
	private static String sSessionIdKluge;
	
	private SessionState mSessionState;
	/**
	 * Created on the first addListener call, so it stays null until a listener is added.
	 */
	private List mSessionListeners;
	
	// Counter for locally unique station ids
	private long mUniqueStationId=1;
	
	
	/**
	 * Lets the host supply the player lazily; getStationPlayer asks for it on first use.
	 */
	public interface StationPlayerRetrieval {
		public StationPlayer getStationPlayerImplementation();
	}
	
	
	private SettingsImpl mSettings;
	private StationPlayer mStationPlayer;
	private StationPlayerRetrieval mStationPlayerRetriever;
	
	private String mSessionId;
	private boolean mIsActivated;
	private boolean mIsResuming;
	private String mServerVersion;
	private String mHost;
	private String mConVersion;
	private String mLastPlayedStation;
	private long mLastPlayedStationDate;
	private List mStations;
	/**
	 * Stays null until a JSON session with a "status" object is loaded.
	 */
	private HashMap mStatus;

	/**
	 * Static but assigned by every constructor, so the data path seen by the most recently built
	 * session applies to all instances.
	 */
	private static String SHOUT_LOCAL_PATH;
	/*
	 * Contains IDs of shouts that exist on local storage
	 */
	private List mLocalShoutsList;
	
	private String mUserAge;
	
	
	// Device Connection
	private boolean mBackgroundMode = false;
	/**
	 * Every GPS-related method here checks this for null first, so those calls do nothing until a
	 * controller is set.
	 */
	private LocalGPSController mGpsController;
	
	/**
	 * Controls the local GPS updates.
	 */
	public interface LocalGPSController
	{
		public void enableLocalGPSUpdates();
		
		public void disableLocalGPSUpdates();
		
		public void enteredLbsStation();

		public void exitedLbsStation();
	}
	
	/**
	 * Sets the GPS controller used to control when GPS is on/off
	 */
	public void setGPSController( LocalGPSController gpsController )
	{
		mGpsController = gpsController;
	}
	
	
	/**
	 * Builds the shout index from disk: it ensures the directory exists, deletes expired files and
	 * records the base names of the remaining files.
	 */
	public SessionImpl()
	{	
		setSessionId(null);
		
		mUniqueStationId=1;

		//Directory that keeps the cached shouts
		SHOUT_LOCAL_PATH = AhaServiceImpl.getPlatform().getDataPath() + "/AhaShoutLocal/";
		mLocalShoutsList = new ArrayList();


		try {
			File file = new File(SHOUT_LOCAL_PATH);
			
			//Create the directory on the mobile device first.
			if (!file.exists() || !file.isDirectory()) {
				// mkdir creates only the last path level. If it fails, the isDirectory check below
				// is false and the index stays empty.
				file.mkdir();
				
				//Create a nomedia file so that media scanners skip the audio files.
				File noMedia = new File(SHOUT_LOCAL_PATH + ".nomedia");
				// The marker file is created only when the directory had to be made here.
				noMedia.createNewFile();
			}

			if (file.isDirectory()) {
				File []files = file.listFiles();
				for(int i = 0 ; i < files.length; i++)
				{

					//If the file is 24 hours old, then remove the file.
					if(files[i].lastModified()+(24*60*60*1000) < System.currentTimeMillis())
					{
						files[i].delete();
					}
					else
					{
						// The id is the text before the first dot: "abc123.3gp" gives "abc123".
						// The ".nomedia" marker gives "" and is skipped by the length check. A
						// name with no dot makes indexOf return -1, so substring throws and the
						// catch below runs.
						String ShoutName = files[i].getName().substring(0, files[i].getName().indexOf("."));
						
						// Check if the shoutname is not empty.
						if(ShoutName.length() > 0)
						{
							
						mLocalShoutsList.add(ShoutName);
						}
					}
				}
			} 
		}
		catch(Exception e) { 
			// Just in case the list doesnt get populated, lets leave it blank.
			mLocalShoutsList.clear();
		}
	}

	
	public void setStationPlayerRetrieval( StationPlayerRetrieval stationPlayerRetriever ) {
		mStationPlayerRetriever = stationPlayerRetriever;
	}

	
	public void setSettings( SettingsImpl settings ) {
		mSettings = settings;
	}
	
	public boolean isActivated()
	{
		return mIsActivated;
	}
	
	private void setIsActivated(boolean isActivated)
	{
		mIsActivated = isActivated;
	}
	
	public boolean isResuming()
	{
		return mIsResuming;
	}
	
	private void setIsResuming(boolean isResuming)
	{
		mIsResuming = isResuming;
	}
	
	public String getLastPlayedStation()
	{
		return mLastPlayedStation;
	}
	
	private void setLastPlayedStation(String lastPlayedStation)
	{
		mLastPlayedStation = StringUtility.createCopy(lastPlayedStation);
	}
	
	public long getLastPlayedStationDate()
	{
		return mLastPlayedStationDate;
	}
	
	private void setLastPlayedStationDate(long lastPlayedStationDate)
	{
		mLastPlayedStationDate = lastPlayedStationDate;
	}
	
	public String getServerVersion()
	{
		return mServerVersion;
	}
	
	private void setServerVersion(String serverVersion)
	{
		mServerVersion = StringUtility.createCopy(serverVersion);
	}
	
	public String getHost()
	{
		return mHost;
	}
	
	private void setHost(String host)
	{
		mHost = StringUtility.createCopy(host);
	}
	
	public String getConVersion()
	{
		return mConVersion;
	}
	
	private void setConVersion(String conVersion)
	{
		mConVersion = StringUtility.createCopy(conVersion);
	}
	
	public List getStations() {
		return mStations;
	}
	
	public HashMap getStatus() {
		return mStatus;
	}
	
	@Override
	public String getSessionId() {
		return mSessionId;
	}
	
	// Handles notifications.
	private BinaryProtocolHelper.ContentDeletedListener mContentDeletedListener;
	public void setContentDeletedListener( BinaryProtocolHelper.ContentDeletedListener listener ) {
		mContentDeletedListener = listener;
	}
	
	
	// Handles notifications.
	private BinaryProtocolHelper.ThirdPartyConnectivityListener mThirdPartyConnectivityListener;
	public void setThirdPartyConnectivityListener( BinaryProtocolHelper.ThirdPartyConnectivityListener listener ) {
		mThirdPartyConnectivityListener = listener;
	}
	
	
	@Override
	public SessionState getSessionState() {
		return mSessionState;
	}

	
	@Override
	public StationManager getStationManager() {
		return StationManagerImpl.Instance;
	}
	
	@Override
	public Settings getSettings() {
		return mSettings;
	}
	

	/**
	 * The first non-null player returned is cached; while the retriever returns null, each later
	 * call asks again.
	 */
	@Override
	public StationPlayer getStationPlayer() {
		if( null == mStationPlayer && null != mStationPlayerRetriever ) {
			mStationPlayer = mStationPlayerRetriever.getStationPlayerImplementation();
		}
		
		return mStationPlayer;
	}


	@Override
	public ResponseWaiter requestChangeLocale( final Locale locale, final CallbackChangeLocale callbackChangeLocale ) {
		final ResponseWaiterImpl waiterObj = new ResponseWaiterImpl();
		waiterObj.startWaitTime = System.currentTimeMillis() / 1000;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = sendUserSetting("locale", locale.toString());
				List errorsList = new ArrayList();
				// The null check short-circuits, so a Status is parsed only from a non-null reply.
				if( result == null || ProtocolTransactionManager.getInstance().new Status(result).type != StatusType.STATUS_TYPE_OK ) {
					errorsList.add(new ErrorImpl(-1, "Could not change locale"));
				} else {
					mSettings.setLocale(locale.toString());
				}
				callbackChangeLocale.onChangeLocaleResponse(SessionImpl.this, new ResponseStatusImpl(errorsList));
				waiterObj.hasFinished = true;
			}
		}).start();
		return waiterObj;
	}
	
	
	/**
	 * @see Session#requestWeatherReport(double, double, MeasureUnits, boolean, CallbackWeatherRequest)
	 */

	@Override
	public ResponseWaiter requestWeatherReport(double latitude, double longitude, MeasureUnits units, boolean forceUpdateFromHU, final CallbackWeatherRequest callback) {
		ResponseWaiterImpl waiterObj = null;
		long uniqueID;
		long startWaitTime = System.currentTimeMillis() / 1000;
		
		TM_WeatherRequestListener weatherRequestListener = new TM_WeatherRequestListener();
		weatherRequestListener.callback = callback;
		
	
		//generate a locally unique ID, and add it to our HashTable
		waiterObj = new ResponseWaiterImpl();
		

		waiterObj.startWaitTime = startWaitTime;
		waiterObj.hasFinished = false;
		
		// Ids are handed out 0, 1, 2 ... under the instance lock, so concurrent callers never get
		// the same one.
		synchronized( this )
		{
			uniqueID = this.mCurrentUniqueId;
			this.mCurrentUniqueId = this.mCurrentUniqueId + 1;
		}
		
		mWaiters.put(  new Long(uniqueID) , waiterObj );	
		
		weatherRequestListener.uniqueID = uniqueID;
		
		// The boolean is sent as 1 for true and 0 for false.
		ProtocolTransactionManager.getInstance().requestWeatherReport(latitude, longitude, units, forceUpdateFromHU ? 1 : 0, weatherRequestListener);
		
		return waiterObj;
	}
	
	
	@Override
	public void requestWidgetList(String categoryName, IWidgetListRequestListener callback) {
		ProtocolTransactionManager.getInstance().requestWidgetList(categoryName, callback);
	}


	@Override
	public void requestCategoryWidget(String category, ICategoryWidgetRequestListener widgetListener) {
		ProtocolTransactionManager.getInstance().requestCategoryWidget(category, widgetListener);		
	}
	
	
	public void requestSearchSuggestion(String prefix, ISearchSuggestionListener searchSuggestListener) {
		ProtocolTransactionManager.getInstance().requestSearchSuggestionAction(prefix, searchSuggestListener);		
	}
	
	
	@Override
	public void requestStationDetailWidget(String stationName, String artist, IStationDetailWidgetRequestListener stationDetailRequestListener) {
		ProtocolTransactionManager.getInstance().requestStationDetailWidget(stationName, artist, stationDetailRequestListener);		
	}
	
	
	public void setmUserAge(String userAge) {
		mUserAge = userAge;
	}
	
	
	public String getmUserAge() {
		return mUserAge;
	}
	
	
	@Override
	public void setBackgroundMode() {
		ALog.d( TAG, "setBackgroundMode enter" );
		
		// Set beacon interval.
		BeaconManager.getInstance().setBeaconInterval(mSettings.getBackgroundBeaconInterval());
		
		if( null != mGpsController ) {
			mGpsController.disableLocalGPSUpdates();
		}
		
		mBackgroundMode = true;
		ALog.i( TAG, "Setting Background Mode for application.");
	}
	
	
	@Override
	public void setForegroundMode() {
		ALog.d( TAG, "setForegroundMode enter" );
		
		// Set beacon interval.
		BeaconManager.getInstance().setBeaconInterval(mSettings.getForegroundBeaconInterval());
		
		if( null != mGpsController ) {
			mGpsController.enableLocalGPSUpdates();
		}
		
		mBackgroundMode = false;
		ALog.i( TAG, "Setting Foreground Mode for application.");
	}
	

	@Override
	public void stopBeacons() {
		ALog.d( TAG, "stopBeacons enter" );
		BeaconManager.getInstance().stopBeacons(true);
	}

	
	/**
	 * Calls {@link #stopBeacons()}.
	 * @see #stopBeacons()
	 */
	@Override
	public void stop() {
		stopBeacons();
	}

	
	
	@Override
	public void connectToExternalAccessory(final DeviceInformation deviceInformation) {
		ALog.i( TAG, "connectToExternalAccessory enter" );
		if( mSessionState == SessionState.CONNECTED )
		{
			ALog.i( TAG, "connectToExternalAccessory state = CONNECTED" );
		    if (PolicyFileCacheService.containsPolicy(deviceInformation)) {
		    	ALog.i( TAG, "connectToExternalAccessory policy file exists" );
				Policy policy = PolicyFileCacheService.getCachedPolicyFile(deviceInformation);
				StationManagerImpl.Instance.setPolicyForSession(policy,true,false);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						BeaconManager.getInstance().sendBeaconForPolicy(deviceInformation);
					}
				}).start();
	        } else {
	        	ALog.i( TAG, "connectToExternalAccessory policy file does not exist" );
	            //request a policy for the connected device
	    		if( !BeaconManager.getInstance().sendBeaconForPolicy(deviceInformation) ) {
	    			ALog.i( TAG, "connectToExternalAccessory sendBeaconForPolicy failed" );
	    		}
	        }
		}
		else if( mSessionState != SessionState.CONNECTED )
		{
			// Any state other than CONNECTED only logs.
			ALog.i( TAG, "connectToExternalAccessory this.state != SessionState.CONNECTED" );
		}
	}

	
	@Override
	public void disconnectFromExternalAccessory() {
		if( mSessionState == SessionState.CONNECTED ) {
			//Send disconnect regardless of our current station state. 
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInformation.Instance = new DeviceInformation(true);
					BeaconManager.getInstance().sendThirdPartyDisconnect(DeviceInformation.Instance);
				}
			}).start();
			
			StationManagerImpl.Instance.setPolicyForSession(null,true,false);
			StationManagerImpl.Instance.getPresetStationList();
			// Any exception in the station lookup, including one from reading mStationPlayer
			// before it was fetched, is logged and does not reach the caller.
			try{
				
				//Get the current station and look it up in the preset list.
				Station currentStation = mStationPlayer.getStation();
				if (null != currentStation){
					List newStationsList = StationManagerImpl.Instance.getPresetStationList();
					//check for station already created from the preset list
					boolean isPresetStation = false;
					for(int i=0; i < newStationsList.size(); i++){
						if (currentStation.equals((Station)newStationsList.get(i))){					
							isPresetStation = true;
							break;
						}
					}
				}
			}catch(Exception e){
				ALog.e( TAG, "Error during disconnect with HU and clearing last played Station" , e);
			}
		}
	}


	@Override
	public void supplyGPSUpdate(PlatformGeoLocation pLocation) {
		if( null != mGpsController ) {
			ALog.t(TAG, "Latitude" + pLocation.getLatitude());
			ALog.t(TAG, "Longitude" + pLocation.getLongitude());
			ALog.t(TAG, "Speed" + pLocation.getSpeed());
			ALog.t(TAG, "Heading" + pLocation.getHeading());

			mGpsController.disableLocalGPSUpdates();

			ALog.t(TAG, "Latitude" + pLocation.getLatitude());
			ALog.t(TAG, "Longitude" + pLocation.getLongitude());
			ALog.t(TAG, "Speed" + pLocation.getSpeed());
			ALog.t(TAG, "Heading" + pLocation.getHeading());

			BeaconManager.getInstance().addLocation(pLocation);
		}
	}
	
	
	@Override
	public void enableInternalGPSUpdates() {
		if( null != mGpsController ) {
			mGpsController.enableLocalGPSUpdates();
		}
	}
	

	@Override
	public PlatformGeoLocation getLastKnownLocation() {
		return BeaconManager.getInstance().getLastLocation();
	}
	
	

	@Override
	public String makeApiCall(final String argURL, final String apiArgs) {
		return ProtocolTransactionManager.getInstance().makeApiCall(argURL, apiArgs);
	}


	@Override
	public AhaApiStaticFactory getApiFactory() {
		return AhaApiStaticFactory.Instance;
	}
	
	
	@Override
	public String requestHttpGet(String url)  {
		try {
			
			return ProtocolTransactionManager.getInstance().requestGenericHttpRequest(url);
		}
  		catch (NullPointerException e){
  			return null;
  		}
	}

	@Override
	public void savePlayExplicitContent(Boolean playExplicit){
			
			sendUserSetting("playExplicit", playExplicit);
			
			mSettings.setPlayExplicit(playExplicit);
	}

	/**
	 * Sends one user setting of this session and returns the server's answer, null when none came.
	 */
	private String sendUserSetting(String name, Object value){
			
			// The request has the shape {"userSettings":{"sessionId":id, name:value}}, for example
			// {"userSettings":{"sessionId":"s1","locale":"en_US"}}. If put fails, the error is
			// logged and the partly built request is still sent.
			JSONObject sessionParam = new JSONObject();
			JSONObject userSettingsRequest = new JSONObject();
			
			try {
				
				sessionParam.put("userSettings", userSettingsRequest);
				userSettingsRequest.put("sessionId", getSessionId());
				userSettingsRequest.put(name, value);
				
			} catch (JSONException ex) {
				
				ALog.w( TAG, "user setting request for " + name + " has issue", ex);
			}
			
			String url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
			return ProtocolTransactionManager.getInstance().sendUserSettings(url, sessionParam);
	}

	@Override
	public String getAvailableUserRegions(String sessionId){
		
		JSONObject availableUserRegionsArgs = new JSONObject();
		
		JSONObject param = new JSONObject();
		
		try {
			
			param.put("sessionId", sessionId);
			availableUserRegionsArgs.put("availableUserRegionsRequest", param);
			
		} catch (JSONException ex) {
			
			ALog.w( TAG, "Could not create availableUserRegionsRequest due to Exception :", ex);
			
		}
		
		return ProtocolTransactionManager.getInstance().requestToGetUserRegions(ProtocolTransactionManager.getInstance().URLtoAhaServer, availableUserRegionsArgs);
	}
	
	@Override
	public String requestChangeUserRegion(String sessionId, int userRegionId){
		
		JSONObject changeRegionArgs = new JSONObject();
		
		JSONObject param = new JSONObject();
		try {
			
			param.put("sessionId", getSessionId());
			param.put("userRegionId", userRegionId);
			changeRegionArgs.put("changeUserRegionRequest", param);
			
		} catch (JSONException ex) {
			
			ALog.w( TAG, "Could not create changeUserRegionRequest due to Exception :", ex);
			
		}
		
		return ProtocolTransactionManager.getInstance().requestToChangeUserCurrentRegion(ProtocolTransactionManager.getInstance().URLtoAhaServer, changeRegionArgs);
	}

	@Override
	public WidgetManager getWidgetManager() {
		return WidgetManagerImpl.Instance;
		
		
	}
	
	@Override
	public AccountManager getAccountManager() {
		return AccountManagerImpl.Instance;
	}

	
	@Override
	public ResponseWaiter requestSessionUpdate(CallbackSessionUpdate listener) {
		if( getSessionState() == SessionState.DISCONNECTED ) {
			return null;
		}
		
		// Stop the running beacons before the refresh.
		BeaconManager.getInstance().stopBeacons(false);
		
		// Send.
		long startWaitTime = System.currentTimeMillis() / 1000;
		ProtocolTransactionManager.getInstance().sessionRefresh(mSummaryRespHandler,  mBeaconRefreshHandler , listener, startWaitTime);
		
		return null;
			
	}
	
	/**
	 * Both handlers are shared by requestSessionUpdate and requestSessionRenew; this summary
	 * handler ignores what it receives.
	 */
	private final SummaryRespHandlerImpl mSummaryRespHandler = new SummaryRespHandlerImpl(); 
	private final BeaconRefreshHandlerImpl mBeaconRefreshHandler = new BeaconRefreshHandlerImpl();

	
	private class SummaryRespHandlerImpl implements SummaryResponseHandler {
		@Override public void onSummaryResponse(JSONObject summaryResp) {
		}
	}

	
	private class BeaconRefreshHandlerImpl implements BeaconRefreshHandler {
		
		/**
		 * Each id gets the prefix "NEW": usrStationId "42" gives "NEW42", and a missing id gives
		 * "NEW" because optString returns "". An element that fails to parse is logged and
		 * skipped.
		 */
		private Set getStationIds( JSONArray stationObjects ) {
			Set stationIds = new HashSet();
			
			if( null != stationObjects ) {
				int numStations = stationObjects.length();
				for( int jj=0; jj < numStations; jj++ ) {
					try {
						JSONObject station = stationObjects.getJSONObject(jj);
						if( null != station ) {
							String stationId = station.optString( "usrStationId" );
							stationIds.add( "NEW" + stationId );
						} else {
							ALog.d( TAG, "getStationIds stationObject is null" );
						}
					} catch( JSONException ex ) {
						ALog.e( TAG, "", ex);
					}
				}
			}
			
			return stationIds;
		}
		
		
		/**
		 * When disconnected, it sets service state 0 and stops. Otherwise it sets state 2, drops
		 * stations missing from the refreshed set, sends a list-change notification only when the
		 * removal reports a change, and then notifies the beacon listener and the session-created
		 * listeners.
		 */
		@Override public void onBeaconRefresh(JSONObject refreshData ) {
			if( mSessionState == SessionState.DISCONNECTED ) {
				AhaServiceImpl.getInstance().setServiceState(0);
				return;
			}
			
			boolean needToSendStationNotification = false;
			
			AhaServiceImpl.getInstance().setServiceState(2);

			// Drop the stations that are not part of the refreshed list
			JSONArray stationObjects = refreshData.optJSONArray( "stations" );
			// If "stations" is missing, no station is removed.
			if( null != stationObjects ) {
				needToSendStationNotification = StationManagerImpl.Instance.removeAllStationsNotInSet( getStationIds(stationObjects) );
			}
			
			if( needToSendStationNotification ) {
				StationManagerImpl stationMgr = StationManagerImpl.Instance;
				stationMgr.sendStationListChangeNotification();
			}
			
			BeaconManager.getInstance().getBeaconListener().onBeaconSuccessful(refreshData,true);
			AhaServiceImpl.getInstance().notifySessionCreatedListeners();
		}
	}

	
	@Override
	public void addListener( SessionListener listener ) {
		if(null == mSessionListeners) {
			mSessionListeners = new ArrayList();
		}
		mSessionListeners.add(listener);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener( SessionListener listener ) {
		if(null != mSessionListeners) {
			mSessionListeners.remove(listener);
		}
	}
	

	public void sendEventLog( JSONObject params, boolean isLater)
	{
		ProtocolTransactionManager.getInstance().sendEventLog( params, isLater);
	}
	
	private long mCurrentUniqueId = 0;
	
	private final HashMap mWaiters = new HashMap();

	/**
	 * Returns the current value and then increments it, so successive calls give 1, 2, 3... It
	 * shares the instance lock with the weather id counter.
	 */
	public long getUniqueStationId(){
		synchronized( this ){
			//To maintain a unique number, lets create the value first.
			long mStationId = mUniqueStationId;
			mUniqueStationId++;
			return mStationId;
		}
		
	}

	/**
	 * Works like requestSessionUpdate, but it has no disconnected check and no caller callback,
	 * and it forwards the given stations array.
	 */
	public void requestSessionRenew(JSONArray stations) {

		// Stop the running beacons before the renew.
		BeaconManager.getInstance().stopBeacons(false);
		
		// Send.
		long startWaitTime = System.currentTimeMillis() / 1000;
		ProtocolTransactionManager.getInstance().sessionRenew(mSummaryRespHandler,  mBeaconRefreshHandler ,  startWaitTime, stations);
		
		return;
	
	}
	
	//Returns the local path of the shout with the given id, or null if it isn't stored locally
	public String getLocalShoutContentPath(String shoutID){
		int size = mLocalShoutsList.size();
		if(size > 0){

			for (int i=0; i < size ;i++){
				if (mLocalShoutsList.get(i).equals(shoutID)){
					return SHOUT_LOCAL_PATH + shoutID + SHOUT_LOCAL_EXT;	
				}
			}			
		}
		return null;
	}

	/**
	 * Copies one byte at a time. The id is indexed only after both streams close, so an
	 * IOException returns quietly and leaves any partial file unindexed. Saving the same id twice
	 * adds it to the index twice.
	 */
	public void saveLocalShoutContent(File tempAudioFile,String shoutId){
		/* Copies the temp file to a file named shoutID.3gp
		 */
			
		BufferedInputStream inputStream;
		File AudioFile = null;
		try {
			AudioFile = new File(SHOUT_LOCAL_PATH + shoutId + SHOUT_LOCAL_EXT);
			// If the file already exists, createNewFile returns false and the FileOutputStream
			// below overwrites its contents.
			AudioFile.createNewFile();
			
			FileInputStream fr = new FileInputStream(tempAudioFile);
			inputStream = new BufferedInputStream(fr);
			FileOutputStream writer = new FileOutputStream(AudioFile);
			
			int ch;
			while ((ch=inputStream.read())!=-1) {
				writer.flush();
				writer.write(ch);
			}
			fr.close();
			writer.close();
			
			mLocalShoutsList.add(shoutId);
						
		} catch (IOException e) {
			return;
		}
		
	}
	
	/**
	 * Same naming, overwrite and indexing rules as the File overload, but it writes the given
	 * bytes in one call.
	 */
	public void saveLocalShoutContent(byte[] mAudioContent,String shoutId){
		/* Writes the content to a file named shoutID.3gp
		 */
			
		File AudioFile = null;
		try {
			AudioFile = new File(SHOUT_LOCAL_PATH + shoutId + SHOUT_LOCAL_EXT);
			AudioFile.createNewFile();
		
			FileOutputStream fos = new FileOutputStream(AudioFile);
			fos.write(mAudioContent);
			fos.flush();
			fos.close();
			
			mLocalShoutsList.add(shoutId);
						
		} catch (IOException e) {
			return;
		}
		
	}
	
	
	
	/**
	 * Called when the user has arrived at an LBS station.
	 */
	protected void enteredLbsStation()
	{
		if( null != mGpsController ) {
			mGpsController.enteredLbsStation();
		}
	}
	
	
	/**
	 * Called when the user isn't within range of an LBS station.
	 */
	protected void exitedLbsStation()
	{
		if( null != mGpsController ) {
			mGpsController.exitedLbsStation();
		}
	}
	
	
	/**
	 * Missing keys do not become null: optString yields "", optLong yields 0 and the booleans
	 * default to false. Status, settings and stations are replaced only when present, so earlier
	 * values otherwise remain.
	 */
	public void initializeFromJSONObject( final JSONObject jsonSession) throws JSONException
	{
		if( null == jsonSession ) {
			return;
		}
		
		setSessionId(jsonSession.optString("sessionId"));
		setHost(jsonSession.optString("host"));
		setServerVersion(jsonSession.optString("serverVersion"));
		setLastPlayedStation(jsonSession.optString("lastPlayedStation"));
		setLastPlayedStationDate(jsonSession.optLong("lastPlayedStationDate"));
		setConVersion(jsonSession.optString("conVer"));
		setIsResuming(jsonSession.optBoolean("resuming", false));
		setIsActivated(jsonSession.optBoolean("activated", false));
		
		JSONObject status = jsonSession.optJSONObject("status");
		if( null != status ) {
			setStatus(status);
		}
		
		JSONObject settings = jsonSession.optJSONObject("settings");
		if( null != settings ) {
			// The settings are built with the session id set above, so the id must be assigned
			// before this line.
			setSettings(SettingsImpl.fromJSONObject(settings,getSessionId()));
		}
		
		setLastPlayedStation(jsonSession.optString("lastPlayedStation"));
		setLastPlayedStationDate(jsonSession.optLong("lastPlayedStationDate"));
		
		JSONArray stations = jsonSession.optJSONArray("stations");
		if( null != stations ) {
			populateStationsList( stations );
		}
		
	}
	
	
	/**
	 * Null strings are left out, while the booleans and the date are always written. Status and
	 * stations are not written, so a round trip through fromJSONObject loses them.
	 */
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject jsonSession = new JSONObject();
		if( null != mSessionId ) {
			jsonSession.put("sessionId", getSessionId());
		}
		jsonSession.put("activated", isActivated());
		jsonSession.put("resuming", isResuming());
		if( null != mLastPlayedStation ) {
			jsonSession.put("lastPlayedStation", getLastPlayedStation());
		}
		jsonSession.put("lastPlayedStationDate", getLastPlayedStationDate());
		if( null != mServerVersion ) {
			jsonSession.put("serverVersion", getServerVersion());
		}
		if( null != mConVersion ) {
			jsonSession.put("conVer", getConVersion());
		}
		if( null != mHost ) {
			jsonSession.put("host", getHost());
		}
		if( null != mSettings ) {
			jsonSession.put("settings", mSettings.toJSONObject());
		}
		
		return jsonSession;
	}
	
	
	/**
	 * Assigns a new list before parsing. If an element is not an object, getJSONObject throws and
	 * leaves mStations partly filled.
	 */
	private void populateStationsList( final JSONArray stations) throws JSONException {
		if( null != stations ) {
			mStations = new ArrayList();
			for( int ii = 0; ii < stations.length(); ++ii ) {
				JSONObject station = stations.getJSONObject(ii);
				if( null != station ) {
					mStations.add(StationModelImpl.fromJSONObject(station));
				}
			}
		}
	}
	
	
	/**
	 * Binds one callback to one waiter id. Once the waiter is removed, later calls find nothing
	 * and return early, so the callback runs at most once per request.
	 */
	private class TM_WeatherRequestListener implements WeatherRequestListener
	{	
		public CallbackWeatherRequest callback;
		public long uniqueID;
		@Override public void weatherRequestSuccessful(JSONObject jsonWeather) {
			List errorsList;
			ResponseStatusImpl responseStatus;
			// Long keys compare by value, so a new Long with the same id finds the waiter stored
			// at request time.
			ResponseWaiterImpl waiterObj = (ResponseWaiterImpl) mWaiters.get(  new Long(uniqueID) );
			if( waiterObj == null )
			{
				return;
			}
			WeatherReport weatherReport = null;
			errorsList = new ArrayList();
			// If parsing fails, the callback still runs, with a null report and a single error
			// with code -1.
			try {
				weatherReport = WeatherReportImpl.fromJSONObject(jsonWeather);
			} catch( JSONException ex ) {
				ALog.e(TAG, "unable to fetch WeatherReport ", ex);
				errorsList.add(new ErrorImpl(-1, "Could not complete weather request"));
			}
		
			responseStatus = new ResponseStatusImpl(errorsList);

			callback.onWeatherResponse(weatherReport, responseStatus);
			
			waiterObj.hasFinished = true;
			// Removed only after the callback has run and hasFinished is set.
			mWaiters.remove(  new Long(uniqueID) );
		}

		@Override public void weatherRequestUnsuccessful() {
			ErrorImpl errorToAdd;
			List errorsList;
			ResponseStatusImpl responseStatus;
			ResponseWaiterImpl waiterObj = (ResponseWaiterImpl) mWaiters.get(  new Long(uniqueID) );
			
			if( waiterObj == null )
			{
				return;
			}

			errorsList = new ArrayList();
			errorToAdd = new ErrorImpl(-1, "Could not complete weather request");
			errorsList.add(errorToAdd);
			
			responseStatus = new ResponseStatusImpl(errorsList);
			callback.onWeatherResponse(null, responseStatus);
			waiterObj.hasFinished = true;
			mWaiters.remove(  new Long(uniqueID) );
		}
	}	
}
