/*
 * Merges two table-change notification levels so that the merged level never becomes weaker. A row
 * change is weakest, then a partial table change, then a full table change. Repeated row changes
 * widen to a partial change, and an unrecognised incoming status leaves the current one unchanged.
 */
package com.tallatix.util;

import com.tallatix.android.database.IDbConstants;

public final class ModelManagerUtil implements IDbConstants {

    public static int mergeUpdateStatus(int currentUpdateStatus, int toBeMergedUpdateStatus) {
        int mergedStatus = currentUpdateStatus;
        // status 3 is never replaced by a merge
        if (mergedStatus != PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED) {
            switch (toBeMergedUpdateStatus) {
                // A row change on top of a row or partial change widens to partial, because more
                // than one row may now differ. On any other current value it simply becomes a row
                // change.
                case PROCESS_MODEL_NOTIFY_ROW_CHANGED :
                    if (mergedStatus == PROCESS_MODEL_NOTIFY_ROW_CHANGED || mergedStatus == PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED) {
                        mergedStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
                    } else {
                        mergedStatus = PROCESS_MODEL_NOTIFY_ROW_CHANGED;
                    }
                    break;
                // Partial and full both replace anything below them, since a full current status
                // never reaches this switch.
                case PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED :
                    mergedStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
                    break;
                case PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED :
                    mergedStatus = PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED;
                    break;
                default :
                    break;
            }
        }
        return mergedStatus;
    }

    private ModelManagerUtil() {
    }
}
