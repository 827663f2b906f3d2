/*
 * Stores ContentModel records in one SQLite table and converts them both ways: asContentValues
 * turns a model into column values for writes, and asModel rebuilds a model from a cursor row,
 * reading only the columns that row carries. The query and update methods build their filters from
 * the shared WHERE constants. Most of them first pass the station id through
 * KlugeUtil.unmangleStationId, then read rows through the base class's fetchAll or write through
 * getDatabase. Removal is mostly soft: IsDeleted is set to 1, so the default lists skip the row,
 * while views that pass isMyAhaView still see it. The last-played flag and the cache flags are
 * changed in several steps inside a transaction begun on AhaSQLiteOpenHelper.Instance's database,
 * and the cached-station refresh hands its result to StationModelDao.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies BaseDao with the table name, schema, column list and both model conversions for
 * ContentModel, and adds station- and content-keyed queries on top. One shared object is kept in
 * Instance.
 */
public class ContentModelDao extends BaseDao<ContentModel> implements IDbConstants {

    /**
     * Tag used by every ALog call in this class.
     */
    private static final String TAG = ContentModelDao.class.getSimpleName();
    /**
     * With DEBUG false, log() does nothing, so the SQL echo in onCreate never reaches the log;
     * ALog calls made directly are not affected.
     */
    private static final boolean DEBUG = false;

    /**
     * Public so other code can name the table; inside this class it is used through the TABLE_NAME
     * alias.
     */
    public static final String CONTENT_MODEL_TABLE = "ContentModel";

    public static final String COLUMN_ActionDefs = "ActionDefs";
    public static final String COLUMN_CachePolicy = "CachePolicy";
    public static final String COLUMN_CachedContentFileName = "CachedContentFileName";
    public static final String COLUMN_CanPrefetch = "CanPrefetch";
    public static final String COLUMN_City = "city";
    public static final String COLUMN_CityName = "CityName";
    public static final String COLUMN_ContentId = "ContentId";
    public static final String COLUMN_ContentProviderImageURL = "ContentProviderImageURL";
    public static final String COLUMN_ContentProviderLogoURL = "ContentProviderLogoURL";
    public static final String COLUMN_ContentProviderName = "ContentProviderName";
    public static final String COLUMN_ContentProviderURL = "ContentProviderURL";
    public static final String COLUMN_ContentRating = "ContentRating";
    public static final String COLUMN_ContentReviewCount = "ContentReviewCount";
    public static final String COLUMN_ContentType = "ContentType";
    public static final String COLUMN_ContentURL = "ContentURL";
    public static final String COLUMN_CurrentContentSize = "CurrentContentSize";
    public static final String COLUMN_CustomParams = "CustomParams";
    /**
     * Stored column names do not always match the constant names: this one is stationGroup,
     * COLUMN_Is_Last_Weather_Content is IsLastContent, and COLUMN_MyAhaCategoryName is
     * myAhaCategory. SQL, ContentValues keys and cursor lookups must all go through the constants,
     * or they will miss the column.
     */
    public static final String COLUMN_DOWNLOADED_TAG = "stationGroup";
    public static final String COLUMN_Date = "date";
    public static final String COLUMN_Day = "day";
    public static final String COLUMN_Description1 = "Description1";
    public static final String COLUMN_Description2 = "Description2";
    public static final String COLUMN_DownloadContentStatus = "DownloadContentStatus";
    public static final String COLUMN_Duration = "Duration";
    public static final String COLUMN_ElapsedBytes = "ElapsedBytes";
    public static final String COLUMN_ElapsedTime = "ElapsedTime";
    public static final String COLUMN_ElapsedTimestamp = "ElapsedTimestamp";
    public static final String COLUMN_ErrorContent = "errorContent";
    public static final String COLUMN_Expiration = "Expiration";
    public static final String COLUMN_ImageURL = "ImageURL";
    public static final String COLUMN_IsContentCached = "IsContentCached";
    public static final String COLUMN_IsExpired = "IsExpired";
    public static final String COLUMN_IsExplicit = "IsExplicit";
    public static final String COLUMN_IsInjected = "IsInjected";
    public static final String COLUMN_IsLastPlayedContent = "IsLastPlayedContent";
    public static final String COLUMN_Is_Last_Weather_Content = "IsLastContent";
    public static final String COLUMN_Latitude = "Latitude";
    public static final String COLUMN_LikeStatus = "LikeStatus";
    public static final String COLUMN_Longitude = "Longitude";
    public static final String COLUMN_MoreDetailsURL = "MoreDetailsURL";
    public static final String COLUMN_MyAhaCategoryId = "myAhaCategoryId";
    public static final String COLUMN_MyAhaCategoryName = "myAhaCategory";
    public static final String COLUMN_Phone = "Phone";
    public static final String COLUMN_RelevanceInfo = "RelevanceInfo";
    public static final String COLUMN_SortOrderIndex = "SortOrderIndex";
    public static final String COLUMN_SourceSmId = "SourceSmId";
    public static final String COLUMN_StartTime = "StartTime";
    public static final String COLUMN_StreetAddress = "StreetAddress";
    public static final String COLUMN_Time = "Time";
    public static final String COLUMN_Title = "Title";
    public static final String COLUMN_TotalContentSize = "TotalContentSize";
    public static final String COLUMN_UsrStationId = "UsrStationId";

