package com.tallatix.java.sdk.impl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one content-update JSON object: the version, the paging flags, the delete-all flag and
 * the updates listed in its instructions.
 */
public class ContentUpdateImpl implements IJsonFieldNameConstants {
    
    private boolean mMoreNext;

    private boolean mMorePrevious;

    private boolean mDeleteAll;

    ArrayList mUpdateList;

    private long mContentversion;

    private ContentUpdateImpl mContentUpdate;
    
    public ContentUpdateImpl(JSONObject jsonContentUpdate) {
        
        // Missing keys read as defaults: contentVer gives 0, and moreNext and morePrev give false.
        setContentversion(jsonContentUpdate.optLong("contentVer"));
        setMoreNext(jsonContentUpdate.optBoolean("moreNext"));
        setMorePrevious(jsonContentUpdate.optBoolean("morePrev"));
        
        JSONArray jsonInstructions = jsonContentUpdate.optJSONArray("instructions");
            
        // Without an instructions array, the update list stays null and deleteAll stays false.
        if(jsonInstructions != null){
            
            int instructionsLength = jsonInstructions.length();
            
            for(int j=0;j<instructionsLength;j++){
                
                // An element that is not a JSON object throws in getJSONObject. The exception is
                // printed and parsing moves on to the next instruction.
                try {
                    // The delete-all check comes first, so an update array in the same instruction
                    // is ignored. deleteAll is only ever set to true here, and a later instruction
                    // cannot clear it.
                    if(jsonInstructions.getJSONObject(j).optBoolean("deleteAll")){
                        setDeleteAll(jsonInstructions.getJSONObject(j).optBoolean("deleteAll"));
                    } else if(jsonInstructions.getJSONObject(j).optJSONArray("update") != null) {
                        JSONArray  jsonUpdateArray =  jsonInstructions.getJSONObject(j).optJSONArray("update");
                        int updateLength = jsonUpdateArray.length();
                        
                        // If an entry is not an object, the rest of this array is skipped but
                        // earlier entries stay. For example, in an array of 3 whose second entry
                        // is a string, only the first is kept.
                        for(int k=0;k<updateLength;k++){
                            JSONObject currentUpdateObject = jsonUpdateArray.getJSONObject(k);
                            // Updates are appended in array order across all instructions.
                            addToUpdateList(new Update().initialize(currentUpdateObject));
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                
            }
            
        }
        
        // getContentUpdate returns this same instance.
        mContentUpdate=this;
    }

    /**
     * Returns {@code true} if there are more contents available for the instructions,
     * otherwise false
     * 
     * @return the next
     */
    public boolean isMoreNext() {
        return mMoreNext;
    }

    /**
     * Set true if there are more items to this instruction; otherwise false
     * 
     * @param next
     *            true if there are more items to this instruction; otherwise
     *            false
     */
    public void setMoreNext(boolean next) {
        this.mMoreNext = next;
    }

    /**
     * Returns {@code true} if there were more contents available before for the
     * instruction, otherwise false
     * 
     * @return the previous
     */
    public boolean isMorePrevious() {
        return mMorePrevious;
    }

    /**
     * Set true if there were more items previous to this instruction; otherwise
     * false
     * 
     * @param previous
     *            true if there were more items previous to this instruction;
     *            otherwise false
     */
    public void setMorePrevious(boolean previous) {
        this.mMorePrevious = previous;
    }

    /**
     * Returns {@code true} if the client should delete all contents for this
     * station.
     * 
     * @return the deleteAll
     */
    public boolean isDeleteAll() {
        return mDeleteAll;
    }

    /**
     * Set True if the client should delete all contents for this station.
     * 
     * @param deleteAll
     *            true if client delete all the existing contents; other wise false
     */
    public void setDeleteAll(boolean deleteAll) {
        this.mDeleteAll = deleteAll;
    }

    public ContentUpdateImpl getContentUpdate() {
        return mContentUpdate;
    }

    /**
     * @return the contentversion
     */
    public long getContentversion() {
        return mContentversion;
    }

    /**
     * @param mContentversion
     *            the mContentversion to set
     */
    public void setContentversion(long mContentversion) {
        this.mContentversion = mContentversion;
    }
    
    /**
     * The list is created on the first update, so it stays null when no updates were parsed.
     */
    private void addToUpdateList(Update update){
        
        if (mUpdateList == null) {
            mUpdateList = new ArrayList();
        }
        mUpdateList.add(update);
        
    }
    
    private ArrayList getUpdateList(){
        
        return mUpdateList;
        
    }

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing ContentUpdateImpl.
     */
    private class Update{
        
        private String mContentId;
        private String mContentURL;
        private long mExpiration;
        private String mContentType;
        private String mContentTitle;
        private long mElapsedTime;
        private long mElapsedByte;
        private long mListemTime;
        private long mElapsedTimestamp;
        
        /**
         * Missing string keys become empty strings and missing numbers become 0. Returns this so
         * the result can go straight to addToUpdateList.
         */
        public Update initialize(JSONObject jsonUpdate){
            
            setContentId(jsonUpdate.optString("contentId"));
            setExpiration(jsonUpdate.optLong("expiration"));
            setContentType(jsonUpdate.optString("contentType"));
            setContentURL(jsonUpdate.optString("contentUrl"));
            setContentTitle(jsonUpdate.optString("title"));
            setElapsedTime(jsonUpdate.optLong("elapsedTime"));
            setElapsedByte(jsonUpdate.optLong("elapsedBytes"));
            setElapsedTimestamp(jsonUpdate.optLong("elapsedTimestamp"));
            // The listenTime value is stored in mListemTime and read back through getListemTime.
            setListenTime(jsonUpdate.optLong("listenTime"));
            return this;
            
        }
        /**
         * @return the mContentId
         */
        public String getContentId() {
            return mContentId;
        }
        /**
         * @param mContentId the mContentId to set
         */
        public void setContentId(String mContentId) {
            this.mContentId = mContentId;
        }
        /**
         * @return the mExpiration
         */
        public long getExpiration() {
            return mExpiration;
        }
        /**
         * @param mExpiration the mExpiration to set
         */
        public void setExpiration(long mExpiration) {
            this.mExpiration = mExpiration;
        }
        /**
         * @return the mContentType
         */
        public String getContentType() {
            return mContentType;
        }
        /**
         * @param mContentType the mContentType to set
         */
        public void setContentType(String mContentType) {
            this.mContentType = mContentType;
        }
        /**
         * @return the mContentURL
         */
        public String getContentURL() {
            return mContentURL;
        }
        /**
         * @param mContentURL the mContentURL to set
         */
        public void setContentURL(String mContentURL) {
            this.mContentURL = mContentURL;
        }
        /**
         * @return the mContentTitle
         */
        public String getContentTitle() {
            return mContentTitle;
        }
        /**
         * @param mContentTitle the mContentTitle to set
         */
        public void setContentTitle(String mContentTitle) {
            this.mContentTitle = mContentTitle;
        }
        /**
         * @return the mElapsedTime
         */
        public long getElapsedTime() {
            return mElapsedTime;
        }
        /**
         * @param mElapsedTime the mElapsedTime to set
         */
        public void setElapsedTime(long mElapsedTime) {
            this.mElapsedTime = mElapsedTime;
        }
        /**
         * @return the mElapsedByte
         */
        public long getElapsedByte() {
            return mElapsedByte;
        }
        /**
         * @param mElapsedByte the mElapsedByte to set
         */
        public void setElapsedByte(long mElapsedByte) {
            this.mElapsedByte = mElapsedByte;
        }
        /**
         * @return the mElapsedTimestamp
         */
        public long getElapsedTimestamp() {
            return mElapsedTimestamp;
        }
        /**
         * @param mElapsedTimestamp the mElapsedTimestamp to set
         */
        public void setElapsedTimestamp(long mElapsedTimestamp) {
            this.mElapsedTimestamp = mElapsedTimestamp;
        }
        /**
         * @return the mListemTime
         */
        public long getListemTime() {
            return mListemTime;
        }
        /**
         * @param mListemTime the mListemTime to set
         */
        public void setListenTime(long mListemTime) {
            this.mListemTime = mListemTime;
        }
        
    }
}
