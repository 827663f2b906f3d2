package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.TargetServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * String, stream and URL helpers shared by the SDK and the app.
 */
public final class Util {

    /**
     * Salt appended to every value hashed with md5 for the server (passwords, tickets, AES keys).
     */
    public static final String PKEY = "tallatix-sdk-pkey";

    private static final String CATEGORIES_PAGE_HOME = "CategoriesPage?categoryPath=home";

    /**
     * Audio format of recorded shouts: 0 = 3GPP, 1 = AMR, 2 = MP3, 3 = AAC, 4 = OGG.
     */
    private static int sShoutType = 0;

    private Util() {
    }

    /**
     * Replaces every occurrence of from by to, taken literally. A null source gives null.
     */
    public static String replace(String source, String from, String to) {
        if (source == null || from == null || from.length() == 0) {
            return source;
        }
        return source.replace(from, to == null ? "" : to);
    }

    /**
     * Splits on the literal delimiter, keeping empty fields: "a;;b" gives a, "", b. Null gives null.
     */
    public static String[] split(String source, String delimiter) {
        if (source == null) {
            return null;
        }
        List parts = new ArrayList();
        int start = 0;
        int index;
        while ((index = source.indexOf(delimiter, start)) >= 0) {
            parts.add(source.substring(start, index));
            start = index + delimiter.length();
        }
        parts.add(source.substring(start));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * Reads and drops the rest of a response body so its connection can be reused.
     */
    public static void consumeContent(InputStream stream) throws IOException {
        if (stream == null) {
            return;
        }
        byte[] buffer = new byte[4096];
        while (stream.read(buffer) != -1) {
            // discard
        }
    }

    public static String getString(InputStream stream) throws IOException {
        return getString(stream, null);
    }

    /**
     * Reads the whole stream as text in the given charset, UTF-8 when none (or an unknown one) is given.
     */
    public static String getString(InputStream stream, String charset) throws IOException {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        Charset cs = StandardCharsets.UTF_8;
        if (charset != null && Charset.isSupported(charset)) {
            cs = Charset.forName(charset);
        }
        return new String(out.toByteArray(), cs);
    }

    /**
     * The charset named in a Content-Type header ("text/json; charset=ISO-8859-1" gives ISO-8859-1),
     * or null when there is none.
     */
    public static String getCharsetFromContentTypeHeader(Header contentType) {
        if (contentType == null || contentType.getValue() == null) {
            return null;
        }
        String[] params = split(contentType.getValue(), ";");
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            if (param.toLowerCase(Locale.US).startsWith("charset=")) {
                return param.substring("charset=".length()).replace("\"", "").trim();
            }
        }
        return null;
    }

    /**
     * Drops the scheme, host and path of a URL, keeping the last path segment and the query:
     * "https://host/app/sm/StationPage?a=1" gives "StationPage?a=1".
     */
    public static String stripLeadingUrlPath(String url) {
        if (url == null) {
            return null;
        }
        int queryIndex = url.indexOf('?');
        int slashIndex = url.lastIndexOf('/', queryIndex < 0 ? url.length() - 1 : queryIndex);
        return slashIndex < 0 ? url : url.substring(slashIndex + 1);
    }

    /**
     * Removes the parameter name=value from a URL or query string together with one '&', and the
     * '?' when nothing else follows it: "Page?sessionId=1&b=2" gives "Page?b=2".
     */
    public static String stripParamterId(String url, String name) {
        if (url == null || name == null) {
            return url;
        }
        int start = findParameter(url, name);
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('&', start);
        if (end >= 0) {
            return url.substring(0, start) + url.substring(end + 1);
        }
        int cut = start;
        if (cut > 0 && (url.charAt(cut - 1) == '&' || url.charAt(cut - 1) == '?')) {
            cut--;
        }
        return url.substring(0, cut);
    }

    /**
     * The value of the parameter name in a URL or query string, or null when it is absent.
     */
    public static String getParameterValue(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = findParameter(url, name);
        if (start < 0) {
            return null;
        }
        int valueStart = start + name.length() + 1;
        int end = url.indexOf('&', valueStart);
        return end < 0 ? url.substring(valueStart) : url.substring(valueStart, end);
    }

    /**
     * Index of "name=" where it starts the text or follows '?' or '&', else -1.
     */
    private static int findParameter(String url, String name) {
        String key = name + "=";
        int index = url.indexOf(key);
        while (index >= 0) {
            if (index == 0 || url.charAt(index - 1) == '?' || url.charAt(index - 1) == '&') {
                return index;
            }
            index = url.indexOf(key, index + 1);
        }
        return -1;
    }

    public static String getCategoriesPageHomeUrlText() {
        return CATEGORIES_PAGE_HOME;
    }

    /**
     * Maps a cache policy string ("NO_CACHE", "SESSION", "CACHE", "NOT_AVAILABLE") to its hint; any
     * other value gives the default, no caching.
     */
    public static CacheHint getCacheHint(String policy) {
        if (policy != null) {
            String value = policy.trim();
            if (value.equalsIgnoreCase(CacheHint.CACHE_HINT_SESSION.getHintString())) {
                return CacheHint.CACHE_HINT_SESSION;
            }
            if (value.equalsIgnoreCase(CacheHint.CACHE_HINT_CACHE.getHintString())) {
                return CacheHint.CACHE_HINT_CACHE;
            }
            if (value.equalsIgnoreCase(CacheHint.CACHE_HINT_NOT_AVAILABLE.getHintString())) {
                return CacheHint.CACHE_HINT_NOT_AVAILABLE;
            }
        }
        return CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
    }

    /**
     * As getCacheHint, but a missing or empty policy gives NOT_AVAILABLE instead of the default.
     */
    public static CacheHint getCacheHintNew(String policy) {
        if (policy == null || policy.trim().length() == 0) {
            return CacheHint.CACHE_HINT_NOT_AVAILABLE;
        }
        return getCacheHint(policy);
    }

    public static int getShoutType() {
        return sShoutType;
    }

    public static void setShoutType(int shoutType) {
        sShoutType = shoutType;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
                hex.append(Character.forDigit(digest[i] & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK target server for the app's server id (0 production, 1 staging 1, 2 staging 2, 3 IP,
     * 4 staging 3); unknown ids give production.
     */
    public static TargetServer getMappedTargetServer(int targetServerId) {
        switch (targetServerId) {
        case 1:
            return TargetServer.STAGING1;
        case 2:
            return TargetServer.STAGING2;
        case 3:
            return TargetServer.IP;
        case 4:
            return TargetServer.STAGING3;
        default:
            return TargetServer.PRODUCTION;
        }
    }

    /**
     * True for a birth year that makes the user 18 to 99 years old this year.
     */
    public static boolean yearBornLimit(int birthYear) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return birthYear > year - 100 && birthYear <= year - 18;
    }

    public static String getPrivacyPolicyUrl(Locale locale) {
        return withLocale(ProtocolTransactionManager.getInstance().URLtoPrivacyPolicy, locale);
    }

    public static String getTermsOfServiceUrl(Locale locale) {
        return withLocale(ProtocolTransactionManager.getInstance().URLtoTermsOfService, locale);
    }

    public static String getWebsiteFaqUrl(Locale locale) {
        return withLocale(ProtocolTransactionManager.getInstance().URLtoWebsiteFaq, locale);
    }

    /**
     * Appends the locale as a "locale" query parameter ("...html?locale=en_US").
     */
    private static String withLocale(String url, Locale locale) {
        if (url == null || locale == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "locale=" + locale;
    }
}
