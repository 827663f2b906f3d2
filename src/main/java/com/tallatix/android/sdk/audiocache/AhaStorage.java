/*
 * Manages audio cache files in one storage location whose stream, free-space and listing
 * operations come from a subclass. Files are named "AhaStorage.<hash>.partial" while being written
 * and are renamed to ".saved" once complete, where the hash is derived from the request string;
 * lookups search the listing for a file containing that hash. Space is reclaimed by sorting files
 * oldest-modified first and deleting them until a byte or file-count target is met. Saving and
 * freeing also update the cached-content records kept through ContentModelDao and StationModelDao.
 */
package com.tallatix.android.sdk.audiocache;

import android.content.Context;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

// Not thread safe!
public abstract class AhaStorage {

    private static final String TAG = "AhaStorage";

    /**
     * 32 MiB, that is 33,554,432 bytes, used as the headroom that counts as enough space for one
     * more download.
     */
    public static final long AVERAGE_SONG_LENGTH_IN_BYTES = 1024 * 1024 * 32;

    public enum FileType {
        SAVED,
        PARTIAL,
        ANY,
    }

    private Context mContext;

    public AhaStorage(Context context) {
        mContext = context;
    }

    protected final Context getContext() {
        return mContext;
    }


    protected abstract FileOutputStream getStream(String filename);

    protected abstract long getSpaceAvailableInBytes();

    protected abstract File[] getFiles(FileFilter filter);

    // returns a stream to write to
    public final FileOutputStream openOutputStream(String id) {
        // The hashed id becomes the file name, so getFile can later find it from the same id; for
        // example id "ab" yields "AhaStorage.9832.partial".
        String file = "AhaStorage." + dumbHashFunction(id) + ".partial";
        return getStream(file);
    }

    public final boolean hasAvailableSpace() {
        // Strictly greater than 32 MiB, whereas hasSpaceAvailable also accepts exactly 32 MiB.
        return getSpaceAvailableInBytes() > AVERAGE_SONG_LENGTH_IN_BYTES;
    }

    public final File[] getFiles(FileType fileType) {
        return getFiles(getFileFilter(fileType));
    }

    public final File getFile(String url, FileType fileType) {
        String hashId = dumbHashFunction(url);
        // Returns the first listed file whose name contains the hash digits, or null when none
        // matches; with FileType.ANY this can be either a partial or a saved file.
        for (File file : getFiles(getFileFilter(fileType))) {
            if (file.getName().contains(hashId)) {
                return file;
            }
        }
        return null;
    }

    public final boolean saveFile(String url, URL contentUrl) {
        File tempFile = getFile(url, FileType.PARTIAL);
        boolean isFullyCachedStation = false;
        if (tempFile != null) {
            String tempPath = tempFile.getPath();
            // The file came through the partial filter, so it ends in ".partial"; stripping that
            // suffix and appending ".saved" turns "AhaStorage.9832.partial" into
            // "AhaStorage.9832.saved".
            String savedPath = tempPath.substring(0, tempPath.lastIndexOf(".partial"));

            File savedFile = new File(savedPath + ".saved");

            isFullyCachedStation = tempFile.renameTo(savedFile);

            StationImpl stationImpl = CurrentStation.Instance.getStation();
            ALog.i(TAG, "Offline file fully cached just now= " + savedFile.getName());
            // Database records are written only when a current station exists and its OPEN action
            // is ASYNC; the return value still reflects only whether the rename worked.
            if( stationImpl != null && stationImpl.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.ASYNC) {
                String usrStationId = KlugeUtil.unmangleStationId(stationImpl.getStationId());
                StationModelDao.Instance.setCachedContentStationByUsrStationId(usrStationId);
                ALog.i(TAG, "Offline fully cached station=" + usrStationId);

                ContentModelDao.Instance.setCachedContent(usrStationId, contentUrl.toString(), savedFile.getName());
                ALog.i(TAG, "Offline fully cached contentURL=" + contentUrl.toString());

            }
            else
            {
                ALog.i(TAG, "Offline file fully failed - CurrentStation is NULL");
            }


        }
        return isFullyCachedStation;
    }

    public final boolean hasSpaceAvailable() {
        return getSpaceAvailableInBytes() >= AVERAGE_SONG_LENGTH_IN_BYTES;
    }

    public final long returnSpaceAvailable() {
        return getSpaceAvailableInBytes();
    }

