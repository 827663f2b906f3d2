package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Locale;

/**
 * Session provides the main foundation objects and services for an Aha session. These include the ability to access web show data, account
 * management services, and media delivery.
 */
public interface Session {

	/**
	 * Interface for session state change notification.
	 */
	public interface SessionListener {
		/**
		 * Notification callback informing that session state has changed.
		 * 
		 * @param session - the session whose state has changed.
		 * @param error - if connecting was unsuccessful, the error. null if opening the session was successful. 
		 */
		void onSessionChange(Session session, AhaError error);
	}

	/**
	 * Completion callback for requestSessionUpdate. It receives the session and a ResponseStatus
	 * to inspect for the outcome.
	 */
	public interface  CallbackSessionUpdate{
		void onSessionUpdateResponse(Session session, ResponseStatus responseStatus);
	}

	/**
	 * Completion callback for requestChangeLocale. It receives the session and the ResponseStatus
	 * of the change.
	 */
	public interface CallbackChangeLocale{
		void onChangeLocaleResponse(Session session, ResponseStatus responseStatus);
	}

	/**
	 * Completion callback for requestWeatherReport. The report arrives together with a
	 * ResponseStatus, so check the status before using the report.
	 */
	public interface CallbackWeatherRequest{
		void onWeatherResponse(WeatherReport weatherReport, ResponseStatus responseStatus);
	}

	/**
	 * Gets the settings object containing settings information used to open this session.
	 * 
	 * @return the settings object.
	 */
	Settings getSettings();

	/**
	 * Adds a listener for SessionListeners.
	 * 
	 * @param listener the listener callback to listen for session state changes.
	 */
	void addListener(SessionListener listener);

	/**
	 * Removes a listener added by addListener from the list of listeners.
	 * 
	 * @param listener the listener callback to listen for session state changes.
	 */
	void removeListener(SessionListener listener);

	/**
	 * @return the state of the session.
	 */
	SessionState getSessionState();

	/**
	 * @return the StationManager for this session.
	 */
	StationManager getStationManager();

	/**
	 * @return the StationPlayer for this session.
	 */
	StationPlayer getStationPlayer();

	/**
	 * @return the AccountManager for this session.
	 */
	AccountManager getAccountManager();

	/**
	 * @return the WidgetManager for this session.
	 */
	WidgetManager getWidgetManager();

	/**
	 * @return the sessionId
	 */
	String getSessionId();
	
	/**
	 * Notifies the system that the session will go to background (have gone to background).  
	 * This method should be called when the app is closed or when the app session is not in active state. 
	 * This method turns off location tracking and accelerometer tracking.
	 */
	void setBackgroundMode();
	/**
	 * Notifies the system that the session will go to foreground (have gone to foreground).  This method should be called when the app
	 * session is in a state that the user is actively accessing the app.  This includes turning on location tracking and accelerometer
	 * tracking.
	 */
	void setForegroundMode();

	/**
	 * Stops any active action in the session in an orderly fashion, is called prior to calling AhaServiceFactory.closeSession to stop a 
	 * session.
	 */
	void stop();

	/**
	 * Returns this session's AhaApiStaticFactory.
	 */
	AhaApiStaticFactory getApiFactory();
	
	/**
	 * makeApiCall. Makes a Network call to API and returns the response
	 * @param apiendpoint-->String Api endpoint
	 * @param params-parameters needed for api 
	 * @return String-returns Api response if Api call is successful,null if request fails 
	 */
	String makeApiCall(String apiendpoint,String params);
	
	
	/**
	 * Takes a boxed Boolean, so at the type level a null argument is possible and implementations
	 * must decide what it means.
	 */
	void savePlayExplicitContent(Boolean explicitContent);

	/**
	 * Same signature as WidgetManager.requestWidgetList. Results arrive only through the listener.
	 */
	void requestWidgetList(String widgetId, IWidgetListRequestListener requestListener);

	/**
	 * Takes a url, unlike requestWidgetList, which takes a widget id.
	 */
	void requestCategoryWidget(String url, ICategoryWidgetRequestListener requestListener);

	
	/**
	 * Asynchronous locale change. Call waitForResponse on the returned ResponseWaiter to block
	 * until the request completes.
	 */
	ResponseWaiter requestChangeLocale(Locale currentLocale, CallbackChangeLocale callbackChangeLocale);
	
	/**
	 * Returns the response as a String directly, not through a callback, so the caller waits for
	 * it.
	 */
	String requestHttpGet(String url);

	/**
	 * Returns a ResponseWaiter. Call waitForResponse, optionally with a timeout in milliseconds,
	 * to block until the update completes.
	 */
	ResponseWaiter requestSessionUpdate(CallbackSessionUpdate callbackSessionUpdate);
	
	/**
	 * The coordinates are plain doubles and refresh is a flag. The report arrives through the
	 * callback, and the ResponseWaiter allows blocking for it.
	 */
	ResponseWaiter requestWeatherReport( double latitude, double longitude, MeasureUnits measureunit, boolean refresh, CallbackWeatherRequest callbackWeatherRequest);

	/**
	 * This API provides the user region details such as the available regions and current selected region
	 * when json is sent that to provide the region details 
     * {"current-region":{"region-code":"IN","region-desc":"India","region-id":"16000"},
	 *  "available-regions": [{"region-code":"AG","region-desc":"Antig&Barbu","region-id":"28000"},
	 *  {"region-code":"IN","region-desc":"India","region-id":"16000"},
	 * 	{"region-code":"US","region-desc":"United States","region-id":"0"}]}
     *	
     * <p>To change the user region, first call this API with the region_code to get the region_id
     * Now pass the retrieved region_code and region_id to setUserRegion() to change the user region
	 *
	 * @param version api version
	 * @return String json from server 
	 */	
	String getAvailableUserRegions(String version);
	/**
	 * This API sets the user region to the one passed in parameters.
	 * 
	 *<p> The user region that is to set needs to obtained for passing here.
	 * @param version api version
	 * @param region_id id of the region
	 * @return String response from server
	 */
	String requestChangeUserRegion(String version, int region_id);

	/**
	 * Paired with disconnectFromExternalAccessory, which takes no DeviceInformation.
	 */
	void connectToExternalAccessory(DeviceInformation deviceInfo);

	void disconnectFromExternalAccessory();

	/**
	 * retrieves station detail widget with bio and photo for a Sm and StationId.
	 * 
	 * @param stationId
	 *            which will passed as request listener parameter and passed back in response listener
	 * @param stationDetailWidgetListener
	 *            IStationDetailWidgetRequestListener object
	 */
	void requestStationDetailWidget(String url, String stationId,IStationDetailWidgetRequestListener stationDetailWidgetListener);
	
	/**
	 * Enables internal GPS updates for this session.
	 */
	void enableInternalGPSUpdates();


	/**
	 * Supplies the latest GPS location.
	 * 
	 * @param platformGeoLocation
	 */
	void supplyGPSUpdate(PlatformGeoLocation platformGeoLocation);

	/**
	 * Get the last known location of this session.
	 */
	PlatformGeoLocation getLastKnownLocation();

	void stopBeacons();
	
}
