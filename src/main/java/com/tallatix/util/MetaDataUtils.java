/*
 * Parses stream metadata text such as "StreamTitle='Song';StreamUrl='';" into key/value pairs.
 */
package com.tallatix.util;

import java.util.HashMap;

public class MetaDataUtils {

    public static final String STREAM_TITLE = "StreamTitle";
    public static final String STREAM_URL = "StreamUrl";
    public static final String EMPTY_STRING = "";

    /**
     * Splits on ';' and then at the first '='. Entries with no '=' or a leading '=' are skipped.
     * One pair of single quotes around the value is removed: "StreamTitle='Song'" gives "Song",
     * and "StreamUrl=''" gives an empty string. A repeated key keeps its last value.
     */
    public static HashMap<String, String> getMetaDataMap(String metaData) {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] infos = metaData.split(";");
        for (String info : infos) {
            int index = info.indexOf('=');
            if (index >= 1) {
                boolean outerQuotesExist = (index + 2) < info.length() && info.charAt(info.length() - 1) == '\'' && info.charAt(index + 1) == '\'';
                String key = info.substring(0, index);
                String value;
                if (outerQuotesExist) {
                    value = info.substring(index + 2, info.length() - 1);
                } else {
                    value = ((index + 1) < info.length()) ? info.substring(index + 1) : EMPTY_STRING;
                }
                map.put(key, value);
            }
        }
        return map;
    }
}
