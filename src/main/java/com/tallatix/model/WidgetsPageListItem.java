/*
 * Holds one entry of a widgets page list as flat fields: an id, a position, a widget name id, a
 * type string and five free string slots.
 */
package com.tallatix.model;

public class WidgetsPageListItem extends BaseModel {

    /**
     * These two values are plain strings; nothing in this class ties mWidgetType to them.
     */
    public static final String WIDGETS_PAGE_ITEM_TYPE_WIDGETS = "WIDGETS";

    public static final String WIDGETS_PAGE_ITEM_TYPE_WIDGETGROUPS = "WIDGETGROUPS";

    /**
     * Its accessors are named getWidgetsPageListId and setWidgetsPageListId; the value is 0 until
     * set.
     */
    private long mWidgetPageListId;

    /**
     * No check keeps positions unique or in range.
     */
    private int mIndex;

    private String mWidgetNameId;

    private String mWidgetType;

    /**
     * The five extra slots carry no meaning within this class and read as null until set.
     */
    private String mExtra01;

    private String mExtra02;

    private String mExtra03;

    private String mExtra04;

    private String mExtra05;


    public long getWidgetsPageListId() {
        return mWidgetPageListId;
    }

    public void setWidgetsPageListId(long widgetsPageListId) {
        this.mWidgetPageListId = widgetsPageListId;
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
