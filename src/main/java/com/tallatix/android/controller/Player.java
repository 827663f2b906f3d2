/*
 * Restores the player's station and its saved playback offset at startup from the local database.
 * Both entry points pick a StationModel (the auto-resume station, or the first preset excluding
 * LBS) and convert it to a StationImpl. When the user station id and the last played content id
 * are both present, they push the saved byte and time offset into BookmarkingManager. The offset
 * on the content row wins over the one stored on the station row. A station is then refused if it
 * needs external app authorisation, is LBS, or is explicit while the session's explicit setting is
 * off, and the result goes to NewStationPlayerImpl. The static isInitialised flag is shared by
 * both methods, which only ever set it to true; only the setter can clear it.
 */
package com.tallatix.android.controller;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.util.StationUtil;

import java.util.List;

public class Player {
	private final static String TAG = Player.class.getSimpleName();
	/**
	 * Stays false unless a non-featured station passes every blocking test. It is never reset by
	 * the initialise methods, so a later call that finds no station keeps a true left by an
	 * earlier call.
	 */
	private static boolean isInitialised = false;

	public static boolean isPlayerInitialisedFromDB() {
		return isInitialised;
	}

	public static void setPlayerInitialisedFromDB(boolean isInitialised) {
		Player.isInitialised = isInitialised;
	}

	/**
	 * Calls NewStationPlayerImpl.setStation exactly once on every path, so the player is informed
	 * even when there is nothing to resume.
	 */
	public static void initialize() {

		StationImpl stationForPlayer = null;

		// When no station is flagged for auto-resume this is null: no bookmark is restored, none
		// of the blocking tests match, and setStation receives (null, true).
		StationModel stationModel = StationModelDao.Instance.getAutoResumePlaybackStation();
		if (stationModel != null) {
			stationForPlayer = StationUtil.stationImplFrom(stationModel);
			ALog.d(TAG, "Player Initialize - Starting - Station available in DB and its : "+stationForPlayer);

			if (stationForPlayer != null) {
				String userStationId = stationModel.getUsrStationId();
				String lastPlayedContentId = stationModel.getLastPlayedContent();

				// Both ids are needed, because the user station id keys the content lookup and the
				// content id names the bookmark; if either is empty, no offset is written.
				if (!TextUtil.isEmpty(userStationId) && !TextUtil.isEmpty(lastPlayedContentId)) {
					//a station without a station id is keyed by "NEW" + userStationId
					String contentTable = stationForPlayer.getStationId() != null ? stationForPlayer.getStationId() : "NEW"+userStationId;
					//look up the last played content in DB
					ContentModel contentModel = ContentModelDao.Instance.getByContentId(userStationId, lastPlayedContentId);
					if (contentModel != null) {
						long offsetInBytes = contentModel.getElapsedBytes();
						long offsetInTime = contentModel.getElapsedTime();
						// The bookmark is keyed by contentTable, not by the userStationId used for
						// the lookup. For example, a null station id with user station id 42 is
						// stored under NEW42.
						BookmarkingManager.Instance.setLastPlayedContentOffset(contentTable, lastPlayedContentId, offsetInBytes, offsetInTime);
						ALog.d(TAG, "Player Initialize - Updating BookMark Values : contentTable : "+contentTable+" contentNo : "+lastPlayedContentId+" bytes : "+offsetInBytes+" time : "+offsetInTime);
					} else {
						//otherwise all BookMark Values are stored, in the stationTable in db itself.
						long offsetInBytes = stationModel.getLastPlayedContentElapsedBytes();
						long offsetInTime = stationModel.getLastPlayedContentElapsedTime();
						BookmarkingManager.Instance.setLastPlayedContentOffset(contentTable, lastPlayedContentId, offsetInBytes, offsetInTime);
						ALog.d(TAG, "Player Initialize - Updating BookMark Values : StationTable : "+contentTable+" contentNo : "+lastPlayedContentId+" bytes : "+offsetInBytes+" time : "+offsetInTime);
					}
				} else {
					ALog.d(TAG, "Player Initialize - Not Updated BookMark Values : station : null ContentId : "+lastPlayedContentId);
				}
			} else {
				ALog.d(TAG, "Player Initialize -Station is null,  Cant Create from StationModel ");
			}
		} else {
			ALog.d(TAG, "Player Initialize - Starting - Station not available in Database : "+stationForPlayer);
		}
		// Defaults to false when there is no session or no settings, which blocks every explicit
		// station.
		boolean isExplicit = false;
		if (SessionImpl.getInstance()!=null && SessionImpl.getInstance().getSettings()!= null) {
			isExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
		}

		boolean isStationReady = false;

		// && binds tighter than ||, so this is three separate tests, and any match clears the
		// station and sends false. The explicit test reads the model's flag rather than the
		// StationImpl's, so it also matches when conversion returned null.
		if (stationForPlayer != null && stationForPlayer.getExternalAppState() == StationAuthState.REQUIRED
			|| stationForPlayer != null && StationClass.LBS.equals(stationForPlayer.getStationClass())
			|| (stationModel!=null && stationModel.isExplicit() && !isExplicit)) {//give NewStationPlayerImpl state==false so player does not start
			stationForPlayer = null;
			isStationReady = false;
		} else {
			isStationReady = true;
		}
		// LBS stations were already cleared above, so only the featured check can stop this. A
		// featured station is still passed to the player but leaves isInitialised unchanged.
		if(stationForPlayer!= null && !stationForPlayer.isFeatured() && !StationClass.LBS.equals(stationForPlayer.getStationClass())){
			isInitialised = true;
		}
		ALog.d(TAG, "Player Initialize - station - "+stationForPlayer+" state - "+isStationReady+" userExplicit - "+isExplicit+" isInitialised - "+isInitialised);
		NewStationPlayerImpl.getInstance().setStation(stationForPlayer, isStationReady);
	}



