/*
 * Static helpers for the SDK: an overlay-permission check that picks a strategy by platform level,
 * a hex dump of byte arrays, an appending text log in the app's external files directory, a
 * screen-lock test, and extraction of H.264 codec-specific data from a MediaFormat. The methods
 * keep no state between calls. Only the log writer depends on CApptalk already holding a context.
 * canDrawOverlayViews sends API 21 and 22 to the reflection helper, and getCodecSpecificData sends
 * AVC formats to the private concatenation helper.
 */
package com.quavorio.smartlink;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.quavorio.smartlink.apptalk.CApptalk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Utility class
 */

public class ApptalkUtils {

	private static final String TAG = "ApptalkUtils";
    public static final boolean DEBUG = true;

    /**
     * Returns true without checking below API 21. On API 23 and up it reads
     * Settings.canDrawOverlays and, if permission is not granted, also opens the system
     * overlay-permission screen. It still returns false from that call, so a grant made on that
     * screen only shows on a later call.
     */
    public static boolean canDrawOverlayViews(Context context){

        Log.d(TAG, "canDrawOverlayViews: version: " + Build.VERSION.SDK_INT);
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Log.d(TAG, "canDrawOverlayViews: Auto granted");
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "canDrawOverlayViews: calling new api ");
            boolean canDraw = Settings.canDrawOverlays(context) ;
            Log.d(TAG, "canDrawOverlayViews: canDraw: " + canDraw);
            if(!canDraw){
                try{
                    //If permission is not given
                    Intent mPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The context may be an application or service context rather than an
                    // Activity, and starting an activity from such a context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    mPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mPermissionIntent);

                } catch (ActivityNotFoundException e){

                    e.printStackTrace();
                    Log.d(TAG, "canDrawOverlayViews: Permission activity not found");
                    Toast.makeText(context, "Please provide permission to draw over other apps", Toast.LENGTH_LONG).show();
                }
            }
            return canDraw;

        } else {
            Log.d(TAG, "canDrawOverlayViews: using reflection ");
            //API 21 upto 22
            return canDrawOverlaysUsingReflection(context);
        }
    }

    /**
     * Checks the overlay permission through the hidden AppOpsManager.checkOp method
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canDrawOverlaysUsingReflection(Context context) {

        // Guards direct callers: below API 19 the result is false without any lookup.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            Log.e(TAG, "canDrawOverlaysUsingReflection - wrong usage");
            return false;
        }

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            Class clazz = AppOpsManager.class;

            // checkOp(int, int, String) is found by reflection and called with the op code, the
            // calling uid and the application package. Only MODE_ALLOWED counts as granted, and
            // any lookup or invocation exception yields false.
            Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);

            return AppOpsManager.MODE_ALLOWED == (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

        } catch (Exception e) {
            Log.e(TAG, "canDrawOverlaysUsingReflection caught exception");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Utility function to print data
     * @param buffer Reference to the byte buffer that needs to be printed
     * @return String representation of the buffer
     */

    public static String hexString(byte[] buffer){

        // Each byte is masked to 0–255, written in upper-case hex, left-padded to two digits and
        // followed by a space, so bytes 10 and -1 give "0A FF ". Arrays of 2048 bytes or more are
        // not rendered, and an empty array gives an empty string.
        String output = "";

        if (buffer.length < 2048) {
            for (int i=0; i < buffer.length; i++) {
                String str = Integer.toString(buffer[i] & 0xFF, 16).toUpperCase();
                if ((str.length() % 2) != 0) str = "0" + str;
                output = output + str + " ";
            }
        }
        else output = "Buffer too long to be printed!!";

        return output;
    }

    /**
     * Appends a newline, then a java.sql.Timestamp and the text, to HtsSdkLog.txt. Nothing is
     * written while CApptalk has no context, and any exception during the write is only logged.
     */
    public static void writeToMirrorLogFile(String strText){
        try {
            if ( CApptalk.getInstance().getContext() == null ){
                Log.d(TAG, "writeToMirrorLogFile: Failed due to null context");
                return;
            }

            String path = CApptalk.getInstance().getContext().getApplicationContext().getExternalFilesDir(null)
                    .getPath();
            File logFile = new File(path + "/HtsSdkLog.txt");
            // Does nothing if the file already exists; append mode below keeps earlier entries.
            logFile.createNewFile();
            //BufferedWriter for performance, true to set append to file flag
            FileWriter fw = new FileWriter(logFile, true);

            BufferedWriter buf = new BufferedWriter(fw);
            buf.write("\n");
            Timestamp stamp = new Timestamp(new Date().getTime());
            buf.write(stamp + " " + strText);
            buf.close();
            fw.close();

        } catch (Exception e) {
            Log.d("failed to save file", e.toString());
        }
    }

    /**
     * Reports locked when the keyguard restricts input. Otherwise it reports locked when the
     * screen is not on (below API 20) or not interactive (API 20 and up). A missing
     * KeyguardManager or PowerManager just skips that test.
     */
    public static boolean isScreenLocked(Context context){
        boolean isLocked = false;
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM != null) {
            isLocked = myKM.inKeyguardRestrictedInputMode();
        }

        if (!isLocked) {
            // it is not locked
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE); // API 20 starts IsInteractive

            boolean isInteractive = false;

            if (powerManager != null) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    // noinspection deprecation
                    isInteractive = !powerManager.isScreenOn();

                } else {
                    isInteractive = !powerManager.isInteractive();
                }
            }

            if (isInteractive) {
                isLocked = true;
            }
        }

        Log.e(TAG, "isScreenLocked: " + isLocked);

        return isLocked;
    }

    /**
     * Returns null for a null format, a format without a MIME type, or any type other than
     * video/avc.
     */
    public static byte[] getCodecSpecificData(MediaFormat mediaFormat){
        if (mediaFormat == null){
            return null;
        }

        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

        if (mime  == null){
            return null;
        }

        if ( mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) ){
            return getAVCCodecSpecificData(mediaFormat);
        } else {
            Log.w(TAG, "Retrieving codec-specific data for " + mime + " is not supported");
            return null;
        }
    }

    /**
     * Copies the remaining bytes of csd-0 followed by those of csd-1 into one array. For example,
     * a 12-byte csd-0 and a 4-byte csd-1 give 16 bytes, with csd-1 starting at index 12. Both keys
     * must be present, and a copy failure yields null.
     */
    private static byte[] getAVCCodecSpecificData(MediaFormat mediaFormat) {
        if ( !mediaFormat.containsKey("csd-0") || !mediaFormat.containsKey("csd-1") ) {
            Log.w(TAG, "H264 codec specific data not found");
            return null;
        }

        ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
        int spsLength = csd0.remaining();

        ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
        int ppsLength = csd1.remaining();

        byte[] csd = new byte [ spsLength + ppsLength];

        try{
            csd0.get(csd, 0, spsLength);
            csd1.get(csd, spsLength, ppsLength);
        }catch(Exception e){
            Log.w(TAG, "Error while copying H264 codec specific data: " + e);
            return null;
        }

        return csd;
    }


}
