/*
 * Holds one entry of a widget list as flat fields: a list id, a position, a widget name id, a type
 * string and five free string slots. It also defines ten type strings as constants.
 */
package com.tallatix.model;

public class WidgetListItem extends BaseModel {

    /**
     * HEADER, SEARCH and MESSAGE share their values with the constants in WidgetGroupItem.
     */
    public static final String WIDGET_LIST_ITEM_TYPE_Header = "HEADER";

    public static final String WIDGET_LIST_ITEM_TYPE_Search = "SEARCH";

    public static final String WIDGET_LIST_ITEM_TYPE_Station = "STATION";

    public static final String WIDGET_LIST_ITEM_TYPE_Message = "MESSAGE";

    public static final String WIDGET_LIST_ITEM_TYPE_HorizontalList = "HORIZONTAL_LIST";

    public static final String WIDGET_LIST_ITEM_TYPE_Category = "CATEGORY";

    /**
     * The stored value is "TWO_BY_ONE_BANNER", not the TwoByOneBannerList class name.
     */
    public static final String WIDGET_LIST_ITEM_TYPE_TwoByOne = "TWO_BY_ONE_BANNER";

    public static final String WIDGET_LIST_ITEM_TYPE_FeaturedBanner = "FEATURED_BANNER";

    public static final String WIDGET_LIST_ITEM_TYPE_WebView = "WEBVIEW";

    /**
     * Unlike the others, this value is mixed case and equals the StationDetail class's simple
     * name; String.equals comparisons must use this exact case.
     */
    public static final String WIDGET_LIST_ITEM_TYPE_StationDetail = "StationDetail";

    /**
     * Stays 0 until setWidgetListId is called.
     */
    private long mWidgetListId;

    /**
     * No check keeps positions unique or in range.
     */
    private int mIndex;

    private String mWidgetNameId;

    /**
     * Accepts any string; nothing here checks it against the constants above.
     */
    private String mWidgetType;

    /**
     * The extra slots have no meaning inside this class and read as null until set.
     */
    private String mExtra01;

    private String mExtra02;

    private String mExtra03;

    private String mExtra04;

    private String mExtra05;


    public long getWidgetListId() {
        return mWidgetListId;
    }

    public void setWidgetListId(long widgetListId) {
        this.mWidgetListId = widgetListId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public String getWidgetType() {
        return mWidgetType;
    }

    public void setWidgetType(String widgetType) {
        this.mWidgetType = widgetType;
    }

    public String getExtra01() {
        return mExtra01;
    }

    public void setExtra01(String extra01) {
        this.mExtra01 = extra01;
    }

    public String getExtra02() {
        return mExtra02;
    }

    public void setExtra02(String extra02) {
        this.mExtra02 = extra02;
    }

    public String getExtra03() {
        return mExtra03;
    }

    public void setExtra03(String extra03) {
        this.mExtra03 = extra03;
    }

    public String getExtra04() {
        return mExtra04;
    }

    public void setExtra04(String extra04) {
        this.mExtra04 = extra04;
    }

    public String getExtra05() {
        return mExtra05;
    }

    public void setExtra05(String extra05) {
        this.mExtra05 = extra05;
    }

    public String getWidgetNameId() {
        return mWidgetNameId;
    }

    public void setWidgetNameId(String widgetNameId) {
        mWidgetNameId = widgetNameId;
    }

}
