/*
 * Keeps station rows in step with incoming updates and flips their deleted, excluded and included
 * flags. Update paths merge into the stored row or create it, and report a status code that
 * callers use to decide what to refresh. Bulk flag methods turn id or provider lists into quoted
 * SQL WHERE text, hand it to StationModelDao, then notify the station content URI so observers
 * reload. initialize must run first, because every method that notifies or writes through the
 * resolver reads the stored context.
 */
package com.tallatix.model.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;

import java.text.MessageFormat;
import java.util.List;

/**
 * Accesses the StationModelDao as a single instance of supplied
 * application context.
 *
 * @see StationModelDao
 */
public class StationModelManager implements IDbConstants {
    
    // -- s: Singleton 

    public static final StationModelManager Instance = new StationModelManager();
    
    // -- e: Singleton 

    // -- s: Log  

    private static final boolean DEBUG = false;

    private static final String TAG = "StationModelManager";

    /**
     * Output appears only when DEBUG is true, so with DEBUG false the where-clause logging in the
     * provider and exclusion methods prints nothing.
     */
    private static void log(String text) {
        if (DEBUG) ALog.d(TAG, text);
    }

    // -- e: Log 

    // -- s: State 
    
    private Context mApplicationContext;
    
    // -- e: State 


    // -- s: Initialize 

    private void verify() {

        // Only setLastPlayedContentForUsrStationId calls this guard; the other notifying methods
        // use the context directly.
        if (mApplicationContext == null) {
            throw new IllegalStateException("call StationModelManager.initialize() before calling this method");
        }
    }

    /**
     * Stores the context whose ContentResolver sends every change notification in this class.
     */
    public void initialize(Context applicationContext) {

        mApplicationContext = applicationContext;
    }

    // -- e: Initialize 

    /**
     * Processes the supplied {@link StationModel} by merging it into the stored station
     * or, if one does not exist, creating it.
     * 
     * <ul>
     * <li>Determines if in, or not in, the database.</li>
     * <li>Uses
     * {@link StationModel#mergeWith(StationModel)} to
     * determine if {@link StationModelDao#update(StationModel)} is required.</li>
     * </ul>
     * 
     * @see StationModel#mergeWith(StationModel)
     * 
     * @return
     *         <ul>
     *         <li>1 = modified existing station</li>
     *         <li>3 = new station added</li>
     *         <li>0 = nothing done</li>
     *         </ul>
     */
    public int processStationModelUpdate(StationModel stationModel) {

        // Stays 0 when the station or its usrStationId is null, so callers treat those inputs as
        // no change.
        int stationModelStatus = PROCESS_MODEL_NO_CHANGE;

        if (stationModel != null) {
            if (stationModel.getUsrStationId() != null) {
                StationModel oldStationModel;

                oldStationModel = StationModelDao.Instance.getByUsrStationId(stationModel.getUsrStationId());
    
                if (null != oldStationModel) {
                    // The row is written only when mergeWith reports a change, so an identical
                    // update returns 0 without touching storage.
                    if (oldStationModel.mergeWith(stationModel)) {
                        StationModelDao.Instance.update(oldStationModel);
                        stationModelStatus = PROCESS_MODEL_NOTIFY_ROW_CHANGED;
                        // Copies the stored row id back onto the caller's model so later steps
                        // refer to the existing row and not an unsaved copy.
                        stationModel.setId(oldStationModel.getId());
                    }
                } else {
                    StationModelDao.Instance.create(stationModel);
                    // A new station returns 3, the full-table status, since an added row changes
                    // the station lists and not just one row.
                    stationModelStatus = PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED;
                }
            } else {
                ALog.e(TAG, "processStationModelUpdate usrStationId is null");
            }
        }

        return stationModelStatus;
    }
    
    /**
     * Returns all presets from the database.
     */
    public List<StationModel> getAllPresetStations() {

        return StationModelDao.Instance.getAllPresetStations();
    }
    
    /**
     * Returns all featured Stations
     */
    public List<StationModel> getAllFeaturedStations() {
        
        return StationModelDao.Instance.getAllFeaturedStations();
    }

