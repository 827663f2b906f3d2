package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import android.os.AsyncTask;
import com.tallatix.android.util.NetworkUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches images over HTTP into a disk LRU cache and decodes them from there. initDiskCache or
 * initDiskCacheAsync must run before processBitmap, or processBitmap waits on the lock forever.
 */
public class HttpBitmapProcessor {
    private static final String TAG = HttpBitmapProcessor.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String HTTP_CACHE_DIR = "http";
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    /**
     * Once the cache holds this many bytes, processBitmap stops fetching and clears it. This
     * leaves a 2MB margin under HTTP_CACHE_SIZE.
     */
    private static final int CLEAR_LIMIT_HTTP_CACHE_SIZE = 8 * 1024 * 1024;
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;
    private static final int NUMBER_OF_TIMES_TO_RETRY_FETCH = 3;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static final int DISK_CACHE_INDEX = 0;
    private DiskLruCache mHttpDiskCache;
    private File mHttpCacheDir;
    /**
     * Starts true so callers block until the first initDiskCache finishes. Only that method clears
     * it.
     */
    private boolean mHttpDiskCacheStarting = true;
    private final Object mHttpDiskCacheLock = new Object();

    public HttpBitmapProcessor(Context context) {
        mHttpCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
    }

    /**
     * Return readable file size.
     */
    public static String readableFileSize( long size) {
        // Non-positive sizes would break the logarithm, so they print as "0".
        if( size<=0) return "0";
        String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // Number of 1024-steps in size. For 1536 bytes, log10(1536)/log10(1024) is about 1.06,
        // giving 1 and "1.5 kB".
        int digitGroups = (int) (Math.log10( size)/Math.log10( 1024));
        DecimalFormat format = new DecimalFormat("#,##0.#");
        return format.format( size/Math.pow( 1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Processes and returns the response identified by the data object.
     *
     * @param data            Unique identifier for which item to fetch
     * @param reqWidth        The width the bitmap should processed to have applied to it
     * @param reqHeight       The height the bitmap should processed to have applied to it
     * @param memoryCallback Callback notified if decoding runs out of memory
     * @return Bitmap
     */
    public Bitmap processBitmap(final String data,
                                final int reqWidth,
                                final int reqHeight,
                                ErrorCallback memoryCallback) {
        Bitmap bitmap = null;

        final String key = ImageCache.hashKeyForDisk(data);
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        DiskLruCache.Snapshot snapshot;
        // All cache access, including the download, happens under this lock, so concurrent calls
        // fetch one at a time.
        synchronized (mHttpDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }

            if (mHttpDiskCache != null) {
                // At or above the clear limit this call returns null without fetching. clearAsync
                // then deletes and reopens the cache.
                if (mHttpDiskCache.size() < CLEAR_LIMIT_HTTP_CACHE_SIZE) {
                    try {
                        snapshot = mHttpDiskCache.get(key);
                        if (snapshot == null) {
                            int attempts = 1;
                            boolean commitResult = false;
                            // Up to three attempts. Success is judged by being able to read the
                            // entry back, not by the commit call.
                            while (!commitResult && attempts <= NUMBER_OF_TIMES_TO_RETRY_FETCH) {
                                // edit returns null while another editor holds this key. That
                                // attempt then only rechecks the cache.
                                final DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                                if (editor != null) {
                                    final OutputStream outputStream = editor.newOutputStream(DISK_CACHE_INDEX);
                                    // Only a download that wrote at least one byte is committed.
                                    // An empty or failed one is discarded by the next line.
                                    if (NetworkUtil.downloadUrlToStream(data, outputStream, IO_BUFFER_SIZE, false) > 0) {
                                        editor.commit();
                                    }
                                    editor.abortUnlessCommitted();
                                }
                                attempts ++;
                                // Try to get from disk
                                snapshot = mHttpDiskCache.get(key);
                                commitResult = (snapshot != null);
                            }

                        }
                        // Get file descriptor from http disk cache
                        if (snapshot != null) {
                            // The cast relies on the entry being file-backed, since decoding works
                            // from its descriptor.
                            fileInputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
                            fileDescriptor = fileInputStream.getFD();
                        }
                    } catch (IOException | IllegalStateException e) {
                        Log.e(TAG, "processBitmap - " + e);
                    } finally {
                        // The stream is closed here only when no descriptor was obtained.
                        // Otherwise it must stay open until decoding is done, because closing it
                        // releases the descriptor.
                        if (fileDescriptor == null && fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {}
                        }
                    }
                } else {
                    Log.e(TAG, "***************Clearing HTTPBitmapProcessor Cache - CurrentSize - "+ readableFileSize(mHttpDiskCache.size()) + " and MaxSize - " + readableFileSize(mHttpDiskCache.getMaxSize()));
                    clearAsync();
                }
            }
        }

        if (fileDescriptor != null) {
            try {
                bitmap = ImageResizer.decodeSampledBitmapFromDescriptor(fileDescriptor, reqWidth,
                        reqHeight);
                // If the cached bytes do not decode, the image is fetched again straight from the
                // URL, at full size and without touching the cache.
                if(bitmap == null) {
                    bitmap = decodeFromUrl(data);
                }
            } catch (final OutOfMemoryError e) {
                // memoryCallback must be non-null whenever a cached entry exists. After it runs,
                // this call still returns null.
                memoryCallback.onError(e);
            }
        }
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
        }

        return bitmap;
    }

    public Bitmap decodeFromUrl( String mUrl)
    {
        Bitmap bm = null;
        InputStream is = null;
        URL url = null;

        try {
            // A malformed URL leaves url null. The next block then throws and returns null.
            url = new URL(mUrl);
        }catch ( MalformedURLException e) { e.printStackTrace();}

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet req = new HttpGet( url.toURI());
            HttpResponse response = httpClient.execute( req);

            // Any status other than 200 yields null.
            if (response.getStatusLine().getStatusCode() != 200) return null;
            HttpEntity entity = response.getEntity();
            // Buffers the whole response body in memory before decoding.
            BufferedHttpEntity bufferedHHttpEntity = new BufferedHttpEntity(entity);

            is = bufferedHHttpEntity.getContent();
            bm = BitmapFactory.decodeStream(is, null, null);
        } catch ( Exception e) {
            bm = null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
            httpClient.getConnectionManager().shutdown();
        }
        return bm;
    }

