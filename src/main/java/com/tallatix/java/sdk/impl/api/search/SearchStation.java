/*
 * Minimal Station implementation used for search results. It holds an id, a description built from
 * that id, a content list supplied from outside, and a counter that hands out content ids derived
 * from the parent's third-party id. Of the remaining interface methods, most return null, 0 or
 * false, and addListener, removeListener and setRefsToParentID do nothing. Callers therefore get
 * no listeners, actions, state, paging or ResponseWaiter from it and must cope with those null
 * results.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SearchStation implements Station {

    private final String mStationId;
    private final StationDescription mStationDescription;
    private List mContentList;
    private final long mUniqueThirdPartyId; // third-party id of the parent station
    /**
     * Guarded by this object's monitor in getUniqueContentIdForParentStation, which is the only
     * method that changes it after construction.
     */
    private long mUniqueContentId; // next content id handed out for the parent station

    public SearchStation(String stationId, long uniqueThirdPartyId) {
        mStationId = stationId;
        mStationDescription = new StationDescriptionImpl(stationId);
        mUniqueThirdPartyId = uniqueThirdPartyId;
        // Each parent gets its own block of one million ids: third-party id 7 starts the counter
        // at 7000000, so ids up to 7999999 cannot collide with those of parent 8.
        mUniqueContentId = uniqueThirdPartyId * 1000000;
    }

    /**
     * Returns the current value and then advances it, so with third-party id 7 the first call
     * gives 7000000 and the second 7000001.
     */
    public long getUniqueContentIdForParentStation() {
        // The read and increment happen as one step under the lock, so concurrent callers never
        // receive the same id.
        synchronized (this) {
            long id = mUniqueContentId;
            mUniqueContentId++;
            return id;
        }
    }

    /**
     * Stores the list reference as given; getContentList returns that same list, and null is
     * allowed.
     */
    public void setContentList(List contentList) {
        mContentList = contentList;
    }

    public String getStationId() {
        return mStationId;
    }

    public String getStationManagerId() {
        return mStationDescription.getSmId();
    }

    public StationDescription getStationDescription() {
        return mStationDescription;
    }

    public int getContentListCount() {
        // Guards against a content list that was never set or was set to null, reporting 0 in that
        // case.
        return mContentList != null ? mContentList.size() : 0;
    }

    public List getContentList() {
        return mContentList;
    }

    public Map getCustomProperties() {
        // An empty map that cannot be modified, so callers must not add properties to it.
        return Collections.EMPTY_MAP;
    }

    public long getUniqueThirdPartyId() {
        return mUniqueThirdPartyId;
    }

    /**
     * Listeners are ignored, so no station events are ever delivered to them.
     */
    public void addListener(StationListener listener) {
    }

    public URL getExternalAppUrl() {
        return null;
    }

    public StationAuthState getExternalAppState() {
        return null;
    }

    public String getLastPlayedContentId() {
        return null;
    }

    public List getPhoneticNames() {
        return null;
    }

    public int getPresetIndex() {
        return 0;
    }

    public String getRefsToParentID() {
        return null;
    }

    public long getStateVersion() {
        return 0;
    }

    public StationClass getStationClass() {
        return null;
    }

    public StationState getStationState() {
        return null;
    }

    public List getStationViewModes() {
        return null;
    }

    public long getlastPlayedContentTimestamp() {
        return 0;
    }

    public ActionDefinition getActionDefinition(StationAction action) {
        return null;
    }

    public StationAction[] getAvailableActions() {
        return null;
    }

    public URL getConfigUrl() {
        return null;
    }

    public ContentListType getContentListType() {
        return null;
    }

    public String getExtAppStatus() {
        return null;
    }

    public String getExtAppUrl() {
        return null;
    }

    public URL getStationProviderImageUrl() {
        return null;
    }

    public String getStatus() {
        return null;
    }

    public boolean isMoreNextContentAvailable() {
        return false;
    }

    public boolean isMorePreviousContentAvailable() {
        return false;
    }

    public void removeListener(StationListener listener) {
    }

    /**
     * Returns no ResponseWaiter and never invokes the callback, so a caller waiting on the
     * callback would wait indefinitely. The other request methods below behave the same way.
     */
    public ResponseWaiter requestMoreNextContent(CallbackMoreContent callback) {
        return null;
    }

    public ResponseWaiter requestMorePreviousContent(CallbackMoreContent callback) {
        return null;
    }

    public ResponseWaiter requestPlayerPlayPosition(CallbackPlayerPlayPositionAction callback, ContentImpl content, long position) {
        return null;
    }

    public ResponseWaiter requestPostAudioAction(byte[] audio, ContentType contentType, ContentImpl contentToReplyTo, String name, Date date, PlatformGeoLocation location, CallbackPostMessageAction callback) {
        return null;
    }

    public ResponseWaiter requestPostMessageAction(String text, String name, Date date, PlatformGeoLocation location, CallbackPostMessageAction callback) {
        return null;
    }

    public ResponseWaiter requestStationClose(CallbackStationClose callback, String contentId) {
        return null;
    }

    public ResponseWaiter requestStationOpen(CallbackStationOpen callback) {
        return null;
    }

    public void setRefsToParentID(String refsToParentID) {
    }
}
