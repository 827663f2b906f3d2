/*
 * Holds the platform permission name for media content control.
 */
package com.tallatix.android.app;

public final class Manifest {

    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
