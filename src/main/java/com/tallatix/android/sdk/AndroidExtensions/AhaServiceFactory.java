/*
 * Builds the Android-side AhaService and feeds it location fixes. getInstance captures the
 * application context, reads the charging state, and wires a beacon-ready listener and a GPS
 * helper into the new service. When the service reports its session ready, the factory registers
 * power and locale receivers and starts a looper thread that subscribes to GPS or a mock route and
 * forwards fixes to BeaconManager. Power changes and LBS enter/exit call disableGPSUpdates then
 * enableGPSUpdates, which starts a fresh thread so the update interval is recomputed. When beacons
 * stop, the listener, looper, mock provider and receivers are torn down; state on the single
 * Instance is shared by the caller thread, the GPS looper thread, the mock route thread and
 * broadcast callbacks.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.util.AhaSDKUtils;
import com.tallatix.util.TelephonyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AhaServiceFactory {
    
	private static final String DEVICE_ID_PREFIX = "Android_";
 	private static final boolean DEBUG = false;
	private static final String TAG = AhaServiceFactory.class.getSimpleName();
	/**
	 * Set only by getInstance from the platform context; the receivers and GPSHelper depend on it,
	 * and getApplicationContext throws until it is set.
	 */
	private static Context sApplicationContext;
	/**
	 * Provider name the mock route is published under, and the provider the listener subscribes to
	 * when a test route is enabled.
	 */
	public static final String AHA_MOCK_GPS_PROVIDER = "mock_aha_gps";
	private PowerState mPowerState;
	private LBSState mLbsState;
	private SdkGPSState mSdkGpsState;
	/**
	 * Non-null while a GPS looper thread is running; enableGPSUpdates returns early while it is
	 * set, and teardown quits its looper and clears it.
	 */
	private Handler mHandler;
	/**
	 * Set when the service reports its beacon initialized; fixes reach BeaconManager only while
	 * this is non-null.
	 */
	private SessionImpl mSession;
	private List<PlatformGeoLocation> mLocationObjects;
	private boolean mIsTestRouteEnabled;
	private LoggingLocationManager mLocationManager;
	/**
	 * Latest mock route thread; a running MockLocationProvider stops once this field no longer
	 * refers to it.
	 */
	private Thread mMockLocationProvider;
	/**
	 * Cleared by disableGPSUpdates and on beacon stop so the mock route thread exits after its
	 * current one-second pause.
	 */
	private boolean mTestRouteStillActive = false;
	private LocationListener mLocationListener;
	private BroadcastReceiver mPowerReceiver;
	private BroadcastReceiver mLocaleReceiver;
	private BeaconReadyListener mBeaconReadyListener;
	private ImageFactoryImpl mImageFactory;
	private LocationManagerController mLocationController;
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public final static String APP_STORAGE_PATH =  Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/com.tallatix.android";
	/**
	 * Single shared factory; the constructor is private, so all instance state below lives on this
	 * object.
	 */
	public static final AhaServiceFactory Instance = new AhaServiceFactory();
	/**
	 * Static, so it outlives any one service; raised on a locale change and lowered only through
	 * setShouldClearActivityStack.
	 */
	private static boolean mShouldClearActivityStack = false;

	private AhaServiceFactory() {
	}

	/**
	 * Throws NullPointerException until getInstance has run with an Android platform context.
	 */
	public static Context getApplicationContext() throws NullPointerException {
		if(sApplicationContext == null) {
			throw new NullPointerException("You must first call getInstance passing in the context to your Android Application");
		}

		return sApplicationContext;
	}



    public void updateLocationObjects(List<PlatformGeoLocation> locationObjects){
    	mLocationObjects = locationObjects;
    }

    public void updateUseTestUrl(boolean isTestRouteEnabled){
    	mIsTestRouteEnabled = isTestRouteEnabled;
    }

	/**
     * Enables {@link MockLocationProvider Mock GPS} to start sending pre-defined GPS Location Objects
     */
	private void beginAddingTestRouteGPS() {

		// Raised before the empty check, so the flag is set even when no route points exist.
		mTestRouteStillActive = true;

    	if (mLocationObjects == null || mLocationObjects.size() < 1) {
    		return;
    	}

		// A value of "0" only logs an error; setup still proceeds, and a refusal is handled by the
		// SecurityException catch below.
		if ("0".equals(Settings.Secure.getString(sApplicationContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))) {
			ALog.e(TAG, "Allow mock Settings is turned OFF. Please enable mock GPS settings.");
		}

		try {
			// The GPS worker already holds this monitor when it calls in, so the lock is
			// re-entered rather than contended.
			synchronized (this) {
				// If the mock provider is missing it is added; otherwise any attached listener is
				// removed so the caller can attach a fresh one.
				if (mLocationManager != null && mLocationManager.getProvider(AHA_MOCK_GPS_PROVIDER) == null) {
					mLocationManager.addTestProvider(AHA_MOCK_GPS_PROVIDER, false, false, false, false, true, true, true, 0, 5);
				} else if (mLocationManager != null && mLocationListener != null) {
					removeLocationUpdatesListener();
				}
				mLocationManager.setTestProviderEnabled(AHA_MOCK_GPS_PROVIDER, true);
			}
		} catch (SecurityException se) {
			// Without mock permission no route thread is started.
			ALog.e(TAG, "Please enable mock GPS settings." , se);
			return;
		}

		try {
			// Receives the wrapper's underlying LocationManager; replacing the field also makes
			// any earlier route thread stop at its next check.
			mMockLocationProvider = new MockLocationProvider(mLocationManager.mLocationManager, AHA_MOCK_GPS_PROVIDER, mLocationObjects);
			mMockLocationProvider.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void registerPowerBroadcastReceiver(){
		if (sApplicationContext != null) {
			// The null check keeps repeated session initializations from registering duplicate
			// receivers.
			if (mPowerReceiver == null) {
				mPowerReceiver = new PowerBroadcastReciever();
				IntentFilter ifilter = new IntentFilter();
				ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
				ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
				sApplicationContext.registerReceiver(mPowerReceiver, ifilter);
			}
		}else{
			log("registerPowerBroadcastReceiver serviceContext is null");
		}
	}

	private void registerLocaleChangeReceiver(){
		if (sApplicationContext != null) {
			if (mLocaleReceiver == null) {
				mLocaleReceiver = new LocaleChangeReciever();
				IntentFilter ifilter = new IntentFilter();
				ifilter.addAction(Intent.ACTION_LOCALE_CHANGED);
				sApplicationContext.registerReceiver(mLocaleReceiver, ifilter);
			}
		}else{
			log("registerLocaleChangeReceiver serviceContext is null");
		}
	}

	private void unregisterPowerBroadcastReceiver(){
		if (sApplicationContext != null) {
			if (mPowerReceiver != null) {
				try {
					sApplicationContext.unregisterReceiver(mPowerReceiver);
				} catch (IllegalArgumentException e) {
					Log.i(TAG, "Error in unregistering : " + e.getMessage());
				}
				// Cleared even if unregistering failed, so the next registration creates a fresh
				// receiver.
				mPowerReceiver = null;
			}
		}
	}

	private void unregisterLocaleChangeReceiver() {
		if (sApplicationContext != null) {
			if (mLocaleReceiver != null) {
				try {
					sApplicationContext.unregisterReceiver(mLocaleReceiver);
					// Cleared only after a successful unregister; on failure the old receiver
					// stays in the field and registerLocaleChangeReceiver will not create another.
					mLocaleReceiver = null;
				} catch (Exception e) {
					Log.i(TAG, "Error in unregistering : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Messages passed here are discarded; the body is empty.
	 */
	private static void log(String message) {
	}
    
    private void addLocationUpdatesListener(String provider, long msFrequency, float meterWindow) {
        
		// Adds only when no listener exists, so callers remove the current one first to change
		// provider or interval.
		if (mLocationManager != null && mLocationListener == null) {
			mLocationListener = new BeaconLocationListener();
			mLocationListenerCount++;
	        try {
	        	// If this throws, mLocationListener stays assigned, so later adds are skipped
	        	// until removeLocationUpdatesListener clears it.
	        	mLocationManager.requestLocationUpdates(provider, msFrequency, meterWindow, mLocationListener);

			} catch (Throwable e) {
				Log.e(TAG, "", e);
			}
		}
    }
    
    private void removeLocationUpdatesListener() {
    	if (mLocationManager != null && mLocationListener != null) {

    		mLocationListenerCount--;
    		mLocationManager.removeUpdates(mLocationListener);
    		mLocationListener = null;
    	}
    }
    
    /**
     * Returns null for any non-Android platform and leaves factory state untouched. For Android it
     * resets the power, LBS and SDK GPS states and installs the beacon-ready listener that later
     * starts location work.
     */
    public AhaService getInstance(PlatformContext platformContext) {
    	AhaService service = null;
    	
		if (platformContext.getPlatform() == Platform.ANDROID) {

	        sApplicationContext = (Context)platformContext.getContext();

			// initialize telephony
	        TelephonyUtils.initialize(sApplicationContext);

			// Inform platformContext of path for SDK files
            String path = AhaSDKUtils.getDiskFilesRoot(sApplicationContext);
			platformContext.setDataPath(path);

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver returns the last sticky battery broadcast without
			// registering anything; it is null when none has been sent.
			Intent batteryStatus = sApplicationContext.registerReceiver(null, ifilter);
			boolean isCharging = false;
			if (batteryStatus != null) {
				int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// A full battery counts as charging, which selects the 5 second GPS interval
				// later.
				isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
						status == BatteryManager.BATTERY_STATUS_FULL;
			}

			if(isCharging == true){
				mPowerState = PowerState.CHARGING;
			}else{
				mPowerState = PowerState.NOT_CHARGING;
			}
			
			mLbsState = LBSState.NOT_IN_LBS;
			mSdkGpsState = SdkGPSState.ENABLED;
			mLocationController = new LocationManagerController();

			// The second argument joins operator name, manufacturer, model and device with
			// semicolons.
			AhaServiceImpl newService = AhaServiceImpl.newInstance(platformContext, TelephonyUtils.getNetworkOperatorName() + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.DEVICE);
			ProtocolTransactionManager.getInstance().setLocale(sApplicationContext.getResources().getConfiguration().locale);
			mBeaconReadyListener = new BeaconReadyListener();
			newService.setBeaconReadyListener(mBeaconReadyListener);
			// All location calls in this class go through this wrapper except GPSHelper and the
			// mock route thread, which use the raw LocationManager.
			mLocationManager = new LoggingLocationManager((LocationManager)sApplicationContext.getSystemService(Context.LOCATION_SERVICE));
			service = newService;

			// add the Android location helper to the service
			String deviceID = DEVICE_ID_PREFIX;
			// Emulator builds get the suffix SIM and anything else DEV, giving Android_SIM or
			// Android_DEV.
			if (android.os.Build.MODEL.contains("google_sdk") ||
					Build.MODEL.contains("Emulator") ||
					android.os.Build.BRAND.equals("generic")) {

				deviceID += "SIM";

			} else {
				deviceID += "DEV";
			}

			newService.setDeviceID(deviceID);
	        newService.setLocationHelper(new GPSHelper());
		}
		
		return service;
	}
    
	public ImageFactory getNewImageFactory(AhaService service) {

		// Created lazily and reused; the service argument is not consulted, so every caller shares
		// one ImageFactoryImpl.
		if (mImageFactory == null) {
			mImageFactory = new ImageFactoryImpl ();
		}
		
		return mImageFactory;
	}

	/**
	 * Replays a fixed route to the mock provider, one point per second, on its own thread.
	 */
	public class MockLocationProvider extends Thread{
	    private String mMocLocationProvider;
	    private LocationManager mLocationManager;
	    private ArrayList<PlatformGeoLocation> mData;

	    public MockLocationProvider(LocationManager locationManager, final String aProviderName, List<PlatformGeoLocation> locationList) throws IOException {
	        mLocationManager = locationManager;
	        mMocLocationProvider = aProviderName;
			// Copies the list, so later calls to updateLocationObjects do not change a route
			// already running.
			mData = new ArrayList<PlatformGeoLocation>(locationList.size());
			mData.addAll(locationList);
	    }

		private Location asLocation(PlatformGeoLocation loc) {
			Location requestedSignalGps = new Location(mMocLocationProvider);
			Double lat = loc.getLatitude();
			Double lon = loc.getLongitude();
			Double alt = loc.getAltitude();
			Float speed = loc.getSpeed();
			Float heading = loc.getHeading();
			Float accuracy = loc.getAccuracy();
			requestedSignalGps.setLatitude(lat);
			requestedSignalGps.setLongitude(lon);
			requestedSignalGps.setAltitude(alt);
			requestedSignalGps.setSpeed(speed);
			requestedSignalGps.setBearing(heading);
			requestedSignalGps.setAccuracy(accuracy);
			// Stamped with the wall clock at emission, not with the point's own time.
			requestedSignalGps.setTime(System.currentTimeMillis());
			return requestedSignalGps;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private Location asLocation_postApi16(PlatformGeoLocation loc) {
			Location requestedSignalGps = asLocation(loc);
			// Adds the elapsed-realtime stamp on API 17 and above, where the platform rejects mock
			// locations lacking it.
			requestedSignalGps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	    	return requestedSignalGps;
	    }

	    @Override
	    public void run() {
	    	for(PlatformGeoLocation locationObject: mData) {
				Location requestedSignalGps = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
						asLocation_postApi16(locationObject) : asLocation(locationObject);
	        	mLocationManager.setTestProviderLocation(mMocLocationProvider, requestedSignalGps);
				try {
					// An interrupt only cuts this pause short; the loop ends only through the
					// check below or by running out of points.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Stops when the route was deactivated or the factory field now holds a newer
				// thread or null from beacon stop.
				if (mTestRouteStillActive == false || mMockLocationProvider != this){
					break;
				}
	    	}
	    }
	}
	
	private class LocaleChangeReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only raises the static flag; nothing in this class lowers it.
			setShouldClearActivityStack(true);
		}
	}

	private class PowerBroadcastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Are we charging / charged?
			boolean isCharging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
			// Any action other than POWER_CONNECTED, including POWER_DISCONNECTED, is treated as
			// not charging.
			if(isCharging == true){
				mPowerState = PowerState.CHARGING;
			}else{
				mPowerState = PowerState.NOT_CHARGING;
			}			
			// Restarting the GPS thread lets the new power state choose the interval: 5 s when
			// charging, otherwise 12 s in an LBS station or 60 s.
			disableGPSUpdates();			
			enableGPSUpdates();
		}

	}
	
	private enum SdkGPSState {
		ENABLED, DISABLED;
	}
	
	private enum PowerState {
		CHARGING, NOT_CHARGING;
	}
	
	private enum LBSState {
		IN_LBS,NOT_IN_LBS;
	}

	private class BeaconLocationListener implements LocationListener {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			ALog.d(BeaconLocationListener.class.getSimpleName(), "onStatusChanged provider = " + provider + ", status = " + status);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			ALog.d(BeaconLocationListener.class.getSimpleName(), "onProviderEnabled provider = " +  provider);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			ALog.d(BeaconLocationListener.class.getSimpleName(), "onProviderDisabled provider = " + provider);
		}
		
		@Override
		public void onLocationChanged(Location loc) {
			
			ALog.d(BeaconLocationListener.class.getSimpleName(), "onLocationChanged session is " + (mSession != null ? "NOT" : "") + " null");

			// Fixes are dropped when there is no session or it is DISCONNECTED; heading is taken
			// from the platform bearing.
			if (mSession != null && (mSession.getSessionState() != SessionState.DISCONNECTED)) {
				// create new PlatformGeoLocation so we can add it to the beacon manager
				PlatformGeoLocation tempLoc = new PlatformGeoLocation();
				tempLoc.setLatitude(loc.getLatitude());
				tempLoc.setLongitude(loc.getLongitude());
				tempLoc.setSpeed(loc.getSpeed());
				tempLoc.setAccuracy(loc.getAccuracy());
				tempLoc.setAltitude(loc.getAltitude());
				tempLoc.setTime(loc.getTime());
				tempLoc.setHeading(loc.getBearing());
				
				BeaconManager.getInstance().addLocation(tempLoc);

			} else {
				 ALog.d(BeaconLocationListener.class.getSimpleName(), "onLocationChanged sessionState = SessionState.DISCONNECTED");
			}
		}
	}
	
	private class BeaconReadyListener implements AhaServiceImpl.BeaconInitailizedListener {

		@Override
		public void onInitialized(SessionImpl session, boolean playLastAhaStation) {
			mSession = session;
			mSession.setStationPlayerRetrieval(new playerRetriever());
			mSession.setGPSController(mLocationController);
			registerPowerBroadcastReceiver();
			registerLocaleChangeReceiver();
			enableGPSUpdates();
			if (playLastAhaStation) {
				BeaconManager.getInstance().sendBeaconImmediately(10);
			}
		}
	};
	
	private class playerRetriever implements SessionImpl.StationPlayerRetrieval {
		@Override
		public StationPlayer getStationPlayerImplementation() {
			return NewStationPlayerImpl.getInstance();
		}

	}

	private class LocationManagerController implements SessionImpl.LocalGPSController {

		@Override
		public void enteredLbsStation() {
			// The restarted thread uses 12 seconds unless charging, which keeps 5 seconds.
			mLbsState = LBSState.IN_LBS;
			disableGPSUpdates();
			enableGPSUpdates();
		}

		@Override
		public void exitedLbsStation() {
			// Outside an LBS station the uncharged interval goes back to 60 seconds.
			mLbsState = LBSState.NOT_IN_LBS;
			disableGPSUpdates();
			enableGPSUpdates();			
		}

		@Override
		public void disableLocalGPSUpdates() {
			// While DISABLED, enableGPSUpdates returns at once, so power and LBS changes only stop
			// updates until enableLocalGPSUpdates runs.
			mSdkGpsState = SdkGPSState.DISABLED;
			disableGPSUpdates();
		}

		@Override
		public void enableLocalGPSUpdates() {
			mSdkGpsState = SdkGPSState.ENABLED;
			enableGPSUpdates();
		}

	}

	private int mLocationListenerCount = 0;
	/**
	 * Volatile reference to the newest worker; older workers compare against it and exit.
	 */
	private volatile Thread mGpsThread;
	
	/**
	 * mHandler is only set inside the worker, so two calls in quick succession can start two
	 * threads; the mGpsThread check lets only the last one configure updates.
	 */
	private void enableGPSUpdates() {
		
        if (mHandler != null) {
        	return;
        }
		
		if (mSdkGpsState == SdkGPSState.DISABLED) {
        	return;
        }
		
		Thread handlerThread = new Thread(new Runnable() {

			@Override
			public void run() {			
				// Prepared before any early return so the Handler created below has a Looper on
				// this thread; each early return ends the thread without looping.
				Looper.prepare();
				synchronized (AhaServiceFactory.this) {
				// Only the most recently started worker sets up the listener and handler.
				if (mGpsThread != Thread.currentThread()) {
					return;
				}
				// With no session there is nothing to report to, so the thread ends.
				if(mSession == null || BeaconManager.getInstance() == null){
					return;
				}

				// set GPS location update frequency based on current power state				
				int gpsTimeFrequency;				
				// Charging wins over LBS: charging inside an LBS station still gets 5000 ms. Both
				// branches below use a 10 m distance window.
				if (mPowerState == PowerState.CHARGING) {
					gpsTimeFrequency = 5000; //5 Seconds
				} else if (mLbsState == LBSState.IN_LBS) {
					gpsTimeFrequency = 12000; //12 Seconds 
				} else {
					gpsTimeFrequency = 60000; //1 Minute
				}

				// Test route mode swaps the real providers for the mock provider and seeds the
				// beacon with its last known fix, if any.
				if (mIsTestRouteEnabled && mLocationObjects != null) {
					beginAddingTestRouteGPS();
					removeLocationUpdatesListener();
					addLocationUpdatesListener(AHA_MOCK_GPS_PROVIDER, gpsTimeFrequency, 10);
					Location location = mLocationManager.getLastKnownLocation(AHA_MOCK_GPS_PROVIDER);
					if (location != null) {
						PlatformGeoLocation tempLoc = new PlatformGeoLocation();
						try {
							tempLoc.setLatitude(location.getLatitude());
							tempLoc.setLongitude(location.getLongitude());
							tempLoc.setSpeed(location.getSpeed());
							tempLoc.setAccuracy(location.getAccuracy());
							tempLoc.setAltitude(location.getAltitude());
							tempLoc.setTime(location.getTime());
							tempLoc.setHeading(location.getBearing());
						} catch (NullPointerException e) {
							tempLoc = null;
						}
						if (tempLoc != null) {
							BeaconManager.getInstance().addLocation(tempLoc);
						} else if (mSession == null) { // is session is null the beacon stopped listener will never be called, so remove the listener now
							removeLocationUpdatesListener();
							return;
						}
					}
				} else {
					// An IllegalArgumentException from the location calls is swallowed and setup
					// continues to the session check below.
					try {

						removeLocationUpdatesListener();
						addLocationUpdatesListener(LocationManager.GPS_PROVIDER, gpsTimeFrequency, 10);
						
						Location tempLoc;
						// add cached gps location if one exists
						Location tempGPSLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						// use whichever of the cached GPS and network locations is newer
						Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						// Picks the newer cached fix: GPS at time 1000 and network at 2000 yields
						// the network fix, while equal times keep GPS. Either one alone is used as
						// is.
						if (tempGPSLocation == null) {
							ALog.e("ahadebug", "tempGPSLocation is null");
							tempLoc = networkLocation;
						} else if(networkLocation != null) {
							ALog.e("ahadebug", "networkLocation is not null");
							if(tempGPSLocation.getTime() >= networkLocation.getTime()) {
								tempLoc = tempGPSLocation;
							} else {
								tempLoc = networkLocation;
							}
						} else {
							tempLoc = tempGPSLocation;
						}

						// Only when both are missing does it fall back to the passive provider's
						// cached fix.
						if (tempLoc == null) {
							tempLoc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						}

						if ( tempLoc != null ) {
							// add gps location
							PlatformGeoLocation tempLoc1 = new PlatformGeoLocation();
							try {
								tempLoc1.setLatitude(tempLoc.getLatitude());
								tempLoc1.setLongitude(tempLoc.getLongitude());
								tempLoc1.setSpeed(tempLoc.getSpeed());
								tempLoc1.setAccuracy(tempLoc.getAccuracy());
								tempLoc1.setAltitude(tempLoc.getAltitude());
								tempLoc1.setTime(tempLoc.getTime());
								tempLoc1.setHeading(tempLoc.getBearing());
							} catch (NullPointerException e) {
								tempLoc1 = null;
							}
							if ( mSession != null ) { // addLocation can only be called if a session exists
								if (tempLoc1 != null) {
									BeaconManager.getInstance().addLocation(tempLoc1);
								}
							} else if (mSession == null) { // is session is null the beacon stopped listener will never be called, so remove the listener now
								removeLocationUpdatesListener();
								return;
							}
						}
						
					} catch(IllegalArgumentException ex) {
						
					}
				}
				
				// session or beacon manager will be null once the session disconnects.
				if(mSession == null || BeaconManager.getInstance() == null){
					removeLocationUpdatesListener();
					return;
				}
			
				// set the BeaconStopListener, so we can remove the location listener
				BeaconManager.getInstance().setBeaconsStoppedListener(new BeaconStopListener());
				
				// A previous worker's looper is stopped here, so only this thread's loop keeps
				// running afterwards.
				if(mHandler != null){
					mHandler.getLooper().quit();
				}
				
				// Bound to this thread's Looper; it handles no messages and serves as the handle
				// that disableGPSUpdates and beacon stop use to quit the loop.
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
					}
				};
				
				}
				// Runs outside the lock, so the monitor is released while the thread blocks until
				// its looper is quit.
				Looper.loop();

			}
		});

		// Priority 9; the reference is published before start so the worker's own identity check
		// passes.
		handlerThread.setPriority(Thread.MAX_PRIORITY - 1);
		mGpsThread = handlerThread;
		handlerThread.start();
	}
	
	/**
	 * The location listener is removed here together with the looper that delivers its updates.
	 */
	private void disableGPSUpdates() {
		mTestRouteStillActive = false;

		if (mLocationManager != null && mLocationListener != null) {
            removeLocationUpdatesListener();
		}
		
		// Quitting ends the worker's Looper.loop; clearing the field lets the next
		// enableGPSUpdates start a new thread.
		if(mHandler != null){
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}
	
	private class BeaconStopListener implements BeaconManager.BeaconsStoppedListener {
		/**
		 * Full teardown after beacons stop: location listener, mock route, mock provider, looper
		 * and both receivers; mSession is left set.
		 */
		public void onBeaconsStopped() {
			mTestRouteStillActive = false;
			if (mLocationManager != null && mLocationListener != null) {
	            removeLocationUpdatesListener();
			}
				
	    	if (mMockLocationProvider != null) {
	    		// Nulling the field makes a running route thread see it was superseded and exit at
	    		// its next check.
	    		mMockLocationProvider = null;
			}
	    	
	    	// The test provider is disabled only when a route was configured; failures are just
	    	// logged.
	    	if (mIsTestRouteEnabled && mLocationObjects != null) {
	    		try {
	    			mLocationManager.setTestProviderEnabled(AHA_MOCK_GPS_PROVIDER, false);
	    		} catch (Exception e) {
	    			ALog.e(TAG, "No AHA_MOCK_GPS_PROVIDER found." + e.getMessage() );
	    		}
			}
	    	
			if(mHandler != null){
				mHandler.getLooper().quit();
				mHandler = null;
			}

			// Both receivers are registered again on the next beacon initialization.
			unregisterPowerBroadcastReceiver();
			unregisterLocaleChangeReceiver();

		}
	}

	private class GPSHelper implements AhaServiceImpl.LocationManagerHelper {

		@Override
		public boolean getGPSEnabled() {
			
			// Queries the system LocationManager directly rather than the wrapper, and needs
			// sApplicationContext, so getInstance must have run first.
			LocationManager locationManager = (LocationManager) sApplicationContext.getSystemService(Context.LOCATION_SERVICE);
			   
              boolean isGPSEnabled = false;
              boolean isWIFIEnabled = false;
              try {
              isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
              } catch (Exception e){
            	  ALog.e(TAG,"GPS_PROVIDER thrown exception::" + e.getMessage());
              }
              try {
              isWIFIEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
              } catch (Exception e){
            	  ALog.e(TAG,"NETWORK_PROVIDER thrown exception::" + e.getMessage());
              }
              // Either provider being enabled counts; a provider whose check throws counts as
              // disabled.
              return isGPSEnabled || isWIFIEnabled;
		}
	}

	public static boolean shouldClearActivityStack() {
		return mShouldClearActivityStack;
	}

	public static void setShouldClearActivityStack(boolean shouldClearActivityStack) {
		AhaServiceFactory.mShouldClearActivityStack = shouldClearActivityStack;
	}

}
