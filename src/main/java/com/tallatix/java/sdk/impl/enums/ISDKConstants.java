/*
 * Collects shared constants: shortcut types and field names, character encoding names, token type
 * names and a few numeric values. Fields written without modifiers are still public static final
 * because they belong to an interface.
 */
package com.tallatix.java.sdk.impl.enums;

public interface ISDKConstants {

    static final String SHORTCUT_TYPE_STATION = "STATION";
    static final String SHORTCUT_TYPE_CATEGORY = "CATEGORY";
    static final String HONDA_BRAND = "FTEN";
    static final String HONDA_MODEL = "14A-DA";
    static final String HONDA_MANUFACTURER = "FUJITSU";
    static final String HONDA_BUILD_DEVICE = "e1853";
    public static final String SHORTCUT_DISPLAY_NAME = "displayName";
    public static final String SHORTCUT_APP_ID = "shortcutAppId";
    public static final String SHORTCUT_VALUE = "value";
    public static final String SHORTCUT_TYPE = "shortcutAppType";
    public static final String SHORTCUT_MODEL = "model";
    public static final String SHORTCUT_URL = "url";
    public static final int DEFAULT_SHOUT_RECORD_TIME = 15;

    /**
     * This is a long, so multiplying an int id by it is done in 64-bit arithmetic. An id of 3000
     * gives 3000000000, which would overflow an int.
     */
    public static final long THIRD_PARTY_CONTENT_ID_MULTIPLIER = 1000000;
    String UPNEXT_IMAGE_SEPERATOR = "_UPNEXT_IMAGE_SEPERATOR_";
    String SHOUT_RECORD_TIME_KEY = "SHOUT_RECORD_TIME";
    /**
     * Integer.MAX_VALUE marks a preset index as invalid, a value no list index can take.
     */
    public static final int INVALID_PRESET_INDEX = Integer.MAX_VALUE;
    String VR_NOT_UNDERSTOOD = "NotUnderstood";
    String VR_UNDERSTOOD = "Understood";
    String ENCODING_ISO_8859 = "ISO-8859-1";
    String ENCODING_UTF_8 = "UTF-8";
    String ENCODING_UTF_16 = "UTF-16";
    String ENCODING_UTF_32 = "UTF-32";
    String MyAHALastPlayedStation = "LAST_PLAYED_STATION";
    String MyAHALastPlayedStationImage = "LAST_PLAYED_STATION_IMAGE";
    String TOKEN_TYPE_NORMAL = "normal";
    String TOKEN_TYPE_GUEST = "guest";
    String TOKEN_TYPE_FACEBOOK = "facebook";
    String TOKEN_TYPE_TWITTER = "twitter";
    String TOKEN_TYPE_GOOGLEPLUS = "googleplus";
    String TOKEN_TYPE_CREDENTIALS = "credentials";
}
