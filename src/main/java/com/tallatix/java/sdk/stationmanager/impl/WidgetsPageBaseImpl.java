/*
 * Holds one WidgetsPageImpl reference behind a plain getter and setter and reports a fixed type
 * name through getType.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;

public class WidgetsPageBaseImpl implements WidgetsPageBase, IJsonFieldNameConstants {

    private WidgetsPageImpl mWidgetsPageListImpl;
    protected String mDataUrl;
    private int mTotalCountOfListItems;
    private String mHeader;
    private String mMoreDataURL;
    private String mWidgetNameId;

    /**
     * Always reports this class's own simple name, even for subclasses, because it reads
     * WidgetsPageBaseImpl.class rather than getClass(). For example,
     * "com.tallatix.java.sdk.stationmanager.impl.WidgetsPageBaseImpl" becomes "WidgetsPageBaseImpl".
     */
    public String getType() {
        final String FULL_CLASS_NAME = WidgetsPageBaseImpl.class.getName();
        if (FULL_CLASS_NAME != null) {
            return FULL_CLASS_NAME.substring(FULL_CLASS_NAME.lastIndexOf(".") + 1);
        } else
            return null;
    }

    /**
     * Returns the stored reference itself, not a copy, so changes made through it affect this
     * object's page; it is null until setWidgetsPageList is called.
     */
    public WidgetsPageImpl getWidgetsPageList() {
        return mWidgetsPageListImpl;
    }

    /**
     * Replaces the reference without copying; passing null clears it.
     */
    public void setWidgetsPageList(WidgetsPageImpl widgetsList) {
        this.mWidgetsPageListImpl = widgetsList;
    }

}
