package com.tallatix.util;

import com.tallatix.android.database.IDbConstants;

public final class ModelManagerUtil implements IDbConstants {

    /**
     * Merging 1 onto 1 or 2 gives 2; onto anything else gives 1. Incoming 2 or 3 overwrites; any
     * other incoming value leaves the current one unchanged. Example: merge(0,1)=1, merge(1,1)=2.
     */
    public static int mergeUpdateStatus(int currentUpdateStatus, int toBeMergedUpdateStatus) {
        int mergedStatus = currentUpdateStatus;
        // status 3 is never replaced by a merge
        if (mergedStatus != 3) {
            switch (toBeMergedUpdateStatus) {
                case 1 :
                    if (mergedStatus == 1 || mergedStatus == 2) {
                        mergedStatus = 2;
                    } else {
                        mergedStatus = 1;
                    }
                    break;
                case 2 :
                    mergedStatus = 2;
                    break;
                case 3 :
                    mergedStatus = 3;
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
