/*
 * Static presentation class and activity shared across the whole process.
 */
package com.quavorio.smartlink.apptalk.mirroring;

import android.app.Activity;

public class MirroringActivityState {
    public static Class presentationClass = null;
    public static Activity activity;
}
