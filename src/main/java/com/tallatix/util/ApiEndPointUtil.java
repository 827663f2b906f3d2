/*
 * Rewrites server URL text for paging and navigation. It removes the sessionId parameter, keeps
 * the text after the last slash, and fills in the percent-encoded {START}, {COUNT} and
 * {SEARCH_TERM} placeholders. It also reads single query values by plain string search, or decodes
 * the whole query into an ordered map. The page-URL builders chain these steps in order: cut the
 * leading path, strip sessionId, then replace the placeholders.
 */
package com.tallatix.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ApiEndPointUtil {

    public static final String CATEGORY_PATH = "categoryPath";
    public static final String STATION_ID = "stationId";
    private static final String COUNT = "%7BCOUNT%7D";
    private static final String START = "%7BSTART%7D";
    public static final String TGI_INDEX = "&tabGroupIndex=";
    public static final String CIP_INDEX = "&cipIndex=";
    private static final String SESSION_ID = "sessionId";
    private static final String SEARCH_TERM_PARAM = "%7BSEARCH_TERM%7D";

    private ApiEndPointUtil() {
    }

    /**
     * Removes the sessionId parameter and one adjacent separator: "a=1&sessionId=xyz&b=2" gives
     * "a=1&b=2", "a=1&sessionId=xyz" gives "a=1", "sessionId=xyz&b=2" gives "b=2", and text
     * without sessionId comes back unchanged. The match is the first plain substring hit.
     */
    public static String stripSessionId(String urlText) {
        String strippedUrlText;
        int len = urlText.length();
        int sessionIdIndex = urlText.indexOf(SESSION_ID);                                           // get index of sessionId parm and length
        int ampIndex = urlText.indexOf('&', sessionIdIndex);
        int sessionIdLen;
        if (-1 == ampIndex) {
            sessionIdLen = len - sessionIdIndex;
        } else {
            sessionIdLen = ampIndex - sessionIdIndex;
        }

        if (-1 != sessionIdIndex) {                                                                 // if sessionId parm is present
            if (sessionIdIndex == 0) {                                                              // if it is in the left most position
                if (len == sessionIdLen) {
                    strippedUrlText = "";                                                                     // parm is only value in the url text
                } else {
                    strippedUrlText = urlText.substring(sessionIdIndex + sessionIdLen + 1);               // parm is in left most but there are other text so preserve it
                }
            } else {
                int afterSessionIdIndex = sessionIdIndex + sessionIdLen;
                if (afterSessionIdIndex == len) {                                                            // if it is in the right most position
                    // Drops the character just before the parameter, normally the '&' or '?' that
                    // joined it.
                    strippedUrlText = urlText.substring(0, sessionIdIndex - 1);
                } else {
                    String leftHandText = urlText.substring(0, sessionIdIndex);
                    // Skips the '&' after the parameter so the left text, which already ends in a
                    // separator, joins the rest directly.
                    String rightHandText = urlText.substring(afterSessionIdIndex + 1);
                    strippedUrlText = leftHandText + rightHandText;
                }
            }
        } else {
            strippedUrlText = urlText;
        }
        return strippedUrlText;
    }

    public static String stripLeadingUrlPath(String urlText) {
        String strippedUrlText;
        int lastSlashIndex = urlText.lastIndexOf('/');
        if (-1 != lastSlashIndex) {
            strippedUrlText = urlText.substring(lastSlashIndex + 1);
        } else {
            strippedUrlText = urlText;
        }
        return strippedUrlText;
    }

    public static String stripLeadingMoreUrlPath(String urlText) {
        String strippedUrlText;
        int lastSlashIndex = urlText.lastIndexOf('/');
        if (-1 != lastSlashIndex) {
            strippedUrlText = urlText.substring(lastSlashIndex + 1);
        } else {
            strippedUrlText = urlText;
        }
        return strippedUrlText;
    }

    /**
     * Appends clTitleKey and clid only when clTitleKey is not already in the URL, so repeated
     * calls do not stack the parameter; for example "u" with key "&clid=" and 5 gives "u&clid=5".
     */
    public static String asCategoryListServerKey(String btsUrl, int clid, String clTitleKey) {
        String key = btsUrl;
        if (-1 == btsUrl.indexOf(clTitleKey)) {                                             // only add clid if not already present
            key =  new StringBuilder(btsUrl).append(clTitleKey).append(clid).toString();
        }
        return key;
    }

    public static String getCategoriesPageUrlText(String baseUrl, String discoverUrl) {

        return stripSessionId(discoverUrl);
    }

    /**
     * The search term is put in exactly as given, without URL encoding.
     */
    public static String getSearchPageUrlText(String btsUrl, String searchTerm) {
        String asCategoriesPageUrlText = stripSessionId(stripLeadingUrlPath(btsUrl));
        return asCategoriesPageUrlText.replace(SEARCH_TERM_PARAM, searchTerm);
    }

    /**
     * Fills the encoded start and count placeholders: "...start=%7BSTART%7D&count=%7BCOUNT%7D"
     * with 20 and 10 gives "...start=20&count=10".
     */
    public static String getMoreDataUrl(String btsUrl, int START_INDEX, int count) {

        String asCategoriesPageUrlText = stripSessionId(stripLeadingMoreUrlPath(btsUrl));
        return asCategoriesPageUrlText.replace(START, Integer.toString(START_INDEX)).replace(COUNT,
                Integer.toString(count));
    }

    public static String getMoreStationPageUrl(String btsUrl, int START_INDEX, int count) {

        String asCategoriesPageUrlText = stripSessionId(stripLeadingMoreUrlPath(btsUrl));
        return asCategoriesPageUrlText.replace(START, Integer.toString(START_INDEX)).replace(COUNT,
                Integer.toString(count));
    }

    /**
     * Takes the first plain substring match of key and assumes one separator follows it. For
     * example, key "cipIndex" in "a=1&cipIndex=3&b=2" gives keyPos 4 and a value start of
     * 4+8+1=13. The next '&' is at 14, so the value is "3". Returns null when the key is absent.
     */
    public static String getParameterValue(String btsUrl, String key) {
        String value;
        int len = btsUrl.length();
        int keyPos = btsUrl.indexOf(key);
        if (-1 != keyPos) {                                                                         // if the index value is present
            int keylen = key.length();
            int savedIndex = keyPos + keylen + 1;
            int ampPos = btsUrl.indexOf('&', savedIndex);
            int valuelen;
            if (-1 == ampPos) {
                valuelen = len - savedIndex;
            } else {
                valuelen = ampPos - savedIndex;
            }
            value = btsUrl.substring(savedIndex,valuelen+savedIndex);
        } else {
            value = null;
        }
        return value;
    }

    public static String getStrippedDiscoverHomePageBaseURL(String discoverUrl) {
        String strippedDiscoverUrl = stripSessionId(discoverUrl);
        int index2 = strippedDiscoverUrl.lastIndexOf('/');

        return (strippedDiscoverUrl.substring(0, index2));
    }

    /**
     * Returns "&treeName=" plus the decoded value, ready to append to another URL, or null when
     * there is no treeName. Any failure, such as a malformed URL or a URL with no query, is
     * printed and also yields null.
     */
    public static String getTreeNameForDiscoverURL(String discoverUrl) {
        String treeName = null;
        try {
            Map<String, String> paramMap = getQueryParam(new URL(discoverUrl));
            Set keySet = paramMap.keySet();
            for (Object key : keySet) {
                if (key.equals("treeName")) {
                    treeName = "&treeName=" + paramMap.get(key);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            //default treeName is null, no need to return treeName here
        }
        return treeName;
    }

    /**
     * Splits the query on '&'. The name is the text before the first '=' and the value is the text
     * after it, both UTF-8 decoded. The LinkedHashMap keeps query order, and a repeated name keeps
     * its last value. A parameter without '=' throws StringIndexOutOfBoundsException, and a URL
     * with no query throws NullPointerException.
     */
    public static Map<String, String> getQueryParam(URL url) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] params = query.split("&");
        for (String param : params) {
            String name = param.substring(0, param.indexOf("="));
            String value;
            value = URLDecoder.decode(param.substring(param.indexOf("=") + 1), "UTF-8");
            map.put(URLDecoder.decode(name, "UTF-8"), value);
        }
        return map;
    }

    /**
     * Relative page text with no host or sessionId, in the same form the strip methods produce.
     */
    private static final String CATEGORIES_PAGE_HOME = "CategoriesPage?categoryPath=home";

    public static String getCategoriesPageHomeUrlText() {
        return CATEGORIES_PAGE_HOME;
    }

    private static final String HISTORY_PAGE_HOME = "CategoriesPage?categoryPath=history";

    public static String getHistoryHomeUrlText() {
        return HISTORY_PAGE_HOME;
    }

}
