/*
 * Five color tokens, NONE among them, that carry no data or string form. The private constructor
 * keeps the set fixed, so callers compare with ==.
 */
package com.tallatix.java.sdk.enums;

public class ContentColor {
    public static final ContentColor YELLOW = new ContentColor();
    public static final ContentColor ORANGE = new ContentColor();
    public static final ContentColor RED    = new ContentColor();
    public static final ContentColor GREEN  = new ContentColor();
    public static final ContentColor NONE   = new ContentColor();

    private ContentColor() {
    };
}
