/*
 * Turns a numeric device locale code into a country code in two lookups: the code must lie in 0 to
 * 22, it then maps to a two-letter locale code, and that code maps to the country.
 */
package com.tallatix.android.app.util;

import android.util.SparseArray;

import java.util.HashMap;

@SuppressWarnings("serial")
public class HondaLocaleConstants {

    private static final int MIN_DEVICE_CODE_VAL = 0;
    private static final int MAX_DEVICE_CODE_VAL = 22;


    private static SparseArray<String> deviceLocaleMapping = new SparseArray<String>() {
        {
            put(2, "KA");
            put(3, "KC");
        }
    };

    private static HashMap<String, String> deviceToActualMapping = new HashMap<String, String>() {
        {
            put("KA", "US");
            put("KC", "CA");
        }
    };

    // Convert Device locale code into country code
    public static String getCountryCode(int inDeviceLocaleCode) {

        String countryCode = null;

        if ((inDeviceLocaleCode >= MIN_DEVICE_CODE_VAL) && (inDeviceLocaleCode <= MAX_DEVICE_CODE_VAL)) {
            String localeCode = deviceLocaleMapping.get(inDeviceLocaleCode);

            // A code inside the range but absent from the first table, such as 5, gets null here;
            // 2 yields "US" and 3 yields "CA".
            if (localeCode != null) {
                countryCode = deviceToActualMapping.get(localeCode);
            }
        }

        return countryCode;
    }
}
