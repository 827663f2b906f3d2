/*
 * Deletes directory trees, copies a log directory's files into a BetaLogs folder, zips a
 * directory's files, and reports the device's maker and model. deleteDirectory and cleanDirectory
 * call each other to walk a tree depth first, and they throw on the first entry they cannot
 * remove. The copy and zip helpers log failures instead of throwing, and they take only the
 * top-level regular files of their source, skipping subdirectories.
 */
package com.tallatix.android.app.util;

import android.os.Build;

import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: clearing cache directories, and copying and zipping the log files.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    /** Where copyLogFiles puts the copies, under the files root. */
    private static final String BETA_LOGS_DIR = "BetaLogs";

    /**
     * Deletes the directory with all it holds. A missing directory is nothing to delete.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        cleanDirectory(directory);
        // This runs after cleanDirectory has emptied the directory, since File.delete fails on a
        // non-empty one.
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory);
        }
    }

    /**
     * Deletes everything in the directory and keeps the directory.
     */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is emptied and removed before the loop moves on. A failure stops
                // the walk and leaves the entries not yet reached.
                deleteDirectory(file);
            } else if (!file.delete()) {
                throw new IOException("Unable to delete file " + file);
            }
        }
    }

    /**
     * Copies the files of the log directory to BetaLogs under the files root.
     */
    public static void copyLogFiles(String logFilesRoot, String filesRoot) {
        File target = new File(filesRoot, BETA_LOGS_DIR);
        // The result of mkdirs is not checked; if the folder cannot be made, each copy fails and
        // is logged.
        target.mkdirs();
        File[] logFiles = new File(logFilesRoot).listFiles();
        // A missing or unreadable log directory copies nothing.
        if (logFiles == null) {
            return;
        }
        for (File logFile : logFiles) {
            if (logFile.isFile()) {
                try (InputStream in = new FileInputStream(logFile);
                     OutputStream out = new FileOutputStream(new File(target, logFile.getName()))) {
                    // A file of the same name in BetaLogs is overwritten. A failed file is logged,
                    // and the loop goes on with the next one.
                    copy(in, out);
                } catch (IOException e) {
                    ALog.e(TAG, "Failed to copy " + logFile + ": " + e);
                }
            }
        }
    }

    /**
     * Zips the files of the directory into zipFilePath, each under its own name.
     */
    public static void zipDirectory(String directory, String zipFilePath) {
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        // Unlike copyLogFiles, one failing file ends the whole zip and leaves only what was
        // written so far.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            zip.write(buffer, 0, read);
                        }
                    }
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            ALog.e(TAG, "Failed to zip " + directory + ": " + e);
        }
    }

    public static String getDeviceManufacturer() {
        // Manufacturer and model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Closes both streams itself, whether the copy ends normally or fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
