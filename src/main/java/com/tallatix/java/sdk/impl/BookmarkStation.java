/*
 * Groups the bookmarks of one station: its id, the last content played there with a timestamp, and
 * a raw list of BookmarkContent entries. The list may start out null and is created on first
 * access or insert. Equality looks only at the station id, which lets BookmarkingManager replace a
 * station through contains and remove.
 */
package com.tallatix.java.sdk.impl;

import java.util.ArrayList;

class BookmarkStation {
    private String stationId;
    private String lastPlayedContentId;
    private long lastPlayedContentDate;
    private ArrayList bookmarkContentList;

    public BookmarkStation(String stationId, String lastPlayedContentid, long lastPlayedContentDate, ArrayList bookmarkContentList)    {
        this.stationId = stationId;
        this.lastPlayedContentId = lastPlayedContentid;
        this.lastPlayedContentDate = lastPlayedContentDate;
        this.bookmarkContentList = bookmarkContentList;
    }

    public String getStationId() {
        return stationId;
    }

    public String getLastPlayedContentId() {
        return lastPlayedContentId;
    }

    public void setLastPlayedContentId(String lastPlayedContentId) {
        this.lastPlayedContentId = lastPlayedContentId;
    }

    public long getLastPlayedContentTimestamp() {
        return lastPlayedContentDate;
    }

    public void setLastPlayedContentTimestamp(long lastPlayedContentDate) {
        this.lastPlayedContentDate = lastPlayedContentDate;
    }

    /**
     * Creates the list on demand so callers can size and index it without a null check. The live
     * list is returned, so edits made by callers change this station.
     */
    public ArrayList getbookmarkContentList()   {

        if(bookmarkContentList == null) {
            bookmarkContentList = new ArrayList();
        }

        return bookmarkContentList;
    }

    public void addBookmarkContentToStationList(BookmarkContent content)  {
        if(bookmarkContentList == null) {
            bookmarkContentList = new ArrayList();
        }

        // Matching uses BookmarkContent.equals by id, so an older entry for the same id is dropped
        // and the new one is appended. For example, [A, B] plus a new A becomes [B, A].
        if(bookmarkContentList.contains(content)) {
            bookmarkContentList.remove(content);
        }

        bookmarkContentList.add(content);
    }

    @Override
    public boolean equals(Object obj)   {
        if(stationId == null)   {
            return false;
        }

        if(obj instanceof  BookmarkStation)  {
            BookmarkStation temp = (BookmarkStation) obj;
            if(stationId.equals(temp.getStationId()))    {

                return true;
            }

        }

        return false;

    }
}
