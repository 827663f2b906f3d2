/*
 * Maps station records between the StationModel table of an SQLite database and StationModel
 * objects, and runs the station queries and flag updates built on that table. The create SQL, the
 * column name array and the two converters, asContentValues for writes and asModel for reads, work
 * as a set: a column is only written or read as a station field if it also appears in each
 * converter. Every reader goes through the inherited fetchAll, walks the cursor, builds models
 * with asModel and closes the cursor in a finally block. Flags that should mark a single station,
 * the current one and the auto-resume one, are set by clearing the column on every row and then
 * setting it on matching rows inside one transaction. The readers of those flags repair the table
 * when they find more than one row set.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the station table's schema, column mapping and queries to BaseDao; the shared column
 * constants used here but not declared, such as COLUMN_ROWID, COLUMN_IsDeleted and
 * COLUMN_ActionPlay, come from the supertypes.
 */
public class StationModelDao extends BaseDao<StationModel> implements
        IDbConstants {

    private static final String TAG = StationModelDao.class.getSimpleName();

    /**
     * Compile-time switch for log(): with false, log() writes nothing, while the ALog calls placed
     * beside it still run.
     */
    private static final boolean DEBUG = false;

    // fields
    public static final String WHERE_ROWID_EQUALS = "_id = ? ";

    /**
     * Booleans are stored as the integers 0 and 1, so comparing with 1 selects rows whose flag is
     * set; getCurrentStation uses this filter.
     */
    public static final String WHERE_IsCurrentStation = "IsCurrentStation = 1";

    public static final String WHERE_IsAutoResumePlaybackStation = "IsAutoResumePlaybackStation = 1";

    /**
     * Same condition that getAllCachedStations builds inline from COLUMN_IsCachedStation.
     */
    public static final String WHERE_IsCachedStation = "IsStationHasCachedContent = 1";

    /**
     * Not a complete clause: updateCachedContentStationsByUsrStationIds appends a space and a
     * parenthesised placeholder list, e.g. " (?,?)" for two ids, before passing it to update.
     */
    public static final String WHERE_CachedStation_IN_EQUALS = "UsrStationId in";

    /**
     * StationModel has no StationListId column: the list's stations are those whose SmId a
     * StationListItem row of that list names as its StationId.
     */
    public static final String WHERE_STATION_LIST_ID = "SmId in (select StationId from StationListItem where StationListId = ?)";

    public static final String WHERE_UsrStationId = "UsrStationId = ?";

    /**
     * The {0} token is not valid SQL, so the comma list of values has to be substituted for it
     * before the clause reaches a query.
     */
    public static final String WHERE_UsrStationId_NOT_IN = "UsrStationId not in ({0})";

    public static final String WHERE_SmId = "SmId = ?";

    /**
     * Holds only the column name; the rest of the condition has to be substituted for {0} before
     * the clause is used.
     */
    public static final String WHERE_Tags_Like = "Tags {0}";

    /**
     * Unlike the two preset filters that follow, keeps rows whose IsExcluded flag is set.
     */
    public static final String WHERE_ALL_PRESETS = "IsFeatured = 0 and IsDeleted = 0";

    /**
     * Used by getAllPresetStations: non-featured, not soft-deleted and not excluded rows of any
     * StationClass.
     */
    public static final String WHERE_ALL_PRESET_STATIONS_AS_PER_POLICY = "IsFeatured = 0 and IsDeleted = 0 and IsExcluded = 0";

    /**
     * Adds StationClass = 'regular' to the filter above, so rows of class 'lbs', or of any other
     * class, are left out; used by getAllPresetStationsExcludingLBS.
     */
    public static final String WHERE_ALL_PRESET_STATIONS = "IsFeatured = 0 and StationClass = 'regular' and IsDeleted = 0 and IsExcluded = 0";

    public static final String WHERE_ALL_FEATURED_STATIONS = "IsFeatured = 1 and IsDeleted = 0 and IsExcluded = 0";

    /**
     * Does not test IsFeatured, so a featured row of class 'lbs' is returned here as well as by
     * the featured filter.
     */
    public static final String WHERE_ALL_LBS_STATIONS = "StationClass = 'lbs' and IsDeleted = 0 and IsExcluded = 0";

    /**
     * As with the other {0} clauses, the list of values must be substituted for the token before
     * use.
     */
    public static final String WHERE_SmId_IN = "SmId in ({0})";

    /**
     * Has no where clause, so it resets the flag on every row; the setters run it before flagging
     * the chosen station.
     */
    private static final String SQL_CLEAR_IsCurrentStation = "update StationModel set IsCurrentStation = 0";

    /**
     * Also unconditional; shared by the auto-resume setters and clearAutoResumePlaybackStation.
     */
    private static final String SQL_CLEAR_IsAutoResumePlaybackStation = "update StationModel set IsAutoResumePlaybackStation = 0";

    /**
     * Holds the same text as the public STATION_MODEL_TABLE below.
     */
    private static final String TABLE_NAME = "StationModel";

    public static final String COLUMN_UsrStationId = "UsrStationId";

    public static final String COLUMN_ContentVersion = "ContentVersion";

    public static final String COLUMN_IsCurrentStation = "IsCurrentStation";

    public static final String COLUMN_IsAutoResumePlaybackStation = "IsAutoResumePlaybackStation";

    /**
     * Private, unlike the other column names, yet still listed in COLUMN_NAME_ARRAY and written
     * and read by the converters.
     */
    private static final String COLUMN_LastPlayedDate = "LastPlayedDate";

    public static final String COLUMN_LastPlayedContent = "LastPlayedContent";

    public static final String COLUMN_LastPlayedContentDate = "LastPlayedContentDate";

    public static final String COLUMN_StationStateVer = "StationStateVer";

    public static final String COLUMN_StationStateStatus = "StationStateStatus";

    public static final String COLUMN_StationStateExtAppStatus = "StationStateExtAppStatus";

    public static final String COLUMN_StationStateExtAppUrl = "StationStateExtAppUrl";

    public static final String COLUMN_StationOrder = "StationOrder";

    public static final String COLUMN_Error = "Error";

    public static final String COLUMN_PresetIndex = "PresetIndex";

    public static final String COLUMN_DescriptionVer = "DescriptionVer";

    public static final String COLUMN_SmId = "SmId";

    public static final String COLUMN_Name = "Name";

    public static final String COLUMN_LongName = "LongName";

    public static final String COLUMN_PhoneticNames = "PhoneticNames";

    public static final String COLUMN_IconUrl = "IconURL";

    public static final String COLUMN_IconUrlSmall = "IconURLSmall";

    public static final String COLUMN_IconUrlMedium = "IconURLMedium";

    public static final String COLUMN_IconUrlLarge = "IconURLLarge";

    public static final String COLUMN_ContentProviderLogoUrl = "ContentProviderLogoURL";

    public static final String COLUMN_ContentProviderName = "ContentProviderName";

    public static final String COLUMN_About = "About";

    public static final String COLUMN_StationClass = "StationClass";

    public static final String COLUMN_Tags = "Tags";

    public static final String COLUMN_IsFeatured = "IsFeatured";

    /**
     * The constant's spelling differs from the stored column name PrefetchMax; only the string
     * value reaches SQL.
     */
    public static final String COLUMN_PrefectchMax = "PrefetchMax";

    public static final String COLUMN_CachePolicy = "CachePolicy";

    public static final String COLUMN_ConfigAppUrl = "ConfigAppURL";

    public static final String COLUMN_IsExplicit = "IsExplicit";

    public static final String COLUMN_LikeImageUrl = "LikeImageUrl";

    public static final String COLUMN_DislikeImageUrl = "DislikeImageUrl";

    public static final String COLUMN_LikeSelectedUrl = "LikeSelectedUrl";

    public static final String COLUMN_DislikeSelectedUrl = "DislikeSelectedUrl";

    public static final String COLUMN_ActionDefs = "ActionDefs";

    public static final String COLUMN_ViewModes = "ViewModes";

    public static final String COLUMN_CustomParams = "CustomParams";

    public static final String COLUMN_IsExcluded = "IsExcluded";

    public static final String COLUMN_IsMorePrev = "IsMorePrev";

    public static final String COLUMN_IsMoreNext = "IsMoreNext";

    /**
     * The stored column is named IsStationHasCachedContent. asContentValues does not write it, so
     * a row inserted from that map gets the default 0, and in this class only the cached-content
     * methods change it afterwards.
     */
    public static final String COLUMN_IsCachedStation = "IsStationHasCachedContent";

    public static final String COLUMN_LastPlayedContentElapsedByte = "LastPlayedContentElapsedByte";

    public static final String COLUMN_LastPlayedContentElapsedTime = "LastPlayedContentElapsedTime";

    /**
     * Maps to the column stationGroup, not to a column named DownloadedTag.
     */
    public static final String COLUMN_DownloadedTag = "stationGroup";

    /**
     * Same columns in the same order as SQL_CREATE, including the shared bookkeeping columns from
     * the supertypes; getColumnNameArray returns this array, so it has to change whenever the
     * table does.
     */
    public static final String[] COLUMN_NAME_ARRAY = new String[] { COLUMN_ROWID,
            COLUMN_RestStatus, COLUMN_IsTransacting,
            COLUMN_HasBeenRetrievedFromServer, COLUMN_IsBeingDeleted,
            COLUMN_UsrStationId, COLUMN_ContentVersion,
            COLUMN_IsCurrentStation, COLUMN_IsAutoResumePlaybackStation,
            COLUMN_LastPlayedDate, COLUMN_LastPlayedContent,
            COLUMN_LastPlayedContentDate, COLUMN_StationStateVer,
            COLUMN_StationStateStatus, COLUMN_StationStateExtAppStatus,
            COLUMN_StationStateExtAppUrl, COLUMN_StationOrder, COLUMN_Error,
            COLUMN_PresetIndex, COLUMN_DescriptionVer, COLUMN_SmId,
            COLUMN_Name, COLUMN_LongName, COLUMN_PhoneticNames,
            COLUMN_IconUrl, COLUMN_IconUrlSmall, COLUMN_IconUrlMedium,
            COLUMN_IconUrlLarge, COLUMN_ContentProviderLogoUrl,
            COLUMN_ContentProviderName, COLUMN_About, COLUMN_StationClass,
            COLUMN_Tags, COLUMN_IsFeatured, COLUMN_PrefectchMax,
            COLUMN_CachePolicy, COLUMN_ConfigAppUrl, COLUMN_IsExplicit,
            COLUMN_LikeImageUrl, COLUMN_DislikeImageUrl,
            COLUMN_LikeSelectedUrl, COLUMN_DislikeSelectedUrl,
            COLUMN_ActionDefs, COLUMN_ViewModes, COLUMN_CustomParams,
            COLUMN_ActionPlay, COLUMN_IsDeleted, COLUMN_DeletedTime,
            COLUMN_IsExcluded, COLUMN_IsMorePrev, COLUMN_IsMoreNext,
            COLUMN_IsCachedStation, COLUMN_LastPlayedContentElapsedByte,
            COLUMN_LastPlayedContentElapsedTime, COLUMN_DownloadedTag

    };

    /**
     * Booleans are integer columns defaulting to 0. LastPlayedDate and DeletedTime are integers,
     * while LastPlayedContentDate and StationStateVer are declared text even though asModel reads
     * both back as longs.
     */
    private static final String SQL_CREATE = "create table " + TABLE_NAME
            + " ("

            + COLUMN_ROWID
            + " integer primary key autoincrement, "

            + COLUMN_RestStatus + " text default 'atRest', "

            + COLUMN_IsTransacting + " integer default 0, "

            + COLUMN_HasBeenRetrievedFromServer + " integer default 0, "

            + COLUMN_IsBeingDeleted + " integer default 0, "

            + COLUMN_UsrStationId + " text, "

            + COLUMN_ContentVersion + " text, "

            + COLUMN_IsCurrentStation + " integer default 0, "

            + COLUMN_IsAutoResumePlaybackStation + " integer default 0, "

            + COLUMN_LastPlayedDate + " integer default 0, "

            + COLUMN_LastPlayedContent + " text, "

            + COLUMN_LastPlayedContentDate + " text, "

            + COLUMN_StationStateVer + " text, "

            + COLUMN_StationStateStatus + " text, "

            + COLUMN_StationStateExtAppStatus + " text, "

            + COLUMN_StationStateExtAppUrl + " text, "

            + COLUMN_StationOrder + " integer default 0, "

            + COLUMN_Error + " text, "

            + COLUMN_PresetIndex + " integer, "

            + COLUMN_DescriptionVer + " text, "

            + COLUMN_SmId + " text, "

            + COLUMN_Name + " text, "

            + COLUMN_LongName + " text, "

            + COLUMN_PhoneticNames + " text, "

            + COLUMN_IconUrl + " text, "

            + COLUMN_IconUrlSmall + " text, "

            + COLUMN_IconUrlMedium + " text, "

            + COLUMN_IconUrlLarge + " text, "

            + COLUMN_ContentProviderLogoUrl + " text, "

            + COLUMN_ContentProviderName + " text, "

            + COLUMN_About + " text, "

            + COLUMN_StationClass + " text, "

            + COLUMN_Tags + " text, "

            + COLUMN_IsFeatured + " integer default 0, "

            + COLUMN_PrefectchMax + " integer default 0, "

            + COLUMN_CachePolicy + " text, "

            + COLUMN_ConfigAppUrl + " text, "

            + COLUMN_IsExplicit + " integer default 0, "

            + COLUMN_LikeImageUrl + " text, "

            + COLUMN_DislikeImageUrl + " text, "

            + COLUMN_LikeSelectedUrl + " text, "

            + COLUMN_DislikeSelectedUrl + " text, "

            + COLUMN_ActionDefs + " text, "

            + COLUMN_ViewModes + " text, "

            + COLUMN_CustomParams + " text, "

            + COLUMN_ActionPlay + " text, "

            + COLUMN_IsDeleted + " integer default 0, "

            + COLUMN_DeletedTime + " integer default 0, "

            + COLUMN_IsExcluded + " integer default 0, "

            + COLUMN_IsMorePrev + " integer default 0, "

            + COLUMN_IsMoreNext + " integer default 0, "

            + COLUMN_IsCachedStation + " integer default 0, "

            + COLUMN_LastPlayedContentElapsedByte + " integer default 0, "

            + COLUMN_LastPlayedContentElapsedTime + " integer default 0, "
            
            + COLUMN_DownloadedTag + " text"

            + ");";

    /**
     * Alias of SQL_CREATE, public so that code outside this class can run the same create
     * statement.
     */
    public static final String SQL_CREATE_STATION_TABLE_v01 = SQL_CREATE;

    public static final String STATION_MODEL_TABLE = "StationModel";

    /**
     * Shared instance; this class declares no instance fields of its own, so station state lives
     * only in the database.
     */
    public static final StationModelDao Instance = new StationModelDao();

    /**
     * Creates the table from SQL_CREATE; onUpgrade also calls it after dropping the table.
     */
    @Override
    public void onCreate(SQLiteDatabase pDb) {
        log(SQL_CREATE);
        ALog.v(TAG, "Creating table " + SQL_CREATE);
        pDb.execSQL(SQL_CREATE);
    }

    /**
     * Uses the version numbers only in the log message: for any version change it drops the table
     * if present and rebuilds it from SQL_CREATE through onCreate, so after every upgrade the
     * schema is exactly SQL_CREATE.
     */
    @Override
    public void onUpgrade(SQLiteDatabase pDb, final int pOldVers,
            final int pNewVers) {

        final String msg = "Upgrading database from version " + pOldVers
                + " to " + pNewVers + ", old data is preserved";
        log(msg);
        ALog.v(TAG, msg);

        final String sqlDrop = "DROP TABLE IF EXISTS " + TABLE_NAME;
        pDb.execSQL(sqlDrop);
        onCreate(pDb);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }

    /**
     * Builds the column map used for inserts and updates. Neither the row id nor the shared
     * bookkeeping columns are put, nor IsStationHasCachedContent, so those keep their defaults on
     * insert and their stored values on update. Booleans go in as Boolean values, which SQLite
     * stores as 1 or 0, matching the 0 != getInt test in asModel.
     */
    @Override
    public ContentValues asContentValues(StationModel station) {
        ContentValues result = new ContentValues();

        result.put(COLUMN_UsrStationId, station.getUsrStationId());
        result.put(COLUMN_ContentVersion, station.getContentVersion());

        result.put(COLUMN_IsCurrentStation, station.isCurrentStation());
        result.put(COLUMN_IsAutoResumePlaybackStation,
                station.isAutoResumePlaybackStation());

        result.put(COLUMN_LastPlayedDate, station.getLastPlayedDate());
        result.put(COLUMN_LastPlayedContent, station.getLastPlayedContent());
        result.put(COLUMN_LastPlayedContentDate,
                station.getLastPlayedContentDate());

        result.put(COLUMN_StationStateVer, station.getStationStateVer());

        result.put(COLUMN_StationStateStatus, station.getStationStateStatus());

        result.put(COLUMN_StationStateExtAppStatus,
                station.getStationStateExtAppStatus());

        result.put(COLUMN_StationStateExtAppUrl,
                station.getStationStateExtAppUrl());

        result.put(COLUMN_StationOrder, station.getStationOrder());

        result.put(COLUMN_Error, station.getError());

        result.put(COLUMN_PresetIndex, station.getPresetIndex());

        result.put(COLUMN_DescriptionVer, station.getDescriptionVer());

        result.put(COLUMN_SmId, station.getSmId());

        result.put(COLUMN_Name, station.getName());

        result.put(COLUMN_LongName, station.getLongName());

        result.put(COLUMN_PhoneticNames, station.getPhoneticNames());

        result.put(COLUMN_IconUrl, station.getIconURL());

        result.put(COLUMN_IconUrlSmall, station.getIconURLSmall());

        result.put(COLUMN_IconUrlMedium, station.getIconURLMedium());

        result.put(COLUMN_IconUrlLarge, station.getIconURLLarge());

        result.put(COLUMN_ContentProviderLogoUrl,
                station.getContentProviderLogoUrl());

        result.put(COLUMN_ContentProviderName, station.getContentProviderName());

        result.put(COLUMN_About, station.getAbout());

        result.put(COLUMN_StationClass, station.getStationClass());

        result.put(COLUMN_Tags, station.getTags());

        result.put(COLUMN_IsFeatured, station.isFeatured());

        result.put(COLUMN_PrefectchMax, station.getPrefetchMax());

        result.put(COLUMN_CachePolicy, station.getCachePolicy());

        result.put(COLUMN_ConfigAppUrl, station.getConfigAppUrl());

        result.put(COLUMN_IsExplicit, station.isExplicit());

        result.put(COLUMN_LikeImageUrl, station.getLikeImageUrl());

        result.put(COLUMN_DislikeImageUrl, station.getDislikeImageUrl());

        result.put(COLUMN_LikeSelectedUrl, station.getLikeSelectedUrl());

        result.put(COLUMN_DislikeSelectedUrl, station.getDislikeSelectedUrl());

        // The three structured fields are stored as JSON text; asModel hands the stored strings
        // back to the matching setters.
        result.put(COLUMN_ActionDefs, station.getActionDefsAsJson());

        result.put(COLUMN_ViewModes, station.getViewModesAsJson());

        result.put(COLUMN_CustomParams, station.getCustomParamsAsJson());

        result.put(COLUMN_ActionPlay, station.getActionPlay());

        result.put(COLUMN_IsDeleted, station.isDeleted());

        result.put(COLUMN_DeletedTime, station.getDeletedTime());

        result.put(COLUMN_IsExcluded, station.isExcluded());
        result.put(COLUMN_LastPlayedContentElapsedByte, station.getLastPlayedContentElapsedBytes());
        result.put(COLUMN_LastPlayedContentElapsedTime, station.getLastPlayedContentElapsedTime());
        result.put(COLUMN_DownloadedTag,station.getmDownloadedTag());

        // IsMorePrev and IsMoreNext are only put when a content update is attached; without one,
        // an update leaves the stored values untouched and an insert gets the default 0.
        if (station.getContentUpdate() != null) {
            result.put(COLUMN_IsMorePrev, station.getContentUpdate()
                    .hasMorePreviousContent());
            result.put(COLUMN_IsMoreNext, station.getContentUpdate()
                    .hasMoreNextContent());
        }

        return result;
    }

    /**
     * The base class fills the shared columns first and may hand back null, in which case no
     * station columns are copied. Each station column is copied only when the cursor has it:
     * getColumnIndex returns -1 for a column absent from the projection, so a narrow projection
     * leaves those fields at their model defaults. Reads the current row only and never moves the
     * cursor.
     */
    @Override
    public StationModel asModel(Cursor c) {
        StationModel station = super.asModel(new StationModel(), c);

        if ((null != c) && (null != station)) {

            int index = c.getColumnIndex(COLUMN_UsrStationId);
            if (-1 != index) {
                station.setUsrStationId(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ContentVersion);
            if (-1 != index) {
                station.setContentVersion(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IsCurrentStation);
            if (-1 != index) {
                // Integer 0 becomes false and any other value becomes true, the reverse of the
                // Boolean put in asContentValues.
                station.setIsCurrentStation(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_IsAutoResumePlaybackStation);
            if (-1 != index) {
                station.setIsAutoResumePlaybackStation(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_LastPlayedDate);
            if (-1 != index) {
                station.setLastPlayedDate(c.getLong(index));
            }

            index = c.getColumnIndex(COLUMN_LastPlayedContent);
            if (-1 != index) {
                station.setLastPlayedContent(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_LastPlayedContentDate);
            if (-1 != index) {
                // The column is text, so getLong relies on SQLite converting the stored string:
                // "12345" reads as 12345, and a string with no leading number reads as 0.
                station.setLastPlayedContentDate(c.getLong(index));
            }

            index = c.getColumnIndex(COLUMN_StationStateVer);
            if (-1 != index) {
                // Also a text column read as a long, converted the same way as
                // LastPlayedContentDate.
                station.setStationStateVer(c.getLong(index));
            }

            index = c.getColumnIndex(COLUMN_StationStateStatus);
            if (-1 != index) {
                station.setStationStateStatus(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_StationStateExtAppStatus);
            if (-1 != index) {
                station.setStationStateExtAppStatus(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_StationStateExtAppUrl);
            if (-1 != index) {
                station.setStationStateExtAppUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_StationOrder);
            if (-1 != index) {
                station.setStationOrder(c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_Error);
            if (-1 != index) {
                station.setError(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_PresetIndex);
            if (-1 != index) {
                station.setPresetIndex(c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_DescriptionVer);
            if (-1 != index) {
                station.setDescriptionVer(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_SmId);
            if (-1 != index) {
                station.setSmId(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_Name);
            if (-1 != index) {
                station.setName(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_LongName);
            if (-1 != index) {
                station.setLongName(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_PhoneticNames);
            if (-1 != index) {
                station.setPhoneticNames(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IconUrl);
            if (-1 != index) {
                station.setIconURL(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IconUrlSmall);
            if (-1 != index) {
                station.setIconURLSmall(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IconUrlMedium);
            if (-1 != index) {
                station.setIconURLMedium(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IconUrlLarge);
            if (-1 != index) {
                station.setIconURLLarge(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ContentProviderLogoUrl);
            if (-1 != index) {
                station.setContentProviderLogoUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ContentProviderName);
            if (-1 != index) {
                station.setContentProviderName(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_About);
            if (-1 != index) {
                station.setAbout(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_StationClass);
            if (-1 != index) {
                station.setStationClass(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_Tags);
            if (-1 != index) {
                station.setTags(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IsFeatured);
            if (-1 != index) {
                station.setIsFeatured(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_PrefectchMax);
            if (-1 != index) {
                station.setPrefetchMax(c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_CachePolicy);
            if (-1 != index) {
                station.setCachePolicy(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ConfigAppUrl);
            if (-1 != index) {
                station.setConfigAppUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IsExplicit);
            if (-1 != index) {
                station.setIsExplicit(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_LikeImageUrl);
            if (-1 != index) {
                station.setLikeImageUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_DislikeImageUrl);
            if (-1 != index) {
                station.setDislikeImageUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_LikeSelectedUrl);
            if (-1 != index) {
                station.setLikeSelectedUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_DislikeSelectedUrl);
            if (-1 != index) {
                station.setDislikeSelectedUrl(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ActionDefs);
            if (-1 != index) {
                station.setActionDefs(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ViewModes);
            if (-1 != index) {
                station.setViewModes(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_CustomParams);
            if (-1 != index) {
                station.setCustomParams(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_ActionPlay);
            if (-1 != index) {
                station.setActionPlay(c.getString(index));
            }

            index = c.getColumnIndex(COLUMN_IsDeleted);
            if (-1 != index) {
                station.setIsDeleted(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_DeletedTime);
            if (-1 != index) {
                station.setDeletedTime(c.getLong(index));
            }

            index = c.getColumnIndex(COLUMN_IsExcluded);
            if (-1 != index) {
                station.setIsExcluded(0 != c.getInt(index));
            }

            // Read back from the flat columns onto the model directly, although asContentValues
            // took them from the content update object.
            index = c.getColumnIndex(COLUMN_IsMorePrev);
            if (-1 != index) {
                station.setMorePrev(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_IsMoreNext);
            if (-1 != index) {
                station.setMoreNext(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_IsCachedStation);
            if (-1 != index) {
                station.setIsCached(0 != c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_LastPlayedContentElapsedByte);
            if (-1 != index) {
                station.setLastPlayedContentElapsedBytes(c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_LastPlayedContentElapsedTime);
            if (-1 != index) {
                station.setLastPlayedContentElapsedTime(c.getInt(index));
            }

            index = c.getColumnIndex(COLUMN_DownloadedTag);
            if (-1 != index) {
                station.setmDownloadedTag(c.getString(index));
            }

        }
        return station;
    }

    /**
     * Returns the first row whose SmId matches, or null when none match or the query throws an
     * SQLException, which is logged. No order is given, so if several rows share the SmId, SQLite
     * decides which one comes first. Any cursor that was opened is closed in the finally block.
     */
    public StationModel getBySmId(String pSmId) {

        StationModel station = null;

        Cursor c = null;
        try {
            c = this.fetchAll(WHERE_SmId, new String[] { pSmId }, null);
            if ((null != c) && (c.moveToFirst())) {
                station = asModel(c);
            }

        } catch (SQLException e) {
            Log.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return station;
    }

    /**
     * Same pattern as getBySmId, keyed on UsrStationId: first match or null, and SQLException is
     * logged rather than thrown.
     */
    public StationModel getByUsrStationId(String pUsrStationId) {

        StationModel station = null;

        Cursor c = null;
        try {
            c = this.fetchAll(WHERE_UsrStationId,
                    new String[] { pUsrStationId }, null);
            if ((null != c) && (c.moveToFirst())) {
                station = asModel(c);
            }

        } catch (SQLException e) {
            Log.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return station;
    }

    /**
     * Hard delete, returning true when at least one row was removed. String.valueOf on a null id
     * yields the text "null", so a null argument matches only rows whose SmId is that text.
     */
    public boolean deleteBySmId(String pSmId) {
        String[] whereArgs = { String.valueOf(pSmId) };
        return getDatabase().delete(getTableName(), WHERE_SmId, whereArgs) > 0;
    }

    /**
     * Removes the stations that the list's StationListItem rows name, through the subquery in
     * WHERE_STATION_LIST_ID; the StationListItem rows themselves are left in place by this method.
     */
    public boolean deleteByStationListId(long pStationListId) {
        String[] whereArgs = { String.valueOf(pStationListId) };
        return getDatabase().delete(getTableName(), WHERE_STATION_LIST_ID,
                whereArgs) > 0;
    }

    /**
     * Soft delete: the row stays in the table and is still found by getBySmId, but the IsDeleted =
     * 0 tests in the preset, featured and lbs filters drop it from those lists.
     */
    public boolean markAsDeletedContentsBySmId(String pSmId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsDeleted, 1);
        String[] whereArgs = { String.valueOf(pSmId) };
        return getDatabase().update(getTableName(), cv, WHERE_SmId, whereArgs) != 0;
    }

    /**
     * The clause is used as given with no bound arguments, so any values must already be in its
     * text; a null clause updates every row. Returns true when any row changed.
     */
    public boolean markAsDeletedWhere(String whereClause) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsDeleted, 1);
        return getDatabase().update(getTableName(), cv, whereClause, null) != 0;
    }

    /**
     * Setting IsExcluded removes the rows from every preset, featured and lbs filter in this class
     * except WHERE_ALL_PRESETS.
     */
    public boolean markAsExcludedWhere(String whereClause) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsExcluded, 1);
        return getDatabase().update(getTableName(), cv, whereClause, null) != 0;
    }

    /**
     * Clears IsExcluded so the rows again pass the filters that test it; the clause follows the
     * same rules as markAsDeletedWhere.
     */
    public boolean markAsIncludedWhere(String whereClause) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsExcluded, 0);
        return getDatabase().update(getTableName(), cv, whereClause, null) != 0;
    }

    public boolean unmarkAsIncludedWhere(String whereClause) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsExcluded, 1);
        return getDatabase().update(getTableName(), cv, whereClause, null) != 0;
    }

    @SuppressWarnings("unused")
    public boolean removeAsExcludedWhere(String whereClause) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IsExcluded, 0);
        return getDatabase().update(getTableName(), cv, whereClause, null) != 0;
    }

    /**
     * Rows come back ordered by PresetIndex ascending. The result is an empty list, never null,
     * when the list has no stations or the query throws an SQLException.
     */
    public List<StationModel> getAllByStationListId(long pStationListId) {

        List<StationModel> stationList = new ArrayList<StationModel>();

        Cursor c = null;
        try {
            c = this.fetchAll(WHERE_STATION_LIST_ID, new String[] { String
                    .valueOf(pStationListId) }, COLUMN_PresetIndex);
            if (null != c) {
                while (c.moveToNext()) {
                    stationList.add(asModel(c));
                }
            }

        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return stationList;
    }

    /**
     * No filter, so soft-deleted and excluded rows are included.
     */
    public List<StationModel> getAll() {
        return getAll(null, null, null);
    }

    /**
     * Shared reader behind the filtered getters below; where, whereArgs and orderBy go straight to
     * fetchAll. An SQLException is logged, and any rows read before it was thrown are still
     * returned.
     */
    public List<StationModel> getAll(String where, String[] whereArgs,
            String orderBy) {
        List<StationModel> stationList = new ArrayList<StationModel>();

        Cursor c = null;
        try {
            c = this.fetchAll(where, whereArgs, orderBy);
            if (null != c) {
                while (c.moveToNext()) {
                    stationList.add(asModel(c));
                }
            }

        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return stationList;
    }

    /**
     * Regular-class presets only, ordered by PresetIndex.
     */
    public List<StationModel> getAllPresetStationsExcludingLBS() {
        return getAll(WHERE_ALL_PRESET_STATIONS, null, COLUMN_PresetIndex);
    }

    /**
     * All non-excluded presets of any class, ordered by PresetIndex.
     */
    public List<StationModel> getAllPresetStations() {
        return getAll(WHERE_ALL_PRESET_STATIONS_AS_PER_POLICY, null,
                COLUMN_PresetIndex);
    }

    /**
     * No order is given, so the order of featured stations is up to SQLite.
     */
    public List<StationModel> getAllFeaturedStations() {
        return getAll(WHERE_ALL_FEATURED_STATIONS, null, null);
    }

    /**
     * Stations of class 'lbs', ordered by PresetIndex.
     */
    public List<StationModel> getAllLbsStations() {
        return getAll(WHERE_ALL_LBS_STATIONS, null, COLUMN_PresetIndex);
    }

    /**
     * Clears the flag on every row, then sets it on rows with the given SmId. Both statements run
     * inside one transaction begun on the helper's database. If no row matches, no station is
     * current afterwards. If a statement throws, setTransactionSuccessful is skipped, so
     * endTransaction rolls back the work done in the transaction and the exception reaches the
     * caller.
     */
    public void setCurrentStationBySmId(String pSmId) {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // clear isCurrentStation field from entire table
            db.execSQL(SQL_CLEAR_IsCurrentStation);

            // set isCurrentStation to 1 when matching SmId
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsCurrentStation, 1);
            String[] whereArgs = { pSmId };
            getDatabase().update(getTableName(), cv, WHERE_SmId, whereArgs);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Only the given station's index is written; other stations keep theirs. Two stations can
     * therefore share a PresetIndex, and the getters ordered by PresetIndex then leave their
     * relative order to SQLite.
     */
    public void setStationPresetIndexBySmId(String pSmId, int pPresetIndex) {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // set presetIndex to pPresetIndex when matching SmId
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_PresetIndex, pPresetIndex);
            String[] whereArgs = { pSmId };
            getDatabase().update(getTableName(), cv, WHERE_SmId, whereArgs);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Reads every flagged row rather than one, so that duplicates can be detected, and returns
     * null when no row is flagged. Example: if rows A and B are both flagged and A is read first,
     * A is returned and setCurrentStationBySmId with A's SmId clears B's flag. The repair runs
     * outside the try block, so an exception it throws reaches the caller.
     */
    public StationModel getCurrentStation() {

        List<StationModel> list = new ArrayList<StationModel>();

        Cursor c = null;
        try {
            c = this.fetchAll(WHERE_IsCurrentStation, null, null);
            if (null != c) {
                while (c.moveToNext()) {
                    list.add(asModel(c));
                }
            }

        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        StationModel currentStation = null;

        if (list.size() > 0) {
            currentStation = list.get(0);
        }

        if (list.size() > 1) {
            ALog.e(TAG,
                    "getCurrentStations there is more than one current station");
            // make sure there's only one...
            StationModel station = currentStation;
            setCurrentStationBySmId(station.getSmId());
        }

        return currentStation;
    }

    /**
     * Same clear-then-set pattern as setCurrentStationBySmId, applied to the auto-resume flag and
     * matched on SmId.
     */
    public void setAutoResumePlaybackStationBySmId(String pSmId) {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // clear isAutoResumePlaybackStation field from entire table
            db.execSQL(SQL_CLEAR_IsAutoResumePlaybackStation);

            // set isAutoResumePlayback to 1 when matching SmId
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsAutoResumePlaybackStation, 1);
            String[] whereArgs = { pSmId };
            getDatabase().update(getTableName(), cv, WHERE_SmId, whereArgs);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Leaves no station flagged for auto-resume; getAutoResumePlaybackStation then returns null.
     */
    public void clearAutoResumePlaybackStation() {

        ALog.i(TAG, "clearAutoResumePlaybackStation called");

        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // clear isAutoResumePlayback field from entire table
            db.execSQL(SQL_CLEAR_IsAutoResumePlaybackStation);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Same as setAutoResumePlaybackStationBySmId, but matched on UsrStationId, so a station whose
     * SmId is not known can still be flagged.
     */
    public void setAutoResumePlaybackStationByUsrStationId(
            String pUsrStationId) {
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // clear isAutoResumePlaybackStation field from entire table
            db.execSQL(SQL_CLEAR_IsAutoResumePlaybackStation);

            // set isAutoResumePlayback to 1 when matching UsrStationId
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsAutoResumePlaybackStation, 1);
            String[] whereArgs = { pUsrStationId };
            getDatabase().update(getTableName(), cv, WHERE_UsrStationId,
                    whereArgs);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }

    /**
     * Mirrors getCurrentStation for the auto-resume flag: first flagged row or null. When several
     * rows are flagged, it keeps only the first one's SmId flagged by calling
     * setAutoResumePlaybackStationBySmId.
     */
    public StationModel getAutoResumePlaybackStation() {

        List<StationModel> list = new ArrayList<StationModel>();

        Cursor c = null;
        try {
            c = this.fetchAll(WHERE_IsAutoResumePlaybackStation, null, null);
            if (null != c) {
                while (c.moveToNext()) {
                    list.add(asModel(c));
                }
            }

        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        StationModel currentStation = null;

        if (list.size() > 0) {
            currentStation = list.get(0);
        }

        if (list.size() > 1) {
            ALog.e(TAG,
                    "getCurrentStations there is more than one current station");
            // make sure there's only one...
            StationModel station = currentStation;
            setAutoResumePlaybackStationBySmId(station.getSmId());
        }

        return currentStation;
    }

    /**
     * Unlike the current and auto-resume setters, does not clear the flag on other rows, so it
     * adds one station to the cached set; updateCachedContentStationsByUsrStationIds replaces the
     * whole set instead.
     */
    public void setCachedContentStationByUsrStationId(String pUsrStationId) {
        ALog.i(TAG, "Offline setCachedContentStationByUsrStationId usrStationId = "
                + pUsrStationId);
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();

            // set CachedContentStation to 1 when matching UsrStationId
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_IsCachedStation, 1);
            String[] whereArgs = { pUsrStationId };
            getDatabase().update(getTableName(), cv, WHERE_UsrStationId,whereArgs);

            // flag that we finished
            db.setTransactionSuccessful();

        } finally {
            // end the transaction
            db.endTransaction();
        }
    }
    
    /**
     * Returns a string of comma separated question mark place-holders, one for
     * each value in an IN clause.
     * 
     * @param len The number of values in the IN clause.
     * @return String of place-holders.
     */
    String placeholdersForCachedStations(int len) {
        // Zero or a negative length throws a RuntimeException, so callers must check for an empty
        // list first.
        if (len < 1)
            throw new RuntimeException("No placeholders");
        else {
            // The capacity len * 2 - 1 is the exact result length: one "?" plus ",?" for each
            // further value, e.g. len 3 gives "?,?,?" of length 5.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; ++i) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
    
    /**
     * Replaces the set of cached stations: it first clears the flag on every row, then, if the
     * array is non-empty, sets it on rows whose UsrStationId appears in the array, binding each id
     * to its own placeholder. Example: ids {"a","b"} give the clause "UsrStationId in (?,?)" with
     * the arguments a and b. An empty array leaves no row flagged.
     */
    public void updateCachedContentStationsByUsrStationIds(String [] pUsrStationId) {
        ALog.i(TAG, "Offline updateCachedContentStationsByUsrStationIds");
        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            // make sure operations are done in one transaction
            db.beginTransaction();
            ContentValues cv;
            // set CachedContentStation to 0 
            cv = new ContentValues();
            cv.put(COLUMN_IsCachedStation, 0);
            db.update(getTableName(), cv,null,null);
            
            // set CachedContentStation to 1 when matching UsrStationId
            if(pUsrStationId.length>0){
                cv = new ContentValues();
                cv.put(COLUMN_IsCachedStation, 1);
            getDatabase().update(getTableName(), cv,WHERE_CachedStation_IN_EQUALS+" ("+ placeholdersForCachedStations(pUsrStationId.length)+")" , pUsrStationId);
            }
            
            

            // flag that we finished
            db.setTransactionSuccessful();
            
        } finally {
            // end the transaction
            db.endTransaction();
        }
    }
    
    /**
     * Builds the same condition as WHERE_IsCachedStation; no order is given.
     */
    public List<StationModel> getAllCachedStations() {
        return getAll(COLUMN_IsCachedStation + " = 1", null, null);
    }
    
    /**
     * Stores the playback position of the station found by its UsrStationId. The date written is
     * the current time, not the model's own last-played date. Any exception, including one from a
     * null model, is caught and logged as a warning, so the caller cannot tell whether the row
     * changed.
     */
    public void setLastPlayedContentInfo(StationModel pStationModel) {

        // failures are logged instead of being thrown to the caller
        try {
            SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
            try {
                // make sure operations are done in one transaction
                db.beginTransaction();

                // current time in seconds
                String nowDate = String.valueOf(System.currentTimeMillis() / 1000);

                // set last played content values when matching UsrStationId
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_LastPlayedContent, pStationModel.getLastPlayedContent());
                cv.put(COLUMN_LastPlayedContentDate, nowDate);
                cv.put(COLUMN_LastPlayedContentElapsedByte, pStationModel.getLastPlayedContentElapsedBytes());
                cv.put(COLUMN_LastPlayedContentElapsedTime, pStationModel.getLastPlayedContentElapsedTime());

                String[] whereArgs = { pStationModel.getUsrStationId() };
                getDatabase().update(getTableName(), cv, WHERE_UsrStationId, whereArgs);

                // flag that we finished
                db.setTransactionSuccessful();

            } finally {
                // end the transaction
                db.endTransaction();
            }
        } catch (Exception e) {
            ALog.w(TAG, "DB transaction failed::" + e);
        }
    }

    /**
     * Debug-only logging; when DEBUG is false the body does nothing, so onCreate and onUpgrade
     * rely on their ALog calls for output.
     */
    private static void log(String msg) {
        ///CLOVER:OFF
        if (DEBUG) {
            Log.d(TAG, msg);
        }
        ///CLOVER:ON
    }

}