    /**
     * Initializes the disk cache.  Note that this includes disk access so this should not be
     * executed on the main/UI thread.
     */
    protected void initDiskCache() {
        // Set up disk cache
        if (!mHttpCacheDir.exists()) {
            mHttpCacheDir.mkdirs();
        }

        synchronized (mHttpDiskCacheLock) {
            // The cache is opened only when more than HTTP_CACHE_SIZE is free. Otherwise it stays
            // null and processBitmap always returns null.
            if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
                try {
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
                } catch (IOException e) {
                    mHttpDiskCache = null;
                }
            }
            // Reached on success, failure and low space alike, so waiting callers are always
            // released.
            mHttpDiskCacheStarting = false;
            mHttpDiskCacheLock.notifyAll();
        }
    }

    /**
     * Clears the image cache used for internet images.
     */
    protected void clear() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
                try {
                    mHttpDiskCache.delete();
                } catch (IOException e) {
                }
                // Resets the flag and reopens. The monitor is reentrant, so initDiskCache can take
                // the lock it already holds.
                mHttpDiskCache = null;
                mHttpDiskCacheStarting = true;
                initDiskCache();
            }
        }
    }

    /**
     * Flushes the disk cache associated with this processor. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    protected void flush() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Closes the disk cache associated with this processor. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    protected void close() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    if (!mHttpDiskCache.isClosed()) {
                        mHttpDiskCache.close();
                        // Left non-null if close throws. After a successful close, processBitmap
                        // returns null without waiting.
                        mHttpDiskCache = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Initializes the disk cache on a background thread.
     */
    public void initDiskCacheAsync() {
        // Each call creates a new task, and the work runs in its doInBackground.
        new CacheAsyncTask(this).execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * Closes the disk cache associated with this processor on a background thread.
     */
    public void closeAsync() {
        new CacheAsyncTask(this).execute(MESSAGE_CLOSE);
    }

    /**
     * Clears the disk cache associated with this processor on a background thread.
     */
    public void clearAsync() {
        new CacheAsyncTask(this).execute(MESSAGE_CLEAR);
    }

    /**
     * Flushes the disk cache associated with this processor on a background thread.
     */
    public void flushAsync() {
        new CacheAsyncTask(this).execute(MESSAGE_FLUSH);
    }

    /**
     * Callback executed if an out of memory error is encountered during processing
     */
    public interface ErrorCallback {
        void onError(OutOfMemoryError error);
    }

    /**
     * Simple disk cache async task class.
     */
    private static class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {
        private HttpBitmapProcessor mCacheManager;

        CacheAsyncTask(HttpBitmapProcessor cacheManager) {
            mCacheManager = cacheManager;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Codes outside the four messages do nothing.
            switch (params[0]) {
                case MESSAGE_CLEAR:
                    mCacheManager.clear();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    mCacheManager.initDiskCache();
                    break;
                case MESSAGE_FLUSH:
                    mCacheManager.flush();
                    break;
                case MESSAGE_CLOSE:
                    mCacheManager.close();
                    break;
            }

            return null;
        }
    }
}
