/*
 * Passes a vehicle position sent by the head unit to the session's location updates. Four doubles
 * are read from fixed offsets: longitude at 26, latitude at 34, speed at 42 and heading at 50.
 * When both coordinates are exactly 0.0, the vehicle is taken to have no fix and the session
 * switches to its internal GPS instead. Either path acts only when the GPS provider setting is on
 * and a session instance exists, and a reply carrying the resulting code is sent back.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

public class VehicleInformationUpdateCommand implements RemoteCommandInterface
{
    private static VehicleInformationUpdateCommand Instance = new VehicleInformationUpdateCommand();

    public static VehicleInformationUpdateCommand getInstance()
    {
        return Instance;
    }

    private static final String TAG = "AHA_BINARY-"
            + VehicleInformationUpdateCommand.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static void log(String message)
    {
        if (DEBUG)
        {
            Log.d(TAG, message);
        }
    }

    @Override
    public void execute(byte[] data, int reqId)
    {

        // This stays 0 unless internal GPS updates were actually enabled, in which case the reply
        // carries 3.
        int errorC = 0;

        byte[] request = null;
        if (data != null)
        {
            request = new byte[data.length];
            System.arraycopy(data, 0, request, 0, data.length);
        }

        Utility.byteArr2double(request, 10);
        Utility.byteArr2double(request, 18);
        double longitude = Utility.byteArr2double(request, 26);
        double latitude = Utility.byteArr2double(request, 34);
        double speed = Utility.byteArr2double(request, 42);
        double headingDeg = Utility.byteArr2double(request, 50);

        // The comparison is exact, so a longitude of 0.0 with any nonzero latitude still counts as
        // a real fix and is forwarded.
        boolean shouldUseInternalGPS = (longitude == 0.0) && (latitude == 0.0);

        if (!shouldUseInternalGPS)
        {
            PlatformGeoLocation loc = new PlatformGeoLocation();
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            loc.setSpeed((float) speed);

            // The request carries no accuracy, so a fixed 5.0 is applied. The time is stamped on
            // arrival rather than read from the request.
            float accuracy = 5.0f;
            loc.setAccuracy(accuracy);
            long t = java.lang.System.currentTimeMillis();
            loc.setTime(t);
            loc.setHeading((float) headingDeg);

            if (UserSettings.isGPSProviderEnabled())
            {
                if (SessionImpl.getInstance() != null)
                {
                    SessionImpl.getInstance().supplyGPSUpdate(loc);
                }
            }
        } else
        // use internal GPS since request lat/long values are both 0
        {
            if (UserSettings.isGPSProviderEnabled())
            {
                if (SessionImpl.getInstance() != null)
                {
                    SessionImpl.getInstance().enableInternalGPSUpdates();

                    errorC = 3;
                }
            }
        }

        byte[] response = Utility.packageResponse(reqId, errorC, null);
        BPService.writeToHTM(response);
    }

}
