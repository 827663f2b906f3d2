/*
 * Reports social account link state to the head unit as a fixed six-byte payload, sent with error
 * code 0. Bytes 0-2 follow the Facebook check, bytes 3-4 the Twitter check, and byte 5 is set to
 * 1.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;

public class QueryThirdPartyConnectivity implements RemoteCommandInterface {

    private static QueryThirdPartyConnectivity Instance = new QueryThirdPartyConnectivity();
    private static final String TAG = "AHA_BINARY-" + QueryThirdPartyConnectivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static QueryThirdPartyConnectivity getInstance() {
        return Instance;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    /**
     * The request payload is not read; only requestId is echoed back in the reply.
     */
    @Override
    public void execute(byte[] dataPacket, int requestId) {
        log("QueryThirdPartyConnectivity called");
        // Java zero-fills the array, so any byte not set below is 0.
        byte[] responseData = new byte[6];

        // Only the read and post bytes depend on authorization; byte 0 is set to 1 on both
        // branches.
        if(StationIdMapper.getInstance().isFacebookStationAuthorized()) {
            responseData[0] = 1; //fb 1 connected & authorized
            responseData[1] = 1; //fb 1 for read
            responseData[2] = 1; //fb 1 for post
            log("RESP-CONNCTED_TO_FACEBOOK : YES and READ_PERMISSION_FACEBOOK :YES and POST_PERMISSION_FACEBOOK :YES");
        }else{
            responseData[0] = 1; //fb 1 connected & authorized
            responseData[1] = 0; //fb 0 for read
            responseData[2] = 0; //fb 0 for post
            log("RESP-CONNCTED_TO_FACEBOOK : NO and READ_PERMISSION_FACEBOOK :NO and POST_PERMISSION_FACEBOOK :NO");

        }
        // As above, byte 3 is 1 on both branches and only the post byte at index 4 changes.
        if(StationIdMapper.getInstance().isTwitterStationAuthorized()) {
            responseData[3] = 1; //twitter 1 connected & authorized
            responseData[4] = 1; //twitter 1 for post
            log("RESP-CONNECTED_TO_TWITTER : YES and POST_PERMISSION_TWITTER :YES");
        } else {
            responseData[3] = 1; //twitter 1 connected & authorized
            responseData[4] = 0; //twitter 0 for post
            log("RESP-CONNECTED_TO_TWITTER : NO and POST_PERMISSION_TWITTER :NO");
        }
        responseData[5] = 1; //slacker 1 connected & authorized
        log("RESP-CONNECTED_TO_SLACKER : YES");
        final byte[] packageResponse = Utility.packageResponse(requestId, 0, responseData);
        log("ERROR code : " + 0);
        log("Response packet to HU <<<" + Utility.hexString(packageResponse));
        BPService.writeToHTM(packageResponse);
    }

}
