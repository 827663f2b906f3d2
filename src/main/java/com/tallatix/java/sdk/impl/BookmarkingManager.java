/*
 * Keeps per-station playback bookmarks in memory for the whole process through the single
 * Instance. The setters find a station in bookmarkStationList by id and create it when it is
 * absent, then update or create the BookmarkContent entry for a content id. The getters walk the
 * same list and return null or 0 when nothing matches. Every timestamp stored here is in whole
 * seconds from System.currentTimeMillis. Two side maps, stationsoffset and ContentDate, are filled
 * by setters and keyed by station id.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkingManager {
    private static final String TAG = BookmarkingManager.class.getSimpleName();
    /**
     * Built eagerly when the class loads; the constructor is private, so every caller shares this
     * one store.
     */
    public static final BookmarkingManager Instance = new BookmarkingManager();
    private ArrayList bookmarkStationList;
    /**
     * Maps station id to the content id last passed to setLastPlayedContentId.
     */
    private HashMap stationsoffset;
    /**
     * Maps station id to a content date kept as its decimal string.
     */
    private HashMap ContentDate;
    private String lastPlayedStationId;
    private long lastPlayedStationDate;

    private BookmarkingManager() {

        initialize();

    }

    private void initialize() {
        lastPlayedStationId = null;
        lastPlayedStationDate = 0;
        stationsoffset = new HashMap();
        ContentDate = new HashMap();
        bookmarkStationList = new ArrayList();
    }

    /**
     * Dropping the references and then calling initialize leaves fresh empty collections. Nothing
     * is left null after a reset, and all earlier bookmarks are gone.
     */
    public void reset() {
        lastPlayedStationId = null;
        lastPlayedStationDate = 0;
        stationsoffset = null;
        ContentDate = null;
        bookmarkStationList = null;

        initialize();
    }

    public String getLastPlayedStationId() {
        return lastPlayedStationId;
    }

    public long getLastPlayedStationDate() {
        return lastPlayedStationDate;
    }

    public void setLastPlayedStationId(String stationId) {
        lastPlayedStationId = stationId;
    }

    public void setLastPlayedStationDate(long stationDate) {
        lastPlayedStationDate = stationDate;
    }

    public void setLastPlayedContentId(String stationId, String contentId) {

        ALog.d(TAG, "Setting last played contentId for station: " + stationId + " and content: " + contentId);
        stationsoffset.put(stationId, contentId);

        // convert milliseconds to seconds
        long contentDate = System.currentTimeMillis() / 1000;
        // The division truncates, so 5999 ms gives 5 s. The flag records whether a station entry
        // already existed.
        boolean contentEntryFound = false;

        BookmarkStation bookmarkStation = getBookmarkStation(stationId);
        if (bookmarkStation != null) {
            bookmarkStation.setLastPlayedContentId(contentId);
            bookmarkStation.setLastPlayedContentTimestamp(contentDate);
            contentEntryFound = true;
        }

        // A new station gets a null content list, which BookmarkStation creates later when an
        // offset is first added.
        if (contentEntryFound == false) {
            bookmarkStation = new BookmarkStation(stationId, contentId, contentDate, null);

            bookmarkStationList.add(bookmarkStation);
        }
    }

    public void setLastPlayedContentDate(String stationId, long contentDate) {

        // Stored as text, so 1234 becomes "1234".
        String rcontentDate = String.valueOf(contentDate);
        ContentDate.put(stationId, rcontentDate);
    }

    /**
     * Saves byte and seconds offsets for one content under one station and stamps them with the
     * current time in seconds. It creates the content and station entries when they are missing.
     * Unlike setLastPlayedContentId, it leaves an existing station's last-played id unchanged.
     */
    public void setLastPlayedContentOffset(String stationId, String contentId, long byteOffset, long secondsOffset) {

        ALog.d(TAG, "Setting last played byte/seconds offsets for station: " + stationId + " and content: " + contentId);

        boolean stationEntryFound = false;
        boolean contentEntryFound = false;
        BookmarkStation bookmarkStation = null;
        int count = bookmarkStationList.size();
        // Stations with another id are skipped. Only the first station whose id matches is
        // handled, because the break at the end of the loop body ends the scan.
        for (int i = 0; i < count; i++) {
            bookmarkStation = (BookmarkStation) bookmarkStationList.get(i);
            // look for station entry
            if (bookmarkStation.getStationId().equals(stationId)) {
                ALog.d(TAG, "Found existing bookmark station entry for: " + stationId);
                stationEntryFound = true;
            } else {
                continue;
            }
            // The count is read once; the list is not changed until after this inner loop, so the
            // count stays valid.
            int contentCount = bookmarkStation.getbookmarkContentList().size();

            for (int j = 0; j < contentCount; j++) {
                // look for content entry
                BookmarkContent content = (BookmarkContent) bookmarkStation.getbookmarkContentList().get(j);
                if (content.getContentId().equals(contentId)) {
                    ALog.d(TAG, "Found existing bookmark content entry for station: " + stationId + " and content: " + contentId);
                    contentEntryFound = true;
                    ALog.d(TAG, "Settings bytes offset = " + byteOffset);
                    content.setContentByteOffset(byteOffset);
                    content.setContentSecondsOffset(secondsOffset);
                    // The time is refreshed on every update, so getTimestamp reports when the
                    // offsets were last written.
                    content.setContentOffsetTimeStamp(System.currentTimeMillis() / 1000);
                    break;
                }
            }

            // The flag is only set inside the matched station, so reaching here means the station
            // exists but has no entry for this content id.
            if (contentEntryFound == false) {
                ALog.d(TAG, "Did not find existing bookmark content entry for station: " + stationId + " and content: " + contentId);
                BookmarkContent content = new BookmarkContent(contentId, secondsOffset, System.currentTimeMillis() / 1000, byteOffset);
                bookmarkStation.addBookmarkContentToStationList(content);
                ALog.d(TAG, "Added new bookmark content entry");
            }
            break;
        }

        // No station matched, so the new station takes this content as its last played one and
        // starts with this single content entry.
        if (stationEntryFound == false) {
            ALog.d(TAG, "Did not find existing bookmark station entry for station: " + stationId);
            bookmarkStation = new BookmarkStation(stationId, contentId, System.currentTimeMillis() / 1000, null);

            BookmarkContent content = new BookmarkContent(contentId, secondsOffset, System.currentTimeMillis() / 1000, byteOffset);
            bookmarkStation.addBookmarkContentToStationList(content);

            bookmarkStationList.add(bookmarkStation);
            ALog.d(TAG, "Added new bookmark station AND content entry");
        }
    }

    /**
     * Linear scan that skips null entries and returns the first station with an equal id, or null.
     * The returned object is the live entry, so changes made through it update the store.
     */
    public BookmarkStation getBookmarkStation(String stationId) {
        int count = bookmarkStationList.size();
        for (int i = 0; i < count; i++) {
            BookmarkStation station = (BookmarkStation) bookmarkStationList.get(i);
            if (station != null && station.getStationId().equals(stationId)) {
                return station;
            }
        }

        return null;
    }

    /**
     * Looks up the station first, then the first non-null content entry with an equal id. Returns
     * null when either is missing.
     */
    private BookmarkContent getBookmarkContent(String stationId, String contentId) {
        BookmarkStation station = getBookmarkStation(stationId);
        if (station != null) {
            ArrayList contentList = station.getbookmarkContentList();
            int count = contentList.size();
            for (int i = 0; i < count; i++) {
                BookmarkContent content = (BookmarkContent) contentList.get(i);
                if (content != null && content.getContentId().equals(contentId)) {
                    return content;
                }
            }
        }

        return null;
    }

    public String getLastPlayedContentId(String stationId) {
        BookmarkStation station = getBookmarkStation(stationId);
        if (station != null) {
            return station.getLastPlayedContentId();
        }
        return null;
    }

    /**
     * In this getter and the two below, a missing entry and a stored value of 0 both return 0, so
     * callers cannot tell them apart.
     */
    public long getSecondsOffset(String stationId, String contentId) {
        BookmarkContent content = getBookmarkContent(stationId, contentId);
        if (content != null) {
            return content.getContentSecondsOffset();
        }

        return 0;
    }

    public long getByteOffset(String stationId, String contentId) {
        BookmarkContent content = getBookmarkContent(stationId, contentId);
        if (content != null) {
            return content.getContentByteOffset();
        }

        return 0;
    }

    public long getTimestamp(String stationId, String contentId) {
        BookmarkContent content = getBookmarkContent(stationId, contentId);
        if (content != null) {
            return content.getContentOffsetTimeStamp();
        }

        return 0;
    }

    // Replaces any existing entry for the station with the given one.

    public void setBookmarkStationList(String stationId, String lastplayedContentid, long lastplayedDate, ArrayList BookmarkContentList) {

        ALog.d(TAG, "BeaconManager adding update entry for: " + stationId + " with last playedcontenID" + lastplayedContentid);

        BookmarkStation bookmarkStation = new BookmarkStation(stationId, lastplayedContentid, lastplayedDate, BookmarkContentList);

        // contains and remove use BookmarkStation.equals by station id, so an older station and
        // all its content entries are replaced, not merged, and the new one goes to the end. A
        // null station id never matches and is simply appended.
        if (bookmarkStationList.contains(bookmarkStation)) {

            bookmarkStationList.remove(bookmarkStation);
        }
        bookmarkStationList.add(bookmarkStation);
    }
}
