/*
 * Three image cache policies, UNKNOWN among them, that hold no data. The private constructor keeps
 * the set fixed, so callers compare by reference.
 */
package com.tallatix.java.sdk.enums;

public class ImageCachePolicy {
    public static final ImageCachePolicy SHORT_TERM = new ImageCachePolicy();
    public static final ImageCachePolicy LONG_TERM  = new ImageCachePolicy();
    public static final ImageCachePolicy UNKNOWN    = new ImageCachePolicy();

    private ImageCachePolicy() {
    };
}
