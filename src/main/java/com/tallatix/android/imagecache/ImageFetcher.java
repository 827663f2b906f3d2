package com.tallatix.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images fetched from a URL.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Its own HTTP disk cache, separate from the superclass ImageCache. Its initialization starts
     * in the constructor.
     */
    private HttpBitmapProcessor mBitmapFetcher;

    /**
     * Initialize and start initializing the HTTP disk cache.
     *
     * @param context
     */
    public ImageFetcher(Context context) {
        super(context);
        mBitmapFetcher = new HttpBitmapProcessor(context);
        mBitmapFetcher.initDiskCacheAsync();
    }

    /**
     * Same, with the size loadImage(Object, ImageView) decodes to.
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        mBitmapFetcher = new HttpBitmapProcessor(context);
        mBitmapFetcher.initDiskCacheAsync();
    }

    @Override
    protected void initDiskCacheInternal() {
        // Each hook runs the superclass step first, then the same step on the HTTP disk cache.
        super.initDiskCacheInternal();
        mBitmapFetcher.initDiskCache();
    }

    @Override
    protected void clearCacheInternal() {
        super.clearCacheInternal();
        mBitmapFetcher.clear();
    }

    @Override
    protected void flushCacheInternal() {
        super.flushCacheInternal();
        mBitmapFetcher.flush();
    }

    @Override
    protected void closeCacheInternal() {
        super.closeCacheInternal();
        mBitmapFetcher.close();
    }

    /**
     * Download a bitmap from a URL, write it to a disk and return the
     * read bitmap. Defers to {@link HttpBitmapProcessor}.
     *
     * @param data The URL.
     * @return The bitmap.
     */
    private Bitmap processBitmap(String data, final int reqWidth, final int reqHeight) {
        return mBitmapFetcher.processBitmap(data, reqWidth, reqHeight,
                new HttpBitmapProcessor.ErrorCallback() {
                    @Override
                    public void onError(OutOfMemoryError error) {
                        // On out of memory, the memory cache is dropped and a collection requested
                        // so later decodes have room. This request still returns null.
                        clearMemoryCacheInternal();
                        System.gc();
                    }});
    }

    /**
     * The main process method.
     *
     * @param data The data to load the bitmap, in this case, a regular http URL
     * @return The downloaded and resized bitmap
     */
    @Override
    protected Bitmap processBitmap(Object data, final int reqWidth, final int reqHeight) {
        // A null data becomes the string "null", which then fails as a URL.
        return processBitmap(String.valueOf(data), reqWidth, reqHeight);
    }

    private static void log( String message) {
    }

}
