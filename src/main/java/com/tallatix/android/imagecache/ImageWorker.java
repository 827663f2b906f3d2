package com.tallatix.android.imagecache;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread: memory cache first, then (in the background)
 * the disk cache, then the subclass's processBitmap. A view shows the loading image while its
 * task runs; a newer request for the same view cancels the older one.
 */
public abstract class ImageWorker {
    private static final int MESSAGE_INIT_DISK_CACHE = 1;

    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected Resources mResources;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Shows the bitmap for data in imageView, from memory at once or else once a background task
     * has it. reqWidth/reqHeight of 0 keep the full size.
     */
    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight) {
        if (data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, reqWidth, reqHeight);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Uses a cache shared with others, e.g. the application's.
     */
    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    /**
     * Uses a cache of its own in the given folder of the activity's cache directory.
     */
    public void addImageCache(Activity activity, String diskCacheDirectoryName) {
        mImageCache = new ImageCache(new ImageCache.ImageCacheParams(activity, diskCacheDirectoryName));
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * While true, running tasks stop at their next check and deliver nothing (e.g. while the
     * screen is paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * While true, background tasks wait before decoding (e.g. while a list is flung).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * The bitmap for data, e.g. downloaded from a URL; null when there is none.
     */
    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight);

    protected void initDiskCacheInternal() {
        if (mImageCache != null) {
            mImageCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    protected void clearMemoryCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearMemoryCache();
        }
    }

    /**
     * Cancels the view's running task unless it loads the same data; false when that task is
     * already loading it.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.mData != null && bitmapWorkerTask.mData.equals(data)) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final WeakReference<ImageView> mImageViewReference;
        private final int mReqWidth;
        private final int mReqHeight;

        BitmapWorkerTask(Object data, ImageView imageView, int reqWidth, int reqHeight) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final String dataString = String.valueOf(mData);
            Bitmap bitmap = null;

            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataString);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                bitmap = processBitmap(mData, mReqWidth, mReqHeight);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(dataString, bitmap, 0);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
            }
            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * The view, while this is still the task it shows; otherwise null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = mImageViewReference.get();
            return (this == getBitmapWorkerTask(imageView)) ? imageView : null;
        }
    }

    /**
     * The loading image, holding a reference back to the task that will replace it.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mBitmapWorkerTaskReference.get();
        }
    }

    private class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            if (params[0] == MESSAGE_INIT_DISK_CACHE) {
                initDiskCacheInternal();
            }
            return null;
        }
    }
}