    // this is the table creation sql
    public static final String SQL_CREATE_CONTENT_MODEL_TABLE_v01 = "create table " + CONTENT_MODEL_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + "RestStatus text default 'atRest', "
            + "IsTransacting integer default 0, "
            + "HasBeenRetrievedFromServer integer default 0, "
            + "IsBeingDeleted integer default 0, "
            + COLUMN_UsrStationId + " text, "
            + COLUMN_ContentId + " text, "
            + COLUMN_SortOrderIndex + " integer default 0, "
            + COLUMN_IsLastPlayedContent + " integer default 0, "
            + "LastPlayedDate integer default 0, "
            + COLUMN_Title + " text, "
            + COLUMN_Description1 + " text, "
            + COLUMN_Description2 + " text, "
            + COLUMN_RelevanceInfo + " text, "
            + COLUMN_ContentURL + " text, "
            + COLUMN_ContentType + " text, "
            + COLUMN_ImageURL + " text, "
            + COLUMN_ContentProviderLogoURL + " text, "
            + COLUMN_ContentProviderName + " text, "
            + COLUMN_ContentProviderImageURL + " text, "
            + COLUMN_ContentProviderURL + " text, "
            + COLUMN_ContentRating + " text, "
            + COLUMN_ContentReviewCount + " text, "
            + COLUMN_MoreDetailsURL + " text, "
            + COLUMN_Duration + " text, "
            + COLUMN_ElapsedTime + " text, "
            + COLUMN_ElapsedBytes + " text, "
            + COLUMN_ElapsedTimestamp + " text, "
            + COLUMN_Time + " text, "
            + COLUMN_Expiration + " text, "
            + COLUMN_CachePolicy + " text, "
            + COLUMN_CanPrefetch + " text, "
            + COLUMN_IsExplicit + " integer default 0, "
            + COLUMN_SourceSmId + " text, "
            + COLUMN_Latitude + " text, "
            + COLUMN_Longitude + " text, "
            + COLUMN_Phone + " text, "
            + COLUMN_StreetAddress + " text, "
            + COLUMN_LikeStatus + " text, "
            + COLUMN_CustomParams + " text, "
            + COLUMN_ActionDefs + " text, "
            + "ActionPlay text, "
            + COLUMN_IsInjected + " integer default 0, "
            + COLUMN_StartTime + " integer default 0, "
            + COLUMN_IsExpired + " integer default 0, "
            + "IsDeleted integer default 0, "
            + "DeletedTime integer default 0, "
            + COLUMN_IsContentCached + " integer default 0, "
            + COLUMN_CachedContentFileName + " text, "
            + COLUMN_DownloadContentStatus + " integer default 0, "
            + COLUMN_TotalContentSize + " integer default 0, "
            + COLUMN_CurrentContentSize + " integer default 0, "
            + COLUMN_MyAhaCategoryName + " text, "
            + COLUMN_CityName + " text, "
            + COLUMN_MyAhaCategoryId + " text, "
            + COLUMN_Is_Last_Weather_Content + " integer default 0, "
            + COLUMN_City + " text, "
            + COLUMN_Date + " text, "
            + COLUMN_Day + " text, "
            + COLUMN_DOWNLOADED_TAG + " text, "
            + COLUMN_ErrorContent + " integer default 0"
            + ");";


    /**
     * onCreate runs this statement. Nine columns (_id, RestStatus, IsTransacting,
     * HasBeenRetrievedFromServer, IsBeingDeleted, LastPlayedDate, ActionPlay, IsDeleted,
     * DeletedTime) appear only as string literals, here, in the where clauses and in the
     * conversions, so renaming one means changing every literal. Flags are integer columns
     * defaulting to 0, while several numeric-looking fields (Duration, ElapsedTime, ContentRating,
     * CanPrefetch) are declared text.
     */
    private static final String SQL_CREATE = SQL_CREATE_CONTENT_MODEL_TABLE_v01;

    /**
     * Alias that the max/min queries and getTableName use for the table.
     */
    private static final String TABLE_NAME = CONTENT_MODEL_TABLE;

    /**
     * Lists every column of the create statement in the same order. getColumnNameArray returns it,
     * so a column added to SQL_CREATE must also be added here to be part of that list.
     */
    public static final String[] COLUMN_NAME_ARRAY = new String[]{
            "_id",
            "RestStatus",
            "IsTransacting",
            "HasBeenRetrievedFromServer",
            "IsBeingDeleted",
            COLUMN_UsrStationId,
            COLUMN_ContentId,
            COLUMN_SortOrderIndex,
            COLUMN_IsLastPlayedContent,
            "LastPlayedDate",
            COLUMN_Title,
            COLUMN_Description1,
            COLUMN_Description2,
            COLUMN_RelevanceInfo,
            COLUMN_ContentURL,
            COLUMN_ContentType,
            COLUMN_ImageURL,
            COLUMN_ContentProviderLogoURL,
            COLUMN_ContentProviderName,
            COLUMN_ContentProviderImageURL,
            COLUMN_ContentProviderURL,
            COLUMN_ContentRating,
            COLUMN_ContentReviewCount,
            COLUMN_MoreDetailsURL,
            COLUMN_Duration,
            COLUMN_ElapsedTime,
            COLUMN_ElapsedBytes,
            COLUMN_ElapsedTimestamp,
            COLUMN_Time,
            COLUMN_Expiration,
            COLUMN_CachePolicy,
            COLUMN_CanPrefetch,
            COLUMN_IsExplicit,
            COLUMN_SourceSmId,
            COLUMN_Latitude,
            COLUMN_Longitude,
            COLUMN_Phone,
            COLUMN_StreetAddress,
            COLUMN_LikeStatus,
            COLUMN_CustomParams,
            COLUMN_ActionDefs,
            "ActionPlay",
            COLUMN_IsInjected,
            COLUMN_StartTime,
            COLUMN_IsExpired,
            "IsDeleted",
            "DeletedTime",
            COLUMN_IsContentCached,
            COLUMN_CachedContentFileName,
            COLUMN_DownloadContentStatus,
            COLUMN_TotalContentSize,
            COLUMN_CurrentContentSize,
            COLUMN_MyAhaCategoryName,
            COLUMN_CityName,
            COLUMN_MyAhaCategoryId,
            COLUMN_Is_Last_Weather_Content,
            COLUMN_City,
            COLUMN_Date,
            COLUMN_Day,
            COLUMN_DOWNLOADED_TAG,
            COLUMN_ErrorContent
    };


    /**
     * Has no IsDeleted test, so it matches soft-deleted rows as well. The bulk soft delete, the
     * last-played clearing and the isMyAhaView list use it.
     */
    public static final String WHERE_UsrStationId_EQUALS = COLUMN_UsrStationId + " = ? ";

