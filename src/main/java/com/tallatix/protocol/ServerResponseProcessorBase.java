package com.tallatix.protocol;

import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.DbUpdateStatus;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.util.ModelManagerUtil;

import java.util.List;

/**
 * Shared station and content processing for the response processors; each subclass instance needs
 * initialize before use.
 */
public class ServerResponseProcessorBase implements IDbConstants {

    private static final String TAG = ServerResponseProcessorBase.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static void log(String message) {
    }

    protected Context mContext;

    /**
     * Must be called once prior to first use of the class.
     */
    public void initialize(Context context) {
        mContext = context;
    }

    /**
     * Throws until initialize has supplied a Context.
     */
    protected void verify() {
        if (mContext == null) {
            throw new IllegalStateException(TAG + ".Instance.initialize must be called first");
        }
    }

    private StationModel asStationModel(StationModelImpl stationModel) {
        // A null input stays null.
        return stationModel != null ? new StationModel(stationModel) : null;
    }

    /**
     * The algorithm to process content update is as follows
     * <ul>
     * <li>If the content update asks to delete all, start from the status returned by
     * {@link ContentModelManager#contentUpdateInstructionDeleteAll(StationModel)}; otherwise start from 0.
     * <li>Merge the status returned by {@link ContentModelManager#contentUpdateInstructionDeleteContentIds(StationModel)}.
     * <li>Merge the status returned by {@link ContentModelManager#contentUpdateInstructionInjected(StationModel)}.
     * <li>Merge the status returned by {@link ContentModelManager#contentUpdateInstructionsUpdate(StationModel, boolean)}.
     * <li>Merge the status returned by {@link ContentModelManager#contentUpdateInstructionsReorder(StationModel)}.
     * </ul>
     * Content listeners are notified only when the station is the current station.
     */
    private void processStationModelContentUpdate(StationModel model) {
        // model must be non-null; a station with no content update is skipped.
        ContentUpdateModelImpl contentUpdate = model.getContentUpdate();
        if (contentUpdate == null) {
            return;
        }
        int mask = PROCESS_MODEL_NO_CHANGE;

        // first check to see if all contents need to be deleted before saving any
        // new contents.
        if (contentUpdate.isDeleteAll()) {
            // Delete-all runs first, and the update step below is told whether it happened.
            mask = ContentModelManager.Instance.contentUpdateInstructionDeleteAll(model);
        }

        int status = ContentModelManager.Instance.contentUpdateInstructionDeleteContentIds(model);
        mask = ModelManagerUtil.mergeUpdateStatus(mask, status);
        status = ContentModelManager.Instance.contentUpdateInstructionInjected(model);
        mask = ModelManagerUtil.mergeUpdateStatus(mask, status);

        DbUpdateStatus us = ContentModelManager.Instance.contentUpdateInstructionsUpdate(model,
                contentUpdate.isDeleteAll());
        mask = ModelManagerUtil.mergeUpdateStatus(mask, us.status);

        // reorder all content after the update and inject instructions were processed.
        status = ContentModelManager.Instance.contentUpdateInstructionsReorder(model);
        mask = ModelManagerUtil.mergeUpdateStatus(mask, status);

        Uri notifyUri = null;
        // Mask 1 notifies the single row from the update step, 2 or 3 notify the whole content
        // URI, and any other mask notifies nothing.
        switch (mask) {
            case PROCESS_MODEL_NOTIFY_ROW_CHANGED: {
                notifyUri = ContentUris.withAppendedId(ContentModelCpHelper.CONTENT_URI, us.dbRowId);
                break;
            }

            case PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED:
            case PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED:
                notifyUri = ContentModelCpHelper.CONTENT_URI;
                break;
        }

        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // Nothing is written inside this transaction; it is marked successful only when a
            // notification URI exists.
            db.beginTransaction();
            if (notifyUri != null) {
                // Observers are notified only when the model belongs to the current station.
                if (CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().getStationId() != null && model != null
                        && model.getUsrStationId() != null) {
                    // The current station id with "NEW" replaced by an empty string is compared
                    // case-insensitively with the model's usrStationId.
                    String stationId = Util.replace(CurrentStation.Instance.getStation().getStationId(), "NEW", "");
                    if (stationId.equalsIgnoreCase(model.getUsrStationId())) {
                        mContext.getContentResolver().notifyChange(notifyUri, null);
                        log("processStationModelContentUpdate notifyChange to currentStation uri = "
                                + notifyUri.getEncodedPath());
                    }
                }
                db.setTransactionSuccessful();

            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Process a list of station update, addition or deletion. If <code>deleteMissing</code>
     * is true, mark all stations except the stations specified in <code>list</code> as deleted. If found,
     * also mark the station specified by <code>lastPlayedStation</code> as the current station and
     * update the last played date to <code>lastPlayedDate</code>.
     *
     * @param list              a list of stations
     * @param lastPlayedStation the usrStationId of the last played station, may be empty
     * @param lastPlayedDate    the last played date, used only for the station matching
     *                          <code>lastPlayedStation</code>
     * @param deleteMissing     <code>true</code> to mark all other stations that are not specified
     *                          in <code>list</code> as deleted; otherwise <code>false</code>
     */
    protected void processStationList(List<StationModelImpl> list,
                                      String lastPlayedStation, long lastPlayedDate, boolean deleteMissing) {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            db.beginTransaction();

            int mask = PROCESS_MODEL_NO_CHANGE;
            long inserted_id = -1L;
            // One slot per list entry in list order; list must be non-null with no null entries.
            String[] usrStationId = new String[list.size()];



            int i = 0;
            for(StationModelImpl si : list) {
                StationModel item = asStationModel(si);
                // mark the last played station as current and set its last played date.
                if (!TextUtil.isEmpty(lastPlayedStation) && lastPlayedStation.equals(item.getUsrStationId())) {
                    item.setIsCurrentStation(true);
                    item.setLastPlayedDate(lastPlayedDate);
                }
                int status = StationModelManager.Instance.processStationModelUpdate(item);

                // With several inserts, the id of the last one is kept.
                if (PROCESS_MODEL_NOTIFY_ROW_CHANGED == status) {
                    inserted_id = item.getId();
                }
                mask = ModelManagerUtil.mergeUpdateStatus(mask, status);
                usrStationId[i] = item.getUsrStationId();
                i++;
            }

            if (deleteMissing) {
                // Every station whose usrStationId is not in the array is marked deleted.
                StationModelManager.Instance.markAllStationsAsDeletedExcept(usrStationId);
            }
            Uri notifyUri = null;
            // Mask 1 notifies the single inserted row, and 2 or 3 notify the whole station URI.
            switch (mask) {
                case PROCESS_MODEL_NOTIFY_ROW_CHANGED: {
                    notifyUri = ContentUris.withAppendedId(StationModelCpHelper.CONTENT_URI, inserted_id);
                    break;
                }
                case PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED:
                case PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED: {
                    notifyUri = StationModelCpHelper.CONTENT_URI;
                    break;
                }
            }

            if (notifyUri != null) {
                // The notification is sent before the transaction commits.
                mContext.getContentResolver().notifyChange(notifyUri, null);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Content updates run after the station transaction has ended, each on a fresh copy built
        // from the list, so the current-station flags set above are not carried over.
        for (StationModelImpl si : list) {

            StationModel smod = asStationModel(si);
            processStationModelContentUpdate(smod);
        }

    }
}
