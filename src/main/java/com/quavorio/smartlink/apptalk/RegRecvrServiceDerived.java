/*
 * Concrete renewal service that builds the foreground notification the base class posts, using the
 * ic_launcher icon and a fixed channel id.
 */
package com.quavorio.smartlink.apptalk;

import android.app.Notification;

public class RegRecvrServiceDerived extends RegistrationRenewalService {
    private static final String NOTIFICATION_CHANNEL_ID = "notification_channel";

    @Override
    Notification createNotification() {
          return new Notification.Builder(this)
                .setContentTitle("Title")
                .setContentText("Content")
                .setSmallIcon(R.drawable.ic_launcher)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();
    }
}
