/*
 * Checks ImageCache's two levels: a bitmap added under a URL key is returned as the same object
 * from memory, and after the memory level is cleared it is decoded again from the disk level with
 * its size and pixels intact.
 */
package com.tallatix.android.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixel storage, which the pixel colour check after the
 * disk round trip needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    /** As the application sets it up: a bitmap is served from memory, then from disk once memory is cleared. */
    @Test
    public void bitmapComesFromMemoryThenFromDisk() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "thumbs");
        // Memory cache size is set to a quarter of the share that `setMemCacheSizePercent` works
        // from, before the cache is built from these params.
        params.setMemCacheSizePercent(context, 0.25f);
        ImageCache cache = new ImageCache(params);
        // The disk cache must be opened before `addBitmapToCache`, or there would be nothing on
        // disk for the later read.
        cache.initDiskCache();

        String url = "http://images.example/station.png";
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        cache.addBitmapToCache(url, bitmap, 9999);
        assertSame(bitmap, cache.getBitmapFromMemCache(url));

        cache.clearMemoryCache();
        assertNull(cache.getBitmapFromMemCache(url));
        // The disk read yields a new decoded bitmap, so the test compares width and a pixel colour
        // instead of identity.
        Bitmap fromDisk = cache.getBitmapFromDiskCache(url);
        assertEquals(8, fromDisk.getWidth());
        assertEquals(Color.RED, fromDisk.getPixel(3, 3));
    }
}