	/**
	 * Same restore as initialize, but it takes the first preset station from a list that excludes
	 * LBS, and it starts playback with playStation instead of setStation. With no such station
	 * nothing is played.
	 */
	public static void initializeUpNextWithLastPlayedAsFirstFavorite() {

		StationImpl stationForPlayer = null;

		// Only the first element is used, cast to StationModel; an empty list leaves stationModel
		// null and nothing is sent to the player.
		List<?> presetStations = StationModelDao.Instance.getAllPresetStationsExcludingLBS();
		StationModel stationModel = presetStations.isEmpty() ? null : (StationModel) presetStations.get(0);
		if (stationModel != null) {
			stationForPlayer = StationUtil.stationImplFrom(stationModel);
			ALog.d(TAG, "Player Initialize - Starting - Station available in DB and its : "+stationForPlayer);

			if (stationForPlayer != null) {
				String userStationId = stationModel.getUsrStationId();
				String lastPlayedContentId = stationModel.getLastPlayedContent();

				if (!TextUtil.isEmpty(userStationId) && !TextUtil.isEmpty(lastPlayedContentId)) {
					//a station without a station id is keyed by "NEW" + userStationId
					String contentTable = stationForPlayer.getStationId() != null ? stationForPlayer.getStationId() : "NEW"+userStationId;
					//look up the last played content in DB
					ContentModel contentModel = ContentModelDao.Instance.getByContentId(userStationId, lastPlayedContentId);
					if (contentModel != null) {
						long offsetInBytes = contentModel.getElapsedBytes();
						long offsetInTime = contentModel.getElapsedTime();
						BookmarkingManager.Instance.setLastPlayedContentOffset(contentTable, lastPlayedContentId, offsetInBytes, offsetInTime);
						ALog.d(TAG, "Player Initialize - Updating BookMark Values : contentTable : "+contentTable+" contentNo : "+lastPlayedContentId+" bytes : "+offsetInBytes+" time : "+offsetInTime);
					} else {
						//otherwise all BookMark Values are stored, in the stationTable in db itself.
						long offsetInBytes = stationModel.getLastPlayedContentElapsedBytes();
						long offsetInTime = stationModel.getLastPlayedContentElapsedTime();
						BookmarkingManager.Instance.setLastPlayedContentOffset(contentTable, lastPlayedContentId, offsetInBytes, offsetInTime);
						ALog.d(TAG, "Player Initialize - Updating BookMark Values : StationTable : "+contentTable+" contentNo : "+lastPlayedContentId+" bytes : "+offsetInBytes+" time : "+offsetInTime);
					}
				} else {
					ALog.d(TAG, "Player Initialize - Not Updated BookMark Values : station : null ContentId : "+lastPlayedContentId);
				}
			} else {
				ALog.d(TAG, "Player Initialize -Station is null,  Cant Create from StationModel ");
			}
		} else {
			ALog.d(TAG, "Player Initialize - Starting - Station not available in Database : "+stationForPlayer);
		}
		boolean isExplicit = false;
		if (SessionImpl.getInstance()!=null && SessionImpl.getInstance().getSettings()!= null) {
			isExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
		}

		// Remains true here: unlike initialize, a blocked station makes the method return early
		// instead of clearing this flag.
		boolean isStationReady = true;

		// The same three blocking tests as initialize. Here the station is passed as it is,
		// possibly non-null, with false, and the method returns before isInitialised or
		// playStation can run.
		if (stationForPlayer != null && stationForPlayer.getExternalAppState() == StationAuthState.REQUIRED
			|| stationForPlayer != null && StationClass.LBS.equals(stationForPlayer.getStationClass())
			|| (stationModel!=null && stationModel.isExplicit() && !isExplicit)) {//give NewStationPlayerImpl state==false so player does not start
			NewStationPlayerImpl.getInstance().setStation(stationForPlayer, false);
			return;
		}
		if(stationForPlayer!= null && !stationForPlayer.isFeatured() && !StationClass.LBS.equals(stationForPlayer.getStationClass())){
			isInitialised = true;
		}
		ALog.d(TAG, "Player Initialize - station - "+stationForPlayer+" state - true userExplicit - "+isExplicit+" isInitialised - "+isInitialised);
		// With a null station (empty preset list or failed conversion) the player is not called at
		// all, whereas initialize always calls setStation.
		if(stationForPlayer!=null){
			// Records the station id on the player before playStation runs. It can be null for a
			// station whose bookmark is keyed as NEW plus the user station id.
			NewStationPlayerImpl.getInstance().mLatestStationId = stationForPlayer.getStationId();
			NewStationPlayerImpl.getInstance().playStation(stationForPlayer, isStationReady);
		}
	}

}
