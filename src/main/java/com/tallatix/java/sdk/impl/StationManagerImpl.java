/*
 * Keeps the user's preset, featured and pending station lists on top of StationCache, and turns
 * preset and config edits into asynchronous requests through ProtocolTransactionManager. Each
 * waited request creates a ResponseWaiterImpl, stores it in waiters under a key, and hands a
 * private listener to the transaction manager. That listener later looks up the same key, reports
 * to the caller's callback, marks the waiter finished and removes it. Sort, reorder and
 * config-change requests skip the waiter map and call back directly. The derived lists are built
 * lazily from StationCache and set to null whenever stations, policy or session change, so the
 * next getter rebuilds them. Registered StationManagerListeners are told after successful adds and
 * removes, and on policy changes when asked.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.IGetShortcutsAppInfo;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.util.StopWatch;
import com.tallatix.java.sdk.log.ALog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationManagerImpl implements StationManager {

	/**
	 * The single shared instance; every caller of this field sees the same lists, waiters and
	 * listeners below.
	 */
	public static final StationManagerImpl Instance = new StationManagerImpl();

	private static final boolean DEBUG = false;

	private static final String TAG = StationManagerImpl.class.getSimpleName();
	/**
	 * Unfiltered preset stations from StationCache, built on demand by
	 * getPresetStationListInternal; null means stale and is rebuilt on the next read.
	 */
	private List presetStationList;
	/**
	 * Filtered preset stations returned by getPresetStationList and scanned by isStationInPresets;
	 * every path that changes stations or policy sets it to null.
	 */
	private List filteredPresetStationList;
	/**
	 * Featured stations from StationCache, built on the first call to getQuickMixStationList; only
	 * resetLists and setPolicyForSession clear it.
	 */
	private List quickMixStationList;
	/**
	 * Station-manager ids of presets, excluding class "lbs", built by getPresetStationListCache.
	 * Add and remove requests then edit it in place, but only once it exists, so it can reflect an
	 * edit before the server confirms it.
	 */
	private ArrayList mPresetStationListCache;


	/**
	 * Outstanding requests by key: a station id String for single adds and removes, the caller's
	 * List for multi-add and delete, and the callback object for config and sorting requests. A
	 * listener that finds no entry for its key returns without calling back, which is how answers
	 * arriving after resetAll are dropped. A second request under an equal key replaces the first
	 * waiter, and whichever answer comes first removes the entry.
	 */
	private final HashMap waiters = new HashMap();
	/**
	 * Ids whose add request has been sent. Entries leave only on add failure, a remove or delete
	 * request, or resetLists, so a successful add leaves its id here. Duplicates are allowed and
	 * each removal takes out one occurrence.
	 */
	private ArrayList mStationsPendingAddToPresets;
	
	/**
	 * Created on the first addListener and null until then, which every notifier checks.
	 */
	private List stationManagerListeners;
	
	
	/**
	 * Private so that Instance is the only object of this class.
	 */
	private StationManagerImpl() {
		

	}

	/**
	 * Scans the filtered preset list, building it first if it is null, and compares each station's
	 * station-manager id with the argument using equals. Returns false for a null id or a null
	 * list, and the cost grows linearly with the preset count.
	 */
	public boolean isStationInPresets(String smIdToMatch) {
		
		boolean retVal = false;
		
		if (smIdToMatch != null) {
			List tempPresets = getPresetStationList();
			if (tempPresets != null) {
				int iCount = tempPresets.size();
				for (int i = 0; i < iCount; i++) {
					String smIdOfPreset = ((StationImpl) tempPresets.get(i)).getStationManagerId();
					if (smIdToMatch.equals(smIdOfPreset)) {
						retVal = true;
						break;
					}
				}
			}
		}
		
		return retVal;
		
	}

	/**
	 * Linear scan of the pending-add ids; returns false for a null id, or when no add has been
	 * sent since the last reset left the list null.
	 */
	public boolean isAddToPresetsPending(String smIdToMatch) {
		
		boolean retVal = false;
		
		if (smIdToMatch != null && mStationsPendingAddToPresets != null) {			
			int iCount = mStationsPendingAddToPresets.size();
			for (int i = 0; i < iCount; i++) {
				String smIdOfPending = (String) mStationsPendingAddToPresets.get(i);
				if (smIdToMatch.equals(smIdOfPending)) {
					retVal = true;
					break;
				}
			}
		}
		
		return retVal;
		
	}
	
	/**
	 * Nulls every derived list and the pending-add list so each is rebuilt or recreated lazily;
	 * unlike resetAll, it leaves waiters, listeners and policy alone.
	 */
	public void resetLists() {
		
		presetStationList = null;
		mStationsPendingAddToPresets = null;
		filteredPresetStationList = null;
		quickMixStationList = null;
		mPresetStationListCache = null;
		
	}
	
	/**
	 * Clears waiters first, so any response still in flight finds no entry and is dropped without
	 * calling its callback. It then empties StationCache, drops every listener, clears the policy,
	 * and finally nulls the derived lists.
	 */
	public void resetAll() {
		
		if (waiters != null) {
			waiters.clear();
		}
		StationCache.Instance.clear();
		
		if (stationManagerListeners != null) {
			stationManagerListeners.clear();
		}
		
		// Also reset the policy; a null policy means no user/anonymous policy.
		CurrentPolicy.Instance.setPolicy(null, false);
		
		resetLists();
		
	}
	
	/**
	 * Forces the next getPresetStationList call to rebuild the filtered list from StationCache.
	 */
	void clearFilteredPresetStationList() {
		
		filteredPresetStationList = null;
		
	}
	
	/**
	 * Gives each registered listener a code-0 ErrorImpl with the text "Station List Changed",
	 * creating a fresh ErrorImpl for each one. size() is reread on every pass, so a callback that
	 * adds or removes listeners changes how many are visited.
	 */
	void sendStationListChangeNotification() {
		
		if (stationManagerListeners != null) {
			for (int i = 0; i < stationManagerListeners.size(); i++) {
				ErrorImpl error = new ErrorImpl(0, "Station List Changed");
				((StationManagerListener)stationManagerListeners.get(i)).onStationManagerChange(this, error);
			}
		}
		
	}

	/**
	 * Wraps the description in a new StationImpl and stores it in StationCache, then invalidates
	 * both preset lists but not the featured list. Does nothing when the description or its smId
	 * is null.
	 */
	public void addStation(StationDescriptionImpl stationDescription) {
		if (stationDescription != null && stationDescription.getSmId() != null) {
			StationImpl stationToAdd = new StationImpl();
			stationToAdd.stationDescription = stationDescription;
			StationCache.Instance.add(stationToAdd);
			
			presetStationList = null;
			filteredPresetStationList = null;
		}
	}

	/**
	 * Pure lookup; returns whatever StationCache maps this description to.
	 */
	public StationImpl requestStation(StationDescriptionImpl stationDescription) {
		return StationCache.Instance.getStationByDescription(stationDescription);
	}

	public StationImpl getBySmId(String smId) {
		return StationCache.Instance.getBySmId(smId);
	}
	
	/**
	 * Removes the cached station twice, first by description and then by its smId, so an entry
	 * indexed under either key is gone. Both preset lists are invalidated afterwards.
	 */
	private void removeStation(StationDescriptionImpl stationDescriptionImpl) {
		ALog.e(TAG, "removeStation stationDescription= " + stationDescriptionImpl);
		ALog.e(TAG, "removeStation stationDescription getSmId= " + stationDescriptionImpl.getSmId());
		
		if (stationDescriptionImpl != null) {
			StationCache.Instance.removeByStationDescription(stationDescriptionImpl);
		}

		if (stationDescriptionImpl != null) {
			StationCache.Instance.removeBySmId(stationDescriptionImpl.getSmId());
		}

		presetStationList = null;
		filteredPresetStationList = null;
		
	}

	/**
	 * Synchronized so that concurrent callers build the unfiltered list once per invalidation.
	 * Returns StationCache's unfiltered preset list and keeps it until another method sets the
	 * field to null.
	 */
	synchronized List getPresetStationListInternal() {
		StopWatch sw = new StopWatch();
		sw.start();
		if (presetStationList == null) {
			presetStationList = StationCache.Instance.getUnfilteredPresetStationList();
		}
		return presetStationList;
	}

	/**
	 * Sends one add for a station-manager id. It marks the id pending, appends it to the preset id
	 * cache if that cache exists, stores the waiter under the id and starts the request. The
	 * returned waiter keeps hasFinished false until TM_AddStationRequestListener answers.
	 */
	public ResponseWaiter addStation(String stationObjStationManagerId, CallbackAddStation callback) {
		// Wait start is in whole seconds; integer division drops the remainder, so 12,999 ms gives
		// 12.
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_AddStationRequestListener addStationRequestListener = new TM_AddStationRequestListener();

		if (mStationsPendingAddToPresets == null) {
			mStationsPendingAddToPresets = new ArrayList();
		}
		mStationsPendingAddToPresets.add(stationObjStationManagerId);
		
		if (mPresetStationListCache != null) {
			mPresetStationListCache.add(stationObjStationManagerId);
		}
		
		addStationRequestListener.stationId = stationObjStationManagerId;
		addStationRequestListener.callback = callback;
		ref.hasFinished = false;
		// Stored before the request starts because the listener reads this entry and returns
		// silently when it is absent.
		waiters.put(stationObjStationManagerId, ref);

		ProtocolTransactionManager.getInstance().addStationRequest(stationObjStationManagerId, addStationRequestListener);

		return ref;
	}
	
	/**
	 * Single remove by station-manager id. It cancels a pending add and drops the id from the
	 * preset id cache before the server answers; a failure puts the id back in both through
	 * TM_RemoveStationRequestListener.
	 */
	public ResponseWaiter removeStation(String stationObjStationManagerId, CallbackRemoveStation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_RemoveStationRequestListener removeStationRequestListener = new TM_RemoveStationRequestListener();
		removeStationRequestListener.stationId = stationObjStationManagerId;
		removeStationRequestListener.callback = callback;
		
		// Drop any add that is still pending for this station
		removeFromPendingAddToPresetsList(stationObjStationManagerId);
		
		// ArrayList.remove(Object) takes out only the first occurrence, so an id appended twice
		// stays once.
		if(mPresetStationListCache != null && mPresetStationListCache.contains(stationObjStationManagerId)) {
			mPresetStationListCache.remove((Object) stationObjStationManagerId);
		}
	
		ref.hasFinished = false;
		waiters.put(stationObjStationManagerId, ref);
		
		ProtocolTransactionManager.getInstance().removeStationRequest(stationObjStationManagerId, removeStationRequestListener);
		
		return ref;
	}
	
	/**
	 * Removes only the first occurrence, so an id added twice stays pending once. Does nothing
	 * when the list is null or lacks the id.
	 */
	public void removeFromPendingAddToPresetsList(String stationManagerId){
		if (mStationsPendingAddToPresets != null && mStationsPendingAddToPresets.contains(stationManagerId)) {
			ALog.e(TAG,"hello hello removeFromPendingAddToPresetsList stationid="+ stationManagerId);
			mStationsPendingAddToPresets.remove((Object)stationManagerId);
		}
	}
	/**
	 * Removes the station whose station id equals channelId from StationCache. If it had a parent
	 * with content, that parent's content list is cleared unless the parent is a group of the
	 * shouts subtype. The preset lists are invalidated only when something was removed, and the
	 * result is true exactly then.
	 */
	boolean removeStationByChannelId(String channelId) {
		StationImpl cacheStation = StationCache.Instance.removeByStationId(channelId);
		if (cacheStation != null) {
													
			if (cacheStation.parentStation != null && cacheStation.parentStation.getContentListCount() != 0) {

				// Throwaway description holding only a type and subtype, used just for the
				// isTypeSubTypeEqual test below.
				StationDescriptionImpl sd = new StationDescriptionImpl(
						StationDescriptionImpl.StationType.STATION_TYPE_GROUP, StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_SHOUTS);
				// Shout group parents keep their content list
				if (!cacheStation.parentStation.stationDescription.isTypeSubTypeEqual(sd)) {
					cacheStation.parentStation.clearContentList();
				}
			}

			this.presetStationList = null;
			this.filteredPresetStationList = null;
		}

		return cacheStation != null;

	}


	/**
	 * Splits new-protocol stations into those whose station id is in the set and those whose id is
	 * not; old-protocol stations land in neither. Example: A (new, id in set), B (new, id not in
	 * set) and C (old) give [[A], [B]], with input order kept.
	 */
	private ArrayList[] intersectionOf(List stationList, Set currentPresetIdSet) {
							
		ArrayList presetDefined = new ArrayList();
		ArrayList presetNotDefined = new ArrayList();
		
		int sizeStationList = stationList.size();
		for (int i = 0; i < sizeStationList; i++) {
			StationImpl si = (StationImpl)stationList.get(i);
			if (si.usingNewProtocol) {				
				if (currentPresetIdSet.contains(si.getStationId())) {
					presetDefined.add(si);
				}
				else {
					presetNotDefined.add(si);
				}
			}
		}
			
		return new ArrayList[] { presetDefined, presetNotDefined };
			
	}
	
	/**
	 * Delegates to StationCache and returns its result unchanged.
	 */
	boolean removeAllStationsNotInSet(Set currentPresetIdSet) {
					
		return StationCache.Instance.removeAllStationsNotInSet(currentPresetIdSet);
			
	}

	
	/**
	 * Returns the live list itself, or null if no add has been sent since the last reset; a caller
	 * that changes it changes the manager's pending state.
	 */
	public ArrayList getPendingPresets(){
		
		return mStationsPendingAddToPresets;
	}


	@Override
	public URL getLockScreenUrl() {
		URL url = null;	
	
		try {
			Policy policy = CurrentPolicy.Instance.getPolicy();
			if (policy != null) { 
				url = new URL(policy.getLockImageUrl());
			}
		}
		catch(MalformedURLException ex) {
			// Do nothing.
		}
		
		return url;
	}

	@Override
	public List getPresetStationList() {
		
		if (filteredPresetStationList == null) {
			filteredPresetStationList = StationCache.Instance
					.getPresetStations();
		}
		
		if (filteredPresetStationList != null) {
			ALog.d(TAG, "PresetStationList Size : "
					+ filteredPresetStationList.size());
		}
		return filteredPresetStationList;
	}

	@Override
	public List getQuickMixStationList() {
		
		if (quickMixStationList == null) {
			quickMixStationList = StationCache.Instance.getFeaturedStationList();
		}
	
		if (quickMixStationList != null) {
			ALog.d(TAG, "FeaturedStationList Size : "
					+ quickMixStationList.size());
		}
		
		return quickMixStationList;
	}


	
	@Override
	public void addStationToPresets(List stationids, CallbackAddStation callback) {
		stationAddPresets(stationids, callback);
				
	}
	
	
	/**
	 * Multi-station add. Each element's toString() is marked pending and appended to the preset id
	 * cache if it exists. The waiter is keyed by the list itself, so HashMap relies on List equals
	 * and hashCode, and the caller must not change the list until the answer arrives. An empty
	 * list still stores a waiter and sends the request.
	 */
	public ResponseWaiter stationAddPresets(List stationids, CallbackAddStation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_StationsAddRequestListener addStationRequestListener = new TM_StationsAddRequestListener();
		addStationRequestListener.stationIds = stationids;
		addStationRequestListener.callback = callback;
		
		// Example: ["a","b"] appends "a" and "b" to the pending list; a second call with the same
		// ids leaves each there twice.
		for(int i=0;i<stationids.size();i++) {
			String stationId = stationids.get(i).toString();
			if (mStationsPendingAddToPresets == null) {
				mStationsPendingAddToPresets = new ArrayList();
			}
			if(mStationsPendingAddToPresets != null) {
				mStationsPendingAddToPresets.add(stationId);
			}
			
			if(mPresetStationListCache != null) {
				mPresetStationListCache.add(stationId);
			}
		
		}
		ref.hasFinished = false;
		waiters.put(stationids, ref);

		ProtocolTransactionManager.getInstance().stationsAddRequest(stationids, addStationRequestListener);

		return ref;
	}

	
	@Override
	public void removeStationFromPresets(List stationids,
			CallbackRemoveStation callback) {
		
		if (stationids != null && stationids.size() > 0) {
			deleteStationFromPresets(stationids, callback);
		} 
	}
	
	/**
	 * With a null callback no request is sent at all, since the waiter would be keyed by the
	 * callback; the other public config entry points below use the same gate.
	 */
	public void myAhaConfigUpNextCategorySelected(String selectedCategoryId,String configUrl,CallbackMyAhaConfigUpNextConfigSelected callback) {
		if (callback != null) {
			myAhaConfigItemUpNextCategorySelected(selectedCategoryId,configUrl,callback);
		}
		
	}
	
	/**
	 * Stores the waiter under the callback object and sends the category selection; the up-next
	 * category listener answers and removes the entry.
	 */
	private ResponseWaiter myAhaConfigItemUpNextCategorySelected(String selectedCategoryId,String configUrl, CallbackMyAhaConfigUpNextConfigSelected callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_MyAhaConfigUpNextCategorySelectedRequestListener myAhaConfigUpNextCategorySelectedListener = new TM_MyAhaConfigUpNextCategorySelectedRequestListener();
		myAhaConfigUpNextCategorySelectedListener.callback = callback;
		ref.hasFinished = false;
		waiters.put(callback, ref);
		ALog.i(TAG, "myAhaConfigItemStationAddDeleteReorder ---------listener::"+myAhaConfigUpNextCategorySelectedListener);
		ProtocolTransactionManager.getInstance().myAhaConfigUpNextCategorySelectRequest(selectedCategoryId,configUrl,myAhaConfigUpNextCategorySelectedListener);
		ALog.i(TAG, "myAhaConfigItemUpNextCategorySelected ---------myAhaConfigItemUpNextCategorySelected called"+myAhaConfigUpNextCategorySelectedListener);
		return ref;
	
		
	}
	
	/**
	 * This entry point and the next two differ only in the action string they pass, "delete",
	 * "add" or "reorder". All three use the station-details listener, so an edit's answer arrives
	 * through onConfigStationInfoResponse.
	 */
	public void myAhaConfigStationDelete(List stationids, String configUrl,CallbackMyAhaConfigStationDetails callback) {
		
		if (callback != null ) {
			myAhaConfigItemStationAddDeleteReorder(stationids,configUrl,"delete",callback);
		}
		
	}
	public void myAhaConfigStationAdd(List stationids, String configUrl,CallbackMyAhaConfigStationDetails callback) {
		
		if (callback != null ) {
			myAhaConfigItemStationAddDeleteReorder(stationids,configUrl,"add",callback);
		}
		
	}
	public void myAhaConfigStationReorder(List stationids, String configUrl,CallbackMyAhaConfigStationDetails callback) {
		
		if (callback != null ) {
			myAhaConfigItemStationAddDeleteReorder(stationids,configUrl,"reorder",callback);
		}
		
	}
	
	
	/**
	 * Shared body for the three edit actions. Keying by callback means one callback reused for two
	 * overlapping edits shares a single waiter entry, and the later answer then finds nothing.
	 */
	private ResponseWaiter myAhaConfigItemStationAddDeleteReorder(List stationids, String configUrl,String actionType, CallbackMyAhaConfigStationDetails callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_MyAhaConfigStationDetailsInfoRequestListener myAhaConfigListener = new TM_MyAhaConfigStationDetailsInfoRequestListener();
		myAhaConfigListener.callback = callback;
		ref.hasFinished = false;
		waiters.put(callback, ref);
		ALog.i(TAG, "myAhaConfigItemStationAddDeleteReorder ---------listener::"+myAhaConfigListener);
		ProtocolTransactionManager.getInstance().myAhaConfigStationEditRequest(stationids,configUrl,actionType,myAhaConfigListener);
		ALog.i(TAG, "myAhaConfigItemStationAddDeleteReorder ---------myAhaConfigDetailsStationRequest called"+myAhaConfigListener);
		return ref;
	
		
	}
	

	public void myAhaConfigUpNextList(String configUrl,CallbackMyAhaConfigUpNextDetails callback) {
		
		if (callback != null ) {
			configUpNextDetailsForMyAha(configUrl,callback);
		}
		
	}

	/**
	 * Requests the up-next options for one config URL; the answer is parsed from "options" and
	 * "header" by the up-next details listener.
	 */
	private ResponseWaiter configUpNextDetailsForMyAha(String configUrl,CallbackMyAhaConfigUpNextDetails callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_MyAhaConfigUpNextDetailsInfoRequestListener configListener = new TM_MyAhaConfigUpNextDetailsInfoRequestListener();
		configListener.callback = callback;
		ALog.i(TAG, "configUpNextDetailsForMyAha ---------listener::"+configListener);
		ref.hasFinished = false;
		waiters.put(callback, ref);

		ProtocolTransactionManager.getInstance().myAhaConfigUpNextDetailsRequest(configUrl,configListener);
		
		ALog.i(TAG, "configUpNextDetailsForMyAha Station ---------configUpNextDetailsForMyAha called"+configListener);
		return ref;
	
		
	}
	

	public void myAhaConfigStationsList(String configUrl,CallbackMyAhaConfigStationDetails callback) {
		
		if (callback != null ) {
			configStationDetailsForMyAha(configUrl,callback);
		}
		
	}

	/**
	 * Requests the station list for one config URL and reuses the station-details listener that
	 * also answers edits, parsing "stations" and "addMoreUrl".
	 */
	private ResponseWaiter configStationDetailsForMyAha(String configUrl,CallbackMyAhaConfigStationDetails callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_MyAhaConfigStationDetailsInfoRequestListener myAhaConfigListener = new TM_MyAhaConfigStationDetailsInfoRequestListener();
		myAhaConfigListener.callback = callback;
		ALog.i(TAG, "configDetailsForMyAha ---------listener::"+myAhaConfigListener);
		ref.hasFinished = false;
		waiters.put(callback, ref);

		ProtocolTransactionManager.getInstance().myAhaConfigStationDetailsRequest(configUrl,myAhaConfigListener);
		ALog.i(TAG, "configDetailsForMyAha Station ---------myAhaConfigDetailsStationRequest called"+myAhaConfigListener);
		return ref;
	
		
	}
	

	public void myAhaConfigDetailsList(CallbackMyAhaConfigDetails callback) {
		
		if (callback != null ) {
			configDetailsForMyAha(callback);
		}
		
	}

	/**
	 * Requests the list of available configs; the answer is parsed from "myAhaConfig".
	 */
	private ResponseWaiter configDetailsForMyAha(CallbackMyAhaConfigDetails callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_myAhaConfigDetailsInfoRequestListener myAhaConfigDetailsListener = new TM_myAhaConfigDetailsInfoRequestListener();
		myAhaConfigDetailsListener.callback = callback;
		ALog.i(TAG, "configDetailsForMyAha ---------listener::"+myAhaConfigDetailsListener);
		ref.hasFinished = false;
		waiters.put(callback, ref);

		ProtocolTransactionManager.getInstance().myAhaConfigDetailsStationRequest(myAhaConfigDetailsListener);
		ALog.i(TAG, "configDetailsForMyAha Station ---------myAhaConfigDetailsStationRequest called"+myAhaConfigDetailsListener);
		return ref;
	
		
	}
	

	public void sortingTypesSupportedByPresets(CallbackSortingInformation callback) {
		
		if (callback != null ) {
			sortingTypesForPresets(callback);
		}
		
	}

	/**
	 * Public, so it can be reached without the null gate; a null callback then becomes a null
	 * waiter key, which HashMap allows.
	 */
	public ResponseWaiter sortingTypesForPresets(CallbackSortingInformation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_PresetSortingTypesInfoRequestListener presetSortingTypesListener = new TM_PresetSortingTypesInfoRequestListener();
		presetSortingTypesListener.callback = callback;
		ALog.i(TAG, "sortingTypesForPresets Station---------listener::"+presetSortingTypesListener);
		ref.hasFinished = false;
		waiters.put(callback, ref);

		ProtocolTransactionManager.getInstance().presetStationsSortingTypeInfoStationRequest(presetSortingTypesListener);
		ALog.i(TAG, "sortingTypesForPresets Station---------presetStationsSortingTypeInfoStationRequest called"+presetSortingTypesListener);
		return ref;
	
		
	}
	
	
	/**
	 * Delete for a list of ids. Pending adds and preset id cache entries for each id are removed
	 * up front, and the waiter is keyed by the list. On success each id is removed from
	 * StationCache; on failure nothing is restored, unlike the single remove.
	 */
	public ResponseWaiter deleteStationFromPresets(List stationIdList, CallbackRemoveStation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_DeleteStationRequestListener deleteStationRequestListener = new TM_DeleteStationRequestListener();
		deleteStationRequestListener.stationIdList= stationIdList;
		deleteStationRequestListener.callback = callback;
		
		// Drop any adds that are still pending for these stations
		for(int i=0;i<stationIdList.size();i++) {
			// Elements may be any object; their string form is the id used for every lookup.
			String stationId = stationIdList.get(i).toString();
			removeFromPendingAddToPresetsList(stationId);
			
			if(mPresetStationListCache != null && mPresetStationListCache.contains(stationId)) {
			mPresetStationListCache.remove((Object) stationId);
			}	
		}
		
		ref.hasFinished = false;
		waiters.put(stationIdList, ref);
		
		ProtocolTransactionManager.getInstance().deleteStationRequest(stationIdList, deleteStationRequestListener);
		
		return ref;
	}
	

	/**
	 * Forwards without a waiter; the outcome reaches the caller only through the callback.
	 */
	public void sendMyAhaConfigChangeDetails(List configChangesList,CallbackMyAhaConfigChangesSent callback) {
		
		sendConfigChanges(configChangesList,callback);
	}

	
	
	/**
	 * No waiter is stored, so the listener calls back whenever the answer arrives, even after
	 * resetAll.
	 */
	public void sendConfigChanges(List configChangesList, CallbackMyAhaConfigChangesSent callback) {
		
		TM_SentMyAhaConfigChangesListener sendMyAhaConfigChangesListener = new TM_SentMyAhaConfigChangesListener();
		sendMyAhaConfigChangesListener.callback = callback;
		
		ProtocolTransactionManager.getInstance().myAhaConfigChangesRequest(configChangesList,sendMyAhaConfigChangesListener);
		
	}
	
	

	@Override
	public void reorderStationFromPresets(List obj, CallbackReorderStation callback) {
		
		reorderStation(obj,callback);
	}
	
	
	/**
	 * Only sends the new order; no local list is reordered or invalidated here, and the answer
	 * goes straight to the callback.
	 */
	public void reorderStation(List stationIds, CallbackReorderStation callback) {
		
		TM_ReorderStationRequestListener reorderStationRequestListener = new TM_ReorderStationRequestListener();
		reorderStationRequestListener.callback = callback;
		
		ProtocolTransactionManager.getInstance().reorderStationRequest(stationIds,reorderStationRequestListener);
		
	}
	
	

	@Override
	public void sortStationsInPresets(int sortType,
			CallBackSortStations callback) {
		
		TM_SortStationsRequestListener sortStationRequestListener = new TM_SortStationsRequestListener();
		sortStationRequestListener.callback = callback;
		ProtocolTransactionManager.getInstance().sortStationRequest(sortType,sortStationRequestListener);
		
	}	

	/**
	 * Uses only the first element of obj and ignores the rest, so ["s1","s2"] removes only s1; obj
	 * must be non-empty. The element's string form is looked up as a station id in StationCache,
	 * and the request carries that station's smId while the listener and waiter use the string.
	 * The station must already be cached.
	 */
	public ResponseWaiter removeStation(List obj, CallbackRemoveStation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;

		TM_RemoveStationRequestListener removeStationRequestListener = new TM_RemoveStationRequestListener();
		removeStationRequestListener.stationId = obj.get(0).toString();
		removeStationRequestListener.callback = callback;
		
		// Drop any add that is still pending for this station
		String stationId = obj.get(0).toString();
		removeFromPendingAddToPresetsList(stationId);
		
		// This check compares the raw element, whereas the pending removal above uses its
		// toString(); the two agree when elements are Strings.
		if(mPresetStationListCache != null && mPresetStationListCache.contains(obj.get(0))) {
			mPresetStationListCache.remove(obj.get(0));
		}
		
		ref.hasFinished = false;
		waiters.put(obj.get(0), ref);
		
		StationDescriptionImpl sd = new StationDescriptionImpl(stationId);
		StationImpl sImp = StationCache.Instance.getStationByDescription(sd);
		String smId = sImp.getStationDescription().getSmId();
		
		ProtocolTransactionManager.getInstance().removeStationRequest(smId, removeStationRequestListener);
		
		return ref;
	}
	
	
	@Override
	public ResponseWaiter removeStation(Station obj,
			CallbackRemoveStation callback) {
		
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();
		ref.startWaitTime = now;


		
		StationImpl stImp = (StationImpl) obj;
		removeFromPendingAddToPresetsList(stImp.getStationManagerId());
		String smId;
					
		if(stImp.usingNewProtocol){
			smId = stImp.getStationDescription().getSmId();
			TM_RemoveStationRequestListener removeStationRequestListener = new TM_RemoveStationRequestListener();
			removeStationRequestListener.stationId = stImp.getStationId();
			removeStationRequestListener.callback = callback;
			ref.hasFinished = false;
			waiters.put(stImp.getStationId(), ref);
			ProtocolTransactionManager.getInstance().removeStationRequest(smId, removeStationRequestListener);
		}else{
		smId = stImp.getStationId();
		TM_RemoveStationRequestListener removeStationRequestListener = new TM_RemoveStationRequestListener();
		removeStationRequestListener.stationId = stImp.getStationId();
		removeStationRequestListener.callback = callback;
		ref.hasFinished = false;
		waiters.put(stImp.getStationId(), ref);
	
		ProtocolTransactionManager.getInstance().removeStationRequest(stImp.getStationId(), removeStationRequestListener);
		}
		
		return ref;
	
	}

	@Override
	public ResponseWaiter addStation(Content contentObj,
			CallbackAddStation callback) {
		long now = System.currentTimeMillis() / 1000;
		ResponseWaiterImpl ref = new ResponseWaiterImpl();

		ContentImpl contentImpl = (ContentImpl)contentObj;
		if (!contentImpl.getCanAddToPresets()) {
			
			ref.hasFinished = true;
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(-1, "You cannot add the content source to your presets"));
			ResponseStatusImpl responseError = new ResponseStatusImpl(errorList);
			callback.onAddStationResponse(this, responseError);
			return ref;
	
		}
		else if (contentImpl.getParentStation() == null) {
			ref.hasFinished = true;
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(-1, "Content's parent station cannot be found."));
			ResponseStatusImpl responseError = new ResponseStatusImpl(errorList);
			callback.onAddStationResponse(this, responseError);
			return ref;
			
		}
		
		// The accepted path matches the id form, using the content's source station-manager id,
		// except that the preset id cache is not appended to.
		TM_AddStationRequestListener addStationRequestListener = new TM_AddStationRequestListener();
		addStationRequestListener.stationId = contentImpl.getSourceStationManagerId();
				
		if (mStationsPendingAddToPresets == null) {
			mStationsPendingAddToPresets = new ArrayList();
		}
		mStationsPendingAddToPresets.add(contentImpl.getSourceStationManagerId());
	   
		addStationRequestListener.callback = callback;
		ref.startWaitTime = now;
		ref.hasFinished = false;


		waiters.put(contentImpl.getSourceStationManagerId(), ref);


		ProtocolTransactionManager.getInstance().addStationRequest(contentImpl.getSourceStationManagerId(), addStationRequestListener);

		return ref;
	}
	
	
	@Override
	public void addListener(StationManagerListener l) {
		
		if (stationManagerListeners == null) {
			stationManagerListeners = new ArrayList();
		}
		stationManagerListeners.add(l);
	}

	@Override
	public void removeListener(StationManagerListener l) {
		if (stationManagerListeners != null) {
			stationManagerListeners.remove(l);
		}
		
	}
	
	/**
	 * Installs the policy and invalidates the unfiltered, filtered and featured lists, then
	 * rebuilds the filtered list at once. The unfiltered and featured lists stay null until read,
	 * while the preset id cache and pending adds are kept.
	 */
	public void setPolicyForSession(Policy policy, boolean notifyListeners, boolean isPolicyUpdateRequired) {
		
		CurrentPolicy.Instance.setPolicy(policy, isPolicyUpdateRequired);
		this.presetStationList = null;	
		filteredPresetStationList = null;
		quickMixStationList = null;

		getPresetStationList(); // Rebuild the filtered preset list
		
		
		if (notifyListeners) {
			sendStationListChangeNotification();
		}
		
	}

	@Override
	public void getStationDetails(String paramStr, IStationInfoRequestListener listener) {
		String categoryPath = Util.getParameterValue(paramStr, "categoryPath");
		String stationId = Util.getParameterValue(paramStr, "stationId");
	
		ProtocolTransactionManager.getInstance().requestStationDetailWidgetForDiscovery(categoryPath, stationId, listener);
	}
	
	@Override
	public void getStationDetailsBySmId(String categoryPath, String stationId, IStationInfoRequestListener listener) {
		ProtocolTransactionManager.getInstance().requestStationDetailWidgetForDiscovery(categoryPath, stationId, listener);
	}	
	
	@Override
	public void sendStationOpenCloseAction(StationImpl stImpl, String contentId, ActionDefinitionType actionDefType, 
			BeaconManager.AsynchronousActionResultListener listener) {

					
		ProtocolTransactionManager.getInstance().sendOpenCloseActionForRSM(stImpl, actionDefType, contentId, 0, 0, 0, false, null, listener);
		
	}

	
	
	
	@Override
	public void sendStationActionSync(StationImpl stImpl,
			ActionDefinitionType actionDefType, ContentImpl cImpl, long elapsedTime,
			long elapsedBytes, long listenTime, long newPositionTime, boolean discoverMode,
			StationImpl.PlayerSyncActionListener listener) {
		
		
		ProtocolTransactionManager.getInstance().sendStationActionForRSMSync(stImpl, actionDefType, cImpl, elapsedTime, elapsedBytes, listenTime, newPositionTime, false, null, discoverMode, listener);
		
	}


	@Override
	public void sendStationAction(StationImpl stImp,
			ActionDefinitionType actionDefType, String contentId, long elapsedTime, long elapsedBytes, long listenTime, long newPositionTime, BeaconManager.AsynchronousActionResultListener listener) {
		ProtocolTransactionManager.getInstance().sendStationActionForRSM(stImp, actionDefType, contentId, elapsedTime, elapsedBytes, listenTime, newPositionTime, false, null, listener);
		
	}


	@Override
	public void sendStationLikeDislikeAction(StationImpl stImp,
			 ActionDefinitionType actionDefType, String contentId, long elapsedTime, long elapsedBytes, long listenTime, boolean likeStatus, BeaconManager.AsynchronousActionResultListener listener) {

		 ProtocolTransactionManager.getInstance().sendStationActionForRSM(stImp, actionDefType, contentId, elapsedTime, elapsedBytes, listenTime, -1, likeStatus, null, listener);
		 
	 }

	
	
	@Override
	public void sendStationMoreDataAction(StationImpl stImp,
			ActionDefinitionType actionDefType, String contentId, String direction, BeaconManager.AsynchronousActionResultListener listener) {
		// Carries only the direction. The numeric fields are 0 and -1.
		ProtocolTransactionManager.getInstance().sendStationActionForRSM(stImp, actionDefType, contentId, 0, 0, 0, -1, false, direction, listener);
		
	}
	/**
	 * Builds the id cache from StationCache.getPresetStations, skipping stations whose class
	 * equals "lbs" ignoring case. Whenever the list is empty it is refilled into the same object,
	 * so references from earlier calls see the new ids. Example: presets P1 (class "x") and P2
	 * (class "LBS") give [P1's id]; if every preset is "lbs" the list stays empty and each call
	 * rescans.
	 */
	public ArrayList getPresetStationListCache() {
		if(mPresetStationListCache == null) {
			mPresetStationListCache = new ArrayList();			
			
			List templist = StationCache.Instance.getPresetStations();
			
			List finaltemplist = new ArrayList();			
			
			for(int i=0;i<templist.size();i++) {
				StationImpl station = ((StationImpl)templist.get(i));
				if(!station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")){
					finaltemplist.add(station);
					mPresetStationListCache.add(station.getStationManagerId());
				}
			}
				
		} else if (mPresetStationListCache != null && mPresetStationListCache.size() == 0) {
		
			// Same filter as above, appended into the existing empty list instead of a new one.
			List templist = StationCache.Instance.getPresetStations();
			
			List finaltemplist = new ArrayList();			
			
			for(int i=0;i<templist.size();i++) {
				StationImpl station = ((StationImpl)templist.get(i));
				if(!station.getStationDescription().getStationClass().equalsIgnoreCase("lbs")){
					finaltemplist.add(station);
					mPresetStationListCache.add(station.getStationManagerId());
				}
			}
		}
		return mPresetStationListCache;
	}
	
	
	
	


	
	/**
	 * Answers a delete keyed by the caller's id list, the same object stored by
	 * deleteStationFromPresets.
	 */
	private class TM_DeleteStationRequestListener implements RemoveStationRequestListener{
		CallbackRemoveStation callback;
		List stationIdList;
		
		@Override
		public void RemoveStationSuccessful() {
			// A null entry means resetAll cleared the map or the key was already answered, so
			// nothing is reported.
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationIdList);
			if (ref == null) {
				return;
			}
	
			ALog.e(TAG, "RemoveStationSuccessful");
			
			// Each id's string form becomes a description and is removed from StationCache by
			// description and by smId, which also invalidates both preset lists.
			for(int i=0;i<stationIdList.size();i++) {
				String stationId = stationIdList.get(i).toString();
				StationDescriptionImpl sd1 = new StationDescriptionImpl(stationId);

				ALog.e(TAG, "stationToRemove getStationId= " + sd1.getStationId());
				ALog.e(TAG, "stationToRemove getSmId= " + sd1.getSmId());
				
				removeStation(sd1);
			}
			
			
			// Each listener gets one notification for the whole batch, not one per id.
			if (stationManagerListeners != null) {
				int iCount = stationManagerListeners.size();
				for (int i = 0; i < iCount; i++) {
					ErrorImpl error = new ErrorImpl(0, "Station(s) Removed from Station Manager");
					((StationManager.StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(StationManagerImpl.this, error);
				}
			}
			
			List errorList = new ArrayList();
	//
	// Also note in no error response, the error list will contain an empty array list (not null).
	//
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				callback.onRemoveStationResponse(StationManagerImpl.this, impl);
			}
			
					
			// Set after the callback runs, so a callback that checks this waiter still sees
			// hasFinished false.
			ref.hasFinished = true;
			waiters.remove(stationIdList);
			
		}

		@Override
		public void RemoveStationUnsuccessful(ErrorCode errorCode) {
			// Pending and preset id entries were dropped when the delete was sent and are not
			// restored here.
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationIdList);
			if (ref == null) {
				return;
			}

			List errorList = new ArrayList();
	
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Session could not be created"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				callback.onRemoveStationResponse(StationManagerImpl.this, impl);
			}
			
			ref.hasFinished = true;
			waiters.remove(stationIdList);
			
		}
		
	}
	
	
	/**
	 * Answers a single remove keyed by one station id String.
	 */
	private class TM_RemoveStationRequestListener implements RemoveStationRequestListener {
		String stationId;
		CallbackRemoveStation callback;
		
		@Override
		public void RemoveStationSuccessful() {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationId);
			if (ref == null) {
				return;
			}
			
			StationDescriptionImpl sd = new StationDescriptionImpl(stationId);
			ALog.e(TAG, "stationToRemove getStationId= " + sd.getStationId());
			ALog.e(TAG, "stationToRemove getSmId= " + sd.getSmId());
			
			// Removes the station from StationCache by description and smId and invalidates both
			// preset lists.
			removeStation(sd);
			
			if (stationManagerListeners != null) {
				int iCount = stationManagerListeners.size();
				for (int i = 0; i < iCount; i++) {
					ErrorImpl error = new ErrorImpl(0, "Station(s) Removed from Station Manager");
					((StationManager.StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(StationManagerImpl.this, error);
				}
			}
			
			List errorList = new ArrayList();
	//
	// Also note in no error response, the error list will contain an empty array list (not null).
	//
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				callback.onRemoveStationResponse(StationManagerImpl.this, impl);
			}
			
					
			ref.hasFinished = true;
			waiters.remove(stationId);
		}

		@Override
		public void RemoveStationUnsuccessful(ErrorCode errorCode) {
			// A missing waiter ends here before the id is restored.
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationId);
			if (ref == null) {
				return;
			}
			
			//
			// If for any reason the remove layer fails we then add it back at the end of our list.
			// 
			
			if (mStationsPendingAddToPresets != null) {
				// Restored only if the list still exists; after resetLists it is null and the id
				// stays out.
				mStationsPendingAddToPresets.add(stationId);
			}
			
			if(mPresetStationListCache != null) {
			mPresetStationListCache.add(stationId);
			}

			List errorList = new ArrayList();
	
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Session could not be created"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				callback.onRemoveStationResponse(StationManagerImpl.this, impl);
			}
			
			ref.hasFinished = true;
			waiters.remove(stationId);
		}
	}
	
	
	/**
	 * Handles the answer to a multi-station add, keyed by the id list. A failure takes the ids back
	 * out of the pending list and the preset id cache.
	 */
	private class TM_StationsAddRequestListener implements AddStationRequestListener {
		/**
		 * The same List object used as the waiter key, also walked on failure to undo the pending
		 * entries.
		 */
		List stationIds;
		CallbackAddStation callback;
	
		@Override
		public void addStationSuccessful() {
			ALog.e(TAG, "TM_StationsAddRequestListener");
			// Success leaves the ids in the pending list and the preset id cache.
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationIds);
			if (ref == null) {
				return;
			}
			
			if (stationManagerListeners != null) {
				int iCount = stationManagerListeners.size();
				for (int i = 0; i < iCount; i++) {					
					ErrorImpl error = new ErrorImpl(0, "Station Added to Station Manager");
					((StationManager.StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(StationManagerImpl.this, error);
				}
			}
			
			List errorList = new ArrayList();
	//
	// Also note in no error response, the error list will contain an empty array list (not null).
	//
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				callback.onAddStationResponse(StationManagerImpl.this, impl);
			}
			
					
			ref.hasFinished = true;
			waiters.remove(stationIds);
			
		}

		@Override
		public void addStationUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationIds);
			if (ref == null) {
				return;
			}
			
			// Each id's string form loses one pending occurrence and one preset id cache
			// occurrence, undoing what stationAddPresets appended.
			for (int i = 0; i < stationIds.size(); i++) {
				String stationId = stationIds.get(i).toString();
				if (mStationsPendingAddToPresets != null) {
					mStationsPendingAddToPresets.remove(stationId);
				}
				if (mPresetStationListCache != null) {
					mPresetStationListCache.remove(stationId);
				}
			}

			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Error trying to add station"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				callback.onAddStationResponse(StationManagerImpl.this, impl);
			}
			
			ref.hasFinished = true;
			waiters.remove(stationIds);

		}


	}
	
	
	
	
	/**
	 * Answers a single add keyed by one station-manager id, for both the id form and the content
	 * form of addStation.
	 */
	private class TM_AddStationRequestListener implements AddStationRequestListener {
		String stationId;
		CallbackAddStation callback;
	
		@Override
		public void addStationSuccessful() {
			ALog.e(TAG, "TM_AddStationRequestListener");
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationId);
			if (ref == null) {
				return;
			}
			
			if (stationManagerListeners != null) {
				int iCount = stationManagerListeners.size();
				for (int i = 0; i < iCount; i++) {
					// Unlike the batch listener, the message names the added station id.
					ErrorImpl error = new ErrorImpl(0, "Station: " + stationId + " Added to Station Manager");
					((StationManager.StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(StationManagerImpl.this, error);
				}
			}
			
			List errorList = new ArrayList();
	//
	// Also note in no error response, the error list will contain an empty array list (not null).
	//
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				callback.onAddStationResponse(StationManagerImpl.this, impl);
			}
			
					
			ref.hasFinished = true;
			waiters.remove(stationId);
			
		}

		@Override
		public void addStationUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(stationId);
			if (ref == null) {
				return;
			}
			
			// Undoes one pending occurrence; the preset id cache is undone only if it exists.
			if (mStationsPendingAddToPresets != null) {
				mStationsPendingAddToPresets.remove(stationId);
			}
			
			if(mPresetStationListCache != null) {
			mPresetStationListCache.remove(stationId);
			}

			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Error trying to add station"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				callback.onAddStationResponse(StationManagerImpl.this, impl);
			}
			
			ref.hasFinished = true;
			waiters.remove(stationId);

		}


	}
	

	/**
	 * Plain pass-through with no waiter; the callback receives the answer directly.
	 */
	public void getShortcutsAppInfo(String shortcutsUrl,IGetShortcutsAppInfo callback) {
		ProtocolTransactionManager.getInstance().getShortcutsAppInfo(shortcutsUrl, callback);
		
	}
	
	/**
	 * One method handles both outcomes, and the error list always holds one entry built from the
	 * code and the server text, so callers must read the code rather than the list size.
	 */
	private class TM_MyAhaConfigUpNextCategorySelectedRequestListener implements MyAhaConfigUpNextCategorySelectedListener{

		CallbackMyAhaConfigUpNextConfigSelected callback;

		@Override
		public void configUpNextCategorySelectedInfo(ErrorCode errorCode, String responseString) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), responseString));
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);

			if (callback != null) {
				callback.onMyAhaUpNextConfigSelectedResponse(impl);
			}
			
			ref.hasFinished = true;
			waiters.remove(callback);
			
		}
		
	}
	
	/**
	 * No waiter lookup: every call from the transaction manager reaches the callback.
	 */
	private class TM_SentMyAhaConfigChangesListener implements SentMyAhaConfigChangesListener{

		CallbackMyAhaConfigChangesSent callback;
		
		@Override
		public void ConfigChangesAffectedSuccessful(JSONObject jsonObj) {
			
			List errorList = new ArrayList();
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	

			if (callback != null) {
				callback.onConfigChangesResponse(jsonObj,impl);
			}
			
		}

		@Override
		public void ConfigChangesAffectedUnSuccessful(ErrorCode errorCode) {
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Session could not be created"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				// Failure passes an empty JSONObject rather than null, so a callback can read it
				// without a null check.
				callback.onConfigChangesResponse(new JSONObject(),impl);
			}
			
		}
		
	}
	
	
	/**
	 * No waiter lookup; the callback receives the sort result directly.
	 */
	private class TM_SortStationsRequestListener implements SortStationRequestListener{

		CallBackSortStations callback;
		
		@Override
		public void sortStationSuccessful(String sortType, List stations) {
			
			List errorList = new ArrayList();
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				
				callback.onSortStationResponse(impl, sortType, stations);				
			}
			
		}

		@Override
		public void sortStationUnSuccessful(ErrorCode errorCode) {			

			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Session could not be created"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				// On failure the sort type and station list are null.
				callback.onSortStationResponse(impl, null, null);
			}
			
		}

	}
	
	

	/**
	 * No waiter lookup; both outcomes call onReorderStationResponse, distinguished only by the
	 * error list.
	 */
	private class TM_ReorderStationRequestListener implements ReorderStationRequestListener{

		CallbackReorderStation callback;
		
		@Override
		public void ReorderStationSuccessful() {
			
			List errorList = new ArrayList();
			
			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);	
			if (callback != null) {
				
				callback.onReorderStationResponse(StationManagerImpl.this, impl);
			}
			
		}

		@Override
		public void ReorderStationUnsuccessful(ErrorCode errorCode) {			

			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(), "Session could not be created"));

			ResponseStatusImpl impl = new ResponseStatusImpl(errorList);
			if (callback != null) {
				callback.onReorderStationResponse(StationManagerImpl.this, impl);
			}
			
		}

	}
	
	
	/**
	 * Parses up-next options for one config URL.
	 */
	private class TM_MyAhaConfigUpNextDetailsInfoRequestListener implements MyAhaConfigUpNextDetailsInfoRequestListener{

		CallbackMyAhaConfigUpNextDetails callback ;
		
		@Override
		public void configUpNextDetailsInfoSuccessful(JSONObject jsonReceived) {
			
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List upNextList = new ArrayList();
			
			String configUpNextHeader = null;

			if(jsonReceived != null) {
				// optJSONArray yields null when "options" is missing or not an array, and
				// optString yields "" when "header" is missing, so the header is "" rather than
				// null whenever the JSON is non-null.
				JSONArray jsonArray = jsonReceived.optJSONArray("options");
				
				configUpNextHeader = jsonReceived.optString("header");
				
				if(jsonArray != null) {
					int totalConfigsInUpNext = jsonArray.length();
				
					ALog.i(TAG, "Total number of UpNext Categories for Config : "+totalConfigsInUpNext);
					
					for(int i=0;i<totalConfigsInUpNext;i++) {
						JSONObject internalObj = jsonArray.optJSONObject(i);
						
						String myAhaUpNextCategoryID = null;
						String myAhaUpNextCategoryName = null;
						boolean isUpNextCategorySelected = false;
						
						// The opt getters never throw: a missing id or name becomes "", and a
						// missing selected flag becomes false.
						myAhaUpNextCategoryID = internalObj.optString("id");
						myAhaUpNextCategoryName = internalObj.optString("name");
						isUpNextCategorySelected = internalObj.optBoolean("selected");					
						
						MyAhaConfigUpNextInfoImpl impl = new MyAhaConfigUpNextInfoImpl();
						
						impl.setUpNextCategoryId(myAhaUpNextCategoryID);
						impl.setUpNextCategoryName(myAhaUpNextCategoryName);
						impl.setCategorySelected(isUpNextCategorySelected);
						
						upNextList.add(impl);
						
					}
					
				}

			}
			
			int size = upNextList.size();
			MyAhaConfigUpNextDetailsImpl impl = null;
			
			// A size is never negative, so the details object is always built, even around an
			// empty list; null JSON gives an empty list and a null header.
			if(size >= 0) {
				impl = new MyAhaConfigUpNextDetailsImpl(upNextList,configUpNextHeader);
			}
			if (callback != null) {
				// A null status marks success.
				callback.onConfigUpNextInfoResponse(impl, null);
			}
			
			ref.hasFinished = true;
			waiters.remove(callback);
						
		}

		@Override
		public void configUpNextDetailsInfoUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(),"SortingInfo Response Fail for Some Reason"));
			
			ResponseStatusImpl imp = new ResponseStatusImpl(errorList);
			if(callback != null)
				callback.onConfigUpNextInfoResponse(null,imp);
			ref.hasFinished = true;
			waiters.remove(callback);		
			
		}

	
		
	}
	
	
	/**
	 * Parses stations for one config URL and also answers the add, delete and reorder edits.
	 */
	private class TM_MyAhaConfigStationDetailsInfoRequestListener implements MyAhaConfigStationDetailsInfoRequestListener{

		CallbackMyAhaConfigStationDetails callback ;
		
		@Override
		public void configStationDetailsInfoSuccessful(JSONObject jsonReceived) {
			
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List configStationList = new ArrayList();
			String addMoreUrl = null;
			if(jsonReceived != null) {
				JSONArray jsonArray = jsonReceived.optJSONArray("stations");
				
				// Missing "addMoreUrl" gives "", not null.
				addMoreUrl = jsonReceived.optString("addMoreUrl");
				if(jsonArray != null) {
					int totalStationForConfig = jsonArray.length();
				
					ALog.i(TAG, "Total number of Station for Config : "+totalStationForConfig);
					
					for(int i=0;i<totalStationForConfig;i++) {
						try {
							JSONObject internalObj = jsonArray.optJSONObject(i);
							
							String myAhaConfigStId = null;
							String myAhaStationName = null;
							int myAhaStationOrder = 0;
							String myAhaStationIconUrl = null;
							
							// getString and getInt throw JSONException when id, name or order is
							// missing or of the wrong type; the catch skips only that entry.
							// iconURL is optional and defaults to "".
							myAhaConfigStId = internalObj.getString("id");
							myAhaStationName = internalObj.getString("name");
							myAhaStationOrder = internalObj.getInt("order");	
							myAhaStationIconUrl = internalObj.optString("iconURL");
							
							MyAhaConfigStationInfoImpl impl = new MyAhaConfigStationInfoImpl();
							
							impl.setStationId(myAhaConfigStId);
							impl.setStationName(myAhaStationName);
							impl.setStationOrder(myAhaStationOrder);
							impl.setStationIconUrl(myAhaStationIconUrl);
							
							configStationList.add(impl);
																
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}

			}
			
			int size = configStationList.size();
			MyAhaConfigStationDetailsImpl impl = null;
			
			// Always true, so an empty or unparsable list still yields a details object.
			if(size >= 0) {
				impl = new MyAhaConfigStationDetailsImpl(configStationList,addMoreUrl);
			}
			if (callback != null) {
				callback.onConfigStationInfoResponse(impl, null);
			}
			
			ref.hasFinished = true;
			waiters.remove(callback);
						
		}

		@Override
		public void configStationDetailsInfoUnsuccessful(ErrorCode errorCode,String toastMessage) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(),toastMessage));
			
			ResponseStatusImpl imp = new ResponseStatusImpl(errorList);
			if(callback != null)
				callback.onConfigStationInfoResponse(null,imp);
			ref.hasFinished = true;
			waiters.remove(callback);		
			
		}

	
		
	}
	
	/**
	 * Parses the list of available configs from "myAhaConfig".
	 */
	private class TM_myAhaConfigDetailsInfoRequestListener implements myAhaConfigDetailsInfoRequestListener{

		CallbackMyAhaConfigDetails callback ;
		
		@Override
		public void configDetailsInfoSuccessful(JSONObject jsonReceived) {
			
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List myAhaConfigList = new ArrayList();
			if(jsonReceived != null) {
				JSONArray jsonArray = jsonReceived.optJSONArray("myAhaConfig");
				if(jsonArray != null) {
					int totalConfigsAvailable = jsonArray.length();
				
					ALog.i(TAG, "Total number of Config Type Supported : "+totalConfigsAvailable);
					
					for(int i=0;i<totalConfigsAvailable;i++) {
						try {
							JSONObject internalObj = jsonArray.optJSONObject(i);
							
							String sortTypeId = null;
							String sortTypeName = null;
							int sortTypeOrder = 0;
							boolean enabledFlag = false;
							boolean isReorderable = false;
							// Records whether "enabled" was present, so callers can tell an absent
							// flag from false.
							boolean enabledKeyPresent = false;
							String configUrl = null;
							
							sortTypeId = internalObj.getString("id");
							sortTypeName = internalObj.getString("name");
							sortTypeOrder = internalObj.getInt("order");
							
							if(internalObj.has("enabled")){
								enabledFlag = internalObj.getBoolean("enabled");
								enabledKeyPresent = true;
							}
							
							// "reorderable" is required; an entry without it is skipped by the
							// catch below, even if its other fields parsed.
							isReorderable = internalObj.getBoolean("reorderable");	
							
							configUrl = internalObj.optString("configUrl");	
						
							MyAhaConfigInfoImpl impl = new MyAhaConfigInfoImpl();
							
							impl.setId(sortTypeId);
							impl.setName(sortTypeName);
							impl.setOrder(sortTypeOrder);
							impl.setIsEnableMentioned(enabledKeyPresent);
							impl.setEnabled(enabledFlag);
							impl.setReorderable(isReorderable);
							impl.setConfigUrl(configUrl);
							myAhaConfigList.add(impl);
																
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}

			}
			
			int size = myAhaConfigList.size();
			MyAhaConfigDetailsImpl impl = null;
			
			// Unlike the other parsers, zero entries give null details. Example: three entries all
			// missing "reorderable" leave impl null, so the callback gets null details and a null
			// status.
			if(size > 0) {
				impl = new MyAhaConfigDetailsImpl(myAhaConfigList);
			}
			if (callback != null) {
				callback.onConfigInformationResponse(impl, null);
			}
			
			ref.hasFinished = true;
			waiters.remove(callback);
						
		}

		@Override
		public void configDetailsInfoUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(),"SortingInfo Response Fail for Some Reason"));
			
			ResponseStatusImpl imp = new ResponseStatusImpl(errorList);
			if(callback != null)
				callback.onConfigInformationResponse(null,imp);
			ref.hasFinished = true;
			waiters.remove(callback);		
			
		}

	
		
	}
	
	/**
	 * Parses the preset sorting types offered by the server.
	 */
	private class TM_PresetSortingTypesInfoRequestListener implements presetSortingTypesInfoRequestListener{

		CallbackSortingInformation callback ;
		
		@Override
		public void presetSortingTypesInfoSuccessful(JSONObject jsonReceived) {
			
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List sortingInfoList = new ArrayList();
			SortingInfoDetailsImpl impl = null;
			if(jsonReceived != null) {
				JSONArray jsonArray = jsonReceived.optJSONArray("sortingInfo");
				if(jsonArray != null) {
					int totalSortingTypeFetched = jsonArray.length();
				
					ALog.i(TAG, "Total number of Sort Type Supported : "+totalSortingTypeFetched);
					
					for(int i=0;i<totalSortingTypeFetched;i++) {
						try {
							// getJSONObject throws for a non-object entry, and the catch skips
							// just that entry.
							JSONObject internalObj = jsonArray.getJSONObject(i);
							
							String sortTypeId = null;
							String sortTypeName = null;
							boolean isCurrentSortTypeSelected = false;
							
							sortTypeId = internalObj.getString("sortType");
							sortTypeName = internalObj.getString("sortTypeName");
							isCurrentSortTypeSelected = internalObj.getBoolean("currentSetOrder");						
							
							SortingInfoImpl sortingInfo = new SortingInfoImpl(sortTypeId,sortTypeName,isCurrentSortTypeSelected);
							
							sortingInfoList.add(sortingInfo);
																
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// Built whenever the array exists, even if every entry was skipped. It stays
					// null when the JSON or "sortingInfo" is absent, so the callback can then
					// receive null details and a null status together.
					impl = new SortingInfoDetailsImpl(sortingInfoList);
				}

			}
			
			if (callback != null) {
				callback.onSortingInfoResponse(StationManagerImpl.this, impl, null);
			}
			
			ref.hasFinished = true;
			waiters.remove(callback);
						
		}

		@Override
		public void presetSortingTypesInfoUnsuccessful(ErrorCode errorCode) {
			ResponseWaiterImpl ref = (ResponseWaiterImpl) waiters.get(callback);
			if (ref == null) {
				return;
			}
			
			List errorList = new ArrayList();
			errorList.add(new ErrorImpl(errorCode.getErrorCode(),"SortingInfo Response Fail for Some Reason"));
			
			ResponseStatusImpl imp = new ResponseStatusImpl(errorList);
			if(callback != null)
				callback.onSortingInfoResponse(StationManagerImpl.this, null, imp);
			// Cleanup mirrors the success path: the waiter is finished and removed after the
			// callback.
			ref.hasFinished = true;
			waiters.remove(callback);		
			
		}

	
		
	}
	
	
}
