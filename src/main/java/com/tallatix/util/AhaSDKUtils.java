/*
 * Builds paths under the app's cache or files directory. External storage is chosen when it is
 * mounted or not removable and the external directory exists; otherwise internal storage is used.
 * Two methods return a File for a named child, and two return the root path as a string with a
 * trailing separator. All four use the same storage test, so they switch between external and
 * internal storage together.
 */
package com.tallatix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AhaSDKUtils {
    /**
     * Uses the external cache when storage is mounted or not removable and the external cache is
     * available; otherwise the internal cache. The name is appended as a child path.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        final File externalCacheDir = getExternalCacheDir(context);
        // External is used only if both parts hold; a null external cache dir falls back to
        // internal storage even when the card is mounted.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            cachePath = externalCacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Same choice as getDiskCacheDir but over the files directory; for example a uniqueName of
     * "img" gives a path ending in "files/img".
     */
    public static File getDiskFilesDir(Context context, String uniqueName) {
        final String filesPath;
        final File externalFilesDir = getExternalFilesDir(context);
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalFilesDir != null) {
            filesPath = externalFilesDir.getPath();
        } else {
            filesPath = context.getFilesDir().getPath();
        }
        return new File(filesPath + File.separator + uniqueName);
    }

    /**
     * Returns the chosen files root ending in the separator, so callers can append a name
     * directly.
     */
    public static String getDiskFilesRoot(Context context) {
        final String filesPath;
        final File externalFilesDir = getExternalFilesDir(context);
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalFilesDir != null) {
            filesPath = externalFilesDir.getPath();
        } else {
            filesPath = context.getFilesDir().getPath();
        }
        return filesPath + File.separator;
    }

    /**
     * Cache counterpart of getDiskFilesRoot, with the same trailing separator.
     */
    public static String getCacheFilesRoot(Context context) {
        final String filesPath;
        final File externalCacheDir = getExternalCacheDir(context);
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            filesPath = externalCacheDir.getPath();
        } else {
            filesPath = context.getCacheDir().getPath();
        }
        return filesPath + File.separator;
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    private static File getExternalFilesDir(Context context) {
        // Passing null asks for the root of the external files area rather than a typed
        // subdirectory.
        return context.getExternalFilesDir(null);
    }
}
