/*
 * A contract for translating SDK station and content string ids into numeric long ids and back,
 * and for holding the local-search station and the other station. StationIdMapper.initialize()
 * installs StationIdMapperDB as the implementation that callers reach through
 * StationIdMapper.getInstance(), and BPThreadpool calls refresh() after a successful session
 * update.
 */
package com.tallatix.android.bp.utils;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.api.search.SearchStation;

import java.util.List;

public interface IStationIdMapper {

    long getLocalSearchStationId();
    long getNumericStationId(String stationId);
    SearchStation getLocalSearchStation();
    void setLocalSearchStation(SearchStation station);
    List<Long> getMappedStationIdsList();
    List<Long> getMappedContentIdsList(long mappedStationId);
    boolean isMappedStationIdExist(long mappedStationId);
    Station getOtherStation();
	void setOtherStation(Station otherStation);
	Station getStationByMappedStationId(long mappedStationId);
	Station getOtherStationById(long mappedStationId);
	Content getOtherContentById(long mappedContentId);
	Content getOtherContentByContentId(String contentId);
	void clearStationListeners();
	boolean isFacebookStationAuthorized();
	boolean isTwitterStationAuthorized();
	void setDownloadStationName(String stationName);
	void refresh();
    List<Long> getMappedStationIdList();
	Station getStationByStationId(String stationId);
	Content getContentByMappedContentId(long contentID);
	List<Long> getOtherContentIdList(long mappedStationId);
	boolean isMorePreviousContentAvailableForStationId(long stationId);
	boolean isMoreNextContentAvailableForStationId(long stationId);
}
