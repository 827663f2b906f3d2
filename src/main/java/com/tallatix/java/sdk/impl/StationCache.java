/*
 * Keeps every known station in two lookup maps, one keyed by smId and one keyed by the mangled
 * station id, and sorts each station into a featured map or an unfiltered preset map keyed by raw
 * station id. Non-featured stations that pass the policy checks also go into a filtered preset
 * map. add fills the maps, and every removal path ends in removeByStationDescription, which clears
 * the station-id maps and then the smId entry. The three list getters rebuild their cached lists
 * from the maps only when a list is empty, sort it in place by preset index, and return an
 * unmodifiable view. Preset filtering consults CurrentPolicy through an include list, an exclude
 * list and excluded providers matched against a station's tags.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationCache {
	
	private static final String TAG = "StationCache";
	private static final boolean DEBUG = true;
	
	/**
	 * Process-wide shared instance with a private constructor; none of the methods synchronize, so
	 * concurrent use depends on the callers.
	 */
	public static final StationCache Instance = new StationCache();
	
	/**
	 * Keyed by the raw smId; only stations with a non-empty smId are stored here, and getSize
	 * counts this map.
	 */
	private final HashMap mAllStationsMapBySmId;
	/**
	 * Keyed by KlugeUtil.mangleStationId of the station id, never the raw id, so every lookup and
	 * removal by station id must mangle it the same way.
	 */
	private final HashMap mAllStationsMapByStationId;
	/**
	 * Cached lists built from the maps below; an empty list tells its getter to rebuild it, and
	 * the getters sort these lists in place before returning read-only views of them.
	 */
	private final List mFeaturedStationList;
	private final List mUnFilteredPresetStationList;
	private final List mFilteredPresetStationsList;
	/**
	 * The featured and both preset maps are keyed by the raw, unmangled station id.
	 */
	private final HashMap mFeaturedStationMap;
	private final HashMap mUnFilteredPresetStationMap;
	/**
	 * Not final because getPresetStations replaces it with a newly filtered map.
	 */
	private HashMap mFilteredPresetStationMap;
	
	
	private StationCache() {
		mAllStationsMapBySmId = new HashMap();
		mAllStationsMapByStationId = new HashMap();
		mFeaturedStationList = new ArrayList();
		mUnFilteredPresetStationList = new ArrayList();
		mFilteredPresetStationsList = new ArrayList();
		mFeaturedStationMap = new HashMap();
		mUnFilteredPresetStationMap = new HashMap();
		mFilteredPresetStationMap = new HashMap();
	}
	
	private StationImpl getByStationId(String stationId) {
		ALog.d(TAG,"getByStationId = "+stationId);

		return (StationImpl) mAllStationsMapByStationId.get(KlugeUtil.mangleStationId(stationId));
	}
	
	private void putByStationId(String stationId, StationImpl station) {
		ALog.d(TAG,"putByStationId = "+stationId);

		mAllStationsMapByStationId.put(KlugeUtil.mangleStationId(stationId), station);
	}
	
	/**
	 * Removes the entry from the smId map under the value as given, without mangling;
	 * removeByStationDescription passes an smId here.
	 */
	private StationImpl localRemoveByStationId(String stationId) {
		ALog.d(TAG,"localRemoveBySmId = "+stationId);

		return (StationImpl) mAllStationsMapBySmId.remove(stationId);
	}
	
	/**
	 * Indexes one station in every map it qualifies for, and ignores a null station or
	 * description. A station with an empty smId is still stored by station id, and the featured
	 * and preset maps take its raw station id as the key even when that id is empty.
	 */
	public void add(StationImpl station) {

		if (null != station) {
			StationDescriptionImpl description = (StationDescriptionImpl) station.getStationDescription();

			if (null != description) {
				String smId = description.getSmId();
				String stationId = description.getStationId();

				if (StringUtility.isNotEmpty(smId)) {
					mAllStationsMapBySmId.put(smId, station);
				}

				if(StringUtility.isNotEmpty(stationId)) {
					putByStationId(stationId, station);
				} else {
					ALog.d(TAG,"add stationId is null for smId "+smId);
				}
				
				// Each station goes into either the featured map or the unfiltered preset map.
				// Preset filtering uses the policy current at this call, and a later policy change
				// only takes effect when getPresetStations re-filters.
				if(description.isFeatured()) {
					mFeaturedStationMap.put(stationId, station);
				} else {
					
					//Here we get the Unfiltered Preset Stations to be returned.
					mUnFilteredPresetStationMap.put(stationId, station);
					
					//Here we get the filtered account Preset Stations to be returned.
					if(!shouldExcludeFromPresetList(station)) {
						mFilteredPresetStationMap.put(stationId, station);
					}
				}
			}
		}
	}


	/**
	 * Returns false for null; otherwise returns the result of removeByStationDescription, which is
	 * true only if the station was found in the mangled-id map.
	 */
	public boolean removeStation(StationImpl station) {
		boolean result = false;
		if (null != station) {
			
			ALog.e(TAG,"removeStation station = "+station);

			result = removeByStationDescription((StationDescriptionImpl) station.getStationDescription());
		}

		return result;
	}
	
	/**
	 * Removes the station from every station-id-keyed map by the description's raw station id,
	 * then uses the removed station to drop its smId entry. Returns true only when the mangled-id
	 * map held the station. An empty id removes nothing, and a station stored only by smId is left
	 * in place.
	 */
	public boolean removeByStationDescription(StationDescriptionImpl description) {
		
		if(null != description) {
				
			String stationId = description.getStationId();
			
			if (StringUtility.isNotEmpty(stationId)) {
					
				//remove the station from all stations map
				StationImpl removed = (StationImpl) mAllStationsMapByStationId.remove(KlugeUtil.mangleStationId(stationId));
					
				//remove the station from the feature station map
				mFeaturedStationMap.remove(stationId);
					
				//remove the station from the preset station list
				mFilteredPresetStationMap.remove(stationId);

				mUnFilteredPresetStationMap.remove(stationId);

				if (null != removed) {
					
					StationDescriptionImpl removedDescription = (StationDescriptionImpl) removed.getStationDescription();
					
					// The smId is read from the cached station, not from the passed description,
					// so the entry removed is the one add stored.
					String smId = removedDescription.getSmId();

					if (StringUtility.isNotEmpty(smId)) {
						localRemoveByStationId(smId);
					}

					return true;
		    	}
		    }
		}
		
		return false;
	}
	
	/**
	 * Empties every map and list, so stations must be added again afterwards.
	 */
	public void clear() {
		ALog.d(TAG,"clear");

		mAllStationsMapBySmId.clear();
		mAllStationsMapByStationId.clear();
		
		mFeaturedStationMap.clear();
		mFilteredPresetStationMap.clear();
		mUnFilteredPresetStationMap.clear();
		mFeaturedStationList.clear();
		mFilteredPresetStationsList.clear();
		mUnFilteredPresetStationList.clear();
	}

	/**
	 * Drops only the cached lists, so the next call to each list getter rebuilds its list from the
	 * maps, which are kept.
	 */
	public void sessionRefreshClear() {
		ALog.d(TAG,"sessionRefreshClear");

		mFeaturedStationList.clear();
		mFilteredPresetStationsList.clear();
		mUnFilteredPresetStationList.clear();
	}
	
	/**
	 * Stations added with an empty smId are not counted.
	 */
	public int getSize() {
		return mAllStationsMapBySmId.size();
	}

	public StationImpl getBySmId(String smId) {
		return (StationImpl) mAllStationsMapBySmId.get(smId);
	}
	
	/**
	 * Returns a snapshot copy, so later changes to the cache do not show in it.
	 */
	public List getAllStationList() {
		List result = new ArrayList();
		result.addAll(mAllStationsMapByStationId.values());
		return Collections.unmodifiableList(result);
	}

	/**
	 * Unlike getAllStationList, this is a read-only view of the live key set, so it changes as
	 * stations are added or removed.
	 */
	public Set getAllStationsSmIds() {
		Set result = null;
		if(mAllStationsMapBySmId!=null){
			result = Collections.unmodifiableSet(mAllStationsMapBySmId.keySet());
		}
		return result;
	}
	
	/**
	 * First removes through the station's description, then drops the smId entry directly, and
	 * returns true if either step removed something. Example: for a station with an smId but an
	 * empty station id, removeStation returns false and the direct removal returns the station, so
	 * the result is true.
	 */
	public boolean removeBySmId(String smId) {
		boolean didRemove = false;
		
		ALog.e(TAG,"removeBySmId smId= "+smId);
		
		if (StringUtility.isNotEmpty(smId)) {
			
			ALog.e(TAG,"removeBySmId smId = "+smId);
			
			StationImpl removed = (StationImpl) mAllStationsMapBySmId.get(smId);
			
			// When no station has this smId, removed is null and removeStation returns false.
			didRemove = removeStation(removed);
			
			if (null != mAllStationsMapBySmId.remove(smId)) {
				didRemove = true;
			}
		}
		
		return didRemove;
	}

	
	
	
	
	/**
	 * Returns the station found under the mangled id, or null when the id is empty or unknown;
	 * whether the removal succeeded is not reported.
	 */
	public StationImpl removeByStationId(String stationId) {
		ALog.d(TAG,"removeBySmId stationId = "+stationId);

		StationImpl removed = null;
		
		if (StringUtility.isNotEmpty(stationId)) {
			
			removed = getByStationId(stationId);

			removeStation(removed);
		}
		
		return removed;
	}
	
	/**
	 * Looks the station up by the description's station id through the mangled-id map; a null
	 * description gives null.
	 */
	public StationImpl getStationByDescription(StationDescriptionImpl stationDescription) {
		
		StationImpl station = null; 
		if(null != stationDescription) {
			String stationId = stationDescription.getStationId();
			
			ALog.d(TAG,"Inside getStationByDescription for station:"+stationId);
			station = getByStationId(stationId);
		}
		
		return station;
	}
	

	/**
	 * Rebuilds the unfiltered preset map from all stations only when the map is empty, and refills
	 * the cached list from the map only when the list is empty; otherwise the existing list is
	 * reused.
	 */
	public List getUnfilteredPresetStationList() {
		
		List result = new ArrayList();
		
		//When we call this method for the first time after initializing the cahce instance,
		// we need to construct the unfiltered preset map from all cached stations.
		if(mUnFilteredPresetStationMap.size() == 0) {	  
		
				// Keys here come from StationImpl.getStationId rather than from the description's
				// id that add uses.
				for(Iterator allStationsIterator = mAllStationsMapByStationId.entrySet().iterator(); allStationsIterator.hasNext(); ) {
					
					Map.Entry station = (Map.Entry) allStationsIterator.next();
					StationImpl stationObject = (StationImpl) station.getValue();
					String stationId = stationObject.getStationId();
					StationDescription stationDescription = ((StationImpl)station.getValue()).getStationDescription();
				
					// A station without a description is skipped, so isFeatured is never called on
					// null.
					if(stationDescription != null && !stationDescription.isFeatured()) {
					
						mUnFilteredPresetStationMap.put(stationId, stationObject);
					}
				}
			
				//ATTENTION: We are using a new list result here.
				result.addAll(mUnFilteredPresetStationMap.values());
			
				//In this list we keep only those unfiltered stations.
				mUnFilteredPresetStationList.clear();
				mUnFilteredPresetStationList.addAll(result);
			
		} else {
			
			//When the cache is already initialized and unfiltered station map is already constructed,
			// we do not want to reconstruct a new stations list every time when the user wants a filtered station set. 
			if (mUnFilteredPresetStationList.size() == 0) {
				
				result.addAll(mUnFilteredPresetStationMap.values());
				mUnFilteredPresetStationList.clear();
				mUnFilteredPresetStationList.addAll(result);
			}
		}

		// Sorting runs on the internal list itself, so the returned view shows the sorted order
		// and also any later rebuild of that list.
		return Collections.unmodifiableList(getSortedStationList(mUnFilteredPresetStationList));		
	}
	
	/**
	 * When the filtered map is empty, filters the unfiltered preset list through the current
	 * policy and replaces the map. When only the cached list is empty, it re-filters the map's
	 * current values, so stations excluded earlier are not reconsidered.
	 */
	public List getPresetStations(){
		
		//When we call this method for the first time after initializing the cahce instance,
		// we need to construct the mFilteredPresetStationMap map to be returned.
		if(mFilteredPresetStationMap.size() == 0) {
			
			List unfilteredStations= getUnfilteredPresetStationList();
			// getUnfilteredPresetStationList returns a read-only view, and
			// getFilteredPolicyAndSignatureStations only reads from it.
			mFilteredPresetStationMap = getFilteredPolicyAndSignatureStations(unfilteredStations);
			
			//In this list we are only adding those station which we obtain via getFilteredPolicyAndSignatureStations
			mFilteredPresetStationsList.clear();
		    mFilteredPresetStationsList.addAll(mFilteredPresetStationMap.values());
			 
		} else {
			
			if (mFilteredPresetStationsList.size() == 0) {
				
				//ATTENTION: Here we are creating a new instance mFilteredPresetStationMap which previously 
				// used to hold the instance of another map
				mFilteredPresetStationMap = getFilteredPolicyAndSignatureStations(new ArrayList(mFilteredPresetStationMap.values()));

				mFilteredPresetStationsList.addAll(mFilteredPresetStationMap.values());
		
			}
		}
		
		return Collections.unmodifiableList(getSortedStationList(mFilteredPresetStationsList));
	}

	/**
	 * A null station is never treated as policy-based or as a signature station.
	 */
	private boolean isPolicyOrSignatureStation(StationImpl station) {
		return station != null && (station.isPolicyBased() || station.isSignatureStation());
	}
	
	/**
	 * Policy-based and signature stations are excluded by default. When there is a current policy,
	 * a station whose smId is on the include list is always kept. Otherwise the station is
	 * excluded if either exclude filter matches or the default applies. Example: a signature
	 * station whose smId is on the include list is kept, and a plain station whose tags name an
	 * excluded provider is dropped.
	 */
	private boolean shouldExcludeFromPresetList(StationImpl station) {
		boolean should = false; 
		
		if(null != station) {
			
		    should = isPolicyOrSignatureStation(station);
		    
		    if(CurrentPolicy.Instance.getPolicy() != null) {
		    	
		    	boolean shouldIncludeAsInPolicyBasedFliter = shouldIncludeAsInPolicyBasedFliter(station);
		    	if(shouldIncludeAsInPolicyBasedFliter) {
		    		should = false;
		    	} else {
		    		should = shouldExcludeAsInStationIdsFilter(station) || shouldExcludeAsInContentProvidersFilter(station) || should;
		    	}
		    }
			
			
		}
		
		return should;
	}

	/**
	 * Builds a new map from the list, keyed by StationImpl.getStationId. Null entries are skipped,
	 * and a null list gives an empty map.
	 */
	private HashMap getFilteredPolicyAndSignatureStations(List unfilteredStations) {
		
		HashMap filteredStationsMap = new HashMap();

		if(unfilteredStations != null) {

			Iterator iter = unfilteredStations.iterator();
			while (iter.hasNext()) {
					
				StationImpl stationObject = (StationImpl) iter.next();
				if (stationObject != null) {
					String stationId = stationObject.getStationId();
					
					if (!shouldExcludeFromPresetList(stationObject)) {
						filteredStationsMap.put(stationId, stationObject);
					}  else {
						ALog.d(TAG,"Preset Station with stationId "+stationObject.getStationId()+" got excluded from PresetList.");
					}
				}
			}
		}
		
		return filteredStationsMap;
	}

	/**
	 * Works like getUnfilteredPresetStationList, but for featured stations: the map is rebuilt
	 * from all stations only when empty, the list is refilled only when empty, and the list is
	 * then sorted in place.
	 */
	public List getFeaturedStationList() {
		   
		//When we call this method for the first time after initializing the cahce instance,
		// we need to construct the mFeaturedStationList list to be returned.
		List result = new ArrayList();
		
		  if(mFeaturedStationMap.size() == 0) {		   
			   
				for(Iterator allStationsIterator = mAllStationsMapByStationId.entrySet().iterator(); allStationsIterator.hasNext();) {
					Map.Entry station = (Map.Entry) allStationsIterator.next();
					StationImpl stationObject = (StationImpl) station.getValue();
					StationDescription stationDescription = ((StationImpl)station.getValue()).getStationDescription();
					String stationId = stationObject.getStationId();
					
					if(stationDescription != null && stationDescription.isFeatured()) {
						mFeaturedStationMap.put(stationId, stationObject);
					}
				}
				
			  //ATTENTION: We are using a new list result here.
			   result.addAll(mFeaturedStationMap.values());
			   mFeaturedStationList.clear();
			   mFeaturedStationList.addAll(result);
			   
		  } else {
			  if (mFeaturedStationList.size() == 0) {
				  result.addAll(mFeaturedStationMap.values());
				   mFeaturedStationList.clear();
				   mFeaturedStationList.addAll(result);
			  }
		  }
		  
		  return Collections.unmodifiableList(getSortedStationList(mFeaturedStationList));
	}

	/**
	 * The set is checked against this map's keys, which are mangled ids, so callers must pass ids
	 * in that same form.
	 */
	public boolean removeAllStationsNotInSet(Set stationIdList) {
		ALog.d(TAG,"entered removeAllStationsNotInSet");
		boolean result = false;
		
		// Stations are collected first and removed after the loop because removeStation changes
		// this map, and changing it during iteration would throw ConcurrentModificationException.
		LinkedList purgeList = new LinkedList();

		for (Iterator iter = mAllStationsMapByStationId.entrySet().iterator(); iter.hasNext();) {
			Map.Entry station = (Map.Entry) iter.next();

			if (!stationIdList.contains(station.getKey())) {
				ALog.d(TAG,"removeAllStationsNotInSet not in set "+station.getKey());

				purgeList.add(station.getValue());
			}
		}

		for(Iterator iter = purgeList.iterator(); iter.hasNext();) {
			if (removeStation((StationImpl)iter.next())) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true when the station's smId equals a non-empty id on the policy include list. The
	 * station must have a description. Returns false for a null station, no policy or an empty
	 * include list.
	 */
	private boolean shouldIncludeAsInPolicyBasedFliter(StationImpl station) {
		
		 if(station == null) {
			 ALog.d(TAG,"The passed station argement is null, hence not proceeding ahead.");
			 return false;
		 }
		 
		 
		 boolean inFilter = false;
		 Policy policy = CurrentPolicy.Instance.getPolicy();
		
		 if ( policy != null && policy.getIncludeStationCount() > 0) {
				
			 int total = policy.getIncludeStationCount();
				   
			 for (int idx = 0; idx < total; ++idx) {
					
				 String stationId = policy.getIncludeStationId(idx);
		   		
				 if (StringUtility.isEmpty(stationId)) {
					 ALog.d(TAG,"The station ID is empty in the include station list.");
					 continue;
				 }
		   		
				 if ( station.getStationDescription().getSmId() != null) {
					 ALog.i(TAG,"shouldIncludeAsInPolicyBasedFliter:: SmId:::"+station.getStationDescription().getSmId());
						 
					 if (station.getStationDescription().getSmId().equals(stationId)) {
						 inFilter = true;
						 break;
					 }
				 }
				
			}
					   
		}

		return inFilter;
		 

	 } 

	

	/**
	 * Matches the station's smId against the policy exclude list in the same way as the include
	 * filter; null ids are skipped, and the station must be non-null with a description.
	 */
	private boolean shouldExcludeAsInStationIdsFilter(StationImpl station) {
		boolean exclude = false;
		 
		   
		   Policy policy = CurrentPolicy.Instance.getPolicy();
		   
		   if (null != policy) {
			   
		   int total = policy.getExcludeStationCount();

			   for (int idx = 0; idx < total; ++idx) {

				   String stationId = policy.getExcludeStationId(idx);

				   if( stationId != null ) {
						if ( station.getStationDescription().getSmId() != null) {
							ALog.i(TAG,"shouldExcludeAsInStationIdsFilter:: SmId:::"+station.getStationDescription().getSmId());
						 	 if (station.getStationDescription().getSmId().equals(stationId)) {
						 	 exclude = true;
						 	 break;
						 }
						}
				   }
			   }
		   }
		   
		   return exclude;
		 

	 } 

	

	/**
	 * Reads the station's custom "tags" property as a comma-separated list of provider ids and
	 * returns true if any of them equals a provider on the policy's exclude list. Example: tags
	 * "p1,p2" with excluded provider "p2" gives true. No policy, no custom properties or no "tags"
	 * key gives false, and the outer loop stops at the first match.
	 */
	private boolean shouldExcludeAsInContentProvidersFilter(StationImpl station) {
		boolean exclude = false;
		 
		 
		   Policy policy = CurrentPolicy.Instance.getPolicy();
		   
		   
		   Map customProperties = station.getCustomProperties();
		   
		   
		   if (null != policy && null != customProperties) {
		   
		   int total = policy.getExcludeProviderCount();
		   for (int idx = 0; idx < total && !exclude; ++idx) {

		    String providerId = policy.getExcludeProvider(idx);

		    if (customProperties.containsKey("tags")) {
		     String tagProviders = (String) customProperties.get("tags");
		     String[] providerIds = Util.split(tagProviders,",");

		     for (int tx = 0; tx < providerIds.length; tx++) {
		      // equals is called on the policy value, so each excluded provider entry must be
		      // non-null.
		      if (providerId.equals(providerIds[tx])) {
		       exclude = true;
		       break;
		      }

		     }
		    }

		   }
		   }
		   return exclude;
		 

	 } 
	

	// Bubble sort by preset index, stopping early once a pass makes no swap.
	private List getSortedStationList(List list) {
		
	   int size = list.size();
	   
	   // Sorts the given list in place and returns the same object. Items swap only when the left
	   // index is strictly greater, so stations with equal preset indices keep their order.
	   // Example: indices 3,1,2 become 1,3,2 and then 1,2,3 in the first pass; the second pass
	   // makes no swap and stops.
	   for(int x=0;x<size; x++){
		   boolean moreSwapping = false;
		   int intPresetIndex;
		   int size1=size-1;
		   StationImpl tempobj;
		   for(int i=0;i<size1;i++){
		   intPresetIndex = ((StationImpl)list.get(i)).getPresetIndex();
		   if(intPresetIndex > ((StationImpl)list.get(i+1)).getPresetIndex()){
		      tempobj = (StationImpl)list.get(i+1);
			   	    list.set(i+1,list.get(i));
			   	    list.set(i,tempobj);
			   	 moreSwapping = true;
		      }
		    }

			  if(!moreSwapping){
			    break;
		  } 
		  }

		    return list;

		  
		 
	}
}
