/*
 * Turns GPS fixes into driver-distraction notifications through one shared object, Instance, which
 * is created when the class loads. After initialize(context) registers that object with the
 * LocationManager, each fix is cached as the last location and sent to every distraction listener
 * inside a DriverDistractionMessage. Provider enable and disable events send a message with no
 * location, and status changes are ignored. The vehicle start/stop listeners are only notified
 * when notifyVehicleStartStopListeners is called from outside. Both lists are
 * CopyOnWriteArrayLists, so listeners may be added or removed while a notification loop runs.
 */
package com.tallatix.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tallatix.java.sdk.log.ALog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A utility class to manage Driver Distraction Messages. The utility provides
 * methods to add/remove listeners and to notify them of Driver Distraction
 * messages.
 * 
 */
public class DriverDistractionNotifier implements LocationListener{

	/**
	 * Equals 5 km/h, since 5000 m / 3600 s is about 1.3889 m/s.
	 */
	public static final float 							MAX_ALLOWED_SPEED_IN_METERS_PER_SECOND = 1.3888888f;
	
	private static final String 						TAG = DriverDistractionNotifier.class.getSimpleName();
	private CopyOnWriteArrayList<OnDriverDistractionStateChangeListener> mListeners = new CopyOnWriteArrayList<DriverDistractionNotifier.OnDriverDistractionStateChangeListener>();
	public DriverDistractionNotifier(){
		
	}
	
	private CopyOnWriteArrayList<OnVehicleStartStopStateChangeListener> mStartStopListeners = new CopyOnWriteArrayList<DriverDistractionNotifier.OnVehicleStartStopStateChangeListener>();
	 
	static{
		// The Instance declaration further down has no initializer, so the object assigned here is
		// not overwritten when static initialization reaches it.
		Instance = new DriverDistractionNotifier();
	}
	private Location 									lastLocation = null;
	private static Context                              sContext = null;
	

	/**
	 * Passed as the minimum time between GPS updates in milliseconds, with a minimum distance of
	 * 0, so updates come roughly once a second whether or not the device moves.
	 */
	public static final long							UPDATE_INTERVAL = 1000;

	public static DriverDistractionNotifier Instance;
		

	/**
	 * Listener interface to receive Driver Distraction messages.
	 */
	public interface OnDriverDistractionStateChangeListener {
		public void onDriverDistractionUpdate(DriverDistractionMessage msg);
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}	
	
	public static void initialize(Context context) {
			sContext = context;
			
			// The field is assigned before this check, so a null argument leaves sContext null as
			// well as throwing.
			if (sContext == null) {
				throw new IllegalStateException("context must not be null.");
			}
				
			// Acquire a reference to the system Location Manager
			LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
			

			// Register the listener with the Location Manager to receive
			// location updates
			ALog.d(TAG, "Starting location updates");
			// Any failure to register, such as a missing location permission or an absent GPS
			// provider, is logged and swallowed. initialize then returns normally, and no location
			// messages follow.
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						UPDATE_INTERVAL, 0, Instance);
			} catch (Exception e) {
				ALog.e(TAG, "AHA exception occured ::" + e);
			}		
	}

	public void addListener(OnDriverDistractionStateChangeListener listener) {
		ALog.d(TAG, "Adding listener" + listener);
		// Duplicates are allowed, so a listener added twice is called twice per message until it
		// is removed twice.
		mListeners.add(listener);

	}
	
	public void addVehicleStartStopListener(OnVehicleStartStopStateChangeListener listener) {
		ALog.d(TAG, "Adding VehicleStartStop Listener" + listener);
		mStartStopListeners.add(listener);

	}
	
	public void notifyListeners(DriverDistractionMessage message) {

		// Iterates over a snapshot, so a listener removed during this loop still receives the
		// current message; each call runs on the notifying thread.
		for (OnDriverDistractionStateChangeListener listener : mListeners) {
			ALog.d(TAG, "Listing the Listners :: " + "--> " + listener.getClass().getName());
			listener.onDriverDistractionUpdate(message);
		}
	}
	
	public void notifyVehicleStartStopListeners(DriverDistractionMessage message) {
		ALog.d(TAG, "Listing the VehicleStartStop Listeners :: "
				+ "Called" + "--> ");
		for (OnVehicleStartStopStateChangeListener listener : mStartStopListeners) {
			ALog.d(TAG, "Listing the VehicleStartStop Listeners :: " + "--> "
					+ mStartStopListeners.getClass().getName());
			listener.onVehicleStartStopUpdate(message);
		}
	}	

	public void removeListener(OnDriverDistractionStateChangeListener listener) {
		ALog.d(TAG, "Removing listener" + listener);
		mListeners.remove(listener);
	}

	public void removeVehicleStartStopListener(OnVehicleStartStopStateChangeListener listener) {
		ALog.d(TAG, "Removing VehicleStartStop listener" + listener);
		mStartStopListeners.remove(listener);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		String msg = location.toString();
		ALog.d(TAG, "On Location Changed " + msg);
		DriverDistractionMessage message = new DriverDistractionMessage();
		message.setLocation(location);
		// Cached before notifying, so a listener that calls getLastLocation() sees this fix rather
		// than the previous one.
		setLastLocation(location);
		notifyListeners(message);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Carries a null location and runningReg 0; the provider name is not passed on.
		DriverDistractionMessage message = new DriverDistractionMessage();
		notifyListeners(message);
	}

	@Override
	public void onProviderEnabled(String provider) {

		DriverDistractionMessage message = new DriverDistractionMessage();
		notifyListeners(message);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	public interface OnVehicleStartStopStateChangeListener {
		public void onVehicleStartStopUpdate(DriverDistractionMessage msg);
	}
	
	/**
	 * Driver Distraction Message type to pass information about driver distraction to the listeners.
	 */
	public static class DriverDistractionMessage {
		Location location = null;

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public int getRunningReg() {
			return runningReg;
		}

		public void setRunningReg(int runningReg) {
			this.runningReg = runningReg;
		}

		private int runningReg = 0;

	}
}
