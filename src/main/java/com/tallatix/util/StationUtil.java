/*
 * Converts stored station and content rows (StationModel, ContentModel, DownloadContentModel) into
 * the SDK's StationImpl and ContentImpl objects, and builds DownloadContentModel records from
 * content. stationImplFrom fills a StationImpl and its StationDescriptionImpl, then loads that
 * station's content rows through ContentModelDao and turns each one into a ContentImpl with
 * contentImplFrom. contentImplFrom reads the parent station's description for its provider-name
 * and explicit fallbacks. getByUsrStationId and updateContentListForStationWithStationId are the
 * database-reading entry points; the second rebuilds the content list of the station held by
 * CurrentStation, using CurrentContent and the SessionImpl settings to pick a query. Station
 * objects carry ids mangled by KlugeUtil, while database lookups use the unmangled form.
 */
package com.tallatix.util;

import android.util.Log;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CustomParams;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ActionDefinitionModel;
import com.tallatix.model.ContentModel;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.model.StationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to maintain the Station Implementation to ensure that it is straightforward to maintain logic
 * that needs to decide on certain attributes located in the different levels of the station model objects.
 * 
 */
public final class StationUtil implements IJsonFieldNameConstants {

    private static final String TAG = "StationUtil";
    /**
     * Gates log(); while it is false, log() prints nothing, so the custom-params parse failure in
     * stationImplFrom leaves no trace.
     */
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) {
            System.err.println(TAG + ": " + msg);
        }
    }

    /**
     * Creates a HashMap from the provided object @param map.
     * 
     * @return an empty HashMap if the provided object @param map is null.
     */
    private static HashMap asHashMap(Map map) {
        // Copies the input entry by entry into a new map, so the result is a separate map that
        // holds the same value references. Each key is cast to String, so a non-String key throws
        // ClassCastException. Example: null gives an empty map, and {a=1} gives a new map {a=1}.
        final HashMap paramsAsHashMap = new HashMap();
        if (map != null) {
            for (final Object parameterkeys : map.keySet()) {
                final String parameterKey = (String) parameterkeys;
                paramsAsHashMap.put(parameterKey, map.get(parameterKey));
            }
        }
        return paramsAsHashMap;
    }

    /**
     * Builds one ActionDefinitionImpl per model, in list order. A null list yields an empty list
     * rather than null, so callers can store the result without a check. The action id serves both
     * as the ActionDefinitionType and as the definition's id.
     */
    private static List<ActionDefinitionImpl> actionDefinitionImplListFrom(List<ActionDefinitionModel> actionDefinitionModelList) {
        final List<ActionDefinitionImpl> implList = new ArrayList<ActionDefinitionImpl>();

        if (actionDefinitionModelList != null) {
            for (final ActionDefinitionModel actionDefinitionModel : actionDefinitionModelList) {

                // Only the exact upper-case strings match: "SYNC" gives SYNC and "ASYNC" gives
                // ASYNC, while anything else, including null or "sync", stays NA.
                ActionAvailability availability = ActionAvailability.NA;
                if ("SYNC".equals(actionDefinitionModel.getAvailability())) {
                    availability = ActionAvailability.SYNC;
                } else if ("ASYNC".equals(actionDefinitionModel.getAvailability())) {
                    availability = ActionAvailability.ASYNC;
                }

                final ActionDefinitionImpl implModel = new ActionDefinitionImpl(new ActionDefinitionType(actionDefinitionModel.getActionId()),
                        actionDefinitionModel.getActionId(), actionDefinitionModel.getIconTag(), availability);
                // Parameters go through asHashMap, so a model with null params gets an empty map
                // instead of null.
                implModel.setParameters(asHashMap(actionDefinitionModel.getParams()));

                implList.add(implModel);
            }
        }
        return implList;
    }

    /**
     * Unlike actionDefinitionImplListFrom, a null or empty list gives null rather than an empty
     * array, so setAvailableActions receives null when a content has no actions. Each action id
     * must be the exact name of a ContentAction constant; otherwise Enum.valueOf throws
     * IllegalArgumentException (or NullPointerException for a null id), and the exception
     * propagates out of the content converters.
     */
    private static ContentAction[] asContentActionArray(List<ActionDefinitionModel> actionDefinitionModelList) {

        ContentAction[] contentActionArr = null;
        if (actionDefinitionModelList != null && actionDefinitionModelList.size() > 0) {
            contentActionArr = new ContentAction[actionDefinitionModelList.size()];
            int i = 0;
            for (final ActionDefinitionModel actionModel : actionDefinitionModelList) {
                contentActionArr[i] = ContentAction.valueOf(actionModel.getActionId());
                i++;
            }

        }
        return contentActionArr;
    }

    /**
     * Maps each ContentModel field onto a new ContentImpl and returns null for a null model.
     * parentStation may be null; it is stored both as parent and as content parent. When it is
     * present, its description is read for the provider-name and explicit fallbacks, so that
     * description is expected to be set already.
     */
    public static ContentImpl contentImplFrom(StationImpl parentStation, ContentModel contentModel) {
        ContentImpl contentImpl = null;
        if (contentModel != null) {
            contentImpl = new ContentImpl();
            contentImpl.setUniqueThirdPartyId(contentModel.getUniqueMapperId());
            contentImpl.setRelevanceWeight(-1);
            contentImpl.setExpirationTime(-1);
            contentImpl.setParentStation(parentStation);
            contentImpl.setContentParentStation(parentStation);
            contentImpl.setContentId(contentModel.getContentId());
            contentImpl.setExpirationTime(contentModel.getExpiration());
            contentImpl.setContentType(contentModel.getContentType());
            contentImpl.setContentURL(contentModel.getContentUrl());
            contentImpl.setContentImageURL(contentModel.getImageUrl());
            contentImpl.setDescription1(contentModel.getDescription1());
            contentImpl.setDescription2(contentModel.getDescription2());
            contentImpl.setRelevanceInfo(contentModel.getRelevanceInfo());
            contentImpl.setTitle(contentModel.getTitle());
            contentImpl.setInjectedContent(contentModel.isInjected());
            contentImpl.setInjectionPlayTime(contentModel.getStartTime());
            contentImpl.setSource(contentModel.getTitle());
            contentImpl.setContentProviderImageURL(contentModel.getContentProviderImageUrl());
            contentImpl.setContentProviderURL(contentModel.getContentProviderUrl());
            contentImpl.setPublishedTime(contentModel.getTime());
            contentImpl.setContentOffsetSeconds(contentModel.getElapsedTime());
            contentImpl.setContentOffsetBytes(contentModel.getElapsedBytes());

            contentImpl.setContentDate(contentModel.getElapsedTimestamp());
            contentImpl.setContentRating(contentModel.getContentRating());
            contentImpl.setIsCachedContent(contentModel.isContentCached());

            // The review count is boxed and is unboxed only when present, so a null count leaves
            // ContentImpl's own default in place.
            if (contentModel.getContentReviewCount() != null) {
                contentImpl.setContentReviewCount(contentModel.getContentReviewCount().intValue());
            }

            String contentProviderName = contentModel.getContentProviderName();
            // Example: a content with an empty provider name, on a station whose description names
            // provider X, gets X. With no parent station, the content's own value is kept as it
            // is.
            if (parentStation != null && TextUtil.isEmpty(contentProviderName)) {
                contentProviderName = parentStation.getStationDescription().getStationContentProviderName();
            }
            contentImpl.setContentProviderName(contentProviderName);
            contentImpl.setContentCachePolicy(Util.getCacheHintNew(contentModel.getCachePolicy()));
            contentImpl.setContentProviderLogoURL(contentModel.getContentProviderLogoUrl());

            // A content that is not flagged explicit falls back to the station's explicit flag.
            boolean isExplicit = contentModel.isExplicit();
            // With no parent station, the content's own flag is used unchanged.
            if (parentStation != null && (isExplicit == false)) {
                isExplicit = parentStation.getStationDescription().getExplicit();
            } else {
                isExplicit = contentModel.isExplicit();
            }
            contentImpl.setIsExplicit(isExplicit);
            contentImpl.setMoreDetailsURL(contentModel.getMoreDetailsUrl());
            contentImpl.setStreetAddress(contentModel.getStreetAddress());
            contentImpl.setPhone(contentModel.getPhone());
            contentImpl.setSourceStationManagerId(contentModel.getSourceSmId());

            // A location object is attached here in every case, unlike the download converter,
            // which attaches one only when both coordinates are present.
            final LatLongLocationImpl latLongLocationImpl = new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude());
            contentImpl.setLocation(latLongLocationImpl);

            contentImpl.setColor(contentModel.getColor());
            // Custom params are stored twice: parsed into CustomParams through a JSONObject, and
            // as the raw map on the call after the try block. A JSONException is swallowed, which
            // leaves the parsed params unset while the raw map is still stored.
            final JSONObject jsonObject = new JSONObject(contentModel.getCustomParams());
            try {
                contentImpl.setContentCustomParams(CustomParams.fromJSONObject(jsonObject));
            } catch (JSONException e) {
            }
            contentImpl.setCustomProperties(contentModel.getCustomParams());

            // Both action views come from the same definitions: enum values become the available
            // actions and ActionDefinitionImpl objects become the overrides. The two helpers
            // differ on an empty list, giving null and an empty list respectively.
            contentImpl.setAvailableActions(asContentActionArray(contentModel.getActionDefs()));
            contentImpl.setOverriddenAction(actionDefinitionImplListFrom(contentModel.getActionDefs()));

            // The like status feeds both setStatus and setLikeStatus, keeping the two fields
            // equal.
            contentImpl.setStatus(contentModel.getLikeStatus());
            contentImpl.setLikeStatus(contentModel.getLikeStatus());
            contentImpl.setDownloadContentStatus(contentModel.getDownloadContentStatus());

            contentImpl.setMyAhaCategory(contentModel.getMyAhaCategory());
            contentImpl.setMyAhaCategoryId(contentModel.getMyAhaCategoryId());
            contentImpl.setLastWeatherContent(contentModel.isLastWeatherContent());

            contentImpl.setCity(contentModel.getCity());
            contentImpl.setDate(contentModel.getDate());
            contentImpl.setDay(contentModel.getDay());
            
            // Downloaded Content Tag
            contentImpl.setmDownloadedTag(contentModel.getmDownloadedTag());
            contentImpl.setErrorContent(contentModel.getErrorContent());
        }

        return contentImpl;
    }
    
    /**
     * Builds a ContentImpl from a downloaded row and returns null for a null model. Unlike
     * contentImplFrom, most fields are copied only when non-null, so ContentImpl keeps its
     * defaults for missing values. Example: a row without an expiration keeps the -1 set just
     * below.
     */
    public static ContentImpl contentImplFromDownloads(StationImpl parentStation, DownloadContentModel contentModel) {

        ContentImpl contentImpl = null;
        if (contentModel != null) {
            contentImpl = new ContentImpl();
            contentImpl.setUniqueThirdPartyId(contentModel.getUniqueMapperId());
            contentImpl.setRelevanceWeight(-1);
            contentImpl.setExpirationTime(-1);
            contentImpl.setParentStation(parentStation);
            contentImpl.setContentParentStation(parentStation);
            contentImpl.setContentId(contentModel.getContentId());
            if (contentModel.getExpiration() != null) {
                contentImpl.setExpirationTime(contentModel.getExpiration());
            }
            if (contentModel.getContentType() != null) {
                contentImpl.setContentType(contentModel.getContentType());
            }
            if (contentModel.getContentUrl() != null) {
                contentImpl.setContentURL(contentModel.getContentUrl());
            }
            if (contentModel.getImageUrl() != null) {
                contentImpl.setContentImageURL(contentModel.getImageUrl());
            }
            if (contentModel.getDescription1() != null) {
                contentImpl.setDescription1(contentModel.getDescription1());
            }
            if (contentModel.getDescription2() != null) {
                contentImpl.setDescription2(contentModel.getDescription2());
            }
            if (contentModel.getRelevanceInfo() != null) {
                contentImpl.setRelevanceInfo(contentModel.getRelevanceInfo());
            }
            if (contentModel.getTitle() != null) {
                contentImpl.setTitle(contentModel.getTitle());
            }

            contentImpl.setInjectedContent(contentModel.isInjected());
            contentImpl.setInjectionPlayTime(contentModel.getStartTime());

            if (contentModel.getTitle() != null) {
                contentImpl.setSource(contentModel.getTitle());
            }
            if (contentModel.getContentProviderImageUrl() != null) {
                contentImpl.setContentProviderImageURL(contentModel.getContentProviderImageUrl());
            }

            if (contentModel.getContentProviderUrl() != null) {
                contentImpl.setContentProviderURL(contentModel.getContentProviderUrl());
            }
            if (contentModel.getTime() != null) {
                contentImpl.setPublishedTime(contentModel.getTime());
            }
            if (contentModel.getElapsedTime() != null) {
                contentImpl.setContentOffsetSeconds(contentModel.getElapsedTime());
            }
            if (contentModel.getElapsedBytes() != null) {
                contentImpl.setContentOffsetBytes(contentModel.getElapsedBytes());
            }

            if (contentModel.getElapsedTimestamp() != null) {
                contentImpl.setContentDate(contentModel.getElapsedTimestamp());
            }

            if (contentModel.getContentRating() != null) {
                contentImpl.setContentRating(contentModel.getContentRating());
            }
            contentImpl.setIsCachedContent(contentModel.isContentCached());

            if (contentModel.getContentReviewCount() != null) {
                contentImpl.setContentReviewCount(contentModel.getContentReviewCount().intValue());
            }

            if (contentModel.getmDownloadedTag() != null) {
                contentImpl.setmDownloadedTag(contentModel.getmDownloadedTag());
            }
            
            // Uses the same provider-name fallback as contentImplFrom, but a name that is still
            // null is not written, so the default stays.
            String contentProviderName = contentModel.getContentProviderName();
            if (parentStation != null && TextUtil.isEmpty(contentProviderName)) {
                contentProviderName = parentStation.getStationDescription().getStationContentProviderName();
            }
            if (contentProviderName != null) {
                contentImpl.setContentProviderName(contentProviderName);
            }
            if (contentModel.getCachePolicy() != null) {
                contentImpl.setContentCachePolicy(Util.getCacheHintNew(contentModel.getCachePolicy()));
            }
            if (contentModel.getContentProviderLogoUrl() != null) {
                contentImpl.setContentProviderLogoURL(contentModel.getContentProviderLogoUrl());
            }

            // Unlike contentImplFrom, the explicit flag does not fall back to the station; a null
            // flag leaves ContentImpl's default.
            if (contentModel.isExplicit() != null) {
                contentImpl.setIsExplicit(contentModel.isExplicit());
            }
            if (contentModel.getMoreDetailsUrl() != null) {
                contentImpl.setMoreDetailsURL(contentModel.getMoreDetailsUrl());
            }
            if (contentModel.getStreetAddress() != null) {
                contentImpl.setStreetAddress(contentModel.getStreetAddress());
            }
            if (contentModel.getPhone() != null) {
                contentImpl.setPhone(contentModel.getPhone());
            }
            if (contentModel.getSourceSmId() != null) {
                contentImpl.setSourceStationManagerId(contentModel.getSourceSmId());
            }

            // A location is attached only when both coordinates are present; a single coordinate
            // on its own is dropped.
            if (contentModel.getLatitude() != null && contentModel.getLongitude() != null) {
                final LatLongLocationImpl latLongLocationImpl = new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude());
                contentImpl.setLocation(latLongLocationImpl);
            }

            if (contentModel.getColor() != null) {
                contentImpl.setColor(contentModel.getColor());
            }

            // A parse failure is logged at info level, and only the raw map from the next block is
            // stored.
            if (contentModel.getCustomParams() != null) {
                final JSONObject jsonObject = new JSONObject(contentModel.getCustomParams());
                try {
                    contentImpl.setContentCustomParams(CustomParams.fromJSONObject(jsonObject));
                } catch (JSONException e) {
                    ALog.i(TAG, "JSONException : while mapping downloaded Content's CustomParams");
                }
            }

            if (contentModel.getCustomParams() != null) {
                contentImpl.setCustomProperties(contentModel.getCustomParams());
            }
            // A non-null but empty action list yields null available actions and an empty override
            // list, as the helpers define.
            if (contentModel.getActionDefs() != null) {
                contentImpl.setAvailableActions(asContentActionArray(contentModel.getActionDefs()));
            }
            if (contentModel.getActionDefs() != null) {
                contentImpl.setOverriddenAction(actionDefinitionImplListFrom(contentModel.getActionDefs()));
            }

            if (contentModel.getLikeStatus() != null) {
                contentImpl.setStatus(contentModel.getLikeStatus());
            }
            if (contentModel.getLikeStatus() != null) {
                contentImpl.setLikeStatus(contentModel.getLikeStatus());
            }
            // The download status is copied without a null check, unlike the fields around it.
            contentImpl.setDownloadContentStatus(contentModel.getDownloadContentStatus());

        }
        return contentImpl;
    }    
    
    /**
     * Builds a StationImpl and its StationDescriptionImpl from a stored row, then loads the
     * station's content rows; returns null for a null model. Many values are written to both
     * objects so they can be read either from the station or from its description.
     */
    public static StationImpl stationImplFrom(StationModel stationModel) {
        StationImpl stationImpl = null;
        if (stationModel != null) {
            stationImpl = new StationImpl(false);

            stationImpl.setUniqueThirdPartyId(stationModel.getUniqueMapperId());

            // The stored user station id is mangled before it is set. getByUsrStationId reverses
            // this with unmangleStationId before querying, so the two calls must stay paired.
            final String mangledStationId = KlugeUtil.mangleStationId(stationModel.getUsrStationId());
            stationImpl.setStationId(mangledStationId);

            stationImpl.setStateVersion(stationModel.getStationStateVer());
            stationImpl.setStatus(stationModel.getStationStateStatus());
            // The external-app status fills two StationImpl setters, which keeps both values in
            // step.
            stationImpl.setExtAppStatus(stationModel.getStationStateExtAppStatus());
            stationImpl.setExternalAppState(stationModel.getStationStateExtAppStatus());
            // A null external-app URL becomes an empty string, so the station does not hold null
            // there.
            stationImpl.setExtAppUrl(stationModel.getStationStateExtAppUrl() != null ? stationModel.getStationStateExtAppUrl() : "");
            stationImpl.setPresetIndex(stationModel.getPresetIndex());
            stationImpl.setContentProviderLogoUrlText(stationModel.getContentProviderLogoUrl());

            final StationDescriptionImpl stationDescription = new StationDescriptionImpl();
            stationDescription.setStationId(stationImpl.getStationId()); // We return the mangled version here.
            stationDescription.setDescriptionVersion(stationModel.getDescriptionVer());
            stationDescription.setSmId(stationModel.getSmId());
            stationImpl.setStationManagerId(stationModel.getSmId());
            stationDescription.setName(stationModel.getName());
            stationDescription.setTitleName(stationModel.getName());
            stationDescription.setLongName(stationModel.getLongName());
            stationDescription.setPhoneticNames(stationModel.getPhoneticNames());
            stationDescription.setIconURL(stationModel.getIconURL());
            stationDescription.setContentProviderLogoURL(stationModel.getContentProviderLogoUrl());
            stationDescription.setStationContentProviderName(stationModel.getContentProviderName());
            stationDescription.setAbout(stationModel.getAbout());
            stationDescription.setStationClass(stationModel.getStationClass());

            final StationClass stationClass;
            // Only the exact lower-case string "lbs" selects LBS; "LBS", null or any other value
            // gives REGULAR. The raw string is still kept on the description above.
            if ("lbs".equals(stationModel.getStationClass())) {
                stationClass = StationClass.LBS;
            } else {
                stationClass = StationClass.REGULAR;
            }

            stationImpl.setStationClass(stationClass);

            stationDescription.setTags(stationModel.getTags());
            stationDescription.setIsFeatured(stationModel.isFeatured());
            stationDescription.setIsCached(stationModel.isCached());
            stationImpl.setIsFeatured(stationModel.isFeatured());
            stationDescription.setPresetIndex(stationModel.getPresetIndex());
            stationDescription.setPrefetchMax(stationModel.getPrefetchMax());
            stationDescription.setStationCachePolicy(Util.getCacheHintNew(stationModel.getCachePolicy()));
            stationDescription.setConfigAppUrl(stationModel.getConfigAppUrl());
            stationImpl.setConfigAppUrlText(stationModel.getConfigAppUrl());
            stationDescription.setIsExplicit(stationModel.isExplicit());
            stationDescription.setPhoneticNames(stationModel.getPhoneticNames());
            stationDescription.setTags(stationModel.getTags());
            stationDescription.setLikeIconURL(stationModel.getLikeImageUrl());
            stationDescription.setDislikeIconURL(stationModel.getDislikeImageUrl());
            stationDescription.setLikeSelectedIconURL(stationModel.getLikeSelectedUrl());
            stationDescription.setDislikeSelectedIconURL(stationModel.getDislikeSelectedUrl());
            stationDescription.setViewModes(stationModel.getViewModes());

            // Without custom params the description keeps its defaults. With them, both the parsed
            // form and a HashMap copy are stored, and a parse failure skips only the parsed form.
            if (stationModel.getCustomParams() != null) {
                final JSONObject jsonObject = new JSONObject(stationModel.getCustomParams());
                try {
                    stationDescription.setStationCustomParams(CustomParams.fromJSONObject(jsonObject));
                } catch (JSONException e) {
                    log("JSONException : while mapping Station's CustomParams");
                }
                stationDescription.setCustomParams(asHashMap(stationModel.getCustomParams()));
            }

            // One list object is handed to both the description and the station, so a change made
            // through one is seen through the other.
            final List<ActionDefinitionImpl> actionDefinitionImplList = actionDefinitionImplListFrom(stationModel.getActionDefs());
            stationDescription.setActionDefs(actionDefinitionImplList); // Available
            // via StationDescription.Action Definitions
            stationImpl.setActionDefs(actionDefinitionImplList); // Available
            // directly from Station
            stationImpl.setStationDescription(stationDescription);

            // Content is loaded only after setStationDescription, because contentImplFrom reads
            // the parent's description for its fallbacks. The query uses the raw stored id, not
            // the mangled one, and false is the same flag that
            // updateContentListForStationWithStationId passes on its non-ghost path.
            final List<ContentModel> contentModelList = ContentModelDao.Instance.getContentListByUsrStationId(stationModel.getUsrStationId(), false);
            final List<ContentImpl> contentList = new ArrayList<ContentImpl>();
            for (final ContentModel contentModel : contentModelList) {
                contentList.add(contentImplFrom(stationImpl, contentModel));
            }
            stationImpl.setContentList(contentList);
            stationImpl.setMoreNextContentAvailable(stationModel.isMoreNext());
            stationImpl.setMorePreviousContentAvailable(stationModel.isMorePrev());
        }
        return stationImpl;
    }

    /**
     * Takes a mangled station id and unmangles it to query StationModelDao. It then converts the
     * row with stationImplFrom, which mangles the id again. Returns null when no row matches.
     */
    public static StationImpl getByUsrStationId(String usrStationId) {

        ALog.i(TAG, "getByUsrStationId---->" + usrStationId);

        final String unmangledStationId = KlugeUtil.unmangleStationId(usrStationId);
        final StationModel model = StationModelDao.Instance.getByUsrStationId(unmangledStationId);
        StationImpl stationImpl = null;

        if (model != null) {
            stationImpl = stationImplFrom(model);
        }
        return stationImpl;

    }


    /**
     * Update ContentList for station with station Id
     * @param stationId station id
     */
    public static void updateContentListForStationWithStationId(final String stationId) {
        // Rebuilds the content list of the station held by CurrentStation from the database rows
        // for stationId. The new ContentImpl objects take CurrentStation's station as their
        // parent, whichever station stationId names. The list is installed only when a current
        // station exists.
        ALog.i(TAG, "updateContentListForStationWithStationId-->"+stationId);        

        // While the app service runs and the current station is a downloads or discovery station,
        // that station's list is left unchanged and no query is made.
        if(NewStationPlayerImpl.getInstance().isAhaAppServiceRunning()
                && CurrentStation.Instance.getStation() != null &&
                (CurrentStation.Instance.getStation().isDownloadsStation() 
                    || CurrentStation.Instance.getStation().isDiscoveryStation())){
            ALog.i(TAG,"Currently Playing station is Downloads/Discover. So content list will not available. SO return from here");                
            return;
        }
        
        boolean isContainMyAhaGhost = false;
        
        // Ghost mode needs all of the following: a session with settings, a current station whose
        // station manager id equals the settings' getMyAhaSMId(), and a current content flagged as
        // ghost content.
        if (SessionImpl.getInstance() != null 
                && SessionImpl.getInstance().getSettings() != null 
                && CurrentStation.Instance.getStation() != null
                && CurrentStation.Instance.getStation().getStationManagerId().equals(SessionImpl.getInstance().getSettings().getMyAhaSMId())
                && CurrentContent.Instance.getContent() != null
                && CurrentContent.Instance.getContent().getIsGhostContent()) {
            ALog.i(TAG,"My Aha Station");
            isContainMyAhaGhost = true;
        } 
        
        final List<ContentImpl> contentList = new ArrayList<ContentImpl>();
        List<ContentModel> contentModelList = null;
        // In ghost mode the query is narrowed by the current content's id. Otherwise the full
        // query runs with the flag, which is always false on that path.
        if(isContainMyAhaGhost){
            /** returns this content's items **/
            contentModelList = ContentModelDao.Instance.getContentListByUsrStationIdForMyAhaGhostContent(stationId,CurrentContent.Instance.getContent().getContentId());
        } else{
            /** returns all items **/
            contentModelList = ContentModelDao.Instance.getContentListByUsrStationId(stationId,isContainMyAhaGhost);
        }
        
        ALog.i(TAG,"Returned contentModelList size from DB-->"+contentModelList.size());
        // Each row goes through contentImplFrom, so a non-null current station supplies the
        // provider-name and explicit fallbacks.
        for (final ContentModel contentModel : contentModelList) {
            contentList.add(contentImplFrom(CurrentStation.Instance.getStation(), contentModel));
        }
        if (CurrentStation.Instance.getStation() != null) {
            CurrentStation.Instance.getStation().setContentList(contentList);
        }
    }

    /**
     * @param contentImpl
     * @return the converted DownloadContentModel
     */
    public static DownloadContentModel downloadContentModelFromContentImpl(ContentImpl contentImpl) {
        // Builds the download record from the stored row for the content's id, not from the
        // ContentImpl's own fields. Returns null when contentImpl is null or no stored row exists.
        // The content needs a parent station with a description, because the description's name
        // becomes the record's station name.
        DownloadContentModel downloadContentModel = null;
        if (contentImpl != null) {
            final ContentModel contentModel = ContentModelDao.Instance.getByContentId(contentImpl.getContentId());
            if (contentModel != null) {
                downloadContentModel = new DownloadContentModel(contentModel);
                downloadContentModel.setStationName(contentImpl.getParentStation().getStationDescription().getName());
                // The downloaded tag comes from the ContentImpl, not from the stored row.
                downloadContentModel.setmDownloadedTag(contentImpl.getmDownloadedTag());
            }
        }
        return downloadContentModel;
    }

    /**
     * @param contentId
     * @return the converted DownloadContentModel
     */
    public static DownloadContentModel downloadContentModelFromContentIdAndStationName(String contentId, String stationName) {
        // Performs the same lookup as downloadContentModelFromContentImpl, but takes the station
        // name from the caller; returns null when no stored row has contentId.
        DownloadContentModel downloadContentModel = null;
        final ContentModel contentModel = ContentModelDao.Instance.getByContentId(contentId);
        if (contentModel != null) {
            downloadContentModel = new DownloadContentModel(contentModel);
            downloadContentModel.setStationName(stationName);
            // Here the downloaded tag is taken from the stored row's station group.
            downloadContentModel.setmDownloadedTag(contentModel.getStationGroup());
        }
        return downloadContentModel;
    }

    /**
     * @param contentImpl
     * @return the converted DownloadContentModel for Discovery station
     */
    public static DownloadContentModel downloadContentModelForDiscovery(ContentImpl contentImpl) {
        // Builds the record directly from the ContentImpl with no database lookup, so it works for
        // content that has no stored row. Returns null for null input.
        DownloadContentModel downloadContentModel = null;
        if (contentImpl != null) {
            downloadContentModel = new DownloadContentModel(contentImpl);
            // The station name and the downloaded tag (the station group name) are set only when
            // both the parent station and its description exist; otherwise they stay unset.
            if(contentImpl.getParentStation() != null && contentImpl.getParentStation().getStationDescription() != null) {
                downloadContentModel.setStationName(contentImpl.getParentStation().getStationDescription().getName());
                Log.d(TAG, "staonGroupName = "+contentImpl.getParentStation().getStationDescription().getStationGroupName());
                downloadContentModel.setmDownloadedTag(contentImpl.getParentStation().getStationDescription().getStationGroupName());
            }
        }
        return downloadContentModel;
    }
}

// EOF
