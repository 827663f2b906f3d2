package com.tallatix.model.manager;

import android.content.ContentResolver;
import android.content.Context;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.InjectedContentModelImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.util.ModelManagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class manages content model's incoming updates.
 *
 * @see ContentModelDao
 */
public class ContentModelManager implements IDbConstants {

    // -- s: Singleton 

    public static final ContentModelManager Instance = new ContentModelManager();
    
    // -- e: Singleton 

    // -- s: Log  

    private static final boolean DEBUG = false;

    /**
     * Log tag shared by debug output and the info and error lines that are always written.
     */
    private static final String TAG = "ContentModelManager";

    private static void log(String text) {
        // DEBUG is a compile-time false constant, so debug text is built but never logged.
        if (DEBUG) ALog.d(TAG, text);
    }

    // -- e: Log 

    // -- s: State 

    private Context mApplicationContext;

    // -- e: State 

    // -- s: Initialize 

    private void verify() {

        // Only deleteContent calls this check; the notify paths use mApplicationContext without
        // it.
        if (mApplicationContext == null) {
            throw new IllegalStateException("call ContentModelManager.initialize() before calling this method");
        }
    }

    /**
     * Must run before deleteContent or any notify path. A later call replaces the stored context.
     */
    public void initialize(Context applicationContext) {

        mApplicationContext = applicationContext;
    }

    // -- e: Initialize 

    /**
     * Delete content based on the userStationId and ContentId, just from database.
     */
    public void deleteContent(String usrStationId, String contentId) {
        
        verify();

        ContentResolver cr = mApplicationContext.getContentResolver();
        String where = "UsrStationId = ? and ContentId = ?";
        String [] selectionArgs = { usrStationId, contentId };

        // Rows are matched on both station and content id, so the same content id under another
        // station is kept.
        cr.delete(ContentModelCpHelper.CONTENT_URI, where, selectionArgs);
    }


