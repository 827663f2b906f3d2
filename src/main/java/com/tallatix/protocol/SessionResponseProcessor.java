package com.tallatix.protocol;

import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;

public class SessionResponseProcessor extends ServerResponseProcessorBase implements IDbConstants {

    private static final String TAG = SessionResponseProcessor.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static void log(String message) {
    }

    public static final SessionResponseProcessor Instance = new SessionResponseProcessor();

    /**
     * Updates the station list from a session response, marking stations missing from the
     * response as deleted, and sets the auto-resume station from the last played station when
     * none is stored locally.
     */
    public void onCreateSessionResponse(SessionImpl session) {
        // Throws before the null checks if initialize was not called.
        verify();
        if (session == null) {
            log("onCreateSessionResponse session is null");
            return;
        }

        // A null station list skips the station update and the auto-resume step.
        if (session.getStations() == null) {
            return;
        }

        // Stations missing from the session are marked deleted.
        processStationList(session.getStations(), session.getLastPlayedStation(), session.getLastPlayedStationDate(), true);

        /**
         * Ignore the auto-resume data returned by server in session response when
         * there is already one stored locally.
         */
        if (StationModelDao.Instance.getAutoResumePlaybackStation() == null) {
            /**
             * update auto-resume station id
             */
            String id = session.getLastPlayedStation();
            // An empty last played station leaves the auto-resume station unset.
            if (!TextUtil.isEmpty(id)) {
                StationModelDao.Instance.setAutoResumePlaybackStationByUsrStationId(id);
            }
        } else {
            // A locally stored auto-resume station is kept over the server's value.
            log("onCreateSessionResponse session ignored lastPlayedStation from server");
        }
    }
}
