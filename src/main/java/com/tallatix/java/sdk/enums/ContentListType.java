/*
 * Two list kinds, EXPANDABLE and DYNAMIC, that differ only by identity. The private constructor
 * keeps the set fixed.
 */
package com.tallatix.java.sdk.enums;

public class ContentListType {
    public static final ContentListType EXPANDABLE  = new ContentListType();
    public static final ContentListType DYNAMIC     = new ContentListType();

    private ContentListType() {
    };
}
