package com.tallatix.android.app.util;

import android.app.Activity;

import com.tallatix.android.util.AndroidUtil;

/**
 * The app's name for the platform helpers in AndroidUtil (setBackground and the version checks),
 * with the theme choice the shout screen makes before its content view is set.
 */
public class AndroidUtilities extends AndroidUtil {

    /**
     * Sets holoTheme where Holo themes exist (Honeycomb and later), otherwise olderTheme.
     */
    public static void setTheme(Activity activity, int holoTheme, int olderTheme) {
        activity.setTheme(hasHoneycomb() ? holoTheme : olderTheme);
    }
}
