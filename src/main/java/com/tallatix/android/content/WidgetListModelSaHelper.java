/*
 * Starts widget list syncs. onPerformSync either handles one category path taken from the extras
 * or handles every model the DAO returns from getByNotAtRestAndNotTransacting. For one path, it
 * reads the stored row with a matching ServerKey through the content resolver and skips it if no
 * row exists or the row is already transacting. Syncing a model sets its transacting flag in the
 * database first, then asks the session to request the widget list for the model's server key. If
 * there is no session, nothing is marked and nothing is sent.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.java.sdk.Session;
import com.tallatix.model.SyncableModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.rest.RestProcessor;

public class WidgetListModelSaHelper implements IConstants, IDbConstants {
    
    private static final String TAG = WidgetListModelSaHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    
    /**
     * Returns the model built from the first row whose ServerKey equals categoryPath. It returns
     * null when the resolver gives no cursor or no rows. The finally block closes the cursor even
     * if asModel throws.
     */
    private static WidgetListModel getWidgetListModel(final ContentResolver resolver, final Uri uri, 
            final String categoryPath) {
        WidgetListModel model = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, WidgetListModelDao.COLUMN_NAME_ARRAY, 
                    "ServerKey = ?", new String[] { categoryPath }, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    model = WidgetListModelDao.Instance.asModel(cursor);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return model;
    }

    private static void requestWidgetListModel(final IAhaApplication app, final String categoryPath) {
        final Session session = app.getAhaSession();
        // With no session no request is sent; syncModel leaves the transacting flag unset then.
        if (null == session) {
            return;
        }
        session.requestWidgetList(categoryPath, RestProcessor.Instance.getWidgetListRequestListener());
    }
    
    private static void syncWidgetListModelByCategoryPath(final IAhaApplication app, 
            final Context context, final String categoryPath) {
        final ContentResolver resolver = context.getContentResolver();
        // The callerIsSyncAdapter=true query parameter marks this lookup as coming from the sync
        // adapter.
        final Uri uri = WidgetListModelCpHelper.CONTENT_URI.buildUpon()
                .appendQueryParameter("callerIsSyncAdapter", "true").build();
        final WidgetListModel model = getWidgetListModel(resolver, uri, categoryPath);
        // A row that is already transacting has a request in flight, so it is left alone rather
        // than requested again.
        if (null == model || model.isTransacting()) {
            return;
        }
        syncModel(app, model);
    }
    
    /**
     * Sets the flag on the in-memory model and writes the whole model back through the DAO, so the
     * flag persists for later queries.
     */
    private static void setIsTransactingInDb(final WidgetListModel model, final boolean value) {
        model.setIsTransacting(value);
        WidgetListModelDao.Instance.update(model);
    }

    private static void requestModel(final IAhaApplication app, final WidgetListModel model) {
        requestWidgetListModel(app, model.getServerKey());
    }

    /**
     * The session is checked before the flag is set, so a model is never left marked transacting
     * when no request can be sent. The flag is written before the request so the row is already
     * marked when the request goes out.
     */
    private static void syncModel(final IAhaApplication app, final WidgetListModel model) {
        if (null == app.getAhaSession()) {
            return;
        }
        setIsTransactingInDb(model, true);
        requestModel(app, model);
    }

    private static void syncAllNotAtRestAndNotTransacting(final IAhaApplication app) {
        // Each returned SyncableModel is cast to WidgetListModel; any other subtype would throw
        // ClassCastException.
        for (final SyncableModel model : WidgetListModelDao.Instance.getByNotAtRestAndNotTransacting()) {
            syncModel(app, (WidgetListModel) model);
        }
    }

    /**
     * Null extras do nothing. A non-null category path syncs only that category; a missing path
     * syncs all pending models.
     */
    public static void onPerformSync(final IAhaApplication app, final Context context, final Bundle extras) {
        if (null != extras) {
            final String categoryPath = extras.getString("com.tallatix.android.app.categoryPath");
            if (null != categoryPath) {
                syncWidgetListModelByCategoryPath(app, context, categoryPath);
            }
            else {
                syncAllNotAtRestAndNotTransacting(app);
            }
        }
    }

    /**
     * DEBUG is false, so this writes nothing.
     */
    private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
