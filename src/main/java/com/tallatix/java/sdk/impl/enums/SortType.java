/*
 * Three fixed sort orders, custom, alphabetical and most played, numbered 0 to 2, with a
 * conversion from an int and a name for display.
 */
package com.tallatix.java.sdk.impl.enums;

public class SortType {

    public final static SortType CUSTOM = new SortType(0);

    public final static SortType ALPHABETICAL = new SortType(1);

    public final static SortType MOST_PLAYED = new SortType(2);

    String sortType;
    private final int statusType;

    private SortType(int sortType) {
        statusType = sortType;
    }

    public int getStatusType() {
        return statusType;
    }

    /**
     * Names match the constants' spelling; ALPHABETICAL, for example, gives "ALPHABETICAL".
     */
    public String getStatusTypeInString() {
        switch (statusType) {

            case 0:
                return "CUSTOM";
            case 1:
                return "ALPHABETICAL";
            case 2:
                return "MOST_PLAYED";
            default:
                return sortType;
        }
    }

    /**
     * Any number other than 1 or 2 falls back to CUSTOM, so valueOf(0), valueOf(-1) and valueOf(7)
     * all return the CUSTOM instance.
     */
    public static SortType valueOf(int _statusType) {
        SortType statusType = null;
        switch (_statusType) {

            case 1:
                statusType = SortType.ALPHABETICAL;
                break;
            case 2:
                statusType = SortType.MOST_PLAYED;
                break;
            default:
                statusType = SortType.CUSTOM;
                break;
        }

        return statusType;
    }
}
