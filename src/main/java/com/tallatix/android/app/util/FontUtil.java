/*
 * Loads each bundled typeface from the app's assets on first request and keeps it in a static
 * field, so later calls hand back the same Typeface object. Each getter pairs one cached field
 * with one fixed asset path under fonts/, and the AssetManager argument matters only on the call
 * that finds the field still null.
 */
package com.tallatix.android.app.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Creates a font singleton so we only need to create each font once.
 */
public class FontUtil {

    /**
     * The private constructor leaves the static getters as the only way in.
     */
    private FontUtil() {
    }

    /**
     * Each of these fields stays null until its getter first runs, then holds that font for the
     * life of the process, since nothing here resets it.
     */
    private static Typeface robotoLight;
    private static Typeface robotoMedium;
    private static Typeface robotoRegular;
    private static Typeface robotoBold;
    private static Typeface helveticaNeue;
    private static Typeface openSansRegular;
    private static Typeface openSansSemiBold;
    private static Typeface openSansLight;


    public static Typeface getRobotoLight(AssetManager assets) {
        // The null check makes the asset read happen once; a second call, even with a different
        // AssetManager, returns the instance built on the first.
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(assets, "fonts/roboto_light.ttf");
        }
        return robotoLight;

    }

    public static Typeface getRobotoMedium(AssetManager assets) {
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(assets, "fonts/roboto_medium.ttf");
        }
        return robotoMedium;
    }

    public static Typeface getRobotoRegular(AssetManager assets) {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(assets, "fonts/roboto_regular.ttf");
        }
        return robotoRegular;
    }

    public static Typeface getRobotoBold(AssetManager assets) {
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(assets, "fonts/roboto_bold.ttf");
        }
        return robotoBold;
    }

    public static Typeface getHelveticaNeue(AssetManager assets) {
        if (helveticaNeue == null) {
            helveticaNeue = Typeface.createFromAsset(assets, "fonts/helvetica_neue.ttf");
        }
        return helveticaNeue;
    }

    public static Typeface getOpenSansRegular(AssetManager assets) {
        if (openSansRegular == null) {
            openSansRegular = Typeface.createFromAsset(assets, "fonts/opensans_regular.ttf");
        }
        return openSansRegular;
    }

    public static Typeface getOpenSansSemiBold(AssetManager assets) {
        if (openSansSemiBold == null) {
            openSansSemiBold = Typeface.createFromAsset(assets, "fonts/open_sans_semi_bold.ttf");
        }
        return openSansSemiBold;
    }
    public static Typeface getOpenSansLight(AssetManager assets) {
        if (openSansLight == null) {
            openSansLight = Typeface.createFromAsset(assets, "fonts/open_sans_light.ttf");
        }
        return openSansLight;
    }

}
