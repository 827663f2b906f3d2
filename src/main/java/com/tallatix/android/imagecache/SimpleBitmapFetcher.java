/*
 * Fetches a bitmap for a data string off the main thread, checking the shared ImageCache before
 * downloading. fetchBitmap starts a FetchBitmapTask whose background step builds a key from the
 * data and the default bitmap's size, then tries the memory cache, the disk cache and finally
 * HttpBitmapProcessor, caching what it gets under that key. The caller receives the result through
 * FetchBitmapCallback unless the task was cancelled.
 */
package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

public class SimpleBitmapFetcher {
    private static final String TAG = SimpleBitmapFetcher.class.getSimpleName();
    private static final boolean DEBUG = true;
    private final HttpBitmapProcessor mBitmapFetcher;
    private final ImageCache mImageCache;

    /**
     * The size is part of the key, so one URL requested with different default sizes gets separate
     * entries.
     */
    private String getBitmapKey( String data, int width, int height) {
        // Size is appended with separators, so "a" at 10x20 gives "a_10x20".
        return data + "_" + Integer.toString( width) + "x" + Integer.toString( height);
    }

    public SimpleBitmapFetcher(Context context, ImageCache memImageCache) {
        mImageCache = memImageCache;
        mBitmapFetcher = new HttpBitmapProcessor(context);
        // processBitmap waits on the processor's lock until this initialization ends, so fetches
        // started right away block instead of bypassing the disk cache.
        mBitmapFetcher.initDiskCacheAsync();
    }

    public void fetchBitmap(String data, final Bitmap defaultBitmap, FetchBitmapCallback callback) {
      (new FetchBitmapTask(callback, defaultBitmap, data)).execute(mImageCache);
    }

    public class FetchBitmapTask extends AsyncTask<ImageCache, Void, Bitmap> {
        private final FetchBitmapCallback mCallback;
        private final Bitmap mDefaultBitmap;
        private final String mData;
        public FetchBitmapTask(FetchBitmapCallback callback, Bitmap defaultBitmap, String data) {
            mCallback = callback;
            mDefaultBitmap = defaultBitmap;
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground( ImageCache... params) {
            final ImageCache cache = params[0];
            Bitmap bitmap = null;
            try {
                // A null default bitmap throws here; the catch below logs it and the task returns
                // null.
                int width = mDefaultBitmap.getWidth();
                int height = mDefaultBitmap.getHeight();
                String key = getBitmapKey( mData, width, height);
                bitmap = cache.getBitmapFromMemCache( key);

                if (bitmap != null) {
                    if (DEBUG) Log.d( TAG, "Memory cache hit");
                    return bitmap;
                } else if ((bitmap = cache.getBitmapFromDiskCache(key)) == null) {
                    // On out-of-memory only the memory cache is cleared; bitmap stays null and the
                    // default gets cached.
                    bitmap = mBitmapFetcher.processBitmap(mData, width, height, new HttpBitmapProcessor.ErrorCallback() {
                        @Override
                        public void onError(OutOfMemoryError e) {
                            cache.clearMemoryCache();
                        }});
                } else {
                    if (DEBUG) Log.d( TAG, "Disk cache hit");
                }
                if (bitmap != null) {
                    cache.addBitmapToCache( key, bitmap, 9999);
                } else {
                    // The default is cached under the key, yet the task still returns null to the
                    // callback.
                    cache.addBitmapToCache( key, mDefaultBitmap, 9997);
                }
            } catch ( Exception e) {
                Log.w( TAG, "Unable to fetch bitmap data: " + mData);
                // A bitmap obtained before the failure is recycled and null is returned instead.
                if ( null!=bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread; a cancelled task does not call the callback.
            if (isCancelled()) return;
            // report the fetched bitmap
            mCallback.onFetched( mData, bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public interface FetchBitmapCallback {
        public void onFetched( String data, Bitmap bitmap);
    }
}
