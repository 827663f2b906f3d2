/*
 * Holds one content item's saved playback position inside a station: its id, a seconds offset, a
 * byte offset and the time in seconds when the offset was stored. Equality looks only at the id,
 * so the list operations in BookmarkStation treat two entries with the same id but different
 * offsets as one.
 */
package com.tallatix.java.sdk.impl;

class BookmarkContent {
    private String contentId;
    private long contentSecondsOffset;
    private long contentOffsetTimeStamp;
    private long contentByteOffset;

    public BookmarkContent(String contentId, long contentSecondsOffset, long contentOffsetTimeStamp, long contentByteOffset) {

        this.contentId = contentId;
        this.contentSecondsOffset = contentSecondsOffset;
        this.contentOffsetTimeStamp = contentOffsetTimeStamp;
        this.contentByteOffset = contentByteOffset;

    }

    public String getContentId() {
        return contentId;
    }

    public long getContentOffsetTimeStamp() {
        return contentOffsetTimeStamp;
    }

    public void setContentOffsetTimeStamp(long contentOffsetTimeStamp) {
        this.contentOffsetTimeStamp = contentOffsetTimeStamp;

    }

    public long getContentSecondsOffset() {
        return contentSecondsOffset;
    }

    public void setContentSecondsOffset(long contentSecondsOffset) {
        this.contentSecondsOffset = contentSecondsOffset;
    }

    public long getContentByteOffset() {
        return contentByteOffset;
    }

    public void setContentByteOffset(long contentByteOffset) {
        this.contentByteOffset = contentByteOffset;
    }

    /**
     * Returns false whenever this id is null, even when compared with itself. Otherwise it is true
     * only for another BookmarkContent with an equal id, so entries for id "a" with offsets 10 and
     * 90 match.
     */
    @Override
    public boolean equals(Object obj)   {
        if(contentId == null)   {
            return false;
        }

        if(obj instanceof BookmarkContent)  {
            BookmarkContent temp = (BookmarkContent) obj;
            if(contentId.equals(temp.getContentId()))    {

                return true;
            }

        }

        return false;
    }
}
