package com.tallatix.android.app.util;

/**
 * Marker shared by the app's screens, fragments and adapters; it carries no constants of its own.
 */
public interface AhaConstants {
}
