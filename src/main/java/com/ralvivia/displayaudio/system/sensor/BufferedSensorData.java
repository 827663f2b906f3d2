/*
 * Fetches buffered sensor samples from a system service registered under a fixed name and turns
 * them into SensorEvent objects. The constructor looks the service up once and keeps its Binder
 * interface. getBufferedData checks the requested type against four accepted codes and asks the
 * service for BufferedSensorEvent records. It then copies each record into a SensorEvent and a
 * Sensor built through reflection. Failures are logged, and most of them return null instead of
 * throwing.
 */
package com.ralvivia.displayaudio.system.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class BufferedSensorData {
	
	private final String SERVICE_NAME = "BufferedSensorService";
	private static final String TAG = "BeansAPI";
	/**
	 * Number of value slots passed to the SensorEvent constructor; the copy loop fills indices 0
	 * to 2, so this must stay at least 3.
	 */
	private final int MAX_VALUES = 3;
    private IBufferedSensorService mBufferedSensorService = null;
	
	/**
	 * Looks the service up only here; if ServiceManager has nothing under SERVICE_NAME the field
	 * stays null and every later getBufferedData call returns null, with no retry.
	 */
	public BufferedSensorData()
	{
		Log.d(TAG,"IN BufferedSensorData.BufferedSensorData");
		IBinder b = ServiceManager.getService(SERVICE_NAME);
		
		if(b == null){
			Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData getService is null.");
			Log.d(TAG,"OUT BufferedSensorData.BufferedSensorData");
			return;
		}

		mBufferedSensorService = IBufferedSensorService.Stub.asInterface(b);
		Log.d(TAG,"OUT BufferedSensorData.BufferedSensorData");
	}

	/**
	 * Returns one SensorEvent per record, in the service's order, or null when the service is
	 * missing, the type is rejected, the remote call throws, the service sends no array, or
	 * reflective construction fails; an empty reply yields an empty array.
	 */
	public SensorEvent[] getBufferedData(int type){
		Log.d(TAG,"IN BufferedSensorData.getBufferedData");
		SensorEvent[] sensorEvents = null;

		if(mBufferedSensorService == null) {
			Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData mBufferedSensorService is null.");
			Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
			return sensorEvents;
		}

		// Only the two named codes plus 0x10003 and 0x10004 reach the service; any other type,
		// such as 0x10002, returns null without a remote call.
		switch(type){
			case GLOBL_SENSOR_TYPE_ACCELEROMETER:
			case GLOBL_SENSOR_TYPE_MAGNETIC_FIELD:
			case 0x10003:
			case 0x10004:
				break;
			default:
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData type is not supported.");
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
				return  sensorEvents;
		}
		
		BufferedSensorEvent[] bufferedSensorEvents;
		try {
			bufferedSensorEvents = mBufferedSensorService.getBufferedData(type);
		} catch (RemoteException e) {
			Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
			Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
			return  sensorEvents;
		}

		if(bufferedSensorEvents == null) {
			Log.d(TAG,"INFO BufferedSensorData.getBufferedData bufferedSensorEvents is null.");
			Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
			return  sensorEvents;
		}
		
		int numberOfSensorEvents = bufferedSensorEvents.length;
		sensorEvents =  new SensorEvent[numberOfSensorEvents];
		
		for(int cnt = 0; cnt < numberOfSensorEvents; cnt++){
			try {
				// SensorEvent and Sensor are created through their declared constructors with
				// setAccessible, and these lookups are repeated for each record.
				Constructor<SensorEvent> sensorEvent = SensorEvent.class.getDeclaredConstructor(int.class);
				sensorEvent.setAccessible(true);
				sensorEvents[cnt] = sensorEvent.newInstance(MAX_VALUES);
				sensorEvents[cnt].accuracy = bufferedSensorEvents[cnt].accuracy;
				sensorEvents[cnt].timestamp = bufferedSensorEvents[cnt].timestamp;

				sensorEvents[cnt].values[0] = bufferedSensorEvents[cnt].value0;
				sensorEvents[cnt].values[1] = bufferedSensorEvents[cnt].value1;
				sensorEvents[cnt].values[2] = bufferedSensorEvents[cnt].value2;

				Constructor<Sensor> sensor = Sensor.class.getDeclaredConstructor();
				sensor.setAccessible(true);
				Sensor sensor_ = sensor.newInstance();
				sensorEvents[cnt].sensor = sensor_;

				// The new Sensor gets the record's version, handle and type written straight into
				// its declared fields mVersion, mHandle and mType.
				Field sensor_mVersion = sensor_.getClass().getDeclaredField("mVersion");
				sensor_mVersion.setAccessible(true);
				int mVersion = bufferedSensorEvents[cnt].version;
				sensor_mVersion.setInt(sensor_, mVersion);

				Field sensor_mHandle = sensor_.getClass().getDeclaredField("mHandle");
				sensor_mHandle.setAccessible(true);
				int mHandle = bufferedSensorEvents[cnt].handle;
				sensor_mHandle.setInt(sensor_, mHandle);

				Field sensor_mType = sensor_.getClass().getDeclaredField("mType");
				sensor_mType.setAccessible(true);
				int mType = bufferedSensorEvents[cnt].type;
				sensor_mType.setInt(sensor_, mType);
				
			} catch (NoSuchMethodException e) {
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
				return  null;
			} catch (InstantiationException e) {
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
				return  null;
			} catch (IllegalAccessException e) {
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
				return  null;
			} catch (InvocationTargetException e) {
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
				return  null;
			} catch (NoSuchFieldException e) {
				Log.d(TAG,"ERR BufferedSensorData.BufferedSensorData " + e.getMessage());
				Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
			}
		}

		Log.d(TAG,"INFO BufferedSensorData.getBufferedData sensorEvents = " + numberOfSensorEvents);
		Log.d(TAG,"OUT BufferedSensorData.getBufferedData");
        return sensorEvents;
    }

	private static final int GLOBL_SENSOR_TYPE_ACCELEROMETER = 0x10000;
	private static final int GLOBL_SENSOR_TYPE_MAGNETIC_FIELD = 0x10001;
}