    public final void freeSpace(long freeSpace, File[] files) {
        if (files == null
                || files.length == 0) {
            return;
        }

        // Sorts the array in place by last-modified time so the oldest files are deleted first.
        prioritizeFiles(files);

        // Do not delete the file which is currently playing.
        File nowPlaying = null;
        // Looks up the file for the currently playing content using the same request string the
        // manager builds, so the loop below can skip it.
        ContentImpl contentImpl = CurrentContent.Instance.getContent();
        if(contentImpl != null){
            String key = AhaStorageManager.getRequestString(contentImpl.contentURL, contentImpl.getContentId());

            // update nowPlaying details
            if (key != null) {
                nowPlaying = getFile(key, FileType.ANY);
            }
        }

        // Stops as soon as the deleted sizes cover the requested bytes; for example, with a 40 MiB
        // request and oldest files of 25 and 20 MiB, neither playing, both are deleted and
        // freeSpace ends at -5 MiB.
        for (int i = 0; i < files.length && freeSpace > 0; i++) {
            if (nowPlaying != null
                    && files[i].getName().contentEquals(nowPlaying.getName())) {
                // do nothing.. as this file is currently playing..
                ALog.i(TAG, "Do not delete this file as it is playing now");
            } else{

                ALog.i(TAG, "file name being delete is =" + files[i].getName());
                long fileSize = files[i].length();;
                if (files[i].delete()) {
                    ALog.i(TAG, "Offline fully cached file deleted just now is " + files[i].getName());
                }

                freeSpace -= fileSize;
            }
        }

        // update the list of cachedContent inside DataBase
        updateFullyCachedFiles();
    }

    public final void updateFullyCachedFiles() {
        // Passes the names of all saved files still on disk to the DAO, then asks it to refresh
        // the cached station list.
        File fault[] = getFiles(FileType.SAVED);

        String[] fileNames = new String[fault.length];
        for (int i = 0; i < fault.length; i++) {
            fileNames[i] = fault[i].getName();
            ALog.i(TAG, "Offline some contents deleted..fully cached files available now= "
                    + fileNames[i]);
        }
        // 1. update the cached content with the remaining fully cached files
        ContentModelDao.Instance.updateCachedContentFileName(fileNames);
        // 2. update the cached station list
        ContentModelDao.Instance.updateCachedStationList();
    }

    public static final void freeSpace(int numFiles, File[] files) {
        // Keeps the numFiles newest files: with 5 files and numFiles 2 the 3 oldest are deleted,
        // and a null array or too few files does nothing.
        int numFilesToFree = (files != null ? files.length : 0) - numFiles;
        if (numFilesToFree <= 0) {
            return;
        }

        prioritizeFiles(files);

        // delete the oldest files first
        for (int i = 0; i < numFilesToFree; ++i) {
            files[i].delete();
        }
    }

    private static void prioritizeFiles(File[] files) {
        // Ascending order of lastModified, so the oldest file comes first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.lastModified()).compareTo(
                        rhs.lastModified());
            }
        });
    }

    private class AhaStorageFilter implements FileFilter {

        @Override
        public final boolean accept(File file) {
            String name = file.getName();
            // Only files with the "AhaStorage." prefix are considered; the subclass's name check
            // then narrows them by suffix.
            return name.startsWith("AhaStorage.") && accept(name);
        }

        protected boolean accept(String name) {
            return true;
        }
    }

    private class DoneFilter extends AhaStorageFilter {

        @Override
        protected boolean accept(String name) {
            return name.endsWith(".saved");
        }
    }

    private class PartialFilter extends AhaStorageFilter {

        @Override
        protected boolean accept(String name) {
            return name.endsWith(".partial");
        }
    }

    private AhaStorageFilter getFileFilter(FileType fileType) {
        AhaStorageFilter filter;
        switch (fileType) {
            case SAVED:
                filter = new DoneFilter();
                break;
            case PARTIAL:
                filter = new PartialFilter();
                break;
            default:
                filter = new AhaStorageFilter(); // accept everything
                break;
        }
        return filter;
    }

    private String dumbHashFunction(String url) {
        // A polynomial hash with seed 7 and multiplier 31 that wraps on long overflow; null or
        // empty input gives "7", and "ab" gives 7*31+97=314, then 314*31+98=9832.
        int len = url != null ? url.length() : 0;
        long hash = 7;
        for (int i = 0; i < len; ++i) {
            hash = 31 * hash + url.charAt(i);
        }
        return Long.toString(hash);
    }
}