    /**
     * Updates the download status of a content, then if it belongs to the current station,
     * does a notify change.
     *
     * @param contentId Content Id of content update
     * @param contentDownloadStatus Download status of content update
     * @param usrStationId Station Id of content update
     * @return result of update, 
     *<ul><li>True if the database is updated
     * </li><li>False otherwise.</ul>
     */
    public boolean updateContentDownloadStatusAndNotify(String contentId, int contentDownloadStatus, String usrStationId) {
        ALog.i(TAG, "updateContentDownloadStatusAndNotify");

        // The station id goes into the update here, unlike the two failed-status variants below.
        boolean contentUpdated = ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentId,contentDownloadStatus,
                usrStationId);
        if (contentUpdated) {
            StationModel currentStationModel = StationModelDao.Instance.getCurrentStation();
            if (currentStationModel != null) {
                String currentStationUsrId = currentStationModel.getUsrStationId();
                // Notifies only when the update touched the current station. The incoming id has
                // "NEW" replaced by an empty string through Util.replace, then is compared
                // ignoring case.
                if (usrStationId != null && usrStationId != "" 
                        && Util.replace(usrStationId, "NEW", "").equalsIgnoreCase(currentStationUsrId)) {
                    // Notifies the whole content URI with no observer excluded, so every content
                    // observer requeries.
                    mApplicationContext.getContentResolver().notifyChange(ContentModelCpHelper.CONTENT_URI, null);
                    ALog.i(TAG, "processStationModelContentUpdate Downloads ::notifyChange to currentStation uri = " + ContentModelCpHelper.CONTENT_URI
                            + "  contentDownloadStatus::" + contentDownloadStatus);
                }                
            }
        }
        return contentUpdated;        
    }

    /**
     * Updates the failed download status of a content with its window start time and duration,
     * then if it belongs to the current station, does a notify change.
     *
     * @return True if the database is updated, false otherwise.
     */
    public boolean updateContentDownloadFailedStatusAndNotify(String contentId, int contentDownloadStatus, long windowStartTimeMs, long duration, String usrStationId) {

        // The DAO call is keyed by content id alone; usrStationId only decides whether to notify.
        boolean contentUpdated = ContentModelDao.Instance.updateContentDownloadFailedStatusByContent(contentId, contentDownloadStatus, windowStartTimeMs, duration);

        if (contentUpdated) {
            StationModel currentStationModel = StationModelDao.Instance.getCurrentStation();
            if (currentStationModel != null) {
                String currentStationUsrId = currentStationModel.getUsrStationId();
                if (usrStationId != null && usrStationId != "" && Util.replace(usrStationId, "NEW", "").equalsIgnoreCase(currentStationUsrId)) {
                    mApplicationContext.getContentResolver().notifyChange(ContentModelCpHelper.CONTENT_URI, null);
                    ALog.i(TAG, "processStationModelContentUpdate Downloads ::notifyChange to currentStation uri = " +
                        ContentModelCpHelper.CONTENT_URI + "  contentDownloadStatus::" + contentDownloadStatus);
                }
            }
        }
        return contentUpdated;
    }

    /**
     * Updates the failed download status of a content, then if it belongs to the current station,
     * does a notify change.
     *
     * @param contentId Content Id of content update
     * @param contentDownloadStatus Download status of content update
     * @param usrStationId Station Id of content update
     * @return result of update,
     *<ul><li>True if the database is updated
     * </li><li>False otherwise.</ul>
     */
    public boolean updateContentDownloadFailedStatusWithoutOffsetAndNotify(String contentId, int contentDownloadStatus, String usrStationId) {

        // Same as above but without a window start or duration. The station id again only gates
        // the notify.
        boolean contentUpdated = ContentModelDao.Instance.updateContentDownloadFailedStatusByContentWithoutOffset(contentId, contentDownloadStatus );

        if (contentUpdated) {
            StationModel currentStationModel = StationModelDao.Instance.getCurrentStation();
            if (currentStationModel != null) {
                String currentStationUsrId = currentStationModel.getUsrStationId();
                if (usrStationId != null && usrStationId != "" && Util.replace(usrStationId, "NEW", "").equalsIgnoreCase(currentStationUsrId)) {
                    mApplicationContext.getContentResolver().notifyChange(ContentModelCpHelper.CONTENT_URI, null);
                    ALog.i(TAG, "processStationModelContentUpdate Downloads ::notifyChange to currentStation uri = " +
                            ContentModelCpHelper.CONTENT_URI + "  contentDownloadStatus::" + contentDownloadStatus);
                }
            }
        }
        return contentUpdated;
    }



    /**
     * Executes supplied StationModel's content update instruction "deleteAllContent"
     * by marking all contents of the station as deleted.
     *
     * @return 2 if the database was updated, 0 if nothing was done.
     */
    public int contentUpdateInstructionDeleteAll(StationModel stationModel) {
        log("contentUpdateInstructionDeleteAll");

        int instructionStatus = PROCESS_MODEL_NO_CHANGE;

        if (stationModel != null) {
            // Returns 2 only when the DAO reports a change. A null station gives 0.
            if (ContentModelDao.Instance.markAsDeletedContentsByUsrStationId(stationModel.getUsrStationId()) == true) {
                instructionStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
            }
        }
        return instructionStatus;
    }


    /**
     * Executes supplied StationModel's content update instruction "deleteByContent"
     * by marking all provided content id's, if any, as deleted.
     *
     * @return 2 if any content id was given, 0 if nothing was done.
     */
    public int contentUpdateInstructionDeleteContentIds(StationModel stationModel) {
        log("contentUpdateInstructionDeleteContentIds");

        int instructionStatus = PROCESS_MODEL_NO_CHANGE;

        if (stationModel != null) {
            // getContentUpdate() must be non-null here.
            List<String> contentIdsToBeDeleted = stationModel.getContentUpdate().getContentIdsToBeDeletedList();
            if (contentIdsToBeDeleted != null && contentIdsToBeDeleted.size() > 0) {
                for (String contentId : contentIdsToBeDeleted) {
                    // Results of each mark are ignored, so the status is 2 whenever a non-empty
                    // list was given, even if no row matched.
                    ContentModelDao.Instance.markAsDeletedContentsByContentId(stationModel.getUsrStationId(), contentId);
                }
                instructionStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
            }
        }
        return instructionStatus;
    }


    /**
     * Executes supplied StationModel's content update instruction "injected"
     * for each.
     *
     * @return the statuses of {@link #processContentModelUpdate} merged by
     *     {@link ModelManagerUtil#mergeUpdateStatus}, 0 if nothing was done.
     */
    public int contentUpdateInstructionInjected(StationModel stationModel) {
        log("contentUpdateInstructionInjected");

        int instructionStatus = PROCESS_MODEL_NO_CHANGE;

        if (stationModel != null) {
            List<InjectedContentModelImpl> injectedContentModelImplList = 
                stationModel.getContentUpdate().getInjectedContentList();
            if (injectedContentModelImplList != null && injectedContentModelImplList.size() > 0) {

                // Rebuilds models from the same injected list checked above, filling defaults from
                // the stored station.
                List<ContentModel> injectedContentModelList = asListOfInjectedContentModel(stationModel);
                for (ContentModel injectedContentModel: injectedContentModelList) {
                    injectedContentModel.setIsInjected(true);
                    // -1 is below every index the update and reorder paths assign, since both
                    // start at 0 or above.
                    injectedContentModel.setSortOrderIndex(-1);
                    // Status is merged across items, so one created or updated item is enough for
                    // a non-zero result.
                    instructionStatus = ModelManagerUtil.mergeUpdateStatus(instructionStatus,
                            processContentModelUpdate(stationModel.getUsrStationId(), injectedContentModel));
                }
            }
        }
        return instructionStatus;
    }
    
    /**
     * Processes the supplied {@link ContentModel} by either merging it into the existing
     * content model of the station or, if one does not exist, creating it.
     *
     * @see ContentModel#mergeWith
     *
     * @return result of update, 
     *<ul><li>1 if the database was updated</li>
     * <li>2 if the database added a new model</li>
     * <li>0 if nothing was done.</li></ul>
     */
    public int processContentModelUpdate(String usrStationId, ContentModel contentModel) {
        log("processContentModelUpdate");

        int contentModelStatus = PROCESS_MODEL_NO_CHANGE;

        String contentId = contentModel.getContentId();
        // A model without a content id is dropped without touching the database and reports 0.
        if (contentId == null) {
            return contentModelStatus;
        }

        // Lookup is scoped to the station, so an id known only under another station leads to a
        // create.
        ContentModel oldContentModel = ContentModelDao.Instance.getByContentId(usrStationId, contentModel.getContentId());
        if (oldContentModel != null) {
            // Nulls are replaced with false or empty strings only before merging into a stored
            // model. New models are created with their nulls as they are.
            if(contentModel.isLastWeatherContent() == null) {
                ALog.e(TAG, "New Model Last weather content is null");
                contentModel.setIsLastWeatherContent(false);
            }
            if(contentModel.getCity() == null) {
               contentModel.setCity("");
            }
            if(contentModel.getDate() == null) {
                contentModel.setDate("");
            }
            if(contentModel.getDay() == null) {
                contentModel.setDay("");
            }
            if(contentModel.getErrorContent() == null) {
                contentModel.setErrorContent(false);
            }
            // Writes only when mergeWith reports a change. An unchanged model reports 0, not 1.
            boolean modifiedContentModel = oldContentModel.mergeWith(contentModel);
            if (modifiedContentModel) {
                ContentModelDao.Instance.update(oldContentModel);
                contentModelStatus = PROCESS_MODEL_NOTIFY_ROW_CHANGED;
            }
        }
        else {
            ContentModelDao.Instance.create(contentModel);
            contentModelStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
        }
        return contentModelStatus;
    }
    
    /**
     * Converts the station's content update list into content models. Source id, image and
     * provider logo fall back to the stored station where the content has none.
     */
    private List<ContentModel> asListOfContentModel(StationModel stationModel) {

        // FORMATTER:OFF
        List<ContentModelImpl> contentModelImplList = stationModel.getContentUpdate().getContentUpdateList();
        // May be null when the station is not stored. Every fallback below checks for that.
        StationModel stationModelFromDb = StationModelDao.Instance.getByUsrStationId(stationModel.getUsrStationId());
        List<ContentModel> contentModelList = new ArrayList<ContentModel>();
        if(contentModelImplList != null) {
            int size = contentModelImplList.size();
            for (int i = 0; i < size; i++) {
                ContentModelImpl contentModelImpl = contentModelImplList.get(i);
                ContentModel contentModel = new ContentModel(stationModelFromDb, contentModelImpl);

                // Station-level values fill in only where the content has none. Non-empty content
                // values are kept.
                if (TextUtil.isEmpty(contentModel.getSourceSmId())) {
                    contentModel.setSourceSmId(stationModelFromDb != null ? stationModelFromDb.getSmId() : null);
                }

                if (TextUtil.isEmpty(contentModel.getImageUrl())) {
                    // Prefers the large station icon and falls back to the regular one.
                    contentModel.setImageUrl(stationModelFromDb != null ? 
                            (stationModelFromDb.getIconURLLarge() != null ?
                            stationModelFromDb.getIconURLLarge() : stationModelFromDb.getIconURL()) : null);
                }

                if (TextUtil.isEmpty(contentModel.getContentProviderLogoUrl())) {
                    contentModel.setContentProviderLogoUrl(stationModelFromDb != null ? stationModelFromDb.getContentProviderLogoUrl() : null);
                }

                { 
                    // A missing time counts as 0. A location is built only when both latitude and
                    // longitude are present.
                    long time = (contentModel.getTime() != null ? contentModel.getTime() : 0);
                    LatLongLocationImpl location = (contentModel.getLatitude() != null && contentModel.getLongitude() != null) ? new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude()) : null;
                    // Relevance text is recomputed with the current protocol locale, replacing the
                    // raw value.
                    String relevanceString = ContentImplHelper.getRelevanceInfo(contentModel.getRelevanceInfo(), ProtocolTransactionManager.getInstance().getLocale(), time, location);
                    contentModel.setRelevanceInfo(relevanceString);
                }

                contentModelList.add(contentModel);
            }
        }

        // FORMATTER:ON

        return contentModelList;
    }


    /**
     * @see #asListOfContentModel
     */
    private List<ContentModel> asListOfInjectedContentModel(StationModel stationModel) {

        // FORMATTER:OFF
        List<InjectedContentModelImpl> injectedContentModelImplList = stationModel.getContentUpdate().getInjectedContentList();
        StationModel stationModelFromDb = StationModelDao.Instance.getByUsrStationId(stationModel.getUsrStationId());
        List<ContentModel> contentModelList = new ArrayList<ContentModel>();
        if(injectedContentModelImplList != null) {
            int size = injectedContentModelImplList.size();
            for (int i = 0; i < size; i++) {
                InjectedContentModelImpl injectedContentModelImpl = injectedContentModelImplList.get(i);
                // The injected wrapper carries the content in an inner impl.
                ContentModel contentModel = new ContentModel(stationModelFromDb, injectedContentModelImpl.getContentModelImpl());

                // The injected start time overrides the content's own start time only when it is
                // given.
                Long injectedContentShift = injectedContentModelImpl.getStartTime();
                if (injectedContentShift != null) {
                    contentModel.setStartTime(injectedContentShift);
                }

                // Unlike regular content, the source SmId of injected content is always taken from
                // the stored station (null when not stored), even when the content carries one.
                contentModel.setSourceSmId(stationModelFromDb != null ? stationModelFromDb.getSmId() : null);

                if (TextUtil.isEmpty(contentModel.getImageUrl())) {
                    contentModel.setImageUrl(stationModelFromDb != null ?
                            (stationModelFromDb.getIconURLLarge() != null ?
                            stationModelFromDb.getIconURLLarge() : stationModelFromDb.getIconURL()) : null);
                }

                if (TextUtil.isEmpty(contentModel.getContentProviderLogoUrl())) {
                    contentModel.setContentProviderLogoUrl(stationModelFromDb != null ? stationModelFromDb.getContentProviderLogoUrl() : null);
                }

                { 
                    long time = (contentModel.getTime() != null ? contentModel.getTime() : 0);
                    LatLongLocationImpl location = (contentModel.getLatitude() != null && contentModel.getLongitude() != null) ? new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude()) : null;
                    String relevanceString = ContentImplHelper.getRelevanceInfo(contentModel.getRelevanceInfo(), ProtocolTransactionManager.getInstance().getLocale(), time, location);
                    contentModel.setRelevanceInfo(relevanceString);
                }

                contentModelList.add(contentModel);
            }
        }
        
        // FORMATTER:ON
        
        return contentModelList;
    }
    
    /**
     * Executes supplied StationModel's content update instruction "update"
     * for each.
     *
     * <ul>
     *   <li>Sort order indexes continue after the station's current maximum, or start
     *       at 0 if {@code clearList} is set.</li>
     *   <li>Returns the merged status of the operations.</li>
     * </ul>
     * @return merged status of "update", plus the row id of the stored content
     *     that a merge updated, otherwise -1.
     */
    public DbUpdateStatus contentUpdateInstructionsUpdate(StationModel stationModel, boolean clearList) {
        log("contentUpdateInstructionsUpdate");

        int instructionStatus = PROCESS_MODEL_NO_CHANGE;
        long rowId = -1;

        if (stationModel != null) {
            String lastPlayedContentId = stationModel.getLastPlayedContent();
            Long lastPlayedContentDate = stationModel.getLastPlayedContentDate();
            int sortOrderIndex;
            if( !clearList) {
                // New contents continue after the stored maximum. With a maximum of 7, three
                // contents get 8, 9 and 10.
                sortOrderIndex = ((int) ContentModelDao.Instance.getMaxSortOrderIndex(stationModel.getUsrStationId())) + 1;
            } else {
                // Clearing restarts numbering at 0 regardless of what is stored.
                sortOrderIndex = 0;
            }

            List<ContentModel> contentModelList = asListOfContentModel(stationModel);
            ALog.i(TAG,"ContentModelList Size = " + contentModelList.size());
            for (ContentModel contentModel: contentModelList) {
                String contentId = contentModel.getContentId();
                // Null-safe order: contentId is checked first, and equals with a null last-played
                // id is false.
                if(contentId!= null &&  contentId.equals(lastPlayedContentId)){
                    contentModel.setIsLastPlayedContent(true);
                    contentModel.setLastPlayedDate(lastPlayedContentDate);
                }
                // Indexes are given in list order before processing, so an existing model merges
                // with its new position.
                contentModel.setSortOrderIndex(sortOrderIndex++);
                int contentStatus = processContentModelUpdate(stationModel.getUsrStationId(), contentModel);
                instructionStatus = ModelManagerUtil.mergeUpdateStatus(instructionStatus, contentStatus);
                // Captured when this model was merged into its stored row, as that row's id, so a
                // merged status of 1 ends with the one updated row. Otherwise it stays -1.
                if (PROCESS_MODEL_NOTIFY_ROW_CHANGED == contentStatus) {
                    rowId = ContentModelDao.Instance.getByContentId(stationModel.getUsrStationId(), contentId).getId();
                }
            }
        }
        return new DbUpdateStatus(instructionStatus, rowId);
    }


    /**
     * Executes supplied StationModel's content update instruction "reorder".
     *
     *<ul>
     *   <li>Applies the given order to the stored contents of the station.</li>
     *   <li>Stored contents that are neither in the order nor injected are marked
     *       as deleted.</li>
     *</ul>
     *
     * @return 2 if an order was given, 0 if nothing was done.
     */
    public int contentUpdateInstructionsReorder(StationModel stationModel) {
        log("contentUpdateInstructionsReorder");

        int instructionStatus = PROCESS_MODEL_NO_CHANGE;

        if (stationModel != null) {
            // FORMATTER:OFF
            List<String> updatedOrderedContentList = stationModel.getContentUpdate().getUpdatedOrderedList();
            List<ContentModel> listOfContentModelInDatabase = ContentModelDao.Instance.getContentListByUsrStationId(stationModel.getUsrStationId(), false);
            List<InjectedContentModelImpl> injectedContentModelImplList = stationModel.getContentUpdate().getInjectedContentList();
            
            // A null or empty order changes nothing, deletes nothing and returns 0.
            if (updatedOrderedContentList != null && updatedOrderedContentList.size() > 0) {
                // Reorder content
    
                int sortIndex = 0;
                for (String contentId : updatedOrderedContentList) {
                    // Indexes follow the given order from 0. For ["a","b","c"] they are 0, 1 and
                    // 2.
                    ContentModelDao.Instance.updateSortOrderIndexByContentsAndStation(contentId, sortIndex++, stationModel.getUsrStationId());
                    try {
                        // Removing an id from this working list marks it as kept. Only the first
                        // match is removed, then the loop breaks, so indexes stay valid.
                        for (int i = 0; i < listOfContentModelInDatabase.size(); i++) {
                            String contentIdOfModelInDatabase = listOfContentModelInDatabase.get(i).getContentId();
                            if (contentId.equals(contentIdOfModelInDatabase)) {
                                listOfContentModelInDatabase.remove(i);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // ignored
                    }
                }

                // injected contents are kept as well
                if (injectedContentModelImplList != null && injectedContentModelImplList.size() > 0) {
                    // Injected contents are removed from the working list too, so the reorder
                    // never deletes them.
                    for (int i = 0; i <  injectedContentModelImplList.size(); i++) {
                        for (int j = 0; j < listOfContentModelInDatabase.size(); j++){
                           if (injectedContentModelImplList.get(i).getContentModelImpl().getContentId().equals(listOfContentModelInDatabase.get(j).getContentId())){
                               listOfContentModelInDatabase.remove(j);
                               break;
                           }
                         }
                    }
                }
                
                // content that is left in listOfContentModelInDatabase constitutes content deleted in the update
                try {
                    for (int i = 0; i < listOfContentModelInDatabase.size(); i++) {
                        //mark the deleted content as deleted in DB
                        String contentId = listOfContentModelInDatabase.get(i).getContentId();
                        // Stored rows without a content id are skipped.
                        if (contentId != null) {
                            ContentModelDao.Instance.markAsDeletedContentsByContentId(stationModel.getUsrStationId(), contentId);
                        }
                    }
                } catch (Exception ex) {
                    // ignored
                }

                // Reports 2 whenever an order was given, whether or not anything was deleted.
                instructionStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED;
                
            }
            // FORMATTER:ON
        }

        return instructionStatus;
    }
}
