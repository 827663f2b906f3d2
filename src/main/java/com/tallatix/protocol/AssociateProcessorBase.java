/*
 * Marks a station's stored contents as deleted through the content DAO and, when that reports a
 * change, notifies observers of the content provider URI. The shared Instance needs initialize
 * with a Context before deleteCurrentStationContents runs, because the notification goes through
 * that Context's content resolver.
 */
package com.tallatix.protocol;

import android.content.Context;
import android.net.Uri;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.impl.StationImpl;

public class AssociateProcessorBase implements IDbConstants {

    private static final String TAG = AssociateProcessorBase.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static void log(String message) {
    }

    public static final AssociateProcessorBase Instance = new AssociateProcessorBase();

    protected Context mContext;

    /**
     * Must be called once prior to first use of the class.
     */
    public void initialize(Context context) {
        mContext = context;
    }

    /**
     * Marks the contents of the given station as deleted.
     *
     * @return 2 when contents were marked as deleted; otherwise 0
     */
    public int contentUpdateInstructionDeleteAll(StationImpl emptyStation) {
        // A null station counts as no change, so no DAO call is made and no notification follows.
        if (emptyStation == null) {
            return PROCESS_MODEL_NO_CHANGE;
        }
        // The DAO result decides the status: true means rows were marked, false means nothing
        // changed.
        boolean b = ContentModelDao.Instance.markAsDeletedContentsByUsrStationId(emptyStation.getStationId());
        return b ? PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED : PROCESS_MODEL_NO_CHANGE;
    }

    public void deleteCurrentStationContents(StationImpl emptyStation) {
        int status = contentUpdateInstructionDeleteAll(emptyStation);
        Uri notifyUri = null;
        // Only the partial-table status leads to a notification. It targets the whole content URI,
        // not one row.
        switch (status) {
            case PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED: {
                notifyUri = ContentModelCpHelper.CONTENT_URI;
            }
            break;
        }

        // Observers are only told of the change when the DAO reported that rows were marked.
        if (notifyUri != null) {
            mContext.getContentResolver().notifyChange(notifyUri, null);
        }
    }

}
