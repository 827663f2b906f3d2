/*
 * Posts uploaded audio to the current station from a background thread. The thread builds a
 * location from the freshest last-known fix, falling back from the GPS provider to network and
 * then to passive. It forces the shared shout type to 1 and posts only when both a current content
 * item and a station exist, tagging the post with the user name and a timestamp. It then sleeps
 * four seconds before ending, and any exception is printed and swallowed.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.location.Location;
import android.location.LocationManager;

import com.tallatix.android.app.UserSettings;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Date;

public class ShoutProcessing
{

    public static class SendingToServer extends Thread
    {
        private byte[] upData = null;
        private LocationManager locMan = null;

        /**
         * The byte array is kept by reference, not copied, so the caller must not change it before
         * the thread has posted it.
         */
        public SendingToServer(byte[] d, LocationManager loc)
        {
            super();
            upData = d;
            locMan = loc;
        }

        public void run()
        {
            // A null LocationManager throws here and lands in the outer catch, which only prints
            // the stack trace, as does any failure in the post.
            try
            {
                StationImpl mStation = null;
                if (CurrentStation.Instance.getStation() != null)
                {
                    mStation = CurrentStation.Instance
                            .getStation();
                }

                // If no provider has a last-known fix, this location object is posted without any
                // of its fields set.
                PlatformGeoLocation loc = new PlatformGeoLocation();
                Location freshLocation = locMan
                        .getLastKnownLocation("gps");
                if (freshLocation == null)
                {
                    freshLocation = locMan
                            .getLastKnownLocation("network");
                }
                if (freshLocation == null)
                {
                    freshLocation = locMan
                            .getLastKnownLocation("passive");
                }
                if (freshLocation != null)
                {
                    loc.setLatitude(freshLocation.getLatitude());
                    loc.setLongitude(freshLocation.getLongitude());
                    loc.setSpeed(freshLocation.getSpeed());
                    loc.setAccuracy(freshLocation.getAccuracy());
                    loc.setAltitude(freshLocation.getAltitude());
                    loc.setTime(freshLocation.getTime());
                }
                // The timestamp is taken before the post call, so it marks when this thread
                // prepared the upload.
                Date d = new Date();

                if (Util.getShoutType() != 1)
                {
                    Util.setShoutType(1);
                }

                // The current content is read once for this check and again for the call, so the
                // two reads can see different values if the content changes in between.
                if ((CurrentContent.Instance.getContent()) != null)
                {
                    if (mStation != null)
                    {
                        mStation
                                .requestPostAudioAction(upData, null,
                                        CurrentContent.Instance.getContent(),
                                        UserSettings.getUserName(), d, loc, null);
                    }
                }
                try
                {
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

}
