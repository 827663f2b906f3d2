package com.tallatix.android.bp.utils;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationNotificationManager;
import com.tallatix.java.sdk.impl.api.search.SearchStation;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.util.StationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Provides conversion from StationId to generated long ID
 * as well as conversion from ContentId to generated long
 */

public class StationIdMapperDB implements IStationIdMapper, IAhaBinaryConstants {

    private static final String TAG = "StationIdMapperDB";
    private static final boolean DEBUG = false;
    /**
     * Set only by the combined (flag 3) path of initializeStationList and emptied by
     * clearStationListeners.
     */
    private List<Long> mStationIdsList;
    public List<Station> mStationList;
    /**
     * Previous station list, kept so listeners of removed stations can still be unregistered by
     * smId.
     */
    public List<Station> mOldStationList;
    private List<Station> mPresetStationList;
    private List<Station> mFeatureStationList;

    private List<Long> mFeatureStationIdList;
    private List<Long> mPresetStationIdList;

    private SearchStation mLocalSearchStation;
    private Station mOtherStation;
    private String mDownloadStationName;
    /**
     * Keyed by numeric station id. Mapping code locks on the map itself, and clearStationListeners
     * replaces the whole map.
     */
    private HashMap<Long, BPService.StationListenerImpl> mStationListenerMap = new HashMap<Long, BPService.StationListenerImpl>();

    public StationIdMapperDB() {
        log("Mapper instantiated.");
    }

    /**
     * Function for client to get the Id of the local search station, or -1;
     *
     * @return long ID
     */
    @Override
    public long getLocalSearchStationId() {
        // -1 means no local search station has been set.
        long searchId = -1;
        if (mLocalSearchStation != null)
            searchId = mLocalSearchStation.getUniqueThirdPartyId();
        return searchId;
    }

    @Override
    public void refresh() {
        try {
            ALog.e(TAG, "Write Lock Started");
            // Holds the service write lock for the whole forced reload. It is released in finally
            // even if the reload throws.
            BPService.getInstance().writeLock.lock();
            initializeStationList(true);
        } finally {
            BPService.getInstance().writeLock.unlock();
            ALog.e(TAG, "Write Lock finished");
        }
    }

    /**
     * Function for check the stationlist is empty or not
     *
     * @return boolean True if Station list has data else false
     */
    private boolean hasStations() {
        ALog.i(TAG, "hasStations method is called");
        boolean result;
        if (mStationList == null || mStationList.isEmpty()) {
            ALog.i(TAG, "mStationList is empty. returning as false");
            result = false;
        } else {
            ALog.i(TAG, "mStationList is not empty. returning as true--->" + mStationList.size());
            result = true;
        }
        return result;
    }

    /**
     * Function for getting the Facebook Station
     *
     * @return Station station
     */
    private Station getFacebookStation() {
        // mStationList is null until a station list has been loaded, and then no station matches.
        if (mStationList == null) {
            return null;
        }
        long count = mStationList.size();
        for (int i = 0; i < count; i++) {
            Station station = mStationList.get(i);
            // A station matches if its "facebook" property is "true" or its roomType is "facebook"
            // (both case-insensitive), or if stationHint is exactly "FACEBOOK". The first match in
            // list order is returned.
            String fob = (String) station.getCustomProperties().get("facebook");
            String roomType = (String) station.getCustomProperties().get("roomType");
            if (roomType != null && roomType.equalsIgnoreCase("facebook")) {
                fob = new String("true");
            }

            if (fob != null && fob.equalsIgnoreCase("true")) {
                return station;
            } else if ("FACEBOOK".equals(station.getCustomProperties().get("stationHint"))) {
                return station;
            }
        }
        return null;
    }

    /**
     * Function to check if the facebook is authorized
     *
     * @return boolean true if authorized else false
     */
    @Override
    public boolean isFacebookStationAuthorized() {
        boolean authorized = false;
        Station station = getFacebookStation();
        if (station != null) {
            // The station must exist and its external app state must be OK. A missing station
            // counts as not authorized.
            if (station.getExternalAppState() == StationAuthState.OK) {
                authorized = true;
            }
        }
        return authorized;
    }

