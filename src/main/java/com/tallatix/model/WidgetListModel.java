/*
 * Converts an SDK WidgetList into a model holding its server key and one converted model per
 * widget, built by WidgetFactory.createWidgetModel. Widgets the factory maps to null are left out,
 * so the list keeps the source order minus null and unsupported entries. getWidgetsPageList always
 * returns null.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.impl.WidgetsPageImpl;

import java.util.ArrayList;
import java.util.List;

public class WidgetListModel extends SyncableModel implements WidgetList {
    private String mServerKey;

    private List<WidgetBase> mWidgetList;

    public WidgetListModel() {}

    public WidgetListModel(WidgetList widgetList) {
        mServerKey = widgetList.getServerKey();
        mWidgetList = new ArrayList<>();
        WidgetBase widgetBase = null;
        // Header, search, message and web view widgets are kept as the same SDK objects; other
        // supported types are wrapped in new models.
        for (WidgetBase item : (List<WidgetBase>) widgetList.getWidgetList()) {
            widgetBase = WidgetFactory.createWidgetModel(item);
            if (widgetBase != null)
                mWidgetList.add(widgetBase);
        }
    }

    @Override
    public String getType() {
        // This yields the simple class name: "com.tallatix.model.WidgetListModel" is cut after its last
        // dot to "WidgetListModel".
        Class<?> currentClass = WidgetListModel.class;
        String fullName = currentClass.getName();
        if (fullName != null) {
            int dot = fullName.lastIndexOf(".") + 1;
            fullName = (dot > 0) ? fullName.substring(dot) : fullName;
            return fullName;
        } else
            return null;
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey(String mServerKey) {
        // The parameter shares the field's name, so the this. prefix is what makes the assignment
        // reach the field.
        this.mServerKey = mServerKey;
    }

    @Override
    public List<WidgetBase> getWidgetList() {
        return mWidgetList;
    }

    public void setWidgetList(List<WidgetBase> widgetList) {
        this.mWidgetList = widgetList;
    }

    @Override
    public WidgetsPageImpl getWidgetsPageList() {
        return null;
    }

}
