/*
 * Null-safe emptiness checks, an email address format check, end truncation with an ellipsis, and
 * conversion of HTML into text whose links are not underlined.
 */
package com.tallatix.android.app.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;

import java.util.regex.Pattern;

/**
 * String helpers for the app's screens.
 */
public class StringUtils {

    /**
     * Matches a local part of letters, digits and the listed symbols, then an @. After it comes
     * either a bracketed dotted quad of one to three digits per group, with no range check, or
     * dot-separated labels ending in one of two or more letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isValidEmailAddress(String emailAddress) {
        return emailAddress != null && EMAIL_PATTERN.matcher(emailAddress).matches();
    }

    /**
     * Cuts the text to maxLength characters, the last three of them "...", when it is longer.
     */
    public static String getEllipsizedStringAtEnd(String text, int maxLength) {
        // A null text is returned as null, and text of maxLength characters or fewer is returned
        // unchanged.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // For example, "abcdefghij" with maxLength 8 gives "abcde...", eight characters. A
        // maxLength below 3 makes the substring end negative and throw.
        return text.substring(0, maxLength - 3) + "...";
    }

    /**
     * The HTML text with its links kept clickable but drawn without an underline.
     */
    public static Spannable getNoUnderlineSpannableString(String htmlText) {
        Spannable spannable = new SpannableString(Html.fromHtml(htmlText));
        // getSpans returns an array, so swapping spans while looping over it does not disturb the
        // loop.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // The replacement keeps the URL and the range, so clicks still open the link; only the
            // drawing drops the underline.
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        return spannable;
    }
}