    /**
     * Function for getting the twitter station
     *
     * @return Station twitter station
     */
    private Station getTwitterStation() {
        if (mStationList == null) {
            return null;
        }
        long count = mStationList.size();
        for (long i = 0; i < count; i++) {
            Station station = mStationList.get((int) i);
            String accStatus = (String) station.getCustomProperties().get("accStatus");
            String twitter = (String) station.getCustomProperties().get("twitter");
            // A "twitter" flag of "true" only counts when an accStatus property is also present. A
            // stationHint of exactly "TWITTER" matches on its own.
            if (twitter != null && twitter.equalsIgnoreCase("true")
                    && accStatus != null) {
                return station;
            } else if ("TWITTER".equals(station.getCustomProperties().get("stationHint"))) {
                return station;
            }
        }
        return null;
    }

    /**
     * Function for check the twitter station is authorized or not
     *
     * @return boolean true if authorized else false
     */
    @Override
    public boolean isTwitterStationAuthorized() {
        boolean authorized = false;
        Station station = getTwitterStation();
        if (station != null) {
            if (station.getExternalAppState() == StationAuthState.OK) {
                authorized = true;
            }
        }
        return authorized;
    }

    /**
     * Function for Initialise the the StationList
     * We will create the new StationList for each request to load the new Station.
     * It can support Preset station only, Featured station only and both station
     *
     * @param isDBUpdate boolean true when db updated
     * @return List which returns the StationId
     */
    synchronized public List<Long> initializeStationList(boolean isDBUpdate) {
        ALog.i(TAG, "initializeStationList called--->" + BPService.sStationsFilterFlag + ":::isDBUpdate-->" + isDBUpdate);

        // The lists are rebuilt when a reload is forced or there is nothing cached. Otherwise the
        // cached lists are reused and only the ids are recomputed for the current filter flag.
        if (isDBUpdate || (mStationList == null || mStationList.isEmpty())) {
            ALog.i(TAG, "DB update happened or Station list is empty");

            // mOldStationList is only moved forward when it already exists and the current list
            // has stations. An empty reload never overwrites the last known list.
            if (mOldStationList != null && (mStationList != null && !mStationList.isEmpty())) {
                mOldStationList = mStationList;
            }

            // A fresh list is created instead of calling clear(), so mOldStationList keeps the
            // previous stations. Those are needed later to find the smId of stations that have
            // disappeared, so their listeners can be removed.
            mStationList = new ArrayList<>();

            mPresetStationList = getStationImplList(StationModelManager.Instance.getAllPresetStations());
            mFeatureStationList = getStationImplList(StationModelManager.Instance.getAllFeaturedStations());

            ALog.i(TAG, "mPresetStationList size--->" + mPresetStationList.size());
            ALog.i(TAG, "mFeatureStationList size--->" + mFeatureStationList.size());

            // Featured stations are added before presets, so in the combined list (filter 3)
            // featured ids come first.
            if (mFeatureStationList != null) {
                mStationList.addAll(mFeatureStationList);
            }

            if (mPresetStationList != null) {
                mStationList.addAll(mPresetStationList);
            }

            if (mStationList != null) {
                // The first load that finds stations seeds mOldStationList. Until then, stale
                // listeners cannot be unregistered because no smId can be found for them.
                if (mOldStationList == null && !mStationList.isEmpty()) {
                    mOldStationList = mStationList;
                }
            }
        }

        ALog.i(TAG, "StationList Size--->" + mStationList.size());
        // Filter flag: 1 = preset only, 2 = featured only, 3 = both, 0 = no filter
        if (BPService.sStationsFilterFlag == 1) {
            ALog.i(TAG, "Getting the StationId list for only Preset Station");
            mPresetStationIdList = new ArrayList<Long>();
            mPresetStationIdList = getStaionIdListforStation(mPresetStationList);
            return mPresetStationIdList;
        } else if (BPService.sStationsFilterFlag == 2) {
            ALog.i(TAG, "Getting the StationId list for only Feature Station");
            mFeatureStationIdList = new ArrayList<>();
            mFeatureStationIdList = getStaionIdListforStation(mFeatureStationList);
            return mFeatureStationIdList;
        } else if (BPService.sStationsFilterFlag == 3) {
            ALog.i(TAG, "Getting the StationId list for Both Station");
            mStationIdsList = new ArrayList<>();
            mStationIdsList = getStaionIdListforStation(mStationList);
            return mStationIdsList;
        } else if (BPService.sStationsFilterFlag == 0) {
            ALog.i(TAG, "Station Filter is not there. So Default load preset Station");
            mPresetStationIdList = new ArrayList<>();
            mPresetStationIdList = getStaionIdListforStation(mPresetStationList);
            return mPresetStationIdList;
        }
        return null;
    }

