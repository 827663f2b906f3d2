/*
 * Abstract started service that keeps one RepeatingTask thread calling CApptalk.RenewRegistration
 * and runs itself in the foreground with a notification built by a subclass. onStartCommand
 * creates and starts the task only while the field is null, but calls startForeground on every
 * start. onDestroy cancels the notification and stops the task. Binding returns null.
 */
package com.quavorio.smartlink.apptalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;

abstract public class RegistrationRenewalService extends Service {

    private RepeatingTask mRegRenewalRepTask= null;
    public static final String TAG = RegistrationRenewalService.class.getSimpleName();

    private static final String NOTIFICATION_CHANNEL_ID = "notification_channel";
    private static final int ONGOING_NOTIFICATION_ID = 1;

    public RegistrationRenewalService(){

    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG, "onCreate: called");
        ApptalkUtils.writeToMirrorLogFile("RRS created.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApptalkUtils.writeToMirrorLogFile("RRS start attempted");
        // A repeated start must not start the same thread again, and must not add a second thread
        // that renews twice as often.
        if (mRegRenewalRepTask == null) {
            // Renews the registration periodically after an initial delay
            mRegRenewalRepTask = new RepeatingTask(1000, 2000, "RegRenewal") {
                @Override
                void doRepeatingTask() {
                    // Checked on every tick, so ticks do nothing while no CApptalk instance
                    // exists.
                    if (CApptalk.getInstance() != null) {
                        CApptalk.getInstance().RenewRegistration();
                    }
                }
            };
            ApptalkUtils.writeToMirrorLogFile("RRS started");
            mRegRenewalRepTask.start();
        }

        startForegroundInternal();

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which is unused here.
        return Service.START_STICKY;
    }

    private void startForegroundInternal(){
        Notification notification = createNotification();
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    /**
     * Package-private hook; its result is posted with notification id 1 by
     * startForegroundInternal.
     */
    abstract Notification createNotification();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy(){

        ((NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(ONGOING_NOTIFICATION_ID);

        Log.d(TAG, "onDestroy: called");
        ApptalkUtils.writeToMirrorLogFile("RRS stopped");
        // stopTask only sets a flag, so the thread ends after its current sleep, up to one 2 s
        // period later.
        if(mRegRenewalRepTask != null) {
            mRegRenewalRepTask.stopTask();
        }

        super.onDestroy();
    }

}
