/*
 * Fetches dashboard icons through an ImageFactory, picking a long-term cache policy for station
 * images and a short-term one for others. Any failure is logged and returns null.
 */
package com.tallatix.android.app.dashboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.enums.ImageCachePolicy;

import java.net.URL;

public class DashboardCacheService{
	
	private static final int RES_BITMAP_BUFFER_SIZE = 16384;
	
	private ImageFactory iFactory = null;
	
	private Resources cacheResources = null;
	private BitmapFactory.Options bitmapFactoryOptions = null;
	
	private String cacheDir = null;
	
	public DashboardCacheService(ImageFactory imageFactory, String cacheDirectory, Resources resources) {
		iFactory = imageFactory;
		cacheDir = cacheDirectory;
	    cacheResources = resources;
	    bitmapFactoryOptions = new BitmapFactory.Options();
	    // Decode settings: a 16 KB temporary buffer, no subsampling, purgeable bitmaps, and the
	    // default 160 dpi target density.
	    bitmapFactoryOptions.inTempStorage = new byte[RES_BITMAP_BUFFER_SIZE];
	    bitmapFactoryOptions.inSampleSize = 1;
	    bitmapFactoryOptions.inPurgeable = true;
	    bitmapFactoryOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT; 
	}
	
	
	public Bitmap getDashboardIcon(URL fromURL, boolean isStationImage) {
		Bitmap bitmap = null;
		try {
			ImageCachePolicy policy = isStationImage ? ImageCachePolicy.LONG_TERM : ImageCachePolicy.SHORT_TERM;
			// A failed cast or a factory exception is caught below, and the method returns null.
			bitmap = (Bitmap) iFactory.getImageFromURL(fromURL, policy);
		} catch (Exception e) {
			Log.w("DashboardCacheService", "Could not load dashboard icon from " + fromURL, e);
		}
		return bitmap;
	}
	
	
	//called from the owner of this.
	public void destroy() {
		// After this, getDashboardIcon fails on the null factory; the exception is logged and null
		// is returned.
		iFactory = null;
		cacheResources = null;
		cacheDir = null;
	}
}
