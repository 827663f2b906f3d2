/*
 * Loads images as Android Bitmaps, returned as Object, through a disk cache. When the cache yields
 * a file path, the file is decoded with down-sampling chosen either from file size or from the
 * requested dimensions. When it yields null, the image is downloaded and decoded directly without
 * caching. destroyImageFactory clears the cache.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.impl.ImageCacheService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ImageFactoryImpl implements ImageFactory {
	/**
	 * Created lazily by the first request of either getter and shared by both.
	 */
	private ImageCacheService cacheService=null;
	
	public ImageFactoryImpl() {
		
	}
		
	@Override
	public Object getImageFromURL(URL url, ImageCachePolicy imageCachePolicy) {
		if (cacheService==null) {
			// The cache lives under the app storage path and is limited to 7 MB (7 × 1024 × 1024
			// bytes).
			cacheService = new ImageCacheService(AhaServiceFactory.APP_STORAGE_PATH+"/AhaImageCache/", 7L*1024*1024);
		}
		
		String cachedFilePath = cacheService.requestImage(url, imageCachePolicy);
		
		if (cachedFilePath!=null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];
			options.inSampleSize = 1;
			// Sampling is chosen from file size: up to 40000 bytes decodes at full size, 40001 to
			// 100000 at half, and above that at a quarter. For example, a 60000-byte file gets
			// inSampleSize 2.
			if ((new File(cachedFilePath).length() > 40000)
					&& (new File(cachedFilePath).length() <= 100000)) {
				options.inSampleSize = 2;
			} else if ((new File(cachedFilePath).length() > 100000)) {
				options.inSampleSize = 4;
			}
			options.inPurgeable = true;
			options.inTargetDensity = 160;
			
			Bitmap bitmap = BitmapFactory.decodeFile(cachedFilePath, options);
			if (null != bitmap) {
				return bitmap;
			}
		} else {
			return bitmapFromWeb(url);
		}
		
		// Reached only when a cached file could not be decoded.
		return null;
	}
	
	@Override
	public Object getImagefromUrl(URL url, ImageCachePolicy imageCachePolicy,
			int imageWidth, int imageHeight) {

		if (cacheService==null) {
			cacheService = new ImageCacheService(AhaServiceFactory.APP_STORAGE_PATH+"/AhaImageCache/", 7L*1024*1024);
		}
		
		String cachedFilePath = cacheService.requestImage(url, imageCachePolicy);
		
		if (cachedFilePath!=null) {
			//First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // Bounds-only decoding fills outWidth and outHeight without allocating pixels, and
		    // calculateInSampleSize reads them.
		    BitmapFactory.decodeFile(cachedFilePath, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    Bitmap bitmap = BitmapFactory.decodeFile(cachedFilePath, options);
		    if (null != bitmap) {
				return bitmap;
			}
		} else {
			return bitmapFromWeb(url);
		}
		
		return null;
	}
	
	/**
	 * Returns null when url is null, the connection or stream fails, or the data can't be decoded.
	 * A 10-second connect timeout is set, but no read timeout.
	 */
	private static Bitmap bitmapFromWeb(URL url) {
		BufferedInputStream bis = null;
		if (null != url) {
			try {
				URLConnection connex = url.openConnection();
				connex.setConnectTimeout(10000);
				bis = new BufferedInputStream(connex.getInputStream());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if (null != bis) {
			try {
				Drawable drawable = Drawable.createFromStream(bis, "src name");
				if (null != drawable) {
					// The cast assumes that a decoded stream always yields a BitmapDrawable.
					return ((BitmapDrawable) drawable).getBitmap();
				}
			} finally {
				try {
					bis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Trace: an image 800 wide and 600 high requested at 200×200 gives a height ratio of
	    // round(3.0)=3 and a width ratio of 4, so the sample size is 3. The smaller ratio keeps
	    // both sides at or above the request.
	    if ( height > reqHeight || width > reqWidth ) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round( (float) height / (float) reqHeight );
	        final int widthRatio = Math.round( (float) width / (float) reqWidth );

	        // Choose the smallest ratio as inSampleSize value
	        inSampleSize = Math.min(heightRatio, widthRatio);
	    }

	    return inSampleSize;
    }

	@Override
	public void destroyImageFactory() {
		// Does nothing if no image was ever requested, since the cache is created only on first
		// use.
		if (cacheService!=null) {
			cacheService.destroyCache();
		}
	}

}
