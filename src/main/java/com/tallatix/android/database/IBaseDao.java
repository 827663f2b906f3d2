package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.model.BaseModel;

/**
 * Per-table data access contract. The daos in this package each expose a singleton Instance and
 * own their schema through onCreate and onUpgrade.
 */
public interface IBaseDao<M extends BaseModel>
{
    /**
     * Used as the query projection by the implementing daos.
     */
    String[] getColumnNameArray();

    ContentValues asContentValues(M model);

    M asModel(Cursor cursor);


    /**
     * The contract is structured so that the dao knows better than anyone else
     * how to create and update itself. It allows a model to be in an arbitrarily
     * state; callers are encouraged to use a model exclusively for CRUD operations
     * and create/instantiate a new model at will.
     *
     * @param model Models are tightly-coupled to Daos.
     */
    long create(M model);

    /**
     * The contract is structured so that the dao knows better than anyone else
     * how to create and update itself.
     *
     * @param model Models are tightly-coupled to Daos.
     */
    long update(M model);

    boolean delete(long rowId);

    Cursor fetchAll(String orderBy);

    Cursor fetchAll(String where, String[] selectionArgs, String orderBy);

    /**
     * Unlike the other fetch methods, this one declares SQLException, so callers must handle it.
     */
    Cursor fetchById(long rowId) throws SQLException;

    M getById(long rowId);

    Cursor fetchAll();

    void truncate();

    String getTableName();

    int getRowCount();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
