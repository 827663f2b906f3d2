/*
 * Process-wide static store for the session id and four service URLs, plus a set of every value
 * currently held, which containsUrl checks. Each package-private setter drops the old value from
 * the set unless another field still holds it, then stores the new value and adds it to the set.
 * The set therefore follows the current field values, including shared ones.
 */
package com.tallatix.java.sdk.impl;

import java.util.HashSet;
import java.util.Set;

public final class SessionConstants
{
    private static String stamansBrowseUrl;
    private static String stamansPresetUrl;
    private static String weatherUrl;
    private static String searchUrl;
    private static String sessionId;
    /**
     * Can hold null when a setter was given null; containsUrl rejects null before looking it up.
     */
    private static Set urls = new HashSet();

    public static String getStamansBrowseUrl()
    {
        return stamansBrowseUrl;
    }

    public static String getStamansPresetUrl()
    {
        return stamansPresetUrl;
    }

    public static String getStamansWeatherUrl()
    {
        return weatherUrl;
    }

    public static String getStamansSearchUrl()
    {
        return searchUrl;
    }

    public static String getSessionId()
    {
        return sessionId;
    }

    static void setSessionId(String inSessionId)
    {
        String previous = sessionId;
        // heldByOther runs before the field is overwritten, so the field being replaced counts as
        // one holder; each setter below follows the same order.
        if (null != previous && !heldByOther(previous))
        {
            urls.remove(previous);
        }
        sessionId = inSessionId;
        urls.add(inSessionId);
    }

    static void setStationManagerBrowseUrl(String inStamansBrowseUrl)
    {
        String previous = stamansBrowseUrl;
        if (null != previous && !heldByOther(previous))
        {
            urls.remove(previous);
        }
        stamansBrowseUrl = inStamansBrowseUrl;
        urls.add(inStamansBrowseUrl);
    }

    static void setStationManagerPresetsUrl(String inStamansPresetUrl)
    {
        String previous = stamansPresetUrl;
        if (null != previous && !heldByOther(previous))
        {
            urls.remove(previous);
        }
        stamansPresetUrl = inStamansPresetUrl;
        urls.add(inStamansPresetUrl);
    }

    static void setWeatherApiUrl(String inWeatherUrl)
    {
        String previous = SessionConstants.weatherUrl;
        if (null != previous && !heldByOther(previous))
        {
            urls.remove(previous);
        }
        weatherUrl = inWeatherUrl;
        urls.add(inWeatherUrl);
    }

    static void setSearchApiUrl(String inSearchUrl)
    {
        String previous = searchUrl;
        if (null != previous && !heldByOther(previous))
        {
            urls.remove(previous);
        }
        searchUrl = inSearchUrl;
        urls.add(inSearchUrl);
    }

    private static boolean heldByOther(String value)
    {
        // Counts the fields equal to the value, and a count above one means another field shares
        // it. Example: browse and preset are both "u"; setting browse to "v" counts 2, so "u"
        // stays in the set for preset.
        String[] fields = {sessionId, stamansBrowseUrl, stamansPresetUrl, weatherUrl, searchUrl};
        int holders = 0;
        for (int i = 0; i < fields.length; i++)
        {
            if (value.equals(fields[i]))
            {
                holders++;
            }
        }
        return holders > 1;
    }

    public static boolean containsUrl(String url)
    {
        return null != url && urls.contains(url);
    }
}
