/*
 * Top of the conversion chain: takes an SDK WidgetsPage, keeps its server key and turns each page
 * entry into a WidgetListModel or WidgetGroupsModel through WidgetFactory.createWidgetsPageModel.
 * Those models in turn convert the widgets and groups inside them. Entries the factory returns
 * null for are dropped.
 */
package com.tallatix.model;

import android.content.Context;

import com.tallatix.java.sdk.stationmanager.WidgetsPage;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;

import java.util.ArrayList;
import java.util.List;

public class WidgetsPageListModel extends SyncableModel {
    private String mServerKey;

    private List<WidgetsPageBase> mWidgetsPageList;

    public WidgetsPageListModel() {}

    public WidgetsPageListModel(WidgetsPage widget, Context context) {
        mServerKey = widget.getServerKey();
        mWidgetsPageList = new ArrayList<>();
        WidgetsPageBase widgetsPageBase = null;
        for (WidgetsPageBase item : (List<WidgetsPageBase>) widget.getWidgetsPageList()) {
            // The Context is passed along for each entry, but the factory method shown chooses its
            // result only from the entry's type.
            widgetsPageBase = WidgetFactory.createWidgetsPageModel(item, context);
            if (widgetsPageBase != null)
                mWidgetsPageList.add(widgetsPageBase);
        }
    }

    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey(String serverKey) {
        this.mServerKey = serverKey;
    }

    public List<WidgetsPageBase> getWidgetsPageList() {
        return mWidgetsPageList;
    }

    public void setWidgetsPageList(List<WidgetsPageBase> widgetsPageList) {
        this.mWidgetsPageList = widgetsPageList;
    }
}
