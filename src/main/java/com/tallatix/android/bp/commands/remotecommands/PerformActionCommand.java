/*
 * Carries out a head-unit request to perform an action on a piece of content and always answers
 * with a single error-code response. execute reads a 4-byte action code at offset 10 and an 8-byte
 * mapped content id at offset 14, resolves the content through StationIdMapper, and switches on
 * the code. Like, dislike and unlike update the stored like status on a new GenericUtilRunnable
 * thread, then ask the content object to perform the action. When no content resolves, codes 3 and
 * 7 fall back to toggleLike and toggleDislike on the current content. These decide availability
 * from a cached action or from the content, and write the status synchronously through
 * processContentUpdateForLikeStatus. The response is built in a finally block, so it is sent even
 * when processing throws.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.app.util.GenericUtilRunnable;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;
import com.tallatix.model.manager.ContentModelManager;

public class PerformActionCommand implements RemoteCommandInterface {
    private static final String TAG = "AHA_BINARY-" + PerformActionCommand.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static PerformActionCommand Instance = new PerformActionCommand();

    public static PerformActionCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] requestPacketData, int requestId) {
        log("PerformActionCommand called");

        byte[] responsePacketData = null;
        // Fields start at offset 10: the action code occupies 10 to 13 and the content id 14 to
        // 21.
        int index_pointer = 10;

        int errorCode = 0;
        if (requestPacketData != null) {
            responsePacketData = new byte[requestPacketData.length];
            System.arraycopy(requestPacketData, 0, responsePacketData, 0, requestPacketData.length);
        }
        log("Response PacketData from HU >>>" + Utility.hexString(responsePacketData));

        try {
            // Cast failures and read errors throw here and end in error code 35 from the catch
            // below.
            int actionEnumVal = (Integer) Utility.getIntVal(responsePacketData, index_pointer, 4);
            log("Action enum value : " + actionEnumVal);
            index_pointer += 4;

            long encodedContentId = (Long) Utility.getIntVal(responsePacketData, index_pointer, 8);
            log("ContentId value : " + encodedContentId);
            // Null when the id does not map to known content. The fallback branches below then act
            // on the current content instead; unlike (8) takes the current content here.
            Content content = StationIdMapper.getInstance().getContentByMappedContentId(encodedContentId);
            // Only code 8 swaps in the current content. Codes 3 and 7 go to toggleLike and
            // toggleDislike below, and any other code with unknown content leaves errorCode at 0
            // and does nothing.
            if (content == null && actionEnumVal == 8) {
                content = CurrentContent.Instance.getContent();
            }

            if (content != null) {
                switch (actionEnumVal) {
                    // Codes 1 and 2 are refused with 23 and perform no action.
                    case 1:
                    case 2:
                        errorCode = 23;
                        break;
                    case 3:
                        // like
                        if (content != null) {
                            ALog.i(TAG, "requestContentLikeAction--->" + content.getTitle());
                            // Compares by string form. If the content is already LIKE, the stored
                            // status is cleared to "", otherwise it is set to "LIKE". The like
                            // request is sent in both cases, and the thread is not waited for.
                            if (content.getLikeStatus().toString().equals(LikeStatus.LIKE.toString())) {
                                GenericUtilRunnable local = new GenericUtilRunnable(content, "");
                                Thread thread = new Thread(local);
                                thread.start();
                            } else {
                                GenericUtilRunnable local = new GenericUtilRunnable(content, "LIKE");
                                Thread thread = new Thread(local);
                                thread.start();
                            }

                            content.requestContentLikeAction(null);
                        } else {
                            errorCode = 19;
                        }
                        break;
                    case 4:
                        // share
                        if (content != null) {
                            ALog.i(TAG, "requestContentShareAction-->" + content.getTitle());
                            content.requestContentShareAction(null);
                        } else {
                            errorCode = 19;
                        }
                        break;
                    // These codes are accepted with error 0 and no action.
                    case 5:
                    case 6:
                    case 11:
                        break;
                    case 7:
                        // dislike
                        if (content != null) {
                            // Dislike is refused with 22 when its action is marked NA; the like
                            // case above makes no such check.
                            if (content.getActionDefinition(ContentAction.DISLIKE).getAvailability() == ActionAvailability.NA) {
                                errorCode = 22;
                            } else {
                                ALog.i(TAG, "requestContentDislikeAction--->" + content.getTitle());
                                if (content.getLikeStatus().toString().equals(LikeStatus.DISLIKE.toString())) {
                                    GenericUtilRunnable local = new GenericUtilRunnable(content, "");
                                    Thread thread = new Thread(local);
                                    thread.start();
                                } else {
                                    GenericUtilRunnable local = new GenericUtilRunnable(content, "DISLIKE");
                                    Thread thread = new Thread(local);
                                    thread.start();
                                }
                                content.requestContentDislikeAction(null);
                            }
                        } else {
                            errorCode = 19;
                        }
                        break;
                    case 8:
                        // unlike
                        if (content != null) {
                            // Unlike is gated on the LIKE action's availability, because there is
                            // no separate unlike definition checked here.
                            if (content.getActionDefinition(ContentAction.LIKE).getAvailability() == ActionAvailability.NA) {
                                errorCode = 22;
                            } else {
                                ALog.i(TAG, "requestContentUnLikeAction--->" + content.getTitle());

                                // The stored status becomes "" if it is already NONE, and "NONE"
                                // otherwise.
                                if (content.getLikeStatus().toString().equals(LikeStatus.NONE.toString())) {
                                    ALog.i(TAG, "Updating Content Unlike Action to Database as Nothing..");
                                    GenericUtilRunnable local = new GenericUtilRunnable(content, "");
                                    Thread thread = new Thread(local);
                                    thread.start();
                                } else {
                                    ALog.i(TAG, "Updating Content Unlike Action to Database as NONE..");
                                    GenericUtilRunnable local = new GenericUtilRunnable(content, "NONE");
                                    Thread thread = new Thread(local);
                                    thread.start();
                                }
                                ((ContentImpl)content).setLikeStatus(LikeStatus.NONE.toString());
                                content.requestContentUnLikeAction(null);
                            }
                        } else {
                            errorCode = 19;
                        }
                        break;
                    case 9:
                        // navigate
                        if (content != null) {
                            // Navigate and call both pass BINARY_PROTOCOL as the app mode.
                            content.requestContentNavigateAction(AppMode.BINARY_PROTOCOL, null);
                        } else {
                            errorCode = 19;
                        }
                        break;
                    case 10:
                        // call
                        if (content != null) {
                            content.requestContentCallAction(AppMode.BINARY_PROTOCOL, null);
                        } else {
                            errorCode = 19;
                        }
                        break;
                    // Any code not listed above is answered with 22.
                    default:
                        errorCode = 22;
                        break;
                }
            } else if (actionEnumVal == 3) {
                toggleLike();
            } else if (actionEnumVal == 7) {
                toggleDislike();
            }
        } catch (Exception ex) {
            log("Failed to process Action command. Got exception: " + ex.toString());
            // Any exception raised while reading or acting, including failed casts, replaces the
            // error code with 35.
            errorCode = 35;
        } finally {
            // No body, only the error code. Because this is in finally, it runs whether the try
            // completed or threw.
            final byte[] response = Utility.packageResponse(requestId, errorCode, null);
            log("ERROR code : " + errorCode);
            log("Response PacketData to HU <<<" + Utility.hexString(response));
            BPService.writeToHTM(response);
        }
    }

    /**
     * Availability comes from the cached LIKE action when the current station and content ids are
     * known and the station resolves. It comes from the content itself when the cache has no entry
     * or those ids are missing. When the action is available, the stored status is toggled between
     * "LIKE" and "" on the calling thread, then the like request is sent.
     */
    public void toggleLike() {

        boolean actionAvailable;
        Content content = CurrentContent.Instance.getContent();
        String id = null;
        if (CurrentStation.Instance.getStation() != null) {
            id = CurrentStation.Instance.getStation().getStationId();
        }
        String c_id = null;
        if (content != null) {
            c_id = content.getContentId();
        }

        // ACTION AVAILABILITY FOR LIKE BUTTON
        if ((id != null) && (content != null)) {
            StationDescriptionImpl stationDescriptionImpl = new StationDescriptionImpl(id);
            StationImpl station = StationManagerImpl.Instance.requestStation(stationDescriptionImpl);
            if ((station != null) && (content != null) && (c_id != null)) {
                // The cache is keyed by content id and the resolved StationImpl.
                ActionAvailability readaction = CurrentContent.getActionFromCache(c_id, station, ContentAction.LIKE);
                if (readaction == null) {
                    actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
                } else {
                    // Any cached value other than NA counts as available.
                    actionAvailable = ActionAvailability.NA != readaction;
                }
            } else {
                actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
            }
        } else {
            actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.LIKE);
        }

        if (actionAvailable) {
            if (content.getLikeStatus().toString().equals(LikeStatus.LIKE.toString())) {
                processContentUpdateForLikeStatus(content, "");
            } else {
                processContentUpdateForLikeStatus(content, "LIKE");
            }
            content.requestContentLikeAction(null);
        }
    }

    /**
     * Mirrors toggleLike using DISLIKE for the availability check, the stored value, and the
     * request sent.
     */
    private void toggleDislike() {

        boolean actionAvailable;
        Content content = CurrentContent.Instance.getContent();
        String id = null;
        if (CurrentStation.Instance.getStation() != null) {
            id = CurrentStation.Instance.getStation().getStationId();
        }
        String c_id = null;
        if (content != null) {
            c_id = content.getContentId();
        }

        // ACTION AVAILABILITY FOR DISLIKE BUTTON
        if ((id != null) && (content != null)) {
            StationDescriptionImpl stationDescriptionImpl = new StationDescriptionImpl(id);
            StationImpl station = StationManagerImpl.Instance.requestStation(stationDescriptionImpl);
            if ((station != null) && (content != null) && (c_id != null)) {
                ActionAvailability readaction = CurrentContent.getActionFromCache(c_id, station, ContentAction.DISLIKE);
                if (readaction == null) {
                    actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
                } else {
                    actionAvailable = ActionAvailability.NA != readaction;
                }
            } else {
                actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
            }
        } else {
            actionAvailable = CurrentContent.isActionAvailable(content, ContentAction.DISLIKE);
        }

        if (actionAvailable) {
            if (content.getLikeStatus().toString().equals(LikeStatus.DISLIKE.toString())) {
                processContentUpdateForLikeStatus(content, "");
            } else {
                processContentUpdateForLikeStatus(content, "DISLIKE");
            }
            content.requestContentDislikeAction(null);
        }
    }

    /**
     * The row is found by the current station's unmangled id and the content id, so it depends on
     * CurrentStation rather than on any station inside the content. If there is no station, no
     * content, or no stored row, it returns with no change.
     */
    private void processContentUpdateForLikeStatus(Content content, String likeStatus) {
        Station station = CurrentStation.Instance.getStation();
        if ((station != null) && (content != null)) {
            // The database keys on the unmangled station id, not the form returned by
            // getStationId.
            String st_id = KlugeUtil.unmangleStationId(station.getStationId());
            String c_id = content.getContentId();

            ContentModel contentModel = ContentModelDao.Instance.getByContentId(st_id, c_id);

            if (contentModel != null) {
                contentModel.setLikeStatus(likeStatus);
                // True when the manager reports any outcome other than PROCESS_MODEL_NO_CHANGE;
                // the value is only logged.
                boolean result = ContentModelManager.Instance.processContentModelUpdate(st_id,contentModel) != IDbConstants.PROCESS_MODEL_NO_CHANGE;
                Log.d("Jordan","Jordan :: LIKE/DISLIKE STATUS ="+result);
            }
        }
    }

    /**
     * DEBUG is false, so these messages are dropped; the direct ALog.i calls above always log.
     */
    private static void log(String msg) {
        if (DEBUG) {
            ALog.i(TAG, msg);
        }
    }
}
