/*
 * Three audio format tokens that carry no data. The private constructor makes them the only
 * instances.
 */
package com.tallatix.java.sdk.enums;

public class ContentType {
    public static final ContentType WAV = new ContentType();
    public static final ContentType MP3 = new ContentType();
    public static final ContentType AAC = new ContentType();

    private ContentType() {
    };
}
