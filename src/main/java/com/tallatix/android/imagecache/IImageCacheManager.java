/*
 * Lets a holder expose and replace the ImageCache it uses.
 */
package com.tallatix.android.imagecache;

public interface IImageCacheManager {

    public ImageCache getImageCache();

    public void setImageCache(ImageCache imageCache);

}
