/*
 * Stores and queries downloaded content rows in the SQLite table DownloadContentModel, one row per
 * content item of a user station. asContentValues and asModel convert between DownloadContentModel
 * and table rows. The other methods use them together with the BaseDao helpers fetchAll, create
 * and getDatabase. Rows are soft-deleted by setting IsDeleted to 1, and
 * removeMarkedAsDeletedContent later turns those into real deletes. Download progress is kept as
 * the DOWNLOAD_CONTENT_* codes in DownloadContentStatus. Most station-based methods pass the
 * station id through KlugeUtil.unmangleStationId before binding it, so callers may hand in the id
 * in either form.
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
import com.tallatix.model.DownloadContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access object for DownloadContentModel. The shared Instance below is the handle the rest
 * of the code reaches; the column names, the create SQL and the selection strings here must agree
 * with each other.
 */
public class DownloadContentModelDao extends BaseDao<DownloadContentModel>
        implements IDbConstants {
    /**
     * Log tag taken from the class's simple name, so log lines follow the class if it is renamed.
     */
    private static final String TAG = DownloadContentModelDao.class.getSimpleName();
    /**
     * The same text as TABLE_NAME; onUpgrade drops the table by this name, so the two must stay
     * equal.
     */
    public static final String DOWNLOAD_CONTENT_MODEL_TABLE = "DownloadContentModel";
    public static final String COLUMN_StationName = "StationName";
    public static final String COLUMN_UsrStationId = "UsrStationId";
    public static final String COLUMN_ContentId = "ContentId";
    public static final String COLUMN_SortOrderIndex = "SortOrderIndex";
    public static final String COLUMN_IsLastPlayedContent = "IsLastPlayedContent";
    public static final String COLUMN_LastPlayedDate = "LastPlayedDate";
    public static final String COLUMN_Title = "Title";
    public static final String COLUMN_Description1 = "Description1";
    public static final String COLUMN_Description2 = "Description2";
    public static final String COLUMN_RelevanceInfo = "RelevanceInfo";
    public static final String COLUMN_ContentURL = "ContentURL";
    public static final String COLUMN_ContentType = "ContentType";
    public static final String COLUMN_ImageURL = "ImageURL";
    public static final String COLUMN_ContentProviderLogoURL = "ContentProviderLogoURL";
    public static final String COLUMN_ContentProviderName = "ContentProviderName";
    public static final String COLUMN_ContentProviderImageURL = "ContentProviderImageURL";
    public static final String COLUMN_ContentProviderURL = "ContentProviderURL";
    public static final String COLUMN_ContentRating = "ContentRating";
    public static final String COLUMN_ContentReviewCount = "ContentReviewCount";
    public static final String COLUMN_MoreDetailsURL = "MoreDetailsURL";
    public static final String COLUMN_Duration = "Duration";
    public static final String COLUMN_ElapsedTime = "ElapsedTime";
    public static final String COLUMN_ElapsedBytes = "ElapsedBytes";
    public static final String COLUMN_ElapsedTimestamp = "ElapsedTimestamp";
    public static final String COLUMN_Time = "Time";
    public static final String COLUMN_Expiration = "Expiration";
    public static final String COLUMN_CachePolicy = "CachePolicy";
    public static final String COLUMN_CanPrefetch = "CanPrefetch";
    public static final String COLUMN_IsExplicit = "IsExplicit";
    public static final String COLUMN_SourceSmId = "SourceSmId";
    public static final String COLUMN_Latitude = "Latitude";
    public static final String COLUMN_Longitude = "Longitude";
    public static final String COLUMN_Phone = "Phone";
    public static final String COLUMN_StreetAddress = "StreetAddress";
    public static final String COLUMN_LikeStatus = "LikeStatus";
    public static final String COLUMN_CustomParams = "CustomParams";
    public static final String COLUMN_ActionDefs = "ActionDefs";
    public static final String COLUMN_DownloadContentStatus = "DownloadContentStatus";
    public static final String COLUMN_IsContentCached = "IsContentCached";
    public static final String COLUMN_CachedContentFileName = "CachedContentFileName";
    public static final String COLUMN_TotalContentSize = "TotalContentSize";
    public static final String COLUMN_CurrentContentSize =  "CurrentContentSize";
    public static final String COLUMN_IsPaused = "IsPaused";
    public static final String COLUMN_IsInjected = "IsInjected";
    public static final String COLUMN_StartTime = "StartTime";
    public static final String COLUMN_IsExpired = "IsExpired";

    /**
     * The Java name differs from the column: the model's downloaded tag is stored in the column
     * stationGroup, which WHERE_Content_Downloaded_Tag also matches on.
     */
    public static final String COLUMN_DOWNLOADED_TAG =  "stationGroup";


    /**
     * Holds the same columns in the same order as the create statement, including the base columns
     * such as _id and RestStatus. asModel reads columns by name, so the order matters only to
     * callers that rely on position.
     */
    public static final String[] COLUMN_NAME_ARRAY = {"_id",
            "RestStatus", "IsTransacting", "HasBeenRetrievedFromServer",
            "IsBeingDeleted", COLUMN_StationName, COLUMN_UsrStationId,
            COLUMN_ContentId, COLUMN_SortOrderIndex, COLUMN_IsLastPlayedContent, COLUMN_LastPlayedDate,
            COLUMN_Title, COLUMN_Description1, COLUMN_Description2, COLUMN_RelevanceInfo,
            COLUMN_ContentURL, COLUMN_ContentType, COLUMN_ImageURL,
            COLUMN_ContentProviderLogoURL, COLUMN_ContentProviderName, COLUMN_ContentProviderImageURL,
            COLUMN_ContentProviderURL, COLUMN_ContentRating, COLUMN_ContentReviewCount, COLUMN_MoreDetailsURL,
            COLUMN_Duration, COLUMN_ElapsedTime, COLUMN_ElapsedBytes, COLUMN_ElapsedTimestamp,
            COLUMN_Time, COLUMN_Expiration, COLUMN_CachePolicy, COLUMN_CanPrefetch,
            COLUMN_IsExplicit, COLUMN_SourceSmId, COLUMN_Latitude, COLUMN_Longitude,
            COLUMN_Phone, COLUMN_StreetAddress, COLUMN_LikeStatus, COLUMN_CustomParams,
            COLUMN_ActionDefs, "ActionPlay", COLUMN_IsInjected, COLUMN_StartTime,
            COLUMN_IsExpired, "IsDeleted", "DeletedTime", COLUMN_IsContentCached,
            COLUMN_CachedContentFileName, COLUMN_TotalContentSize, COLUMN_CurrentContentSize,
            COLUMN_DownloadContentStatus, COLUMN_IsPaused, COLUMN_DOWNLOADED_TAG
    };
    /**
     * The same text as SQL_CREATE. onCreate runs the private copy, so a schema change has to be
     * made in both strings and in COLUMN_NAME_ARRAY.
     */
    public static final String SQL_CREATE_CONTENT_MODEL_TABLE_v01 = "create table DownloadContentModel (_id integer primary key autoincrement, RestStatus text default 'atRest', IsTransacting integer default 0, HasBeenRetrievedFromServer integer default 0, IsBeingDeleted integer default 0, StationName text, UsrStationId text, ContentId text, SortOrderIndex integer default 0, IsLastPlayedContent integer default 0, LastPlayedDate integer default 0, Title text, Description1 text, Description2 text, RelevanceInfo text, ContentURL text, ContentType text, ImageURL text, ContentProviderLogoURL text, ContentProviderName text, ContentProviderImageURL text, ContentProviderURL text, ContentRating text, ContentReviewCount text, MoreDetailsURL text, Duration text, ElapsedTime text, ElapsedBytes text, ElapsedTimestamp text, Time text, Expiration text, CachePolicy text, CanPrefetch text, IsExplicit integer default 0, SourceSmId text, Latitude text, Longitude text, Phone text, StreetAddress text, LikeStatus text, CustomParams text, ActionDefs text, ActionPlay text, IsInjected integer default 0, StartTime integer default 0, IsExpired integer default 0, IsDeleted integer default 0, DeletedTime integer default 0, IsContentCached integer default 0, CachedContentFileName text, TotalContentSize integer default 0, CurrentContentSize integer default 0, DownloadContentStatus integer default 0, IsPaused integer default 0, stationGroup text);";
    /**
     * Numeric flags are integer columns that default to 0. Many numeric-looking values, such as
     * Duration, ContentRating and Latitude, are declared text, and asModel relies on SQLite
     * converting them back to numbers.
     */
    private static final String SQL_CREATE = "create table DownloadContentModel (_id integer primary key autoincrement, RestStatus text default 'atRest', IsTransacting integer default 0, HasBeenRetrievedFromServer integer default 0, IsBeingDeleted integer default 0, StationName text, UsrStationId text, ContentId text, SortOrderIndex integer default 0, IsLastPlayedContent integer default 0, LastPlayedDate integer default 0, Title text, Description1 text, Description2 text, RelevanceInfo text, ContentURL text, ContentType text, ImageURL text, ContentProviderLogoURL text, ContentProviderName text, ContentProviderImageURL text, ContentProviderURL text, ContentRating text, ContentReviewCount text, MoreDetailsURL text, Duration text, ElapsedTime text, ElapsedBytes text, ElapsedTimestamp text, Time text, Expiration text, CachePolicy text, CanPrefetch text, IsExplicit integer default 0, SourceSmId text, Latitude text, Longitude text, Phone text, StreetAddress text, LikeStatus text, CustomParams text, ActionDefs text, ActionPlay text, IsInjected integer default 0, StartTime integer default 0, IsExpired integer default 0, IsDeleted integer default 0, DeletedTime integer default 0, IsContentCached integer default 0, CachedContentFileName text, TotalContentSize integer default 0, CurrentContentSize integer default 0, DownloadContentStatus integer default 0, IsPaused integer default 0, stationGroup text);";
    private static final String TABLE_NAME = "DownloadContentModel";

    /**
     * The values stored in DownloadContentStatus. The WHERE strings below hard-code some of them
     * (2 for completed, the set 3, 1, 4), so renumbering a code also means editing those strings.
     */
    public static final int DOWNLOAD_CONTENT_NOT_STARTED = 0;
    public static final int DOWNLOAD_CONTENT_IN_PROGRESS = 1;
    public static final int DOWNLOAD_CONTENT_COMPLETED = 2;
    public static final int DOWNLOAD_CONTENT_FAILED = 3;
    public static final int DOWNLOAD_CONTENT_ADDED_TO_QUEUE = 4;

    /**
     * 2 here is DOWNLOAD_CONTENT_COMPLETED, written as a literal rather than taken from the
     * constant.
     */
    public static final String WHERE_Content_Download_Status_Completed_And_Not_Marked_As_Deleted = "DownloadContentStatus = 2 and IsDeleted = 0";
    public static final String WHERE_Content_Download_Status_Completed_And_Not_Marked_As_Deleted_And_Is_Not_Explicit = "DownloadContentStatus = 2 and IsDeleted = 0 and IsExplicit = 0";
    /**
     * Binds one argument, the tag stored in stationGroup, and skips soft-deleted rows.
     */
    public static final String WHERE_Content_Downloaded_Tag = "IsDeleted = 0  and stationGroup = ?";
    public static final String WHERE_Content_Download_Status_Completed = "DownloadContentStatus = 2";
    public static final String WHERE_Content_MARKED_AS_DELETED = "IsDeleted = 1 ";
    public static final String WHERE_Content_NOT_MARKED_AS_DELETED = "IsDeleted = 0 ";

    /**
     * Binds two arguments: a status code and a content id. A row matches if either one fits, so a
     * single content can be pulled in whatever its download status is.
     */
    public static final String WHERE_Content_Download_Status_Completed_With_Ghost_Content = "DownloadContentStatus = ? or ContentId = ? ";
    public static final String  WHERE_Content_Download_Status_Completed_With_Ghost_Content_AND_IsNotExplicit = "(DownloadContentStatus = ? or ContentId = ?)  and IsExplicit = 0";

    public static final String WHERE_Content_NOT_MARKED_AS_DELETED_AND_ContentIs_NotExplicit = "IsDeleted = 0  and IsExplicit = 0 ";
    /**
     * Picks live rows whose status is FAILED (3), IN_PROGRESS (1) or ADDED_TO_QUEUE (4), that is,
     * every live status except not started and completed.
     */
    public static final String WHERE_Content_NOT_MARKED_AS_DELETED_AND_DOWNLOAD_INPROGRESS_AND_QUEUED = "IsDeleted = 0 and DownloadContentStatus in ( 3, 1, 4) ";

    public static final String WHERE_IsContentCached_EQUALS = "IsContentCached = 1";
    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    public static final String WHERE_UsrStationId_EQUALS = "UsrStationId = ? ";
    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS = "UsrStationId = ? and ContentId = ?";
    public static final String WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = "UsrStationId = ? and ContentId = ? and IsDeleted = 0";
    public static final String WHERE_ContentId_EQUALS_AND_NOT_MARKED_AS_DELETED = "ContentId = ? and IsDeleted = 0";
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent = "UsrStationId = ? and IsDeleted = 0 and IsLastPlayedContent = 1";
    public static final String WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED = "UsrStationId = ? and SortOrderIndex = ? and IsDeleted = 0";
    public static final String WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "UsrStationId = ? and IsDeleted = 0";
    /**
     * Built once from TABLE_NAME and the station filter; it binds one argument, the unmangled
     * station id.
     */
    private static final String SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select max(SortOrderIndex) from " + TABLE_NAME + " where " + WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
    private static final String SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "select min(SortOrderIndex) from " + TABLE_NAME + " where " + WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;

    public static final String WHERE_ContentId_EQUALS = "ContentId = ?";
    public static final String WHERE_ContentId_AND_UsrStationId_EQUALS = "ContentId = ? and UsrStationId= ?";
    public static final String WHERE_CachedContent_UsrStationId_EQUALS = "UsrStationId = ? and IsContentCached = 1";
    public static final String WHERE_CachedContent_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED = "UsrStationId = ? and IsDeleted = 0 and IsContentCached = 1";
    /**
     * Only a fragment. updateCachedContentFileName appends a parenthesised list of placeholders
     * sized to its input before using it.
     */
    public static final String WHERE_CachedContent_File_EQUALS = "CachedContentFileName in";
    public static final String WHERE_CachedContent_UsrStationId_EQUALS_AND_ContentURL_EQUALS = "UsrStationId = ? and ContentURL = ?";

    
    /**
     * Single shared instance; the methods keep no state of their own between calls, only the
     * database behind getDatabase and the open helper.
     */
    public static final DownloadContentModelDao Instance = new DownloadContentModelDao();
    private static final boolean DEBUG = false;

    /**
     * Discards its message, so the calls in onCreate and onUpgrade only build the string.
     */
    private static void log(String msg) {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Runs once when the table does not yet exist, and again from onUpgrade after the drop.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        log(SQL_CREATE);
        db.execSQL(SQL_CREATE);
    }

    /**
     * Any version change drops the table and builds it again, so every stored row is discarded at
     * that point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", old data is preserved");
        ALog.e(TAG, "Upgrading database from version " + oldVersion + " to "  + newVersion + ", old data is preserved");            
        // The drop has to come before onCreate, because create table fails if the table already
        // exists.
        db.execSQL("DROP TABLE IF EXISTS "
                + DOWNLOAD_CONTENT_MODEL_TABLE);
        onCreate(db);
    }


    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }

    /**
     * Builds the column map that create writes. IsContentCached, CachedContentFileName and
     * IsPaused are not in the map, so a row written through it keeps the default 0 or null for
     * them until setCachedContent, updateCachedContentFileName or the pause methods change them.
     * _id and the base status columns are not set here either.
     */
    @Override
    public ContentValues asContentValues(DownloadContentModel model) {

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_StationName,      model.getStationName());
        cv.put(COLUMN_UsrStationId,     model.getUsrStationId());
        cv.put(COLUMN_ContentId,        model.getContentId());
        cv.put(COLUMN_SortOrderIndex,   model.getSortOrderIndex());
        // Booleans go in through ContentValues' Boolean overload and are stored as integers, which
        // asModel turns back with 0 != value.
        cv.put(COLUMN_IsLastPlayedContent, model.isLastPlayedContent());
        cv.put(COLUMN_LastPlayedDate,   model.getLastPlayedDate());
        cv.put(COLUMN_Title,            model.getTitle());
        cv.put(COLUMN_Description1,     model.getDescription1());
        cv.put(COLUMN_Description2,     model.getDescription2());
        cv.put(COLUMN_RelevanceInfo,    model.getRelevanceInfo());
        cv.put(COLUMN_ContentURL,       model.getContentUrl());
        cv.put(COLUMN_ContentType,      model.getContentType());
        cv.put(COLUMN_ImageURL,         model.getImageUrl());
        cv.put(COLUMN_ContentProviderLogoURL,        model.getContentProviderLogoUrl());
        cv.put(COLUMN_ContentProviderName,           model.getContentProviderName());
        cv.put(COLUMN_ContentProviderImageURL,       model.getContentProviderImageUrl());
        cv.put(COLUMN_ContentProviderURL,            model.getContentProviderUrl());
        cv.put(COLUMN_ContentRating,                 model.getContentRating());
        cv.put(COLUMN_ContentReviewCount,            model.getContentReviewCount());
        cv.put(COLUMN_MoreDetailsURL,                model.getMoreDetailsUrl());
        cv.put(COLUMN_Duration,                      model.getDuration());
        cv.put(COLUMN_ElapsedTime,                   model.getElapsedTime());
        cv.put(COLUMN_ElapsedBytes,                  model.getElapsedBytes());
        cv.put(COLUMN_ElapsedTimestamp,              model.getElapsedTimestamp());
        cv.put(COLUMN_Time,                          model.getTime());
        cv.put(COLUMN_Expiration,                    model.getExpiration());
        cv.put(COLUMN_CachePolicy,                   model.getCachePolicy());
        cv.put(COLUMN_CanPrefetch,                   model.getCanPrefetch());
        cv.put(COLUMN_IsExplicit,                    model.isExplicit());
        cv.put(COLUMN_SourceSmId,                    model.getSourceSmId());
        cv.put(COLUMN_Latitude,                      model.getLatitude());
        cv.put(COLUMN_Longitude,                     model.getLongitude());
        cv.put(COLUMN_Phone,                         model.getPhone());
        cv.put(COLUMN_StreetAddress,                 model.getStreetAddress());
        cv.put(COLUMN_LikeStatus,                    model.getLikeStatus());
        // Custom params and action defs are stored as JSON text. asModel hands that text back to
        // setCustomParams and setActionDefs as a string.
        cv.put(COLUMN_CustomParams,                  model.getCustomParamsAsJson());
        cv.put(COLUMN_ActionDefs,                    model.getActionDefsAsJson());
        cv.put("ActionPlay",                         model.getActionPlay());
        cv.put(COLUMN_IsInjected,                    model.isInjected());
        cv.put(COLUMN_StartTime,                     model.getStartTime());
        cv.put(COLUMN_IsExpired,                     model.isExpired());
        cv.put("IsDeleted",                          model.isDeleted());
        cv.put("DeletedTime",                        model.getDeletedTime());
        cv.put(COLUMN_TotalContentSize,              model.getTotalContentSize());
        cv.put(COLUMN_CurrentContentSize,            model.getCurrentContentSize());
        cv.put(COLUMN_DownloadContentStatus,         model.getDownloadContentStatus());
        // Writes the model's downloaded tag into the stationGroup column.
        cv.put(COLUMN_DOWNLOADED_TAG,          model.getmDownloadedTag());
        return cv;
    }

    /**
     * Builds a model from the cursor's current row. A column lookup that returns -1, because the
     * query's projection left the column out, skips that field, so cursors with fewer columns
     * still work.
     */
    @Override
    public DownloadContentModel asModel(Cursor c) {
        DownloadContentModel model = new DownloadContentModel();
        // The model first passes through BaseDao.asModel, and the table columns are read only if
        // both that result and the cursor are non-null; otherwise the result is returned as it is.
        model = super.asModel(model, c);
        if (null != c && null != model) {
            int idx = c.getColumnIndex(COLUMN_StationName);
            if (-1 != idx) {
                model.setStationName(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_UsrStationId);
            if (-1 != idx) {
                model.setUsrStationId(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentId);
            if (-1 != idx) {
                model.setContentId(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_SortOrderIndex);
            if (-1 != idx) {
                model.setSortOrderIndex(c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsLastPlayedContent);
            if (-1 != idx) {
                // Integer flag columns become booleans by testing for non-zero, so any non-zero
                // value reads as true.
                model.setIsLastPlayedContent(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_LastPlayedDate);
            if (-1 != idx) {
                model.setLastPlayedDate(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_Title);
            if (-1 != idx) {
                model.setTitle(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_Description1);
            if (-1 != idx) {
                model.setDescription1(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_Description2);
            if (-1 != idx) {
                model.setDescription2(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_RelevanceInfo);
            if (-1 != idx) {
                model.setRelevanceInfo(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentURL);
            if (-1 != idx) {
                model.setContentUrl(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentType);
            if (-1 != idx) {
                model.setContentType(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ImageURL);
            if (-1 != idx) {
                model.setImageUrl(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentProviderLogoURL);
            if (-1 != idx) {
                model.setContentProviderLogoUrl(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentProviderName);
            if (-1 != idx) {
                model.setContentProviderName(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentProviderImageURL);
            if (-1 != idx) {
                model.setContentProviderImageUrl(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentProviderURL);
            if (-1 != idx) {
                model.setContentProviderUrl(c.getString(idx));
            }
            // ContentRating is a text column read as a double. SQLite converts numeric text, and
            // null or non-numeric text reads as 0.
            idx = c.getColumnIndex(COLUMN_ContentRating);
            if (-1 != idx) {
                model.setContentRating(c.getDouble(idx));
            }
            idx = c.getColumnIndex(COLUMN_ContentReviewCount);
            if (-1 != idx) {
                model.setContentReviewCount(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_MoreDetailsURL);
            if (-1 != idx) {
                model.setMoreDetailsUrl(c.getString(idx));
            }
            // Duration, the elapsed fields, Time and Expiration are text columns read with
            // getLong, so they depend on the same SQLite conversion, where null reads as 0.
            idx = c.getColumnIndex(COLUMN_Duration);
            if (-1 != idx) {
                model.setDuration(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_ElapsedTime);
            if (-1 != idx) {
                model.setElapsedTime(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_ElapsedBytes);
            if (-1 != idx) {
                model.setElapsedBytes(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_ElapsedTimestamp);
            if (-1 != idx) {
                model.setElapsedTimestamp(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_Time);
            if (-1 != idx) {
                model.setTime(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_Expiration);
            if (-1 != idx) {
                model.setExpiration(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_CachePolicy);
            if (-1 != idx) {
                model.setCachePolicy(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_CanPrefetch);
            if (-1 != idx) {
                model.setCanPrefetch(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsExplicit);
            if (-1 != idx) {
                model.setIsExplicit(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_SourceSmId);
            if (-1 != idx) {
                model.setSourceSmId(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_Latitude);
            if (-1 != idx) {
                model.setLatitude(c.getDouble(idx));
            }
            idx = c.getColumnIndex(COLUMN_Longitude);
            if (-1 != idx) {
                model.setLongitude(c.getDouble(idx));
            }
            idx = c.getColumnIndex(COLUMN_Phone);
            if (-1 != idx) {
                model.setPhone(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_StreetAddress);
            if (-1 != idx) {
                model.setStreetAddress(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_LikeStatus);
            if (-1 != idx) {
                model.setLikeStatus(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_CustomParams);
            if (-1 != idx) {
                model.setCustomParams(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_ActionDefs);
            if (-1 != idx) {
                model.setActionDefs(c.getString(idx));
            }
            idx = c.getColumnIndex("ActionPlay");
            if (-1 != idx) {
                model.setActionPlay(c.getString(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsInjected);
            if (-1 != idx) {
                model.setIsInjected(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_StartTime);
            if (-1 != idx) {
                model.setStartTime(c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsExpired);
            if (-1 != idx) {
                model.setIsExpired(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex("IsDeleted");
            if (-1 != idx) {
                model.setIsDeleted(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex("DeletedTime");
            if (-1 != idx) {
                model.setDeletedTime(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_TotalContentSize);
            if (-1 != idx) {
                model.setTotalContentSize(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_CurrentContentSize);
            if (-1 != idx) {
                model.setCurrentContentSize(c.getLong(idx));
            }
            idx = c.getColumnIndex(COLUMN_DownloadContentStatus);
            if (-1 != idx) {
                model.setDownloadContentStatus(c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsContentCached);
            if (-1 != idx) {
                model.setIsContentCached(0 != c.getInt(idx));
            }
            idx = c.getColumnIndex(COLUMN_IsPaused);
            if (-1 != idx) {
                model.setIsPaused(0 != c.getInt(idx));
            }

            // stationGroup comes back as the model's downloaded tag, which is the reverse of the
            // mapping in asContentValues.
            idx = c.getColumnIndex(COLUMN_DOWNLOADED_TAG);
            if (-1 != idx) {
                model.setmDownloadedTag(c.getString(idx));
            }

        }
        return model;
    }

    /**
     * Soft-deletes every row of the station, whatever its download status. It returns true when at
     * least one row changed, and false for a station with no rows.
     */
    public boolean markAsDeletedContentsByUsrStationId(String usrStationId) {
        ContentValues cv = new ContentValues();
        cv.put("IsDeleted", 1); // true = 1 = markas deleted
        // The id is unmangled first so it matches the form stored in UsrStationId.
        usrStationId = KlugeUtil.unmangleStationId(usrStationId);
        String[] whereArgs = { usrStationId };
        int status = getDatabase().update(getTableName(), cv,
                WHERE_UsrStationId_EQUALS, whereArgs);
        return 0 != status;
    }

    /**
     * Soft-deletes every row with this content id in any station and returns true when at least
     * one row changed.
     */
    public boolean markAsDeletedContentsByContentId(String contentId) {
        ContentValues cv = new ContentValues();
        cv.put("IsDeleted", 1);
        // Resetting the status to DOWNLOAD_CONTENT_NOT_STARTED keeps the row out of the
        // status-completed filters as well as the not-deleted ones.
        cv.put(COLUMN_DownloadContentStatus, 0);
        String[] whereArgs = { contentId };
        int status = getDatabase().update(getTableName(), cv,
                WHERE_ContentId_EQUALS, whereArgs);
        return 0 != status;
    }

    /**
     * Sets IsPaused on every row with the content id, without looking at the station or the
     * deleted flag; true means at least one row changed.
     */
    public boolean markAsPausedContentsByContentId(String contentId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsPaused, 1); 
        String[] whereArgs = { contentId };
        int status = getDatabase().update(getTableName(), cv,
                WHERE_ContentId_EQUALS, whereArgs);
        return 0 != status;
    }

    /**
     * Clears IsPaused and so undoes markAsPausedContentsByContentId, with the same matching and
     * return rule.
     */
    public boolean unMrkAsPausedContentsByContentId(String contentId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsPaused, 0); 
        String[] whereArgs = { contentId };
        int status = getDatabase().update(getTableName(), cv,
                WHERE_ContentId_EQUALS, whereArgs);
        return 0 != status;
    }


    /**
     * Physically removes every row with the content id, deleted or not, across all stations; true
     * when anything was removed.
     */
    public boolean deleteContentByContentId(String contentId) {
        ALog.i(TAG, "deleteContentByContentId:"+ contentId);
        String[] whereArgs = { contentId };
        return getDatabase().delete(getTableName(),
                COLUMN_ContentId + " = ?", whereArgs) > 0;
    }
    /**
     * Returns the station's rows in ascending SortOrderIndex order, with soft-deleted rows only
     * when includeDeleted is set. The result is never null; an SQLException is logged and whatever
     * rows were read before it are returned.
     */
    public List<DownloadContentModel> getContentListByUsrStationId(String usrStationId,
                                                               boolean includeDeleted) {
        List<DownloadContentModel> rc = new ArrayList<DownloadContentModel>();
        Cursor c = null;
        try {
            String selection = WHERE_UsrStationId_EQUALS;
            if (!includeDeleted) {
                selection = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            }
            // The station id is unmangled here so that callers can pass either form.
            usrStationId = KlugeUtil.unmangleStationId(usrStationId);
            String[] selectionArgs = new String[] {usrStationId};
            // The third argument is the order-by column, which is what gives the list its playback
            // order.
            c = fetchAll(selection, selectionArgs, COLUMN_SortOrderIndex);
            if (c != null) {
                while (c.moveToNext()) {
                    DownloadContentModel model = asModel(c);
                    rc.add(model);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "" ,e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return rc;
    }
    
    /**
     * Counts the station's live rows by the size of the fetched cursor. A failed query is logged
     * and gives 0.
     */
    public int getContentCountByUsrStationId(String usrStationId) {
        int rc = 0;
        Cursor c = null;
        try {
            String selection = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            usrStationId = KlugeUtil.unmangleStationId(usrStationId);
            String[] selectionArgs = new String[] {usrStationId};
            c = fetchAll(selection, selectionArgs, null);
            if (c != null) {
                // getCount reads the whole result, so every matching row is fetched just to be
                // counted.
                rc = c.getCount();
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return rc;
    }

    /**
     * Returns the first row found for the content id, which may be soft-deleted, or null when none
     * exists or the query fails. Without an order-by, which of several matching rows comes first
     * is up to SQLite.
     */
    public DownloadContentModel getByContentId(String contentId) {
        DownloadContentModel ret = null;
        Cursor c = null;
        try {
            String selection = WHERE_ContentId_EQUALS;
            String[] selectionArgs = new String[] { contentId};
            c = fetchAll(selection, selectionArgs, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    ret = asModel(c);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Uses the same selection and first-row rule as getByContentId(String), so deleted rows are
     * included here as well.
     */
    public DownloadContentModel getAllContentByContentId(String contentId) {
        DownloadContentModel ret = null;
        Cursor c = null;
        try {
            String selection = WHERE_ContentId_EQUALS;
            String[] selectionArgs = new String[] { contentId};
            c = fetchAll(selection, selectionArgs, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    ret = asModel(c);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * The station id is bound as given, with no unmangle step, so the caller must pass the stored
     * form. Soft-deleted rows can match, and only the first match is returned.
     */
    public DownloadContentModel getByContentId(String usrStationId, String contentId) {
        DownloadContentModel ret = null;
        Cursor c = null;
        try {
            String selection = WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS;
            // The arguments are in the order the selection expects: station id first, then content
            // id.
            String[] selectionArgs = new String[] { usrStationId, contentId };
            c = fetchAll(selection, selectionArgs, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    ret = asModel(c);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Finds the live row at a given sort position in a station, or null if there is none.
     */
    public DownloadContentModel getByUsrStationIdAndSortOrderIndex(String usrStationId, int sortOrderIndex) {
        DownloadContentModel ret = null;
        Cursor c = null;
        try {
            String selection = WHERE_UsrStationId_EQUALS_AND_SortOrderIndex_EQUALS_AND_NOT_MARKED_AS_DELETED;
            usrStationId = KlugeUtil.unmangleStationId(usrStationId);
            // The index is bound as text. SQLite compares it as an integer because SortOrderIndex
            // has integer affinity, so 3 binds as "3" and still matches.
            String[] selectionArgs = new String[] {usrStationId, String.valueOf(sortOrderIndex) };
            c = fetchAll(selection, selectionArgs, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    ret = asModel(c);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }
    
    /**
     * Moves one content within one station. The where-args follow the selection's order, content
     * id then station id, not the parameter order of this method; true when a row changed.
     */
    public boolean updateSortOrderIndexByContentsAndStation(String contentId, int sortOrderIndex, String usrStationId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SortOrderIndex, sortOrderIndex);
        String[] whereArgs = { contentId, usrStationId};
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_AND_UsrStationId_EQUALS, whereArgs);
        return updatedRows != 0;
    }
    
    /**
     * Keeps at most one IsLastPlayedContent flag per station: all of the station's rows are
     * cleared, and then the chosen content's row is set. If no row matches the content id, the
     * station is left with no last-played row.
     */
    public void setLastPlayedContentForUsrStationId(String usrStationId, String contentId, boolean async) {
        usrStationId = KlugeUtil.unmangleStationId(usrStationId);
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // Only when async is true are the two updates wrapped in a transaction; otherwise each
            // one commits on its own, and a reader can briefly see the station with no flag set.
            if (async) {
                db.beginTransaction();
            }
            // first clear the LastPlayedContent column for all rows with this usrStationId
            String[] whereArgs = {usrStationId};
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsLastPlayedContent, 0);
            // Clearing has to come first, because doing it after the set would also clear the row
            // that was just marked.
            db.update(getTableName(), cv, WHERE_UsrStationId_EQUALS, whereArgs);
            // next set the LastPlayedContent column for the specific content
            whereArgs = new String[]{usrStationId, contentId};
            cv = new ContentValues();
            cv.put(COLUMN_IsLastPlayedContent, 1);
            // This update binds the station id and content id as written; it does not look at the
            // deleted flag.
            db.update(getTableName(), cv, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereArgs);
            if (async) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (async) {
                db.endTransaction();
            }
        }  
    }
    
    /**
     * Returns the station's live last-played row, or null. If more than one row carries the flag,
     * the first is kept and the flags are rewritten so that only it remains set.
     */
    public DownloadContentModel getLastPlayedContentForUsrStationId(String usrStationId) {
        usrStationId = KlugeUtil.unmangleStationId(usrStationId);
        List<DownloadContentModel> contentList = new ArrayList<DownloadContentModel>();
        DownloadContentModel ret = null;
        Cursor c = null;
        try {
            String selection = WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED_AND_IsLastPlayedContent;
            String[] selectionArgs = new String[] { usrStationId};
            c = fetchAll(selection, selectionArgs, null);
            if (null != c) {
                while(c.moveToNext()) {
                    contentList.add(asModel(c));
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // The list is filled and the cursor closed before any repair, so no cursor is still open
        // during the write below.
        if (contentList.size() > 0) {
            ret = contentList.get(0);
        }
        // For example, with three flagged rows, the first becomes the result and
        // setLastPlayedContentForUsrStationId clears the other two inside a transaction.
        if (contentList.size() > 1) {
            // somehow we got more than one content marked as last played ... mark the first one
            // as last played, and mark all others as false
            ALog.e(TAG, "getLastPlayedContentForUsrStationId there is more than one last played content for this station " + usrStationId);
            setLastPlayedContentForUsrStationId(usrStationId, ret.getContentId(), true);
        }
        return ret;
    }

    /**
     * Looks only at non-deleted rows of the station, after unmangling the id. -1 is returned when
     * the station has no such rows.
     */
    public long getMaxSortOrderIndex(String usrStationId) {
        long l = -1;
        try {
            String[] whereArgs = {KlugeUtil.unmangleStationId(usrStationId)};
            String s = DatabaseUtils.stringForQuery(getDatabase(), SELECT_MAX_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, whereArgs);
            // max over no matching rows gives a single SQL NULL, which comes back as null and
            // leaves l at -1, the same as when no row comes back at all.
            if (null != s) {
                l = Long.parseLong(s);
            }
        } catch (SQLiteDoneException e) {
            // no records found : return -1 to indicate this
        }
        return l;
    }
    /**
     * Mirror of getMaxSortOrderIndex using min: it looks at the station's live rows after
     * unmangling and returns -1 when there are none.
     */
    public long getMinSortOrderIndex(String usrStationId) {
        long l = -1;
        try {
            String[] whereArgs = {KlugeUtil.unmangleStationId(usrStationId)};
            String s = DatabaseUtils.stringForQuery(getDatabase(), SELECT_Min_SortOrderIndex_WHERE_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED, whereArgs);
            if (null != s) {
                l = Long.parseLong(s);
            }
        } catch (SQLiteDoneException e) {
            // no records found : return -1 to indicate this
        }
        return l;
    }


    /**
     * Marks the rows of a station with this content URL as cached and records the file name. The
     * station id is bound as given, with no unmangle step, and the deleted flag is not checked.
     */
    public void setCachedContent(String usrStationId, String contentURL ,String cachedFileName) {
        ALog.i(TAG, "Offline setCachedContent contentURL = " + contentURL);
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                String[] whereArgs = {
                        usrStationId,
                        contentURL
                };
                cv = new ContentValues();
                cv.put(COLUMN_IsContentCached, 1);
                cv.put(COLUMN_CachedContentFileName, cachedFileName);
                // Every row with the same station and URL is updated, so duplicates all get the
                // same file name.
                db.update(getTableName(), cv, WHERE_CachedContent_UsrStationId_EQUALS_AND_ContentURL_EQUALS, whereArgs);
                db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the comma-separated placeholder list for an in clause; for 3 it returns "?,?,?",
     * whose 5 characters match the initial capacity 3 * 2 - 1.
     */
    String placeholdersForCachedFile(int len) {
        if(len > 0){
            StringBuilder stringBuilder = new StringBuilder(len * 2 - 1);
            stringBuilder.append("?");
            for (int i = 1; i < len; i++) {
                stringBuilder.append(",?");
            }
            return stringBuilder.toString();
        }
        else{
            // With no placeholders the in clause could not be written, so a length of zero or less
            // throws; updateCachedContentFileName only calls this for a non-empty list.
            throw new RuntimeException("No placeholders");
        }
    }

    /**
     * Makes the cached flag agree with a list of file names: every row is cleared, and then the
     * rows whose CachedContentFileName is in the list are set. Both steps run in one transaction,
     * so other readers never see the cleared state on its own.
     */
    public void updateCachedContentFileName(String[] fileNameList) {
        ALog.i(TAG, "Offline updateCachedContentFileName ");
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsContentCached, 0);
            // The null where clause updates every row of the table, including soft-deleted ones.
            db.update(getTableName(), cv, null, null);

            // An empty list leaves every row uncached and never reaches placeholdersForCachedFile,
            // which would throw.
            if(fileNameList.length > 0){
                cv = new ContentValues();
                cv.put(COLUMN_IsContentCached, 1);
                // For two names this gives "CachedContentFileName in(?,?)", with the names
                // themselves bound as the arguments.
                String where = WHERE_CachedContent_File_EQUALS + "(" + placeholdersForCachedFile(fileNameList.length) + ")" ;
                db.update(getTableName(), cv, where, fileNameList);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Collects the distinct station ids that have at least one cached row, whether deleted or not,
     * and passes them to StationModelDao. If the query fails, the error is logged and the ids
     * gathered so far are still sent.
     */
    public void updateCachedStationList() {
        ALog.i(TAG, "Offline updateCachedStationList ");
        Cursor c = null;
        List<String> cachedStationList = new ArrayList<String>();
        String[] stationIdArray;

        try {
            String selection =  WHERE_IsContentCached_EQUALS;
            c = fetchAll(selection, null, null);
            // Walks the rows from first to isAfterLast instead of using moveToNext; the loop does
            // nothing when there are no rows.
            c.moveToFirst();
            while( !c.isAfterLast() ){

                int columnIndexUsrStationID = c.getColumnIndex(COLUMN_UsrStationId);
                String usrStationId = c.getString(columnIndexUsrStationID);
                // The list keeps first-seen order and skips duplicates, so a station with many
                // cached rows appears once.
                if(!cachedStationList.contains(usrStationId)){
                    cachedStationList.add(usrStationId);
                }
                c.moveToNext();
            }
        } catch (SQLException e) {
            ALog.e(TAG,"", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // The array is built after the cursor is closed, so StationModelDao is called with no
        // cursor open.
        stationIdArray = cachedStationList.toArray(new String[cachedStationList.size()]);
        StationModelDao.Instance.updateCachedContentStationsByUsrStationIds(stationIdArray);

        for(int i=0; i < stationIdArray.length; i++){
            ALog.i(TAG, "Offline updated fully cached station id="+stationIdArray[i]);
        }
    }


    /**
     * Like getContentListByUsrStationId, but only returns rows with IsContentCached set, ordered
     * by SortOrderIndex. The result is never null, and errors are logged.
     */
    public List<DownloadContentModel> getCachedContentListByUsrStationId(String usrStationId,
                                                                   boolean includeDeleted) {
        List<DownloadContentModel> rc = new ArrayList<DownloadContentModel>();
        Cursor c = null;
        try {
            String selection =  WHERE_CachedContent_UsrStationId_EQUALS;
            if (!includeDeleted) {
                selection =  WHERE_CachedContent_UsrStationId_EQUALS_AND_NOT_MARKED_AS_DELETED;
            }
            usrStationId = KlugeUtil.unmangleStationId(usrStationId);
            String[] selectionArgs = new String[] {usrStationId};
            // The query is ordered by SortOrderIndex, so the cached rows come back in playback
            // order.
            c = fetchAll(selection, selectionArgs, COLUMN_SortOrderIndex);
            if (c != null) {
                while (c.moveToNext()) {
                    DownloadContentModel model = asModel(c);
                    rc.add(model);
                }
            }
        } catch (SQLException e) {
            ALog.e(TAG,"", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return rc;
    }


    /**
     * Saves the playback position (elapsed bytes and time) for the model's station and content,
     * and stamps it with the current time. A null model is only logged, and any exception is
     * logged as a warning.
     */
    public void updateLastPlayedContentInfo(DownloadContentModel model) {
        if (null != model) {
            try {
                SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
                try {
                    db.beginTransaction();
                    // The timestamp is in whole seconds, stored as text; for example, 5500 ms
                    // gives "5".
                    String elapsedTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ElapsedBytes, model.getElapsedBytes());
                    values.put(COLUMN_ElapsedTime, model.getElapsedTime());
                    values.put(COLUMN_ElapsedTimestamp, elapsedTimestamp);
                    String[] whereArgs = {model.getUsrStationId(), model.getContentId()};
                    // The update binds the model's station and content ids as they are, with no
                    // unmangle step.
                    getDatabase().update(getTableName(), values, WHERE_UsrStationId_EQUALS_AND_ContentId_EQUALS, whereArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                ALog.w(TAG, "DB transaction failed::" + e);
            }
        }else{
            ALog.i(TAG, "updateLastPlayedContentInfo - DownloadContentModel Param is NULL");
        }
    }

    /**
     * Every row of the table, soft-deleted ones included, in the order SQLite returns them.
     */
    public List<DownloadContentModel> getAll() {
        return getAll(null, null, null);
    }


    /**
     * Any of the three arguments may be null, and a null selection matches every row. Errors are
     * logged and the rows read so far are returned, so the result is never null.
     */
    public List<DownloadContentModel> getAll(String selection, String[] selectionArgs, String orderBy) {
        List<DownloadContentModel> rc = new ArrayList<DownloadContentModel>();
        Cursor c = null;
        try {
                c = fetchAll(selection, selectionArgs, orderBy);
                if (c != null) {
                    while (c.moveToNext()) {
                        DownloadContentModel model = asModel(c);
                        rc.add(model);
                    }
                }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return rc;
    }

    /**
     * Inserts a new row through BaseDao.create and asContentValues and logs the result it returns.
     * A null model is only logged, and any exception is caught and logged.
     */
    public void insertDownloadContent(DownloadContentModel downloadContentModel) {
        ALog.i(TAG, "insertDownloadContent");

        if (null != downloadContentModel) {
            try {
                    // No duplicate check is made, so inserting a content id that is already stored
                    // gives a second row.
                    long insertedStatus = create(downloadContentModel);
                    ALog.w(TAG, "Inserted status::" + insertedStatus);
            } catch (Exception e) {
                ALog.w(TAG, "DB transaction failed::" + e);
            }
        }else{
            ALog.i(TAG, "updateLastPlayedContentInfo - DownloadContentModel Param is NULL");
        }
    }


    /**
     * Sets the status on every row with the content id. The station id is only written to the log
     * and does not narrow the update.
     */
    public boolean updateContentDownloadStatusByContentAndStation(String contentId, int status, String usrStationId) {
        ALog.w(TAG, "updateContentDownloadStatusByContentAndStation::" + contentId + "  Station is::" + usrStationId);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        String[] whereArgs = { contentId
                };
        // True when at least one row changed, whatever the previous status was.
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        return updatedRows != 0;
    }

    /**
     * Records the given status together with the final size and returns true when any row with the
     * content id changed.
     */
    public boolean updateContentDownloadCompleteStatusByContent(String contentId, int status, long totalSize) {
        ALog.w(TAG, "updateContentDownloadStatusByContentsAndStation::" + contentId + "  Content Size is::"+ totalSize);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        cv.put(COLUMN_TotalContentSize, totalSize);
        String[] whereArgs = { contentId
        };
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        ALog.i(TAG, "Download Complete update status::" + updatedRows);
        return updatedRows != 0;
    }

    /**
     * Stores the status together with total and current sizes, so a later attempt can see how far
     * the download got.
     */
    public boolean updateContentDownloadFailedStatusByContent(String contentId, int status, long totalSize, long currentSize) {
        ALog.w(TAG, "updateContentDownloadFailedStatusByContent::" + contentId + "  Content Size is::"+ totalSize);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        cv.put(COLUMN_TotalContentSize, totalSize);
        cv.put(COLUMN_CurrentContentSize, currentSize);
        String[] whereArgs = { contentId
        };
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        return updatedRows != 0;
    }


    /**
     * Sets the status and also soft-deletes the rows, so they drop out of every not-deleted query
     * and are later removed by removeMarkedAsDeletedContent.
     */
    public boolean updateContentDownloadFailedStatusByContentWithoutOffset(String contentId, int status) {
        ALog.w(TAG, "updateContentDownloadFailedStatusByContentWithoutOffset::" + contentId);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        // Sets IsDeleted without resetting DownloadContentStatus, so the status written just above
        // is kept on the deleted row.
        cv.put("IsDeleted", 1);
        String[] whereArgs = { contentId
        };
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        return updatedRows != 0;
    }

    /**
     * Like the previous method but leaves IsDeleted as it is, so the row stays visible.
     */
    public boolean updateContentDownloadFailedStatusByContentWithoutOffsetNotMarkAsDelete(String contentId, int status) {
        ALog.w(TAG, "updateContentDownloadFailedStatusByContentWithoutOffsetNotMarkAsDelete::" + contentId);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        String[] whereArgs = { contentId
        };
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        return updatedRows != 0;
    }

    /**
     * Writes the status and both sizes in the same way as
     * updateContentDownloadFailedStatusByContent; IsPaused is not changed here.
     */
    public boolean updateContentDownloadPausedStatusByContent(String contentId, int status, long totalSize, long currentSize) {
        ALog.w(TAG, "updateContentDownloadPausedStatusByContent::" + contentId + "  Content Size is::"+ totalSize);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DownloadContentStatus, status);
        cv.put(COLUMN_TotalContentSize, totalSize);
        cv.put(COLUMN_CurrentContentSize, currentSize);
        String[] whereArgs = { contentId
        };
        int updatedRows = getDatabase().update(getTableName(), cv, WHERE_ContentId_EQUALS, whereArgs);
        return updatedRows != 0;
    }

    /**
     * Turns soft deletes into real deletes. The isDeleted check repeats the query filter. Each
     * delete goes by content id and removes only rows marked as deleted.
     */
    public void removeMarkedAsDeletedContent() {

        ALog.i(TAG, "removeMarkedAsDeletedContent");
        // The whole table is scanned for soft-deleted rows; all of their columns are loaded,
        // although only the content id is used.
        List<DownloadContentModel>  contentList =  getAll(WHERE_Content_MARKED_AS_DELETED, null, null);
        ALog.i(TAG, "Marked as deleted Content list size::"+ contentList.size());

        if(contentList.size() > 0){

            for(DownloadContentModel downloadContentModel: contentList){
                ALog.i(TAG, "Is Deleted:"+downloadContentModel.isDeleted());
                ALog.i(TAG, "Ghost content id:"+downloadContentModel.getContentId());
                // Several rows sharing a content id are all removed by the first delete for that
                // id, and later deletes for the same id match nothing.
                if(downloadContentModel.isDeleted()){
                    getDatabase().delete(getTableName(), WHERE_ContentId_EQUALS + " and " + WHERE_Content_MARKED_AS_DELETED, new String[] { downloadContentModel.getContentId() });
                }
            }
        }
    }

    /**
     * True when at least one row, deleted or not, has DownloadContentStatus equal to
     * DOWNLOAD_CONTENT_IN_PROGRESS. A null cursor counts as false.
     */
    public boolean isDownloadInProgress() {
        ALog.i(TAG, "isDownloadInProgress called");
        Cursor cursor, rawQuery = null;
        // The status is quoted as the text '1'; SQLite converts it because the column has integer
        // affinity, so it matches rows holding 1.
        rawQuery = getDatabase().rawQuery("select * from "+ TABLE_NAME + " where " + COLUMN_DownloadContentStatus + " = " + "'" + DOWNLOAD_CONTENT_IN_PROGRESS + "' ", null);

        cursor = rawQuery;

        if(cursor == null){
            return false;
        }
        try {
            // The cursor is closed in finally whatever the count, and the method only returns true
            // after that close.
            if (cursor.getCount() <= 0){
                ALog.i(TAG, "No download is InProgress");
                return false;
            }
        } finally {
            cursor.close();
        }
        return true;
    }


}
