/*
 * Keeps a list of Station.StationListener objects for each station key and passes station events
 * to them. addListener and removeListener change the map under the manager's lock. Each notify
 * method copies one key's list under that lock and then calls the listeners from the copy, outside
 * the lock. The notify methods that take a Station look the list up by its description's smId, so
 * listeners must be registered under that smId to receive those events. A
 * ConcurrentModificationException during a notification is caught and logged, which ends that
 * notification.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StationNotificationManager {
	
	private static final String TAG = "StationNotificationManager";
	private static final boolean DEBUG = false;
	
	public static final StationNotificationManager Instance = new StationNotificationManager();
	
	/**
	 * Maps a station key to its listener list; a key stays mapped after its last listener is
	 * removed.
	 */
	private final Map mStationListeners;
	
	
	public StationNotificationManager() {
		mStationListeners = new HashMap();
	}
	
	/**
	 * Creates the list on first use; a listener already present, compared with equals, is not
	 * added twice.
	 */
	public synchronized void addListener(String stationId, Station.StationListener listener) {
		
		ALog.i(TAG,"adding the StationListener for smId = "+stationId);

		List listeners = (List) mStationListeners.get(stationId);
		
		if(listeners == null) {
			listeners = new ArrayList();
			mStationListeners.put(stationId, listeners);
		}
		
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}


	/**
	 * Removing a listener that is not in the list changes nothing; only an unknown key is logged.
	 */
	public synchronized void removeListener(String stationId, Station.StationListener listener) {

		ALog.i(TAG,"remove StationListener smId = "+stationId);
		
		List listeners =  (List) mStationListeners.get(stationId);
		if(listeners != null) {
			listeners.remove(listener);
		} else {
			ALog.e(TAG,"removeListener trying to remove a listener we don't know about");
		}
	}

	/**
	 * Returns null when the key has no list, which the notify methods treat as an unknown station;
	 * otherwise returns a separate copy that later add and remove calls do not affect.
	 */
	private synchronized List copyOfListeners(String stationId) {
		List listeners = (List) mStationListeners.get(stationId);
		return listeners == null ? null : new ArrayList(listeners);
	}

	/**
	 * Iteration runs over a copy of the list taken under the manager's lock, which add and remove
	 * also hold, so a listener may add or remove listeners from its callback and every listener
	 * present when the event started is called.
	 */
	public void notifyContentDetailsChangedListeners(String stationId, ContentImpl content) {
		try{
		List listeners = copyOfListeners(stationId);
		if(listeners != null) {
		synchronized (listeners) {
			if (listeners.size() > 0) {
				Iterator it = listeners.iterator();
	
				while (it.hasNext()) {
					Station.StationListener listener = (Station.StationListener) it.next();
					listener.onContentDetailsChanged(content);
				}
			}
		}
		} else {
			ALog.e(TAG,"notifyContentDetailsChangedListeners trying to notify for a station we don't know about");
		}
		}catch(ConcurrentModificationException e){
			ALog.i(TAG,"notifyContentDetailsChangedListeners::ConcurrentModificationException occured-->"+e);
		}
	}

	/**
	 * station, its description and content must all be non-null, since the log line dereferences
	 * them before the lookup.
	 */
	public void notifyContentDeletedListeners(Station station, ContentImpl content){
		try{
			ALog.i(TAG,"notifyContentDeletedListeners for content--->"+content.getUniqueThirdPartyId()+"   Station-->"+station.getStationDescription().getName());
			List listeners =  copyOfListeners(station.getStationDescription().getSmId());
			if(listeners != null) {			
				synchronized (listeners) {				
				int total = listeners.size(); 	
				ALog.i(TAG,"Total No of StationListener for Content Delete-->"+total);
				if (listeners.size() > 0) {
				Iterator it = listeners.iterator();
				while (it.hasNext()) {
					Station.StationListener listener = (Station.StationListener) it.next();
					// Each listener receives the station together with the content's id and unique
					// third-party id, not the content object.
					listener.onContentDeleted(station, content.getContentId(), content.getUniqueThirdPartyId());
				}
			}
		}
      }else{
	  ALog.e(TAG,"notifyContentDeletedListeners trying to notify for a station we don't know about");
	  }
	}catch(ConcurrentModificationException e){
		ALog.i(TAG,"notifyContentDeletedListeners::ConcurrentModificationException occured-->"+e);
	}
	}
	/**
	 * An unknown station is ignored without logging here, as in notifyOnStationChanged.
	 */
	public void notifyContentListChange(Station station, ErrorImpl error){
		
		try{
		List listeners =  copyOfListeners(station.getStationDescription().getSmId());
		if(listeners != null) {
			synchronized (listeners) {
       	   int total = listeners.size(); 
                   ALog.i(TAG,"Total No of StationListener for Content List Change-->"+total);
	           if (listeners.size() > 0) {
		   Iterator it = listeners.iterator();
		   while (it.hasNext()) {
  		       Station.StationListener listener = (Station.StationListener) it.next();
                       listener.onContentListChange(station, error);
																										}
				}
		}
	}
	}catch(ConcurrentModificationException e){
		ALog.i(TAG,"notifyContentListChange::ConcurrentModificationException occured-->"+e);
		}	

}
	
	public void notifyOnStationChanged(Station station, ErrorImpl error) {
		
		try{
		List listeners =  copyOfListeners(station.getStationDescription().getSmId());
		if(listeners != null) {		
		synchronized (listeners) {
			if (listeners.size() > 0) {
				Iterator it = listeners.iterator();
					
				while (it.hasNext()) {
					Station.StationListener listener = (Station.StationListener) it.next();
						listener.onStationChange(station, error);
					}
				}
			}
		}
		}catch(ConcurrentModificationException e){
			ALog.i(TAG,"notifyOnStationChanged::ConcurrentModificationException occured-->"+e);
		}
	}
	
	/**
	 * Writes only when DEBUG is true.
	 */
	private static void log(String msg) {
		if(DEBUG) {
			ALog.d(TAG,msg);
		}
	}
}
