/*
 * Runs the sync-adapter pass for station details. onPerformSync picks one station named by
 * category path and station id in the extras, or else every row StationDetailDao reports as not at
 * rest and not transacting. For each picked row, syncModel stores IsTransacting through the DAO
 * and then asks the app's Session for the station detail widget, with RestProcessor's listener
 * taking the reply. A single-station sync skips a row whose flag is already set, and nothing is
 * flagged while the app has no session.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.java.sdk.Session;
import com.tallatix.model.StationDetail;
import com.tallatix.model.SyncableModel;
import com.tallatix.rest.RestProcessor;

import java.util.List;

public class StationDetailSaHelper implements IConstants {
    private static final String TAG = "StationDetailSaHelper";
    private static final boolean DEBUG = false;

    /**
     * Returns the first row matching both keys as a model, or null when the cursor is null or
     * empty; the finally block closes the cursor even if asModel throws.
     */
    private static StationDetail getStationDetail(ContentResolver resolver, Uri uri, String categoryPath, String stationId) {
        StationDetail stationDetail = null;
        Cursor cursor = resolver.query(
                uri,
                StationDetailDao.COLUMN_NAME_ARRAY,
                "CategoryPath = ? and StationId = ? ",
                new String[]{categoryPath, stationId},
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    stationDetail = StationDetailDao.Instance.asModel(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return stationDetail;
    }

    private static void requestStationDetail(IAhaApplication app, String categoryPath, String stationId) {
        Session mAhaSession = app.getAhaSession();
        if (mAhaSession != null) {
            mAhaSession.requestStationDetailWidget(categoryPath, stationId,
                    RestProcessor.Instance.getStationDetailWidgetRequestListener());
        }
    }

    private static void syncStationDetailByCategoryPathAndStationId(IAhaApplication app, Context context,
                                                                   String categoryPath, String stationId) {
        ContentResolver resolver = context.getContentResolver();

        // The added parameter is the one StationDetailCpHelper.callerIsSyncAdapter reads, and
        // StationDetailCpHelper.query skips its column check for URIs that carry it.
        Uri uri = StationDetailCpHelper.CONTENT_URI.buildUpon()
                .appendQueryParameter("callerIsSyncAdapter", "true").build();

        StationDetail stationDetail = getStationDetail(resolver, uri, categoryPath, stationId);

        // A row whose IsTransacting is already set, as syncModel leaves it, is not requested
        // again.
        if (stationDetail != null && !stationDetail.isTransacting()) {
            syncModel(app, stationDetail);
        }
    }

    private static void setIsTransactingInDb(StationDetail stationDetail, boolean isTransacting) {
        stationDetail.setIsTransacting(isTransacting);
        StationDetailDao.Instance.update(stationDetail);
    }

    private static void requestModel(IAhaApplication app, StationDetail stationDetail) {
        requestStationDetail(app, stationDetail.getCategoryPath(), stationDetail.getStationId());
    }

    /**
     * The flag is stored before the request goes out, and only with a session to send it. A sync
     * for the same station that arrives meanwhile then sees it and skips the row.
     */
    private static void syncModel(IAhaApplication app, StationDetail stationDetail) {
        if (null == app.getAhaSession()) {
            return;
        }
        setIsTransactingInDb(stationDetail, true);
        requestModel(app, stationDetail);
    }

    private static void syncAllNotAtRestAndNotTransacting(IAhaApplication app) {
        // The cast relies on this DAO returning StationDetail rows. Each row goes through
        // syncModel, which re-checks the session, so with no session the loop flags nothing.
        List<? extends SyncableModel> notAtRestModels = StationDetailDao.Instance.getByNotAtRestAndNotTransacting();
        for(SyncableModel model : notAtRestModels) {
            syncModel(app, (StationDetail)model);
        }
    }

    public static void onPerformSync(IAhaApplication app, Context context, Bundle extras) {
        // extras is optional
        if (extras != null) {
            String categoryPath = extras.getString("com.tallatix.android.app.stationDetailCategoryPath");
            String stationId = extras.getString("com.tallatix.android.app.stationId");
            // If only one of the two keys is present, the pass falls back to syncing all pending
            // rows rather than failing; with null extras nothing runs.
            if (categoryPath != null && stationId != null) {
                syncStationDetailByCategoryPathAndStationId(app, context, categoryPath, stationId);
            } else {
                syncAllNotAtRestAndNotTransacting(app);
            }
        }
    }

    private static void log(String str) {
    }
}