    /**
     * The usual station filter for lists and counts: rows with IsDeleted 1 are skipped.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and IsDeleted = 0";

    /**
     * Meant to find one row per station, but nothing in the schema stops several rows from
     * carrying the flag; getLastPlayedContentForUsrStationId handles that case.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent = COLUMN_UsrStationId + " = ? and IsDeleted = 0 and " + COLUMN_IsLastPlayedContent + " = 1";

    /**
     * Bound as {ghostStatus, "0", stationId}. It selects the station's rows that are either not
     * deleted or have a ContentId equal to ghostStatus. Example: a deleted row with ContentId "g1"
     * is returned for ghostStatus "g1" but dropped for "g2". Because IsDeleted has integer
     * affinity, the text "0" compares as the number 0.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_MY_AHA_GHOST_CONTENT = "(" + COLUMN_ContentId + " = ? or IsDeleted = ? ) and " + COLUMN_UsrStationId + " = ?";

    /**
     * Content id alone, across every station, skipping soft-deleted rows.
     */
    public static final String WHERE_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_ContentId + " = ? and IsDeleted = 0";

    /**
     * Matches the content id under every station, deleted or not; the download-status updates and
     * the hard delete use it.
     */
    public static final String WHERE_ContentId_EQUALS = COLUMN_ContentId + " = ?";

    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and " + COLUMN_ContentId + " = ? and IsDeleted = 0";

    /**
     * Pairs station and content id and ignores IsDeleted; the soft delete of one item, the
     * last-played flag setting, the playback-position update and the two-argument getByContentId
     * use it.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS = COLUMN_UsrStationId + " = ? and " + COLUMN_ContentId + " = ?";

    /**
     * The sort index is bound as a string. SortOrderIndex has integer affinity, so SQLite turns
     * "3" into 3 before comparing, and the match works.
     */
    public static final String WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and " + COLUMN_SortOrderIndex + " = ? and IsDeleted = 0";

    /**
     * Same pair as the station-and-content filter but with content id first; the bind order in
     * updateSortOrderIndexByContentsAndStation must follow this order.
     */
    public static final String WHERE_ContentId_AND_UsrStationId_EQUALS = COLUMN_ContentId + " = ? and " + COLUMN_UsrStationId + "= ?";

    /**
     * Matches the autoincrement _id primary key.
     */
    public static final String WHERE_ROWID_EQUALS = "_id = ? ";

    /**
     * Cached rows of one station, including soft-deleted ones.
     */
    public static final String WHERE_CachedContent_UsrStationId_EQUALS = COLUMN_UsrStationId + " = ? and " + COLUMN_IsContentCached + " = 1";

    /**
     * Cached rows of one station with soft-deleted rows left out.
     */
    public static final String WHERE_CachedContent_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = COLUMN_UsrStationId + " = ? and IsDeleted = 0 and " + COLUMN_IsContentCached + " = 1";

    /**
     * Despite the name, it does not test IsContentCached: it matches a station's rows by
     * ContentURL. setCachedContent binds its aContentId argument to the ContentURL slot.
     */
    public static final String WHERE_CachedContent_UsrStationId_EQUALS_AND_ContentURL_EQUALS = COLUMN_UsrStationId + " = ? and " + COLUMN_ContentURL + " = ?";

    /**
     * Incomplete on its own. updateCachedContentFileName appends "(?,?,...)" built by
     * placeholdersForCachedFile to make an IN list.
     */
    public static final String WHERE_CachedContent_File_EQUALS = COLUMN_CachedContentFileName + " in";

    /**
     * Highest SortOrderIndex among a station's non-deleted rows, read through
     * DatabaseUtils.longForQuery in getMaxSortOrderIndex.
     */
    private static final String SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select max(" + COLUMN_SortOrderIndex + ") from " + TABLE_NAME + " where " + COLUMN_UsrStationId + " = ? and IsDeleted = 0";

    /**
     * Lowest SortOrderIndex among a station's non-deleted rows; getMinSortOrderIndex uses it.
     */
    private static final String SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select min(" + COLUMN_SortOrderIndex + ") from " + TABLE_NAME + " where " + COLUMN_UsrStationId + " = ? and IsDeleted = 0";

    /**
     * Used with no arguments by updateCachedStationList to read every cached row in the table.
     */
    public static final String WHERE_IsContentCached_EQUALS = COLUMN_IsContentCached + " = 1";

    /**
     * Eagerly created shared instance; the helper and StationModelDao are reached the same way,
     * through their own Instance fields.
     */
    public static final ContentModelDao Instance = new ContentModelDao();


    /**
     * Debug-only logging gated on DEBUG.
     */
    final private static void log(final String msg) {
        if (DEBUG) ALog.i(TAG, msg);
    }

    /**
     * We expect a subclass to provide us with a table name.
     *
     * @return string containing the table name
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Create the database!
     *
     * @param db - SQLite database object
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        log(SQL_CREATE);
        // Creates only the table; no index is created, so the station and content-id filters scan
        // the table.
        db.execSQL(SQL_CREATE);
    }

    /**
     * Upgrade the database!
     *
     * @param db         - the SQLite database object
     * @param oldVersion - old version of the database (pre upgrade)
     * @param newVersion - new version of the database (post upgrade)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("Upgrading database from version " + oldVersion + " to " + newVersion + ", old data is preserved");
        ALog.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", old data is preserved");
        // Drops the table and rebuilds it from SQL_CREATE, so rows stored before the upgrade are
        // removed whatever the two version numbers are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Get the array of column names.
     *
     * @return string array containing the column names
     */
    @Override
    public String[] getColumnNameArray() {
        // Returns the shared static array itself, so a caller that writes into it changes the
        // column list for every later user.
        return COLUMN_NAME_ARRAY;
    }

