/*
 * Maps a screen name to a new fragment instance, comparing names without regard to case and
 * falling back to the welcome fragment.
 */
package com.tallatix.android.app.util;

import androidx.fragment.app.Fragment;

import com.tallatix.android.fragment.MyAHAUpNextCountDownFragment;
import com.tallatix.android.fragment.MyAhaNewsBusinessFragment;
import com.tallatix.android.fragment.MyAhaWeatherFragment;
import com.tallatix.android.fragment.MyAhaWelcomeFragment;

public class MyAhaFragmentsFactory {
	public static String ADELE_SCREEN = "Adele – 25";
    public static String NEWS_SCREEN = "news";
    public static String BUSINESS_SCREEN = "business";
    public static String WEATHER_SCREEN = "weather";
    public static String SPORTS_SCREEN = "sports";
    public static String TRAFFIC_SCREEN = "traffic";
    public static String UP_NEXT_SCREEN = "upnext";
    public static String WELCOME_SCREEN = "welcome";

	/**
	 * The news, business and sports names all produce the same fragment type, and any other name,
	 * including TRAFFIC_SCREEN, gets a welcome fragment; a null name throws NullPointerException
	 * at the first comparison.
	 */
	public static Fragment getFragment(String screenName) {
        // Each call returns a fresh fragment, so callers never share one between screens.
        if (screenName.equalsIgnoreCase(WELCOME_SCREEN)) {
            return new MyAhaWelcomeFragment();
        } else if (screenName.equalsIgnoreCase(NEWS_SCREEN)) {
            return new MyAhaNewsBusinessFragment();
        } else if (screenName.equalsIgnoreCase(BUSINESS_SCREEN)) {
            return new MyAhaNewsBusinessFragment();
        }else if (screenName.equalsIgnoreCase(WEATHER_SCREEN)) {
            return new MyAhaWeatherFragment();
        }else if (screenName.equalsIgnoreCase(SPORTS_SCREEN)) {
            return new MyAhaNewsBusinessFragment();
        }else if (screenName.equalsIgnoreCase(UP_NEXT_SCREEN)) {
            return new MyAHAUpNextCountDownFragment();
        }
        return new MyAhaWelcomeFragment();
	}

}