    /**
     * Returns all LBS Stations
     */
    public List<StationModel> getAllLBSStations() {

        return StationModelDao.Instance.getAllLbsStations();
    }

    
    /**
     * Sets LastPlayedContent on a {@link StationModel} and its contents by
     * usrStationId, within a transaction.
     * 
     * @param usrStationId Which station to set
     * @param lastPlayedContent to update
     */
    public void setLastPlayedContentForUsrStationId(String usrStationId, String lastPlayedContent) {

        verify();
        
        // The station row update and the content DAO call both run between begin and end of this
        // transaction.
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();

        try {
            db.beginTransaction();
            
            String mangledStationId = usrStationId;
            // Both the content rows and the station row are matched on the unmangled id, not on
            // the id as passed in.
            String unmangledStationId = KlugeUtil.unmangleStationId(mangledStationId);

            ContentModelDao.Instance.setLastPlayedContentForUsrStationId(unmangledStationId, lastPlayedContent, false);
            
            ContentValues cv;
            {
                cv = new ContentValues();
                cv.put("LastPlayedContent", lastPlayedContent);
                String where = "UsrStationId = ?";
                String [] whereArgs = new String [] { unmangledStationId };
                db.update(StationModelDao.Instance.getTableName(), cv, where, whereArgs);
    
                mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
            }
            
            db.setTransactionSuccessful();
        }
        finally {
            // Runs even when a step throws; without setTransactionSuccessful the writes are rolled
            // back.
            db.endTransaction();
        }
    }

    /**
     * Mark all station models that are not in {@code usrStationIds} as deleted.
     */
    public void markAllStationsAsDeletedExcept(String[] usrStationIds) {

        // A null or empty array does nothing, so no empty "not in ()" clause is ever built and
        // nothing is marked.
        if (usrStationIds != null && usrStationIds.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String usrStationId : usrStationIds) {
                if (sb.length() > 0) sb.append(',');
    
                // Each id becomes a SQL string literal with inner quotes doubled, and
                // String.valueOf turns a null id into the text null. For ids a and O'B the list is
                // 'a','O''B'.
                sb.append('\'').append(String.valueOf(usrStationId).replace("'", "''")).append('\'');
            }
    
            // The pattern holds no quotes, so MessageFormat inserts the list verbatim, giving
            // UsrStationId not in ('a','O''B').
            String where = MessageFormat.format("UsrStationId not in ({0})", sb);
            StationModelDao.Instance.markAsDeletedWhere(where);
    
            mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
        }
    }

    /**
     * There is no empty check here; an empty list yields "SmId in ()" and a null list throws
     * NullPointerException in the loop.
     */
    public void markStationsAsExcluded(List<String> stationSMIDs) {
        {
            StringBuilder sb = new StringBuilder();
            for (String stationSMID : stationSMIDs) {
                if (sb.length() > 0) sb.append(',');
    
                sb.append('\'').append(String.valueOf(stationSMID).replace("'", "''")).append('\'');
            }
    
            String where = MessageFormat.format("SmId in ({0})", sb);
            StationModelDao.Instance.markAsExcludedWhere(where);
        }
        
        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }
    
    /**
     * Builds the same quoted SmId list as markStationsAsExcluded but sets the included flag
     * instead.
     */
    public void markStationAsIncluded(List<String> stationSMIDs) {
        StringBuilder sb = new StringBuilder();
        for (String stationSMID : stationSMIDs) {
            if (sb.length() > 0) sb.append(',');

            sb.append('\'').append(String.valueOf(stationSMID).replace("'", "''")).append('\'');
        }

        String where = MessageFormat.format("SmId in ({0})", sb);
        StationModelDao.Instance.markAsIncludedWhere(where);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }
    
    /**
     * Same list building, passed to the DAO call that clears the included flag.
     */
    public void unmarkStationAsIncluded(List<String> stationSMIDs) {
        StringBuilder sb = new StringBuilder();
        for (String stationSMID : stationSMIDs) {
            if (sb.length() > 0) sb.append(',');

            sb.append('\'').append(String.valueOf(stationSMID).replace("'", "''")).append('\'');
        }

        String where = MessageFormat.format("SmId in ({0})", sb);
        StationModelDao.Instance.unmarkAsIncludedWhere(where);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }
    public void markStationsAsExcludedForProviders(List<String> providers) {
        StringBuilder sb = new StringBuilder();
        for (String provider : providers) {
            // Clauses are joined with "OR " right after the closing quote, so providers p1 and p2
            // give Tags like '%p1%'OR Tags like '%p2%'. Any % or _ inside a provider name acts as
            // a LIKE wildcard.
            if (sb.length() > 0) sb.append("OR ");

            sb.append("Tags like '%");
            sb.append(String.valueOf(provider).replace("'", "''"));
            sb.append("%'");
        }
        
        String where = sb.toString();
        log("markStationsAsExcludedForProviders: " + where);
        
        StationModelDao.Instance.markAsExcludedWhere(where);
        
        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }

    public void unmarkStationsAsExcluded() {
        // Matches rows whose Tags either do not start with policyBased or do not contain
        // signature, so only rows with both stay excluded. Rows with NULL Tags match neither test
        // and keep their flag.
        String where = "Tags not like '" + "policyBased" + "%' OR "
                + "Tags not like '%" + "signature" + "%'";
        log("unmarkStationsAsExcluded: " + where);
        StationModelDao.Instance.removeAsExcludedWhere(where);
        
        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }
}