    /**
     * We return the given content object as a {@link ContentValues} object.
     *
     * @param obj - the {@link ContentModel} you want converted into a ContentValues object
     * @return a ContentValues object populated with the values from the object
     */
    @Override
    public ContentValues asContentValues(ContentModel obj) {
        // Builds a fresh map from the model. _id and the bookkeeping columns (RestStatus,
        // IsTransacting, HasBeenRetrievedFromServer, IsBeingDeleted), IsContentCached and
        // CachedContentFileName are never put, so a write built from this map leaves them
        // untouched. The cache columns belong to setCachedContent and updateCachedContentFileName.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_UsrStationId, obj.getUsrStationId());
        initialValues.put(COLUMN_ContentId, obj.getContentId());
        initialValues.put(COLUMN_SortOrderIndex, obj.getSortOrderIndex());
        ALog.e(TAG,"COLUMN_IsLastPlayedContent::"+obj.isLastPlayedContent()+"::contentid="+obj.getContentId());
        // Boolean values go into ContentValues as Boolean and are stored as 1 or 0, which asModel
        // reads back with getInt != 0.
        initialValues.put(COLUMN_IsLastPlayedContent, obj.isLastPlayedContent());
        initialValues.put("LastPlayedDate", obj.getLastPlayedDate());
        initialValues.put(COLUMN_Title, obj.getTitle());
        initialValues.put(COLUMN_Description1, obj.getDescription1());
        initialValues.put(COLUMN_Description2, obj.getDescription2());
        initialValues.put(COLUMN_RelevanceInfo, obj.getRelevanceInfo());
        initialValues.put(COLUMN_ContentURL, obj.getContentUrl());
        initialValues.put(COLUMN_ContentType, obj.getContentType());
        initialValues.put(COLUMN_ImageURL, obj.getImageUrl());
        initialValues.put(COLUMN_ContentProviderLogoURL, obj.getContentProviderLogoUrl());
        initialValues.put(COLUMN_ContentProviderName, obj.getContentProviderName());
        initialValues.put(COLUMN_ContentProviderImageURL, obj.getContentProviderImageUrl());
        initialValues.put(COLUMN_ContentProviderURL, obj.getContentProviderUrl());
        initialValues.put(COLUMN_ContentRating, obj.getContentRating());
        initialValues.put(COLUMN_ContentReviewCount, obj.getContentReviewCount());
        initialValues.put(COLUMN_MoreDetailsURL, obj.getMoreDetailsUrl());
        initialValues.put(COLUMN_Duration, obj.getDuration());
        initialValues.put(COLUMN_ElapsedTime, obj.getElapsedTime());
        initialValues.put(COLUMN_ElapsedBytes, obj.getElapsedBytes());
        initialValues.put(COLUMN_ElapsedTimestamp, obj.getElapsedTimestamp());
        initialValues.put(COLUMN_Time, obj.getTime());
        initialValues.put(COLUMN_Expiration, obj.getExpiration());
        initialValues.put(COLUMN_CachePolicy, obj.getCachePolicy());
        initialValues.put(COLUMN_CanPrefetch, obj.getCanPrefetch());
        initialValues.put(COLUMN_IsExplicit, obj.isExplicit());
        initialValues.put(COLUMN_SourceSmId, obj.getSourceSmId());
        initialValues.put(COLUMN_Latitude, obj.getLatitude());
        initialValues.put(COLUMN_Longitude, obj.getLongitude());
        initialValues.put(COLUMN_Phone, obj.getPhone());
        initialValues.put(COLUMN_StreetAddress, obj.getStreetAddress());
        initialValues.put(COLUMN_LikeStatus, obj.getLikeStatus());
        // CustomParams and ActionDefs are stored as the strings from the AsJson getters and come
        // back through the string setters in asModel.
        initialValues.put(COLUMN_CustomParams, obj.getCustomParamsAsJson());
        initialValues.put(COLUMN_ActionDefs, obj.getActionDefsAsJson());
        initialValues.put("ActionPlay", obj.getActionPlay());
        initialValues.put(COLUMN_IsInjected, obj.isInjected());
        initialValues.put(COLUMN_StartTime, obj.getStartTime());
        initialValues.put(COLUMN_IsExpired, obj.isExpired());
        initialValues.put("IsDeleted", obj.isDeleted());
        initialValues.put("DeletedTime", obj.getDeletedTime());
        initialValues.put(COLUMN_DownloadContentStatus, obj.getDownloadContentStatus());
        initialValues.put(COLUMN_TotalContentSize, obj.getTotalContentSize());
        initialValues.put(COLUMN_CurrentContentSize, obj.getCurrentContentSize());
        initialValues.put(COLUMN_MyAhaCategoryName, obj.getMyAhaCategory());
        initialValues.put(COLUMN_CityName, obj.getCityName());
        initialValues.put(COLUMN_MyAhaCategoryId, obj.getMyAhaCategoryId());
        initialValues.put(COLUMN_Is_Last_Weather_Content, obj.isLastWeatherContent());
        initialValues.put(COLUMN_City, obj.getCity());
        initialValues.put(COLUMN_Date, obj.getDate());
        initialValues.put(COLUMN_Day, obj.getDay());
        // Written to the stationGroup column through COLUMN_DOWNLOADED_TAG.
        initialValues.put(COLUMN_DOWNLOADED_TAG, obj.getmDownloadedTag());
        initialValues.put(COLUMN_ErrorContent, obj.getErrorContent());
        return initialValues;
    }

