/*
 * Handles a head-unit request to time-shift the playing content. It reads a signed 16-bit shift
 * from offset 10 of the request and asks the shared player to apply it when content is current. It
 * replies with code 0, or CAN_NOT_TIMESHIFT when there is no content.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;

public class TimeShiftContentCommand implements RemoteCommandInterface
{

    private static final boolean DEBUG = false;

    private static final String TAG = "AHA_BINARY-"
            + TimeShiftContentCommand.class.getSimpleName();
    
    private static TimeShiftContentCommand Instance = new TimeShiftContentCommand();
    
    public static TimeShiftContentCommand getInstance()
    {
        return Instance;
    }

    @Override
    public void execute(byte[] data, int reqId)
    {

        byte[] request = null;
        if (data != null)
        {
            request = new byte[data.length];
            System.arraycopy(data, 0, request, 0, data.length);
        }
        // The two bytes are read as a Short and widened to int, so a negative shift keeps its
        // sign.
        int shift = ((Short) Utility.getIntVal(request, 10, 2)).intValue();
        int errorCode = getContentTimeShiftResponseCode(shift);

        byte[] response = Utility.packageResponse(reqId, errorCode, null);

        BPService.writeToHTM(response);
    }

    /**
     * Code 0 means only that the timeshift was requested, since the player call's outcome is not
     * reflected in it. With no current content, the player is not called at all.
     */
    private int getContentTimeShiftResponseCode(int shift)
    {
        if (CurrentContent.Instance.getContent() == null)
        {
            return CAN_NOT_TIMESHIFT;
        }
        NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(shift,
                null);
        return 0;
    }

    private static void log(String message)
    {
        if (DEBUG)
        {
            Log.d(TAG, message);
        }
    }

}
