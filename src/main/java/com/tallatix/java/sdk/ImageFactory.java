package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ImageCachePolicy;

import java.net.URL;

public interface ImageFactory {

	/**
	 * This gets an image object from a URL.
	 * @return a platform-specific image object
	 * @param url url of image to retrieve
	 * @param cachePolicy cache policy of the image to be retrieved
	 */
	Object getImageFromURL(URL url, ImageCachePolicy cachePolicy);
	
    /**
     * Differs from getImageFromURL only by letter case and by the extra int h and w arguments.
     */
    Object getImagefromUrl(URL url, ImageCachePolicy cachePolicy, int h, int w);
    
    /**
	 * This called to destroy the imageFactory. 
	 */
	void destroyImageFactory();

}
