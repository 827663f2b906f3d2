/*
 * Caches decoded bitmaps under string keys at two levels: an in-memory LruCache counted in
 * kilobytes, and a DiskLruCache that holds PNG copies under hashed keys. The disk level is opened
 * by initDiskCache, either directly or through initDiskCacheAsync, and getBitmapFromDiskCache
 * blocks on mDiskCacheLock until that has run. The same lock guards every use of mDiskLruCache.
 * clearCache empties both levels and reopens disk storage, while flush and close act on disk only.
 * ImageCacheParams carries the sizes and folder that the constructor and initDiskCache read.
 */
package com.tallatix.android.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tallatix.android.filecache.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Two-level bitmap cache: an LruCache in memory, sized in kilobytes, and a DiskLruCache holding
 * the bitmaps compressed as PNG. Disk access waits until initDiskCache has run.
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    /**
     * Kilobytes, the same unit that sizeOf returns: 5 * 1024 = 5120 KB.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB, in kilobytes
    /**
     * Bytes, here 10,485,760. This limit goes to DiskLruCache.open and is compared with the
     * folder's free space.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    /**
     * Every entry holds a single value at index 0, matching the value count of 1 passed to
     * DiskLruCache.open.
     */
    private static final int DISK_CACHE_INDEX = 0;

    /**
     * Codes passed to CacheAsyncTask to choose its operation.
     */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;

    private final ImageCacheParams mCacheParams;
    private final LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * True from construction, so disk reads wait until the first initDiskCache call finishes.
     * clearCache sets it again.
     */
    private boolean mDiskCacheStarting = true;

    public ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        // Capacity in KB. Example: with 5120 KB, a 1000x500 ARGB_8888 bitmap takes 2,000,000
        // bytes, which counts as 1953 KB. Two such bitmaps fit in 3906 KB; a third would bring the
        // total to 5859 KB and evict the least recently used one.
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, at least 1 so an empty bitmap still counts
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return FileCache.getDiskCacheDir(context, uniqueName);
    }

    /**
     * Disk entries are stored under FileCache's hash of the key, so the same key always reaches
     * the same disk entry.
     */
    public static String hashKeyForDisk(String key) {
        return FileCache.hashKeyForDisk(key);
    }

    public static long getUsableSpace(File path) {
        return FileCache.getUsableSpace(path);
    }

    /**
     * Opens the disk cache (only when the folder has room for it) and releases the threads
     * waiting for it. Does disk access, so not for the main thread.
     */
    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            // A cache that is already open is kept, so repeated calls do no extra work.
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                File diskCacheDir = mCacheParams.diskCacheDir;
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                // Example: the default limit needs more than 10,485,760 free bytes. With less
                // space, mDiskLruCache stays null, disk writes are skipped and disk reads return
                // null.
                if (getUsableSpace(diskCacheDir) > mCacheParams.diskCacheSize) {
                    try {
                        mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, mCacheParams.diskCacheSize);
                    } catch (final IOException e) {
                        // After a failure the cache works from memory only.
                        Log.e(TAG, "initDiskCache - " + e);
                    }
                }
            }
            mDiskCacheStarting = false;
            // Wakes the waiting readers whether or not the cache opened; without this they would
            // wait forever.
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * Adds the bitmap under key to the memory cache, and to the disk cache unless already there.
     *
     * @param callerId number of the calling site, shown in the log
     */
    public void addBitmapToCache(String key, Bitmap bitmap, int callerId) {
        if (key == null || bitmap == null) {
            return;
        }
        // Done outside the lock, so memory lookups never wait for disk work. It replaces any
        // bitmap already stored under the key.
        mMemoryCache.put(key, bitmap);

        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                final String diskKey = hashKeyForDisk(key);
                OutputStream out = null;
                try {
                    // An existing disk entry is kept as it is, even when this bitmap differs from
                    // it.
                    if (mDiskLruCache.get(diskKey) == null) {
                        // edit gives null when the entry is already being edited, and the disk
                        // write is then skipped.
                        final DiskLruCache.Editor editor = mDiskLruCache.edit(diskKey);
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_INDEX);
                            // PNG is lossless, so Android ignores the quality value of 100.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            editor.commit();
                        }
                    }
                } catch (final IOException e) {
                    Log.e(TAG, "addBitmapToCache (" + callerId + ") - " + e);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Waits until the disk cache has been opened; null when it holds nothing under key.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        final String diskKey = hashKeyForDisk(key);
        synchronized (mDiskCacheLock) {
            // A loop rather than a single wait, so a wakeup that comes while the flag is still
            // true waits again. Interrupts are swallowed and the wait goes on.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (mDiskLruCache != null) {
                InputStream inputStream = null;
                try {
                    final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(diskKey);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                        // The stream is closed in finally, after decoding. decodeStream gives null
                        // for data it cannot decode.
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (final IOException e) {
                    Log.e(TAG, "getBitmapFromDiskCache - " + e);
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Reached when the disk cache did not open, has no entry under the key, or the read threw.
        return null;
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Halves the memory cache's limit, dropping the least recently used bitmaps beyond it.
     */
    public void reduceMemoryCacheAllocationLimit() {
        // Example: 5120 KB becomes 2560 KB. The floor of 1 keeps the size above 0, which LruCache
        // requires.
        mMemoryCache.resize(Math.max(1, mMemoryCache.maxSize() / 2));
    }

    /**
     * Empties both caches; the disk cache is deleted and opened again.
     */
    public void clearCache() {
        clearMemoryCache();
        synchronized (mDiskCacheLock) {
            // The lock is held throughout, so disk readers and writers block until the cache is
            // reopened. initDiskCache takes the same lock again and clears this flag.
            mDiskCacheStarting = true;
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    // delete removes the cache's files as well as closing it.
                    mDiskLruCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                // Cleared so that initDiskCache opens a fresh cache instead of keeping the deleted
                // one.
                mDiskLruCache = null;
            }
            initDiskCache();
        }
    }

    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                        // From here on, disk calls do nothing until initDiskCache runs again.
                        mDiskLruCache = null;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close - " + e);
                }
            }
        }
    }

    public void initDiskCacheAsync() {
        // Runs on a background thread because opening the cache touches the disk.
        new CacheAsyncTask(this).execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void clearAsync() {
        new CacheAsyncTask(this).execute(MESSAGE_CLEAR);
    }

    private static class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {
        private final ImageCache mImageCache;

        CacheAsyncTask(ImageCache imageCache) {
            mImageCache = imageCache;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Any other code is ignored.
            switch (params[0]) {
                case MESSAGE_CLEAR:
                    mImageCache.clearCache();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    mImageCache.initDiskCache();
                    break;
            }
            return null;
        }
    }

    /**
     * Sizes and folder of an ImageCache.
     */
    public static class ImageCacheParams {
        /**
         * These public fields must be set before the ImageCache is built. The constructor reads
         * memCacheSize, and initDiskCache reads diskCacheSize and diskCacheDir.
         */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /**
         * Sets the memory cache to the given share (0.25f = a quarter) of the app's memory class.
         */
        public void setMemCacheSizePercent(Context context, float percent) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Example: a memory class of 64 MB with 0.25f gives round(0.25 * 64 * 1024) = 16384
            // KB, in the unit that sizeOf uses.
            memCacheSize = Math.round(percent * am.getMemoryClass() * 1024);
        }
    }
}
