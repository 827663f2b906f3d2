/*
 * Session stub that does no work: every getter and request method returns null, and every void
 * method returns without side effects. Listeners, handlers and callbacks passed in are never
 * stored or invoked, so a test that waits for a response through this stub is never woken by it.
 * Callers must check for null before using any returned manager, state, identifier or
 * ResponseWaiter.
 */
package test.aha.java.sdk.mocks;

import com.tallatix.java.sdk.AccountManager;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.WidgetManager;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Locale;

/**
 * 
 * This class serves as a mock Session for the purpose of Unit Tests.
 *
 */
public class MockSessionImpl implements Session{

	/**
	 * The managers, settings and player all come back null, so chaining a call onto any of them
	 * throws NullPointerException.
	 */
	@Override
	public AccountManager getAccountManager() {
		return null;
	}

	@Override
	public StationManager getStationManager() {
		return null;
	}

	@Override
	public WidgetManager getWidgetManager() {
		return null;
	}

	@Override
	public Settings getSettings() {
		return null;
	}

	/**
	 * The session state is null rather than a SessionState value, so comparing it with
	 * SessionState.CONNECTED, as the tests here do, fails.
	 */
	@Override
	public SessionState getSessionState() {
		return null;
	}

	@Override
	public String getSessionId() {
		return null;
	}

	@Override
	public AhaApiStaticFactory getApiFactory() {
		return null;
	}

	@Override
	public StationPlayer getStationPlayer() {
		return null;
	}

	@Override
	public void setBackgroundMode() {
	}

	@Override
	public void setForegroundMode() {
	}

	@Override
	public void savePlayExplicitContent(Boolean value) {		
	}

	@Override
	public void enableInternalGPSUpdates() {
	}

	@Override
	public void supplyGPSUpdate(PlatformGeoLocation location) {
	}

	@Override
	public void stopBeacons() {		
	}

	@Override
	public void connectToExternalAccessory(DeviceInformation info) {		
	}

	@Override
	public void disconnectFromExternalAccessory() {		
	}

	@Override
	public PlatformGeoLocation getLastKnownLocation() {
		return null;
	}

	/**
	 * The handler is dropped, so its response method is never called.
	 */
	@Override
	public void requestCategoryWidget(String category,
			ICategoryWidgetRequestListener handler) {		
	}

	@Override
	public void requestWidgetList(String parametersJson,
			IWidgetListRequestListener handler) {		
	}

	@Override
	public void requestStationDetailWidget(String stationId, String parametersJson,
			IStationDetailWidgetRequestListener handler) {		
	}

	/**
	 * Both raw request methods return null instead of a response body.
	 */
	@Override
	public String makeApiCall(String url, String serverAddress) {
		return null;
	}

	@Override
	public String requestHttpGet(String jsonRequestData) {
		return null;
	}

	/**
	 * Listeners are not recorded, so removeListener has nothing to undo.
	 */
	@Override
	public void addListener(SessionListener listener) {
		
	}

	@Override
	public void removeListener(SessionListener listener) {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public String getAvailableUserRegions(String countryand_langCode) {
		return null;
	}

	@Override
	public String requestChangeUserRegion(String user_region, int station_version) {
		return null;
	}

	/**
	 * No ResponseWaiter is created and the callback is never invoked.
	 */
	@Override
	public ResponseWaiter requestSessionUpdate(CallbackSessionUpdate callback) {
		return null;
	}

	@Override
	public ResponseWaiter requestChangeLocale(Locale locale,
			CallbackChangeLocale callback) {
		return null;
	}

	@Override
	public ResponseWaiter requestWeatherReport( double latitude,
			double longitude, MeasureUnits units, boolean is12HourFormat, CallbackWeatherRequest callback) {
		return null;
	}

}
