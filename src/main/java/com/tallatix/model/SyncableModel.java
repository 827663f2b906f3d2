/*
 * Base for models exchanged with a server, holding a rest-status string plus transacting,
 * retrieved and deleting flags that callers set and read. Nothing here changes them on its own.
 */
package com.tallatix.model;

@SuppressWarnings("ucd")
public class SyncableModel extends BaseModel {

    public final static String REST_STATUS_AT_REST = "atRest";
    public final static String REST_STATUS_GETTING = "getting";
    public final static String REST_STATUS_POSTING = "posting";
    public final static String REST_STATUS_PUTTING = "putting";
    public final static String REST_STATUS_DELETING = "deleting";

    /**
     * Starts at REST_STATUS_AT_REST, and setRestStatus stores any string without checking it
     * against the constants above.
     */
    protected String mRestStatus = REST_STATUS_AT_REST;
    /**
     * These flags start false.
     */
    protected boolean mIsTransacting;
    protected boolean mHasBeenRetrievedFromServer;
    protected boolean mIsBeingDeleted;
    
    public String getRestStatus() {
        return mRestStatus;
    }

    public void setRestStatus(String restStatus) {
        mRestStatus = restStatus;
    }

    public boolean isTransacting() {
        return mIsTransacting;
    }

    public void setIsTransacting(boolean isTransacting) {
        mIsTransacting = isTransacting;
    }

    public boolean hasBeenRetrievedFromServer() {
        return mHasBeenRetrievedFromServer;
    }

    public void setHasBeenRetrievedFromServer(boolean hasBeenRetrievedFromServer) {
        mHasBeenRetrievedFromServer = hasBeenRetrievedFromServer;
    }
    
    public boolean isBeingDeleted() {
        return mIsBeingDeleted;
    }

    public void setIsBeingDeleted(boolean isBeingDeleted) {
        mIsBeingDeleted = isBeingDeleted;
    }

}
