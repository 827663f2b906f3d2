/*
 * Converts between StationViewMode values and their names "LIST", "FILMSTRIP" and "MAP" in both
 * directions. The order of the list is kept, and entries that match none of the three, including
 * nulls, are dropped. This keeps both methods from throwing on unknown values, but a null list
 * throws NullPointerException.
 */
package com.tallatix.util;

import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import java.util.ArrayList;
import java.util.List;

public final class OrmUtil implements IJsonFieldNameConstants {

    /**
     * The names written here must match the ones asListOfViewMode accepts, or the stored modes are
     * lost on the way back.
     */
    public static List<String> asListOfText(List<StationViewMode> list) {
        List<String> textList = new ArrayList<String>();
        for (StationViewMode viewMode : list) {
            if (StationViewMode.LIST == viewMode) {
                textList.add("LIST");
            }else if (StationViewMode.FILMSTRIP == viewMode) {
                textList.add("FILMSTRIP");
            }else if (StationViewMode.MAP == viewMode) {
                textList.add("MAP");
            }

        }
        return textList;
    }

    /**
     * Matching is exact and case-sensitive, so "list" is dropped.
     */
    public static List<StationViewMode> asListOfViewMode(List<String> list) {
        List<StationViewMode> modeList = new ArrayList<StationViewMode>();
        for (String text : list) {
            if ("LIST".equals(text)) {
                modeList.add(StationViewMode.LIST);
            }else if ("FILMSTRIP".equals(text)) {
                modeList.add(StationViewMode.FILMSTRIP);
            }else if ("MAP".equals(text)) {
                modeList.add(StationViewMode.MAP);
            }
        }
        return modeList;
    }

    private OrmUtil() {
    }
}