    /**
     * Use this method to get a {@link ContentModel} populated with the data in the passed cursor.
     *
     * @param cursor - the cursor containing the query data
     * @return a new {@link ContentModel} populated with the data in the cursor; null if unable to read from cursor
     */
    @Override
    public ContentModel asModel(Cursor cursor) {
        // The base class gets a new ContentModel and the cursor first; a null cursor or null
        // result is returned at once, with no further columns read.
        ContentModel rval = super.asModel(new ContentModel(), cursor);
        int colIdx = -1;

        if (cursor == null || rval == null) {
            // can't process null!
            return rval;
        }

        // Each block looks the column up by name. getColumnIndex returns -1 when the cursor's
        // projection lacks the column, and the field then keeps the new model's default, so
        // cursors with partial projections are accepted.
        colIdx = cursor.getColumnIndex(COLUMN_UsrStationId);
        if (-1 != colIdx) {
            rval.setUsrStationId(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentId);
        if (-1 != colIdx) {
            rval.setContentId(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_SortOrderIndex);
        if (-1 != colIdx) {
            rval.setSortOrderIndex(cursor.getInt(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_IsLastPlayedContent);
        if (-1 != colIdx) {
            // Integer flags decode as true for any nonzero value, for example 1 gives true and 0
            // gives false.
            rval.setIsLastPlayedContent(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex("LastPlayedDate");
        if (-1 != colIdx) {
            rval.setLastPlayedDate(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Title);
        if (-1 != colIdx) {
            rval.setTitle(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Description1);
        if (-1 != colIdx) {
            rval.setDescription1(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Description2);
        if (-1 != colIdx) {
            rval.setDescription2(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_RelevanceInfo);
        if (-1 != colIdx) {
            rval.setRelevanceInfo(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentURL);
        if (-1 != colIdx) {
            rval.setContentUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentType);
        if (-1 != colIdx) {
            rval.setContentType(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ImageURL);
        if (-1 != colIdx) {
            rval.setImageUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentProviderLogoURL);
        if (-1 != colIdx) {
            rval.setContentProviderLogoUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentProviderName);
        if (-1 != colIdx) {
            rval.setContentProviderName(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentProviderImageURL);
        if (-1 != colIdx) {
            rval.setContentProviderImageUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentProviderURL);
        if (-1 != colIdx) {
            rval.setContentProviderUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentRating);
        if (-1 != colIdx) {
            // ContentRating is a text column read as a double; SQLite converts numeric text such
            // as "4.5" to 4.5, and non-numeric text yields 0.0.
            rval.setContentRating(cursor.getDouble(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ContentReviewCount);
        if (-1 != colIdx) {
            rval.setContentReviewCount(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_MoreDetailsURL);
        if (-1 != colIdx) {
            rval.setMoreDetailsUrl(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Duration);
        if (-1 != colIdx) {
            // Text columns such as Duration are read with getLong, which relies on SQLite turning
            // numeric text into a number.
            rval.setDuration(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ElapsedTime);
        if (-1 != colIdx) {
            rval.setElapsedTime(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ElapsedBytes);
        if (-1 != colIdx) {
            rval.setElapsedBytes(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ElapsedTimestamp);
        if (-1 != colIdx) {
            rval.setElapsedTimestamp(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Time);
        if (-1 != colIdx) {
            rval.setTime(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Expiration);
        if (-1 != colIdx) {
            rval.setExpiration(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_CachePolicy);
        if (-1 != colIdx) {
            rval.setCachePolicy(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_CanPrefetch);
        if (-1 != colIdx) {
            // CanPrefetch is declared text yet decoded as an integer flag: stored text that
            // converts to a nonzero integer, such as "1", reads true, while "0" or non-numeric
            // text reads false.
            rval.setCanPrefetch(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex(COLUMN_IsExplicit);
        if (-1 != colIdx) {
            rval.setIsExplicit(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex(COLUMN_SourceSmId);
        if (-1 != colIdx) {
            rval.setSourceSmId(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Latitude);
        if (-1 != colIdx) {
            rval.setLatitude(cursor.getDouble(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Longitude);
        if (-1 != colIdx) {
            rval.setLongitude(cursor.getDouble(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Phone);
        if (-1 != colIdx) {
            rval.setPhone(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_StreetAddress);
        if (-1 != colIdx) {
            rval.setStreetAddress(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_LikeStatus);
        if (-1 != colIdx) {
            rval.setLikeStatus(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_CustomParams);

        if (-1 != colIdx) {
            rval.setCustomParams(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ActionDefs);
        if (-1 != colIdx) {
            rval.setActionDefs(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex("ActionPlay");
        if (-1 != colIdx) {
            rval.setActionPlay(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_IsInjected);
        if (-1 != colIdx) {
            rval.setIsInjected(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex(COLUMN_StartTime);
        if (-1 != colIdx) {
            rval.setStartTime(cursor.getInt(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_IsExpired);
        if (-1 != colIdx) {
            rval.setIsExpired(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex("IsDeleted");
        if (-1 != colIdx) {
            rval.setIsDeleted(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex("DeletedTime");
        if (-1 != colIdx) {
            rval.setDeletedTime(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_IsContentCached);
        if (-1 != colIdx) {
            // Read here although asContentValues never writes it; its value comes only from
            // setCachedContent and updateCachedContentFileName.
            rval.setIsContentCached(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex(COLUMN_DownloadContentStatus);
        if (-1 != colIdx) {
            rval.setDownloadContentStatus(cursor.getInt(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_TotalContentSize);
        if (-1 != colIdx) {
            rval.setTotalContentSize(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_CurrentContentSize);
        if (-1 != colIdx) {
            rval.setCurrentContentSize(cursor.getLong(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_MyAhaCategoryName);
        if (-1 != colIdx) {
            rval.setMyAhaCategory(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_CityName);
        if (-1 != colIdx) {
            rval.setCityName(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_MyAhaCategoryId);
        if (-1 != colIdx) {
            rval.setMyAhaCategoryId(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Is_Last_Weather_Content);
        if (-1 != colIdx) {
            rval.setIsLastWeatherContent(cursor.getInt(colIdx) != 0);
        }

        colIdx = cursor.getColumnIndex(COLUMN_City);
        if (-1 != colIdx) {
            rval.setCity(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Date);
        if (-1 != colIdx) {
            rval.setDate(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_Day);
        if (-1 != colIdx) {
            rval.setDay(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_DOWNLOADED_TAG);
        if(-1 != colIdx){
            // Fills the downloaded tag from the stationGroup column.
            rval.setmDownloadedTag(cursor.getString(colIdx));
        }

        colIdx = cursor.getColumnIndex(COLUMN_ErrorContent);
        if(-1 != colIdx){
            rval.setErrorContent(cursor.getInt(colIdx)!=0);
        }

        return rval;
    }

    /**
     * Soft-deletes every row of the station by setting IsDeleted to 1. It returns true when at
     * least one row matched; rows already marked deleted still count, since SQLite counts matched
     * rows, not changed values.
     */
    public boolean markAsDeletedContentsByUsrStationId(String aUsrStationId) {
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("IsDeleted", 1);
        String unManglrdUsrStationId = KlugeUtil.unmangleStationId(aUsrStationId);

        String[] whereArgs = new String[]{unManglrdUsrStationId};
        // The filter has no IsDeleted test, so the call also returns true when every row was
        // already deleted.
        result = getDatabase().update(getTableName(), initialValues, WHERE_UsrStationId_EQUALS, whereArgs) != 0;

        return result;
    }

    /**
     * Soft-deletes the content under the given station; the same content id under another
     * station is kept.
     */
    public boolean markAsDeletedContentsByContentId(String aUsrStationId, String contentId) {
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("IsDeleted", 1);
        String unManglrdUsrStationId = KlugeUtil.unmangleStationId(aUsrStationId);

        String[] whereArgs = new String[]{unManglrdUsrStationId, contentId};
        result = getDatabase().update(getTableName(), initialValues, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereArgs) != 0;

        return result;
    }

    /**
     * Physically removes every row with this content id, under every station, deleted or not; it
     * returns true when any row went away.
     */
    public boolean deleteContentByContentId(String contentId) {
        boolean result = false;

        String[] whereArgs = new String[]{contentId};
        result = getDatabase().delete(getTableName(), WHERE_ContentId_EQUALS, whereArgs) > 0;

        return result;
    }

    /**
     * Returns the station's rows in ascending SortOrderIndex order; the list is empty, never null,
     * when nothing matches.
     */
    public List<ContentModel> getContentListByUsrStationId(String aUsrStationId, boolean isMyAhaView) {
        List<ContentModel> rval = new ArrayList<ContentModel>();

        Cursor cursor = null;

        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            // A true isMyAhaView keeps soft-deleted rows in the list, and false drops them.
            String whereClause = isMyAhaView ? WHERE_UsrStationId_EQUALS : WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

            cursor = fetchAll(whereClause, new String[]{unmangledStationId}, COLUMN_SortOrderIndex);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentModel contentModel = asModel(cursor);
                    rval.add(contentModel);
                }
            }
        } catch (SQLException sqle) {
            // On an SQLException the error is logged and the rows read so far are returned, so a
            // caller cannot tell a failed read from a short list.
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rval;
    }

    /**
     * Lists a station's live rows plus any soft-deleted row whose ContentId equals ghostStatus,
     * ordered by SortOrderIndex.
     */
    public List<ContentModel> getContentListByUsrStationIdForMyAhaGhostContent(String aUsrStationId, String ghostStatus) {
        List<ContentModel> rval = new ArrayList<ContentModel>();

        Cursor cursor = null;

        try {
            String mStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            String whereClause = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_MY_AHA_GHOST_CONTENT;

            // The bind order must follow the placeholders of the ghost clause: content id, then
            // the IsDeleted value "0", then the unmangled station id.
            cursor = fetchAll(whereClause, new String[]{ghostStatus, String.valueOf(0), mStationId}, COLUMN_SortOrderIndex);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentModel contentModel = asModel(cursor);
                    rval.add(contentModel);
                }
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rval;
    }


    /**
     * Counts the station's non-deleted rows; it returns 0 both when none exist and when the query
     * fails.
     */
    public int getContentCountByUsrStationId(String aUsrStationId) {
        int rval = 0;

        Cursor cursor = null;

        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            String whereClause = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

            // Fetches the rows in no particular order just to read getCount.
            cursor = fetchAll(whereClause, new String[]{unmangledStationId}, null);
            if (cursor != null) {
                rval = cursor.getCount();
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rval;
    }

    /**
     * Looks a content id up across all stations, skipping soft-deleted rows; it returns null when
     * nothing matches or the query fails.
     */
    public ContentModel getByContentId(String aContentId) {
        ContentModel contentModel = null;
        Cursor cursor = null;
        try {
            cursor = fetchAll(WHERE_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED, new String[]{aContentId}, null);
            // When several stations hold the same content id, only the first row read is used, and
            // with no orderBy that row is not fixed.
            if (cursor != null && cursor.moveToFirst()) {
                contentModel = asModel(cursor);
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentModel;
    }


    /**
     * Unlike most methods here, this one binds the station id as given, with no unmangling, and it
     * also matches soft-deleted rows.
     */
    public ContentModel getByContentId(String aUsrStationId, String aContentId) {
        ContentModel contentModel = null;
        Cursor cursor = null;
        try {
            cursor = fetchAll(WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, new String[]{aUsrStationId, aContentId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                contentModel = asModel(cursor);
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentModel;
    }


    /**
     * Finds the live row at a given sort position of a station; when several rows share the index,
     * the first row read is returned.
     */
    public ContentModel getByUsrStationIdAndSortOrderIndex(String aUsrStationId, int aSortOrderIndex) {
        ContentModel contentModel = null;
        Cursor cursor = null;
        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            // The index is bound as text, for example 3 becomes "3"; see the affinity rule on the
            // matching where clause.
            cursor = fetchAll(WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED, new String[]{unmangledStationId, String.valueOf(aSortOrderIndex)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                contentModel = asModel(cursor);
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentModel;
    }

    /**
     * Sets the sort index of matching rows; the station id is bound as given. It returns true when
     * any row matched.
     */
    public boolean updateSortOrderIndexByContentsAndStation(String mContentId, int sortOrderIndex, String mStationId) {
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_SortOrderIndex, sortOrderIndex);
        // The order content id then station id follows WHERE_ContentId_AND_UsrStationId_EQUALS.
        String[] whereArgs = new String[]{mContentId, mStationId};
        result = getDatabase().update(getTableName(), initialValues, WHERE_ContentId_AND_UsrStationId_EQUALS, whereArgs) != 0;
        return result;
    }

    /**
     * Whenever we update the state of the contentModel we can call this function
     * @param mContentId
     * @param contentState
     * @param mStationId
     * @return
     */
    public boolean updateContentDownloadStatusByContentsAndStation(String mContentId, int contentState, String mStationId) {
        ALog.i(TAG,"updateContentDownloadStatusByContentsAndStation");
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_DownloadContentStatus, contentState);
        String[] whereArgs = new String[]{mContentId};
        // The update is keyed by content id alone, so every station's row for that content gets
        // the new status.
        result = getDatabase().update(getTableName(), initialValues, WHERE_ContentId_EQUALS, whereArgs) != 0;
        return result;
    }

    /**
     * Records status together with total and current byte counts for every row of the content id,
     * across stations; it returns true when any row matched.
     */
    public boolean updateContentDownloadFailedStatusByContent(String mContentId, int contentState, long totalSize, long currentSize){
        ALog.i(TAG,"updateContentDownloadFailedStatusByContent");

        boolean result = false;
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_DownloadContentStatus, contentState);
        initialValues.put(COLUMN_TotalContentSize, totalSize);
        initialValues.put(COLUMN_CurrentContentSize, currentSize);

        String[] whereArgs = new String[]{mContentId};
        result = getDatabase().update(getTableName(), initialValues, WHERE_ContentId_EQUALS, whereArgs) != 0;
        return result;

    }


    /**
     * Writes only the status, leaving TotalContentSize and CurrentContentSize at their stored
     * values.
     */
    public boolean updateContentDownloadFailedStatusByContentWithoutOffset(String mContentId, int contentState){
        ALog.i(TAG,"updateContentDownloadFailedStatusByContentWithoutOffset");

        boolean result = false;
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_DownloadContentStatus, contentState);

        String[] whereArgs = new String[]{mContentId};
        result = getDatabase().update(getTableName(), initialValues, WHERE_ContentId_EQUALS, whereArgs) != 0;
        return result;

    }

    /**
     * Writes the same three columns as updateContentDownloadFailedStatusByContent, keyed the same
     * way by content id across all stations.
     */
    public boolean updateContentDownloadPausedStatusByContent(String mContentId, int contentState, long totalSize, long currentSize){
        ALog.i(TAG,"updateContentDownloadPausedStatusByContent");

        boolean result = false;
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_DownloadContentStatus, contentState);
        initialValues.put(COLUMN_TotalContentSize, totalSize);
        initialValues.put(COLUMN_CurrentContentSize, currentSize);

        String[] whereArgs = new String[]{mContentId};
        result = getDatabase().update(getTableName(), initialValues, WHERE_ContentId_EQUALS, whereArgs) != 0;
        return result;

    }

    /**
     * Clear previous isLastPlayedContent flag
     * Set new isLastPlayedContent flag
     *
     * @param aUsrStationId
     * @param aContentId
     * @param isLastPlayedContent whether the updates run in their own transaction
     */
    public void setLastPlayedContentForUsrStationId(String aUsrStationId,
                                                    String aContentId,
                                                    boolean isLastPlayedContent) {
        ALog.d(TAG, "setLastPlayedContentForUsrStationId 3 contentId = " + aContentId);

        String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
        // Uses the helper's database rather than getDatabase, and the transaction below is opened
        // on this object.
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // When the flag is false, the two updates run with no transaction of their own; a
            // failure between them can then leave the station with no flagged row, unless the
            // caller already holds a transaction.
            if (isLastPlayedContent) {
                db.beginTransaction();
            }
            String[] whereArgs =  new String[]{unmangledStationId};
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_IsLastPlayedContent, 0);
            // Clears the flag on every row of the station, including soft-deleted ones, so
            // afterwards only rows matched by the next update carry it.
            db.update(getTableName(), initialValues, WHERE_UsrStationId_EQUALS, whereArgs);

            //Set new isLastPlayedContent flag
            whereArgs =  new String[]{unmangledStationId, aContentId};
            initialValues = new ContentValues();
            initialValues.put(COLUMN_IsLastPlayedContent, 1);
            // If no row of the station has aContentId, nothing is set, and the station ends with
            // no last-played row.
            db.update(getTableName(), initialValues, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereArgs);
            if (isLastPlayedContent) {
                // Marks the transaction for commit; if an update threw earlier, endTransaction in
                // finally rolls both updates back.
                db.setTransactionSuccessful();
            }
        } finally {
            if (isLastPlayedContent) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the station's flagged, non-deleted row, or null when there is none or the query
     * fails.
     */
    public ContentModel getLastPlayedContentForUsrStationId(String aUsrStationId) {
        ALog.d(TAG, "getLastPlayedContentForUsrStationId usrStationId = " + aUsrStationId);
        Cursor cursor = null;
        ContentModel contentModel = null;
        String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
        List<ContentModel> contentModelList = new ArrayList<>();
        try {
            // Soft-deleted rows are ignored even when they carry the flag.
            cursor = fetchAll(WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent, new String[]{unmangledStationId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentModel crntContentModel = asModel(cursor);
                    contentModelList.add(crntContentModel);
                }
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ALog.d(TAG, "getLastPlayedContentForUsrStationId list.size() = " + contentModelList.size());
        // The first row read wins; with no orderBy, which row comes first when there are several
        // is not fixed.
        if (contentModelList.size() > 0) {
            contentModel = contentModelList.get(0);
        }
        //fix for multiple last played content flags set for one usr station id
        if (contentModelList.size() > 1) {
            ALog.e(TAG, "getLastPlayedContentForUsrStationId there is more than one last played content for this station " + unmangledStationId);
            // Repairs duplicates by clearing and re-setting the flag in one transaction, keeping
            // the chosen row's content id. contentModel cannot be null here, because the list
            // holds at least two rows.
            setLastPlayedContentForUsrStationId(unmangledStationId, contentModel.getContentId(), true);
        }
        return contentModel;
    }

    /**
     * Returns the highest sort index among the station's live rows. The -1 start value survives
     * only if longForQuery throws SQLiteDoneException; any other SQL error propagates to the
     * caller.
     */
    public long getMaxSortOrderIndex(String aUsrStationId) {
        long rval = -1;
        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            rval = DatabaseUtils.longForQuery(getDatabase(), SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, new String[]{unmangledStationId});
        } catch (SQLiteDoneException sqliteDoneE) {
            // no rows found
        }
        return rval;
    }

    /**
     * Mirrors getMaxSortOrderIndex with min(), under the same -1 and exception rules.
     */
    public long getMinSortOrderIndex(String aUsrStationId) {
        long rval = -1;
        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);

            rval = DatabaseUtils.longForQuery(getDatabase(), SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, new String[]{unmangledStationId});
        } catch (SQLiteDoneException sqliteDoneE) {
            // no rows found
        }
        return rval;
    }

    /**
     * Set isContentCached flag
     * Set content model file name
     *
     * @param aUsrStationId
     * @param aContentId    content URL of the cached content
     * @param fileName      name of the cached file
     */
    public void setCachedContent(String aUsrStationId, String aContentId, String fileName) {
        ALog.i(TAG, "Offline setCachedContent contentURL = " + aContentId);
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        // Runs a single update inside its own transaction on the helper's database; the failure
        // path ends the transaction without commit.
        try {
            db.beginTransaction();
            ContentValues initialValues = new ContentValues();
            // Station id is bound as given, and aContentId fills the ContentURL slot of the where
            // clause.
            String[] whereArgs = new String[]{aUsrStationId, aContentId};
            initialValues = new ContentValues();
            initialValues.put(COLUMN_IsContentCached, 1);
            initialValues.put(COLUMN_CachedContentFileName, fileName);
            // Sets IsContentCached and the file name on matching rows. The name stored here is
            // what updateCachedContentFileName later matches when it re-flags cached rows.
            db.update(getTableName(), initialValues, WHERE_CachedContent_UsrStationId_EQUALS_AND_ContentURL_EQUALS, whereArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Builds the comma-separated placeholder list for an IN clause: len 3 gives "?,?,?".
     */
    String placeholdersForCachedFile(int len) {
        // A length below 1 throws, because "in()" would not be valid SQL;
        // updateCachedContentFileName checks for a non-empty array before calling.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is exact: len question marks and len - 1 commas, for example 3 * 2 - 1
            // = 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Clear isContentCached flag for all content,
     * then set it for content whose cached file name is in the given list.
     *
     * @param fileNames list of file names
     */
    public void updateCachedContentFileName(String[] fileNames) {
        ALog.i(TAG, "Offline updateCachedContentFileName ");
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // The clear and the set share one transaction, so if the set fails the clear is rolled
            // back and the old flags stay.
            db.beginTransaction();

            // clear cache flag for all
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_IsContentCached, 0);
            // A null where clause updates every row in the table, deleted or not.
            db.update(getTableName(), initialValues, null, null);
            // set cached flag
            if (fileNames.length > 0) {
                initialValues = new ContentValues();
                initialValues.put(COLUMN_IsContentCached, 1);
                // For {"a.mp3", "b.mp3"} the clause becomes "CachedContentFileName in(?,?)", and
                // the two names bind in array order.
                db.update(getTableName(), initialValues, WHERE_CachedContent_File_EQUALS + "(" + placeholdersForCachedFile(fileNames.length) + ")", fileNames);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Collects the distinct station ids of all rows flagged as cached and passes them to
     * StationModelDao.updateCachedContentStationsByUsrStationIds.
     */
    public void updateCachedStationList() {
        ALog.i(TAG, "Offline updateCachedStationList ");
        Cursor cursor = null;
        List<String> cachedStationList = new ArrayList<String>();
        try {
            // Reads every cached row, including soft-deleted ones, with no ordering.
            cursor = fetchAll(WHERE_IsContentCached_EQUALS, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String stationId = cursor.getString(cursor.getColumnIndex(COLUMN_UsrStationId));
                // The contains check drops repeats, so each station id appears once, in the order
                // first read.
                if (!cachedStationList.contains(stationId))
                    cachedStationList.add(stationId);
                cursor.moveToNext();
            }

        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An SQLException is only logged, so the ids gathered before it are still passed on, and
        // an empty array is passed when nothing was cached.
        String[] fullyCachedStationIds = cachedStationList.toArray(new String[cachedStationList.size()]);
        StationModelDao.Instance.updateCachedContentStationsByUsrStationIds(fullyCachedStationIds);
        for (int i = 0; i < fullyCachedStationIds.length; i++)
            ALog.i(TAG, "Offline updated fully cached station id=" + fullyCachedStationIds[i]);
    }


    /**
     * Same as getContentListByUsrStationId, but only rows with IsContentCached = 1, ordered by
     * SortOrderIndex.
     */
    public List<ContentModel> getCachedContentListByUsrStationId(String aUsrStationId, boolean isMyAhaView) {
        List<ContentModel> rval = new ArrayList<ContentModel>();

        Cursor cursor = null;

        try {
            String unmangledStationId = KlugeUtil.unmangleStationId(aUsrStationId);
            // A true isMyAhaView keeps soft-deleted cached rows, and false drops them.
            String whereClause = isMyAhaView ? WHERE_CachedContent_UsrStationId_EQUALS : WHERE_CachedContent_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

            cursor = fetchAll(whereClause, new String[]{unmangledStationId}, COLUMN_SortOrderIndex);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentModel contentModel = asModel(cursor);
                    rval.add(contentModel);
                }
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rval;
    }

    /**
     * If we want to track the last playing options then use the following API.
     *
     * @param contentModel
     */
    public void updateLastPlayedContentInfo(ContentModel contentModel) {


        // A null model is logged and ignored, with no write.
        if (contentModel != null) {
            try {
                SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
                try {
                    db.beginTransaction();

                    // Current time in whole seconds as text: 1,700,000,000,123 ms becomes
                    // "1700000000", stored in the text ElapsedTimestamp column.
                    String lastPlayedTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);

                    ContentValues initialValues = new ContentValues();

                    initialValues.put(COLUMN_ElapsedBytes, contentModel.getElapsedBytes());
                    initialValues.put(COLUMN_ElapsedTime, contentModel.getElapsedTime());
                    initialValues.put(COLUMN_ElapsedTimestamp, lastPlayedTimeStamp);

                    // Station id comes from the model and is bound without unmangling.
                    String[] whereArgs = new String[]{contentModel.getUsrStationId(), contentModel.getContentId()};

                    getDatabase().update(getTableName(), initialValues, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereArgs);

                    db.setTransactionSuccessful();


                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                ALog.w(TAG, "DB transaction failed::" + e);
            }
        }
        else{
            ALog.i(TAG,"updateLastPlayedContentInfo - ContentModel Param is NULL");
        }

    }

    /**
     * Every row, soft-deleted ones included, ordered by UsrStationId.
     */
    public List<ContentModel> getAll() {
        return getAll(null, null, null);
    }

    /**
     * Reads every matching row into models. A null whereClause matches all rows, and on an
     * SQLException the rows read so far are returned.
     */
    public List<ContentModel> getAll(String whereClause, String[] whereArgs, String orderBy) {
        List<ContentModel> rval = new ArrayList<ContentModel>();

        Cursor cursor = null;

        try {
            // Rows come back ordered by orderBy, or by UsrStationId when none is given.
            cursor = fetchAll(whereClause, whereArgs, orderBy != null ? orderBy : COLUMN_UsrStationId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentModel contentModel = asModel(cursor);
                    rval.add(contentModel);
                }
            }
        } catch (SQLException sqle) {
            ALog.e(TAG, "", sqle);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rval;
    }

}
