/*
 * Writes a like status for one piece of content into the local content store when run. The
 * constructor only captures the content and the status. run looks up the current station, finds
 * the stored model for that station and content id, sets the status on it and hands it to the
 * content model manager, whose integer result is only logged.
 */
package com.tallatix.android.app.util;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;

public class GenericUtilRunnable implements Runnable {
    private static final String TAG = GenericUtilRunnable.class.getSimpleName();
    Content newCurrentContent;
    String newLikeStatus;
    public GenericUtilRunnable(Content currentContent,String likeStatus){
        ALog.i(TAG,"GenericUtil constructor invoked-->currentContent["+currentContent+"]likeStatus");
        this.newCurrentContent = currentContent;
        this.newLikeStatus = likeStatus;

    }

    @Override
    public void run(){
        ALog.i(TAG,"Inside run  method");
        final CurrentStation currentStation = CurrentStation.Instance;
        final Station station = currentStation.getStation();
        // Nothing happens when no station is current or no content was given, and likewise below
        // when the store holds no model for the pair.
        if (station != null && this.newCurrentContent != null) {
            ALog.i(TAG,"Inside currentStation is not null-->"+station.getStationId());
            // The lookup and the update both use the unmangled station id returned here, not the
            // raw one.
            String stationId = KlugeUtil.unmangleStationId(station.getStationId());
            String contentId = this.newCurrentContent.getContentId();
            ContentModelDao contentModelDao = ContentModelDao.Instance;
            ContentModel dbContentModel = contentModelDao.getByContentId(stationId, contentId);
            if (dbContentModel != null) {
                dbContentModel.setLikeStatus(newLikeStatus);
                ContentModelManager contentModelMgr = ContentModelManager.Instance;
                int updateStatus = contentModelMgr.processContentModelUpdate(stationId, dbContentModel);
                ALog.i(TAG,"Content Model is updated and Update Status is ::"+updateStatus);
            }
        }
    }


}
