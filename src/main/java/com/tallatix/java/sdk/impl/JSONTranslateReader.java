/*
 * Applies a server-sent content update to a StationImpl. It first copies the top-level
 * more-previous/more-next flags and an optional content version onto the station, then walks the
 * "instructions" array row by row. Each row is handled by the first kind it matches: deleteAll,
 * updateNewStation, update, order, delete or inject. receivedContentUpdate returns whether the
 * main content list changed, and updatedAddedContent takes that flag to refresh bookmark data for
 * new-protocol stations and notify content-list listeners. Both methods are static synchronized,
 * so they are serialized on the class, and both consult the session's station player so the item
 * now playing survives removals as ghost content.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTranslateReader {

	private static final boolean DEBUG = false;
    private static final String TAG = "JSONTranslateReader";

    /**
     * Keys of the top-level booleans copied to the station; optBoolean yields false for an absent
     * key, so a response without them clears both flags.
     */
    private static String MORE_NEXT = "moreNext";
    private static String MORE_PREV = "morePrev";

    /**
     * Only static methods are offered; the private constructor blocks instantiation.
     */
    private JSONTranslateReader() {};

    /**
     * Key of an instruction whose array of content ids gives the new front order of the station's
     * list.
     */
    private static String ORDER = "order";

    /**
     * Updates the Station contents. Note that this method requires a "synchronized" call.
     *
     * @param jsonObject
     * @param station
     * @return boolean - indicates status of how beacon update content was processed.
     * @throws JSONException
     */
    public synchronized static boolean receivedContentUpdate(JSONObject jsonObject, StationImpl station)
        throws JSONException {

        // A null update leaves the station untouched and reports no change.
        if (jsonObject == null) {
            return false;
        }

        station.morePreviousContentAvailable = jsonObject.optBoolean(MORE_PREV);
        station.moreNextContentAvailable = jsonObject.optBoolean(MORE_NEXT);

        // A null default means a response without "contentVer" keeps the station's existing
        // version.
        String contentVersion = jsonObject.optString("contentVer", null);
        if (contentVersion != null) {
            ALog.i(TAG, "Content Version::::" + contentVersion);
            station.setContentVersion(contentVersion);
        }

        // Returns false here even though the flags and version above may already have been written
        // to the station.
        JSONArray instructionsArray = jsonObject.optJSONArray("instructions");
        if (instructionsArray == null) {
            return false;
        } else {
            // Only deleteAll, order and delete rows, and update rows that append a new item, set
            // this; updateNewStation and inject rows, and update rows that only replace items,
            // leave it as it was.
            boolean updated = false;
            int instructionsSize = instructionsArray.length();
            // Rows run in array order, so a later row sees earlier effects (deleteAll then update
            // rebuilds the list from scratch); each row takes only the first matching branch
            // below.
            for (int row = 0; row < instructionsSize; row++) {
                if (instructionsArray.getJSONObject(row).optBoolean("deleteAll")){
                	ALog.i(TAG,"Processing deleteAll instruction for station-->["+station.getStationId()+"]["+station.getStationDescription().getName()+"]");
                    ContentImpl nowPlayingContetn = null;

                    // If received deleteALL command, check if the same station is currently being played
                    // If it is being played, get the cotent that is being played now.
                    // Delete the all the content from the list and add the now playing content to the list
                    if (SessionImpl.getInstance()!=null) {
	                    // The player is consulted only when it is loaded with this same station
	                    // id; otherwise no content is preserved.
	                    StationPlayer sPlayer = SessionImpl.getInstance().getStationPlayer();
	                    if (sPlayer != null && sPlayer.getStation() != null && sPlayer.getStation().getStationId().equals(station.getStationId())){
	                    	// While playback is not stopped, the playing item is kept; when
	                    	// stopped, the player's current content is cleared since it is about
	                    	// to leave the list.
	                    	if (sPlayer.getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
	                        	nowPlayingContetn = (ContentImpl) sPlayer.getCurrentContent();
	                            if (nowPlayingContetn != null)
	                            	ALog.i(TAG, "Now Playing content::"+nowPlayingContetn.getTitle());
	                        }
	                    	else {
	                    		// clear current content
	                    		ALog.i(TAG,"Current content is set to null as content is updated");
	                    		sPlayer.setCurrentContent(null);
	                    	}
	                    }
                    }
                    
                    boolean found_prev_content = false;

                    int contentListSize = station.getContentListSize();
                    for (int j=0;j < contentListSize; j++) {
                        if (nowPlayingContetn != null ) {
                            if (station.getContentImplAt(j).getContentId().equals(nowPlayingContetn.getContentId())) {
                            	found_prev_content = true;
                            }
                        }
                    }

                    // Both the main list and the injected list are emptied.
                    station.clearContentList();
                    station.clearInjectedContent();
                    // The playing item is re-added as ghost content so the player keeps its place;
                    // for list [A,B,C] with B playing, the list becomes [B] with B marked ghost.
                    if (nowPlayingContetn != null) {
                        nowPlayingContetn.isGhostContent=true;
                        station.addToContentList(nowPlayingContetn);
                    }
                    updated = true;
                } else if (instructionsArray.getJSONObject(row).has("updateNewStation")) {
                    station.setUpdateNewStationStatus(instructionsArray.getJSONObject(row).optBoolean("updateNewStation"));
                }
                else if (instructionsArray.getJSONObject(row).optJSONArray("update") != null) {
                	ALog.i(TAG,"Processing update instruction for station-->["+station.getStationId()+"]["+station.getStationDescription().getName()+"]");
                    JSONArray items = instructionsArray.getJSONObject(row).optJSONArray("update");
                    int updateSize = items.length();
                    for (int i = 0; i < updateSize; i++) {
                        JSONObject current = items.getJSONObject(i);
                        // Each update entry becomes a fresh non-ghost ContentImpl bound to this
                        // station.
                        ContentImpl currContent = new ContentImpl(current, station);
                        boolean replacedContent = false;
                        currContent.isGhostContent = false;
                        
                        // Exact-id search in the main list; on a match the new object takes the
                        // old one's index and unique third-party id, so position and that id are
                        // preserved.
                        if (station.getContentList() != null)
                        for (int ListPos=0; ListPos < station.getContentListCount(); ListPos++) {

                            if (((ContentImpl)station.getContentList().get(ListPos)).getContentId().equals(currContent.getContentId())) {
                                ((ContentImpl)station.getContentList().get(ListPos)).isGhostContent = false;
                                long prevContentID = ((ContentImpl)station.getContentList().get(ListPos)).getUniqueThirdPartyId();
                           
                                ALog.i(TAG, "PrevID---->" + prevContentID+ ":::::"+"[" + currContent.getContentId() + "]");
                                currContent.setUniqueThirdPartyId(prevContentID);
                                station.removeFromContentList(ListPos);
                                station.addToContentList(ListPos,currContent);
                                replacedContent = true;
                                break;
                            }
                        }
                        // Injected items are searched only when the main list had no match; a hit
                        // is replaced in place, keeping its third-party id.
                        if (!replacedContent && station.getInjectedContentCount() > 0){
                            for (int ListPos=0; ListPos < station.getInjectedContentCount(); ListPos++) {
                                if (station.getInjectedContent(ListPos).getContentId().equals(currContent.getContentId())) {
                                    long prevContentID = station.getInjectedContent(ListPos).getUniqueThirdPartyId();
                                    currContent.setUniqueThirdPartyId(prevContentID);
                                    station.removeInjectedContent(ListPos);
                                    station.addInjectedContent(ListPos,currContent);
                                    break;
                                }
                            }
                        }
                        // This step runs whenever the main list had no match, including after an
                        // injected item was replaced above, and appends the item at the end.
                        if (!replacedContent) {
                            ALog.d(TAG, "receivedContentUpdate update, ( ! replacedContent) currContent = " + currContent.getContentId());
                            station.addToContentList(currContent);
                            updated = true;
                        }
                    }
                } else if (instructionsArray.getJSONObject(row).optJSONArray(ORDER) != null) {
                    JSONArray items = instructionsArray.getJSONObject(row).getJSONArray(ORDER);
                    int a = items.length();
                    List<ContentImpl> tmpList = new ArrayList<ContentImpl>(station.getContentListSize());

                    for (int i3 = 0; i3 < a; i3++) {
                        String contentId = items.getString(i3);
                        for (int r2 = 0; r2 < station.getContentListSize(); r2++) {
                            // The stored id is compared as Util.replace(id, "NEW", ""); each match
                            // is removed from the station list at once, so it can be picked only
                            // once.
                            if (Util.replace(station.getContentImplAt(r2).getContentId(), "NEW","").equals(contentId)) {
                            	ContentImpl matchedContent = station.getContentImplAt(r2);
                            	tmpList.add(matchedContent);
                            	station.removeFromContentList(matchedContent);
                                break;
                            }
                        }
                    }
                    // Items not named in the order array are appended after the ordered ones.
                    if (station.getContentListSize()> 0) {
                        int size= station.getContentListSize();
                        for (int i4 = 0;i4 < size; i4++){
                            tmpList.add(station.getContentImplAt(i4));
                        }
                    }
                    // The rebuilt list replaces the station's list.
                    station.setContentList(tmpList);
                    updated = true;
                } else if (instructionsArray.getJSONObject(row).optJSONArray("delete") != null) {
                    ALog.i(TAG,"Processing delete instruction for station-->["+station.getStationId()+"]["+station.getStationDescription().getName()+"]");
                    JSONArray items = instructionsArray.getJSONObject(row).getJSONArray("delete");
                    int a = items.length();
                    for (int i3 = 0; i3 < a; i3++) {
                        String contentId = items.getString(i3);
                        boolean deleted = false;
                        for (int currContentPos = 0; currContentPos < station
                            .getContentListCount(); currContentPos++) {
                            // Matching uses the same Util.replace normalisation as order; only the
                            // first match per id is handled.
                            if (Util.replace(((ContentImpl)station.getContentList()
                                .get(currContentPos)).getContentId(),"NEW","").equals(contentId)) {
                            	
                            	// Listeners are told before the item is detached or removed, while
                            	// it is still in the list.
                            	station.notifyContentDeletedListeners(station.getContentImplAt(currContentPos));
                            	
                            	// Mark the content as an Ghost content if it is the one being played now!!
                                StationPlayer player = SessionImpl.getInstance() != null ? SessionImpl.getInstance().getStationPlayer() : null;
                                // The playing item is compared by its raw id, without the
                                // normalisation used above.
                                ContentImpl playingContent = player != null ? (ContentImpl)player.getCurrentContent() : null;
                                if (playingContent!=null && playingContent.getContentId().equals(contentId)){
                                	ALog.i(TAG, "Currently Playing content is deleted. So marking the content as Ghost Contrent.-->"+playingContent.getTitle());
                                	playingContent.isGhostContent=true;
                                }
                            	// The parent station link is cleared for every match, including a
                            	// playing item that stays listed.
                            	station.getContentImplAt(currContentPos).setParentStation(null);
                            	// The playing content stays listed as ghost content, so the player finds
                            	// its place to move on from; it is removed once the player leaves it.
                            	if (playingContent == null || !playingContent.getContentId().equals(contentId))
                            		station.removeFromContentList(currContentPos);
                                deleted = true;
                                break;
                            }
                        }
                        // The injected list is searched only when no main-list item matched;
                        // injected removals raise no listener call.
                        if (!deleted) {
                        	// Try to find the match in the injected content list
                            for (int currContentPos = 0; currContentPos < station
                                    .getInjectedContentCount(); currContentPos++) {
                                    if (Util.replace(station.getInjectedContent(currContentPos)
                                        .getContentId(),"NEW","").equals(contentId)) {
                                        station.getInjectedContent(currContentPos).setParentStation(null);
                                        // Remove the injected content
                                        station.removeInjectedContent(currContentPos);
                                        break;
                                    }
                            }
                        }
                    }
                    // Set even when none of the listed ids matched anything.
                    updated = true;
                } else if (instructionsArray.getJSONObject(row).optJSONArray("inject") != null) {
                	
                    // Each entry must carry a "content" object; getJSONObject throws JSONException
                    // if it is missing, leaving the station with all earlier rows already applied.
                    JSONArray injectArray = instructionsArray.getJSONObject(row).getJSONArray("inject");
                    int injectionCount = injectArray.length();
                    for (int injectRow = 0; injectRow < injectionCount; injectRow++) {

                        JSONObject jsonInjectedContent = injectArray.getJSONObject(injectRow);

                        JSONObject contentObject = jsonInjectedContent.getJSONObject("content");
                        ContentImpl content = new ContentImpl(contentObject, station);
                        content.isGhostContent = false;

                        // playAt
                        long injectionPlayTimeMs = jsonInjectedContent.optLong("startTime");
                        // startTime is an offset added to the current epoch milliseconds: 30000 at
                        // time T gives T+30000, while 0 or a missing key stays 0.
                        if (injectionPlayTimeMs!=0){
                        	injectionPlayTimeMs += System.currentTimeMillis();
                        }
                        content.setInjectionPlayTime(injectionPlayTimeMs);
                        content.setInjectedContent(true);

                        // If this content (injected content) already exists in the list, then replace the object.
                    	
                        boolean replacedInjected = false;
                        // An injected item with the same id is replaced at its index, otherwise
                        // the new one is appended; inject rows never set updated.
                        for (int ListPos=0; ListPos < station.getInjectedContentCount(); ListPos++) {
                            if (station.getInjectedContent(ListPos).getContentId().equals(content.getContentId())) {
                                station.removeInjectedContent(ListPos);
                                station.addInjectedContent(ListPos,content);
                                replacedInjected = true;
                                break;
                            }
                        }
                        if (!replacedInjected)
                            station.addInjectedContent(content);
                        
                    }
                }
            }

            return updated;

        }

    }

    /**
     * This method will notifiy listener to update UIs.
     * @param updated
     * @param station
     */
    public synchronized static void updatedAddedContent(boolean updated, StationImpl station) {
        // With no change, nothing happens, not even the listener notification.
        if (!updated)
            return;

        // Bookmarking is supported only for stations using the new protocol.
        if (station.usesNewProtocol() && station.getLastPlayedContentId() != null) {

            // The bookmark refresh runs only for new-protocol stations that have a last-played
            // content id.
            StationPlayer sPlayer = null;
            // Update Bookmarking Manager with latest playedContentID, Array of broadcasted contentIDs and StationID.
        	String SMSID = station.getStationId();
        	String playedContentID = station.getLastPlayedContentId();
        	long lastPlayedContentTimestamp = station.getlastPlayedContentTimestamp();
        	
        	// Getting All StationIDs and corresponding broadcasted contentIDs.

        	ArrayList currentContentList = new ArrayList(station.getContentList());
            // The current list is copied into a new ArrayList, and each entry is first seeded with
            // the item's own seconds offset, date and byte offset.
            int arraySize = currentContentList.size();
            ArrayList<BookmarkContent> allBroadcastedContentIDs = new ArrayList<BookmarkContent>(arraySize);
        	
        	for (int index=0; index<arraySize; index++ ) {
        			ContentImpl currContent = (ContentImpl)currentContentList.get(index);
        			String currContentID = currContent.getContentId();
        			long currContentOffset = currContent.getContentOffsetSeconds();
        			long currContentDate = currContent.getContentDate();
        			long currContentByteOffset = currContent.getContentOffsetBytes();
        			BookmarkContent currBookmarkContent = new BookmarkContent(currContentID, currContentOffset, currContentDate, currContentByteOffset);
        			allBroadcastedContentIDs.add(currBookmarkContent);
        	}
        
        	// Without a session or player, entries go to BookmarkingManager with only the offsets
        	// taken from the content items.
        	if (SessionImpl.getInstance() != null)
        	sPlayer = SessionImpl.getInstance().getStationPlayer();
        	if (sPlayer != null) {
        		// Stored records for this station overwrite the byte offset, seconds offset and
        		// timestamp of each entry whose id matches ignoring case; if several records
        		// match, the last one wins.
        		List receivedContentList = sPlayer.getContentFromDatabase(SMSID);
            	if (receivedContentList!=null && !receivedContentList.isEmpty())
            	for (int i=0;i<allBroadcastedContentIDs.size();i++){
            		BookmarkContent brdContent = allBroadcastedContentIDs.get(i);
            			for (int j=0; j<receivedContentList.size();j++){
            				ContentModelImpl rcvdContent = (ContentModelImpl) receivedContentList.get(j);
            					if (rcvdContent.getContentId().equalsIgnoreCase(brdContent.getContentId())){
            						allBroadcastedContentIDs.get(i).setContentByteOffset(rcvdContent.getElapsedBytes());
            						allBroadcastedContentIDs.get(i).setContentSecondsOffset(rcvdContent.getElapsedTime());
           							allBroadcastedContentIDs.get(i).setContentOffsetTimeStamp(rcvdContent.getElapsedTimestamp());
            					}
            			}
            	}
            
            	ALog.d(TAG, "BookMarkManager StationList is Updated from BeaconUpdate - Updating Database values");
            	// Both branches pass the same arguments; they differ only in whether stored
            	// offsets were overlaid.
            	BookmarkingManager.Instance.setBookmarkStationList(SMSID, playedContentID, lastPlayedContentTimestamp, allBroadcastedContentIDs);
            } else {
            	ALog.d(TAG, "BookMarkManager StationList is Updated from BeaconUpdate");
            	BookmarkingManager.Instance.setBookmarkStationList(SMSID, playedContentID, lastPlayedContentTimestamp, allBroadcastedContentIDs);
            }
        }
        // Listeners are notified on every changed update, whether or not bookmark data was
        // refreshed.
        station.notifyContentListChange(ErrorImpl.NO_ERROR);
    }
}
