/*
 * Base for DAOs whose models carry sync state in four columns: RestStatus, IsTransacting,
 * HasBeenRetrievedFromServer and IsBeingDeleted. Subclasses start from this class's
 * asContentValues and asModel and add their own columns, so their tables must define these four.
 * getByNotAtRestAndNotTransacting runs the pending-work query and maps each row through the
 * subclass's asModel.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.SyncableModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncableDao<M extends SyncableModel> extends BaseDao<M> implements IDbConstants {

	private static final String TAG = "SyncableDao";

	/**
	 * Two placeholders: the status to exclude, then the transacting flag.
	 */
	public static final String WHERE_REST_STATUS_NOT_EQUAL_AND_IS_TRANSACTING_EQUAL = "RestStatus" + " != ? and " + "IsTransacting" + " = ?";

    public Cursor fetchByNotAtRestAndNotTransacting() throws SQLException {
        Cursor cursor = null;

            // IsTransacting is stored as 0 or 1, so "0" selects rows not in a transaction; rows
            // whose RestStatus is NULL are not matched, because != against NULL is not true in
            // SQL.
            String[] selectionArgs = new String[2];
            selectionArgs[0] = "atRest";
            selectionArgs[1] = "0";

            cursor = getDatabase().query(
                getTableName(), getColumnNameArray(), WHERE_REST_STATUS_NOT_EQUAL_AND_IS_TRANSACTING_EQUAL, selectionArgs, null, null, null, null);

        return cursor;
    }

    /**
     * Always returns a new list, empty when nothing matches or when the query fails, and the
     * cursor is closed either way.
     */
    public List<SyncableModel> getByNotAtRestAndNotTransacting() {
        List<SyncableModel> result = new ArrayList<SyncableModel>();
        Cursor foundCursor = null;
        try {
            foundCursor = fetchByNotAtRestAndNotTransacting();
            if (null != foundCursor) {
                while (foundCursor.moveToNext()) {
                    result.add(asModel(foundCursor));
                }
            }
        }
        catch (SQLException exception) {
            ALog.e(TAG, "", exception);
        } finally {
            if (foundCursor != null) {
                foundCursor.close();
            }
        }
        return result;
    }

	/**
	 * Only the four sync columns are set here; subclasses add their own columns to the returned
	 * values.
	 */
	@Override
	public ContentValues asContentValues(M syncableModel) {
		ContentValues values = new ContentValues();

		values.put("RestStatus", syncableModel.getRestStatus());
		values.put("IsTransacting", syncableModel.isTransacting());
		values.put("HasBeenRetrievedFromServer", syncableModel.hasBeenRetrievedFromServer());
		values.put("IsBeingDeleted", syncableModel.isBeingDeleted());

		return values;
	}

	@Override
	public M asModel(M model, Cursor cursor) {

		// BaseDao's mapping is applied first, then the sync columns present in the cursor
		// overwrite the model's defaults.
		SyncableModel syncableModel = (SyncableModel) super.asModel(model, cursor);
		if (cursor != null && syncableModel != null) {
			int index = cursor.getColumnIndex("RestStatus");
			if (-1 != index) {
				syncableModel.setRestStatus(cursor.getString(index));
			}

			index = cursor.getColumnIndex("IsTransacting");
			if (-1 != index) {
				syncableModel.setIsTransacting(cursor.getInt(index) != 0);
			}

			index = cursor.getColumnIndex("HasBeenRetrievedFromServer");
			if (-1 != index) {
				syncableModel.setHasBeenRetrievedFromServer(cursor.getInt(index) != 0);
			}

			index = cursor.getColumnIndex("IsBeingDeleted");
			if (-1 != index) {
				syncableModel.setIsBeingDeleted(cursor.getInt(index) != 0);
			}
		}
		return (M)syncableModel;
	}
}
