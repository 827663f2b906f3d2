/*
 * Holds shared column names, the schema version, state strings, change codes and WHERE clauses for
 * the DAOs that implement this interface. Keeping these values in one place means every table and
 * query spells them the same way. HorizontalListDao uses the sync-state, ServerKey, SubHeader and
 * WidgetNameId columns, and its fetchByKey uses WHERE_SERVER_KEY.
 */
package com.tallatix.android.database;

public interface IDbConstants {

    // NOT_AVAIL distinguishes attributes which have not been retrieved from attributes which are empty or null;
    // useful for updating attributes on demand:

    public static final String    NOT_AVAIL   = "NOT_AVAIL";
    
    /**
     * The DAOs shown here drop and recreate their tables in onUpgrade, so a version change clears
     * those tables.
     */
    public static final int DATABASE_VERSION = 19;
    
    // update state
    public static final String SYNC = "SYNC";
    public static final String ASYNC = "ASYNC";


    /* Common database attributes and their column-names: */

    public static final String  COLUMN_ROWID                      = "_id";

    /**
     * These four sync-state columns lead the HorizontalList schema, ahead of its server
     * attributes.
     */
    public static final String COLUMN_RestStatus                  = "RestStatus";
    public static final String COLUMN_IsTransacting                = "IsTransacting";
    public static final String COLUMN_HasBeenRetrievedFromServer  = "HasBeenRetrievedFromServer";
    public static final String COLUMN_IsBeingDeleted              = "IsBeingDeleted";

    public static final String  COLUMN_ServerKey                  = "ServerKey";  // key used by remote server

    public static final String  COLUMN_SubHeader                   = "SubHeader";
    public static final String COLUMN_StationListId               = "StationListId";
    public static final String  COLUMN_WidgetNameId                = "WidgetNameId";
    public static final String COLUMN_Name                 = "Name";
    /**
     * HorizontalListItemDao declares a field with the same name and value, which hides this one
     * there.
     */
    public static final String  COLUMN_ListIndex                  = "ListIndex";
    public static final String COLUMN_ActionPlay                   = "ActionPlay";
    public static final String COLUMN_IsDeleted                    = "IsDeleted";
    public static final String COLUMN_DeletedTime                  = "DeletedTime";
    public static final String COLUMN_LastPlayedDate               = "LastPlayedDate";
    public static final String COLUMN_IsTabbedWidget               = "IsTabbedWidget";

    public static final int PROCESS_MODEL_NO_CHANGE = 0;
    public static final int PROCESS_MODEL_NOTIFY_ROW_CHANGED =      1;
    public static final int PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED =      2;
    public static final int PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED =      3;
    /**
     * HorizontalListDao and HorizontalListItemDao each redeclare this clause with identical text.
     */
    public static final String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";
    /**
     * Takes one argument, the server key. HorizontalListDao.fetchByKey binds it this way.
     */
    public static final String WHERE_SERVER_KEY = COLUMN_ServerKey + " = ?";
    public static final String WHERE_STATION_LIST_ID = COLUMN_StationListId+ " = ?";

}
