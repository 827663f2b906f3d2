/*
 * Coordinates a list of AhaStorage locations behind synchronized methods, so callers on different
 * threads go through one lock per manager. Each operation walks the storages in order and stops at
 * the first that can answer, whether that means opening a buffered write stream after making room,
 * finding or sizing a saved file, or promoting a partial download to saved. The file key is the
 * content URL joined with the content id. Expected download lengths are kept separately in a
 * "prefetch" SharedPreferences file.
 */
package com.tallatix.android.sdk.audiocache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.android.sdk.audiocache.AhaStorage.FileType;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * This class is intended to support operation from multiple Threads;
 * it should be treated as if it's thread-safe.
 */
public class AhaStorageManager {

    private static final String TAG = "AhaStorageManager";

    public static String getRequestString(String url,
                                          String contentId) {
        // Plain concatenation: url "u" and id "42" give "u42", and a null part becomes the text
        // "null".
        return url + contentId;
    }

    private ArrayList<AhaStorage> mStorage;
    private Context mContext;

    public AhaStorageManager(Context context) {
        mContext = context;
        // Only internal storage is added, and only when the context has a files directory; with an
        // empty list every lookup returns null, false or 0.
        mStorage = new ArrayList<AhaStorage>(1);

        if (mContext.getFilesDir() != null) {
            mStorage.add(new InternalStorage(mContext));
        }
    }

    public synchronized OutputStream openOutStream(String id) {
        BufferedOutputStream bufStream = null;
        for (AhaStorage storage : mStorage) {
            // Before opening, frees roughly one average song (32 MiB) from the oldest files when
            // free space is below that mark.
            if (!storage.hasSpaceAvailable()) {
                storage.freeSpace(AhaStorage.AVERAGE_SONG_LENGTH_IN_BYTES,
                        storage.getFiles(FileType.ANY));
            }

            // The first storage that returns a stream wins and gets a buffered wrapper; null means
            // no storage could open one.
            FileOutputStream stream = storage.openOutputStream(id);
            if (stream != null) {
                bufStream = new BufferedOutputStream(stream);
                break;
            }
        }
        return bufStream;
    }

    public synchronized boolean checkAudioCacheAvailable(long currentAudioSizeBytes) {
        boolean isAvailable = false;
        // Only the first storage is consulted.
        Iterator<AhaStorage> iterator = mStorage.iterator();
        if (iterator.hasNext()) {
            AhaStorage storage = iterator.next();
            long storageSpaceAvailable = storage.returnSpaceAvailable();
            // 200 MiB, or 209,715,200 bytes: a larger request skips freeing and succeeds only if
            // enough space already exists.
            long MAX_AUDIO_CACHE_APP_LIMIT = (long) (1024 * 1024 * 200);
            if (currentAudioSizeBytes > MAX_AUDIO_CACHE_APP_LIMIT) {
                ALog.e(TAG, "Max audio storage allowed by AHA app= "
                        + MAX_AUDIO_CACHE_APP_LIMIT
                        + " And Current audio size=" + currentAudioSizeBytes);
            } else {
                if (storageSpaceAvailable < currentAudioSizeBytes) {
                    // Frees just the shortfall: with 50 MiB available and an 80 MiB request, 30
                    // MiB of the oldest files are deleted before space is measured again.
                    storage.freeSpace(currentAudioSizeBytes
                                    - storageSpaceAvailable,
                            storage.getFiles(FileType.ANY));

                    // update how much free space left after deleting
                    storageSpaceAvailable = storage.returnSpaceAvailable();
                }
            }
            if (storageSpaceAvailable >= currentAudioSizeBytes) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    public synchronized String getDownloadedPath(String id) {
        String localPath = null;
        for (AhaStorage storage : mStorage) {
            File file = storage.getFile(id, FileType.SAVED);
            if (file != null) {
                localPath = file.getAbsolutePath();
                break;
            }
        }
        return localPath;
    }

    // Return value indicates whether ANY files were saved to ANY storage medium
    public synchronized boolean saveFile(String requestUrl, URL contentUrl) {
        boolean saved = false;
        for (AhaStorage storage : mStorage) {
            // Stops at the first storage whose rename succeeds.
            saved = storage.saveFile(requestUrl, contentUrl);
            if (saved) break;
        }
        return saved;
    }

    // Delete all temp/partial cache audio files.
    public synchronized void deleteFiles(FileType fileType) {
        for (AhaStorage storage : mStorage) {
            for (File file : storage.getFiles(FileType.PARTIAL)) {
                file.delete();
            }
        }
    }

    // Updates the DB with the list of fully cached files
    public synchronized void updateFullyCachedInDB() {
        for (AhaStorage storage : mStorage) {
            storage.updateFullyCachedFiles();
        }
    }


    public synchronized boolean isSaved(String requestUrl) {
        boolean isSaved = false;
        for (AhaStorage storage : mStorage) {
            // Only saved files count, so a partial download for the same request reports false.
            if (storage.getFile(requestUrl, FileType.SAVED) != null) {
                isSaved = true;
                break;
            }
        }
        return isSaved;
    }

    public synchronized File getFile (String requestUrl) {
        File file = null;
        for (AhaStorage storage : mStorage) {
            // Accepts partial or saved files.
            file = storage.getFile(requestUrl, FileType.ANY);
            if (file != null) {
                break;
            }
        }
        return file;
    }


    public synchronized long getDoneSize(String requestUrl) {
        long doneFileSize = 0;
        for (AhaStorage storage : mStorage) {
            File file = storage.getFile(requestUrl, FileType.SAVED);
            if (file != null) {
                // Returns the saved file's length in bytes, or 0 when no saved file exists.
                doneFileSize = file.length();
                break;
            }
        }
        return doneFileSize;
    }

    // SharedPreference are used to save the contentURL and total length details
    public synchronized void saveToSharedPref(String contentURL, int totalFileDownloadSize) {
        ALog.i(TAG, "Prefetch URL string::" + contentURL + "::ContentLen="
                + totalFileDownloadSize);
        // Lengths are keyed by content URL in the "prefetch" preferences file.
        SharedPreferences settings = mContext.getSharedPreferences(
                "prefetch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(contentURL, totalFileDownloadSize);
        // commit writes synchronously, so the length is stored before the method returns.
        editor.commit();
    }

    public synchronized int getPrefetchFileTotalLength(String contentURL) {
        int totalContentLength = 0;
        // SharedPreferences are used to save the contentURL and total length
        // details
        SharedPreferences settings = mContext.getSharedPreferences(
                "prefetch", Context.MODE_PRIVATE);

        // Returns 0 when no length was stored for this URL.
        totalContentLength = settings.getInt(contentURL, 0);
        ALog.i(TAG, "Get Prefetch URL string ContentLenght::" + contentURL
                + "::ContentLen=" + totalContentLength);
        return totalContentLength;
    }


}
