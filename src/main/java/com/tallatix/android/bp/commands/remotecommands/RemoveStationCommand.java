/*
 * Handles a head unit request to remove a station identified by a string id. execute reads a
 * length-prefixed id from the packet, builds a station manager "delete" request, sends a pending
 * notice, removes the station from the local session and sends a list-change notice if that
 * succeeds, then runs the API request and checks its status. Failures map to error code 33 or 22.
 * After any outcome, BPThreadpool refreshes the session before the reply is packaged and written
 * with BPService.writeToHTM.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPThreadpool;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.BinaryProtocolHelperImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApiPresetRequest;
import com.tallatix.java.sdk.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Command handler for deleting station from the favorites and station notification is sent
 * 
 */
public class RemoveStationCommand implements RemoteCommandInterface {

    private static RemoveStationCommand Instance = new RemoveStationCommand();

    private static final String TAG = "AHA_BINARY-" + RemoveStationCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static RemoveStationCommand getInstance() {
        return Instance;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        log("RemoveStationCommand called");
        byte[] rByte = null;
        int errorCode = 0;
        byte[] pData = null;
        if (dataPacket != null) {
            pData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, pData, 0, dataPacket.length);
        }
        log("Request PacketData from HU >>>" + Utility.hexString(pData));
        // The id length is read from a fixed position as SizeofAddRemoveStationStationIDLength
        // bytes and cast to short.
        short aStationIDStrLength = (short) Utility
                .getIntVal(pData, AddRemoveStationParamStationIDLengthPOS, SizeofAddRemoveStationStationIDLength);
        log("STATION_ID_STR_LENGTH  : " + aStationIDStrLength);
        String stationID = null;
        // The id string starts at its fixed value position and runs for the length just read.
        stationID = Utility.getString(pData, AddRemoveStationParamStationIDValuePOS, aStationIDStrLength);
        log("STATION_ID_STR : " + stationID);

        StationManagerApiPresetRequest appRequest = new StationManagerApiPresetRequest(stationID, "delete");
        AhaApi apiHandlerInternalObject = AhaApiStaticFactory.Instance
                .getApi(AhaApiEnum.STATION_MANAGER);

        JSONObject jsonObject = null;

        try {
            jsonObject = apiHandlerInternalObject.constructRequestObject(appRequest);
            // The pending notice for this request id goes out with EXPECTED_DELAY before the
            // removal and the API call run.
            NotifyPendingRequest.getInstance().send((short)requestId, EXPECTED_DELAY);
            // The local removal and the list-change notice happen before the server request, so
            // they stay in place even if processApiRequest then fails.
            if(BinaryProtocolHelperImpl.Instance.removeStationByChannelId(SessionImpl.getInstance(), stationID)) {
                NotifySubscribedSationListChange.getInstance().frameResponse();// notify client about the station list change
            }
                
            jsonObject = apiHandlerInternalObject.processApiRequest(jsonObject, appRequest);
            // getResponseBytes either returns null or throws, so a successful reply carries no
            // payload.
            rByte = getResponseBytes(jsonObject);
        } catch (NullPointerException e) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + dataPacket);
            errorCode = 33;
        } catch (JSONException e) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + dataPacket);
            errorCode = 33;
        } catch (Exception e) {
            ALog.e(TAG, "Unable to process request for Browse Station Manager API " + dataPacket);
            errorCode = 22;
        }

        // Runs after the try block on every path it handles, success or caught failure, before the
        // reply is sent.
        BPThreadpool.refreshSessionAndNotifyHeadUnit();

        log("ERROR code : " + errorCode);
        final byte[] packageResponse = Utility.packageResponse(requestId, errorCode, rByte);
        log("Response PacketData to HU <<<" + Utility.hexString(packageResponse));
        BPService.writeToHTM(packageResponse);

    }

    /**
     * A status whose code is absent counts as success, because optInt returns 0. A missing
     * "status" key makes getJSONObject throw JSONException, which execute maps to 33. A non-zero
     * code throws an Exception carrying the status msg, which maps to 22.
     */
    private byte[] getResponseBytes(JSONObject jObj) throws Exception {
        JSONObject status = jObj.getJSONObject("status");
        if (status == null || status.optInt("code") == 0) {
            return null;
        }

        throw new Exception(status.optString("msg"));
    }
}
