package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe text helpers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * A null or zero-length text counts as empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when both are null or both are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The comma-separated values of text as a list; null or empty text gives an empty list.
     */
    public static List asList(String text) {
        List list = new ArrayList();
        if (!isEmpty(text)) {
            String[] values = Util.split(text, ",");
            for (int i = 0; i < values.length; i++) {
                list.add(values[i]);
            }
        }
        return list;
    }

    /**
     * A file-name-safe key for text: the hex MD5 of it.
     */
    public static String hashKeyForDisk(String text) {
        return Util.md5(text);
    }
}
