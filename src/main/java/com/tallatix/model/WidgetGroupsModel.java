/*
 * Converts an SDK WidgetGroups object into a model holding its server key and a list of converted
 * groups. Each group goes through WidgetFactory.createWidgetGroupModel, which turns tab groups
 * into TabList objects. Null results from the factory are dropped, so the list keeps the source
 * order minus null or unsupported groups. getType reports the simple class name, and
 * getWidgetsPageList always returns null.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.WidgetGroups;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.impl.WidgetsPageImpl;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroupsModel extends SyncableModel implements WidgetGroups {
    /**
     * Copied from the source by the converting constructor; the no-argument constructor leaves it
     * null until setServerKey.
     */
    private String mServerKey;

    private List<WidgetGroupsBase> mWidgetGroupsList;

    public WidgetGroupsModel() {}

    public WidgetGroupsModel(WidgetGroups widget) {
        mServerKey = widget.getServerKey();
        mWidgetGroupsList = new ArrayList<>();
        WidgetGroupsBase widgetsGroupBase = null;
        // The source's list is cast without a check, so its elements must really be
        // WidgetGroupsBase objects and the list must not be null.
        for (WidgetGroupsBase item : (List<WidgetGroupsBase>) widget.getWidgetGroupsList()) {
            widgetsGroupBase = WidgetFactory.createWidgetGroupModel(item);
            if (widgetsGroupBase != null)
                mWidgetGroupsList.add(widgetsGroupBase);
        }
    }

    @Override
    public String getType() {
        // The simple class name is cut from the full name: "com.tallatix.model.WidgetGroupsModel" has
        // its last dot at 13, so 14 keeps "WidgetGroupsModel". With no dot, dot is 0 and the whole
        // name is kept.
        Class<?> currentClass = WidgetGroupsModel.class;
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

    public void setServerKey(String serverKey) {
        this.mServerKey = serverKey;
    }

    @Override
    public List<WidgetGroupsBase> getWidgetGroupsList() {
        return mWidgetGroupsList;
    }

    public void setWidgetGroupsList(List<WidgetGroupsBase> widgetGroupsList) {
        this.mWidgetGroupsList = widgetGroupsList;
    }

    @Override
    public WidgetsPageImpl getWidgetsPageList() {
        return null;
    }

}