    /**
     * Function to get the stationList and parse it for Station ID
     *
     * @param tempStationList List of Station
     * @return List which containing the stationId
     */
    private List<Long> getStaionIdListforStation(List<Station> tempStationList) {
        List<Long> stationIdsList;
        ALog.i(TAG, "setMappedStaionIdList called-->" + tempStationList);
        stationIdsList = new ArrayList<>();

        boolean explicitContentAllowed = SessionImpl.getInstance().getSettings().isPlayExplicit();
        int listSize = tempStationList.size();
        ALog.i(TAG, "stationlist size-->" + listSize);

        for (int i = 0; i < listSize; i++) {
            Station station = tempStationList.get(i);
            String stationId = station.getStationId();
            String stationName = station.getStationDescription().getName();
            long numericId = station.getUniqueThirdPartyId();
            // Explicit stations are skipped when the session disallows explicit play. They get no
            // id in the result and no listener.
            if ((station.getStationDescription().getExplicit() && !explicitContentAllowed)) {
                log("Skipped mapping as EXPLICIT_NOT_ALLOWED for station : " + stationName + " with stationId : " + stationId + " to value: " + numericId);
            } else {
                // One listener is kept per numeric id. A station that is already mapped keeps its
                // listener, so calling this again does not register twice with the SDK.
                synchronized (mStationListenerMap) {
                    if (!mStationListenerMap.containsKey(numericId)) {
                        // The break ends the whole loop, not just this station. This station and
                        // every later one are left out of the returned list, while earlier ones
                        // stay mapped.
                        if (!AppGlobals.Instance.isAhaAppServiceRunning()) {
                            ALog.i(TAG, "Attemped to add station to ID mapper with BPService not connected");
                            break;
                        } else {
                            BPService.StationListenerImpl stationListenerImpl = new BPService.StationListenerImpl();
                            mStationListenerMap.put(numericId, stationListenerImpl);
                            // Register for SDK station update
                            StationNotificationManager.Instance.addListener(station.getStationDescription().getSmId(), stationListenerImpl);
                        }
                    }
                }
                stationIdsList.add(numericId);
                log("Mapping station : " + stationName + " with stationId : " + stationId + " to value: " + numericId);
            }
        }

        // Stale check: any mapped id whose station is not in the full mStationList loses its
        // listener. It checks the full list, not the filtered one, so mapping presets only does
        // not drop listeners of featured stations.
        Set<Long> idSet;
        synchronized (mStationListenerMap) {
            idSet = mStationListenerMap.keySet();
        }
        if (idSet != null) {
            // Stale ids are collected first and removed in a second pass, because removing from
            // the map while iterating its key set would throw ConcurrentModificationException.
            List<Long> staleIdList = new ArrayList<Long>();
            Iterator<Long> idIterator = idSet.iterator();
            while (idIterator.hasNext()) {
                boolean found = false;
                long id = idIterator.next();
                for (int index = 0; index < mStationList.size(); index++) {
                    if (id == (mStationList.get(index)).getUniqueThirdPartyId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    staleIdList.add(id);
                }
            }

            synchronized (mStationListenerMap) {
                idIterator = staleIdList.iterator();
                while (idIterator.hasNext()) {
                    long id = idIterator.next();
                    // The smId needed to unregister is looked up in mOldStationList, since the
                    // station is no longer in mStationList. If it is not found there either, the
                    // map entry is dropped without calling removeListener.
                    if (mOldStationList != null && !mOldStationList.isEmpty()) {
                        for (int index = 0; index < mOldStationList.size(); index++) {
                            if (id == (mOldStationList.get(index)).getUniqueThirdPartyId()) {
                                StationNotificationManager.Instance.removeListener(mOldStationList.get(index).getStationDescription().getSmId(), mStationListenerMap.get(id));
                            }
                        }
                    }
                    mStationListenerMap.remove(id);
                }
            }
        }

        log("StationListener map :" + mStationListenerMap.toString());
        // listSize is the size of the input list, not of the returned list, which can be smaller
        // because of skipped or unmapped stations.
        log("Returned StationIdsList size : " + listSize);
        return stationIdsList;
    }

    /**
     * Function to get the Mapped StationIdList after reloading the stations
     *
     * @return List StationIdList
     */

    @Override
    public List<Long> getMappedStationIdsList() {
        ALog.i(TAG, "getMappedStationIdsList called.");

        return initializeStationList(true);
    }

    /**
     * Function to get the Mapped StationIdList, reloading only if there are no stations
     *
     * @return List StationIdList
     */
    @Override
    public List<Long> getMappedStationIdList() {
        ALog.i(TAG, "getMappedStationIdList called.");

        return initializeStationList(false);
    }

    /**
     * Runs on a map that has already been detached. The key array is a snapshot, so removing
     * entries inside the loop is allowed. A key whose station can no longer be resolved is neither
     * unregistered nor removed. An exception on one key is logged and the loop continues with the
     * next.
     */
    private void clearListeners(HashMap<Long, BPService.StationListenerImpl> map) {
        Object[] keyArray = map.keySet().toArray();
        log("clearStationListeners count = " + keyArray.length);
        int index = 0;
        for (Object keyObj : keyArray) {
            log("clearStationListeners top of loop");
            try {
                long stationId = (Long) keyObj;
                Station mappedStation = getStationByMappedStationId(stationId);
                if (mappedStation != null) {
                    BPService.StationListenerImpl stationListenerImpl = map.get(stationId);
                    if (stationListenerImpl != null) {
                        StationNotificationManager.Instance.removeListener(mappedStation.getStationDescription().getSmId(), stationListenerImpl);
                    }
                    log("clearStationListeners before remove");
                    map.remove(stationId);
                    log("clearStationListeners after remove index = " + index);
                    index++;
                }
            } catch (Exception e) {
                log("clearStationListeners exception " + e.getMessage());
            }
        }
    }

    /**
     * Function to clear the station listeners and the lists of stations and station IDs
     */
    @Override
    public void clearStationListeners() {
        log("clearStationListeners enter");

        if (mStationListenerMap != null) {
            HashMap<Long, BPService.StationListenerImpl> map;
            // The map is swapped out under the lock, so listeners registered from now on go into
            // the new map while the old ones are torn down outside the lock.
            synchronized (this) {
                map = mStationListenerMap;
                mStationListenerMap = new HashMap<Long, BPService.StationListenerImpl>();
            }

            // This must run before mStationList is cleared below, because clearListeners resolves
            // each id through getStationByMappedStationId, which searches that list.
            clearListeners(map);
        }
        synchronized (this) {
            if (mStationIdsList != null) {
                mStationIdsList.clear();
            }
            if (mStationList != null) {
                // When mOldStationList refers to the same list object, this also empties it.
                mStationList.clear();
            }
        }
        mOtherStation = null;
        log("clearStationListeners exit");
    }

    /**
     * Function to get stations by Id. It will be checked first with local search station.
     * if it is not there, then it will return the station from the list with the matching id
     *
     * @param mappedId Long Id
     * @return Station
     */
    @Override
    public Station getStationByMappedStationId(long mappedId) {
        ALog.i(TAG, "getStationByMappedStationId called-------------->" + mappedId);
        Station station = null;
        // The local search station takes priority. If a listed station has the same numeric id,
        // the search station is still returned.
        if (mLocalSearchStation != null) {
            if (mappedId == mLocalSearchStation.getUniqueThirdPartyId()) {
                // search station request
                ALog.i(TAG, "Requestfor LocalSearchStation.");
                station = mLocalSearchStation;
            }
        }
        // Linear scan, and the first station with a matching id wins.
        if (station == null && hasStations()) {
            ALog.i(TAG, "Inside station == null && hasStations()");
            int listSize = mStationList.size();
            ALog.i(TAG, "listSize===>" + listSize);
            for (int i = 0; i < listSize; i++) {
                Station station2 = mStationList.get(i);
                long hashValue = station2.getUniqueThirdPartyId();
                if (mappedId == hashValue) {
                    station = station2;
                    ALog.i(TAG, "stationId is equal to currentStationNumericId... getUniqueThirdPartyId : " + hashValue);
                    break;
                }
            }
        }
        if (station != null && station.getStationDescription() != null) {
            ALog.i(TAG, "Station found with stationId :: stationName ==>" + mappedId + " :: " + station.getStationDescription().getName());
        } else {
            ALog.i(TAG, "No station found with stationId : " + mappedId);
        }

        return station;
    }

    /**
     * Function to get stations by Id, using the numeric form of the given station ID.
     *
     * @param stationId Station ID
     * @return Station
     */
    @Override
    public Station getStationByStationId(String stationId) {
        return getStationByMappedStationId(getNumericStationId(stationId));
    }

    /**
     * Function to get the mapped content IDs of a station
     *
     * @param mappedStationId Long stationId
     * @return List interger id's list
     */
    @Override
    synchronized public List<Long> getMappedContentIdsList(long mappedStationId) {
        List<Long> contentIdsList = new ArrayList<Long>();
        Station station = null;

        if (mLocalSearchStation != null && mappedStationId == mLocalSearchStation.getUniqueThirdPartyId()) {
            // search station request
            station = mLocalSearchStation;
            ALog.i(TAG, "Requested content list for LocalSearchStation.");
        } else {
            ALog.i(TAG, "Requested content list for RequestedStation.");
            // The current station is used directly when its id matches, avoiding a scan of the
            // station list. Otherwise the id is looked up. If there is no current station at all,
            // the result is the empty list.
            station = CurrentStation.Instance.getStation();
            if (station != null) {
                if (station.getUniqueThirdPartyId() != mappedStationId) {
                    station = getStationByMappedStationId(mappedStationId);
                }
            }
        }

        // An unknown station yields an empty list, while a known station with no content even
        // after the DB reload yields null. Callers must handle both.
        if (station == null) {
            return contentIdsList;
        }

        List<Content> contentList = station.getContentList();
        int contentListSize = contentList.size();
        String stationName = station.getStationDescription().getName();
        log("Starting with " + contentListSize + " items in the content list for station: " + stationName);


        if (station == CurrentStation.Instance.getStation()) {
            ALog.i(TAG, "Content request for Currently playing Station---->" + mappedStationId);
            ContentImpl currenctContent = CurrentContent.Instance.getContent();
            ALog.i(TAG, "currentContent.getIsGhostContent()-->" + (currenctContent != null && currenctContent.getIsGhostContent()));

            if (currenctContent != null && currenctContent.getIsGhostContent()) {
                ALog.i(TAG, "So add the content in content list at 0th index");
                // getContentList hands out an unmodifiable copy.
                contentList = new ArrayList<Content>(contentList);
                contentList.add(0, currenctContent);
                contentListSize = contentList.size();
            }
        }


        if (contentListSize == 0) {
            ALog.i(TAG, "Content list is 0. So update the content list from DB for station--->"
                    + station.getStationDescription().getName());
            // The content is reloaded from the DB by station id, and the list is then read again
            // from the station rather than reusing the old reference.
            StationUtil.updateContentListForStationWithStationId(station
                    .getStationId());
            contentList = station.getContentList();
            contentListSize = contentList.size();
            ALog.i(TAG, "After updat the contentlist from DB-->"
                    + contentListSize);
            if (contentListSize == 0) {
                ALog.i(TAG,
                        "There is no Content available for this content from DB also. So no content can be play. ");
                return null;
            }
        }

        for (int i = 0; i < contentListSize; i++) {
            Content content = contentList.get(i);
            String contentId = content.getContentId();
            long mappedId = content.getUniqueThirdPartyId();
            contentIdsList.add(mappedId);
            log("MAPPING content " + contentId + " to value: " + mappedId + " Content Name:: " + content.getTitle());
        }

        log("Ended with " + contentListSize + "items in the content list for station: " + stationName);
        return contentIdsList;
    }

    /**
     * Function to convert the station ID returned by the API into its numeric ID
     *
     * @param stationId Station ID Api Returned.
     * @return Station numeric Id
     */
    @Override
    public long getNumericStationId(String stationId) {
        // Every "NEW" and "OLD" is removed before parsing, e.g. "NEW123" becomes 123. A leftover
        // that is not a number throws NumberFormatException, and a null id throws
        // NullPointerException.
        ALog.i(TAG, "Returning value--->" + Long.parseLong(stationId.replace("NEW", "").replace("OLD", "")));
        ALog.i(TAG, "getNumericStationId called Station id--->" + stationId);
        return Long.parseLong(stationId.replace("NEW", "").replace("OLD", ""));
    }

    /**
     * Function to set Local Search Station
     *
     * @param station Search Station which is called while getting the search result.
     */
    @Override
    public void setLocalSearchStation(SearchStation station) {
        mLocalSearchStation = station;
    }

    /**
     * Function to know if we have more next content available
     *
     * @param mappedId Station Id
     * @return return true if have more next content available in station otherwise false
     */
    @Override
    public boolean isMoreNextContentAvailableForStationId(long mappedId) {
        boolean result = false;
        Station station = getStationByMappedStationId(mappedId);
        // An unknown id gives false, the same as a station with no further content.
        if (station != null) {
            result = station.isMoreNextContentAvailable();
        }
        return result;
    }

    /**
     * Function to know if we have more previous content available
     *
     * @param mappedId Station Id
     * @return return true if have more previous content available in station otherwise false
     */
    @Override
    public boolean isMorePreviousContentAvailableForStationId(long mappedId) {
        boolean result = false;
        Station station = getStationByMappedStationId(mappedId);
        if (station != null) {
            result = station.isMorePreviousContentAvailable();
        }
        return result;
    }

    /**
     * Function for check mapped station exist or not in the station ID list
     *
     * @param mappedId Station ID
     * @return true if id exist for station otherwise false
     */
    @Override
    public boolean isMappedStationIdExist(long mappedId) {
        boolean result = false;
        // Only mStationIdsList is checked, and it is filled only when the filter flag is 3. With
        // other filters, this returns false until such a load has happened.
        if (mStationIdsList != null && !mStationIdsList.isEmpty()) {
            result = mStationIdsList.contains(mappedId);
        }
        return result;
    }

    /**
     * Function for Id which is mapped while calling getMappedContentIdList
     *
     * @param mappedContentId content ID which is mapped in getMappedContentIdList
     * @return return the content object using this id
     */
    @Override
    public Content getContentByMappedContentId(long mappedContentId) {
        ALog.i(TAG, "getContentByMappedContentId called with contentId---->" + mappedContentId);
        Station station = null;
        // Integer division drops the low six decimal digits, e.g. 42000017 / 1000000 = 42. The
        // result is only compared with the local search station's id. Any other id falls through
        // to the current station.
        long stationId = mappedContentId / 1000000;
        if (mLocalSearchStation != null && stationId == mLocalSearchStation.getUniqueThirdPartyId()) {
            // search station request
            station = mLocalSearchStation;
            ALog.i(TAG, "Requested content list for LocalSearchStation in getContentByMappedContentId.");
        } else {
            ALog.i(TAG, "Getting the Current staion");
            station = CurrentStation.Instance.getStation();
        }
        if (station != null) {
            // Only the chosen station's content is searched. An id belonging to another station
            // returns null.
            List<Content> contentList = station.getContentList();
            int contentListSize = contentList.size();

            ALog.i(TAG, "contentListSize-----> " + contentListSize);

            if (contentListSize == 0) {
                ALog.i(TAG, "Content list is 0. So update the content list from DB for station--->" +
                        station.getStationDescription().getName());
                StationUtil.updateContentListForStationWithStationId(station.getStationId());
                contentList = station.getContentList();
                contentListSize = contentList.size();
                ALog.i(TAG, "After updat the contentlist from DB-->" + contentListSize);
                if (contentListSize == 0) {
                    ALog.i(TAG, "There is no Content available for this content from DB also. So no content can be play. ");
                    return null;
                }
            }
            for (int i = 0; i < contentListSize; i++) {
                Content content = contentList.get(i);
                ALog.i(TAG, "content.getUniqueThirdPartyId()------> " + content.getUniqueThirdPartyId());
                if (content.getUniqueThirdPartyId() == mappedContentId) {
                    ALog.i(TAG, "content.getUniqueThirdPartyId() is equal to contentId. " +
                            "So returning the content object with uniqueThirdPartyId --> " + mappedContentId +
                            "   Name:::" + content.getTitle());
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Function to convert StationModels into Station objects
     *
     * @param stationModelList List of Station model
     * @return list of station return from SDK layer
     */
    private List<Station> getStationImplList(List<StationModel> stationModelList) {
        List<Station> stationList = new ArrayList<>();

        if (stationModelList != null && !stationModelList.isEmpty()) {
            for (StationModel stationModel : stationModelList) {
                Station station = StationUtil.stationImplFrom(stationModel);
                stationList.add(station);
            }
        }
        return stationList;
    }

    /**
     * Function to get the localsearch station
     *
     * @return SearchStation
     */
    @Override
    public SearchStation getLocalSearchStation() {
        return mLocalSearchStation;
    }

    /**
     * A station which is not in the normal station list, we are not mapping its station and content
     * Just accept whatever is sent here and keep it for next time
     *
     * @param station Discover station
     */
    @Override
    public void setOtherStation(Station station) {
        // A null station is accepted and clears the other station.
        if (station != null) {
            ALog.i(TAG, "Setting other station:" + station.getUniqueThirdPartyId());
        }

        mOtherStation = station;

    }

    /**
     * Return the same station that was passed into us
     * without trying to look it up.
     *
     * @return Station
     */
    @Override
    public Station getOtherStation() {
        return mOtherStation;
    }

    /**
     * Return the other station if its id matches the given one
     * Return null if not found
     *
     * @param mappedId stationId which is mapped
     * @return station
     */
    @Override
    public Station getOtherStationById(long mappedId) {
        ALog.i(TAG, "getOtherStationById:" + mappedId);
        Station station = null;
        // Only the single other station is checked, never the mapped list.
        if (mOtherStation != null) {
            if (mOtherStation.getUniqueThirdPartyId() == mappedId) {
                station = mOtherStation;
            }
        }
        return station;
    }

    /**
     * Return the mapped content IDs of the other station
     *
     * @param mappedId stationId which is mapped in mapping list
     * @return List only Content Ids
     */
    @Override
    public List<Long> getOtherContentIdList(long mappedId) {
        ALog.i(TAG, "getOtherContentIdList:" + mappedId);
        List<Long> contentIdsList = new ArrayList<Long>();

        // Ids keep the order of the content list. With no other station or no content, the list is
        // empty, not null.
        if (mOtherStation != null) {
            List<Content> contentList = mOtherStation.getContentList();
            if (contentList != null && contentList.size() > 0) {
                Iterator<Content> iterator = contentList.iterator();
                while (iterator.hasNext()) {
                    Content content = iterator.next();
                    long mappedContentId = content.getUniqueThirdPartyId();
                    contentIdsList.add(mappedContentId);
                }
            }
        }
        return contentIdsList;
    }

    /**
     * Find the content of the other station with the given mapped id
     *
     * @param mappedContentId contentId which is mapped
     * @return Content, or null if not found
     */
    @Override
    public Content getOtherContentById(long mappedContentId) {
        ALog.i(TAG, "getOtherContentById:" + mappedContentId);
        Content content = null;
        if (mOtherStation != null) {
            List<Content> contentList = mOtherStation.getContentList();
            if (contentList != null && contentList.size() > 0) {
                Iterator<Content> iterator = contentList.iterator();
                while (iterator.hasNext()) {
                    Content currentContent = iterator.next();
                    if (currentContent.getUniqueThirdPartyId() == mappedContentId) {
                        ALog.i(TAG, "Discover Content found");
                        content = currentContent;
                        break;
                    }
                }
            }
        }
        return content;
    }

    @Override
    public void setDownloadStationName(String stationName) {
        ALog.i(TAG, "setDownloadStationName:" + stationName);
        if (stationName != null && !stationName.isEmpty()) {
            mDownloadStationName = stationName;
        }
    }

    /**
     * Find the content of the other station with the given content ID
     *
     * @param contentIdStr Download content ID
     * @return content matched using this id, or null if not found
     */
    @Override
    public Content getOtherContentByContentId(String contentIdStr) {
        ALog.i(TAG, "getOtherContentByContentId:" + contentIdStr);
        Content modelContent = null;
        if (mOtherStation != null) {
            List<Content> contentList = mOtherStation.getContentList();
            if (contentList != null && contentList.size() > 0) {
                Iterator<Content> iterator = contentList.iterator();
                while (iterator.hasNext()) {
                    Content currentContent = iterator.next();
                    // Matches on the exact string content id, not on the numeric mapped id.
                    if (currentContent.getContentId().equals(contentIdStr)) {
                        ALog.i(TAG, "getOtherContentByContentId Downloads Content found");
                        modelContent = currentContent;
                        break;
                    }
                }
            } else {
                ALog.e(TAG, "List is Empty");
            }
        } else {
            ALog.e(TAG, "Station is null");
        }
        return modelContent;
    }

    private static void log(String msg) {
        // With DEBUG false, nothing is printed. The ALog calls elsewhere are not affected by this
        // flag.
        if (DEBUG) System.out.println(msg);
    }

}
